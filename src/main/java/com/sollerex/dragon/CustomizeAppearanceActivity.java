package com.sollerex.dragon;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lets the player keep the dragon's default look or pick a custom one, one item per slot among
 * the unlocked items, and saves it to the dragon's appearance columns. appearance_slot_items is
 * stored as "SLOT,ITEM,SLOT,ITEM," with enum names; appearance_items_availability lists, as
 * "ITEM,ITEM,", the default looks the dragon has had, which stay unlocked.
 */
public class CustomizeAppearanceActivity extends Activity
{
	public enum AppearanceSlot
	{
		BATTLE_BODY, BATTLE_WINGS, BATTLE_WINGSETS, PORTRAIT_HEAD, PORTRAIT_EYES, PORTRAIT_ACCESSORY
	}

	/**
	 * Everything the player may wear. The names are stored and sent to other devices, and
	 * singleCharCode travels in the Bluetooth name, so neither may change; codes are unique
	 * letters. The first item of each slot is the fallback for that slot. unlockScenario is 0 for
	 * items open from the start, N for items won by first clearing adventure scenario N, and -1
	 * for items unlocked only by having them as the default look.
	 */
	public enum AppearanceItem
	{
		BODY_DEFAULT("A", 0, Dragon.Body.DEFAULT),
		BODY_DARK("B", 35, Dragon.Body.DARK),
		BODY_FIRE("C", -1, Dragon.Body.FIRE),
		BODY_WIND("D", 12, Dragon.Body.WIND),
		BODY_LIGHT("E", 30, Dragon.Body.LIGHT),
		BODY_ICE("F", 18, Dragon.Body.ICE),
		BODY_EARTH("G", 24, Dragon.Body.EARTH),
		BODY_DARK_ELDER("H", -1, Dragon.Body.DARK_ELDER),
		BODY_FIRE_ELDER("I", -1, Dragon.Body.FIRE_ELDER),
		BODY_WIND_ELDER("J", -1, Dragon.Body.WIND_ELDER),
		BODY_LIGHT_ELDER("K", -1, Dragon.Body.LIGHT_ELDER),
		BODY_ICE_ELDER("L", -1, Dragon.Body.ICE_ELDER),
		BODY_EARTH_ELDER("M", -1, Dragon.Body.EARTH_ELDER),
		BODY_PSYCHIC("N", -1, Dragon.Body.PSYCHIC),
		BODY_WATER("O", -1, Dragon.Body.WATER),
		BODY_FEATHERED("P", 0, Dragon.Body.FEATHERED),
		BODY_BONE("Q", 0, Dragon.Body.BONE),

		WINGS_DEFAULT("R", 0, Dragon.Wing.DEFAULT),
		WINGS_DARK("S", 35, Dragon.Wing.DARK),
		WINGS_FIRE("T", -1, Dragon.Wing.FIRE),
		WINGS_WIND("U", 12, Dragon.Wing.WIND),
		WINGS_LIGHT("V", 30, Dragon.Wing.LIGHT),
		WINGS_ICE("W", 18, Dragon.Wing.ICE),
		WINGS_EARTH("X", 24, Dragon.Wing.EARTH),
		WINGS_PSYCHIC("Y", -1, Dragon.Wing.PSYCHIC),
		WINGS_WATER("Z", -1, Dragon.Wing.WATER),
		WINGS_FEATHERED("a", 0, Dragon.Wing.FEATHERED),
		WINGS_BONE("b", 0, Dragon.Wing.BONE),

		WINGSETS_1("c", 0, 1),
		WINGSETS_2("d", -1, 2),
		WINGSETS_3("e", -1, 3),

		HEAD_DEFAULT(AppearanceSlot.PORTRAIT_HEAD, "f", 0, R.drawable.conversation_image_1),
		HEAD_DARK(AppearanceSlot.PORTRAIT_HEAD, "g", 35, R.drawable.conversation_image_5),
		HEAD_FIRE(AppearanceSlot.PORTRAIT_HEAD, "h", -1, R.drawable.conversation_image_2),
		HEAD_WIND(AppearanceSlot.PORTRAIT_HEAD, "i", 12, R.drawable.conversation_image_11),
		HEAD_LIGHT(AppearanceSlot.PORTRAIT_HEAD, "j", 30, R.drawable.conversation_image_17),
		HEAD_ICE(AppearanceSlot.PORTRAIT_HEAD, "k", 18, R.drawable.conversation_image_14),
		HEAD_EARTH(AppearanceSlot.PORTRAIT_HEAD, "m", 24, R.drawable.conversation_image_16),

		EYES_DEFAULT(AppearanceSlot.PORTRAIT_EYES, "n", 0, R.drawable.conversation_eyes_1l, R.drawable.conversation_eyes_1r),
		EYES_GREEN(AppearanceSlot.PORTRAIT_EYES, "p", 0, R.drawable.appearance_eyes_green, R.drawable.appearance_eyes_green),
		EYES_RED(AppearanceSlot.PORTRAIT_EYES, "q", 0, R.drawable.appearance_eyes_red, R.drawable.appearance_eyes_red),

		ACCESSORY_NONE("r", 0, 0, 0, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
		ACCESSORY_HORNS("s", 0, 0, R.drawable.appearance_accessory_horns, 0f, 0f, 0f, 0f, 1f, 0.5f, 0f, 0f),
		ACCESSORY_CROWN("t", 0, R.drawable.appearance_accessory_crown, 0, 0.5f, 0.5f, 0.25f, 0f, 0f, 0f, 0f, 0f);

		public final AppearanceSlot slot;
		public final String singleCharCode;
		public final int unlockScenario;
		/**
		 * Accessory size and offset as fractions of the (square) head's width, measured from its
		 * top-left corner, for the front and the back image; 0 where there is no image.
		 */
		public final float proportionOfHeadWidth, proportionOfHeadHeight, xOffsetProportion, yOffsetProportion;
		public final float proportionOfHeadWidthBack, proportionOfHeadHeightBack, xOffsetProportionBack, yOffsetProportionBack;
		private final int[] drawableIDs;
		private final Dragon.Body bodyType;
		private final Dragon.Wing wingType;
		private final int wingSets;

		private AppearanceItem(AppearanceSlot slot, String code, int unlockScenario, int[] drawableIDs,
				Dragon.Body body, Dragon.Wing wing, int wingSets, float[] proportions) {
			this.slot = slot;
			this.singleCharCode = code;
			this.unlockScenario = unlockScenario;
			this.drawableIDs = drawableIDs;
			this.bodyType = body;
			this.wingType = wing;
			this.wingSets = wingSets;
			proportionOfHeadWidth = proportions[0];
			proportionOfHeadHeight = proportions[1];
			xOffsetProportion = proportions[2];
			yOffsetProportion = proportions[3];
			proportionOfHeadWidthBack = proportions[4];
			proportionOfHeadHeightBack = proportions[5];
			xOffsetProportionBack = proportions[6];
			yOffsetProportionBack = proportions[7];
		}

		/** A head {image} or eyes {left, right}. */
		private AppearanceItem(AppearanceSlot slot, String code, int unlockScenario, int... drawableIDs) {
			this(slot, code, unlockScenario, drawableIDs, null, null, 0, new float[8]);
		}

		/** An accessory: front and back image (0 for none), then front and back proportions. */
		private AppearanceItem(String code, int unlockScenario, int front, int back, float... proportions) {
			this(AppearanceSlot.PORTRAIT_ACCESSORY, code, unlockScenario, new int[] {front, back}, null, null, 0, proportions);
		}

		private AppearanceItem(String code, int unlockScenario, Dragon.Body body) {
			this(AppearanceSlot.BATTLE_BODY, code, unlockScenario, new int[] {body.drawableId}, body, null, 0, new float[8]);
		}

		private AppearanceItem(String code, int unlockScenario, Dragon.Wing wing) {
			this(AppearanceSlot.BATTLE_WINGS, code, unlockScenario, wing.drawableIds, null, wing, 0, new float[8]);
		}

		private AppearanceItem(String code, int unlockScenario, int wingSets) {
			this(AppearanceSlot.BATTLE_WINGSETS, code, unlockScenario, new int[0], null, null, wingSets, new float[8]);
		}

		/** Head: [0] image. Eyes: [0] left, [1] right. Accessory: [0] front, [1] back (0 = none). */
		public int[] drawableIDs() {
			return drawableIDs;
		}

		public Dragon.Body bodyType() {
			return bodyType;
		}

		public Dragon.Wing wingType() {
			return wingType;
		}

		public int wingSets() {
			return wingSets;
		}

		/** The name without its slot prefix, for the lists: BODY_DARK_ELDER gives "Dark elder". */
		private String label() {
			String words = name().substring(name().indexOf('_') + 1).replace('_', ' ').toLowerCase();
			return words.substring(0, 1).toUpperCase() + words.substring(1);
		}
	}

	/**
	 * The item stored for the slot in a "SLOT,ITEM,..." string. A missing slot or an unknown name
	 * gives the slot's first item, so the result is never null.
	 */
	public static AppearanceItem getAppearanceItem(String slotItems, AppearanceSlot slot)
	{
		String[] parts = slotItems.split(",");
		AppearanceItem fallback = null;
		for (AppearanceItem item : AppearanceItem.values()) {
			if (item.slot != slot)
				continue;
			if (fallback == null)
				fallback = item;
			for (int i = 0; i + 1 < parts.length; i += 2)
				if (parts[i].equals(slot.name()) && parts[i + 1].equals(item.name()))
					return item;
		}
		return fallback;
	}

	private Context context;
	private long rowId;
	private boolean continueMusic;
	private AppearanceItem[] defaults;
	private ArrayList<ArrayList<AppearanceItem>> choices;
	private Spinner[] spinners;
	private RadioButton custom_radiobutton;
	private ImageView head, left_eye, right_eye, accessory_front, accessory_back, body, wing;
	private int head_width;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_appearance);
		context = this;

		DragonDBAdapter db = new DragonDBAdapter(this);
		db.open();
		Cursor c = db.getAllDragons();
		c.moveToFirst();
		rowId = db.getRowId(c);
		double[] affinity = db.getAllElementalAffinity(c);
		defaults = Dragon.getDefaultAppearanceItems(affinity, db.getPassiveAbilities(c));
		int[] colors = Dragon.calculateDragonColors(affinity);
		String slotItems = db.getAppearanceSlotItems(c);
		int progress = db.getAdventureProgress(c);
		boolean custom = db.getAppearanceSetting(c) == 1;
		// The dragon's current default look is unlocked from now on.
		String availability = db.getAppearanceItemsAvailability(c);
		String unlocked = availability.equals("0") ? "" : availability;
		for (AppearanceItem item : defaults)
			if (!("," + unlocked).contains("," + item.name() + ","))
				unlocked += item.name() + ",";
		if (!unlocked.equals(availability))
			db.updateDragon(rowId, "appearance_items_availability", unlocked);
		c.close();
		db.close();

		// One row per slot, listing the unlocked items; the saved item is preselected, or the
		// default look for a slot never saved.
		LinearLayout slot_list = (LinearLayout) findViewById(R.id.customize_slot_list);
		String[] slot_names = getResources().getStringArray(R.array.customize_slot_names);
		AppearanceSlot[] slots = AppearanceSlot.values();
		spinners = new Spinner[slots.length];
		choices = new ArrayList<ArrayList<AppearanceItem>>();
		for (int i = 0; i < slots.length; i++) {
			AppearanceItem chosen = slotItems.contains(slots[i].name() + ",") ? getAppearanceItem(slotItems, slots[i]) : defaults[i];
			ArrayList<AppearanceItem> items = new ArrayList<AppearanceItem>();
			ArrayList<String> labels = new ArrayList<String>();
			for (AppearanceItem item : AppearanceItem.values()) {
				if (item.slot == slots[i] && (item == chosen || item.unlockScenario == 0
						|| (item.unlockScenario > 0 && progress > item.unlockScenario)
						|| ("," + unlocked).contains("," + item.name() + ","))) {
					items.add(item);
					labels.add(item.label());
				}
			}
			choices.add(items);

			LinearLayout row = new LinearLayout(this);
			TextView name = new TextView(this);
			name.setText(slot_names[i]);
			name.setTypeface(MyMightyDragon.kingthings_foundation_font);
			name.setTextColor(Color.WHITE);
			name.setMinWidth(getResources().getDisplayMetrics().widthPixels / 6);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinners[i] = new Spinner(this);
			spinners[i].setAdapter(adapter);
			spinners[i].setSelection(items.indexOf(chosen));
			spinners[i].setOnItemSelectedListener(onItemSelected);
			row.addView(name);
			row.addView(spinners[i]);
			slot_list.addView(row);
		}

		RadioButton default_radiobutton = (RadioButton) findViewById(R.id.customize_default_radiobutton);
		default_radiobutton.setTypeface(MyMightyDragon.kingthings_foundation_font);
		default_radiobutton.setOnClickListener(onRadio);
		custom_radiobutton = (RadioButton) findViewById(R.id.customize_custom_radiobutton);
		custom_radiobutton.setTypeface(MyMightyDragon.kingthings_foundation_font);
		custom_radiobutton.setOnClickListener(onRadio);
		(custom ? custom_radiobutton : default_radiobutton).setChecked(true);

		Button save_button = (Button) findViewById(R.id.customize_save_button);
		save_button.setTypeface(MyMightyDragon.kingthings_foundation_font);
		save_button.setOnClickListener(onSave);

		// The portrait follows the multiplayer menu's layout: a square head with the eyes and
		// accessories placed by fractions of its width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		head_width = metrics.heightPixels / 3;
		int eye_width = (int) ((91.0 / 600.0) * head_width);
		head = (ImageView) findViewById(R.id.customize_head);
		place(head, head_width, head_width, 0, 0);
		left_eye = (ImageView) findViewById(R.id.customize_left_eye);
		place(left_eye, eye_width, eye_width, (int) (0.29 * head_width), (int) ((11.0 / 30.0) * head_width));
		right_eye = (ImageView) findViewById(R.id.customize_right_eye);
		place(right_eye, eye_width, eye_width, (int) (0.29 * head_width) + eye_width + (int) ((7.0 / 60.0) * head_width), (int) ((11.0 / 30.0) * head_width));
		accessory_front = (ImageView) findViewById(R.id.customize_accessory_front);
		accessory_back = (ImageView) findViewById(R.id.customize_accessory_back);
		body = (ImageView) findViewById(R.id.customize_body);
		wing = (ImageView) findViewById(R.id.customize_wing);
		head.setColorFilter(Color.argb(255, colors[0], colors[1], colors[2]), PorterDuff.Mode.MULTIPLY);
		body.setColorFilter(Color.argb(255, colors[0], colors[1], colors[2]), PorterDuff.Mode.MULTIPLY);

		updatePreview();
	}

	private void place(ImageView view, int width, int height, int left, int top)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		view.setLayoutParams(params);
	}

	/** The item shown for a slot: the spinner's choice for a custom look, else the default. */
	private AppearanceItem shown(AppearanceSlot slot)
	{
		int i = slot.ordinal();
		return custom_radiobutton.isChecked() ? choices.get(i).get(spinners[i].getSelectedItemPosition()) : defaults[i];
	}

	private void updatePreview()
	{
		for (Spinner spinner : spinners)
			spinner.setEnabled(custom_radiobutton.isChecked());

		head.setImageResource(shown(AppearanceSlot.PORTRAIT_HEAD).drawableIDs()[0]);
		AppearanceItem eyes = shown(AppearanceSlot.PORTRAIT_EYES);
		left_eye.setImageResource(eyes.drawableIDs()[0]);
		right_eye.setImageResource(eyes.drawableIDs()[1]);
		AppearanceItem accessory = shown(AppearanceSlot.PORTRAIT_ACCESSORY);
		place(accessory_front, (int) (head_width * accessory.proportionOfHeadWidth), (int) (head_width * accessory.proportionOfHeadHeight),
				(int) (head_width * accessory.xOffsetProportion), (int) (head_width * accessory.yOffsetProportion));
		accessory_front.setImageResource(accessory.drawableIDs()[0]);
		place(accessory_back, (int) (head_width * accessory.proportionOfHeadWidthBack), (int) (head_width * accessory.proportionOfHeadHeightBack),
				(int) (head_width * accessory.xOffsetProportionBack), (int) (head_width * accessory.yOffsetProportionBack));
		accessory_back.setImageResource(accessory.drawableIDs()[1]);
		body.setImageResource(shown(AppearanceSlot.BATTLE_BODY).bodyType().drawableId);
		wing.setImageResource(shown(AppearanceSlot.BATTLE_WINGS).wingType().drawableIds[0]);
	}

	private OnItemSelectedListener onItemSelected = new OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			updatePreview();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private OnClickListener onRadio = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			updatePreview();
		}
	};

	// Saves the setting and every slot's choice, even for the default look, so the choices are
	// kept for later.
	private OnClickListener onSave = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			String slotItems = "";
			for (AppearanceSlot slot : AppearanceSlot.values())
				slotItems += slot.name() + "," + choices.get(slot.ordinal()).get(spinners[slot.ordinal()].getSelectedItemPosition()).name() + ",";

			DragonDBAdapter db = new DragonDBAdapter(context);
			db.open();
			db.updateDragon(rowId, "appearance_setting", custom_radiobutton.isChecked() ? "1" : "0");
			db.updateDragon(rowId, "appearance_slot_items", slotItems);
			db.close();

			Toast.makeText(context, R.string.customize_saved, Toast.LENGTH_SHORT).show();
			continueMusic = true;
			finish();
		}
	};

	public void onResume()
	{
		super.onResume();
		continueMusic = false;
		DragonDBAdapter db = new DragonDBAdapter(this);
		db.open();
		Cursor c = db.getAllDragons();
		if (c.moveToFirst() && db.getSoundEnabled(c) == 1)
			MusicPlayer.start(context, 1);
		c.close();
		db.close();
	}

	// Back and Save return to the status screen with the music still playing.
	public void onPause()
	{
		if (!continueMusic)
			MusicPlayer.pause();
		super.onPause();
	}

	public void onDestroy()
	{
		super.onDestroy();
		MyMightyDragon.unbindDrawables(findViewById(R.id.customize_background));
	}

	public void onBackPressed()
	{
		continueMusic = true;
		super.onBackPressed();
	}
}
