/*
 * Replaces the spin-and-shrink death with a one-time burst of sparks and then a 60-frame fade of
 * speed and colour.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Dragon_Illusion extends BattleCreature_NPC_Dragon
{
	/**
	 * Guards the spark burst so it is created only on the first dying frame.
	 */
	protected boolean firstDying = true;
	protected int deathCounter;
	
	public BattleCreature_NPC_Dragon_Illusion(int teamNumber, float actualWidth, float x,
			float y, float rotation, float maxHealth, float maxSpeed,
			double[] elemental_affinities, int[] base_stats,
			int[] base_elemental_resistances, int[] base_status_resistances,
			int[] passive_ab_ids, int[] passive_ab_levels, int whichTexture,
			int[] attack_style, int cunning_stat)
	{
		super(teamNumber, actualWidth, x, y, rotation, maxHealth, maxSpeed,
				elemental_affinities, base_stats, base_elemental_resistances,
				base_status_resistances, passive_ab_ids, passive_ab_levels,
				whichTexture, attack_style, cunning_stat);
		
		this.deathCounter = 60;
		this.necessaryTextures.add(Integer.valueOf(13));
	}
	
	@Override
	protected void dyingBehavior() {
		if (this.firstDying)
		{
			BattleEffect_Minor_Spark e = new BattleEffect_Minor_Spark(this.width / 4, 0, 3);
			// Six sparks spread at 60-degree steps, each with a speed between 0.075 and 0.15.
			for (int i = 0; i < 6; i++)
			{
				e.addSpark(this.x_coord, this.y_coord, i * 60, (randomgenerator.nextFloat() * .075f) + 0.075f);
			}
			e.addToMinorList();
			this.firstDying = false;
		}
		this.speed *= 0.96;
		for (int i = 0; i < 4; i++)
		{
			// Each of the four colour components keeps 96% per frame; after 60 frames that is
			// about 8.6% of the start.
			this.colors[i] *= 0.96;
		}
		this.deathCounter--;
		if (this.deathCounter <= 0) {this.finished = true;}
	}
	
}
