package com.sollerex.dragon;

/**
 * An obstacle for all whirlpool battles.
 */
public class BattleObstacle_Whirlpool extends BattleObstacle {
	
	/**
	 * Phase values index phaseDuration and phaseRotationRate and run in this order, wrapping from
	 * DECEL to SLOW.
	 */
	final public static int PHASE_SLOW = 0;
	final public static int PHASE_ACCEL = 1;
	final public static int PHASE_FAST = 2;
	final public static int PHASE_DECEL = 3;
	
	/**
	 * The current phase of this whirlpool.
	 */
	private int currentPhase = 0;
	
	/**
	 * Counts which frame the current phase is on.
	 */
	private int phaseCounter = 0;
	
	/**
	 * Cooldown for whirlpool dealing damage.
	 */
	private int damageCooldown = 0;
	
	/**
	 * The type of this whirlpool.
	 */
	private final int type;
	
	/**
	 * The type of a normal whirlpool.
	 */
	final public static int TYPE_NORMAL = 0;
	
	/**
	 * The type of a cycling whirlpool.
	 */
	final public static int TYPE_CYCLING = 1;
	
	/**
	 * The duration of each phase, if cycling.
	 */
	final public int[] phaseDuration;
	
	/**
	 * The rotation rate of the whirlpool in each phase, if cycling.
	 */
	final public float[] phaseRotationRate;
	
	/**
	 * Constructs a normal whirlpool.
	 * @param x
	 * @param y
	 * @param width
	 * @param rotation_degrees
	 * @param rotation_increment
	 * @param whichTexture
	 */
	public BattleObstacle_Whirlpool(double x, double y, double width, float rotation_degrees,
			float rotation_increment, int whichTexture) {
	    this(x, y, width, rotation_degrees, rotation_increment, whichTexture, TYPE_NORMAL);
	}
	
	/**
	 * Constructs either a normal or cycling whirlpool.
	 * @param x
	 * @param y
	 * @param width
	 * @param rotation_degrees
	 * @param rotation_increment
	 * @param whichTexture
	 * @param whichType
	 */
	public BattleObstacle_Whirlpool(double x, double y, double width, float rotation_degrees,
			float rotation_increment, int whichTexture, int whichType) {
		super(x, y, width, rotation_degrees, rotation_increment, whichTexture);
		type = whichType;
		if (whichType == TYPE_CYCLING) {
			// Cycling whirlpools are left off the minimap.
			shouldDrawOnMinimap = false;
		}
		// Frames per phase; a full cycle lasts 460 frames.
		phaseDuration = new int[]{120,80,180,80};
		phaseRotationRate = new float[]{1f,9f,10f,-9f};
		// A random starting phase keeps several whirlpools out of step.
		currentPhase = randomgenerator.nextInt(4);
	}
	
	/**
	 * Constructs a non-rotating whirlpool with the given colors.
	 * @param x
	 * @param y
	 * @param width
	 * @param color
	 * @param whichTexture
	 * @param whichType
	 */
	public BattleObstacle_Whirlpool(double x, double y, double width, float[] color,
			int whichTexture, int whichType) {
		super(x, y, width, 0f, 0f, whichTexture);
		type = whichType;
		if (whichType == TYPE_CYCLING) {
			shouldDrawOnMinimap = false;
		}
		phaseDuration = new int[]{120,80,180,80};
		phaseRotationRate = new float[]{1f,9f,10f,-9f};
		currentPhase = randomgenerator.nextInt(4);
		// The caller's array is kept, not copied, so later changes to it show here.
		colors = color;
	}
	
	public void move() {
		super.move();
		if (damageCooldown > 0) {
			// Limits damage to one hit per 20 frames.
			damageCooldown--;
		}
		if (type == TYPE_CYCLING) {
			phaseCounter++;
			// The counter restarts at 0 on each phase change.
			if (phaseCounter >= phaseDuration[currentPhase]) {
				currentPhase = (currentPhase + 1)%4;
				phaseCounter = 0;
			}
			switch (currentPhase) {
				case PHASE_SLOW:
				case PHASE_FAST:
					rotation_increment = phaseRotationRate[currentPhase];
					break;
				case PHASE_ACCEL:
				case PHASE_DECEL:
					// Ramps between neighbouring phases. ACCEL: 1 + 9/80*counter climbs from 1
					// toward 10, FAST's rate. DECEL: (3-1)%4 is FAST, so 10 - 9/80*counter falls
					// toward 1, SLOW's rate.
					rotation_increment = phaseRotationRate[(currentPhase - 1)%4] + phaseRotationRate[currentPhase]/phaseDuration[currentPhase]*phaseCounter;
					break;
			}
		}
	}
	
	public void onCollide(BattleCreature creature) {
		if (type == TYPE_NORMAL) {
			// Same push-out as a mine, to 90% of the combined radii.
			double collision_angle = Math.toDegrees(BattleRenderer.calculateAngle(creature.getYCoord(), y_coord, creature.getXCoord(), x_coord));
	        creature.setXCoord((float)(x_coord + Math.cos(Math.toRadians(collision_angle)) * (collisionRadius + creature.getWidth()/2f) * 0.9));
	        creature.setYCoord((float)(y_coord + Math.sin(Math.toRadians(collision_angle)) * (collisionRadius + creature.getWidth()/2f) * 0.9));
			// Only the player gets the stronger 0.02 push and damage; other creatures get 0.005
			// and no damage.
			if (creature instanceof BattleCreature_Player) {
				if (angleDifference(collision_angle+180, creature.getRotation()+90) < 90) {
		        	creature.applyMomentum((float)(Math.cos(Math.toRadians(Math.abs((collision_angle+180)%360 - (creature.getRotation()+90)%360)))*creature.getSpeed()+0.02f), (float)collision_angle);
		        } else {
		        	creature.applyMomentum(0.02f, (float)collision_angle);
		        }
				if (damageCooldown == 0) {
					creature.setSpinning(15f);
					creature.damage(50f, 6);
					damageCooldown = 20;
				}
			} else {
				if (angleDifference(collision_angle+180, creature.getRotation()+90) < 90) {
		        	creature.applyMomentum((float)(Math.cos(Math.toRadians(Math.abs((collision_angle+180)%360 - (creature.getRotation()+90)%360)))*creature.getSpeed()+0.005f), (float)collision_angle);
		        } else {
		        	creature.applyMomentum(0.005f, (float)collision_angle);
		        }	
			}
		} else if (type == TYPE_CYCLING) {
			// Cycling whirlpools never push and hurt only in the fast phase, e.g. max health 300
			// takes 100.
			if (currentPhase == PHASE_FAST && damageCooldown == 0) {
				creature.damage(creature.getMaxHealth()/3f, 4);
				damageCooldown = 20;
			}
		}
	}
}
