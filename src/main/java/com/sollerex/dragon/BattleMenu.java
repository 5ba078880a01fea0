/*
 * Shows the battle hub screen: seven image buttons, sized from the screen width, send every tap to
 * one shared listener that pulses the button, reads the first dragon row, shows a dragon dialog
 * and then starts a battle, an ability screen or the multiplayer menu. Battles are started for a
 * result, and onActivityResult turns the returned extras into element experience, stats, adventure
 * progress, treasure and items, written back through DragonDBAdapter and DBAdapter, then shows a
 * results dialog. The opening flag blocks repeated taps until onPause clears it. continueMusic
 * tells onPause whether to leave the music running. Database work follows an open, read the first
 * dragon row, close pattern.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Activity whose buttons all share the onBattle listener; battle outcomes come back through
 * onActivityResult, keyed by the request codes below.
 */
public class BattleMenu extends Activity 
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a quick
	 * battle, adventure, Bluetooth enable request and challenge apart, so the four values must
	 * stay distinct.
	 */
	private static int RANDOM_BATTLE_CODE = 0;
	private static int ADVENTURE_BATTLE_CODE = 1;
	private static int REQUEST_ENABLE_BT = 2;
	private static int CHALLENGE_BATTLE_CODE = 3;

	private ImageButton learn_button;
	private ImageButton equip_button;
	private ImageButton adventure_button;
	private ImageButton adventure_replay_button;
	private ImageButton practice_battle_button;
	private ImageButton multiplayer_button;
	private ImageButton challenge_button;
	private Dialog results_dialog;
	private Dialog replay_dialog;

	private BluetoothAdapter mBluetoothAdapter;

	private Context context;
	private Resources res;
	private Animation pulseAnimation;
	private Handler handler;

	/**
	 * Set when a button starts opening another screen and checked by every button branch and by
	 * onBackPressed, so a second tap or a back press during the dialog and transition does
	 * nothing; onPause resets it.
	 */
	private boolean opening = false;
	/**
	 * When true, onPause leaves the music playing, for moves to other screens of the game;
	 * onResume resets it to false once a dragon row is found.
	 */
	private boolean continueMusic;
	private Random randomgenerator;
	private DragonDBAdapter dragondb;

	/**
	 * Lookup table for enterMultiplayerMenu: each colour value is divided by 10 and clamped to
	 * index 0..25, and the character at that index becomes one letter of the Bluetooth name.
	 */
	public static final String[] COLORCODE = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f", "g", "h", "i",
			"j", "k", "l", "m", "n", "o", "p", "q" };


	/**
	 * Loads the layout, keeps the screen on, and replaces the layout parameters of the buttons and
	 * arrows with sizes derived from the display width, then attaches onBattle to every button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battlemenu);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_onclick);
		
		handler = new Handler();
		
		// Create the database
		dragondb = new DragonDBAdapter(this);
		randomgenerator = new Random();
		
		context = this;
		
		res = getResources();
		
		//Set up ui hooks
		int button_width = dm.widthPixels / 4;
		learn_button = (ImageButton) findViewById(R.id.learn_abilities_icon);
		equip_button = (ImageButton) findViewById(R.id.equip_abilities_icon);
		adventure_button = (ImageButton) findViewById(R.id.adventure_icon);
		practice_battle_button = (ImageButton) findViewById(R.id.practice_battle_icon);
		multiplayer_button = (ImageButton) findViewById(R.id.multiplayer_icon);
		adventure_replay_button = (ImageButton) findViewById(R.id.adventure_replay);
		challenge_button = (ImageButton) findViewById(R.id.challenge_button);

		ImageView arrow_1 = (ImageView) findViewById(R.id.arrow_1);
		ImageView arrow_2 = (ImageView) findViewById(R.id.arrow_2);
		// Every size below is a fraction of button_width, a quarter of the screen width; for an
		// 800 pixel wide screen the buttons are 200 pixels, this arrow is 66 pixels with a -25
		// pixel margin, and the second arrow is 200 pixels with a -33 pixel margin after integer
		// division.
		RelativeLayout.LayoutParams arrow_1_params = new RelativeLayout.LayoutParams(
				button_width / 3, button_width / 3);
		arrow_1_params.addRule(RelativeLayout.RIGHT_OF, R.id.learn_abilities_icon);
		arrow_1_params.addRule(RelativeLayout.CENTER_VERTICAL);
		arrow_1_params.leftMargin = -button_width / 8;

		RelativeLayout.LayoutParams arrow_2_params = new RelativeLayout.LayoutParams(
				button_width, button_width);
		arrow_2_params.addRule(RelativeLayout.RIGHT_OF, R.id.equip_abilities_icon);
		arrow_2_params.addRule(RelativeLayout.CENTER_VERTICAL);
		arrow_2_params.leftMargin = -button_width / 6;
		
		//Create layout parameters programmatically
		//so that each element is sized proportionally to the screen
		//width of each device
		
		//Layout for all of the top row buttons
		RelativeLayout.LayoutParams learn_params = new RelativeLayout.LayoutParams(button_width, button_width);
		// The top row places learn on the left edge, equip right of learn with a one-eighth gap,
		// and adventure on the right edge, all centred vertically.
		learn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		learn_params.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams equip_params = new RelativeLayout.LayoutParams(button_width, button_width);
		equip_params.addRule(RelativeLayout.RIGHT_OF, R.id.learn_abilities_icon);
		equip_params.addRule(RelativeLayout.CENTER_VERTICAL);
		equip_params.leftMargin = button_width / 8;
		RelativeLayout.LayoutParams adventure_params = new RelativeLayout.LayoutParams(button_width, button_width);
		adventure_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adventure_params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		//Layout for all of the bottom row buttons
		RelativeLayout.LayoutParams practice_params = new RelativeLayout.LayoutParams(button_width, button_width);
		// Both bottom-row buttons are shifted by 19/8 of a button width; at 200 pixels that is
		// 3800 / 8 = 475 pixels, with practice pinned to the top and multiplayer to the bottom of
		// the parent.
		practice_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		practice_params.leftMargin = (button_width * 19) / 8;
		RelativeLayout.LayoutParams multiplayer_params = new RelativeLayout.LayoutParams(button_width, button_width);
		multiplayer_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		multiplayer_params.leftMargin = (button_width * 19) / 8;
		
		//Layout for the adventure replay button
		RelativeLayout.LayoutParams adventure_replay_params = new RelativeLayout.LayoutParams(button_width / 2, button_width / 2);
		// The half-size replay button is aligned to the adventure icon's bottom-left corner and
		// then pushed half a button width up and right, so it overlaps that icon; the challenge
		// button does the same against the practice icon.
		adventure_replay_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.adventure_icon);
		adventure_replay_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.adventure_icon);
		adventure_replay_params.bottomMargin = button_width / 2;
		adventure_replay_params.leftMargin = button_width / 2;
		
		//Layout for the challenge button
		RelativeLayout.LayoutParams challenge_params = new RelativeLayout.LayoutParams(button_width / 2, button_width / 2);
		challenge_params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.practice_battle_icon);
		challenge_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.practice_battle_icon);
		challenge_params.bottomMargin = button_width / 2;
		challenge_params.leftMargin = button_width / 2;
		
		//Assign the layouts to all the buttons
		learn_button.setLayoutParams(learn_params);
		// FIT_XY stretches each image to the square parameters above, and removing the background
		// leaves only the image visible.
		learn_button.setScaleType(ScaleType.FIT_XY);
		learn_button.setBackgroundDrawable(null);
		equip_button.setLayoutParams(equip_params);
		equip_button.setScaleType(ScaleType.FIT_XY);
		equip_button.setBackgroundDrawable(null);
		adventure_button.setLayoutParams(adventure_params);
		adventure_button.setScaleType(ScaleType.FIT_XY);
		adventure_button.setBackgroundDrawable(null);
		adventure_replay_button.setLayoutParams(adventure_replay_params);
		adventure_replay_button.setScaleType(ScaleType.FIT_XY);
		adventure_replay_button.setBackgroundDrawable(null);
		practice_battle_button.setLayoutParams(practice_params);
		practice_battle_button.setScaleType(ScaleType.FIT_XY);
		practice_battle_button.setBackgroundDrawable(null);
		challenge_button.setLayoutParams(challenge_params);
		challenge_button.setScaleType(ScaleType.FIT_XY);
		challenge_button.setBackgroundDrawable(null);
		multiplayer_button.setLayoutParams(multiplayer_params);
		multiplayer_button.setScaleType(ScaleType.FIT_XY);
		multiplayer_button.setBackgroundDrawable(null);

		arrow_1.setLayoutParams(arrow_1_params);
		arrow_2.setLayoutParams(arrow_2_params);

		//Assign the battle click listener to all of the buttons
		practice_battle_button.setOnClickListener(onBattle);
		// One listener serves all seven buttons; onBattle tells them apart by comparing the
		// clicked view with each field.
		challenge_button.setOnClickListener(onBattle);
		learn_button.setOnClickListener(onBattle);
		equip_button.setOnClickListener(onBattle);
		adventure_button.setOnClickListener(onBattle);
		adventure_replay_button.setOnClickListener(onBattle);
		multiplayer_button.setOnClickListener(onBattle);
	}


	/**
	 * Ignored while a button is opening another screen; otherwise the music is kept playing, the
	 * slide-out transition is applied and the activity finishes.
	 */
	@Override
	public void onBackPressed() 
	{
		if(!opening)
		{
			continueMusic = true;
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		}
	}
	
	/**
	 * Pauses the music unless a move within the game set continueMusic, and re-enables the buttons
	 * for when the user comes back.
	 */
	@Override
	public void onPause()
	{	
		if(!continueMusic)
		{
			MusicPlayer.pause();
		}
		
		super.onPause();
		// Clearing opening here is what makes the buttons usable again after a battle or
		// sub-screen, since most button branches leave it set after launching.
		opening = false;
		
		// Any open results or replay dialog is dismissed, so leaving the screen throws away its
		// contents rather than leaving it showing.
		if(results_dialog != null)
		{
			results_dialog.dismiss();
		}
		
		if(replay_dialog != null)
		{
			replay_dialog.dismiss();
		}
	}

	/**
	 * Releases the drawables under the background view before the activity is torn down, then asks
	 * the runtime for a garbage collection.
	 */
	@Override
	public void onDestroy()
	{
		// Destroy the background Drawables to free up resources
		
		MyMightyDragon.unbindDrawables(findViewById(R.id.battle_menu_background));
		
		super.onDestroy();
		
		System.gc();
	}

	/**
	 * Re-reads the dragon row each time the screen comes to the front: it restarts the music if
	 * sound is enabled, shows or hides the replay and challenge buttons, and plays any pending
	 * battle conversation once.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		Cursor c;
		
		// Open Dragon DB
		dragondb.open();
		c = dragondb.getAllDragons();
		// All of the setup below needs a dragon row; with no row the screen keeps its current
		// button visibility, plays no music and leaves continueMusic unchanged.
		if(c.moveToFirst())
		{
			continueMusic = false;
			// Activate Music
			if(dragondb.getSoundEnabled(c) == 1)
			{
				MusicPlayer.start(context, 1);
			}
			
			// Replay and challenge appear only once adventure progress is past 35; winning
			// scenario 35 moves progress to 36, which is why that reward case also makes the
			// replay button visible.
			if(dragondb.getAdventureProgress(c) > 35)
			{
				adventure_replay_button.setVisibility(View.VISIBLE);
				challenge_button.setVisibility(View.VISIBLE);
			}
			else
			{
				adventure_replay_button.setVisibility(View.GONE);
				challenge_button.setVisibility(View.GONE);
			}
			
			int conversation_number = dragondb.getBattleConversationNumber(c);
			String[] dialog;
			// A stored conversation number N other than 0 names the string array resource
			// "conversation_battle_N"; if no such resource exists getIdentifier gives 0 and
			// nothing is shown, and the number stays stored.
			if(conversation_number != 0)
			{
				int resId = res.getIdentifier("conversation_battle_"
						+ String.valueOf(conversation_number), "array",
						"com.sollerex.dragon");
				if(resId != 0)
				{
					dialog = res.getStringArray(resId);
					
					// Prepare Runnable
					final Runnable run = new Runnable(){
						public void run() {
							dragondb.open();
							Cursor c = dragondb.getAllDragons();
							
							if(c.moveToFirst())
							{
								dragondb.updateDragon(dragondb.getRowId(c), "battle_conversation_number", "0");
							}
							c.close();
							dragondb.close();
						}
					};
					
					MyMightyDragon.showDragonDialog(dialog, context, 0, run);
				}
			}
		}
		// The cursor and database are closed whether or not a row was found.
		c.close();
		dragondb.close();
	}


	/**
	 * Inflates the options menu that onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.layout.mainmenu, menu);
		return true;
	}

	/**
	 * Options, about and rate are delegated to MyMightyDragon helpers with this activity; help is
	 * built locally; any other item falls through to the framework.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.options:
			MyMightyDragon.showOptions(BattleMenu.this);
			return true;
		case R.id.help:
			showHelp();
			return true;
		case R.id.about:
			MyMightyDragon.showAbout(BattleMenu.this);
			return true;
		case R.id.rate:
			MyMightyDragon.showRate(BattleMenu.this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds a plain alert with one line per main-screen button and an OK button that only
	 * dismisses it.
	 */
	private void showHelp() 
	{
		AlertDialog helpDialog = new AlertDialog.Builder(
				BattleMenu.this)
				.setTitle("Help")
				.setMessage(
						"Learn Abilities: Spend the experience you've earned to learn new abilities or improve old ones.\n\n"
								+ "Equip Abilities: Choose which abilities and equipment your dragon will take into battle.\n\n"
								+ "Quick Battle: Fight battles of increasing difficulty against a variety of other dragons.\n\n"
								+ "Adventure: Accompany your dragon on an adventure to uncover the mysteries of the land of dragons.\n\n"
								+ "Bluetooth Multi: Play with another nearby person wirelessly using bluetooth."
								)
				.setPositiveButton("OK", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		helpDialog.show();
	}

	/**
	 * Shared click handler: each branch first checks opening, so taps while another screen is
	 * being opened are dropped.
	 */
	private OnClickListener onBattle = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.equals(practice_battle_button)) {
				if (!opening) {
					// Marked before the dialog appears, so a second tap during the pre-battle
					// dialog cannot start a second battle; it stays set until onPause.
					opening = true;
					practice_battle_button
							.startAnimation(pulseAnimation);
					// Open Dragon DB
					dragondb.open();
					
					// create cursor to reference dragon data
					final Cursor c = dragondb.getAllDragons();
					// The sound setting is read now and captured as a final local, since the
					// Runnables run after this cursor and the database are closed.
					if (c.moveToFirst()) 
					{
						final int sound_enabled = dragondb.getSoundEnabled(c);
						
						// check to see if this is the first time
						// practice battle is launched
						if (dragondb.getQuickbattleNumber(c) == 0) {
							// A quick battle number of 0 marks the first visit: the introduction
							// conversation plays, then the Runnable stores 1 before launching, so
							// the introduction shows once.
							MyMightyDragon.showDragonDialog(
									res.getStringArray(R.array.conversation_first_practice_battle),
									context, 0, 
									new Runnable() 
									{
										public void run() 
										{
											// Mark that this message
											// has been read
											dragondb.open();
											Cursor c = dragondb.getAllDragons();
											if(c.moveToFirst())
											{
												// Writes quickbattle_number as 1, which also becomes
												// the round number shown on later visits before the
												// first win increments it.
												dragondb.updateDragon(
													dragondb.getRowId(c), 
													"quickbattle_number", 
													"1");
											}
											c.close();
											dragondb.close();
											
											Intent i = new Intent(BattleMenu.this, BattleActivity.class);
											i.putExtra("com.sollerex.dragon.adventureMode", false);
											i.putExtra("SOUND_ENABLED", sound_enabled);
											startActivityForResult(i, RANDOM_BATTLE_CODE);
											overridePendingTransition(R.anim.quickbattle_enter_incoming,
													R.anim.quickbattle_enter_outgoing);
										}
									}
							);
						}
						else {
							// Show voiced message for entering
							// battle
							String[] practice_phrases = { "Let's do it!", "I'm ready!",
									"I've got a good feeling!", "Charge!",
									"Bring it on!", "Here we go!" };
							// Builds the one-line dialog from the stored round number and one of
							// the six phrases picked by nextInt(6), for example "Practice Battle
							// Round 4! Charge!".
							String[] dragon_talk = { "Practice Battle Round "
									+ dragondb
											.getQuickbattleNumber(c)
									+ "! "
									+ practice_phrases[randomgenerator
											.nextInt(practice_phrases.length)] };
							MyMightyDragon.showDragonDialog(
									dragon_talk,
									context,
									0,
									new Runnable() {
										public void run() {
											Intent i = new Intent(
													BattleMenu.this,
													BattleActivity.class);
											i.putExtra(
													"com.sollerex.dragon.adventureMode",
													false);
											i.putExtra("SOUND_ENABLED", sound_enabled);
											startActivityForResult(
													i,
													RANDOM_BATTLE_CODE);
											overridePendingTransition(
													R.anim.quickbattle_enter_incoming,
													R.anim.quickbattle_enter_outgoing);
										}
									});
						}
					}
					
					//close dragon DB
					c.close();
					// Closed here even though the dialog is still showing; the launch Runnables
					// reopen the database if they need it.
					dragondb.close();
				}
			} 
			else if(v.equals(learn_button)) {
			// Learn and equip keep the music going into the next screen and start it 250 ms later,
			// so the pulse animation can run first.
			if (!opening) 
			{
				continueMusic = true;
				learn_button.startAnimation(pulseAnimation);
				opening = true;
				handler.postDelayed(
						new Runnable()
						{
							public void run()
							{
								Intent i = new Intent(BattleMenu.this, LearnAbilitiesActivity.class);
								startActivity(i);
								overridePendingTransition(R.anim.zoom_left_incoming,
										R.anim.zoom_left_outgoing);
							}
						},
						250);
			} 
			}
			else if(v.equals(equip_button)) {
			// Same pattern as the learn branch, opening the equip screen with its own zoom
			// transition.
			if (!opening) 
			{
				continueMusic = true;
				equip_button.startAnimation(pulseAnimation);
				opening = true;
				handler.postDelayed(
						new Runnable() 
						{
							public void run() 
							{
								Intent i = new Intent(BattleMenu.this, EquipAbilitiesActivity.class);
								startActivity(i);
								overridePendingTransition(R.anim.zoom_leftcenter_incoming,
										R.anim.zoom_leftcenter_outgoing);
							}
						},
						250);
			} 
			}
			else if(v.equals(adventure_button))
				{
				// Adventure mode starts the scenario equal to the stored progress; max(progress,
				// 1) makes a progress of 0 start scenario 1.
				if (!opening) 
				{
				opening = true;
				adventure_button.startAnimation(pulseAnimation);
				// Open Dragon DB
				dragondb.open();
				
				// create cursor to reference dragon data
				final Cursor c = dragondb.getAllDragons();
				final int scenario_number;
				if (c.moveToFirst()) 
				{

					final int sound_enabled = dragondb.getSoundEnabled(c);
					scenario_number = Math.max(dragondb.getAdventureProgress(c), 1);
					
					// check to see if this is the first time
					// adventure battle is launched
					if (dragondb.getAdventureProgress(c) == 0) {
						// Progress 0 plays the first-adventure conversation, then the Runnable
						// stores progress 1 and launches scenario 1, so the next tap goes straight
						// to the normal branch.
						MyMightyDragon.showDragonDialog(
								res.getStringArray(R.array.conversation_first_adventure_battle),
								context, 0, 
								new Runnable() 
								{
									public void run() 
									{
										// Mark that this message
										// has been read
										dragondb.open();
										Cursor c = dragondb.getAllDragons();
										if(c.moveToFirst())
										{
											dragondb.updateDragon(
												dragondb.getRowId(c), 
												"adventure_progress", 
												"1");
										}
										c.close();
										dragondb.close();
										
										Intent i = new Intent(BattleMenu.this, BattleActivity.class);
										i.putExtra("com.sollerex.dragon.adventureMode", true);
										i.putExtra("SOUND_ENABLED", sound_enabled);
										i.putExtra("scenario_number", scenario_number);
										startActivityForResult(i, ADVENTURE_BATTLE_CODE);
										overridePendingTransition(R.anim.adventure_enter_incoming,
												R.anim.adventure_enter_outgoing);
									}
								}
						);
					}
					else if(scenario_number > 126)
					{
						// Past scenario 126 there is nothing new to play; opening is reset right
						// away because no screen is launched, so the buttons stay usable.
						MyMightyDragon.showDragonDialog(
								new String[] {
										"No new adventures are ready yet."
								},
								context,
								0);
						opening = false;
					}
					else {
						// Show voiced message for entering
						// battle
						
						MyMightyDragon.startConversation("conversation_adventure_button_"
								+ dragondb.getAdventureProgress(c), context, 
								new Runnable() 
								{
									// Runs after the conversation "conversation_adventure_button_"
									// plus the current progress, launching that scenario with
									// ADVENTURE_BATTLE_CODE so onActivityResult can credit it.
									public void run() 
									{
										// Create Intent targeting the battle activity
										Intent i = new Intent(BattleMenu.this, BattleActivity.class);
										i.putExtra("com.sollerex.dragon.adventureMode", true);
										i.putExtra("SOUND_ENABLED", sound_enabled);
										i.putExtra("scenario_number", scenario_number);
										startActivityForResult(i, ADVENTURE_BATTLE_CODE);
										overridePendingTransition(R.anim.adventure_enter_incoming,
												R.anim.adventure_enter_outgoing);
									}
								}
						);
					}
				}
				
				//close dragon DB
				c.close();
				dragondb.close();
			}
			}
			else if(v.equals(adventure_replay_button))
			{
			if (!opening)
			{
				// The replay dialog does not set opening until its start button is pressed, so
				// closing the dialog without choosing leaves the buttons usable.
				adventure_replay_button
						.startAnimation(pulseAnimation);
				
				replay_dialog = new Dialog(context, R.style.scrollDialog);
				replay_dialog.setContentView(R.layout.replay_layout);
						
				// Open Dragon DB
				DragonDBAdapter dragondb = new DragonDBAdapter(context);
				dragondb.open();
				
				// create cursor to reference dragon data
				Cursor c = dragondb.getAllDragons();
				// No check of moveToFirst here; the branch relies on the button being visible only
				// when a dragon row with progress above 35 was read in onResume.
				c.moveToFirst();
				

				final int sound_enabled = dragondb.getSoundEnabled(c);
				int progress = dragondb.getAdventureProgress(c);
				c.close();
				dragondb.close();
				
				
				Button replay_start_button = (Button) replay_dialog.findViewById(R.id.replay_start_button);
				final Spinner replay_spinner = (Spinner) replay_dialog.findViewById(R.id.replay_spinner);
				
	            // The spinner always starts with the first adventure's scenario names, copied into
	            // an ArrayList so the adapter can append to it.
	            ArrayList<String> content = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.adventure_scenario_names)));
	
	            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context,
	  				   android.R.layout.simple_spinner_item, content);
	
	  		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  		
	  		int i;
	  		String[] second_adventure_names = res
					.getStringArray(R.array.adventure2_scenario_names);
	  		String[] third_adventure_names = res
					.getStringArray(R.array.adventure3_scenario_names);
	  		String[] fourth_adventure_names = res
					.getStringArray(R.array.adventure4_scenario_names);
	  		
	  		// Later name lists are appended in order only as progress passes each threshold, and
	  		// each check sits inside the previous one; for example progress 80 adds only the
	  		// second list, while 100 adds the second and third.
	  		if (progress > 67) {
	  			for (i = 0; i < second_adventure_names.length; i++)
	  			{
	  				adapter1.add(second_adventure_names[i]);
	  			}
	  			if (progress > 95) {
	  				for (i = 0; i < third_adventure_names.length; i++)
					{
	  					adapter1.add(third_adventure_names[i]);
					}
	  				
	  				if (progress > 126) {
						for (i = 0; i < fourth_adventure_names.length; i++)
						{
							adapter1.add(fourth_adventure_names[i]);
						}
						
					}
				}
	  		}
	  		
	  		// Spinner positions map to scenario numbers by position + 1, so the order of the
	  		// appended lists must match the scenario numbering across all adventures.
	  		replay_spinner.setAdapter(adapter1);
				
				replay_start_button.setOnClickListener (new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						opening = true;
						// Position 0 replays scenario 1, position 4 replays scenario 5, and so on;
						// the matching pre-battle conversation plays first.
						replay_dialog.dismiss();
						
						// Show voiced message for entering
						// battle
						final int scenario_number = replay_spinner
								.getSelectedItemPosition() + 1;

						MyMightyDragon.startConversation(
								"conversation_adventure_button_"
										+ scenario_number,
								context,
								new Runnable() {
									public void run() {
										Intent i = new Intent(
												context,
												BattleActivity.class);
										i.putExtra(
												"com.sollerex.dragon.adventureMode",
												true);
										// The replay extra goes along with the scenario number;
										// onActivityResult itself tells a replay from new progress
										// by comparing the returned scenario number with the
										// stored progress.
										i.putExtra("replay", true);
										i.putExtra(
												"SOUND_ENABLED",
												sound_enabled);
										i.putExtra("scenario_number",
												scenario_number);
										startActivityForResult(
												i,
												ADVENTURE_BATTLE_CODE);
										overridePendingTransition(
												R.anim.adventure_enter_incoming,
												R.anim.adventure_enter_outgoing);
									}
								}
						);
					}
				});
				
				replay_dialog.show();
				
			}
			}
			else if(v.equals(challenge_button))
			{
			if (!opening) 
			{
				// A challenge shows a line built from the stored challenge number and one of four
				// phrases, then launches a battle with the CHALLENGE extra.
				opening = true;
				challenge_button.startAnimation(pulseAnimation);
				// Open Dragon DB
				dragondb.open();
				
				// create cursor to reference dragon data
				Cursor c = dragondb.getAllDragons();
				if (c.moveToFirst()) 
				{
					final int sound_enabled = dragondb.getSoundEnabled(c);

					
					// Show voiced message for entering battle
					String[] challenge_phrases = { "This looks tough!",
							"I hope you're ready for a challenge!",
							"This won't be easy....", "Time to prove my strength!" };
					String[] dragon_talk = { "Challenge Battle "
							+ dragondb.getChallengeNumber(c) + "! "
							+ challenge_phrases[randomgenerator.nextInt(challenge_phrases.length)]
					};
					
					//Start the battle
					MyMightyDragon.showDragonDialog(
							dragon_talk, context, 0, 
							new Runnable() 
							{
								public void run() 
								{
									Intent i = new Intent(BattleMenu.this, BattleActivity.class);
									i.putExtra("com.sollerex.dragon.adventureMode", false);
									i.putExtra("CHALLENGE", true);
									i.putExtra("SOUND_ENABLED", sound_enabled);
									startActivityForResult(i, CHALLENGE_BATTLE_CODE);
									overridePendingTransition(R.anim.quickbattle_enter_incoming,
											R.anim.quickbattle_enter_outgoing);
									// Unlike the other battle launches, this Runnable clears
									// opening itself after starting the battle.
									opening = false;
								}
							}
					);
				}
				
				//close dragon DB
				c.close();
				dragondb.close();
			}
			}
			else if(v.equals(multiplayer_button))
			{
			// Multiplayer does not set opening, but keeps the music running into the next screen
			// or the system Bluetooth prompt.
			if (!opening) 
			{
				multiplayer_button
						.startAnimation(pulseAnimation);
				
				continueMusic = true;
				
				// The adapter is kept in a field because enterMultiplayerMenu renames it, both
				// here and after the enable request returns.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// A null default adapter means the device has no Bluetooth, so only a dialog is
				// shown.
				if (mBluetoothAdapter == null) MyMightyDragon.showDragonDialog(
						new String[]
								{
							"Sorry, it doesn't look like this device has Bluetooth!"
								}, 
								context,
								2
							);
				else if(!mBluetoothAdapter.isEnabled())
				{
					// Bluetooth is off: the system enable prompt is started, and onActivityResult
					// enters the multiplayer menu only if the user accepted.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
				else
				{
					enterMultiplayerMenu();
				}
			}
			}
		}

	};
	
	/**
	 * Handles results from the three battle request codes and from the Bluetooth enable request;
	 * any other request code is ignored after the framework call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Check which request we're responding to
		// the request was for a battle (or challenge)
		if (requestCode == RANDOM_BATTLE_CODE
				|| requestCode == ADVENTURE_BATTLE_CODE
				|| requestCode == CHALLENGE_BATTLE_CODE) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK results are handled, and data must then be present because its
				// extras are read directly; sensor and loading failures are reported instead of
				// any rewards.
				if(data.getBooleanExtra("SENSOR_FAILURE", false))
				{
					MyMightyDragon.showDragonDialog(
							new String[] 
									{ data.getBooleanExtra("NO_ACCELEROMETER", false)
										? "Your device is reporting that it has no accelerometer sensor, which means that the orientation-based battle control system won't work on your device. Sorry!"
										: "Oops, your device has all the necessary sensors for tilt controls, but they aren't responding. Try rebooting your device."
									}, 
							context, 0);
				}
				else if(data.getBooleanExtra("LOADING_ERROR", false))
				{
					MyMightyDragon.showDragonDialog(
							new String[] 
								{ "There was a problem loading the battle. If this keeps happening, reporting it to the game developers will help get it fixed sooner!" },
							context, 0
						);
				}
				else
				{
					//Otherwise, give the results of the battle
					results_dialog = new Dialog(this, R.style.scrollDialog);
					// The results dialog uses the scroll style and layout, and its background is
					// widened to 66% of the screen width, for example 528 pixels on an 800 pixel
					// screen.
					results_dialog.setContentView(R.layout.trainingresultsdialog);
					
						// Manually adjust scroll background width
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						RelativeLayout scrollbackground_landscape = (RelativeLayout) results_dialog.findViewById(R.id.trainingresultsbackground);
						scrollbackground_landscape.getLayoutParams().width = (int)(dm.widthPixels * 0.66);
				
					TextView scrolltext = (TextView) results_dialog
							.findViewById(R.id.ResultsText);
					TextView scrolltitle = (TextView) results_dialog
							.findViewById(R.id.ResultsTitle);
					
					
					// Add user gains to the dialog
					TextView[] element_text = new TextView[6];
					// Create an object for referencing each of the
					// element+experience gain views
					element_text[0] = (TextView) results_dialog
							.findViewById(R.id.darkexperience);
					// Both TextView arrays are indexed by element number 0..5 in the same order
					// the database element methods use: dark, fire, air, light, ice, earth.
					element_text[1] = (TextView) results_dialog
							.findViewById(R.id.fireexperience);
					element_text[2] = (TextView) results_dialog
							.findViewById(R.id.airexperience);
					element_text[3] = (TextView) results_dialog
							.findViewById(R.id.lightexperience);
					element_text[4] = (TextView) results_dialog
							.findViewById(R.id.iceexperience);
					element_text[5] = (TextView) results_dialog
							.findViewById(R.id.earthexperience);
					
					TextView[] element_text_addition = new TextView[6];
					element_text_addition[0] = (TextView) results_dialog
							.findViewById(R.id.darkexperiencegained);
					element_text_addition[1] = (TextView) results_dialog
							.findViewById(R.id.fireexperiencegained);
					element_text_addition[2] = (TextView) results_dialog
							.findViewById(R.id.airexperiencegained);
					element_text_addition[3] = (TextView) results_dialog
							.findViewById(R.id.lightexperiencegained);
					element_text_addition[4] = (TextView) results_dialog
							.findViewById(R.id.iceexperiencegained);
					element_text_addition[5] = (TextView) results_dialog
							.findViewById(R.id.earthexperiencegained);
					
					scrolltitle.setTextSize(40);
					scrolltitle.setTextColor(Color.BLACK);
					scrolltext.setTextColor(Color.BLACK);
					scrolltitle.setTypeface(MyMightyDragon.kingthings_foundation_font);
					scrolltext.setTypeface(MyMightyDragon.kingthings_foundation_font);
					
					// Update Dragon Affinities
					int expGain = data.getIntExtra("experience", 0);
					// Total experience from the battle, split across the elements below in
					// proportion to the dragon's affinities.
					int[] element_gain = new int[6];
					// Stays null unless some reward below sets it; the food award and the summary
					// text both check for null before adding to it.
					String extra_reward = null;
					
					// Open dragon DB to update dragon affinities
					dragondb.open();
					
					// create cursor to reference dragon data
					Cursor c = dragondb.getAllDragons();
					if (c.moveToFirst()) 
					{
						// Add elemental gains to TextViews
						double denominator = 0;
						// Only positive affinities add to the denominator; for affinities 2, 0, 3,
						// 0, 5, 0 it is 10, giving shares 0.2, 0, 0.3, 0, 0.5, 0.
						double[] elementalAffinityGain = new double[6];
						
						// Compute the total gain denominator for proportions
						for(int elemNumber = 0; elemNumber < 6; elemNumber++)
						{
							if(dragondb.getElementalAffinity(c, elemNumber) > 0)
								denominator += dragondb.getElementalAffinity(c, elemNumber);
						}
						
						for(int elemNumber = 0; elemNumber < element_gain.length; elemNumber++)
						{
							// Make sure there is no dividing by zero
							// if all affinities are zero
							if(denominator == 0)
							{
								// With no positive affinity every element gets one twelfth, so 120
								// experience gives each of the six elements 10.
								elementalAffinityGain[elemNumber] = 0.08333333333333333;
							}
							else
							{
								// A negative affinity gives a negative share here, so that element
								// receives nothing and its gain text is left blank below.
								elementalAffinityGain[elemNumber] = dragondb.getElementalAffinity(c, elemNumber) / denominator;
								
								// Increase bonus gain for ice element
								// if Avalanche's Pendant is equipped
								if(elemNumber == 4)
								{
									int activeAccessory;
									int[] activeBattleItems;
									DBAdapter fooddb;
									Cursor cFood;
									
									//Open the food database
									fooddb = new DBAdapter(context);
									fooddb.open();
									cFood = fooddb.getAllFood();
									
							
									//check to see what accessory is currently equipped
									activeBattleItems = dragondb.getEquippedItems(c);
									// Slot 2 of the equipped items is read as the accessory, and a
									// negative value means none; a non-negative value is used as a
									// row position in the full food list.
									activeAccessory = activeBattleItems[2];
									
									//If there is an accessory equipped
									if(activeAccessory >= 0)
									{
										//move to the equipped accessory
										cFood.moveToPosition(activeAccessory);
										
										// With Avalanche's Pendant equipped the ice share is
										// raised to at least 0.15; with 100 experience and a share
										// of 0.05 the ice gain becomes 15 instead of 5, while the
										// other elements keep their shares.
										if(fooddb.getName(cFood).equals("Avalanche's Pendant")
												&& elementalAffinityGain[elemNumber] < 0.15)
										{
											elementalAffinityGain[elemNumber] = .15;
										}
									}
									cFood.close();
									fooddb.close();
								}
							}
							
							// The label shows the experience before this battle's gain, and the
							// green "+N" beside it shows the gain.
							element_text[elemNumber].setText(""
									+ dragondb.getElementalExperience(c, elemNumber));
							
							if(elementalAffinityGain[elemNumber] > 0)
							{
								// The product is truncated to an int, so 0.3 of 55 experience
								// gives 16; the new total is capped at 9999 and written through
								// the overload that takes a column number, element n going to
								// column n + 13.
								element_gain[elemNumber] = (int) (expGain * elementalAffinityGain[elemNumber]);
								dragondb.updateDragon(dragondb.getRowId(c),
										(elemNumber + 13), String.valueOf(
												Math.min(dragondb.getElementalExperience( c,
														elemNumber) + element_gain[elemNumber], 9999)));
								
								element_text_addition[elemNumber].setText("+" + String.valueOf(element_gain[elemNumber]));
								element_text_addition[elemNumber].setTextColor(Color.argb(255, 0, 165, 0));
							}
							else
							{
								element_text_addition[elemNumber].setText("");
							}
						}
						
						// Update Dragon Statistics
						//give dragon choice dialog
						String[] dragon_talk;
						dragon_talk = new String[1];
						// nextInt(7) returns 0..6, one value for each of the seven lines in the
						// victory and defeat switches.
						int talkIndex = randomgenerator.nextInt(7);
						// Set only by adventure victories whose post-battle conversation has a
						// multi-part resource; the results button then starts that conversation
						// instead of a single dialog.
						boolean full_conversation = false;
						
						if (data.getBooleanExtra("victory", false)) {
							scrolltitle.setText("Victory!");
							scrolltitle.setTextColor(Color.YELLOW);
							
							// Increment the number of battles won
							// record for the various goals
							if(requestCode == RANDOM_BATTLE_CODE || requestCode == CHALLENGE_BATTLE_CODE)
							{
								// Quick battle and challenge victories pick one of seven generic
								// win lines; adventure victories use scenario-specific text
								// instead.
								switch(talkIndex)
								{
								case 0:
									dragon_talk = new String[] { "We make a great team!" };
									break;
								case 1:
									dragon_talk = new String[] {"Together, there's nothing we can't do!" };
									break;
								case 2:
									dragon_talk = new String[] {"Whew, thanks for helping me through that!" };
									break;
								case 3:
									dragon_talk = new String[] {"Another victory for us!" };
									break;
								case 4:
									dragon_talk = new String[] {"Yes! I knew we could do it!" };
									break;
								case 5:
									dragon_talk = new String[] {"I'm getting stronger all the time!" };
									break;
								case 6:
									dragon_talk = new String[] {"That was great!" };
									break;
								default:
									break;
								}
								
								if(requestCode == RANDOM_BATTLE_CODE)
								{
									// Each quick battle win increments the stored round number.
									dragondb.updateDragon(dragondb.getRowId(c), "quickbattle_number", String.valueOf(dragondb.getQuickbattleNumber(c) + 1));
									// A chest is given on about a third of wins, or whenever the
									// number read from the cursor is a multiple of 5.
									if(randomgenerator.nextInt(100) < 33 || (dragondb.getQuickbattleNumber(c) % 5 == 0))
									{
										// Receive a bonus treasure chest
										int reward_size = randomgenerator.nextInt(dragondb.getQuickbattleNumber(c));
										String reward_size_text;
										
										// Determine whether to award large or small chest
										if(reward_size < 20)
										{
											// The chest size comes from a random value below the
											// round number: at round 10 the draw is always under
											// 20, so the chest is small, and from round 21 up a
											// large chest becomes possible.
											PuzzleActivity.awardTreasureChest(0, this);
											reward_size_text = "Small";
										}
										else
										{
											PuzzleActivity.awardTreasureChest(1, this);
											reward_size_text = "Large";
										}
										
										// Add this treasure chest to the
										// text display
										extra_reward = "Bonus Reward: " + reward_size_text + " Treasure Chest";
									}
								}
								else
								{
									// Every challenge victory increments the challenge number and
									// always gives a large chest.
									dragondb.updateDragon(dragondb.getRowId(c), "challenge_number", String.valueOf(dragondb.getChallengeNumber(c) + 1));
									
									// Receive a large treasure chest
									PuzzleActivity.awardTreasureChest(1, this);
									extra_reward = "Bonus Reward: Large Treasure Chest";
								}
							}
							else
							{
								// Check to see if there is
								// a postbattle message for this
								// scenario. If there is, display
								// that message instead of the
								// generic win message.
								if(data.getIntExtra("scenario_number", 0) == dragondb.getAdventureProgress(c))
								{
									// Determine if a full conversation, or
									// simply a scroll text message
									// will be given after battle
									if(res.getIdentifier("conversation_adventure_postbattle_"
											+ dragondb.getAdventureProgress(c)
											+ "_text_direction", "array",
											"com.sollerex.dragon") != 0)
									{;
										// This branch is for a win of the scenario equal to the
										// stored progress; a "_text_direction" or "_singleArray"
										// array for that progress marks a multi-part conversation.
										full_conversation = true;
									}
									else if(res.getIdentifier("conversation_adventure_postbattle_"
											+ dragondb.getAdventureProgress(c)
											+ "_singleArray", "array",
											"com.sollerex.dragon") != 0)
									{
										full_conversation = true;
									}
									else
									{
										// Without either marker, the plain array for that progress
										// number is the dragon's line; it must exist, because an
										// identifier of 0 makes getStringArray throw.
										dragon_talk = res.getStringArray(res.getIdentifier(
												"conversation_adventure_postbattle_"
														+ dragondb
																.getAdventureProgress(c), "array",
												"com.sollerex.dragon"));
									}
									
									
									// -- Add Special Rewards and bonus treasure chests --
									switch(data.getIntExtra("scenario_number", 0))
									{
									// Special rewards are keyed by the scenario just won and are
									// only reached on first completion, since replays take the
									// else branch further down.
									case 1:
										extra_reward = "Bonus reward: Small Treasure Chest";
										PuzzleActivity.awardTreasureChest(0, this);
										break;
									
									case 6:
										extra_reward = "Bonus reward: Fire Elder's Sword, Large Treasure Chest";
										PuzzleActivity.awardTreasureChest(1, this);
										
										//insert the Fire Elder's Sword into the database
										DBAdapter fooddb = new DBAdapter(context);
										fooddb.open();
										
										// Adds the sword as a DBAdapter row, passing every field
										// as a string in the order the inline notes give.
										fooddb.insertFood(
												"Fire Elder's Sword",	//name
												"1",					//elemental affinity
												"1",					//strength
												"1",					//agility
												"0",					//intelligence
												"0",					//dulled duration
												"true",					//enabled
												"0",					//dulled level
												"1",					//num eaten
												"area_weapon_icon_6",		//image resource name
												"0",					//effect number
												"2",					//area of effect
												"10",					//effect duration
												"0",					//battle duration
												"0",					//force level
												"1"						//is equipment
											);
										fooddb.close();
										break;									
										
									case 12:
										extra_reward = "Bonus reward: New active ability slot, Large Treasure Chest, Wind Dragon Custom Appearance";
										PuzzleActivity.awardTreasureChest(1, this);
										
										int[] actives = dragondb.getActiveAbilities(c);
										// The new active slot is appended as -1 only when exactly
										// four slots exist, so a repeat of this case does not add
										// a second slot; the stored list keeps a trailing comma.
										if(actives.length == 4)
										{
											dragondb.updateDragon(dragondb.getRowId(c),
													"active_abilities", 
													String.valueOf(actives[0]) + "," +
													String.valueOf(actives[1]) + "," +
													String.valueOf(actives[2]) + "," +
													String.valueOf(actives[3]) + "," + "-1" + ","
												);
										}
										
										// Also stores main conversation number 3 in the dragon
										// row.
										dragondb.updateDragon(dragondb.getRowId(c), "main_conversation_number", 3 + "");
										break;
										
									case 18:
										extra_reward = "Bonus reward: New passive ability slot, Large Treasure Chest, Ice Dragon Custom Appearance";
										PuzzleActivity.awardTreasureChest(1, this);
										
										// Same rule for passives: a third slot, stored as -1, is
										// added only when there are exactly two.
										int[] passives = dragondb.getPassiveAbilities(c);
										if(passives.length == 2)
										{
											dragondb.updateDragon(dragondb.getRowId(c),
													"passive_abilities", 
													String.valueOf(passives[0]) + "," +
													String.valueOf(passives[1]) + "," + "-1" + ","
												);
										}
										break;
										
									case 24:
										extra_reward = "Bonus reward: New active ability slot, Large Treasure Chest, Earth Dragon Custom Appearance";
										PuzzleActivity.awardTreasureChest(1, this);
										
										actives = dragondb.getActiveAbilities(c);
										// Scenario 24 grows the actives from five to six the same
										// way, and only from exactly five.
										if(actives.length == 5)
										{
											dragondb.updateDragon(dragondb.getRowId(c),
													"active_abilities", 
													String.valueOf(actives[0]) + "," +
													String.valueOf(actives[1]) + "," +
													String.valueOf(actives[2]) + "," +
													String.valueOf(actives[3]) + "," +
													String.valueOf(actives[4]) + "," + "-1" + ","
												);
										}
										break;
										
									case 30:
										extra_reward = "Bonus reward: New passive ability slot, Large Treasure Chest, Light Dragon Custom Appearance";
										PuzzleActivity.awardTreasureChest(1, this);
										
										passives = dragondb.getPassiveAbilities(c);
										// Scenario 30 grows the passives from three to four, and
										// only from exactly three.
										if(passives.length == 3)
										{
											dragondb.updateDragon(dragondb.getRowId(c),
													"passive_abilities", 
													String.valueOf(passives[0]) + "," +
													String.valueOf(passives[1]) + "," + 
													String.valueOf(passives[2]) + "," + "-1" + ","
												);
										}
										break;
										
									case 35:
										extra_reward = "Bonus reward: Dragon Crown, Large Treasure Chest, Dark Dragon Custom Appearance";
										PuzzleActivity.awardTreasureChest(1, this);
										
										//insert the Dragon Crown into the inventory
										fooddb = new DBAdapter(context);
										fooddb.open();
										
										fooddb.insertFood(
												"Dragon Crown",	//name
												"6",					//elemental affinity
												"6",					//strength
												"6",					//agility
												"0",					//intelligence
												"0",					//dulled duration
												"true",					//enabled
												"0",					//dulled level
												"1",					//num eaten
												"armor_icon_9",		//image resource name
												"2",					//effect number
												"0",					//area of effect
												"50",					//effect duration
												"50",					//battle duration
												"50",					//force level
												"1"						//is equipment
											);
										fooddb.close();
										
										//Make the replay adventure button visible (available to replay adventures)
										ImageButton adventure_replay_button = (ImageButton) findViewById(R.id.adventure_replay);
										adventure_replay_button.setVisibility(View.VISIBLE);
										
										break;
										
									// Add "Bonus reward: Large Treasure Chest" to list
									case 43:
									case 50:
									case 56:
									case 61:
									case 62:
									case 63:
									case 67:
									case 78:
									case 87:
									case 95:
									case 109:
									case 116:
										// These scenarios share one reward: a large chest and no
										// item.
										extra_reward = "Bonus reward: Large Treasure Chest";
										PuzzleActivity.awardTreasureChest(1, this);
										break;
										
									case 72:
										//Unlock psychic powers if they aren't already
										if(dragondb.getPsychicUnlocked(c) == 0)
										{
											// Psychic powers are unlocked once; if already
											// unlocked, nothing is written and no reward line is
											// added.
											extra_reward = "Bonus reward: Can learn psychic powers!";
											dragondb.updateDragon(dragondb.getRowId(c),
													"psychic_unlocked", 
													"1");
											}
										break;
										
									case 94:
										extra_reward = "Bonus reward: Gloam's Crystal Ball";
										//insert the Crystal Ball into the database
										fooddb = new DBAdapter(context);
										fooddb.open();
										
										fooddb.insertFood(
												"Gloam's Crystal Ball",	//name
												"6",					//elemental affinity
												"6",					//strength
												"6",					//agility
												"0",					//intelligence
												"0",					//dulled duration
												"true",					//enabled
												"0",					//dulled level
												"1",					//num eaten
												"area_weapon_icon_5",		//image resource name
												"2",					//effect number
												"0",					//area of effect
												"0",					//effect duration
												"0",					//battle duration
												"100",					//force level
												"1"						//is equipment
											);
										fooddb.close();
										break;
										
									case 99:
										// Unlocks water powers and adds Avalanche's Pendant, the
										// accessory checked by the ice share boost above.
										extra_reward = "Bonus reward: Can learn water powers!" + " Avalanche's Pendant";
										
										//Unlock Water powers
										dragondb.updateDragon(dragondb.getRowId(c),
												"water_unlocked", 
												"1");
										
										//Add Avalanche's Pendant to inventory
										fooddb = new DBAdapter(context);
										fooddb.open();
										
										fooddb.insertFood(
												"Avalanche's Pendant",	//name
												"4",					//elemental affinity
												"6",					//strength
												"6",					//agility
												"0",					//intelligence
												"0",					//dulled duration
												"true",					//enabled
												"0",					//dulled level
												"1",					//num eaten
												"accessory_icon_6",		//image resource
												"2",					//effect number
												"0",					//effect range
												"0",					//effect duration
												"0",					//battle duration
												"0",					//force level
												"0"						//size
										);
										fooddb.close();
										break;
										
									case 126:
										extra_reward = "Bonus reward: Swell Sword";
										
										//insert Swell into the database
										fooddb = new DBAdapter(context);
										fooddb.open();
										
										// The sword's affinity, strength and agility are passed
										// through String.valueOf, giving the same strings as the
										// literals used elsewhere.
										fooddb.insertFood(
												"Swell",	//name
												String.valueOf(9),					//elemental affinity
												String.valueOf(6),					//strength
												String.valueOf(6),					//agility
												"0",					//intelligence
												"0",					//dulled duration
												"true",					//enabled
												"0",					//dulled level
												"1",					//num eaten
												"melee_weapon_icon_10",		//image resource name
												"0",					//effect number
												"0",					//area of effect
												"100",					//effect duration
												"0",					//battle duration
												"0",					//force level
												"0"						//is equipment
											);
										fooddb.close();
										break;
										
									// If the given adventure doesn't match any of the special cases,
									// give a small treasure chest some (33%) of the time,
									// or always after a long battle
									default:
										// Other scenarios give a small chest on about a third of
										// wins, or whenever the rounded duration is above 240
										// seconds: 240.4 rounds to 240 and does not qualify, 240.6
										// rounds to 241 and does.
										if(randomgenerator.nextInt(100) < 33 || (int) Math.round(data.getDoubleExtra("duration", 0)) > 240)
										{
											extra_reward = "Bonus reward: Small Treasure Chest";
											PuzzleActivity.awardTreasureChest(0, this);
										}
										break;
									}
									
									// Only a first completion advances progress by one, which is
									// what the adventure button and the replay thresholds read
									// next time.
									dragondb.updateDragon(dragondb.getRowId(c),
											"adventure_progress",
											String.valueOf(dragondb.getAdventureProgress(c) + 1));
								}
								else
								{
									// Determine if a full conversation, or
									// simply a single text
									if(res.getIdentifier("conversation_adventure_postbattle_"
											+ data.getIntExtra("scenario_number", 0)
											+ "_text_direction", "array",
											"com.sollerex.dragon") != 0)
									{;
										// Replay or earlier scenario: the post-battle text is
										// chosen by the returned scenario number rather than by
										// stored progress, and there are no special rewards and no
										// progress change.
										full_conversation = true;
									}
									else if(res.getIdentifier("conversation_adventure_postbattle_"
											+ data.getIntExtra("scenario_number", 0)
											+ "_singleArray", "array",
											"com.sollerex.dragon") != 0)
									{
										full_conversation = true;
									}
									
									else
									{
										// As in the first-completion branch, this plain array must
										// exist when neither marker array does.
										dragon_talk = res.getStringArray(res.getIdentifier(
												"conversation_adventure_postbattle_"
														+ data.getIntExtra("scenario_number", 0), 
														"array",
												"com.sollerex.dragon"));
									}
									
									//give a small treasure chest some of the time, or always after a long battle
									if(randomgenerator.nextInt(100) < 33 || (int) Math.round(data.getDoubleExtra("duration", 0)) > 240)
									{
										// Replays get the same chance of a small chest as an
										// ordinary scenario: about a third of the time, or for
										// battles over 240 seconds.
										extra_reward = "Bonus reward: Small Treasure Chest";
										PuzzleActivity.awardTreasureChest(0, this);
									}
								}
							}
							
							// Max health increases by statIncrease,
							// the other stats by a fifth of it
							int statIncrease = 5;
							
							// Update the dragon database statistics
							dragondb.updateDragon(dragondb.getRowId(c),
									"max_health", String
											.valueOf(dragondb.getMaxHealth(c)
													+ statIncrease));
							// Any victory adds 5 to max health and 5 / 5 = 1 to strength, agility
							// and intelligence, read from the cursor values taken before this
							// battle.
							dragondb.updateDragon(dragondb.getRowId(c),
									"strength", String
											.valueOf(dragondb.getStrength(c)
													+ statIncrease / 5));
							dragondb.updateDragon(dragondb.getRowId(c),
									"agility", String
											.valueOf(dragondb.getAgility(c)
													+ statIncrease / 5));
							dragondb.updateDragon(dragondb.getRowId(c),
									"intelligence", String
											.valueOf(dragondb.getIntelligence(c)
													+ statIncrease / 5));
							
						} else {
							// A defeat shows one of seven advice lines and adds only 2 to max
							// health; there is no progress, chest or stat change.
							scrolltitle.setText("Defeat");
							scrolltitle.setTextColor(Color.RED);
							
							//Give the player advice as to how to better progress in the game
							switch(talkIndex)
							{
							case 0:
								dragon_talk = new String[] { "Have you considered changing my element using different types of food? Being a different element can help against different types of enemies." };
								break;
							case 1:
								dragon_talk = new String[] {"Remember to consider the elements of our enemies when choosing abilities. Using the opposite element against an enemy will usually have a stronger effect!" };
								break;
							case 2:
								dragon_talk = new String[] {"Training can help make battles easier. Strength improves damage, agility makes my attacks harder to dodge, and intelligence makes them recharge faster." };
								break;
							case 3:
								dragon_talk = new String[] {"Have you tried using defensive abilities? Avoiding damage and restoring health can be just as important as attacking." };
								break;
							case 4:
								dragon_talk = new String[] {"Both food and training increase my maximum health, which helps me survive longer in battle." };
								break;
							case 5:
								dragon_talk = new String[] {"Obstacles don't block all attacks, but they can help you stay out of enemies' attack range. Use them to your advantage!" };
								break;
							case 6:
								dragon_talk = new String[] {"Don't underestimate the power of statuses like slow and poison. A weakened enemy is a vulnerable enemy!" };
								break;
							default:
								break;
							}
							
							// Update the dragon database statistics
							// Losing simply increases the max health by 2
							dragondb.updateDragon(dragondb.getRowId(c),
									"max_health", String
											.valueOf(dragondb.getMaxHealth(c) + 2));
						}
						
						// Copied to a final local so the button listener can use whichever line
						// was chosen above.
						final String[] dragon_talk_final = dragon_talk;
						
						// Display text summary for battle
						String text = "Duration: " + (int) Math.round(data.getDoubleExtra("duration", 0)) + " seconds" +
								", " + " Enemies Defeated: " + data.getIntExtra("kills", 0) + "\n";
		
						
						//Award a food item if the device can't scan barcodes
						//or the dragon hasn't successfully scanned one
						if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)
								|| !dragondb.hasSuccessfullyScannedBarcode(c))
						{
							// A fruit is also given when the device lacks an autofocus camera or
							// the dragon has never scanned a barcode, as long as the food table
							// has fewer than 50 rows.
							DBAdapter fooddb = new DBAdapter(context);
							fooddb.open();
							Cursor foodCursor = fooddb.getAllFood();
							if(foodCursor.getCount() < 50)
							{				
								//display the fact that the reward of fruit has been earned
								if(extra_reward == null)
								{
									// Starts the reward line if no other reward was given,
									// otherwise appends ", " to the existing text.
									extra_reward = "Bonus reward: ";
								}
								else
								{
									extra_reward = extra_reward + ", ";
								}
								
								// The current time, formatted as year, month, day, hour, minute
								// and second digits, fills one of the fruit's fields.
								Time t = new Time();
								t.setToNow();
															
								//award random plain fruit
								int r = randomgenerator.nextInt(6);
								// r, from 0 to 5, is used as both the first two fields and as the
								// element whose name appears in the reward text, for example
								// "Bonus reward: Small Treasure Chest, Fire fruit" if getName maps
								// that value to Fire.
								fooddb.insertFood("Plain Fruit",
										String.valueOf(r),
										String.valueOf(r),
										String.valueOf(6),
										"3",
										t.format("%Y"
												+ "%m" + "%d"
												+ "%H" + "%M"
												+ "%S") + "", 
										"true", String.valueOf(randomgenerator
												.nextInt(9999)), "0",
										"food_icon_0",
										"-1","-1",
										"0","0","0",
										"0");
								
								//show the fruit that has been awarded
								extra_reward = extra_reward + Element.getName(r) + " fruit";
							}
							// The food cursor and database are closed whether or not a fruit was
							// added.
							foodCursor.close();
							fooddb.close();
						}
						
						// The summary ends with any reward line and then the lead-in to the
						// per-element experience rows filled above.
						if(extra_reward != null)
							text = text + extra_reward + "\n";
						
						text = text + "\nI earned experience in the elements I'm aligned with:";
						
						scrolltext.setText(text);

						Button scrollbutton1 = (Button) results_dialog
									.findViewById(R.id.resultsdialogbutton1);
						scrollbutton1.setBackgroundResource(R.drawable.bronze_button);

						final boolean full_conversation_final
								= full_conversation;
						// The returned scenario number picks the post-battle conversation; it is 0
						// for quick battles and challenges, but those never set full_conversation.
						final int progress = data.getIntExtra("scenario_number", 0);

						scrollbutton1.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								results_dialog.dismiss();
								// Dismissing the results leads straight into either the multi-part
								// post-battle conversation or the single dragon line chosen above.
								if (full_conversation_final) {
									MyMightyDragon.startConversation(
											"conversation_adventure_postbattle_"
													+ progress, context,
											null);

								} else {
									MyMightyDragon.showDragonDialog(
											dragon_talk_final, context,
											0);
								}
							}
						});

						// The results can only be closed with the button
						results_dialog.setCancelable(false);
						// The dialog is kept in a field so onPause can dismiss it.
						results_dialog.show();
					}
					
					//close dragon database
					c.close();
					// Reached whether or not a dragon row was found, so the cursor and database
					// are always closed on the results path.
					dragondb.close();
				}
			}
		}
		else if(requestCode == REQUEST_ENABLE_BT)
		{
			// Enter multiplayer only if the user enabled bluetooth
			if (resultCode == RESULT_OK) 
			{
				// Bluetooth was just turned on by the user, so the multiplayer menu opens
				// directly.
				enterMultiplayerMenu();
			} 
			else 
			{
				// Any result other than RESULT_OK, including the user declining, leaves Bluetooth
				// off and only shows this dialog.
				MyMightyDragon.showDragonDialog(
						new String[]
								{
							"You have to turn Bluetooth on if you want to play with other people!"
								}, 
								context,
								2
							);
			}
		}
	}
	
	/**
	 * Renames the Bluetooth adapter with the owner name, a colour code, three appearance codes and
	 * the app version, then opens the multiplayer menu; mBluetoothAdapter must already be set,
	 * which both callers do first.
	 */
	public void enterMultiplayerMenu()
	{
		//Generate the colors of the dragon
		int[] dragon_colors = MyMightyDragon.getDragonColors(context);
		
		//Generate the color pattern name based on the dragon colors
		String[] colorcode = new String[dragon_colors.length];
		
		//Get the version number of the app
		PackageInfo info;
		// If the package lookup fails the stack trace is printed and version stays 0, which is
		// still appended to the name.
		int version = 0;
		try {
			info = context.getPackageManager().getPackageInfo( context.getPackageName(), 0); 
			version = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		for(int i = 0; i < colorcode.length; i++)
		{
			// Integer division maps each colour value to an index: 137 becomes 13, which is "d";
			// 255 becomes 25, which is "p"; anything past 259 or below 0 is clamped to 25 or 0.
			int conversion_index = (int) Math.floor(dragon_colors[i] / 10);
			if(conversion_index > 25)
				conversion_index = 25;
			if(conversion_index < 0)
				conversion_index = 0;
			
			
			// Only the first three codes are used for the name, so getDragonColors must return at
			// least three values.
			colorcode[i] = COLORCODE[conversion_index];
		}
		
		//Set the bluetooth name as the characters that correspond to the
		//first three color values of the dragon, each reduced from
		//0-255 to a single character
		
		//Additionally, record the portrait properties of the dragon's appearance
		
		//And finally record the version number of the app
		
		//Open the database
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		
		// Create values to hold the dragon's appearance
		c.moveToFirst();
		String pHead, pEyes, pAccs;
		// With appearance setting 1 the portrait head, eyes and accessory codes come from the
		// dragon's customised slots; otherwise the head comes from the defaults for its affinities
		// and passives, with default eyes and no accessory.
		if(dragondb.getAppearanceSetting(c) == 1)
		{
			pHead = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), 
					CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_HEAD).singleCharCode;
			pEyes = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), 
					CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_EYES).singleCharCode;
			pAccs = CustomizeAppearanceActivity.getAppearanceItem(dragondb.getAppearanceSlotItems(c), 
					CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_ACCESSORY).singleCharCode;
		}
		else
		{
			pHead = Dragon.getDefaultAppearanceItem(
							CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_HEAD, 
							dragondb.getAllElementalAffinity(c),
							dragondb.getPassiveAbilities(c)
					).singleCharCode;
			pEyes = CustomizeAppearanceActivity.AppearanceItem.EYES_DEFAULT.singleCharCode;
			pAccs = CustomizeAppearanceActivity.AppearanceItem.ACCESSORY_NONE.singleCharCode;
		}
		
		// Set the dragon's appearance along with the bluetooth name
		mBluetoothAdapter.setName(dragondb.getOwner(c) + " " + "MMD"
				+ colorcode[0]
		        + colorcode[1]
			    + colorcode[2]
				+ pHead + pEyes + pAccs + version);
						
		// The adapter name now reads owner, a space, "MMD", three colour letters, three
		// single-character portrait codes and the version code, for example an owner "Ann" with
		// colours 137, 20, 255 gives "Ann MMDdcp" followed by the portrait codes and the version.
		c.close();
		dragondb.close();
		
		//Switch to the multiplayer menu
		Intent i = new Intent(context, MultiplayerMenuActivity.class);
		// Opened with startActivity, so this screen expects no result from the multiplayer menu.
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
