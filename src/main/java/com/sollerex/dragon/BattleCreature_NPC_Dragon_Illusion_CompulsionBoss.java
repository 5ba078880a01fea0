/*
 * Makes the boss immune to damage except for 10 frames after it collides with an obstacle of
 * exactly the BattleObstacle_LimitedCollider class.
 */
package com.sollerex.dragon;

public class BattleCreature_NPC_Dragon_Illusion_CompulsionBoss extends
		BattleCreature_NPC_Dragon_Illusion
{
	int vulnerableTimer = 0;
	public BattleCreature_NPC_Dragon_Illusion_CompulsionBoss(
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
		// The amount is zeroed rather than skipped, so the base damage handling still runs with no
		// damage.
		if (this.vulnerableTimer == 0) {amount = 0;}
		return super.damage(source, amount, damage_element, damage_type);
	}
	
	public void move()
	{
		// The window closes one frame at a time before the inherited movement runs.
		if (this.vulnerableTimer > 0) {vulnerableTimer--;}
		super.move();
	}
	
	@Override
	protected void onPostCollide(BattleObstacle collidedObstacle)
	{
		super.onPostCollide(collidedObstacle);
		// The match is on the exact class, so subclasses do not open the vulnerable window.
		if (collidedObstacle.getClass().equals(BattleObstacle_LimitedCollider.class))
		{
			this.vulnerableTimer = 10;
		}
	}
}
