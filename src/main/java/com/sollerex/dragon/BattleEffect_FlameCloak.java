/*
 * Surrounds the creator with a looping flame ring that follows its position and rotation for the
 * ability's duration. On each frequency tick, enemies within reach that fail to dodge take damage
 * and are set burning. The effect ends early if the creator is dying.
 */
package com.sollerex.dragon;

public class BattleEffect_FlameCloak extends BattleEffect 
{	
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{43}, BattleEffect_Minor_Burning.NECESSARY_TEXTURES);
	
	public BattleEffect_FlameCloak(BattleCreature creator, BattleAbility source)
	{
		// Drawn at twice the creator's width, although the hit test uses only a quarter of that.
		super(creator.getXCoord(), creator.getYCoord(), creator.getWidth() * 2, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;
		rotation_degrees = (float)creator.getRotation();
		
		animation_frame = 0;
		animation_rows = 4;
		animation_columns = 4;
		animation_total_frames = 16;
		animation_looping = true;
		lifetime = source_ability.getDuration();
	}
	
	protected void animate()
	{
		x_coord = creator.getXCoord();
		y_coord = creator.getYCoord();
		rotation_degrees = (float)creator.getRotation();
		
		// frames_existed % 2 adds 1 only on odd frames, so the 16-frame loop advances every other
		// frame.
		animation_frame += frames_existed % 2;
		animation_frame %= animation_total_frames;
	}
	
	protected void doEffect()
	{
		if (creator.isDying())
		{
			finished = true;
		}
		else
		{
			if (frames_existed % source_ability.getFrequency() == 0)
			{
				for (BattleCreature target : BattleRenderer.battleCreaturesList)
				{
					if (target.isOnScreen())
					if (target.getTeam() != creator.getTeam())
					{
						// Reach is the target's half-width plus half the creator's width.
						if (BattleRenderer.calculateDistance(target.getXCoord(), x_coord, target.getYCoord(), y_coord) < target.getWidth() / 2 + width / 4)
						{
							if (!target.checkDodge(source_ability.getAccuracy()))
							{
								onHit(target);
								target.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
								BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Burning(target, 30));
							}
						}
					}
				}
			}
		}
	}
	
	public String createUpdateCommandString()
	{
		// No state beyond the identifier is sent, because everything else is derived from the
		// creator.
		return "9;" + identifier + ";";
	}
	
	public int interpretUpdateCommandString(String commands, int index0, int index1)
	{
		sIndex[0] = index0;
		sIndex[1] = index1;
		
		return sIndex[1];
	}
}
