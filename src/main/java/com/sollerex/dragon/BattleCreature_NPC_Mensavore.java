/*
 * A winged NPC that uses the base body and wing drawing unchanged. It starts its flap cycle at a
 * random phase, advances it on every move, and draws with a white tint.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Mensavore extends BattleCreature_NPC{
	
	public BattleCreature_NPC_Mensavore(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, float max_speed, double[] affinities, int[] stats, int[] elemental_resistance, int[] status_resistance, int[] passive_abilities, int[] passive_ability_levels, int whichTexture, int[] attack_style, int cunning, Dragon.Wing wing, Dragon.Body body, int wingsets) {
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, affinities, stats, elemental_resistance, status_resistance, passive_abilities, passive_ability_levels, whichTexture, attack_style, cunning, wing, body, wingsets);
		flapCounter = randomgenerator.nextInt(flapPeriod);
	}
	
	public void move(){
		super.move();
		
		submoveFlapWings();
	}
	
	/**
	 * Only red, green and blue are set to 1; colors[3], the alpha passed to glColor4f in draw, is
	 * left as it was.
	 */
	protected void setColors(){
		colors[0] = 1;
		colors[1] = 1;
		colors[2] = 1;
	}
	
}
