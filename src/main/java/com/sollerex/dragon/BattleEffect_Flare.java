/*
 * Places a flare at a given point that animates for 63 frames. It deals a single burst of damage
 * to overlapping enemies halfway through. In its last quarter, it spawns small random explosions
 * every frame.
 */
package com.sollerex.dragon;

public class BattleEffect_Flare extends BattleEffect 
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{45}, BattleEffect_Minor_Explosion.NECESSARY_TEXTURES);
	
	public BattleEffect_Flare(BattleCreature creator, BattleAbility source, float x, float y)
	{
		// The size is fixed at 3, whatever the creator's size.
		super(x, y, 3, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;
		
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		animation_total_frames = 32;
		
		lifetime = 63;
	}
	
	protected void animate()
	{
		// The frame advances only on odd frames, so the 32-frame sheet lasts about the 63-frame
		// lifetime.
		animation_frame += frames_existed % 2;
		
		// 63 * 3 / 4 is 47 in integer math, so the sparks run from frame 48 on.
		if (frames_existed > lifetime * 3 / 4)
		{
			// Each explosion is offset randomly by up to a quarter width in each axis and is a
			// quarter of the flare's width.
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Explosion(x_coord + (-width / 4 + randomgenerator.nextFloat() * width / 2), 
					y_coord + (-width / 4 + randomgenerator.nextFloat() * width / 2), width / 4, new float[]{1, 1, 1, 1}));
		}
	}
	
	protected void doEffect()
	{
		// 63 / 2 truncates to 31, the only frame that deals damage.
		if (frames_existed == lifetime / 2) //explode in the middle of the flare.
		{
			for (BattleCreature target : BattleRenderer.battleCreaturesList)
			{
				if (target.isOnScreen())
				if (target.getTeam() != creator.getTeam())
				{
					if (BattleRenderer.calculateDistance(target.getXCoord(), x_coord, target.getYCoord(), y_coord) < target.getWidth() / 2 + width / 4)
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
}
