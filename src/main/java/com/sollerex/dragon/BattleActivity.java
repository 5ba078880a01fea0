/*
 * Runs one battle screen: a GL surface view whose renderer (host, client or single-player, chosen
 * from intent extras) draws the scene and is handed every touch. A back press, or any resume after
 * the first, stops the renderer's static running flag and shows a pause dialog offering Resume,
 * Quit and Calibrate Controls. The calibration dialog listens to the accelerometer and magnetic
 * field and shows live up/down and left/right tilt. It writes a six-field, semicolon-separated
 * tilt_calibration string to the first dragon row and also sets BattleRenderer's static tilt
 * fields, so changes apply at once. The lifecycle methods keep the renderer's sensors, the music
 * and both dialogs in step across pause and resume.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BattleActivity extends Activity{
	private GLSurfaceView view;
	/**
	 * Set true in onCreate and by the Resume button, false in onPause and when a back press opens
	 * the pause dialog.
	 */
	public static boolean player_ready_to_resume;
	/**
	 * Cleared only in onPause, and only when the renderer is not loading, so pausing during
	 * loading still counts as the first resume and no pause dialog appears on return.
	 */
	public static boolean first_resume; //Keeps track of when we are inside an application for the first time, versus when we simply pause/resume the application
	private BattleRenderer battlerenderer; //Responsible for rendering the dragon, the environment, etc. as well as handling all touch events
	private Dialog dialog_window; //Dialog window that pops up when you press the back button
	private Context context;
	private Intent callingIntent;
	private boolean continueMusic;
	private boolean adventureMode;
	
	private SensorManager mSensorManager;
	/**
	 * Replaced by a clone of each accelerometer reading; until the first one arrives it holds
	 * zeros.
	 */
	private float[] mAccelerometerReading = new float[4];
	private float[] mMagneticFieldReading = new float[4];
	/**
	 * 4x4 form (16 entries), which getRotationMatrix and remapCoordinateSystem accept as well as
	 * 3x3.
	 */
	private float[] mRotationMatrix = new float[16];
	private float[] mRemapedRotationMatrix = new float[16];
	/**
	 * Filled by getOrientation as azimuth, pitch, roll in radians; only indices 1 and 2 are
	 * displayed.
	 */
	private float[] mOrientation = new float[3];
	/**
	 * Only slots 1 and 2 are bound, by CalibrateDialog, matching the mOrientation indices; the
	 * sensor listener writes into them, so it must run only while that dialog's views exist.
	 */
	private TextView[] sensorOutput = new TextView[3];
	/**
	 * Created in onCreate on the main thread; sensor callbacks post text updates through it.
	 */
	private Handler handler;
	/**
	 * Example: a pitch of -0.7854 rad is shown as "-0.79".
	 */
	private DecimalFormat decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); //Always '.', which Set reads back with Double.valueOf
	
	/**
	 * Kept as fields because the posted Runnable reads them when it runs, so it shows the newest
	 * values, not those from the moment it was posted.
	 */
	private double accX;
	private double accY;
	private double accZ;
	private double totAcc;
	
	private CalibrateDialog mCalibrateDialog;
	private TextView currentCalibration;
	private TextView currentLeftRightCalibration;
	
	private CheckBox invertForwardBackCheckBox;
	private CheckBox invertLeftRightCheckBox;
	private CheckBox swapAxisCheckBox;
	
	/**
	 * Set after the first successful getRotationMatrix and never cleared, so the gravity-only
	 * fallback stops for the rest of this activity's life.
	 */
	private boolean sensorsConfirmedWorking = false;
	
	/**
	 * Shared by the three checkboxes, which it tells apart by equality. It sets the matching
	 * renderer sign or flag at once, then rewrites tilt_calibration with only that field changed.
	 * Example: stored {0,-1,0,0,0,0}, checking invert forward writes "0.0;-1.0;0.0;1;0.0;0.0;".
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			DragonDBAdapter dragondb = new DragonDBAdapter(context);
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			// Only the first dragon row is read and updated; the other handlers here use the same
			// row.
			c.moveToFirst();
			float[] calibration = dragondb.getTiltCalibration(c); //This float stores the calibration values that we got from the database
			//0 = orientation, 1 = verticalCenterPoint, 2 = horizontalCenterPoint, 3 = invertForwardBack, 4 = invertLeftRight, 5 = swapAxis
			if ( button.equals( invertForwardBackCheckBox ) ){
				if (checked){
					// -1 multiplies the forward reading, flipping its sign both in the renderer
					// and in the live display.
					BattleRenderer.invertForwardTilt = -1;
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							calibration[0] + ";" + calibration[1] + ";" + calibration[2] + ";" + 1 + ";" + calibration[4] + ";" + calibration[5] + ";");
				}
				else{
					BattleRenderer.invertForwardTilt = 1;
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							calibration[0] + ";" + calibration[1] + ";" + calibration[2] + ";" + 0 + ";" + calibration[4] + ";" + calibration[5] + ";");
				}
			}
			else if ( button.equals( invertLeftRightCheckBox ) ){
				if (checked){
					BattleRenderer.invertSideTilt = -1;
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							calibration[0] + ";" + calibration[1] + ";" + calibration[2] + ";" + calibration[3] + ";" + 1 + ";" + calibration[5] + ";");
				}
				else{
					BattleRenderer.invertSideTilt = 1;
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							calibration[0] + ";" + calibration[1] + ";" + calibration[2] + ";" + calibration[3] + ";" + 0 + ";" + calibration[5] + ";");
				}
			} 
			else if ( button.equals( swapAxisCheckBox ) ){
				if (checked){
					// When set, the display and renderer exchange which reading counts as forward
					// and which as side tilt.
					BattleRenderer.swapForwardAndSideTilt = true;
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							calibration[0] + ";" + calibration[1] + ";" + calibration[2] + ";" + calibration[3] + ";" + calibration[4] + ";" + 1 + ";");
				}
				else{
					BattleRenderer.swapForwardAndSideTilt = false;
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							calibration[0] + ";" + calibration[1] + ";" + calibration[2] + ";" + calibration[3] + ";" + calibration[4] + ";" + 0 + ";");
				}
			}
			// Cursor and database are closed on every path through this handler.
			c.close();
			dragondb.close();
		}
		
	};
	private final SensorEventListener sl = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			//Collect the data
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Cloned so the stored reading stays fixed if the framework reuses the event
				// object.
				mAccelerometerReading = (float[]) event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagneticFieldReading = (float[]) event.values.clone();
				break;
			}
			
			if ((mAccelerometerReading != null) && (mMagneticFieldReading != null)){
				// Returns false when no matrix can be formed; then the fallback below runs for
				// this event, until one success sets sensorsConfirmedWorking.
				if ( SensorManager.getRotationMatrix(mRotationMatrix, null,
						mAccelerometerReading, mMagneticFieldReading)){
					// Remaps axes as a quarter-turn (new X = device Y, new Y = device -X), so
					// pitch and roll are measured for a device held sideways.
					SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapedRotationMatrix);
					SensorManager.getOrientation(mRemapedRotationMatrix, mOrientation);
					handler.post(new Runnable(){ //[1] is tilted up/down, [2] is left/right tilt
						@Override
						public void run() {
							// Unswapped, slot 1 shows pitch times the forward sign and slot 2 roll
							// times the side sign; swapped, the two exchange places but each keeps
							// its own sign.
							if (!BattleRenderer.swapForwardAndSideTilt){
								sensorOutput[1].setText(decimal.format(mOrientation[1] * BattleRenderer.invertForwardTilt));
								sensorOutput[2].setText(decimal.format(mOrientation[2] * BattleRenderer.invertSideTilt));
							}
							else{
								sensorOutput[1].setText(decimal.format(mOrientation[2] * BattleRenderer.invertSideTilt));
								sensorOutput[2].setText(decimal.format(mOrientation[1] * BattleRenderer.invertForwardTilt));
							}
						}
					});
					// Set after posting, so the fallback below is skipped for this event and for
					// every later one.
					sensorsConfirmedWorking = true;
				}
			}
			if (!sensorsConfirmedWorking) {
				//Depending on the phone, using getRotationMatrix/getOrientation may not work (just gives you nothing)
				//As such, we need to use this alternate approach. The primary disadvantage here though is that if you
				//have the phone face down, up/down tilt gets reported inaccurately
				accX = (-mAccelerometerReading[0]) / SensorManager.GRAVITY_EARTH; //Gives up/down tilt if portrait, Left/right tilt if landscape
				accY = (-mAccelerometerReading[1]) / SensorManager.GRAVITY_EARTH; //Gives left/right tilt if portrait, up/down tilt if landscape
				// Gravity-normalised: a device lying still gives a vector of length about 1.
				accZ = (-mAccelerometerReading[2]) / SensorManager.GRAVITY_EARTH;
				
				// Dividing by the length keeps each ratio within [-1, 1] for asin. Example: accX
				// 0.7071, accY 0, accZ -0.7071 gives totAcc 1 and asin(0.7071) = 0.785, shown as
				// "0.79".
				totAcc = Math.sqrt(accX * accX + accY * accY + accZ * accZ);
				
				handler.post(new Runnable(){
					@Override
					public void run() {
						if (!BattleRenderer.swapForwardAndSideTilt){
							sensorOutput[1].setText(decimal.format( 
									Math.asin(accX / totAcc) * BattleRenderer.invertForwardTilt )); //The asin gives up/down tilt
							sensorOutput[2].setText(decimal.format(-Math.asin(accY / totAcc) * BattleRenderer.invertSideTilt )); //The asin gives left/right tilt
						}
						else{
							// Swapped case mirrors the unswapped one: the negated Y-based angle
							// goes to slot 1 and the X-based angle to slot 2.
							sensorOutput[1].setText(decimal.format( -Math.asin(accY / totAcc) * BattleRenderer.invertSideTilt ));
							sensorOutput[2].setText(decimal.format( Math.asin(accX / totAcc) * BattleRenderer.invertForwardTilt ));
						}
					}
				});
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        first_resume = true; //We are entering the application, so the first resume will be true
        player_ready_to_resume = true;
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Keep the screen on

        callingIntent = getIntent();
        // The BattleSurfaceView constructor creates battlerenderer, so this must come before
        // anything that uses the renderer.
        view = new BattleSurfaceView(this);
        setContentView(view);
        // Stored for the dialogs, listeners and database adapters created later.
        context = this;
        
        // Defaults to 0 when the extra is absent, which matches none of the special music
        // scenarios.
        final int scenarioNumber = callingIntent.getIntExtra("scenario_number",0);
        
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        handler = new Handler();
        
        // Not cancelable, so the back key cannot close it; the player must choose a button.
        dialog_window = new Dialog(this, R.style.scrollDialog);
        dialog_window.setContentView(R.layout.battlepausedialog);
        dialog_window.setCancelable(false);
        
        TextView scrolltext = (TextView) dialog_window.findViewById(R.id.ScrollText);
		TextView scrolltitle = (TextView) dialog_window.findViewById(R.id.ScrollTitle);
		scrolltitle.setTextColor(Color.BLACK);
		scrolltitle.setTextSize(20);
		scrolltitle.setTypeface(MyMightyDragon.kingthings_foundation_font);
		scrolltitle.setText("Paused");
		scrolltext.setTextColor(Color.BLACK);
		scrolltext.setTextSize(12);
		scrolltext.setText("If you quit, your progress on this level will be lost.");
		Button scrollbutton1 = (Button) dialog_window.findViewById(R.id.scrolldialogbutton1);
		scrollbutton1.setText("Resume");
		scrollbutton1.setTextColor(Color.WHITE);
		scrollbutton1.setBackgroundResource(R.drawable.bronze_button);
		scrollbutton1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog_window.dismiss();
				BattleActivity.player_ready_to_resume = true;
				// While the renderer is loading, running is left alone, so resuming does not start
				// the battle early.
				if (!BattleRenderer.loading){
					BattleRenderer.running = true; //When player presses the resume button, the game (running=true) resumes
				}
				if (callingIntent.getIntExtra("SOUND_ENABLED", 0) == 1){
					// Adventure scenarios 6, 12, 18, 24, 30, 34 and 35 get track 4; all others get
					// track 2. Example: scenario 12 in adventure mode plays 4, the same number in
					// a quick battle plays 2.
					if (callingIntent.getBooleanExtra("com.sollerex.dragon.adventureMode", false) && (
							scenarioNumber == 6 || scenarioNumber == 12 || scenarioNumber == 18 || scenarioNumber == 24
							|| scenarioNumber == 30 || scenarioNumber == 34 || scenarioNumber == 35) ){
						MusicPlayer.start(context, 4);
					}
					else{
						MusicPlayer.start(context, 2);
					}
				}
			}
		});
		Button scrollbutton2 = (Button) dialog_window.findViewById(R.id.scrolldialogbutton2);
		scrollbutton2.setText("Quit");
		scrollbutton2.setTextColor(Color.WHITE);
		scrollbutton2.setBackgroundResource(R.drawable.bronze_button);
		scrollbutton2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The renderer is told first, so it can wind down before the activity finishes.
				battlerenderer.onQuit();
				dialog_window.dismiss();
				finish();
			}
		});
		Button scrollbutton3 = (Button) dialog_window.findViewById(R.id.scrolldialogbutton3);
		scrollbutton3.setText("Calibrate Controls");
		scrollbutton3.setTextColor(Color.WHITE);
		scrollbutton3.setBackgroundResource(R.drawable.bronze_button);
		scrollbutton3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A new dialog on each press; its constructor registers the sensor listener and
				// its onStop unregisters it.
				mCalibrateDialog = new CalibrateDialog(context, R.style.scrollDialog);
				mCalibrateDialog.show();
			}
		});
		
		
		adventureMode = callingIntent.getBooleanExtra("com.sollerex.dragon.adventureMode", false);
		if ( callingIntent.getIntExtra("SOUND_ENABLED", 0) == 1 ){
			if (adventureMode && (
					scenarioNumber == 6 || scenarioNumber == 12 || scenarioNumber == 18 || scenarioNumber == 24
					|| scenarioNumber == 30 || scenarioNumber == 34 || scenarioNumber == 35) ){
				// Same track choice as the Resume button, but through the three-argument start
				// call used when entering the battle.
				MusicPlayer.start(context,4,true);
			}
			else{
				MusicPlayer.start(context,2,true);
			}
		}
		
		// The receiver is registered only for Bluetooth games; onDestroy tolerates the case where
		// it never was.
		if (callingIntent.getBooleanExtra("Bluetooth_Multiplayer", false)){
			final IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            this.registerReceiver(mReceiver, filter3);
		}
	}
	
	@Override
	public void onPause(){
		// continueMusic is never set here, so music is paused on every onPause.
		if ( !continueMusic ){
			MusicPlayer.pause();
		}
		view.onPause();
        super.onPause();
        // Called after super.onPause so the renderer pauses after the GL view and the activity.
        battlerenderer.onPause();
        player_ready_to_resume = false;
		if (!BattleRenderer.loading){
			first_resume = false;
		}
		BattleRenderer.running = false;
		// Pairs with bindSensors in onResume.
		battlerenderer.unbindSensors();
		
		// Both dialogs are closed so onResume can show the pause dialog afresh.
		if (dialog_window.isShowing()){
			dialog_window.dismiss();
		}
		
		if (mCalibrateDialog != null && mCalibrateDialog.isShowing()){
			mCalibrateDialog.dismiss();
		}
		
		// The quick-battle exit animation is used only outside adventure mode.
		if ( !adventureMode ){
			overridePendingTransition(R.anim.quickbattle_exit_incoming,R.anim.quickbattle_exit_outgoing);
		}
	}
	
	@Override
	public void onResume(){
		// Sensors are bound before the GL view resumes rendering.
		battlerenderer.bindSensors();
		view.onResume();
		super.onResume();
		// On the first resume the battle starts with no dialog; later resumes wait for the
		// player's Resume.
		if (!first_resume){
			BattleRenderer.running = false; //Returning to a battle already in progress: keep it paused and show the pause dialog
			dialog_window.show();
		}
	}
	
	@Override
	public void onDestroy(){
		battlerenderer.onDestroy();
		super.onDestroy();
		try{
			// Throws IllegalArgumentException when the receiver was never registered
			// (non-Bluetooth games), which is ignored.
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e){}
	}
	
	@Override
	public void onBackPressed(){
		
		// Back presses do nothing while the renderer is loading.
		if (!BattleRenderer.loading){
			BattleRenderer.running = false;
			// On victory or defeat the battle still stops (running set false above), but no pause
			// dialog opens and music keeps playing.
			if (!dialog_window.isShowing() && !BattleRenderer.victory && !BattleRenderer.defeat){ //Don't pause if on victory or defeat. (Not very intuitive to allow it)
				dialog_window.show();
				player_ready_to_resume = false;
				MusicPlayer.pause();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates the renderer for the activity and forwards touches to it.
	 */
	class BattleSurfaceView extends GLSurfaceView {
		public BattleSurfaceView(Context context) {
			super(context);
			// Bluetooth_Multiplayer with IsHost gives HostBattleRenderer, Bluetooth_Multiplayer
			// alone gives ClientBattleRenderer, otherwise BattleRenderer.
			if (callingIntent.getBooleanExtra("Bluetooth_Multiplayer", false)){
				if (callingIntent.getBooleanExtra("IsHost", false)){
					battlerenderer = new HostBattleRenderer(getResources(),context, callingIntent);
				}
				else{
					battlerenderer = new ClientBattleRenderer(getResources(),context, callingIntent);
				}
			}
			else{
				battlerenderer = new BattleRenderer(getResources(), context, callingIntent);
			}
			// Requests a config with no depth buffer; GLSurfaceView requires this call before
			// setRenderer.
			setEGLConfigChooser(false);
			setRenderer(battlerenderer);
		}
		
		@Override
		public void onPause(){
			super.onPause();
		}
				
		@Override
		public void onResume(){
			super.onResume();
		}
		@Override
		public boolean onTouchEvent(final MotionEvent e){
			float x = e.getX();
			float y = e.getY();
			// Passes the raw view coordinates along with the event; returning true claims every
			// touch sequence.
			battlerenderer.onTouch(e, x, y);
			return true;
		}
	}
	
	/**
	 * Binds its views into the activity's fields, shows the stored calibration, and registers the
	 * sensor listener that drives the live tilt display.
	 */
	private class CalibrateDialog extends Dialog{
		
		public CalibrateDialog(Context ctx, int style){
			super(ctx,style);
			setContentView(R.layout.calibratedialog);
			sensorOutput[1] = (TextView) findViewById(R.id.calibrationOutput2);
			sensorOutput[2] = (TextView) findViewById(R.id.leftrightcalibrationoutput);
			currentCalibration = (TextView) findViewById(R.id.currentcalibration);
			currentLeftRightCalibration = (TextView) findViewById(R.id.currentleftrightcalibration); 
			invertForwardBackCheckBox = (CheckBox) findViewById( R.id.invertforwardbackcheckbox );
			invertLeftRightCheckBox = (CheckBox) findViewById(R.id.invertleftrightcheckbox );
			swapAxisCheckBox = (CheckBox) findViewById( R.id.swapaxischeckbox );
			
			DragonDBAdapter dragondb = new DragonDBAdapter(context);
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			c.moveToFirst();
			// Indices: 0 = orientation, 1 = vertical centre, 2 = horizontal centre, 3/4/5 = invert
			// forward, invert side, swap, stored as 1.0 or 0.
			float[] calibration = dragondb.getTiltCalibration(c);
			currentCalibration.setText(decimal.format(calibration[1]));
			currentLeftRightCalibration.setText(decimal.format(calibration[2]));
			
			// Only exactly 1.0 counts as checked; any other stored value leaves the box clear.
			if ( calibration[3] == 1.0f ){
				invertForwardBackCheckBox.setChecked( true );
			}
			else{
				invertForwardBackCheckBox.setChecked( false );
			}
			if ( calibration[4] == 1.0f ){
				invertLeftRightCheckBox.setChecked( true );
			}
			else{
				invertLeftRightCheckBox.setChecked( false );
			}
			if ( calibration[5] == 1.0f ){
				swapAxisCheckBox.setChecked( true );
			}
			else{
				swapAxisCheckBox.setChecked( false );
			}
			
			// Listeners are attached after the initial setChecked calls, so loading the saved
			// state does not rewrite the database.
			invertForwardBackCheckBox.setOnCheckedChangeListener( checkListener );
			invertLeftRightCheckBox.setOnCheckedChangeListener( checkListener );
			swapAxisCheckBox.setOnCheckedChangeListener( checkListener );
			c.close();
			dragondb.close();
			
			// Both sensors at game rate; the listener needs both readings for the rotation-matrix
			// path.
			mSensorManager.registerListener(sl,
					mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(sl, 
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			
			TextView calibration_title = (TextView) findViewById(R.id.calibrationtitle);
			calibration_title.setTypeface(MyMightyDragon.kingthings_foundation_font);
			
			Button quitButton = (Button) findViewById(R.id.calibratequitbutton);
			quitButton.setTextColor(Color.WHITE);
			quitButton.setBackgroundResource(R.drawable.bronze_button);
			quitButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mCalibrateDialog.dismiss();
				}
				
			});

			Button setButton = (Button) findViewById(R.id.setbutton);
			setButton.setTextColor(Color.WHITE);
			setButton.setBackgroundResource(R.drawable.bronze_button);
			setButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Parses the two displayed strings; the US-format DecimalFormat keeps the
					// decimal point readable by Double.valueOf. Example: "-0.79" parses to -0.79.
					if (sensorOutput[1].getText() != null){
						try{
							final double output1 = Double.valueOf( sensorOutput[1].getText().toString() );
							final double output2 = Double.valueOf( sensorOutput[2].getText().toString() );
							final DragonDBAdapter dragondb = new DragonDBAdapter(context);
							dragondb.open();
							Cursor c = dragondb.getAllDragons();
							c.moveToFirst();
							final float[] calibration = dragondb.getTiltCalibration(c);
							//0 = orientation, 1 = verticalCenterPoint, 2 = horizontalCenterPoint, 3 = invertForwardBack, 4 = invertLeftRight, 5 = swapAxis
							String s = 0 + ";" + output1 + ";" + output2 + ";" + calibration[3] + ";" + calibration[4] + ";" +  calibration[5] + ";";
							long id = dragondb.getRowId(c);
							dragondb.updateDragon(id, "tilt_calibration", s);
							
							currentCalibration.setText(String.valueOf(output1));
							currentLeftRightCalibration.setText(String.valueOf(output2));
							// The renderer's static centre points take the new values at once,
							// without rereading the database.
							BattleRenderer.VERTICAL_ZERO_POINT = output1;
							BattleRenderer.HORIZONTAL_ZERO_POINT = output2;
							c.close();
							dragondb.close();
							MyMightyDragon.showDragonDialog(new String[] {"New calibration set!"}, context,2);
						}
						catch (NumberFormatException e){
							MyMightyDragon.showDragonDialog(new String[] {"Unable to set new calibration because the tilt information was not readable."}, context,0);
						}
					}
				}
				
			});

			Button resetButton = (Button) findViewById(R.id.resetdefaultsbutton);
			resetButton.setTextColor(Color.WHITE);
			resetButton.setBackgroundResource(R.drawable.bronze_button);
			resetButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					final DragonDBAdapter dragondb = new DragonDBAdapter(context);
					dragondb.open();
					Cursor c = dragondb.getAllDragons();
					c.moveToFirst();
					float[] calibration = dragondb.getTiltCalibration(c);
					// Restores vertical -1 and horizontal 0 and keeps the three invert and swap
					// flags.
					dragondb.updateDragon(dragondb.getRowId(c), 
							"tilt_calibration", 
							0 + ";" + -1 + ";" + 0 + ";" + calibration[3] + ";" + calibration[4] + ";" + calibration[5] + ";");
					currentCalibration.setText("-1.00");
					currentLeftRightCalibration.setText("0.00");
					BattleRenderer.VERTICAL_ZERO_POINT = -1;
					BattleRenderer.HORIZONTAL_ZERO_POINT = 0;
					c.close();
					dragondb.close();
					MyMightyDragon.showDragonDialog(new String[] {"Default calibration restored!"}, context,2);
				}
				
			});
		}
		
		@Override
		public void onStop(){
			// Pairs with the registration in the constructor; each new dialog registers again.
			mSensorManager.unregisterListener(sl);
			super.onStop();
		}
		
	}
	
	// Watches for Bluetooth connections/disconnections; the connection state is read but not acted on yet
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        	// -1 is the default when the extra is absent, so an intent with no state passes all
        	// three inequality checks too.
        	if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)
        			&& intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) != BluetoothAdapter.STATE_CONNECTED
        			&& intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) != BluetoothAdapter.STATE_DISCONNECTED
        			&& intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) != BluetoothAdapter.STATE_CONNECTING) {
        		intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
            }
        }
    };
	
}
