/*
 * Fires a projectile from a point in front of its creator, two fifths of the creator's width along
 * the facing direction. Its drawn position circles a centre that moves in a straight line:
 * animate() advances that centre and places the sprite on a circle around it. doEffect() damages
 * the first on-screen enemy that fails to dodge. The insert command strings carry the random orbit
 * values, so the projectile can be rebuilt with the same path.
 */
package com.sollerex.dragon;

/** A projectile that orbits around its straight path and damages the first enemy it hits. */
public class BattleEffect_Photon extends BattleEffect {
	public static final int[] NECESSARY_TEXTURES = asOneArray(new int[][]{{64}});
	private int orbit_degrees, orbit_direction;
	private float orbit_distance = 0.5f;
	/**
	 * Field initialisers run after super() returns, so the orbit centre starts at the spawn point
	 * set by the superclass constructor.
	 */
	private float orbit_x = x_coord, orbit_y = y_coord;
	private int orbit_speed;
	private double x_mod, y_mod;

	public BattleEffect_Photon(BattleCreature originCreature, BattleAbility abilityCreatedFrom) {
		super((float) (originCreature.getXCoord() + Math.cos(Math.toRadians(originCreature.getRotation() + 90)) * originCreature.getWidth() * 2 / 5d), 
			(float) (originCreature.getYCoord() + Math.sin(Math.toRadians(originCreature.getRotation() + 90)) * originCreature.getWidth() * 2 / 5d), 
			originCreature.getWidth() / 2f, NECESSARY_TEXTURES);
		creator = originCreature;
		source_ability = abilityCreatedFrom;
		lifetime = source_ability.getDuration();
		animation_frame = 0;
		animation_rows = 2; animation_columns = 4;
		animation_total_frames = 8;
		animation_looping = true;
		rotation_degrees = (float) creator.getRotation();
		projectile = true;
		// Multiplication binds first, so only the 0.04 base is scaled by the scenario multiplier
		// before the creator's own speed is added.
		speed = (float) creator.getSpeed() + 0.04f * BattleRenderer.scenario.getProjectileSpeedMultiplier();
		// The +90 makes rotation 0 point along +y: x_mod is 0 and y_mod equals speed.
		x_mod = Math.cos(Math.toRadians(rotation_degrees + 90)) * speed;
		y_mod = Math.sin(Math.toRadians(rotation_degrees + 90)) * speed;
		// This goes on to set all the variables pertaining to orbiting.
		orbit_degrees = randomgenerator.nextInt(360);
		if (randomgenerator.nextInt(2) == 0) orbit_direction = 1;
		else orbit_direction = -1;
		orbit_distance = 0.25f + randomgenerator.nextFloat() * 0.25f;	// Orbit distance range: 0.25 to 0.5.
		// At 5 to 10 degrees per frame, one full orbit takes 36 to 72 frames.
		orbit_speed = randomgenerator.nextInt(6) + 5;	// Orbit range speed: +5 to +10.
	}
	
	@Override
	protected void animate() {
		animation_frame += frames_existed % 2;
		animation_frame %= animation_total_frames;
		// The centre moves by the same step every frame, so the overall path stays straight while
		// the sprite circles it.
		orbit_x += x_mod; orbit_y += y_mod;			// Moves the orbit center along the projectile's path.
		orbit_degrees += orbit_speed * orbit_direction;
		x_coord = (float) (orbit_x + Math.cos(Math.toRadians(orbit_degrees)) * orbit_distance);
		y_coord = (float) (orbit_y + Math.sin(Math.toRadians(orbit_degrees)) * orbit_distance);
	}
	
	@Override
	protected void doEffect() {
		for (BattleCreature enemy : BattleRenderer.battleCreaturesList) {
			// Same-team creatures are skipped, as are off-screen ones and any already in hitlist.
			if (!enemy.isOnScreen() || enemy.getTeam() == creator.getTeam() || hitlist.contains(enemy)) continue;
			// A hit requires the sprite's current orbiting position to lie within half the enemy's
			// width.
			if (BattleRenderer.calculateDistance(enemy.getXCoord(), x_coord, enemy.getYCoord(), y_coord) < enemy.getWidth() / 2f) {
				if (!enemy.checkDodge(source_ability.getAccuracy())) {
					// Only the first enemy that fails its dodge is damaged. finished and the break
					// end the projectile there.
					onHit(enemy);
					enemy.damage(creator, source_ability.getDamage(), source_ability.getElement(), source_ability.getType());
					finished = true;
					break;
				}
				else hitlist.add(enemy);
			}
		}
	}
	
	@Override
	public String createInsertCommandString() {
		return super.createInsertCommandString() + orbit_degrees + ";" + orbit_direction + ";" + orbit_distance + ";" + orbit_speed + ";" + x_mod + ";" + y_mod + ";";
	}
	
	@Override
	public int interpretInsertCommandStringExtras(String communication, int previousIndex, int currentIndex) {
		super.interpretInsertCommandStringExtras(communication, previousIndex, currentIndex);
		// The six values are read in exactly the order createInsertCommandString appends them, so
		// both methods must change together.
		orbit_degrees = Integer.valueOf(parseNextValue(communication));
		orbit_direction = Integer.valueOf(parseNextValue(communication));
		orbit_distance = Float.valueOf(parseNextValue(communication));
		orbit_speed = Integer.valueOf(parseNextValue(communication));
		x_mod = Double.valueOf(parseNextValue(communication));
		y_mod = Double.valueOf(parseNextValue(communication));
		return sIndex[1];
	}
	
	/**
	 * No per-frame state is sent. The receiver rebuilds the path from the insert values, and
	 * interpreting an update consumes nothing and returns currentIndex unchanged.
	 */
	@Override public String createUpdateCommandString() { return ""; }
	@Override public int interpretUpdateCommandString(String communication, int previousIndex, int currentIndex) { return currentIndex; }
}
