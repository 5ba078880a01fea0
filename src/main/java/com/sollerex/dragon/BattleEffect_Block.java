/*
 * Puts its creator into a blocking state with the ability's magnitude, follows the creator's
 * position and rotation, and clears the block in onFinished(). It finishes early once the creator
 * is dying.
 */
package com.sollerex.dragon;

public class BattleEffect_Block extends BattleEffect {
	
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{70}
	);

	public BattleEffect_Block(BattleCreature creator, BattleAbility ability) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = ability;
		lifetime = source_ability.getDuration();
		// The cast truncates the magnitude, so 2.7 becomes 2.
		creator.setBlocking((int) source_ability.getMagnitude());
		rotation_degrees = (float) creator.getRotation();
		for(i = 0; i < 4; ++i){
			colors[i] = creator.getColor(i);
		}
	}

	@Override
	protected void animate() {
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();		
		rotation_degrees = (float) creator.getRotation();
	}

	@Override
	protected void doEffect() {
		if(creator.isDying()){
			finished = true;
		}
	}
	
	@Override
	public void onFinished(){
		super.onFinished();
		// Undoes the blocking value set in the constructor.
		creator.setBlocking(0);
	}

	@Override
	public String createUpdateCommandString(){
		return "9;" + identifier + ";";
	}
	
	@Override
	public int interpretUpdateCommandString(String communiques, int startLine, int lineOfSplit){
		
		sIndex[0] = startLine;
		sIndex[1] = lineOfSplit;
		
		return sIndex[1];
	}
}
