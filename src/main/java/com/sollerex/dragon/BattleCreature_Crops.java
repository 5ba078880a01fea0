/*
 * A destructible, stationary creature that is removed as soon as it starts dying. It is hidden
 * from the minimap, and it counts as on screen only while the player is within 5.0 units.
 */
package com.sollerex.dragon;

public class BattleCreature_Crops extends BattleCreature {
	
	private double distanceFromPlayer;
	
	public BattleCreature_Crops(int team, double width, double starting_x, double starting_y, float starting_rotation, float maxHealth, int texNum) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, 0.0f, Dragon.calculateElementalAffinity(0.0, 0.0), new int[3], new int[7], new int[6], new int[]{-1, -1, -1, -1}, new int[4], null, texNum /* texture*/);
		drawOnMinimap = false;
	}
		
	@Override 
	protected void submoveHandleHealthAndDying() { 
		super.submoveHandleHealthAndDying();
		// There is no death animation: finished is set on the same frame that dying becomes true.
		if (dying) finished = true;
	}
	
	@Override
	protected void submoveHandleCollisions() {
		distanceFromPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), x_coord, BattleRenderer.player.getYCoord(), y_coord);
		if (distanceFromPlayer <= 5.0){
			onScreen = true;
		} else {
			onScreen = false;
		}
	}
	
}
