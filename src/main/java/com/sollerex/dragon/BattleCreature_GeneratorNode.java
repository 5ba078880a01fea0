/*
 * A corner node of a generator. It takes the parent's team, and its colour fades from green to red
 * as its health falls, while its alpha pulses faster. Once dying it plays timed explosions and
 * marks itself finished. In onFinished it reports to the parent, which subtracts this node's max
 * health from its own. Empty overrides switch off statuses, spin, invisibility, abilities,
 * momentum and effect-driven position changes.
 */
package com.sollerex.dragon;

public class BattleCreature_GeneratorNode extends BattleCreature {
	
	private double distanceFromPlayer;
	private int deathCounter = 0;
	private int flashingCounter = 0;
	/**
	 * Length in frames of one alpha pulse. It is recomputed every frame from the node's health.
	 */
	private int flashingCounterMax = 120;
	private BattleCreature_GeneratorMain parent;

	public BattleCreature_GeneratorNode(BattleCreature_GeneratorMain parent, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, int whichTexture) {
		super(parent.getTeam(), width, starting_x, starting_y, starting_rotation, maxHealth, 0.0f, new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0}, new int[3], new int[7], new int[]{100, 100, 100, 100, 100, 100}, new int[]{-1, -1, -1, -1}, null, null, whichTexture);
		this.parent = parent;
		necessaryTextures.add(122);
	}

	@Override
	protected void setColors() {
		colors[0] = 0.0f;
		colors[1] = 1.0f;
		colors[2] = 0.0f;		
	}
	
	@Override
	protected void submoveHandleHealthAndDying() {
		super.submoveHandleHealthAndDying();
		// Green is computed first because the flash period below depends on it. With 75 of 100
		// health, green is .75 and red is .25.
		colors[1] = (float)currentHealth/maxHealth;
		colors[0] = (float)(maxHealth-currentHealth)/maxHealth;
		
		// flashing alpha
		flashingCounterMax = (int) (40.0f + (80.0f*colors[1])); // more health, slower flash
		flashingCounter++;
		flashingCounter %= flashingCounterMax;
		// This makes a triangle wave: alpha is 1 at counter 0, 0 at half the period, then climbs
		// back. With a period of 100 and counter 25, alpha is |50 - 25| / 50 = .5.
		colors[3] = (float)Math.abs( ((flashingCounterMax/2.0f) - flashingCounter) ) / ((float)flashingCounterMax/2.0f);
		
		if (dying) {
			// Same schedule as the cage: explosions at counter multiples of 20 and 30, and
			// finished once the counter passes 120.
			if (deathCounter%20 == 0) {
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), y_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), width, new float[]{1.0f, 1.0f, 1.0f, 1.0f}));	}
			if (deathCounter%30 == 0) {
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), y_coord - (width/2.0f) + (randomgenerator.nextFloat() * width), width*1.5f, new float[]{1.0f, 1.0f, 1.0f, 1.0f}));	}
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
	
	//disabling dragon status effects
	@Override protected void submoveHandleStatuses() {}
	@Override protected void submoveSpinAndIncap() {}
	@Override protected void submoveHandleInvis() {}
	@Override protected void submovePassiveAbilities() {}
	@Override protected void submoveActiveAbilities() {}
	@Override protected void submoveHandleMomentum() {}
	@Override public void setCoordsByEffect(float x, float y) {}
	@Override public void changeCoordsByEffect(float x_amount, float y_amount) {}
	
	@Override
	public void onFinished() {
		// The parent is notified after the base cleanup, so each node lowers the generator's
		// health exactly once, when it finishes.
		super.onFinished();
		parent.notifyNodeDied(this);
	}
}
