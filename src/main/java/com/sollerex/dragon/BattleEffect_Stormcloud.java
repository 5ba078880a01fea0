package com.sollerex.dragon;

/**
 *	An effect that represents a thundercloud at a fixed location, periodically striking
 *	nearby enemies with lightning.
 */
public class BattleEffect_Stormcloud extends BattleEffect
{
	/** The textures needed for this effect. */
	public static final int[] NECESSARY_TEXTURES =
			asOneArray(
					new int[]{77},
					BattleEffect_Minor_Lightning.NECESSARY_TEXTURES,
					BattleEffect_Minor_Shock.NECESSARY_TEXTURES
			);
	
	/** Whether or not this was created by Stormharbinger.
	 */
	private boolean from_stormharbinger = false;
	/**
	 * Frames between strikes. It is the divisor of a modulo in doEffect, so it must be non-zero.
	 */
	private int frequency;
	
	/**
	 *	Creates the stormcloud at the given location.
	 *	@param creator The {@link BattleCreature} that created this.
	 *	@param source The ability that this originated from.
	 *	@param x_coord The x-coordinate of this effect
	 *	@param y_coord The y-coordinate of this effect.
	 *	@param from_stormharbinger Whether or not this was created by Stormharbinger. 
	 */
	public BattleEffect_Stormcloud(BattleCreature creator, BattleAbility source, float x_coord, float y_coord, boolean from_stormharbinger)
	{
		super(x_coord, y_coord, 2.5f, NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source;
		
		// Animation variables
		animation_frame = 0;
		animation_rows = 8.f;
		animation_columns = 4.f;
		animation_total_frames = 32;
		animation_looping = true;
		
		// Attribute variables
		type = 30;
		// Starts fully transparent. The cloud only becomes visible through the fade-in in animate.
		super.colors = new float[]{0.f, 0.f, 0.f, 0.f};
		
		this.from_stormharbinger = from_stormharbinger;
		
		// Only this branch reads source_ability, so source may be null only when
		// from_stormharbinger is true.
		if(!from_stormharbinger)
		{
			lifetime = source_ability.getDuration();
			frequency = source_ability.getFrequency();
		}
		else
		{
			// Fixed values: 360 frames, striking every 60 frames
			lifetime = 360;
			frequency = 60;
		}
	}

	/**
	 *	Advances the animation every other frame and fades the cloud in and out.
	 */
	@Override
	protected void animate() 
	{
		// The animation advances on even frames only, so the 32-frame sheet loops every 64 frames.
		if(frames_existed % 2 == 0)
		{
			++animation_frame;
			animation_frame = animation_frame % animation_total_frames;
			
			// Fade in
			if(frames_existed < lifetime/4.0)
			{
				// Fade-in ramps all channels linearly over the first quarter of the lifetime. With
				// lifetime 360, frame 45 gives 45/90 = 0.5. Between the fades the colours hold
				// their last fade-in value.
				colors[0] = (float) (frames_existed / (lifetime/4.0));
				colors[1] = (float) (frames_existed / (lifetime/4.0));
				colors[2] = (float) (frames_existed / (lifetime/4.0));
				colors[3] = (float) (frames_existed / (lifetime/4.0));
			}
			// Fade out
			else if(frames_existed > lifetime*3.0/4.0)
			{
				// Colour channels decay by 5% per update (every second frame), while alpha falls
				// linearly to 0 at the end. With lifetime 360, frame 315 gives alpha 1 - 45/90 =
				// 0.5.
				colors[0] *= 0.95;
				colors[1] *= 0.95;
				colors[2] *= 0.95;
				colors[3] = (float) ( 1.0 - (frames_existed - lifetime*3.0/4.0) / (lifetime/4.0));
			}
		}		
	}

	/**
	 *	Strikes every target within range at a set frequency.
	 */
	@Override
	protected void doEffect() 
	{
		if(frames_existed % frequency == 0)
		{
			for(BattleCreature creature : BattleRenderer.battleCreaturesList)
			{
				// There is no hitlist and no dodge check, so every enemy in range is struck again
				// on each strike frame.
				if(creature.isOnScreen() && creature.getTeam() != creator.getTeam())
				{
					distance = BattleRenderer.calculateDistance(
							creature.getXCoord(), x_coord,
							creature.getYCoord(), y_coord);
					
					// The strike radius is fixed at 3.0 map units, independent of the 2.5 drawn
					// width.
					if(distance <= 3.0)
					{
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Lightning(x_coord,	y_coord, creature.getXCoord(), creature.getYCoord()));
						
						BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Shock(creature, 1));
						
						if(!from_stormharbinger)
						{
							creature.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
						}
						else
						{
							// Stormharbinger clouds use fixed damage arguments in place of the
							// ability's values.
							creature.damage(creator, 25.0, 2, 3);
						}
						
						
						// Create impact effect for each monster hit
						this.onHit(creature);
					}
				}
			}
		}
	}
}
