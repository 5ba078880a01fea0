/*
 * Pushes its creator backward for the ability's duration with an added speed boost, while the
 * creator's rotation stays locked. The effect's own position follows the creator in animate.
 * onFinished releases the rotation lock that the constructor set.
 */
package com.sollerex.dragon;

public class BattleEffect_Retreat extends BattleEffect {

	public static final int[] NECESSARY_TEXTURES = {11};
	
	private float change_x;
	private float change_y;
	private float base_speed;
	private float speed_boost;
	
	public BattleEffect_Retreat(BattleCreature creator, BattleAbility source_ability) { //CONSTRUCTOR FOR USE WITH CREATURES AND ABILITIES
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth(), BattleEffect_Retreat.NECESSARY_TEXTURES);
		this.source_ability = source_ability;
		this.creator = creator;
		this.lifetime = this.source_ability.getDuration();
		// Captured once, so the push direction is the facing at cast time, and the lock keeps the
		// creator from turning away from it.
		this.rotation_degrees = (float) creator.getRotation();
		this.base_speed = (float) creator.getSpeed();
		this.speed_boost = this.source_ability.getMagnitude();
		creator.setRotationLock(true);
		this.type = 85;
		for(i=0; i<4; i++) {
			this.colors[i] = creator.getColor(i);
		}
	}
	
	@Override
	protected void animate() {
		this.x_coord = this.creator.getXCoord();
		this.y_coord = this.creator.getYCoord();
	}

	@Override
	protected void doEffect() {
		if(this.frames_existed < 10) {
			this.speed = this.base_speed + (this.frames_existed / 10) * this.speed_boost;
		} else if(this.frames_existed > this.lifetime - 5) {
			this.speed = this.base_speed + ((this.lifetime-this.frames_existed) / 5) * this.speed_boost;
		} else {
			this.speed = this.base_speed + this.speed_boost;
		}
		// rotation-90 is the reverse of the rotation+90 forward heading used by other effects, so
		// the creator moves backward by speed each frame.
		this.change_x = (float) (Math.cos(Math.toRadians(this.rotation_degrees - 90)) * this.speed);
		this.change_y = (float) (Math.sin(Math.toRadians(this.rotation_degrees - 90)) * this.speed);
		this.creator.changeCoordsByAmount(this.change_x, this.change_y);
	}
	
	@Override
	public void onFinished() {
		// Without this, the creator would stay rotation-locked after the retreat ends.
		this.creator.setRotationLock(false);
	}
	
	@Override
	public String createUpdateCommandString() {
		String output = "9;";
		output += this.identifier + ";";
		return output;
	}

	@Override
	public int interpretUpdateCommandString(String commandString, int sIndex1, int sIndex2) {
		sIndex[0] = sIndex1;
		sIndex[1] = sIndex2;
		return sIndex[1];
	}
	
}
