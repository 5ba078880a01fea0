/*
 * Builds an NPC drawn as one quad, 2.0 wide and 2.0 high before per-axis scaling. The shorter
 * constructor passes scales of 1.0 and 1.0 to the longer one, so both paths end in the same quad
 * setup.
 */
package com.sollerex.dragon;

/**
 * A battle creature drawn as a single quad that can be scaled on each axis.
 *
 */
public class BattleCreature_NPC_Static extends BattleCreature_NPC
{
	public BattleCreature_NPC_Static(int creaturePlayerTeam, float radius,
			float starting_x, float starting_y, float starting_rotation, float max_health,
			float max_speed, double[] magic_affinities, int[] stats_in_set, 
			int[] elemental_resistance_set, int[] status_resistance_set, 
			int[] innate_abilities_in_set, int[] innate_ability_levels_in_set, 
			int whichTexture, int[] attackingStyle, int smarts_score)
	{
		// unscaled quad
		this(creaturePlayerTeam, radius, starting_x, starting_y, starting_rotation, max_health, 
				max_speed, magic_affinities, stats_in_set, elemental_resistance_set, 
				status_resistance_set, innate_abilities_in_set, 
				innate_ability_levels_in_set, whichTexture, attackingStyle, smarts_score, 1.0f, 1.0f);
	}
	
	public BattleCreature_NPC_Static(int creaturePlayerTeam, float radius,
			float starting_x, float starting_y, float starting_rotation, float max_health,
			float max_speed, double[] magic_affinities, int[] stats_in_set, 
			int[] elemental_resistance_set, int[] status_resistance_set, 
			int[] innate_abilities_in_set, int[] innate_ability_levels_in_set, 
			int whichTexture, int[] attackingStyle, int smarts_score, float xScale, float yScale)
	{
		super(creaturePlayerTeam, radius, starting_x, starting_y, starting_rotation, max_health, 
				max_speed, magic_affinities, stats_in_set, elemental_resistance_set, 
				status_resistance_set, innate_abilities_in_set, 
				innate_ability_levels_in_set, whichTexture, attackingStyle, smarts_score);
		
		// Replaces whatever quad the parent constructor set up. For example, xScale 1.5 and yScale
		// 1.0 give a quad 3.0 wide and 2.0 high.
		this.quad = new Quad(2.0f * xScale, 2.0f * yScale);
	}
}
