/*
 * Shows the status screen for the dragon stored in the first row that DragonDBAdapter returns.
 * onCreate sizes the element crystal, marker and table from the screen metrics, then fills the
 * labels and places a color-tinted marker on the crystal from that row. The name and owner buttons
 * switch between a read-only label and an edit field, and save writes the value back to the same
 * first row. The gender radio buttons write at once. onResume starts the music when sound is
 * enabled and shows any pending status conversation. continueMusic, set in onBackPressed, stops
 * the onPause that follows from pausing the music.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class Status extends Activity
{

	private Resources resources;
	/**
	 * Shared by every bitmap decode in onCreate; the purgeable and input-shareable flags let the
	 * system drop the decoded pixels under memory pressure and decode them again when needed.
	 */
	private BitmapFactory.Options options;
	/**
	 * Holds this activity so the anonymous listeners and the conversation Runnable can build
	 * adapters and dialogs.
	 */
	private Context context;
	//whether the status menu is currently changing the name of the
	//dragon, represented by the boolean changing_name
	private boolean changing_name = false;
	/**
	 * Same two-click edit state as changing_name, for the owner field.
	 */
	private boolean changing_owner = false;
	private TextView dragon_name;
	private TextView owner_name;
	private EditText name_edit;
	private EditText owner_edit;
	private Button change_name_button;
	private Button change_owner_button;
	private TextView health;
	private TextView strength;
	private TextView agility;
	private TextView intelligence;
	private TextView birthday;
	private TextView elemental_affinity_header;
	private RelativeLayout status_main_layout;
	private TableLayout elemental_alignment_table;
	private Button customize_appearance_button;
	private RadioButton male_radiobutton;
	private RadioButton female_radiobutton;
	/**
	 * True only after onBackPressed, so the onPause that follows leaves the music playing;
	 * onResume resets it to false when a dragon row exists.
	 */
	private boolean continueMusic;
	private TextView adventure_battles_completed;
	private TextView quick_battles_completed;
	private TextView challenge_battles_completed;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);
		resources = getResources();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		
		options = new Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		dragon_name = (TextView) findViewById(R.id.status_name);
		dragon_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		owner_name = (TextView) findViewById(R.id.status_owner);
		owner_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		health = (TextView) findViewById(R.id.status_health);
		health.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		strength = (TextView) findViewById(R.id.status_strength);
		strength.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		agility = (TextView) findViewById(R.id.status_agility);
		agility.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		intelligence = (TextView) findViewById(R.id.status_intelligence);
		intelligence.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		birthday = (TextView) findViewById(R.id.status_birthday);
		birthday.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		elemental_affinity_header = (TextView) findViewById(R.id.elemental_affinity_header);
		elemental_affinity_header.setTypeface(MyMightyDragon.kingthings_foundation_font);
		
		status_main_layout = (RelativeLayout) findViewById(R.id.status_main_layout);
		
		name_edit = (EditText) findViewById(R.id.status_name_edit);
		
		owner_edit = (EditText) findViewById(R.id.status_owner_edit);
		
		change_name_button = (Button) findViewById(R.id.name_change_button);
		
		change_owner_button = (Button) findViewById(R.id.owner_change_button);
		
		customize_appearance_button = (Button) findViewById(R.id.customizeButton);
		
		// The listener fields are set by their initializers while the activity is constructed, so
		// they are already non-null when onCreate runs.
		change_name_button.setOnClickListener(onChangeName);
		change_owner_button.setOnClickListener(onChangeOwner);
		customize_appearance_button.setOnClickListener(onCustomize);
		
		male_radiobutton = (RadioButton) findViewById(R.id.status_male_radiobutton);
		male_radiobutton.setTypeface(MyMightyDragon.kingthings_foundation_font);
		male_radiobutton.setOnClickListener(this.onRadio);
		
		female_radiobutton = (RadioButton) findViewById(R.id.status_female_radiobutton);
		female_radiobutton.setTypeface(MyMightyDragon.kingthings_foundation_font);
		female_radiobutton.setOnClickListener(this.onRadio);
		
		adventure_battles_completed = (TextView) findViewById(R.id.status_adventure_missions_completed);
		
		quick_battles_completed = (TextView) findViewById(R.id.status_practice_battles_completed);
		
		challenge_battles_completed = (TextView) findViewById(R.id.status_challenge_battles_completed);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The action bar takes its height off the top; the crystal and table are sized to the room under it.
		TypedValue bar = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, bar, true);
		metrics.heightPixels -= TypedValue.complexToDimensionPixelSize(bar.data, metrics);
		
		LinearLayout background = (LinearLayout) findViewById(R.id.status_background);
		// The background bitmap is released through unbindDrawables in onDestroy.
		background.setBackgroundDrawable(new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, R.drawable.equip_background, options)));
	
		ImageView crystal = (ImageView) findViewById(R.id.element_crystal);
		crystal.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.element_crystal, options));
		
		ImageView marker = (ImageView) findViewById(R.id.element_crystal_marker);
		marker.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.marker, options));
		
		ImageView marker_background = (ImageView) findViewById(R.id.marker_background);
		marker_background.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.marker_background, options));
		
		// The crystal is square and limited by both 70% of the height and half the width. For
		// example, on 800x480 under a 60-pixel bar it is min(294, 400) = 294 pixels.
		int crystal_width = Math.min((int) (metrics.heightPixels * 0.7), (int) (metrics.widthPixels * 0.5));
		// For the 294-pixel crystal the marker is 42 pixels and the center is 147.
		int marker_width = crystal_width / 7;
		int crystal_center = crystal_width / 2;
                
		RelativeLayout.LayoutParams crystal_params = new RelativeLayout.LayoutParams(crystal_width, crystal_width);
		crystal_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		crystal_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// When height is the limit, the crystal is narrower than the right half, so this margin
		// centers it there: (400 - 294) / 2 = 53 pixels.
		if (crystal_width < metrics.widthPixels / 2)
		{
			crystal_params.rightMargin = (int) ((metrics.widthPixels * 0.5 - crystal_width) * 0.5);
		}
		
		crystal.setLayoutParams(crystal_params);
				
		// The header spans the right half of the screen, 400 pixels wide on an 800-pixel screen,
		// over the top of the crystal.
		RelativeLayout.LayoutParams elemental_affinity_header_params = 
			new RelativeLayout.LayoutParams((int) (metrics.widthPixels * 0.5), ViewGroup.LayoutParams.FILL_PARENT);
		
		elemental_affinity_header_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		elemental_affinity_header_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		elemental_affinity_header.setGravity(Gravity.CENTER_HORIZONTAL);
		elemental_affinity_header.setLayoutParams(elemental_affinity_header_params);
		
		elemental_alignment_table = (TableLayout) findViewById(R.id.elemental_alignment_table);
		// The table takes the right half and 30% of the height under the bar, pinned to the
		// bottom; on the 800x420 example that is 400 by 126 pixels.
		RelativeLayout.LayoutParams elemental_table_params = 
			new RelativeLayout.LayoutParams((int) (metrics.widthPixels * 0.5), (int) (metrics.heightPixels * 0.3));
		
		elemental_table_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		elemental_table_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		elemental_alignment_table.setLayoutParams(elemental_table_params);
		
		DragonDBAdapter db = new DragonDBAdapter(this);
		db.open();
		Cursor c = db.getAllDragons();
		// With no dragon row, the marker keeps its layout-file position, no gradient is set and
		// every label keeps its layout text.
		if (c.moveToFirst())
		{
			RelativeLayout.LayoutParams marker_params = 
				new RelativeLayout.LayoutParams(marker_width, marker_width);
			
			marker_params.addRule(RelativeLayout.ALIGN_TOP, R.id.element_crystal);
			marker_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.element_crystal);
			
			// Coordinates span 250 units across the crystal, scaled by crystal_width / 250. Y is
			// negated because screen y grows downward, and half the marker is subtracted to center
			// it. Example: crystal 294, x = 50, y = 25 gives left 147 + 58.8 - 21 = 184 and top
			// 147 - 29.4 - 21 = 96.
			marker_params.topMargin = (int) (crystal_center + (crystal_width / 250.0) * db.getYCoordinate(c) * -1.0 - (marker_width / 2.0));
			marker_params.leftMargin = (int) (crystal_center + (crystal_width / 250.0) * db.getXCoordinate(c) - (marker_width / 2.0));
			
			// colors[0..2] are used as red, green and blue components below.
			int[] colors = Dragon.calculateDragonColors(db.getAllElementalAffinity(c));
			
			// Runs from the dragon color at alpha 180 at the bottom to black at alpha 200 at the
			// top.
			GradientDrawable gradient = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] {Color.argb(180, colors[0], colors[1], colors[2]), Color.argb(200, 0, 0, 0)});
			status_main_layout.setBackgroundDrawable(gradient);
			
			// MULTIPLY tints the marker image with the dragon color at full alpha.
			marker.setColorFilter(Color.argb(255, colors[0], colors[1], colors[2]), PorterDuff.Mode.MULTIPLY);
			
			marker.setLayoutParams(marker_params);
			// Both views share one params object, so the background sits exactly under the marker.
			marker_background.setLayoutParams(marker_params);
		
			dragon_name.setText(db.getName(c));
			
			// gender 0 is male, 1 is female
			if (db.getDragonGender(c) == 0)
			{
				male_radiobutton.setChecked(true);
			}
			else if (db.getDragonGender(c) == 1)
			{
				// A stored gender other than 0 or 1 leaves both buttons unchecked.
				female_radiobutton.setChecked(true);
			}
			
			owner_name.setText(db.getOwner(c));
		
			birthday.setText(db.getBirthday(c));
			
			health.setText(String.valueOf(db.getMaxHealth(c)));
			
			strength.setText(String.valueOf(db.getStrength(c)));
			agility.setText(String.valueOf(db.getAgility(c)));
			intelligence.setText(String.valueOf(db.getIntelligence(c)));
			
			TextView experience;
			
			// elements in order: dark, fire, air, light, ice, earth
			experience = (TextView) findViewById(R.id.status_darkexperience);
			experience.setText(String.valueOf(db.getElementalExperience(c, 0)));
			
			experience = (TextView) findViewById(R.id.status_fireexperience);
			experience.setText(String.valueOf(db.getElementalExperience(c, 1)));
			
			experience = (TextView) findViewById(R.id.status_airexperience);
			experience.setText(String.valueOf(db.getElementalExperience(c, 2)));
			
			experience = (TextView) findViewById(R.id.status_lightexperience);
			experience.setText(String.valueOf(db.getElementalExperience(c, 3)));
			
			experience = (TextView) findViewById(R.id.status_iceexperience);
			experience.setText(String.valueOf(db.getElementalExperience(c, 4)));
			
			experience = (TextView) findViewById(R.id.status_earthexperience);
			experience.setText(String.valueOf(db.getElementalExperience(c, 5)));
			
			// Each stored counter minus one, floored at zero: a stored 0 or 1 shows 0, and a
			// stored 5 shows 4.
			int adventure_number = Math.max(db.getAdventureProgress(c) - 1, 0);
			int quick_number = Math.max(db.getQuickbattleNumber(c) - 1, 0);
			int challenge_number = Math.max(db.getChallengeNumber(c) - 1, 0);
			
			adventure_battles_completed.setText(String.valueOf(adventure_number));
			quick_battles_completed.setText(String.valueOf(quick_number));
			challenge_battles_completed.setText(String.valueOf(challenge_number));
			
			// Same element order as the experience labels, so index i names the same element in
			// both.
			TextView[] affinityText = new TextView[]
			   {(TextView) findViewById(R.id.status_darkaffinity),
				(TextView) findViewById(R.id.status_fireaffinity),
				(TextView) findViewById(R.id.status_airaffinity),
				(TextView) findViewById(R.id.status_lightaffinity),
				(TextView) findViewById(R.id.status_iceaffinity),
				(TextView) findViewById(R.id.status_earthaffinity)};
			
			for (int i = 0; i < 6; i++)
			{
				// Affinity is a fraction scaled to a rounded percent: 0.256 shows 26% in green,
				// -0.004 rounds to 0 and shows white.
				int affinity = (int) Math.round(db.getElementalAffinity(c, i) * 100.0);
				
				affinityText[i].setText(String.valueOf(affinity) + "%");
				
				if (affinity > 0)
				{
					affinityText[i].setTextColor(Color.GREEN);
				}
				else if (affinity < 0)
				{
					affinityText[i].setTextColor(Color.RED);
				}
				else
				{
					affinityText[i].setTextColor(Color.WHITE);
				}
			}
		}
		// The cursor and adapter are closed whether or not a row was found.
		c.close();
		db.close();
	}
	
	//toggles between editing and saving the name. when not editing, hides
	//the name textview, shows the name edittext in its place, sets
	//changing_name to true and changes the button text to "Save".
	//when editing, saves a valid name to the database and restores the view
	private OnClickListener onChangeName = new OnClickListener()
	{
		// On save, text that is empty or starts with a space matches neither branch, so the click
		// does nothing and the edit field stays open.
		@Override
		public void onClick(View view)
		{
			try
			{
				//sets up screen to change name
				if (changing_name == false)
				{
					//now we're changing name
					changing_name = true;
					dragon_name.setVisibility(TextView.GONE);
					name_edit.setVisibility(EditText.VISIBLE);
					// The current name is copied in and fully selected, so typing replaces it.
					name_edit.setText(dragon_name.getText());
					name_edit.selectAll();
					//this button now only changes the name
					change_name_button.setText("Save");
				}
				//saves the name
				else if (changing_name && String.valueOf(name_edit.getText()).length() > 0 && !String.valueOf(name_edit.getText()).startsWith(" "))
				{
					changing_name = false;
					name_edit.setVisibility(EditText.GONE);
					dragon_name.setText(name_edit.getText());
					dragon_name.setVisibility(TextView.VISIBLE);
					DragonDBAdapter db = new DragonDBAdapter(context);
					db.open();
					Cursor c = db.getAllDragons();
					if (c.moveToFirst())
					{
						// Only the first row's dragon_name column is written.
						db.updateDragon(db.getRowId(c), "dragon_name", String.valueOf(dragon_name.getText()));
					}
					c.close();
					db.close();
					change_name_button.setText("Change");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception from the UI or database steps ends here. changing_name may already
				// be false by then.
				MyMightyDragon.showDragonDialog(new String[] {"Sorry, there was a problem changing the name."}, context, 0);
			}
		}
	};
	
	/**
	 * Same two-click edit and save flow as onChangeName, applied to owner_name, owner_edit and the
	 * owner column.
	 */
	private OnClickListener onChangeOwner = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				//sets up screen to change owner
				if (changing_owner == false)
				{
					//now we're changing owner
					changing_owner = true;
					owner_name.setVisibility(TextView.GONE);
					owner_edit.setVisibility(EditText.VISIBLE);
					owner_edit.setText(owner_name.getText());
					owner_edit.selectAll();
					//this button now only saves the owner
					change_owner_button.setText("Save");
				}
				//saves the owner
				else if (changing_owner && String.valueOf(owner_edit.getText()).length() > 0 && !String.valueOf(owner_edit.getText()).startsWith(" "))
				{
					changing_owner = false;
					owner_edit.setVisibility(EditText.GONE);
					owner_name.setText(owner_edit.getText());
					owner_name.setVisibility(TextView.VISIBLE);
					DragonDBAdapter db = new DragonDBAdapter(context);
					db.open();
					Cursor c = db.getAllDragons();
					if (c.moveToFirst())
					{
						// Only the first row's owner column is written.
						db.updateDragon(db.getRowId(c), "owner", String.valueOf(owner_name.getText()));
					}
					c.close();
					db.close();
					change_owner_button.setText("Change");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				MyMightyDragon.showDragonDialog(new String[] {"Sorry, there was a problem changing the name."}, context, 0);
			}
		}
	};
	
	/**
	 * Writes the gender to the first row as the string 0 or 1. It also unchecks the other button
	 * by hand, since the two buttons are handled separately here.
	 */
	private OnClickListener onRadio = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			DragonDBAdapter db = new DragonDBAdapter(context);
			db.open();
			Cursor c = db.getAllDragons();
			c.moveToFirst();
			
			if (view.equals(male_radiobutton))
			{
				female_radiobutton.setChecked(false);
				db.updateDragon(db.getRowId(c), "dragon_gender", "0");
			}
			else if (view.equals(female_radiobutton))
			{
				male_radiobutton.setChecked(false);
				db.updateDragon(db.getRowId(c), "dragon_gender", "1");
			}
			
			c.close();
			db.close();
		}
	};
	
	//on clicking customize, goes to customize page
	private OnClickListener onCustomize = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent i = new Intent(context, CustomizeAppearanceActivity.class);
			startActivity(i);
			// Opens customization with no transition animation. continueMusic is not set here, so
			// the onPause that follows pauses the music when it is false.
			overridePendingTransition(0, 0);
		}
	};
	
	public void onResume()
	{
		super.onResume();
		//start the music and show any pending status conversation
		DragonDBAdapter db = new DragonDBAdapter(this);
		db.open();
		Cursor c = db.getAllDragons();
		
		if (c.moveToFirst())
		{
			// Reset on every resume with a row, so only a back press just before the next onPause
			// keeps the music playing.
			continueMusic = false;
			if (db.getSoundEnabled(c) == 1)
			{
				MusicPlayer.start(context, 1);
			}
			
			int conversation_number = db.getStatusConversationNumber(c);
			
			if (conversation_number != 0)
			{
				// Looks up the string array named conversation_status_ plus the number.
				// getIdentifier returns 0 for a missing name, so an unknown number shows nothing
				// and stays stored.
				int id = resources.getIdentifier("conversation_status_" + String.valueOf(conversation_number), "array", "com.sollerex.dragon");
				if (id != 0)
				{
					String[] dialog = resources.getStringArray(id);
					//clears the conversation once it has been shown
					Runnable run = new Runnable()
					{
						@Override
						public void run()
						{
							DragonDBAdapter db = new DragonDBAdapter(context);
							db.open();
							Cursor c = db.getAllDragons();
							if (c.moveToFirst())
							{
								db.updateDragon(db.getRowId(c), "status_conversation_number", "0");
							}
							c.close();
							db.close();
						}
					};
					
					// The Runnable opens its own adapter rather than using db, which is closed
					// before onResume returns.
					MyMightyDragon.showDragonDialog(dialog, context, 0, run);
				}
			}
		}
		
		c.close();
		db.close();
	}
	
	//stop the music
	public void onPause()
	{
		// Skipped only when onBackPressed set continueMusic just before.
		if (!continueMusic)
		{
			MusicPlayer.pause();
		}
		super.onPause();
	}
	
	//recycle bitmaps of the background and empty references
	public void onDestroy()
	{
		super.onDestroy();
		// Views are unbound after super.onDestroy; System.gc only asks the runtime to collect the
		// freed bitmaps.
		MyMightyDragon.unbindDrawables(findViewById(R.id.status_background));
		System.gc();
	}
	
	public void onBackPressed()
	{
		// Set before super.onBackPressed, which finishes the activity, so the onPause that follows
		// sees true.
		continueMusic = true;
		super.onBackPressed();
		overridePendingTransition(R.anim.unzoom_center_incoming, R.anim.unzoom_center_outgoing);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.layout.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean success = true;
		
		switch(item.getItemId())
		{
			case R.id.options:
				MyMightyDragon.showOptions(Status.this);
				break;
			
			case R.id.about:
				MyMightyDragon.showAbout(Status.this);
				break;
			
			case R.id.rate:
				MyMightyDragon.showRate(Status.this);
				break;
				
			case R.id.help:
				showHelp();
				break;
				
			default:
				// Unhandled items go to the superclass and its result is returned; the four
				// handled items return true.
				success = super.onOptionsItemSelected(item);
				break;
		}
		
		return success;
	}
	
	private void showHelp()
	{
		// A static explanation of each stat and of elemental affinity, closed by the OK button.
		AlertDialog helpDialog = (new AlertDialog.Builder(this))
			.setTitle("Help")
			.setMessage("Health: Your dragon's starting health at the beginning of each battle. Training strength, agility, or intelligence will also increase health.\n\nStrength: Increases the damage your dragon can deal to enemies.\n\nAgility: Increases the accuracy of your dragon's abilities and improves its chances to dodge enemy attacks.\n\nIntelligence: Increases recharge rate of your dragon's abilities, letting you use them more often.\n\nAvailable Experience: The amount of experience your dragon currently has in each element. Spend this experience to learn and improve abilities in the Learn Abilities option of the Battle menu.\n\nElemental Affinity: Determined by what you feed your dragon. When your dragon gains experience, its affinity with the various elements determines how much of each type of experience it gains. Having strong affinity with an element will also increase the effectiveness of abilities of that type and decrease vulnerability to attacks of that type.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.create();
			
		helpDialog.show();
	}
}
