/*
 * Models one combatant in a battle: its position, health, momentum, statuses, abilities and
 * passive-skill levels, and its OpenGL ES drawing with animated wings. The caller runs move() once
 * per frame; it applies flashing, health and death, momentum, map wrapping, obstacle collisions,
 * spin, statuses, invisibility, and active and passive ability upkeep in a fixed order. draw()
 * then renders the creature relative to BattleRenderer.player. Damage, statuses and healing arrive
 * through damage(), applyStatus() and heal(), which read the passive-ability levels that
 * setPassiveEffects() copies into fields once during construction. Shared battle state lives in
 * BattleRenderer's static lists, and changes to affinity, team and statuses can be written as
 * semicolon-separated text to BattleRenderer.mBluetoothService.
 */
package com.sollerex.dragon;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Subclasses are told apart here with instanceof: BattleCreature_Player is skipped for the
 * on-screen check, fades while invisible and cannot be confused, and BattleCreature_NPC is asked
 * to re-evaluate its AI when its target finishes.
 */
public class BattleCreature {
	public static final int CUSTOM = 9999;
	/**
	 * Team values are indexes into BattleRenderer.teamCreaturesList, and drawHealthBar feeds them
	 * straight into the bar colour, so team 0 draws a green bar and team 1 a red one.
	 */
	public static final int ENEMY_TEAM = 1;
	public static final int PLAYER_TEAM = 0;
	/**
	 * Index of the strictly greatest positive affinity, set by setAffinities; if no entry is above
	 * 0 it keeps its previous value, which starts at 0.
	 */
	protected int bestElement;
	/**
	 * Damage left after the reductions in the latest damage() call, written by both overloads
	 * before it is subtracted from health.
	 */
	protected double damage;
	protected double distance;
	/**
	 * Two slots that the constructor fills with the spawn position; getPreviousPosition returns a
	 * slot's array itself.
	 */
	protected float[][] previousPositions = new float[2][2];
	/**
	 * dying is set once health reaches 0 and no rebirth remains; invisible stops draw() and keeps
	 * chooseTarget from picking this creature.
	 */
	protected boolean onScreen, finished, dying, rotation_locked, acceleration_locked, invisible;
	protected float scale_factor = 1f, health_ratio, maxSpeed,
			maxTurnRate = 3f,
			rotation_degrees, rotation_degrees_x, cosmetic_rotation_degrees, acceleration, speed, backwardSpeed,
			maxCosmeticYOffset,
			maxHealth, currentHealth, remaining_duration_of_invisibility, width, x_coord, y_coord;
	/**
	 * Scratch values for draw(): the absolute axis distances to the player and the terms that
	 * decide whether the creature is drawn across the map's wrap edge.
	 */
	protected double lastTurnAmount = 0, x_distance, y_distance, player_x_coord, player_y_coord, player_x_sign, cross_wrap_x_translate, player_y_sign, cross_wrap_y_translate;
	protected float opposite_sign, final_x_translate, final_y_translate;
	protected int cross_wrap_x_determiner, cross_wrap_y_determiner;
	protected double[] coords;
	protected float regen_rate = 0.0f;
	protected double momentum_x, momentum_y;
	/**
	 * Each frame momentum_magnitude is multiplied by momentum_recovery_rate, so at 0.96 a push
	 * keeps about 66% of its size after 10 frames; passive 81 lowers the rate by 0.1 per level,
	 * which slows the creature down faster.
	 */
	protected float momentum_direction, momentum_magnitude, momentum_recovery_rate = 0.96f;
	/**
	 * Divisor for spin decay: each frame rate_of_spin loses 1/spin_recovery_rate of itself, 1/40
	 * by default, and a smaller value stops the spin sooner.
	 */
	protected int spin_recovery_rate = 40;
	protected float rate_of_spin = 0;
	protected BattleCreature previous_target;
	protected BattleCreature target_enemy;
	protected double collision_angle;
	protected BattleObstacle handleCollisionsObstacle;
	/**
	 * The alpha entry is changed by flashing and by the player's invisibility fade; setColors
	 * overwrites only the first three entries.
	 */
	protected float[] colors = new float[]{1f, 1f, 1f, 1f}; //red, green, blue, alpha
	/**
	 * targeting is reset to -1 when telekinesis runs out of charge;
	 * remaining_duration_of_incapacitation counts down one per frame and holds speed at 0 while
	 * positive.
	 */
	protected int targeting = -1, remaining_duration_of_incapacitation = 0, bravery;
	protected int usingTelekinesis = -1;
	/**
	 * One weight per element; damage() removes affinity/2 of the incoming amount, so an affinity
	 * of 0.5 cuts that element's damage by 25%.
	 */
	protected double[] affinity = new double[10];
	/**
	 * base_dodge_rate starts as stats[1] / 10 in integer division and grows with passive 10;
	 * checkDodge reads dodge_rate.
	 */
	protected int base_dodge_rate = 2, dodge_rate = 2, cunning, team = -1, originalTeam = -1, experience_value = 0, enemies_defeated = 0, earned_experience = 0;
	protected int[] element_recharge_bonus = new int[10], stats = new int[3];
	protected int[][] element_damage_bonus = new int[3][10];
	protected boolean targetable = true;
	protected boolean drawOnMinimap = true;
	protected boolean customAppearance = false;
	protected BattleEffect telekinesisEffect;
	protected float log;
	/**
	 * Scratch state for turnToward; dir keeps its last value between calls, although each call
	 * assigns it before use.
	 */
	private double x_c;
	private double y_c;
	private double difference;
	private double facing_angle, angle_degrees;
	private int dir = 1;

	/**
	 * Texture ids this creature needs loaded. updateNecessaryTextureList adds the body and wing
	 * ids only if they are missing and strips -1, while setPassiveEffects and addAbility append
	 * without checking, so duplicates can appear.
	 */
	protected ArrayList<Integer> necessaryTextures;

	protected int textureNumber;
	protected int wingSets;
	protected Dragon.Body bodyType;
	protected Dragon.Wing wingType;
	/**
	 * Creatures whose chooseTarget currently points at this one; chooseTarget and onFinished keep
	 * it in step.
	 */
	protected CopyOnWriteArrayList<BattleCreature> targetedByList;
	protected CopyOnWriteArrayList<BattleAbility> abilityList;
	/**
	 * Always a BattleStatusList, which sends status messages when statuses are added or removed.
	 */
	protected CopyOnWriteArrayList<BattleStatus> statuses;

	protected Random randomgenerator;
	protected Quad quad;

	/**
	 * The order matters: the collections must exist before setPassiveEffects appends textures, and
	 * affinity must be set before setColors runs. BattleRenderer.player must already exist when
	 * any non-player creature is built, because its position is read for the on-screen test.
	 */
	public BattleCreature(int team_input, double width_input, double x_input, double y_input, float rotation_degrees_input,
			float maxHealth_input, float speed_input, double[] affinity_input, int[] stats_input,
			int[] elemental_resistance_input, int[] status_resistances_input, int[] passive_abilities_input, int[] passive_ability_levels_input,
			int[] ability_levels_input, int texture_number_input, Dragon.Wing wingTypeInput, Dragon.Body bodyTypeInput, int wingSetsInput) {
		
		int i;

		// A custom look needs both a wing and a body type; the body's own texture number then
		// replaces texture_number_input, and the wing count comes from wingSetsInput instead of
		// the lookup below.
		if(wingTypeInput != null && bodyTypeInput != null) {
			customAppearance = true;
			textureNumber = bodyTypeInput.textureNumber;
			bodyType = bodyTypeInput;
			wingType = wingTypeInput;
			wingSets = wingSetsInput;
		}
		else
			textureNumber = texture_number_input;

		necessaryTextures = new ArrayList<Integer>();
		
		targetedByList = new CopyOnWriteArrayList<BattleCreature>();
		abilityList = new CopyOnWriteArrayList<BattleAbility>();
		statuses = new BattleStatusList();
		randomgenerator = new Random();
		quad = new Quad(2f);

		// Passing false keeps setAffinities from sending a network message while the creature is
		// still being built.
		setAffinities(affinity_input, false);
		coords = new double[2];
		this.maxHealth = maxHealth_input;
		currentHealth = maxHealth;
		width = (float)width_input;
		// The body quad is scaled by half the width, so a width of 1.5 gives a scale_factor of
		// 0.75.
		scale_factor = (float)(width_input / 2.0);

		x_coord = (float)x_input;
		y_coord = (float)y_input;
		// Only creatures within 5.0 units of the player start with onScreen set; the player is
		// skipped because it would be measuring against itself.
		if(!(this instanceof BattleCreature_Player)) {
			if(BattleRenderer.calculateDistance(BattleRenderer.player.getXCoord(), x_coord, BattleRenderer.player.getYCoord(), y_coord) <= 5.0) {
				onScreen = true;
			}
		}

		// Both history slots start at the spawn point, so getPreviousPosition never returns an
		// unset zero position.
		for(i = previousPositions.length-1; i >= 0; i--) {
			previousPositions[i][0] = x_coord;
			previousPositions[i][1] = y_coord;
		}

		rotation_degrees = rotation_degrees_input;
		team = team_input;
		originalTeam = team;
		maxSpeed = speed_input;
		stats = stats_input;
		passive_abilities = passive_abilities_input;
		learned_abilities = ability_levels_input;
		
		
		// This copy has no length check, so elemental_resistance_input must have at most 10
		// entries; the status copy below drops entries beyond the seventh.
		for(i = 0; i < elemental_resistance_input.length; i++)
			elemental_resistance[i] = elemental_resistance_input[i];
		Arrays.fill(status_resistance, 0);
		for(i = 0; i < status_resistances_input.length; i++)
			if(i < status_resistance.length)
				status_resistance[i] = status_resistances_input[i];

		// Integer division: a second stat of 45 gives a base dodge rate of 4.
		base_dodge_rate = stats_input[1] / 10;
		dodge_rate = base_dodge_rate;

		// With this acceleration, 60 equal steps reach maxSpeed. It is computed before
		// setPassiveEffects, so it does not include the passive-37 speed bonus.
		acceleration = maxSpeed / 60;
		// Without explicit ability levels, a 115-slot table is built from matching pairs: passive
		// {49, -1} with levels {3, 0} sets learned_abilities[49] to 3, and the -1 entry is
		// skipped.
		if(learned_abilities == null) {
			learned_abilities = new int[115];

			if(passive_ability_levels_input != null) {
				for(i = 0; i < passive_abilities.length; i++) {
					if(passive_abilities[i] != -1)
						learned_abilities[passive_abilities_input[i]] = passive_ability_levels_input[i];
				}
			}
		}

		// Must run after learned_abilities, the resistances and dodge are set, because several
		// cases add to those values.
		setPassiveEffects();

		// Picks a starting phase from 0 to flapPeriod-1, so creatures built in the same frame
		// start their wing cycles at different points.
		flapCounter = randomgenerator.nextInt(flapPeriod);

		// The wing-beat bob reaches an eighth of the width; a width of 2 gives 0.25.
		maxCosmeticYOffset = width / 8;

		// Without a custom look, the texture number picks a body, wing type and wing-set count. A
		// number not listed leaves bodyType null and wingSets 0, which falls through to the
		// wingless branch below.
		if(!customAppearance) {
			if(textureNumber == 0) {
				bodyType = Dragon.Body.DEFAULT;
				wingType = Dragon.Wing.DEFAULT;
				wingSets = 1;
			}
			else if(textureNumber == BattleRenderer.ELEMENTAL_DRAGON[0]) {
				bodyType = Dragon.Body.DARK;
				wingType = Dragon.Wing.DARK;
				wingSets = 1;
			}
			else if(textureNumber == BattleRenderer.ELEMENTAL_DRAGON[1]) {
				bodyType = Dragon.Body.FIRE;
				wingType = Dragon.Wing.FIRE;
				wingSets = 1;
			}
			else if(textureNumber == BattleRenderer.ELEMENTAL_DRAGON[2]) {
				bodyType = Dragon.Body.WIND;
				wingType = Dragon.Wing.WIND;
				wingSets = 1;
			}
			else if(textureNumber == BattleRenderer.ELEMENTAL_DRAGON[3]) {
				bodyType = Dragon.Body.LIGHT;
				wingType = Dragon.Wing.LIGHT;
				wingSets = 1;
			}
			else if(textureNumber == BattleRenderer.ELEMENTAL_DRAGON[4]) {
				bodyType = Dragon.Body.ICE;
				wingType = Dragon.Wing.ICE;
				wingSets = 1;
			}
			else if(textureNumber == BattleRenderer.ELEMENTAL_DRAGON[5]) {
				bodyType = Dragon.Body.EARTH;
				wingType = Dragon.Wing.EARTH;
				wingSets = 1;
			}
			
			else if(textureNumber == BattleRenderer.ELDER_DRAGON[0]) {
				bodyType = Dragon.Body.DARK_ELDER;
				wingType = Dragon.Wing.DARK;
				wingSets = 2;
			}
			else if(textureNumber == BattleRenderer.ELDER_DRAGON[1]) {
				bodyType = Dragon.Body.FIRE_ELDER;
				wingType = Dragon.Wing.FIRE;
				wingSets = 2;
			}
			else if(textureNumber == BattleRenderer.ELDER_DRAGON[2]) {
				bodyType = Dragon.Body.WIND_ELDER;
				wingType = Dragon.Wing.WIND;
				wingSets = 2;
			}
			else if(textureNumber == BattleRenderer.ELDER_DRAGON[3]) {
				// The light elder is the only entry given three wing sets.
				bodyType = Dragon.Body.LIGHT_ELDER;
				wingType = Dragon.Wing.LIGHT;
				wingSets = 3;
			}
			else if(textureNumber == BattleRenderer.ELDER_DRAGON[4]) {
				bodyType = Dragon.Body.ICE_ELDER;
				wingType = Dragon.Wing.ICE;
				wingSets = 2;
			}
			else if(textureNumber == BattleRenderer.ELDER_DRAGON[5]) {
				bodyType = Dragon.Body.EARTH_ELDER;
				wingType = Dragon.Wing.EARTH;
				wingSets = 2;
			}
			
			else if(textureNumber == 88) {
				bodyType = Dragon.Body.METAL;
				wingType = Dragon.Wing.METAL;
				wingSets = 1;
			}
			else if(textureNumber == 34) {
				bodyType = Dragon.Body.METAL_DAMAGED;
				wingType = Dragon.Wing.METAL_DAMAGED;
				wingSets = 2;
			}
			else if(textureNumber == 5) {
				bodyType = Dragon.Body.PSYCHIC;
				wingType = Dragon.Wing.PSYCHIC;
				wingSets = 1;
			}
			else if(textureNumber == 127) {
				bodyType = Dragon.Body.ILLUSION;
				wingType = Dragon.Wing.ILLUSION;
				wingSets = 1;
			}
			else if(textureNumber == 141) {
				bodyType = Dragon.Body.LOCUST;
				wingType = Dragon.Wing.LOCUST;
				wingSets = 1;
			}
			else if(textureNumber == 150) {
				bodyType = Dragon.Body.ILLUSION_BOSS;
				wingType = Dragon.Wing.ILLUSION;
				wingSets = 2;
			}
			else if(textureNumber == 151) {
				bodyType = Dragon.Body.ASTRA;
				wingType = Dragon.Wing.ASTRA;
				wingSets = 1;
			}
			else if(textureNumber == 184) {
				bodyType = Dragon.Body.WATER;
				wingType = Dragon.Wing.WATER;
				wingSets = 1;
			}
		}

		// Each wing array has three slots, one per wing set. Set k takes the wing type's position
		// for that layout plus the body's adjustment row (row 0 for one set, 1 for two, 2 for
		// three), and unused slots are 0 with drawWingSet false.
		if(wingSets == 3) {
			drawWingSet = new boolean[] {
				true,
				true,
				true
			};
			wingAttachOffset = new float[] {
				wingType.tripleWingPosition[0][0] + bodyType.wingAdjustments[2][0],
				wingType.tripleWingPosition[1][0] + bodyType.wingAdjustments[2][0],
				wingType.tripleWingPosition[2][0] + bodyType.wingAdjustments[2][0]
			};
			wingsZRotation = new float[] {
				wingType.tripleWingPosition[0][1] + bodyType.wingAdjustments[2][1],
				wingType.tripleWingPosition[1][1] + bodyType.wingAdjustments[2][1],
				wingType.tripleWingPosition[2][1] + bodyType.wingAdjustments[2][1]
			};
			wingSeparation = new float[] {
				wingType.tripleWingPosition[0][2] + bodyType.wingAdjustments[2][2],
				wingType.tripleWingPosition[1][2] + bodyType.wingAdjustments[2][2],
				wingType.tripleWingPosition[2][2] + bodyType.wingAdjustments[2][2]
			};
		}
		else if(wingSets == 2) {
			drawWingSet = new boolean[] {
				true,
				true,
				false
			};
			wingAttachOffset = new float[] {
				wingType.doubleWingPosition[0][0] + bodyType.wingAdjustments[1][0],
				wingType.doubleWingPosition[1][0] + bodyType.wingAdjustments[1][0],
				0f
			};
			wingsZRotation = new float[] {
				wingType.doubleWingPosition[0][1] + bodyType.wingAdjustments[1][1],
				wingType.doubleWingPosition[1][1] + bodyType.wingAdjustments[1][1],
				0f
			};
			wingSeparation = new float[] {
				wingType.doubleWingPosition[0][2] + bodyType.wingAdjustments[1][2],
				wingType.doubleWingPosition[1][2] + bodyType.wingAdjustments[1][2],
				0f
			};
		}
		else if(wingSets == 1) {
			drawWingSet = new boolean[] {
				true,
				false,
				false
			};
			wingAttachOffset = new float[] {
				wingType.singleWingPosition[0] + bodyType.wingAdjustments[0][0],
				0f,
				0f
			};
			wingsZRotation = new float[] {
				wingType.singleWingPosition[1] + bodyType.wingAdjustments[0][1],
				0f,
				0f
			};
			wingSeparation = new float[] {
				wingType.singleWingPosition[2] + bodyType.wingAdjustments[0][2],
				0f,
				0f
			};
		}
		else {
			if(wingType == null)
				wingType = Dragon.Wing.DEFAULT;
			drawWingSet = new boolean[] {
				false,
				false,
				false
			};
			wingAttachOffset = new float[] {
				0f,
				0f,
				0f
			};
			wingsZRotation = new float[] {
				0f,
				0f,
				0f
			};
			wingSeparation = new float[] {
				0f,
				0f,
				0f
			};
		}

		// Slot 0 holds the wing base texture and slot 1 the wing tip texture; drawWings binds them
		// in that order.
		if(wingType != null) {
			wingTextureNumber[0] = wingType.textureNumbers[0];
			wingTextureNumber[1] = wingType.textureNumbers[1];
		}
		else {
			wingTextureNumber[0] = whichWingType;
			wingTextureNumber[1] = whichWingType+1;
		}

		// Adds the body and both wing textures, and drops -1 ids, after setPassiveEffects has
		// appended the passive textures.
		updateNecessaryTextureList();
	}

	/**
	 * Leaves the look to the texture-number lookup by passing null wing and body types and zero
	 * wing sets.
	 */
	public BattleCreature(int team_input, double width_input, double x_input, double y_input, float rotation_degrees_input,
			float maxHealth_input, float speed_input, double[] affinity_input, int[] stats_input,
			int[] elemental_resistance_input, int[] status_resistances_input, int[] passive_abilities_input, int[] passive_ability_levels_input,
			int[] ability_levels_input, int texture_number_input) {
		this(team_input, width_input, x_input, y_input, rotation_degrees_input, maxHealth_input, speed_input, affinity_input, stats_input,
				elemental_resistance_input, status_resistances_input, passive_abilities_input, passive_ability_levels_input,
				ability_levels_input, texture_number_input, null, null, 0);
	}

	/**
	 * Keeps a single copy of each of its three ids, although entries appended elsewhere may still
	 * repeat.
	 */
	public void updateNecessaryTextureList() {
		if(!necessaryTextures.contains(textureNumber))
			necessaryTextures.add(textureNumber);
		if(!necessaryTextures.contains(wingTextureNumber[0]))
			necessaryTextures.add(wingTextureNumber[0]);
		if(!necessaryTextures.contains(wingTextureNumber[1]))
			necessaryTextures.add(wingTextureNumber[1]);
		
		// Walks backwards so that removing index p does not shift the entries not yet checked;
		// remove(int) removes by position here, not by value.
		for(int p = necessaryTextures.size()-1; p >= 0; p--) {
			if(necessaryTextures.get(p) == -1)
				necessaryTextures.remove(p);
		}
	}
	
	/**
	 * One simulation step per frame; the caller must call it each frame for every countdown and
	 * decay to advance.
	 */
	public void move() {
		if(flashingDuration > 0) {
			// Alpha toggles between 1 and 0.2 whenever the countdown is a multiple of 5. From 20
			// it goes 0.2 at 20, 1 at 15, 0.2 at 10 and 1 at 5, and is forced to 1 when the
			// countdown reaches 0. Any other alpha, such as one fading from invisibility, is left
			// alone.
			if(flashingDuration % 5 == 0) {
				if(colors[3] == 1f)
					colors[3] = 0.2f;
				else if(colors[3] == 0.2f)
					colors[3] = 1f;
			}
			flashingDuration--;
			if(flashingDuration == 0)
				colors[3] = 1f;
		}
		
		// Intimidation drains by one point per frame.
		if(intimidation > 0)
			intimidation--;
	
		// Health comes first, so death or rebirth is settled before movement. Position is wrapped
		// after momentum so the collision sector index is computed from in-map coordinates, and
		// wrapped again at the end because abilities and collisions may have moved the creature.
		submoveHandleHealthAndDying();
		submoveHandleMomentum();
		submoveNormalizePosition();
		submoveHandleCollisions();
		submoveSpinAndIncap();
		submoveHandleStatuses();
		submoveHandleInvis();
		submoveActiveAbilities();
		submovePassiveAbilities();
		submoveNormalizePosition();
	}

	protected float wingAngle = 0.0f, wingtipAngle = 0.0f;
	protected int flapPeriod = 60;
	/**
	 * Two thirds of the cycle is the downstroke: with flapPeriod 60 that is 40 frames down and 20
	 * up. Field initialisers run in order, so flapPeriod already holds 60 here.
	 */
	protected float wingsDownDuration = flapPeriod * 2f / 3f;
	/**
	 * Starts mid-downstroke at 20; the constructor replaces it with a random phase.
	 */
	protected int flapCounter = (int)(wingsDownDuration / 2f);
	protected final int flapAmplitudeDegrees = 40;
	protected final int wingtipFoldedAngle = 65;
	protected final int wingtipExtendedAngle = 10;
	protected float cosmeticYOffset = 0f;
	protected float cosmeticXRotation = 0f; 							//degrees from 2d perspective

	/**
	 * Advances the cycle one frame and derives wing, wingtip and bob values from the phase. The
	 * values are stored for drawWings and the getters, not drawn here.
	 */
	protected void submoveFlapWings() {
		flapCounter++;
		flapCounter %= flapPeriod;

		// Downstroke: log rises from 0 toward 1 along log10(1 + 9t), so wingAngle swings from +40
		// to -40, fast at first and slower near the end. At frame 20, log10(5.5) is about 0.74, so
		// wingAngle is about -19.2.
		if(flapCounter < wingsDownDuration) {
			log = (float)Math.log10(flapCounter / wingsDownDuration * 9f + 1f);
			wingAngle = -(-flapAmplitudeDegrees + log * flapAmplitudeDegrees * 2f);
			// The tip unfolds from 65 to 10 degrees during the first quarter of the downstroke
			// (frames 0 to 10 at the default period) and then stays extended.
			wingtipAngle = -Math.max(wingtipExtendedAngle, wingtipFoldedAngle - (flapCounter / (wingsDownDuration / 4f) * (wingtipFoldedAngle - wingtipExtendedAngle)));
			cosmeticYOffset = log * maxCosmeticYOffset;
		}
		else {
			// Upstroke: with f = (flapCounter - 40) / 20, wingAngle moves linearly from -40 back
			// to +40 while the bob falls from its maximum to 0.
			wingAngle = -(flapAmplitudeDegrees - ((flapCounter - wingsDownDuration) / (flapPeriod - wingsDownDuration) * flapAmplitudeDegrees * 2f));
			// The tip folds back from 10 to 65 degrees during the first third of the upstroke,
			// reaching 65 at about frame 46.7 of 60.
			wingtipAngle = -Math.min(wingtipFoldedAngle, wingtipExtendedAngle + ((flapCounter - wingsDownDuration) / ((flapPeriod - wingsDownDuration) / 3f) * (wingtipFoldedAngle - wingtipExtendedAngle)));
			cosmeticYOffset = maxCosmeticYOffset - maxCosmeticYOffset * ((flapCounter - wingsDownDuration) / (flapPeriod - wingsDownDuration));
		}
	}
	

	protected int flashingDuration;
	/**
	 * On death, rebirth is used at most once: level 2 restores (0.2 + 0.1 * 2) = 40% of maxHealth.
	 * Otherwise dying is set and health is held at 0.
	 */
	protected void submoveHandleHealthAndDying() {
		if(currentHealth <= 0.0) {
			// currentHealth is zeroed before heal() so the rebirth amount is measured from 0
			// rather than from a negative overshoot.
			if(rebirth > 0 && !rebirthUsed) {
				currentHealth = 0f;
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Splash(x_coord, y_coord, width * 2f, new float[] {1f, 1f, 1f, 1f}));
				heal((0.2 + 0.1 * rebirth) * maxHealth, new float[] {0.6f, 0.6f, 1f, 1f});
				
				// Ability indexes 100 to 106 are refilled to full charge as part of the rebirth;
				// other abilities keep their charge. Uses the shared field i.
				for(i = 0; i < getNumberOfAbilities(); i++) {
					if(getAbility(i).getIndex() == 100 || getAbility(i).getIndex() == 101 || getAbility(i).getIndex() == 102||
							getAbility(i).getIndex() == 103 || getAbility(i).getIndex() == 104 || getAbility(i).getIndex() == 105 ||
							getAbility(i).getIndex() == 106)
						getAbility(i).setCurrentCharge(getAbility(i).getMaxCharge());
				}
				rebirthUsed = true;
			}
			else {
				dying = true;
				currentHealth = 0f;
			}
		}

		// Regeneration adds regen_rate * maxHealth / 60 each frame. With passive 49 at level 3,
		// regen_rate is 0.006, which is 0.6% of maxHealth per 60 frames, capped at maxHealth.
		currentHealth += regen_rate * maxHealth / 60.0;
		if(currentHealth > maxHealth)
			currentHealth = maxHealth;
	}

	/**
	 * Every wing set uses the same scale relative to the body.
	 */
	protected final float[] wingScaleFactor = {
		0.4759f,
		0.4759f,
		0.4759f
	};
	
	protected final float wingBasicXTranslate = 0.5049f;
	protected int whichWingType = -1;
	/**
	 * Base and tip wing textures; -1 means none and is filtered out of necessaryTextures.
	 */
	protected int[] wingTextureNumber = {-1, -1};
	public int getWingTextureNumber(int which) {
		return wingTextureNumber[which];
	}

	public float[] getWingScaleFactor() {
		return wingScaleFactor;
	}

	public float getWingBasicXTranslate() {
		return wingBasicXTranslate;
	}

	/**
	 * Tests every obstacle in the sector under the creature and, on a hit, runs the obstacle's
	 * reaction, this creature's onPostCollide hook and any telekinesis handling, in that order.
	 */
	protected void submoveHandleCollisions() {
		try {
			// Sector column = |(-MAP_SIZE/2) - x| / SECTOR_WIDTH, the distance from the low map
			// edge in whole sectors. If MAP_SIZE is 100 and SECTOR_WIDTH 10, x = 17 gives 67/10,
			// which is column 6. Row uses y the same way, and the lookup is repeated on every
			// pass.
			for(int i = 0; i < BattleRenderer.sector[(int)(Math.abs(-BattleRenderer.MAP_SIZE/2f - x_coord) / BattleRenderer.SECTOR_WIDTH)]
			          [(int)(Math.abs(-BattleRenderer.MAP_SIZE/2f - y_coord) / BattleRenderer.SECTOR_HEIGHT)].
			          getCombinedObstacles().size(); i++) {
				handleCollisionsObstacle = BattleRenderer.sector[(int)(Math.abs(-BattleRenderer.MAP_SIZE/2f - x_coord) / BattleRenderer.SECTOR_WIDTH)]
					          [(int)(Math.abs(-BattleRenderer.MAP_SIZE/2f - y_coord) / BattleRenderer.SECTOR_HEIGHT)].
					          getCombinedObstacles().get(i);
				if(handleCollisionsObstacle.collisionDetect(this)) {
					handleCollisionsObstacle.onCollide(this);
					onPostCollide(handleCollisionsObstacle);
					
					// A creature held by telekinesis reports the obstacle to the effect unless the
					// effect is a multiplayer duplicate; the cast requires telekinesisEffect to be
					// a BattleEffect_Telekinesis.
					if(telekinesisEffect != null && !telekinesisEffect.getMultiplayerDuplicate())
						((BattleEffect_Telekinesis)telekinesisEffect).collidedWith(handleCollisionsObstacle);
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException err) {
			// Coordinates outside the sector grid are only logged, and collision checks are
			// skipped for this frame.
			err.printStackTrace();
			Log.d("MMD", "array index out of sector bounds on collision check");
		}
	}

	/**
	 * Each status runs apply() once per frame; a finished status gets onFinished() and is removed.
	 */
	protected void submoveHandleStatuses() {
		for(int i = 0; i < statuses.size(); i++) {
			statuses.get(i).apply();
			if(statuses.get(i).isFinished()) {
				statuses.get(i).onFinished();
				// Removal goes through BattleStatusList.remove(Object), which may send a message;
				// i-- revisits the index that now holds the next status.
				statuses.remove(statuses.get(i));
				i--;
			}
		}
	}
	
	/**
	 * Spin is handled only when its rate is at least 1. A rotation lock zeroes it before it is
	 * added, and each frame the rate decays by rate/spin_recovery_rate, about 2.5% at the default
	 * 40.
	 */
	protected void submoveSpinAndIncap() {
		if(rate_of_spin >= 1.0) {
			if(rotation_locked)
				rate_of_spin = 0.0f;
			rotation_degrees += rate_of_spin;
			// From 10 at the default recovery, the rate falls below 5 after about 28 frames
			// (0.975^28 is about 0.49).
			rate_of_spin -= rate_of_spin / spin_recovery_rate;

			// Above 5 the creature is held incapacitated; the counter is reset to 2 each frame and
			// then decremented, so the lock lasts one frame beyond the fast spin.
			if(rate_of_spin > 5.0f)	//if the spinspeed is too high, then can't move or attack
				remaining_duration_of_incapacitation = 2;
		}

		// Zeroing speed every frame of incapacitation overrides whatever speed other code set
		// earlier.
		if(remaining_duration_of_incapacitation > 0) {
			speed = 0.0f;
			remaining_duration_of_incapacitation--;
		}
	}
	
	protected void submoveNormalizePosition() {
		// Brings rotation into 0 to 360 for values down to -360: -30 becomes 330 and 370 becomes
		// 10.
		rotation_degrees = (rotation_degrees + 360) % 360;

		// BattleRenderer.normalizeMapCoordinates maps the position back into the map; the results
		// are stored back as floats.
		coords = BattleRenderer.normalizeMapCoordinates(new double[] {x_coord, y_coord});
		x_coord = (float)coords[0];
		y_coord = (float)coords[1];
	}

	/**
	 * Counts invisibility down one per frame. At exactly 0 the creature becomes visible and fully
	 * opaque again, which whole-number durations reach.
	 */
	protected void submoveHandleInvis() {
		if(remaining_duration_of_invisibility > 0) {
			remaining_duration_of_invisibility--;
			if(this instanceof BattleCreature_Player) {
				// Only the player fades, multiplying alpha by 0.95 per frame; after 20 frames it
				// is at about 0.36.
				colors[3] *= 0.95;
			}

			if(remaining_duration_of_invisibility == 0.0f) {
				invisible = false;
				colors[3] = 1.0f;
			}
		}
	}

	/**
	 * Per-frame passive effects: ice shield regrowth, guardian winds against projectiles, and
	 * periodic team healing from healing water.
	 */
	protected void submovePassiveAbilities() {
		// Regrows max/2000 per frame, so an empty shield refills in 2000 frames; it is clamped to
		// the range 0 to max_ice_shield.
		ice_shield += max_ice_shield / 2000.0;
		if(ice_shield > max_ice_shield)
			ice_shield = max_ice_shield;
		else if(ice_shield < 0f)
			ice_shield = 0f;
		
		// Every tenth frame, enemy projectiles within guardian_winds units that are not yet slowed
		// are slowed once and marked, so the same projectile is never slowed twice.
		if(guardian_winds > 0) {
			if(BattleRenderer.framecounter % 10 == 0) {
				for(BattleEffect effect: BattleRenderer.battleEffectsList) {
					if(effect.getCreator().getTeam() != team && effect.isProjectile() && !effect.isSlowed()) {
						if(BattleRenderer.calculateDistance(effect.getXCoord(), x_coord, effect.getYCoord(), y_coord) < guardian_winds) {
							// New speed is speed/4 + speed * gaias/4 using the firing creature's
							// Gaia's power: 0 leaves a quarter of the speed, 1 leaves half and 2
							// leaves three quarters.
							effect.setSpeed((effect.getSpeed() / 4f) + effect.getSpeed() * (effect.getCreator().getGaiasPower()/4f));
							BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_GuardianWinds(this, guardian_winds * 1.75f));
							effect.setSlowed(true);
						}
					}
				}
			}
		}
		
		// Every 120 frames, each on-screen teammate other than this creature heals healing_water *
		// 0.5% of its own maxHealth; level 2 gives 1%.
		if(BattleRenderer.framecounter % 120 == 0) {
			if(healing_water > 0) {
				for(i = 0; i < BattleRenderer.teamCreaturesList.get(team).size(); i++)
					if(!BattleRenderer.teamCreaturesList.get(team).get(i).equals(this) &&
							BattleRenderer.teamCreaturesList.get(team).get(i).isOnScreen())
						BattleRenderer.teamCreaturesList.get(team).get(i).heal(healing_water * 0.005 * BattleRenderer.teamCreaturesList.get(team).get(i).getMaxHealth(), new float[] {0.8f, 0.8f, 1f, 1f});
			}
		}
	}

	/**
	 * First every ability recharges by its rate, capped at max charge. Then each sustained
	 * ability, stored as an index into abilityList (-1 when off), fires every getFrequency()
	 * frames, pays getChargeCost(), and switches itself off once its charge is 0 or less.
	 */
	protected void submoveActiveAbilities() {
		for(BattleAbility ability: abilityList) {
			ability.setCurrentCharge(Math.min(ability.getCurrentCharge() + ability.getRechargeRate(), ability.getMaxCharge()));
		}

		try {
			// Poison trail drops one trail effect per firing.
			if(poisonTrail != -1 && BattleRenderer.framecounter % abilityList.get(poisonTrail).getFrequency() == 0) {
				BattleRenderer.battleEffectsList.add(new BattleEffect_Poisontrail(this, abilityList.get(poisonTrail)));
				abilityList.get(poisonTrail).setCurrentCharge(abilityList.get(poisonTrail).getCurrentCharge() - abilityList.get(poisonTrail).getChargeCost());
				if(abilityList.get(poisonTrail).getCurrentCharge() <= 0.0) {
					poisonTrail = -1;
				}
			}
			if(iceWall != -1 && BattleRenderer.framecounter % abilityList.get(iceWall).getFrequency() == 0) {
				// The target point comes from BattleRenderer.pointInPlane measured from
				// PLAYER_Y_OFFSET, is turned into an angle and distance, and is rotated by this
				// creature's heading into world offsets. A point 2 units straight ahead (90
				// degrees, distance 2) with rotation 0 gives offsets (0, 2).
				double angle_to_target = Math.atan2(BattleRenderer.pointInPlane[1] - (0f + BattleRenderer.PLAYER_Y_OFFSET), BattleRenderer.pointInPlane[0]);
				double distance_to_target = Math.sqrt(Math.pow(BattleRenderer.pointInPlane[1] - (0f + BattleRenderer.PLAYER_Y_OFFSET), 2) + Math.pow(BattleRenderer.pointInPlane[0], 2));
				float x_distance_to_target = (float)(Math.cos(Math.toRadians(rotation_degrees) + angle_to_target) * distance_to_target);
				float y_distance_to_target = (float)(Math.sin(Math.toRadians(rotation_degrees) + angle_to_target) * distance_to_target);

				BattleRenderer.battleEffectsList.add(new BattleEffect_IceWall(this, abilityList.get(iceWall), x_coord + x_distance_to_target, y_coord + y_distance_to_target));
				abilityList.get(iceWall).setCurrentCharge(abilityList.get(iceWall).getCurrentCharge() - abilityList.get(iceWall).getChargeCost());
				if(abilityList.get(iceWall).getCurrentCharge() <= 0.0) {
					iceWall = -1;
				}
			}
			// Barrage uses the same polar target but passes the distance and the world angle in
			// radians instead of a position.
			if(barrage != -1 && BattleRenderer.framecounter % abilityList.get(barrage).getFrequency() == 0) {
				double angle_to_target = Math.atan2(BattleRenderer.pointInPlane[1] - (0f + BattleRenderer.PLAYER_Y_OFFSET), BattleRenderer.pointInPlane[0]);
				double distance_to_target = Math.sqrt(Math.pow(BattleRenderer.pointInPlane[1] - (0f + BattleRenderer.PLAYER_Y_OFFSET), 2) + Math.pow(BattleRenderer.pointInPlane[0], 2));

				BattleRenderer.battleEffectsList.add(new BattleEffect_Barrage(this, abilityList.get(barrage), distance_to_target, Math.toRadians(rotation_degrees) + angle_to_target));
				abilityList.get(barrage).setCurrentCharge(abilityList.get(barrage).getCurrentCharge() - abilityList.get(barrage).getChargeCost());
				if(abilityList.get(barrage).getCurrentCharge() <= 0.0) {
					barrage = -1;
				}
			}
			// Telekinesis only spends charge here; when charge runs out it also clears targeting.
			if(usingTelekinesis != -1 && BattleRenderer.framecounter % abilityList.get(usingTelekinesis).getFrequency() == 0) {
				abilityList.get(usingTelekinesis).setCurrentCharge(abilityList.get(usingTelekinesis).getCurrentCharge() - abilityList.get(usingTelekinesis).getChargeCost());
				if(abilityList.get(usingTelekinesis).getCurrentCharge() <= 0.0) {
					usingTelekinesis = -1;
					targeting = -1;
				}
			}

		}
		catch(ArrayIndexOutOfBoundsException err) {
			// Covers a stored index that is not a valid position in abilityList; the remaining
			// sustained abilities are skipped for this frame.
			System.out.println("poisontrail etc tried to call on a button id that doesn't exist");
		}
	}

	/**
	 * Momentum moves the creature along momentum_direction and then decays geometrically. From 0.1
	 * at a rate of 0.96 it travels about 0.1 / (1 - 0.96) = 2.5 units in total and is cut to 0
	 * after about 113 frames.
	 */
	protected void submoveHandleMomentum() {
		if(momentum_magnitude > 0f) {
			momentum_x = Math.cos(Math.toRadians(momentum_direction)) * momentum_magnitude;
			momentum_y = Math.sin(Math.toRadians(momentum_direction)) * momentum_magnitude;
			x_coord += momentum_x;
			y_coord += momentum_y;
			momentum_magnitude *= momentum_recovery_rate;

			// Zeroing below 0.001 ends the decay, so the position stops changing by tiny amounts.
			if(momentum_magnitude < 0.001)
				momentum_magnitude = 0f;
		}
	}
	
	/**
	 * Water passive levels copied from learned_abilities by setPassiveEffects; 0 means the passive
	 * is absent.
	 */
	protected int amphibious;
	protected int water_mirror;
	protected int healing_water;
	protected int rebirth;
	protected boolean rebirthUsed;
	protected int lord_of_the_deep;
	
	/**
	 * A non-zero identifier turns on the status messages in BattleStatusList.
	 */
	protected int identifier = 0;
	/**
	 * Position of this creature in the list shared over the network; it is included in every
	 * message this class writes.
	 */
	protected int sharedCreaturesListIndex = -1;
	
	/**
	 * Holds the first value passed to setBravery; -1 until then.
	 */
	protected int originalBravery = -1;
	
	protected int proximityCounter;
	/**
	 * Upper bound on the search radius in chooseTarget; only creatures strictly closer than this
	 * can be chosen.
	 */
	protected int attack_range = 100;
	protected int intimidation = 0;
	/**
	 * Hook run after every obstacle collision; it does nothing here.
	 */
	protected void onPostCollide(BattleObstacle obstacle) {}

	/**
	 * Ends every status with setFinished(true, false) and onFinished(), releases this creature's
	 * own target, and makes each NPC that was targeting it re-evaluate. It credits the player with
	 * a defeat, and with experience when experience_value is non-zero, when this creature was not
	 * on the player's team.
	 */
	public void onFinished() {
		for(BattleStatus status: statuses) {
			status.setFinished(true, false);
			status.onFinished();
		}

		if(target_enemy != null)
			target_enemy.removeTargetedBy(this);
		for(BattleCreature creature: targetedByList) {
			if(BattleCreature_NPC.class.isAssignableFrom(creature.getClass()))
				((BattleCreature_NPC)creature).forceAIReevaluate();
		}
		
		if(this.team != BattleRenderer.player.getTeam()) {
			BattleRenderer.player.incrementEnemiesDefeated();

			if(experience_value != 0) {
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Text(1, x_coord, y_coord, (float)(width * 0.8), 40));
				BattleRenderer.player.addEarnedExperience(experience_value);
			}
		}
	}
	
	/**
	 * Each wing array is assigned exactly once, in the constructor's wing-set branches, with one
	 * entry per possible wing set.
	 */
	protected final float[] wingAttachOffset;
	protected final float[] wingsZRotation;
	protected final float[] wingSeparation;
	protected final boolean[] drawWingSet;
	/**
	 * Draws only while onScreen and not invisible, and returns whether it drew. The view is placed
	 * relative to the player: the player's offset and inverse rotation come first, then this
	 * creature's distance from the player (wrapped across the map edge when needed), its own
	 * rotations and its scale.
	 */
	public boolean draw(GL10 gl) {
		boolean drawn = false;
			
		if(onScreen && !invisible) {
			player_x_coord = BattleRenderer.player.getXCoord();
			player_y_coord = BattleRenderer.player.getYCoord();

			x_distance = Math.abs(player_x_coord - x_coord);
			y_distance = Math.abs(player_y_coord - y_coord);

			// Runs before glLoadIdentity, so any matrix change made in preDraw is discarded; only
			// other GL state carries over.
			preDraw(gl);

			gl.glLoadIdentity();
			gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
			gl.glTranslatef(0f, BattleRenderer.PLAYER_Y_OFFSET, 0f);
			// Rotating by the inverse of the player's heading keeps the view aligned to the
			// player's facing.
			gl.glRotatef((float) (360.0 - BattleRenderer.player.getRotation()), 0f, 0f, 1f);

			// cross_wrap_x_translate is the distance across the map edge: the player's gap to its
			// edge plus the creature's gap to the opposite edge, signed toward the player's side.
			player_x_sign = Math.signum(player_x_coord);
			cross_wrap_x_translate = player_x_sign * (BattleRenderer.MAP_SIZE/2f - Math.abs(player_x_coord)) +
					player_x_sign * (BattleRenderer.MAP_SIZE/2f - Math.abs(x_coord));
			// The determiner is 1 once the axis distance reaches MAP_SIZE - 5, and 0 below that.
			// When it is 1, final_x_translate reduces to cross_wrap_x_translate. If MAP_SIZE is
			// 100, player x 48 and creature x -49, the distance is 97, so the determiner is 1 and
			// the translate is 2 + 1 = 3, drawing the creature 3 units beyond the edge.
			cross_wrap_x_determiner = (int)(x_distance / (BattleRenderer.MAP_SIZE - 5f));
			final_x_translate = (float)(x_coord - player_x_coord + cross_wrap_x_determiner * (player_x_coord - x_coord + cross_wrap_x_translate));
				

			player_y_sign = Math.signum(player_y_coord);
			cross_wrap_y_translate = player_y_sign * (BattleRenderer.MAP_SIZE/2f - Math.abs(player_y_coord)) +
					player_y_sign * (BattleRenderer.MAP_SIZE/2f - Math.abs(y_coord));
			cross_wrap_y_determiner = (int)(y_distance / (BattleRenderer.MAP_SIZE - 5f));
			final_y_translate = (float)(y_coord - player_y_coord + cross_wrap_y_determiner * (player_y_coord - y_coord + cross_wrap_y_translate));

			// z of -4 places the creature in front of the camera.
			gl.glTranslatef(final_x_translate, final_y_translate, -4f);

			gl.glRotatef(rotation_degrees, 0f, 0f, 1f);
			gl.glRotatef(rotation_degrees_x, 1f, 0f, 0f);
			gl.glScalef(scale_factor, scale_factor, 1f);

			// Runs with the creature's full transform already applied, just before the body
			// texture is bound.
			preDraw2(gl);
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(textureNumber).texture[0]);
			quad.draw(gl);

			drawWings(gl);

			drawHealthBar(gl);
			
			drawn = true;
		}
		return drawn;
	}

	/**
	 * Extension points for subclasses; both are empty here.
	 */
	protected void preDraw(GL10 gl) {}
	protected void preDraw2(GL10 gl) {}
	
	/**
	 * For each enabled wing set, draws three quads: the right wing, the mirrored left wing base
	 * followed by its tip, and the right tip. The outer push and pop return the body matrix
	 * unchanged, so drawHealthBar can rely on it.
	 */
	protected void drawWings(GL10 gl) {
		gl.glPushMatrix();
		for(i = 0; i < drawWingSet.length; i++) {
			if(drawWingSet[i]) {
				gl.glPushMatrix();
				// Cancels the body scale first so the wing rotations are not distorted by it, then
				// rescales by scale_factor * wingScaleFactor.
				gl.glScalef(1f/scale_factor, 1/scale_factor, 1f);
				gl.glRotatef(cosmeticXRotation, 1f, 0f, 0f);
				gl.glRotatef(wingsZRotation[i], 0f, 0f, 1f);
				gl.glRotatef(wingAngle, 0f, 1f, 0f);
				gl.glScalef(scale_factor * wingScaleFactor[i], scale_factor * wingScaleFactor[i], 1f);
				gl.glTranslatef(-wingBasicXTranslate / wingScaleFactor[i] - wingSeparation[i], wingAttachOffset[i], 0f);
				// Texture binding follows draw order: the base texture serves the right wing and
				// the left base, the tip texture is bound before the left tip and is still bound
				// for the right tip. Reordering these blocks changes which texture each quad gets.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[0]).texture[0]);
				quad.draw(gl);				
				gl.glPopMatrix();
				//wing base
				gl.glPushMatrix();
				gl.glScalef(1f/scale_factor, 1/scale_factor, 1f);
				gl.glRotatef(cosmeticXRotation, 1f, 0f, 0f);
				gl.glRotatef(-wingsZRotation[i], 0f, 0f, 1f);
				gl.glRotatef(-wingAngle, 0f, 1f, 0f);
				// A negative x scale mirrors the left wing, and its rotations are negated so it
				// moves as a mirror of the right wing.
				gl.glScalef(scale_factor * -wingScaleFactor[i], scale_factor * wingScaleFactor[i], 1f);
				gl.glTranslatef(wingBasicXTranslate / -wingScaleFactor[i] - wingSeparation[i], wingAttachOffset[i], 0f);
				quad.draw(gl, true);
				//wing tip
				gl.glScalef(1f/(scale_factor * -wingScaleFactor[i]), 1f/(scale_factor * wingScaleFactor[i]), 1f);
				// The tip hinges on the base's transform: the scale is undone, the tip is turned
				// by wingtipAngle, rescaled, and shifted one unit along -x in wing space.
				gl.glRotatef(-wingtipAngle, 0f, 1f, 0f);
				gl.glScalef(scale_factor * -wingScaleFactor[i], scale_factor * wingScaleFactor[i], 1f);
				gl.glTranslatef(-1f, 0f, 0f);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, BattleRenderer.getTexture(wingTextureNumber[1]).texture[0]);
				quad.draw(gl, true);
				gl.glPopMatrix();
				//wingtip
				gl.glPushMatrix();
				gl.glScalef(1f/scale_factor, 1/scale_factor, 1f);
				gl.glRotatef(cosmeticXRotation, 1f, 0f, 0f);
				gl.glRotatef(wingsZRotation[i], 0f, 0f, 1f);
				gl.glRotatef(wingAngle, 0f, 1f, 0f);
				gl.glScalef(scale_factor * wingScaleFactor[i], scale_factor * wingScaleFactor[i], 1f);
				gl.glTranslatef(-wingBasicXTranslate / wingScaleFactor[i] - wingSeparation[i], wingAttachOffset[i], 0f);
				gl.glScalef(1f/(scale_factor * wingScaleFactor[i]), 1f/(scale_factor * wingScaleFactor[i]), 1f);
				gl.glRotatef(wingtipAngle, 0f, 1f, 0f);
				gl.glScalef(scale_factor * wingScaleFactor[i], scale_factor * wingScaleFactor[i], 1f);
				gl.glTranslatef(-1f, 0f, 0f);
				quad.draw(gl);
				gl.glPopMatrix();
			}
		}
		// Restores the body matrix pushed at the start.
		gl.glPopMatrix();
	}

	/**
	 * Drawn only while damaged, as a flat bar (texture 0) in the team colour whose length is
	 * health_ratio * width in the body's scaled space; 30 of 120 health gives a ratio of 0.25.
	 */
	protected void drawHealthBar(GL10 gl) {
		gl.glPushMatrix();
		if(currentHealth < maxHealth) {
			health_ratio = Math.max(currentHealth/maxHealth, 0f);

			// Cancels the creature's rotation and the player's view rotation, so the bar's z
			// orientation does not follow either heading.
			gl.glRotatef((float)(360f - rotation_degrees + BattleRenderer.player.getRotation()), 0f, 0f, 1f);
			gl.glTranslatef(0f, (float)(width/2f), 0f);
			gl.glScalef(health_ratio * width, 0.04f, 1f);
			gl.glColor4f(team, 1-team, 0f, 1f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			quad.draw(gl);
		}
		gl.glPopMatrix();
	}
	
	public float[] getWingSeparation() {
		return wingSeparation;
	}
	
	public float[] getWingAttachOffset() {
		return wingAttachOffset;
	}
	
	public boolean[] shouldDrawWings() {
		return drawWingSet;
	}
	
	public float[] getWingsZRotation() {
		return wingsZRotation;
	}
	
	public float getCosmeticXRotation() {
		return cosmeticXRotation;
	}
	
	public float getCosmeticYOffset() {
		return cosmeticYOffset;
	}

	/**
	 * Dragon.calculateDragonColors returns 0 to 255 values, which are scaled to 0 to 1; alpha is
	 * left as it is.
	 */
	protected void setColors() {
		int[] colors_int = Dragon.calculateDragonColors(affinity);
		colors[0] = colors_int[0] / 255f;
		colors[1] = colors_int[1] / 255f;
		colors[2] = colors_int[2] / 255f;
	}

	public float getXCoord() {
		return x_coord;
	}
	public float getYCoord() {
		return y_coord;
	}
	public void setXCoord(float x) {
		x_coord = x;
	}
	public void setYCoord(float y) {
		y_coord = y;
	}
	public float getWidth() {
		return width;
	}
	public ArrayList<Integer> getNecessaryTextures() {
		return necessaryTextures;
	}
	public void changeCoordsByAmount(float x_amount, float y_amount) {
		x_coord += x_amount;
		y_coord += y_amount;
	}
	/**
	 * Adds the push as a vector to the current momentum. 0.1 at 0 degrees plus 0.1 at 90 degrees
	 * gives (0.1, 0.1), which is about 0.141 at 45 degrees.
	 */
	public void applyMomentum(float magnitude, float direction_degrees) {
		double resultingx = Math.cos(Math.toRadians(momentum_direction)) * momentum_magnitude + Math.cos(Math.toRadians(direction_degrees)) * magnitude;
		double resultingy = Math.sin(Math.toRadians(momentum_direction)) * momentum_magnitude + Math.sin(Math.toRadians(direction_degrees)) * magnitude;
		momentum_magnitude = (float) Math.sqrt(Math.pow(resultingx, 2) + Math.pow(resultingy, 2));
		momentum_direction = (float) Math.toDegrees(Math.atan2(resultingy, resultingx));
	}
	public double getRotation() {
		return rotation_degrees;
	}
	public void setRotation(float rotation) {
		rotation_degrees = rotation;
	}
	public boolean isOnScreen() {
		return onScreen;
	}
	public void setOnScreen(boolean on) {
		onScreen = on;
	}
	public Quad getQuad() {
		return quad;
	}

	/**
	 * Applies a status with no source, so water mirror cannot reflect it.
	 */
	public boolean applyStatus(BattleStatus status) {
		return applyStatus(null, status);
	}
	
	/**
	 * A frozen shell blocks every status. With a known source, water mirror may send the status
	 * back to that source, which can reflect it again. Otherwise the status lands with probability
	 * (chance - resistance for its type) percent: chance 60 against resistance 20 lands on rolls 0
	 * to 39, which is 40%.
	 */
	public boolean applyStatus(BattleCreature applyingCreature, BattleStatus status) {
		boolean applied = false;
		if(!frozenshell) {
			if(applyingCreature != null && randomgenerator.nextInt(100) < water_mirror * 15)	//reflect the status back to its source
				applyingCreature.applyStatus(this, status);
			else if(randomgenerator.nextInt(100) < (status.getChance() - status_resistance[status.getType()])) {
				// Only one status per type is kept. A new one replaces the existing one only if
				// |duration / frequency * damage| is larger: 600/60*5 = 50 against an existing
				// 300/60*8 = 40 wins, and an equal or weaker status is rejected.
				boolean type_exists = false;
				BattleEffect status_animation = new BattleEffect();
				for(BattleStatus existing_status: statuses) {
					if(existing_status.getType() == status.getType()) {
						if(Math.abs((float)status.getDuration() / status.getFrequency() * status.getDamage()) >
								Math.abs((float)existing_status.getDuration() / existing_status.getFrequency() * existing_status.getDamage())) {
							// The old status is marked finished and superseded and stays in the
							// list until submoveHandleStatuses removes it; its animation is reused
							// for the replacement.
							existing_status.setFinished(true, true);
							type_exists = true;
							status_animation = existing_status.getStatusAnimation();
						}
						else {
							return applied;
						}
						break;
					}
				}

				if(!type_exists) {
					if(status.getType() == 0)
						status_animation = new BattleEffect_Minor_Poisonstatus(this, -1);
					else if(status.getType() == 1)
						status_animation = new BattleEffect_Minor_Slow(this, -1);
					else if(status.getType() == 3)
						status_animation = new BattleEffect_Minor_Shock(this, -1);
					else if(status.getType() == 2)
						status_animation = new BattleEffect_Minor_Daze(this, -1);
					else if(status.getType() == 4)
						status_animation = new BattleEffect_Minor_Blind(this, -1);
					else if(status.getType() == 6) {
						// Type 6 never lands on the player, and no animation is created for it.
						if(this instanceof BattleCreature_Player)
							return applied;
						status_animation = new BattleEffect_Minor_Confuse(this, -1);
					}
					else
						status_animation = new BattleEffect_Minor_Burning(this, -1);
					BattleRenderer.battleEffectsMinorList.add(status_animation);
				}


				// A copy goes into the list, so the caller's instance can be reused; onSet
				// receives the animation that was chosen.
				BattleStatus new_status = status.copy();
				statuses.add(new_status);
				new_status.onSet(this, status_animation);
				
				applied = true;
			}
		}
		return applied;
	}
	
	/**
	 * Unlike applyStatus, this ignores frozen shell, chance, resistance and existing statuses of
	 * the same type, and stores the given instance rather than a copy; type 6 is still refused for
	 * the player.
	 */
	public void addStatusDirectly(BattleStatus status) {
		BattleEffect status_animation = new BattleEffect();
		if(status.getType() == 0)
			status_animation = new BattleEffect_Minor_Poisonstatus(this, -1);
		else if(status.getType() == 1)
			status_animation = new BattleEffect_Minor_Slow(this, -1);
		else if(status.getType() == 3)
			status_animation = new BattleEffect_Minor_Shock(this, -1);
		else if(status.getType() == 2)
			status_animation = new BattleEffect_Minor_Daze(this, -1);
		else if(status.getType() == 4)
			status_animation = new BattleEffect_Minor_Blind(this, -1);
		else if(status.getType() == 6) {
			if(this instanceof BattleCreature_Player)
				return;
			status_animation = new BattleEffect_Minor_Confuse(this, -1);
		}
		else
			status_animation = new BattleEffect_Minor_Burning(this, -1);
		BattleRenderer.battleEffectsMinorList.add(status_animation);
		statuses.add(status);
		status.onSet(this, status_animation);
	}

	/**
	 * Works through the reactions in a fixed order and returns the damage dealt, which is 0 under
	 * a frozen shell. source must be non-null. Example: 100 with 20% resistance becomes 80; an
	 * affinity of 0.5 cuts it to 60; a 25-point ice shield with a source Gaia's power of 0 leaves
	 * 35 and drops the shield to 0.
	 */
	public double damage(BattleCreature source, double d, int element, int type) {
		double dealt = 0;
		if(frozenshell) {
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Text(4, x_coord, y_coord, width * 0.8f, 20));
		}
		else {
			// Blocking removes blocking% of the hit, or blocking/(gaias * 2)% against a source
			// with Gaia's power: blocking 30 removes 30% against power 0 and 15% against power 1.
			if(blocking > 0) {
				if(source.getGaiasPower() != 0)
					d -= (blocking / (source.getGaiasPower() * 200.0) * d);
				else
					d -= (blocking / 100.0 * d);
				BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Text(4, x_coord, y_coord, width * 0.8f, 20));
			}
			
			// Chance is 33.4% per empathic unity level against a roll of 0 to 99: level 1 succeeds
			// on 34 of 100 rolls and level 3 always succeeds. It re-centres affinity at 0.66
			// toward the element that hit, and only for elements below 6.
			if(empathic_unity > 0 && element < 6 && 33.4 * empathic_unity > randomgenerator.nextInt(100))
				setAffinities(Dragon.calculateElementalAffinity(Element.getX(element) * 0.66, Element.getY(element) * 0.66));
			
			// Resistance comes off before affinity, so the two reductions multiply rather than
			// add.
			d -= elemental_resistance[element] / 100.0 * d;
			damage = (float)(d - affinity[element] / 2.0 * d);
			
			
			// The shield loses damage * (1 + source Gaia's power), so a source with power 1 drains
			// it twice as fast; neither value goes below 0.
			if(ice_shield > 0f) {
				double shield_reduction = damage + damage * source.getGaiasPower();
				damage -= ice_shield;
				ice_shield -= shield_reduction;
				
				if(damage < 0.0)
					damage = 0.0;
				if(ice_shield < 0f)
					ice_shield = 0f;
			}
			
			// Poison blood triggers on poisonblood * 11% of hits and poisons each enemy whose
			// circle touches this one (centre distance no more than the sum of the half widths).
			if(poisonblood > 0 && randomgenerator.nextInt(100) < poisonblood * 11)
				for(BattleCreature creature: BattleRenderer.battleCreaturesList) {
					if(creature.getTeam() != team) {
						if(BattleRenderer.calculateDistance(creature.getXCoord(), x_coord, creature.getYCoord(), y_coord) <= width / 2f + creature.getWidth() / 2f)
							creature.applyStatus(this, new BattleStatus(0, this, 100 + 5 * learned_abilities[9], poisonblood + 4 + learned_abilities[8], 600 + 60 * learned_abilities[7] , 60, 0));
					}
				}
			
			if(shadowmaster > 0 && randomgenerator.nextInt(100) < shadowmaster * 3)
				BattleRenderer.battleEffectsList.add(new BattleEffect_ShadowCloak(this, new BattleAbility(this, 3, 99, shadowmaster, null)));
			
			// An attacker with numbing drains 20% of max charge from each of this creature's
			// abilities, stopping at 0, on numbing * 11% of hits.
			if(source.getNumbing() > 0 && randomgenerator.nextInt(100) < source.getNumbing() * 11) {
				for(BattleAbility ability: abilityList) {
					double reduced_charge = ability.getCurrentCharge() - (0.2f * ability.getMaxCharge());
					if(reduced_charge < 0.0)
						reduced_charge = 0;
					ability.setCurrentCharge(reduced_charge);
				}
			}
			
			// Impervious caps a single hit at (6 - level) * 5% of maxHealth: level 3 caps it at
			// 15%.
			if(impervious > 0)
				if((6 - impervious) * 0.05 * maxHealth < damage)
					damage = (6 - impervious) * 0.05f * maxHealth;
			
			if(inky_defense > 0)
				source.applyStatus(this, new BattleStatus(4, this, 10 * inky_defense, 50, 240, 60, 0));
			
			// Only type-1 hits trigger crystalline hide and frozen blood. The reflected damage is
			// sent as type 0, so it does not trigger the attacker's own type-1 reactions in turn.
			if(type == 1) {
				if(crystalline_hide > 0)
					source.damage(this, (float)(learned_abilities[66] / 6.0 * d), 4, 0);
				if(frozen_blood > 0)
					source.applyStatus(this, new BattleStatus(1, this, 10 * frozen_blood, 10, 300, 60, 4));
					
			}
			
			// The starfish shield halves the hit and adds the halved amount to an int total; the
			// compound assignment truncates, so 10 + 7.8 stores 17.
			if(starfishShield) {
				damage *= 0.5;
				starfishShieldDamage += damage;
			}
			
		
			if(lord_of_the_deep > 0 && randomgenerator.nextInt(100) < lord_of_the_deep * 5)
				BattleRenderer.battleEffectsList.add(new BattleEffect_Piranha(this, new BattleAbility(this, 106, 99, lord_of_the_deep, null), x_coord, y_coord, 0f, true));
			
			
			// Health may go negative here; submoveHandleHealthAndDying clamps it to 0 on the next
			// move().
			currentHealth -= damage;
			
			// A fully absorbed hit still shows floating text.
			if(damage == 0)
				new BattleEffect_Minor_Text(4, x_coord, y_coord, width * 0.8f, 20).addToMinorList();
			
			dealt = damage;
		}
		return dealt;
	}

	/**
	 * Reduced form used without a source: only resistance and affinity apply, with no reactions,
	 * shields or return value.
	 */
	public void damage(float d, int element) {
		d -= d * (elemental_resistance[element] / 100.0);
		damage = (float)(d - affinity[element] / 2.0 * d);
		currentHealth -= damage;
	}

	public void heal(double h) {
		currentHealth += h;
		if(currentHealth > maxHealth)
			currentHealth = maxHealth;
	}

	/**
	 * Same capped heal as above, plus a healing effect in the given colours.
	 */
	public void heal(double h, float[] colors) {
		currentHealth += h;
		if(currentHealth > maxHealth)
			currentHealth = maxHealth;
		
		BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Healing(this, colors));
	}
	
	public boolean isFinished() {
		return finished;
	}
	public boolean isTargetable() {
		return targetable;
	}
	public void setTargetable(boolean b) {
		targetable = b;
	}
	public void setSpeed(float s) {
		speed = s;
	}
	public double getSpeed() {
		return speed;
	}
	public void changeMaxSpeed(float change) {
		maxSpeed += change;
	}

	/**
	 * Passive ability ids; -1 marks an empty slot.
	 */
	protected int[] passive_abilities;
	/**
	 * Shared loop counter used by setPassiveEffects, submoveHandleHealthAndDying,
	 * submovePassiveAbilities and drawWings; none of them may call another of these from inside
	 * its loop.
	 */
	protected int i = 0;
	/**
	 * Runs once from the constructor. It appends each passive's textures and copies its level from
	 * learned_abilities into the matching field. The additive cases (10, 36, 37, 52, 53, 80 and
	 * 81) would stack if it ran again.
	 */
	protected void setPassiveEffects() {
		for(i = 0; i < passive_abilities.length; i++) {
			// The range check keeps -1 and out-of-range ids from indexing
			// BattleAbility.NECESSARY_TEXTURES.
			if(passive_abilities[i] >= 0 && passive_abilities[i] < BattleAbility.NECESSARY_TEXTURES.length)
				for(int j = 0; j < BattleAbility.NECESSARY_TEXTURES[passive_abilities[i]].length; j++)
					necessaryTextures.add(BattleAbility.NECESSARY_TEXTURES[passive_abilities[i]][j]);

			switch(passive_abilities[i]) {
				case 49:
					regen_rate = (float)(0.002 * learned_abilities[49]);
				break;
	
				case 10:
					// Three points of dodge per level.
					base_dodge_rate += learned_abilities[10] * 3;
					dodge_rate = base_dodge_rate;
				break;
	
				case 81:
					// Level 2 lowers momentum recovery from 0.96 to 0.76, so pushes die out
					// faster.
					momentum_recovery_rate -= 0.1f * learned_abilities[81];
				break;
	
				case 80:
					// The increase is truncated to a whole number: level 2 on 155 maxHealth adds
					// 15, and health is refilled to the new maximum.
					maxHealth += (int)(maxHealth * 0.05 * learned_abilities[80]);
					currentHealth = maxHealth;
				break;
	
				case 53:
					for(int j = 0; j < elemental_resistance.length; j++)
						elemental_resistance[j] += learned_abilities[53] * 2;
				break;	
	
				case 52:
					for(int j = 0; j < status_resistance.length; j++)
						status_resistance[j] += learned_abilities[52] * 10;
				break;	
	
				case 36:
					// Level 2 gives a backward speed of 0.01 and lowers the spin divisor from 40
					// to 34, so spins slow down faster.
					backwardSpeed = 0.005f * learned_abilities[36];
					spin_recovery_rate -= learned_abilities[36] * 3;
				break;
				
				case 83:
					gaias_power = learned_abilities[83];
				break;
				
				case 108:
					amphibious = learned_abilities[108];
				break;
				
				case 109:
					water_mirror = learned_abilities[109];
				break;
				
				case 110:
					inky_defense = learned_abilities[110];
				break;
				
				case 111:
					healing_water = learned_abilities[111];
				break;
				
				case 112:
					rebirth = learned_abilities[112];
				break;
				
				case 113:
					lord_of_the_deep = learned_abilities[113];
				break;
				
				case 37:
					// Applied after acceleration was set in the constructor, so acceleration keeps
					// its value from before this bonus.
					maxSpeed += 0.004 * learned_abilities[37];
				break;
				
				case 63:
					winters_hold = learned_abilities[63];
				break;
				
				case 64:
					crystalize = learned_abilities[64];
				break;
				
				case 65:
					numbing = learned_abilities[65];
				break;
				
				case 99:
					empathic_unity = learned_abilities[99];
				break;
				
				case 82:
					impervious = learned_abilities[82];
				break;
				
				case 27:
					pyrokinesis = learned_abilities[27];
				break;
				
				case 40:
					guardian_winds = learned_abilities[40];
				break;
				
				case 13:
					shadowmaster = learned_abilities[13];
				break;
				
				case 11:
					poisonblood = learned_abilities[11];
				break;
				
				case 66:
					crystalline_hide = learned_abilities[66];
				break;
				
				case 67:
					frozen_blood = learned_abilities[67];
				break;
				
				// The shield holds 40 per frigid soul level and starts full: level 2 gives 80.
				case 69:
					frigid_soul = learned_abilities[69];
					max_ice_shield = frigid_soul * 40;
					ice_shield = max_ice_shield;
				break;
				
				case 98:
					pure_hope = learned_abilities[98];
				break;
			}
		}
	}
	
	public BattleAbility getAbility(int index) {
		return abilityList.get(index);
	}
	
	/**
	 * Appends the ability and its textures without removing duplicates. Ability 90 also turns on
	 * mimic and records the ability's position (the last index) and its level.
	 */
	public void addAbility(BattleAbility a) {
		abilityList.add(a);
		for(int i = 0; i < a.getNecessaryTextures().length; i++) {
			necessaryTextures.add(a.getNecessaryTextures()[i]);
		}

		if(a.getIndex() == 90) {
			mimic = true;
			mimicAbilityNumber = abilityList.size()-1;
			mimicLevel = a.getLevel();
		}
	}

	protected boolean mimic = false;
	protected int mimicAbilityNumber = -1;
	protected int mimicLevel = -1;
	
	public CopyOnWriteArrayList<BattleAbility> getAbilityList() {
		return abilityList;
	}

	public void setFireBreathing(int breathing) {
		firebreathing = breathing;
	}
	public void setGloomBreathing(int breathing) {
		gloombreathing = breathing;
	}
	public void setLightningBreathing(int breathing) {
		lightningbreathing = breathing;
	}
	public void setFrostBreathing(int breathing) {
		frostbreathing = breathing;
	}
	public int isFireBreathing() {
		return firebreathing;
	}
	public int isGloomBreathing()	{
		return gloombreathing;
	}
	public int isLightningBreathing()	{
		return lightningbreathing;
	}
	public int isFrostBreathing()	{
		return frostbreathing;
	}
	public float getColor(int id) {
		return colors[id];
	}
	public void setColor(int id, float magnitude) {
		colors[id] = magnitude;
	}
	public void setMaxHealth(int health) {
		maxHealth = health;
	}
	public float getMaxHealth() {
		return maxHealth;
	}
	public float getCurrentHealth() {
		return currentHealth;
	}
	public void setCurrentHealth(float h) {
		currentHealth = h;
	}
	public void setRotationLock(boolean locked) {
		rotation_locked = locked;
	}

	public boolean isRotationLocked() {
		return rotation_locked;
	}
	public void setSpinning(float rate) {
		rate_of_spin = rate;
	}
	public float getSpinRate() {
		return rate_of_spin;
	}
	/**
	 * The countdown ends invisibility in submoveHandleInvis only when it reaches exactly 0.
	 */
	public void setInvisibility(boolean yes, float duration) {
		invisible = yes;
		remaining_duration_of_invisibility = duration;
	}
	public void setIncapacitated(int duration) {
		remaining_duration_of_incapacitation = duration;
	}
	public int isIncapacitated() {
		return remaining_duration_of_incapacitation;
	}
	public boolean isInvisible() {
		return invisible;
	}
	public float getInvisibilityDuration() {
		return remaining_duration_of_invisibility;
	}
	public void alterInvisibilityDuration(float amount) {
		remaining_duration_of_invisibility += amount;
	}
	public double[] getAffinities() {
		return affinity;
	}

	public void setAffinities(double[] affin) {
		setAffinities(affin, true);
	}
	/**
	 * Copies the first affin.length entries (at most 10), picks the strictly greatest positive one
	 * as bestElement with the first taking ties, may send the new values, and recolours. [0.2,
	 * 0.5, 0.5] gives bestElement 1.
	 */
	public void setAffinities(double[] affin, boolean transmitToOtherDevice) {
		int i;
		for(i = 0; i < affin.length; i++)
			affinity[i] = affin[i];

		double greatest = 0.0;
		for(i = 0; i < affinity.length; i++) {
			if(affinity[i] > greatest) {
				bestElement = i;
				greatest = affinity[i];
			}
		}

		// In multiplayer mode, sends all ten affinities with this creature's shared index as a
		// "28;" message unless the caller opts out.
		if(BattleRenderer.multiplayer_mode != -1 && transmitToOtherDevice) {
			String affinityString = new String();
			for(i = 0; i < affinity.length; i++)
				affinityString += affinity[i] + ";";
			BattleRenderer.mBluetoothService.write(("28;" + sharedCreaturesListIndex + ";" + affinityString).getBytes());
		}
		
		setColors();
	}
	
	public int getBestElement() {
		return bestElement;
	}
	
	public float getMaxSpeed() {
		return maxSpeed;
	}
	
	public int getNumberOfAbilities() {
		return abilityList.size();
	}
	public float getScaleFactor() {
		return scale_factor;
	}
	public void setScaleFactor(float scale) {
		scale_factor = scale;
	}
	public boolean isDying() {
		return dying;
	}
	public void setTargeting(int b) {
		targeting = b;
	}
	public int isTargeting() {
		return targeting;
	}
	/**
	 * Index of the active breathing ability, or -1 when not breathing.
	 */
	protected int firebreathing = -1, gloombreathing = -1, lightningbreathing = -1, frostbreathing = -1;
	/**
	 * Sustained abilities stored as positions in abilityList and processed by
	 * submoveActiveAbilities; -1 means off.
	 */
	protected int poisonTrail = -1, iceWall = -1, barrage = -1, compel = -1;
	protected int jets;
	protected int psychicblades;
	protected int blocking;
	protected int poisonblood, shadowmaster, winters_hold, crystalize, numbing, crystalline_hide, frozen_blood,
			impervious, pyrokinesis, guardian_winds, frigid_soul, gaias_power, empathic_unity, pure_hope;
	/**
	 * Current and maximum ice shield; damage() spends the current value and
	 * submovePassiveAbilities regrows it.
	 */
	protected float ice_shield = 0f, max_ice_shield = 0f;
	protected int inky_defense;
	protected boolean frozenshell, charging_ray;
	/**
	 * Running total of damage taken under the starfish shield, reset by resetStarfishShieldDamage.
	 */
	protected int starfishShieldDamage;
	protected boolean starfishShield;
	public void setPoisonTrail(int trail) {
		poisonTrail = trail;
	}
	public int isTrailingPoison() {
		return poisonTrail;
	}
	public int getCunning() {
		return cunning;
	}
	public int getDodgeRate() {
		return dodge_rate;
	}
	
	public void setDodgeRate(int rate) {
		dodge_rate = rate;
	}
	public int getTeam() {
		return team;
	}
	/**
	 * Returns 0 only when team is 1; any other team value, including -1 and 0, returns 1.
	 */
	public int getOtherTeam() {
		return (team != 0 && team == 1) ? 0 : 1;
	}
	public void setTeam(int t) {
		setTeam(t, true);
	}
	
	/**
	 * The field is always updated, but list membership and the "30;" message change only for a
	 * creature already in battleCreaturesList. It joins its new team's list once and leaves the
	 * other, so t must be 0 or 1.
	 */
	public void setTeam(int t, boolean transmitToOtherDevice) {
		team = t;
		if(BattleRenderer.battleCreaturesList.contains(this)) {
			if(!BattleRenderer.teamCreaturesList.get(team).contains(this))
				BattleRenderer.teamCreaturesList.get(team).add(this);
			BattleRenderer.teamCreaturesList.get(getOtherTeam()).remove(this);
			
			if(BattleRenderer.multiplayer_mode != -1 && transmitToOtherDevice)
				BattleRenderer.mBluetoothService.write(("30;" + sharedCreaturesListIndex + ";" + team + ";").getBytes());
		}
	}
	public int getExperienceValue() {
		return experience_value;
	}
	public void setExperienceValue(int experience) {
		experience_value = experience;
	}
	public int getEnemiesDefeated() {
		return enemies_defeated;
	}
	public void incrementEnemiesDefeated() {
		enemies_defeated++;
	}
	public int getEarnedExperience() {
		return earned_experience;
	}
	public void addEarnedExperience(int experience) {
		earned_experience += experience;
	}
	public void setFinished(boolean b) {
		finished = b;
	}
	public CopyOnWriteArrayList<BattleStatus> getStatuses() {
		return statuses;
	}

	public void setMaxSpeed(double speed) {
		maxSpeed = (float)speed;
	}
	public int getElementalResistance(int element) {
		return elemental_resistance[element];
	}
	public void setElementalResistance(int element, int amount) {
		elemental_resistance[element] = amount;
	}
	
	public void setElementDamageBonus(int[][] bonus) {
		for(int i = 0; i < bonus.length; i++)
			for(int j = 0; j < bonus[i].length; j++)
				element_damage_bonus[i][j] = bonus[i][j];
	}
	public void setElementRechargeBonus(int[] bonus) {
		for(int i = 0; i < bonus.length; i++)
			element_recharge_bonus[i] = bonus[i];
	}
	public void setStats(int[] newStats) {
		stats = newStats;
	}
	public int[][] getElementDamageBonus() {
		return element_damage_bonus;
	}
	public int[] getElementRechargeBonus() {
		return element_recharge_bonus;
	}
	
	public int getStarfishShieldDamage() {
		return starfishShieldDamage;
	}
	
	public int[] getStats() {
		return stats;
	}
	public int[] getLearnedAbilities() {
		return learned_abilities;
	}
	public int[] getPassiveAbilities() {
		return passive_abilities;
	}
	protected int[] elemental_resistance = new int[10], status_resistance = new int[7];
	protected int[] learned_abilities = new int[115];
	public void setPoisonBlood(int p) {
		poisonblood = p;
	}
	public void setRegenRate(float rate) {
		regen_rate = rate;
	}
	public float getRegenRate() {
		return regen_rate;
	}
	public float getBackwardSpeed() {
		return backwardSpeed;
	}
	public void setBackwardSpeed(float b) {
		backwardSpeed = b;
	}
	public void setSpinRecoveryRate(int rate) {
		spin_recovery_rate = rate;
	}
	public int getSpinRecoveryRate() {
		return spin_recovery_rate;
	}
	public void setWintersHold(int level) {
		winters_hold = level;
	}
	public int getWintersHold() {
		return winters_hold;
	}
	public void setCrystalize(int level) {
		crystalize = level;
	}
	public int getCrystalize() {
		return crystalize;
	}
	public void setNumbing(int level) {
		numbing = level;
	}
	public int getNumbing() {
		return numbing;
	}
	public void setCrystallineHide(int level) {
		crystalline_hide = level;
	}
	public int getCrystallineHide() {
		return crystalline_hide;
	}
	public void setFrozenBlood(int level) {
		frozen_blood = level;
	}
	public int getFrozenBlood() {
		return frozen_blood;
	}
	public float getMomentumRecoveryRate() {
		return momentum_recovery_rate;
	}
	public void setMomentumRecoveryRate(float rate) {
		momentum_recovery_rate = rate;
	}
	public void stopMomentum() {
		momentum_magnitude = 0f;
	}
	public void setImpervious(int level) {
		impervious = level;
	}
	public int getImpervious() {
		return impervious;
	}
	public void setPyrokinesis(int level) {
		pyrokinesis = level;
	}
	public int getPyrokinesis() {
		return pyrokinesis;
	}
	public void setGuardianWinds(int level) {
		guardian_winds = level;
	}
	public int getGuardianWinds() {
		return guardian_winds;
	}
	public void setGaiasPower(int level) {
		gaias_power = level;
	}
	public int getGaiasPower() {
		return gaias_power;
	}
	public int getFrigidSoul() {
		return frigid_soul;
	}
	public float getIceShield() {
		return ice_shield;
	}
	public void setChargingRay(boolean charging) {
		charging_ray = charging;
	}
	public boolean isChargingRay() {
		return charging_ray;
	}
	public void setFrozenShell(boolean shell) {
		frozenshell = shell;
	}
	public int getIceWall() {
		return iceWall;
	}
	public void setIceWall(int wall) {
		iceWall = wall;
	}
	public void setBarrage(int b) {
		barrage = b;
	}
	public int getBarrage() {
		return barrage;
	}
	public boolean getMimic() {
		return mimic;
	}
	public void setMimic(boolean m) {
		mimic = m;
	}
	public int getMimicAbilityNumber() {
		return mimicAbilityNumber;
	}
	public int getMimicLevel() {
		return mimicLevel;
	}
	public int getPureHope() {
		return pure_hope;
	}
	public void setAccelerationLock(boolean locked) {
		acceleration_locked = locked;
	}
	public boolean isAccelerationLocked() {
		return acceleration_locked;
	}
	public float getCosmeticRotation() {
		return cosmetic_rotation_degrees;
	}
	public void setCosmeticRotation(float rotation) {
		cosmetic_rotation_degrees = rotation;
	}
	
	public void setFlashingDuration(int duration) {
		flashingDuration = duration;
	}
	
	public void setStarfishShield(boolean shield) {
		starfishShield = shield;
	}
	
	public int getBlocking() {
		return blocking;
	}
	public void setBlocking(int b) {
		blocking = b;
	}
	public void setPsychicBlades(int blades) {
		psychicblades = blades;
	}
	public int getPsychicBlades() {
		return psychicblades;
	}
	public int isCompelling() {
		return compel;
	}
	public void setCompelling(int c) {
		compel = c;
	}
	protected boolean isTargetOfTelekinesis, bubbleTrap;
	public boolean isTargetOfTelekinesis() {
		return isTargetOfTelekinesis;
	}
	public int getUsingTelekinesis() {
		return usingTelekinesis;
	}
	public void setUsingTelekinesis(int using) {
		usingTelekinesis = using;
	}
	/**
	 * Setting a non-null effect marks the creature as a telekinesis target, and null clears the
	 * mark.
	 */
	public void setTelekinesisEffect(BattleEffect effect) {
		telekinesisEffect = effect;
		if(effect == null)
			isTargetOfTelekinesis = false;
		else
			isTargetOfTelekinesis = true;
	}
	
	public BattleEffect getTelekinesisEffect() {
		return telekinesisEffect;
	}
	public int getIntimidation() {
		return intimidation;
	}
	public void increaseIntimidation(int amount) {
		intimidation += amount;
	}
	
	/**
	 * Only the first value is kept as originalBravery, since later calls see it is no longer -1.
	 */
	public void setBravery(int b) {
		bravery = b;
		if(originalBravery == -1)
			originalBravery = bravery;
	}
	public int getOriginalBravery() {
		return originalBravery;
	}
	public BattleCreature getTarget() {
		return target_enemy;
	}
	
	public void setMaxTurnRate(float rate) {
		maxTurnRate = rate;
	}
	public void addTargetedBy(BattleCreature creature) {
		targetedByList.add(creature);
	}
	public void removeTargetedBy(BattleCreature creature) {
		targetedByList.remove(creature);
	}
	public CopyOnWriteArrayList<BattleCreature> getTargetedByList() {
		return targetedByList;
	}
	public int getTextureNumber() {
		return textureNumber;
	}
	public void setTextureNumber(int texture) {
		textureNumber = texture;
	}
	public int getOriginalTeam() {
		return originalTeam;
	}
	public int getAmphibious() {
		return amphibious;
	}
	public void setOriginalTeam(int t) {
		originalTeam = t;
	}
	public void setCoordsByEffect(float x,	float y) {
		x_coord = x;
		y_coord = y;
	}
	public void changeCoordsByEffect(float x_amount, float y_amount) {
		x_coord += x_amount;
		y_coord += y_amount;
	}
	public float getMomentumMagnitude() {
		return momentum_magnitude;
	}

	public int getIdentifier() {
		return identifier;
	}
	public void setIdentifier(int id) {
		identifier = id;
	}
	public void setJets(int j) {
		jets = j;
	}
	public int getSharedCreaturesListIndex() {
		return sharedCreaturesListIndex;
	}
	public void setSharedCreaturesListIndex(int index) {
		sharedCreaturesListIndex = index;
	}
	/**
	 * Returns the stored array itself, so changes to it change the history.
	 */
	public float[] getPreviousPosition(int index) {
		return previousPositions[index];
	}
	public void setBubbleTrap(boolean trap) {
		bubbleTrap = trap;
	}
	public void resetStarfishShieldDamage() {
		starfishShieldDamage = 0;
	}
	public void setDrawOnMinimap(boolean b) {
		drawOnMinimap = b;
	}
	public boolean shouldDrawOnMinimap() {
		return drawOnMinimap;
	}
	
	/**
	 * Rolls 1 to 100 and dodges when the roll is above accuracy - dodge_rate. Accuracy 95 against
	 * dodge 7 dodges on 89 to 100, which is 12%; accuracy at or below dodge_rate always dodges.
	 */
	public boolean checkDodge(int accuracy) {
		boolean dodged = false;
		if(randomgenerator.nextInt(100) + 1 > accuracy - dodge_rate) {
			BattleRenderer.battleEffectsMinorList.add(new BattleEffect_Minor_Text(0, x_coord, y_coord, (float)(width * 0.8), 20));
			dodged = true;
		}
		
		return dodged;
	}
	
	public void incrementProximityCounter() {
		;
	}
	
	/**
	 * Picks the nearest visible, targetable creature on the other team strictly within
	 * attack_range, and moves this creature between targetedBy lists only when the choice changes.
	 * It returns whether a target was found.
	 */
	public boolean chooseTarget() {
		boolean hasTarget;
		
		previous_target = target_enemy;
		target_enemy = null;
		// Starting the search at attack_range makes it both the range limit and the first distance
		// to beat.
		double closest_distance = attack_range;

		for(BattleCreature creature: BattleRenderer.teamCreaturesList.get(getOtherTeam())) {
			if(!creature.isInvisible() && creature.isTargetable()) {
				double distance = BattleRenderer.calculateDistance(creature.getXCoord(), this.x_coord, creature.getYCoord(), this.y_coord);
				if(distance < closest_distance) {
					target_enemy = creature;
					closest_distance = distance;
				}
			}
		}
		// Keeping the same target leaves the lists unchanged, so it is not added twice.
		if(target_enemy != null) {
			if(!target_enemy.equals(previous_target)) {
				if(previous_target != null)
					previous_target.removeTargetedBy(this);
				target_enemy.addTargetedBy(this);
			}
			hasTarget = true;
		}
		else {
			if(previous_target != null)
				previous_target.removeTargetedBy(this);
			hasTarget = false;
		}
		return hasTarget;
	}
	
	public double turnToward(BattleCreature target, double amount_degrees) {
		return turnToward(target.getXCoord(), target.getYCoord(), amount_degrees);
	}
	
	public double turnToward(BattleEffect target, double amount_degrees) {
		return turnToward(target.getXCoord(), target.getYCoord(), amount_degrees);
	}
	
	public double turnToward(double[] targetCoords, double amount_degrees) {
		return turnToward(targetCoords[0], targetCoords[1], amount_degrees);
	}

	
	/**
	 * Turns at most amount_degrees toward a point by the shorter direction and returns the degrees
	 * still left to turn, which is 0 once facing it. A negative amount turns away, stopping once
	 * the creature faces directly away.
	 */
	public double turnToward(double x, double y, double amount_degrees) {
		y_c = y_coord;
		x_c = x_coord;
		// In contained scenarios the angle is a plain atan2; otherwise
		// BattleRenderer.calculateAngle supplies it. Both are mapped into 0 to 360 degrees.
		if(BattleRenderer.scenario.isContained()) {
			angle_degrees = (float)(((Math.toDegrees(Math.atan2(y - y_c, x - x_c)) + 360) % 360));
		}
		else
			angle_degrees = (float)(Math.toDegrees(BattleRenderer.calculateAngle(y, y_c, x, x_c)) + 360) % 360;

		// Rotation 0 corresponds to an angle of 90 degrees, so 90 is added before comparing
		// headings.
		facing_angle = (rotation_degrees + 90f) % 360;
		// Shortest angular gap from 0 to 180: facing 350 and target 10 gives |340 + 180| % 360 -
		// 180 = -20, so the gap is 20.
		difference = Math.abs(((Math.abs(facing_angle - angle_degrees) + 180.0) % 360.0) - 180.0);

		// Clamping the step to the gap lands exactly on the target instead of overshooting back
		// and forth.
		if(difference < amount_degrees)	//stops wobbling when angle close
			amount_degrees = difference;
		else if(amount_degrees < 0 && Math.abs(amount_degrees) > 180.0 - difference)
			amount_degrees = difference - 180.0;

		// turn in whichever direction reaches the target angle sooner
		if(angle_degrees > facing_angle) {
			// Turns the way with the smaller arc. In the 350 to 10 example the clockwise gap of
			// 340 is not smaller than 20, so dir is 1, and adding 20 brings facing to 370, which
			// is 10.
			if(angle_degrees - facing_angle < 360.0 - angle_degrees + facing_angle)
				dir = 1;
			else
				dir = -1;
		}
		else {
			if(facing_angle - angle_degrees < 360.0 - facing_angle + angle_degrees)
				dir = -1;
			else
				dir = 1;
		}
		rotation_degrees += dir * amount_degrees;
		lastTurnAmount = dir * amount_degrees;

		// lastTurnAmount keeps the signed step just applied.
		return difference - amount_degrees;
	}

	/**
	 * Builds a "20;" message with identity, team, size, position, rotation, maxHealth, texture and
	 * shared index, followed by the first seven affinities, three stats, six status resistances
	 * and the mimic flag. stats needs at least three entries.
	 */
	public String createInsertCommandString() {
		return ("20;" + identifier + ";" + team + ";" + width + ";" + x_coord + ";" + y_coord + ";" + rotation_degrees +
				";" + maxHealth + ";" + textureNumber + ";" + sharedCreaturesListIndex + ";" + affinity[0] + ";" +
				affinity[1] + ";" + affinity[2] + ";" + affinity[3] + ";" + affinity[4] + ";" + affinity[5] + ";" + affinity[6] +
				";" + stats[0] + ";" + stats[1] + ";" + stats[2] + ";" + status_resistance[0] +
				";" + status_resistance[1] + ";" + status_resistance[2] + ";" + status_resistance[3] +
				";" + status_resistance[4] + ";" + status_resistance[5] + ";" + this.mimic + ";");
	}
	
	public String createUpdateCommandString() {
		// Positions are rounded to three decimals: 12.34567 becomes 12346 / 1000 = 12.346; the
		// other fields are sent unrounded.
		return ("2;" + sharedCreaturesListIndex + ";" + Math.round(x_coord * 1000f) / 1000f + ";" + Math.round(y_coord * 1000f) / 1000f +
				";" + rotation_degrees + ";" + currentHealth + ";" + speed + ";");
	}

	/**
	 * A status list that reports changes as "25;" (create) and "26;" (remove) messages while
	 * identifier is non-zero.
	 */
	private class BattleStatusList extends CopyOnWriteArrayList<BattleStatus> {

		/**
		 * Sends a create message only when no status of this type is already in the list. A
		 * replacement that arrives while its superseded predecessor is still listed therefore
		 * sends nothing.
		 */
		@Override
		public boolean add(BattleStatus newStatus) {
			if(identifier != 0) {
				boolean exists = false;
				for(BattleStatus status: statuses) {
					if(status.getType() == newStatus.getType()) {
						exists = true;
						break;
					}
				}
				if(!exists) {
					Log.d("MMD", "Sending create status visual command");
					BattleRenderer.mBluetoothService.write(("25;" + sharedCreaturesListIndex + ";" + newStatus.getType() + ";" + newStatus.getDuration() + ";" + newStatus.getCreator().getSharedCreaturesListIndex() + ";").getBytes());
				}
			}
			return super.add(newStatus);
		}

		@Override
		public boolean remove(Object object) {
			// A superseded status is removed without a message, so replacing a status does not
			// send a remove for a type that is still active.
			if(identifier != 0 && !((BattleStatus)object).isSuperceded()) {
				Log.d("MMD", "Sending remove status visual command");
				BattleRenderer.mBluetoothService.write(("26;" + sharedCreaturesListIndex + ";" + ((BattleStatus)object).getType() + ";").getBytes());
			}
			return super.remove(object);
		}

		@Override
		public BattleStatus remove(int index) {
			// The message is sent only for a status actually removed and not superseded; with a
			// zero identifier this is a plain removal.
			if(identifier != 0) {
				BattleStatus status = super.remove(index);
				if(status != null && !status.isSuperceded()) {
					Log.d("MMD", "Sending remove status visual command");
					BattleRenderer.mBluetoothService.write(("26;" + sharedCreaturesListIndex + ";" + status.getType() + ";").getBytes());
				}
				return status;
			}
			else
				return super.remove(index);
		}

	}
}
