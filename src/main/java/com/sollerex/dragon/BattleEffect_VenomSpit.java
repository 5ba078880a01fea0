package com.sollerex.dragon;

public class BattleEffect_VenomSpit extends BattleEffect
{
	/** The textures needed for this effect. */
	public static final int[] NECESSARY_TEXTURES = asOneArray(
			new int[]{82},
			BattleEffect_Minor_Spark.NECESSARY_TEXTURES,
			BattleEffect_Minor_Splash.NECESSARY_TEXTURES);
	
	/** A counter for how many frames to pass before leaving another spark. */
	private int sparkcounter = 0;
	
	/** The trail of sparks left behind the projectile. */
	private BattleEffect_Minor_Spark sparkTrail;
	
	/**
	 * Creates a projectile!!!
	 * @param creator The BattleCreature that has this attached.
	 * @param source_ability The BattleAbility that spawned this.
	 */
	public BattleEffect_VenomSpit(BattleCreature creator, BattleAbility source_ability)
	{
		// Spawns 2/5 of the creator's width ahead along its facing.
		super((float) (creator.getXCoord()+(Math.cos(Math.toRadians(creator.getRotation()+90)) * ((creator.getWidth() * 2.0) / 5.0))),
				(float) (creator.getYCoord()+(Math.sin(Math.toRadians(creator.getRotation()+90)) * ((creator.getWidth() * 2.0) / 5.0))),
				(creator.getWidth()/2), NECESSARY_TEXTURES);
		
		this.source_ability = source_ability;
		this.creator = creator;
	
		rotation_degrees = (float) creator.getRotation();
		lifetime = 60;
		
		projectile = true;
		
		type = 0;
		
		// Adds the creator's own speed, so a moving caster does not overtake its spit.
		speed = (float) creator.getSpeed() + (BattleRenderer.scenario.getProjectileSpeedMultiplier() * 0.07f);
		
		sparkTrail = 
				new BattleEffect_Minor_Spark(
						0.06f, 
						rotation_degrees,
						2
				);
		
		// Added to the minor list once. Sparks are appended to it as the projectile moves.
		BattleRenderer.battleEffectsMinorList.add(sparkTrail);
		
	}

	@Override
	protected void animate()
	{
		// Sparking trail!
		this.sparkcounter++;
		// Every 6th frame a spark is dropped, angled up to 180 degrees off the heading. Its speed
		// is speed/3 - speed/(6..11); at speed 0.12 that is about 0.02 to 0.029.
		if(this.sparkcounter == 6)
		{
			sparkTrail.addSpark(x_coord, y_coord, rotation_degrees-randomgenerator.nextInt(180), 
					(float) ((speed/3.0)-(speed/(6+randomgenerator.nextInt(6)))));
			sparkcounter = 0;
		}
		// Move projectile
		x_coord = (float) (x_coord + (Math.cos(Math.toRadians(rotation_degrees+90.f)) * speed));
		y_coord = (float) (y_coord + (Math.sin(Math.toRadians(rotation_degrees+90.f)) * speed));
	}
	
	@Override
	protected void doEffect()
	{
		for(BattleCreature creature : BattleRenderer.battleCreaturesList)
		{
			if(creature.getTeam() != creator.getTeam() && creature.isOnScreen() && !hitlist.contains(creature))
			{
				// Check collision with creature
				
				if(BattleRenderer.calculateDistance(creature.getXCoord(), this.x_coord,
						creature.getYCoord(), this.y_coord) < (((creature.getWidth()/2.0f) + this.width)/2.0f)*0.75)
				{
					if(!creature.checkDodge(source_ability.getAccuracy()))
					{
						// If creature not already hit, hit it
						creature.damage(this.creator, 
								this.source_ability.getDamage(), this.source_ability.getElement(), this.source_ability.getType());	
						
						// Create effect denoting impact
						super.onHit(creature);
						
						// Disappear
						this.finished = true;
						// Stops at the first creature hit. Dodgers stay in hitlist and are passed
						// through.
						break;
					}
					else
					{
						// DODGE
						hitlist.add(creature);
					}					
				}		
			}
		}
	}
	
	/**
	 * Creates a splash when the projectile finishes
	 */
	@Override
	public void onFinished()
	{
		// The splash appears wherever the spit ended, including on expiry after 60 frames.
		super.onFinished();
		// Create a green splash
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Splash(this.x_coord, this.y_coord, this.width*2.f, new float[]{0.f, 1.f, 0.f, 1.f}));
	}
}
