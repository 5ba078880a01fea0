/*
 * Adds an urchin turret on top of the turret behaviour. Every 30 frames it pulses contact damage
 * and a status onto the first enemy that is on screen and touching it. Its death is one splash and
 * a short timer instead of the turret's long explosion sequence.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Turret_Urchin extends BattleCreature_Turret
{
	
	private int damageOffset;
	
	public BattleCreature_NPC_Turret_Urchin(int team, float starting_x, float starting_y, float width, float starting_rotation, int maxHealth, int whichTexture)
	{
		super(team, starting_x, starting_y, width, starting_rotation, maxHealth, whichTexture);
		// Random phase 0 to 29 staggers urchins across frames; with an offset of 7 the pulse lands
		// when framecounter % 30 is 23.
		damageOffset = randomgenerator.nextInt(30);
		// Replaces the turret's 120, so the death runs about 12 frames as the timer goes from 10
		// down to -1.
		this.deathTimer = 10;
	}
	
	public void move()
	{
		super.move();
		if ((BattleRenderer.framecounter + damageOffset) % 30 == 0 && onScreen)
		{
			for (BattleCreature currentcreature : BattleRenderer.teamCreaturesList.get(this.getOtherTeam()))
        	{
        		// Touching means the centre distance is under 90% of the two half-widths added
        		// together.
        		if (currentcreature.isOnScreen() && (BattleRenderer.calculateDistance(currentcreature.getXCoord(), this.x_coord, currentcreature.getYCoord(), this.y_coord) < (this.width/2 + currentcreature.getWidth()/2) * 0.9))
        		{
        			// The cast applies to stats[0] before the integer division by 10, so 47 deals
        			// 4.
        			currentcreature.damage(this, (int) this.stats[0]/10, 0, 1);
        			currentcreature.applyStatus(this, new BattleStatus(0, this, 100, 20, 300, 60, 0));
        			// Only the first touching enemy is hit per pulse.
        			break;
        		}
        	}
		}
	}
	
	protected void specialDeathBehavior()
	{
		if (dying)
		{
			// Only true on the first dying frame, so the splash is spawned once.
			if (deathTimer == 10)
			{
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Splash(this.x_coord, this.y_coord, this.width*2, new float[] {0.4f, 0.0f, 0.4f, 1.0f}));
			}
			if (deathTimer < 0)
			{
				finished = true;
			}
			deathTimer--;
		}
	}
	
	}
