/*
 * Shows the dragon's stash of scanned items in three tabs (food, equipment and treasure), where
 * the player can inspect, eat, discard or unlock items and start a new hunt. updateWholeDisplay
 * rebuilds every table from the food database and tags each row with its cursor position. The
 * click, use and discard handlers reopen the same cursor and move to that position. The dragon's
 * equipped_items list stores these same positions, so each deletion shifts the stored indices.
 * selectedItem and previouslyClickedRow carry the current selection between the handlers. On each
 * resume, a background thread identifies unknown items over HTTP, writes their derived attributes
 * and asks the UI thread to redraw; continueMusic decides whether leaving the screen pauses the
 * music.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dragon.google.zxing.client.android.HttpHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoodBank extends TabActivity {
	private Context context = this;
	/**
	 * A single dragon adapter shared by the handlers and lifecycle methods; each user opens it,
	 * reads or writes the first dragon row, and closes it again.
	 */
	private DragonDBAdapter dragondb = new DragonDBAdapter(this);

	/**
	 * Cap on stash rows. A hunt is refused once getAllFood returns this many rows, and unlocking a
	 * puzzle needs the count to be strictly below it, because the puzzle can add an item.
	 */
	public static int STASH_MAX_ITEMS = 70;
	private Time currentTime;
	private TabHost tabHost;
	private Handler handler;
	private Animation discard_animation, feed_animation;
	private ImageButton huntButton, backButton;
	private Resources res;
	private Button useButton, trashButton;
	private TableLayout table, food_table, equip_table, treasure_table;
	
	/**
	 * selectedItem holds the cursor position of the clicked row, or -1 when nothing is selected. A
	 * tab change, a discard and a meal all reset it to -1, which makes the later moveToPosition
	 * calls fail.
	 */
	private int screenWidth, screenHeight, selectedItem = -1;
	/**
	 * Translucent black (alpha 120 of 255) given to every new row and restored on the previously
	 * clicked row when the selection moves.
	 */
	private final int defaultBackgroundColor = Color.argb(120, 0, 0, 0);
	private ImageView[] item_element_icon;
	private ImageView item_icon;
	private TextView item_freshness_text, item_name_text, item_description_text;
	private LinearLayout item_content_layout, item_background_layout, item_background_color_layout;
	/**
	 * Raw ids eaten today. The list is loaded in onCreate after the daily reset, and each meal
	 * appends to it, so a repeat is refused without a reload.
	 */
	private ArrayList<String> alreadyEatenList;
	/**
	 * The row currently highlighted; the next click restores its colour, and discard or feed
	 * animations play on it.
	 */
	private ItemRow previouslyClickedRow;
	/**
	 * Multiplied by an item's freshness (0 to 3) to give how far each food element moves the
	 * dragon. A very fresh item moves 4 * 3 = 12 per element.
	 */
	private static int FOOD_EFFECTIVENESS = 4;
	/**
	 * continueMusic is set to true just before this screen starts another activity or finishes, so
	 * onPause leaves the music running; onResume sets it back to false.
	 */
	private boolean hasCrown, shouldHaveCrown, continueMusic;
	/**
	 * Captures the text in the cell after the "Description" label, up to the next tag; group 1
	 * becomes the item name.
	 */
	private static final Pattern THIRD_PATTERN = Pattern.compile("Description</td><td></td><td>([^<]+)");
	private Thread background;
	/**
	 * Cursor positions of the dragon's equipped items, with -1 for an empty slot; they are
	 * compared against row indices to mark or protect equipped rows.
	 */
	private int[] equippedItems;
	/**
	 * Request code for PuzzleActivity; its result is handled by the same onActivityResult as the
	 * hunt.
	 */
	private static int PUZZLE_CODE = 1;

	private OnClickListener onHunt = new OnClickListener() {
		public void onClick(View v) {
			boolean cancel_hunt = false;
			DBAdapter fooddb = new DBAdapter(context);
			fooddb.open();
			Cursor f = fooddb.getAllFood();
			// moveToFirst fails only on an empty cursor, so an empty stash never blocks a hunt.
			// With STASH_MAX_ITEMS or more rows, the hunt is refused and both the cursor and the
			// database are closed here.
			if (f.moveToFirst() && f.getCount() >= STASH_MAX_ITEMS) {
				MyMightyDragon.showDragonDialog(new String[] {
						"Our stash is too full!" }, context, 2.0);
				cancel_hunt = true;
				f.close();
				fooddb.close();
			}
			if (!cancel_hunt) {
				f.close();
				fooddb.close();
				// The scan launch is wrapped in a Runnable so that it can run at once or later, as
				// the callback of the warning dialog.
				Runnable run = new Runnable() {
					public void run() {
						int conversation = 0;
						dragondb.open();
						Cursor c = dragondb.getAllDragons();
						if (c.moveToFirst()) {
							// A pending hunt conversation number is passed to the scanner once and
							// then reset to 0 in the dragon row, so it is not shown again on the
							// next hunt.
							conversation = dragondb.getHuntConversationNumber(c);
							if (conversation > 0) {
								dragondb.updateDragon(
										dragondb.getRowId(c),
										"hunt_conversation_number",
										"0");
							}
						}
						// Set before the scanner starts, so this screen's onPause does not pause
						// the music during the hunt.
						continueMusic = true;
						Intent intent = new Intent(
								"dragon.google.zxing.client.android.SCAN");
						intent.putExtra("PROMPT_MESSAGE",
								res.getString(R.string.hunt_prompt));
						intent.putExtra("COLORS",
								MyMightyDragon.getDragonColors(context));
						intent.putExtra("EXIT_DIRECTION", 1);
						intent.putExtra("CONVERSATION", conversation);
						intent.putExtra("SOUND_ENABLED", dragondb.getSoundEnabled(c));
						// NO_HISTORY keeps the scanner out of the back stack once it finishes.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						c.close();
						dragondb.close();
						// The result comes back to onActivityResult with request code 0; RESULT_OK
						// switches to the tab named in its "tab" extra.
						FoodBank.this.startActivityForResult(intent, 0);
					}
				};
				boolean hasAutofocus = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_AUTOFOCUS);
				// Without camera autofocus, the hunt_warning dialog is shown first and the scan
				// starts from its callback.
				if (!hasAutofocus) {
					MyMightyDragon.showDragonDialog(res
							.getStringArray(R.array.hunt_warning), context, 0.0,
							run);
				} else {
					run.run();
				}
			}
		}
	};
	private OnClickListener onHome = new OnClickListener() {
		public void onClick(View v) {
			// The music keeps playing through the return; the slide animation must be set right
			// after finish to take effect for this transition.
			continueMusic = true;
			((Activity) context).finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};
	private OnTabChangeListener onTabChanged = new OnTabChangeListener() {
		public void onTabChanged(String s) {
			// Hides the detail panel and clears the selection, so Use and Discard cannot act on an
			// item from the tab being left.
			item_content_layout.setVisibility(View.INVISIBLE);
			selectedItem = -1;
			if (previouslyClickedRow != null) {
				previouslyClickedRow.setBackgroundColor(defaultBackgroundColor);
			}
			// The tags "food", "equipment" and "treasure" are given in onCreate. matches with
			// these plain words works as equality. Equipment gets silver styling and no Use
			// button, food gets bronze and treasure gold.
			if (s.matches("food")) {
				item_background_layout
						.setBackgroundResource(R.drawable.bronze_border);
				useButton.setBackgroundResource(R.drawable.bronze_button);
				trashButton.setBackgroundResource(R.drawable.bronze_button);
				useButton.setVisibility(View.VISIBLE);
			} else if (s.matches("equipment")) {
				item_background_layout
						.setBackgroundResource(R.drawable.silver_border);
				useButton.setBackgroundResource(R.drawable.silver_button);
				trashButton.setBackgroundResource(R.drawable.silver_button);
				useButton.setVisibility(View.GONE);
			} else {
				item_background_layout
						.setBackgroundResource(R.drawable.gold_border);
				useButton.setBackgroundResource(R.drawable.gold_button);
				trashButton.setBackgroundResource(R.drawable.gold_button);
				useButton.setVisibility(View.VISIBLE);
			}
			// Every tab indicator is painted black first, then the current one gets the
			// red-to-black gradient, so only one tab looks selected.
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				tabHost.getTabWidget().getChildAt(i)
						.setBackgroundColor(Color.BLACK);
			}
			tabHost.getTabWidget()
					.getChildAt(tabHost.getCurrentTab())
					.setBackgroundDrawable(
							new GradientDrawable(
									GradientDrawable.Orientation.BOTTOM_TOP,
									new int[] { Color.RED, Color.BLACK }));
		}
	};
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			if (previouslyClickedRow != null) {
				previouslyClickedRow
						.setBackgroundColor(defaultBackgroundColor);
			}
			// The new row is remembered before the lookup, so the next click resets its colour
			// even if the lookup below fails.
			previouslyClickedRow = (ItemRow) v;
			String description = "";
			DBAdapter db = new DBAdapter(context);
			db.open();
			Cursor c = db.getAllFood();
			// The row index is a cursor position fixed when updateWholeDisplay last ran. If the
			// stash has since shrunk below it, moveToPosition fails and the panel is not updated.
			if (c.moveToPosition(((ItemRow) v).getIndex())) {
				selectedItem = ((ItemRow) v).getIndex();
				item_content_layout.setVisibility(View.VISIBLE);
				item_name_text.setText(db.getName(c));
				for (int i = 0; i < 3; i++) {
					item_element_icon[i].setImageResource(Element.getElementImageId(db
							.getElement(c, i)));
					// The element icons are about two ninths of a quarter of the screen width; the
					// main icon at 207 is a third of that quarter, so a 720-pixel-wide screen
					// gives a 60-pixel item icon.
					item_element_icon[i].getLayoutParams().width = (int) (screenWidth * 0.25 * 0.2222222222222222);
					item_element_icon[i].getLayoutParams().height = (int) (screenWidth * 0.25 * 0.2222222222222222);
				}
				item_icon.setImageResource(getResources().getIdentifier(
						db.getItemIcon(c), "drawable", "com.sollerex.dragon"));
				item_icon.setBackgroundColor(Color.BLACK);
				item_icon.getLayoutParams().width = (int) (screenWidth * 0.25 / 3.0);
				item_icon.getLayoutParams().height = (int) (screenWidth * 0.25 / 3.0);
				trashButton.setVisibility(View.VISIBLE);
				String subdescription;
				// Type 0 is food, 1 is equipment and any other value is treasure, which matches
				// the table choice in updateWholeDisplay.
				if (db.getItemType(c) == 0) {
					String freshness;
					// Freshness 1 to 3 maps to a label; 0 or any other value is shown as "Rotten".
					switch (db.getFreshness(c)) {
					case 1:
						freshness = "Edible";
						break;
					case 2:
						freshness = "Fresh";
						break;
					case 3:
						freshness = "Very fresh";
						break;
					default:
						freshness = "Rotten";
						break;
					}
					// Counts how many slots hold each element. Element 6 is skipped and only
					// indices 0 to 5 are reported, so a food with elements {2, 2, 6} gives a
					// single "Increases ... affinity" line for element 2.
					int[] affinity_increases = new int[7];
					for (int i = 0; i < 3; i++) {
						if (db.getElement(c, i) != 6) {
							affinity_increases[db.getElement(c, i)]++;
						}
					}
					for (int i = 0; i < 6; i++) {
						if (affinity_increases[i] > 0) {
							// A newline is added only between lines, so the description never
							// starts with a blank line.
							if (description != "") {
								description += "\n";
							}
							description += "Increases " + Element.getName(i)
									+ " affinity";
						}
					}
					item_freshness_text.setText("Food - " + freshness);
					useButton.setText("Eat");
					v.setBackgroundColor(Color.argb(190, 145, 80, 0));
				} else if (db.getItemType(c) == 1) {
					int[] itemElement = new int[3];
					for (int i = 0; i < 3; i++) {
						itemElement[i] = db.getElement(c, i);
					}
					// Equipment icons get a background colour mixed from their three elements, the
					// same colour as in the table rows.
					int[] icon_background_color = DBAdapter
							.calculateItemBackgroundColor(itemElement);
					item_icon.setBackgroundColor(Color.argb(255,
							icon_background_color[0], icon_background_color[1],
							icon_background_color[2]));
					// An item whose position is in equippedItems cannot be discarded from here, so
					// its trash button is hidden.
					for (int i=0; i < equippedItems.length; i++) {
						if (selectedItem == equippedItems[i]) {
							trashButton.setVisibility(View.GONE);
						}
					}
					// These three named items are never discardable, whether equipped or not.
					if (db.getName(c).equals("Dragon Crown") || db.getName(c).equals("Avalanche's Pendant")
						|| db.getName(c).equals("Swell")) {
						trashButton.setVisibility(View.GONE);
					}
					String range = "";
					// Each element slot adds 3 to its element, then the item's damage-type bonus
					// is added once to every element present. Elements {2, 2, 6} with a bonus of 4
					// give element 2 a value of 3 + 3 + 4 = 10, shown as "+10%".
					int[] elements_bonus = new int[10];
					if (db.getItemSubtype(c) == 0) {
						subdescription = "Weapon";
						if (db.getWeaponType(c) == 0) {
							range = "Melee";
						} else if (db.getWeaponType(c) == 1) {
							range = "Ranged";
						} else {
							range = "Area";
						}
						for (int i = 0; i < 3; i++) {
							// A slot holding element 6 adds to elements_bonus[6], but the report
							// loop stops at index 5, so it never appears; the array size of 10
							// leaves room for that index.
							elements_bonus[db.getElement(c, i)] += 3;
						}
						for (int i = 0; i < 6; i++) {
							if (elements_bonus[i] > 0) {
								elements_bonus[i] += db.getDamtypeBonus(c);
								if (description != "") {
									description += "\n";
								}
								description += range + " "
										+ Element.getName(i) + " damage +"
										+ elements_bonus[i] + "%";
							}
						}
					} else if (db.getItemSubtype(c) == 1) {
						subdescription = "Armor";
						for (int i = 0; i < 3; i++) {
							elements_bonus[db.getElement(c, i)] += 3;
						}
						for (int i = 0; i < 6; i++) {
							if (elements_bonus[i] > 0) {
								elements_bonus[i] += db.getDamtypeBonus(c);
								if (description != "") {
									description += "\n";
								}
								description += Element.getName(i)
										+ " resistance +" + elements_bonus[i]
										+ "%";
							}
						}
					} else {
						subdescription = "Accessory";
						for (int i = 0; i < 3; i++) {
							elements_bonus[db.getElement(c, i)] += 3;
						}
						for (int i = 0; i < 6; i++) {
							if (elements_bonus[i] > 0) {
								elements_bonus[i] += db.getDamtypeBonus(c);
								if (description != "") {
									description += "\n";
								}
								description += Element.getName(i)
										+ " recharge rate +" + elements_bonus[i]
										+ "%";
							}
						}
					}
					// The stat bonuses come after the elemental lines. Their leading newline
					// assumes the elemental lines exist.
					if (db.getStrengthBonus(c) > 0) {
						description += "\nStrength +"
								+ db.getStrengthBonus(c);
					}
					if (db.getAgilityBonus(c) > 0) {
						description += "\nAgility +"
								+ db.getAgilityBonus(c);
					}
					if (db.getIntelligenceBonus(c) > 0) {
						description += "\nIntelligence +"
								+ db.getIntelligenceBonus(c);
					}
					// For these two named items, the special text replaces the whole computed
					// description, stat bonuses included.
					if (db.getName(c).equals("Avalanche's Pendant")) {
						description = "While you have this pendant equipped, you always earn some ice experience from battles no matter what your element is.";
					}
					else if (db.getName(c).equals("Swell")) {
						description = "While this sword is equipped, it changes your basic Claw attack to a more powerful sword slash in battle.";
					}
					// Only weapons set range, so only they get a "Weapon - Melee" style subtitle.
					if (range != "") {
						item_freshness_text.setText(subdescription + " - "
								+ range);
					} else {
						item_freshness_text.setText(subdescription);
					}
					v.setBackgroundColor(Color.argb(190, 120, 120, 120));
				} else {
					item_freshness_text.setText("");
					v.setBackgroundColor(Color.argb(190, 190, 190, 0));
					// Treasure subtype 0 is a puzzle chest; the Use button is relabelled "Unlock"
					// and onUse opens the puzzle for it.
					if (db.getItemSubtype(c) == 0) {
						useButton.setText("Unlock");
						description = "Can you solve the puzzle lock and discover the treasure within?";
					}
				}
				item_description_text.setText(description);
			}
			c.close();
			db.close();
		}
	};
	private OnClickListener onDiscard = new OnClickListener() {
		public void onClick(View v) {
			if (selectedItem != -1) {
				final FoodBank fb = FoodBank.this;
				DBAdapter db = new DBAdapter(fb.context);
				db.open();
				Cursor c = db.getAllFood();
				// Rows are deleted by cursor position, which is why the dragon's equipped
				// positions must be shifted afterwards.
				if (c.moveToPosition(selectedItem)) {
					db.deleteFood(db.getRowId(c));
					if (previouslyClickedRow != null) {
						// The animation starts on the old row while the table rebuild waits 300 ms
						// below, so the row can visibly slide away first.
						previouslyClickedRow
								.startAnimation(discard_animation);
					}
					// Must fix number of equipped items
					dragondb.open();
					Cursor d = dragondb.getAllDragons();
					if (d.moveToFirst()) {
						// Positions above the deleted one move down by one, and a slot pointing at
						// it becomes -1. Deleting position 5 turns equipped "3,7,5" into
						// "3,6,-1,". The value is stored with a trailing comma.
						int[] equipped_items = dragondb
								.getEquippedItems(d);
						String updated_equipped_items = "";
						for (int i = 0; i < equipped_items.length; i++) {
							if (selectedItem == equipped_items[i]) {
								equipped_items[i] = -1;
							} else if (selectedItem < equipped_items[i]) {
								equipped_items[i] -= 1;
							}
							updated_equipped_items += equipped_items[i] + ",";
						}
						dragondb.updateDragon(dragondb.getRowId(d),
								"equipped_items",
								updated_equipped_items);
						equippedItems = equipped_items;
					}
					d.close();
					dragondb.close();
				}
				c.close();
				db.close();
				selectedItem = -1;
				item_content_layout.setVisibility(View.INVISIBLE);
				// The redraw is delayed 300 ms so the discard animation plays before the rows are
				// rebuilt.
				handler.postDelayed(new Runnable() {
					public void run() {
						updateWholeDisplay();
					}
				}, 300);
			}
		}
	};
	private OnClickListener onUse = new OnClickListener() {
		public void onClick(View v) {
			final FoodBank fb = FoodBank.this;
			DBAdapter db = new DBAdapter(fb.context);
			db.open();
			Cursor c = db.getAllFood();
			// With selectedItem at -1, moveToPosition fails and the click does nothing.
			if (c.moveToPosition(selectedItem)) {
				if (db.getItemType(c) == 0) {
					boolean eaten = false;
					boolean reject = false;
					for (String f : alreadyEatenList) {
						try {
							// The raw id is compared as plain text against each eaten entry, so
							// only an exact match counts.
							if (f.equals(db.getRawId(c))) {
								eaten = true;
								break;
							}
						} catch (java.util.regex.PatternSyntaxException e) {
							reject = true;
							break;
						}
					}
					// Both refusals are posted after 300 ms and leave the stash and the dragon
					// unchanged.
					if (eaten) {
						handler.postDelayed(new Runnable() {
							public void run() {
								MyMightyDragon.showDragonDialog(new String[] {
										"But I've already eaten one of those today!" },
										context, 2.0);
							}
						}, 300);
					} else if (reject) {
						handler.postDelayed(new Runnable() {
							public void run() {
								MyMightyDragon.showDragonDialog(new String[] {
										"I don't want to eat that...." },
										context, 2.0);
							}
						}, 300);
					} else {
						if (previouslyClickedRow != null) {
							previouslyClickedRow.startAnimation(feed_animation);
						}
						// Freshness 0 to 3 scales every movement step, so rotten food (0) does not
						// move the dragon's position.
						int freshness = db.getFreshness(c);
						fb.dragondb.open();
						Cursor dragonlist = dragondb.getAllDragons();
						if (dragonlist.moveToFirst()) {
							// Three successive moves, one per element slot, each starting from the
							// previous result. Very fresh food with elements {1, 4, 4} moves 12
							// toward element 1, then 12 toward element 4, twice.
							String[] newcoordinates = Dragon.moveTowardElement(
									dragondb.getXCoordinate(dragonlist),
									dragondb.getYCoordinate(dragonlist),
									db.getElement(c, 0), fb.FOOD_EFFECTIVENESS
											* freshness);
							newcoordinates = Dragon.moveTowardElement(Double
									.valueOf(newcoordinates[0]), Double
									.valueOf(newcoordinates[1]), db.getElement(
									c, 1),
									fb.FOOD_EFFECTIVENESS * freshness);
							newcoordinates = Dragon.moveTowardElement(Double
									.valueOf(newcoordinates[0]), Double
									.valueOf(newcoordinates[1]), db.getElement(
									c, 2),
									fb.FOOD_EFFECTIVENESS * freshness);
							// Affinities are recomputed from the final coordinates. Indices 0 to 5
							// are saved below to the dark, fire, air, light, ice and earth columns
							// in that order.
							double[] affinity = Dragon.calculateElementalAffinity(
									Double.valueOf(newcoordinates[0]),
									Double.valueOf(newcoordinates[1]));
							// Each slot other than element 6 adds 2 health when freshness is at
							// least 2, or 1 when it is 1. Fresh food with two real elements gives
							// +4; rotten food gives nothing.
							int healthIncrease = 0;
							for (int i = 0; i < 3; i++) {
								if (db.getElement(c, i) != 6) {
									if (freshness >= 2) {
										healthIncrease += 2;
									} else if (freshness >= 1) {
										healthIncrease += 1;
									}
								}
							}
							int new_image = 1;
							boolean image_changed = false;
							// Element [0] is the strongest element index and [1] its affinity.
							// Only an affinity of 0.5 or more picks that element's head image;
							// otherwise the head goes back to image 1.
							double[] bestElementInfo = Dragon
									.calculateBestElementAndAffinity(affinity);
							if (bestElementInfo[1] >= 0.5) {
								switch ((int) bestElementInfo[0]) {
								case 0:
									new_image = 5;
									break;
								case 1:
									new_image = 2;
									break;
								case 2:
									new_image = 11;
									break;
								case 3:
									new_image = 17;
									break;
								case 4:
									new_image = 14;
									break;
								case 5:
									new_image = 16;
									break;
								}
							}
							// image_changed is set only when the stored head differs, and it
							// chooses between the two closing lines of the message.
							if (new_image != dragondb
									.getDragonHeadImage(dragonlist)) {
								dragondb
										.updateDragon(
												dragondb.getRowId(dragonlist),
												"dragon_head_image",
												String.valueOf(new_image));
								image_changed = true;
							}
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"position_x",
									newcoordinates[0]);
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"position_y",
									newcoordinates[1]);
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"dark_affinity",
									String.valueOf(affinity[0]));
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"fire_affinity",
									String.valueOf(affinity[1]));
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"air_affinity",
									String.valueOf(affinity[2]));
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"light_affinity",
									String.valueOf(affinity[3]));
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"ice_affinity",
									String.valueOf(affinity[4]));
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"earth_affinity",
									String.valueOf(affinity[5]));
							dragondb.updateDragon(
									dragondb.getRowId(dragonlist),
									"max_health",
									String.valueOf(dragondb
											.getMaxHealth(dragonlist)
											+ healthIncrease));
							String toast_text;
							boolean say_elements = true;
							// Rotten food sets say_elements to false, so no affinity list is built
							// and the "none increased" line is used instead.
							if (freshness >= 3) {
								toast_text = "Yum!";
							} else if (freshness == 2) {
								toast_text = "*Munch*Munch*Munch*";
							} else if (freshness == 1) {
								toast_text = ". . . *burp*";
							} else {
								toast_text = "Ick! That's disgusting!";
								say_elements = false;
							}
							boolean flag = false;
							// Marks each element at most once, so duplicate slots are named once;
							// element 6 is never listed.
							int[] elements_said = new int[6];
							int number_of_elements = 0;
							if (say_elements) {
								for (int i = 0; i <= 2; i++) {
									if (db.getElement(c, i) != 6 && elements_said[db.getElement(c, i)] == 0) {
										elements_said[db.getElement(c, i)] = 1;
										flag = true;
										number_of_elements++;
									}
								}
							}
							if (flag) {
								int number_added_to_string = 0;
								int index = 0;
								toast_text += "\nMy ";
								// Walks elements_said in index order and adds separators. With two
								// elements, the first is followed by " and " and the second by "
								// ", which gives "My A and B affinities increased!". With three,
								// the first gets ", ".
								while (number_added_to_string < number_of_elements) {
									if (elements_said[index] == 1) {
										toast_text += Element.getName(index);
										number_added_to_string++;
										if (number_added_to_string < number_of_elements - 1) {
											toast_text += ", ";
										} else if (number_added_to_string == number_of_elements - 1) {
											toast_text += " and ";
										} else if (number_added_to_string == number_of_elements) {
											toast_text += " ";
										}
									}
									index++;
								}
								if (number_added_to_string == 1) {
									toast_text += "affinity increased!";
								} else if (number_added_to_string > 1) {
									toast_text += "affinities increased!";
								}
								if (image_changed) {
									toast_text += "\nOoh, I feel different somehow!";
								} else {
									toast_text += "\nMy color changed a bit!";
								}
							} else {
								toast_text += "\nNone of my affinities increased . . . .";
							}
							if (healthIncrease > 0) {
								toast_text += "\nMy health increased!";
							}
							// The meal is recorded in the dragon's stored list and in the
							// in-memory list, so a second item with the same raw id is refused
							// today.
							fb.dragondb.addToFoodList(db.getRawId(c), dragonlist);
							alreadyEatenList.add(db.getRawId(c));
							// The row is deleted by position; the shift below keeps the equipped
							// positions aligned, as in onDiscard.
							db.deleteFood(db.getRowId(c));
							// Must fix number of equipped items
							int[] equipped_items = dragondb
									.getEquippedItems(dragonlist);
							String updated_equipped_items = "";
							for (int i = 0; i < equipped_items.length; i++) {
								if (selectedItem == equipped_items[i]) {
									equipped_items[i] = -1;
								} else if (selectedItem < equipped_items[i]) {
									equipped_items[i] -= 1;
								}
								updated_equipped_items += equipped_items[i]
										+ ",";
							}
							dragondb.updateDragon(dragondb.getRowId(dragonlist),
									"equipped_items",
									updated_equipped_items);
							equippedItems = equipped_items;
							selectedItem = -1;
							item_content_layout.setVisibility(View.INVISIBLE);
							// The message is copied into a final local so the delayed Runnable can
							// use it after the redraw.
							final String text = toast_text;
							handler.postDelayed(new Runnable() {
								public void run() {
									updateWholeDisplay();
									MyMightyDragon
											.showDragonDialog(
													new String[] { text },
													context, 2.0);
								}
							}, 300);
						}
						dragonlist.close();
						fb.dragondb.close();
					}
				} else if (db.getItemType(c) == 2) {
					if (db.getItemSubtype(c) == 0) { // Puzzle
						// Opening a chest can add its treasure, so the stash must have fewer rows
						// than STASH_MAX_ITEMS. The puzzle gets the stored puzzle data and the row
						// id, and its result comes back with PUZZLE_CODE.
						if (c.getCount() < STASH_MAX_ITEMS) {
							Intent intent = new Intent(context, PuzzleActivity.class);
							intent.putExtra("PuzzleString", db.getPuzzleData(c));
							intent.putExtra("itemRowId", db.getRowId(c));
							fb.startActivityForResult(intent, FoodBank.PUZZLE_CODE);
						} else {
							MyMightyDragon.showDragonDialog(new String[] { "We have too many total items in our stash to add the treasure from this chest! Get rid of a few things to make room first." }, fb.context, 0.0);
						}
					}
				}
			}
			c.close();
			db.close();
		}
	};
	/**
	 * Runs assignAttributes off the UI thread, because it performs blocking HTTP downloads.
	 * Failures are only printed.
	 */
	private Runnable background_tasks = new Runnable() {
		public void run() {
			try {
				assignAttributes();
			} catch (IOException e) {
				System.out.println("IOException");
				e.printStackTrace();
			} catch (InterruptedException e) {
				System.out.println("Interrupted");
				e.printStackTrace();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stash);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		res = getResources();
		handler = new Handler();

		currentTime = new Time();
		currentTime.setToNow();

		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			// The day key is the day-of-year digits followed by the year digits. When it differs
			// from the stored key, today's eaten list is cleared and the new key saved, so the
			// "already eaten" rule resets once a day.
			String day_year = String.valueOf(currentTime.yearDay);
			day_year += String.valueOf(currentTime.year);
			if (!day_year.matches(dragondb.getFoodListDate(c))) {
				dragondb.clearFoodList(c);
				dragondb.updateDragon(dragondb.getRowId(c),
						"foodlist_date", day_year);
			}
			// Past adventure progress 35, the dragon is expected to own a Dragon Crown.
			if (dragondb.getAdventureProgress(c) > 35) {
				shouldHaveCrown = true;
			}
		}
		c.close();
		// The cursor is reopened after the possible clear, so the eaten list loaded next reflects
		// the reset.
		c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			alreadyEatenList = dragondb.getFoodListStringArray(c);
			equippedItems = dragondb.getEquippedItems(c);
		}
		c.close();
		dragondb.close();

		hasCrown = false;
		DBAdapter db = new DBAdapter(this);
		db.open();
		c = db.getAllFood();
		// Scans from the last row toward the first and stops at the first Dragon Crown. The
		// missing crown is inserted only inside this branch, so an empty stash gets none.
		if (c.moveToLast()) {
			for (int i = c.getCount() - 1; i >= 0; i--) {
				if (db.getName(c).equals("Dragon Crown")) {
					hasCrown = true;
					break;
				}
				if (!c.moveToPrevious()) {
					break;
				}
			}
			if (shouldHaveCrown && !hasCrown) {
				db.insertFood("Dragon Crown", "6", "6", "6", "0", "0", "true", "0", "1", "armor_icon_9", "2", "0", "50", "50", "50", "1");
			}
		}
		c.close();
		db.close();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		tabHost = getTabHost();

		discard_animation = AnimationUtils.loadAnimation(this,
				R.anim.discard_animation);
		feed_animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right);

		// Tab for Food
		TabSpec spec = tabHost.newTabSpec("food");
		spec.setIndicator("", getResources().getDrawable(
				R.drawable.food_icon_0));
		getLayoutInflater().inflate(R.layout.food_stash,
				tabHost.getTabContentView(), true);// sets view
		spec.setContent(R.id.foodtab);
		tabHost.addTab(spec);
		food_table = (TableLayout) findViewById(R.id.food_table);

		// Tab for Equipment
		spec = tabHost.newTabSpec("equipment");
		spec.setIndicator("", getResources().getDrawable(
				R.drawable.equipment_icon_0));
		getLayoutInflater().inflate(R.layout.equipment_stash,
				tabHost.getTabContentView(), true);// sets view
		spec.setContent(R.id.equiptab);
		tabHost.addTab(spec);
		equip_table = (TableLayout) findViewById(R.id.equip_table);

		// Tab for Special Items
		spec = tabHost.newTabSpec("treasure");
		spec.setIndicator("", getResources().getDrawable(
				R.drawable.treasure_icon_0));
		getLayoutInflater().inflate(R.layout.treasure_stash,
				tabHost.getTabContentView(), true);// sets view
		spec.setContent(R.id.treasuretab);
		tabHost.addTab(spec);
		treasure_table = (TableLayout) findViewById(R.id.treasure_table);

		item_element_icon = new ImageView[3];
		item_element_icon[0] = (ImageView) findViewById(R.id.item_element_0);
		item_element_icon[1] = (ImageView) findViewById(R.id.item_element_1);
		item_element_icon[2] = (ImageView) findViewById(R.id.item_element_2);
		item_icon = (ImageView) findViewById(R.id.item_icon);
		item_freshness_text = (TextView) findViewById(R.id.item_freshness);
		item_name_text = (TextView) findViewById(R.id.item_name);
		item_description_text = (TextView) findViewById(R.id.item_description);
		item_content_layout = (LinearLayout) findViewById(R.id.item_content_layout);
		item_content_layout.setVisibility(View.INVISIBLE);
		item_background_layout = (LinearLayout) findViewById(R.id.item_background_layout);
		item_background_color_layout = (LinearLayout) findViewById(R.id.item_background_color_layout);

		useButton = (Button) findViewById(R.id.use_button);
		useButton.setOnClickListener(onUse);
		useButton.setTextColor(Color.WHITE);

		trashButton = (Button) findViewById(R.id.trash_button);
		trashButton.setOnClickListener(onDiscard);
		trashButton.setTextColor(Color.WHITE);

		item_freshness_text
				.setTypeface(MyMightyDragon.kingthings_foundation_font);
		item_description_text
				.setTypeface(MyMightyDragon.kingthings_foundation_font);
		item_name_text.setTypeface(MyMightyDragon.kingthings_foundation_font);

		huntButton = (ImageButton) findViewById(R.id.hunt_again_button);
		huntButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		huntButton.setOnClickListener(onHunt);

		((TextView) findViewById(R.id.stash_hunt_text))
				.setTypeface(MyMightyDragon.kingthings_foundation_font);
		backButton = (ImageButton) findViewById(R.id.stash_back_button);
		backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		backButton.setOnClickListener(onHome);
		((TextView) findViewById(R.id.stash_home_text)).setTypeface(MyMightyDragon.kingthings_foundation_font);

		tabHost.setOnTabChangedListener(onTabChanged);
		// The opening tab comes from the intent's "tab" extra, default 0. The styling below
		// repeats onTabChanged directly so the first tab shown is styled without waiting for a
		// change event.
		int startingTab = getIntent().getIntExtra("tab", 0);
		tabHost.setCurrentTab(startingTab);

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLACK); // unselected
		}
		tabHost.getTabWidget().getChildAt(startingTab).setBackgroundDrawable(
				new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.RED, Color.BLACK }));
		// A fixed red fill behind the detail panel; only the border resource changes per tab.
		item_background_color_layout.setBackgroundColor(Color.argb(255, 180, 0, 0));
		if (startingTab == 1) {
			item_background_layout.setBackgroundResource(R.drawable.silver_border);
			useButton.setBackgroundResource(R.drawable.silver_button);
			trashButton.setBackgroundResource(R.drawable.silver_button);
			useButton.setVisibility(View.GONE);
		} else if (startingTab == 2) {
			item_background_layout.setBackgroundResource(R.drawable.gold_border);
			useButton.setBackgroundResource(R.drawable.gold_button);
			trashButton.setBackgroundResource(R.drawable.gold_button);
			useButton.setVisibility(View.VISIBLE);
		} else {
			item_background_layout.setBackgroundResource(R.drawable.bronze_border);
			useButton.setBackgroundResource(R.drawable.bronze_button);
			trashButton.setBackgroundResource(R.drawable.bronze_button);
			useButton.setVisibility(View.VISIBLE);
		}
	}

	public void onResume() {
		super.onResume();
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			// equippedItems is reloaded before the redraw, because another screen may have changed
			// what is equipped.
			equippedItems = dragondb.getEquippedItems(c);
		}
		this.updateWholeDisplay();
		// A new identification thread is started on every resume, so items scanned during a hunt
		// are identified when this screen returns.
		background = new Thread(background_tasks);
		background.start();
		if (c.moveToFirst()) {
			// Cleared here so a later onPause pauses the music, unless a handler sets it again
			// first.
			continueMusic = false;
			if (dragondb.getSoundEnabled(c) == 1) { // Play music here
				MusicPlayer.start(context, 1);
			}
			int conversation_number = dragondb.getStashConversationNumber(c);
			if (conversation_number != 0) {
				// The dialog comes from an array resource named after the conversation number.
				// getIdentifier returns 0 when no such array exists, and then nothing is shown.
				int identifier = res.getIdentifier("conversation_stash_"
						+ String.valueOf(conversation_number), "array",
						"com.sollerex.dragon");
				if (identifier != 0) {
					String[] dialog = res.getStringArray(identifier);
					// The number is reset to 0 only in the dialog's callback, so the conversation
					// repeats on the next resume if the dialog is not finished.
					Runnable run = new Runnable() {
						public void run() {
							dragondb.open();
							Cursor c = dragondb.getAllDragons();
							if (c.moveToFirst()) {
								dragondb.updateDragon(dragondb.getRowId(c),
										"stash_conversation_number",
										"0");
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
	}

	public void onPause() {
		// The music pauses only when the player leaves by some route other than the hunt, home or
		// back actions, each of which sets continueMusic first.
		if (!continueMusic) {
			MusicPlayer.pause();
		}
		super.onPause();
	}

	public void onDestroy() {
		MyMightyDragon.unbindDrawables(tabHost);
		super.onDestroy();
		// Pending delayed redraws and dialogs are dropped, so they cannot touch this activity's
		// views after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// The music keeps playing on the way back; the same slide animation as the home button is
		// used.
		continueMusic = true;
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) { // Add items to the menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.mainmenu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) { // Handles item
															// selection
		boolean result = true;
		// Menu ids not handled here go to the superclass, whose return value is passed on.
		switch (item.getItemId()) {
			case R.id.about:
				MyMightyDragon.showAbout(this);
				break;
			case R.id.options:
				MyMightyDragon.showOptions(this);
				break;
			case R.id.rate:
				MyMightyDragon.showRate(this);
				break;
			case R.id.help:
				showHelp();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showHelp() {
		// A static help text for the three tabs, closed by its OK button.
		AlertDialog helpDialog = new AlertDialog.Builder(FoodBank.this).setTitle(
				"Help").setMessage("Food: Food you have collected is shown here." +
				" Feed your dragon to change its elemental affinity, which lets it" +
				" learn and use elemental abilities more effectively. The longer food" +
				" sits in the stash, the less effective it is when fed to your dragon.\n\n" +
				"Equipment: Equipment you have collected is shown here. To equip it" +
				" on your dragon, visit the Equip option in the Battle menu.\n\n" +
				"Treasure: Special items and treasure are shown here.\n\n" +
				"Identifying Items: Items are identified automatically via the internet." +
				" If an item remains unidentified, check your internet connection.").setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		helpDialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both the hunt (request 0) and the puzzle (PUZZLE_CODE) land here; only RESULT_OK
		// switches tabs, to the "tab" extra, default 0. Cancelled results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			tabHost.setCurrentTab(intent.getIntExtra("tab", 0));
		}
	}

	public void updateWholeDisplay() {
		DBAdapter helper = new DBAdapter(this);
		helper.open();
		Cursor c = helper.getAllFood();
		// All three tables are emptied before the rebuild, so repeated calls never duplicate rows.
		food_table.removeAllViews();
		equip_table.removeAllViews();
		treasure_table.removeAllViews();
		if (c.moveToLast()) {
			// The cursor is walked backwards, so rows appear in reverse cursor order. i stays the
			// true cursor position that onClick and equippedItems rely on.
			for (int i = c.getCount() - 1; i >= 0; i--) {
				//Setting layouts
				if (helper.getItemType(c) == 0) {
					table = food_table;
				} else if (helper.getItemType(c) == 1) {
					table = equip_table;
				} else {
					table = treasure_table;
				}
				// The row keeps its cursor position, which onClick reads back through getIndex.
				ItemRow row = new ItemRow(context, i);
				row.setPadding(2, 2, 2, 2);
				row.setBackgroundColor(defaultBackgroundColor);
				TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams();
				tableParams.topMargin = 2;
				row.setLayoutParams(tableParams);
				ImageView icon = new ImageView(context);
				// Sizes come from screen height. On a 720x1280 screen the icon is 1280/7 = 182
				// pixels square, and the text column is 720*7/10 - 1280/5 = 504 - 256 = 248 pixels
				// wide.
				icon.setLayoutParams(new TableRow.LayoutParams(screenHeight / 7,
						screenHeight / 7));
				icon.setImageResource(getResources().getIdentifier(
						helper.getItemIcon(c), "drawable",
						"com.sollerex.dragon"));
				LinearLayout vertical_layout = new LinearLayout(this);
				vertical_layout.setOrientation(LinearLayout.VERTICAL);
				vertical_layout.setLayoutParams(new TableRow.LayoutParams(
						screenWidth * 7 / 10 - screenHeight / 5,
						screenHeight / 7));
				TextView item_name = new TextView(this);
				item_name.setTypeface(MyMightyDragon.kingthings_foundation_font);
				item_name.setText(helper.getName(c));
				item_name.setTextColor(Color.WHITE);
				item_name.setSingleLine();
				item_name.setEllipsize(TextUtils.TruncateAt.END);
				TextView item_freshness = new TextView(this);
				item_freshness
						.setTypeface(MyMightyDragon.kingthings_foundation_font);
				item_freshness.setTextColor(Color.WHITE);

				LinearLayout horizontal_layout = new LinearLayout(this);
				horizontal_layout.setGravity(Gravity.CENTER_VERTICAL);
				ImageView[] element_icon = new ImageView[3];
				int[] itemElements = new int[3];
				for (int j = 0; j < 3; j++) {
					element_icon[j] = new ImageView(this);
					element_icon[j].setImageResource(Element.getElementImageId(helper
							.getElement(c, j)));
					element_icon[j]
							.setScaleType(ImageView.ScaleType.FIT_XY);
					element_icon[j].setLayoutParams(new LinearLayout.LayoutParams(
							screenHeight / 12, screenHeight / 12));
					horizontal_layout.addView(element_icon[j]);
					itemElements[j] = helper.getElement(c, j);
				}

				int[] icon_background_color = DBAdapter
						.calculateItemBackgroundColor(itemElements);
				if (helper.getItemType(c) == 1) {
					icon.setBackgroundColor(Color.argb(255, icon_background_color[0],
							icon_background_color[1], icon_background_color[2]));
					// Equipment whose position appears in equippedItems gets the "equipped"
					// background behind its name and icons.
					for (int j = 0; j < equippedItems.length; j++) {
						if (i == equippedItems[j]) {
							vertical_layout
									.setBackgroundResource(R.drawable.equipped_word);
						}
					}
					if (helper.getStrengthBonus(c) > 0) {
						ImageView strengthplus = new ImageView(this);
						strengthplus.setImageResource(R.drawable.strength_up);
						strengthplus.setScaleType(ImageView.ScaleType.FIT_XY);
						strengthplus.setLayoutParams(new LinearLayout.LayoutParams(
								screenHeight / 12, screenHeight / 12));
						horizontal_layout.addView(strengthplus);
					}
					if (helper.getAgilityBonus(c) > 0) {
						ImageView agilityplus = new ImageView(this);
						agilityplus.setImageResource(R.drawable.agility_up);
						agilityplus.setScaleType(ImageView.ScaleType.FIT_XY);
						agilityplus.setLayoutParams(new LinearLayout.LayoutParams(
								screenHeight / 12, screenHeight / 12));
						horizontal_layout.addView(agilityplus);
					}
					if (helper.getIntelligenceBonus(c) > 0) {
						ImageView intelligenceplus = new ImageView(this);
						intelligenceplus
								.setImageResource(R.drawable.intelligence_up);
						intelligenceplus
								.setScaleType(ImageView.ScaleType.FIT_XY);
						intelligenceplus
								.setLayoutParams(new LinearLayout.LayoutParams(
										screenHeight / 12, screenHeight / 12));
						horizontal_layout.addView(intelligenceplus);
					}
				} else {
					icon.setBackgroundColor(Color.BLACK);
				}
		
				if (helper.getItemType(c) == 0) {
					// time_acquired is read as yyyyMMddHHmm digits, the prefix of the
					// "%Y%m%d%H%M%S" value written in assignAttributes. The month is shifted down
					// by one because Calendar months start at 0.
					String time_acquired_string = helper.getTimeAcquired(c);
					int acquired_year = Integer.valueOf(time_acquired_string
							.substring(0, 4));
					int acquired_month = Integer.valueOf(time_acquired_string
							.substring(4, 6)) - 1;
					int acquired_day = Integer.valueOf(time_acquired_string
							.substring(6, 8));
					int acquired_hour = Integer.valueOf(time_acquired_string
							.substring(8, 10));
					int acquired_minute = Integer.valueOf(time_acquired_string
							.substring(10, 12));
					Calendar now = Calendar.getInstance();
					// A clone of now is used so the fields that set does not touch, such as
					// milliseconds, match the current time; lenient mode lets out-of-range fields
					// roll over.
					Calendar acquired = (Calendar) now.clone();
					acquired.setLenient(true);
					acquired.set(acquired_year, acquired_month, acquired_day,
							acquired_hour, acquired_minute, 0);
					Calendar thirty_min_past_acquired = (Calendar) acquired.clone();
					thirty_min_past_acquired.add(Calendar.MINUTE, 30);
					Calendar one_day_past_acquired = (Calendar) acquired.clone();
					one_day_past_acquired.add(Calendar.DATE, 1);
					Calendar one_week_past_acquired = (Calendar) acquired.clone();
					one_week_past_acquired.add(Calendar.DATE, 7);
					String freshness_text;
					int freshness_value;
					int current_freshness = helper.getFreshness(c);
					// The label is the best level whose time limit has not passed and that the
					// stored value still allows. Food acquired two hours ago with stored freshness
					// 3 is past 30 minutes but within a day, so it shows "Fresh" with value 2.
					if (now.compareTo(thirty_min_past_acquired) < 0
							&& current_freshness >= 3) {
						freshness_text = "Very fresh";
						freshness_value = 3;
					} else if (now.compareTo(one_day_past_acquired) < 0
							&& current_freshness >= 2) {
						freshness_text = "Fresh";
						freshness_value = 2;
					} else if (now.compareTo(one_week_past_acquired) < 0
							&& current_freshness >= 1) {
						freshness_text = "Edible";
						freshness_value = 1;
					} else {
						freshness_text = "Rotten";
						freshness_value = 0;
					}
					// The stored freshness is only ever lowered, so a redraw never makes food
					// fresher. In the example above, 3 is rewritten as 2.
					if (current_freshness > freshness_value) {
						helper.updateSingleFood(helper.getRowId(c),
								"freshness", String
										.valueOf(freshness_value));
					}
					item_freshness.setText(freshness_text);
				}
				// Non-food rows add this TextView with no text, so every row has the same child
				// layout.
				horizontal_layout.addView(item_freshness);
		
				vertical_layout.addView(item_name);
				vertical_layout.addView(horizontal_layout);
				row.addView(icon);
				row.addView(vertical_layout);
				// Rows not yet identified get no click listener, so they cannot be selected, used
				// or discarded.
				if (helper.isIdentified(c).equals("true")) {
					row.setOnClickListener(onClick);
				}
				table.addView(row);
				if (!c.moveToPrevious()) {
					break;
				}
			}
		}
		c.close();
		helper.close();
	}

	public static void deleteItem(long rowId, Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getAllFood();
		// moveToNext starts from before the first row and walks forward until the row id matches,
		// recording its position before deletion.
		while (c.moveToNext()) {
			if (c.getPosition() < c.getCount()
					&& db
							.getRowId(c) == rowId) {
				int deletedRow = c.getPosition();
				db.deleteFood(rowId);
				DragonDBAdapter dragondb = new DragonDBAdapter(context);
				dragondb.open();
				Cursor d = dragondb.getAllDragons();
				if (d.moveToFirst()) {
					int[] equipped_items = dragondb.getEquippedItems(d);
					String updated_equipped_items = "";
					for (int i = 0; i < equipped_items.length; i++) {
						// The same position shift as onDiscard: the deleted slot becomes -1 and
						// higher positions drop by one. Unlike the activity handlers, this static
						// method does not update any in-memory equippedItems.
						if (deletedRow == equipped_items[i]) {
							equipped_items[i] = -1;
						} else if (deletedRow < equipped_items[i]) {
							equipped_items[i] -= 1;
						}
						updated_equipped_items += equipped_items[i] + ",";
					}
					dragondb.updateDragon(dragondb.getRowId(d),
							"equipped_items",
							updated_equipped_items);
				}
				d.close();
				dragondb.close();
				break;
			}
		}
		c.close();
		db.close();
	}

	private void assignAttributes() throws IOException, InterruptedException {
	  DBAdapter threaddb = new DBAdapter(context);
	  threaddb.open();
	  Cursor c = threaddb.getAllFood();
	  if (c.moveToFirst()) {
			// Each unidentified row is looked up, and its attributes are written straight into the
			// row. The cursor keeps moving forward after each update.
			for (int i = 0; i < c.getCount() && !c.isAfterLast(); i++) {
				if (threaddb.isIdentified(c).equals("false")) {
					String productID = threaddb.getRawId(c);
					// The id is URL-encoded for the lookup path. When it is longer than one
					// character and does not start with 9, its first character is dropped, so
					// "0123" becomes "123".
					String encodedProductID = URLEncoder.encode(productID, "UTF-8");
					String food_name = null;
					// An empty id becomes "0", so the modulo arithmetic on productID.length()
					// below never divides by zero.
					if (productID.length() == 0) {
						productID = "0";
					}
					if (encodedProductID.length() > 1 && !encodedProductID.startsWith("9")) {
						encodedProductID = encodedProductID.substring(1, encodedProductID.length());
					}
					final String uri = "http://www.upcdatabase.com/item/" + encodedProductID;
					boolean nameFound = false;
					try {
						// Downloads the lookup page and takes the first THIRD_PATTERN match as the
						// name. A failed download is logged, and the row gets the default values
						// in the else branch.
						String content = HttpHelper.downloadViaHttp(uri, HttpHelper.ContentType.HTML);
						Matcher matcher = THIRD_PATTERN.matcher(content);
						if (matcher.find()) {
							food_name = matcher.group(1);
							nameFound = true;
						}
					} catch (IOException e) {
						Log.d("MMD", "Unable to retrieve online database entry for barcode. Will assign default values.");
					}
					
					if (nameFound) {
						// The captured text may contain HTML entities; they are turned into plain
						// characters before the keyword search.
						food_name = unescapeHTML(food_name);
						String food_name_lowercase = food_name.toLowerCase();
						// Scans every word group in order and stores the group index for each word
						// found in the lowercased name. At most three matches are kept; unfilled
						// slots stay 6, and one group can fill several slots through different
						// words.
						String[][] all_words = Element.getAllWords();
						int[] element = {6, 6, 6};
						int e1 = 0;
						loop1:
							for (int k = 0; k < all_words.length; k++) {
								for (int l = 0; l < all_words[k].length; l++) {
									if (food_name_lowercase.indexOf(all_words[k][l]) >= 0) {
										element[e1] = k;
										e1++;
										if (e1 == element.length) {
											break loop1;
										}
									}
								}
							}
						//Assigning defaults
						int subType = -1;
						int weaponType = -1;
						int strengthBonus = 0;
						int agilityBonus = 0;
						int intelligenceBonus = 0;
						int damtypeBonusPercentage = 0;
						String icon;
						// Sums the character codes at positions 1, 2 and 3, each wrapped by the id
						// length, and keeps the last digit. For "0123" the sum is '1' + '2' + '3'
						// = 49 + 50 + 51 = 150, so number is 0.
						int number = (productID.charAt(1 % productID.length()) + productID.charAt(2 % productID.length()) + productID.charAt(3 % productID.length())) % 10;
						if (threaddb.getItemType(c) == 0) {
							if (number <= 9) {
								icon = "food_icon_" + number;
							} else {
								icon = "food_icon_" + 0;
							}
						} else if (threaddb.getItemType(c) == 1) {
							// For equipment, number 0 to 3 makes a weapon, 4 to 6 armor and 7 to 9
							// an accessory. A weapon's range digit then picks melee (0 to 3),
							// ranged (4 to 6) or area (7 to 9), and a second digit picks its icon
							// variant.
							if (number <= 3) {
								subType = 0;
								int weapon_range = (productID.charAt(3 % productID.length()) + productID.charAt(4 % productID.length()) + productID.charAt(5 % productID.length())) % 10;
								int weapon_icon = (productID.charAt(6 % productID.length()) + productID.charAt(7 % productID.length())) % 10;
								if (weapon_range <= 3) {
									weaponType = 0;
									icon = "melee_weapon_icon_" + weapon_icon;
								} else if (weapon_range <= 6) {
									weaponType = 1;
									icon = "ranged_weapon_icon_" + weapon_icon;
								} else {
									weaponType = 2;
									icon = "area_weapon_icon_" + weapon_icon;
								}
								damtypeBonusPercentage = (productID.charAt(5 % productID.length()) + productID.charAt(productID.length() - 1)) % 10;
							} else if (number <= 6) {
								int armor_icon = (productID.charAt(6 % productID.length()) + productID.charAt(7 % productID.length())) % 10;
								subType = 1;
								icon = "armor_icon_" + armor_icon;
							} else {
								int accessory_icon = (productID.charAt(6 % productID.length()) + productID.charAt(7 % productID.length())) % 10;
								subType = 2;
								icon = "accessory_icon_" + accessory_icon;
							}
							// Each stat bonus is granted only when one digit pair sums to a last
							// digit of 8 or 9. The amount is another pair's last digit doubled, so
							// it ranges from 0 to 18.
							if ((productID.charAt(7 % productID.length()) + productID.charAt(8 % productID.length())) % 10 >= 8) {
								strengthBonus = ((productID.charAt(3 % productID.length()) + productID.charAt(4 % productID.length())) % 10) * 2;
							}
							if ((productID.charAt(8 % productID.length()) + productID.charAt(9 % productID.length())) % 10 >= 8) {
								agilityBonus = ((productID.charAt(4 % productID.length()) + productID.charAt(5 % productID.length())) % 10) * 2;
							}
							if ((productID.charAt(9 % productID.length()) + productID.charAt(10 % productID.length())) % 10 >= 8) {
								intelligenceBonus = ((productID.charAt(5 % productID.length()) + productID.charAt(6 % productID.length())) % 10) * 2;
							}
						} else {
							// Treasure number 0 to 2 maps to icons 1 to 3; everything higher also
							// uses icon 3.
							if (number <= 2) {
								icon = "treasure_icon_" + (number + 1);
							} else {
								icon = "treasure_icon_3";
							}
						}
						// The acquisition time is reset to now, with freshness 3, so identified
						// food starts "Very fresh" and decays from this moment.
						Time t = new Time();
						t.setToNow();
						threaddb.updateSingleFood(threaddb.getRowId(c), "item_icon", icon);
						threaddb.updateSingleFood(threaddb.getRowId(c), "foodname", food_name);
						threaddb.updateSingleFood(threaddb.getRowId(c), "element1", String.valueOf(element[0]));
						threaddb.updateSingleFood(threaddb.getRowId(c), "element2", String.valueOf(element[1]));
						threaddb.updateSingleFood(threaddb.getRowId(c), "element3", String.valueOf(element[2]));
						threaddb.updateSingleFood(threaddb.getRowId(c), "freshness", String.valueOf(3));
						threaddb.updateSingleFood(threaddb.getRowId(c), "time_acquired", t.format("%Y%m%d%H%M%S"));
						threaddb.updateSingleFood(threaddb.getRowId(c), "identified", "true");
						threaddb.updateSingleFood(threaddb.getRowId(c), "item_subtype", String.valueOf(subType));
						threaddb.updateSingleFood(threaddb.getRowId(c), "weapon_type", String.valueOf(weaponType));
						threaddb.updateSingleFood(threaddb.getRowId(c), "strength_bonus", String.valueOf(strengthBonus));
						threaddb.updateSingleFood(threaddb.getRowId(c), "agility_bonus", String.valueOf(agilityBonus));
						threaddb.updateSingleFood(threaddb.getRowId(c), "intelligence_bonus", String.valueOf(intelligenceBonus));
						threaddb.updateSingleFood(threaddb.getRowId(c), "damtype_bonus_percentage", String.valueOf(damtypeBonusPercentage));
						// Each identified item triggers its own redraw on the UI thread. A
						// NullPointerException is caught so a redraw after the views are gone does
						// not crash the thread.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									updateWholeDisplay();
								} catch (NullPointerException e) {
									System.out.println("null pointer when trying to set food image and text");
								}
							}
						});
					} else {
						// Default when no name is found. The element is the last digit of two
						// character codes, modulo 6, so it is always one of the six reportable
						// elements; only treasure gets element 6.
						int random_element = (productID.charAt(3 % productID.length()) + productID.charAt(4 % productID.length())) % 6;
						int subType = -1;
						int weaponType = -1;
						String icon;
						String random_name;
						if (threaddb.getItemType(c) == 0) {
							icon = "food_icon_" + 0;
							random_name = "Plain Fruit";
						} else if (threaddb.getItemType(c) == 1) {
							subType = 0;
							weaponType = 0;
							icon = "melee_weapon_icon_" + 0;
							random_name = "Rusty Dagger";
						} else {
							icon = "treasure_icon_" + 1;
							random_element = 6;
							random_name = "One Gold Coin";
						}
						// Only these columns are written here, so freshness and time_acquired keep
						// whatever the row already held.
						threaddb.updateSingleFood(threaddb.getRowId(c), "item_icon", icon);
						threaddb.updateSingleFood(threaddb.getRowId(c), "foodname", random_name);
						threaddb.updateSingleFood(threaddb.getRowId(c), "element1", String.valueOf(random_element));
						threaddb.updateSingleFood(threaddb.getRowId(c), "identified", "true");
						threaddb.updateSingleFood(threaddb.getRowId(c), "item_subtype", String.valueOf(subType));
						threaddb.updateSingleFood(threaddb.getRowId(c), "weapon_type", String.valueOf(weaponType));
						runOnUiThread(new Runnable() {
							public void run() {
								updateWholeDisplay();
							}
						});
					}
				}
				c.moveToNext();
			}
		}
		c.close();
		threaddb.close();
	}

	@SuppressWarnings("deprecation")
	private static String unescapeHTML(String raw) {
		// Html.fromHtml parses entities and tags, and toString keeps only the resulting text.
		return Html.fromHtml(raw).toString();
	}

	/**
	 * A table row that remembers the cursor position it was built from, so a click can find its
	 * database row.
	 */
	private class ItemRow extends TableRow {
		private int index;

		public ItemRow(Context c, int index) {
			super(c);
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
