package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The battle hub's jobs, each from its button to its result in the dragon's row: practice and
 * adventure battles won, the tilt calibration, learning and equipping abilities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
public class BattleMenuTest {

	private Context context;
	private ShadowSensorManager sensors;
	private ActivityController<BattleMenu> menu;
	private final Locale locale = Locale.getDefault();

	/** A fire dragon (100 fire experience, Fire Breath learned) and a phone with an accelerometer. */
	@Before
	public void makeDragon() {
		context = RuntimeEnvironment.getApplication();
		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		dragondb.insertDragon("Ember", "Tester", "0", Element.FIRE);
		dragondb.close();
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		menu = Robolectric.buildActivity(BattleMenu.class).setup();
	}

	/** The speech dialog is kept in a static, which outlives this test's windows. */
	@After
	public void closeDialog() {
		MyMightyDragon.dismissDragonDialog();
		Locale.setDefault(locale);
	}

	@Test
	public void practiceWinRaisesNumberAndExperience() {
		String experience = column("fire_experience");
		Intent result = win(next(R.id.practice_battle_icon));
		assertTrue(result.getBooleanExtra("victory", false));
		assertEquals("2", column("quickbattle_number"));
		assertTrue(Integer.parseInt(column("fire_experience")) > Integer.parseInt(experience));
	}

	@Test
	public void adventureFirstClearRaisesProgress() {
		Intent result = win(next(R.id.adventure_icon));
		assertEquals(1, result.getIntExtra("scenario_number", 0));
		assertEquals("2", column("adventure_progress"));
	}

	/** Tilt sensors that never answer end the battle after 2 s; the menu then records nothing. */
	@Test
	public void silentSensorsEndBattleWithoutReward() {
		Intent intent = next(R.id.practice_battle_icon);
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, intent).setup().get();
		runUntil(battle::isFinishing);
		Intent result = shadowOf(battle).getResultIntent();
		shadowOf(menu.get()).receiveResult(intent, shadowOf(battle).getResultCode(), result);
		assertTrue(result.getBooleanExtra("SENSOR_FAILURE", false));
		assertEquals("1", column("quickbattle_number"));
		assertEquals("1000", column("max_health"));
	}

	/**
	 * Back → pause dialog → Calibrate Controls → Set stores the tilt shown as the new zero, on a
	 * phone set to German (decimal comma) too.
	 */
	@Test
	public void calibrateSavesTilt() {
		Locale.setDefault(Locale.GERMANY);
		BattleActivity battle = battle(next(R.id.practice_battle_icon));
		battle.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.scrolldialogbutton3).performClick();
		Dialog calibrate = ShadowDialog.getLatestDialog();
		tilt();
		idle(100);
		calibrate.findViewById(R.id.setbutton).performClick();
		assertTrue(column("tilt_calibration").startsWith("0;0.52;-0.21;"));
	}

	/** Back during the battle's intro pauses it: the intro's end leaves it still until Resume. */
	@Test
	public void backDuringIntroPausesUntilResume() {
		BattleActivity battle = battle(next(R.id.practice_battle_icon));
		battle.onBackPressed();
		idle(4000);
		assertFalse(BattleRenderer.running);
		ShadowDialog.getLatestDialog().findViewById(R.id.scrolldialogbutton1).performClick();
		assertTrue(BattleRenderer.running);
	}

	/** Fireball costs 10 to learn and 20 to raise, so 15 fire experience pays only once. */
	@Test
	public void learningSpendsExperienceAndRefusesWithoutEnough() {
		set("fire_experience", "15");
		Activity learn = open(LearnAbilitiesActivity.class, next(R.id.learn_abilities_icon));
		learn.findViewById(R.id.learn_ability_button_14).performClick();
		learn.findViewById(R.id.ability_purchase_button).performClick();
		assertEquals("5", column("fire_experience"));
		assertEquals('1', column("abilities").charAt(14));
		assertEquals(View.INVISIBLE, learn.findViewById(R.id.ability_purchase_button).getVisibility());
		learn.findViewById(R.id.ability_purchase_button).performClick();
		assertEquals("5", column("fire_experience"));
		assertEquals('1', column("abilities").charAt(14));
	}

	/** A water ability is charged, from ice and from its second element, the cost the screen shows. */
	@Test
	public void waterAbilityCostsWhatIsShown() {
		set("psychic_unlocked", "2");
		set("water_unlocked", "2");
		set("ice_experience", "100");
		set("air_experience", "100");
		Activity learn = open(LearnAbilitiesActivity.class, next(R.id.learn_abilities_icon));
		((TabActivity) learn).getTabHost().getTabWidget().getChildTabViewAt(7).performClick();
		learn.findViewById(R.id.learn_ability_button_100).performClick();
		int cost = Integer.parseInt(((TextView) learn.findViewById(R.id.ability_cost)).getText().toString());
		learn.findViewById(R.id.ability_purchase_button).performClick();
		assertEquals(String.valueOf(100 - cost), column("ice_experience"));
		assertEquals(String.valueOf(100 - cost), column("air_experience"));
	}

	@Test
	public void equippedAbilityJoinsNextBattle() {
		Activity equip = open(EquipAbilitiesActivity.class, next(R.id.equip_abilities_icon));
		find(equip.findViewById(R.id.all_slots_layout), R.drawable.empty_active_ability, null).performClick();
		find(equip.findViewById(R.id.abilities_list), 0, "Fire Breath").performClick();
		equip.findViewById(R.id.equip_button).performClick();
		assertEquals("84,85,-1,17,", column("active_abilities"));
		equip.finish();
		menu.resume();
		battle(next(R.id.practice_battle_icon));
		assertEquals(17, BattleRenderer.player.getAbility(2).getIndex());
		assertEquals(R.drawable.button_17, BattleRenderer.player.getAbility(2).getButtonImageId());
	}

	/**
	 * Taps the menu's button and reads the dragon's dialogs until the menu starts a screen, whose
	 * intent is returned; the menu is paused as the screen comes up.
	 */
	private Intent next(int button) {
		menu.get().findViewById(button).performClick();
		Intent next = null;
		for (int i = 0; i < 20 && next == null; i++) {
			readDialog();
			idle(300);
			next = shadowOf(menu.get()).getNextStartedActivity();
		}
		menu.pause();
		return next;
	}

	private Activity open(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (int i = 0; i < 10; i++) {
			readDialog();
			idle(300);
		}
		return activity;
	}

	/** Taps the dragon's speech dialog, if one shows, as a player reads on. */
	private static void readDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dragon_dialog_layout) != null)
			dialog.findViewById(R.id.dragon_dialog_layout).performClick();
	}

	/** Starts the battle and runs frames until its textures are loaded (on a worker thread). */
	private BattleActivity battle(Intent intent) {
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, intent).setup().get();
		tilt();
		runUntil(() -> !BattleRenderer.loading);
		return battle;
	}

	/**
	 * Wins the battle: every foe's health to 0 through its damage path, frames until the battle's
	 * extro hands back its result, which goes to the menu as the finished battle's answer.
	 */
	private Intent win(Intent intent) {
		BattleActivity battle = battle(intent);
		runUntil(() -> {
			if (BattleRenderer.running)
				for (BattleCreature foe : BattleRenderer.teamCreaturesList.get(BattleRenderer.player.getOtherTeam()))
					foe.damage(BattleRenderer.player, 1e6, Element.FIRE, 0);
			return battle.isFinishing();
		});
		Intent result = shadowOf(battle).getResultIntent();
		shadowOf(menu.get()).receiveResult(intent, shadowOf(battle).getResultCode(), result);
		menu.resume();
		return result;
	}

	/** The phone held tilted forward and to the side: one accelerometer reading. */
	private void tilt() {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {-4.9f, -2f, -8.25f}).build());
	}

	/** The first view under root showing the drawable, or a row with the text. */
	private static View find(View root, int drawable, String text) {
		if (text == null ? root instanceof ImageView && ((ImageView) root).getDrawable() != null
				&& shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == drawable
				: root instanceof TableRow && text.equals(((TextView) ((ViewGroup) ((ViewGroup) root).getChildAt(1)).getChildAt(0)).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), drawable, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void runUntil(BooleanSupplier done) {
		long start = System.currentTimeMillis();
		while (!done.getAsBoolean() && System.currentTimeMillis() - start < 90000)
			idle(100);
	}

	private String column(String name) {
		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		String value = c.getString(c.getColumnIndexOrThrow(name));
		c.close();
		dragondb.close();
		return value;
	}

	private void set(String name, String value) {
		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		dragondb.updateDragon(dragondb.getRowId(c), name, value);
		c.close();
		dragondb.close();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
