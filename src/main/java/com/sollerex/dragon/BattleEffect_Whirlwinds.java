package com.sollerex.dragon;

public class BattleEffect_Whirlwinds extends BattleEffect
{
	/** The textures needed for this effect. */
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{49}});
	
	/**
	 * Degrees added to the heading every frame. A new value is drawn at each disturbance.
	 */
	private int angle_adjustment = 0;
	
	/**
	 * Creates a moving tornado.
	 * @param creator The BattleCreature that has this attached
	 * @param source_ability The BattleAbility that spawned this.
	 * @param angle The angle offset from the creator's facing direction.
	 */
	public BattleEffect_Whirlwinds(BattleCreature creator, BattleAbility source_ability, int angle)
	{
		// The angle offset lets several whirlwinds fan out from one cast.
		super((float) (creator.getXCoord()+(Math.cos(Math.toRadians(creator.getRotation()+90+angle)) * ((creator.getWidth() * 2.0) / 5.0))),
				(float) (creator.getYCoord()+(Math.sin(Math.toRadians(creator.getRotation()+90+angle)) * ((creator.getWidth() * 2.0) / 5.0))),
				(creator.getWidth() * 4), NECESSARY_TEXTURES);
		
		this.creator = creator;
		this.source_ability = source_ability;
		
		this.animation_frame = 0;
		this.animation_rows = 4.f;
		this.animation_columns = 4.f;
		this.animation_total_frames = 16;
		this.animation_looping = true;
		
		lifetime = this.source_ability.getDuration();
		rotation_degrees = (float) (creator.getRotation() + angle);
		
		this.speed = (float) creator.getSpeed() + (0.02f * BattleRenderer.scenario.getProjectileSpeedMultiplier());
		
		projectile = true;
	}
	
	@Override
	protected void animate()
	{
		// Move projectile
		rotation_degrees += angle_adjustment;
		x_coord = (float) (x_coord + (Math.cos(Math.toRadians(rotation_degrees+90)) * speed));
		y_coord = (float) (y_coord + (Math.sin(Math.toRadians(rotation_degrees+90)) * speed));
		// Adds 1 only on odd frames, so the animation runs at half rate.
		animation_frame += frames_existed%2;
		animation_frame %= animation_total_frames;
	}
	
	@Override
	protected void doEffect()
	{
		// Disturbance every few frames
		if(frames_existed % source_ability.getFrequency() == 0)
		{
			// Change the rotation to simulate going off-course
			if(randomgenerator.nextInt(100) < 50)
			{
				// With even odds the drift is 1 to 3 degrees per frame to one side or the other.
				angle_adjustment = -(randomgenerator.nextInt(3)+1);
			}
			else
			{
				angle_adjustment = randomgenerator.nextInt(3)+1;
			}
			
			for(BattleCreature creature : BattleRenderer.battleCreaturesList)
			{
				// There is no hitlist, so a creature in range takes damage again at every
				// disturbance.
				if(creature.isOnScreen() && creature.getTeam() != creator.getTeam())
				{
					// Check collision with creature
					if(BattleRenderer.calculateDistance(creature.getXCoord(), this.x_coord,
							creature.getYCoord(), this.y_coord) < ((creature.getWidth()/2.0f) + (this.width/6.0f)))
					{
						if(!creature.checkDodge(source_ability.getAccuracy()))
						{
							// Create effect denoting impact
							super.onHit(creature);
							
							// Inflict damage on the creature
							creature.damage(this.creator, 
									this.source_ability.getDamage(), this.source_ability.getElement(), this.source_ability.getType());	
						}					
					}
				}
			}
		}
	}
}
