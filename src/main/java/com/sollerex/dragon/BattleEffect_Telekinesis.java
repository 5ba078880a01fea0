package com.sollerex.dragon;

/**
 * Holds a creature in place and moves it toward coordinates set through moveTarget, at most
 * MAX_SPEED per frame. The target can be flung, and striking another enemy damages both creatures.
 */
public class BattleEffect_Telekinesis extends BattleEffect
{
	/** The textures necessary for this effect. Own texture, impact effect, using telekinesis */
	public static final int[] NECESSARY_TEXTURES = BattleEffect.asOneArray( 
			new int[]{125},
			BattleEffect_Minor_Impact.NECESSARY_TEXTURES,
			BattleEffect_Minor_UsingTelekinesis.NECESSARY_TEXTURES
			);
	
	/** The maximum distance the held target can be moved in one frame*/
	public static final double MAX_SPEED = 0.15;
	
	/** The minimum momentum a target gets when flung, so that it gets some knock back
	 */
	public static final double MIN_FLING_SPEED = 0.075;
	
	/** The angle the creature needs to move in. */
	private double angleToMoveToward;
	
	/** The length of the vector the creature will move */
	private double magnitudeOfMovement;
	
	/** The (x, y) coordinates of where to move the creature towards */
	private double[] coordsToMoveTo = new double[2];
	
	/** Guards access to coordsToMoveTo, which is replaced by moveTarget */
	private final Object coordsLock = new Object();
	
	/** A boolean indicating whether or not to fling the target or not. */
	private boolean shouldFlingTarget = false;
	
	/** A boolean indicating whether or not the target has been released from control. */
	private boolean released = false;
	
	/** An int keeping track of how long the creature has stayed stationary*/
	int durationCounter = 0;
	
	/**
	 * Reused every frame. It may be replaced by the array returned from normalizeMapCoordinates.
	 */
	private double[] newCreatureCoords = new double[2];
	
	/** The creature being held/controlled */
	private BattleCreature target;
	
	/**
	 * Creates an effect where a creature is controlled
	 * @param creator The creature providing the telekinetic actions.
	 * @param source_ability The ability that inflicts this on the target.
	 * @param target The target this effect is being used on.
	 */
	public BattleEffect_Telekinesis(BattleCreature creator, BattleAbility source_ability, BattleCreature target)
	{
		super(target.getXCoord(), target.getYCoord(), target.getWidth(), NECESSARY_TEXTURES);

		this.creator = creator;
		this.source_ability = source_ability;

		this.target = target;
		
		// The lifetime is fixed and does not come from the ability.
		lifetime = 2*60; // 120 frames
		
		// Registered on the target here and cleared in onFinished. The two calls must stay paired.
		this.target.setTelekinesisEffect(this);
	
		// Starting at the target's own position means the first frame requests no movement.
		coordsToMoveTo = new double[]{target.getXCoord(), target.getYCoord()};
	}
	
	@Override
	protected void animate()
	{
		rotation_degrees += 4.0f;
		
		this.x_coord = target.getXCoord();
		this.y_coord = target.getYCoord();
	}

	@Override
	protected void doEffect()
	{
		if(target.isFinished())
		{
			this.finished = true;
		}
		else
		{
			// Incapacitation is refreshed to 10 every frame, so it lasts as long as the effect.
			// onFinished resets it to 0.
			target.setIncapacitated(10);
			// While held, move the target toward the requested coordinates
			if(!released)
			{
				// Avoid interference from outside sources
				
				synchronized(coordsLock)
				{
					// Start by calculating what vector is being moved towards and how fast to go
					if((coordsToMoveTo[0] != target.getXCoord()) || (coordsToMoveTo[1] != target.getYCoord()))
					{
						// The angle is used directly with cos and sin and converted with toDegrees
						// below, so it is in radians. Destination arguments come first.
						angleToMoveToward = BattleRenderer.calculateAngle(coordsToMoveTo[1], target.getYCoord(), coordsToMoveTo[0], target.getXCoord());
						
						magnitudeOfMovement = BattleRenderer.calculateDistance(coordsToMoveTo[0], target.getXCoord(), coordsToMoveTo[1], target.getYCoord());
						
						durationCounter = 0;
					}
					// Creature remained stationary, so increase its stationary counter
					else
					{
						durationCounter++;
					}
					
					// Check if going too fast
					if(magnitudeOfMovement > MAX_SPEED)
					{
						// Truncate speed
						magnitudeOfMovement = MAX_SPEED;
						
						newCreatureCoords[0] = target.getXCoord() + (MAX_SPEED * Math.cos(angleToMoveToward));
						newCreatureCoords[1] = target.getYCoord() + (MAX_SPEED * Math.sin(angleToMoveToward));
						
						// A capped step can cross the map edge, so the result is wrapped.
						newCreatureCoords = BattleRenderer.normalizeMapCoordinates(newCreatureCoords);
					}
					else
					{
						// Within one step of the destination, the target snaps exactly onto it.
						newCreatureCoords[0] = coordsToMoveTo[0];
						newCreatureCoords[1] = coordsToMoveTo[1];						
					}
					
					// Center target over target area
					target.setCoordsByEffect((float) newCreatureCoords[0], (float) newCreatureCoords[1]);
				}
			}
			
			// The fling reuses the last movement angle and magnitude. The speed is raised to at
			// least MIN_FLING_SPEED so a stationary target still gets knocked back.
			if(shouldFlingTarget)
			{
				// Make sure target flies sufficiently far away
				if(magnitudeOfMovement < MIN_FLING_SPEED)
				{
					magnitudeOfMovement = MIN_FLING_SPEED;
				}
				
				target.applyMomentum((float) magnitudeOfMovement, (float) Math.toDegrees(angleToMoveToward));
				target.setSpinning(source_ability.getDisorient());
				
				// One-shot flag; flingTarget must be called again for another fling.
				shouldFlingTarget = false;
			}
			
			// Check collisions of the target against the creator's opponents
			for(int i = 0; i < BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).size(); i++)
			{
				// Skip the target of the ability
				if(!(BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).equals(target)))
				{
					// A collision requires overlap of 0.8 times the summed radii. Two creatures of
					// width 1 collide when closer than 0.8.
					if((BattleRenderer.calculateDistance(BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getXCoord(), 
							this.x_coord, BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getYCoord(), this.y_coord)) < ((0.8) * ((this.width/2.0f + (BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getWidth()/2.0f)))))
					{
						// Collision detected, damage this creature and the target of the ability
						BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).damage(this.creator, 
								this.source_ability.getDamage(), this.source_ability.getElement(), this.source_ability.getType());

						// Create effect denoting impact
						this.onHit(BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i));
						
						new BattleEffect_Minor_Impact(BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getXCoord(), 
								BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getYCoord(), 0.75f * BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getWidth()).addToMinorList();
						
						// Move area of effect to other creature
						this.x_coord = BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getXCoord();
						this.y_coord = BattleRenderer.teamCreaturesList.get(creator.getOtherTeam()).get(i).getYCoord();
						
						// Hit target of this ability
						target.damage(this.creator, 
								this.source_ability.getDamage(), this.source_ability.getElement(), this.source_ability.getType());	
						
						// Create effect denoting impact
						this.onHit(this.target);
						
						
						this.x_coord = target.getXCoord();
						this.y_coord = target.getYCoord();
						
						// A held target ends the effect on its first impact. A released one keeps
						// going and can strike more creatures.
						if(!released)
						{
							this.finished = true;
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Changes the location this creature will attempt to move toward
	 * @param coords The (x, y) coordinates to move this target toward.
	 */
	public void moveTarget(double[] coords)
	{
		synchronized(coordsLock)
		{
			// The caller's array is kept by reference, so later changes by the caller move the
			// target too.
			this.coordsToMoveTo = coords;
		}
	}
	
	/**
	 * Sets whether or not this creature should be flung.
	 */
	public void flingTarget()
	{
		shouldFlingTarget = true;
	}
	
	/**
	 * Damages the target and bounces it away from the obstacle. The bounce uses its current
	 * momentum if released, otherwise a fixed 0.1. This always ends the effect.
	 */
	public void collidedWith(BattleObstacle obstacle)
	{
		float temp;
		if(released)
		{
			temp = target.getMomentumMagnitude();
		}
		else
		{
			temp = 0.1f;
		}
		
		target.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
		this.onHit(target);
		
		new BattleEffect_Minor_Impact(target.getXCoord(), target.getYCoord(), 0.75f * target.getWidth()).addToMinorList();
		
		// Existing momentum is cleared first, so the bounce replaces it rather than adding to it.
		target.stopMomentum();
		
		// Bounce the creature off of the wall
		target.applyMomentum(temp
				,(float) BattleRenderer.calculateAngle(target.getYCoord(), obstacle.getYCoord(), target.getXCoord(), obstacle.getXCoord())
				);
		
		this.finished = true;
	}

	/**
	 * Sets whether or not the creature is released
	 * @param b
	 */
	public void setReleased(boolean b)
	{
		this.released = b;
	}
	
	public boolean isReleased()
	{
		return this.released;
	}
	
	/**
	 * Returns the coordinates this effect is trying to lift a creature towards
	 * @return
	 */
	public double[] getCoordsToMoveTo()
	{
		return this.coordsToMoveTo;
	}
	
	/**
	 * Removes the target's incapacitation and detaches this effect from it
	 */
	@Override
	public void onFinished()
	{
		super.onFinished();
		// After this, target is null. Nothing that reads target may run once the effect has
		// finished.
		target.setIncapacitated(0);
		target.setTelekinesisEffect(null);
		target = null;
	}
	
	@Override
	public String createUpdateCommandString()
	{
		String commandString = "";
		
		commandString += "9;" + this.identifier + ";";
		
		return commandString;
	}
	
	@Override
	public int interpretUpdateCommandString(String inputString, int startAt, int endAt)
	{

		// Put the returned values into the sIndex array
		sIndex[0] = startAt;
		sIndex[1] = endAt;
		return sIndex[1];
	}
	
	@Override
	public String createInsertCommandString()
	{
		String commandString = super.createInsertCommandString();
		
		// Append the shared index of the target
		commandString += target.getSharedCreaturesListIndex() + ";";
		
		return commandString;
	}
		
}
