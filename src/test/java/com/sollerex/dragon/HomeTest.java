/*
 * Robolectric tests that click and tap through the intro, home, Status, options and customize
 * screens, then check the single dragon row and the intents each screen starts. The helpers read,
 * newDragon and set reach that row through a fresh DragonDBAdapter each time, so every check sees
 * what the screens actually wrote. read stores its adapter in the db field so the lambda it is
 * given can call that adapter's getters. idle advances the main looper's clock so delayed and
 * posted work runs. tap turns a scene point into view pixels with the static matrices of
 * MainBackgroundRenderer, so it works only after the home screen's renderer has filled them.
 */
package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.opengl.GLU;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The intro, the home screen, Status, the options dialog and the customize screen, driven as the
 * app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
public class HomeTest {

	/**
	 * The Robolectric application; the database path, the package manager and the renderers'
	 * context all come from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Names, gender, element and sound make the dragon, then the home screen opens. */
	@Test
	public void introMakesTheDragonAndOpensHome() {
		// introForm has already tapped past the intro texts, so the form's controls are on screen.
		GameIntroActivity intro = introForm("Ann", "Smoky");
		((RadioButton) intro.findViewById(R.id.intro_female_radiobutton)).performClick();
		((Spinner) intro.findViewById(R.id.elementspinner)).setSelection(1); // Ice
		// Turns sound on; the check after the home screen opens expects the row's sound flag to be
		// 1.
		intro.findViewById(R.id.intro_sound_checkbox).performClick();
		intro.findViewById(R.id.intro_ok_button).performClick();
		// Lets work posted by the OK click run before the row and the started intent are read.
		idle(100);

		// The element is not read from a column: it is taken as entry 0 of
		// calculateBestElementAndAffinity over the stored affinities, so this holds only if
		// choosing Ice makes Ice the strongest affinity; the female radio button is expected to
		// store gender 1.
		assertEquals("Smoky|Ann|1|" + Element.ICE, read(c -> db.getName(c) + "|" + db.getOwner(c) + "|" + db.getDragonGender(c)
				+ "|" + (int) Dragon.calculateBestElementAndAffinity(db.getAllElementalAffinity(c))[0]));
		Intent home = shadowOf(intro).getNextStartedActivity();
		assertEquals(MyMightyDragon.class.getName(), home.getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// Home is built from the very intent the intro started, as the system would do.
		Robolectric.buildActivity(MyMightyDragon.class, home).setup();
		assertEquals(1, (int) read(c -> db.getSoundEnabled(c)));
	}

	/** The intro refuses an empty name, and a returning player skips it for the home screen. */
	@Test
	public void introRefusesAnEmptyNameAndSkipsForAKnownDragon() {
		GameIntroActivity intro = introForm("Ann", "");
		// The first click has an empty dragon name; the second, below, has an empty player name;
		// neither may create a row or leave the intro.
		intro.findViewById(R.id.intro_ok_button).performClick();
		((EditText) intro.findViewById(R.id.playername)).setText("");
		((EditText) intro.findViewById(R.id.signature)).setText("Smoky");
		intro.findViewById(R.id.intro_ok_button).performClick();
		idle(100);
		assertNull(read(c -> db.getName(c)));
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(intro.isFinishing());

		// With a row already present, a fresh launch must leave for home with no click at all; the
		// 2100 ms idle gives it time to do so.
		newDragon(Element.FIRE);
		Activity again = Robolectric.buildActivity(GameIntroActivity.class, launcher()).setup().get();
		idle(2100);
		assertEquals(MyMightyDragon.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/** A dragon saved under database version 2 gets every later column on the update, and home opens. */
	@Test
	public void dragonFromVersionTwoDatabaseIsUpdated() {
		newDragon(Element.FIRE);
		// Opens the file newDragon just created, so the dropped columns are exactly those the
		// update must add back.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath(DragonDBAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (String column : new String[] {"status_conversation_number", "hunt_conversation_number", "sound_enabled",
				"vibration_enabled", "last_announcement", "unique_id", "last_personal_message", "has_unread_personal_message",
				"unsent_message", "error_log", "multiplayer_conversation_number", "has_successfully_scanned_barcode",
				"dragon_gender", "dragon_head_image", "tilt_calibration", "challenge_number", "puzzle_explained",
				"psychic_unlocked", "highscore_produce", "appearance_setting", "appearance_items_availability",
				"appearance_slot_items", "water_unlocked"})
			old.execSQL("ALTER TABLE " + DragonDBAdapter.DATABASE_TABLE + " DROP COLUMN " + column);
		// Marking the file as version 2 makes the next DragonDBAdapter open treat it as an old
		// database to update.
		old.setVersion(2);
		old.close();
		// The read is the first open after the downgrade; the expected sound 1, vibration 1 and
		// water 0 are the values the updated row is expected to hold.
		assertEquals("Smoky|1|1|0", read(c -> db.getName(c) + "|" + db.getSoundEnabled(c) + "|" + db.getVibrationEnabled(c)
				+ "|" + db.getWaterUnlocked(c)));
		Robolectric.buildActivity(MyMightyDragon.class).setup();
	}

	/**
	 * The buttons open training, battle, stash and messages (with the row's extras), a
	 * tap on the dragon opens Status, and a tap at the right edge switches the sound.
	 */
	@Test
	public void homeOpensEveryScreenAndTogglesSound() {
		// The row is changed before home is built, so the messages intent is expected to carry
		// these values.
		newDragon(Element.FIRE);
		set("unsent_message", "half a letter");
		set("adventure_progress", "5");
		MyMightyDragon home = Robolectric.buildActivity(MyMightyDragon.class).setup().get();
		idle(500);

		assertEquals(TrainingMenu.class.getName(), clickOpens(home, R.id.mymightydragon_train_button).getComponent().getClassName());
		assertEquals(BattleMenu.class.getName(), clickOpens(home, R.id.mymightydragon_battle_button).getComponent().getClassName());
		assertEquals(FoodBank.class.getName(), clickOpens(home, R.id.mymightydragon_stash_button).getComponent().getClassName());
		Intent messages = clickOpens(home, R.id.mymightydragon_messages_button);
		assertEquals(MessageSenderActivity.class.getName(), messages.getComponent().getClassName());
		// Name and owner come from newDragon, progress 5 and the draft from set, "none" is the
		// last message of a row that never got one, and the id is whatever the row holds.
		assertEquals("Ann|Smoky|0|5|half a letter|none|" + read(c -> db.getUniqueID(c)),
				messages.getStringExtra("PLAYER_NAME") + "|" + messages.getStringExtra("DRAGON_NAME") + "|"
				+ messages.getIntExtra("DRAGON_GENDER", -1) + "|" + messages.getIntExtra("ADVENTURE_PROGRESS", -1) + "|"
				+ messages.getStringExtra("UNSENT_MESSAGE") + "|"
				+ messages.getStringExtra("LAST_MESSAGE") + "|" + messages.getStringExtra("UNIQUE_ID"));

		// The first child of the layout is the GL scene view that tap aims at.
		View scene = ((ViewGroup) home.findViewById(R.id.mymightydragon_layout)).getChildAt(0);
		tap(scene, 0f, -1f); // the dragon's place in MainBackgroundRenderer
		assertEquals(Status.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		tap(scene, 2.5f, 0f); // the cave at the right edge
		// A first tap on the cave is expected to leave sound on in both the row and the dialog's
		// static flag; a second tap turns it off.
		assertEquals(1, (int) read(c -> db.getSoundEnabled(c)));
		assertTrue(MyMightyDragon.OptionsDialog.sound_enabled);
		tap(scene, 2.5f, 0f);
		assertEquals(0, (int) read(c -> db.getSoundEnabled(c)));
		// Neither cave tap may start a screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Status shows the row's stats and affinities. */
	@Test
	public void statusShowsTheStatsAndAffinities() {
		newDragon(Element.FIRE);
		set("strength", "23");
		// Strength is set before Status is built, so its 23 shows that Status reads the row when
		// it starts.
		Status status = Robolectric.buildActivity(Status.class).setup().get();

		// Apart from strength, the expected numbers are those of a dragon just made by newDragon:
		// health 1000, agility and intelligence 10.
		assertEquals("Smoky|Ann|1000|23|10|10", text(status, R.id.status_name) + "|" + text(status, R.id.status_owner) + "|"
				+ text(status, R.id.status_health) + "|" + text(status, R.id.status_strength) + "|"
				+ text(status, R.id.status_agility) + "|" + text(status, R.id.status_intelligence));
		assertEquals("100", text(status, R.id.status_fireexperience));
		// For a fire dragon the expected affinities are fire +40% in green, ice -40% in red and
		// dark 20%, so the colour follows the sign.
		assertEquals("40%", text(status, R.id.status_fireaffinity));
		assertEquals(Color.GREEN, ((TextView) status.findViewById(R.id.status_fireaffinity)).getCurrentTextColor());
		assertEquals("-40%", text(status, R.id.status_iceaffinity));
		assertEquals(Color.RED, ((TextView) status.findViewById(R.id.status_iceaffinity)).getCurrentTextColor());
		assertEquals("20%", text(status, R.id.status_darkaffinity));
	}

	/** The action bar's menu opens the options dialog, which writes sound and vibration to the row. */
	@Test
	public void optionsChangeSoundAndVibration() {
		newDragon(Element.FIRE);
		MyMightyDragon home = Robolectric.buildActivity(MyMightyDragon.class).setup().get();
		idle(100);
		assertTrue(home.getActionBar().isShowing());
		// barMenu reaches the menu the window built for the action bar's overflow.
		Menu menu = barMenu(home);
		String titles = "";
		for (int i = 0; i < menu.size(); i++)
			titles += menu.getItem(i).getTitle() + "|";
		assertEquals("Options|Help|About|Rate|", titles);
		// Runs the Options item as a tap on it would, which shows the dialog that ShadowDialog
		// then returns.
		menu.performIdentifierAction(R.id.options, 0);
		Dialog options = ShadowDialog.getLatestDialog();

		options.findViewById(R.id.options_sound_checkbox).performClick();
		options.findViewById(R.id.options_vibration_checkbox).performClick();
		// Each checkbox click writes straight to the row, with no save step: sound becomes 1 and
		// vibration 0.
		assertEquals("1|0", read(c -> db.getSoundEnabled(c) + "|" + db.getVibrationEnabled(c)));
		options.findViewById(R.id.options_close_button).performClick();
		assertFalse(options.isShowing());
	}

	/**
	 * From Status, the customize screen offers only unlocked items and saves a custom look
	 * that the battle and the flying game read back.
	 */
	@Test
	public void customizeSavesALookThatBattleAndFlyingUse() throws Exception {
		newDragon(Element.FIRE);
		Status status = Robolectric.buildActivity(Status.class).setup().get();
		Intent customize = clickOpens(status, R.id.customizeButton);
		assertEquals(CustomizeAppearanceActivity.class.getName(), customize.getComponent().getClassName());
		CustomizeAppearanceActivity screen = Robolectric.buildActivity(CustomizeAppearanceActivity.class, customize).setup().get();

		// Spinner 0 is the body, 1 the wings and 2 the wing sets, in the order the slot list lays
		// them out.
		List<Spinner> spinners = spinners(screen);
		assertEquals(Arrays.asList("Default", "Feathered", "Bone"), labels(spinners.get(0)));
		// A new fire dragon has only one wing-set choice, and Wind is missing from the bodies
		// until it is unlocked below.
		assertEquals(Arrays.asList("1"), labels(spinners.get(2)));
		// The custom radio button is clicked before the selections, so they are made for a custom
		// look.
		screen.findViewById(R.id.customize_custom_radiobutton).performClick();
		spinners.get(0).setSelection(1); // Feathered body
		spinners.get(1).setSelection(2); // Bone wings
		screen.findViewById(R.id.customize_save_button).performClick();
		assertTrue(screen.isFinishing());

		// Building a BattleRenderer fills the static player from the row; the renderer itself is
		// not kept.
		new BattleRenderer(app.getResources(), app, new Intent());
		BattleCreature_Player player = BattleRenderer.player;
		assertEquals(Dragon.Body.FEATHERED + "|" + Dragon.Wing.BONE + "|1", player.bodyType + "|" + player.wingType + "|" + player.wingSets);
		// FlyingGame is only created, not resumed; its private renderer is read by reflection to
		// get the look it loaded.
		Object flying = field(Robolectric.buildActivity(FlyingGame.class).create().get(), "renderer");
		assertEquals(Dragon.Body.FEATHERED + "|" + Dragon.Wing.BONE + "|1",
				field(flying, "customBody") + "|" + field(flying, "customWing") + "|" + field(flying, "customWingsets"));

		// Clearing scenario 12 unlocks the wind look.
		set("adventure_progress", "13");
		// The same intent is used again; the new screen reads the raised progress, and Wind takes
		// the list's second place.
		screen = Robolectric.buildActivity(CustomizeAppearanceActivity.class, customize).setup().get();
		assertEquals(Arrays.asList("Default", "Wind", "Feathered", "Bone"), labels(spinners(screen).get(0)));
	}

	// ---- helpers ----

	private DragonDBAdapter db;

	/**
	 * Reads one value from a cursor; the lambdas given to read use the db field for the getters.
	 */
	private interface Column<T> {
		T get(Cursor c);
	}

	/** A value of the first dragon row, or null when there is none. */
	private <T> T read(Column<T> column) {
		// The adapter is kept in db only for the duration of one read; it is closed before read
		// returns.
		db = new DragonDBAdapter(app);
		db.open();
		Cursor c = db.getAllDragons();
		// An empty table gives null instead of a value.
		T value = c.moveToFirst() ? column.get(c) : null;
		c.close();
		db.close();
		return value;
	}

	private void newDragon(int element) {
		DragonDBAdapter d = new DragonDBAdapter(app);
		d.open();
		// Every test that needs a dragon makes this same Smoky owned by Ann; only the element
		// varies.
		d.insertDragon("Smoky", "Ann", "0", element);
		d.close();
	}

	private void set(String column, String value) {
		// Needs an existing row: with none, read returns null and unboxing it into a long throws a
		// NullPointerException.
		long row = read(c -> db.getRowId(c));
		DragonDBAdapter d = new DragonDBAdapter(app);
		d.open();
		d.updateDragon(row, column, value);
		d.close();
	}

	private Intent launcher() {
		// The intro is started from this intent, as the launcher would start it.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the intro on a first run, taps through its texts and fills in the form's names. */
	private GameIntroActivity introForm(String player, String dragon) {
		GameIntroActivity intro = Robolectric.buildActivity(GameIntroActivity.class, launcher()).setup().get();
		// Waits out the intro's opening before tapping; each tap then gets 50 ms, for at most 40
		// taps, until OK shows.
		idle(3100);
		View ok = intro.findViewById(R.id.intro_ok_button);
		for (int i = 0; i < 40 && ok.getVisibility() != View.VISIBLE; i++) {
			intro.findViewById(R.id.intro_relative_layout).performClick();
			idle(50);
		}
		((EditText) intro.findViewById(R.id.playername)).setText(player);
		((EditText) intro.findViewById(R.id.signature)).setText(dragon);
		return intro;
	}

	/** The menu that the activity's window built for the action bar's overflow. */
	static Menu barMenu(Activity activity) {
		// Asks the window for the options panel's state, with false so that none is made, then
		// takes the menu held in it.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	private static Intent clickOpens(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// Null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Touches the GL view where MainBackgroundRenderer's unprojection puts scene point (x, y). */
	private static void tap(View view, float x, float y) {
		// The viewport holds x, y, width and height, so v[2] and v[3] are the view's size in
		// pixels.
		int[] v = MainBackgroundRenderer.viewport;
		// Scene points under the top-left and bottom-right corners of the view.
		float[] a = scene(0, 0), b = scene(v[2], v[3]);
		// Maps linearly between those corners: with a[0] = -3, b[0] = 3 and a width of 640, x =
		// 2.5 gives (5.5 / 6) * 640, about 587 px.
		float sx = (x - a[0]) / (b[0] - a[0]) * v[2], sy = (y - a[1]) / (b[1] - a[1]) * v[3];
		long now = SystemClock.uptimeMillis();
		// Down and up at the same time and place make a tap, not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, sx, sy, 0));
	}

	private static float[] scene(float x, float y) {
		float[] p = new float[4];
		// The y value is flipped because GL counts window y from the bottom while views count it
		// from the top.
		GLU.gluUnProject(x, MainBackgroundRenderer.viewport[3] - y, -4f, MainBackgroundRenderer.modelViewMatrix, 0,
				MainBackgroundRenderer.projectionMatrix, 0, MainBackgroundRenderer.viewport, 0, p, 0);
		// Only x and y of the unprojected point are kept, scaled to the scene coordinates tap
		// works in.
		return new float[] {p[0] * 4, p[1] * 4};
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The customize screen's slot spinners, in AppearanceSlot order. */
	private static List<Spinner> spinners(Activity screen) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.customize_slot_list);
		List<Spinner> spinners = new ArrayList<Spinner>();
		for (int i = 0; i < list.getChildCount(); i++)
			spinners.add((Spinner) ((ViewGroup) list.getChildAt(i)).getChildAt(1));
		return spinners;
	}

	private static List<String> labels(Spinner spinner) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			labels.add(String.valueOf(spinner.getAdapter().getItem(i)));
		return labels;
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = object.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	private static void idle(long millis) {
		// idleFor moves the clock forward and runs every task due within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
