/*
 * Makes the boss take damage only from sources whose best element equals its own. Every 900 health
 * updates it bursts sparks and shifts its elemental affinity to a different element.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Dragon_Illusion_EmpathicBoss extends
		BattleCreature_NPC_Dragon_Illusion
{
	int elementChangeTimer = 0;
	public BattleCreature_NPC_Dragon_Illusion_EmpathicBoss(
			int teamNumber, float actualWidth, float x, float y,
			float rotation, float maxHealth, float maxSpeed,
			double[] elemental_affinities, int[] base_stats,
			int[] base_elemental_resistances, int[] base_status_resistances,
			int[] passive_ab_ids, int[] passive_ab_levels, int whichTexture,
			int[] attack_style, int cunning_stat)
	{
		super(teamNumber, actualWidth, x, y, rotation,
				maxHealth, maxSpeed, elemental_affinities, base_stats,
				base_elemental_resistances, base_status_resistances,
				passive_ab_ids, passive_ab_levels, whichTexture, attack_style,
				cunning_stat);
	}
	
	@Override
	public double damage(BattleCreature source, double amount, int damage_element, int damage_type)
	{
		// source must not be null, since its best element is read.
		if (source.getBestElement() != this.getBestElement()) {amount = 0;}
		return super.damage(source, amount, damage_element, damage_type);
	}
	
	@Override
	protected void submoveHandleHealthAndDying()
	{
		this.elementChangeTimer++;
		// The counter advances once per health update, so the element changes every 900 updates.
		if (this.elementChangeTimer == 900)
		{
			this.elementChangeTimer = 0;
			
			BattleEffect_Minor_Spark e = new BattleEffect_Minor_Spark(this.width / 4, 0, 3);
			for (int i = 0; i < 6; i++)
			{
				e.addSpark(this.x_coord, this.y_coord, i * 60, (randomgenerator.nextFloat() * .075f) + 0.075f);
			}
			e.addToMinorList();
			int newElement = getBestElement();
			// The element moves forward 1 to 4 steps modulo 6, so it always differs from the
			// current one. For example 4 plus a roll of 3 gives 7 % 6 = 1.
			newElement = (newElement + (randomgenerator.nextInt(4) + 1)) % 6;
			this.setAffinities(Dragon.calculateElementalAffinity(Element.getX(newElement) * .66, Element.getY(newElement) * .66));
		}
		super.submoveHandleHealthAndDying();
	}
}
