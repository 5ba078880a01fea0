package com.sollerex.dragon;

/**
 * This class is used for enemy mines.
 */
public class BattleObstacle_Mine extends BattleObstacle {
	
	/**
	 * Boolean used to stop checking whether to draw once the mine has exploded.
	 */
	private boolean stopCheckingDraw = false;
	
	/**
	 * Constructor
	 * @param x - x-coordinate.
	 * @param y - y-coordinate.
	 * @param width - width/height.
	 * @param whichTexture - texture.
	 */
	public BattleObstacle_Mine(float x, float y, float width, int whichTexture) {
		// The shared constructor fixes rotation and rotation increment at 0, so a mine never
		// turns.
		super(x, y, width, 0f, 0f, whichTexture);
		// Lists the explosion's textures as this obstacle's needed textures, since the explosion
		// effect is only created when the mine goes off.
		for (int i = 0; i < BattleEffect_Minor_Explosion.NECESSARY_TEXTURES.length; i++) {
			necessaryTextures.add(BattleEffect_Minor_Explosion.NECESSARY_TEXTURES[i]);
		}
	}
	
	public void onCollide(BattleCreature creature) {
		if (creature instanceof BattleCreature_NPC_Squid) { //Squids don't set off mines
			super.onCollide(creature);
		} else {
			double collision_angle = Math.toDegrees(BattleRenderer.calculateAngle(creature.getYCoord(), y_coord, creature.getXCoord(), x_coord));
	        // Moves the creature out along the collision angle to 90% of the combined radii, e.g.
	        // radius 1 and creature width 1 give 1.35.
	        creature.setXCoord((float)(x_coord + Math.cos(Math.toRadians(collision_angle)) * (collisionRadius + creature.getWidth()/2f) * 0.9));
	        creature.setYCoord((float)(y_coord + Math.sin(Math.toRadians(collision_angle)) * (collisionRadius + creature.getWidth()/2f) * 0.9));
	        // Momentum grows with the creature's speed only when the two angles, the short way round,
	        // differ by under 90 degrees; otherwise it gets a fixed 0.02 push.
	        if (angleDifference(collision_angle+180, creature.getRotation()+90) < 90) {
	        	creature.applyMomentum((float)(Math.cos(Math.toRadians(Math.abs((collision_angle+180)%360 - (creature.getRotation()+90)%360)))*creature.getSpeed()+0.02f), (float)collision_angle);
	        } else {
	        	creature.applyMomentum(0.02f, (float)collision_angle);
	        }
	        creature.setSpinning(20f);
	        // Damage scales with the victim, e.g. max health 200 takes 70.
	        creature.damage(creature.getMaxHealth()*0.35f, 6);
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord, y_coord, width*2, new float[]{1,1,1,1}));
			this.setCollideable(false);
			shouldDraw = false;
			shouldDrawOnMinimap = false;
			// Without this, determineShouldDrawByDistance would turn drawing back on once the
			// spent mine came into range.
			stopCheckingDraw = true;
		}
	}
	
	@Override
	protected void determineShouldDrawByDistance() {
		if (!stopCheckingDraw) { //Optimizes so that it doesn't have to check anymore.
			super.determineShouldDrawByDistance();
		}
	}
}
