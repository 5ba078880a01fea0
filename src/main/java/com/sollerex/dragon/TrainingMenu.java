/*
 * Shows the menu of four training games, launches the chosen one for a result, and turns that
 * result into stat, max health, high score, food and elemental experience changes on the first
 * dragon row. Every database use opens dragondb, reads the first row of getAllDragons and closes
 * it again, so no cursor outlives one method or runnable. A tap sets the opening flag, plays the
 * shrink animations, waits 700 ms and calls startActivityForResult with one of the four request
 * codes; onPause clears the flag. When the game returns, onActivityResult computes and writes the
 * rewards, then shows a results scroll whose button leads to a closing dragon remark.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class TrainingMenu extends Activity {
	
	/**
	 * shrink1 plays on the chosen card and the three shrink2 instances play on the other cards;
	 * onResume replaces them with no_animation.
	 */
	private Animation shrink1, shrink2, shrink22, shrink222, no_animation;
	private LinearLayout strength_layout, agility_layout, intelligence_layout, produce_layout, strength_overall_layout, agility_overall_layout, intelligence_overall_layout, produce_overall_layout;
	private TextView strength_header_text, agility_header_text, intelligence_header_text, produce_header_text, highscore_strength, highscore_agility, highscore_intelligence, highscore_produce;
	private DragonDBAdapter dragondb;
	private Context context;
	private Dialog results_dialog;
	/**
	 * These codes are the request codes for startActivityForResult, the selector passed to
	 * onChooseAnimation, and the branch key in onActivityResult, so the four values must stay
	 * distinct.
	 */
	static final int STRENGTH_CODE = 0;
	static final int AGILITY_CODE = 1;
	static final int INTELLIGENCE_CODE = 2;
	static final int PRODUCE_CODE = 3;
	/**
	 * Created on the UI thread in onCreate, so the delayed launch runnables posted to it run on
	 * the UI thread too.
	 */
	private Handler handler;
	private Resources res;
	/**
	 * Set true only when the user backs out, so the onPause that follows leaves the music playing
	 * for the screen being returned to; onResume sets it false again when a dragon row exists.
	 */
	private boolean continueMusic;
	private Random randomgenerator;
	/**
	 * Filled in by onActivityResult with the positive or negative remark, and read later by the
	 * results dialog's button.
	 */
	private String dragon_talk_text = " ";
	/**
	 * Guards against a second tap or a back press while a launch is pending; set by any card's
	 * click handler and cleared in onPause, which runs once the game activity covers this one.
	 */
	private boolean opening = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.trainingmenu);
        randomgenerator = new Random();
        res = getResources();
        context = this;
        dragondb = new DragonDBAdapter(this);
        handler = new Handler();
        shrink1 = AnimationUtils.loadAnimation(this, R.anim.shrink1);
        shrink2 = AnimationUtils.loadAnimation(this, R.anim.shrink2);
        // The same shrink2 resource is loaded three times so each of the three other cards gets
        // its own Animation instance rather than sharing one.
        shrink22 = AnimationUtils.loadAnimation(this, R.anim.shrink2);
        shrink222 = AnimationUtils.loadAnimation(this, R.anim.shrink2);
        no_animation = AnimationUtils.loadAnimation(this, R.anim.no_animation);
        strength_overall_layout = (LinearLayout)findViewById(R.id.strength_overall);
        agility_overall_layout = (LinearLayout)findViewById(R.id.agility_overall);
        intelligence_overall_layout = (LinearLayout)findViewById(R.id.intelligence_overall);
        produce_overall_layout = (LinearLayout)findViewById(R.id.produce_overall);
        strength_layout = (LinearLayout)findViewById(R.id.strength_layout);
        agility_layout = (LinearLayout)findViewById(R.id.agility_layout);
        intelligence_layout = (LinearLayout)findViewById(R.id.intelligence_layout);
        produce_layout = (LinearLayout)findViewById(R.id.produce_layout);
        strength_header_text = (TextView)findViewById(R.id.strength_header);
        agility_header_text = (TextView)findViewById(R.id.agility_header);
        intelligence_header_text = (TextView)findViewById(R.id.intelligence_header);
        produce_header_text = (TextView)findViewById(R.id.produce_header);
        highscore_strength = (TextView)findViewById(R.id.highscore_strength);
        highscore_agility = (TextView)findViewById(R.id.highscore_agility);
        highscore_intelligence = (TextView)findViewById(R.id.highscore_intelligence);
        highscore_produce = (TextView)findViewById(R.id.highscore_produce); 
        strength_header_text.setTypeface(MyMightyDragon.kingthings_foundation_font);
        agility_header_text.setTypeface(MyMightyDragon.kingthings_foundation_font);
        intelligence_header_text.setTypeface(MyMightyDragon.kingthings_foundation_font);
        produce_header_text.setTypeface(MyMightyDragon.kingthings_foundation_font);
        // Each card fades from its own tint at the bottom to black at the top, both at alpha 200
        // of 255.
        strength_layout.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP,new int[] { Color.argb(200,200,0,0), Color.argb(200,0,0,0) }));
        strength_layout.setOnClickListener(onStrength);
        agility_layout.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP,new int[] { Color.argb(200,0,200,0), Color.argb(200,0,0,0) }));
        agility_layout.setOnClickListener(onAgility);
        intelligence_layout.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP,new int[] { Color.argb(200,0,0,200), Color.argb(200,0,0,0) }));
        intelligence_layout.setOnClickListener(onIntelligence);
        produce_layout.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP,new int[] { Color.argb(200,0,200,200), Color.argb(200,0,0,0) }));
        produce_layout.setOnClickListener(onProduce);
        // High scores are shown only when a dragon row exists; with an empty table the four
        // TextViews keep whatever text the layout gives them.
        dragondb.open();
        Cursor c = dragondb.getAllDragons();
        if (c.moveToFirst()){
        	highscore_strength.setText(String.valueOf(dragondb.getHighscoreStrength(c)));
        	highscore_agility.setText(String.valueOf(dragondb.getHighscoreAgility(c)));
        	highscore_intelligence.setText(String.valueOf(dragondb.getHighscoreIntelligence(c)));
        	highscore_produce.setText(String.valueOf(dragondb.getHighscoreProduce(c)));
        }
        c.close();
        dragondb.close();
    }
    @Override
    public void onPause() {
    	// Music keeps playing only on the back-press path; starting a training game leaves
    	// continueMusic false, so the music pauses.
    	if (!continueMusic){
    		MusicPlayer.pause();
    	}
        super.onPause();
        // Clearing the flag here re-enables the cards and back press once the game activity has
        // covered this one, and dismissing results_dialog keeps it from outliving the window.
        opening = false;
        if(results_dialog!=null){
      	  results_dialog.dismiss();
      	}
    }
	@Override
	public void onResume() {
	    super.onResume();
	    // Playing no_animation on each card replaces any shrink animation started before a game
	    // was launched, so the cards appear at their normal size again on return.
	    strength_overall_layout.startAnimation(no_animation);
	    agility_overall_layout.startAnimation(no_animation);
	    intelligence_overall_layout.startAnimation(no_animation);
	    produce_overall_layout.startAnimation(no_animation);
	    dragondb.open();
	    Cursor cursor = dragondb.getAllDragons();
	    // Everything below needs the dragon row; with no row, neither music nor a pending
	    // conversation is handled.
	    if (cursor.moveToFirst())
	    {
	    	continueMusic = false;
	    	// MusicPlayer.start is called only when the stored sound setting equals 1.
	    	if(dragondb.getSoundEnabled(cursor)==1){
	    		MusicPlayer.start(context, 1);
	    	}
	    	int conversation_number = dragondb.getTrainingConversationNumber(cursor);
	    	// A conversation number of 0 means there is nothing queued for this screen.
	    	if (conversation_number!=0){
		    	// The number selects a string-array resource by name, for example 3 looks up
		    	// conversation_train_3; getIdentifier returns 0 when no such array exists, and
		    	// then no dialog is shown.
		    	int res_id = res.getIdentifier("conversation_train_" + String.valueOf(conversation_number), "array", "com.sollerex.dragon");
				if (res_id!=0){
					String[] dialog = res.getStringArray(res_id);
					// The runnable opens its own connection and cursor because the ones in
					// onResume are closed right after showDragonDialog returns; it writes 0 back
					// to training_conversation_number.
					Runnable run = new Runnable(){
					    public void run() {
					    	 dragondb.open();
							 Cursor cursor = dragondb.getAllDragons();
							 if (cursor.moveToFirst())
							 {
								 dragondb.updateDragon(dragondb.getRowId(cursor), "training_conversation_number", "0");
							 }
							 cursor.close();
							 dragondb.close();
					    }
					};
				    MyMightyDragon.showDragonDialog(dialog, context, 0, run);
				}
	    	}	
	    }
	    cursor.close();
	    dragondb.close(); 
	}
	public void onStop() {
	    super.onStop();
	}
	@Override
	public void onBackPressed() {
		// While a launch is pending the back press is ignored entirely, so the delayed launch
		// cannot start a game after this activity has finished.
		if (!opening){
			continueMusic=true;
			super.onBackPressed();
			// The slide transition is applied after super.onBackPressed so it overrides the
			// default exit animation.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			finish();
		}
	}	
	@Override
	public void onDestroy() {
		// unbindDrawables is given the root background view of this screen before the activity is
		// torn down.
		MyMightyDragon.unbindDrawables(findViewById(R.id.training_menu_background));
		super.onDestroy();
		System.gc();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater mi = getMenuInflater();
	    // The options menu reuses the main menu's resource, so the four handled item ids are
	    // shared with the main screen.
	    mi.inflate(R.layout.mainmenu, menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId())
	    {
	    case R.id.options:
	    	MyMightyDragon.showOptions(this);
	    	break;
	    case R.id.about:
	    	MyMightyDragon.showAbout(this);
	    	break;
	    case R.id.rate:
	    	MyMightyDragon.showRate(this);
	    	break;
	    case R.id.help:
	        showHelp();
	    	break;
	    default:
	        // Unknown items fall through to the framework; every handled item returns true.
	        return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	/**
	 * Builds a plain alert with fixed help text for three of the four games and a single OK button
	 * that dismisses it.
	 */
	private void showHelp(){
	    String message = "";
	    message += "Strength Training: Put your finger on the screen so that when the boulders fall, they bounce off your finger and into the targets. After each game, the number of targets you hit will determine how much stronger your dragon becomes. As your dragon's strength grows, the maximum point multiplier increases, but so does the difficulty.\n\n";
	    message += "Agility Training: Hold your device to look in the same direction as the dragon on the screen. Tilt left and right to dodge obstacles, and forward and back to change speed. The fewer obstacles you hit, the more your dragon's agility will increase.\n\n";
	    message += "Intelligence Training: Watch as the runes light up in a sequence. When prompted, touch the runes in the same order to repeat that sequence. The more sequences you correctly repeat, the more intelligence your dragon will gain.";
	    AlertDialog helpDialog = new AlertDialog.Builder(this).setTitle("Help").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	    helpDialog.show();
	}
	/**
	 * The card whose code is passed gets shrink1 and the other three each get one of the separate
	 * shrink2 instances; a code other than the four constants starts no animation.
	 */
	private void onChooseAnimation(int top){
		//called when a training is chosen, before its activity starts
		if (top==STRENGTH_CODE){
			strength_overall_layout.startAnimation(shrink1);
			agility_overall_layout.startAnimation(shrink2);
			intelligence_overall_layout.startAnimation(shrink22);
			produce_overall_layout.startAnimation(shrink222);
		} else if (top==AGILITY_CODE){
			strength_overall_layout.startAnimation(shrink2);
			agility_overall_layout.startAnimation(shrink1);
			intelligence_overall_layout.startAnimation(shrink22);
			produce_overall_layout.startAnimation(shrink222);
		} else if (top==INTELLIGENCE_CODE){
			strength_overall_layout.startAnimation(shrink2);
			agility_overall_layout.startAnimation(shrink22);
			intelligence_overall_layout.startAnimation(shrink1);	
			produce_overall_layout.startAnimation(shrink222);
		} else if (top==PRODUCE_CODE){
			produce_overall_layout.startAnimation(shrink1);
			strength_overall_layout.startAnimation(shrink2);
			agility_overall_layout.startAnimation(shrink22);
			intelligence_overall_layout.startAnimation(shrink222);
		}
	}
	/**
	 * Launches BattleActivity with the PRODUCE_PROTECTOR extra set to true; unlike the other three
	 * games it passes no Difficulty extra.
	 */
	private OnClickListener onProduce = new OnClickListener(){
		public void onClick(View v) {
			if (!opening){
				opening = true;
				dragondb.open();
				Cursor c = dragondb.getAllDragons();
				if (c.moveToFirst())
				{
					// A produce high score of 0 is treated as never having played, so the
					// explanation conversation is shown first and the launch happens in its
					// runnable; otherwise the launch starts at once.
					if (dragondb.getHighscoreProduce(c)==0){
						MyMightyDragon.showDragonDialog(res.getStringArray(R.array.conversation_produce_training_explanation), context, 0, new Runnable(){
						    public void run() {
						    	onChooseAnimation(PRODUCE_CODE);
								 // The 700 ms delay lets the shrink animations run before the game
								 // activity's entry transition starts.
								 handler.postDelayed(new Runnable(){
								    public void run() {
								    	 Intent i = new Intent(TrainingMenu.this, BattleActivity.class);
								    	 i.putExtra("PRODUCE_PROTECTOR", true);
								         startActivityForResult(i, PRODUCE_CODE);
								         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
								    }}
								 , 700);
						    }
						    });					
					} else {
						onChooseAnimation(PRODUCE_CODE);
						 handler.postDelayed(new Runnable(){
						    public void run() {
						    	 Intent i = new Intent(TrainingMenu.this, BattleActivity.class);
						    	 i.putExtra("PRODUCE_PROTECTOR", true);
						         startActivityForResult(i, PRODUCE_CODE);
						         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
						    }}
						 , 700);
					}
				}
		        // The cursor and connection are closed whether or not a row was found; if none was
		        // found nothing launches, and opening stays true until the next onPause.
		        c.close();
		        dragondb.close();} 
		}
	};
	/**
	 * Launches StrengthActivity with the dragon's current strength as the Difficulty extra, read
	 * inside the delayed runnable, so the value is the one stored at launch time.
	 */
	private OnClickListener onStrength = new OnClickListener(){
		public void onClick(View v) {
			if (!opening){
				opening = true;
				dragondb.open();
				Cursor c = dragondb.getAllDragons();
				if (c.moveToFirst())
				{
					// A strength high score of 0 marks the first session, which shows the
					// explanation conversation before launching.
					if (dragondb.getHighscoreStrength(c)==0){
						MyMightyDragon.showDragonDialog(res.getStringArray(R.array.conversation_strength_training_explanation), context, 0, new Runnable(){
						    public void run() {
						    	onChooseAnimation(STRENGTH_CODE);
								 handler.postDelayed(new Runnable(){
								    public void run() {
								    	 Intent i = new Intent(TrainingMenu.this, StrengthActivity.class);
								    	 dragondb.open();
										 Cursor c = dragondb.getAllDragons();
										 if (c.moveToFirst())
										 {
											i.putExtra("Difficulty", dragondb.getStrength(c));
											// Only the first-session path sets
											// main_conversation_number to 2, just before the first
											// strength game starts.
											dragondb.updateDragon(dragondb.getRowId(c), "main_conversation_number", "2");
										 }
										 c.close();
										 dragondb.close();
								         startActivityForResult(i, STRENGTH_CODE);
								         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
								    }},700);
						    }
						    });					
					} else {
						onChooseAnimation(STRENGTH_CODE);
						 handler.postDelayed(new Runnable(){
						    public void run() {
						    	Intent i = new Intent(TrainingMenu.this, StrengthActivity.class);
						    	 dragondb.open();
								 Cursor c = dragondb.getAllDragons();
								 if (c.moveToFirst())
								 {
									// On a repeat session the runnable reads strength again but
									// makes no other change to the row.
									i.putExtra("Difficulty", dragondb.getStrength(c));
								 }
								 c.close();
								 dragondb.close();
						         startActivityForResult(i, STRENGTH_CODE);
						         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
						    }}, 700);
					}
				}
		        c.close();
		        dragondb.close();}
		}
	};
	/**
	 * Launches FlyingGame with the dragon's current agility as the Difficulty extra, with the same
	 * first-session explanation rule based on an agility high score of 0.
	 */
	private OnClickListener onAgility = new OnClickListener(){
		public void onClick(View v) {
			if (!opening){
				opening = true;
				dragondb.open();
				Cursor c = dragondb.getAllDragons();
				if (c.moveToFirst())
				{
					if (dragondb.getHighscoreAgility(c)==0){
						MyMightyDragon.showDragonDialog(res.getStringArray(R.array.conversation_agility_training_explanation), context, 0, new Runnable(){
						    public void run() {
						    	onChooseAnimation(AGILITY_CODE);
								 handler.postDelayed(new Runnable(){
								    public void run() {
										 Intent i = new Intent(TrainingMenu.this, FlyingGame.class);
										 dragondb.open();
										 Cursor c = dragondb.getAllDragons();
										 if (c.moveToFirst()){
											i.putExtra("Difficulty", dragondb.getAgility(c));
										 }
										 c.close();
										 dragondb.close();
								         startActivityForResult(i, AGILITY_CODE);
								         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
								    }}, 700);
						    }
						    });					
					} else {
						onChooseAnimation(AGILITY_CODE);
						 handler.postDelayed(new Runnable(){
						    public void run() {
								 Intent i = new Intent(TrainingMenu.this, FlyingGame.class);
								 dragondb.open();
								 Cursor c = dragondb.getAllDragons();
								 if (c.moveToFirst()){
									i.putExtra("Difficulty", dragondb.getAgility(c));
								 }
								 c.close();
								 dragondb.close();
						         startActivityForResult(i, AGILITY_CODE);
						         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
						    }}
						 , 700);
					}
				}
		        c.close();
		        dragondb.close();} 
		}
	};
	/**
	 * Launches BookActivity with the dragon's current intelligence as the Difficulty extra; the
	 * explanation shows first when the intelligence high score is 0.
	 */
	private OnClickListener onIntelligence = new OnClickListener(){
		public void onClick(View v) {
			if (!opening){
				opening = true;
				dragondb.open();
				Cursor c = dragondb.getAllDragons();
				if (c.moveToFirst())
				{
					if (dragondb.getHighscoreIntelligence(c)==0){
						MyMightyDragon.showDragonDialog(res.getStringArray(R.array.conversation_intelligence_training_explanation), context, 0, new Runnable(){
						    public void run() {
						    	onChooseAnimation(INTELLIGENCE_CODE);
								 handler.postDelayed(new Runnable(){
								    public void run() {
										 Intent i = new Intent(TrainingMenu.this, BookActivity.class);
										 dragondb.open();
										 Cursor c = dragondb.getAllDragons();
										 if (c.moveToFirst()){
											i.putExtra("Difficulty", dragondb.getIntelligence(c));
										 }
										 c.close();
										 dragondb.close();
								         startActivityForResult(i, INTELLIGENCE_CODE);
								         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
								    }},700);
						    }
						    });					
					} else {
						onChooseAnimation(INTELLIGENCE_CODE);
						 handler.postDelayed(new Runnable(){
						    public void run() {
								 Intent i = new Intent(TrainingMenu.this, BookActivity.class);
								 dragondb.open();
								 Cursor c = dragondb.getAllDragons();
								 if (c.moveToFirst()){
									i.putExtra("Difficulty", dragondb.getIntelligence(c));
								 }
								 c.close();
								 dragondb.close();
						         startActivityForResult(i, INTELLIGENCE_CODE);
						         overridePendingTransition(R.anim.training_activity_enter_incoming, 0);
						    }}, 700);
					}
				}
		        c.close();
		        dragondb.close();} 
		}
	};	
	/**
	 * Computes and saves the rewards for a finished game, then builds the results scroll; each
	 * game has its own formula, and they share the clamps, the high score update, the elemental
	 * split and the stat writes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data); 
		if (requestCode==STRENGTH_CODE ||requestCode==AGILITY_CODE || requestCode==INTELLIGENCE_CODE || requestCode==PRODUCE_CODE)
		{
			// A result other than RESULT_OK, such as a cancelled game, records nothing and shows
			// no dialog; data is read without a null check on this path.
			if (resultCode==RESULT_OK) 
			{
				// If the game reports either sensor flag, no rewards are computed and only the
				// accelerometer message is shown.
				if (!(data.getBooleanExtra("Sensor_Error", false) || data.getBooleanExtra("SENSOR_FAILURE", false))){
					results_dialog = new Dialog(this, R.style.scrollDialog);
					results_dialog.setContentView(R.layout.trainingresultsdialog);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int screen_width = metrics.widthPixels;
					// The scroll background is set to 60 percent of the screen width, for example
					// 0.6 × 1080 = 648 pixels.
					int new_width = (int) (0.6*screen_width);
					RelativeLayout dialog_background = ((RelativeLayout)results_dialog.findViewById(R.id.trainingresultsbackground));
					ViewGroup.LayoutParams params = dialog_background.getLayoutParams();
					params.width = new_width;
					TextView scrolltext = (TextView)results_dialog.findViewById(R.id.ResultsText);
					TextView scrolltitle = (TextView)results_dialog.findViewById(R.id.ResultsTitle);
					// Index i of both arrays matches elemental index i in getElementalAffinity and
					// getElementalExperience, in the order dark, fire, air, light, ice, earth.
					TextView[] element_text = new TextView[6];
					element_text[0] = (TextView)results_dialog.findViewById(R.id.darkexperience);
					element_text[1] = (TextView)results_dialog.findViewById(R.id.fireexperience);
					element_text[2] = (TextView)results_dialog.findViewById(R.id.airexperience);
					element_text[3] = (TextView)results_dialog.findViewById(R.id.lightexperience);
					element_text[4] = (TextView)results_dialog.findViewById(R.id.iceexperience);
					element_text[5] = (TextView)results_dialog.findViewById(R.id.earthexperience);
					//order is dark, fire, air, light, ice, earth
					TextView[] element_text_addition = new TextView[6];
					element_text_addition[0] = (TextView)results_dialog.findViewById(R.id.darkexperiencegained);
					element_text_addition[1] = (TextView)results_dialog.findViewById(R.id.fireexperiencegained);
					element_text_addition[2] = (TextView)results_dialog.findViewById(R.id.airexperiencegained);
					element_text_addition[3] = (TextView)results_dialog.findViewById(R.id.lightexperiencegained);
					element_text_addition[4] = (TextView)results_dialog.findViewById(R.id.iceexperiencegained);
					element_text_addition[5] = (TextView)results_dialog.findViewById(R.id.earthexperiencegained);
					//order is dark, fire, air, light, ice, earth
					scrolltitle.setTextColor(Color.BLACK);
					scrolltext.setTextColor(Color.BLACK);
					scrolltitle.setTypeface(MyMightyDragon.kingthings_foundation_font);
					scrolltext.setTypeface(MyMightyDragon.kingthings_foundation_font);
					// These defaults stay in place only when no dragon row exists; in that case
					// the dialog is still shown, with just its static content.
					int stat_increase = 0;
					int old_stat_value = 0;
					int raw_experience=0;
					int[] elemental_experience = new int [6];
					String stat_affected = null;
					String dragon_talk_text_positive = null;
					String dragon_talk_text_negative = null;
					double score = 0;
					dragondb.open();
					Cursor c = dragondb.getAllDragons();
					if (c.moveToFirst())
					{
						if (requestCode==STRENGTH_CODE)
						{
						
							stat_affected = "Strength";
							dragon_talk_text_positive = "That was a great workout!";
							dragon_talk_text_negative = "I'll try harder next time . . . .";
							scrolltitle.setText("Training Report:");
							int points = data.getIntExtra("Points", 0);
							score = points;
							int difficulty = data.getIntExtra("Difficulty", 10);
							// Integer division: 37 points at difficulty 10 give 37/10 + 1 = 4, and
							// raw experience is the 37 points.
							stat_increase =  points/difficulty + 1;
							raw_experience = points;
							old_stat_value = dragondb.getStrength(c);
							scrolltext.setText("Score: " + points + "\n");					
						} else if (requestCode==AGILITY_CODE)
						{
							stat_affected = "Agility";
							dragon_talk_text_positive = "I can fly like the wind!";
							dragon_talk_text_negative = "Running into things hurts, you know . . . .";
							scrolltitle.setText("Training Report:");
							int collisions = data.getIntExtra("Collisions", 5);
							// Missing extras fall back to 5 collisions and a time of 100, which
							// give a stat increase of max(5-5, 1) = 1 and a raw experience raised
							// to the floor of 10.
							double time = data.getDoubleExtra("Time", 100);
							int difficulty = data.getIntExtra("Difficulty", 10);
							score = time;
							stat_increase = Math.max(5-collisions, 1);
							// Faster runs earn more; at difficulty 12, 2 collisions and 40.5 s the
							// stat increase is 5-2 = 3 and the raw experience is (int)(12 + 12.5×2
							// - 4) = 33.
							raw_experience = (int) (difficulty + (53-time)*2 - collisions * 2);
							old_stat_value = dragondb.getAgility(c);
							scrolltext.setText("Time: " + time + " seconds\nCollisions: " + collisions + "\n");				
						} else if (requestCode==INTELLIGENCE_CODE)
						{
							stat_affected = "Intelligence";
							dragon_talk_text_positive = "I feel smarter!";
							dragon_talk_text_negative = "My head hurts . . . .";
							scrolltitle.setText("Training Report:");
							int successes = data.getIntExtra("Successes", 0);
							// The high score for this game is the Longest extra, while the reward
							// comes from Successes.
							score = data.getIntExtra("Longest", 0);
							int difficulty = data.getIntExtra("Difficulty", 10);
							// Equals 2×successes − 1, so 3 successes give 5 and 0 successes give
							// −1, which the clamp below turns into 0.
							stat_increase =  successes + (successes-1);
							raw_experience = difficulty + 20 * successes;
							old_stat_value = dragondb.getIntelligence(c);
							scrolltext.setText("Correct answers: " + successes + "/3\n");							
						} else if (requestCode==PRODUCE_CODE)
						{
							stat_affected = "Max Health";
							dragon_talk_text_positive = "The crops are safe!";
							dragon_talk_text_negative = "The crops got eaten . . . .";
							scrolltitle.setText("Training Report:");
							int crops_saved = data.getIntExtra("cropsSurvived", 0);
							int produce_difficulty_level = data.getIntExtra("produceDifficultyLevel", 1);
							score = crops_saved;
							stat_increase = crops_saved;
							raw_experience = 10 * crops_saved;
							old_stat_value = dragondb.getMaxHealth(c);
							// With a produce difficulty level of 1 the crop maximum is 3 × (4 + 1)
							// = 15.
							int max_crops_possible = 3*(4+produce_difficulty_level);
							String food_name;
							String food_icon;
							String reward_string = "";
							// One of three food kinds is chosen at random for the whole reward,
							// and every inserted item is that kind.
							switch (randomgenerator.nextInt(3))
							{
							case 0:
								food_name = "Hearty Vegetables";
								food_icon = "food_icon_7";
								break;
							case 1:
								food_name = "Savory Mushroom";
								food_icon = "food_icon_9";
								break;
							default:
								food_name = "Nutritious Nuts";
								food_icon = "food_icon_5";
							}
							int food_reward_count;
							// Ratios strictly above two thirds, above one third, and above zero
							// earn 3, 2 and 1 items; with a maximum of 15, 11 crops (0.73) earn 3,
							// and 5 crops (exactly one third) earn only 1.
							if ((double)crops_saved/max_crops_possible>2.0/3) {
								food_reward_count = 3;
								reward_string = "Food earned = 3x " + food_name + "\n";
							} else if ((double)crops_saved/max_crops_possible>1.0/3) {
								food_reward_count = 2;
								reward_string = "Food earned = 2x " + food_name + "\n";
							} else if ((double)crops_saved/max_crops_possible>0) {
								food_reward_count = 1;
								reward_string = "Food earned = 1x " + food_name + "\n";
							} else {
								food_reward_count = 0;
								reward_string = "";
							}
							// Food goes into a separate database through DBAdapter, one insertFood
							// row per item, each stamped with the current time in yyyyMMddHHmmss
							// form and given fresh random numbers.
							DBAdapter fooddb = new DBAdapter(context);
							fooddb.open();
							Time t = new Time();
							t.setToNow();
							for (int i = 0; i < food_reward_count; i++){
								// The same random value from 0 to 5 fills two fields of the same
								// row.
								int r = randomgenerator.nextInt(6);
								fooddb.insertFood(food_name, String.valueOf(r), String.valueOf(r), "6", "3", t.format("%Y%m%d%H%M%S"), "true", String.valueOf(randomgenerator.nextInt(9999)), "0", food_icon, "-1", "-1", "0", "0", "0", "0");
							}
							fooddb.close();		
							scrolltext.setText("Crops saved: " + crops_saved + "\n" + reward_string);			
						}
						//set negative increases to 0 and only allow up to 5 for the other major stats
						if (stat_increase<0) {stat_increase = 0;}
						else if (stat_increase >5 && requestCode!=PRODUCE_CODE) {stat_increase = 5;}
						//raw experience is at least 10
						if (raw_experience<10) {
							raw_experience = 10;
						}
						// The shown new value is old plus increase, for example 20 -> 24 for a +4
						// strength gain.
						scrolltext.append(stat_affected + " Increase: "  + " +" + stat_increase + "   (" + old_stat_value + " -> " + String.valueOf(old_stat_value + stat_increase) + ")" + "\n");
						scrolltext.append("\nI earned experience in the elements I'm aligned with:");
						// Only the game just played has its high score compared and, if beaten,
						// written both to the row and to its TextView.
						switch (requestCode){
						case STRENGTH_CODE:
							//update highscore display
							if (score>dragondb.getHighscoreStrength(c))
							{
								// The score is a double, so the row receives String.valueOf of a
								// double while the label shows the int cast.
								dragondb.updateDragon(dragondb.getRowId(c), "highscore_strength", String.valueOf(score));
								highscore_strength.setText(String.valueOf((int)score));
							}
							break;
						case AGILITY_CODE:
							//update highscore display
							if (dragondb.getHighscoreAgility(c)>0){
								if (score<dragondb.getHighscoreAgility(c))
								{
									dragondb.updateDragon(dragondb.getRowId(c), "highscore_agility", String.valueOf(score));
									highscore_agility.setText(String.valueOf(score));
								}
							} else {
								dragondb.updateDragon(dragondb.getRowId(c), "highscore_agility", String.valueOf(score));
								highscore_agility.setText(String.valueOf(score));
							}
							break;
						case INTELLIGENCE_CODE:
							//update highscore display
							if (score>dragondb.getHighscoreIntelligence(c))
							{
								dragondb.updateDragon(dragondb.getRowId(c), "highscore_intelligence", String.valueOf(score));
								highscore_intelligence.setText(String.valueOf((int)score));
							}
							break;
						case PRODUCE_CODE:
							//update highscore display
							if (score>dragondb.getHighscoreProduce(c))
							{
								dragondb.updateDragon(dragondb.getRowId(c), "highscore_produce", String.valueOf(score));
								highscore_produce.setText(String.valueOf((int)score));
							}
							break;
						}
						double elemental_experience_proportion[] = new double[6];
						//order is dark, fire, air, light, ice, earth
						elemental_experience_proportion[0] = 0;
						elemental_experience_proportion[1] = 0;
						elemental_experience_proportion[2] = 0;
						elemental_experience_proportion[3] = 0;
						elemental_experience_proportion[4] = 0;
						elemental_experience_proportion[5] = 0;						
						//order is dark, fire, air, light, ice, earth
						double elemental_affinity_sum = 0;
						// Only positive affinities add to the sum; a negative affinity gets a
						// negative share below and receives nothing.
						for (int i = 0; i<=5;i++){
							if (dragondb.getElementalAffinity(c, i)>0){
								elemental_affinity_sum = elemental_affinity_sum + dragondb.getElementalAffinity(c, i);
							}
						}
						for (int i=0; i<=5;i++){
							// With no positive affinity every element gets 1/12 of the raw
							// experience, so 40 raw gives (int)3.33 = 3 to each of the six.
							if (elemental_affinity_sum==0){
								elemental_experience_proportion[i]=1.0/12;
							} else{
								// Affinities 2, 3 and 5 with 40 raw experience give shares 0.2,
								// 0.3 and 0.5, so 8, 12 and 20 points after truncation.
								elemental_experience_proportion[i]=(double)dragondb.getElementalAffinity(c, i)/elemental_affinity_sum;
							}
							// The label shows the experience stored before this game's gain, with
							// the gain shown beside it in green.
							element_text[i].setText(String.valueOf(dragondb.getElementalExperience(c, i)));
							if (elemental_experience_proportion[i]>0){
								elemental_experience[i]=(int)(elemental_experience_proportion[i]*raw_experience);
								// Experience is written by column position i+13 and capped at
								// 9999, so an element at 9990 gaining 20 is stored as 9999 while
								// the label still shows +20.
								dragondb.updateDragon(dragondb.getRowId(c), i+13, String.valueOf(Math.min(dragondb.getElementalExperience(c, i)+elemental_experience[i], 9999)));
								element_text_addition[i].setText("+"+String.valueOf(elemental_experience[i]));
								element_text_addition[i].setTextColor(Color.argb(255, 0, 165, 0));
							} else {
								element_text_addition[i].setText("");
							}
						}
						// Each write reads the value back from the open cursor, so a zero increase
						// skips the writes entirely rather than writing the same values again.
						if (stat_increase>0){
							if (requestCode==AGILITY_CODE){
								dragondb.updateDragon(dragondb.getRowId(c), stat_affected.toLowerCase(), String.valueOf(dragondb.getAgility(c) + stat_increase));				
								// Strength, agility and intelligence gains also raise max health
								// by twice the gain, so +3 agility adds 6 max health.
								dragondb.updateDragon(dragondb.getRowId(c), "max_health", String.valueOf(dragondb.getMaxHealth(c) + stat_increase*2));
							} else if (requestCode==INTELLIGENCE_CODE){
								dragondb.updateDragon(dragondb.getRowId(c), stat_affected.toLowerCase(), String.valueOf(dragondb.getIntelligence(c) + stat_increase));				
								dragondb.updateDragon(dragondb.getRowId(c), "max_health", String.valueOf(dragondb.getMaxHealth(c) + stat_increase*2));
							} else if (requestCode==STRENGTH_CODE){
								dragondb.updateDragon(dragondb.getRowId(c), stat_affected.toLowerCase(), String.valueOf(dragondb.getStrength(c) + stat_increase));				
								dragondb.updateDragon(dragondb.getRowId(c), "max_health", String.valueOf(dragondb.getMaxHealth(c) + stat_increase*2));
							} else if (requestCode==PRODUCE_CODE){
								// For the produce game the increase is the max health gain itself.
								dragondb.updateDragon(dragondb.getRowId(c), "max_health", String.valueOf(dragondb.getMaxHealth(c) + stat_increase));
							}
						}
						// The positive remark needs a gain of at least 2, so a +1 game gets the
						// negative remark.
						if (stat_increase>1){
							dragon_talk_text=dragon_talk_text_positive;
						} else {
							dragon_talk_text=dragon_talk_text_negative;
						}
					}
					// The cursor and connection close before the dialog is shown; the results
					// button only reads the saved remark, not the database.
					c.close();
					dragondb.close();
					Button scrollbutton1 = (Button)results_dialog.findViewById(R.id.resultsdialogbutton1);
					scrollbutton1.setBackgroundResource (R.drawable.bronze_button);
					scrollbutton1.setOnClickListener(new OnClickListener(){
						public void onClick(final View v) {
							results_dialog.dismiss();
							// The closing remark is shown in its own dragon dialog after the
							// results scroll is dismissed.
							MyMightyDragon.showDragonDialog(new String[]{dragon_talk_text}, context, 1);
						}   	
					});
					// The scroll cannot be cancelled, so it leaves only through its button or
					// through the dismiss in onPause.
					results_dialog.setCancelable(false);
					results_dialog.show();
				} else {
					// Reached only when a game reports a sensor error; no stats, high scores or
					// experience are changed.
					MyMightyDragon.showDragonDialog(new String[]{"Sorry, your device's accelerometer sensor isn't providing the data that's needed for tilt controls. Try rebooting your device."}, context, 0);
				}
			} 
		}
	}
}
