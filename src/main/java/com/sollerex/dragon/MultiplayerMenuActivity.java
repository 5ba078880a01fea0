/*
 * Runs the two-player Bluetooth lobby: the player either makes the device discoverable and listens
 * as host, or scans for nearby hosts whose Bluetooth names carry the "MMD" marker and connects to
 * one. Messages from BluetoothService reach the Handler on the main thread, and connection changes
 * drive onInitialConnection and onDisconnect. After connecting, both sides trade ';'-separated
 * command strings carrying the dragon profile, game options and ready state. When both are ready,
 * each side launches BattleActivity with the other player's abilities and textures. When the
 * battle returns, the result is turned into elemental experience stored in the dragon database.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollerex.dragon.CustomizeAppearanceActivity.AppearanceItem;
import com.sollerex.dragon.CustomizeAppearanceActivity.AppearanceSlot;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiplayerMenuActivity extends Activity {

	private Typeface kingthings_foundation_font;
	private Random randomgenerator;
	
	private DragonDBAdapter dragondb;

	/**
	 * Static, so a new instance of this activity (see reset) reuses the existing service; onCreate
	 * and onResume point its handler at the current instance.
	 */
	public static BluetoothService mBluetoothService;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Serves both as the discoverable time in seconds and as the request code for that request;
	 * the discoverable request returns the granted seconds as its result code, so onActivityResult
	 * compares resultCode with this value too.
	 */
	private static int DISCOVER_DURATION = 300;
	/**
	 * Request code for the battle activity; it must differ from DISCOVER_DURATION, since
	 * onActivityResult tells the two results apart by request code.
	 */
	private static int MULTIPLAYER_BATTLE_CODE = 1;
	
	/**
	 * isHost picks which ring spins and which portrait shows the peer. Only onInitialConnection
	 * sets connected, and onDisconnect clears it. ok_to_start is a one-shot guard that keeps the
	 * battle from starting twice, and onResume re-arms it.
	 */
	private boolean isHost, connected, other_ready_to_play, self_ready_to_play, ok_to_start, initialSelectionMade, continueMusic;
	/**
	 * Entries are appended in the same order as the game buttons in found_games_layout, and both
	 * are cleared together when discovery starts, so a child index is also an index into this
	 * list.
	 */
	private CopyOnWriteArrayList<BluetoothDevice> deviceList;
	/**
	 * trying_to_connect_to is -1 while no connection attempt is pending; otherwise it is the index
	 * of the clicked game in deviceList and found_games_layout.
	 */
	private int deviceCounter, trying_to_connect_to = -1;
	/**
	 * Shared parse cursor: sIndex[0] is where the current field starts and sIndex[1] is the
	 * position of the ';' that ends it.
	 */
	private int[] sIndex = new int[2];
	/**
	 * actives, passives, textures and colors hold the peer's data from its COMMAND_ONCONNECT
	 * message; startGame passes the first three to the battle.
	 */
	private int[] actives;
	private int[] passives;
	private int[] textures;
	private int[] colors;
	
	private String playerName, dragonName;
	
	/**
	 * Scratch appearance values used while building a button for a discovered host. They are only
	 * overwritten when a code in the device name matches an AppearanceItem.
	 */
	private int leftEyeResource = R.drawable.conversation_eyes_1l;
	private int rightEyeResource = R.drawable.conversation_eyes_1r;
	private int headResource = R.drawable.conversation_image_1;
	private AppearanceItem accessory = AppearanceItem.ACCESSORY_NONE;
	
	private DisplayMetrics metrics;
	
	/**
	 * Pixel sizes computed once in onCreate from the screen width; the plain ones size the
	 * found-game buttons, and the bigger ones size the host and join portraits.
	 */
	private int dragonHeadWidth;
	private int dragonEyeWidth;
	private int buttonWidth;
	private int biggerHeadWidth;
	private int biggerEyeWidth;
	private int biggerButtonWidth;

	private Button reset_button, start_button, host_button_background, join_button_background;
	
	private Spinner gametype_spinner, map_size_spinner, map_spinner, obstacles_spinner;
	private TextView gametype_content, mapsize_content, map_content, obstacles_content;
	private LinearLayout found_games_layout, start_button_background, game_details_layout;
	private RelativeLayout host_button_wrapper, join_button_wrapper, both_buttons_wrapper;
	private TextView host_button_subscript, join_button_subscript;
	
	private ImageView host_button_accessory_back, host_button_accessory_front, host_button_head, host_button_lefteye, host_button_righteye, host_button_ring;
	private ImageView join_button_accessory_back, join_button_accessory_front, join_button_head, join_button_lefteye, join_button_righteye, join_button_ring;

	private Animation working_animation;
	private Context context;
	
	private Dialog results_dialog;
	
	/**
	 * Values stored in last_thing_clicked, which the broadcast receiver and onDisconnect read to
	 * decide what text and dialogs to show.
	 */
	public static final int CLICKED_HOST = 1, CLICKED_JOIN = 2, CLICKED_RESET = 3, CLICKED_GAME = 4, CLICKED_START = 5, CLICKED_BACK=6;
	/**
	 * Command numbers sent as the first ';'-separated field of every message and dispatched in
	 * executeCommandString.
	 */
	public static final int COMMAND_START_GAME=99, COMMAND_UPDATE_OPTIONS=98, COMMAND_UPDATE_READY=97, COMMAND_ONCONNECT=96;
	
	/**
	 * Holds the most recent user action, one of the CLICKED_ values.
	 */
	private int last_thing_clicked;

	//this Handler receives messages from the Bluetooth_Service thread about the state of the connection
	private Handler handler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
            // what 1 carries a received command string in obj. what 0 is a state change, and only
            // arg1 3 is acted on. what 3 and what 4 both end in onDisconnect.
            if (msg.what == 1) {
            	
				// The string may hold several commands back to back; executeCommandString runs
				// them in order.
				executeCommandString( (String)msg.obj );

            } else if(msg.what == 0) {
            	switch(msg.arg1) {
	            case 3:
	                // Only this state starts the post-connection exchange of profile and options.
	                onInitialConnection();
	                break;
	            default:
	                break;
	            }
            } else if(msg.what == 3) {
            	Log.d("MMD", "Connection lost");
            	// Lost and failed connections take the same path; onDisconnect uses the connected
            	// flag to tell a failed attempt from a dropped game.
            	onDisconnect();
            } else if(msg.what == 4) {
            	Log.d("MMD", "Connection failed");
            	onDisconnect();
            } else {
            	super.handleMessage(msg);
            }

        }

	};
	
	//when intent broadcast is received in the broadcast receiver, it calls this function and pass
	//in the intent text action
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    // Handles the four actions registered in onCreate: a found device, discovery start and
	    // finish, and scan-mode changes.
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();

	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            //bluetooth device is found, so get the object
	        	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	//add button with the device info to the list and add device to actual device list
	        	try {
	        		// Skips duplicates and any device whose name lacks the "MMD" marker. A null
	        		// name throws inside the condition and is caught below before anything is
	        		// added.
	        		if ( !deviceList.contains(device) && device.getName().contains("MMD") ) {
		        		// The device is added before its name is parsed, so the catch below
		        		// removes it again when parsing fails; a button view is only added after
		        		// parsing succeeds, which keeps the list and the views aligned.
		        		deviceList.add(device);
		        		
			        	int[] tmpColors = new int[3];
		        		String tmpName, tmpHead, tmpEyes, tmpAccessory;
		        		String thiscode;
		        		int version;
		        		// Expected name layout: display name, one separator character, "MMD",
		        		// three colour-code characters, one head code, one eye code, one accessory
		        		// code, then the version number up to the end of the name.
		        		int indexFirstColorCode = device.getName().indexOf("MMD")+3;
		        		int index = indexFirstColorCode;
			        	
			        	// Drops the single character before the marker. For example, with the
			        	// marker at index 4 the name is characters 0 to 2, the colours are read at
			        	// 7, 8 and 9, head at 10, eyes at 11, accessory at 12, and the version
			        	// from 13 on. A marker at index 0 makes substring(0, -1) throw, which the
			        	// IndexOutOfBounds catch handles.
			        	tmpName = device.getName().substring(0, device.getName().indexOf("MMD")-1);
			        	
			        	for (int i=0; i<tmpColors.length; i++) {
				        	// Each colour character is looked up in BattleMenu.COLORCODE.
				        	thiscode = String.valueOf(device.getName().charAt(index));
				        	for (int cindex=0; cindex<BattleMenu.COLORCODE.length; cindex++) {
				        		if (BattleMenu.COLORCODE[cindex].equals(thiscode)) {
				        			// The matching table index times 10 gives the channel value,
				        			// so a match at index 5 gives 50. A character that matches
				        			// nothing leaves the channel at 0.
				        			tmpColors[i] = cindex*10; 
				        			break;
				        		}
				        	}
				        	index++;
			        	}
			        	tmpHead = device.getName().substring(index, index+1);
			        	index++;
			        	tmpEyes = device.getName().substring(index, index+1);
			        	index++;
			        	tmpAccessory = device.getName().substring(index, index+1);
			        	index++;
			        	// Everything after the accessory code must parse as an integer; otherwise
			        	// a NumberFormatException is thrown, and the catch drops the device.
			        	version = Integer.valueOf( device.getName().substring(index, device.getName().length()) );

				        // Each item is checked against the head code first, then the eyes, then
				        // the accessory; because of the else-if, one item fills at most one of the
				        // three roles.
				        for (AppearanceItem item : AppearanceItem.values()) {
				        	if (item.singleCharCode.equals(tmpHead)) {
				        		headResource = item.drawableIDs()[0];
				        	} else if (item.singleCharCode.equals(tmpEyes)) {
				        		leftEyeResource = item.drawableIDs()[0];
				        		rightEyeResource = item.drawableIDs()[1];
				        	} else if (item.singleCharCode.equals(tmpAccessory)) {
				        		accessory = item;
				        	}
				        }
		        		
				        //Create the game button and add it in the menu
				        RelativeLayout gameButtonWrapper = new RelativeLayout(context);
				        gameButtonWrapper.setClickable(true);
				        // Square of buttonWidth, which is 1.2 times the head width, so the head
				        // fits inside with room for the name text.
				        gameButtonWrapper.setLayoutParams( new RelativeLayout.LayoutParams( buttonWidth, buttonWidth ));
				        
				        ImageView gameButton_canvas = new ImageView(context);
				        gameButton_canvas.setLayoutParams( new RelativeLayout.LayoutParams( buttonWidth, buttonWidth ));
				        gameButton_canvas.setBackgroundResource( R.drawable.dragon_head_icon );
				        // MULTIPLY tints the icon with the host's dragon colour; an all-zero
				        // colour turns it black.
				        gameButton_canvas.getBackground().setColorFilter( Color.argb(255, tmpColors[0], tmpColors[1], tmpColors[2]), PorterDuff.Mode.MULTIPLY);
				 
				        ImageView dragonHead = new ImageView(context);
				        RelativeLayout.LayoutParams dragonHeadLayoutParams = new RelativeLayout.LayoutParams( dragonHeadWidth, dragonHeadWidth );
				        dragonHeadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				        dragonHeadLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				        dragonHead.setLayoutParams(dragonHeadLayoutParams);
				        // The ids let the eye and accessory layout rules point at the head and at
				        // the left eye.
				        dragonHead.setId(1000);
				        dragonHead.setBackgroundResource( headResource );
				        dragonHead.getBackground().setColorFilter(Color.argb(255, tmpColors[0], tmpColors[1], tmpColors[2]), PorterDuff.Mode.MULTIPLY);
				        
				        ImageView dragonEyeLeft = new ImageView(context);
				        dragonEyeLeft.setId(1001);
				        RelativeLayout.LayoutParams dragonEyeLeftLayoutParams = new RelativeLayout.LayoutParams( dragonEyeWidth, dragonEyeWidth );
				        dragonEyeLeftLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, dragonHead.getId());
				        dragonEyeLeftLayoutParams.addRule(RelativeLayout.ALIGN_TOP, dragonHead.getId());
				        // Eye placement as a fraction of the head width: a 100 px head puts the
				        // left eye 29 px from its left edge and 36 px from its top.
				        dragonEyeLeftLayoutParams.leftMargin = (int) (0.29 * dragonHeadWidth);
				        dragonEyeLeftLayoutParams.topMargin = (int) ((11.0/30.0) * dragonHeadWidth);
				        dragonEyeLeft.setLayoutParams(dragonEyeLeftLayoutParams);
				        dragonEyeLeft.setBackgroundResource(leftEyeResource);
				        
				        ImageView accessoryBackView = new ImageView(context);
				        // Size and offset of the rear accessory layer come from the accessory's
				        // proportions times the head width, and it is anchored to the head's
				        // top-left corner.
				        RelativeLayout.LayoutParams abvLayoutParams = new RelativeLayout.LayoutParams( (ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams( (int) (dragonHeadWidth*accessory.proportionOfHeadWidthBack), (int) ((int) (dragonHeadWidth*accessory.proportionOfHeadHeightBack))));
				        abvLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, dragonHead.getId());
				        abvLayoutParams.addRule(RelativeLayout.ALIGN_TOP, dragonHead.getId());
				        abvLayoutParams.leftMargin = (int) (dragonHeadWidth*accessory.xOffsetProportionBack);
				        abvLayoutParams.topMargin = (int) (dragonHeadWidth*accessory.yOffsetProportionBack);
				        // drawableIDs()[1] is the rear accessory image and [0] the front one,
				        // matching the two views built here.
				        accessoryBackView.setBackgroundResource(accessory.drawableIDs()[1]);
				        accessoryBackView.setLayoutParams(abvLayoutParams);
				        
				        ImageView accessoryView = new ImageView(context);
				        RelativeLayout.LayoutParams avLayoutParams = new RelativeLayout.LayoutParams( (ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams( (int) (dragonHeadWidth*accessory.proportionOfHeadWidth), (int) ((int) (dragonHeadWidth*accessory.proportionOfHeadHeight))));
				        avLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, dragonHead.getId());
				        avLayoutParams.addRule(RelativeLayout.ALIGN_TOP, dragonHead.getId());
				        avLayoutParams.leftMargin = (int) (dragonHeadWidth*accessory.xOffsetProportion);
				        avLayoutParams.topMargin = (int) (dragonHeadWidth*accessory.yOffsetProportion);
				        accessoryView.setBackgroundResource(accessory.drawableIDs()[0]);
				        accessoryView.setLayoutParams(avLayoutParams);

				        ImageView dragonEyeRight = new ImageView(context);
				        RelativeLayout.LayoutParams dragonEyeRightLayoutParams = new RelativeLayout.LayoutParams( dragonEyeWidth, dragonEyeWidth);
				        dragonEyeRightLayoutParams.addRule(RelativeLayout.RIGHT_OF, dragonEyeLeft.getId());
				        dragonEyeRightLayoutParams.addRule(RelativeLayout.ALIGN_TOP, dragonEyeLeft.getId());
				        // The right eye sits to the right of the left eye, 7/60 of the head width
				        // further on (11 px for a 100 px head).
				        dragonEyeRightLayoutParams.leftMargin = (int) ((7.0/60.0) * dragonHeadWidth);
				        dragonEyeRight.setLayoutParams(dragonEyeRightLayoutParams);
				        dragonEyeRight.setBackgroundResource(rightEyeResource);
				        
				        
				        Button gameButton = new Button(context);
				        // The text button neither takes clicks nor focus, so a tap on it falls
				        // through to the wrapper, which carries the listener.
				        gameButton.setClickable(false);
				        gameButton.setFocusable(false);
				        gameButton.setFocusableInTouchMode(false);
				        boolean right_version = false;
						try {
							// The number at the end of the name is compared with this app's
							// versionCode; only an exact match makes the button connectable.
							if ( version == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode ) {
								gameButtonWrapper.setOnClickListener(onDeviceClick);
								right_version=true;
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// A version mismatch or a failed package lookup both leave the button
						// showing the version-mismatch dialog.
						if (!right_version) gameButtonWrapper.setOnClickListener(onWrongVersionClick);
				        gameButton.setBackgroundResource(0);
				        gameButton.setLayoutParams(new RelativeLayout.LayoutParams( buttonWidth, buttonWidth ));
				        gameButton.setText( tmpName );
				        gameButton.setTextColor(Color.WHITE);
				        gameButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				        gameButton.setTypeface(kingthings_foundation_font);
				        
				        // RelativeLayout draws children in the order they are added, so this gives
				        // back: background icon, rear accessory, head, eyes, front accessory, then
				        // the name text on top.
				        gameButtonWrapper.addView( gameButton_canvas );
				        gameButtonWrapper.addView( accessoryBackView );
				        gameButtonWrapper.addView( dragonHead );
				        gameButtonWrapper.addView( dragonEyeLeft );
				        gameButtonWrapper.addView( dragonEyeRight );
				        gameButtonWrapper.addView( accessoryView );
				        gameButtonWrapper.addView( gameButton );
				
						found_games_layout.addView(gameButtonWrapper);
						gameButtonWrapper.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
						
				        // deviceCounter only counts successfully parsed hosts;
				        // ACTION_DISCOVERY_FINISHED uses it to choose between the "found" and
				        // "none found" messages.
				        deviceCounter += 1;
				        
		        		
		        	}
		        	
	        	} catch (NullPointerException e) {
	        		Log.d("MMD", "nullpointer in device detection");
	        		e.printStackTrace();
	        	} catch (IndexOutOfBoundsException | NumberFormatException e) {
	        		Log.d("MMD", "unreadable device name in device detection");
	        		// Undoes the add above, so later clicks still map child indices onto
	        		// deviceList correctly.
	        		deviceList.remove(device);
	        	}
	        	
	        	
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	           //bluetooth device discovery complete
	        	
	        	stopWorkingAnimation();
	        	
	        	// The finished message only applies to the join flow before a connection; the join
	        	// ring becomes clickable again so the user can rescan.
	        	if(!connected && last_thing_clicked == CLICKED_JOIN) {
	        		if(deviceCounter > 0) {
	        			join_button_background.setText("Games Found! Search Again or Choose Below");
	        			join_button_ring.setClickable(true);
	        		} else {
	        			join_button_background.setText("None Found - Search again?");
	        			join_button_ring.setClickable(true);
	        		}
	        	}
	        	
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
	        	// A new scan starts from an empty list and an empty button row, which keeps the
	        	// two aligned.
	        	startWorkingAnimation();
	        	deviceCounter = 0;
	        	deviceList.clear();
	        	found_games_layout.removeAllViews();
	        	
	        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
	        	// The host's ring spins while the device is discoverable.
	        	if (intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1) == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
	        		if (isHost) startWorkingAnimation();
	        	} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1) != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
	        		if (isHost) {
	        			stopWorkingAnimation();
	        			if(!connected) {
	        				host_button_background.setText("No one joined. Try again?");
	        				host_button_ring.setClickable(true);
	        			}
	        		}
	        	}
	        }
	        
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer_menu);
		// Keeps the screen on while waiting for the other player.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Sizes scale with screen width. For an 800 px wide screen: head 100, eye 15, button 120;
		// bigger head 160, bigger eye 24, bigger button 192.
		dragonHeadWidth = metrics.widthPixels/8;
		dragonEyeWidth = (int)  ((91.0/600.0) * dragonHeadWidth);
		buttonWidth = (int) (1.2*dragonHeadWidth);
		biggerHeadWidth = metrics.widthPixels/5;
		biggerEyeWidth = (int)  ((91.0/600.0) * biggerHeadWidth);
		biggerButtonWidth = (int) (1.2*biggerHeadWidth);
		
		// Kept in a field because the listeners and the receiver need an activity Context.
		context=this;
		
		deviceList = new CopyOnWriteArrayList<BluetoothDevice>();
		
		//connect to database
		dragondb = new DragonDBAdapter(context);
		
		
		randomgenerator = new Random();
		
        kingthings_foundation_font = Typefaces.get(this, "Kingthings_Foundation");
		
		//init
		if (mBluetoothService == null) {
			// The first instance creates the service; later instances re-point the existing one at
			// their own handler, so messages reach the visible activity.
			mBluetoothService = new BluetoothService(handler);
		} else {
			mBluetoothService.setHandler(handler);
		}
		
		//set up the bluetooth adapter for connecting
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
        // Register the BroadcastReceiver for when device discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered once per action; one unregisterReceiver call in
        // onDestroy removes all four registrations.
        registerReceiver(mReceiver, filter);
        
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(mReceiver, filter2);
        
        IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter3);
        
        IntentFilter filter5 = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        registerReceiver(mReceiver, filter5);
		
		gametype_spinner = (Spinner) findViewById(R.id.multiplayer_gametype_spinner);
		map_spinner = (Spinner) findViewById(R.id.multiplayer_map_spinner);
		map_size_spinner = (Spinner) findViewById(R.id.multiplayer_mapsize_spinner);
		obstacles_spinner = (Spinner) findViewById(R.id.multiplayer_obstacles_spinner);
		
		game_details_layout = (LinearLayout) findViewById(R.id.multiplayer_game_details_layout);
		
		start_button = (Button) findViewById(R.id.multiplayer_start_button);
		start_button_background = (LinearLayout) findViewById(R.id.multiplayer_start_button_background);
		
		//host button elements init
		host_button_background = (Button) findViewById(R.id.multiplayer_host_button_background);
		// The background button shows the status text, and the ring image is laid over it; the
		// ring takes the clicks and spins while work is in progress.
		host_button_background.setBackgroundResource(R.drawable.scale_ring);
		host_button_accessory_back = (ImageView) findViewById(R.id.multiplayer_host_button_accessory_back);
		host_button_accessory_front = (ImageView) findViewById(R.id.multiplayer_host_button_accessory_front);
		host_button_head = (ImageView) findViewById(R.id.multiplayer_host_button_head);
		host_button_lefteye = (ImageView) findViewById(R.id.multiplayer_host_button_lefteye);
		host_button_righteye = (ImageView) findViewById(R.id.multiplayer_host_button_righteye);
		host_button_ring = (ImageView) findViewById(R.id.multiplayer_host_button_ring);
		host_button_ring.setImageResource(R.drawable.scale_ring_2);
		
		//join button elements init
		join_button_background = (Button) findViewById(R.id.multiplayer_join_button_background);
		join_button_background.setBackgroundResource(R.drawable.scale_ring);
		join_button_accessory_back = (ImageView) findViewById(R.id.multiplayer_join_button_accessory_back);
		join_button_accessory_front = (ImageView) findViewById(R.id.multiplayer_join_button_accessory_front);
		join_button_head = (ImageView) findViewById(R.id.multiplayer_join_button_head);
		join_button_lefteye = (ImageView) findViewById(R.id.multiplayer_join_button_lefteye);
		join_button_righteye = (ImageView) findViewById(R.id.multiplayer_join_button_righteye);
		join_button_ring = (ImageView) findViewById(R.id.multiplayer_join_button_ring);
		join_button_ring.setImageResource(R.drawable.scale_ring_2);

		gametype_content = (TextView) findViewById(R.id.multiplayer_gametype_content);
		map_content = (TextView) findViewById(R.id.multiplayer_map_content);
		mapsize_content = (TextView) findViewById(R.id.multiplayer_mapsize_content);
		obstacles_content = (TextView) findViewById(R.id.multiplayer_obstacles_content);
		
		host_button_wrapper = (RelativeLayout) findViewById(R.id.multiplayer_host_button_wrapper);
		join_button_wrapper = (RelativeLayout) findViewById(R.id.multiplayer_join_button_wrapper);
		both_buttons_wrapper = (RelativeLayout) findViewById(R.id.multiplayer_both_buttons_wrapper);

		found_games_layout = (LinearLayout) findViewById(R.id.multiplayer_games_found_layout);
		
		host_button_subscript = (TextView) findViewById(R.id.multiplayer_host_button_subscript);
		join_button_subscript = (TextView) findViewById(R.id.multiplayer_join_button_subscript);
		
		reset_button = (Button) findViewById(R.id.multiplayer_reset_button);
		
		start_button.setTypeface(kingthings_foundation_font);
		host_button_background.setTypeface(kingthings_foundation_font);
		host_button_background.setText("Create Game");
		join_button_background.setTypeface(kingthings_foundation_font);
		join_button_background.setText("Join Game");
		reset_button.setTypeface(kingthings_foundation_font);
		
		// The start button toggles this player's ready state rather than starting the game
		// directly.
		start_button.setOnClickListener(onReady);
		host_button_ring.setOnClickListener(onHost);
		join_button_ring.setOnClickListener(onJoin);
		
		reset_button.setOnClickListener(onReset);
		
		((RelativeLayout.LayoutParams)host_button_wrapper.getLayoutParams()).width = biggerButtonWidth;
		((RelativeLayout.LayoutParams)host_button_wrapper.getLayoutParams()).height = biggerButtonWidth;
		((RelativeLayout.LayoutParams)join_button_wrapper.getLayoutParams()).width = biggerButtonWidth;
		((RelativeLayout.LayoutParams)join_button_wrapper.getLayoutParams()).height = biggerButtonWidth;
		
        // Background and ring fill the whole bigger button square, centred in its wrapper.
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams( biggerButtonWidth, biggerButtonWidth);
        layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
		host_button_background.setLayoutParams(layoutParams5);
		host_button_background.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams( biggerButtonWidth, biggerButtonWidth);
		layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
		host_button_ring.setLayoutParams(layoutParams3);
		
	    RelativeLayout.LayoutParams dragonHeadLayoutParams = new RelativeLayout.LayoutParams( biggerHeadWidth, biggerHeadWidth );
        dragonHeadLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dragonHeadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Lifts the portrait head off the bottom edge by a tenth of its width.
        dragonHeadLayoutParams.bottomMargin = (int) (0.1*biggerHeadWidth);
        host_button_head.setLayoutParams(dragonHeadLayoutParams);
        host_button_head.setScaleType(ScaleType.FIT_XY);
        // Ids 2 and 3 let the eye and accessory rules below refer to the head and to the left eye.
        host_button_head.setId(2);
        
        RelativeLayout.LayoutParams dragonEyeLeftLayoutParams = new RelativeLayout.LayoutParams( biggerEyeWidth, biggerEyeWidth );
        dragonEyeLeftLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, host_button_head.getId());
        dragonEyeLeftLayoutParams.addRule(RelativeLayout.ALIGN_TOP, host_button_head.getId());
        dragonEyeLeftLayoutParams.leftMargin = (int) (0.29 * biggerHeadWidth);
        dragonEyeLeftLayoutParams.topMargin = (int) ((11.0/30.0) * biggerHeadWidth);
        host_button_lefteye.setLayoutParams(dragonEyeLeftLayoutParams);
        host_button_lefteye.setScaleType(ScaleType.FIT_XY);
        host_button_lefteye.setId(3);
        
        RelativeLayout.LayoutParams dragonEyeRightLayoutParams = new RelativeLayout.LayoutParams( biggerEyeWidth, biggerEyeWidth);
        dragonEyeRightLayoutParams.addRule(RelativeLayout.RIGHT_OF, host_button_lefteye.getId());
        dragonEyeRightLayoutParams.addRule(RelativeLayout.ALIGN_TOP, host_button_lefteye.getId());
        dragonEyeRightLayoutParams.leftMargin = (int) ((7.0/60.0) * biggerHeadWidth);
        host_button_righteye.setLayoutParams(dragonEyeRightLayoutParams);
        host_button_righteye.setScaleType(ScaleType.FIT_XY);
        
        // Both accessory layers start at 0 by 0 and stay invisible until the peer's appearance
        // arrives in COMMAND_ONCONNECT, which sets their size and margins.
        RelativeLayout.LayoutParams hbabLayoutParams = new RelativeLayout.LayoutParams(  0, 0);
        hbabLayoutParams.addRule(RelativeLayout.ALIGN_TOP, host_button_head.getId());
        hbabLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, host_button_head.getId());
         host_button_accessory_back.setLayoutParams(hbabLayoutParams);
         host_button_accessory_back.setScaleType(ScaleType.FIT_XY);

         RelativeLayout.LayoutParams habLayoutParams = new RelativeLayout.LayoutParams( 0, 0);
         habLayoutParams.addRule(RelativeLayout.ALIGN_TOP, host_button_head.getId());
         habLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, host_button_head.getId());
         host_button_accessory_front.setLayoutParams(habLayoutParams);
         host_button_accessory_front.setScaleType(ScaleType.FIT_XY);
		
		

		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams( biggerButtonWidth, biggerButtonWidth);
        layoutParams6.addRule(RelativeLayout.CENTER_IN_PARENT);
		join_button_background.setLayoutParams(layoutParams6);
		join_button_background.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams( biggerButtonWidth, biggerButtonWidth);
		layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
		join_button_ring.setLayoutParams(layoutParams4);
		
	    RelativeLayout.LayoutParams jbhLayoutParams = new RelativeLayout.LayoutParams( biggerHeadWidth, biggerHeadWidth );
        jbhLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        jbhLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        jbhLayoutParams.bottomMargin = (int) (0.1*biggerHeadWidth);
        join_button_head.setLayoutParams(jbhLayoutParams);
        join_button_head.setScaleType(ScaleType.FIT_XY);
        join_button_head.setId(2);
        
        RelativeLayout.LayoutParams jbhlsLayoutParams = new RelativeLayout.LayoutParams( biggerEyeWidth, biggerEyeWidth );
        jbhlsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, join_button_head.getId());
        jbhlsLayoutParams.addRule(RelativeLayout.ALIGN_TOP, join_button_head.getId());
        jbhlsLayoutParams.leftMargin = (int) (0.29 * biggerHeadWidth);
        jbhlsLayoutParams.topMargin = (int) ((11.0/30.0) * biggerHeadWidth);
        join_button_lefteye.setLayoutParams(jbhlsLayoutParams);
        join_button_lefteye.setScaleType(ScaleType.FIT_XY);
        join_button_lefteye.setId(3);
        
        RelativeLayout.LayoutParams jbhrsLayoutParams = new RelativeLayout.LayoutParams( biggerEyeWidth, biggerEyeWidth);
        jbhrsLayoutParams.addRule(RelativeLayout.RIGHT_OF, join_button_lefteye.getId());
        jbhrsLayoutParams.addRule(RelativeLayout.ALIGN_TOP, join_button_lefteye.getId());
        jbhrsLayoutParams.leftMargin = (int) ((7.0/60.0) * biggerHeadWidth);
        join_button_righteye.setLayoutParams(jbhrsLayoutParams);
        join_button_righteye.setScaleType(ScaleType.FIT_XY);
        
        RelativeLayout.LayoutParams jbabLayoutParams = new RelativeLayout.LayoutParams( 0, 0);
        jbabLayoutParams.addRule(RelativeLayout.ALIGN_TOP, join_button_head.getId());
        jbabLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, join_button_head.getId());
        join_button_accessory_back.setLayoutParams(jbabLayoutParams);
        join_button_accessory_back.setScaleType(ScaleType.FIT_XY);

        RelativeLayout.LayoutParams jbafLayoutParams = new RelativeLayout.LayoutParams( 0, 0);
        jbafLayoutParams.addRule(RelativeLayout.ALIGN_TOP, join_button_head.getId());
        jbafLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, join_button_head.getId());
        join_button_accessory_front.setLayoutParams(jbafLayoutParams);
        join_button_accessory_front.setScaleType(ScaleType.FIT_XY);


	}
	
	@Override
	public void onPause() {
		// continueMusic is set only by onBackPressed, so going back keeps the music playing, while
		// leaving for any other reason pauses it.
		if (continueMusic == false) {
			MusicPlayer.pause();
		}
		super.onPause();
		
		// Dismissing here keeps the battle results dialog from outliving the window it was shown
		// in.
		if (results_dialog!=null) if (results_dialog.isShowing()) results_dialog.dismiss();
	}
	
	@Override
    public void onResume() {
		
		super.onResume();
		
		// Re-armed on every resume, which lets a new game start after returning from a battle.
		ok_to_start = true;
		
		// Clears this player's ready state and sends it to the peer (and the options, when
		// hosting).
		setReady(false);
		
		//get any information we need from the database
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		// The music and dialog steps run only when the database has a dragon row.
		if(c.moveToFirst()) {

			continueMusic = false;
			if ( dragondb.getSoundEnabled(c) == 1
					) MusicPlayer.start(context, 1);
			
			int conversation_number = dragondb.getMultiplayerConversationNumber(c);
			if (conversation_number != 0) {
			
				// getIdentifier returns 0 when no string array with this name exists; the check
				// skips the dialog in that case.
				int identifier = getResources().getIdentifier("conversation_multiplayer_"+String.valueOf(conversation_number), "array", "com.sollerex.dragon");
				if (identifier !=0) {
					String dialog[] = getResources().getStringArray(identifier);
					Runnable run = new Runnable() {
						@Override
						public void run() {
							dragondb.open();
							Cursor c = dragondb.getAllDragons();
							if(c.moveToFirst()) {
								// After the dialog ends, the stored conversation number is set
								// back to 0, so the conversation is not shown again on the next
								// resume.
								dragondb.updateDragon(dragondb.getRowId(c), "multiplayer_conversation_number", "0");
							}
							c.close();
							dragondb.close();
						}
					};
					MyMightyDragon.showDragonDialog(dialog, context, 0.0, run);
				}
			}
		}
		c.close();
		dragondb.close();
		
		// Re-points the shared service at this instance after a pause, since another screen may
		// have changed its handler.
		if (mBluetoothService!=null) {
			mBluetoothService.setHandler(handler);
		}
		
	}
	
	@Override
	public void onBackPressed() {

		// Tells onDisconnect not to show the "Connection lost" dialog while the activity is
		// closing.
		last_thing_clicked = CLICKED_BACK;
		
		continueMusic = true;
		
	    super.onBackPressed();
	    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
        // Make sure we're not doing discovery anymore
        unregisterReceiver(mReceiver);
        // Stops the shared service and any running scan so that neither keeps working after this
        // screen is gone.
        mBluetoothService.stop();
		mBluetoothAdapter.cancelDiscovery();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.layout.mainmenu, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Items from the shared main menu; any other item is left to the default handling.
        switch(item.getItemId()) {
        case R.id.rate:
            MyMightyDragon.showRate(this);
            break;
        case R.id.help:
            showHelp();
            break;
        case R.id.about:
            MyMightyDragon.showAbout(this);
            break;
        case R.id.options:
            MyMightyDragon.showOptions(this);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
	
	private void showHelp() {
		
		AlertDialog helpDialog = new AlertDialog.Builder(this).setTitle("Help")
        .setMessage("Host: Select host to create a game for others to join. The host has control over the type and details of the game.\n\nJoin: Select join to connect to an already hosted game. Joining players control only personal options, not overall game settings.\n\nTo connect: The joining player will see a list of nearby bluetooth devices. Touch the one with the host player and dragon's name.\n\nTo allow connections: When hosting, your device will be visible to other bluetooth devices for a period of time. When another player tries to connect, you may get a notice. Choose to allow the devices to pair to complete the connection.\n\nTo play: Once the players are connected and game options are chosen, push the ready button at the bottom of the screen. The game will start when all players are ready.")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick (DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        }).create();
        
        helpDialog.show();
	}
	
	
	private OnClickListener onReset = new OnClickListener() {
		@Override
		public void onClick(View v) {
			last_thing_clicked = CLICKED_RESET;
			// Restarts the activity, which clears every lobby state.
			reset();
		}
    };
	
    private OnClickListener onHost = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			last_thing_clicked = CLICKED_HOST;
			
			// Set before the discoverable request, so the scan-mode broadcasts and the spinner act
			// on the host side.
			isHost=true;
			
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVER_DURATION);
			// DISCOVER_DURATION is used as the request code here; onActivityResult starts
			// listening only if the user accepts.
			startActivityForResult(discoverableIntent, DISCOVER_DURATION);
			
		}
	};
    private OnClickListener onJoin = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			last_thing_clicked = CLICKED_JOIN;
			
			isHost=false;
	    	//begin searching
			mBluetoothAdapter.startDiscovery();
			
			// Both rings stay disabled during the scan; ACTION_DISCOVERY_FINISHED makes the join
			// ring clickable again.
			host_button_ring.setClickable(false);
			join_button_ring.setClickable(false);
			join_button_background.setText("Searching Nearby Games");
			startWorkingAnimation();
			
			// Only the first host or join choice plays the transition; after that the layout is
			// already centred.
			if(!initialSelectionMade) {
				Animation toleft = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				toleft.setFillAfter(true);
				host_button_wrapper.startAnimation(toleft);
		        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( (ViewGroup.LayoutParams) join_button_wrapper.getLayoutParams() );
		        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        // Moves the join button to the centre, then a translate starting 2/3 of its own
		        // width to the right slides it from its old spot to the new one.
		        join_button_wrapper.setLayoutParams(layoutParams);
		        Animation toleft2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.666666f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		        toleft2.setDuration(1000);
		        toleft2.setFillAfter(true);
                toleft2.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationEnd(Animation animation) {
                    	// The animation is cleared when it ends, so the view is drawn at its new
                    	// layout position without a lingering transform.
                    	join_button_wrapper.clearAnimation();
                    }
                });
                join_button_wrapper.startAnimation(toleft2);
				initialSelectionMade = true;
			}
		}
	};
	private OnClickListener onDeviceClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//stop listening for devices and show that one is being trying to connect to
			Log.d("MMD", "onDeviceClick " + trying_to_connect_to);
			// Clicks are ignored while a connection attempt is pending; onDisconnect resets the
			// index to -1 when an attempt fails.
			if (trying_to_connect_to==-1) {
				
				last_thing_clicked = CLICKED_GAME;
				
				startWorkingAnimation();
				join_button_background.setText("Connecting...");
				// The clicked wrapper's child index is also its index in deviceList.
				trying_to_connect_to = found_games_layout.indexOfChild(v);
				// Stops discovery before connecting to the chosen host.
				mBluetoothAdapter.cancelDiscovery();
				
				//Attempt to connect to the device
				mBluetoothService.connect(deviceList.get(trying_to_connect_to));
				
				startWorkingAnimation();
				
				// All found games stay unclickable until the attempt ends; onDisconnect re-enables
				// them if it fails.
				for (int i=0; i<found_games_layout.getChildCount(); i++) {
					found_games_layout.getChildAt(i).setClickable(false);
				}
				
				
			
			}
		}
	};
	
	private OnClickListener onWrongVersionClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("MMD", "onWrongVersionClick " + trying_to_connect_to);
			
			//show dragon saying he can't connect because of diff game versions
			
			if (trying_to_connect_to==-1) {
				
				// The dialog is only shown when no connection attempt is pending, the same guard
				// as onDeviceClick.
				MyMightyDragon.showDragonDialog(new String[]{"Can't connect because you have different game versions. Please make sure you're both updated to the latest version."}, context, 0.0);

			}
			
		}
	};
	
	private OnItemSelectedListener onSpinnerChange = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Attached only on the host after connecting, so every change of a game option is
				// sent to the joining player at once.
				if (mBluetoothService!=null) mBluetoothService.write(createGameDetailsUpdateString().getBytes());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}

	};
	
	private OnClickListener onReady = new OnClickListener() {
		@Override
		public void onClick(View v) {
			last_thing_clicked = CLICKED_START;
			// Each press flips the ready state and sends it to the peer.
			setReady(!self_ready_to_play);
		}
	};
	
	private void reset() {
		Intent intent = getIntent();
		// Finishes and relaunches the same intent with animations turned off, so the reset looks
		// like an in-place refresh.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == DISCOVER_DURATION) {
			// A granted discoverable request returns its duration as the result code; a refusal
			// goes to the dialog below.
			if (resultCode == DISCOVER_DURATION) {
				//listen
				startWorkingAnimation();
				// The host waits for an incoming connection; the Handler receives the state change
				// when one arrives.
				mBluetoothService.startListening();
				if(!initialSelectionMade) {
					Animation toleft = AnimationUtils.loadAnimation(context, R.anim.fade_out);
					toleft.setFillAfter(true);
					join_button_wrapper.startAnimation(toleft);
					join_button_ring.setClickable(false);
					host_button_ring.setClickable(false);
					host_button_background.setText("Waiting For Another Player...");
			        // Centres the host button, and the translate from -2/3 of its width slides it
			        // in from its old left-hand position.
			        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( host_button_wrapper.getLayoutParams() );
			        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			        host_button_wrapper.setLayoutParams(layoutParams);
			        Animation toleft2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.666666f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			        toleft2.setDuration(1000);
			        toleft2.setFillAfter(true);
			        toleft2.setAnimationListener(new Animation.AnimationListener() {
			            public void onAnimationStart(Animation animation) {}
			            public void onAnimationRepeat(Animation animation) {}
			            public void onAnimationEnd(Animation animation) {
			            	host_button_wrapper.clearAnimation();
			            }
			        });
			        host_button_wrapper.startAnimation(toleft2);
					initialSelectionMade = true;
				}
				
			} else {
				//message saying that's what you gotta do
				MyMightyDragon.showDragonDialog(new String[]{"People won't be able to find your game if you don't allow your device to be discoverable!"}, context, 0.0);
			}
		} else if (requestCode == MULTIPLAYER_BATTLE_CODE) {
			if (resultCode == RESULT_OK) {
				// The battle can report a sensor failure; then no results dialog is shown and no
				// experience is given.
				if (data.getBooleanExtra("SENSOR_FAILURE", false)) {
					MyMightyDragon.showDragonDialog(new String[]{"Oops, it looks like your device's tilt sensor isn't responding. Rebooting your device will usually make it work again."}, context, 0.0);
				} else {

					results_dialog = new Dialog(this, R.style.scrollDialog);
	                results_dialog.setContentView(R.layout.trainingresultsdialog);
	                
	                DisplayMetrics metrics = new DisplayMetrics();
	                getWindowManager().getDefaultDisplay().getMetrics(metrics);
	                RelativeLayout background = (RelativeLayout)results_dialog.findViewById(R.id.trainingresultsbackground);
	                // The results dialog takes two thirds of the screen width.
	                background.getLayoutParams().width = (int)(0.66 * metrics.widthPixels);

	                TextView scrolltext = (TextView) results_dialog.findViewById(R.id.ResultsText);
	                TextView scrolltitle = (TextView) results_dialog.findViewById(R.id.ResultsTitle);
	                TextView elemental_experience_text[] = {
	                		(TextView) results_dialog.findViewById(R.id.darkexperience),
	                		(TextView) results_dialog.findViewById(R.id.fireexperience),
	                		(TextView) results_dialog.findViewById(R.id.airexperience),
	                		(TextView) results_dialog.findViewById(R.id.lightexperience),
	                		(TextView) results_dialog.findViewById(R.id.iceexperience),
	                		(TextView) results_dialog.findViewById(R.id.earthexperience)
	                };

	                TextView elemental_experience_addition_text[] = {
	    					(TextView)results_dialog.findViewById(R.id.darkexperiencegained),
	    					(TextView)results_dialog.findViewById(R.id.fireexperiencegained),
	    					(TextView)results_dialog.findViewById(R.id.airexperiencegained),
	    					(TextView)results_dialog.findViewById(R.id.lightexperiencegained),
	    					(TextView)results_dialog.findViewById(R.id.iceexperiencegained),
	    					(TextView)results_dialog.findViewById(R.id.earthexperiencegained)
	                };

	                scrolltitle.setTextSize(40);
	                scrolltitle.setTextColor(Color.BLACK);
	                scrolltext.setTextColor(Color.BLACK);
	                scrolltitle.setTypeface(MyMightyDragon.kingthings_foundation_font);
	                scrolltext.setTypeface(MyMightyDragon.kingthings_foundation_font);
	                
	                int raw_experience_gotten = data.getIntExtra("experience", 0);
	                // Experience from one battle is capped at 1000 before it is split across the
	                // elements.
	                if (raw_experience_gotten > 1000) raw_experience_gotten = 1000;
	                int elemental_experience_gotten[] = new int[6];

	    			dragondb.open();
	    			Cursor c = dragondb.getAllDragons();
	    			if (c.moveToFirst()) {

			                double elemental_alignments_raw[] = new double[6];
			                double total_affinity_sum = 0;
	
			                //first, total up sum of all possible channels
			                for (int i=0; i<=5; i++) { //make sure to do 0 through 5
			                	// Only positive affinities count toward the total. For affinities
			                	// 3, 1, 0, 0, 0, 0 the total is 4.
			                	if (dragondb.getElementalAffinity(c, i) > 0) total_affinity_sum += dragondb.getElementalAffinity(c, i);
			                }

			                //then go through and calculate figure for each channel the dragon's aligned with
			                for (int i=0; i<=5; i++) {
			                	// With no positive affinity, each of the six elements gets 1/12 of
			                	// the experience, so 1000 gives each 83.
			                	if (total_affinity_sum==0) elemental_alignments_raw[i] = 1.0/12;
			                	else elemental_alignments_raw[i] = (double) dragondb.getElementalAffinity(c, i) / (double) total_affinity_sum;
	
			                	//at this point, set the elemental experience text in the dialog
			                	elemental_experience_text[i].setText(String.valueOf(dragondb.getElementalExperience(c, i)));
	
			                	if (elemental_alignments_raw[i] > 0) {
				                	// Share of the capped experience by affinity fraction: with
				                	// the affinities above and 800 experience, the first element
				                	// gets 600 and the second 200. Elements with zero or negative
				                	// affinity get nothing and an empty gain text.
				                	elemental_experience_gotten[i] = (int) ((double)raw_experience_gotten * elemental_alignments_raw[i]);
				                	// Column i+13 stores element i's experience; the new total is
				                	// capped at 9999.
				                	dragondb.updateDragon(dragondb.getRowId(c), i+13, String.valueOf( Math.min(dragondb.getElementalExperience(c, i)+elemental_experience_gotten[i], 9999) ) );
				                	elemental_experience_addition_text[i].setText("+"+String.valueOf(elemental_experience_gotten[i]));
				                	elemental_experience_addition_text[i].setTextColor(Color.argb(255, 0, 165, 0));
			                	} else {
			                		elemental_experience_addition_text[i].setText("");
			                	}

			                }

			                String dragon_talk[] = {""};
			                // Picks one of three win or loss lines at random.
			                int response = randomgenerator.nextInt(3);
			                Runnable run = null;

			                // A disconnect is checked before victory; its dialog ends by resetting
			                // the lobby.
			                if (data.getBooleanExtra("disconnected", false)) {
			                	scrolltitle.setText("Disconnected");
			                	scrolltitle.setTextColor(Color.RED);
			                	dragon_talk = new String[]{"It's too bad we lost the connection. I was having fun!"};
			                	
			                	run = new Runnable() {
			    					@Override
			    					public void run() {
			    						reset();
			    					}
			    				};
			                	
			                } else if (data.getBooleanExtra("victory", false)) {
			                	scrolltitle.setText("Victory!");
			                	scrolltitle.setTextColor(Color.YELLOW);
			                	switch (response) {
			                	case 0: dragon_talk = new String[]{"We sure showed them a thing or two!"}; break;
			                	case 1: dragon_talk = new String[]{"What a great battle!"}; break;
			                	case 2: dragon_talk = new String[]{"We've won this time, but we should always remember not to underestimate our foes!"}; break;
			                	}

			                } else {
			                	scrolltitle.setText("Defeat");
			                	scrolltitle.setTextColor(Color.RED);
			                	switch (response) {
			                	case 0: dragon_talk = new String[]{"Even if we don't always win, playing with friends is fun!"}; break;
			                	case 1: dragon_talk = new String[]{"Your friend is pretty strong, huh? We'll have to try hard to be just as good!"}; break;
			                	case 2: dragon_talk = new String[]{"Have you tried asking your friend for battle tips? They might teach you something you didn't know!"}; break;
			                	}
			                	
			                }

			                final String [] dragon_talk_final = dragon_talk;

		                	String string="";
		                	
		                	// Battle time is rounded to whole seconds for display.
		                	string += ("Battle duration: " + (int)Math.round( (double)data.getDoubleExtra("duration", 0) ) + " seconds,  Enemies defeated: " + data.getIntExtra("kills", 0) + "\n");

		                	string+=("\nI earned experience in the elements I'm aligned with:");
				
			                scrolltext.setText(string);
			        
			                
			                Button scrollbutton1 = (Button) results_dialog.findViewById(R.id.resultsdialogbutton1);
			                scrollbutton1.setBackgroundResource(R.drawable.bronze_button);
			                // Final copies let the button's listener use the chosen lines and the
			                // reset runnable, which may be null.
			                final Runnable runnable = run; 
			                scrollbutton1.setOnClickListener(new View.OnClickListener() {
			        			public void onClick(View v) {
			        				results_dialog.dismiss();
			        				MyMightyDragon.showDragonDialog(dragon_talk_final, context, 0.0, runnable);
			        			}
			        		});
			        		
			                
			                // The dialog can only be closed with its button, which then shows the
			                // dragon's lines.
			                results_dialog.setCancelable(false);
			                results_dialog.show();

	    			}
	                c.close();
	                dragondb.close();
					
				}
			}
		}

	}
	
	private String createGameDetailsUpdateString() {
		// Format is "98;type;map;size;obstacles;", for example "98;0;2;1;0;", each value a spinner
		// position, read back in the same order by COMMAND_UPDATE_OPTIONS.
		return COMMAND_UPDATE_OPTIONS +";"+gametype_spinner.getSelectedItemPosition() + ";" + map_spinner.getSelectedItemPosition() + ";"
				+map_size_spinner.getSelectedItemPosition() + ";"
				+obstacles_spinner.getSelectedItemPosition() + ";";
	}
	
	private void onInitialConnection() {
		// Runs once the Bluetooth link is up: sends this player's dragon profile, then switches
		// the screen to the game-details view.
		stopWorkingAnimation();
		
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		
		// These locals hide the fields of the same names; the fields hold the peer's data, and
		// these hold this player's data to send.
		int[] colors = MyMightyDragon.getDragonColors(context);
		int[] actives = dragondb.getActiveAbilities(c);
		int[] passives = dragondb.getPassiveAbilities(c);
		int[] equipped_items = dragondb.getEquippedItems(c);
		String appearanceString = "";
		boolean swellOn=false;
		
		DBAdapter itemdb = new DBAdapter(context);
		itemdb.open();
		Cursor itemCursor = itemdb.getAllFood();
		
		//check for swell item equipped
		if (!(equipped_items.length<=0) && !(equipped_items[0]==-1)) {
			// The first equipped item value is used as a row position in the food table; if that
			// row's name is "Swell", the flag below changes one ability sent.
			itemCursor.moveToPosition(equipped_items[0]);
			if (itemdb.getName(itemCursor).equals("Swell")) {
				swellOn=true;
			}
		}
		itemCursor.close();
		itemdb.close();
		//Check appearance engines
		if (dragondb.getAppearanceSetting(c) == 1) {
			// When the custom appearance setting is 1, the stored slot items are sent; otherwise
			// defaults are derived from the affinities and passive abilities.
			appearanceString = dragondb.getAppearanceSlotItems(c);
		} else {
			for (AppearanceItem item : Dragon.getDefaultAppearanceItems(dragondb.getAllElementalAffinity(c), dragondb.getPassiveAbilities(c))){
		    	// Writes "SLOT,ITEM," pairs, the same text the receiving side passes to
		    	// CustomizeAppearanceActivity.getAppearanceItem.
		    	appearanceString += item.slot.name()+","+item.name()+",";
		    }
		}
		
		// Message layout: 96, owner, dragon name, three colour values, appearance text, active
		// count, actives, passive count, passives, each ended by ';'. The count fields let the
		// receiver size its arrays.
		String commands = ""+COMMAND_ONCONNECT+";"+dragondb.getOwner(c)+";"+dragondb.getName(c)+";"+colors[0]+";"+colors[1]+";"+colors[2]+";"+appearanceString+";";
		
		commands += actives.length+";";
		for (int i : actives) {
			// With Swell equipped, active ability 84 is sent as 114, and every other id is sent
			// unchanged.
			if (i==84 && swellOn) {
				commands += 114 + ";";
			} else {
				commands += i + ";";
			}
		}
		commands += passives.length+";";
		for (int i : passives) commands+= i + ";";
		
		mBluetoothService.write(commands.getBytes());

		c.close();
		dragondb.close();
		
		
		// Brings the portraits above the other views and moves them to the top of the screen.
		both_buttons_wrapper.bringToFront();

		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams( both_buttons_wrapper.getLayoutParams() );
		layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		both_buttons_wrapper.setLayoutParams(layoutParams5);
		// Starts 30% of the parent's height lower and slides up to the new top position.
		Animation up = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0.0f);
        up.setDuration(1000);
        up.setFillAfter(true);
        up.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
            	both_buttons_wrapper.clearAnimation();
            }
        });
        both_buttons_wrapper.startAnimation(up);
		
		game_details_layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
		game_details_layout.setVisibility(View.VISIBLE);
		start_button_background.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
		start_button_background.setVisibility(View.VISIBLE);

		if(isHost) {
			//send game details so other player has them
			mBluetoothService.write(createGameDetailsUpdateString().getBytes());
			
			host_button_background.setText("");
			Animation fadein = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			fadein.setFillAfter(true);
			host_button_wrapper.startAnimation(fadein);

			// Only the host's spinners send updates; the joining player never gets these
			// listeners.
			gametype_spinner.setOnItemSelectedListener(onSpinnerChange);
			map_spinner.setOnItemSelectedListener(onSpinnerChange);
			map_size_spinner.setOnItemSelectedListener(onSpinnerChange);
			obstacles_spinner.setOnItemSelectedListener(onSpinnerChange);
			
		} else {
			join_button_background.setText("");
			Animation fadein = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			fadein.setFillAfter(true);
			join_button_wrapper.startAnimation(fadein);
			
			Animation fadeout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			fadeout.setFillAfter(true);
			found_games_layout.startAnimation(fadeout);
			
			// The joining player sees the options as read-only text, which COMMAND_UPDATE_OPTIONS
			// fills in.
			gametype_spinner.setVisibility(View.GONE);
			map_spinner.setVisibility(View.GONE);
			map_size_spinner.setVisibility(View.GONE);
			obstacles_spinner.setVisibility(View.GONE);
			gametype_content.setVisibility(View.VISIBLE);
			map_content.setVisibility(View.VISIBLE);
			mapsize_content.setVisibility(View.VISIBLE);
			obstacles_content.setVisibility(View.VISIBLE);
		}
		// Set last, after the profile and options have been sent; onDisconnect reads it to choose
		// between a retry and a reset.
		connected=true;
	}
	
	private void onDisconnect() {
		
		Log.d("MMD", "Multimenu onDisconnect");
		// The peer's ready state and names are cleared for any disconnect.
		other_ready_to_play=false;
		playerName = "";
		dragonName = "";
		
		// Not yet connected means a failed attempt or a host whose listening ended; the lobby
		// stays as it is and the user is offered a retry.
		if (!connected) {
			stopWorkingAnimation();
			if (trying_to_connect_to != -1) {
				trying_to_connect_to=-1;
			}
			for (int i=0; i<found_games_layout.getChildCount(); i++) {
				found_games_layout.getChildAt(i).setClickable(true);
			}
			// After a reset click the activity is being restarted, so no retry text is set.
			if (last_thing_clicked != CLICKED_RESET) {
				if (isHost) {

					host_button_background.setText("Not Connected - Offer Game Again?");
					clearHostButton();
					host_button_ring.setClickable(true);

				} else {
					join_button_background.setText("Not Connected. Click to Refresh Game Search.");
					clearJoinButton();
					join_button_ring.setClickable(true);
				}
			}
		} else {
			// A drop during a game setup shows a dialog and then resets the lobby; after a back
			// press no dialog is shown.
			connected=false;
			if (last_thing_clicked != CLICKED_BACK) MyMightyDragon.showDragonDialog(new String[]{"Connection lost."}, context, 0.0, new Runnable() {
				@Override
				public void run() {
					Log.d("MMD", "onDisconnect runnable");
					reset();
				}
			});
		}
	}
	
	private void setReady(boolean ready) {
		
		this.self_ready_to_play = ready;
		
		if(self_ready_to_play == true) {
			start_button.setText("Waiting...");
		} else {
			start_button.setText("Start!");
		}
		
		// The host sends its options together with its ready state, so the peer starts from the
		// same settings.
		if (isHost) mBluetoothService.write(createGameDetailsUpdateString().getBytes());
		// Sent as "97;true;" or "97;false;"; COMMAND_UPDATE_READY parses it back with
		// Boolean.valueOf.
		mBluetoothService.write((COMMAND_UPDATE_READY+";"+self_ready_to_play+";").getBytes());
		
	}
	
	//parses commands into the component command data
	protected String parseNextValue(String commands) {

		// Moves the cursor past the previous ';' and reads up to the next one. For "97;true;": the
		// first call returns "97" (0 to 2), the second "true" (3 to 7). With no ';' left, indexOf
		// gives -1, and substring throws StringIndexOutOfBoundsException, which
		// executeCommandString catches.
		sIndex[0]=sIndex[1]+1;
		sIndex[1]=commands.indexOf(";", sIndex[0]);

		return commands.substring(sIndex[0], sIndex[1]);

	}

	//parses a count of following values; it can be at most the number of characters left in the command string
	private int parseElementCount(String commands) {
		int count = Integer.valueOf(parseNextValue(commands));
		// Every element needs at least its ';', so a count larger than the characters left cannot
		// be valid; rejecting it keeps a bad count from allocating a huge array.
		if (count < 0 || count > commands.length() - sIndex[1]) {
			throw new NumberFormatException("Invalid element count: " + count);
		}
		return count;
	}

	//checks to see if more commands incoming after parse, and executes them if so
	protected boolean checkForAppendedCommands(String commands) {

		// If another ';' follows the current field, the rest is run as a new command. The
		// recursive call resets sIndex, so this must be the last step of each case.
		if (commands.indexOf(";", sIndex[1]+1) > 0) {
			executeCommandString( commands.substring(sIndex[1]+1, commands.length() ) );
			return true;
		} else {
			return false;
		}

	}
	
	private void executeCommandString(String commands) {

		//start at -1 for first parse
		sIndex[0] = -1;
		sIndex[1] = -1;

		// A malformed message is logged and dropped here; values already set by earlier fields are
		// kept.
		try {

			// Parsed through Double, so "97" and "97.0" both select the same command. Types not
			// listed below are ignored, along with any commands appended after them.
			int command_type = (int) Double.valueOf( parseNextValue(commands) ).intValue();
			
			switch (command_type) {
			
				case COMMAND_ONCONNECT:{
					
					// Fields are read in the order onInitialConnection writes them.
					playerName = parseNextValue(commands);
					dragonName = parseNextValue(commands);
					colors = new int[3];
					colors[0] = Integer.valueOf(parseNextValue(commands));
					colors[1] = Integer.valueOf(parseNextValue(commands));
					colors[2] = Integer.valueOf(parseNextValue(commands));	
					
					String appearanceString = parseNextValue(commands);

					// The counts are checked against the remaining length before the arrays are
					// made.
					int numberOfActiveAbilities = parseElementCount(commands);
					actives = new int[numberOfActiveAbilities];
					for (int i=0; i<numberOfActiveAbilities; i++) {
						actives[i] = (int) Integer.valueOf(parseNextValue(commands));
					}
					int numberOfPassiveAbilities = parseElementCount(commands);
					passives = new int[numberOfPassiveAbilities];
					for (int i=0; i<numberOfPassiveAbilities; i++) {
						passives[i] = (int) Integer.valueOf(parseNextValue(commands));
					}
					
					AppearanceItem body = CustomizeAppearanceActivity.getAppearanceItem(appearanceString, AppearanceSlot.BATTLE_BODY);
					AppearanceItem wings = CustomizeAppearanceActivity.getAppearanceItem(appearanceString, AppearanceSlot.BATTLE_WINGS);
					// Body texture, then the two wing textures, passed to the battle as
					// Multiplayer_Other_Textures.
					textures = new int[] {body.bodyType().textureNumber, wings.wingType().textureNumbers[0], wings.wingType().textureNumbers[1]};
					
					AppearanceItem head = CustomizeAppearanceActivity.getAppearanceItem(appearanceString, AppearanceSlot.PORTRAIT_HEAD);
					AppearanceItem eyes = CustomizeAppearanceActivity.getAppearanceItem(appearanceString, AppearanceSlot.PORTRAIT_EYES);
					AppearanceItem accessory = CustomizeAppearanceActivity.getAppearanceItem(appearanceString, AppearanceSlot.PORTRAIT_ACCESSORY);
					
					
					// The peer is shown in the portrait of this player's role: the host's portrait
					// shows the joiner, and the join portrait shows the host.
					if(isHost) {
						((RelativeLayout.LayoutParams)host_button_accessory_back.getLayoutParams()).width = (int) (biggerHeadWidth*accessory.proportionOfHeadWidthBack);
						((RelativeLayout.LayoutParams)host_button_accessory_back.getLayoutParams()).height = (int) (biggerHeadWidth*accessory.proportionOfHeadHeightBack);
						((RelativeLayout.LayoutParams)host_button_accessory_back.getLayoutParams()).leftMargin = (int) (biggerHeadWidth*accessory.xOffsetProportionBack);
						((RelativeLayout.LayoutParams)host_button_accessory_back.getLayoutParams()).topMargin = (int) (biggerHeadWidth*accessory.yOffsetProportionBack);
						host_button_accessory_back.setImageResource(accessory.drawableIDs()[1]);
						
						host_button_head.setImageResource(head.drawableIDs()[0]);
						host_button_head.setColorFilter(Color.argb(255, colors[0], colors[1], colors[2]), PorterDuff.Mode.MULTIPLY);
						
						host_button_lefteye.setImageResource(eyes.drawableIDs()[0]);
						host_button_righteye.setImageResource(eyes.drawableIDs()[1]);

						host_button_accessory_front.setImageResource(accessory.drawableIDs()[0]);
						((RelativeLayout.LayoutParams)host_button_accessory_front.getLayoutParams()).width = (int) (biggerHeadWidth*accessory.proportionOfHeadWidth);
						((RelativeLayout.LayoutParams)host_button_accessory_front.getLayoutParams()).height = (int) (biggerHeadWidth*accessory.proportionOfHeadHeight);
						((RelativeLayout.LayoutParams)host_button_accessory_front.getLayoutParams()).leftMargin = (int) (biggerHeadWidth*accessory.xOffsetProportion);
						((RelativeLayout.LayoutParams)host_button_accessory_front.getLayoutParams()).topMargin = (int) (biggerHeadWidth*accessory.yOffsetProportion);
				        
						host_button_subscript.setText(playerName + " & " + dragonName);
					} else {
						
						((RelativeLayout.LayoutParams)join_button_accessory_back.getLayoutParams()).width = (int) (biggerHeadWidth*accessory.proportionOfHeadWidthBack);
						((RelativeLayout.LayoutParams)join_button_accessory_back.getLayoutParams()).height = (int) (biggerHeadWidth*accessory.proportionOfHeadHeightBack);
						((RelativeLayout.LayoutParams)join_button_accessory_back.getLayoutParams()).leftMargin = (int) (biggerHeadWidth*accessory.xOffsetProportionBack);
						((RelativeLayout.LayoutParams)join_button_accessory_back.getLayoutParams()).topMargin = (int) (biggerHeadWidth*accessory.yOffsetProportionBack);						
						join_button_accessory_back.setImageResource(accessory.drawableIDs()[1]);
						
						join_button_head.setImageResource(head.drawableIDs()[0]);
						join_button_head.setColorFilter(Color.argb(255, colors[0], colors[1], colors[2]), PorterDuff.Mode.MULTIPLY);
						
						join_button_lefteye.setImageResource(eyes.drawableIDs()[0]);
						join_button_righteye.setImageResource(eyes.drawableIDs()[1]);
						
						join_button_accessory_front.setImageResource(accessory.drawableIDs()[0]);
						((RelativeLayout.LayoutParams)join_button_accessory_front.getLayoutParams()).width = (int) (biggerHeadWidth*accessory.proportionOfHeadWidth);
						((RelativeLayout.LayoutParams)join_button_accessory_front.getLayoutParams()).height = (int) (biggerHeadWidth*accessory.proportionOfHeadHeight);
						((RelativeLayout.LayoutParams)join_button_accessory_front.getLayoutParams()).leftMargin = (int) (biggerHeadWidth*accessory.xOffsetProportion);
						((RelativeLayout.LayoutParams)join_button_accessory_front.getLayoutParams()).topMargin = (int) (biggerHeadWidth*accessory.yOffsetProportion);
				        
						join_button_subscript.setText(playerName + " & " + dragonName);
					}
					
					// Runs any command sent in the same message.
					checkForAppendedCommands(commands);
					
					break;
				}
				case COMMAND_UPDATE_READY:{
					
					other_ready_to_play = Boolean.valueOf( parseNextValue(commands) );
					// Whichever side sees both ready states starts the game and sends
					// COMMAND_START_GAME, so the other side starts too; ok_to_start stops a second
					// start if both sides get there.
					if (other_ready_to_play && self_ready_to_play) {
						startGame();
						mBluetoothService.write((""+COMMAND_START_GAME+";").getBytes());
					}
					
					checkForAppendedCommands(commands);
					
					break;
				}
				case COMMAND_UPDATE_OPTIONS:{
					
					
					// setSelection with animate false updates the joining player's spinners, whose
					// text is copied into the read-only labels.
					gametype_spinner.setSelection( Integer.valueOf( parseNextValue(commands) ), false );
					gametype_content.setText( (String) gametype_spinner.getSelectedItem() );

					map_spinner.setSelection( Integer.valueOf( parseNextValue(commands) ), false );
					map_content.setText( (String) map_spinner.getSelectedItem() );

					map_size_spinner.setSelection( Integer.valueOf( parseNextValue(commands) ), false );
					mapsize_content.setText( (String) map_size_spinner.getSelectedItem() );

					obstacles_spinner.setSelection( Integer.valueOf( parseNextValue(commands) ), false );
					obstacles_content.setText( (String) obstacles_spinner.getSelectedItem() );

					
					checkForAppendedCommands(commands);
					
					break;
				}
				case COMMAND_START_GAME:{
					
					// Started at the peer's request; the ok_to_start guard ignores it if the game
					// has already begun.
					startGame();
					
					checkForAppendedCommands(commands);
					
					break;
				}
			}
			
		} catch (StringIndexOutOfBoundsException e) {
			
			Log.d("MMD", "String index out of bounds in received menu command");
			
		} catch (NumberFormatException e) {
			Log.d("MMD", "Numberformatexception when interpreting command");
			e.printStackTrace();
		}

	}
	
	private void clearHostButton() {
		// Image resource 0 empties each layer of the portrait after a failed connection.
		host_button_accessory_back.setImageResource(0);
		host_button_head.setImageResource(0);
		host_button_lefteye.setImageResource(0);
		host_button_righteye.setImageResource(0);
		host_button_accessory_front.setImageResource(0);
	}

	private void clearJoinButton() {
		join_button_accessory_back.setImageResource(0);
		join_button_head.setImageResource(0);
		join_button_lefteye.setImageResource(0);
		join_button_righteye.setImageResource(0);
		join_button_accessory_front.setImageResource(0);
	}
	
	private void startGame() {
		
		// Cleared at once, so a second COMMAND_START_GAME or READY match before the battle opens
		// has no effect.
		if (ok_to_start) {
			
			ok_to_start=false;

			//GET SOUND SETTING
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			c.moveToFirst();
			int sound_enabled = dragondb.getSoundEnabled(c);
			c.close();
			dragondb.close();
			
			Intent i = new Intent(context, BattleActivity.class);
			i.putExtra("com.sollerex.dragon.adventureMode", false);
			i.putExtra("SOUND_ENABLED", sound_enabled);
			i.putExtra("Bluetooth_Multiplayer", true);
			// The battle gets this player's role, the four option positions, and the peer's
			// abilities and textures from its ONCONNECT message.
			i.putExtra("IsHost", isHost);

			i.putExtra("Multiplayer_Mode", gametype_spinner.getSelectedItemPosition());
			i.putExtra("Multiplayer_Map", map_spinner.getSelectedItemPosition());
			i.putExtra("Multiplayer_Map_Size", map_size_spinner.getSelectedItemPosition());
			i.putExtra("Multiplayer_Obstacles", obstacles_spinner.getSelectedItemPosition());
			i.putExtra("Multiplayer_Other_Actives", actives);
			i.putExtra("Multiplayer_Other_Passives", passives);
			i.putExtra("Multiplayer_Other_Textures", textures);

			// The result comes back to onActivityResult under MULTIPLAYER_BATTLE_CODE.
			startActivityForResult(i, MULTIPLAYER_BATTLE_CODE);
			
		}
		
	}
	
	private void startWorkingAnimation() {
		   // Spins the ring on the side that isHost selects; before any host choice, isHost is
		   // false, so the join ring spins.
		   working_animation = AnimationUtils.loadAnimation(this, R.anim.spin_wheel);
		   if (isHost) host_button_ring.startAnimation(working_animation);
		   else join_button_ring.startAnimation(working_animation);
	}
	
	private void stopWorkingAnimation() {
		   // Must see the same isHost value as the start call to clear the ring that is actually
		   // spinning.
		   if (isHost) host_button_ring.clearAnimation();
		   else join_button_ring.clearAnimation();
	}
	
}
