/*
 * Keeps a looping flame cone in front of the creator while fire breathing lasts. The cone's
 * direction trails the creator's rotation by a short lag. On each frequency tick it damages
 * enemies inside the cone and drains the ability's charge. Running out of charge, or the creator
 * stopping or dying, starts a wind-down that plays the rest of the animation before the effect
 * ends. The wind-down flag is what the update strings carry.
 */
package com.sollerex.dragon;

public class BattleEffect_Firebreath extends BattleEffect 
{
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{80}});

	//create a rotation lag to prevent sudden changes in rotation.
	private float range;
	private boolean winddown = false;
	
	/**
	 * Each frame shifts the buffer and writes the current rotation at the end, so the drawn
	 * direction is the creator's rotation from 9 frames earlier.
	 */
	private int lag_magnitude = 10;
	private float[] rotation_lag = new float[lag_magnitude];
	
	public BattleEffect_Firebreath(BattleCreature creator, BattleAbility source)
	{
		// Width is twice the creator's width but at least 1.5, and the centre sits that far beyond
		// the 2/5-width mouth offset.
		super((float)(creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * (creator.getWidth() * 2.0 / 5 + Math.max(creator.getWidth() * 2, 1.5f))), 
				(float)(creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * (creator.getWidth() * 2.0 / 5 + Math.max(creator.getWidth() * 2, 1.5f))), 
					Math.max(creator.getWidth() * 2, 1.5f), NECESSARY_TEXTURES);
		// Range is kept at twice the width, with a minimum of 3, and scale_factor_y stretches the
		// sprite to half of it.
		range = Math.max(creator.getWidth() * 4, 3);
		rotation_degrees = (float)creator.getRotation();
		
		// 32 frames laid out as 8 rows by 4 columns.
		animation_total_frames = 32;
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		
		this.creator = creator;
		source_ability = source;
		
		scale_factor_y = range / 2;
		
		type = 17;
		
		// Filling the buffer with the starting rotation stops the first frames from swinging in
		// from an empty value.
		for (i = 0; i < lag_magnitude; i++)
		{
			rotation_lag[i] = rotation_degrees;
		}
	}
	
	protected void animate()
	{
		for (i = 0; i < lag_magnitude - 1; i++)
		{
			rotation_lag[i] = rotation_lag[i + 1];
		}
		rotation_lag[lag_magnitude - 1] = (float)creator.getRotation();
		rotation_degrees = rotation_lag[0];
		
		// The mouth point follows the creator's current facing, while the flame body extends half
		// the range along the lagged direction.
		x_coord = (float)(creator.getXCoord() + Math.cos(Math.toRadians(creator.getRotation() + 90)) * (width / 5) + Math.cos(Math.toRadians(rotation_degrees + 90)) * ((float)range / 2));
		y_coord = (float)(creator.getYCoord() + Math.sin(Math.toRadians(creator.getRotation() + 90)) * (width / 5) + Math.sin(Math.toRadians(rotation_degrees + 90)) * ((float)range / 2));
	
		animation_frame++;
		if (winddown)
		{
			animation_looping = false;
			
			if (animation_frame == animation_total_frames - 1)
			{
				finished = true;
			}
		}
		else
		{
			// Until wind-down, frame 21 jumps back to 14, so frames 14–20 repeat. During wind-down
			// the animation plays on to frame 31, and there the effect finishes.
			if (animation_frame == 13)
			{
				animation_looping = true;
			}
			else if (animation_frame == 21)
			{
				animation_frame = 14;
			}
		}
	}
	
	protected void doEffect()
	{
		// A fire-breathing value of -1 is the stop signal, which this effect also sets itself when
		// charge runs out.
		if (creator.isFireBreathing() == -1 || creator.isDying())
		{
			winddown = true;
		}
		if (frames_existed % source_ability.getFrequency() == 0)
		{
			for (BattleCreature target : BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()))
			{
				// The cone's apex is at the mouth along the lagged direction, and it reaches 0.8
				// of the range.
				if (target.isOnScreen())
				if (BattleRenderer.pointIntersectsCone(target.getXCoord(), target.getYCoord(), target.getWidth() / 2, 
						(float)(creator.getXCoord() + Math.cos(Math.toRadians(rotation_degrees + 90)) * (width / 5.0)), 
						(float)(creator.getYCoord() + Math.sin(Math.toRadians(rotation_degrees + 90)) * (width / 5.0)), 
							rotation_degrees + 90, 28, range * 0.8))
				{
					if (!target.checkDodge(source_ability.getAccuracy()))
					{
						target.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						onHit(target);
					}
				}
			}
			
			if (!winddown)
			{
				// Charge is drained once per damage tick, and only before wind-down. Reaching 0 or
				// less sets -1, which starts wind-down on the next doEffect call.
				source_ability.setCurrentCharge(source_ability.getCurrentCharge() - source_ability.getChargeCost());
				if (source_ability.getCurrentCharge() <= 0)
				{
					creator.setFireBreathing(-1);
				}
			}
		}
	}
	
	public String createUpdateCommandString()
	{
		// Only the wind-down flag is sent, since position and rotation are recomputed from the
		// creator.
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
