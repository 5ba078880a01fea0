/*
 * Drives a homing projectile that swims forward every update, regularly picks the nearest creature
 * on the opposing team, and bites it when it gets close enough. doEffect retargets on frame 1 and
 * every 120 frames. It steers toward the target at a rate re-rolled at each retarget, and tests
 * for a bite every 30 frames at a phase set per instance. Passively generated piranhas use fixed
 * values and a 600-frame lifetime; the others take duration, damage, accuracy, element and type
 * from the source ability.
 */
package com.sollerex.dragon;

import java.util.concurrent.CopyOnWriteArrayList;

public class BattleEffect_Piranha extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[][]{{179, 74}});
	
	private CopyOnWriteArrayList<BattleCreature> list;
	
	private BattleCreature targetCreature;
	/**
	 * Re-rolled to 0, 1 or 2 at each retarget and added to a base of 6 when turning, so the turn
	 * rate varies between 6 and 8.
	 */
	private int extraturn = 0;
	private boolean passivelyGenerated;
	/**
	 * A random phase of 0–29 is added to frames_existed, so piranhas spawned together bite on
	 * different frames.
	 */
	private int offset;
	
	public BattleEffect_Piranha(BattleCreature creator, BattleAbility source_ability, float x, float y, float rotation, boolean passivelyGenerated) {
		super(x, y, 3, NECESSARY_TEXTURES);
		this.creator = creator;
		this.source_ability = source_ability;
		this.rotation_degrees = rotation;
		this.passivelyGenerated = passivelyGenerated;
		if(this.passivelyGenerated) {
			this.lifetime = 600;
		}
		else {
			this.lifetime = this.source_ability.getDuration();
		}
		this.speed = 0.05f;
		this.projectile = true;
		quad = new Quad(0.1f, 0.2f);  //set the scale
		this.offset = randomgenerator.nextInt(30);
	}
	
	@Override
	protected void doEffect() {
		if(frames_existed % 120 == 0 || frames_existed == 1) {
			this.extraturn = randomgenerator.nextInt(3);
			this.list = BattleRenderer.teamCreaturesList.get(this.creator.getOtherTeam()); //returns the list of creatures on that team
			int index = 0;
			// The starting threshold is 100, and a creature replaces the pick only if it is
			// strictly closer. If none is closer, index stays 0 and the first creature in the list
			// is still chosen.
			double distance = 100;
			for(i=0; i<list.size(); i++) {
				double currentDistance = BattleRenderer.calculateDistance(list.get(i).getXCoord(), x_coord, list.get(i).getYCoord(), y_coord);
				if(currentDistance < distance) {
					distance = currentDistance;
					index = i;
				}
			}
			// An empty enemy team clears the target, which stops both steering and biting until
			// the next retarget.
			if(list.size() == 0) targetCreature = null;
			else targetCreature = list.get(index);
		}
		// The heading is rotation plus 90 degrees, so a rotation of 0 moves along +y, by 0.05 per
		// update.
		this.x_coord = (float) (this.x_coord + Math.cos(Math.toRadians(this.rotation_degrees+90)) * this.speed);
		this.y_coord = (float) (this.y_coord + Math.sin(Math.toRadians(this.rotation_degrees+90)) * this.speed);
		
		if(this.targetCreature != null) {
			this.turnToward(this.targetCreature, this.extraturn+6);
		
			// A bite lands only if the target is on screen and its centre is within half its width
			// plus 0.2; for a width of 1 that is 0.7.
			if(((this.frames_existed+this.offset) % 30 == 0) && this.targetCreature.isOnScreen() && BattleRenderer.calculateDistance(this.targetCreature.getXCoord(), this.x_coord, this.targetCreature.getYCoord(), this.y_coord) < (this.targetCreature.getWidth()/2 + 0.2f)) {
				if(this.passivelyGenerated) {
					if(!this.targetCreature.checkDodge(100)) {
						this.targetCreature.damage(this.creator, 15.0, 4, 2);
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Bloodspurt(this.targetCreature.getXCoord(), this.targetCreature.getYCoord(), 3*this.targetCreature.getWidth()/2, (float) this.targetCreature.getRotation()));
					}
				}
				else {
					if(!this.targetCreature.checkDodge(this.source_ability.getAccuracy())) {
						this.onHit(this.targetCreature);
						this.targetCreature.damage(this.creator, this.source_ability.getDamage(), this.source_ability.getElement(), this.source_ability.getType());
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Bloodspurt(this.targetCreature.getXCoord(), this.targetCreature.getYCoord(), 3*this.targetCreature.getWidth()/2, (float) this.targetCreature.getRotation()));
					}
				}
			}
		}
	}
	
	@Override
	public String createInsertCommandString() {
		String command = super.createInsertCommandString();
		// Appends the passive flag so the receiver can tell which lifetime and damage rules apply.
		command += this.passivelyGenerated + ";";
		return command;
	}

}
