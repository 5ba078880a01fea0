/*
 * Traps a target creature in a bubble. It sets the target's bubble-trap flag at creation and
 * clears it when finished. The bubble follows the target and pulses in size, and its insert
 * command names the target by its shared list index.
 */
package com.sollerex.dragon;

public class BattleEffect_BubbleTrap extends BattleEffect{
	
	public static final int[] NECESSARY_TEXTURES = {167};
	private BattleCreature targetCreature;

	public BattleEffect_BubbleTrap(BattleCreature creator, BattleAbility ability, BattleCreature target) {
		super(target.getXCoord(), target.getYCoord(), target.getWidth(), NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = ability;
		lifetime = source_ability.getDuration();
		this.targetCreature = target;
		colors[0] = 1;
		colors[1] = 1;
		colors[2] = 1;
		colors[3] = 1;
		
		
		if(targetCreature != null){
			// The bubble scale is 0.75 of the target's width, so a width of 4 gives a scale of 3.
			scale_factor_x = target.getWidth() * .75f;
			scale_factor_y = scale_factor_x;
			x_coord = target.getXCoord();
			y_coord = target.getYCoord();
			
		}else{
			scale_factor_x = 0;
			scale_factor_y = 0;
		}
			// Sets the trap flag on the target, or marks the effect finished when there is no
			// target.
			initialEffect();
	}
	
	@Override
	protected void initialEffect(){
		if(targetCreature != null){
			targetCreature.setBubbleTrap(true);
		}else{
			finished = true;
		}
	}
	
	

	@Override
	protected void animate() {
		x_coord = targetCreature.getXCoord();
		y_coord = targetCreature.getYCoord();
		
		// Pulse the bubble: grow for half a second, shrink for half a second
		if(frames_existed % 60 < 30){
			scale_factor_x += .003f;
			scale_factor_y = scale_factor_x;
		}else{
			scale_factor_x -= .003f;
			scale_factor_y = scale_factor_x;
		}
		
	}
	
	@Override
	public void onFinished(){
		if(targetCreature != null){
			targetCreature.setBubbleTrap(false);
		}
	}
	
	@Override
	public String createInsertCommandString(){
		// Appends the target's shared list index so receivers can attach the bubble to the same
		// creature.
		return super.createInsertCommandString() + targetCreature.getSharedCreaturesListIndex() + ";";
	}
	
	@Override
	public String createUpdateCommandString(){
		return "";
	}

}
