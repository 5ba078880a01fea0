/*
 * Keeps a frost cone in front of the creator while frost breathing lasts. Its direction lags 9
 * frames behind the creator's rotation. On each frequency tick it damages enemies in the cone and
 * drains charge. When the charge is spent, or the creator stops or dies, it winds down through the
 * rest of the animation and ends. The wind-down flag is synchronized through the update strings.
 */
package com.sollerex.dragon;

public class BattleEffect_FrostBreath extends BattleEffect
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{55}});

	//create a rotation lag to prevent sudden changes in rotation.
	private float range;
	private boolean winddown = false;
	
	private int lag_magnitude = 10;
	private float[] rotation_lag = new float[lag_magnitude];
	
	public BattleEffect_FrostBreath(BattleCreature creator, BattleAbility source)
	{
		// The centre is placed ahead by the 2/5-width mouth offset plus half the range.
		super((float)(creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * (creator.getWidth() * 2.0 / 5 + creator.getWidth() * 4 / 2)),
				(float)(creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * (creator.getWidth() * 2.0 / 5 + creator.getWidth() * 4 / 2)),
					creator.getWidth() * 2, NECESSARY_TEXTURES);
		this.creator = creator;
		source_ability = source;
		
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		animation_total_frames = 32;
		// Range is four times the creator's width with no minimum, and the sprite is stretched to
		// half of it.
		range = creator.getWidth() * 4;
		scale_factor_y = range / 2;
		
		rotation_degrees = (float)creator.getRotation();
		
		// Prefilling the lag buffer with the starting rotation keeps the cone from sweeping in on
		// its first frames.
		for (i = 0; i < lag_magnitude; i++)
		{
			rotation_lag[i] = rotation_degrees;
		}
	}
	
	protected void animate()
	{
		// The frame advances before the loop checks below, so a frame index of 21 is never drawn.
		animation_frame++;
		
		// Shifting left and writing the current rotation at the end makes rotation_lag[0] the
		// rotation from 9 frames ago.
		for (i = 0; i < lag_magnitude - 1; i++)
		{
			rotation_lag[i] = rotation_lag[i + 1];
		}
		rotation_lag[lag_magnitude - 1] = (float)creator.getRotation();
		rotation_degrees = rotation_lag[0];
		
		x_coord = (float)(creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * (width / 5) + Math.cos(Math.toRadians(rotation_degrees + 90)) * ((float)range / 2));
		y_coord = (float)(creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * (width / 5) + Math.sin(Math.toRadians(rotation_degrees + 90)) * ((float)range / 2));
		
		if (winddown)
		{
			animation_looping = false;
			
			// During wind-down, the animation plays on to frame 31 and then ends the effect.
			if (animation_frame == animation_total_frames - 1)
			{
				finished = true;
			}
		}
		else
		{
			if (animation_frame == 10) {}
			else if (animation_frame == 21)
			{
				animation_frame = 10;
			}
		}
	}
	
	protected void doEffect()
	{
		// A frost-breathing value of -1 signals a stop; this effect sets it when charge runs out.
		if (creator.isFrostBreathing() == -1 || creator.isDying())
		{
			winddown = true;
		}
		
		if (frames_existed % source_ability.getFrequency() == 0)
		{
			for (BattleCreature target : BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()))
			{
				// The cone starts at the mouth point along the lagged direction and reaches 0.8 of
				// the range.
				if (target.isOnScreen())
				if (BattleRenderer.pointIntersectsCone(target.getXCoord(), target.getYCoord(), target.getWidth() / 2,
						(float)(creator.getXCoord() + Math.cos(Math.toRadians(rotation_degrees + 90)) * (width / 5.0)), 
						(float)(creator.getYCoord() + Math.sin(Math.toRadians(rotation_degrees + 90)) * (width / 5.0)), 
							rotation_degrees + 90, 28, range * 0.8))
				{
					if (!target.checkDodge(source_ability.getAccuracy()))
					{
						onHit(target);
						target.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					}
				}
			}
			
			if (!winddown)
			{
				// Charge is drained once per tick, and only before wind-down. A non-positive
				// charge sets -1, which the next doEffect turns into wind-down.
				source_ability.setCurrentCharge(source_ability.getCurrentCharge() - source_ability.getChargeCost());
				if (source_ability.getCurrentCharge() <= 0)
				{
					creator.setFrostBreathing(-1);
				}
			}
		}
	}
	
	public String createUpdateCommandString()
	{
		return "9;" + identifier + ";" + winddown + ";";
	}
	
	public int interpretUpdateCommandString(String commands, int index0, int index1)
	{
		sIndex[0] = index0;
		sIndex[1] = index1;
		
		winddown = Boolean.valueOf(parseNextValue(commands));
		
		return sIndex[1];
	}
}
