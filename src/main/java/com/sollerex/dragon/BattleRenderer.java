/*
 * Runs and draws one battle with OpenGL ES 1.x, driven by device tilt, touch and, in Bluetooth
 * play, command strings from the other device. The constructor reads the saved dragon and its
 * equipped items, builds the player and, outside multiplayer, the scenario, the set of needed
 * texture slots and the sector grid. onSurfaceCreated allocates one Texture per needed slot and
 * starts LoadTexturesTask, which decodes one bitmap at a time in the background; onDrawFrame
 * uploads each bitmap on the GL thread and shows a progress screen until every slot is handled.
 * After that, each frame calls recalculate to advance effects, obstacles and creatures, then draws
 * terrain, sky, creatures, effects, buttons, minimap and bars. Static lists, the sector grid and
 * the loading, running and prep_complete flags are shared by the GL thread, the loader, the
 * Handler and touch input, and static helpers do distance, angle and intersection math on a map
 * that wraps at its edges.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class BattleRenderer implements GLSurfaceView.Renderer {

	/**
	 * Field separator of the multiplayer command strings; parseNextValue, checkForAppendedCommands
	 * and executeCommandString search for the literal ";" and build outgoing strings with the same
	 * literal, so changing this constant alone changes none of them.
	 */
	public static final String SEP = ";";
	public static final String END = "E";
	/**
	 * Log tag; the Log calls in this class pass the same text "MMD" as a literal rather than
	 * reading this field.
	 */
	public static final String TAG = "MMD";
	
	public static final int REPEAT_COMMAND_FREQUENCY = 500;
	
	// Multiplayer
	public static final int COMMAND_CREATE_SCENARIO = 1;
	/**
	 * Command codes that open each Bluetooth command string, e.g. "13;4;1.5;-2.0;" sets the
	 * coordinates of shared creature 4 to (1.5, -2.0). executeCommandString switches on the same
	 * numbers written as literals, and the effect copies it builds send code 15 literally, so
	 * renumbering here must be mirrored there.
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
	 * Grid size for obstacle lookup. The constructor resets both to 20 because statics outlive a
	 * battle, and createSectors derives SECTOR_WIDTH and SECTOR_HEIGHT from them, e.g. 80 / 20 = 4
	 * world units per sector.
	 */
	public static int SECTOR_COLUMNS = 20;
	/**
	 * Tilt calibration zero point read from index 1 of the saved dragon's calibration array; -1 is
	 * the fallback when that array is too short.
	 */
	public static double VERTICAL_ZERO_POINT = -1;
	/**
	 * Width and height of the square world. Coordinates run from -MAP_SIZE/2 to +MAP_SIZE/2 on
	 * each axis and wrap, which calculateDistance, calculateAngle, localizeTargetCoordinates and
	 * normalizeMapCoordinates all rely on; the constructor resets it to 80.
	 */
	public static float MAP_SIZE = (float) 80;
	public static double HORIZONTAL_ZERO_POINT = 0;
	public static float horizontal_sensitivity = (float) 0.05;
	/**
	 * Size of one sector in world units, set by createSectors; obstacle ring counts and sector
	 * bound tests divide or halve these values, so they must be set before obstacles are sorted
	 * into sectors.
	 */
	public static float SECTOR_WIDTH;
	public static float SECTOR_HEIGHT;
	/**
	 * Vertical screen position of the player in scene units. onDrawFrame translates every world
	 * layer by it, targeting measures touches relative to (0, PLAYER_Y_OFFSET), and dragging
	 * changes it within the screen bounds; the constructor resets it to -1 before building the
	 * player.
	 */
	public static float PLAYER_Y_OFFSET;
	/**
	 * Compact list holding only the Texture objects of needed slots, in ascending slot order;
	 * positionInTextureList gives each slot's place in it. Rebuilt in onSurfaceCreated each time
	 * the GL surface is created.
	 */
	private static CopyOnWriteArrayList<Texture> textureList;
	/**
	 * Fallback returned by getTexture for unneeded or out-of-range slots; created without an image
	 * in onSurfaceCreated, so it is null until the surface exists.
	 */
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
	 * Texture slot numbers 0 to 199, one per entry of shouldLoadTexture, positionInTextureList and
	 * texturesForList. LoadTexturesTask maps each number to a drawable or to a resource id
	 * supplied by the scenario or the player's abilities, and much of the drawing code uses the
	 * bare numbers, e.g. 9 for the minimap marker, 12 for the heart and 72 for the speed meter.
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
	 * Maps a scenario's obstacle position to its texture slot. The slots are not contiguous:
	 * position 2 gives slot 32, position 3 gives slot 89 and position 6 gives slot 131, so callers
	 * index through this array instead of adding to OBSTACLE0.
	 */
	public static final int[] OBSTACLE = {OBSTACLE0, OBSTACLE1, OBSTACLE2, OBSTACLE3, OBSTACLE4, OBSTACLE5, OBSTACLE6, OBSTACLE7, OBSTACLE8, OBSTACLE9,
		OBSTACLE10, OBSTACLE11, OBSTACLE12, OBSTACLE13, OBSTACLE14, OBSTACLE15, OBSTACLE16, OBSTACLE17, OBSTACLE18, OBSTACLE19};
	public static final int[] ELEMENTAL_DRAGON = {ELEMENTAL_DRAGON_0, ELEMENTAL_DRAGON_1, ELEMENTAL_DRAGON_2, ELEMENTAL_DRAGON_3, ELEMENTAL_DRAGON_4, ELEMENTAL_DRAGON_5};
	public static final int[] ELDER_DRAGON = {ELDER_DRAGON_0, ELDER_DRAGON_1, ELDER_DRAGON_2, ELDER_DRAGON_3, ELDER_DRAGON_4, ELDER_DRAGON_5};
	public static final int[] BUTTON = {BUTTON0, BUTTON1, BUTTON2, BUTTON3, BUTTON4, BUTTON5};
	/**
	 * Pairs of [base, tip] slots per wing style; determineTexturesToLoad marks the first six pairs
	 * together with the six elemental dragon bodies in multiplayer mode 1.
	 */
	public static final int[][] WING_SEGMENT = {{WING_SEGMENT_0_BASE, WING_SEGMENT_0_TIP}, {WING_SEGMENT_1_BASE, WING_SEGMENT_1_TIP}, {WING_SEGMENT_2_BASE, WING_SEGMENT_2_TIP},
		{WING_SEGMENT_3_BASE, WING_SEGMENT_3_TIP}, {WING_SEGMENT_4_BASE, WING_SEGMENT_4_TIP}, {WING_SEGMENT_5_BASE, WING_SEGMENT_5_TIP},
		{WING_SEGMENT_6_BASE, WING_SEGMENT_6_TIP}, {WING_SEGMENT_7_BASE, WING_SEGMENT_7_TIP}, {WING_SEGMENT_8_BASE, WING_SEGMENT_8_TIP}, {WING_SEGMENT_9_BASE, WING_SEGMENT_9_TIP}};
	
	/**
	 * Slot number to index in textureList, or -1 when the slot is not loaded; onSurfaceCreated
	 * fills it with -1 before assigning positions, and getTexture treats any value outside the
	 * list as not loaded.
	 */
	private static int[] positionInTextureList = new int[NUMBER_OF_TEXTURES];
	/**
	 * Texture object per slot, kept alongside textureList; only entries of needed slots are
	 * replaced in onSurfaceCreated.
	 */
	private static Texture[] texturesForList = new Texture[NUMBER_OF_TEXTURES];
	/**
	 * Count of Textures added in the last onSurfaceCreated, written into loading error reports
	 * next to textureList.size().
	 */
	private int numberOfTexturesAddedToTextureList;
	
	//Modes
	public static boolean loading = false;
	/**
	 * Phase flags shared by the GL thread, LoadTexturesTask and the Handler's thread. While
	 * loading is true onDrawFrame only shows the progress screen; running lets recalculate advance
	 * the battle and onTouch react. Disconnects and the quit command clear both.
	 */
	public static boolean running = false;
	/**
	 * Handshake between decoding and upload: LoadTexturesTask sets it when prep_bitmap holds the
	 * current slot's image or the slot needs none, and onDrawFrame uploads through loadNextTexture
	 * and then clears it so the task decodes the next slot.
	 */
	public static boolean prep_complete = false;
	public static boolean victory = false;
	public static boolean defeat = false;
	
	/**
	 * Needed flag per texture slot, filled by determineTexturesToLoad; onSurfaceCreated allocates
	 * Textures only for true entries and LoadTexturesTask decodes only those.
	 */
	private boolean shouldLoadTexture[] = new boolean[NUMBER_OF_TEXTURES];
	
	//Matrices
	public static String glErrorString = "";
	/**
	 * Sixteen entries are allocated but glGetIntegerv for GL_VIEWPORT fills only the first four
	 * (x, y, width, height); onTouch reads entry 3, the height, to flip touch y.
	 */
	public static int[] viewport = new int[16];
	/**
	 * Captured once in onSurfaceChanged right after both matrices are reset, so every later
	 * gluUnProject, for the screen bounds and for touches, works against the identity modelview
	 * and the 45-degree perspective.
	 */
	public static float[] modelViewMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	/**
	 * Visible area in scene units as [left, top, right, bottom], computed in onSurfaceChanged;
	 * buttons, minimap, bars and the touch hit regions are all placed relative to these four
	 * values.
	 */
	public float[] screenBounds = new float[4];
	/**
	 * Depth passed to gluUnProject; its negation, 4, is also the factor applied to unprojected x
	 * and y, matching the -4 translation used when the scene is drawn.
	 */
	public float camera_zoom = SCENE_DISTANCE_FROM_VIEWPORT;
	/**
	 * Scratch output of gluUnProject, shared by onSurfaceChanged and onTouch; only entries 0 and 1
	 * are read after each call.
	 */
	public static float[] pointInPlane = new float[16];
	/**
	 * Calibration multipliers of +1 or -1 applied to forward and side tilt in the sensor listener;
	 * a stored flag of 1 selects -1.
	 */
	public static int invertForwardTilt = 1;
	public static int invertSideTilt = 1;
	/**
	 * When true the listener exchanges forward and side tilt after reading them, applying each
	 * axis's inversion to the value that ends up in its slot.
	 */
	public static boolean swapForwardAndSideTilt = false;
	/**
	 * Last accelerometer values; replaced by a copy of each event's values, so after the first
	 * event its length is the event's value count.
	 */
	private float[] mAccelerometerReading = new float[16];
	private float[] mMagneticFieldReading = new float[16];
	/**
	 * Tilt output of the sensor listener in radians: entries 1 and 2 carry the calibrated forward
	 * and side tilt read by the rest of the game. Reset to zeros in the constructor.
	 */
	public static float[] mOrientation = new float[3];
	/**
	 * Set by the first accelerometer event; LoadTexturesTask does not start decoding until this or
	 * confirmedSensorsWorking is true, and gives up after two seconds if neither is.
	 */
	public static boolean hasReceivedAccelerometerEvent = false;
	/**
	 * Scratch matrices for SensorManager.getRotationMatrix and remapCoordinateSystem; the remapped
	 * one feeds getOrientation.
	 */
	private float[] mRotationMatrix = new float[16];
	private float[] mRemapedRotationMatrix = new float[16];
	
	/**
	 * Gravity-normalised accelerometer components, used only by the accelerometer-only tilt
	 * fallback.
	 */
	private double accX;
	private double accY;
	private double accZ;
	/**
	 * Per-frame player displacement and its direction, computed in recalculate to scroll the
	 * parallax layers.
	 */
	private float angle;
	private float distance;
	private double totAcc;
	/**
	 * Scroll offsets of the terrain layer, kept near [-2, 2] by the wrap step at the end of
	 * recalculate.
	 */
	private float terrainOffsetY;
	private float terrainOffsetX;
	/**
	 * Rotation applied to every world layer, 360 minus the player's rotation, so the world turns
	 * opposite to the player's heading.
	 */
	protected float background_rot_z_degrees;
	private float terrain_overlay_offset_x;
	private float terrain_overlay_offset_y;
	private float skyOffsetX;
	private float skyOffsetY;
	/**
	 * Near background scroll offset as [x, y]; it moves 1.5 times the player's displacement,
	 * faster than the sky and terrain.
	 */
	private float[] nearBackgroundOffset = new float[2];
	protected BluetoothAdapter mBluetoothAdapter;
	/**
	 * Ability button size in scene units, set in onSurfaceChanged as 0.4 times the top screen
	 * bound; button_scale_factor is half of it for the drawing scale.
	 */
	private float button_scale_factor;
	private float button_width;
	private Quad button_object;
	private Quad minimap_marker_object;
	/**
	 * Bluetooth link used by the command copies of effects and by the handshake replies; static so
	 * the anonymous effect subclasses built in executeCommandString can write to it.
	 */
	public static BluetoothService mBluetoothService;
	/**
	 * Minimap drawing scales: minimap_scale_factor is half the minimap width and each marker is
	 * one twelfth of that.
	 */
	private float minimap_scale_factor;
	private float minimap_marker_scale_factor;
	private Texture battle_instructions_texture;
	private Texture resuming_battle_text_texture;
	/**
	 * Minimap area as [left, top, right, bottom], a square of side minimap_width in the top-right
	 * corner of the screen.
	 */
	private float minimapBounds[] = new float[4];
	/**
	 * Plane position of the previous touch event; ACTION_MOVE drags the player by the vertical
	 * difference from it.
	 */
	private float[] lastTouchInPlane = new float[]{0f,0f};
	/**
	 * Multiplayer mode from the launching Intent, -1 when absent; mode 1 makes
	 * determineTexturesToLoad preload every obstacle, elemental dragon and wing texture plus a
	 * fixed set of ability textures.
	 */
	public static int multiplayer_mode = -1;
	
	//Sensors
	public static boolean confirmedSensorsWorking = false;
	/**
	 * Holds the forward tilt while the listener swaps the two tilt axes.
	 */
	private float temp;
	/**
	 * Player position this frame and last frame; recalculate measures the parallax scroll from
	 * their difference and then copies current into last.
	 */
	protected static double[] player_current_location;
	protected static double[] player_last_location;
	
	/**
	 * Minimap quad and width, created in onSurfaceChanged from the screen bounds; minimap_width is
	 * two-thirds of the top bound.
	 */
	private Quad minimap_object;
	private float minimap_width;
	// The current effect that the player is manipulating using the Telekinesis ability.
	protected BattleEffect currentTelekinesisEffect;
	
	
	//Saved Creatures lists
	public static CopyOnWriteArrayList<BattleCreature> sharedCreaturesList;
	/**
	 * Every creature in the battle. The draw loop and the creature minimap loop skip index 0 and
	 * draw the player separately, so the player is expected at index 0; recalculate removes
	 * finished creatures from this list and from their team list together.
	 */
	public static CopyOnWriteArrayList<BattleCreature> battleCreaturesList;
	/**
	 * The creatures, with one List for each team.
	 */
	public static CopyOnWriteArrayList<CopyOnWriteArrayList<BattleCreature>> teamCreaturesList;
	
	//Saved Effects lists
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
	/**
	 * Effect layers by draw order: background effects go under the sky layer, battleEffectsList
	 * and minor effects over creatures, and end effects after the HUD.
	 */
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsBackgroundList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsMinorList;
	/**
	 * Effects drawn last, over the HUD. recalculate advances and prunes these on every frame even
	 * while loading or not running, unlike the other lists.
	 */
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsEndList;
	
	//Saved Obstacles lists
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
	/**
	 * Obstacles drawn above and below creatures; battleObstaclesList holds all obstacles and is
	 * the list used for sectors, movement and the minimap.
	 */
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesUpperList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesLowerList;
	
	/**
	 * Collision grid built by createSectors, indexed [column][row]; each sector links to its eight
	 * neighbours with wrap-around at the map edges.
	 */
	public static BattleSector sector[][];
	/**
	 * Current scenario; supplies terrain, sky, obstacle and minimap textures, tint colors and the
	 * enemy list, and is started when loading completes on the first resume.
	 */
	public static Scenario scenario;
	
	//Effects and Creatures
	public static int effectIdentifierIndex = 0;

	/**
	 * Identifier counters, reset to 0 for each new battle in the constructor.
	 */
	public static int creatureIdentifierIndex = 0;
	/**
	 * The local player's creature, built in the constructor from the saved dragon; drawn above all
	 * other creatures and used for the buttons, bars and touch targeting.
	 */
	public static BattleCreature_Player player;
	/**
	 * Remote player's creature, created once from command 18.
	 */
	public static BattleCreature_Dummy otherPlayer;
	
	/**
	 * Frame counter wrapping from 119 back to 0; scenario.update runs when it is 0 or 60, that is
	 * twice per 120 running frames.
	 */
	public static int framecounter = 0;
	
	/**
	 * Parse cursor for command strings: [0] is the start of the current field and [1] the index of
	 * the ";" that ends it. parseNextValue, checkForAppendedCommands and the effects' interpret
	 * methods all move it, so it holds only for the command being parsed.
	 */
	protected int[] sIndex = new int[2];
	/**
	 * Bitmap decoded by LoadTexturesTask for the slot texture_to_load; null when the slot is
	 * unneeded or has no resource, in which case loadNextTexture uploads nothing.
	 */
	private Bitmap prep_bitmap;
	/**
	 * Load-complete handshake: set when command 16 arrives from the other device and when command
	 * 17 confirms our own notice.
	 */
	protected boolean otherPlayerLoadComplete = false;	 
	protected boolean loadMessageConfirmed = false;
	
	/**
	 * Set when the other player's data (command 18), its receipt confirmation (19) and the
	 * obstacle data (23) arrive; 18 and 23 check their flag so a resent message is applied once.
	 */
	protected boolean otherPlayerDataReceived = false;
	protected boolean playerDataReceiptConfirmed = false;
	protected boolean obstacleDataReceived = false;
	/**
	 * running and loading as they were when the link dropped, restored by the Handler when the
	 * connection comes back.
	 */
	private boolean wasRunningOnDisconnect;
	private boolean wasLoadingOnDisconnect;
	/**
	 * Scratch fields reused by every command in executeCommandString; values last only until the
	 * next command is parsed, including commands appended to the same message.
	 */
	protected int multi_int[] = new int[8];
	protected double multi_double[] = new double[5];
	protected boolean multi_boolean[] = new boolean[2];
	protected float multi_float[] = new float[6];

	/**
	 * Reconnection attempts since the last restore; the host tries once and the guest up to eleven
	 * times before giving up.
	 */
	private int numberOfConnectionAttempts = 0;
	private Texture progress_bar_texture;
	/**
	 * Size snapshot taken before each draw and update loop.
	 */
	private int loopSize;
	/**
	 * Set at the end of determineTexturesToLoad; LoadTexturesTask waits for it before decoding
	 * anything.
	 */
	private boolean texturesDetermined = false;
	
	/**
	 * Speed and health fractions for the HUD bars, recomputed each frame.
	 */
	private float player_speed_ratio;
	private float player_health_ratio;
	
	/**
	 * Set by command 27 so onDisconnect stops attempting to reconnect.
	 */
	protected boolean other_player_quit = false;
	
	/**
	 * Background loader; replaced by a fresh task in onSurfaceCreated because an AsyncTask can be
	 * executed only once.
	 */
	private LoadTexturesTask loadingTask = new LoadTexturesTask();
	/**
	 * Commands executed from one message after the first; reset per message by the Handler and
	 * capped at 10 in checkForAppendedCommands.
	 */
	private int numberOfAppendedCommands = 0;
	protected String infoString;
	private boolean hasReceivedOrientationEvent = false;
	private boolean hasReceivedMagneticEvent = false;
	/**
	 * List of sensors found by bindSensors, appended to the sensor failure report.
	 */
	private String sensorReportString = "Not yet overridden by bindSensors";
	/**
	 * Diagnostic text appended during texture setup and written into the loading error report.
	 */
	private String logString = "";
	/**
	 * Read from the saved dragon in the constructor; VIBRATOR holds the system vibrator service
	 * fetched there.
	 */
	public static boolean vibration_enabled = false;
	public static Vibrator VIBRATOR;
	/**
	 * Battle start time in milliseconds; onDisconnect reports the elapsed seconds from it.
	 */
	public static long start_time;
	
	/**
	 * Resources and Context passed in; the context must be an Activity, since it is cast to one to
	 * run on the UI thread and to finish.
	 */
	protected Resources resources;
	protected Context context;
	private Quad terrain_object;
	/**
	 * Background layer objects. The second constructor argument of the sky, terrain and near
	 * layers matches the SKY (16), TERRAIN (15) and NEAR_BACKGROUND (165) slots.
	 */
	private BattleBackground skyBackground;
	private BattleBackground terrainBackground;
	private BattleBackground nearBackground;
	/**
	 * Quad reused for the loading screen, progress bar, speed meter, health bar and heart icon;
	 * each use sets its own translation, scale and color first.
	 */
	private Quad standard_unit_object;//This is the main vibrator object for controlling device vibration
	
	protected Random randomgenerator;
	/**
	 * Slot currently being decoded and uploaded. Only loadNextTexture advances it, after the GL
	 * thread has consumed the matching bitmap, so the background task and the GL thread stay on
	 * the same slot.
	 */
	private int texture_to_load;

	/**
	 * Green and blue component of the health and ice shield bars; at its constructor value of 0
	 * the health bar draws pure red and the shield pure blue.
	 */
	private float health_bar_color;
	/**
	 * True until the first load completes: the instructions image shows then, and a resuming
	 * caption on later reloads.
	 */
	private boolean first_load;
	/**
	 * Fraction of slots processed, from 0 toward 1; drives the width of the green progress bar.
	 */
	private float load_progress;
	/**
	 * Guard set for the duration of onTouch; an event arriving while it is set is dropped.
	 */
	private boolean handlingTouch;
	
	/**
	 * Database adapters opened and closed within the constructor to read the dragon and its
	 * equipped items.
	 */
	private DragonDBAdapter dragondb;
	private DBAdapter itemdb;
	/**
	 * RGBA tints for terrain and sky from the scenario, four values each as passed to glColor4f.
	 */
	protected float[] terrain_tint_colors;
	protected float[] skyColor;
	
	/**
	 * The other player's active and passive ability numbers and extra texture slots from the
	 * Intent; null when the extras are absent, which determineTexturesToLoad checks before use.
	 */
	protected int[] otherActives;
	protected int[] otherPassives;
	protected int[] otherTextures;
	/**
	 * Host role from the Intent; decides how many reconnection attempts onDisconnect makes.
	 */
	private boolean isHost;

	/**
	 * Shared decode options for every bitmap; purgeable and input-shareable let older platforms
	 * reclaim the pixel memory of decoded bitmaps.
	 */
	private BitmapFactory.Options options;
	/**
	 * Loop counter field shared by the constructor's item loop, onDrawFrame and recalculate; each
	 * loop sets it before use.
	 */
	private int i;


	/**
	 * Reads the first row of the dragon table and, if one exists, totals the equipped items'
	 * bonuses and builds the player with its abilities and, outside Bluetooth multiplayer, the
	 * scenario, the needed textures and the sector grid. With an empty table, player and scenario
	 * are not assigned here. The Intent chooses the scenario and carries the multiplayer extras.
	 */
	public BattleRenderer(Resources res, Context con, Intent intent){
		resources = res;
		context = con;
		// Layer objects are built before any static reset, since they belong to this instance
		// alone.
		terrain_object = new Quad(4);
		skyBackground = new BattleBackground(4,16);
		terrainBackground = new BattleBackground(4,15);
		nearBackground = new BattleBackground(4,165);
		standard_unit_object = new Quad(2);
		randomgenerator = new Random();
		
		// The static fields keep their values between battles, so each is reset here before
		// anything reads it.
		this.SECTOR_COLUMNS=20; this.SECTOR_ROWS=20;
		this.running= false;
		loading = true;
		this.victory= false;
		this.defeat= false;
		this.prep_complete= false;
		this.texture_to_load = 0;
		this.framecounter = 0;
		health_bar_color = 0;
		// Reset before the player is built, since the player's constructor takes it as an
		// argument.
		PLAYER_Y_OFFSET = -1;
		MAP_SIZE = 80;
		mOrientation = new float[3];//set all values to zero
		first_load = true;
		load_progress = 0;
		handlingTouch = false;
		// Both start at (0, PLAYER_Y_OFFSET); recalculate measures each frame's scroll from
		// player_last_location.
		player_last_location = new double[]{0,PLAYER_Y_OFFSET};
		player_current_location = new double[]{0,PLAYER_Y_OFFSET};
		
		BattleRenderer.effectIdentifierIndex = 0;
		BattleRenderer.creatureIdentifierIndex = 0;
		
		// Sensor state starts unconfirmed; the loading task waits for the first sensor event of
		// this battle.
		confirmedSensorsWorking = false;
		hasReceivedAccelerometerEvent = false;
		glErrorString = "";
		
  		// Sensor manager used by bindSensors, unbindSensors and the sensor timeout report.
  		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		VIBRATOR = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		options = new BitmapFactory.Options(); 
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		dragondb = new DragonDBAdapter(context);
		itemdb = new DBAdapter(context);
		
		// Fresh lists for each battle; these statics are read by other classes through
		// BattleRenderer.
		BattleRenderer.battleCreaturesList = new CopyOnWriteArrayList<BattleCreature>();

		BattleRenderer.battleEffectsList = new CopyOnWriteArrayList<BattleEffect>();
		BattleRenderer.battleEffectsMinorList = new CopyOnWriteArrayList<BattleEffect>();
		BattleRenderer.battleEffectsEndList = new CopyOnWriteArrayList<BattleEffect>();
		BattleRenderer.battleEffectsBackgroundList = new CopyOnWriteArrayList<BattleEffect>();
		BattleRenderer.battleObstaclesList = new CopyOnWriteArrayList<BattleObstacle>();
		BattleRenderer.battleObstaclesUpperList = new CopyOnWriteArrayList<BattleObstacle>();
		BattleRenderer.battleObstaclesLowerList = new CopyOnWriteArrayList<BattleObstacle>();

		BattleRenderer.sharedCreaturesList = new CopyOnWriteArrayList<BattleCreature>();
		BattleRenderer.teamCreaturesList = new CopyOnWriteArrayList<CopyOnWriteArrayList<BattleCreature>>();
		
		// Two teams, 0 and 1; creature getTeam and getOtherTeam index into this list, and the
		// player joins team 0.
		BattleRenderer.teamCreaturesList.add(new CopyOnWriteArrayList<BattleCreature>());
		BattleRenderer.teamCreaturesList.add(new CopyOnWriteArrayList<BattleCreature>());
		
		BattleRenderer.textureList = new CopyOnWriteArrayList<Texture>();
		
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// Only the first dragon row is read; with no rows the whole setup below is skipped.
		if (c.moveToFirst()){	
			
    		if (dragondb.getVibrationEnabled(c)==1) BattleRenderer.vibration_enabled = true;
    		else BattleRenderer.vibration_enabled = false;
    		
			// Calibration uses indices 1 to 5. If the array is shorter than six entries, the catch
			// falls back to -1 for the vertical zero point and to uninverted, unswapped tilt.
			float[] calibration = dragondb.getTiltCalibration(c);
			try{
				VERTICAL_ZERO_POINT = calibration[1];
				HORIZONTAL_ZERO_POINT = calibration[2];
				// A stored 1 inverts the axis; any other value keeps it.
				if (calibration[3] == 1) invertForwardTilt = -1;
				else invertForwardTilt = 1;
				if (calibration[4] == 1) invertSideTilt = -1;
				else invertSideTilt = 1;
				if (calibration[5] == 1) swapForwardAndSideTilt = true;
				else swapForwardAndSideTilt = false;
			} catch (ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
				VERTICAL_ZERO_POINT = -1;
				invertForwardTilt = 1;
				invertSideTilt = 1;
				swapForwardAndSideTilt = false;
			}
			// Seven status resistance slots, all 0 except slot 6, which is fixed at 100.
			int[] status_resistance = new int[7];
			status_resistance[6]=100;//unresistable
			
			// Per-element equipment bonuses for ten elements: damage bonuses per weapon type
			// (three rows), resistances and recharge bonuses.
			int[] elemental_resistance = new int[10];
			int[][] element_damage_bonus = new int[3][10];
			int[] element_recharge_bonus = new int[10];
			
			// Base strength, agility and intelligence, raised below by each equipped item's stat
			// bonuses.
			int[] stats = new int[]{dragondb.getStrength(c),dragondb.getAgility(c),dragondb.getIntelligence(c)};
			
			boolean swellEquipped = false;
    		// Each equipped entry is a row position in the food cursor, -1 for an empty slot. Slot
    		// 0 adds damage bonuses under the item's weapon type, slot 1 adds resistances and slot
    		// 2 recharge bonuses; every equipped item adds its stat bonuses.
    		itemdb.open();
    		Cursor d = itemdb.getAllFood();
    		if (d.moveToFirst()){
				int[] equipped_items = dragondb.getEquippedItems(c);
				for (int j=0; j<equipped_items.length;j++){
					if (equipped_items[j] != -1){
						if (d.moveToPosition(equipped_items[j])){

							// Each of the item's three elements adds 3, then every element 0 to 5
							// that received any also gets the item's damtype bonus. Example:
							// elements 2, 2 and 5 with damtype bonus 2 give element 2 a bonus of 8
							// and element 5 a bonus of 5.
							int[] element_bonus = new int[10];
							for (i=0;i<3;i++){
								element_bonus[itemdb.getElement(d,i)]+=3;
							}
							for (i=0;i<6;i++){
								if (element_bonus[i]>0){
									element_bonus[i] += itemdb.getDamtypeBonus(d);
									if (j==0)	element_damage_bonus[itemdb.getWeaponType(d)][i]+=element_bonus[i];
									else if (j==1) elemental_resistance[i] += element_bonus[i];
									else if (j==2) element_recharge_bonus[i] += element_bonus[i];
								}
							}
							// Remembered so an active ability 84 is replaced by ability 114 at
							// level 3 below.
							if (itemdb.getName(d).equals("Swell")) swellEquipped = true;
							stats[0] += itemdb.getStrengthBonus(d);
							stats[1] += itemdb.getAgilityBonus(d);
							stats[2] += itemdb.getIntelligenceBonus(d);
						}
					}
				}
    		}
    		d.close();
			itemdb.close();
			
			// A setting of 1 uses the wings, body and wing-set count stored in the appearance
			// slots.
			int customAppearance = dragondb.getAppearanceSetting(c);//gives information on whether to use a custom appearance for this dragon or not
			Dragon.Body appearanceBody = null;
			Dragon.Wing appearanceWings = null;
			int appearanceWingsets;
			boolean customizeAppearance = false;
			if (customAppearance==1){
				String s =	dragondb.getAppearanceSlotItems(c);
				appearanceWings =   CustomizeAppearanceActivity.getAppearanceItem(s,CustomizeAppearanceActivity.AppearanceSlot.BATTLE_WINGS).wingType();
				appearanceBody =    CustomizeAppearanceActivity.getAppearanceItem(s,CustomizeAppearanceActivity.AppearanceSlot.BATTLE_BODY).bodyType();
				appearanceWingsets =   CustomizeAppearanceActivity.getAppearanceItem(s,CustomizeAppearanceActivity.AppearanceSlot.BATTLE_WINGSETS).wingSets();
				// Built with the chosen appearance; compared with the default construction below
				// it passes 9999 in place of 0 and the stored wing-set count in place of 1.
				player = new BattleCreature_Player(0, 0.75f, 0.0001f, PLAYER_Y_OFFSET, 0, dragondb.getMaxHealth(c),0.04f,
						dragondb.getAllElementalAffinity(c), stats, elemental_resistance, status_resistance,dragondb.getPassiveAbilities(c),dragondb.getAbilities(c),9999, context, appearanceWings, appearanceBody,appearanceWingsets);
				customizeAppearance = true;
			}
			// Default appearance: null wings and body and one wing set.
			if (customizeAppearance==false){
				player = new BattleCreature_Player(0, 0.75f, 0.0001f, PLAYER_Y_OFFSET, 0, dragondb.getMaxHealth(c),0.04f,
						dragondb.getAllElementalAffinity(c), stats, elemental_resistance, status_resistance,dragondb.getPassiveAbilities(c),dragondb.getAbilities(c),0, context, appearanceWings, appearanceBody,1);
			}
			// Equipment element bonuses are applied after construction.
			player.setElementDamageBonus(element_damage_bonus);
			player.setElementRechargeBonus(element_recharge_bonus);
    		
			// Active abilities in saved order; -1 entries are skipped, so each added ability takes
			// the next button position given by getNumberOfAbilities, and its level comes from the
			// dragon's ability levels indexed by ability number.
			int[] activeAbilities = dragondb.getActiveAbilities(c);
			for (int i = 0;i<activeAbilities.length;i++){
				if (activeAbilities[i]!=-1){
					if (activeAbilities[i]==84 && swellEquipped) player.addAbility(new BattleAbility(player, 114, player.getNumberOfAbilities(), 3, context));
					else player.addAbility(new BattleAbility(player, activeAbilities[i], player.getNumberOfAbilities(), dragondb.getAbilities(c)[activeAbilities[i]], context));
				}
			}
			
			// Single-player scenario choice in order of precedence: replay of a given scenario
			// number, adventure progress, challenge number, produce protector (which passes the
			// dragon's max health as the number), else quick battle. In Bluetooth multiplayer none
			// of this runs here; the loading task waits for texturesDetermined and command 23
			// builds the sectors.
			if (!intent.getBooleanExtra("Bluetooth_Multiplayer", false)){
				if (intent.getBooleanExtra("replay",false)){
					int level = intent.getIntExtra("scenario_number", 1);
					scenario = new Scenario(0,level, context, resources);
				} else if (intent.getBooleanExtra("com.sollerex.dragon.adventureMode",false)){
					int level = dragondb.getAdventureProgress(c);
					scenario = new Scenario(0,level, context, resources);
				} else if (intent.getBooleanExtra("CHALLENGE",false)){
					int number = dragondb.getChallengeNumber(c);
					scenario = new Scenario(2,number,context, resources);
				} else if (intent.getBooleanExtra("PRODUCE_PROTECTOR",false)){
					int number = dragondb.getMaxHealth(c);
					scenario = new Scenario(3,number,context, resources);
				} else {
					int number = dragondb.getQuickbattleNumber(c);
					scenario = new Scenario(1,number,context, resources);
				}	
				// The player joins team 0 before textures are determined, so its necessary
				// textures are included.
				scenario.addCreatureToBattle(player, 0);
				
				terrain_tint_colors=scenario.getTerrainTintColors();
				skyColor=scenario.getSkyTintColors();
				determineTexturesToLoad();
				createSectors();
			}
			// Null when the Intent has no such extra; determineTexturesToLoad checks each before
			// use.
			otherActives = intent.getIntArrayExtra("Multiplayer_Other_Actives");
			otherPassives = intent.getIntArrayExtra("Multiplayer_Other_Passives");
			otherTextures = intent.getIntArrayExtra("Multiplayer_Other_Textures");
			BattleRenderer.multiplayer_mode = intent.getIntExtra("Multiplayer_Mode", -1);
			isHost = intent.getBooleanExtra("IsHost", false);
		}	
		c.close();
    	dragondb.close();
	}
    
	private SensorManager mSensorManager;
    
	/**
	 * Turns accelerometer and magnetic readings into calibrated tilt in mOrientation. The
	 * rotation-matrix path is used once it succeeds; until then an accelerometer-only estimate
	 * fills mOrientation.
	 */
	private final SensorEventListener sl = new SensorEventListener() {
    	
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
            // Each event replaces the stored reading of its type with a copy, since the framework
            // may reuse the event's array; every event then recomputes orientation from the latest
            // pair.
            case Sensor.TYPE_ACCELEROMETER:
                // Reading from accelerometers
                mAccelerometerReading = event.values.clone();
                hasReceivedAccelerometerEvent = true;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Reading from Magnetic Field
                mMagneticFieldReading = event.values.clone();
                hasReceivedMagneticEvent = true;
                break;
            default:
                break;
            }
            
            // Preferred method: orientation from the rotation matrix of accelerometer and magnetic field readings
            if ( (mAccelerometerReading != null) && (mMagneticFieldReading != null) ) {
            	// getRotationMatrix returns false when the readings cannot give a rotation, e.g.
            	// in free fall; this path then leaves mOrientation unchanged for that event.
            	if ( SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagneticFieldReading) ) {
            		
            		// Device Y becomes the X axis and device -X becomes the Y axis
            		SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapedRotationMatrix);
                    // After remapping, getOrientation writes azimuth, pitch and roll in radians
                    // into mOrientation[0..2].
                    SensorManager.getOrientation(mRemapedRotationMatrix, mOrientation);

                    // Once set, this flag stays true for the battle and the accelerometer-only
                    // fallback below is skipped from then on.
                    confirmedSensorsWorking = true;
                    
                    if (!swapForwardAndSideTilt){
                    mOrientation[1] *=  invertForwardTilt;
                    mOrientation[2] *=  invertSideTilt;
                    } else {
                    	// Swap example: pitch 0.2, roll -0.1, invertForwardTilt -1, invertSideTilt
                    	// 1 give mOrientation[1] = -0.1 and mOrientation[2] = -0.2.
                    	temp = mOrientation[1];//a simple swap
                        mOrientation[1] = mOrientation[2] * invertSideTilt;
                        mOrientation[2] = temp * invertForwardTilt;
                    }
            	}
            } 
        	// Fallback: estimate the tilt from the accelerometer alone
            if (!confirmedSensorsWorking){
      			// Each component is divided by standard gravity and negated, and each angle is the
      			// arcsine of a component over the total magnitude. A device lying flat reading (0,
      			// 0, 9.81) gives accZ = -1, totAcc = 1, mOrientation[0] = -pi/2 and both tilts 0.
      			accX = -mAccelerometerReading[SensorManager.DATA_X] / SensorManager.GRAVITY_EARTH;
    			accY = -mAccelerometerReading[SensorManager.DATA_Y] / SensorManager.GRAVITY_EARTH;
    			accZ = -mAccelerometerReading[SensorManager.DATA_Z] / SensorManager.GRAVITY_EARTH;    			
    			totAcc = Math.sqrt(accX*accX + accY*accY + accZ*accZ);
    			mOrientation[0] = (float) Math.asin(accZ/totAcc);

                // Same swap and inversion rules as the rotation-matrix path, with x driving
                // forward tilt and negated y driving side tilt.
                if (!swapForwardAndSideTilt){
                mOrientation[1] = ((float) Math.asin(accX/totAcc)) *  invertForwardTilt;
                mOrientation[2] = (-(float) Math.asin(accY/totAcc)) *  invertSideTilt;
                } else {
                    mOrientation[1] = (-(float) Math.asin(accY/totAcc)) *  invertSideTilt;
                    mOrientation[2] = ((float) Math.asin(accX/totAcc)) *  invertForwardTilt;
                }
            } 
        }	
        
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    
    /**
     * Receives Bluetooth events. Built with the no-argument constructor, so it runs on the Looper
     * of the thread that builds the renderer; what 1 carries a command string, what 0 a connection
     * state with arg1 3 meaning reconnected, and what 3 and 4 both mean the link is lost.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	// Commands are dropped unless the battle is running or loading, e.g. after a
        	// disconnect has cleared both flags.
        	if (msg.what == 1){// command string received
        		if (running || loading){
        			// The appended-command cap counts per received message.
        			numberOfAppendedCommands=0;
	        		executeCommandString((String)msg.obj);
        		}
        	} else if (msg.what == 0){// connection state changed
		        switch (msg.arg1) {
		        case 3:// connected again
		        	Toast.makeText(context,"Connection restored!",Toast.LENGTH_SHORT).show();
		        	numberOfConnectionAttempts=0;
					// Restores the phase saved by onDisconnect.
					running=	wasRunningOnDisconnect;
		        	loading =  wasLoadingOnDisconnect;
		        	break;
		        default:
		            break;
		        }
	        } else if (msg.what == 3){
	            onDisconnect();
	        } else if (msg.what == 4){
	            onDisconnect();
	        } else super.handleMessage(msg);
        }
    };

	/**
	 * Looks the slot up through positionInTextureList and returns blankTexture for any slot
	 * outside 0..199 or not loaded. Example: a slot never flagged by determineTexturesToLoad has
	 * position -1, so blankTexture comes back; before onSurfaceCreated that is null.
	 */
	public static Texture getTexture(int tex){
		return tex >= 0 && tex < positionInTextureList.length && positionInTextureList[tex] >= 0
				&& positionInTextureList[tex] < textureList.size() ? textureList.get(positionInTextureList[tex])
				: blankTexture;
	}

	/**
	 * We build a Sector class first, then set up the rows and columns, and then set the center coords for each of the Sector objects.
	 */
	protected void createSectors(){
		
		// The grid is [columns][rows] and rebuilt from scratch on each call, so obstacles added
		// later need another call, as command 23 does.
		sector = new BattleSector[SECTOR_COLUMNS][SECTOR_ROWS];		
		// With MAP_SIZE 80 and 20 columns each sector is 4 units wide.
		SECTOR_WIDTH = MAP_SIZE / ((float) SECTOR_COLUMNS);
		SECTOR_HEIGHT = MAP_SIZE / ((float) SECTOR_ROWS);
		
		//Create the actual Sector objects
		for (int x = 0; x < sector.length; x++)
			for (int y = 0; y < sector.length; y++){
				// Every sector must exist before the next pass links neighbours.
				sector[x][y]= new BattleSector();
				sector[x][y].setGridPosition(x, y);
			}
		
		//Set the center coords for each of the Sectors, and link each one to its eight neighbours (wrapping around the map edges)
		for (int x = 0; x < sector.length; x++)
			for (int y = 0; y < sector.length; y++){
				// Center of column x is -MAP_SIZE/2 + width/2 + width*x: with width 4, column 0
				// sits at -38 and column 19 at 38.
				sector[x][y].setCenterCoords(new double[] { -MAP_SIZE/2.0f + (SECTOR_WIDTH/2.0f) + (SECTOR_WIDTH)*x , -MAP_SIZE/2.0f + (SECTOR_HEIGHT/2.0f) + (SECTOR_HEIGHT)*y });
				// Neighbour indices wrap: at x = 0 the previous column is 19 and at x = 19 the
				// next column is 0. Slots 1 to 8 go around the ring: 1 is (x-1, y), 2 (x-1, y+1),
				// 3 (x, y+1), 4 (x+1, y+1), 5 (x+1, y), 6 (x+1, y-1), 7 (x, y-1), 8 (x-1, y-1).
				int adjacent_column = (x-1 >= 0) ? x-1 : sector.length - 1,
					adjacent_row = (y-1 >= 0) ? y-1 : sector[x].length - 1,
					adjacent_left_column = (x+1 < sector.length) ? x+1 : 0,
					adjacent_right_row = (y+1 < sector[x].length) ? y+1 : 0;
				sector[x][y].setBoundingSector(1, sector[adjacent_column][y]);
				sector[x][y].setBoundingSector(2, sector[adjacent_column][adjacent_right_row]);
				sector[x][y].setBoundingSector(3, sector[x][adjacent_right_row]);
				sector[x][y].setBoundingSector(4, sector[adjacent_left_column][adjacent_right_row]);
				sector[x][y].setBoundingSector(5, sector[adjacent_left_column][y]);
				sector[x][y].setBoundingSector(6, sector[adjacent_left_column][adjacent_row]);
				sector[x][y].setBoundingSector(7, sector[x][adjacent_row]);
				sector[x][y].setBoundingSector(8, sector[adjacent_column][adjacent_row]);
			}
				
		/*
		 * We can go through each obstacle in the battleObstaclesList and determine which sectors they're located in.
		 * We then add them to the obstaclesList local to that particular sector, and add them to the combinedObstacleList local to that sector and any other adjacent sectors.
		 */
		for (BattleObstacle obstacle : battleObstaclesList){
			//No reason to calculate sectors for decals, they cannot collide
			if (obstacle instanceof BattleObstacle_Decal)
				continue;
			// Sector index from world coordinates: x = 10 gives |(-40 - 10) / 4| = 12.5, column
			// 12; x = -37 gives 0.75, column 0. Coordinates must stay below MAP_SIZE/2, since x =
			// 40 would give column 20, past the grid.
			int column = (int) ( Math.abs( ( (-MAP_SIZE / 2.0f) - obstacle.getXCoord() ) / SECTOR_WIDTH ) ),
				row = (int) ( Math.abs( ( (-MAP_SIZE / 2.0f) - obstacle.getYCoord() ) / SECTOR_HEIGHT ) );
			// Besides its home sector, an obstacle joins every sector within (radius /
			// SECTOR_WIDTH) + 1 rings whose rectangle it touches; radius 5 with width 4 checks 2
			// rings. The contains test keeps duplicates out, and the combined lists are built only
			// after every obstacle is placed.
			sector[column][row].addObstacle(obstacle); //This adds the obstacle to the "localObstacleList" of the sector
			/*
			 * We determine which of the surrounding sectors are touched by the obstacle, and add this obstacle to all those sectors' combinedObstacleLists
			 * We specify how many rings of sectors are added each time. 0 would just be counting that same sector (the one calulated above)
			 */
			for (BattleSector mSector[] : sector[column][row].getBoundingSectors( (int) (obstacle.getRadius() / BattleRenderer.SECTOR_WIDTH) + 1 ) )
				for (BattleSector mmSector : mSector)
					if ( pointIntersectsRect( obstacle.getXCoord(), obstacle.getYCoord(), obstacle.getRadius(),
							//0 rotation is used because the sectors are never rotated
							mmSector.getCenterCoords()[0], mmSector.getCenterCoords()[1], SECTOR_WIDTH / 2.0f, SECTOR_HEIGHT / 2.0f, 0 )
							&& !mmSector.getObstacles().contains(obstacle))
						mmSector.addObstacle(obstacle);
		}
		/*
		 * Now go through each sector and collect each of the localObstacleLists so we have one main combined, which we then use to check for collisions with
		 */
		for (int x = 0; x < sector.length; x++)
			for (int y = 0; y < sector[x].length; y++)
				sector[x][y].createCombinedObstacleList();
				
	}

	/**
	 * Recomputes which slots are needed: fixed HUD and text slots, scenario layers, mode 1
	 * preloads and the necessary textures of creatures, obstacles, enemies, scenario extras and
	 * the other player. scenario must be non-null here, as it is read before the null check below.
	 * Sets texturesDetermined, which releases LoadTexturesTask.
	 */
	protected void determineTexturesToLoad() {
		//Determine which textures will be needed, then load them one by one. The ones which are needed are "true", the others are "false"
		Arrays.fill(shouldLoadTexture, false);

		// Slots needed in every battle: dodge and exp text, minimap marker, fight word, heart,
		// terrain, sky, terrain overlay, targeting button, text block, victory and defeat words
		// and speed meter, plus the six button slots.
		shouldLoadTexture[6] = true;
		shouldLoadTexture[7] = true;
		shouldLoadTexture[9] = true;
		shouldLoadTexture[10] = true;
		shouldLoadTexture[12] = true;
		shouldLoadTexture[15] = true;
		shouldLoadTexture[16] = true;
		shouldLoadTexture[71] = true;
		shouldLoadTexture[33] = true;
		shouldLoadTexture[BUTTON[0]] = true;
		shouldLoadTexture[BUTTON[1]] = true;
		shouldLoadTexture[BUTTON[2]] = true;
		shouldLoadTexture[BUTTON[3]] = true;
		shouldLoadTexture[61] = true;
		shouldLoadTexture[68] = true;
		shouldLoadTexture[69] = true;
		shouldLoadTexture[72] = true;
		shouldLoadTexture[BUTTON[4]] = true;
		shouldLoadTexture[BUTTON[5]] = true;
		
		// The near background slot is needed only when the scenario names a resource for it;
		// onDrawFrame draws that layer under the same test.
		if (scenario.getNearBackgroundTextureId() != 0)
			shouldLoadTexture[165] = true;

		// Mode 1 preloads every obstacle slot, the six elemental dragon bodies and the first six
		// wing pairs, plus the textures of a fixed list of ability numbers looked up in
		// BattleAbility.NECESSARY_TEXTURES.
		if (multiplayer_mode == 1) {
			for (int i = 0; i < OBSTACLE.length; i++)
				shouldLoadTexture[OBSTACLE[i]] = true;
			for (int i = 0; i < ELEMENTAL_DRAGON.length; i++){
				shouldLoadTexture[ELEMENTAL_DRAGON[i]] = true;
				shouldLoadTexture[WING_SEGMENT[i][0]] = true;
				shouldLoadTexture[WING_SEGMENT[i][1]] = true;
			}
			//Textures of the abilities that may be used in this mode
			for (int i : new int[] {
					84, 85, 0, 2, 3, 4, 18, 14, 17, 19, 16, 15, 32, 28, 29,
					30, 31, 42, 43, 47, 46, 59, 56, 57, 60, 71, 74, 70, 73
			}){
				for (int j = 0; j < BattleAbility.NECESSARY_TEXTURES[i].length; j++)
					shouldLoadTexture[ BattleAbility.NECESSARY_TEXTURES[i][j] ] = true;
			}
		}

		// Creature, obstacle and enemy texture lists are range-checked, so negative or too-large
		// entries are ignored.
		for (BattleCreature mCreature : battleCreaturesList) //Loads necessary textures for all creatures in list (guest and host)
			for (int i : mCreature.getNecessaryTextures())
				if (i >= 0 && i < shouldLoadTexture.length)
					shouldLoadTexture[i] = true;

		for (BattleObstacle mObstacle : battleObstaclesList)
			for (int i : mObstacle.getNecessaryTextures())
				if (i >= 0 && i < shouldLoadTexture.length)
					shouldLoadTexture[i] = true;

		if (scenario != null) {
			for (BattleCreature mEnemy : scenario.getEnemyList()) //Loads necessary textures for multiplayer enemies or computer enemies from the getEnemyList() array
				for (int i : mEnemy.getNecessaryTextures())
					if (i >= 0 && i < shouldLoadTexture.length)
						shouldLoadTexture[i] = true;

			// Obstacle position i with a non-zero resource id marks OBSTACLE[i], e.g. position 3
			// marks slot 89; the scenario must have at most 20 obstacle positions.
			for (int i = 0; i < scenario.getAllObstacleTextureIds().length; i++)
				if (scenario.getObstacleTextureId(i) > 0)
					shouldLoadTexture[OBSTACLE[i] ] = true; //Obstacle texture IDs (ints) are in ascending order, beginning with 8
			// -1 means the scenario has no static minimap image.
			if (scenario.getMinimapStaticTexture() != -1)
				shouldLoadTexture[scenario.getMinimapStaticTexture() ] = true;
			// Scenario-specific slots count only when above 0 and below 200.
			for (int i = 0; i < scenario.getScenarioSpecificTextures().length; i++) {
				if (scenario.getScenarioSpecificTextures()[i]> 0 && scenario.getScenarioSpecificTextures()[i] < shouldLoadTexture.length)
					shouldLoadTexture[scenario.getScenarioSpecificTextures()[i] ] = true;
			}
		}

		// Ability numbers below 0 are skipped; each remaining number indexes NECESSARY_TEXTURES,
		// whose slot entries are range-checked.
		if (otherActives != null)
			for (int ability_number : otherActives)
				if (ability_number >= 0)
					for (int mtexture : BattleAbility.NECESSARY_TEXTURES[ability_number])
						if (mtexture >= 0 && mtexture < shouldLoadTexture.length)
							shouldLoadTexture[mtexture] = true;

		if (otherPassives != null)
			for (int ability_number : otherPassives)
				if (ability_number >= 0)
					for (int mtexture : BattleAbility.NECESSARY_TEXTURES[ability_number])
						if (mtexture >= 0 && mtexture < shouldLoadTexture.length)
							shouldLoadTexture[mtexture] = true;

		// Extra slots sent for the other player, range-checked.
		if (otherTextures != null)
			for (int mtexture : otherTextures)
				if (mtexture >= 0 && mtexture < shouldLoadTexture.length)
					shouldLoadTexture[mtexture] = true;

		texturesDetermined = true;
	}

	/**
	 * Runs on the GL thread when the surface is created, including after the context is lost;
	 * texture objects from before are invalid then, so the slot list is rebuilt and loading
	 * restarts from slot 0.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Depth testing is off, so draw order alone decides what covers what; back faces are
		// culled.
		gl.glClearColor( 0.0f, 0.0f, 0.0f, 0.5f); // Black Background
		gl.glShadeModel( GL10.GL_SMOOTH);
		gl.glClearDepthf( 1.0f);
		gl.glDisable( GL10.GL_DEPTH_TEST);
		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glEnable( GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend.
		gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable( GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		textureList.clear(); 
		// Every slot first becomes -1 so getTexture falls back to blankTexture for unneeded slots;
		// needed slots then take positions in ascending order, e.g. if only 6, 7 and 9 were needed
		// they would get 0, 1 and 2.
		Arrays.fill(positionInTextureList, -1);
		numberOfTexturesAddedToTextureList = 0;
		for (int i = 0; i < shouldLoadTexture.length; i++)
			if (shouldLoadTexture[i]){
				// Each needed slot gets an empty Texture now; its image is uploaded later by
				// loadNextTexture. The finalize override only appends a note to logString.
				texturesForList[i] = new Texture(gl){

					@Override
					protected void finalize() throws Throwable {
						try {
							if (!(BattleRenderer.this.logString == null))
								synchronized(BattleRenderer.this.logString) {
									BattleRenderer.this.logString += "\nA texture from the texture list was garbage collected";
								}

						} finally {
							super.finalize();
						}
					}
					
				};
				textureList.add(texturesForList[i]);
				positionInTextureList[i] = textureList.size() - 1;
				numberOfTexturesAddedToTextureList++;
				synchronized(logString) {
					logString += "\nAfter adding a texture to the list for texture " + i + ", the numer of textures in the list is " + textureList.size();
				}
			}
		blankTexture = new Texture(gl);
		
		//Load these textures here so they are up with the rest before running
		battle_instructions_texture = new Texture(gl);
		resuming_battle_text_texture = new Texture(gl);
		progress_bar_texture = new Texture(gl);
		battle_instructions_texture.Load(BitmapFactory.decodeResource( resources, R.drawable.battle_instructions, options), gl);
		resuming_battle_text_texture.Load(BitmapFactory.decodeResource( resources, R.drawable.resuming_battle_text, options), gl);
		// The progress bar frame is loaded with the extra true argument, the same form
		// loadNextTexture uses for its clamped slots.
		progress_bar_texture.Load(BitmapFactory.decodeResource( resources, R.drawable.progress_bar, options), gl, true);
		
		// Reset so the loader restarts at slot 0 and onDrawFrame shows the loading screen.
		load_progress = 0;
		texture_to_load = 0;
		prep_complete = false;
		loading = true;
		running = false;
		synchronized(logString) { logString += "\nBefore starting loading thread, the texturelist size is " + textureList.size(); }
		// Any running loader is cancelled and replaced, since a started AsyncTask cannot be
		// executed again.
		loadingTask.cancel(true);
		loadingTask = new LoadTexturesTask();
		((Activity) context).runOnUiThread(new Runnable() { //Must start the loading process on the UI thread, so the onPostExecute() method of the AsyncTask gets called on the UI thread (which it has to be)
			
			@Override
			public void run() {
				loadingTask.execute(); //Start the first loadTextures thread
			}
		});
	}

	/**
	 * Sets a 45-degree perspective for the new size and captures viewport and both matrices once,
	 * then derives the screen bounds, minimap and button geometry from them. Every HUD placement
	 * and every touch hit test depends on values set here.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport covers the whole surface; the aspect ratio is width over height, e.g. 1280
		// by 720 gives about 1.78.
		gl.glViewport( 0, 0, width, height); // Reset The Current Viewport
		gl.glMatrixMode( GL10.GL_PROJECTION); // Select The Projection Matrix
		gl.glLoadIdentity(); // Reset The Projection Matrix
		GLU.gluPerspective( gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f); // Calculate The Aspect Ratio
		gl.glMatrixMode( GL10.GL_MODELVIEW); // Select The Modelview Matrix
		gl.glLoadIdentity(); // Reset The Modelview Matrix
		//Now calculate and store the viewport, modelviewmatrix, projectionmatrix, and screenbounds only once here
		((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
		((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
		// Unprojects the window's top-left corner (x 0, y height, since window y grows upward) and
		// then its bottom-right corner (width, 0); each result is scaled by -camera_zoom to give
		// [left, top] and [right, bottom] in scene units.
		GLU.gluUnProject(0, viewport[3], camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[0] = pointInPlane[0] * -(camera_zoom);
		screenBounds[1] = pointInPlane[1] * -(camera_zoom);
		GLU.gluUnProject(width, 0, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		screenBounds[2] = pointInPlane[0] * -(camera_zoom);
		screenBounds[3] = pointInPlane[1] * -(camera_zoom);

		//Set up the minimap display
		minimap_width = (float) (screenBounds[1] * 0.6666666666666666);
		minimapBounds[0] = screenBounds[2] - minimap_width;
		minimapBounds[1] = screenBounds[1];
		minimapBounds[2] = screenBounds[2];
		minimapBounds[3] = screenBounds[1] - minimap_width;

		minimap_scale_factor = minimap_width / 2.0f;
		minimap_object = new Quad(2.0f);
		// Markers are one twelfth of the minimap scale.
		minimap_marker_scale_factor = minimap_scale_factor / 12.0f;
		minimap_marker_object = new Quad(2.0f);
		
		//Set up the button
		button_width = (float) (screenBounds[1] * 0.4);
		button_scale_factor = button_width / 2;
		button_object = new Quad(2.0f);
	}
	
	/**
	 * Stops decoding on pause so no bitmap is uploaded after the GL textures have gone.
	 */
	public void onPause(){
		loadingTask.cancel(true); //If it is loading, stop it so the textures don't get loaded after the textures have been unbound
	}

	/**
	 * Uploads prep_bitmap for the current slot on the GL thread, or finishes loading once every
	 * slot has been passed. Called from onDrawFrame only while prep_complete is set, so it runs at
	 * most once per frame. Any failure stops the battle, saves a report and ends the activity with
	 * LOADING_ERROR.
	 */
	private void loadNextTexture(GL10 gl) {
		try {
		// Past the last slot: loading ends, progress resets, and either the scenario starts on the
		// first resume or running resumes if the player has already chosen to.
		if (texture_to_load >= shouldLoadTexture.length){
			loading = false;
			texture_to_load = 0;
			load_progress = 0;
			// A non-empty glErrorString triggers a report dumping the slot flags, positions and
			// the player's texture list.
			if (!glErrorString.equals("")){
				String shouldLoadBooleans = "", positions = "", playerTextures = "";
				for (int i = 0; i < shouldLoadTexture.length; i++)
					shouldLoadBooleans += "(" + i + ")" + shouldLoadTexture[i];
				for (int i = 0; i < positionInTextureList.length; i++)
					positions += "(" + i + ")" + positionInTextureList[i];
				for (int i = 0; i < player.getNecessaryTextures().size(); i++)
					playerTextures += player.getNecessaryTextures().get(i) + ",";
				MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(null, context, glErrorString +
						"\nShouldLoadTextures size = " + shouldLoadTexture.length + "\nTexturesDetermined = " +
						texturesDetermined + "\nTextureList size = " + textureList.size() + "\nNumber of textures added to texturelist = " + numberOfTexturesAddedToTextureList +
						"\nScenario = " + scenario.getScenarioNumber() + "\nValues of shouldLoadTexture =" + shouldLoadBooleans + "\nPositions in texture list = " +
						positions + "\nMultiplayer mode = " + multiplayer_mode + "\nBattlecreaturelist size = " + battleCreaturesList.size() +
						"\nPlayer textures = " + playerTextures), context);
			}
			// GL_MODULATE multiplies texture colors by glColor4f, which the tints and HUD colors
			// in onDrawFrame depend on.
			gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
					GL11.GL_MODULATE); //Re-set the texture environment mode after all textures are loaded
			if (BattleActivity.first_resume)
				scenario.start();
			else if (BattleActivity.player_ready_to_resume) //there is a chance that the player paused while readying to resume
				running = true;
			// Returning here skips the slot increment, so texture_to_load stays at 0 after the
			// reset above.
			return;
		}
		// Nothing is uploaded for unneeded slots or when decoding produced no bitmap; e.g. slot 36
		// with no first ability leaves that Texture without an image.
		if (shouldLoadTexture[texture_to_load] && !(prep_bitmap == null)) {
			
			if (texture_to_load == 0 || (texture_to_load >= 73 && texture_to_load <= 84)) //These are textures where clamping enabled
				textureList.get(positionInTextureList[texture_to_load]).Load( prep_bitmap, gl, true, texture_to_load);
			else
				textureList.get(positionInTextureList[texture_to_load]).Load( prep_bitmap, gl, texture_to_load);
			
		}
		} catch (Throwable t) {
			// Any error stops both phases; the report includes logString, and the activity is
			// finished with LOADING_ERROR.
			loading = false;
			running = false;
			Log.i("MMD", "Exception in onLoad " + Log.getStackTraceString(t));
			String shouldLoadBooleans = "", positions = "", playerTextures = "";
			for (int i = 0; i < shouldLoadTexture.length; i++)
				shouldLoadBooleans += "(" + i + ")" + shouldLoadTexture[i];
			for (int i = 0; i < positionInTextureList.length; i++)
				positions += "(" + i + ")" + positionInTextureList[i];
			for (int i = 0; i < player.getNecessaryTextures().size(); i++)
				playerTextures += player.getNecessaryTextures().get(i) + ",";
			synchronized(logString) {
				MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(t, context, "Texture to load: " + texture_to_load +
					"\nShouldLoadTextures size = " + shouldLoadTexture.length + "\nTexturesDetermined = " +
					texturesDetermined + "\nTextureList size = " + textureList.size() + "\nNumber of textures added to texturelist = " + numberOfTexturesAddedToTextureList + "\nScenario = " +
					scenario.getScenarioNumber() + "\nValues of shouldLoadTexture =" + shouldLoadBooleans + "\nPositions in texture list = " +
					positions + "\nMultiplayer mode = " + multiplayer_mode + "\nBattlecreaturelist size = " + battleCreaturesList.size() + "\nPlayer textures = " + playerTextures +
					"\nLog string = " + logString), context);
			}
			finishWithLoadingError();
		}
		// Advancing here lets LoadTexturesTask decode the next slot once onDrawFrame clears
		// prep_complete.
		texture_to_load++;
	}
	
	/**
	 * Draws one frame: the loading screen while loading, otherwise the battlefield and the overlays.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// Effects and creatures advance before the frame is drawn; during loading only the end
		// effects move.
		recalculate();
		
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        
        // Loading screen path: uploads a pending bitmap, draws the instructions or resuming
        // caption and the progress bar, and returns without touching the world.
        if (loading) {
        	// At most one slot is handled per frame, so a load takes at least one frame for each
        	// of the 200 slots, needed or not.
        	if (prep_complete) {
        		loadNextTexture(gl);
        		prep_complete = false;
        	}

        	// Draw the instructions.
        	if (first_load) {
        		gl.glLoadIdentity();
	        	// Instructions on the first load, a smaller resuming caption on later ones.
	        	gl.glTranslatef(0, 0.25f, -4.0f);
	        	gl.glScalef(1.15f, 1.15f, 1.0f);
	        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	        	gl.glBindTexture(GL10.GL_TEXTURE_2D, battle_instructions_texture.texture[0]);
	        	standard_unit_object.draw(gl);
        	} else {
        		gl.glLoadIdentity();
	        	gl.glTranslatef(0, -1.0f, -4.0f);
	        	gl.glScalef(0.6f, 0.15f, 1.0f);
	        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	        	gl.glBindTexture(GL10.GL_TEXTURE_2D, resuming_battle_text_texture.texture[0]);
	        	standard_unit_object.draw(gl);
        	}
        	
        	// Draw the empty progress bar.
        	gl.glLoadIdentity();
        	// Black background of the bar, scale 1.5 around x = 0; the frame drawn after it is 5/4
        	// as large.
        	gl.glTranslatef(0, -1.3f, -4.0f);
        	gl.glScalef(1.5f, 0.05625f*2, 1.0f);
        	gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        	standard_unit_object.draw(gl);
        	
        	// Draw progress bar as it fills up.
        	gl.glLoadIdentity();
        	// Green fill: center (2p - 2) * 0.75 and x scale 1.5p, so center minus scale is -1.5
        	// for every progress p and the fill grows rightward from the left edge of the black
        	// bar. At p = 0.5 the center is -0.75 with scale 0.75.
        	gl.glTranslatef(((load_progress*2)-2)*3.0f/4.0f, -1.3f, -4.0f);
        	gl.glScalef(load_progress*2*3.0f/4.0f, 0.05625f*2, 1.0f);
        	gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        	standard_unit_object.draw(gl);
        	
        	// Draw the progress bar frame.
        	gl.glLoadIdentity();
        	gl.glTranslatef(0, -1.3f, -4.0f);
        	gl.glScalef(1.5f * (5 / 4.0f), 0.1875f * (5 / 4.0f), 1.0f);
        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, progress_bar_texture.texture[0]);
        	standard_unit_object.draw(gl);

        	// loadNextTexture may have ended loading during this frame; the next load then shows
        	// the resuming caption.
        	if (!loading) {
        		first_load = false;
        	}
        	return;
        }
        
        // World layers draw in order terrain, overlay, background effects, sky, lower obstacles,
        // creatures, player, effects, minor effects, near background and upper obstacles; each
        // layer uses the transform translate by PLAYER_Y_OFFSET, rotate by
        // background_rot_z_degrees, then translate by its own scroll offset at depth -4.
        gl.glColor4f(terrain_tint_colors[0], terrain_tint_colors[1], terrain_tint_colors[2], terrain_tint_colors[3]);
        
    	gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
    	
        gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
        
        // Draw the terrain terrainBackground
    	gl.glTranslatef(terrainOffsetX, terrainOffsetY, -4.0f);
        terrainBackground.draw(gl);
        
		// The overlay uses slot 71 and its own scroll offset, which moves like the terrain offset
		// at 1/6 of the player's movement.
		if (scenario.getTerrainOverlayTextureId() != 0) {
	        // Draw the terrain overlay
	        gl.glLoadIdentity();
	        gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
	        gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
	        gl.glTranslatef(terrain_overlay_offset_x, terrain_overlay_offset_y, -4.0f);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(71).texture[0]);
	        terrain_object.draw(gl);
		}
        
		// Draw animations that are supposed to remain in the background
		loopSize = battleEffectsBackgroundList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsBackgroundList.get(i).draw(gl);
        }
        
        // Draw the sky battleBackground
        gl.glLoadIdentity();
    	gl.glColor4f(skyColor[0], skyColor[1], skyColor[2], skyColor[3]);
    	gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
        gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
    	gl.glTranslatef(skyOffsetX, skyOffsetY, -4.0f);
        skyBackground.draw(gl);
        
        // Draw any terrain obstacles that are meant to be drawn UNDER creatures
        loopSize = battleObstaclesLowerList.size();
        for (i = 0; i < loopSize; i++) {
		    battleObstaclesLowerList.get(i).draw(gl);
        }
        
        // Draw all the creatures (except the player, so that the player is always front and center)
        loopSize = battleCreaturesList.size();
        // Drawn from last to index 1; index 0 is skipped and the player is drawn on top next.
        for (i = loopSize - 1; i >= 1; i--) {
        	battleCreaturesList.get(i).draw(gl);
        }
        
        // Draw the player over all other creatures
        player.draw(gl);
        
        // Draw effects that are supposed to be on the level of the creatures
        loopSize = battleEffectsList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsList.get(i).draw(gl);
        }
        
        // Draw any minor animations that are meant to be on top of creatures.
        loopSize = battleEffectsMinorList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsMinorList.get(i).draw(gl);
        }
        
        // Draw a near background as needed
        if (scenario.getNearBackgroundTextureId() != 0) {
            gl.glLoadIdentity();
        	gl.glColor4f(scenario.getNearBackgroundColor()[0], scenario.getNearBackgroundColor()[1], scenario.getNearBackgroundColor()[2], scenario.getNearBackgroundColor()[3]);
        	gl.glTranslatef(0, PLAYER_Y_OFFSET, 0);
        	gl.glRotatef(background_rot_z_degrees, 0, 0, 1);
        	gl.glTranslatef(nearBackgroundOffset[0], nearBackgroundOffset[1], -4.0f);
            nearBackground.draw(gl);
        }
               
        // Draw any obstacles that are meant to be on top of creatures
        loopSize = battleObstaclesUpperList.size();
        for (i = 0; i < loopSize; i++) {
		    battleObstaclesUpperList.get(i).draw(gl);
        }
        
        
        // Draw all currently-active buttons
        loopSize = player.getNumberOfAbilities();
        // One button per ability slot with an index other than -1, at most six: even slots on the
        // left, odd on the right, rows at 1/2, 3/2 and 5/2 button widths above the bottom bound
        // plus 0.05.
        for (i = 0; i < loopSize; i++) {
        	if (player.getAbility(i).getIndex() != -1) {
	            gl.glLoadIdentity();
	            
	            // Set color to indicate cooldown, targeting or a normal button shot
	            if (player.getAbility(i).getCurrentCharge() < player.getAbility(i).getMaxCharge()) {
	            	// Darkened action button image, when on cooldown
		            gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		            // Charging buttons are dimmed; while targeting, ready buttons show the dimmed
		            // cancel image of slot 33 instead of their own.
		            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(BUTTON[i]).texture[0]);
	            }
	            else if (player.isTargeting() > -1) {
	            	// Darkened button with "cancel" caption
	            	gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(33).texture[0]);
	            }
	            else {
	            	// Regular lighted action button image, when ready
	            	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(BUTTON[i]).texture[0]);
	            }
		        
	            // Set location for each button.
	            if (i == 0) { 
		        	gl.glTranslatef(this.screenBounds[0] + (button_width / 2) + 0.1f, this.screenBounds[3] + (button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 1) {
		        	gl.glTranslatef(this.screenBounds[2] - (button_width / 2), this.screenBounds[3] + (button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 2) {
		        	gl.glTranslatef(this.screenBounds[0] + (button_width / 2) + 0.1f, this.screenBounds[3] + (3 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 3) {
		        	gl.glTranslatef(this.screenBounds[2] - (button_width / 2), this.screenBounds[3] + (3 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 4) {
		        	gl.glTranslatef(this.screenBounds[0] + (button_width / 2) + 0.1f, this.screenBounds[3] + (5 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else if (i == 5) {
		        	gl.glTranslatef(this.screenBounds[2] - (button_width / 2), this.screenBounds[3] + (5 * button_width / 2) + 0.05f, -4.0f);
	            }
	            else {
	            	// Slots beyond 5 have no screen position and end the loop.
	            	break;
	            }
	            
	            // Draw the button at the specified location and scale/charge level.
	            gl.glScalef(button_scale_factor, button_scale_factor, 1);
		        // The button shrinks with its charge fraction: at 30 of 60 charge it is drawn at
		        // half size, growing back to full when ready.
		        gl.glScalef((float)(player.getAbility(i).getCurrentCharge() / player.getAbility(i).getMaxCharge()), (float)(player.getAbility(i).getCurrentCharge() / player.getAbility(i).getMaxCharge()), 1);
		        button_object.draw(gl);
        	}
        }       
        
        
		// Setup for the minimap display
        gl.glLoadIdentity();
        // Minimap centered half its width in from the right and top bounds.
        gl.glTranslatef(this.screenBounds[2] - (minimap_width / 2), this.screenBounds[1] - (minimap_width / 2), -4.0f);
        gl.glScalef(minimap_scale_factor, minimap_scale_factor, 1.0f);
        
        // Draw static minimap image if applicable, otherwise draw the background and obstacles dynamically
        if (scenario.getMinimapMode() == 1) {
        	// Draw static minimap.
        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        	// Minimap mode 1 shows the scenario's static image; otherwise a grey square with
        	// obstacles drawn from their coordinates.
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(scenario.getMinimapStaticTexture()).texture[0]);
            minimap_object.draw(gl);
        }
        else {
            // Draw minimap, with the dark grey as the background
            gl.glColor4f(0.3f, 0.3f, 0.3f, 0.5f);
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            minimap_object.draw(gl);
            
            // Draw terrain obstacles (if the current scenario says to do so)
            loopSize = battleObstaclesList.size();
            // World coordinates map linearly into the square: minimapBounds[0] + w/2 + (w/2)(x /
            // (MAP_SIZE/2)). With w = 1 and MAP_SIZE 80, x = 20 lands 0.75 from the left edge;
            // obstacle size is width / MAP_SIZE * w/2.
            for (i = 0; i < loopSize; i++) {
            	// With a limited minimap an obstacle also needs getShouldDraw to be true, as set
            	// by refreshAllObstacleDrawDeterminations.
            	if (scenario.hasLimitedMinimap()) {
	            	// Limited minimap is ON -- only draw obstacles that have been seen.
	            	if (battleObstaclesList.get(i).getShouldDrawOnMinimap() && battleObstaclesList.get(i).getShouldDraw()) {
	 		            gl.glLoadIdentity();
	 		            gl.glTranslatef((float) (minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getXCoord() / (MAP_SIZE / 2)))), (float) (minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getYCoord() / (MAP_SIZE / 2)))), -4.0f);
	    		        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	 		            gl.glColor4f(0.6f, 0.6f, 0.6f, 1.0f);
	 		            gl.glScalef((((float)battleObstaclesList.get(i).getWidth()) / MAP_SIZE * minimap_width / 2), (((float)battleObstaclesList.get(i).getHeight()) / MAP_SIZE * minimap_width / 2), 1);
	 		            minimap_marker_object.draw(gl);
					}
            	} else {
            		// Limited minimap is OFF -- draw all obstacles on the minimap.
           			if (battleObstaclesList.get(i).getShouldDrawOnMinimap()) {
    		            gl.glLoadIdentity();
    		            gl.glTranslatef((float) (minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getXCoord() / (MAP_SIZE / 2)))), (float) (minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (battleObstaclesList.get(i).getYCoord() / (MAP_SIZE / 2)))), -4.0f);
    			        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    		            gl.glColor4f(0.6f, 0.6f, 0.6f, 1.0f);
    		            gl.glScalef((((float)battleObstaclesList.get(i).getWidth()) / MAP_SIZE * minimap_width / 2), (((float)battleObstaclesList.get(i).getHeight()) / MAP_SIZE * minimap_width / 2), 1);
    		            minimap_marker_object.draw(gl);
           			}
            	}
            }
        }

		// Draw creatures (except the player) on the minimap with the appropriate color
        loopSize = battleCreaturesList.size();
        // Other creatures from index 1 on, rotated to their heading: blue for the player's team,
        // red otherwise; the player's green marker is drawn after them so it stays on top.
        for (i = 1; i < loopSize; i++) {
            if (battleCreaturesList.get(i).shouldDrawOnMinimap()) {
            	// Draw this creature on the minimap
            	gl.glLoadIdentity();
            	gl.glTranslatef(minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (battleCreaturesList.get(i).getXCoord() / (MAP_SIZE / 2))), minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (battleCreaturesList.get(i).getYCoord() / (MAP_SIZE / 2))), -4.0f);
    	        gl.glRotatef((float)battleCreaturesList.get(i).getRotation(), 0, 0, 1);
     	        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(9).texture[0]);
     	        if (battleCreaturesList.get(i).getTeam() == player.getTeam()) {
     	        	gl.glColor4f(0.0f, 0.0f, 1.0f, 1.0f);
     	        } else {
     	        	gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
     	        }
     	        gl.glScalef(minimap_marker_scale_factor, minimap_marker_scale_factor, 1);
            	minimap_marker_object.draw(gl);
            }
        }
    	 
        // Draw player on the minimap, on top of other creatures
        gl.glLoadIdentity();
        gl.glTranslatef((float) (minimapBounds[0] + (minimap_width / 2) + ((minimap_width / 2) * (player.getXCoord() / (MAP_SIZE / 2)))), (float) (minimapBounds[3] + (minimap_width / 2) + ((minimap_width / 2) * (player.getYCoord() / (MAP_SIZE / 2)))), -4.0f);
        gl.glRotatef((float)player.getRotation(), 0, 0, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(9).texture[0]);
        gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
        gl.glScalef(minimap_marker_scale_factor, minimap_marker_scale_factor, 1);
        minimap_marker_object.draw(gl);
        
        // Add in the speedometer overlays
		player_speed_ratio = (float)(player.getSpeed() / player.getMaxSpeed());
        // Speed bar: half-height ratio/2 centered ratio/2 + 0.11 above the bottom bound, so center
        // minus half-height stays at 0.11 while the top rises with speed; the textured meter frame
        // over it has the full half-height 0.5.
        gl.glLoadIdentity();
        gl.glTranslatef(this.screenBounds[0] + 0.05f, this.screenBounds[3] + 0.11f + (player_speed_ratio / 2), -4.0f);
        gl.glScalef(0.05f, player_speed_ratio / 2, 1);
        gl.glColor4f(0.0f, 1.0f, 0.0f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        standard_unit_object.draw(gl);
        
        gl.glLoadIdentity();
        gl.glTranslatef(this.screenBounds[0] + 0.05f, this.screenBounds[3] + 0.5f + 0.11f, -4.0f);
        gl.glScalef(0.05f, 0.5f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(72).texture[0]);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        standard_unit_object.draw(gl);

        // Health bar
        gl.glLoadIdentity();
        // Health fraction floored at 0. The grey track has scale 1 centered 1.05 from the left
        // bound and the red bar scale ratio centered ratio + 0.05 from it, so both start at the
        // same left edge. At 0.25 health the bar is centered at 0.30 with scale 0.25.
        player_health_ratio = player.getCurrentHealth() / player.getMaxHealth();
        if (player_health_ratio < 0) {
        	player_health_ratio = 0;
        }
        gl.glTranslatef(this.screenBounds[0] + 0.05f + 1.0f, this.screenBounds[3] + 0.025f, -4.0f);
        gl.glScalef(1, 0.025f, 1);
        gl.glColor4f(0.5f, 0.5f, 0.5f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        standard_unit_object.draw(gl);
        
        gl.glLoadIdentity();
        gl.glTranslatef(this.screenBounds[0] + 0.05f + player_health_ratio, this.screenBounds[3] + 0.025f, -4.0f);
        gl.glScalef(player_health_ratio, 0.025f, 1);
        gl.glColor4f(1.0f, health_bar_color, health_bar_color, 1.0f);
        standard_unit_object.draw(gl);

	    // Add in the ice shield overlays, if one is active
	    if (player.getIceShield() > 0) {
	        gl.glLoadIdentity();
	        // Ice shield bar begins where the health bar ends: health 0.5 ends 1.05 from the left
	        // bound, and a shield of 0.1 of max health is centered at 1.15 with scale 0.1.
	        gl.glTranslatef(this.screenBounds[0] + 0.05f + (2 * player_health_ratio) + (player.getIceShield() / player.getMaxHealth()), this.screenBounds[3] + 0.025f, -4.0f);
	        gl.glScalef((player.getIceShield() / player.getMaxHealth()), 0.025f, 1);
	        gl.glColor4f(health_bar_color, health_bar_color, 1.0f, 1.0f);
	        standard_unit_object.draw(gl);
	    }
        
        // Add the symbol next to the health bar.
        gl.glLoadIdentity();
        // Heart icon from slot 12 beside the health bar.
        gl.glTranslatef(this.screenBounds[0] + 0.07f, this.screenBounds[3] + 0.06f, -4.0f);
        gl.glScalef(0.075f, 0.075f, 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, getTexture(12).texture[0]);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        standard_unit_object.draw(gl);
       
        // End effects draw last, above the HUD.
        loopSize = battleEffectsEndList.size();
        for (i = 0; i < loopSize; i++) {
		    battleEffectsEndList.get(i).draw(gl);
        }
	}
	
	/**
	 * Unregisters the tilt listener from both sensors.
	 */
	public void  unbindSensors() {
        mSensorManager.unregisterListener(sl);

	}
	
	/**
	 * Lists the available sensors and registers the listener for the magnetic field and accelerometer sensors.
	 */
	public void bindSensors() {
	    // Builds a text list of every sensor for the failure report before registering the
	    // listener for the magnetic field and accelerometer at game rate.
	    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);	    
	    sensorReportString = "";
	    sensorReportString += sensors.size() +" sensors detected:\n";
	    
	    for (int i = 0; i < sensors.size(); i++) {
	    	sensorReportString += "(" + i + ") Type:" + sensors.get(i).getType() + ", Name:" + sensors.get(i).getName() + ", Vendor:" + sensors.get(i).getVendor() +", Version:" + sensors.get(i).getVersion() + ", ";
	    }
	        
	    mSensorManager.registerListener(sl,
	    		mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        SensorManager.SENSOR_DELAY_GAME);
	    
	    mSensorManager.registerListener(sl,
	    		mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_GAME);
	}
	
	/**
	 * Lets each obstacle recompute its map and minimap visibility; the limited minimap reads the
	 * result.
	 */
	public static void refreshAllObstacleDrawDeterminations() {
		// Set whether each terrain obstacle is visible on either the map, the minimap, both or neither.
		for (BattleObstacle el : battleObstaclesList) {
			el.refreshShouldDrawDetermination();
		}
	}
	
	
	/**
	 * Calculates distance between two points, supposing 4 infinite wraparounds in any possible direction.
	 */
	public static double calculateDistance(double p1X, double p2X, double p1Y, double p2Y) {
		// Per axis the shorter of the direct gap and the gap across the wrapped edge (each point's
		// distance to its nearest edge, summed), combined by hypot. Arguments are x1, x2, y1, y2.
		// Example with MAP_SIZE 80: x 35 and -35 give min(70, 5 + 5) = 10; x 35 and 30 give min(5,
		// 15) = 5.
		return Math.hypot(Math.min(Math.abs(p1X - p2X), (MAP_SIZE / 2) - Math.abs(p1X) + ((MAP_SIZE / 2) - Math.abs(p2X))), Math.min(Math.abs(p1Y - p2Y), (MAP_SIZE / 2) - Math.abs(p1Y) + ((MAP_SIZE / 2) - Math.abs(p2Y))));
	}
	
	/**
	 * Calculates angle between two points, supposing 4 infinite wraparounds in any possible direction.
	 * 
	 * @return an angle in radians along the domain of -3.14 to 3.14
	 */
	public static double calculateAngle(double p1Y, double p2Y, double p1X, double p2X) {
		// Arguments are y1, y2, x1, x2; returns the direction from point 2 to point 1. On each
		// axis, if the direct gap is longer than the gap across the edge, point 2 is first shifted
		// one MAP_SIZE toward point 1's side. Example: x1 = 35, x2 = -35 gives a gap of 70 against
		// 10, so x2 becomes 45 and dx is -10.
		return Math.atan2((p1Y - ((Math.abs(p1Y - p2Y) > ((Math.abs(MAP_SIZE / 2 - Math.abs(p1Y)) + Math.abs(MAP_SIZE / 2 - Math.abs(p2Y))))) ? p2Y - (MAP_SIZE * (p2Y / Math.abs(p2Y))) : p2Y)), (p1X - ((Math.abs(p1X - p2X) > (Math.abs(MAP_SIZE / 2 - Math.abs(p1X)) + Math.abs(MAP_SIZE / 2 - Math.abs(p2X)))) ? p2X - (MAP_SIZE * (p2X / Math.abs(p2X))) : p2X)));
	}

    /*
        Given a start point and a target point, returns the target point shifted across the wrapping map edge
        on each axis where the shifted point lies closer to the start point
     */
    public static double[] localizeTargetCoordinates(double[] startCoords, double[] targetCoords) {
        // Returns a new array; the target is shifted by MAP_SIZE on any axis where going across
        // the wrapped edge is shorter. Example with MAP_SIZE 80: start x 38 and target x -38
        // differ by 76, more than 2 + 2, so the target x becomes 42.
        double[] newCoords = new double[]{targetCoords[0], targetCoords[1]};
        if (Math.abs(startCoords[1] - targetCoords[1]) > MAP_SIZE / 2 - (Math.abs(startCoords[1])) + (Math.abs(MAP_SIZE / 2 - (Math.abs(targetCoords[1]))))) {
            newCoords[1] = targetCoords[1] - (MAP_SIZE * (targetCoords[1] / (Math.abs(targetCoords[1]))));
        }

        if (Math.abs(startCoords[0] - targetCoords[0]) > (Math.abs(MAP_SIZE / 2 - (Math.abs(startCoords[0])))) + (Math.abs(MAP_SIZE / 2 - (Math.abs(targetCoords[0]))))) {
            newCoords[0] = targetCoords[0] - (MAP_SIZE * (targetCoords[0] / (Math.abs(targetCoords[0]))));
        }
        return newCoords;
    }

    /*
        Given a point, normalize its coordinates to be within world bounds, and return them
     */
    public static double[] normalizeMapCoordinates(double[] coords) {
        // Wraps each coordinate back into [-MAP_SIZE/2, MAP_SIZE/2] using Java's sign-keeping
        // remainder: 42 gives 42 % 40 = 2 and 42 - 80 = -38; -42 gives 38; 10 stays 10. Inputs
        // must have magnitude below MAP_SIZE, since 80 gives -80. Values pass through float.
        return new double[] {(float)(coords[0] - ((coords[0] - (coords[0] % (MAP_SIZE / 2))) * 2)),
                (float)(coords[1] - ((coords[1] - (coords[1] % (MAP_SIZE / 2))) * 2))};
    }

    /*
        Given 4 2d points representing 2 separate line segments, calculates and returns the coordinate (if any)
        where the two segments intersect
     */
    public static double[] segmentIntersectsSegment (double seg1x1, double seg1y1, double seg1x2, double seg1y2,
                                                     double seg2x1, double seg2y1, double seg2x2, double seg2y2) {

        // Works in the frame of segment 1's start: the end of segment 1 and both ends of segment 2
        // are localized across the wrapped edges, so segments crossing the map edge become
        // straight. Slopes of vertical segments are infinite and handled separately; equal slopes
        // return null.
        double[] intersection = new double[2];
        double[] seg1Start = new double[]{seg1x1, seg1y1};
        double[] seg1End = localizeTargetCoordinates(seg1Start, new double[] {seg1x2, seg1y2});
        double seg1Slope = (seg1End[1] - seg1Start[1]) / (seg1End[0] - seg1Start[0]);

        double[] seg2Start = localizeTargetCoordinates(seg1Start,new double[] {seg2x1, seg2y1});
        double[] seg2End = localizeTargetCoordinates(seg1Start,new double[] {seg2x2, seg2y2});
        double seg2Slope = (seg2End[1] - seg2Start[1]) / (seg2End[0] - seg2Start[0]);

        if(Double.isInfinite(seg2Slope) && !Double.isInfinite(seg1Slope)) {
            intersection[0] = seg2Start[0];
        } else if(!Double.isInfinite(seg2Slope) && Double.isInfinite(seg1Slope)) {
            intersection[0] = seg1Start[0];
        } else if (seg1Slope == seg2Slope) {
            return null;
        } else {
            // From s1 (x - x1) + y1 = s2 (x - x2) + y2 solved for x.
            intersection[0] = (-seg1Start[0] * seg1Slope + seg2Start[0] * seg2Slope + seg1Start[1] - seg2Start[1]) / (seg2Slope - seg1Slope);
        }
        // The crossing must lie strictly within segment 1's x range; y then comes from whichever
        // line is not vertical, and the point is wrapped back into the map.
        if(intersection[0] < Math.max(seg1Start[0], seg1End[0]) && intersection[0] > Math.min(seg1Start[0], seg1End[0])) {
            intersection[1] = Double.isInfinite(seg2Slope) ? ((intersection[0] - seg1Start[0]) * seg1Slope) + (seg1Start[1])
                    : ((intersection[0] - seg2Start[0]) * seg2Slope) + (seg2Start[1]);
            return normalizeMapCoordinates(intersection);
        } else {
            return null;
        }
    }

    /*
        Given two coordinate pairs representing a line segment (x1, y1) -> (x2, y2) and 4 values representing a
        rectangle (central coordinate, width and height, and rotation in degrees), returns the first point where the
        segment crosses a line from the rectangle's center towards one of its corners and that lies within the
        rectangle, or null if there is none
     */
    public static double[] lineIntersectsRect(double endpoint1x, double endpoint1y, double endpoint2x, double endpoint2y,
                                              double rect_center_x, double rect_center_y, double rect_width_radius,
                                              double rect_height_radius, double rect_rotation_degrees) {
        // Angle from the rectangle's center to its (+width, +height) corner; the loop tests the
        // two diagonal lines through the center, at that angle and at 180 minus it, both turned by
        // the rectangle's rotation. An unrotated square gives diagonals at 45 and 135 degrees.
        double angleToRectCorner = Math.atan(rect_height_radius / rect_width_radius);

        double[] coordinates = new double[2];
        double[] intersection = new double[2];
        // Rectangle center and the segment's far end are localized relative to endpoint 1, so the
        // math runs on unwrapped coordinates.
        double[] rectCenter = localizeTargetCoordinates(new double[]{endpoint1x, endpoint1y}, new double[]{rect_center_x, rect_center_y});
        double[] targetCoords = localizeTargetCoordinates(new double[]{endpoint1x, endpoint1y}, new double[]{endpoint2x, endpoint2y});
        boolean parallel = false;
        double targetLineSlope = (targetCoords[1] - endpoint1y) / (targetCoords[0] - endpoint1x);

        for(int i = 0; i < 2; i++) {

            // Point at unit distance from the center in the direction of a corner of the rectangle
            coordinates[0] = rectCenter[0] + Math.cos(((2 - (i * 2)) - 1) * (angleToRectCorner) + Math.toRadians((i * 180) + rect_rotation_degrees));
            coordinates[1] = rectCenter[1] + Math.sin(((2 - (i * 2)) - 1) * (angleToRectCorner) + Math.toRadians((i * 180) + rect_rotation_degrees));

            // Find the slope of the line segment between the center and the corner
            double rectLineSlope = (coordinates[1] - rectCenter[1]) / (coordinates[0] - rectCenter[0]);

            if(Double.isInfinite(rectLineSlope) && !Double.isInfinite(targetLineSlope)) {
                intersection[0] = rectCenter[0];
            } else if (!Double.isInfinite(rectLineSlope) && Double.isInfinite(targetLineSlope)) {
                intersection[0] = endpoint1x;
            } else if (rectLineSlope == targetLineSlope) {
                parallel = true;
            } else {
                intersection[0] = (-endpoint1x * targetLineSlope + rectCenter[0] * rectLineSlope + endpoint1y - rectCenter[1]) / (rectLineSlope - targetLineSlope);
            }
            // A crossing counts only strictly inside the segment's x range and, after wrapping,
            // inside the rectangle; the first diagonal's crossing is returned before the second is
            // tried.
            if(!parallel && intersection[0] < Math.max(targetCoords[0], endpoint1x) && intersection[0] > Math.min(targetCoords[0], endpoint1x)) {
                intersection[1] = ((intersection[0] - rectCenter[0]) * rectLineSlope) + (rectCenter[1]);
                intersection = normalizeMapCoordinates(intersection);
                if(pointIntersectsRect(intersection[0], intersection[1], 0, rect_center_x, rect_center_y, rect_width_radius, rect_height_radius, rect_rotation_degrees)) {

                    return intersection;
                }
            }
        }
        return null;
    }

    /*
        Given a point represented by 2d coordinates (x, y) and a rectangle represented by 4 values (central coordinate, width and height, and rotation in degrees), determine whether the point lies within the rectangle
     */
    public static boolean pointIntersectsRect(double x, double y, double radius, double rect_center_x, double rect_center_y, double rect_width_radius, double rect_height_radius, double rect_rotation_degrees) {

        double distance = calculateDistance(x, rect_center_x, y, rect_center_y);
        // Quick reject beyond the half-diagonal plus radius plus 1. Otherwise the center-to-point
        // vector is projected onto the rectangle's axes and each projection must be below the half
        // size plus radius. Example: half sizes 2 by 1, no rotation, point (1.5, 0.5) at radius 0
        // projects to 1.5 and 0.5, inside. The radius widens the rectangle on all sides, keeping
        // square corners.
        if(distance <= Math.hypot(rect_width_radius, rect_height_radius) + radius + 1) { // 1 is added just to account for any inaccuracies
            double angle = Math.toDegrees(calculateAngle(y, rect_center_y, x, rect_center_x));

            if (Math.abs(Math.sin(Math.toRadians(rect_rotation_degrees - angle)) * (distance)) < radius + rect_height_radius && Math.abs(Math.cos(Math.toRadians(rect_rotation_degrees - angle)) * (distance)) < radius + rect_width_radius) {
                return true;
            }
        }
        return false;
    }

    /*
        Uses basic trigonometry to find if a given point lies within a cone of arbitrary width and length, accounting for the width of the point
     */
    public static boolean pointIntersectsCone(double x, double y, double radius, double cone_vertex_x, double cone_vertex_y, double cone_direction_degrees, double cone_arc_degrees, double cone_length) {
        // Inside when the point's circle reaches within cone_length of the vertex and its bearing
        // lies within half the arc plus the circle's angular half-width. Example: direction 90,
        // arc 60, a point at bearing 100 differs by 10, within 30; direction 350 and bearing 5
        // differ by 345, which passes the wrap-around test 345 >= 330.
        double  s_distance = calculateDistance(x, cone_vertex_x, y, cone_vertex_y); // How far away the point is from the cone's vertex
        if(s_distance - radius <= cone_length) { // Length of the cone can be treated as a radius too, so just do radial distance calculations
            double s_angle = Math.toDegrees(calculateAngle(y, cone_vertex_y, x, cone_vertex_x)); // Angle of the point from the origin (cone angle 0) of the cone
            s_angle = (s_angle + 360) % 360; // Normalize this angle to be positive with respect to 0 cone degrees
            // Bearing is normalised to [0, 360); the direction is reduced with % 360, which keeps
            // the sign of a negative direction.
            double s_angle_difference = Math.abs((cone_direction_degrees % 360) - s_angle); // How far off the point's angle is from the cone's direction
            // asin(radius / distance) is the half-angle the point's circle covers seen from the
            // vertex: radius 1 at distance 2 adds 30 degrees.
            double s_allowable_angle_difference = cone_arc_degrees / 2 + Math.toDegrees(Math.asin(radius / s_distance)); // How far off the cone's direction the point can be before it's too far off to the side to be in the cone
            if(s_angle_difference <= s_allowable_angle_difference || s_angle_difference >= 360 - s_allowable_angle_difference) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a touch into battle actions while running: release ends held abilities, a press either
     * fires the ability being targeted or a button, and a move drags a telekinesis target or the
     * player's vertical position. realX and realY are window pixels from the top-left.
     */
    public void onTouch(MotionEvent event, float realX, float realY) {
        // Touches are ignored before the battle runs and while a previous one is still being
        // handled.
        if(!handlingTouch && running) {
            handlingTouch = true;
            double angle_to_target;
            int action = event.getAction();
            double distance_to_target;

            // Unproject the screen coordinates into the playing field
            GLU.gluUnProject(realX, (float) viewport[3] - realY, camera_zoom, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
            // Unprojected against the matrices captured in onSurfaceChanged, with y flipped
            // because window y runs upward, then scaled by -camera_zoom so the result is in the
            // same units as screenBounds.
            pointInPlane[0] *= -camera_zoom;
            pointInPlane[1] *= -camera_zoom;
            if(action == MotionEvent.ACTION_UP) {
                // Lifting the finger stops every held ability by clearing its state to -1 or
                // false, and throws and releases any telekinesis target.
                player.setFireBreathing(-1);
                player.setGloomBreathing(-1);
                player.setPoisonTrail(-1);
                player.setLightningBreathing(-1);
                player.setFrostBreathing(-1);
                player.setChargingRay(false);
                player.setIceWall(-1);
                player.setBarrage(-1);
                player.setCompelling(-1);
                if(currentTelekinesisEffect != null) {
                    ((BattleEffect_Telekinesis)currentTelekinesisEffect).flingTarget();
                    ((BattleEffect_Telekinesis)currentTelekinesisEffect).setReleased(true);
                    currentTelekinesisEffect = null;
                }
            } else if(action == MotionEvent.ACTION_DOWN) {
                //if player targeting ability, then detect and use ability
                if (player.isTargeting() > -1) {
                    // Run through list of abilities to find intended ability
                    for (BattleAbility ability : player.getAbilityList()) {
                        // If correct ability then find what it's targeting
                        if (ability.getIndex() == player.isTargeting()) {
                            // Find distance and angle to touch in order to find target coordinates
                            angle_to_target = Math.atan2((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)), pointInPlane[0]);
                            // Target offset is measured from the player's screen spot (0,
                            // PLAYER_Y_OFFSET) and turned by the player's rotation into world
                            // axes. Example: rotation 90 and a touch 1 unit to the right of the
                            // player gives a world offset of (0, 1).
                            distance_to_target = Math.sqrt(Math.pow((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)),2) + Math.pow(pointInPlane[0],2));

                            //Used to adjust the target location relative to the character
                            float x_distance_to_target = (float) (distance_to_target * (Math.cos(Math.toRadians(player.getRotation()) + angle_to_target)));
                            float y_distance_to_target = (float) (distance_to_target * (Math.sin(Math.toRadians(player.getRotation()) + angle_to_target)));

                            // Cases are ability numbers. Most place their effect at the touched
                            // world point and empty the charge; barrage and ice wall only switch
                            // the player into that mode.
                            switch (player.isTargeting()) {
                                case 16: // Barrage
                                    player.setBarrage(ability.getAbilityNumber());
                                    break;
                                case 5: // Black hole
                                    battleEffectsList.add(new BattleEffect_BlackHole(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target, 4));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 104: // Bubble trap
                                    // Bubble trap and telekinesis pick the first creature of the
                                    // other team whose center lies within half its width of the
                                    // wrapped touch point; a touch that hits no creature leaves
                                    // the charge untouched.
                                    double coords[] = normalizeMapCoordinates(new double[]{player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target});
                                    for(BattleCreature creature : teamCreaturesList.get(player.getOtherTeam())) {
                                        if (calculateDistance(creature.getXCoord(), coords[0], creature.getYCoord(), coords[1]) < creature.getWidth() / 2f) {
                                            battleEffectsList.add(new BattleEffect_BubbleTrap(player, ability, creature));
                                            ability.setCurrentCharge(0);
                                            break;
                                        }
                                    }
                                    break;
                                case 20: // Flare
                                    battleEffectsList.add(new BattleEffect_Flare(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 61: // Ice wall
                                    player.setIceWall(ability.getAbilityNumber());
                                    break;
                                case 76: // Meteor call
                                    battleEffectsList.add(new BattleEffect_MeteorCall(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 88: // Psychic blades
                                    new BattleEffect_PsychicBlades(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target).addToMajorList();
                                    // Psychic blades spend one blade per touch and empty the
                                    // charge only when none remain.
                                    player.setPsychicBlades(player.getPsychicBlades() - 1);
                                    if(player.getPsychicBlades() <= 0) {
                                        ability.setCurrentCharge(0);
                                    }
                                    break;
                                case 30: // Stormcloud
                                    battleEffectsList.add(new BattleEffect_Stormcloud(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target, false));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 44: // Starfall
                                    battleEffectsList.add(new BattleEffect_Starfall(player, ability, (float)player.getRotation(), player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target, ability.getDuration()));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 58: // Shatter
                                    battleEffectsList.add(new BattleEffect_Shatter(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 101: // Acid rain
                                    battleEffectsList.add(new BattleEffect_AcidRain(player, ability, player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target));
                                    ability.setCurrentCharge(0);
                                    break;
                                case 92: // Telekinesis
                                    double[] coords2 = normalizeMapCoordinates(new double[]{player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target});
                                    for(BattleCreature creature : teamCreaturesList.get(player.getOtherTeam())) {
                                        if (calculateDistance(creature.getXCoord(), coords2[0], creature.getYCoord(), coords2[1]) < creature.getWidth() / 2f) {
                                            creature.stopMomentum();
                                            // A creature already held keeps its existing effect,
                                            // grabbed again; otherwise a new telekinesis effect is
                                            // created and added.
                                            if(creature.isTargetOfTelekinesis) {
                                                currentTelekinesisEffect = creature.getTelekinesisEffect();
                                                ((BattleEffect_Telekinesis)currentTelekinesisEffect).setReleased(false);
                                            } else {
                                                currentTelekinesisEffect = new BattleEffect_Telekinesis(player, ability, creature);
                                                currentTelekinesisEffect.addToMajorList();
                                            }
                                            ((BattleEffect_Telekinesis)currentTelekinesisEffect).moveTarget(new double[]{creature.getXCoord(), creature.getYCoord()});
                                            break;
                                        }
                                    }
                                    break;
                            }
                            break;
                        }
                    }
                    // Psychic blades keep targeting while blades remain, telekinesis keeps targeting
                    if(player.isTargeting() == 88) {
                        // Targeting ends after the touch except for psychic blades with blades
                        // left and for telekinesis, which stays in targeting mode.
                        if (player.getPsychicBlades() <= 0) {
                            player.setTargeting(-1);
                        }
                    } else if (player.isTargeting() != 92) {
                        player.setTargeting(-1);
                    }
                } else {
                    /*
                     *  ABILITIES
                     */
                    // Check left of screen, if nothing then check right
                    if (pointInPlane[0] < screenBounds[0] + 0.1f + button_width && pointInPlane[1] < screenBounds[3] + button_width + .05f && player.getNumberOfAbilities() >= 1) {
                        // Button hit regions mirror the drawn layout: left column x < left + 0.1 +
                        // width, right column x > right - width, rows in bands one button width
                        // tall starting 0.05 above the bottom bound, the first row with no lower
                        // limit. An ability fires only when fully charged.
                        if (player.getAbility(0).getCurrentCharge() >= player.getAbility(0).getMaxCharge() && player.getNumberOfAbilities() >= 1) {
                            player.getAbility(0).activate();
                        }
                    } else if (pointInPlane[0] > screenBounds[2] - button_width && pointInPlane[1] < screenBounds[3] + button_width + .05f && player.getNumberOfAbilities() >= 2) {
                        if (player.getAbility(1).getCurrentCharge() >= player.getAbility(1).getMaxCharge() && player.getNumberOfAbilities() >= 2) {
                            player.getAbility(1).activate();
                        }
                    } else if (pointInPlane[0] < screenBounds[0] + 0.1f + button_width && pointInPlane[1] > screenBounds[3] + button_width + .05f && pointInPlane[1] < screenBounds[3] + 2 * button_width + .05f && player.getNumberOfAbilities() >= 3) {
                        if (player.getAbility(2).getCurrentCharge() >= player.getAbility(2).getMaxCharge()) {
                            player.getAbility(2).activate();
                        }
                    } else if (pointInPlane[0] > screenBounds[2] - button_width && pointInPlane[1] > screenBounds[3] + button_width + .05f && pointInPlane[1] < screenBounds[3] + 2 * button_width + .05f && player.getNumberOfAbilities() >= 4) {
                        if (player.getAbility(3).getCurrentCharge() >= player.getAbility(3).getMaxCharge()) {
                            player.getAbility(3).activate();
                        }
                    } else if (pointInPlane[0] < screenBounds[0] + 0.1f + button_width && pointInPlane[1] > screenBounds[3] + 2 * button_width + .05f && pointInPlane[1] < screenBounds[3] + 3 * button_width + .05f && player.getNumberOfAbilities() >= 5) {
                        if (player.getAbility(4).getCurrentCharge() >= player.getAbility(4).getMaxCharge()) {
                            player.getAbility(4).activate();
                        }
                    } else if (pointInPlane[0] > screenBounds[2] - button_width && pointInPlane[1] > screenBounds[3] + 2 * button_width + .05f && pointInPlane[1] < screenBounds[3] + 3 * button_width + .05f && player.getNumberOfAbilities() >= 6) {
                        if (player.getAbility(5).getCurrentCharge() >= player.getAbility(5).getMaxCharge()) {
                            player.getAbility(5).activate();
                        }
                    }
                }
            } else if(action == MotionEvent.ACTION_MOVE) {
                /*
                 *  USING ABILITIES
                 */
                if (currentTelekinesisEffect != null) {
                    // While the player is still using telekinesis the target follows the finger in
                    // world coordinates, and the effect's frame count is set back to 1 on every
                    // move.
                    if (player.getUsingTelekinesis() != -1) {
                        // Find distance and angle to touch in order to find target coordinates
                        angle_to_target = Math.atan2((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)), pointInPlane[0]);
                        distance_to_target = Math.sqrt(Math.pow((pointInPlane[1] - (0f + PLAYER_Y_OFFSET)), 2) + Math.pow(pointInPlane[0], 2));

                        //Used to adjust the target location relative to the character
                        float x_distance_to_target = (float) (distance_to_target * (Math.cos(Math.toRadians(player.getRotation()) + angle_to_target)));
                        float y_distance_to_target = (float) (distance_to_target * (Math.sin(Math.toRadians(player.getRotation()) + angle_to_target)));
                        double coords[] = normalizeMapCoordinates(new double[]{player.getXCoord() + x_distance_to_target, player.getYCoord() + y_distance_to_target});
                        ((BattleEffect_Telekinesis)currentTelekinesisEffect).moveTarget(coords);
                        currentTelekinesisEffect.setFramesExisted(1);
                    }
                } else {
                    /*
                     *  DRAGGING CHARACTER POSITION
                     */
                    if (pointInPlane[0] > screenBounds[0] + button_width && pointInPlane[0] < screenBounds[2] - button_width && player.getIceWall() == -1 && player.getBarrage() == -1) {
                        // Dragging works only in the strip between the button columns and outside
                        // ice wall and barrage modes. The offset moves by the finger's vertical
                        // change and is clamped so the player's half width stays on screen: from
                        // -1, a 0.2 upward move gives -0.8.
                        PLAYER_Y_OFFSET += pointInPlane[1] - lastTouchInPlane[1];
                        if (PLAYER_Y_OFFSET < screenBounds[3] + player.getWidth() / 2f) {
                            PLAYER_Y_OFFSET = screenBounds[3] + player.getWidth() / 2f;
                        } else if (PLAYER_Y_OFFSET > screenBounds[1] - player.getWidth() / 2f) {
                            PLAYER_Y_OFFSET = screenBounds[1] - player.getWidth() / 2f;
                        }
                    }
                }
            }
            // Save the current touch so the next move event can find how far the drag went
            lastTouchInPlane[0] = pointInPlane[0];
            // Saved for every action, so a press sets the baseline for the first drag.
            lastTouchInPlane[1] = pointInPlane[1];
            handlingTouch = false;
        }
    }
	
	
	/**
	 * Advances the battle one frame. End effects move and are pruned on every call; the rest runs
	 * only while running: scenario tick, effects, obstacles and creatures, then background
	 * rotation and parallax scroll. Each list is walked from the end so remove(i) leaves unvisited
	 * entries in place.
	 */
	protected void recalculate() {
		loopSize = battleEffectsEndList.size();
		for(i = loopSize - 1; i >= 0; i--) {
			battleEffectsEndList.get(i).move();
			// An end effect is removed on the frame it finishes, without onFinished.
			if (battleEffectsEndList.get(i).isFinished()) {
				battleEffectsEndList.remove(i);
			}
		}
		
		if(running) {
			//Increment our frame counter
			framecounter++;
			// Counter runs 0 to 119; the scenario updates on 0 and 60.
			framecounter %= 120;
			
			if (framecounter % 60 == 0) {
				scenario.update();
			}
			
			
			//Update Effects
			loopSize = battleEffectsList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				// A finished effect gets onFinished and is removed without a final move.
				if (battleEffectsList.get(i).isFinished()) {
					battleEffectsList.get(i).onFinished();
					battleEffectsList.remove(i);
				} else {
					battleEffectsList.get(i).move();
				}
			}
			loopSize = battleEffectsMinorList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				if (battleEffectsMinorList.get(i).isFinished()) {
					battleEffectsMinorList.get(i).onFinished();
					battleEffectsMinorList.remove(i);
				} else {
					battleEffectsMinorList.get(i).move();
				}
			}
			loopSize = battleEffectsBackgroundList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				if (battleEffectsBackgroundList.get(i).isFinished()) {
					battleEffectsBackgroundList.get(i).onFinished();
					battleEffectsBackgroundList.remove(i);
				} else {
					battleEffectsBackgroundList.get(i).move();
				}
			}
			
			//Update Obstacles
			loopSize = battleObstaclesList.size();
			// Obstacles move every running frame; this loop never removes them.
			for(i = loopSize - 1; i >= 0; i--) {
				battleObstaclesList.get(i).move();
			}
			
			//Update Creatures
			loopSize = battleCreaturesList.size();
			for(i = loopSize - 1; i >= 0; i--) {
				if (battleCreaturesList.get(i).isFinished()) {
					battleCreaturesList.get(i).onFinished();
					// A finished creature also leaves its team's list, so targeting by team stops
					// finding it.
					teamCreaturesList.get(battleCreaturesList.get(i).getTeam()).remove(battleCreaturesList.get(i));
					battleCreaturesList.remove(i);
				} else {
					battleCreaturesList.get(i).move();
				}
			}
			
			//Move Background
			background_rot_z_degrees = (float) (360.0 - player.getRotation());
			// Player position copied into the current-location array for the parallax step.
			player_current_location[0] = player.getXCoord();
			player_current_location[1] = player.getYCoord();
			
			//Scroll parallax
			distance = (float) calculateDistance(player_current_location[0], player_last_location[0], player_current_location[1], player_last_location[1]);
			// calculateAngle gets the previous point as point 1, so the angle points from the new
			// position back to the old, and every layer scrolls opposite to the movement. Moving
			// +1 in x gives angle pi: sky -1, terrain and overlay -1/6, near background -1.5.
			angle = (float) calculateAngle(player_last_location[1], player_current_location[1], player_last_location[0], player_current_location[0]);
			skyOffsetY += Math.sin(angle) * distance;
			skyOffsetX += Math.cos(angle) * distance;
			terrainOffsetY += Math.sin(angle) * (distance / 6.0f);
			terrainOffsetX += Math.cos(angle) * (distance / 6.0f);
			nearBackgroundOffset[1] += Math.sin(angle) * distance * 1.5;
			nearBackgroundOffset[0] += Math.cos(angle) * distance * 1.5;
			terrain_overlay_offset_y += Math.sin(angle) * (distance / 6.0f);
			terrain_overlay_offset_x += Math.cos(angle) * (distance / 6.0f);
			
			
			// Current position becomes the baseline for the next frame.
			player_last_location[0] = player_current_location[0];
			player_last_location[1] = player_current_location[1];
			
			
			//Check to see if any textures should wrap
			//sky layer
			if (skyOffsetX > 2) {
				// Offsets beyond +2 or -2 shift by 4 to the other side: 2.3 becomes -1.7 and -2.3
				// becomes 1.7.
				skyOffsetX = skyOffsetX - 2 + -2;
			} else if (skyOffsetX < -2) {
				skyOffsetX = 2 - (-2 - skyOffsetX);
			}
			if (skyOffsetY > 2) {
				skyOffsetY = skyOffsetY - 2 + -2;
			} else if (skyOffsetY < -2) {
				skyOffsetY = 2 - (-2 - skyOffsetY);
			}
			
			//terrain layer
			if (terrainOffsetX > 2) {
				terrainOffsetX = terrainOffsetX - 2 + -2;
			} else if (terrainOffsetX < -2) {
				terrainOffsetX = 2 - (-2 - terrainOffsetX);
			}
			if (terrainOffsetY > 2) {
				terrainOffsetY = terrainOffsetY - 2 + -2;
			} else if (terrainOffsetY < -2) {
				terrainOffsetY = 2 - (-2 - terrainOffsetY);
			}
			
			//near background layer
			if (nearBackgroundOffset[0] > 2) {
				nearBackgroundOffset[0] = nearBackgroundOffset[0] - 2 + -2;
			} else if (nearBackgroundOffset[0] < -2) {
				nearBackgroundOffset[0] = 2 - (-2 - nearBackgroundOffset[0]);
			}
			if (nearBackgroundOffset[1] > 2) {
				nearBackgroundOffset[1] = nearBackgroundOffset[1] - 2 + -2;
			} else if (nearBackgroundOffset[1] < -2) {
				nearBackgroundOffset[1] = 2 - (-2 - nearBackgroundOffset[1]);
			}
		}
	}
	
	/**
	 * Ends the activity with RESULT_OK and SENSOR_FAILURE, adding NO_ACCELEROMETER or NO_MAGNETIC
	 * for a sensor type the device lacks; the loading task posts this to the Handler.
	 */
	private void finishWithSensorError(boolean accerlerometer, boolean magnetometer) {
		Intent finishIntent = new Intent();
		finishIntent.putExtra("SENSOR_FAILURE", true);
		if (!accerlerometer) {
			finishIntent.putExtra("NO_ACCELEROMETER", true);
		}
		if (!magnetometer) {
			finishIntent.putExtra("NO_MAGNETIC", true);
		}
		((Activity)context).setResult(Activity.RESULT_OK, finishIntent);
		((Activity)context).finish();
	}
	
	/**
	 * Ends the activity with RESULT_OK and the LOADING_ERROR extra.
	 */
	private void finishWithLoadingError() {
		Intent finishIntent = new Intent();
		finishIntent.putExtra("LOADING_ERROR", true);
		((Activity)context).setResult(Activity.RESULT_OK, finishIntent);
		((Activity)context).finish();
	}
	
	/**
	 * Clearing running stops battle updates in recalculate and makes onTouch ignore input.
	 */
	public void onDestroy() {
		loading = true;
		running = false;
	}
	
	//Default implementation; subclasses may override
	protected boolean syncInitialData() {
		// Returning true means nothing needs syncing, so decoding may start at once;
		// LoadTexturesTask polls this on each pass and decodes nothing while it returns false.
		return true;
	}
	
	protected boolean syncLoadFinished() {
		// Polled by LoadTexturesTask when texture_to_load equals textureList.size() - 1;
		// prep_complete for that slot is set only once this returns true.
		return true;
	}
	
	/**
	 * Moves the cursor past the previous ";" and returns the text up to the next one. For
	 * "2;5;1.0;" once the code is read, the first call returns "5" and the second "1.0". With no
	 * further ";" indexOf gives -1 and substring throws, which executeCommandString catches.
	 */
	protected String parseNextValue(String value) {
		sIndex[0] = sIndex[1] + 1;
		sIndex[1] = value.indexOf(";", sIndex[0]);
		return value.substring(sIndex[0], sIndex[1]);
	}
	
	protected boolean checkForAppendedCommands(String value) {
		// If another ";" follows the cursor, the rest of the string is a further command and runs
		// recursively. Example: after "10;7;" in "10;7;10;8;" the text "10;8;" runs. Only the
		// first ten appended commands per message run; the nested call resets sIndex, so callers
		// return right after this.
		if(value.indexOf(";", sIndex[1] + 1)>0) {
			numberOfAppendedCommands++;
			if (numberOfAppendedCommands <= 10) {
				executeCommandString(value.substring(sIndex[1] + 1, value.length()));
			} else {
				return false; //Too many appended commands
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Called when a creature's index is neither unassigned nor the next free one; the base class
	 * does nothing.
	 */
	protected void reconcileSharedCreaturesList(BattleCreature receivedCreature) {
	}
	
	protected int addToSharedCreaturesList(BattleCreature receivedCreature) {
		// An unassigned creature (-1) is appended and takes the current size as its index, e.g. 3
		// in a list of three; one already holding the next index is appended at that index; any
		// other index goes to reconcileSharedCreaturesList. Returns the creature's index.
		if(receivedCreature.getSharedCreaturesListIndex()==-1) {
			receivedCreature.setSharedCreaturesListIndex(sharedCreaturesList.size());
			sharedCreaturesList.add(receivedCreature);
		} else if (receivedCreature.getSharedCreaturesListIndex()==sharedCreaturesList.size()) {
			sharedCreaturesList.add(receivedCreature);
		} else {
			reconcileSharedCreaturesList(receivedCreature);
		}
		return receivedCreature.getSharedCreaturesListIndex();
	}
    
    
    //////////////////////
    //MESSAGE INTERPRETER
    //////////////////////
    
    protected boolean executeCommandString(String s) {
        // Parses one command from a ";"-separated string: the first field is the code, read
        // through Double so "2.0" also works, and creature fields are indices into
        // sharedCreaturesList. Returns true for handled codes and false for unknown codes or,
        // after printing the stack trace, for a bad number or index.
        try {
            sIndex[0] = 0;
            sIndex[1] = 0;
            sIndex[1] = s.indexOf(";", sIndex[0]);
            int command = Double.valueOf(s.substring(sIndex[0], sIndex[1])).intValue();
            switch (command) {
                case 2: //taking turn
                    // Turn update, applied only while running: shared index, target x and y,
                    // rotation, health, speed. A local, unreleased telekinesis hold on that
                    // creature replaces the received target with the hold's coordinates.
                    if (running) {
                        //basic info
                        multi_int[0] = Integer.valueOf(parseNextValue(s));
                        multi_float[0] = Float.valueOf(parseNextValue(s));
                        multi_float[1] = Float.valueOf(parseNextValue(s));
                        multi_float[2] = Float.valueOf(parseNextValue(s));
                        multi_float[3] = Float.valueOf(parseNextValue(s));
                        multi_float[4] = Float.valueOf(parseNextValue(s));
                        
                        ((BattleCreature_Dummy) (sharedCreaturesList.get(multi_int[0]))).setTargetCoords(multi_float[0], multi_float[1]);
                        
                        //if a pawn is being telekinetically manipulated, take that into account
                        if (sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect() != null
                                && !sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect().getMultiplayerDuplicate()
                                && !((BattleEffect_Telekinesis) sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect()).isReleased()) {
                            ((BattleCreature_Dummy) (sharedCreaturesList.get(multi_int[0]))).setTargetCoords(
                                    (float) ((BattleEffect_Telekinesis) sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect()).getCoordsToMoveTo()[0],
                                    (float) ((BattleEffect_Telekinesis) sharedCreaturesList.get(multi_int[0]).getTelekinesisEffect()).getCoordsToMoveTo()[1]);
                        }
                        
                        sharedCreaturesList.get(multi_int[0]).setRotation((float) multi_float[2]);
                        sharedCreaturesList.get(multi_int[0]).setCurrentHealth(multi_float[3]);
                        sharedCreaturesList.get(multi_int[0]).setSpeed(multi_float[4]);
                        
                        //attributes additional information
                        checkForAppendedCommands(s);
                    }
                    return true;
                
                // Damage: target index, source index, amount and two further integers passed to
                // damage unchanged; applied whether or not the battle is running.
                case 6: //damage taken
                    //basic info
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_double[0] = Double.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    sharedCreaturesList.get(multi_int[0]).damage(sharedCreaturesList.get(multi_int[1]), multi_double[0], multi_int[2], multi_int[3]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Momentum: shared index and two momentum components.
                case 7: //momentum borrow
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).applyMomentum(multi_float[0], multi_float[1]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                
                // Effect copy: four floats, the first two being the position for placed effects,
                // then identifier, ability number, owner index and lifetime; some ability numbers
                // read further fields before the effect's own extras.
                case 8: //effect creation
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    multi_float[2] = Float.valueOf(parseNextValue(s));
                    multi_float[3] = Float.valueOf(parseNextValue(s));
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    try {
                        BattleCreature ability_owner = sharedCreaturesList.get(multi_int[2]);
                        BattleAbility ability = new BattleAbility(multi_int[1], ability_owner);
                        BattleEffect effect = new BattleEffect();
                        // Each case builds the effect with doEffect and initialEffect emptied, so
                        // this device only shows what the sender computes, and with
                        // changeCoordsByEffect forwarding each coordinate change as command 15
                        // with the effect's identifier.
                        switch (multi_int[1]) {
                            //create the effect
                            case 0:
                                effect = new BattleEffect_VenomSpit(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 1:
                                effect = new BattleEffect_Poisontrail(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 2:
                                effect = new BattleEffect_GloomBreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 3:
                                effect = new BattleEffect_ShadowCloak(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 5:
                                effect = new BattleEffect_BlackHole(ability_owner, ability, multi_float[0], multi_float[1], 4.0F) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 14:
                                effect = new BattleEffect_Fireball(ability_owner, ability, (float) ability_owner.getRotation(), false) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 15:
                                effect = new BattleEffect_ExplosiveEgg(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 16:
                                effect = new BattleEffect_Barrage(ability_owner, ability, 0.0, 0.0) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 17:
                                effect = new BattleEffect_Firebreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 18:
                                effect = new BattleEffect_FlameCloak(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 19:
                                effect = new BattleEffect_Detonation(ability_owner, ability, multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 20:
                                effect = new BattleEffect_Flare(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 28:
                                // Lightning bolt reads one extra double before construction;
                                // homing shards, psychic blades, telekinesis, bubble trap, piranha
                                // and the sub-typed splash and starfish cases read their extra
                                // fields the same way, all before the shared extras below.
                                multi_double[0] = Double.valueOf(parseNextValue(s));
                                effect = new BattleEffect_Lightningbolt(ability_owner, ability, multi_float[0], multi_float[1], multi_float[3], multi_double[0]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 29:
                                effect = new BattleEffect_LightningBreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 30:
                                effect = new BattleEffect_Stormcloud(ability_owner, ability, multi_float[0], multi_float[1], false) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 32:
                                effect = new BattleEffect_Electrify(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 33:
                                effect = new BattleEffect_Whirlwinds(ability_owner, ability, 30) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 42:
                                effect = new BattleEffect_Photon(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 43:
                                effect = new BattleEffect_ChargedRay(ability_owner, ability, multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 44:
                                effect = new BattleEffect_Starfall(ability_owner, ability, (float) ability_owner.getRotation(), multi_float[0], multi_float[1], multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 46:
                                effect = new BattleEffect_ShieldOfLight(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 48:
                                effect = new BattleEffect_DivineRadiance(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 56:
                                effect = new BattleEffect_FrostBreath(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 57:
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                effect = new BattleEffect_HomingShards(ability_owner, ability, multi_int[4]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 58:
                                effect = new BattleEffect_Shatter(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 59:
                                effect = new BattleEffect_ChillingAura(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 60:
                                effect = new BattleEffect_FrozenShell(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 61:
                                effect = new BattleEffect_IceWall(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 62:
                                effect = new BattleEffect_Blizzard(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 70:
                                effect = new BattleEffect_HurlBoulder(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 71:
                                effect = new BattleEffect_Claw(ability_owner, ability, multi_int[3]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 72:
                                effect = new BattleEffect_MeteorRush(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 73:
                                effect = new BattleEffect_Block(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 74:
                                effect = new BattleEffect_SnakeVines(ability_owner, ability, (float) ability_owner.getRotation()) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 75:
                                effect = new BattleEffect_BrambleRing(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 76:
                                effect = new BattleEffect_MeteorCall(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 84:
                                effect = new BattleEffect_Claw(ability_owner, ability, 2) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 85:
                                effect = new BattleEffect_Charge(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 86:
                                effect = new BattleEffect_Claw(ability_owner, ability, 2, true) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 87:
                                effect = new BattleEffect_Compel(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 88:
                                multi_float[4] = Float.valueOf(parseNextValue(s));//param1
                                multi_float[5] = Float.valueOf(parseNextValue(s));//param2
                                effect = new BattleEffect_PsychicBlades(ability_owner, ability, multi_float[4], multi_float[5]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 89:
                                effect = new BattleEffect_Retreat(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 90:
                                //keeps the plain effect
                                break;
                                
                            case 91:
                                effect = new BattleEffect_Dominate(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 92:
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                effect = new BattleEffect_Telekinesis(ability_owner, ability, sharedCreaturesList.get(multi_int[4])) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                effect.setLifetime(-1);
                                break;
                                
                            case 100:
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                // Sub-type 1 builds a splash; other values keep the plain effect.
                                if (multi_int[4] == 1) {
                                    effect = new BattleEffect_Splash(ability_owner, ability, multi_float[3]) {
                                        @Override
                                        protected void doEffect() {}
                                        @Override
                                        protected void initialEffect() {}
                                        @Override
                                        public void changeCoordsByEffect(double x, double y) {
                                            super.changeCoordsByEffect(x, y);
                                            BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                        }
                                    };
                                }
                                break;
                                
                            case 101:
                                effect = new BattleEffect_AcidRain(ability_owner, ability, multi_float[0], multi_float[1]) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 102:
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                // Sub-type 0 is the shield and 1 a projectile that reads one more
                                // float; other values keep the plain effect.
                                if (multi_int[4] == 0) {
                                    effect = new BattleEffect_StarfishShield(ability_owner, ability) {
                                        @Override
                                        protected void doEffect() {}
                                        @Override
                                        protected void initialEffect() {}
                                        @Override
                                        public void changeCoordsByEffect(double x, double y) {
                                            super.changeCoordsByEffect(x, y);
                                            BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                        }
                                    };
                                } else if (multi_int[4] == 1) {
                                    multi_float[4] = Float.valueOf(parseNextValue(s));
                                    effect = new BattleEffect_StarfishShield_Projectile(ability_owner, ability, multi_float[0], multi_float[1], multi_float[2], multi_float[4], 0) {
                                        @Override
                                        protected void doEffect() {}
                                        @Override
                                        protected void initialEffect() {}
                                        @Override
                                        public void changeCoordsByEffect(double x, double y) {
                                            super.changeCoordsByEffect(x, y);
                                            BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                        }
                                    };
                                }
                                break;
                                
                            case 103:
                                effect = new BattleEffect_SteamVent(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 104:
                                multi_int[4] = Integer.valueOf(parseNextValue(s));
                                effect = new BattleEffect_BubbleTrap(ability_owner, ability, sharedCreaturesList.get(multi_int[4])) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 105:
                                effect = new BattleEffect_Jets(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            case 106: {
                                boolean passivelyGenerated = Boolean.valueOf(parseNextValue(s));
                                effect = new BattleEffect_Piranha(ability_owner, ability, multi_float[0], multi_float[1], multi_float[3], passivelyGenerated) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                            }
                                
                            case 114:
                                effect = new BattleEffect_SwordSlash(ability_owner, ability) {
                                    @Override
                                    protected void doEffect() {}
                                    @Override
                                    protected void initialEffect() {}
                                    @Override
                                    public void changeCoordsByEffect(double x, double y) {
                                        super.changeCoordsByEffect(x, y);
                                        BattleRenderer.mBluetoothService.write(("15;" + identifier + ";" + x + ";" + y + ";").getBytes());
                                    }
                                };
                                break;
                                
                            default:
                                //unknown abilities create no effect
                                return true;
                        }
                        // Shared setup: identifier, lifetime and the duplicate mark, which the
                        // turn update checks to tell copies from local effects; the effect then
                        // parses its own extra fields and returns the new cursor.
                        effect.setSourceAbility(ability);
                        effect.setIdentifier(multi_int[0]);
                        effect.setLifetime(multi_int[3]);
                        effect.setMultiplayerDuplicate(true);
                        
                        //now take additional commands and pass them along
                        sIndex[1] = effect.interpretInsertCommandStringExtras(s, sIndex[0], sIndex[1]);
                        
                        //add to list
                        battleEffectsList.add(effect);
                        
                        //attributes additional information
                        checkForAppendedCommands(s);
                    } catch (ArrayIndexOutOfBoundsException eAIOOBE) {
                    } catch (NullPointerException eNPE) {
                    }
                    
                    // An out-of-range index or a null inside the block above leaves the effect
                    // unadded, and the command still returns true.
                    return true;
                    
                // Effect update: the matching effect parses its own fields; appended commands run
                // only when an effect with that identifier was found, since otherwise the cursor
                // sits before fields nobody read.
                case 9: //effect update
                    //get the identifier
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = 0;
                    
                    for (int i = 0; i < battleEffectsList.size(); i++) {
                        if (battleEffectsList.get(i).getIdentifier() == multi_int[0]) {
                            //use the effects own methods to determine what they want to receive
                            sIndex[1] = battleEffectsList.get(i).interpretUpdateCommandString(s, sIndex[0], sIndex[1]);
                            multi_int[1] = 1;
                            break;
                        }
                    }
                    if (multi_int[1] == 1) {
                        //now take additional commands and pass them along
                        checkForAppendedCommands(s);
                    }
                    
                    return true;
                    
                case 10: //effect destruction
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    
                    for (BattleEffect i : battleEffectsList) {
                        if (i.getIdentifier() == multi_int[0]) {
                            // Only marked finished here; recalculate calls onFinished and removes
                            // it.
                            i.setFinished(true);
                            break;
                        }
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 11: //enable invisibility
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).setInvisibility(true, multi_float[0]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Code 12 goes through changeCoordsByEffect and code 13 through setCoordsByEffect,
                // both with shared index, x and y.
                case 12: //impermanent coordinate change
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).changeCoordsByEffect(multi_float[0], multi_float[1]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 13: //coordinate change
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).setCoordsByEffect(multi_float[0], multi_float[1]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                    
                // Marked finished; recalculate removes it from the battle and its team.
                case 14: //battle creature destruction
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    sharedCreaturesList.get(multi_int[0]).setFinished(true);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Effect coordinate change by identifier, the message sent by the effect copies
                // above.
                case 15: //effect impermanent coordinate change
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    
                    for (BattleEffect i : battleEffectsList) {
                        if (i.getIdentifier() == multi_int[0]) {
                            i.changeCoordsByEffect(multi_float[0], multi_float[1]);
                            break;
                        }
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Load handshake: 16 is answered with 17, and 17 marks our own notice as received;
                // neither runs appended commands.
                case 16:
                    Log.d("MMD", "Received notice that other player's load is complete");
                    otherPlayerLoadComplete = true;
                    mBluetoothService.write(("17" + ";").getBytes()); //send confirmation
                    return true;
                
                case 17:
                    Log.d("MMD", "Received confirmation that our load complete message was received");
                    loadMessageConfirmed = true;
                    return true;
                    
                // Receipt is confirmed before the duplicate check, so a resent 18 is confirmed
                // again but the creature is created once.
                case 18: //player data
                    //confirm receipt
                    mBluetoothService.write(("19" + ";").getBytes());
                    
                    //first, make sure we don't accidentally add data twice
                    if (otherPlayerDataReceived) return true;
                    
                    otherPlayerDataReceived = true;
                    
                    //player data
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    // Fields: identifier, a first constructor value, five floats whose second and
                    // third are also the target coordinates, two integers, seven affinities, three
                    // stats, six status resistances, mimic flag, body, wings and wing-set count.
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    multi_float[2] = Float.valueOf(parseNextValue(s));
                    multi_float[3] = Float.valueOf(parseNextValue(s));
                    multi_float[4] = Float.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    
                    double[] affinity = new double[7];
                    
                    affinity[0] = Double.valueOf(parseNextValue(s));
                    affinity[1] = Double.valueOf(parseNextValue(s));
                    affinity[2] = Double.valueOf(parseNextValue(s));
                    affinity[3] = Double.valueOf(parseNextValue(s));
                    affinity[4] = Double.valueOf(parseNextValue(s));
                    affinity[5] = Double.valueOf(parseNextValue(s));
                    affinity[6] = Double.valueOf(parseNextValue(s));
                    int[] stats = new int[3];
                    stats[0] = Integer.valueOf(parseNextValue(s));
                    stats[1] = Integer.valueOf(parseNextValue(s));
                    stats[2] = Integer.valueOf(parseNextValue(s));
                    
                    int[] status_resistance = new int[6];
                    status_resistance[0] = Integer.valueOf(parseNextValue(s));
                    status_resistance[1] = Integer.valueOf(parseNextValue(s));
                    status_resistance[2] = Integer.valueOf(parseNextValue(s));
                    status_resistance[3] = Integer.valueOf(parseNextValue(s));
                    status_resistance[4] = Integer.valueOf(parseNextValue(s));
                    status_resistance[5] = Integer.valueOf(parseNextValue(s));
                    
                    multi_boolean[0] = Boolean.valueOf(parseNextValue(s)); //mimic
                    
                    // Unknown body or wing names fall back to DEFAULT instead of failing the
                    // command.
                    Dragon.Body new_body;
                    try {
                        new_body = Dragon.Body.valueOf(parseNextValue(s));
                    } catch (Exception e) {
                        new_body = Dragon.Body.DEFAULT;
                    }
                    
                    Dragon.Wing new_wing;
                    try {
                        new_wing = Dragon.Wing.valueOf(parseNextValue(s));
                    } catch (Exception e) {
                        Log.d("MMD", "exception when reading wing type, using default, command was " + s);
                        new_wing = Dragon.Wing.DEFAULT;
                    }
                    
                    multi_int[6] = Integer.valueOf(parseNextValue(s));
                    
                    otherPlayer = new BattleCreature_Dummy (multi_int[1],
                                                        multi_float[0],
                                                        multi_float[1],
                                                        multi_float[2],
                                                        multi_float[3],
                                                        multi_float[4],
                                                        affinity,
                                                        multi_int[2],
                                                        mBluetoothService,
                                                        multi_int[3],
                                                        stats,
                                                        status_resistance,
                                                        new_wing,
                                                        new_body,
                                                        multi_int[6]);
                    // Experience value is the fifth float cut to an integer and then divided by 4:
                    // 203.0 gives 50.
                    otherPlayer.setExperienceValue((int) multi_float[4] / 4);
                    otherPlayer.setIdentifier(multi_int[0]);
                    // Target set to its own position so the dummy does not move until a turn
                    // update arrives.
                    otherPlayer.setTargetCoords( multi_float[1], multi_float[2] ); //to avoid movement when created
                    otherPlayer.setMimic(multi_boolean[0]);
                    // No appended commands are read after the player data.
                    scenario.addCreatureToBattle(otherPlayer);
                    return true;
                    
                case 19: //player data receipt confirmation
                    playerDataReceiptConfirmed = true;
                    return true;
                    
                // Creature data: the same field layout as command 18 without the appearance
                // fields, added through the scenario; unlike 18 it has no duplicate guard and runs
                // appended commands.
                case 20: //creature data
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_int[1] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    multi_float[1] = Float.valueOf(parseNextValue(s));
                    multi_float[2] = Float.valueOf(parseNextValue(s));
                    multi_float[3] = Float.valueOf(parseNextValue(s));
                    multi_float[4] = Float.valueOf(parseNextValue(s));
                    multi_int[2] = Integer.valueOf(parseNextValue(s));
                    
                    multi_int[3] = Integer.valueOf(parseNextValue(s));
                    
                    double[] affinity2 = new double[7];
                    
                    affinity2[0] = Double.valueOf(parseNextValue(s));
                    affinity2[1] = Double.valueOf(parseNextValue(s));
                    affinity2[2] = Double.valueOf(parseNextValue(s));
                    affinity2[3] = Double.valueOf(parseNextValue(s));
                    affinity2[4] = Double.valueOf(parseNextValue(s));
                    affinity2[5] = Double.valueOf(parseNextValue(s));
                    affinity2[6] = Double.valueOf(parseNextValue(s));
                    int[] stats2 = new int[3];
                    stats2[0] = Integer.valueOf(parseNextValue(s));
                    stats2[1] = Integer.valueOf(parseNextValue(s));
                    stats2[2] = Integer.valueOf(parseNextValue(s));
                    
                    int[] status_resistance2 = new int[6];
                    status_resistance2[0] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[1] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[2] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[3] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[4] = Integer.valueOf(parseNextValue(s));
                    status_resistance2[5] = Integer.valueOf(parseNextValue(s));
                    
                    multi_boolean[0] = Boolean.valueOf(parseNextValue(s)); //mimic
                    
                    BattleCreature_Dummy h = new BattleCreature_Dummy (multi_int[1],
                                                        multi_float[0],
                                                        multi_float[1],
                                                        multi_float[2],
                                                        multi_float[3],
                                                        multi_float[4],
                                                        affinity2,
                                                        multi_int[2],
                                                        mBluetoothService,
                                                        multi_int[3],
                                                        stats2,
                                                        status_resistance2);
                    h.setExperienceValue((int) multi_float[4] / 4);
                    h.setIdentifier(multi_int[0]);
                    h.setTargetCoords( multi_float[1], multi_float[2] ); //to avoid movement when created
                    h.setMimic(multi_boolean[0]);
                    scenario.addCreatureToBattle(h);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Status: type, caster index, time, specified caster, tier, stored value,
                // resistance level, target index; the time field is read to advance the cursor and
                // then replaced by 9999.
                case 21: //status
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //status_type
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //caster
                    multi_int[2] = Integer.valueOf(parseNextValue(s)); //time
                    multi_int[2] = 9999;
                    multi_int[7] = Integer.valueOf(parseNextValue(s)); //specified_caster
                    multi_int[3] = Integer.valueOf(parseNextValue(s)); //tier
                    multi_int[4] = Integer.valueOf(parseNextValue(s)); //stored_value
                    multi_int[5] = Integer.valueOf(parseNextValue(s)); //resistance_level
                    multi_int[6] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    
                    BattleCreature user = sharedCreaturesList.get(multi_int[6]);
                    BattleCreature caster = sharedCreaturesList.get(multi_int[1]);
                    BattleStatus new_status = new BattleStatus(multi_int[0], caster, multi_int[2], multi_int[7], multi_int[3], multi_int[4], multi_int[5]);
                    user.applyStatus(new_status);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Spinning: shared index and one float.
                case 22: //spinning
                    multi_int[0] = Integer.valueOf(parseNextValue(s));
                    multi_float[0] = Float.valueOf(parseNextValue(s));
                    sharedCreaturesList.get(multi_int[0]).setSpinning(multi_float[0]);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Obstacles, applied once per battle. Each group is x, y, a third float and an
                // integer, repeated while another ";" follows the cursor; a string of three
                // characters or fewer, such as "23;", adds none.
                case 23: //obstacle data
                    //first, make sure we don't accidentally add data twice
                    if (obstacleDataReceived) return true;
                    
                    obstacleDataReceived = true;
                    
                    if (s.length() > 3) {
                        do {
                            multi_float[0] = Float.valueOf(parseNextValue(s));
                            multi_float[1] = Float.valueOf(parseNextValue(s));
                            multi_float[2] = Float.valueOf(parseNextValue(s));
                            multi_int[0] = Integer.valueOf(parseNextValue(s));
                            battleObstaclesList.add(new BattleObstacle(multi_float[0], multi_float[1], multi_float[2], multi_int[0]));
                            //if there is another set of commands, read it
                        }
                        while (s.indexOf( ";" , sIndex[1] + 1) >= sIndex[0] );
                    }
                    //reset obstacle sectors
                    createSectors();
                    // Rebuilds the sector grid with the received obstacles; no appended commands
                    // are read.
                    return true;
                    
                // Minor effects by sub-type: 0 blood spurt and 3 lightning between two points, 1
                // healing on a creature with an RGBA color, 2 sonic cry with a range, 4 text, 5
                // telekinesis beam. Each copy returns null for its insert command string.
                case 24: //create minor effects
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //type
                    
                    switch (multi_int[0]) {
                    case 0: //bloodspurt
                        multi_float[0] = Float.valueOf(parseNextValue(s)); //x1
                        multi_float[1] = Float.valueOf(parseNextValue(s)); //y1
                        multi_float[2] = Float.valueOf(parseNextValue(s)); //x2
                        multi_float[3] = Float.valueOf(parseNextValue(s)); //y2
                        BattleEffect_Minor_Bloodspurt m = new BattleEffect_Minor_Bloodspurt(multi_float[0], multi_float[1], multi_float[2], multi_float[3]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        m.addToMinorList();
                        break;
                    case 1: //healing
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //target
                        float[] colors = new float[4];
                        colors[0] = Float.valueOf(parseNextValue(s));
                        colors[1] = Float.valueOf(parseNextValue(s));
                        colors[2] = Float.valueOf(parseNextValue(s));
                        colors[3] = Float.valueOf(parseNextValue(s));

                        BattleEffect_Minor_Healing q = new BattleEffect_Minor_Healing( sharedCreaturesList.get(multi_int[1]), colors) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        q.addToMinorList();
                        break;
                    case 2: //sonic cry
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //creature
                        multi_int[2] = Integer.valueOf(parseNextValue(s)); //range
                        BattleEffect_Minor_SonicCry j = new BattleEffect_Minor_SonicCry(sharedCreaturesList.get(multi_int[1]), multi_int[2]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        j.addToMinorList();
                        break;
                    case 3: //lightning
                        multi_float[0] = Float.valueOf(parseNextValue(s)); //x1
                        multi_float[1] = Float.valueOf(parseNextValue(s)); //y1
                        multi_float[2] = Float.valueOf(parseNextValue(s)); //x2
                        multi_float[3] = Float.valueOf(parseNextValue(s)); //y2
                        BattleEffect_Minor_Lightning l = new BattleEffect_Minor_Lightning(multi_float[0], multi_float[1], multi_float[2], multi_float[3]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        l.addToMinorList();
                        break;
                    case 4: //text
                        // Text reuses multi_int[0], now holding the text type.
                        multi_int[0] = Integer.valueOf(parseNextValue(s)); //text effect type
                        multi_float[0] = Float.valueOf(parseNextValue(s)); //x
                        multi_float[1] = Float.valueOf(parseNextValue(s)); //y
                        multi_float[2] = Float.valueOf(parseNextValue(s)); //h
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //target creature
                        
                        BattleEffect_Minor_Text k = new BattleEffect_Minor_Text(multi_int[0], multi_float[0], multi_float[1], multi_float[2], multi_int[1]) {
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        k.addToMinorList();
                        break;
                    case 5: //using telekinesis
                        multi_int[1] = Integer.valueOf(parseNextValue(s)); //target creature
                        BattleEffect_Minor_UsingTelekinesis telekinetic_beam = new BattleEffect_Minor_UsingTelekinesis(sharedCreaturesList.get(multi_int[1])) {
                            @Override
                            public void doEffect() {}
                            @Override
                            public String createMinorInsertCommandString() {
                                return null;
                            }
                        };
                        // The beam copy has an empty doEffect and a lifetime of 300.
                        telekinetic_beam.setLifetime(300);
                        
                        telekinetic_beam.addToMinorList();
                        break;
                    default:
                        break;
                    }
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;

                // Broadcast status added directly with time 0, specified caster 0, stored value 60
                // and resistance 0; only target, type, tier and caster are sent.
                case 25: //status (broadcasted)
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //status_type
                    multi_int[2] = Integer.valueOf(parseNextValue(s)); //tier
                    multi_int[3] = Integer.valueOf(parseNextValue(s)); //caster
                    
                    BattleStatus new_status_2 = new BattleStatus(multi_int[1], sharedCreaturesList.get(multi_int[3]), 0, 0, multi_int[2], 60, 0);
                    sharedCreaturesList.get(multi_int[0]).addStatusDirectly( new_status_2 );
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 26: //status (removed, may be broadcasted)
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //status_type
                    
                    //remove the status
                    for (BattleStatus i : sharedCreaturesList.get(multi_int[0]).getStatuses()) {
                        // Every status of that type on the target is finished, not just the first.
                        if (i.getType() == multi_int[1])
                            i.setFinished(true, false);
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // The other player quit: both phases stop, and dismissing the dialog finishes the
                // activity.
                case 27: //other player quit
                    other_player_quit = true;
                    running = false;
                    loading = false;
                    
                    MyMightyDragon.showDragonDialog(new String[]{"Your friend quit the game...."}, context, 0, new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) context).finish();
                        }
                    });
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Seven affinity values for the target.
                case 28: //set affinities
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    
                    double[] affinities = new double[7];
                    affinities[0] = Double.valueOf(parseNextValue(s));
                    affinities[1] = Double.valueOf(parseNextValue(s));
                    affinities[2] = Double.valueOf(parseNextValue(s));
                    affinities[3] = Double.valueOf(parseNextValue(s));
                    affinities[4] = Double.valueOf(parseNextValue(s));
                    affinities[5] = Double.valueOf(parseNextValue(s));
                    affinities[6] = Double.valueOf(parseNextValue(s));
                    
                    sharedCreaturesList.get(multi_int[0]).setAffinities( affinities, false );
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                case 29: //set ability
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //ability type of which to mimic
                    
                    if (sharedCreaturesList.get(multi_int[0]).getAbility(sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber()).getIndex() != multi_int[1]) {
                        //remove the old one and replace with a fresh copy
                        double charge = ((BattleAbility) sharedCreaturesList.get(multi_int[0]).getAbilityList().remove(sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber())).getCurrentCharge();
                        // Runs only when the mimic slot holds a different ability: the old one is
                        // removed, and a new one at the creature's mimic level takes its slot, its
                        // charge and the psychic mark.
                        BattleAbility new_ability = new BattleAbility(sharedCreaturesList.get(multi_int[0]), multi_int[1], sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber(), sharedCreaturesList.get(multi_int[0]).getMimicLevel(), null);
                        new_ability.setCurrentCharge(charge);
                        new_ability.setPsychic(true);
                        sharedCreaturesList.get(multi_int[0]).getAbilityList().add(sharedCreaturesList.get(multi_int[0]).getMimicAbilityNumber(), new_ability);
                    }
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;

                // Team change for a shared creature.
                case 30:
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    multi_int[1] = Integer.valueOf(parseNextValue(s)); //team
                    sharedCreaturesList.get(multi_int[0]).setTeam(multi_int[1], false);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
                    
                // Parsed with Boolean.valueOf, so any text other than true, ignoring case, counts
                // as false.
                case 31:
                    multi_int[0] = Integer.valueOf(parseNextValue(s)); //target_identifier
                    boolean bubble_trap = Boolean.valueOf(parseNextValue(s)); //bubbled or not
                    
                    sharedCreaturesList.get(multi_int[0]).setBubbleTrap(bubble_trap);
                    
                    //attributes additional information
                    checkForAppendedCommands(s);
                    return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Saves and clears running and loading, then either asks the Bluetooth service to reconnect
     * or, once attempts are used up or the other player has quit, shows a dialog that ends the
     * battle as a disconnected loss.
     */
    private void onDisconnect() {
        wasRunningOnDisconnect = running;
        wasLoadingOnDisconnect = loading;
        
        //stop running/loading
        running = false;
        loading = false;
        
        // The host retries only while no attempt has been made, one try in all; the guest retries
        // while attempts are at most 10, eleven tries. The Handler resets the count on
        // reconnection.
        if (!other_player_quit && ((isHost && numberOfConnectionAttempts <= 0) || (!isHost && numberOfConnectionAttempts <= 10))) {
            Toast.makeText(context, "Trying to restore connection....", Toast.LENGTH_SHORT).show();
            
            mBluetoothService.reconnectToLastConnectedDevice(isHost);
            numberOfConnectionAttempts++;
        } else {
            MyMightyDragon.showDragonDialog(new String[]{"Wireless connection lost. Sorry...."}, context, 0, new Runnable()
            {
                @Override
                public void run()
                {
                    Intent returnIntent = new Intent();
                    
                    //duration
                    double time = (System.currentTimeMillis() - start_time) / 1000L;
                    // Seconds come from integer division before conversion, so 12,345 ms reports
                    // 12.0.
                    returnIntent.putExtra("duration", time);
                    returnIntent.putExtra("victory", false);
                    returnIntent.putExtra("kills", player.getEnemiesDefeated());
                    // Kills and half the earned experience are reported along with the
                    // disconnected flag.
                    returnIntent.putExtra("experience", player.getEarnedExperience() / 2);
                    returnIntent.putExtra("disconnected", true); //let them know they got disconnected
                    
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    defeat = false;
                    ((Activity) context).finish();
                }
            });
        }
    }

    public void onQuit() {
        
    }

	// Decodes the needed textures one at a time in the background and reports
	// sensors that never respond.
	private class LoadTexturesTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		/**
		 * Loops until loading ends, all slots are done or the task is cancelled. Each pass waits
		 * for the previous bitmap to be uploaded (prep_complete false), the initial sync,
		 * texturesDetermined and a sensor event, then decodes slot texture_to_load and sets
		 * prep_complete; it never advances the slot itself. With no sensor event within two
		 * seconds it reports and finishes the activity.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				boolean finished = false;
				load_progress = 0;
				
				// Start time for the two-second sensor timeout.
				final long loadStartTime = System.currentTimeMillis();
				
				while (loading && !finished && !isCancelled()) {
					// Until these all hold, the loop spins without sleeping.
					if (!prep_complete && syncInitialData() && texturesDetermined && (confirmedSensorsWorking || hasReceivedAccelerometerEvent)) {
						// Sync the data needed to determine which textures to
						// load, then decode the current texture.
						prep_bitmap = null;
						
						// Only slots below 200 decode; past the last slot the loop ends with
						// prep_complete set, which lets the GL thread run the completion branch of
						// loadNextTexture.
						if (texture_to_load < shouldLoadTexture.length) {
							// Unneeded slots decode nothing but still get prep_complete below, so
							// the GL thread steps over each of them in one frame.
							if (shouldLoadTexture[texture_to_load]) {
								switch (texture_to_load) {
								case 0:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_1, options);
									break;
								case 1:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.charge_0, options);
									break;
								case 2:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shield_of_light_spritesheet, options);
									break;
								case 3:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.fireball_0, options);
									break;
								case 4:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.black_hole_0, options);
									break;
								case 5:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_17, options);
									break;
								case 6:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.text_dodge_0, options);
									break;
								case 7:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.text_exp_0, options);
									break;
								case 8:
									// A scenario obstacle position with resource id 0 has no
									// image, leaving prep_bitmap null.
									if (scenario.getObstacleTextureId(0) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(0), options);
									}
									break;
								case 9:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.minimap_marker, options);
									break;
								case 10:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.fight_word, options);
									break;
								case 11:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.retreat, options);
									break;
								case 12:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.heart_interior, options);
									break;
								case 13:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.spark, options);
									break;
								case 14:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.claw, options);
									break;
								case 15:
									// Terrain texture comes from the scenario
									prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getTerrainTextureId(), options);
									break;
								case 16:
									prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getSkyTextureId(), options);
									break;
								case 17:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.empaths_claw, options);
									break;
								case 18:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_2, options);
									break;
								case 19:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_7, options);
									break;
								case 20:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_3, options);
									break;
								case 21:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_9, options);
									break;
								case 22:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_6, options);
									break;
								case 23:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_8, options);
									break;
								case 24:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_5, options);
									break;
								case 25:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_11, options);
									break;
								case 26:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_4, options);
									break;
								case 27:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_14, options);
									break;
								case 28:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_12, options);
									break;
								case 29:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_13, options);
									break;
								case 30:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.cage, options);
									break;
								case 31:
									if (scenario.getObstacleTextureId(1) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(1), options);
									}
									break;
								case 32:
									if (scenario.getObstacleTextureId(2) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(2), options);
									}
									break;
								case 33:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.button_targeting, options);
									break;
								case 34:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_16, options);
									break;
								case 35:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.healing_spritesheet, options);
									break;
								case 36:
									// Button slots decode the button image of the ability in that
									// position, if the player has one there.
									if (0 < player.getNumberOfAbilities() && player.getAbility(0).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(0).getButtonImageId(), options);
									}
									break;
								case 37:
									if (1 < player.getNumberOfAbilities() && player.getAbility(1).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(1).getButtonImageId(), options);
									}
									break;
								case 38:
									if (2 < player.getNumberOfAbilities() && player.getAbility(2).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(2).getButtonImageId(), options);
									}
									break;
								case 39:
									if (3 < player.getNumberOfAbilities() && player.getAbility(3).getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(3).getButtonImageId(), options);
									}
									break;
								case 40:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.guardian_winds_spritesheet, options);
									break;
								case 41:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.explosive_egg, options);
									break;
								case 42:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.charged_ring_spritesheet, options);
									break;
								case 43:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.flame_cloak_spritesheet, options);
									break;
								case 44:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.burning_spritesheet, options);
									break;
								case 45:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.flare_spritesheet, options);
									break;
								case 46:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.lightning_breath_spritesheet, options);
									break;
								case 47:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.sonic_cry, options);
									break;
								case 48:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.electrify_spritesheet, options);
									break;
								case 49:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.whirlwinds_spritesheet, options);
									break;
								case 50:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shatter_spritesheet, options);
									break;
								case 51:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.hurl_boulder, options);
									break;
								case 52:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.meteor_rush_spritesheet, options);
									break;
								case 53:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ice_shard, options);
									break;
								case 54:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shard_explosion_spritesheet, options);
									break;
								case 55:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.frost_breath_spritesheet, options);
									break;
								case 56:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.frozen_shell, options);
									break;
								case 57:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.chilling_aura, options);
									break;
								case 58:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.ice_wall_spritesheet, options);
									break;
								case 59:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.bramble_ring_spritesheet, options);
									break;
								case 60:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.meteor_call_spritesheet, options);
									break;
								case 61:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.text_block, options);
									break;
								case 62:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.spike, options);
									break;
								case 63:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.divine_radiance_spritesheet, options);
									break;
								case 64:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.photon_spritesheet, options);
									break;
								case 65:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.slow, options);
									break;
								case 66:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.growing_vine_spritesheet, options);
									break;
								case 67:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.daze, options);
									break;
								case 68:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.victory_word, options);
									break;
								case 69:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.defeat_word, options);
									break;
								case 70:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.block, options);
									break;
								case 71:
									if (scenario.getTerrainOverlayTextureId() != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getTerrainOverlayTextureId(), options);
									}
									break;
								case 72:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.speed_meter, options);
									break;
								case 73:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.impact_spritesheet, options);
									break;
								case 74:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.bloodspurt_spritesheet, options);
									break;
								case 75:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.lightningbolt_spritesheet, options);
									break;
								case 76:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.shock_spritesheet, options);
									break;
								case 77:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.storm_cloud_spritesheet, options);
									break;
								case 78:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.wink_out_spritesheet, options);
									break;
								case 79:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.poison_trail_spritesheet, options);
									break;
								case 80:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.firebreath_spritesheet, options);
									break;
								case 81:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.poison_status_spritesheet, options);
									break;
								case 82:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.venom_spit, options);
									break;
								case 83:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.splash_spritesheet, options);
									break;
								case 84:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.gloom_breath_spritesheet, options);
									break;
								case 85:
									if (4 < player.getNumberOfAbilities()
											&& player.getAbility(4)
													.getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(4).getButtonImageId(), options);
									}
									break;
								case 86:
									if (5 < player.getNumberOfAbilities()
											&& player.getAbility(5)
													.getIndex() != -1) {
										prep_bitmap = BitmapFactory.decodeResource(resources, player.getAbility(5).getButtonImageId(), options);
									}
									break;
								case 87:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.bat_sprite, options);
									break;
								case 88:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_15, options);
									break;
								case 89:
									if (scenario.getObstacleTextureId(3) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(3), options);
									}
									break;
								case 90:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.crystal_node, options);
									break;
								case 91:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.generator, options);
									break;
								case 92:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_2_seg_1, options);
									break;
								case 93:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_2_seg_2, options);
									break;
								case 94:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_7_seg_1, options);
									break;
								case 95:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_7_seg_2, options);
									break;
								case 96:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_3_seg_1, options);
									break;
								case 97:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_3_seg_2, options);
									break;
								case 98:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_9_seg_1, options);
									break;
								case 99:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_9_seg_2, options);
									break;
								case 100:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_6_seg_1, options);
									break;
								case 101:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_6_seg_2, options);
									break;
								case 102:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_8_seg_1, options);
									break;
								case 103:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_8_seg_2, options);
									break;
								case 104:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_1_seg_1, options);
									break;
								case 105:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_1_seg_2, options);
									break;
								case 106:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_10_seg_1, options);
									break;
								case 107:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_10_seg_2, options);
									break;
								case 108:
									if (scenario.getObstacleTextureId(4) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(4), options);
									}
									break;
								case 109:
									if (scenario.getObstacleTextureId(5) != 0) {
										prep_bitmap = BitmapFactory.decodeResource(resources, scenario.getObstacleTextureId(5), options);
									}
									break;
								case 110:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.turret, options);
									break;
								case 111:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_body_segment, options);
									break;
								case 112:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_tail_segment, options);
									break;
								case 113:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_dragon_head, options);
									break;
								case 114:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_dragon_segment2, options);
									break;
								case 115:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.metal_dragon_head2, options);
									break;
								case 116:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_11_seg_1, options);
									break;
								case 117:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_11_seg_2, options);
									break;
								case 118:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.blizzard_spritesheet, options);
									break;
								case 119:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.starfall_spritesheet, options);
									break;
								case 120:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_12_seg_1, options);
									break;
								case 121:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_12_seg_2, options);
									break;
								case 122:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.explosion_sprite_sheet, options);
									break;
								case 123:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.charged_beam_spritesheet, options);
									break;
								case 124:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.confuse, options);
									break;
								case 125:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.telekinesis, options);
									break;
								case 126:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.black_hole_spritesheet, options);
									break;
								case 127:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_torso_18, options);
									break;
								case 128:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_13_seg_1, options);
									break;
								case 129:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.dragon_wing_13_seg_2, options);
									break;
								case 130:
									prep_bitmap = BitmapFactory.decodeResource(resources, R.drawable.barrier_obstacle, options);
									break;
								case 131:
									if ( scenario.getObstacleTextureId(6) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(6), options );
									}
									break;
								case 132:
									if ( scenario.getObstacleTextureId(7) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(7), options );
									}
									break;
								case 133:
									if ( scenario.getObstacleTextureId(8) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(8), options  );
									}
									break;
								case 134:
									if ( scenario.getObstacleTextureId(9) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(9), options  );
									}
									break;
								case 135:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.temple_minimap, options  );
									break;
								case 136:
									if ( scenario.getObstacleTextureId(10) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(10), options  );
									}
									break;
								case 137:
									if ( scenario.getObstacleTextureId(11) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(11), options  );
									}
									break;
								case 138:
									if ( scenario.getObstacleTextureId(12) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(12), options  );
									}
									break;
								case 139:
									if ( scenario.getObstacleTextureId(13) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(13), options  );
									}
									break;
								case 140:
									if ( scenario.getObstacleTextureId(14) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(14), options  );
									}
									break;
								case 141:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.locust_torso, options );
									break;
								case 142:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.locust_wing_base, options );
									break;
								case 143:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.locust_wing_tip, options );
									break;
								case 144:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.crops, options );
									break;
								case 145:
									if ( scenario.getObstacleTextureId(15) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(15), options  );
									}
									break;
								case 146:
									if ( scenario.getObstacleTextureId(16) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(16), options  );
									}
									break;
								case 147:
									if ( scenario.getObstacleTextureId(17) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(17), options  );
									}
									break;
								case 148:
									if ( scenario.getObstacleTextureId(18) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(18), options  );
									}
									break;
								case 149:
									if ( scenario.getObstacleTextureId(19) != 0) {
										prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getObstacleTextureId(19), options  );
									}
									break;
								case 150:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_19, options );
									break;
								case 151:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_astra, options );
									break;
								case 152:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_astra_base, options );
									break;
								case 153:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_astra_tip, options );
									break;
								case 154:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_feathered_base, options );
									break;
								case 155:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_feathered_tip, options );
									break;
								case 156:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_feathered, options );
									break;
								case 157:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_bone_base, options );
									break;
								case 158:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_bone_tip, options );
									break;
								case 159:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_bone, options );
									break;
								case 160:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mensavore_torso, options );
									break;
								case 161:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mensavore_wing_base, options );
									break;
								case 162:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mensavore_wing_tip, options );
									break;
								case 163:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.eyeball_enemy, options );
									break;
								case 164:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.gargoyle_head, options );
									break;
								case 165:
									// Near background resource comes from the scenario; the slot
									// is flagged only when that id is non-zero.
									prep_bitmap = BitmapFactory.decodeResource( resources, scenario.getNearBackgroundTextureId(), options );
									break;
								case 166:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.droplet, options );
									break;
								case 167:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.bubble, options );
									break;
								case 168:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.jets, options );
									break;
								case 169:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.background_water, options );
									break;
								case 170:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.shark_torso, options );
									break;
								case 171:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.shark_fin, options );
									break;
								case 172:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.shark_tail, options );
									break;
								case 173:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.fish_torso, options );
									break;
								case 174:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.fish_fin, options );
									break;
								case 175:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.fish_tail, options );
									break;
								case 176:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.squid_torso, options );
									break;
								case 177:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.squid_leg_short, options );
									break;
								case 178:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.squid_leg_long, options );
									break;
								case 179:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.piranha, options );
									break;
								case 180:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.starfish, options );
									break;
								case 181:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.starfish_shield, options );
									break;
								case 182:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.manta_torso, options );
									break;
								case 183:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.manta_wing, options );
									break;
								case 184:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_torso_water, options );
									break;
								case 185:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_water_base, options );
									break;
								case 186:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.dragon_wing_water_tip, options );
									break;
								case 187:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mermaid_torso, options );
									break;
								case 188:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mermaid_tail, options );
									break;
								case 189:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_torso, options );
									break;
								case 190:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_tail, options );
									break;
								case 191:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.mariana_torso, options );
									break;
								case 192:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.obstacle_whirlpool, options );
									break;
								case 193:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.sea_urchin, options );
									break;
								case 194:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.jellyfish, options );
									break;
								case 195:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_chief_torso, options );
									break;
								case 196:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.merman_guard_torso, options );
									break;
								case 197:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.swell_sword, options );
									break;
								case 198:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.effect_water_slash, options );
									break;
								case 199:
									prep_bitmap = BitmapFactory.decodeResource( resources, R.drawable.raindrop, options );
									break;
								// No slot from 0 to 199 reaches this branch; any other number ends
								// the loop.
								default:
									finished = true;
									prep_complete = true;
									break;
								}
							}
						}
						else {
							finished = true;
							prep_complete = true;
						}
						
						// If loading was cleared meanwhile, the bitmap is not handed over.
						if (loading) {
							// For the last texture in the list, prep is only complete once syncLoadFinished succeeds
							if (texture_to_load == textureList.size() - 1) {
								// The slot at textureList.size() - 1 is handed to the GL thread
								// only after syncLoadFinished returns true; until then the loop
								// decodes it again on later passes.
								if (syncLoadFinished()){
									prep_complete = true;
								}
							}
							else {
								prep_complete = true;
							}
						}
						
						// Progress is the slot index over 200, e.g. slot 100 shows half a bar.
						load_progress = (float)texture_to_load / (float)shouldLoadTexture.length;
						
					}
					else if(System.currentTimeMillis() - loadStartTime >= 2000 && (!confirmedSensorsWorking && !hasReceivedAccelerometerEvent)){
						// Sensor timeout: after two seconds with no accelerometer event or
						// confirmed rotation, the loader builds a report of both readings, whether
						// a rotation matrix can be built, which events arrived and the sensor
						// list.
						String reportString2 = "Sensors not responding. mAccelerometerReading=";
						if (mAccelerometerReading != null){
							for(int i = 0 ; i < mAccelerometerReading.length ; i++){
								reportString2 += mAccelerometerReading[i] + ",";
							}
						}
						else {
							reportString2 += "null,";
						}
						reportString2 += "\nmMagneticFieldReading=";
						if (mMagneticFieldReading != null){
							for(int i = 0 ; i < mMagneticFieldReading.length ; i++){
								reportString2 += mMagneticFieldReading[i] + ",";
							}
						}
						else {
							reportString2 += "null,";
						}
						reportString2 += "\nAble to get rotation matrix=" + SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagneticFieldReading);
						
						reportString2 += "\n"
								+ "Received accelerometer event: " + hasReceivedAccelerometerEvent
								+ ", Received magnetic event: " + hasReceivedMagneticEvent
								+ ", Received orientation event: " + hasReceivedOrientationEvent
								+ "\n" + sensorReportString;
						
						final String reportString = reportString2;
						
						// Sensor types present on the device decide the NO_ACCELEROMETER and
						// NO_MAGNETIC extras.
						List<Sensor> sensorsList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
						final boolean foundAccelerometer, foundMagnetic;
						boolean foundAccel = false;
						boolean foundMag = false;
						for(int i = 0 ; i < sensorsList.size() ; i++){
							if(sensorsList.get(i).getType() == Sensor.TYPE_ACCELEROMETER){
								foundAccel = true;
							}
							if(sensorsList.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD){
								foundMag = true;
							}
						}
						
						foundAccelerometer = foundAccel;
						foundMagnetic = foundMag;
						
						MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(null, context, reportString), context);
						
						// Finishing is posted to the Handler's thread, and the task cancels itself
						// so the loop ends.
						handler.post(new Runnable(){
							public void run(){
								finishWithSensorError(foundAccelerometer, foundMagnetic);
							}
						});
						
						this.cancel(true);
					}
					
				}
			}
			catch (Throwable e) {
				// Any error in the loop stops both phases, saves a report naming which sensor
				// arrays are null and ends the activity with LOADING_ERROR.
				Log.i("MMD", "Exception in thread " + Log.getStackTraceString(e));
				
				loading = false;
				running = false;
				
				String report2 = "";
				
				if (mRotationMatrix == null){
					report2 += "mRotationMatrix is null\n";
				}
				if (mAccelerometerReading == null){
					report2 += "mAccelerometerReading is null\n";
				}
				if(mMagneticFieldReading == null){
					report2 += "mMagneticFieldReading is null\n";
				}
				
				MyMightyDragon.saveErrorReport(MyMightyDragon.createErrorReportString(e, context, "Texture to load(from thread): " + texture_to_load + "\n" + report2), context);
				
				finishWithLoadingError();
			}
			
			return 1;
		}

		
	}
}
