/*
 * Dashes the creator along its facing at boosted speed with rotation locked. The charge stops on
 * the first enemy hit within 45 degrees of the facing that is not dodged, or on an obstacle
 * collision. An obstacle collision spins the creator and knocks it back. Either ending spawns an
 * impact effect.
 */
package com.sollerex.dragon;

public class BattleEffect_Charge extends BattleEffect{
	
	/**
	 * Includes the impact effect's textures because both endings spawn one.
	 */
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray(new int[]{1}, BattleEffect_Minor_Impact.NECESSARY_TEXTURES);
	private float base_speed;
	private float change_x;
	private float change_y;
	private float speed_boost;
	

	public BattleEffect_Charge(BattleCreature creator, BattleAbility ability) {
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() , NECESSARY_TEXTURES);
		source_ability = ability;
		this.creator = creator;
		textureNumber = 1;
		lifetime = source_ability.getDuration();
		rotation_degrees = (float) creator.getRotation();
		base_speed = (float) creator.getSpeed();
		speed_boost = ability.getMagnitude();
		// The lock is released in onFinished().
		creator.setRotationLock(true);
		type = 85;
		
		for(i = 0; i < 4; ++i){
			colors[i] = creator.getColor(i);
		}
	}

	@Override
	protected void animate() {
		
		
	}

	@Override
	protected void doEffect() {
		
		// Ramp up over the first 10 frames, ramp down over the last 5
		if(frames_existed < 10){
			speed = base_speed + ((frames_existed / 10) * speed_boost);
		}else if(frames_existed > lifetime - 5){
			speed = base_speed + (((lifetime - frames_existed) / 5) * speed_boost);
		}else{
			speed = base_speed + speed_boost;
		}
		
		// Adding 90 turns rotation into the travel direction, so rotation 0 moves along +y.
		change_x = (float) (Math.cos(Math.toRadians(rotation_degrees + 90)) * speed);
		change_y = (float) (Math.sin(Math.toRadians(rotation_degrees + 90)) * speed);
		
		creator.changeCoordsByAmount(change_x, change_y);
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		
		for(BattleCreature c : BattleRenderer.battleCreaturesList){
			// hitlist holds creatures that dodged, so they are not checked again during this
			// charge.
			if(c.getTeam() != creator.getTeam() && c.isOnScreen() && !hitlist.contains(c)){
				// Contact counts at 90% of the combined half widths.
				if(BattleRenderer.calculateDistance(c.getXCoord(), x_coord, c.getYCoord(), y_coord) <= ((c.getWidth() / 2) + (creator.getWidth() / 2)) * .9){
					double angle_between = BattleRenderer.calculateAngle(c.getYCoord(), y_coord, c.getXCoord(), x_coord);
					// Normalises to the range 0 to 360, so -90 becomes 270.
					angle_between = (Math.toDegrees(angle_between) + 360) % 360;
					double facing_angle = (rotation_degrees + 90) % 360;
					// Only creatures within 45 degrees of the facing direction are hit
					if((Math.abs(angle_between - facing_angle) <= 45) || (Math.abs(angle_between - facing_angle) >= 315)){
						if(c.checkDodge(source_ability.getAccuracy())){
							hitlist.add(c);
						}else{
							c.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
							onHit(c);
							BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Impact(c.getXCoord(), c.getYCoord(), width));
							finished = true;
							if(creator.equals(BattleRenderer.player) && BattleRenderer.vibration_enabled){
								BattleRenderer.VIBRATOR.vibrate(21);
							}
							// Returning after the first hit damages only one creature and skips
							// the obstacle check.
							return;
						}
					}
					
				}
			}
		}
		
		for(final BattleObstacle ob : BattleRenderer.battleObstaclesList){
			if(ob.collisionDetect(creator )){
				creator.setSpinning(25);
				// Adding 180 to the facing pushes the creator backward at its current speed.
				creator.applyMomentum(speed , rotation_degrees + 90 + 180);
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Impact(x_coord, y_coord, width));
				finished = true;
				if(creator.equals(BattleRenderer.player) && BattleRenderer.vibration_enabled){
					BattleRenderer.VIBRATOR.vibrate(21);
				}
				return;
			}
		}
	}
	
	@Override
	public void onFinished(){
		creator.setRotationLock(false);
	}

}
