/*
 * Shows the screen where the player spends elemental experience to learn or upgrade the dragon's
 * battle abilities, with one tab per element. onCreate reads ability data from resource arrays and
 * parses each requirement string into numbers. It then loads per-element experience, learned
 * levels and unlock stages from the dragon database, adds the psychic and water tabs only once
 * they are unlocked, and wires up one button per ability. Switching tabs sets selected_element and
 * decodes only that tab's icons. Tapping an icon sets selected_ability and redraws the detail
 * panel, which hides the purchase button when the cost or a requirement is not met. onPurchase
 * deducts the cost in both the database and memory, raises the level and saves every level as one
 * digit string, so it relies on a tab change and an ability tap having set both selections first.
 */
package com.sollerex.dragon;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

public class LearnAbilitiesActivity extends TabActivity
{
	/**
	 * Set true only by onBackPressed so onPause leaves the music running while returning to the
	 * previous screen; onResume clears it again.
	 */
	private boolean continueMusic;
	private TabHost tabHost;
	private FrameLayout tabContent;
	private Resources res;
	private Context context;
	/**
	 * Index of the ability shown in the detail panel, or -1 when none is selected; every tab
	 * change resets it to -1, so updateAbilityView draws nothing until a new icon is tapped.
	 */
	private int selected_ability = -1;
	/**
	 * Element index of the open tab, used to index available_experience: dark 0, fire 1, wind 2,
	 * light 3, ice 4, earth 5, psychic 7, water 9.
	 */
	private int selected_element;
	/**
	 * Base learn cost per ability; the cost of the next level is this times (current level + 1),
	 * so a base of 10 costs 10, 20 and 30 for levels 1, 2 and 3.
	 */
	private int[] ability_costs;
	/**
	 * Indexed by ability id, with fourteen ids per element (dark 0-13 through earth 70-83, psychic
	 * 86-99, water 100-113); entries 84 and 85 stay null.
	 */
	private ImageButton[] ability_button;
	/**
	 * Level badge per ability; entries stay null where the layout has no matching level_ view.
	 */
	private TextView[] level;
	private TextView ability_name;
	private TextView ability_description;
	private TextView ability_description_2;
	private TextView ability_description_3;
	private TextView ability_active_or_passive;
	private TextView ability_level;
	private TextView ability_level_prompt;
	private TextView ability_cost;
	private ImageView ability_element;
	private TextView ability_cost2;
	private ImageView ability_element2;
	private ImageView ability_icon;
	private ImageView available_experience_element;
	private ImageView available_experience_element2;
	private TextView available_experience_amount;
	private TextView available_experience_amount2;
	private LinearLayout available_experience_layout;
	private LinearLayout ability_content_layout;
	private LinearLayout ability_border_layout;
	private int resID;
	/**
	 * Length of the button arrays: 84 for the six base elements, 100 with psychic and 114 with
	 * water.
	 */
	private int abilityCount;
	private DisplayMetrics metrics;
	private Animation animation;
	private Animation pulse;
	private Animation spin;
	/**
	 * Current level of every ability, from 0 (not learned) to 3 (maximum), loaded from the
	 * database row.
	 */
	private int[] learned_abilities;
	/**
	 * Experience per element index; sized 10 so index 7 (psychic, derived) and index 9 (water tab)
	 * are in range even though only 0-5 come from the database.
	 */
	private int[] available_experience;
	private String[] ability_names;
	private String[] ability_descriptions;
	private String[] ability_descriptions_2;
	private String[] ability_descriptions_3;
	private BitmapFactory.Options options;
	/**
	 * Up to three prerequisite ability ids per ability: column 0 holds -1 when there is no
	 * requirement, and 0 in columns 1-2 marks an empty slot.
	 */
	private int[][] ability_requirements_int;
	private String[] ability_requirements;
	private DragonDBAdapter dragondb;
	private String[] ability_ranges;
	/**
	 * Unlock stage: 0 locked, 1 unlocked but not yet introduced, 2 introduction shown; the same
	 * stages apply to waterUnlocked.
	 */
	private int psychicUnlocked = 0;
	private int waterUnlocked = 0;
	private Handler handler;
	/**
	 * Remembered with its old background so the selection glow and spin can be undone when another
	 * icon is tapped or the tab changes.
	 */
	private View previously_selected_button;
	private Drawable previous_background;
    private Button purchase_button;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learnabilities);

	    // Keeps the display awake for as long as this window is shown.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    context = this;
	    handler = new Handler();
	    
	    //get screen size metrics
	    metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // Lets the system reclaim and later re-decode the pixel memory of the many icon bitmaps
	    // decoded on each tab switch.
	    options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		
	    //load animations
	    animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	    pulse = AnimationUtils.loadAnimation(this, R.anim.pulse_onclick);
	    spin = AnimationUtils.loadAnimation(this, R.anim.spin);
	    
	    dragondb = new DragonDBAdapter(this);
	    
	    res = getResources();
	    
	    ability_names = res.getStringArray(R.array.ability_names);
	    ability_descriptions = res.getStringArray(R.array.ability_descriptions);
	    ability_descriptions_2 = res.getStringArray(R.array.ability_level_2_descriptions);
	    ability_descriptions_3 = res.getStringArray(R.array.ability_level_3_descriptions);
	    ability_costs = res.getIntArray(R.array.ability_costs);
	    ability_ranges = res.getStringArray(R.array.ability_ranges_string);
	    available_experience = new int[10];
	    
	    ability_requirements = res.getStringArray(R.array.ability_requirements);
	    // Each row has three columns, the most prerequisites any ability can show in the detail
	    // panel.
	    ability_requirements_int = new int[ability_requirements.length][3];
	    for (int i = 0; i < ability_requirements.length; i++)
	    {
	    	if (ability_requirements[i].contains(","))
	    	{
	    		// Each value ending in a comma fills the next column, taken from just after the
	    		// previous comma; for example "5,6," gives {5, 6, 0}.
	    		int previous_comma_location = -1;
	    		int j = 0;
	    		while (ability_requirements[i].indexOf(",", previous_comma_location + 1) != -1)
	    		{
	    			int next_comma_location = ability_requirements[i].indexOf(",", previous_comma_location + 1);
			    	ability_requirements_int[i][j] = Integer.valueOf(ability_requirements[i].
			    			substring(previous_comma_location+1, next_comma_location));
			    	previous_comma_location = next_comma_location;
			    	j++;
	    		}
	    	}
	    	else
	    	{
	    		// A string with no comma is a single number, which may be -1 for no requirement.
	    		ability_requirements_int[i][0] = Integer.valueOf(ability_requirements[i]);
	    	}
	    }
	    
	    dragondb.open();
		Cursor c = dragondb.getAllDragons();
		
		if (c.moveToFirst())
		{
			// Only the six base elements are stored; psychic is derived from them right after.
			for (int i = 0; i < 6; i++)
			{
				available_experience[i] = dragondb.getElementalExperience(c, i);
			}
			updateAvailablePsychicExperience();
	 		// These reads happen only when a dragon row exists; without one the screen finishes.
	 		this.learned_abilities = dragondb.getAbilities(c);
			psychicUnlocked = dragondb.getPsychicUnlocked(c);
			waterUnlocked = dragondb.getWaterUnlocked(c);
		}
		else
		{
			finish();
		}
		c.close();
		dragondb.close();
		
		
		ability_name = (TextView) findViewById(R.id.ability_name);
		ability_description = (TextView) findViewById(R.id.ability_description);
		ability_description_2 = (TextView) findViewById(R.id.ability_lev2_description);
		ability_description_3 = (TextView) findViewById(R.id.ability_lev3_description);
		ability_element = (ImageView) findViewById(R.id.ability_element);
		ability_cost2 = (TextView) findViewById(R.id.ability_cost2);
		ability_element2 = (ImageView) findViewById(R.id.ability_element2);
		ability_cost = (TextView) findViewById(R.id.ability_cost);
		ability_active_or_passive = (TextView) findViewById(R.id.ability_active_or_passive);
		ability_level_prompt = (TextView) findViewById(R.id.ability_level_prompt);
		ability_level = (TextView) findViewById(R.id.ability_level);
		ability_icon = (ImageView) findViewById(R.id.ability_icon);
		available_experience_element = (ImageView) findViewById(R.id.available_experience_element);
		available_experience_amount = (TextView) findViewById(R.id.available_experience_amount);
		available_experience_element2 = (ImageView) findViewById(R.id.available_experience_element2);
		available_experience_amount2 = (TextView) findViewById(R.id.available_experience_amount2);
		available_experience_layout = (LinearLayout) findViewById(R.id.available_experience_layout);
		ability_content_layout = (LinearLayout) findViewById(R.id.ability_content_layout);
		ability_border_layout = (LinearLayout) findViewById(R.id.ability_border_layout);
		
		purchase_button = (Button) findViewById(R.id.ability_purchase_button);
		purchase_button.setOnClickListener(onPurchase);
		
		ability_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
		ability_description.setTypeface(MyMightyDragon.kingthings_foundation_font);
		ability_description_2.setTypeface(MyMightyDragon.kingthings_foundation_font);
		ability_description_3.setTypeface(MyMightyDragon.kingthings_foundation_font);
		ability_active_or_passive.setTypeface(MyMightyDragon.kingthings_foundation_font);
		ability_level.setTypeface(MyMightyDragon.kingthings_foundation_font);

		
		
	    tabHost = getTabHost();
	    tabContent = tabHost.getTabContentView();
	    
	    
	    
	    // Tab for Fire
	    TabHost.TabSpec spec = tabHost.newTabSpec("fire");
	    spec.setIndicator("", res.getDrawable(R.drawable.redelement));
	    getLayoutInflater().inflate(R.layout.firetab, tabHost.getTabContentView(), true);
	    spec.setContent(R.id.firetab);
	    tabHost.addTab(spec);
	    
	    // Tab for Ice
	    spec = tabHost.newTabSpec("ice");
	    spec.setIndicator("", res.getDrawable(R.drawable.blueelement));
	    getLayoutInflater().inflate(R.layout.icetab, tabHost.getTabContentView(), true);
	    spec.setContent(R.id.icetab);
	    tabHost.addTab(spec);
	    
	    // Tab for Wind
	    spec = tabHost.newTabSpec("wind");
	    spec.setIndicator("", res.getDrawable(R.drawable.greenelement));
	    getLayoutInflater().inflate(R.layout.windtab, tabHost.getTabContentView(), true);
	    spec.setContent(R.id.windtab);
	    tabHost.addTab(spec);
	    
	    // Tab for Earth
	    spec = tabHost.newTabSpec("earth");
	    spec.setIndicator("", res.getDrawable(R.drawable.brownelement));
	    getLayoutInflater().inflate(R.layout.earthtab, tabHost.getTabContentView(), true);
	    spec.setContent(R.id.earthtab);
	    tabHost.addTab(spec);
	    
	    // Tab for Light
	    spec = tabHost.newTabSpec("light");
	    spec.setIndicator("", res.getDrawable(R.drawable.yellowelement));
	    getLayoutInflater().inflate(R.layout.lighttab, tabHost.getTabContentView(), true);
	    spec.setContent(R.id.lighttab);
	    tabHost.addTab(spec);
	    
	    // Tab for Dark
	    spec = tabHost.newTabSpec("dark");
	    spec.setIndicator("", res.getDrawable(R.drawable.darkelement));
	    getLayoutInflater().inflate(R.layout.darktab, tabHost.getTabContentView(), true);
	    spec.setContent(R.id.darktab);
	    tabHost.addTab(spec);
	    
	    // Tab for Psychic Element
	    abilityCount = 84;
	    if (psychicUnlocked == 1 || psychicUnlocked == 2)
	    {
	    	spec = tabHost.newTabSpec("psychic");
		    spec.setIndicator("", res.getDrawable(R.drawable.psychicelement));
		    getLayoutInflater().inflate(R.layout.psychictab, tabHost.getTabContentView(), true);
		    spec.setContent(R.id.psychictab);
		    tabHost.addTab(spec);
		    abilityCount = 100;
		    // Stage 1 means the player has not seen the new element yet, so a short announcement
		    // plays here and a longer one on opening the tab.
		    if (psychicUnlocked == 1)
		    {
		    	MyMightyDragon.showDragonDialog(new String[] {"Oh, it looks like I can learn a new type of power! Let's check it out!"}, context, 0);
		    }
	    }
	    
	    // Tab for Water Element
	    if (waterUnlocked > 0)
	    {
	    	spec = tabHost.newTabSpec("water");
		    spec.setIndicator("", res.getDrawable(R.drawable.waterelement));
		    getLayoutInflater().inflate(R.layout.watertab, tabHost.getTabContentView(), true);
		    spec.setContent(R.id.watertab);
		    tabHost.addTab(spec);
		    abilityCount = 114;
		    if (waterUnlocked == 1)
		    {
		    	MyMightyDragon.showDragonDialog(new String[] {"Oh, it looks like I can learn a new type of power! Let's check it out!"}, context, 0);
		    }
	    }
	    
	    
	    
	    
	    //Create a button for every ability
	    ability_button = new ImageButton[abilityCount];
	    level = new TextView[abilityCount];
	    // Button and badge views are found by building ids such as "learn_ability_button_20" and
	    // "level_20" from the ability index.
	    for (int i = 0; i < abilityCount; i++)
	    {
	    		//abilities 84 and 85 have no buttons
	    		if (i == 84 || i == 85)
	    		{
	    			continue;
	    		}
	    		resID = getResources().getIdentifier("learn_ability_button_" + i, "id","com.sollerex.dragon");
				ability_button[i] = (ImageButton) findViewById(resID);
				ability_button[i].setOnClickListener(onClick);
				// Makes each icon a square one seventh of two thirds of the screen width; with 480
				// pixels that is 960/3/7 = 45 pixels after integer division.
				ability_button[i].getLayoutParams().width = 2*metrics.widthPixels/3/7;
				ability_button[i].getLayoutParams().height = 2*metrics.widthPixels/3/7;
	    		
	    		resID = getResources().getIdentifier("level_" + i, "id","com.sollerex.dragon");
	    		// getIdentifier returns 0 when no such id exists, so abilities without a level
	    		// badge are skipped.
	    		if (resID != 0)
	    		{
	    			level[i] = (TextView) findViewById(resID);
					level[i].setTypeface(MyMightyDragon.kingthings_foundation_font);
					// Only learned abilities show a number; unlearned ones keep the layout's
					// default text.
					if (learned_abilities[i] > 0 && level[i] != null)
					{
						level[i].setText(String.valueOf(learned_abilities[i]));
					}
	    		}
	    }
	    
	    // Attached after all tabs are added, so building the tabs does not trigger icon loading.
	    tabHost.setOnTabChangedListener(onTabChange);
	    
	    // Matches the experience bar's height to the first tab indicator so the two line up.
	    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 
	    		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height);
	    params.gravity = Gravity.CENTER;
	    available_experience_layout.setLayoutParams(params);
	    
	    //start on the fire tab
	    tabHost.setCurrentTab(0);
	    // Fire is element 1, matching tab 0, so the experience bar and borders start in fire
	    // colours.
	    selected_element = 1;
	    available_experience_element.setImageResource(Element.getElementImageId(selected_element));
	    available_experience_amount.setText(Integer.toString(available_experience[selected_element]));
	    available_experience_element2.setVisibility(View.GONE);
	    available_experience_amount2.setVisibility(View.GONE);

	    ability_border_layout.setBackgroundResource(R.drawable.fire_border);
	    available_experience_layout.setBackgroundResource(R.drawable.fire_border);
	    purchase_button.setBackgroundResource(R.drawable.fire_button);
	    
	    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
	    {
		    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLACK);
	    }
	    // The selected tab gets a gradient from the element's colour at the bottom to black, while
	    // every other tab stays plain black.
	    tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
	    	.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP,
	    		new int[]{Color.argb(255,
    	    		Element.COLORS[selected_element][0],
    	    		Element.COLORS[selected_element][1],
    	    		Element.COLORS[selected_element][2]),
    	    		Color.BLACK}));
	    // The listener is called directly so the first tab gets the same icon loading and styling
	    // as any later tab switch.
	    onTabChange.onTabChanged(tabHost.getCurrentTabTag());
	    
	    // Hidden until an ability icon is tapped.
	    ability_content_layout.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public void onBackPressed()
	{
		continueMusic = true;
	    super.onBackPressed();
	    // Plays the reverse zoom transition while leaving this screen.
	    overridePendingTransition(R.anim.unzoom_left_incoming, R.anim.unzoom_left_outgoing);
	    finish();
	}
	
	@Override
    public void onResume() {
         // Music and any pending conversation are handled here rather than in onCreate so they
         // also run when the screen comes back to the front.
         super.onResume();
         
         
         dragondb.open();
		 Cursor c = dragondb.getAllDragons();
		 
		 if (c.moveToFirst())
		 {
			 continueMusic = false;
			 // Music starts only when the stored sound setting is 1.
			 if (dragondb.getSoundEnabled(c) == 1)
			 {
				 MusicPlayer.start(context, 1);
			 }
			 
			 int conversation_number = dragondb.getLearnConversationNumber(c);
  		    // A stored number N selects the string array conversation_learn_N; 0 means there is
  		    // nothing to show.
  		    if (conversation_number != 0)
  		    {
  		    	int identifier = this.res.getIdentifier("conversation_learn_" + conversation_number, "array", "com.sollerex.dragon");
  		    	// A number with no matching array is ignored and left stored.
  		    	if (identifier != 0)
  		    	{
  		    		String[] dialog = res.getStringArray(identifier);
			  
  		    		// Opens its own database connection because it runs after this method has
  		    		// already closed the one used here.
  		    		Runnable run = new Runnable()
  		    		{
  		    			public void run()
  		    			{
  		    	    		//Reset the conversation number once it has been shown
  		    				dragondb.open();
  		    				Cursor c = dragondb.getAllDragons();
  		    				if (c.moveToFirst())
  		    				{
  		    					// Writing 0 means the same conversation will not be offered on the
  		    					// next resume.
  		    					dragondb.updateDragon(dragondb.getRowId(c), "learn_conversation_number", "0");
  		    				}
  		    				c.close();
  		    				dragondb.close();
  		    	    	}
  		    		};
			  
  		    		MyMightyDragon.showDragonDialog(dialog, context, 0, run);
  		    	}
  		    }
		 }
		 c.close();
		 dragondb.close();
    }
	
	@Override
	public void onPause()
	{
		if (!continueMusic)
		{
			MusicPlayer.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// Drawables are detached from the whole tab tree before destruction so the decoded icon
		// bitmaps can be released.
		MyMightyDragon.unbindDrawables(tabHost);
		super.onDestroy();
		System.gc();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.mainmenu, menu);
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
	    // Unknown items go to the superclass; handled ones return true to consume the selection.
	    switch (item.getItemId())
	    {
	        case R.id.options:
	        	MyMightyDragon.showOptions(this);
	        	break;
	        case R.id.about:
	        	MyMightyDragon.showAbout(this);
	        	break;
	        case R.id.help:
	        	showHelp();
	        	break;
	        case R.id.rate:
	        	MyMightyDragon.showRate(this);
	        	break;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
    
    private void showHelp()
    {
	    AlertDialog helpDialog = new AlertDialog.Builder(this).setTitle("Help")
	    	.setMessage("Experience: The available experience you have to spend on abilities of the selected element is shown in the upper right.\n" +
	    			"\n" +
	    			"Learning Abilities: Select the element of the ability you want to learn at the top of the screen, then touch the icon of the ability to view information about it. If you have enough experience and meet the requirements to learn the ability, you will be able to click the Learn button in the lower right.\n" +
	    			"\n" +
	    			"Upgrading Abilities: The current level of each ability you have learned is displayed to the lower right of its icon. After selecting an ability, you will be able to click the Upgrade button if you have enough experience and the ability is not already at its maximum level.\n" +
	    			"\n" +
	    			"Active Abilities: The first two rows of each element contain active abilities. When equipped, you can choose when to use them in battle.\n" +
	    			"\n" +
	    			"Passive Abilities: The second two rows of each element contain passive abilities. When equipped, they provide benefits automatically in battle.")
	    	.setPositiveButton("OK", new DialogInterface.OnClickListener()
    		{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
    		}).create();
	    
	    helpDialog.show();
	}
	
	private void updateAbilityView()
	{
		// With nothing selected, for example right after a tab change, the panel is left hidden.
		if (selected_ability == -1)
		{
			return;
		}
		
		ability_content_layout.setVisibility(View.VISIBLE);
		
		// Every cost and prompt view is made visible first; the checks below then hide the ones
		// that do not apply.
		purchase_button.setVisibility(View.VISIBLE);
		ability_level_prompt.setVisibility(View.VISIBLE);
		ability_level.setVisibility(View.VISIBLE);
		ability_cost.setVisibility(View.VISIBLE);
		ability_element.setVisibility(View.VISIBLE);
		
		// Only water abilities cost two element pools, so only the water tab shows the second
		// cost.
		if (selected_element == 9)
		{
			ability_cost2.setVisibility(View.VISIBLE);
			ability_element2.setVisibility(View.VISIBLE);
		}
		
		
		ability_name.setText(ability_names[selected_ability]);
		// The icon gets a fresh drawable from the tapped button's constant state, so the panel
		// does not share a drawable instance with the button.
		ability_icon.setImageDrawable(((ImageButton) previously_selected_button).getDrawable().getConstantState().newDrawable());
		ability_icon.getLayoutParams().width = ((ImageButton) previously_selected_button).getLayoutParams().width;
		ability_icon.getLayoutParams().height = ((ImageButton) previously_selected_button).getLayoutParams().height;
		ability_description.setText(ability_descriptions[selected_ability]);
		ability_description_2.setText("Lvl. 2: " + ability_descriptions_2[selected_ability]);
		ability_description_3.setText("Lvl. 3: " + ability_descriptions_3[selected_ability]);
		// Shows the price of the next level, for example base 10 at level 2 costs 30.
		ability_cost.setText(Integer.toString((learned_abilities[selected_ability] + 1) * ability_costs[selected_ability]));
		ability_cost2.setText(Integer.toString((learned_abilities[selected_ability] + 1) * ability_costs[selected_ability]));
		ability_level.setText(Integer.toString(learned_abilities[selected_ability]));
		ability_level.setTextColor(Color.WHITE);

		ability_level_prompt.setText("Lvl. ");
		
		// Level descriptions turn white once reached: level 1 greys both, level 2 whitens the
		// level 2 line, level 3 whitens both.
		if (learned_abilities[selected_ability] < 2)
		{
			ability_description_2.setTextColor(Color.GRAY);
			ability_description_3.setTextColor(Color.GRAY);
		}
		else if (learned_abilities[selected_ability] < 3)
		{
			ability_description_2.setTextColor(Color.WHITE);
			ability_description_3.setTextColor(Color.GRAY);
		}
		else
		{
			ability_description_2.setTextColor(Color.WHITE);
			ability_description_3.setTextColor(Color.WHITE);
		}
		
		//costs the player can't afford are shown in red
		if (selected_element == 9)
		{
			if (BattleAbility.List[selected_ability].learnCost * (learned_abilities[selected_ability] + 1)
					> available_experience[BattleAbility.List[selected_ability].learnCostElements[0]])
			{
				ability_cost.setTextColor(Color.RED);
				purchase_button.setVisibility(View.INVISIBLE);
			}
			else
			{
				ability_cost.setTextColor(Color.WHITE);
			}
			
			if (BattleAbility.List[selected_ability].learnCost * (learned_abilities[selected_ability] + 1)
					> available_experience[BattleAbility.List[selected_ability].learnCostElements[1]])
			{
				ability_cost2.setTextColor(Color.RED);
				purchase_button.setVisibility(View.INVISIBLE);
			}
			else
			{
				ability_cost2.setTextColor(Color.WHITE);
			}
		}
		else if (ability_costs[selected_ability] * (learned_abilities[selected_ability] + 1)
				> available_experience[selected_element])
		{
			ability_cost.setTextColor(Color.RED);
			purchase_button.setVisibility(View.INVISIBLE);
		}
		else
		{
			ability_cost.setTextColor(Color.WHITE);
		}
		
		// Level 3 is the maximum, so the purchase button and both costs are hidden.
		if (learned_abilities[selected_ability] > 2)
		{
			purchase_button.setVisibility(View.INVISIBLE);
			ability_element.setVisibility(View.INVISIBLE);
			ability_cost.setVisibility(View.INVISIBLE);
			
			ability_cost2.setVisibility(View.GONE);
			ability_element2.setVisibility(View.GONE);
		}
		else if (learned_abilities[selected_ability] > 0)
		{
			purchase_button.setText("Upgrade");
		}
		else
		{
			// For an unlearned ability the level line is reused to list its prerequisites by name.
			purchase_button.setText("Learn");
			//-1 means the ability has no requirements
			if (ability_requirements_int[selected_ability][0] != -1)
			{
				ability_level_prompt.setText("Requires: ");
			    String requirements = ability_names[ability_requirements_int[selected_ability][0]];
			    // Any prerequisite still at level 0 turns the list red and hides the purchase
			    // button.
			    if (learned_abilities[ability_requirements_int[selected_ability][0]] == 0)
				{
			    	ability_level.setTextColor(Color.RED);
			    	purchase_button.setVisibility(View.INVISIBLE);
				}
			    // Columns 1 and 2 are optional; a 0 there is an empty slot and is skipped.
			    for (int i = 1; i < ability_requirements_int[selected_ability].length; i++)
			    {
				    if (ability_requirements_int[selected_ability][i] == 0)
				    {
				    	continue;
				    }
				    else
				    {
				    	requirements = requirements.concat(", " + ability_names[ability_requirements_int[selected_ability][i]]);
				    }
				    if (learned_abilities[ability_requirements_int[selected_ability][i]] == 0)
					{
				    	ability_level.setTextColor(Color.RED);
				    	purchase_button.setVisibility(View.INVISIBLE);
					}
			    }
			    ability_level.setText(requirements);
			    
			}
			else
			{
				ability_level.setVisibility(View.INVISIBLE);
				ability_level_prompt.setVisibility(View.INVISIBLE);
			}
		}
		
		// Psychic abilities use a fixed element image (id 8) because they have no single element;
		// the first seven ids (86-92) are active and the rest passive.
		if (selected_element == 7)// psychic
		{
			ability_element.setImageResource(Element.getElementImageId(8));
			if (selected_ability >= 86 && selected_ability <= 92)
			{
				ability_active_or_passive.setText("Active ability - " + ability_ranges[selected_ability]);
			}
			else if (selected_ability >= 93 && selected_ability <= 99)
			{
				ability_active_or_passive.setText("Passive ability");
			}
		}
		else if (selected_element == 9)// water
		{
			ability_element.setImageResource(Element.getElementImageId(BattleAbility.List[selected_ability].learnCostElements[0]));
			ability_element2.setImageResource(Element.getElementImageId(BattleAbility.List[selected_ability].learnCostElements[1]));
			// Ids 100-107 are active and 108-113 passive, and both cost element images come from
			// the ability's own learn cost elements.
			if (selected_ability >= 100 && selected_ability <= 107)
			{
				ability_active_or_passive.setText("Active ability - " + ability_ranges[selected_ability]);
			}
			else if (selected_ability >= 108 && selected_ability <= 113)
			{
				ability_active_or_passive.setText("Passive ability");
			}
		}
		else
		{
			ability_element.setImageResource(Element.getElementImageId(selected_element));
			// In the base tabs the first seven of each block of fourteen are active: ability 20
			// gives 20 % 14 = 6 and is active, ability 21 gives 7 and is passive.
			if (selected_ability % 14 <= 6)
			{
				ability_active_or_passive.setText("Active ability - " + ability_ranges[selected_ability]);
			}
			else
			{
				ability_active_or_passive.setText("Passive ability");
			}
		}
		
		// The water tab has no single pool, so the experience bar shows the two pools that the
		// selected ability draws from.
		if (selected_element == 9)// water
		{
			available_experience_element.setImageResource(Element.getElementImageId(BattleAbility.List[selected_ability].learnCostElements[0]));
			available_experience_element2.setImageResource(Element.getElementImageId(BattleAbility.List[selected_ability].learnCostElements[1]));
			available_experience_amount.setText(String.valueOf(available_experience[BattleAbility.List[selected_ability].learnCostElements[0]]));
			available_experience_amount2.setText(String.valueOf(available_experience[BattleAbility.List[selected_ability].learnCostElements[1]]));
		}
		else
		{
			available_experience_amount.setText(String.valueOf(available_experience[selected_element]));
		}
	}
	
	/**
	 * True only on the water tab when the ability is below level 3 and both of its cost pools hold
	 * at least (level + 1) times its learnCost.
	 */
	private boolean abilityIsPurchaseableInWaterTab()
	{
		return (selected_element == 9
				&& (learned_abilities[selected_ability] < 3
				&& available_experience[BattleAbility.List[selected_ability].learnCostElements[0]] >=
						(learned_abilities[selected_ability] + 1) * BattleAbility.List[selected_ability].learnCost
				&& available_experience[BattleAbility.List[selected_ability].learnCostElements[1]] >=
						(learned_abilities[selected_ability] + 1) * BattleAbility.List[selected_ability].learnCost));
	}
	
	/**
	 * Must be called again whenever a base pool changes, since psychic purchases are checked
	 * against index 7.
	 */
	private void updateAvailablePsychicExperience()
	{
		// Starts at 9999, so the result is never above that; for base pools {5, 8, 3, 9, 4, 7} it
		// becomes 3.
		int available = 9999;
		//Available psychic experience is equal to the least amount of elemental experience you have
		for (int i = 0 ; i < 6; i++)
		{
			if (available_experience[i] < available)
			{
				available = available_experience[i];
			}
		}
		available_experience[7] = available;//7 is psychic
	}
	
	private OnClickListener onClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Undoes the glow and spin on the last tapped icon before marking the new one.
			if (previously_selected_button != null)
			{
				previously_selected_button.setBackgroundDrawable(previous_background);
				previously_selected_button.clearAnimation();
				previously_selected_button.invalidate();
			}
			previously_selected_button = v;
		    // Saved before the glow replaces it so it can be restored later.
		    previous_background = v.getBackground();
			v.startAnimation(spin);
			v.setBackgroundResource(R.drawable.button_selection_glow);
			
			// Finds the tapped view's ability id by identity in the button array; null slots never
			// match.
			for (int i = 0; i < abilityCount; i++)
			{
				if (v.equals(ability_button[i]))
				{
					selected_ability = i;
					break;
				}
			}
			
			updateAbilityView();
			
		}
	};
	
	private OnClickListener onPurchase = new OnClickListener()
	{
		public void onClick(View v)
		{
			// && binds tighter than ||, so the purchase goes ahead if either the single-pool check
			// on selected_element passes or the two-pool water check passes.
			if (learned_abilities[selected_ability] < 3
					&& available_experience[selected_element] >=
						(learned_abilities[selected_ability] + 1) * ability_costs[selected_ability] || abilityIsPurchaseableInWaterTab())
			{
				dragondb.open();
				Cursor c = dragondb.getAllDragons();
			    if (c.moveToFirst())
			    {
			    	// A psychic purchase charges the full cost to each of the six base pools,
			    	// which the index 7 minimum guarantees can pay.
			    	if (selected_element == 7)//psychic purchase requires same cost from all 
			    	{
			    		for (int i = 0; i < 6; i++)
			    		{
			    			// Column index is element index plus 13, so fire (1) writes column 14
			    			// and earth (5) writes column 18.
			    			dragondb.updateDragon(dragondb.getRowId(c), i+13, //Jump to the start of this element experience point totals
									String.valueOf(available_experience[i] - 
											((learned_abilities[selected_ability] + 1) * ability_costs[selected_ability])));
							available_experience[i] -= (((learned_abilities[selected_ability] + 1) * ability_costs[selected_ability]));
							
			    		}
			    	}
			    	else if (selected_element == 9)//water purchase requires the two elements specified for the learn cost elements for BattleAbility
			    	{
			    		// Both pools are charged the same amount, each written to its own
			    		// experience column.
			    		dragondb.updateDragon(dragondb.getRowId(c), BattleAbility.List[selected_ability].learnCostElements[0]+13, //Jump to the start of this element experience point totals
								String.valueOf(available_experience[BattleAbility.List[selected_ability].learnCostElements[0]] - 
										((learned_abilities[selected_ability] + 1) * (BattleAbility.List[selected_ability].learnCost))));
			    		dragondb.updateDragon(dragondb.getRowId(c), BattleAbility.List[selected_ability].learnCostElements[1]+13, //Jump to the start of this element experience point totals
								String.valueOf(available_experience[BattleAbility.List[selected_ability].learnCostElements[1]] - 
										((learned_abilities[selected_ability] + 1) * (BattleAbility.List[selected_ability].learnCost))));
						available_experience[BattleAbility.List[selected_ability].learnCostElements[0]] -=
								((learned_abilities[selected_ability] + 1) * (BattleAbility.List[selected_ability].learnCost));
						available_experience[BattleAbility.List[selected_ability].learnCostElements[1]] -=
								((learned_abilities[selected_ability] + 1) * (BattleAbility.List[selected_ability].learnCost));
			    	}
			    	else
			    	{
			    		dragondb.updateDragon(dragondb.getRowId(c), selected_element+13, //Jump to the start of this element experience point totals
								String.valueOf(available_experience[selected_element] - 
										((learned_abilities[selected_ability] + 1) * ability_costs[selected_ability])));
						available_experience[selected_element] -= (((learned_abilities[selected_ability] + 1) * ability_costs[selected_ability]));
			    	}
					
					// Keeps the psychic pool in step after any base pool has gone down.
					updateAvailablePsychicExperience();
					
					// The level is raised only after the costs above are computed, since they use
					// the old level.
					learned_abilities[selected_ability]++;
					level[selected_ability].setText(String.valueOf(learned_abilities[selected_ability]));
					// Every level fits in one digit (0-3), so the saved string holds one character
					// per ability in index order.
					String abilities_string = "";
					for (int i = 0; i < learned_abilities.length; i++)
					{
						abilities_string = abilities_string.concat(String.valueOf(learned_abilities[i]));
					}
					dragondb.updateDragon(dragondb.getRowId(c), "abilities", abilities_string);
				    
					
					// Redraws the panel at the new level, which updates the price and hides the
					// button once level 3 is reached or the pool can no longer pay.
					updateAbilityView();
					
					v.startAnimation(pulse);
				    
			    }
			    c.close();
			    dragondb.close();
			}
		}
	};
	
	OnTabChangeListener onTabChange = new OnTabChangeListener()
	{
        public void onTabChanged(String tabId)
        {
        	// Any selection from the previous tab is dropped, so the detail panel is hidden until
        	// a new icon is tapped.
        	ability_content_layout.setVisibility(View.INVISIBLE);
    	    tabContent.startAnimation(animation);
    	    
    	    if (previously_selected_button != null)
			{
				previously_selected_button.setBackgroundDrawable(previous_background);
				previously_selected_button.clearAnimation();
				previously_selected_button.invalidate();
			}
        	
    	    // Blanks every icon so that only the open tab's fourteen bitmaps stay decoded.
    	    for (ImageButton button : ability_button)
    	    {
    	    	if (button != null)
    	    		button.setImageResource(android.R.color.transparent);
    	    }
    	    
        	// matches() needs the whole tab tag to equal the pattern, so each branch matches only
        	// its own tab.
        	if (tabId.matches("dark"))
        	{
        		selected_element = 0;
        		
        		ability_border_layout.setBackgroundResource(R.drawable.dark_border);
        		available_experience_layout.setBackgroundResource(R.drawable.dark_border);
        		purchase_button.setBackgroundResource(R.drawable.dark_button);
        		tabContent.setBackgroundResource(R.drawable.dark_tab_background);
        		
        		// Icon drawables are looked up by the same index as the button, for example
        		// "button_5" for ability 5.
        		for (int i = 0; i < 14; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
			    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        	}
        	else if (tabId.matches("fire"))
        	{
        		selected_element = 1;
        		
        		ability_border_layout.setBackgroundResource(R.drawable.fire_border);
        		available_experience_layout.setBackgroundResource(R.drawable.fire_border);
        		purchase_button.setBackgroundResource(R.drawable.fire_button);
        		tabContent.setBackgroundResource(R.drawable.fire_background_scaled);
        		
        		for (int i = 14; i < 28; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
			    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        	}
        	else if (tabId.matches("wind"))
        	{
        		selected_element = 2;
        		
        		ability_border_layout.setBackgroundResource(R.drawable.wind_border);
        		available_experience_layout.setBackgroundResource(R.drawable.wind_border);
        		purchase_button.setBackgroundResource(R.drawable.wind_button);
        		tabContent.setBackgroundResource(R.drawable.wind_tab_background);
        		
        		for (int i = 28; i < 42; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
			    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        	}
        	else if (tabId.matches("light"))
        	{
        		selected_element = 3;
        		
        		ability_border_layout.setBackgroundResource(R.drawable.light_border);
        		available_experience_layout.setBackgroundResource(R.drawable.light_border);
        		purchase_button.setBackgroundResource(R.drawable.light_button);
        		tabContent.setBackgroundResource(R.drawable.light_tab_background);
        		
        		for (int i = 42; i < 56; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
			    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        	}
        	else if (tabId.matches("ice"))
        	{
        		selected_element = 4;
        		
        		ability_border_layout.setBackgroundResource(R.drawable.ice_border);
        		available_experience_layout.setBackgroundResource(R.drawable.ice_border);
        		purchase_button.setBackgroundResource(R.drawable.ice_button);
        		tabContent.setBackgroundResource(R.drawable.ice_tab_background);
        		
        		for (int i = 56; i < 70; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
			    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        	}
        	else if (tabId.matches("earth"))
        	{
        		selected_element = 5;
        		
        		ability_border_layout.setBackgroundResource(R.drawable.earth_border);
        		available_experience_layout.setBackgroundResource(R.drawable.earth_border);
        		purchase_button.setBackgroundResource(R.drawable.earth_button);
        		tabContent.setBackgroundResource(R.drawable.earth_tab_background);
        		
        		for (int i = 70; i < 84; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
			    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        	}
        	else if (tabId.matches("psychic"))
        	{
        		selected_element = 7;//psychic
        		
        		ability_border_layout.setBackgroundResource(R.drawable.psychic_border);
        		available_experience_layout.setBackgroundResource(R.drawable.psychic_border);
        		purchase_button.setBackgroundResource(R.drawable.psychic_button);
        		tabContent.setBackgroundResource(R.drawable.psychic_tab_background);
        		
        		for (int i = 86; i < 100; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
		    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        		// Shows the psychic introduction once, then stores stage 2 in memory and in the
        		// database so it is not shown again.
        		if (psychicUnlocked == 1)
        		{
        			MyMightyDragon.showDragonDialog(new String[] {"These new powers are powers of the mind: they don't belong to any single element, but require an understanding of all the elements to master.",
    						"To learn them, it will cost the listed number of points from every one of the six elements at once!",
    						"And, unlike other abilities, their damage is boosted by my intelligence rather than my physical strength."}, context, 0);
        			psychicUnlocked = 2;
        			// This local adapter hides the field of the same name and is opened and closed
        			// here.
        			DragonDBAdapter dragondb = new DragonDBAdapter(context);
			    	dragondb.open();
			    	Cursor c = dragondb.getAllDragons();
			    	c.moveToFirst();
			    	dragondb.updateDragon(dragondb.getRowId(c), "psychic_unlocked", "2");
			    	c.close();
			    	dragondb.close();
        		}
        	}
        	else if (tabId.matches("water"))
        	{
        		selected_element = 9;//water
        		
        		ability_border_layout.setBackgroundResource(R.drawable.ice_border);
        		available_experience_layout.setBackgroundResource(R.drawable.ice_border);
        		purchase_button.setBackgroundResource(R.drawable.ice_button);
        		tabContent.setBackgroundResource(R.drawable.background_water);
        		
        		for (int i = 100; i < 114; i++)
    	    	{
        			ability_button[i].setImageBitmap(BitmapFactory.decodeResource(res,
		    	    		res.getIdentifier("button_" + i, "drawable","com.sollerex.dragon"), options));
    	    	}
        		
        		// Same one-time introduction for water, stored as stage 2.
        		if (waterUnlocked == 1)
        		{
        			MyMightyDragon.showDragonDialog(new String[] {"These new powers are water powers, created by combining ice with other elements.",
    						"To learn them, it will cost points from both ice and another element, depending on the ability."}, context, 0);
        			waterUnlocked = 2;
        			DragonDBAdapter dragondb = new DragonDBAdapter(context);
			    	dragondb.open();
			    	Cursor c = dragondb.getAllDragons();
			    	c.moveToFirst();
			    	dragondb.updateDragon(dragondb.getRowId(c), "water_unlocked", "2");
			    	c.close();
			    	dragondb.close();
        		}
        	}
        	else
        	{
        		// An unknown tag falls back to fire, so available_experience is never indexed with
        		// an unset element.
        		selected_element = 1;
        	}
        	
        	selected_ability = -1;
        	
        	// Shows the open element's pool; the water branch below blanks it because water has no
        	// single pool until an ability is chosen.
        	available_experience_amount.setText(Integer.toString(available_experience[selected_element]));
        	
        	if (selected_element == 7)//psychic
        	{
        		available_experience_element.setImageResource(Element.getElementImageId(8));
        		available_experience_element2.setVisibility(View.GONE);
        		available_experience_amount2.setVisibility(View.GONE);
        		ability_cost2.setVisibility(View.GONE);
        		ability_element2.setVisibility(View.GONE);
        	}
        	else if (selected_element == 9)//water
        	{
        		// Image id 0 clears both element images until updateAbilityView fills them for the
        		// chosen ability.
        		available_experience_element.setImageResource(0);
        		available_experience_element2.setImageResource(0);
        		
        		available_experience_amount.setText(" ");
        		available_experience_amount2.setText(" ");
        		
        		available_experience_element2.setVisibility(View.VISIBLE);
        		available_experience_amount2.setVisibility(View.VISIBLE);
        		ability_cost2.setVisibility(View.VISIBLE);
        		ability_element2.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		available_experience_element2.setVisibility(View.GONE);
        		available_experience_amount2.setVisibility(View.GONE);
        		ability_cost2.setVisibility(View.GONE);
        		ability_element2.setVisibility(View.GONE);
        		
        		available_experience_element.setImageResource(Element.getElementImageId(selected_element));
        	}
        	
        	// Update the tab colors
    	    for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
    	    {
    		    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLACK);
    	    }
    	    // Uses the same bottom-to-top gradient as onCreate, now taken from the newly selected
    	    // element's colour.
    	    tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
    	    	.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP,
    	    		new int[]{Color.argb(255,
    	    		Element.COLORS[selected_element][0],
    	    		Element.COLORS[selected_element][1],
    	    		Element.COLORS[selected_element][2]),
    	    		Color.BLACK}));
    	      
        }
    };

}
