/*
 * A small NPC with neutral elemental affinity and zero-filled resistances and abilities that flaps
 * on a 30-step cycle. On every 30th render frame it damages the first opposing-team crop within
 * half its own width by a fixed amount.
 */
package com.sollerex.dragon;

/*
 * Small creatures that periodically damage nearby Crops
 */
public class BattleCreature_NPC_Locust extends BattleCreature_NPC{

	private int autoDamage;
	
	public BattleCreature_NPC_Locust(int team, float width, float starting_x, float starting_y, float starting_rotation, float maxHealth, float max_speed, int[] stats, int whichTexture, int[] attack_style, int cunning, int autoDamage) {
		// All four passive ability slots are -1, and the resistance and ability-level arrays are
		// left zero-filled.
		super(team, width, starting_x, starting_y, starting_rotation, maxHealth, max_speed, Dragon.calculateElementalAffinity(0.0, 0.0), stats, new int[7], new int[6], new int[]{-1, -1, -1, -1}, new int[4], whichTexture, attack_style, cunning);
	
		flapPeriod = 30;
		
		// With a 30-step period the down phase lasts 20 steps, and the counter starts at 10,
		// halfway through it.
		wingsDownDuration = flapPeriod*2.0f/3.0f;
		flapCounter = (int)(wingsDownDuration/2.0f);
		
		this.autoDamage = autoDamage;
	
	}
	
	@Override
	public void move(){
		super.move();
		
		submoveFlapWings();
		
		// The check has no per-creature offset, so every locust deals its damage on the same
		// frame.
		if(BattleRenderer.framecounter%30 != 0){
			return;
		}
		for(BattleCreature creature: BattleRenderer.teamCreaturesList.get(getOtherTeam())){
			if(!(creature instanceof BattleCreature_Crops)){
				continue;
			}
			// The loop stops after the first crop in range, so each locust hits at most one crop
			// per 30 frames.
			if(BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord) < width/2.0f){
				creature.damage(this, autoDamage, 6, 1);
				break;
			}
		}
	}
}
