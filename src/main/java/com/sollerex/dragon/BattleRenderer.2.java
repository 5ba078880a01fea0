package com.sollerex.dragon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class BattleRenderer implements GLSurfaceView.Renderer{
	
	protected Resources resources;
	protected Context context;
	private Quad terrain_object;
	private BattleBackground skyBackground;
	private BattleBackground terrainBackground;
	private BattleBackground nearBackground;
	private Quad standard_unit_object;
	public static Vibrator VIBRATOR;//This is the main vibrator object for controlling device vibration
	
	protected Random randomgenerator;
	
	public static boolean swapForwardAndSideTilt = false;
	public static float PLAYER_Y_OFFSET;
	
	public static int SECTOR_COLUMNS=20; public static int SECTOR_ROWS=20;
	public static boolean loading;
	public static boolean running;
	public static boolean victory;
	public static boolean defeat;
	public static boolean prep_complete;
	
	private static Texture blankTexture;
	private static CopyOnWriteArrayList<Texture> textureList;
	private int texture_to_load;
	private static int[] positionInTextureList = new int[200];
	public static String glErrorString="";

	private float health_bar_color;
	public static int framecounter;
	public static float MAP_SIZE = 80;
	private boolean first_load;
	private float load_progress;
	public static boolean vibration_enabled;
	private boolean handlingTouch;
	
	public static double VERTICAL_ZERO_POINT = -1;
	public static double HORIZONTAL_ZERO_POINT = 0;
	protected static double[] player_last_location;
	protected static double[] player_current_location;
	
	public static BattleCreature_Player player;
	public static CopyOnWriteArrayList<BattleCreature> battleCreaturesList;

	public static CopyOnWriteArrayList<BattleEffect> battleEffectsList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsMinorList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsEndList;
	public static CopyOnWriteArrayList<BattleEffect> battleEffectsBackgroundList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesUpperList;
	public static CopyOnWriteArrayList<BattleObstacle> battleObstaclesLowerList;

	public static CopyOnWriteArrayList<BattleCreature> sharedCreaturesList;
	public static CopyOnWriteArrayList<CopyOnWriteArrayList<BattleCreature>> teamCreaturesList;
	
	public static int effectIdentifierIndex = 0;
	public static int creatureIdentifierIndex = 0;
	
	private DragonDBAdapter dragondb;
	private DBAdapter itemdb;
	protected float[] terrain_tint_colors;
	protected float[] skyColor;
	public static Scenario scenario;
	
	protected int[] otherActives;
	protected int[] otherPassives;
	protected int[] otherTextures;
	private boolean isHost;
	public static int multiplayer_mode = -1;

	private BitmapFactory.Options options;
	private int i;


	public BattleRenderer(Resources res, Context con, Intent intent){
		resources = res;
		context = con;
		terrain_object = new Quad(4);
		skyBackground = new BattleBackground(4,16);
		terrainBackground = new BattleBackground(4,15);
		nearBackground = new BattleBackground(4,165);
		standard_unit_object = new Quad(2);
		randomgenerator = new Random();
		
		// These fields are static and outlive any single renderer. Every battle must reset them
		// here, or values from the last battle would carry over.
		this.SECTOR_COLUMNS=20; this.SECTOR_ROWS=20;
		this.running= false;
		loading = true;
		this.victory= false;
		this.defeat= false;
		this.prep_complete= false;
		this.texture_to_load = 0;
		this.framecounter = 0;
		health_bar_color = 0;
		PLAYER_Y_OFFSET = -1;
		MAP_SIZE = 80;
		mOrientation = new float[3];//set all values to zero
		first_load = true;
		load_progress = 0;
		handlingTouch = false;
		// This must follow the PLAYER_Y_OFFSET assignment so that both locations start at (0, -1).
		player_last_location = new double[]{0,PLAYER_Y_OFFSET};
		player_current_location = new double[]{0,PLAYER_Y_OFFSET};
		
		BattleRenderer.effectIdentifierIndex = 0;
		BattleRenderer.creatureIdentifierIndex = 0;
		
		confirmedSensorsWorking = false;
		hasReceivedAccelerometerEvent = false;
		glErrorString = "";
		
  		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		VIBRATOR = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		options = new BitmapFactory.Options(); 
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		dragondb = new DragonDBAdapter(context);
		itemdb = new DBAdapter(context);
		
		// These lists are copy-on-write, so the render loop can iterate them while other callbacks
		// add or remove entries without throwing.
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
		
		// There are two team lists, indexed 0 and 1.
		BattleRenderer.teamCreaturesList.add(new CopyOnWriteArrayList<BattleCreature>());
		BattleRenderer.teamCreaturesList.add(new CopyOnWriteArrayList<BattleCreature>());
		
		BattleRenderer.textureList = new CopyOnWriteArrayList<Texture>();
		
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// If no dragon row exists, nothing below runs. player, scenario and the tilt settings then
		// keep whatever values earlier instances left in these statics.
		if (c.moveToFirst()){	
			
    		if (dragondb.getVibrationEnabled(c)==1) BattleRenderer.vibration_enabled = true;
    		else BattleRenderer.vibration_enabled = false;
    		
			float[] calibration = dragondb.getTiltCalibration(c);
			// The calibration array may be shorter than six entries. In that case the defaults
			// below replace the inversion and swap settings.
			try{
				VERTICAL_ZERO_POINT = calibration[1];
				HORIZONTAL_ZERO_POINT = calibration[2];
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
			int[] status_resistance = new int[7];
			// Index 6 is pinned at 100, so that status can never be resisted.
			status_resistance[6]=100;//unresistable
			
			int[] elemental_resistance = new int[10];
			int[][] element_damage_bonus = new int[3][10];
			int[] element_recharge_bonus = new int[10];
			
			int[] stats = new int[]{dragondb.getStrength(c),dragondb.getAgility(c),dragondb.getIntelligence(c)};
			
			boolean swellEquipped = false;
    		itemdb.open();
    		Cursor d = itemdb.getAllFood();
    		if (d.moveToFirst()){
				int[] equipped_items = dragondb.getEquippedItems(c);
				for (int j=0; j<equipped_items.length;j++){
					if (equipped_items[j] != -1){
						// equipped_items holds row positions in the food cursor, and -1 marks an
						// empty slot.
						if (d.moveToPosition(equipped_items[j])){

							int[] element_bonus = new int[10];
							for (i=0;i<3;i++){
								// Each of an item's three element entries adds 3, so repeats
								// stack. An element listed twice gets 6 before getDamtypeBonus is
								// added.
								element_bonus[itemdb.getElement(d,i)]+=3;
							}
							for (i=0;i<6;i++){
								if (element_bonus[i]>0){
									element_bonus[i] += itemdb.getDamtypeBonus(d);
									// Slot 0 adds to damage bonus by weapon type, slot 1 to
									// resistance and slot 2 to recharge. Only elements 0 to 5 are
									// applied, although the arrays hold 10.
									if (j==0)	element_damage_bonus[itemdb.getWeaponType(d)][i]+=element_bonus[i];
									else if (j==1) elemental_resistance[i] += element_bonus[i];
									else if (j==2) element_recharge_bonus[i] += element_bonus[i];
								}
							}
							if (itemdb.getName(d).equals("Swell")) swellEquipped = true;
						}
						stats[0] += itemdb.getStrengthBonus(d);
						stats[1] += itemdb.getAgilityBonus(d);
						stats[2] += itemdb.getIntelligenceBonus(d);
					}
				}
    		}
    		// The food cursor is closed before its adapter, and both close before the dragon
    		// cursor and adapter at the end.
    		d.close();
			itemdb.close();
			
			int customAppearance = dragondb.getAppearanceSetting(c);//gives information on whether to use a custom appearance for this dragon or not
			Dragon.Body appearanceBody = null;
			Dragon.Wing appearanceWings = null;
			int appearanceWingsets;
			boolean customizeAppearance = false;
			// Only a custom appearance passes the stored wingset count. The default appearance
			// always uses 1 wingset and null wing and body types.
			if (customAppearance==1){
				String s =	dragondb.getAppearanceSlotItems(c);
				appearanceWings =   CustomizeAppearanceActivity.getAppearanceItem(s,CustomizeAppearanceActivity.AppearanceSlot.BATTLE_WINGS).wingType();
				appearanceBody =    CustomizeAppearanceActivity.getAppearanceItem(s,CustomizeAppearanceActivity.AppearanceSlot.BATTLE_BODY).bodyType();
				appearanceWingsets =   CustomizeAppearanceActivity.getAppearanceItem(s,CustomizeAppearanceActivity.AppearanceSlot.BATTLE_WINGSETS).wingSets();
				player = new BattleCreature_Player(0, 0.75f, 0.0001f, PLAYER_Y_OFFSET, 0, dragondb.getMaxHealth(c),0.04f,
						dragondb.getAllElementalAffinity(c), stats, elemental_resistance, status_resistance,dragondb.getPassiveAbilities(c),dragondb.getAbilities(c),9999, context, appearanceWings, appearanceBody,appearanceWingsets);
				customizeAppearance = true;
			}
			if (customizeAppearance==false){
				player = new BattleCreature_Player(0, 0.75f, 0.0001f, PLAYER_Y_OFFSET, 0, dragondb.getMaxHealth(c),0.04f,
						dragondb.getAllElementalAffinity(c), stats, elemental_resistance, status_resistance,dragondb.getPassiveAbilities(c),dragondb.getAbilities(c),0, context, appearanceWings, appearanceBody,1);
			}
			player.setElementDamageBonus(element_damage_bonus);
			player.setElementRechargeBonus(element_recharge_bonus);
    		
			int[] activeAbilities = dragondb.getActiveAbilities(c);
			for (int i = 0;i<activeAbilities.length;i++){
				if (activeAbilities[i]!=-1){
					// With Swell equipped, ability 84 is replaced by ability 114 at level 3 in the
					// same slot.
					if (activeAbilities[i]==84 && swellEquipped) player.addAbility(new BattleAbility(player, 114, i, 3, context));
					else player.addAbility(new BattleAbility(player, activeAbilities[i], i, dragondb.getAbilities(c)[activeAbilities[i]], context));
				}
			}
			
			// Bluetooth multiplayer builds no scenario, textures or sectors here. The
			// Multiplayer_* extras below are read in every mode.
			if (!intent.getBooleanExtra("Bluetooth_Multiplayer", false)){
				if (intent.getBooleanExtra("replay",false)){
					// The first matching extra wins in this order. Replay and adventure both use
					// scenario type 0 and differ only in where the level comes from.
					int level = intent.getIntExtra("scenario_number", 1);
					scenario = new Scenario(0,level, context, resources);
				} else if (intent.getBooleanExtra("com.sollerex.dragon.adventureMode",false)){
					int level = dragondb.getAdventureProgress(c);
					scenario = new Scenario(0,level, context, resources);
				} else if (intent.getBooleanExtra("CHALLENGE",false)){
					int number = dragondb.getChallengeNumber(c);
					scenario = new Scenario(2,number,context, resources);
				} else if (intent.getBooleanExtra("PRODUCE_PROTECTOR",false)){
					// The produce-protector scenario is numbered by the dragon's max health.
					int number = dragondb.getMaxHealth(c);
					scenario = new Scenario(3,number,context, resources);
				} else {
					int number = dragondb.getQuickbattleNumber(c);
					scenario = new Scenario(1,number,context, resources);
				}	
				// The player always joins team 0, the first of the two lists created in
				// teamCreaturesList.
				scenario.addCreatureToBattle(player, 0);
				
				terrain_tint_colors=scenario.getTerrainTintColors();
				skyColor=scenario.getSkyTintColors();
				determineTexturesToLoad();
				createSectors();
			}
			otherActives = intent.getIntArrayExtra("Multiplayer_Other_Actives");
			otherPassives = intent.getIntArrayExtra("Multiplayer_Other_Passives");
			otherTextures = intent.getIntArrayExtra("Multiplayer_Other_Textures");
			BattleRenderer.multiplayer_mode = intent.getIntExtra("Multiplayer_Mode", -1);
			isHost = intent.getBooleanExtra("IsHost", false);
		}	
		c.close();
    	dragondb.close();
	}

    public static boolean confirmedSensorsWorking;
    public static boolean hasReceivedAccelerometerEvent = false;
    
	private SensorManager mSensorManager;
	private float[] mAccelerometerReading = new float[16];
	private float[] mMagneticFieldReading = new float[16];
	private float[] mRotationMatrix = new float[16];
	private float[] mRemapedRotationMatrix = new float[16];
	public static float[] mOrientation = new float[3];
	private boolean hasReceivedMagneticEvent = false;
    private float temp;
    private double accX;
    private double totAcc;
    private double accY;
    private double accZ;

	public static int invertForwardTilt = 1;
	public static int invertSideTilt = 1;
    
	private final SensorEventListener sl = new SensorEventListener() {
    	
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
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
            	if ( SensorManager.getRotationMatrix(mRotationMatrix, null, mAccelerometerReading, mMagneticFieldReading) ) {
            		
            		// Device Y becomes the X axis and device -X becomes the Y axis
            		SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRemapedRotationMatrix);
                    SensorManager.getOrientation(mRemapedRotationMatrix, mOrientation);

                    confirmedSensorsWorking = true;
                    
                    // Inversion is applied after getOrientation because that call rewrites all
                    // three entries on every event.
                    if (!swapForwardAndSideTilt){
                    mOrientation[1] *=  invertForwardTilt;
                    mOrientation[2] *=  invertSideTilt;
                    } else {
                    	// temp is needed because the next line overwrites mOrientation[1] before
                    	// its old value is moved into slot 2.
                    	temp = mOrientation[1];//a simple swap
                        mOrientation[1] = mOrientation[2] * invertSideTilt;
                        mOrientation[2] = temp * invertForwardTilt;
                    }
            	}
            } 
        	// Fallback: estimate the tilt from the accelerometer alone
            if (!confirmedSensorsWorking){
      			// The readings are normalised by gravity and their total magnitude. For a device
      			// lying flat with z = 9.81, accZ = -1 and totAcc = 1, so mOrientation[0] =
      			// asin(-1) = -π/2.
      			accX = -mAccelerometerReading[SensorManager.DATA_X] / SensorManager.GRAVITY_EARTH;
    			accY = -mAccelerometerReading[SensorManager.DATA_Y] / SensorManager.GRAVITY_EARTH;
    			accZ = -mAccelerometerReading[SensorManager.DATA_Z] / SensorManager.GRAVITY_EARTH;    			
    			totAcc = Math.sqrt(accX*accX + accY*accY + accZ*accZ);
    			mOrientation[0] = (float) Math.asin(accZ/totAcc);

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
    
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	// Commands are executed only while loading or running. Strings that arrive in other
        	// states are dropped, not queued.
        	if (msg.what == 1){// command string received
        		if (running || loading){
        			numberOfAppendedCommands=0;
	        		executeCommandString((String)msg.obj);
        		}
        	} else if (msg.what == 0){// connection state changed
		        switch (msg.arg1) {
		        // Reconnecting restores the running and loading flags saved at disconnect and
		        // resets the attempt counter.
		        case 3:// connected again
		        	Toast.makeText(context,"Connection restored!",Toast.LENGTH_SHORT).show();
		        	numberOfConnectionAttempts=0;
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
    private int numberOfConnectionAttempts = 0;
    private int numberOfAppendedCommands = 0;
	private boolean wasLoadingOnDisconnect;
	private boolean wasRunningOnDisconnect;

	/**
	 * Maps a texture id through positionInTextureList into textureList, and falls back to
	 * blankTexture when the id or its slot is out of range. Ids with no assigned slot still hold
	 * 0, so they resolve to the first loaded texture once textureList is non-empty.
	 */
	public static Texture getTexture(int tex){
		return tex >= 0 && tex < positionInTextureList.length && positionInTextureList[tex] >= 0
				&& positionInTextureList[tex] < textureList.size() ? textureList.get(positionInTextureList[tex])
				: blankTexture;
	}
}
