/*
 * Adds a stationary node creature that cannot move, use abilities or take statuses. Each frame it
 * tints itself from green toward red as health drops and pulses its alpha faster as it weakens. On
 * death it scatters explosions for about two seconds of frames before finishing. Its visibility
 * comes from distance to the player and replaces collision handling.
 */
package com.sollerex.dragon;

public class BattleCreature_Node extends BattleCreature
{
	
	private double distanceFromPlayer;
	protected int deathCounter = 0;
	
	private int flashingCounter = 0;
	/**
	 * Period of the alpha pulse in frames; recomputed each frame from health, so it ranges from 40
	 * near death up to 120 at full health.
	 */
	private int flashingCounterMax = 120;
	
	public BattleCreature_Node(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, int whichTexture)
	{
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, 0.0f, new double[] {0, 0, 0, 0, 0, 0, 0}, new int[3], new int[7], new int[] {100, 100, 100, 100, 100, 100}, new int[] {-1, -1, -1, -1}, null, null, whichTexture);
		
		necessaryTextures.add(122);
	}
	
	protected void setColors()
    {
		colors[0] = 0; colors[1] = 1; colors[2] = 0; // Green
    }
	
	protected void submoveHandleHealthAndDying()
	{
		super.submoveHandleHealthAndDying();
		// Turn red as you draw near to death:
		this.colors[1] = 1.0f * (this.currentHealth/this.maxHealth);
		this.colors[0] = (this.maxHealth - this.currentHealth)/this.maxHealth;
		
		// At half health colors[1] is 0.5, so the period is 40 + 40 = 80 frames.
		this.flashingCounterMax = (int) (40 + 80.0f*this.colors[1]);
		
		this.flashingCounter++;
		// The wrap also keeps the counter below a period that just shrank.
		this.flashingCounter = this.flashingCounter % this.flashingCounterMax;
		// Triangle wave on alpha: with a period of 80, counter 0 gives 1, counter 40 gives 0, and
		// counter 79 gives about 0.98.
		this.colors[3] = Math.abs((this.flashingCounterMax/2.0f - this.flashingCounter)/(this.flashingCounterMax/2.0f));
		
		// Explode on death:
		if (dying)
		{
			// The counter starts at 0, so both explosion sizes fire on the first dying frame; then
			// a small one comes every 20 frames and a large one every 30.
			if (deathCounter % 20 == 0)
			{
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(this.x_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.y_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.width, new float[] {1.0f, 1.0f, 1.0f, 1.0f}));
			}
			if (deathCounter % 30 == 0)
			{
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(this.x_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.y_coord - this.width/2 + randomgenerator.nextFloat()*this.width, this.width*1.5f, new float[] {1.0f, 1.0f, 1.0f, 1.0f}));
			}
			// Finishes after 122 dying frames, once the counter has passed 120.
			if (deathCounter > 120)
			{
				finished = true;
			}
			deathCounter++;
		}
	}
	
	protected void submoveHandleCollisions()
	{
		// The node counts as on screen only within 5 units of the player; nothing else is done
		// here, so the node takes no collisions.
		this.distanceFromPlayer = BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), this.x_coord, BattleRenderer.player.getYCoord(), this.y_coord);
		 
		if (this.distanceFromPlayer <= 5.0)
		 {
			 this.onScreen = true;
		 }
		 else
		 {
			 this.onScreen = false;
		 }
	}
	
	/**
	 * These empty overrides switch off statuses, spin, invisibility, abilities, momentum and
	 * effect-driven moves, so the node stays where it was placed.
	 */
	protected void submoveHandleStatuses(){}
	
	protected void submoveSpinAndIncap(){}
	
	protected void submoveHandleInvis(){}
	
	protected void submovePassiveAbilities(){}
	
	protected void submoveActiveAbilities(){}
	
	protected void submoveHandleMomentum() {}
	
	public void setCoordsByEffect(float x, float y) {}
	
	public void changeCoordsByEffect(float x_amount, float y_amount) {}

}
