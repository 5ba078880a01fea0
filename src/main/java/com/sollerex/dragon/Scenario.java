package com.sollerex.dragon;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Random;

/**
 * Builds one battle and referees it. The constructor lays out the map (size, land, sky and
 * obstacles) and makes every creature the battle will use, so that determineTexturesToLoad finds
 * their textures. start() brings in the first creatures with the intro; update() sends in the rest
 * as others fall, and ends the battle: won once no foe is left (or through a portal), lost once
 * the crops to guard are all eaten. The player's own death is handled by BattleCreature_Player.
 *
 * Single battles follow rules over the scenario number. Each adventure arc has its own land,
 * element and kinds of foe, foes grow in number and strength with the number, and a table gives
 * each adventure its feature (a boss, a cage, doors, portals, ...). Bluetooth battles are built
 * from the lobby's spinners; only the host places obstacles and computer foes.
 */
public class Scenario {

	// Single modes
	private static final int ADVENTURE = 0, CHALLENGE = 2, PRODUCE = 3;

	// Lands: terrain, sky tint, the three obstacle looks of slots 0 to 2, near background and overlay
	private static final int GRASS = 0, VOLCANO = 1, HEIGHTS = 2, SNOW = 3, ROCK = 4, DAWN = 5, GLOOM = 6, TEMPLE = 7, DREAM = 8, SEA = 9;
	private static final int[] TERRAIN = {R.drawable.grass_background, R.drawable.canyon_floor, R.drawable.grass_background, R.drawable.sand,
		R.drawable.canyon_floor, R.drawable.sand, R.drawable.canyon_floor, R.drawable.sand, R.drawable.grass_background, R.drawable.background_water};
	private static final float[][] TERRAIN_TINT = {{1, 1, 1}, {1, .55f, .4f}, {.85f, 1, .9f}, {.85f, .92f, 1}, {.9f, .8f, .65f},
		{1, .95f, .7f}, {.5f, .4f, .6f}, {.7f, .7f, .75f}, {.9f, .6f, 1}, {.6f, .8f, 1}};
	private static final float[][] SKY_TINT = {{1, 1, 1, .35f}, {.9f, .4f, .2f, .5f}, {1, 1, 1, .6f}, {.9f, .95f, 1, .6f}, {.8f, .7f, .6f, .3f},
		{1, .9f, .6f, .4f}, {.3f, .1f, .4f, .6f}, {.5f, .5f, .5f, .2f}, {.8f, .5f, 1, .5f}, {.3f, .6f, 1, .3f}};
	private static final int[][] LOOKS = {{R.drawable.tree, R.drawable.obstacle_0, R.drawable.bush}, {R.drawable.mountain, R.drawable.obstacle_0, R.drawable.bush},
		{R.drawable.mountain, R.drawable.tree2, R.drawable.cloud}, {R.drawable.mountain, R.drawable.obstacle_0, R.drawable.cloud},
		{R.drawable.mountain, R.drawable.obstacle_0, R.drawable.bush}, {R.drawable.tree2, R.drawable.obstacle_0, R.drawable.bush},
		{R.drawable.tree, R.drawable.tree2, R.drawable.cave}, {R.drawable.obstacle_0, R.drawable.mountain, R.drawable.cave},
		{R.drawable.tree2, R.drawable.cloud, R.drawable.bush}, {R.drawable.mountain, R.drawable.obstacle_0, R.drawable.bush}};
	private static final boolean[] TREES = {true, false, false, false, false, true, true, false, true, false};
	private static final int[] NEAR = {0, 0, R.drawable.cloud, 0, 0, 0, 0, 0, R.drawable.cloud, R.drawable.background_water};
	private static final int[] OVERLAY = {0, 0, 0, R.drawable.cloud, 0, 0, R.drawable.cloud, 0, 0, 0};

	// Obstacle slots (index into BattleRenderer.OBSTACLE) of the features, and their looks
	private static final int S_WALL = 3, S_BARRIER = 4, S_PAD = 5, S_PORTAL = 6, S_MINE = 7, S_ACID = 8, S_WHIRLPOOL = 9, S_SEAWEED = 10;
	private static final int[] FEATURE_LOOKS = {0, 0, 0, R.drawable.canyon_wall, R.drawable.barrier_obstacle, R.drawable.obstacle_pad,
		R.drawable.obstacle_portal, R.drawable.obstacle_mine, R.drawable.obstacle_acid_pool, R.drawable.obstacle_whirlpool, R.drawable.obstacle_seaweed};

	// Kinds of creature. Up to SPARK they take the battle's element, then psychic kinds, then sea kinds.
	private static final int DRAGON = 0, ELDER = 1, GUARDIAN = 2, EMPATH = 3, COMPELLER = 4, BAT = 5, METAL = 6, EYEBALL = 7, GARGOYLE = 8,
		LOCUST = 9, SPARK = 10, MENSAVORE = 11, ILLUSION = 12, PSYCHIC = 13, ASTRA = 14, FISH = 15, SHARK = 16, SQUID = 17, MANTA = 18,
		MERFOLK = 19, JELLY = 20, STARFISH = 21, WATER = 22, GUARD = 23, CHIEF = 24, MARIANA = 25;
	/**
	 * Ability ids by kind; null means the dragon set: claw, charge and the element's abilities.
	 */
	private static final int[][] KIND_ABILITIES = {null, null, null, null, null, {84}, {84, 85, 14, 70}, {42, 0}, {14, 70}, {84}, {},
		{84, 86}, {84, 86, 89}, {84, 85, 86, 89}, {84, 42, 46}, {84}, {84, 85}, {84, 0}, {84, 105}, {84, 100, 103}, {32}, {102},
		{84, 85, 100, 106}, {84, 100, 103, 106}, {84, 100, 103, 106}, {84, 100, 103, 106}};
	/**
	 * The abilities computer dragons use, by element (dark, fire, wind, light, ice, earth).
	 */
	private static final int[][] ELEMENT_ABILITIES = {{0, 2, 3}, {14, 15, 17, 18, 19}, {28, 29, 32}, {42, 43, 46}, {56, 57, 59, 60}, {70, 71, 73, 74}};
	private static final int[] TURRET_ABILITY = {0, 14, 28, 42, 57, 70};
	private static final Dragon.Body[] MER_BODY = {Dragon.Body.MERMAID, Dragon.Body.MERMAN, Dragon.Body.MERMAN_GUARD, Dragon.Body.MERMAN_CHIEF, Dragon.Body.MARIANA};
	private static final Dragon.Wing[] MER_WING = {Dragon.Wing.MERMAID, Dragon.Wing.MERMAN, Dragon.Wing.MERMAN, Dragon.Wing.MERMAN, Dragon.Wing.MERMAID};
	// Attack preferences: percent melee, percent from a distance, the rest both
	private static final int[] MELEE = {70, 10}, RANGED = {10, 70}, MIXED = {35, 35}, MELEE_ONLY = {100, 0};

	// Features
	private static final int F_NONE = 0, F_BATS = 1, F_CAGE = 2, F_LOCUSTS = 3, F_BOSS = 4, F_LIGHTNING = 5, F_CANYON = 6, F_NODES = 7,
		F_BOULDERS = 8, F_TURRETS = 9, F_GENERATOR = 10, F_FOREST = 11, F_ILLUSIONS = 12, F_ACID = 13, F_METAL = 14, F_SERPENT = 15,
		F_GARGOYLES = 16, F_TEMPLE = 17, F_DOORS = 18, F_PORTALS = 19, F_EYES = 20, F_MINES = 21, F_BARRIERS = 22, F_MENSAVORES = 23,
		F_RECEIVERS = 24, F_COMPULSION = 25, F_EMPATHY = 26, F_WHIRLPOOLS = 27, F_URCHINS = 28, F_KELP = 29, FEATURES = 30;
	/**
	 * The feature of adventures 1 to 126. Bosses stand where BattleActivity plays the boss track.
	 */
	private static final int[] ADVENTURE_FEATURES = {
		F_NONE, F_BATS, F_CAGE, F_LOCUSTS, F_FOREST, F_BOSS,					// 1-6 fire
		F_NONE, F_LIGHTNING, F_LOCUSTS, F_CANYON, F_LIGHTNING, F_BOSS,			// 7-12 wind
		F_NONE, F_BATS, F_NODES, F_NONE, F_NONE, F_BOSS,						// 13-18 ice
		F_CANYON, F_BOULDERS, F_TURRETS, F_GENERATOR, F_FOREST, F_BOSS,			// 19-24 earth
		F_NONE, F_BARRIERS, F_NONE, F_ILLUSIONS, F_PORTALS, F_BOSS,				// 25-30 light
		F_BATS, F_ACID, F_NONE, F_BOSS, F_BOSS,									// 31-35 dark
		F_NONE, F_METAL, F_SERPENT, F_GARGOYLES, F_TEMPLE, F_DOORS,				// 36-67 machines and temples
		F_PORTALS, F_EYES, F_MINES, F_ACID, F_BARRIERS, F_TEMPLE,
		F_MENSAVORES, F_MENSAVORES, F_ILLUSIONS, F_NONE, F_RECEIVERS, F_NONE,
		F_NONE, F_LIGHTNING, F_TURRETS, F_BATS, F_CAGE, F_GENERATOR,
		F_TURRETS, F_NODES, F_COMPULSION, F_EMPATHY, F_FOREST, F_BOULDERS, F_NONE, F_GENERATOR,
		F_NONE, F_RECEIVERS, F_NONE, F_NODES, F_NONE, F_LIGHTNING, F_ILLUSIONS, F_COMPULSION,	// 68-95 minds
		F_NONE, F_MENSAVORES, F_CAGE, F_NONE, F_BOULDERS, F_DOORS, F_ILLUSIONS, F_EYES,
		F_BARRIERS, F_BATS, F_NONE, F_PORTALS, F_NONE, F_NONE, F_COMPULSION, F_NONE, F_NONE, F_EMPATHY, F_NONE, F_NONE,
		F_NONE, F_NONE, F_NONE, F_NONE, F_NONE, F_NONE, F_MINES, F_NONE, F_NONE, F_WHIRLPOOLS,	// 96-126 sea
		F_URCHINS, F_NONE, F_NONE, F_KELP, F_CANYON, F_WHIRLPOOLS, F_NONE, F_ACID, F_CANYON, F_NONE,
		F_BOSS, F_BOSS, F_NONE, F_BOSS, F_LIGHTNING, F_KELP, F_WHIRLPOOLS, F_BOSS, F_URCHINS, F_NONE, F_BOSS};
	// Arcs: 1-6, 7-12, 13-18, 19-24, 25-30, 31-35, 36-67, 68-95, 96-126
	private static final int[] ARC_LAND = {VOLCANO, HEIGHTS, SNOW, ROCK, DAWN, GLOOM, TEMPLE, DREAM, SEA};
	private static final int[] ARC_ELEMENT = {Element.FIRE, Element.WIND, Element.ICE, Element.EARTH, Element.LIGHT, Element.DARK};
	private static final int[][] ARC_KINDS = {{DRAGON}, {DRAGON}, {DRAGON}, {DRAGON}, {DRAGON}, {DRAGON, BAT}, {METAL, DRAGON, EYEBALL},
		{PSYCHIC, ILLUSION, MENSAVORE, ASTRA}, {FISH, SHARK, SQUID, MANTA, MERFOLK, JELLY, STARFISH, WATER}};

	// Bluetooth lobby: map sizes and obstacle counts (on an 80 map) by spinner position
	private static final int[] MAP_SIZES = {30, 50, 80}, OBSTACLE_AMOUNTS = {0, 12, 30};

	private static final float[] WHITE = {1, 1, 1, 1}, STONE = {.8f, .8f, .85f, 1}, DOOR = {.6f, .45f, .3f, 1}, HOLE = {.2f, .15f, .1f, 1},
		COMPEL = {.7f, .3f, 1, 1}, NEAR_COLOR = {.25f, .25f, .25f, .25f};
	private static final boolean[] ALL_SIDES = {true, true, true, true};
	private static final int[] SPECIFIC_TEXTURES = BattleEffect.asOneArray(BattleEffect.asOneArray(BattleStatus.NECESSARY_TEXTURES),
			BattleEffect_Minor_Explosion.NECESSARY_TEXTURES, BattleEffect_Minor_Spark.NECESSARY_TEXTURES,
			BattleEffect_Minor_Splash.NECESSARY_TEXTURES, BattleEffect_Minor_Winkout.NECESSARY_TEXTURES);

	private int singleMode, number, land, power, maxActive, cropsPlanted, produceDifficultyLevel;
	private Context context;
	private Random random;
	private boolean isHost = true, trees, winByPortal, hadEnemies;
	private int[] looks;
	private int[] obstacleTextureIds = new int[BattleRenderer.OBSTACLE.length];
	private int minimapStaticTexture = -1;
	private float projectileSpeedMultiplier = 1f;
	private BattleObstacle_ElementReceiver[] receivers;
	private int[] receiverTargets;
	/**
	 * Every creature this scenario made, whether it is in the battle yet or not.
	 */
	private ArrayList<BattleCreature> enemyList = new ArrayList<BattleCreature>();
	private ArrayList<BattleCreature> initial = new ArrayList<BattleCreature>();
	private ArrayList<BattleCreature> pending = new ArrayList<BattleCreature>();

	/**
	 * A single battle. singleMode 0 is an adventure or its replay (number 1 to 126), 1 practice
	 * battle number, 2 challenge number, 3 produce protection (number is the dragon's max health).
	 */
	public Scenario(int singleMode, int number, Context context, Resources resources) {
		this.singleMode = singleMode;
		this.number = number;
		this.context = context;
		random = new Random(singleMode * 1000 + number);
		if (singleMode == PRODUCE) {
			// Crops to guard: 3 * (4 + level), the count TrainingMenu rewards against.
			produceDifficultyLevel = Math.max(1, Math.min(10, 1 + (number - 1000) / 200));
			power = 10 * produceDifficultyLevel;
			maxActive = 3 + produceDifficultyLevel / 2;
			BattleRenderer.MAP_SIZE = 40;
			setLand(GRASS);
			scatter(8);
			crops(3 * (4 + produceDifficultyLevel), 40 + 5 * produceDifficultyLevel);
			for (int i = 0; i < 8 + 4 * produceDifficultyLevel; i++)
				later(foe(LOCUST, Element.EARTH));
		} else if (singleMode == ADVENTURE) {
			int arc = number <= 35 ? (number - 1) / 6 : number <= 67 ? 6 : number <= 95 ? 7 : 8;
			power = number;
			maxActive = 2 + number / 30;
			build(number <= 4 ? GRASS : ARC_LAND[arc], ARC_KINDS[arc], arc < 6 ? ARC_ELEMENT[arc] : number % 6,
					1 + (number - 1) % 6 / 2 + number / 25, ADVENTURE_FEATURES[number - 1]);
		} else if (singleMode == CHALLENGE) {
			power = 40 + 4 * number;
			maxActive = Math.min(8, 4 + number / 10);
			projectileSpeedMultiplier = 1 + Math.min(number, 50) / 50f;
			build(number % 10, ARC_KINDS[number % ARC_KINDS.length], number % 6, Math.min(10, 3 + number / 3), number % FEATURES);
		} else {
			power = Math.min(126, 5 + 2 * number);
			maxActive = 3;
			build(number % 6, ARC_KINDS[0], -1, Math.min(5, 1 + number / 4), F_NONE);
		}
	}

	/**
	 * A Bluetooth battle: mode 0 versus, 1 both players against computer dragons; map, mapSize and
	 * obstacles are the lobby's spinner positions (a mapSize past the list is taken as the size).
	 * The host places the obstacles (sent to the client with command 23) and the computer dragons.
	 */
	public Scenario(Context context, Resources resources, int mode, int map, int mapSize, int obstacles, boolean isHost) {
		this.context = context;
		this.isHost = isHost;
		singleMode = -1;
		random = new Random();
		power = 30;
		maxActive = 99;
		BattleRenderer.MAP_SIZE = mapSize < MAP_SIZES.length ? MAP_SIZES[mapSize] : mapSize;
		setLand(map == 1 ? TEMPLE : GRASS);
		use(0);
		use(1);
		if (isHost) {
			for (int i = 0; i < OBSTACLE_AMOUNTS[obstacles] * BattleRenderer.MAP_SIZE * BattleRenderer.MAP_SIZE / 6400; i++) {
				float[] p = spot(6);
				add(new BattleObstacle(p[0], p[1], 1.2 + random.nextFloat() * 2, i % 2), 0);
			}
			if (mode == 1)
				for (int i = 0; i < 2 + (int) (BattleRenderer.MAP_SIZE / 30); i++)
					later(foe(DRAGON, random.nextInt(6)));
		}
	}

	/**
	 * Lays out a single battle: the land and its obstacles, the feature, then count foes of the
	 * given kinds (element -1: each of a random element), sent in as others fall.
	 */
	private void build(int land, int[] kinds, int element, int count, int feature) {
		if (feature == F_BOSS)
			BattleRenderer.MAP_SIZE = 50;
		setLand(land);
		if (feature == F_FOREST) {
			looks[0] = R.drawable.tree;
			trees = true;
		}
		scatter((int) (BattleRenderer.MAP_SIZE * BattleRenderer.MAP_SIZE / (feature == F_FOREST ? 100 : 200)));
		addFeature(feature, element < 0 ? random.nextInt(6) : element);
		for (int i = 0; i < count; i++)
			later(foe(kinds[(number + i) % kinds.length], element < 0 || (i % 3 == 2 && number > 18) ? random.nextInt(6) : element));
	}

	private void addFeature(int feature, int element) {
		int i, n = 3 + power / 30;
		float[] p;
		switch (feature) {
		case F_BATS:
			for (i = 0; i <= n; i++)
				later(foe(BAT, element));
			break;
		case F_CAGE:
			// The caged dragon is an ally, freed when the cage breaks.
			BattleCreature_NPC captive = creature(DRAGON, element, 0, 0, 18, 1);
			first(new BattleCreature_Cage(1, 1.6f, 0, 18, 0, 100 + 10 * power, BattleRenderer.CAGE, captive));
			first(captive);
			first(creature(DRAGON, element, 1, -3, 14, 1));
			first(creature(DRAGON, element, 1, 3, 14, 1));
			break;
		case F_LOCUSTS:
			crops(12, 40 + power);
			for (i = 0; i < 6 + power / 10; i++)
				later(foe(LOCUST, element));
			break;
		case F_BOSS:
			first(creature(number == 34 ? GUARDIAN : number == 116 ? GUARD : number == 117 ? CHIEF : number == 119 ? MARIANA
					: number == 126 ? ASTRA : number > 95 ? WATER : ELDER, element, 1, 0, 16, 4));
			break;
		case F_LIGHTNING:
			for (i = 0; i < n; i++)
				later(foe(SPARK, element));
			break;
		case F_CANYON:
			for (i = 0; i < 6; i++) {
				p = spot(12);
				wall(p[0], p[1], i % 2 == 0 ? 2 : 12, i % 2 == 0 ? 12 : 2);
			}
			break;
		case F_NODES:
			// Crystal pairs that break together when struck into opposite elements; a pad nearby
			// gives the opposite element. They are not needed for victory.
			for (i = -1; i <= 1; i += 2) {
				BattleCreature_Node_Elemental a = new BattleCreature_Node_Elemental(1, 0.8f, 8 * i, 12, 0, 100, BattleRenderer.NODE, element),
					b = new BattleCreature_Node_Elemental(1, 0.8f, 8 * i, 15, 0, 100, BattleRenderer.NODE, element);
				a.setPaired(b);
				b.setPaired(a);
				first(a);
				first(b);
				add(new BattleObstacle_ElementChanger(8 * i, 9, 1.2, use(S_PAD), Element.getOpposite(element)), 0);
			}
			break;
		case F_BOULDERS:
			// Boulders to knock into holes; not needed for victory.
			for (i = 0; i < 3; i++) {
				p = spot(10);
				first(new BattleCreature_PassiveMoveable(1, 1f, p[0], p[1] + 2.5f, 0, BattleRenderer.BOULDER));
				add(new BattleObstacle_LimitedCollider(p[0], p[1], 1.6, use(S_PAD), HOLE, BattleCreature_PassiveMoveable.class), 0);
			}
			break;
		case F_TURRETS:
			for (i = 0; i < n; i++) {
				p = spot(9);
				first(turret(p[0], p[1], element));
			}
			break;
		case F_GENERATOR:
			BattleCreature_GeneratorMain generator = new BattleCreature_GeneratorMain(1, 2.5f, 0, 18, 0, 400 + 20 * power, BattleRenderer.GENERATOR);
			first(generator);
			for (BattleCreature_GeneratorNode node : generator.getNodes())
				first(node);
			first(turret(-8, 18, element));
			first(turret(8, 18, element));
			break;
		case F_ILLUSIONS:
			for (i = 0; i < n; i++)
				later(foe(ILLUSION, element));
			break;
		case F_ACID:
			for (i = 0; i < 6 + power / 20; i++) {
				p = spot(6);
				add(new BattleObstacle_AcidPool(p[0], p[1], 2 + random.nextFloat(), use(S_ACID)), 0);
			}
			break;
		case F_METAL:
			for (i = 0; i < n; i++) {
				BattleCreature_NPC_Mechanical metal = (BattleCreature_NPC_Mechanical) foe(METAL, element);
				metal.setShielded(random.nextInt(6));
				later(metal);
			}
			break;
		case F_SERPENT:
			BattleCreature_NPC_Segmented[] halves = new BattleCreature_NPC_Segmented[2];
			for (i = 0; i < 2; i++)
				halves[i] = serpent(0.8f, BattleRenderer.METAL_HEAD_SEGMENT_2, BattleRenderer.METAL_BODY_SEGMENT_2, 3, null);
			first(serpent(1.2f, BattleRenderer.METAL_HEAD_SEGMENT, BattleRenderer.METAL_BODY_SEGMENT, 6, halves));
			break;
		case F_GARGOYLES:
			for (i = 0; i < 4; i++) {
				p = ring(12, i, 4);
				first(creature(GARGOYLE, element, 1, p[0], p[1], 1));
			}
			break;
		case F_TEMPLE:
			minimapStaticTexture = BattleRenderer.TEMPLE_MINIMAP;
			wall(0, 14, 2, 12);
			wall(0, -16, 2, 12);
			wall(14, 0, 12, 2);
			wall(-14, 0, 12, 2);
			break;
		case F_DOORS:
			// A room whose doors slide open once the three nodes in front of it are destroyed.
			room();
			BattleCreature_Node[] nodes = new BattleCreature_Node[3];
			for (i = 0; i < 3; i++)
				first(nodes[i] = new BattleCreature_Node(1, 0.8f, (i - 1) * 7, 9 - i % 2, 0, 60 + 5 * power, BattleRenderer.NODE));
			add(new BattleObstacle_DoorManager(new BattleObstacle_Rectangle[] {
					add(new BattleObstacle_Rectangle(-0.75, 15, 1.5, 1, 0, DOOR, use(S_WALL)), 0),
					add(new BattleObstacle_Rectangle(0.75, 15, 1.5, 1, 0, DOOR, use(S_WALL)), 0)}, new int[] {180, 0}, nodes), 0);
			first(turret(-2, 21, element));
			first(turret(2, 21, element));
			break;
		case F_PORTALS:
			// The way out: its guards come out at the first touch, and once they are beaten the
			// portal ends the battle. A linked pair of portals carries the dragon across the map.
			winByPortal = true;
			BattleObstacle_LightningPortal exit = add(new BattleObstacle_LightningPortal(0, 24, 2.5, 0, 2, use(S_PORTAL)), 0);
			exit.setEndScenarioOnEnter(true);
			for (i = 0; i < 2 + power / 40; i++) {
				BattleCreature_NPC guard = creature(DRAGON, element, 1, 0, 24, 1);
				known(guard);
				exit.addCreature(guard);
			}
			BattleObstacle_LightningPortal a = add(new BattleObstacle_LightningPortal(6, 4, 2, 0, 2, use(S_PORTAL)), 0),
				b = add(new BattleObstacle_LightningPortal(-20, -20, 2, 0, 2, use(S_PORTAL)), 0);
			a.setLinkedObstacle(b);
			b.setLinkedObstacle(a);
			a.setLightning(false);
			b.setLightning(false);
			break;
		case F_EYES:
			for (i = 0; i <= n; i++)
				later(foe(EYEBALL, element));
			break;
		case F_MINES:
			for (i = 0; i < 10 + power / 10; i++) {
				p = spot(5);
				add(new BattleObstacle_Mine(p[0], p[1], 0.8f, use(S_MINE)), 0);
			}
			break;
		case F_BARRIERS:
			// A room barred to all but dragons of its element; the pad in front gives that element.
			room();
			add(new BattleObstacle_Rectangle_ElementalBarrier(0, 15, 3, 1, 0, element, use(S_BARRIER)), 1);
			add(new BattleObstacle_ElementChanger(0, 8, 1.2, use(S_PAD), element), 0);
			first(turret(-2, 21, element));
			first(turret(2, 21, element));
			break;
		case F_MENSAVORES:
			for (i = 0; i <= n; i++)
				later(foe(MENSAVORE, element));
			break;
		case F_RECEIVERS:
			// Each receiver must be given the element of the pad beside it before the battle is won.
			receivers = new BattleObstacle_ElementReceiver[3];
			receiverTargets = new int[3];
			for (i = 0; i < 3; i++) {
				p = ring(10, i, 3);
				receiverTargets[i] = (element + 2 * i) % 6;
				receivers[i] = add(new BattleObstacle_ElementReceiver(p[0], p[1], 1.4, use(S_PAD), Element.getOpposite(receiverTargets[i])), 0);
				add(new BattleObstacle_ElementChanger(p[0] * 1.3, p[1] * 1.3, 1.2, use(S_PAD), receiverTargets[i]), 0);
			}
			break;
		case F_COMPULSION:
			// The boss can be hurt only just after crossing one of these.
			first(creature(COMPELLER, element, 1, 0, 16, 5));
			for (i = 0; i < 6; i++) {
				p = ring(7, i, 6);
				add(new BattleObstacle_LimitedCollider(p[0], p[1], 1.5, use(S_PAD), COMPEL, BattleCreature_NPC_Dragon_Illusion_CompulsionBoss.class), 0);
			}
			break;
		case F_EMPATHY:
			// The boss is hurt only by a dragon of its own element; the pads give each element.
			first(creature(EMPATH, element, 1, 0, 16, 5));
			for (i = 0; i < 6; i++) {
				p = ring(7, i, 6);
				add(new BattleObstacle_ElementChanger(p[0], p[1], 1.2, use(S_PAD), i), 0);
			}
			break;
		case F_WHIRLPOOLS:
			for (i = 0; i < 6; i++) {
				p = spot(7);
				add(i == 5 ? new BattleObstacle_Whirlpool(p[0], p[1], 3, new float[] {.6f, .8f, 1, 1}, use(S_WHIRLPOOL), BattleObstacle_Whirlpool.TYPE_NORMAL)
						: new BattleObstacle_Whirlpool(p[0], p[1], 3, 0, i < 3 ? 3 : 0, use(S_WHIRLPOOL),
								i < 3 ? BattleObstacle_Whirlpool.TYPE_NORMAL : BattleObstacle_Whirlpool.TYPE_CYCLING), 0);
			}
			break;
		case F_URCHINS:
			for (i = 0; i < 5 + power / 20; i++) {
				p = spot(6);
				first(new BattleCreature_NPC_Turret_Urchin(1, p[0], p[1], 0.8f, 0, 50 + 5 * power, BattleRenderer.SEA_URCHIN));
			}
			break;
		case F_KELP:
			for (i = 0; i < 10 + power / 20; i++) {
				p = spot(4);
				add(new BattleObstacle_Seaweed(p[0], p[1], 1.5 + random.nextFloat(), random.nextInt(360), 0, use(S_SEAWEED)), 1);
			}
			break;
		}
	}

	/**
	 * A creature of the given kind on the given team, with health, speed, stats and abilities
	 * that grow with the battle's power; strength above 1 makes a bigger boss.
	 */
	private BattleCreature_NPC creature(int kind, int element, int team, float x, float y, float strength) {
		float h = (100 + 10 * power) * strength, s = Math.min(0.038f, 0.026f + power / 10000f), r = random.nextInt(360), w = strength > 1 ? 1.5f : 1f;
		int[] st = {10 + power / 2, 10 + power / 3, 10 + power / 3}, res = new int[7], sres = new int[6], pas = {-1, -1, -1, -1}, lev = new int[4];
		double[] af = affinity(kind <= SPARK ? element : kind < FISH ? Element.PSYCHIC : Element.WATER);
		int cun = Math.max(30, 120 - power), m = kind == MERFOLK ? random.nextInt(2) : kind - GUARD + 2;
		BattleCreature_NPC c;
		switch (kind) {
		case BAT:
			c = new BattleCreature_NPC(team, 0.5f, x, y, r, h / 2, s * 1.2f, af, st, res, sres, pas, lev, BattleRenderer.BAT, MELEE, cun);
			break;
		case EMPATH:
			c = new BattleCreature_NPC_Dragon_Illusion_EmpathicBoss(team, 0.75f * w, x, y, r, h, s, af, st, res, sres, pas, lev, BattleRenderer.DRAGON_TORSO_ILLUSION_BOSS, MIXED, cun);
			break;
		case COMPELLER:
			c = new BattleCreature_NPC_Dragon_Illusion_CompulsionBoss(team, 0.75f * w, x, y, r, h, s, af, st, res, sres, pas, lev, BattleRenderer.DRAGON_TORSO_ILLUSION_BOSS, MIXED, cun);
			break;
		case METAL:
			c = new BattleCreature_NPC_Mechanical(team, 0.8f, x, y, r, h * 1.3f, s, af, st, res, sres, pas, lev, BattleRenderer.METAL_DRAGON, MIXED, cun);
			break;
		case EYEBALL:
			c = new BattleCreature_NPC_Eyeball(team, 0.6f, x, y, r, h * 0.7f, s, af, st, res, sres, pas, lev, BattleRenderer.EYEBALL, RANGED, cun);
			break;
		case GARGOYLE:
			c = new BattleCreature_NPC_Static(team, 1f, x, y, r, h, 0, af, st, res, sres, pas, lev, BattleRenderer.GARGOYLE_HEAD, RANGED, cun);
			break;
		case LOCUST:
			c = new BattleCreature_NPC_Locust(team, 0.9f, x, y, r, h / 3, s, st, BattleRenderer.LOCUST_TORSO, MELEE_ONLY, cun, 5 + power / 10);
			break;
		case SPARK:
			c = new BattleCreature_NPC_LightningBall(team, 0.7f, x, y, r, h / 2, s * 0.8f, af, new int[] {50 + power, st[1], st[2]}, res, sres, pas, lev,
					BattleRenderer.ELECTRIFY, MELEE_ONLY, cun);
			break;
		case MENSAVORE:
			c = new BattleCreature_NPC_Mensavore(team, 0.7f, x, y, r, h * 0.8f, s * 1.1f, af, st, res, sres, pas, lev, BattleRenderer.MENSAVORE_TORSO, MELEE, cun,
					Dragon.Wing.MENSAVORE, Dragon.Body.MENSAVORE, 1);
			break;
		case ILLUSION:
			c = new BattleCreature_NPC_Dragon_Illusion(team, 0.75f, x, y, r, h * 0.6f, s, af, st, res, sres, pas, lev, BattleRenderer.DRAGON_TORSO_ILLUSION, MIXED, cun);
			break;
		case FISH:
			c = new BattleCreature_NPC_Fish(team, 0.6f, x, y, r, h * 0.6f, s * 1.2f, af, st, res, sres, pas, lev, BattleRenderer.FISH_TORSO, MELEE, cun,
					Dragon.Wing.FISH, Dragon.Body.FISH, 1);
			break;
		case SHARK:
			c = new BattleCreature_NPC_Shark(team, 1f, x, y, r, h * 1.2f, s, af, st, res, sres, pas, lev, BattleRenderer.SHARK_TORSO, MELEE, cun,
					Dragon.Wing.SHARK, Dragon.Body.SHARK, 1);
			break;
		case SQUID:
			c = new BattleCreature_NPC_Squid(team, 0.9f, x, y, r, h, s * 0.8f, af, st, res, sres, pas, lev, BattleRenderer.SQUID_TORSO, RANGED, cun,
					Dragon.Wing.SQUID, Dragon.Body.SQUID, 1);
			break;
		case MANTA:
			c = new BattleCreature_NPC_Manta(team, 1f, x, y, r, h, s, af, st, res, sres, pas, lev, BattleRenderer.MANTA_TORSO, MIXED, cun,
					Dragon.Wing.MANTA, Dragon.Body.MANTA, 1);
			break;
		case MERFOLK: case GUARD: case CHIEF: case MARIANA:
			c = new BattleCreature_NPC_Mermaid(team, BattleCreature_NPC_Mermaid.NORMAL_SIZE * w, x, y, r, h, s, af, st, res, sres, pas, lev,
					MER_BODY[m].textureNumber, MIXED, cun, MER_WING[m], MER_BODY[m], 1);
			break;
		case JELLY:
			c = new BattleCreature_NPC_Static(team, 0.7f, x, y, r, h / 2, s / 4, af, st, res, sres, pas, lev, BattleRenderer.JELLYFISH, MELEE, cun);
			break;
		case STARFISH:
			c = new BattleCreature_NPC_Static(team, 0.6f, x, y, r, h / 2, s / 6, af, st, res, sres, pas, lev, BattleRenderer.STARFISH, RANGED, cun, 1f, 1f);
			break;
		default:
			c = new BattleCreature_NPC_Dragon(team, 0.75f * w, x, y, r, h, s, af, st, res, sres, pas, lev, kind == ELDER ? BattleRenderer.ELDER_DRAGON[element]
					: kind == GUARDIAN ? BattleRenderer.METAL_TORSO_DAMAGED : kind == PSYCHIC ? BattleRenderer.PSY_ELDER_BODY
					: kind == ASTRA ? BattleRenderer.DRAGON_TORSO_ASTRA : kind == WATER ? BattleRenderer.WATER_DRAGON_BODY
					: BattleRenderer.ELEMENTAL_DRAGON[element], MIXED, cun);
		}
		int[] ids = KIND_ABILITIES[kind];
		if (ids == null) {
			int[] list = ELEMENT_ABILITIES[element];
			int k = strength > 1 ? list.length : Math.min(list.length, 1 + power / 30), start = random.nextInt(list.length);
			ids = new int[2 + k];
			ids[0] = 84;
			ids[1] = 85;
			for (int i = 0; i < k; i++)
				ids[2 + i] = list[(start + i) % list.length];
		}
		for (int i = 0; i < ids.length; i++)
			c.addAbility(new BattleAbility(c, ids[i], i, level(), null));
		return c;
	}

	private BattleCreature_NPC foe(int kind, int element) {
		float[] p = spot(10);
		return creature(kind, element, 1, p[0], p[1], 1);
	}

	private BattleCreature_Turret turret(float x, float y, int element) {
		BattleCreature_Turret turret = new BattleCreature_Turret(1, x, y, 1, random.nextInt(360), 100 + 10 * power, BattleRenderer.TURRET);
		turret.addAbility(new BattleAbility(turret, TURRET_ABILITY[element], 0, level(), null));
		return turret;
	}

	/**
	 * A metal serpent far ahead; one with halves splits into them when it dies.
	 */
	private BattleCreature_NPC_Segmented serpent(float width, int head, int body, int segments, BattleCreature_NPC_Segmented[] halves) {
		float h = (100 + 10 * power) * segments / 2;
		BattleCreature_NPC_Segmented serpent = halves == null
				? new BattleCreature_NPC_Segmented(1, width, 0, 20, 0, h, 0.03f, affinity(Element.EARTH), new int[] {10 + power, 10, 10}, new int[7], new int[6],
						new int[] {-1, -1, -1, -1}, new int[4], head, MIXED, 90, body, segments, BattleRenderer.METAL_TAIL_SEGMENT, null, new float[] {.8f, .9f, 1})
				: new BattleCreature_NPC_Segmented(1, width, 0, 20, 0, h, 0.03f, affinity(Element.EARTH), new int[] {10 + power, 10, 10}, new int[7], new int[6],
						new int[] {-1, -1, -1, -1}, new int[4], head, MIXED, 90, body, segments, BattleRenderer.METAL_TAIL_SEGMENT, halves);
		serpent.addAbility(new BattleAbility(serpent, 84, 0, level(), null));
		serpent.addAbility(new BattleAbility(serpent, 57, 1, level(), null));
		known(serpent);
		return serpent;
	}

	private void crops(int count, float health) {
		cropsPlanted = count;
		for (int i = 0; i < count; i++)
			first(new BattleCreature_Crops(0, 0.8, (i % 6 - 2.5) * 1.2, 4 + i / 6 * 1.2, 0, health, BattleRenderer.CROPS));
	}

	/**
	 * Obstacles of the land: rocks (trees where the land has them, drawn above the creatures) and
	 * scenery the creatures pass over.
	 */
	private void scatter(int amount) {
		for (int i = 0; i < amount; i++) {
			float[] p = spot(5);
			if (i % 3 == 2)
				add(new BattleObstacle_Decal(p[0], p[1], 1 + random.nextFloat(), random.nextInt(360), 0, use(2)), 0);
			else if (i % 3 == 0 && trees)
				add(new BattleObstacle_Tree(p[0], p[1], 2.5 + random.nextFloat() * 1.5, use(0)), 1);
			else
				add(new BattleObstacle(p[0], p[1], 1.2 + random.nextFloat() * 2, random.nextInt(360), 0, use(i % 3)), 0);
		}
	}

	private void wall(double x, double y, double width, double height) {
		add(new BattleObstacle_Rectangle(x, y, width, height, STONE, use(S_WALL), ALL_SIDES, use(S_WALL), new int[4]), 0);
	}

	/**
	 * Walls of a room ahead of the dragon (centre 0, 20) with a gap 3 wide in the near wall.
	 */
	private void room() {
		wall(-5, 20, 1, 11);
		wall(5, 20, 1, 11);
		wall(0, 25, 11, 1);
		wall(-3.5, 15, 4, 1);
		wall(3.5, 15, 4, 1);
	}

	private void setLand(int land) {
		this.land = land;
		looks = FEATURE_LOOKS.clone();
		System.arraycopy(LOOKS[land], 0, looks, 0, 3);
		trees = TREES[land];
		if (land == SEA)
			projectileSpeedMultiplier *= 0.75f;
	}

	/**
	 * Marks an obstacle slot as used, so its texture is loaded, and returns it.
	 */
	private int use(int slot) {
		obstacleTextureIds[slot] = looks[slot];
		return slot;
	}

	private <T extends BattleObstacle> T add(T obstacle, int layer) {
		obstacle.setLayer(layer);
		BattleRenderer.battleObstaclesList.add(obstacle);
		return obstacle;
	}

	private void known(BattleCreature creature) {
		creature.setExperienceValue((int) (creature.getMaxHealth() / 8));
		enemyList.add(creature);
	}

	private void first(BattleCreature creature) {
		known(creature);
		initial.add(creature);
	}

	private void later(BattleCreature creature) {
		known(creature);
		pending.add(creature);
	}

	/**
	 * A random point on the map at least clearance from the dragon's start.
	 */
	private float[] spot(float clearance) {
		float half = BattleRenderer.MAP_SIZE / 2 - 1, x, y;
		do {
			x = (random.nextFloat() * 2 - 1) * half;
			y = (random.nextFloat() * 2 - 1) * half;
		} while (Math.hypot(x, y) < clearance);
		return new float[] {x, y};
	}

	/**
	 * Point i of count spaced evenly on a circle round the start, the first straight ahead.
	 */
	private float[] ring(float radius, int i, int count) {
		double angle = 2 * Math.PI * i / count + Math.PI / 2;
		return new float[] {(float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle))};
	}

	private double[] affinity(int element) {
		return element < Element.NONE ? Dragon.calculateElementalAffinity(0.66 * Element.getX(element), 0.66 * Element.getY(element))
				: Dragon.calculateElementalAffinity(0, 0);
	}

	private int level() {
		return Math.min(3, 1 + power / 40);
	}

	/**
	 * Foes left on the other team; crystal nodes and boulders are puzzles, not foes.
	 */
	private int enemiesLeft() {
		int left = 0;
		for (BattleCreature creature : BattleRenderer.teamCreaturesList.get(BattleRenderer.player.getOtherTeam()))
			if (!(creature instanceof BattleCreature_Node_Elemental || creature instanceof BattleCreature_PassiveMoveable))
				left++;
		return left;
	}

	private void spawn(BattleCreature creature) {
		// Not right beside the dragon: across the map instead.
		if (BattleRenderer.calculateDistance(creature.getXCoord(), BattleRenderer.player.getXCoord(), creature.getYCoord(), BattleRenderer.player.getYCoord()) < 8)
			creature.setXCoord((float) BattleRenderer.normalizeMapCoordinates(new double[] {creature.getXCoord() + BattleRenderer.MAP_SIZE / 2, 0})[0]);
		addCreatureToBattle(creature);
	}

	private void end(boolean won) {
		if (BattleRenderer.victory || BattleRenderer.defeat)
			return;
		if (won)
			BattleRenderer.victory = true;
		else
			BattleRenderer.defeat = true;
		BattleRenderer.running = false;
		BattleRenderer.battleEffectsEndList.add(new BattleEffect_Minor_Extro(context, won));
	}

	/**
	 * Puts the obstacles in their drawing layers (the client's came with command 23), brings in
	 * the first creatures and starts the intro, which sets running when it ends unless the
	 * player paused.
	 */
	public void start() {
		BattleRenderer.start_time = System.currentTimeMillis();
		for (BattleObstacle obstacle : BattleRenderer.battleObstaclesList)
			(obstacle.getLayer() == 1 ? BattleRenderer.battleObstaclesUpperList : BattleRenderer.battleObstaclesLowerList).addIfAbsent(obstacle);
		for (BattleCreature creature : initial)
			addCreatureToBattle(creature);
		BattleRenderer.battleEffectsEndList.add(new BattleEffect_Minor_Intro(2.5f));
	}

	/**
	 * Called every 60 frames while running: sends in waiting foes while fewer than maxActive are
	 * left, and ends the battle.
	 */
	public void update() {
		int left = enemiesLeft();
		while (left < maxActive && !pending.isEmpty()) {
			spawn(pending.remove(0));
			left++;
		}
		if (left > 0)
			hadEnemies = true;
		if (cropsPlanted > 0 && getCropsSurvived() == 0)
			end(false);
		else if (!winByPortal && hadEnemies && left == 0 && receiversMatched())
			end(true);
	}

	private boolean receiversMatched() {
		if (receivers != null)
			for (int i = 0; i < receivers.length; i++)
				if (receivers[i].getElement() != receiverTargets[i])
					return false;
		return true;
	}

	/**
	 * Wins the battle at once (a portal with endScenarioOnEnter calls it).
	 */
	public void win() {
		end(true);
	}

	public void addCreatureToBattle(BattleCreature creature, int team) {
		creature.setTeam(team, false);
		BattleRenderer.battleCreaturesList.add(creature);
		BattleRenderer.teamCreaturesList.get(team).add(creature);
	}

	public void addCreatureToBattle(BattleCreature creature) {
		addCreatureToBattle(creature, creature.getTeam());
	}

	public int getCropsSurvived() {
		int crops = 0;
		for (BattleCreature creature : BattleRenderer.battleCreaturesList)
			if (creature instanceof BattleCreature_Crops && !creature.isFinished())
				crops++;
		return crops;
	}

	public int getProduceDifficultyLevel() {
		return produceDifficultyLevel;
	}

	public int getScenarioNumber() {
		return number;
	}

	public int getSingleMode() {
		return singleMode;
	}

	public ArrayList<BattleCreature> getEnemyList() {
		return enemyList;
	}

	public int getTerrainTextureId() {
		return TERRAIN[land];
	}

	public int getSkyTextureId() {
		return R.drawable.cloud;
	}

	public int getTerrainOverlayTextureId() {
		return OVERLAY[land];
	}

	public int getNearBackgroundTextureId() {
		return NEAR[land];
	}

	public float[] getTerrainTintColors() {
		return new float[] {TERRAIN_TINT[land][0], TERRAIN_TINT[land][1], TERRAIN_TINT[land][2], 1};
	}

	/**
	 * Premultiplied by alpha, as the blending expects.
	 */
	public float[] getSkyTintColors() {
		float[] t = SKY_TINT[land];
		return new float[] {t[0] * t[3], t[1] * t[3], t[2] * t[3], t[3]};
	}

	public float[] getNearBackgroundColor() {
		return NEAR_COLOR;
	}

	public int[] getAllObstacleTextureIds() {
		return obstacleTextureIds;
	}

	public int getObstacleTextureId(int i) {
		return obstacleTextureIds[i];
	}

	public int getMinimapMode() {
		return minimapStaticTexture == -1 ? 0 : 1;
	}

	public int getMinimapStaticTexture() {
		return minimapStaticTexture;
	}

	public boolean hasLimitedMinimap() {
		return land == GLOOM || land == TEMPLE;
	}

	public int[] getScenarioSpecificTextures() {
		return SPECIFIC_TEXTURES;
	}

	public float getProjectileSpeedMultiplier() {
		return projectileSpeedMultiplier;
	}

	/**
	 * Every map wraps at its edges.
	 */
	public boolean isContained() {
		return false;
	}
}
