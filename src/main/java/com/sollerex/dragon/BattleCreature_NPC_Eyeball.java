/*
 * Eyeball creature with the standard NPC behaviour, whose colour setup forces the first three
 * colour components to 1.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Eyeball extends BattleCreature_NPC {

	public BattleCreature_NPC_Eyeball(int teamNumber, float actualWidth,
			float x, float y, float rotation, float maxHealth, float maxSpeed,
			double[] elemental_affinities, int[] base_stats,
			int[] base_elemental_resistances, int[] base_status_resistances,
			int[] passive_ab_ids, int[] passive_ab_levels, int whichTexture,
			int[] attack_style, int cunning_stat) {
		super(teamNumber, actualWidth, x, y, rotation, maxHealth, maxSpeed,
				elemental_affinities, base_stats, base_elemental_resistances,
				base_status_resistances, passive_ab_ids, passive_ab_levels,
				whichTexture, attack_style, cunning_stat);
	}
	
	@Override
	protected void setColors()
	{
		// Only indices 0-2 are set; colors[3] keeps whatever value it already has.
		colors[0] = 1F;
		colors[1] = 1F;
		colors[2] = 1F;
	}
}
