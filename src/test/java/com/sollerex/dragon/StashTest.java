package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dragon.google.zxing.client.android.CaptureActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stash (FoodBank): items kept in the food database, the hunt through the scanner with the
 * online lookup that identifies what was scanned, eating, trashing and treasure chests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
public class StashTest {


	/** A 7x7 chest lock: fire source at (0,3), a straight at (1,3), the gap at (2,3), the keyhole at (3,3). */
	private static final String LOCKED = puzzle(14, 8);
	/** The same lock after the straight at (2,2) slid into the gap: fire reaches the keyhole. */
	private static final String SOLVED = puzzle(8, 14);

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		dragondb.insertDragon("Ember", "Tester", "0", Element.FIRE);
		dragondb.close();
	}

	/** The speech dialog is kept in a static, which outlives this test's windows. */
	@After
	public void closeDialog() {
		MyMightyDragon.dismissDragonDialog();
	}

	/** A stored item gives back each field through the getters the stash reads it with. */
	@Test
	public void itemDatabaseGivesBackStoredFields() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		long id = db.insertFood("Ice Sword", "4", "2", "6", "3", "20240102030405", "true", "0123", "1",
				"melee_weapon_icon_2", "0", "1", "2", "4", "6", "8");
		Cursor c = db.getAllFood();
		assertTrue(c.moveToFirst());
		assertEquals(id, db.getRowId(c));
		assertEquals("Ice Sword", db.getName(c));
		assertEquals(4, db.getElement(c, 0));
		assertEquals(2, db.getElement(c, 1));
		assertEquals(6, db.getElement(c, 2));
		assertEquals(3, db.getFreshness(c));
		assertEquals("20240102030405", db.getTimeAcquired(c));
		assertEquals("true", db.isIdentified(c));
		assertEquals("0123", db.getRawId(c));
		assertEquals(1, db.getItemType(c));
		assertEquals("melee_weapon_icon_2", db.getItemIcon(c));
		assertEquals(0, db.getItemSubtype(c));
		assertEquals(1, db.getWeaponType(c));
		assertEquals(2, db.getStrengthBonus(c));
		assertEquals(4, db.getAgilityBonus(c));
		assertEquals(6, db.getIntelligenceBonus(c));
		assertEquals(8, db.getDamtypeBonus(c));
		c.close();
		c = db.getFood(id);
		assertEquals("1", db.getPuzzleData(c));
		c.close();
		db.close();
	}

	/**
	 * A hunt through the scanner adds an item that shows identified in its own tab: named by the
	 * online lookup (asked for the code without its first digit), or given the fallback name when
	 * the lookup answers 404.
	 */
	@Test
	public void huntAddsIdentifiedItem() throws Exception {
		final List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
			byte[] page = "<tr><td>Description</td><td></td><td>Fiery Hot Sauce</td></tr>".getBytes("UTF-8");
			boolean known = exchange.getRequestURI().getPath().equals("/item/12345678903");
			exchange.sendResponseHeaders(known ? 200 : 404, known ? page.length : -1);
			if (known) {
				OutputStream out = exchange.getResponseBody();
				out.write(page);
				out.close();
			}
			exchange.close();
		});
		server.start();
		String[] keys = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };
		String[] saved = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			saved[i] = System.getProperty(keys[i]);
		}
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		try {
			ActivityController<FoodBank> controller = startStash();
			FoodBank stash = controller.get();

			// Digit sum 48: food, looked up and named.
			hunt(controller, "012345678903");
			View row = waitForRow(stash, "Fiery Hot Sauce");
			assertEquals("www.upcdatabase.com/item/12345678903", asked.get(0));
			assertEquals(0, ((TabHost) stash.findViewById(android.R.id.tabhost)).getCurrentTab());
			assertTrue(row.getParent() == stash.findViewById(R.id.food_table));
			assertTrue(row.hasOnClickListeners());
			assertEquals(String.valueOf(Element.FIRE), itemField("Fiery Hot Sauce", 0));

			// Digit sum 16: equipment, not found, so the fallback dagger.
			hunt(controller, "5521111");
			row = waitForRow(stash, "Rusty Dagger");
			assertEquals("www.upcdatabase.com/item/521111", asked.get(1));
			assertEquals(1, ((TabHost) stash.findViewById(android.R.id.tabhost)).getCurrentTab());
			assertTrue(row.getParent() == stash.findViewById(R.id.equip_table));
			assertTrue(row.hasOnClickListeners());
			assertEquals(String.valueOf(('1' + '1') % 6), itemField("Rusty Dagger", 0));
		} finally {
			server.stop(0);
			for (int i = 0; i < keys.length; i++) {
				if (saved[i] == null) {
					System.clearProperty(keys[i]);
				} else {
					System.setProperty(keys[i], saved[i]);
				}
			}
		}
	}

	/**
	 * Eating a food moves the dragon toward its element and raises that affinity; the same food is
	 * refused again that day, even after the stash is reopened, and allowed again on another day.
	 */
	@Test
	public void eatingMovesAffinityOncePerDay() {
		addFood("Snow Cone", "1111");
		addFood("Snow Cone", "1111");
		ActivityController<FoodBank> controller = startStash();
		double ice = affinity(Element.ICE);

		eat(controller.get(), "Snow Cone");
		assertTrue(affinity(Element.ICE) > ice);
		assertEquals(1, countRows("Snow Cone"));
		assertTrue(dialogText().contains("Ice affinity increased!"));

		controller.pause().stop().destroy();
		controller = startStash();
		ice = affinity(Element.ICE);
		eat(controller.get(), "Snow Cone");
		assertEquals(1, countRows("Snow Cone"));
		assertEquals("But I've already eaten one of those today!", dialogText());
		assertEquals(ice, affinity(Element.ICE), 0.0);

		controller.pause().stop().destroy();
		setDragon(DragonDBAdapter.KEY_FOODLIST_DATE, "0");
		controller = startStash();
		eat(controller.get(), "Snow Cone");
		assertEquals(0, countRows("Snow Cone"));
	}

	/**
	 * A chest opens a puzzle lock. Open on an unsolved lock leaves it locked; a tile slid into the
	 * gap is saved when the player leaves; the chest reopened with the saved lock opens: its
	 * rewards are added, the chest removed and the stash shows the equipment tab. Trashing an item
	 * then removes it and shifts the equipped position after it.
	 */
	@Test
	public void chestPuzzleSavesOpensAndTrash() {
		addFood("Plain Fruit", "2222");
		addItem("Rusty Dagger", "1", "melee_weapon_icon_0", "0", "0");
		addItem("Small Treasure Chest", "2", "treasure_icon_5", "0", LOCKED);
		setDragon(DragonDBAdapter.KEY_EQUIPPED_ITEMS, "1,-1,-1,");
		ActivityController<FoodBank> stash = startStash();

		ActivityController<PuzzleActivity> puzzle = openChest(stash);
		press(puzzle.get(), "Open");
		idle(1500);
		assertTrue(dialogText().startsWith("Hmm, it's still locked."));
		assertEquals(3, countRows(null));
		touchTile(puzzle.get(), 2, 2);
		idle(300);
		puzzle.get().onBackPressed();
		puzzle.pause().stop().destroy();
		assertEquals(SOLVED, itemField("Small Treasure Chest", -1));
		stash.restart().resume();

		puzzle = openChest(stash);
		press(puzzle.get(), "Open");
		idle(1500);
		assertEquals(0, countRows("Small Treasure Chest"));
		assertEquals(2, countRows("Fire Fruit"));
		assertEquals(5, countRows(null));
		Dialog won = ShadowDialog.getLatestDialog();
		press(won.getWindow().getDecorView(), "Done");
		idle(100);
		ShadowActivity shadow = shadowOf(puzzle.get());
		assertTrue(puzzle.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		puzzle.pause().stop().destroy();
		shadowOf((Activity) stash.get()).receiveResult(puzzle.get().getIntent(), shadow.getResultCode(),
				shadow.getResultIntent());
		stash.restart().resume();
		assertEquals(1, ((TabHost) stash.get().findViewById(android.R.id.tabhost)).getCurrentTab());

		row(stash.get(), "Plain Fruit").performClick();
		stash.get().findViewById(R.id.trash_button).performClick();
		idle(400);
		assertNull(row(stash.get(), "Plain Fruit"));
		assertEquals(0, countRows("Plain Fruit"));
		assertEquals("0,-1,-1,", dragon(DragonDBAdapter.KEY_EQUIPPED_ITEMS));
	}

	/** After eating a food listed before an equipped item, the mark stays on that item. */
	@Test
	public void eatingKeepsEquippedMark() {
		addFood("Snow Cone", "1111");
		addItem("Rusty Dagger", "1", "melee_weapon_icon_0", "0", "0");
		addItem("Ice Sword", "1", "melee_weapon_icon_0", "0", "0");
		setDragon(DragonDBAdapter.KEY_EQUIPPED_ITEMS, "1,-1,-1,");
		FoodBank stash = startStash().get();
		eat(stash, "Snow Cone");
		assertNotNull(((ViewGroup) row(stash, "Rusty Dagger")).getChildAt(1).getBackground());
		assertNull(((ViewGroup) row(stash, "Ice Sword")).getChildAt(1).getBackground());
	}

	/** A puzzle paused twice saves the moves made after the first pause. */
	@Test
	public void puzzlePausedTwiceKeepsLaterMoves() {
		addItem("Small Treasure Chest", "2", "treasure_icon_5", "0", LOCKED);
		ActivityController<PuzzleActivity> puzzle = openChest(startStash());
		touchTile(puzzle.get(), 2, 2);
		idle(300);
		puzzle.pause();
		assertEquals(SOLVED, itemField("Small Treasure Chest", -1));
		puzzle.resume();
		touchTile(puzzle.get(), 2, 3);
		idle(300);
		puzzle.pause();
		assertEquals(LOCKED, itemField("Small Treasure Chest", -1));
	}

	/** After a chest listed before an equipped item is opened, the mark stays on that item. */
	@Test
	public void openingChestKeepsEquippedMark() {
		addItem("Small Treasure Chest", "2", "treasure_icon_5", "0", LOCKED);
		addItem("Rusty Dagger", "1", "melee_weapon_icon_0", "0", "0");
		addItem("Ice Sword", "1", "melee_weapon_icon_0", "0", "0");
		setDragon(DragonDBAdapter.KEY_EQUIPPED_ITEMS, "1,-1,-1,");
		ActivityController<FoodBank> stash = startStash();
		ActivityController<PuzzleActivity> puzzle = openChest(stash);
		touchTile(puzzle.get(), 2, 2);
		idle(300);
		press(puzzle.get(), "Open");
		idle(1500);
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Done");
		idle(100);
		puzzle.pause().stop().destroy();
		stash.restart().resume();
		assertNotNull(((ViewGroup) row(stash.get(), "Rusty Dagger")).getChildAt(1).getBackground());
		assertNull(((ViewGroup) row(stash.get(), "Ice Sword")).getChildAt(1).getBackground());
	}

	/** Clicks the stash's chest row and Use, and starts the puzzle the stash asks for. */
	private ActivityController<PuzzleActivity> openChest(ActivityController<FoodBank> stash) {
		row(stash.get(), "Small Treasure Chest").performClick();
		stash.get().findViewById(R.id.use_button).performClick();
		Intent intent = shadowOf((Activity) stash.get()).getNextStartedActivity();
		assertEquals(PuzzleActivity.class.getName(), intent.getComponent().getClassName());
		stash.pause().stop();
		ActivityController<PuzzleActivity> puzzle = Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
		idle(500);
		return puzzle;
	}

	/** Touches the middle of grid cell (x, y), x from the left and y from the bottom. */
	private void touchTile(PuzzleActivity puzzle, int x, int y) {
		int w = PuzzleRenderer.viewport[2], h = PuzzleRenderer.viewport[3];
		float touch_x = w / 2f + h / 2f * (-1 + (2 * x + 1) / 7f);
		float touch_y = h / 2f - h / 2f * (-1 + (2 * y + 1) / 7f);
		View surface = find(puzzle.getWindow().getDecorView(), GLSurfaceView.class);
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, touch_x, touch_y, 0);
		surface.dispatchTouchEvent(down);
		down.recycle();
	}

	/**
	 * Presses Hunt, taps through the no-autofocus warning, follows the scan intent to the activity
	 * that answers it, types the code and scans, and hands the result back to the stash.
	 */
	private void hunt(ActivityController<FoodBank> controller, String code) {
		FoodBank stash = controller.get();
		stash.findViewById(R.id.hunt_again_button).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 10 && warning.isShowing(); i++) {
			warning.findViewById(R.id.dragon_dialog_layout).performClick();
		}
		idle(100);
		Intent scan = shadowOf((Activity) stash).getNextStartedActivity();
		assertEquals("dragon.google.zxing.client.android.SCAN", scan.getAction());
		assertEquals(CaptureActivity.class.getName(), scan.resolveActivity(app.getPackageManager()).getClassName());
		controller.pause().stop();
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(scan)).setup();
		((EditText) find(capture.get().getWindow().getDecorView(), EditText.class)).setText(code);
		press(capture.get(), "Scan");
		ShadowActivity shadow = shadowOf(capture.get());
		capture.pause().stop().destroy();
		shadowOf((Activity) stash).receiveResult(scan, shadow.getResultCode(), shadow.getResultIntent());
		controller.restart().resume();
	}

	/** Waits for the stash's lookup thread to identify the item and the table to show it. */
	private static View waitForRow(Activity stash, String name) throws InterruptedException {
		View row = null;
		for (int i = 0; i < 200 && row == null; i++) {
			Thread.sleep(50);
			idle(50);
			row = row(stash, name);
		}
		assertNotNull(name, row);
		return row;
	}

	/** Selects the food row and presses Eat; the dragon's remark shows after 300 ms. */
	private static void eat(Activity stash, String name) {
		row(stash, name).performClick();
		stash.findViewById(R.id.use_button).performClick();
		idle(400);
	}

	private ActivityController<FoodBank> startStash() {
		ActivityController<FoodBank> controller = Robolectric.buildActivity(FoodBank.class,
				new Intent(app, FoodBank.class)).setup();
		idle(100);
		return controller;
	}

	private void addFood(String name, String raw_id) {
		String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertFood(name, "4", "6", "6", "3", now, "true", raw_id, "0", "food_icon_0", "-1", "-1", "0", "0", "0", "0");
		db.close();
	}

	private void addItem(String name, String type, String icon, String subtype, String weapon_type) {
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertFood(name, "6", "6", "6", "0", "0", "true", "0", type, icon, subtype, weapon_type, "0", "0", "0", "0");
		db.close();
	}

	/** Element slot (0-2) of the named item as text, or its puzzle string for slot -1; null if absent. */
	private String itemField(String name, int slot) {
		DBAdapter db = new DBAdapter(app);
		db.open();
		Cursor c = db.getAllFood();
		String value = null;
		while (value == null && c.moveToNext()) {
			if (db.getName(c).equals(name)) {
				value = slot < 0 ? db.getPuzzleData(c) : String.valueOf(db.getElement(c, slot));
			}
		}
		c.close();
		db.close();
		return value;
	}

	/** Rows in the food database with that name, or all rows for null. */
	private int countRows(String name) {
		DBAdapter db = new DBAdapter(app);
		db.open();
		Cursor c = db.getAllFood();
		int n = 0;
		while (c.moveToNext()) {
			if (name == null || db.getName(c).equals(name)) {
				n++;
			}
		}
		c.close();
		db.close();
		return n;
	}

	private double affinity(int element) {
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		double value = dragondb.getElementalAffinity(c, element);
		c.close();
		dragondb.close();
		return value;
	}

	private String dragon(String column) {
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		String value = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		dragondb.close();
		return value;
	}

	private void setDragon(String column, String value) {
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		dragondb.updateDragon(dragondb.getRowId(c), column, value);
		c.close();
		dragondb.close();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dragon_dialog_text)).getText().toString();
	}

	/** The stash table row that shows this item name, or null. */
	private static View row(Activity stash, String name) {
		for (int id : new int[] { R.id.food_table, R.id.equip_table, R.id.treasure_table }) {
			TableLayout table = (TableLayout) stash.findViewById(id);
			for (int i = 0; i < table.getChildCount(); i++) {
				TableRow row = (TableRow) table.getChildAt(i);
				TextView text = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
				if (text.getText().toString().equals(name)) {
					return row;
				}
			}
		}
		return null;
	}

	private static void press(Activity activity, String text) {
		press(activity.getWindow().getDecorView(), text);
	}

	private static void press(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The 7x7 lock string with the given tiles at (2,3) and (2,2); other inner cells are 7. */
	private static String puzzle(int at23, int at22) {
		StringBuilder s = new StringBuilder("0;");
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				int tile = 7;
				if (x == 0 && y == 3) {
					tile = 1;
				} else if (x == 0 || y == 0 || x == 6 || y == 6) {
					tile = 6;
				} else if (x == 3 && y == 3) {
					tile = 13;
				} else if (x == 1 && y == 3) {
					tile = 8;
				} else if (x == 2 && y == 3) {
					tile = at23;
				} else if (x == 2 && y == 2) {
					tile = at22;
				}
				s.append(tile).append(';');
			}
		}
		return s.append("99;").toString();
	}
}
