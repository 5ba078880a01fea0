/*
 * Sends a lightning cone out from the creator's head, turning with the creator at once, on a
 * looping 16-frame animation. On each pulse it tests only the other team's creature list, damages
 * those inside the cone and adds a shock effect to each of them. Every pulse drains the ability's
 * charge. When the charge is spent, or the creator stops breathing or is dying, the effect
 * finishes in the same call with no winddown.
 */
package com.sollerex.dragon;

public class BattleEffect_LightningBreath extends BattleEffect
{										     			 //Animation		 //Shock
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[]{46}, BattleEffect_Minor_Shock.NECESSARY_TEXTURES);
	
	private float range;
	
	private float temp_x_coord, temp_y_coord;
	
	public BattleEffect_LightningBreath(BattleCreature creator, BattleAbility source)
	{
		super(
				(float)(creator.getXCoord() + (Math.cos(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0d/5.0d) + (creator.getWidth() * 4/2F)))), 
				(float)(creator.getYCoord() + (Math.sin(Math.toRadians(creator.getRotation() + 90)) * ((creator.getWidth() * 2.0d/5.0d) + (creator.getWidth() * 4/2F)))), 
					creator.getWidth() * 2F, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source;
		
		rotation_degrees = (float) creator.getRotation();
		
		animation_frame = 0;
		animation_rows = 4;
		animation_columns = 4;
		animation_total_frames = 16;
		animation_looping = true;
		
		scale_factor_y = 2; 
		
		range = (creator.getWidth() * 4F);
	}
				
	@Override
	protected void animate()
	{
		rotation_degrees = (float) creator.getRotation();
		// Centre sits width/5 + 2 units out along the current facing; for creator width 1 the
		// effect width is 2, so that is 2.4.
		x_coord = (float)(creator.getXCoord() + Math.cos(Math.toRadians(rotation_degrees + 90)) * (width/5.0d + 2));
		y_coord = (float)(creator.getYCoord() + Math.sin(Math.toRadians(rotation_degrees + 90)) * (width/5.0d + 2));
		
		// Moves on one frame on odd ticks and wraps from 15 back to 0.
		animation_frame += frames_existed % 2;
		animation_frame %= animation_total_frames;
	}
	
	@Override
	protected void doEffect()
	{
		if (frames_existed % source_ability.getFrequency() == 0)
		{
			// Taking the other team's list directly means no team check is needed in the loop.
			for (BattleCreature berstk: BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()))
			{
				if (berstk.isOnScreen() && BattleRenderer.pointIntersectsCone(
						berstk.getXCoord(), berstk.getYCoord(), berstk.getWidth()/2.0f, 
						(float)(creator.getXCoord() + (Math.cos(Math.toRadians(rotation_degrees + 90)) * (width/5.0d))),
						(float)(creator.getYCoord() + (Math.sin(Math.toRadians(rotation_degrees + 90)) * (width/5.0d))),
						rotation_degrees + 90, 28, range*0.8d))
				{
					if (!berstk.checkDodge(source_ability.getAccuracy()))
					{
						/*Makes the hit seem to come from the creator rather than from this effect's position,
						 * then restores the position.*/
						temp_x_coord = x_coord;
						temp_y_coord = y_coord;
						x_coord = creator.getXCoord();
						y_coord = creator.getYCoord();
						
						onHit(berstk);
						
						x_coord = temp_x_coord;
						y_coord = temp_y_coord;
						
						berstk.damage(creator, source_ability.getDamage(), 
								source_ability.getElement(), source_ability.getType());
						
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Shock(berstk, 1));
					}
				}
			}
			
			// Charge is taken on every pulse, whether or not anything was hit.
			source_ability.setCurrentCharge(source_ability.getCurrentCharge() - source_ability.getChargeCost());

			if (source_ability.getCurrentCharge() <= 0)
			{
				creator.setLightningBreathing(-1);	
			}
		}
		
		// Checked after the pulse, so the pulse that empties the charge still lands before the
		// effect finishes in the same call.
		if (creator.isLightningBreathing() == -1 || creator.isDying())
			finished = true;
	}
}
