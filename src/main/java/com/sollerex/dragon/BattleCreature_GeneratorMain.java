/*
 * A stationary generator built with four GeneratorNode children, each a quarter of its width and
 * of its max health, placed at the corners of its square and exposed through getNodes. Both damage
 * overloads are no-ops, so it loses health only through notifyNodeDied, which each node calls from
 * its onFinished and which subtracts that node's max health. The four node maxima add up to the
 * generator's own maxHealth. While dying it sprays explosions for about 120 frames, its health bar
 * is suppressed, and it counts as on screen only within 5.0 units of the player.
 */
package com.sollerex.dragon;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BattleCreature_GeneratorMain extends BattleCreature {

	private double distanceFromPlayer;
	private ArrayList<BattleCreature_GeneratorNode> nodeList;
	private int deathCounter = 0;
	
	public BattleCreature_GeneratorMain(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, int whichTexture) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, 0.0f, new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0}, new int[3], new int[7], new int[]{100, 100, 100, 100, 100, 100}, new int[]{-1, -1, -1, -1}, null, null, whichTexture);
		// Node positions are taken from x_coord, y_coord and rotation_degrees as set by super.
		// With width 2 at (0,0), the nodes are 0.5 wide and sit at (-1,1), (1,1), (1,-1) and
		// (-1,-1).
		nodeList = new ArrayList<BattleCreature_GeneratorNode>();
		
		//top left node
		nodeList.add(new BattleCreature_GeneratorNode(this, width/4, x_coord - (width/2), y_coord + (width/2), rotation_degrees-135, maxHealth/4, 90));
		//top right node
		nodeList.add(new BattleCreature_GeneratorNode(this, width/4, x_coord + (width/2), y_coord + (width/2), 135+rotation_degrees, maxHealth/4, 90));
		//bottom right node
		nodeList.add(new BattleCreature_GeneratorNode(this, width/4, x_coord + (width/2), y_coord - (width/2), 45+rotation_degrees, maxHealth/4, 90));
		//bottom left node
		nodeList.add(new BattleCreature_GeneratorNode(this, width/4, x_coord - (width/2), y_coord - (width/2), rotation_degrees-45, maxHealth/4, 90));
		
	}	
	
	@Override
	protected void setColors() {
		colors[0] = 1.0f;
		colors[1] = 1.0f;
		colors[2] = 1.0f;		
	}
	
	@Override
	protected void submoveHandleHealthAndDying() {
		super.submoveHandleHealthAndDying();
		if (dying) {
			// Explosions come every 10 frames at a quarter of the width and every 15 frames at
			// half the width. Over counter values 0 to 120 that is 13 and 9 bursts, before
			// finished is set at 121.
			if (deathCounter%10 == 0) {
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), y_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), width/4.0f, new float[]{1.0f, 1.0f, 1.0f, 1.0f}));	}
			if (deathCounter%15 == 0) {
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), y_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), width/2.0f, new float[]{1.0f, 1.0f, 1.0f, 1.0f}));	}
			if (deathCounter>120) {
				finished = true;
			}
			deathCounter++;
		}		
	}
		
	@Override
	protected void submoveHandleCollisions() {
		// Collisions are not checked; this step only sets onScreen by the player's distance.
		distanceFromPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), x_coord, BattleRenderer.player.getYCoord(), y_coord);
		if (distanceFromPlayer <= 5.0){
			onScreen = true;
		} else {
			onScreen = false;
		}
	}
	
	@Override
	public void drawHealthBar(GL10 gl) {
		// disabled
	}
	
	//disabling dragon features
	@Override protected void submoveHandleStatuses() {}
	@Override protected void submoveSpinAndIncap() {}
	@Override protected void submoveHandleInvis() {}
	@Override protected void submovePassiveAbilities() {}
	@Override protected void submoveActiveAbilities() {}
	@Override protected void submoveHandleMomentum() {}
	/**
	 * Direct damage is ignored, so the generator can only be worn down through its nodes.
	 */
	@Override public double damage(BattleCreature source, double d, int element, int type) {return 0;}
	@Override public void damage(float d, int element) {}
	@Override public void setCoordsByEffect(float x, float y) {}
	@Override public void changeCoordsByEffect(float x_amount, float y_amount) {}
	
	public void notifyNodeDied(BattleCreature_GeneratorNode node) {
		// Subtracts the whole node maximum, whatever health the node had left.
		this.currentHealth -= node.getMaxHealth();
	}
	
	public ArrayList<BattleCreature_GeneratorNode> getNodes() {
		return nodeList;
	}
}
