package com.sollerex.dragon;

/**
 * Scenery drawn on the map like an obstacle that nothing collides with (collideable stays false).
 * It is left out of the sectors (BattleRenderer.createSectors) and off the minimap.
 */
public class BattleObstacle_Decal extends BattleObstacle {

	/**
	 * Rectangular decal without rotation.
	 */
	public BattleObstacle_Decal(double x, double y, double width, double height, int whichTexture) {
		super(x, y, width, height, whichTexture);
		collideable = false;
		shouldDrawOnMinimap = false;
	}

	/**
	 * Square decal with a given rotation and rotation increment.
	 */
	public BattleObstacle_Decal(double x, double y, double width, float rotation, float rotIncrement, int whichTexture) {
		super(x, y, width, rotation, rotIncrement, whichTexture);
		collideable = false;
		shouldDrawOnMinimap = false;
	}
}
