/*
 * A stationary creature that holds other creatures captive and releases them when it is gone. The
 * constructor makes every captive untargetable, each move() keeps them incapacitated, and
 * onFinished() makes them targetable again and clears the incapacitation. Once dying, it plays a
 * timed series of explosions before it marks itself finished. Empty overrides switch off statuses,
 * spin, invisibility, abilities, momentum and effect-driven position changes.
 */
package com.sollerex.dragon;

public class BattleCreature_Cage extends BattleCreature {

	private double distanceFromPlayer;
	private int deathCounter = 0; // counts frames since death to add explosions
	/**
	 * Filled from the varargs, so a cage built with no captives gets an empty array and every loop
	 * over it does nothing.
	 */
	protected BattleCreature[] captiveCreatures;	

	public BattleCreature_Cage(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, int whichTexture, BattleCreature ... captives) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, 0.0f, new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0}, new int[3], new int[7], new int[]{100, 100, 100, 100, 100, 100}, new int[]{-1, -1, -1, -1}, null, null, whichTexture);
		necessaryTextures.add(122);
		captiveCreatures = captives;
		for (BattleCreature creature : captiveCreatures) {
			creature.setTargetable(false);
		}
	}
	
	@Override
	public void move() {
		// The incapacitation is set again on every move, so captives stay held for as long as the
		// cage keeps moving.
		super.move();
		for (BattleCreature creature : captiveCreatures) {
			creature.setIncapacitated(10);
		}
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
			// The counter starts at 0 on the first dying frame, so both explosions fire together
			// at frames 0, 60 and 120: seven small and five larger bursts, each at a random point
			// inside the cage's square. Finished is set once the counter reaches 121.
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
	public void onFinished() {
		super.onFinished();
		// Runs after the parent's cleanup and undoes what the constructor and move() imposed on
		// each captive.
		for (BattleCreature creature : captiveCreatures) {
			creature.setTargetable(true);
			creature.setIncapacitated(0);
		}
	}

	@Override
	protected void submoveHandleCollisions() {
		// Collisions are not checked; this step only marks the cage on screen while the player is
		// within 5.0 units.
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
	/**
	 * Effect-driven position changes are ignored, so effects cannot push the cage.
	 */
	@Override public void setCoordsByEffect(float x, float y) {}
	@Override public void changeCoordsByEffect(float x_amount, float y_amount) {}

}
