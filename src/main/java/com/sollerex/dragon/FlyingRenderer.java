/*
 * Runs a tilt-steered, vertically scrolling flying level and draws it with OpenGL ES. The
 * constructor derives the layout from the view size and reads difficulty and saved settings.
 * onSurfaceCreated loads the textures, places random obstacles and starts a 200 ms timer that
 * steps through the ready messages. onDrawFrame then advances distance from the latest sensor
 * angles, tests collisions and draws every layer. Sensor callbacks, timer threads and the GL
 * thread all share fields such as mOrientation, collided, running and ready_frame without locking.
 * Passing finish_line sets result extras and finishes the Activity, and no accelerometer event
 * within 3 seconds ends it with a sensor error.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Implements GLSurfaceView.Renderer, so the view calls onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame on its GL thread, while the host calls onResume, onPause and onDestroy.
 */
public class FlyingRenderer implements GLSurfaceView.Renderer {
	/**
	 * Static, so every instance shares them; the constructor writes them first and
	 * onSurfaceChanged overwrites them, but the layout fields derived in the constructor are not
	 * recomputed.
	 */
	public static int mViewWidth, mViewHeight;
	private Context context;
	private Resources resources;
	/**
	 * Set to three times base_speed. It caps the portrait tilt boost and is the full-scale value
	 * of the speedometer fill.
	 */
	private int max_speed;//The maximum speed of the character.
	/**
	 * Each wall is drawn mViewHeight/8 wide, so only mViewHeight/32 of it shows inside each screen
	 * edge. For example, with a height of 800 the left wall spans -75 to 25.
	 */
	private float leftWallX, rightWallX;//The x coordinates in pixels of the left and right walls.
	public float camera_zoom = -4.0f;//The "zoom" of the virtual camera.
	/**
	 * viewport is filled by glGetIntegerv in onSurfaceChanged. difficulty comes from the
	 * "Difficulty" intent extra, which defaults to 10.
	 */
	public static int viewport[] = new int[16], difficulty;
    
    /**
     * Read back from GL in onSurfaceChanged and used only there, as input to gluUnProject.
     */
    public static float modelViewMatrix[] = new float[16];
    public static float projectionMatrix[] = new float[16];
    public static float pointInPlane[] = new float[16];
    /**
     * Holds the unprojected lower-left x and y, then the upper-right x and y, each multiplied by
     * -camera_zoom.
     */
    public static float screenBounds[] = new float[4];
	
	//Variables for tilt detection
	private SensorManager mSensorManager;
	/**
	 * Holds a private copy of the latest values, so a later event cannot change a stored reading.
	 */
	private float[] mAccelerometerReading; //Received accelerometer event written to this
    private float[] mMagneticFieldReading; //Received magnetic field event written to this
    private float[] mRotationMatrix =  new float[16]; //float[16] array for rotation transformation
    /**
     * Receives mRotationMatrix after remapping with AXIS_Y and AXIS_MINUS_X.
     */
    private float[] mRemapedRotationMatrix =  new float[16];
    /**
     * getOrientation writes azimuth, pitch and roll here, and calibration may then invert or swap
     * indexes 1 and 2. onDrawFrame reads index 1 and index 2 directly, with no copy taken.
     */
    private float[] mOrientation = new float[3];
    private boolean hasReceivedAccelerometerEvent = false;
    private boolean hasReceivedMagneticEvent = false;
    /**
     * Becomes true after the first successful getRotationMatrix. From then on, the
     * accelerometer-only fallback in onSensorChanged stops overwriting mOrientation.
     */
    private boolean sensorsConfirmedWorking = false;
    /**
     * Multipliers of +1 or -1, taken from calibration slots 3 and 4.
     */
    private int invertForwardTilt = 1, invertSideTilt = 1;
    /**
     * Scratch value that holds index 1 while indexes 1 and 2 are swapped.
     */
    private float temp;
    private boolean swapForwardAndSideTilt;
	
	/**
	 * glDrawTexfOES takes window coordinates with y = 0 at the bottom, so the dragon sits on the
	 * bottom edge. The collision test measures obstacle y from that edge.
	 */
	private int starting_x = 0, starting_y = 0;//The player's starting location.
	/**
	 * Recomputed each frame from the side-tilt angle rather than summed. It is then clamped so the
	 * dragon stays fully on screen.
	 */
	private int horizontal_offset = 0;//The total horizontal distance the player has traveled.
	/**
	 * Wrapped back by mViewHeight whenever it exceeds it, so the two stacked copies of the floor
	 * always cover the screen.
	 */
	private int cloud_offset = 0;//The background will move upwards at this much. 
	private int wall_offset = 0;//Same as cloud_offset except for the walls.
	private int speed = 0, base_speed = 0;//The movement speed of the player--the background speeds up with the player.
	/**
	 * Reset to 0 each running frame and built up from the base and tilt amounts. It also sets the
	 * speedometer fill.
	 */
	private int current_speed;//The distance scrolled in the current frame.
	/**
	 * The timer raises this to 0, 1, 2, 3 and 4. Only 0 to 3 have textures, so 4 hides the
	 * message, and reaching 3 starts the run.
	 */
	private int ready_frame = -1;//The current frame number for the ready messages.
	private int amount_to_add;//The amount to increment the movement by.
	private float progress_marker_incremental_y = 0;//The y position of the marker representing the player on the progress bar.
	/**
	 * Measured in the same units as obstacle map y and finish_line. Subtracting it from a map y
	 * gives a screen y.
	 */
	private long distance_traveled = 0;//The distance the player has traveled; used for calculating the status of the progress bar.
	private long finish_line = 0; //The location of the finish line.
	/**
	 * Set on a hit and cleared by a task scheduled one second later. While it is set, speed drops
	 * to a third and further hits are ignored.
	 */
	private boolean collided = false;//True if the player has collided and is thus temporarily invincible.
	private boolean goal_reached = false;//True if the player has won.
	private int current_frame = 0;//The current drawing frame of dragon.
	/**
	 * Equals the view width, so a side tilt of 0.25 radian on a 480-pixel screen shifts the dragon
	 * 120 pixels.
	 */
	private int horizontal_speed;//The horizontal speed of tilting.
	private double horizontal_sensitivity;//The minimum angle of horizontal tilting necessary for movement to be noticed.
	/**
	 * Forward-tilt threshold beyond which extra speed is added. It comes from calibration slot 1
	 * and falls back to -0.8.
	 */
	private double vertical_zero_point;
	private boolean vibration_enabled;
	private boolean portrait_orientation = true;//True means that the player is holding the device in portrait orientation.
	private boolean running = false;
	/**
	 * Guards the end sequence so completion time and the finishing task are set up only once.
	 */
	private boolean final_timer_started = false;
	private Vibrator vibrator;
	private Date start_time, end_time;//The time at which the game started and ended, respectively.
	private double completion_time;//The time, in seconds, that the player took to complete the level.
	private int collisions = 0;//The number of collisions the player has made in this level.
	/**
	 * RGB tint for the player sprite and the progress marker, scaled from 0–255 affinity colours
	 * down to 0–1.
	 */
	private float[] dragon_color = {1.0f, 1.0f, 1.0f};
	private float dragon_alpha = 1.0f, message_alpha = 1.0f;//The alpha values of the dragon and the ready messages.
	/**
	 * Reused per obstacle to hold the RGBA values from getColors.
	 */
	private float[] colors = {1.0f, 1.0f, 1.0f, 1.0f};
	/**
	 * Runs the animation tick, the invincibility reset and the delayed end task.
	 */
	private ScheduledThreadPoolExecutor timer;
	private ScheduledFuture<?> frameTask;//The periodic animation task, replaced when the surface is recreated.
	/**
	 * Counts 200 ms ticks. Ticks 5, 10, 15, 20 and 25 advance ready_frame, about one second apart.
	 */
	private int timer_iterations = 0;//The number of times the timer has gone off.
	private double totAcc, accX, accY, accZ;
	/**
	 * Set to 0 on a hit, then raised by 0.1 each uncollided running frame until it reaches at
	 * least 1. Only the portrait tilt boost is multiplied by it.
	 */
	private double accel_multiplier = 0;//Scales the acceleration; ramps back up after a collision.
	/**
	 * Element index in slot 0 and its affinity in slot 1. An affinity of 0.5 or more selects an
	 * element sprite.
	 */
	private double[] bestElementInfo = new double[2];
	private int[] passiveAbilities;
	private int dragon_width, dragon_height, finish_flag_width, finish_flag_height,
	ready_message_width, ready_message_height;
	private int progress_bar_x, progress_bar_y, progress_bar_width, progress_bar_height,
	progress_marker_x, progress_marker_width, progress_marker_height, progress_marker_starting_y,
	ready_message_x, ready_message_y, finish_flag_x, finish_flag_y;
	
	/**
	 * When true, the player sprite is built from the body and wing pieces below instead of a stock
	 * drawable.
	 */
	private boolean customAppearance = false;
	private Dragon.Body customBody;
	private Dragon.Wing customWing;
	private int customWingsets;
	
	//OpenGL variables
	private FlyingObstacle obstacle;
	/**
	 * Cleared and refilled in onSurfaceCreated, so each recreated surface gets a new random
	 * layout.
	 */
	private ArrayList<FlyingObstacle> obstaclesList;
	private Texture dragon_sprite[], canyon_floor_texture, canyon_wall_texture,
	flying_progress_bar, finish_flag, goal_message, speedometer_texture,
	speedometer_fill_texture, barrier_obstacle_texture, ready_message[];
	/**
	 * Supplied by the creator. It runs the 3-second sensor check and posts finish() onto its
	 * thread.
	 */
	final private Handler endHandler;
	private BitmapFactory.Options options;
	
	//Database variables
	private DragonDBAdapter dragondb;
	
	/**
	 * Stores readings and turns them into the pitch and roll that onDrawFrame steers by.
	 */
	private final SensorEventListener sl = new SensorEventListener() {

	    @Override
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }

	    @Override
	    public void onSensorChanged(SensorEvent event) {
	        switch(event.sensor.getType()) {
	            case Sensor.TYPE_MAGNETIC_FIELD:
	            mMagneticFieldReading = event.values.clone();
	            hasReceivedMagneticEvent = true;
	            break;
	            case Sensor.TYPE_ACCELEROMETER:
	            mAccelerometerReading = event.values.clone();
	            hasReceivedAccelerometerEvent = true;
	            break;
	        }
	        // Both sensors must have reported before a rotation matrix can be formed.
	        if (hasReceivedAccelerometerEvent && hasReceivedMagneticEvent && mAccelerometerReading != null && mMagneticFieldReading != null) {
	            // getRotationMatrix returns false when it cannot build a matrix, and mOrientation
	            // is then left as it was.
	            if (SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagneticFieldReading)) {
	                // Remaps axes as for a screen turned a quarter turn, so pitch and roll are
	                // read in that frame.
	                SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapedRotationMatrix);
	                SensorManager.getOrientation(mRemapedRotationMatrix, mOrientation);
	                sensorsConfirmedWorking = true;
	                
	                // Applies the saved calibration. Without a swap, each angle keeps its slot and
	                // only its sign may flip.
	                if (!swapForwardAndSideTilt) {
	                	mOrientation[1] *= invertForwardTilt;
	                	mOrientation[2] *= invertSideTilt;
	                } else {
	                	// Swaps pitch and roll; each angle keeps the inversion that belongs to its
	                	// original axis.
	                	temp = mOrientation[1];
	                	mOrientation[1] = mOrientation[2] * invertSideTilt;
	                	mOrientation[2] = temp * invertForwardTilt;
	                }
	            }
	        }
	        //Fall back to the accelerometer alone until the rotation matrix has worked.
	        if (!sensorsConfirmedWorking && hasReceivedAccelerometerEvent && mAccelerometerReading != null) {
	        	// Fallback used until the magnetometer path succeeds. Each axis is divided by
	        	// gravity, so a device lying flat gives accZ of about -1.
	        	accX = -mAccelerometerReading[0] / SensorManager.GRAVITY_EARTH;
	        	accY = -mAccelerometerReading[1] / SensorManager.GRAVITY_EARTH;
	        	accZ = -mAccelerometerReading[2] / SensorManager.GRAVITY_EARTH;
	        	// Total acceleration in g. Dividing by it makes each ratio a sine; for example,
	        	// flat gives asin(-1/1) = -π/2 in index 0 and 0 in index 1.
	        	totAcc = Math.sqrt(accX * accX + accY * accY + accZ * accZ);
	        	mOrientation[0] = (float) Math.asin(accZ / totAcc);
	        	if (!swapForwardAndSideTilt) {
		        	mOrientation[1] = (float) Math.asin(accX / totAcc) * invertForwardTilt;
		        	mOrientation[2] = -(float) Math.asin(accY / totAcc) * invertSideTilt;
	        	} else {
	        		mOrientation[1] = -(float) Math.asin(accY / totAcc) * invertSideTilt;
	        		mOrientation[2] = (float) Math.asin(accX / totAcc) * invertForwardTilt;
	        	}
	        }
	    }

	};
	 
	/**
	 * The Context must be an Activity, because it is cast to one for the intent, setResult and
	 * finish. For a 480×800 portrait view at difficulty 10, base_speed is 800/120 + 1 = 7, speed
	 * is 40, finish_line is 32000, the dragon is 80 pixels and max_speed is 21.
	 */
	public FlyingRenderer(int w, int h, Resources r, Context con, Handler hand) {
		mViewWidth = w;
		mViewHeight = h;
		difficulty = ((Activity) con).getIntent().getIntExtra("Difficulty", 10);
		obstaclesList = new ArrayList<FlyingObstacle>();
		vibrator = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		options = new BitmapFactory.Options();//Decoding options for the bitmaps.
		options.inPurgeable = true;//Allow decoded bitmap pixels to be purged to save memory.
		options.inInputShareable = true;
		// A view wider than tall takes the landscape layout, with a longer course and smaller
		// sprites relative to width.
		if (mViewHeight < mViewWidth) {
			portrait_orientation = false;
			base_speed = mViewHeight / 60;
			speed = mViewHeight / 20;
			horizontal_speed = mViewWidth;
			finish_line = mViewHeight * 60;
			dragon_width = mViewWidth / 10;
			dragon_height = mViewWidth / 10;
			finish_flag_height = mViewHeight / 5;
			ready_message_width = mViewWidth / 2;
			ready_message_height = mViewHeight / 2;
		} else {
			portrait_orientation = true;
			// Difficulty adds difficulty/10 to the base speed, capped at 8, so the cap applies
			// from difficulty 80 up.
			base_speed = (mViewHeight / 120) + Math.min(difficulty / 10, 8);
			speed = mViewHeight / 20;
			horizontal_speed = mViewWidth;
			finish_line = mViewHeight * 40;
			dragon_width = mViewWidth / 6;
			dragon_height = dragon_width;
			finish_flag_height = mViewHeight / 10;
			ready_message_width = (int) (mViewWidth * 0.85);
			ready_message_height = mViewHeight / 3;
		}
		max_speed = base_speed * 3;
		// The right wall starts mViewHeight/32 inside the right edge, mirroring the left wall.
		leftWallX = -mViewHeight/16 - mViewHeight/32;
		rightWallX = mViewWidth - mViewHeight/16 + mViewHeight/32;
		// Centres the dragon horizontally; horizontal_offset is added to this.
		starting_x = mViewWidth/2 - dragon_width/2;
		progress_bar_height = (int) (mViewHeight * 0.9);
		progress_bar_width = mViewWidth/10;
		// Works out to about 5% of the height, so a height of 800 gives 40.
		progress_bar_y = (int) (mViewHeight - mViewHeight * 0.95);
		progress_bar_x = mViewWidth - progress_bar_width;//Right corner.
		progress_marker_width = progress_bar_width/2;
		progress_marker_height = progress_marker_width;
		// Centres the marker on the top of the bar at zero progress.
		progress_marker_starting_y = progress_bar_y - progress_marker_height/2;
		progress_marker_x = progress_bar_x + progress_marker_width/2;
		ready_message_x = mViewWidth/2 - ready_message_width / 2;
		ready_message_y = mViewHeight/2 - ready_message_height / 2;
		finish_flag_x = mViewHeight/32;
		// Stored in map coordinates like obstacles. For example, 32000 − 80/2 = 31960 in portrait
		// at 800 pixels high.
		finish_flag_y = (int) (finish_line - finish_flag_height/2);
		finish_flag_width = (int) (mViewWidth * 0.95 - mViewHeight/32);
		
		// A sensitivity of zero means any side tilt moves the dragon.
		horizontal_sensitivity = 0;
		vertical_zero_point = -0.8;
		
		resources = r;
		mSensorManager = (SensorManager) con.getSystemService(Context.SENSOR_SERVICE);
		endHandler = hand;
		context = con;
		
		// These shutdown policies drop pending periodic and delayed tasks when onDestroy shuts the
		// pool down.
		timer = new ScheduledThreadPoolExecutor(5);
		timer.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		timer.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		
		// The database is opened and closed inside the constructor; only the values read here are
		// kept.
		dragondb = new DragonDBAdapter(con);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// Only the first row is read. If the cursor is empty, every setting keeps its field
		// default, and passiveAbilities stays unset.
		if (c.moveToFirst()) {
			if (dragondb.getVibrationEnabled(c) == 1) {
				vibration_enabled = true;
			} else {
				vibration_enabled = false;
			}
			
			if (dragondb.getAppearanceSetting(c) == 1) {
				customAppearance = true;
				// Each custom piece is looked up by its battle slot in the same slot-item list.
				customBody = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), CustomizeAppearanceActivity.AppearanceSlot.BATTLE_BODY).bodyType();
				customWing = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), CustomizeAppearanceActivity.AppearanceSlot.BATTLE_WINGS).wingType();
				customWingsets = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), CustomizeAppearanceActivity.AppearanceSlot.BATTLE_WINGSETS).wingSets();
			} else {
				customAppearance = false;
			}
			
			// Converts the stored affinities into the 0–255 RGB tint.
			int elementalAffinities[] = Dragon.calculateDragonColors(dragondb.getAllElementalAffinity(c));
			dragon_color[0] = (float) (elementalAffinities[0]/255.0);
			dragon_color[1] = (float) (elementalAffinities[1]/255.0);
			dragon_color[2] = (float) (elementalAffinities[2]/255.0);
			bestElementInfo = Dragon.calculateBestElementAndAffinity(dragondb.getAllElementalAffinity(c));
			passiveAbilities = dragondb.getPassiveAbilities(c);
			
			// Reads slots 1, 3, 4 and 5. An array too short for these indexes lands in the catch,
			// which restores every tilt default.
			float calibration[] = dragondb.getTiltCalibration(c);
			try {
				vertical_zero_point = calibration[1] + 0.0;
				if (calibration[3] == 1f) {
					invertForwardTilt = -1;
				} else {
					invertForwardTilt = 1;
				}
				if (calibration[4] == 1f) {
					invertSideTilt = -1;
				} else {
					invertSideTilt = 1;
				}
				if (calibration[5] == 1f) {
					swapForwardAndSideTilt = true;
				} else {
					swapForwardAndSideTilt = false;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				vertical_zero_point = -0.8;
				invertForwardTilt = 1;
				invertSideTilt = 1;
				swapForwardAndSideTilt = false;
			}
		}
		c.close();
		dragondb.close();
		
		// Watchdog: if no accelerometer event has arrived 3 seconds after construction, the level
		// ends with a sensor error. bindSensors must therefore be called soon after construction.
		endHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!hasReceivedAccelerometerEvent) {
					endWithSensorError();
				}
			}
		}, 3000);
	}
	
	//Called when the surface is created or recreated.
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // onSurfaceCreated runs again whenever the GL context is recreated. Every texture is
        // loaded afresh and the obstacles are regenerated.
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1); // set clear color to grey
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST); // use fastest perspective correction for this renderer
        gl.glShadeModel(GL10.GL_FLAT); // flat shading of color
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        gl.glViewport(0, 0, mViewWidth, mViewHeight); //Define the view port to be used.
        gl.glMatrixMode(GL10.GL_PROJECTION); //Set the projection matrix.
        gl.glLoadIdentity(); //Reset the matrix.
        gl.glEnable(GL10.GL_BLEND); //Enables BLEND for transparent pictures.
        // This call replaces the blend function set a few lines above, so textures are blended by
        // their own alpha.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glShadeModel(GL10.GL_FLAT); //Flat shading.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        GLU.gluOrtho2D(gl, 0f, mViewWidth, mViewHeight, 0f); //Set an Orthographic projection.
        
        Random randomgenerator = new Random();
        
        // Index 0 is the player sprite and index 1 is always the stock sprite, which dragon
        // obstacles use.
        dragon_sprite = new Texture[2];
        dragon_sprite[0] = new Texture(gl);
        dragon_sprite[1] = new Texture(gl);
        // For each wing set: slot 1 is an angle in degrees, while slots 0 and 2 are pixel offsets
        // scaled by adjustedWidth.
        float drawableWingPosition[][] = new float[3][3];
        if (!customAppearance) {
        	boolean use_elder_sprite = false;
	        // The first listed ability that matches one of these ids picks the sprite, and break
	        // stops the search.
	        for (int abilityId : passiveAbilities) {
	        	if (abilityId == 13) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_5, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 27) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_11, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 41) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_4, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 55) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_14, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 69) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_12, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 83) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_13, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 99) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_17, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	} else if (abilityId == 113) {
	        		dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_water, options), gl, true);
	        		use_elder_sprite = true;
	        		break;
	        	}
	        }
	        if (!use_elder_sprite) {
		        // With no ability sprite, an affinity of at least 0.5 picks the element's sprite.
		        // Indexes outside 0–5 and weaker affinities use the stock sprite.
		        if (bestElementInfo[1] >= 0.5) {
					switch((int) bestElementInfo[0]) {
					case 0:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_2, options), gl, true);
						break;
					case 1:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_7, options), gl, true);
						break;
					case 2:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_3, options), gl, true);
						break;
					case 3:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_9, options), gl, true);
						break;
					case 4:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_6, options), gl, true);
						break;
					case 5:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite_8, options), gl, true);
						break;
					default:
						dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite, options), gl, true);
						break;
					}
				} else {
					dragon_sprite[0].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite, options), gl, true);
				}
	        }
        } else {
        	// Builds one bitmap the size of the body, then paints mirrored wing pairs onto it.
        	Bitmap body = BitmapFactory.decodeResource(resources, customBody.drawableId, options);
        	Bitmap wing = BitmapFactory.decodeResource(resources, customWing.drawableIds[0], options);
        	Bitmap finalSprite = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);
        	
        	Canvas spriteCanvas = new Canvas(finalSprite);
        	spriteCanvas.drawBitmap(body, 0, 0, null);
        	Matrix spriteMatrix = new Matrix();
        	// Scales each wing to 0.4759 of the body width. For example, a 200-pixel body and
        	// 300-pixel wing give a scale of about 0.317 and an adjustedWidth of about 95.2.
        	float scale = (((float) body.getWidth() * 0.4759f) / wing.getWidth());
        	float adjustedWidth = (wing.getWidth() * scale);
        	// A quarter of the body width, measured outward from the centre along the wing angle.
        	int wingSeparation = (int) (body.getWidth() * 0.25);
        	// Three, two or other wing-set counts use adjustment row 2, 1 or 0 of the body, with
        	// matching position tables.
        	if (customWingsets == 3) {
            	drawableWingPosition[0][0] = (customWing.drawableTripleWingPosition[0][0] * adjustedWidth) + (customBody.drawableWingAdjustments[2][0] * adjustedWidth);
            	drawableWingPosition[0][1] = customWing.drawableTripleWingPosition[0][1] + customBody.drawableWingAdjustments[2][1];
            	drawableWingPosition[0][2] = (customWing.drawableTripleWingPosition[0][2] * adjustedWidth) + (customBody.drawableWingAdjustments[2][2] * adjustedWidth);
            	drawableWingPosition[1][0] = (customWing.drawableTripleWingPosition[1][0] * adjustedWidth) + (customBody.drawableWingAdjustments[2][0] * adjustedWidth);
            	drawableWingPosition[1][1] = customWing.drawableTripleWingPosition[1][1] + customBody.drawableWingAdjustments[2][1];
            	drawableWingPosition[1][2] = (customWing.drawableTripleWingPosition[1][2] * adjustedWidth) + (customBody.drawableWingAdjustments[2][2] * adjustedWidth);
            	drawableWingPosition[2][0] = (customWing.drawableTripleWingPosition[2][0] * adjustedWidth) + (customBody.drawableWingAdjustments[2][0] * adjustedWidth);
            	drawableWingPosition[2][1] = customWing.drawableTripleWingPosition[2][1] + customBody.drawableWingAdjustments[2][1];
            	drawableWingPosition[2][2] = (customWing.drawableTripleWingPosition[2][2] * adjustedWidth) + (customBody.drawableWingAdjustments[2][2] * adjustedWidth);
        	} else if (customWingsets == 2) {
            	drawableWingPosition[0][0] = (customWing.drawableDoubleWingPosition[0][0] * adjustedWidth) + (customBody.drawableWingAdjustments[1][0] * adjustedWidth);
            	drawableWingPosition[0][1] = customWing.drawableDoubleWingPosition[0][1] + customBody.drawableWingAdjustments[1][1];
            	drawableWingPosition[0][2] = (customWing.drawableDoubleWingPosition[0][2] * adjustedWidth) + (customBody.drawableWingAdjustments[1][2] * adjustedWidth);
            	drawableWingPosition[1][0] = (customWing.drawableDoubleWingPosition[1][0] * adjustedWidth) + (customBody.drawableWingAdjustments[1][0] * adjustedWidth);
            	drawableWingPosition[1][1] = customWing.drawableDoubleWingPosition[1][1] + customBody.drawableWingAdjustments[1][1];
            	drawableWingPosition[1][2] = (customWing.drawableDoubleWingPosition[1][2] * adjustedWidth) + (customBody.drawableWingAdjustments[1][2] * adjustedWidth);
        	} else {
            	drawableWingPosition[0][0] = (customWing.drawableSingleWingPosition[0] * adjustedWidth) + (customBody.drawableWingAdjustments[0][0] * adjustedWidth);
            	drawableWingPosition[0][1] = customWing.drawableSingleWingPosition[1] + customBody.drawableWingAdjustments[0][1];
            	drawableWingPosition[0][2] = (customWing.drawableSingleWingPosition[2] * adjustedWidth) + (customBody.drawableWingAdjustments[0][2] * adjustedWidth);
        	}
        	
        	//Draw the wings for the first wing set.
        	int translationX = (int) (Math.cos(Math.toRadians(-drawableWingPosition[0][1])) * (wingSeparation + drawableWingPosition[0][2]) + 
        			Math.cos(Math.toRadians(-drawableWingPosition[0][1] + 90)) * drawableWingPosition[0][0]);
        	// Together with the line above, rotates the offset by -angle: slot 2 plus the
        	// separation runs along the wing direction and slot 0 runs perpendicular to it. At
        	// angle 0 this gives translationX = separation + slot 2 and translationY = slot 0.
        	int translationY = (int) (Math.sin(Math.toRadians(-drawableWingPosition[0][1])) * (wingSeparation + drawableWingPosition[0][2]) + 
        			Math.sin(Math.toRadians(-drawableWingPosition[0][1] + 90)) * drawableWingPosition[0][0]);
        	
        	// post calls apply in order: rotate about the wing's centre, scale, then move it to
        	// the body centre less the translation. This places the left wing.
        	spriteMatrix.postRotate(-drawableWingPosition[0][1], wing.getWidth() / 2, wing.getWidth() / 2);
        	spriteMatrix.postScale(scale, scale);
        	spriteMatrix.postTranslate((body.getWidth()/2 - (wing.getWidth() * scale) / 2) - translationX, 
        								(body.getHeight()/2 - (wing.getWidth() * scale) / 2) - translationY);
        	spriteCanvas.drawBitmap(wing, spriteMatrix, null);
        	
        	spriteMatrix.reset();
        	// Mirrors the wing horizontally and rotates it the opposite way. Shifting by
        	// +translationX makes it the right-hand copy of the same set.
        	spriteMatrix.postScale(-1, 1, wing.getWidth() / 2, wing.getHeight() / 2);
        	spriteMatrix.postRotate(drawableWingPosition[0][1], wing.getWidth() / 2, wing.getWidth() / 2);
        	spriteMatrix.postScale(scale, scale);
        	spriteMatrix.postTranslate((body.getWidth()/2 - (wing.getWidth() * scale) / 2) + translationX, 
        								(body.getHeight()/2 - (wing.getWidth() * scale) / 2) - translationY);
        	spriteCanvas.drawBitmap(wing, spriteMatrix, null);
        	
        	// Later sets repeat the same pair drawing with their own angle and offsets, and are
        	// painted over the earlier ones.
        	if (customWingsets > 1) {
        		//Draw the wings for the second wing set.
            	translationX = (int) (Math.cos(Math.toRadians(-drawableWingPosition[1][1])) * (wingSeparation + drawableWingPosition[1][2]) + 
            			Math.cos(Math.toRadians(-drawableWingPosition[1][1] + 90)) * drawableWingPosition[1][0]);
            	translationY = (int) (Math.sin(Math.toRadians(-drawableWingPosition[1][1])) * (wingSeparation + drawableWingPosition[1][2]) + 
            			Math.sin(Math.toRadians(-drawableWingPosition[1][1] + 90)) * drawableWingPosition[1][0]);
            	
            	spriteMatrix.reset();
            	spriteMatrix.postRotate(-drawableWingPosition[1][1], wing.getWidth() / 2, wing.getWidth() / 2);
                spriteMatrix.postScale(scale, scale);
            	spriteMatrix.postTranslate((body.getWidth()/2 - (wing.getWidth() * scale) / 2) - translationX, 
            								(body.getHeight()/2 - (wing.getWidth() * scale) / 2) - translationY);
            	spriteCanvas.drawBitmap(wing, spriteMatrix, null);
            	
            	spriteMatrix.reset();
            	spriteMatrix.postScale(-1, 1, wing.getWidth() / 2, wing.getHeight() / 2);
            	spriteMatrix.postRotate(drawableWingPosition[1][1], wing.getWidth() / 2, wing.getWidth() / 2);
            	spriteMatrix.postScale(scale, scale);
            	spriteMatrix.postTranslate((body.getWidth()/2 - (wing.getWidth() * scale) / 2) + translationX, 
            								(body.getHeight()/2 - (wing.getWidth() * scale) / 2) - translationY);
            	spriteCanvas.drawBitmap(wing, spriteMatrix, null);
        	}
        	
        	if (customWingsets > 2) {
        		//Draw the wings for the third wing set.
            	translationX = (int) (Math.cos(Math.toRadians(-drawableWingPosition[2][1])) * (wingSeparation + drawableWingPosition[2][2]) + 
            			Math.cos(Math.toRadians(-drawableWingPosition[2][1] + 90)) * drawableWingPosition[2][0]);
            	translationY = (int) (Math.sin(Math.toRadians(-drawableWingPosition[2][1])) * (wingSeparation + drawableWingPosition[2][2]) + 
            			Math.sin(Math.toRadians(-drawableWingPosition[2][1] + 90)) * drawableWingPosition[2][0]);
            	spriteMatrix.reset();
            	
            	spriteMatrix.postRotate(-drawableWingPosition[2][1], wing.getWidth() / 2, wing.getWidth() / 2);
                spriteMatrix.postScale(scale, scale);
            	spriteMatrix.postTranslate((body.getWidth()/2 - (wing.getWidth() * scale) / 2) - translationX, 
            								(body.getHeight()/2 - (wing.getWidth() * scale) / 2) - translationY);
            	spriteCanvas.drawBitmap(wing, spriteMatrix, null);
            	
            	spriteMatrix.reset();
            	spriteMatrix.postScale(-1, 1, wing.getWidth() / 2, wing.getHeight() / 2);
            	spriteMatrix.postRotate(drawableWingPosition[2][1], wing.getWidth() / 2, wing.getWidth() / 2);
            	spriteMatrix.postScale(scale, scale);
            	spriteMatrix.postTranslate((body.getWidth()/2 - (wing.getWidth() * scale) / 2) + translationX, 
            								(body.getHeight()/2 - (wing.getWidth() * scale) / 2) - translationY);
            	spriteCanvas.drawBitmap(wing, spriteMatrix, null);
        	}
        	
        	// The composite becomes the player texture, and the three working bitmaps are then
        	// recycled.
        	dragon_sprite[0].Load(finalSprite, gl, true);
        	body.recycle();
        	wing.recycle();
        	finalSprite.recycle();
        }
        // Loaded in every case, because dragon obstacles draw with it.
        dragon_sprite[1].Load(BitmapFactory.decodeResource(resources, R.drawable.dragon_sprite, options), gl, true);
        canyon_floor_texture = new Texture(gl);
        canyon_wall_texture = new Texture(gl);
        canyon_floor_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.canyon_floor, options), gl);
        canyon_wall_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.canyon_wall, options), gl);
        flying_progress_bar = new Texture(gl);
        flying_progress_bar.Load(BitmapFactory.decodeResource(resources, R.drawable.flying_progress_bar, options), gl);
        finish_flag = new Texture(gl);
        finish_flag.Load(BitmapFactory.decodeResource(resources, R.drawable.finish_flag, options), gl);
        goal_message = new Texture(gl);
        goal_message.Load(BitmapFactory.decodeResource(resources, R.drawable.goal_message, options), gl);
        speedometer_texture = new Texture(gl);
        speedometer_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.speed_meter, options), gl);
        speedometer_fill_texture = new Texture(gl);
        speedometer_fill_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.sky_gradient, options), gl);
        barrier_obstacle_texture = new Texture(gl);
        barrier_obstacle_texture.Load(BitmapFactory.decodeResource(resources, R.drawable.barrier_obstacle, options), gl);
        ready_message = new Texture[4];
        for (int i = 0; i < 4; i++) {
        	ready_message[i] = new Texture(gl);
        }
        ready_message[0].Load(BitmapFactory.decodeResource(resources, R.drawable.ready_message_0, options), gl);
        ready_message[1].Load(BitmapFactory.decodeResource(resources, R.drawable.ready_message_1, options), gl);
        ready_message[2].Load(BitmapFactory.decodeResource(resources, R.drawable.ready_message_2, options), gl);
        ready_message[3].Load(BitmapFactory.decodeResource(resources, R.drawable.ready_message_3, options), gl);
        // Hides any ready message until the timer raises ready_frame again.
        ready_frame = -1;
        
        //Initializing the obstacles.
        obstaclesList.clear();
        // At difficulty 10 this gives 11 obstacles. With a 32000 course and an 800 height, each
        // gets a slot of (32000 − 800)/11 = 2836 units.
        int number_of_obstacles = (difficulty/3) + 8;
        int obstacle_zone_length = (int) (finish_line - mViewHeight);
        int obstacle_starting_place = mViewHeight;
        int obstacle_range = obstacle_zone_length / number_of_obstacles;
        int obstacle_width, obstacle_height, obstacle_x = 0;
        for (int i = 0; i < number_of_obstacles; i++) {
        	// Each obstacle has an even chance of being a barrier or a dragon.
        	if (randomgenerator.nextInt(2) == 0) {
        		obstacle_height = mViewWidth/16;
        		// Barrier width is a quarter screen plus up to half a screen, in steps scaled by a
        		// random percentage below min(difficulty, 100). At difficulty 10 on 480 pixels
        		// this reaches at most 120 + 21.6.
        		obstacle_width = (int) (mViewWidth/4 + (mViewWidth * 0.5 * (randomgenerator.nextInt(Math.min(difficulty, 100)) / 100.0)));
        		// x falls between −width and mViewWidth − 1 − width, so an obstacle can hang off
        		// the left edge.
        		obstacle_x = randomgenerator.nextInt(mViewWidth) - obstacle_width;
        		// Keeps y at least dragon_height inside its slot on both sides. nextInt throws
        		// unless obstacle_range exceeds twice dragon_height. The last argument is 0 for
        		// barriers and 1 for dragon obstacles.
        		obstaclesList.add(new FlyingObstacle(barrier_obstacle_texture, obstacle_width, obstacle_height, obstacle_x, dragon_height + obstacle_starting_place + randomgenerator.nextInt(obstacle_range - dragon_height * 2), 0));
        	} else {
        		obstacle_height = dragon_height;
        		obstacle_width = dragon_width;
        		obstacle_x = randomgenerator.nextInt(mViewWidth) - obstacle_width;
        		obstaclesList.add(new FlyingObstacle(dragon_sprite[1], obstacle_width, obstacle_height, obstacle_x, dragon_height + obstacle_starting_place + randomgenerator.nextInt(obstacle_range - dragon_height * 2), 1));
        	}
        	// Moves to the next slot so obstacles stay in order along the course.
        	obstacle_starting_place += obstacle_range;
        }
        
        // Cancels the previous tick task, so a recreated surface never runs two animation timers.
        if (frameTask != null) {
        	frameTask.cancel(false);
        }
        frameTask = timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
            	timer_iterations++;
            	current_frame++;
            	// Cycles 0–3 every 200 ms; the collision blink reads this.
            	if (current_frame >= 4) {
            		current_frame = 0;
            	}
            	// Message 0 appears at about 1 s and message 3 at about 4 s, when the run starts
            	// and timing begins. Tick 25 pushes ready_frame to 4, which hides the messages.
            	if (timer_iterations == 5 || timer_iterations == 10 || timer_iterations == 15 || timer_iterations == 20 || timer_iterations == 25) {
            		ready_frame++;
            		message_alpha = 1;
            		if (ready_frame == 3) {
            			running = true;
            			start_time = new Date();
            		}
            	}
            }
         }, 200, 200, TimeUnit.MILLISECONDS);
    }

	//Called to draw the current frame.
    public void onDrawFrame(GL10 gl) {
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    	if (running) {
    		// Tests the distance from earlier frames. Once past the line, this and later frames
    		// stop moving and show the goal message.
    		if (distance_traveled > finish_line) {
    			goal_reached = true;
    			running = false;
    		}
    		current_speed = 0;
    		if (mOrientation != null) {
            	// Normal flight adds base_speed; after a hit, integer division gives a third, so
            	// base 7 adds 2.
            	if (!collided) {
            		cloud_offset += base_speed;
            		distance_traveled += base_speed;
            		current_speed += base_speed;
            		// Walls scroll 1.5 times faster, and compound assignment truncates to int: 7
            		// adds 10.
            		wall_offset += base_speed * 1.5;
            		if (accel_multiplier < 1) {
            			accel_multiplier += 0.1;
            		}
            	} else {
            		cloud_offset += base_speed/3;
            		distance_traveled += base_speed/3;
            		current_speed += base_speed/3;
            		wall_offset += (base_speed/3) * 1.5;
            	}
            	if (!portrait_orientation) {
            		if (mOrientation[2] > horizontal_sensitivity || mOrientation[2] < -horizontal_sensitivity) {
            			// Subtracts the sensitivity toward zero before scaling. With sensitivity
            			// 0, this is horizontal_speed × roll.
            			horizontal_offset = (int) (horizontal_speed * (mOrientation[2] - (horizontal_sensitivity * (mOrientation[2] / Math.abs(mOrientation[2])))));
            		}
            		// In landscape, pitch beyond the zero point adds speed, capped at
            		// mViewHeight/100 + difficulty/10 per frame.
            		if (mOrientation[1] > vertical_zero_point && !collided) {//If the device is tilted downwards and the player is not collided.
            			amount_to_add = (int) (speed * (mOrientation[1] - vertical_zero_point));
            			if (amount_to_add > mViewHeight/100 + difficulty / 10) {
            				amount_to_add = mViewHeight/100 + difficulty / 10;
            			}
                    	cloud_offset += amount_to_add;
                    	distance_traveled += amount_to_add;
                    	current_speed += amount_to_add;
                    	wall_offset += amount_to_add * 1.5;
            		}
            	} else {
            		if (mOrientation[1] > horizontal_sensitivity || mOrientation[1] < -horizontal_sensitivity) {
            			horizontal_offset = (int) (horizontal_speed * (mOrientation[1] - (horizontal_sensitivity * (mOrientation[1] / Math.abs(mOrientation[1])))));
            		}
            		// In portrait with the default −0.8, roll below 0.8 adds speed × (0.8 − roll).
            		// For speed 40 and roll 0.3 that is 20; with 7 already counted it is capped to
            		// 21 − 7 = 14, then multiplied by accel_multiplier.
            		if (mOrientation[2] < -vertical_zero_point && !collided) {//If the device is tilted downwards and the player is not collided.
            			amount_to_add = (int) (speed * -(mOrientation[2] + vertical_zero_point));
            			if (current_speed + amount_to_add > max_speed) {//The speed is higher than what is desirable.
            				amount_to_add = max_speed - current_speed;
            			}
            			amount_to_add *= accel_multiplier;
                    	cloud_offset += amount_to_add;
                    	distance_traveled += amount_to_add;
                    	current_speed += amount_to_add;
                    	wall_offset += amount_to_add * 1.5;
            		}
            	}
            	// Keeps the dragon's left and right edges within 0 and mViewWidth.
            	if (starting_x + horizontal_offset + dragon_width > mViewWidth) {
            		horizontal_offset = mViewWidth - starting_x - dragon_width;
            	} else if (starting_x + horizontal_offset < 0) {
            		horizontal_offset = 0 - starting_x;
            	}
            	if (cloud_offset > mViewHeight) {
            		cloud_offset -= mViewHeight;
            	}
            	if (wall_offset > mViewHeight) {
            		wall_offset -= mViewHeight;
            	}
            	// Maps progress onto 92% of the bar. For example, 16000 of 32000 on a 720-pixel
            	// bar moves the marker 331.2 pixels.
            	progress_marker_incremental_y = (float) ((float) distance_traveled / finish_line * (0.92 * progress_bar_height));
            }
    	}
    	//Draw the background.
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, canyon_floor_texture.texture[0]);
    	// Dims the floor to 75% before the two stacked copies are drawn.
    	gl.glColor4f(0.75f, 0.75f, 0.75f, 1.0f);
    	((GL11Ext) gl).glDrawTexfOES(0, -cloud_offset, 0, mViewWidth, mViewHeight);
    	((GL11Ext) gl).glDrawTexfOES(0, -cloud_offset + mViewHeight, 0, mViewWidth, mViewHeight);
    	gl.glColor4f(1, 1, 1, 1);
    	//Draw the obstacle objects.
    	for (int i = 0; i < obstaclesList.size(); i++) {
    		// Obstacles move and get a new screen y every frame, including during the countdown
    		// and after the goal.
    		obstacle = obstaclesList.get(i);
    		obstacle.move();
    		obstacle.setScreenY((int) (obstacle.getMapY() - distance_traveled));
    		// Drawn and tested only while some part of the obstacle is within the screen height.
    		if (obstacle.getScreenY() < mViewHeight && obstacle.getScreenY() > (0 - obstacle.getHeight())) {
    			colors = obstacle.getColors();
    			gl.glColor4f(colors[0], colors[1], colors[2], colors[3]);
    			gl.glBindTexture(GL10.GL_TEXTURE_2D, obstacle.getTexture().texture[0]);
    			((GL11Ext) gl).glDrawTexfOES(obstacle.getScreenX(), obstacle.getScreenY(), 0, obstacle.getWidth(), obstacle.getHeight());
    			if (running) {
    				if (!collided && obstacle.isCollidable()) {
	    				// Compares the inner 80% of each box. An obstacle collides when its lower
	    				// edge has dropped below 90% of the dragon's height and the two overlap
	    				// horizontally.
	    				if ((obstacle.getScreenY() + (obstacle.getHeight() * 0.1)) < (dragon_height * 0.9) && 
	    						(obstacle.getScreenX() + (obstacle.getWidth() * 0.1)) < (starting_x + horizontal_offset + dragon_width * 0.9) &&
	    						(obstacle.getScreenX() + obstacle.getWidth() * 0.9) > (starting_x + horizontal_offset + dragon_width * 0.1)) {
	    					//If the dragon enters the collision area of an obstacle.
	    					collided = true;
	    					// Each obstacle can hit the dragon only once.
	    					obstacle.setCollidable(false);
	    					collisions++;
	    					// Resets the ramp, so portrait tilt speed takes about ten frames to
	    					// recover.
	    					accel_multiplier = 0;
	    					if (vibration_enabled) {
	    						vibrator.vibrate(21);
	    					}
	    					// One second of invincibility; resetting current_frame restarts the
	    					// blink cycle from the next hit.
	    					timer.schedule(new Runnable() {
	    			            @Override
	    			            public void run() {
	    			            	collided = false;
	    			            	current_frame = 0;
	    			            }
	    			         }, 1, TimeUnit.SECONDS);
	    				}
    				}
    			}
    		}
    	}
    	gl.glColor4f(1, 1, 1, 1);
    	
    	//Draw the finish flag once it scrolls into view.
    	int flag_y = (int) (finish_flag_y - distance_traveled);
    	// The flag appears once its map y, less the distance travelled, falls below the screen
    	// top.
    	if (flag_y < mViewHeight) {
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, finish_flag.texture[0]);
    		((GL11Ext) gl).glDrawTexfOES(finish_flag_x, flag_y, 0, finish_flag_width, finish_flag_height);
    	}
    	
    	//Draw the player.
    	if (collided) {
    		// While collided, frames 0 and 2 draw at 30% alpha, so the dragon blinks every 200 ms.
    		if (current_frame == 0 || current_frame == 2) {
	    		dragon_alpha = 0.3f;
    		} else {
    			dragon_alpha = 1.0f;
    		}
    		gl.glBindTexture(GL10.GL_TEXTURE_2D, dragon_sprite[0].texture[0]);
    	} else {
    		dragon_alpha = 1.0f;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, dragon_sprite[0].texture[0]);
    	}
    	// Tints the sprite by the elemental colour.
    	gl.glColor4f(dragon_color[0], dragon_color[1], dragon_color[2], dragon_alpha);
		((GL11Ext) gl).glDrawTexfOES(starting_x + horizontal_offset, starting_y, 0, dragon_width, dragon_height);
		gl.glColor4f(1, 1, 1, 1);
		
		//Draw the walls.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, canyon_wall_texture.texture[0]);
		((GL11Ext) gl).glDrawTexfOES(leftWallX, -wall_offset, 0, mViewHeight/8, mViewHeight);
		((GL11Ext) gl).glDrawTexfOES(leftWallX, -wall_offset + mViewHeight, 0, mViewHeight/8, mViewHeight);
		((GL11Ext) gl).glDrawTexfOES(rightWallX, -wall_offset, 0, mViewHeight/8, mViewHeight);
		((GL11Ext) gl).glDrawTexfOES(rightWallX, -wall_offset + mViewHeight, 0, mViewHeight/8, mViewHeight);
		
		//Draw the progress tracker.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, flying_progress_bar.texture[0]);
		((GL11Ext) gl).glDrawTexfOES(progress_bar_x, progress_bar_y, 0, progress_bar_width, progress_bar_height);
    	// The marker reuses the player sprite and tint, so it matches the dragon.
    	gl.glColor4f(dragon_color[0], dragon_color[1], dragon_color[2], 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, dragon_sprite[0].texture[0]);
		((GL11Ext) gl).glDrawTexfOES(progress_marker_x, progress_marker_starting_y + progress_marker_incremental_y, 
				0, progress_marker_width, progress_marker_height);
		//Draw the speed tracker.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, speedometer_fill_texture.texture[0]);
		// The green fill is a quarter of the bar height times min(current_speed / max_speed, 1).
		// For example, 21/21 fills it completely.
		gl.glColor4f(0f, 1f, 0f, 1f);
		((GL11Ext) gl).glDrawTexfOES(progress_bar_x - (progress_bar_width / 2), progress_bar_y, 0, progress_bar_width/2, (progress_bar_height/4) * Math.min((float) current_speed / max_speed, 1));
		gl.glColor4f(1f, 1f, 1f, 1f);//Background of the speedometer texture is transparent.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, speedometer_texture.texture[0]);
		((GL11Ext) gl).glDrawTexfOES(progress_bar_x - (progress_bar_width / 2), progress_bar_y, 0, progress_bar_width/2, (progress_bar_height/4));
		
		//Drawing the ready messages.
		int shown_ready_frame = ready_frame;
		// Reads the field once, because the timer thread can change ready_frame between this check
		// and the array index.
		if (shown_ready_frame < 4 && shown_ready_frame > -1) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, ready_message[shown_ready_frame].texture[0]);
			gl.glColor4f(1.0f, 1.0f, 1.0f, message_alpha);
			// Fades the message 5% per frame, so after 20 frames it is at about 36%. The timer
			// restores full alpha for each new message.
			message_alpha *= 0.95;
			((GL11Ext) gl).glDrawTexfOES(ready_message_x, ready_message_y, 0, ready_message_width, ready_message_height);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		if (goal_reached) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, goal_message.texture[0]);
			((GL11Ext) gl).glDrawTexfOES(ready_message_x, ready_message_y, 0, ready_message_width, ready_message_height);
			// The end is set up only on the first goal frame.
			if (!final_timer_started) {
				final_timer_started = true;

				end_time = new Date();
				// Seconds from the start, which was set when ready_frame reached 3, to the first
				// goal frame.
				completion_time = (end_time.getTime() - start_time.getTime()) / 1000.0;
				
		    	// Waits one second so the goal message shows, then returns collisions, time and
		    	// difficulty as an OK result and finishes.
		    	timer.schedule(new Runnable() {
		            @Override
		            public void run() {
		            	Intent result = new Intent();
		    			result.putExtra("Collisions", collisions);
		    			result.putExtra("Time", completion_time);
		    			result.putExtra("Difficulty", difficulty);
		    			((Activity) context).setResult(Activity.RESULT_OK, result);
		    			endGame();
		            }
		         }, 1, TimeUnit.SECONDS);
			}
		}
    }
    
  //Called when the surface changed size.
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	// GLSurfaceView calls this after onSurfaceCreated and on every resize. It replaces the
    	// orthographic projection with a perspective one.
    	mViewWidth = width;
    	mViewHeight = height;
    	gl.glViewport(0, 0, mViewWidth, mViewHeight);
    	gl.glMatrixMode(GL10.GL_PROJECTION);
    	gl.glLoadIdentity();
    	
    	//Generates the projection matrix.
        GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 0.1f, 100.0f);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        //Get the viewport and the model view and projection matrices.
        ((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
        ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
        ((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
        
        //Get lower-left coordinates of the screen.
        GLU.gluUnProject(0, viewport[3], camera_zoom, //Device coordinates for the lower-left corner of the screen, with an arbitrary z-value.
        		modelViewMatrix, 0, //Model view matrix.
        		projectionMatrix, 0, //Projection matrix.
        		viewport, 0, //The viewport setup.
        		pointInPlane, 0); //Return value.
        // Scales the unprojected corner by -camera_zoom, which is 4 at the default.
        screenBounds[0] = pointInPlane[0] * -camera_zoom; //Finds the location of the pointInPlane by unprojecting the screen bounds.
        screenBounds[1] = pointInPlane[1] * -camera_zoom;
        
        //Get upper-right coordinates of the screen.
        GLU.gluUnProject(width, 0, camera_zoom, //Device coordinates for the upper-right corner of the screen, with an arbitrary z-value.
        		modelViewMatrix, 0, //Model view matrix.
        		projectionMatrix, 0, //Projection matrix.
        		viewport, 0, //The viewport setup.
        		pointInPlane, 0);
        screenBounds[2] = pointInPlane[0] * -camera_zoom; //Finds the location of the pointInPlane by unprojecting the screen bounds.
        screenBounds[3] = pointInPlane[1] * -camera_zoom;
    }
    
    public void unbindSensors() {
        // Stops the readings; mOrientation keeps its last angles.
        mSensorManager.unregisterListener(sl);
    }
    
    public void bindSensors() {
    	// Registers one listener for both sensors at game rate; onSensorChanged tells them apart
    	// by type.
    	mSensorManager.registerListener(sl, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    	mSensorManager.registerListener(sl, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }
    
    /**
     * Posts finish() onto the Handler's thread, because the caller runs on a timer thread.
     */
    public void endGame() {
    	endHandler.post(new Runnable() {
    	    public void run() {
    	    	((Activity) context).finish();
    	    }
    	});
    }
    
    /**
     * Marks the result with Sensor_Error before finishing, so the caller can tell this exit apart
     * from a completed run.
     */
    public void endWithSensorError() {
    	Intent result = new Intent();
		result.putExtra("Sensor_Error", true);
		((Activity) context).setResult(Activity.RESULT_OK, result);
    	endHandler.post(new Runnable() {
    	    public void run() {
    	    	((Activity) context).finish();
    	    }
    	});
    }
    
    /**
     * Sensor registration follows the host's pause and resume.
     */
    public void onPause() {
    	unbindSensors();
    }
    
    public void onResume() {
    	bindSensors();
    }
    
    public void onDestroy() {
    	// Unregisters sensors, then shuts the pool down; the shutdown policies drop pending and
    	// periodic tasks.
    	onPause();
    	timer.shutdown();
    }
}
