/*
 * Lets the player set three equipment slots and a group of active and passive ability slots for
 * the dragon stored in the first dragon row. The screen has three parts: a slot grid, a list of
 * choices on the right and a description strip. Clicking a slot sets selected_slot and the mode in
 * viewing_abilities, and updateListDisplay then builds the list for that mode. Clicking a list row
 * sets highlighted_list_item and the description text. The Equip button writes the highlighted
 * choice into the in-memory arrays, saves the whole array as a comma-joined string and plays a
 * two-part flip on the slot. Most handlers end by calling the update methods, which redraw
 * everything from the shared arrays and selection fields.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Holds one copy of the dragon's learned and equipped data for as long as the screen lives.
 * onCreate loads the arrays once, and after that only onEquip changes them, writing each change
 * back to the dragon table as it goes.
 */
public class EquipAbilitiesActivity extends Activity {

	private RelativeLayout gradient_layout, all_slots_layout;
	private TableLayout ability_list_layout;
	/**
	 * Indices 0, 1 and 2 are the weapon, armor and accessory slots, matching modes 3, 4 and 5 of
	 * viewing_abilities. Each button sits inside the border layout with the same index, and that
	 * border carries the selection glow.
	 */
	private ItemImageButton[] item_slot;	
	private LinearLayout[] item_border;
	private AbilityImageButton[] active_ability_slot;
	private AbilityImageButton[] passive_ability_slot;
	private LinearLayout ability_description_layout, abilities_frame_layout;	
	private TextView ability_name, ability_description;
	private TextView ability_list_header;
	private Button equip_button;
	
	/**
	 * equipped_flag is scratch state for the list filters. continueMusic tells onPause whether to
	 * leave the music playing; only onBackPressed sets it, and onResume clears it.
	 */
	private boolean equipped_flag, continueMusic;
	
	private int viewing_abilities = 0; // 1 = active 2 = passive 3 = weapon 4 = armor 5 = accessory	
	private Resources res;
	private DBAdapter db;
	private DragonDBAdapter dragondb;
	private Animation flip1, flip2;
	/**
	 * selected_slot is the slot view clicked last, and it decides what Equip replaces.
	 * animating_slot keeps that view for the second half of the flip, because the animation
	 * listener runs after the click handler has returned.
	 */
	private View selected_slot, animating_slot;
	/**
	 * Item and ability selection stay exclusive: each click handler sets one of these and resets
	 * the other to -1. updateDescriptionDisplay checks the ability first.
	 */
	private int selected_item = -1;
	private int selected_ability = -1;	
	
	private int screenWidth, screenHeight, icon_height, slot_height;
	private String[] ability_names, ability_descriptions, ability_ranges;

	private int list_position, resID, number_of_active_slots, number_of_passive_slots;
	/**
	 * In the equipped arrays, -1 marks an empty slot, and item entries are positions in the food
	 * cursor. learned_abilities is indexed by ability id and holds a level; the lists show only
	 * ids whose value is above 0.
	 */
	private int[] learned_abilities, equipped_active_abilities, equipped_passive_abilities, equipped_items, colors;
	
	/**
	 * The list row whose value Equip will apply. updateListDisplay rebuilds every row, so a
	 * matching new row is found by value and replaces this reference.
	 */
	private AbilityTableRow highlighted_list_item;

    /**
     * Builds the whole screen once: it measures the display, loads the dragon's data, sizes the
     * panels from the screen and creates every slot view in code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.equipabilities);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Only flip1 gets the listener. When it ends, the listener starts flip2 on the same slot,
        // so one flip is split across two animations.
        flip1 = AnimationUtils.loadAnimation(this,R.anim.flip_1);
        flip1.setAnimationListener(changeListener);
        flip2 = AnimationUtils.loadAnimation(this,R.anim.flip_2);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels; 
        // The action bar takes its height off the top; the slots are sized to the room under it.
        TypedValue bar = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, bar, true);
        screenHeight -= TypedValue.complexToDimensionPixelSize(bar.data, metrics);
        // Worked example: a height of 800 px less a 56 px action bar leaves 744, so list icons are
        // 124 px and slots 148 px. The code below splits the width into a one-third list column
        // and a two-thirds slot area.
        icon_height = screenHeight / 6;
        slot_height = screenHeight / 5;

        res = this.getResources(); 
        db = new DBAdapter(this);
        dragondb = new DragonDBAdapter(this);
        
        dragondb.open();
		Cursor c = dragondb.getAllDragons();
		
		// Only the first dragon row is read, and all four arrays and the colors come from it. The
		// slot counts below take their sizes from the equipped arrays.
		if(c.moveToFirst()) {        
	        learned_abilities = dragondb.getAbilities(c);
	        equipped_active_abilities = dragondb.getActiveAbilities(c);
	        equipped_passive_abilities = dragondb.getPassiveAbilities(c);
	        equipped_items = dragondb.getEquippedItems(c);	 
	        colors = Dragon.calculateDragonColors(dragondb.getAllElementalAffinity(c));       
		}
		
		// The cursor and database are closed here; each later read or write opens them again for
		// just that operation.
		c.close();
        dragondb.close();
        
        number_of_active_slots = equipped_active_abilities.length;
        number_of_passive_slots = equipped_passive_abilities.length;
        ability_names = res.getStringArray(R.array.ability_names);
        ability_descriptions = res.getStringArray(R.array.ability_descriptions);
        ability_ranges = res.getStringArray(R.array.ability_ranges_string);
        ability_list_layout = (TableLayout) findViewById(R.id.abilities_list); 
        ability_list_header = (TextView) findViewById(R.id.ability_list_header);
        ability_name = (TextView) findViewById(R.id.ability_name);
        ability_description = (TextView) findViewById(R.id.ability_description);
        
        abilities_frame_layout = (LinearLayout) findViewById(R.id.abilities_frame);
        ability_description_layout = (LinearLayout) findViewById(R.id.ability_description_layout);
        all_slots_layout = (RelativeLayout) findViewById(R.id.all_slots_layout);
        equip_button = (Button) findViewById(R.id.equip_button);
        
        gradient_layout = (RelativeLayout) findViewById(R.id.gradient_layout); 
        
        // The first three dragon color values become red, green and blue at alpha 180, and the
        // gradient fades to black at alpha 200 going from bottom to top.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.argb(180,colors[0],colors[1],colors[2]),Color.argb(200,0,0,0)});
		gradient_layout.setBackgroundDrawable(gd);  
		
		equip_button.setOnClickListener(onEquip);
        
        // set dimensions of layout
        abilities_frame_layout.getLayoutParams().width = (screenWidth / 3);
        abilities_frame_layout.setBackgroundColor(Color.argb(100, 0, 0, 0));
        ability_description_layout.getLayoutParams().height = (screenHeight / 6);
        ability_description_layout.getLayoutParams().width = ((screenWidth * 2) / 3);
        ability_description_layout.setBackgroundColor(Color.argb(100, 0, 0, 0));  
        all_slots_layout.getLayoutParams().height = ((screenHeight * 5) / 6);
        all_slots_layout.getLayoutParams().width = ((screenWidth * 2) / 3);
        
        ability_list_header.setTypeface(MyMightyDragon.kingthings_foundation_font);
        ability_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
        ability_description.setTypeface(MyMightyDragon.kingthings_foundation_font);
                
        item_slot = new ItemImageButton[3];
        item_border = new LinearLayout[3];
        // Each item button is wrapped in a border layout 10 px larger than the slot. The 5 px
        // margins leave a frame around the button, and the selection glow shows in that frame.
        for(int i = 0; i < 3; i++) { 
        	item_slot[i] = new ItemImageButton(this, i, equipped_items[i]);
        	item_slot[i].setOnClickListener(onItemSlotClick);
	        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(slot_height, slot_height);
	        p.setMargins(5, 5, 5, 5);
	        item_slot[i].setScaleType(ScaleType.FIT_XY);
	        item_slot[i].setLayoutParams(p);
	        item_border[i] = new LinearLayout(EquipAbilitiesActivity.this);
	        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(slot_height + 10, slot_height + 10);
	        // Stacks the borders with a gap of one fifth of a slot. With slot_height 100, slots 0,
	        // 1 and 2 get top margins of 40, 160 and 280.
	        p2.topMargin = (slot_height / 5) + ((slot_height / 5) * (i+1)) + (slot_height * i);
	        p2.leftMargin = slot_height / 5;
	        item_border[i].setLayoutParams(p2);
	        item_border[i].addView(item_slot[i]);
	        all_slots_layout.addView(item_border[i]);
        }
        
        active_ability_slot = new AbilityImageButton[number_of_active_slots];
        // Ability slots sit in two columns: even indices at two slot widths from the left, odd
        // ones at four. Indices 0 and 1 form the lowest row, 2 and 3 the middle row, and 4 and
        // above the top row. The margins depend only on i, so running the loop in reverse changes
        // only the order of the children.
        for(int i = number_of_active_slots - 1; i >= 0; i--) {        	
        	active_ability_slot[i] = new AbilityImageButton(this,i,equipped_active_abilities[i],true);
        	active_ability_slot[i].setOnClickListener(onAbilitySlotClick);
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slot_height,slot_height);
	        active_ability_slot[i].setScaleType(ScaleType.FIT_XY);
	        active_ability_slot[i].setLayoutParams(params);
	        if(i % 2 == 0) {
	        	params.leftMargin = slot_height * 2;
	        } else {
	        	params.leftMargin = slot_height * 4;
	        }
	        if(i < 2) {
	        	params.topMargin = slot_height * 2;
	        } else if(i < 4) {
	        	params.topMargin = slot_height * 1;
	        } else {
	        	params.topMargin = slot_height * 0;
	        }
	        all_slots_layout.addView(active_ability_slot[i]);
        }
        passive_ability_slot = new AbilityImageButton[number_of_passive_slots];
        // Passive slots get no margins of their own; they are placed side by side in the centered
        // row built below.
        for(int i = 0; i < number_of_passive_slots; i++) {
        	passive_ability_slot[i] = new AbilityImageButton(this,i,equipped_passive_abilities[i],false);
        	passive_ability_slot[i].setOnClickListener(onAbilitySlotClick);
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(slot_height,slot_height);
        	passive_ability_slot[i].setScaleType(ScaleType.FIT_XY);
	        passive_ability_slot[i].setLayoutParams(params);
        }
        LinearLayout row = new LinearLayout(this);
        
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        // The row spans the slot area at one slot height, pinned to the bottom and indented by one
        // slot.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, slot_height);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.leftMargin = slot_height;
        row.setLayoutParams(p);
        for(int i = 0; i < number_of_passive_slots; i++) {
	        row.addView(passive_ability_slot[i]); 
        }
        all_slots_layout.addView(row);
        
        // Fills the slot images from the loaded arrays. No list is shown yet, since
        // viewing_abilities starts at 0 and updateListDisplay draws nothing for that mode.
        updateSlotDisplay();
        
    }
    
	public void onResume() {
		super.onResume();
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if(c.moveToFirst()) {
	
			// Cleared on every resume, so onPause stops the music unless onBackPressed sets this
			// flag again.
			continueMusic = false;
			
			if(dragondb.getSoundEnabled(c) == 1) MusicPlayer.start(this, 1);
			
			// conversation stuff
			
			//check for dialog to see
			int conversation_number = dragondb.getEquipConversationNumber(c);
			// A nonzero number picks the string array named conversation_equip_ followed by that
			// number. If the resource lookup returns 0, nothing is shown and the stored number is
			// left as it is.
			if(conversation_number != 0) {
				int identifier = res.getIdentifier("conversation_equip_" + String.valueOf(conversation_number), "array", "com.sollerex.dragon");
				if(identifier != 0) {
					String[] dialog = res.getStringArray(identifier);
					// The callback handed to the dialog opens the database itself instead of using
					// the connection opened here. It stores 0 so that a later resume skips this
					// conversation.
					Runnable run = new Runnable() {
						@Override
						public void run() {
							dragondb.open();
							Cursor c = dragondb.getAllDragons();
							if(c.moveToFirst()) {
								dragondb.updateDragon(dragondb.getRowId(c), "equip_conversation_number", "0");
							}
							c.close();
							dragondb.close();				
						}
					};
					MyMightyDragon.showDragonDialog(dialog, this, 0, run);
				}
			}
			
		}
		c.close();
		dragondb.close();
		
	}
	
	public void onPause() {
		// The music keeps playing only when the screen is left through the back button.
		if(!continueMusic) {
			MusicPlayer.pause();
		}
	    super.onPause();
	}
	
	//give a neat little animation
	@Override
    public void onBackPressed()  {
		// Set before finishing so that onPause leaves the music running for the screen being
		// returned to.
		continueMusic = true;
		super.onBackPressed();      
        // Replaces the default exit transition with the zoom-out pair; it is called after
        // super.onBackPressed so it applies to this exit.
        overridePendingTransition(R.anim.unzoom_leftcenter_incoming,R.anim.unzoom_leftcenter_outgoing);		
		finish(); 
    }
	
	public void onDestroy(){
		//free up the memory held by the views
		MyMightyDragon.unbindDrawables(findViewById(R.id.equip_abilities_background));
		
		// The drawables are unbound before super.onDestroy, while the view tree can still be
		// reached through findViewById.
		super.onDestroy();
		System.gc();
	}
	
    /**
     * Inflates the shared main menu. The handler below sends Help to this screen's own dialog and
     * the other entries to shared helpers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.mainmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
                
        	case R.id.help:
        		showHelp();
        		return true;
        	case R.id.options:
        		MyMightyDragon.showOptions(this);
        		return true;
        	case R.id.about:
        		MyMightyDragon.showAbout(this);
        		return true;
        	case R.id.rate:
        		MyMightyDragon.showRate(this);
        		return true;
        	default:
        		return super.onOptionsItemSelected(item);
        }
    }
    
    //displays a help prompt
    private void showHelp() {
    	// A plain text dialog whose single button only dismisses it; it reads no screen state.
    	AlertDialog helpDialog = new AlertDialog.Builder(this)
		    .setTitle("Help")
		    .setMessage("Equipment: When you touch a weapon, armor, or accessory slot, a list of available equipment of that type appears at the right. Select an item from that list to view information about it, then press Equip in the lower right if you want to equip it." +
		    		"\n\nActive Abilities: Abilities that can be used manually in battle. When you touch an active ability slot, a list of all active abilities you have learned appears at the right. Select an ability from that list to view information about it, then press Equip in the lower right if you want to equip it." +
		    		"\n\nPassive Abilities: Abilities that provide automatic benefits in battle. When you touch a passive ability slot, a list of all passive abilities you have learned appears at the right. Select an ability from that list to view information about it," +
		    		" then press Equip in the lower right if you want to equip it.")
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            dialog.dismiss();
		        }
		     })
		    .create();
    	helpDialog.show(); 
    }

     /**
      * Clicking a slot also selects the ability it holds for the description, or -1 for an empty
      * slot, which clears the description. The list is rebuilt only when the mode switches between
      * active and passive. Clicking another slot of the same kind keeps the current list and
      * highlight.
      */
     private OnClickListener onAbilitySlotClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selected_slot = v;			
			selected_ability = ((AbilityImageButton) selected_slot).getAbility();		
			selected_item = -1;
			
			if(((AbilityImageButton) selected_slot).isActive() && viewing_abilities != 1) {
				viewing_abilities = 1;
				highlighted_list_item = null;
				updateListDisplay();
			} else if(!((AbilityImageButton) selected_slot).isActive() && viewing_abilities != 2) {
				viewing_abilities = 2;
				highlighted_list_item = null;
				updateListDisplay();
			}									
			
			updateSlotDisplay();
			updateDescriptionDisplay();
		}
	};
	
	/**
	 * Item slots always rebuild the list and drop the highlight, even when the same kind of slot
	 * is clicked again. Slot indices 0, 1 and 2 map to modes 3, 4 and 5.
	 */
	private OnClickListener onItemSlotClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			selected_slot = v;			
			selected_item = ((ItemImageButton) v).getItem();
			selected_ability = -1;
			highlighted_list_item = null;
			if(((ItemImageButton) v).getSlot() == 0) {
				viewing_abilities = 3;				
			} else if(((ItemImageButton) v).getSlot() == 1) {
				viewing_abilities = 4;
			} else if(((ItemImageButton) v).getSlot() == 2) {
				viewing_abilities = 5;
			}	
			updateListDisplay();
			updateDescriptionDisplay();
			updateSlotDisplay();
		}
	};	    
	
	
    /**
     * Rebuilding the list after setting highlighted_list_item is what paints the chosen row. A row
     * click leaves selected_slot alone, so Equip still targets the slot clicked last.
     */
    private OnClickListener onChooseAbility = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selected_ability = ((AbilityTableRow) v).getAbility();	
			selected_item = -1;
			highlighted_list_item = ((AbilityTableRow) v);
			updateDescriptionDisplay();
			updateListDisplay();
			
		}
	};  
	
    /**
     * Item rows reuse AbilityTableRow; the value it holds here is the item's position in the food
     * cursor, not an ability id.
     */
    private OnClickListener onChooseItem = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selected_ability = -1;	
			selected_item = ((AbilityTableRow) v).getAbility();			
			highlighted_list_item = ((AbilityTableRow) v);
			updateDescriptionDisplay();
			updateListDisplay();
		}
	};  
	
	 /**
	  * Changes nothing unless a row is highlighted. The whole array for the current mode is
	  * rewritten as one string with a trailing comma, so {3, -1, 10} becomes "3,-1,10,". For modes
	  * 1 and 2, selected_slot is an ability slot of that kind, because the slot click handlers set
	  * the mode and the slot together.
	  */
	 private OnClickListener onEquip = new OnClickListener() {

		@Override
		public void onClick(View v) {				
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			if(c.moveToFirst() && highlighted_list_item != null) {
				
				String abilities_string = "";
				
				if(viewing_abilities == 1) {// active ability
					equipped_active_abilities[((AbilityImageButton) selected_slot).getSlot()] = highlighted_list_item.getAbility();
					String row_id = "active_abilities";
					for(int i = 0; i < number_of_active_slots; i++) {
						abilities_string += equipped_active_abilities[i] + ",";
					}
					dragondb.updateDragon(dragondb.getRowId(c), row_id, abilities_string);
				} else if(viewing_abilities == 2) {// passive ability
					equipped_passive_abilities[((AbilityImageButton) selected_slot).getSlot()] = highlighted_list_item.getAbility();
					String row_id = "passive_abilities";
					for(int i = 0; i < number_of_passive_slots; i++) {
						abilities_string += equipped_passive_abilities[i] + ",";
					}
					dragondb.updateDragon(dragondb.getRowId(c), row_id, abilities_string);
				} else if(viewing_abilities == 3 || viewing_abilities == 4 || viewing_abilities == 5){
					// Modes 3, 4 and 5 write item slots 0, 1 and 2.
					equipped_items[viewing_abilities - 3] = highlighted_list_item.getAbility();
					for(int i = 0; i < 3; i++) {
						abilities_string += equipped_items[i] + ",";
					}
					
					dragondb.updateDragon(dragondb.getRowId(c), "equipped_items", abilities_string);
				}
							
				// The flip runs on the slot that just changed. Clearing the highlight afterwards
				// means a second press changes nothing until another row is chosen.
				animating_slot = selected_slot;
				animating_slot.startAnimation(flip1);
				
				highlighted_list_item = null;
			}
			
			c.close();
			dragondb.close();
			
        	// The slots are redrawn at once here, and again when the first half of the flip ends.
        	updateSlotDisplay();
			updateDescriptionDisplay();
			updateListDisplay();
		}		 
		 
	 };
    
	 /**
	  * Handles only the end of flip1: it starts flip2 on the same slot and redraws the slots. The
	  * animating_slot check skips this when no Equip press started the flip.
	  */
	 private AnimationListener changeListener = new AnimationListener() {  
	     @Override
	     public void onAnimationEnd(Animation a) {
	         if(a == flip1 && animating_slot != null) {
	        	animating_slot.startAnimation(flip2);
	        	updateSlotDisplay();
	         }
	     }
	     @Override
	     public void onAnimationRepeat(Animation a){}
	     @Override
	     public void onAnimationStart(Animation a) {}
	    };
        
    /**
     * Redraws every slot from the equipped arrays. Item entries are positions in the food cursor,
     * so moveToPosition finds the item's row. A position outside the cursor leaves the slot's old
     * image in place.
     */
    private void updateSlotDisplay() {
    	db.open();
    	Cursor c = db.getAllFood();
    	
    	for(int i = 0; i < 3; i++) {
        	// Borders are cleared first, so that only the selected item slot ends up with a glow.
        	item_border[i].setBackgroundColor(0);    		
    		if(equipped_items[i] != -1) {
    			item_slot[i].setItem(equipped_items[i]);
    			if(c.moveToPosition(item_slot[i].getItem())) {   
            		item_slot[i].setImageResource(res.getIdentifier(db.getItemIcon(c), "drawable", "com.sollerex.dragon"));  
            		// The item's three element values give its tile color through the shared item
            		// color rule.
            		int[] icon_background_color = DBAdapter.calculateItemBackgroundColor(new int[] {db.getElement(c,0),db.getElement(c,1),db.getElement(c,2)});
            		item_slot[i].setBackgroundColor(Color.argb(255, icon_background_color[0], icon_background_color[1], icon_background_color[2]));        		        		
    			}    			
    		} else {
    			item_slot[i].setImageResource(res.getIdentifier("item_empty_slot_" + i, "drawable", "com.sollerex.dragon"));    		 
    			item_slot[i].setBackgroundColor(0);
    		}
    	}
        c.close();
        db.close();
    	
    	for(int i = 0; i < number_of_active_slots; i++) {
    		if(equipped_active_abilities[i] != -1) {
    			active_ability_slot[i].setAbility(equipped_active_abilities[i]);
    			// The icon is found by a name built from the ability id, and the background by one
    			// built from the learned level. For example, id 12 at level 2 uses button_12 on
    			// button_level_2.
    			active_ability_slot[i].setImageResource(res.getIdentifier("button_" + equipped_active_abilities[i], "drawable", "com.sollerex.dragon"));  
    			active_ability_slot[i].setBackgroundResource(res.getIdentifier("button_level_" + learned_abilities[equipped_active_abilities[i]], "drawable", "com.sollerex.dragon"));
    		} else {
    			active_ability_slot[i].setImageResource(R.drawable.empty_active_ability);
    			active_ability_slot[i].setBackgroundColor(0);
    		}
    	}
       
    	// Passive slots use the same drawable naming as the active ones.
    	for(int i = 0; i < number_of_passive_slots; i++) {
    		if(equipped_passive_abilities[i] != -1) {
    			passive_ability_slot[i].setAbility(equipped_passive_abilities[i]);
    			passive_ability_slot[i].setImageResource(res.getIdentifier("button_" + equipped_passive_abilities[i], "drawable", "com.sollerex.dragon"));  
    			passive_ability_slot[i].setBackgroundResource(res.getIdentifier("button_level_" + learned_abilities[equipped_passive_abilities[i]], "drawable", "com.sollerex.dragon"));
    		} else {
    			passive_ability_slot[i].setImageResource(R.drawable.empty_passive_ability);
    			passive_ability_slot[i].setBackgroundColor(0);
    		}
    	}
    	
    	// An ability slot glows itself, while an item slot puts the glow on its border. In the
    	// item modes selected_slot is an item button, since only onItemSlotClick sets those modes.
    	if(selected_slot != null && (viewing_abilities == 1 || viewing_abilities == 2)) {
    		selected_slot.setBackgroundResource(R.drawable.button_selection_glow);
    	} else if(selected_slot != null) {
    		item_border[((ItemImageButton) selected_slot).getSlot()].setBackgroundResource(R.drawable.button_square_selection_glow);
    	}
    
        
    }
    
    /**
     * Remembers which item slot it is and which food-cursor position it shows; updateSlotDisplay
     * refreshes that position whenever it redraws the slot.
     */
    private class ItemImageButton extends ImageView {
		private int number, item;
		
		public ItemImageButton(Context context, int number, int item) {
			super(context);
			this.number = number;
			this.item = item;
		}
		
		public int getItem() {
			return item;
		}
		
		public int getSlot() {
			return number;
		}
		
		public void setItem(int item) {
			this.item = item;
		}
	}
    
    /**
     * Carries its slot index, the ability id it shows (-1 when empty) and whether it is an active
     * slot. The active flag decides the list mode when the slot is clicked.
     */
    private class AbilityImageButton extends ImageView {
		private int number, ability;
		private boolean active;
		
		public AbilityImageButton(Context context, int number, int ability, boolean active_or_passive) {
			super(context);
			this.number = number;
			this.ability = ability;
			this.active = active_or_passive;
		}
		
		public int getAbility() {
			return ability;
		}
		
		public int getSlot() {
			return number;
		}
		
		public boolean isActive() {
			return active;
		}
		
		public void setAbility(int ability) {
			this.ability = ability;
		}
	}
    
    /**
     * A list row that carries the ability id or item position it stands for. The number and
     * active_or_passive arguments are accepted but not stored.
     */
    private class AbilityTableRow extends TableRow {
		private int ability;
		
		public AbilityTableRow(Context context, int number, int ability, boolean active_or_passive) {
			super(context);
			this.ability = ability;
		}
		
		public int getAbility() {
			return ability;
		}
	}
    
    /**
     * Clears and rebuilds the right-hand list for the current mode; in mode 0 the list is left
     * empty.
     */
    private void updateListDisplay() {
    	
    	ability_list_layout.removeAllViews();    	
    	
    	if(viewing_abilities == 3 || viewing_abilities == 4 || viewing_abilities == 5) {
    		
    		if(viewing_abilities == 3) {
    			ability_list_header.setText("Weapons");
    		} else if(viewing_abilities == 4) {
    			ability_list_header.setText("Armor");
    		} else if(viewing_abilities == 5) {
    			ability_list_header.setText("Accessories");
    		}
    		
    		db.open();
    		Cursor c = db.getAllFood();    		
    		if(c.moveToFirst()) {
    		for(int i = 0; i < c.getCount(); i++) {
    			
    			// Lists only type 1 rows whose subtype equals the slot index, and leaves out the
    			// item already in that slot. i doubles as the cursor position because the cursor
    			// moves forward once per loop pass.
    			if(db.getItemType(c) == 1 && db.getItemSubtype(c) == viewing_abilities - 3) {
    				if(i != item_slot[viewing_abilities - 3].getItem()) {
		    			ImageView item_icon = new ImageView(this);
		    			item_icon.setImageResource(res.getIdentifier(db.getItemIcon(c), "drawable", "com.sollerex.dragon"));
		    			item_icon.setScaleType(ScaleType.FIT_XY);
		    			TableRow.LayoutParams p = new TableRow.LayoutParams(icon_height,icon_height);
		    			p.setMargins(1, 1, 4, 1);
		    			item_icon.setLayoutParams(p);

		        		int[] icon_background_color = DBAdapter.calculateItemBackgroundColor(new int[] {db.getElement(c,0),db.getElement(c,1),db.getElement(c,2)});
		    			item_icon.setBackgroundColor(Color.argb(255, icon_background_color[0], icon_background_color[1], icon_background_color[2]));        		        		
		    		
		    			TextView item_name = new TextView(this);
		    			item_name.setText(db.getName(c));
		    			item_name.setGravity(Gravity.BOTTOM);
		    			item_name.setHeight(icon_height / 3);
		    			item_name.setTextColor(Color.argb(255,255,255,255));
		    			item_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
		    			item_name.setTextSize(13);
		    			
		    			TextView item_range = new TextView(this);
		    			// Only weapons (subtype 0) show a range line. An unknown weapon type gives
		    			// empty text, which keeps the line out of the layout below.
		    			if(db.getItemSubtype(c) == 0) {
		    				if(db.getWeaponType(c) == 0) item_range.setText("Melee");
		    				else if(db.getWeaponType(c) == 1) item_range.setText("Ranged");
		    				else if(db.getWeaponType(c) == 2) item_range.setText("Area");
		    				else item_range.setText("");
		    			} else {
		    				item_range.setText("");
		    			}
		    			item_range.setHeight(icon_height / 3);
		    			item_range.setGravity(Gravity.TOP);	    			
		    			item_range.setTextColor(Color.argb(255,255,255,255));
		    			item_range.setTypeface(MyMightyDragon.kingthings_foundation_font);
		    			item_range.setTextSize(11);		    			
		    			
		    			// The three element icons come first, followed by one small icon for each
		    			// stat bonus above zero.
		    			LinearLayout element_icons_layout = new LinearLayout(this);
		    			element_icons_layout.setOrientation(LinearLayout.HORIZONTAL);
		    			
		    			ImageView[] element_icon = new ImageView[3];
		    			for(int j = 0; j < 3; j++) {
		    				element_icon[j] = new ImageView(this); 
		    				element_icon[j].setImageResource(Element.getElementImageId(db.getElement(c,j)));
		    				element_icon[j].setScaleType(ScaleType.FIT_XY);
		    				element_icon[j].setLayoutParams(new LinearLayout.LayoutParams(icon_height / 3, icon_height / 3));
		    				element_icons_layout.addView(element_icon[j]);
		    			}
		    			
		    			if(db.getStrengthBonus(c) > 0) {
		    				ImageView strengthplus = new ImageView(this);
		    				strengthplus.setImageResource(R.drawable.strength_up);
		    				strengthplus.setScaleType(ScaleType.FIT_XY);	    			
		    				strengthplus.setLayoutParams(new LinearLayout.LayoutParams(icon_height / 3, icon_height / 3));
		    				element_icons_layout.addView(strengthplus);
		    			}
		    			
		    			if(db.getAgilityBonus(c) > 0) {
		    				ImageView agilityplus = new ImageView(this);
		    				agilityplus.setImageResource(R.drawable.agility_up);
		    				agilityplus.setScaleType(ScaleType.FIT_XY);	    			
		    				agilityplus.setLayoutParams(new LinearLayout.LayoutParams(icon_height / 3, icon_height / 3));
		    				element_icons_layout.addView(agilityplus);
		    			}
		    			
		    			if(db.getIntelligenceBonus(c) > 0) {
		    				ImageView intelligenceplus = new ImageView(this);
		    				intelligenceplus.setImageResource(R.drawable.intelligence_up);
		    				intelligenceplus.setScaleType(ScaleType.FIT_XY);	    			
		    				intelligenceplus.setLayoutParams(new LinearLayout.LayoutParams(icon_height / 3, icon_height / 3));
		    				element_icons_layout.addView(intelligenceplus);
		    			}
		    			
		    			LinearLayout item_text_layout = new LinearLayout(this);
		    			item_text_layout.setOrientation(LinearLayout.VERTICAL);
		    			
		    			item_text_layout.addView(item_name);
		    			if(item_range.getText() != "") item_text_layout.addView(item_range);
		    			item_text_layout.addView(element_icons_layout);		    			
		    			
		        		AbilityTableRow row = new AbilityTableRow(this,0,i,false);
		        		row.setOnClickListener(onChooseItem);
		        		row.addView(item_icon);
		        		row.addView(item_text_layout);
		        		
		        		// The highlight is found again by value, and highlighted_list_item is
		        		// pointed at the newly built row.
		        		if(highlighted_list_item != null && i == highlighted_list_item.getAbility()) {
		        			highlighted_list_item = row;
		        			row.setBackgroundColor(Color.argb(210, 255, 255, 0));
		        			item_name.setTextColor(Color.argb(255, 0, 0, 0));
		        			item_range.setTextColor(Color.argb(255, 0, 0, 0));
		        		}
		        		
		        		ability_list_layout.addView(row);
    				}
        		}	    		
        		
        		c.moveToNext(); // advance the cursor to the next item
    		}
    		}
    		c.close();
    		db.close();
    	}else if(viewing_abilities == 1) { //active

    		ability_list_header.setText("Active Abilities");
    		
    		list_position = 0;
    		
    		// Walks every id in the learned array. equipped_flag removes ids already in an active
    		// slot, so one ability cannot fill two slots.
    		for(int i = 0; i < learned_abilities.length; i++) {
    			
    			equipped_flag = false;
    			for(int j = 0; j < number_of_active_slots; j++) {
    				if(i == equipped_active_abilities[j]) equipped_flag = true;
    			}
    			
    			// Below 86, an id is active when its remainder by 14 is under 7. So 15 (remainder
    			// 1) is active and 21 (remainder 7) is not; ids 86 to 92 and 100 to 106 are active
    			// too.
    			if(learned_abilities[i] > 0 && ((i % 14 < 7 && i < 86) ||
    					(i >= 86 && i <= 92) || (i >= 100 && i <= 106)) && !equipped_flag) {
    				resID = res.getIdentifier("button_" + i, "drawable", "com.sollerex.dragon");
        			ImageView ability_icon = new ImageView(this);
        			ability_icon.setImageResource(resID);
        			ability_icon.setScaleType(ScaleType.FIT_XY);
        			TableRow.LayoutParams params = new TableRow.LayoutParams(icon_height,icon_height);
        			ability_icon.setLayoutParams(params);
        			        			
        			// The level background uses the same button_level_ naming as the slots.
        			ability_icon.setBackgroundResource(res.getIdentifier("button_level_" + learned_abilities[i], "drawable", "com.sollerex.dragon"));
        			        			
	    			TextView ability_name = new TextView(this);
	    			ability_name.setText(ability_names[i]);
	    			ability_name.setGravity(Gravity.BOTTOM);
	    			ability_name.setHeight(icon_height / 2);
	    			ability_name.setTextColor(Color.argb(255,255,255,255));
	    			ability_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
	    			
	    			TextView ability_range = new TextView(this);
	    			ability_range.setGravity(Gravity.TOP);
	    			ability_range.setHeight(icon_height / 2);
	    			ability_range.setTextColor(Color.argb(255,255,255,255));
	    			ability_range.setText(ability_ranges[i]);
	    			ability_range.setTypeface(MyMightyDragon.kingthings_foundation_font);	    
	    			ability_range.setTextSize(11);
	    			
	    			LinearLayout ability_text_layout = new LinearLayout(this);
	    			ability_text_layout.setOrientation(LinearLayout.VERTICAL);
	    			
	    			ability_text_layout.addView(ability_name);
	    			ability_text_layout.addView(ability_range);
	    			
	        		// list_position records the row's place in the list, but the row constructor
	        		// does not keep it.
	        		AbilityTableRow row = new AbilityTableRow(this,list_position,i,true);
	        		row.setOnClickListener(onChooseAbility);
	        		row.addView(ability_icon);
	        		row.addView(ability_text_layout);
	        		
	        		
	        		if(highlighted_list_item != null && i == highlighted_list_item.getAbility()) {
	        			highlighted_list_item = row;
	        			row.setBackgroundColor(Color.argb(210, 255, 255, 0));
	        			ability_name.setTextColor(Color.argb(255, 0, 0, 0));
	        			ability_range.setTextColor(Color.argb(255, 0, 0, 0));
	        		}
	        		
	        		ability_list_layout.addView(row);
	        		list_position++;
    			}
    		}
    		
    	} else if(viewing_abilities == 2) { //passive
    		
    		ability_list_header.setText("Passive Abilities");
    		list_position = 0;
    		
    		for(int i = 0; i < learned_abilities.length; i++) {
    			
    			equipped_flag = false;
    			for(int j = 0; j < number_of_passive_slots; j++) {
    				if(i == equipped_passive_abilities[j]) equipped_flag = true;
    			}
    			
    			// The exact complement of the active filter within its ranges: remainder 7 to 13
    			// below 86, plus ids 93 to 99 and 107 to 113.
    			if(learned_abilities[i] > 0 && (((i % 14) >= 7 && i < 86) ||
    					(i >= 93 && i <= 99) || (i >= 107 && i <= 113)) && !equipped_flag) {
    				resID = res.getIdentifier("button_" + i, "drawable", "com.sollerex.dragon");
        			ImageView ability_icon = new ImageView(this);    
        			ability_icon.setImageResource(resID);
        			ability_icon.setScaleType(ScaleType.FIT_XY);
        			TableRow.LayoutParams params = new TableRow.LayoutParams(icon_height,icon_height);
        			ability_icon.setLayoutParams(params);
        			        			
        			ability_icon.setBackgroundResource(res.getIdentifier("button_level_" + learned_abilities[i], "drawable", "com.sollerex.dragon"));
        			        			
	    			TextView ability_name = new TextView(this);	    			
	    			ability_name.setText(ability_names[i]);
	    			// Passive rows have no range line, so the name takes the full icon height and
	    			// is centered vertically.
	    			ability_name.setGravity(Gravity.CENTER_VERTICAL);
	    			ability_name.setHeight(icon_height);
	    			ability_name.setTextColor(Color.argb(255,255,255,255));
	    			ability_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
	    			
	        		AbilityTableRow row = new AbilityTableRow(this,list_position,i,false);
	        		row.setOnClickListener(onChooseAbility);
	        		row.addView(ability_icon);
	        		row.addView(ability_name);
	        		
	        		if(highlighted_list_item != null && i == highlighted_list_item.getAbility()) {
	        			highlighted_list_item = row;
	        			row.setBackgroundColor(Color.argb(210, 255, 255, 0));
	        			ability_name.setTextColor(Color.argb(255, 0, 0, 0));	        			
	        		}
	        		
	        		ability_list_layout.addView(row);
	        		list_position++;
    			}
    		}
    	}
    	
    	ability_list_layout.invalidate();
    	
    }
    
    /**
     * Fills the description strip from whichever of selected_ability and selected_item is set,
     * checking the ability first. When neither is set, both texts are cleared.
     */
    private void updateDescriptionDisplay() {
    	if(selected_ability != -1) {
    		String additional = "";
    		// The range suffix follows the same index ranges that the active list filter uses.
    		if((selected_ability % 14 < 7 && selected_ability < 86) || (selected_ability >= 86 && selected_ability <= 92)
    				|| (selected_ability >= 100 && selected_ability <= 106)) additional = " - " + ability_ranges[selected_ability];
	    	// Example: ability 15 at level 3 shows its name, then " Lvl. 3", then " - " and its
	    	// range.
	    	ability_name.setText(ability_names[selected_ability] + " Lvl. " + learned_abilities[selected_ability] + additional);
	    	ability_description.setText(ability_descriptions[selected_ability]);	    	
    	} else if(selected_item != -1) {  
    		db.open();
    		Cursor c = db.getAllFood();
    		
        	if(c.moveToPosition(selected_item)) {           		
        		ability_name.setText(db.getName(c));
        		
        		String description = "";
        		int counter = 0;
        		
        		// Each of the item's three element entries adds 3 to that element's bonus, and
        		// each element with a bonus then gets the item's damage-type bonus once. For
        		// example, elements 2, 2 and 4 with a damage-type bonus of 5 give 6+5 = 11 for
        		// element 2 and 3+5 = 8 for element 4. Only elements 0 to 5 are reported.
        		int[] elements_bonus = new int[10];
        		
        		for(int i = 0; i < 3; i++) {
        			elements_bonus[db.getElement(c, i)] += 3;
        		}
        		
        		for(int i = 0; i < 6; i++) { 
        			if(elements_bonus[i] > 0) {
        				elements_bonus[i] += db.getDamtypeBonus(c);
	        			if(counter != 0) description += ", ";
	        			// Weapons also show their range, both in the title and in each damage
	        			// line. Armor lists resistance and accessories list recharge rate, all as
	        			// percentages.
	        			if(db.getItemSubtype(c) == 0) {
	        				String range = "";
	        				switch(db.getWeaponType(c)) {
		        				case 0:
		        					range = "Melee";
		        					break;
		        				case 1:
		        					range = "Ranged";
		        					break;
		        				case 2:
		        					range = "Area";
		        					break;
		        			}
	 	        			ability_name.setText(db.getName(c) + " - " + range);
	 	        			description += range + " " + Element.getName(i) + " damage +" + elements_bonus[i] + "%";
	        			}  else if(db.getItemSubtype(c) == 1) {
	        				description += Element.getName(i) + " resistance +" + elements_bonus[i] + "%";
	        			}  else if(db.getItemSubtype(c) == 2) {
	        				description += Element.getName(i) + " recharge rate +" + elements_bonus[i] + "%";
	        			}
	        			counter++;
        			}
        		}        		
        		
        		// Stat bonuses are appended after the element lines, each preceded by a comma when
        		// text is already present.
        		if(db.getStrengthBonus(c) > 0) {
        			if(description != "") description += ", ";
        			description += "Str +" + db.getStrengthBonus(c) + " ";
        		}
        		if(db.getAgilityBonus(c) > 0) {
        			if(description != "") description += ", ";
        			description += "Agi +" + db.getAgilityBonus(c) + " ";
        		}
        		if(db.getIntelligenceBonus(c) > 0) {
        			if(description != "") description += ", ";
        			description += "Int +" + db.getIntelligenceBonus(c) + " ";
        		}
        		
        		// These two items are matched by exact name, and their fixed text replaces
        		// everything built above.
        		if(db.getName(c).equals("Avalanche's Pendant")) {
        			description = "While you have this pendant equipped, you always earn some ice experience from battles no matter what your element is.";
        		} else if (db.getName(c).equals("Swell")) {
        			description = "While this sword is equipped, it changes your basic Claw attack to a more powerful sword slash in battle.";
        		}
        		
        		ability_description.setText(description);
        		
        	}
    		c.close();
    		db.close();
    	} else {
    		ability_name.setText("");
    		ability_description.setText("");
    	}
    }
        
}
