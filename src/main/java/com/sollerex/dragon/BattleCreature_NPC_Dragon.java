/*
 * Adds wing flapping after the inherited NPC movement and AI. The wingless constructor leaves the
 * flap counter as is, while the winged one also starts the flap at a random point in its period.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Dragon extends BattleCreature_NPC {

	public BattleCreature_NPC_Dragon(int teamNumber, float actualWidth, float x, float y, float rotation,
			float maxHealth, float maxSpeed, double[] elemental_affinities, int[] base_stats,
			int[] base_elemental_resistances, int[] base_status_resistances, int[] passive_ab_ids,
			int[] passive_ab_levels, int whichTexture, int[] attack_style, int cunning_stat) {
		// Builds the dragon with no wing or body and a single wingset.
		super(teamNumber, actualWidth, x, y, rotation, maxHealth, maxSpeed, elemental_affinities, base_stats,
				base_elemental_resistances, base_status_resistances, passive_ab_ids, passive_ab_levels,
				whichTexture, attack_style, cunning_stat, null, null, 1);
	}

	public BattleCreature_NPC_Dragon(int teamNumber, float actualWidth, float x, float y, float rotation,
			float maxHealth, float maxSpeed, double[] elemental_affinities, int[] base_stats,
			int[] base_elemental_resistances, int[] base_status_resistances, int[] passive_ab_ids,
			int[] passive_ab_levels, int whichTexture, int[] attack_style, int cunning_stat,
			Dragon.Wing wing, Dragon.Body body, int wingsets) {
		super(teamNumber, actualWidth, x, y, rotation, maxHealth, maxSpeed, elemental_affinities, base_stats,
				base_elemental_resistances, base_status_resistances, passive_ab_ids, passive_ab_levels,
				whichTexture, attack_style, cunning_stat, wing, body, wingsets);
		
		//Start the wing flap at a random phase.
			flapCounter = randomgenerator.nextInt(this.flapPeriod);
	}

	public void move()
	{
		// Flapping is applied after position, base movement and AI have been updated for the
		// frame.
		super.move();
		
		//Override all dragon/battlecreature movement related functionalities in this method.
		submoveFlapWings();
	}
}
