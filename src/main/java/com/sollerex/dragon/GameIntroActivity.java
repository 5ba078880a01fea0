/*
 * Runs the game's opening screen and, for a new player, walks through the intro text and then
 * collects the player's and dragon's details before starting the game. onCreate sizes every widget
 * from the screen's pixel dimensions, then opens the dragon database once. If any dragon row
 * exists, it launches MyMightyDragon after two seconds; otherwise, after three seconds, it swaps
 * the background and shows the first intro_text string. Taps advance through the messages using
 * the shared message_number and ready_to_advance fields, and after the last message the form
 * appears, where onAccept saves the dragon and starts the game. Every UI change goes through one
 * Handler, whose pending callbacks onDestroy clears.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class GameIntroActivity extends Activity {

	private Context context;
	private Typeface kingthings;
	private Typeface rabiohead;
	
	private ImageView background;
	private ImageView intro_letter;
	private TextView text;
	private EditText signature;
	private TextView sigheader;
	private TextView playerheader;
	private EditText playername;
	private RadioGroup gender_radiogroup;
	private RadioButton male_radiobutton;
	private RadioButton female_radiobutton;
	private CheckBox sound_checkbox;
	private Spinner element_spinner;
	private Button ok_button;
	private String[] message;
	private RelativeLayout layout;
	
	private Handler handler;
	
	private DragonDBAdapter dragondb;
	
	/**
	 * Index into message. It only increases while it is below message.length - 1, so it never
	 * leaves the array.
	 */
	private int message_number = 0;
	
	/**
	 * Set true only after a message has been placed in the text view, and reset on every accepted
	 * tap. A second tap before the next message appears is therefore ignored rather than skipping
	 * a message.
	 */
	private boolean ready_to_advance = false;
	
	/**
	 * Read once in onCreate. Every size and margin below is derived from these pixel values.
	 */
	private int screenWidth;
	private int screenHeight;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.context = this;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		rabiohead = Typefaces.get(context,"rabiohead");
		kingthings = Typefaces.get(GameIntroActivity.this,"Kingthings_Foundation");
		message = getResources().getStringArray(R.array.intro_text);
		
		
		setContentView(R.layout.gameintrolayout);
		background = (ImageView)findViewById(R.id.splashscreen);
		intro_letter = (ImageView)findViewById(R.id.intro_letter);
		text = (TextView)findViewById(R.id.splashtext);
		layout = (RelativeLayout) findViewById(R.id.intro_relative_layout);
		layout.setOnClickListener(onTouch);
		
		text.setTextColor(Color.BLACK);
		text.setTypeface(kingthings);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		// Gives a centred box half the width and three quarters of the height. For example, on a
		// 1280x800 screen it is 640x600 at left 320, top 100.
		RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(screenWidth*1/2, screenHeight*3/4);
		text_params.leftMargin = screenWidth/4;
		text_params.topMargin = screenHeight/8;
		text.setLayoutParams(text_params);
		
		playerheader = (TextView)findViewById(R.id.playerheader);
		// The left margin lines this column up with the square letter image centred at
		// (screenWidth - screenHeight)/2, inset by 10. On 1280x800 the letter starts at 240, this
		// column at 250, and the width is 800*2/3 = 533.
		RelativeLayout.LayoutParams playerheader_params = new RelativeLayout.LayoutParams((screenHeight*2/3), screenHeight/8);
		playerheader_params.leftMargin = (screenWidth - screenHeight)/2+10;
		playerheader_params.topMargin = 0;
		playerheader.setLayoutParams(playerheader_params);
		playerheader.setTypeface(rabiohead);
		playerheader.setText("(sign your name here)");
		playerheader.setGravity(Gravity.BOTTOM);
		playerheader.setTextColor(Color.BLACK);
		
		playername = (EditText)findViewById(R.id.playername);
		RelativeLayout.LayoutParams playername_params = new RelativeLayout.LayoutParams((screenHeight*2/3)-10, screenHeight/8);
		playername_params.leftMargin = (screenWidth - screenHeight)/2+10;
		// Form rows are stacked at eighths of the height: player header 0, name 1/8, dragon header
		// 2/8, dragon name 3/8, gender and element 4/8, sound 5/8 (two eighths tall), OK button
		// 7/8.
		playername_params.topMargin = screenHeight*1/8;
		playername.setLayoutParams(playername_params);
		playername.setInputType(InputType.TYPE_CLASS_TEXT);
		playername.setHint("Your Name");
		playername.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		sigheader = (TextView)findViewById(R.id.sigheader);
		RelativeLayout.LayoutParams sigheader_params = new RelativeLayout.LayoutParams((screenHeight*2/3), screenHeight/8);
		sigheader_params.leftMargin = (screenWidth - screenHeight)/2+10;
		sigheader_params.topMargin = screenHeight*2/8;
		sigheader.setLayoutParams(sigheader_params);
		sigheader.setTypeface(rabiohead);
		sigheader.setText("What sort of dragon am I?");
		sigheader.setGravity(Gravity.BOTTOM);
		sigheader.setTextColor(Color.BLACK);
		
		signature = (EditText)findViewById(R.id.signature);
		RelativeLayout.LayoutParams signature_params = new RelativeLayout.LayoutParams((screenHeight*2/3)-10, screenHeight/8);
		signature_params.leftMargin = (screenWidth - screenHeight)/2+10;
		signature_params.topMargin = screenHeight*3/8;
		signature.setLayoutParams(signature_params);
		signature.setInputType(InputType.TYPE_CLASS_TEXT);
		signature.setHint("Dragon's Name");
		signature.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		
		gender_radiogroup = (RadioGroup)findViewById(R.id.intro_gender_radiogroup);
		// The gender group takes the left half of the form column and the spinner (see below)
		// takes the right half. On 800 pixels high each half is (533-10)/2 = 261, so the spinner
		// starts at 250+261 = 511.
		RelativeLayout.LayoutParams gender_radiogroup_params = new RelativeLayout.LayoutParams(((screenHeight*2/3)-10)/2, screenHeight/6);
		gender_radiogroup_params.leftMargin = (screenWidth - screenHeight)/2+10;
		gender_radiogroup_params.topMargin = screenHeight*4/8;
		gender_radiogroup.setLayoutParams(gender_radiogroup_params);
		gender_radiogroup.setGravity(Gravity.LEFT);
		
		
		male_radiobutton = (RadioButton)findViewById(R.id.intro_male_radiobutton);
		male_radiobutton.setTypeface(rabiohead);
		// Male is preselected, so gender stays 0 in onAccept unless female is checked.
		male_radiobutton.setChecked(true);
		male_radiobutton.getLayoutParams().height = screenHeight/12;
		
		female_radiobutton = (RadioButton)findViewById(R.id.intro_female_radiobutton);
		female_radiobutton.setTypeface(rabiohead);
		female_radiobutton.getLayoutParams().height = screenHeight/12;
		
		element_spinner = (Spinner)findViewById(R.id.elementspinner);
		RelativeLayout.LayoutParams element_spinner_params = new RelativeLayout.LayoutParams(((screenHeight*2/3)-10)/2, screenHeight/8);
		element_spinner_params.leftMargin = (screenWidth - screenHeight)/2+10+((screenHeight*2/3)-10)/2;
		element_spinner_params.topMargin = screenHeight*4/8;
		element_spinner.setLayoutParams(element_spinner_params);
		
		sound_checkbox = (CheckBox)findViewById(R.id.intro_sound_checkbox);
		sound_checkbox.setTypeface(rabiohead);
		sound_checkbox.setTextColor(Color.BLACK);
		sound_checkbox.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams sound_checkbox_params = new RelativeLayout.LayoutParams((screenHeight*2/3)-10, screenHeight*2/8);
		sound_checkbox_params.leftMargin = (screenWidth - screenHeight)/2+10;
		sound_checkbox_params.topMargin = screenHeight*5/8;
		sound_checkbox.setLayoutParams(sound_checkbox_params);
		
		
		ok_button = (Button)findViewById(R.id.intro_ok_button);
		RelativeLayout.LayoutParams ok_button_params = new RelativeLayout.LayoutParams((screenHeight*2/3)-10, screenHeight/8);
		ok_button_params.leftMargin = (screenWidth - screenHeight)/2+10;
		ok_button_params.topMargin = screenHeight*7/8;
		ok_button.setLayoutParams(ok_button_params);
		ok_button.setOnClickListener(onAccept);
		
		
		intro_letter.setScaleType(ScaleType.FIT_XY);
		// The letter is a square with the screen height as its side, centred horizontally. On a
		// screen narrower than it is tall, the margin comes out negative.
		RelativeLayout.LayoutParams intro_letter_params = new RelativeLayout.LayoutParams(screenHeight, screenHeight);
		intro_letter_params.leftMargin = (screenWidth - screenHeight)/2;
		intro_letter.setLayoutParams(intro_letter_params);
		
		
		
		// Created on the main thread in onCreate, so every posted or delayed runnable here runs on
		// the UI thread.
		handler = new Handler();
		
		
		//Open and close the database here to ensure it can be read properly, and
		//check if the database is empty to see if this is the first time the game has run.
		dragondb = new DragonDBAdapter(this);
		// If opening fails, a non-cancelable dialog is shown and onCreate returns early, skipping
		// the cursor check and the close calls below.
		try {
			dragondb.open();
		} catch (SQLException e){
			AlertDialog.Builder builder = new AlertDialog.Builder(GameIntroActivity.this);
			builder.setTitle("Unable to open a database on your device");
			builder.setMessage("Something is preventing the program from creating or reading the file that " +
					"it uses to store saved game information on this device. Because it cannot function without this file, " +
					"the game will shut down.");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The finish call runs on a later pass of the main loop, after dismiss has
					// returned.
					handler.post(new Runnable(){
						public void run() {
							((Activity) context).finish();
						}
					});
				}
			});

			AlertDialog my_dialog = builder.create();
			my_dialog.show();
			return;
		}
		
		Cursor testCursor = dragondb.getAllDragons();
		// moveToFirst is true only when at least one dragon row exists. A returning player skips
		// the intro and the form entirely.
		if (testCursor.moveToFirst()){
			//This means that there HAS been a dragon saved at some point.
			handler.postDelayed(new Runnable(){
				public void run() {
					//Intro is over!  Switch to the game.
					Intent my_intent = new Intent(context,MyMightyDragon.class);
					startActivity(my_intent);
					// Passing zero for both animations switches activities with no transition.
					overridePendingTransition(0,0);
					((Activity) context).finish();
				}
			}, 2000);
		} else {
			// New player: until this fires after 3 seconds, ready_to_advance stays false, so taps
			// on the layout do nothing.
			handler.postDelayed(new Runnable(){
				public void run() {
					background.setImageResource(R.drawable.intro_background);
					startDisplayingMessage();
				}
			}, 3000);
		}
		// The cursor and database are closed at once, before either delayed runnable fires;
		// neither runnable uses the database, and onAccept reopens it itself.
		testCursor.close();
		
		dragondb.close();
	}
	
	@Override
	public void onBackPressed() {
		// Swallowing Back means the intro cannot be left that way.
		return;
	}
	
	
	@Override
	public void onDestroy() {
		//Unbind all the views.  This helps the system garbage-collect LOT of memory back.
		MyMightyDragon.unbindDrawables(findViewById(R.id.intro_relative_layout));
		// Drops any pending delayed runnable, such as the 2-second game launch or the 3-second
		// message start, so it cannot fire after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		
		super.onDestroy();
		
		System.gc();
	}
	
	
	private View.OnClickListener onTouch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ready_to_advance){
				ready_to_advance = false;
				// With four messages, taps move the index 0→1→2→3, and the tap on index 3 shows
				// the form instead. ready_to_advance then stays false, so later taps on the layout
				// do nothing.
				if (message_number < message.length - 1){
					message_number++;
					// At the third message the text switches to letter style: letter image
					// visible, rabiohead font, left-aligned, moved into the letter's column. This
					// runnable is queued before the one from startDisplayingMessage, so the
					// restyle happens before the new text appears.
					if (message_number==2){
						handler.post(new Runnable(){
							public void run(){
								intro_letter.setVisibility(View.VISIBLE);
								text.setTypeface(rabiohead);
								text.setGravity(Gravity.LEFT);
								RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(screenHeight*2/3, screenHeight*3/4);
								text_params.leftMargin = (screenWidth - screenHeight)/2+10;
								text_params.topMargin = screenHeight/8;
								text.setLayoutParams(text_params);
								text.invalidate();
							}
						});
					}
					startDisplayingMessage();
				} else {
					handler.post(new Runnable(){
						public void run(){
							text.setVisibility(View.INVISIBLE);
							sigheader.setVisibility(View.VISIBLE);
							signature.setVisibility(View.VISIBLE);
							playerheader.setVisibility(View.VISIBLE);
							playername.setVisibility(View.VISIBLE);
							// Puts the cursor in the name field, the first field of the form.
							playername.requestFocus();
							ok_button.setVisibility(View.VISIBLE);
							sound_checkbox.setVisibility(View.VISIBLE);
							gender_radiogroup.setVisibility(View.VISIBLE);
							element_spinner.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	};
	
	private View.OnClickListener onAccept = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both names must be non-empty; otherwise the tap is ignored and nothing is saved.
			if (!signature.getText().toString().equals("") && !playername.getText().toString().equals("")){
				//Save the new dragon, and then move to the game.
				
				int gender = 0;
				if (female_radiobutton.isChecked()){
					gender = 1;
				}
				
				
				//Map the spinner position to the stored element value.
				int element = element_spinner.getSelectedItemPosition();
				// Spinner positions map to stored values 0→1, 1→4, 2→2, 3→5, 4→3, 5→0. Any other
				// position, including -1 when nothing is selected, becomes -1.
				switch (element) {
					case 0: element = 1;break;
					case 1: element = 4;break;
					case 2: element = 2;break;
					case 3: element = 5;break;
					case 4: element = 3;break;
					case 5: element = 0;break;
					default: element = -1;
				}
				final int finalElement = element;
				
				// Disabling the button before the insert keeps a second tap from saving a second
				// dragon.
				v.setEnabled(false);
				dragondb.open();
				// Argument order is dragon name, player name, gender as the string "0" or "1",
				// then the mapped element.
				dragondb.insertDragon(signature.getText().toString(),playername.getText().toString(),String.valueOf(gender),element);
				dragondb.close();
				
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Intent new_intent = new Intent(context,MyMightyDragon.class);
						// SOUND_ENABLED is only added when the box is checked, so MyMightyDragon
						// sees no extra at all when sound is off.
						new_intent.putExtra("ELEMENT", finalElement);
						if (sound_checkbox.isChecked()){
							new_intent.putExtra("SOUND_ENABLED", true);
						}

						startActivity(new_intent);
						overridePendingTransition(R.anim.intro_zoom_incoming, R.anim.intro_spinout);
						((Activity) context).finish();
					}
				});
				
			}
		}
	};
	
	
	/**
	 * Posting keeps the text change on the UI thread. Setting ready_to_advance after setText means
	 * a tap can only advance once the current message is on screen.
	 */
	public void startDisplayingMessage(){
		handler.post(new Runnable(){
			public void run(){
				text.setText(message[message_number]);
				ready_to_advance = true;
			}
		});
	}
	
}
