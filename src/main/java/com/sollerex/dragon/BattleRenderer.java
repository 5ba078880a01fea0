package com.sollerex.dragon;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the battle state, mostly in static fields, along with the numbering tables for textures
 * and multiplayer commands. As a GLSurfaceView.Renderer, its callbacks run on the GL rendering
 * thread and not on the UI thread.
 */
public class BattleRenderer implements GLSurfaceView.Renderer {

	public static final String SEP = ";";
	public static final String END = "E";
	public static final String TAG = "MMD";
	
	public static final int REPEAT_COMMAND_FREQUENCY = 500;
	
	// Multiplayer
	public static final int COMMAND_CREATE_SCENARIO = 1;
	/**
	 * Command codes run from 1 to 31 with no gaps or repeats. Each code must stay unique, and a
	 * new command takes 32.
	 */
	public static final int COMMAND_UPDATE_CREATURE_INFO = 2;
	public static final int COMMAND_UPDATE_CREATURE_HEALTH = 3;
	public static final int COMMAND_ACTIVATE_ABILITY = 4;
	public static final int COMMAND_REMOVE_CREATURE = 5;
	public static final int COMMAND_DAMAGE_CREATURE = 6;
	public static final int COMMAND_APPLY_CREATURE_MOMENTUM = 7;
	public static final int COMMAND_INSERT_EFFECT = 8;
	public static final int COMMAND_UPDATE_EFFECT = 9;
	public static final int COMMAND_FINISH_EFFECT = 10;
	public static final int COMMAND_SET_CREATURE_INVIS = 11;
	public static final int COMMAND_CHANGE_CREATURE_COORDS = 12;
	public static final int COMMAND_SET_CREATURE_COORDS = 13;
	public static final int COMMAND_FINISH_CREATURE = 14;
	public static final int COMMAND_CHANGE_EFFECT_COORDS = 15;
	public static final int COMMAND_LOAD_COMPLETE = 16;
	public static final int COMMAND_LOAD_COMPLETE_CONFIRMED = 17;
	public static final int COMMAND_CREATE_OTHER_PLAYER = 18;
	public static final int COMMAND_PLAYER_RECEIPT_CONFIRMED = 19;
	public static final int COMMAND_INSERT_CREATURE = 20;
	public static final int COMMAND_APPLY_STATUS = 21;
	public static final int COMMAND_SET_SPINNING = 22;
	public static final int COMMAND_INSERT_OBSTACLES = 23;
	public static final int COMMAND_INSERT_MINOR_EFFECT = 24;
	public static final int COMMAND_ADD_STATUS_VISUAL = 25;
	public static final int COMMAND_REMOVE_STATUS_VISUAL = 26;
	public static final int COMMAND_QUIT = 27;
	public static final int COMMAND_UPDATE_CREATURE_AFFINITY = 28;
	public static final int COMMAND_UPDATE_MIMIC_ABILITY = 29;
	public static final int COMMAND_UPDATE_CREATURE_TEAM = 30; 
	public static final int COMMAND_SET_BUBBLETRAP = 31;
	
	// Scene
	public static final float SCENE_DISTANCE_FROM_VIEWPORT = -4.0F;
	public static final short CLOUD_SCALE_FACTOR = 4;
	public static final short NEAR_BACKGROUND_SCALE_FACTOR = 4;
	public static final short TERRAIN_SCALE_FACTOR = 4;
	public static final int DRAW_DISTANCE = 5;
	
	//Sectors
	public static int SECTOR_ROWS = 20;
	/**
	 * The sector and map values are not final, so any code may reassign them. Code that reads them
	 * before that sees the defaults here.
	 */
	public static int SECTOR_COLUMNS = 20;
	public static double VERTICAL_ZERO_POINT = -1;
	public static float MAP_SIZE = (float) 80;
	public static double HORIZONTAL_ZERO_POINT = 0;
	public static float horizontal_sensitivity = (float) 0.05;
	/**
	 * These have no initializer, so they read 0.0 until code assigns them.
	 */
	public static float SECTOR_WIDTH;
	public static float SECTOR_HEIGHT;
	public static float PLAYER_Y_OFFSET;
	/**
	 * The iterators of a CopyOnWriteArrayList work on a snapshot, so a loop over this list or the
	 * lists below never throws ConcurrentModificationException when another thread adds or removes
	 * entries. The price is that every write copies the whole array.
	 */
	private static CopyOnWriteArrayList<Texture> textureList;
	private static Texture blankTexture;
	
	
	//Texture ints
	/**
	 * Texture index meaning that no texture is set.
	 */
	public static final int NO_TEXTURE = -1;
	/**
	 * The number of texture indices.
	 */
	public static final int NUMBER_OF_TEXTURES = 200;
	
	/**
	 * Texture indices run from 0 to 199 with no gaps or repeats. Every array indexed by them is
	 * sized NUMBER_OF_TEXTURES, which is 200. A new texture takes index 200, and
	 * NUMBER_OF_TEXTURES must then rise to 201, or using that index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int BASIC_DRAGON = 0;
	public static final int CHARGE = 1;
	public static final int SHIELD_OF_LIGHT = 2;
	public static final int FIREBALL = 3;
	public static final int BLACK_HOLE = 4;
	public static final int PSY_ELDER_BODY = 5;
	public static final int TEXT_DODGE = 6;
	public static final int TEXT_EXP = 7;
	public static final int OBSTACLE0 = 8;
	public static final int MINIMAP_MARKER = 9;
	public static final int FIGHT_WORD = 10;
	public static final int RETREAT = 11;
	public static final int HEART = 12;
	public static final int SPARK = 13;
	public static final int CLAW = 14;
	public static final int TERRAIN = 15;
	public static final int SKY = 16;
	public static final int EMPATHS_CLAW = 17;
	public static final int ELEMENTAL_DRAGON_0 = 18;
	public static final int ELEMENTAL_DRAGON_1 = 19;
	public static final int ELEMENTAL_DRAGON_2 = 20;
	public static final int ELEMENTAL_DRAGON_3 = 21;
	public static final int ELEMENTAL_DRAGON_4 = 22;
	public static final int ELEMENTAL_DRAGON_5 = 23;
	public static final int ELDER_DRAGON_0 = 24;
	public static final int ELDER_DRAGON_1 = 25;
	public static final int ELDER_DRAGON_2 = 26;
	public static final int ELDER_DRAGON_3 = 27;
	public static final int ELDER_DRAGON_4 = 28;
	public static final int ELDER_DRAGON_5 = 29;
	public static final int CAGE = 30;
	public static final int OBSTACLE1 = 31;
	public static final int OBSTACLE2 = 32;
	public static final int BUTTON_TARGET = 33;
	public static final int METAL_TORSO_DAMAGED = 34;
	public static final int HEALING = 35;
	public static final int BUTTON0 = 36;
	public static final int BUTTON1 = 37;
	public static final int BUTTON2 = 38;
	public static final int BUTTON3 = 39;
	public static final int GUARDIAN_WINDS = 40;
	public static final int EXPLOSIVE_EGG = 41;
	public static final int CHARGED_RING = 42;
	public static final int FLAME_CLOAK = 43;
	public static final int BURNING = 44;
	public static final int FLARE = 45;
	public static final int LIGHTNING_BREATH = 46;
	public static final int SONIC_CRY = 47;
	public static final int ELECTRIFY = 48;
	public static final int WHIRLWINDS = 49;
	public static final int SHATTER = 50;
	public static final int BOULDER = 51;
	public static final int METEOR_RUSH = 52;
	public static final int ICE_SHARD = 53;
	public static final int SHARD_EXPLOSION = 54;
	public static final int FROST_BREATH = 55;
	public static final int FROZEN_SHELL = 56;
	public static final int CHILLING_AURA = 57;
	public static final int ICE_WALL = 58;
	public static final int BRAMBLE_RING = 59;
	public static final int METEOR = 60;
	public static final int TEXT_BLOCK = 61;
	public static final int SPIKE = 62;
	public static final int DIVINE_RADIANCE = 63;
	public static final int PHOTON = 64;
	public static final int SLOW = 65;
	public static final int GROWING_VINE = 66;
	public static final int DAZE = 67;
	public static final int VICTORY_WORD = 68;
	public static final int DEFEAT_WORD = 69;
	public static final int BLOCK = 70;
	public static final int TERRAIN_OVERLAY = 71;
	public static final int SPEED_METER = 72;
	public static final int IMPACT = 73;
	public static final int BLOODSPURT = 74;
	public static final int LIGHTNING_BOLT = 75;
	public static final int SHOCK = 76;
	public static final int STORM_CLOUD = 77;
	public static final int WINK_OUT = 78;
	public static final int POISON_TRAIL = 79;
	public static final int FIREBREATH = 80;
	public static final int POISON_STATUS = 81;
	public static final int VENOM_SPIT = 82;
	public static final int SPLASH = 83;
	public static final int GLOOM_BREATH = 84;
	public static final int BUTTON4 = 85;
	public static final int BUTTON5 = 86;
	public static final int BAT = 87;
	public static final int METAL_DRAGON = 88;
	public static final int OBSTACLE3 = 89;
	public static final int NODE = 90;
	public static final int GENERATOR = 91;
	public static final int WING_SEGMENT_0_BASE = 92;
	public static final int WING_SEGMENT_0_TIP = 93;
	public static final int WING_SEGMENT_1_BASE = 94;
	public static final int WING_SEGMENT_1_TIP = 95;
	public static final int WING_SEGMENT_2_BASE = 96;
	public static final int WING_SEGMENT_2_TIP = 97;
	public static final int WING_SEGMENT_3_BASE = 98;
	public static final int WING_SEGMENT_3_TIP = 99;
	public static final int WING_SEGMENT_4_BASE = 100;
	public static final int WING_SEGMENT_4_TIP = 101;
	public static final int WING_SEGMENT_5_BASE = 102;
	public static final int WING_SEGMENT_5_TIP = 103;
	public static final int WING_SEGMENT_6_BASE = 104;
	public static final int WING_SEGMENT_6_TIP = 105;
	public static final int WING_SEGMENT_7_BASE = 106;
	public static final int WING_SEGMENT_7_TIP = 107;
	public static final int OBSTACLE4 = 108;
	public static final int OBSTACLE5 = 109;
	public static final int TURRET = 110;
	public static final int METAL_BODY_SEGMENT = 111;
	public static final int METAL_TAIL_SEGMENT = 112;
	public static final int METAL_HEAD_SEGMENT = 113;
	public static final int METAL_BODY_SEGMENT_2 = 114;
	public static final int METAL_HEAD_SEGMENT_2 = 115;
	public static final int WING_SEGMENT_8_BASE = 116;
	public static final int WING_SEGMENT_8_TIP = 117;
	public static final int BLIZZARD = 118;
	public static final int STARFALL = 119;
	public static final int WING_SEGMENT_9_BASE = 120;
	public static final int WING_SEGMENT_9_TIP = 121;
	public static final int EXPLOSION = 122;
	public static final int CHARGED_RAY = 123;
	public static final int CONFUSE = 124;
	public static final int TELEKINESIS = 125;
	public static final int BLACK_HOLE_BORDER = 126;
	public static final int DRAGON_TORSO_ILLUSION = 127;
	public static final int DRAGON_WING_BASE_ILLUSION = 128;
	public static final int DRAGON_WING_TIP_ILLUSION = 129;
	public static final int BARRIER_DARK = 130;
	public static final int OBSTACLE6 = 131;
	public static final int OBSTACLE7 = 132;
	public static final int OBSTACLE8 = 133;
	public static final int OBSTACLE9 = 134;
	public static final int TEMPLE_MINIMAP = 135;
	public static final int OBSTACLE10 = 136;
	public static final int OBSTACLE11 = 137;
	public static final int OBSTACLE12 = 138;
	public static final int OBSTACLE13 = 139;
	public static final int OBSTACLE14 = 140;
	public static final int LOCUST_TORSO = 141;
	public static final int LOCUST_WING_BASE = 142;
	public static final int LOCUST_WING_TIP = 143;
	public static final int CROPS = 144;
	public static final int OBSTACLE15 = 145;
	public static final int OBSTACLE16 = 146;
	public static final int OBSTACLE17 = 147;
	public static final int OBSTACLE18 = 148;
	public static final int OBSTACLE19 = 149;
	public static final int DRAGON_TORSO_ILLUSION_BOSS = 150;
	public static final int DRAGON_TORSO_ASTRA = 151;
	public static final int DRAGON_WING_BASE_ASTRA = 152;
	public static final int DRAGON_WING_TIP_ASTRA = 153;
	public static final int DRAGON_WING_BASE_FEATHERED = 154;
	public static final int DRAGON_WING_TIP_FEATHERED = 155;
	public static final int DRAGON_TORSO_FEATHERED = 156;
	public static final int DRAGON_WING_BASE_BONE = 157;
	public static final int DRAGON_WING_TIP_BONE = 158;
	public static final int DRAGON_TORSO_BONE = 159;
	public static final int MENSAVORE_TORSO = 160;
	public static final int MENSAVORE_WING_BASE = 161;
	public static final int MENSAVORE_WING_TIP = 162;
	public static final int EYEBALL = 163;
	public static final int GARGOYLE_HEAD = 164;
	public static final int NEAR_BACKGROUND = 165;
	public static final int DROPLET = 166;
	public static final int BUBBLE = 167;
	public static final int JETS = 168;
	public static final int WATER_BACKGROUND = 169;
	public static final int SHARK_TORSO = 170;
	public static final int SHARK_FIN = 171;
	public static final int SHARK_TAIL = 172;
	public static final int FISH_TORSO = 173;
	public static final int FISH_FIN = 174;
	public static final int FISH_TAIL = 175;
	public static final int SQUID_TORSO = 176;
	public static final int SQUID_LEG_SHORT = 177;
	public static final int SQUID_LEG_LONG = 178;
	public static final int PIRANHA = 179;
	public static final int STARFISH = 180;
	public static final int STARFISH_SHIELD = 181;
	public static final int MANTA_TORSO = 182;
	public static final int MANTA_WING = 183;
	public static final int WATER_DRAGON_BODY = 184;
	public static final int WATER_DRAGON_WING_BASE = 185;
	public static final int WATER_DRAGON_WING_TIP = 186;
	public static final int MERMAID_TORSO = 187;
	public static final int MERMAID_TAIL = 188;
	public static final int MERMAN_TORSO = 189;
	public static final int MERMAN_TAIL = 190;
	public static final int MARIANA_TORSO = 191;
	public static final int WHIRLPOOL = 192;
	public static final int SEA_URCHIN = 193;
	public static final int JELLYFISH = 194;
	public static final int MERMAN_CHIEF_TORSO = 195;
	public static final int MERMAN_GUARD_TORSO = 196;
	public static final int SWELL_SWORD_BATTLE = 197;
	public static final int WATER_SLASH = 198;
	public static final int RAINDROP = 199;
	
	/**
	 * Obstacle textures are not numbered in one run (OBSTACLE0 is 8, OBSTACLE1 is 31, OBSTACLE3 is
	 * 89), so the n-th obstacle must be looked up here and not computed from OBSTACLE0. For
	 * example OBSTACLE[3] gives 89, while OBSTACLE0 + 3 gives 11, which is RETREAT. A new obstacle
	 * texture needs an entry added here in order.
	 */
	public static final int[] OBSTACLE = {OBSTACLE0, OBSTACLE1, OBSTACLE2, OBSTACLE3, OBSTACLE4, OBSTACLE5, OBSTACLE6, OBSTACLE7, OBSTACLE8, OBSTACLE9,
		OBSTACLE10, OBSTACLE11, OBSTACLE12, OBSTACLE13, OBSTACLE14, OBSTACLE15, OBSTACLE16, OBSTACLE17, OBSTACLE18, OBSTACLE19};
	/**
	 * These two sets are contiguous, 18 to 23 and 24 to 29, so ELEMENTAL_DRAGON[i] equals
	 * ELEMENTAL_DRAGON_0 + i. Going through the array also makes any i outside 0 to 5 throw
	 * ArrayIndexOutOfBoundsException instead of picking an unrelated texture.
	 */
	public static final int[] ELEMENTAL_DRAGON = {ELEMENTAL_DRAGON_0, ELEMENTAL_DRAGON_1, ELEMENTAL_DRAGON_2, ELEMENTAL_DRAGON_3, ELEMENTAL_DRAGON_4, ELEMENTAL_DRAGON_5};
	public static final int[] ELDER_DRAGON = {ELDER_DRAGON_0, ELDER_DRAGON_1, ELDER_DRAGON_2, ELDER_DRAGON_3, ELDER_DRAGON_4, ELDER_DRAGON_5};
	/**
	 * BUTTON0 to BUTTON3 are 36 to 39, but BUTTON4 and BUTTON5 are 85 and 86. BUTTON[4] gives 85,
	 * while BUTTON0 + 4 gives 40, which is GUARDIAN_WINDS.
	 */
	public static final int[] BUTTON = {BUTTON0, BUTTON1, BUTTON2, BUTTON3, BUTTON4, BUTTON5};
	/**
	 * Row n holds the textures of wing style n, with the base at [n][0] and the tip at [n][1].
	 * Rows 0 to 7 run from 92 to 107, but row 8 jumps to 116 and 117 and row 9 to 120 and 121.
	 * Adding an offset to WING_SEGMENT_0_BASE is therefore wrong past row 7.
	 */
	public static final int[][] WING_SEGMENT = {{WING_SEGMENT_0_BASE, WING_SEGMENT_0_TIP}, {WING_SEGMENT_1_BASE, WING_SEGMENT_1_TIP}, {WING_SEGMENT_2_BASE, WING_SEGMENT_2_TIP},
		{WING_SEGMENT_3_BASE, WING_SEGMENT_3_TIP}, {WING_SEGMENT_4_BASE, WING_SEGMENT_4_TIP}, {WING_SEGMENT_5_BASE, WING_SEGMENT_5_TIP},
		{WING_SEGMENT_6_BASE, WING_SEGMENT_6_TIP}, {WING_SEGMENT_7_BASE, WING_SEGMENT_7_TIP}, {WING_SEGMENT_8_BASE, WING_SEGMENT_8_TIP}, {WING_SEGMENT_9_BASE, WING_SEGMENT_9_TIP}};
	
	/**
	 * Both arrays are indexed by texture constant, not by list position; for example
	 * texturesForList[FIREBALL] is slot 3. They are static, so their entries outlive any single
	 * renderer instance.
	 */
	private static int[] positionInTextureList = new int[NUMBER_OF_TEXTURES];
	private static Texture[] texturesForList = new Texture[NUMBER_OF_TEXTURES];
	private int numberOfTexturesAddedToTextureList;
	
	//Modes
	public static boolean loading = false;
	public static boolean running = false;
	public static boolean prep_complete = false;
	public static boolean victory = false;
	public static boolean defeat = false;
	
	/**
	 * One flag per texture constant, and every entry starts false.
	 */
	private boolean shouldLoadTexture[] = new boolean[NUMBER_OF_TEXTURES];
	
	//Matrices
	public static String glErrorString = "";
	public static int[] viewport = new int[16];
	public static float[] modelViewMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	public float[] screenBounds = new float[4];
	/**
	 * Starts at the same depth as SCENE_DISTANCE_FROM_VIEWPORT but is per instance and mutable,
	 * unlike that constant.
	 */
	public float camera_zoom = SCENE_DISTANCE_FROM_VIEWPORT;
	public static float[] pointInPlane = new float[16];
	public static int invertForwardTilt = 1;
	public static int invertSideTilt = 1;
	public static boolean swapForwardAndSideTilt = false;
	private float[] mAccelerometerReading = new float[16];
	private float[] mMagneticFieldReading = new float[16];
	public static float[] mOrientation = new float[3];
	public static boolean hasReceivedAccelerometerEvent = false;
	private float[] mRotationMatrix = new float[16];
	private float[] mRemapedRotationMatrix = new float[16];
	
	private double accX;
	private double accY;
	private double accZ;
	private float angle;
	private float distance;
	private double totAcc;
	private float terrainOffsetY;
	private float terrainOffsetX;
	protected float background_rot_z_degrees;
	private float terrain_overlay_offset_x;
	private float terrain_overlay_offset_y;
	private float skyOffsetX;
	private float skyOffsetY;
	private float[] nearBackgroundOffset = new float[2];
	protected BluetoothAdapter mBluetoothAdapter;
	private float button_scale_factor;
	private float button_width;
	private Quad button_object;
	private Quad minimap_marker_object;
	public static BluetoothService mBluetoothService;
	private float minimap_scale_factor;
	private float minimap_marker_scale_factor;
	private Texture battle_instructions_texture;
	private Texture resuming_battle_text_texture;
	private float minimapBounds[] = new float[4];
	/**
	 * Starts at the plane origin, so reading it before any touch is recorded gives (0, 0).
	 */
	private float[] lastTouchInPlane = new float[]{0f,0f};
	public static int multiplayer_mode = -1;
	
	//Sensors
	public static boolean confirmedSensorsWorking = false;
	private float temp;
	/**
	 * Both locations are null until assigned, so indexing them before then throws
	 * NullPointerException.
	 */
	protected static double[] player_current_location;
	protected static double[] player_last_location;
	
	private Quad minimap_object;
	private float minimap_width;
	// The current effect that the player is manipulating using the Telekinesis ability.
	protected BattleEffect currentTelekinesisEffect;
	
	
	//Saved Creatures lists
	public static CopyOnWriteArrayList<BattleCreature> sharedCreaturesList;
	/**
	 * The creature, effect and obstacle lists, the sector grid and the scenario have no
	 * initializer and stay null until assigned. Iterating or indexing them before setup throws
	 * NullPointerException.
	 */
	public static CopyOnWriteArrayList<BattleCreature> battleCreaturesList;
	/**
	 * The creatures, with one List for each team.
	 */
	public static CopyOnWriteArrayList<CopyOnWriteArrayList<BattleCreature>> teamCreaturesList;
	
	//Saved Effects lists
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsBackgroundList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsMinorList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsEndList;
	
	//Saved Obstacles lists
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesUpperList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesLowerList;
	
	public static BattleSector sector[][];
	public static Scenario scenario;
	
	//Effects and Creatures
	public static int effectIdentifierIndex = 0;

	public static int creatureIdentifierIndex = 0;
	public static BattleCreature_Player player;
	public static BattleCreature_Dummy otherPlayer;
	
	public static int framecounter = 0;
	
	protected int[] sIndex = new int[2];
	private Bitmap prep_bitmap;
	protected boolean otherPlayerLoadComplete = false;	 
	protected boolean loadMessageConfirmed = false;
	
	protected boolean otherPlayerDataReceived = false;
	protected boolean playerDataReceiptConfirmed = false;
	protected boolean obstacleDataReceived = false;
	private boolean wasRunningOnDisconnect;
	private boolean wasLoadingOnDisconnect;
	/**
	 * The fixed sizes of these arrays are 8 ints, 5 doubles, 2 booleans and 6 floats. Any index
	 * beyond those throws ArrayIndexOutOfBoundsException.
	 */
	protected int multi_int[] = new int[8];
	protected double multi_double[] = new double[5];
	protected boolean multi_boolean[] = new boolean[2];
	protected float multi_float[] = new float[6];

	private int numberOfConnectionAttempts = 0;
	private Texture progress_bar_texture;
	private int loopSize;
	private boolean texturesDetermined = false;
	
	private float player_speed_ratio;
	private float player_health_ratio;
	
	protected boolean other_player_quit = false;
	
	private LoadTexturesTask loadingTask = new LoadTexturesTask();
	private int numberOfAppendedCommands = 0;
	protected String infoString;
	private boolean hasReceivedOrientationEvent = false;
	private boolean hasReceivedMagneticEvent = false;
	private String sensorReportString = "Not yet overridden by bindSensors";
	private String logString = "";
	public static boolean vibration_enabled = false;
	public static Vibrator VIBRATOR;
	public static long start_time;
}
