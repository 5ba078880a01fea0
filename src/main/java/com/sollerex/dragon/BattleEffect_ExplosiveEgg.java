/*
 * Drops a stationary egg just behind its creator that lives for the ability's duration. It flashes
 * at halfway and then at repeatedly halved remaining times. Every 15 frames it ends early if an
 * enemy overlaps it. When it finishes, it spawns an explosion and damages every overlapping enemy
 * that fails its dodge check.
 */
package com.sollerex.dragon;

public class BattleEffect_ExplosiveEgg extends BattleEffect 
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{41}, BattleEffect_Minor_Explosion.NECESSARY_TEXTURES);
	
	private int flashing = 0;
	private int flashing_timer = 0;
	
	public BattleEffect_ExplosiveEgg(BattleCreature creator, BattleAbility source)
	{
		// Subtracting 2/5 of the creator's width along the facing direction (rotation + 90) places
		// the egg behind the creator, and its width is a quarter of the creator's.
		super((float)(creator.getXCoord() - Math.cos(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2 / 5), 
			(float)(creator.getYCoord() - Math.sin(Math.toRadians(creator.getRotation() + 90)) * creator.getWidth() * 2 / 5), 
				creator.getWidth() / 4, NECESSARY_TEXTURES);
		source_ability = source;
		this.creator = creator;
		rotation_degrees = (float)creator.getRotation();
		lifetime = source_ability.getDuration();
		// The first flash comes when the remaining frames equal half the lifetime; for a lifetime
		// of 120, that is 60 frames left.
		flashing_timer = lifetime / 2;
	}
	
	protected void animate()
	{
		// flashing counts down five frames with the second and third color components at 0.5, then
		// restores them to 1.
		if (flashing > 0)
		{
			colors[1] = (float)0.5;
			colors[2] = (float)0.5;
			
			flashing--;
			
			if (flashing == 0)
			{
				colors[1] = 1;
				colors[2] = 1;
			}
		}
		
		if ((lifetime - frames_existed) == flashing_timer)
		{
			flashing = 5;
			// The int is halved with truncation, so the example continues with flashes at 30, 15,
			// 7, 3 and 1 frames left.
			flashing_timer *= 0.5;
		}
	}
	
	protected void doEffect()
	{
		if (frames_existed % 15 == 0)
		{
			for (BattleCreature target : BattleRenderer.battleCreaturesList)
			{
				if (target.isOnScreen())
				if (target.getTeam() != creator.getTeam())
				{
					if (BattleRenderer.calculateDistance(target.getXCoord(), x_coord, target.getYCoord(), y_coord) < target.getWidth() / 2 + width / 2)
					{
						// Only marks the egg finished; the damage itself is dealt in onFinished.
						finished = true;
						return;
					}
				}
			}
		}
	}
	
	public void onFinished()
	{
		super.onFinished();
		
		// The explosion is drawn at four times the egg's width, but the damage test below uses
		// only the egg's own half-width.
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord, y_coord, width * 4, new float[]{1, 1, 1, 1}));
		for (BattleCreature target : BattleRenderer.battleCreaturesList)
		{
			if (target.isOnScreen())
			if (target.getTeam() != creator.getTeam())
			{
				if (BattleRenderer.calculateDistance(target.getXCoord(), x_coord, target.getYCoord(), y_coord) < target.getWidth() / 2 + width / 2)
				{
					if (!target.checkDodge(source_ability.getAccuracy()))
					{
						onHit(target);
						target.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					}
				}
			}
		}
	}
}
