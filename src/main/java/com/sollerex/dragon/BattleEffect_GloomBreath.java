/*
 * Draws a breath cone in front of its creator that lags behind the creator's turning, and damages
 * enemies inside the cone on a fixed pulse. Each pulse drains the source ability's charge. When
 * the charge runs out, or the creator stops breathing or is dying, the effect winds down instead
 * of stopping at once. It then plays the rest of its 32-frame sheet and finishes. Only the
 * winddown flag is sent in update strings.
 */
package com.sollerex.dragon;

public class BattleEffect_GloomBreath extends BattleEffect
{																					//Animation
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{84}});	//	84
	
	private boolean winddown = false;
	
	private int lag_magnitude = 10;
	/**
	 * Ring of past creator rotations, oldest at index 0 and newest at the end, so the drawn
	 * rotation trails the real one by nine frames.
	 */
	private float[] rotation_lag = new float[lag_magnitude];
	
	private float range;
	
	public BattleEffect_GloomBreath(BattleCreature creator, BattleAbility source)
	{
		// Starts ahead of the creator by 2/5 of its width plus half the range; for creator width 1
		// that is 0.4 + 2 = 2.4 units, with effect width 2.
		super((float)(creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0d/5.0d) + (creator.getWidth() * 4F/2F)))), 
			(float)(creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0d/5.0d) + (creator.getWidth() * 4F/2F)))), 
				creator.getWidth() * 2F, NECESSARY_TEXTURES);
		
		range = (creator.getWidth() * 4F);
		
		scale_factor_y = range/2F;
		rotation_degrees = (float) creator.getRotation();
		
		animation_total_frames = 32;
		animation_frame = 0;
		animation_rows = 8;
		animation_columns = 4;
		this.creator = creator;
		this.source_ability = source;
		type = 2;
		
		// Fills the lag buffer with the starting rotation so the first nine frames do not swing in
		// from some other angle.
		for (i=0; i < lag_magnitude; i++)
			rotation_lag[i] = rotation_degrees;
	}

	@Override
	protected void animate()
	{
		animation_frame++;
		
		//Lags rotation and position to be lessened a bit.
		for (i=0; i < lag_magnitude - 1; i++)
		{
			rotation_lag[i] = rotation_lag[i + 1];
		}
		rotation_lag[lag_magnitude -1] = (float) creator.getRotation();
		rotation_degrees = rotation_lag[0];
		
		// The cone's base follows the creator's current facing, but its centre sits half the range
		// out along the lagged facing, so the tip sweeps behind the head.
		x_coord = (float)(creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() + 90)) * (width/5F)) + (Math.cos(Math.toRadians(rotation_degrees + 90)) * ((range)/2.0F)));
		y_coord = (float)(creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() + 90)) * (width/5F)) + (Math.sin(Math.toRadians(rotation_degrees + 90)) * ((range)/2.0F)));
		
		if (winddown)
		{
			animation_looping = false;
			// On winddown the frame count runs on, e.g. from 15 up to 31, and finishes there; the
			// test is an exact match, so frames must step by one.
			if (animation_frame == animation_total_frames - 1)
				finished = true;
		}
		else if (animation_frame == 14)
			animation_looping = true;
		else if (animation_frame == 19)
			animation_frame = 14;
	}

	@Override
	protected void doEffect()
	{	
		if (creator.isGloomBreathing() == -1 || creator.isDying())
			winddown = true;
		
		// getFrequency must be non-zero, since a modulo by zero throws.
		if (frames_existed % source_ability.getFrequency() == 0)
		{
			for (BattleCreature berstk: BattleRenderer.battleCreaturesList)
			{
				// The cone's apex sits width/5 out along the lagged rotation and points along
				// rotation + 90, reaching 80% of the range.
				if (berstk.getTeam() != creator.getTeam() && berstk.isOnScreen() && BattleRenderer.pointIntersectsCone(
						berstk.getXCoord(), berstk.getYCoord(), berstk.getWidth()/2.0f, 
						(float)(creator.getXCoord() + (Math.cos(Math.toRadians(rotation_degrees + 90)) * (width/5.0d))),
						(float)(creator.getYCoord() + (Math.sin(Math.toRadians(rotation_degrees + 90)) * (width/5.0d))),
						rotation_degrees + 90, 28, range*0.8d))
				{
					if (!berstk.checkDodge(source_ability.getAccuracy()))
					{
						berstk.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						onHit(berstk);
					}
				}
			}
			
			// Charge is drained only while the breath is active, so winddown pulses still deal
			// damage at no cost.
			if (!winddown)
			{
				//Adjusts charge for using this ability
				source_ability.setCurrentCharge(source_ability.getCurrentCharge() - source_ability.getChargeCost());
	
				if (source_ability.getCurrentCharge() <= 0)
				{
					// Setting -1 makes the check at the top of the next doEffect call start the
					// winddown.
					creator.setGloomBreathing(-1);
				}
			}
		}
	}
	
	@Override
	public String createUpdateCommandString()
	{		
		// Does not call the superclass, so this string carries only the fixed leading field, the
		// identifier and the winddown flag.
		return (9 + ";" + identifier + ";" + winddown + ";");
	}
	
	@Override
	public int interpretUpdateCommandString(String updateCommand, int index_zero, int index_one)
	{
		sIndex[0] = index_zero;
		sIndex[1] = index_one;
		
		// Reads one value; it must match the single field written after the identifier above.
		winddown = Boolean.valueOf(parseNextValue(updateCommand));	
		
		return sIndex[1];
	}
}
