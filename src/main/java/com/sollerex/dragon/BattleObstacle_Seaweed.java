package com.sollerex.dragon;

/**
 * This is an obstacle that the player can get stuck in.
 */
public class BattleObstacle_Seaweed extends BattleObstacle {
	
	/**
	 * Constructor
	 * @param x_coord - x
	 * @param y_coord - y
	 * @param width - width/height
	 * @param rotation_degrees - rotation in degrees
	 * @param rotation_increment - rotation increment
	 * @param whichTexture - texture
	 */
	public BattleObstacle_Seaweed(double x_coord, double y_coord, double width,
			float rotation_degrees, float rotation_increment, int whichTexture) {
		super(x_coord, y_coord, width, rotation_degrees, rotation_increment, whichTexture);
	
	}
	
	@Override
	public void onCollide(BattleCreature creature) { //Slows the creature down.
		// The base collision response runs first, then the slow is added.
		super.onCollide(creature);
		// The creature itself is the creator, so its own getWintersHold and getCrystalize lengthen
		// and strengthen the slow. Damage 2 cuts max speed by 0.02 for 240 ticks.
		creature.applyStatus(new BattleStatus(BattleStatus.SLOW, creature, 100, 2, 240, -1, 4));
	}

}
