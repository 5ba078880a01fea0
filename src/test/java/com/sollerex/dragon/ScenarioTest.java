package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Battles started as BattleMenu and TrainingMenu start them: the scenario is built, its textures
 * load, its intro starts the fight, and the result comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenarioTest {

	private Context context = RuntimeEnvironment.getApplication();

	/**
	 * Makes the dragon row with one column set.
	 */
	private void makeDragon(String column, String value) {
		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		dragondb.updateDragon(dragondb.insertDragon("Drake", "Player", "0", 1), column, value);
		dragondb.close();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Sends one tilt reading to the battle's sensor listener; the texture loader waits for one.
	 */
	private static void tilt(Activity activity) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.81f}).build());
	}

	/**
	 * Opens the battle as setup() does, with the tilt reading sent as soon as the sensors are
	 * bound (the loader gives up after 2 s of real time), and loads its textures.
	 */
	private BattleActivity open(Intent intent) {
		ActivityController<BattleActivity> controller = Robolectric.buildActivity(BattleActivity.class, intent)
				.create().start().postCreate(null).resume();
		tilt(controller.get());
		controller.visible().topActivityResumed(true);
		load(controller.get());
		return controller.get();
	}

	/**
	 * Runs frames until the texture loader has finished, each once the loader has the next
	 * texture ready.
	 */
	private static void load(Activity activity) {
		tilt(activity);
		long end = System.currentTimeMillis() + 30000;
		while (BattleRenderer.loading && !activity.isFinishing() && System.currentTimeMillis() < end) {
			idle(33);
			while (BattleRenderer.loading && !BattleRenderer.prep_complete && System.currentTimeMillis() < end)
				Thread.yield();
		}
		assertFalse("textures loaded", BattleRenderer.loading);
		assertFalse("no loading error", activity.isFinishing());
	}

	/**
	 * Opens the battle and runs frames until its intro has started the fight.
	 */
	private BattleActivity startBattle(Intent intent) {
		BattleActivity activity = open(intent);
		for (int i = 0; i < 10 && !BattleRenderer.running; i++)
			idle(1000);
		assertTrue("the intro starts the fight", BattleRenderer.running);
		return activity;
	}

	/**
	 * Runs frames until the battle activity has finished, and returns its result.
	 */
	private static Intent result(Activity activity) {
		for (int i = 0; i < 20 && !activity.isFinishing(); i++)
			idle(1000);
		assertTrue("the battle ends", activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	/**
	 * Deals the damage of a beaten creature to every creature of the team that passes filter.
	 */
	private static void beat(int team, Class<?> filter, int count) {
		for (BattleCreature creature : BattleRenderer.teamCreaturesList.get(team))
			if (filter.isInstance(creature) && count-- > 0)
				creature.damage(BattleRenderer.player, 100000, 0, 0);
	}

	@Test
	public void adventureIsWonWhenItsFoesAreBeatenAndLostWhenThePlayerFalls() {
		makeDragon(DragonDBAdapter.KEY_ADVENTURE_PROGRESS, "1");
		Intent intent = new Intent(context, BattleActivity.class);
		intent.putExtra("com.sollerex.dragon.adventureMode", true);
		intent.putExtra("SOUND_ENABLED", 0);
		intent.putExtra("scenario_number", 1);

		BattleActivity activity = startBattle(intent);
		for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
			beat(1, BattleCreature.class, 99);
			idle(1000);
		}
		Intent won = result(activity);
		assertTrue(won.getBooleanExtra("victory", false));
		assertEquals(1, won.getIntExtra("scenario_number", 0));
		assertTrue(won.getIntExtra("kills", 0) > 0);
		assertTrue(won.getIntExtra("experience", 0) > 0);

		activity = startBattle(intent);
		BattleRenderer.player.damage(BattleRenderer.player, 100000, 0, 0);
		Intent lost = result(activity);
		assertFalse(lost.getBooleanExtra("victory", true));
		assertTrue(lost.hasExtra("experience"));
	}

	/**
	 * Loses cropsLost crops, then beats the locusts as they come, each frame.
	 */
	private Intent protectProduce(int cropsLost) {
		Intent intent = new Intent(context, BattleActivity.class);
		intent.putExtra("PRODUCE_PROTECTOR", true);
		BattleActivity activity = startBattle(intent);
		beat(0, BattleCreature_Crops.class, cropsLost);
		for (int i = 0; i < 1800 && !activity.isFinishing(); i++) {
			idle(33);
			beat(1, BattleCreature.class, 99);
		}
		return result(activity);
	}

	@Test
	public void produceBattleReportsItsSurvivingCropsAndLevel() {
		// Max health 1400 is level 3, which plants 3 * (4 + 3) crops.
		makeDragon(DragonDBAdapter.KEY_MAX_HEALTH, "1400");
		Intent saved = protectProduce(2);
		assertTrue(saved.getBooleanExtra("victory", false));
		assertEquals(19, saved.getIntExtra("cropsSurvived", -1));
		assertEquals(3, saved.getIntExtra("produceDifficultyLevel", -1));

		Intent eaten = protectProduce(21);
		assertFalse(eaten.getBooleanExtra("victory", true));
	}

	/**
	 * Builds adventures 1 to 126 through the renderer's constructor (scenario, texture choice and
	 * sectors, as BattleActivity builds them), then runs the texture loader for a few of them that
	 * together name every texture and image any of them names.
	 */
	@Test
	public void everyAdventureBuildsAndLoadsItsTextures() throws Exception {
		makeDragon(DragonDBAdapter.KEY_ADVENTURE_PROGRESS, "1");
		Intent intent = new Intent(context, BattleActivity.class);
		intent.putExtra("replay", true);
		BattleActivity activity = open(intent);
		Field flags = BattleRenderer.class.getDeclaredField("shouldLoadTexture");
		flags.setAccessible(true);
		List<Set<String>> names = new ArrayList<Set<String>>();
		Set<String> unloaded = new HashSet<String>();
		for (int n = 1; n <= 126; n++) {
			intent.putExtra("scenario_number", n);
			BattleRenderer renderer = new BattleRenderer(activity.getResources(), activity, intent);
			Scenario scenario = BattleRenderer.scenario;
			assertEquals(n, scenario.getScenarioNumber());
			Set<String> named = new HashSet<String>();
			for (int i = 0; i < BattleRenderer.NUMBER_OF_TEXTURES; i++)
				if (((boolean[]) flags.get(renderer))[i])
					named.add("texture " + i);
			for (int i = 0; i < scenario.getAllObstacleTextureIds().length; i++)
				named.add("image " + scenario.getObstacleTextureId(i));
			for (int id : new int[] {scenario.getTerrainTextureId(), scenario.getSkyTextureId(),
					scenario.getTerrainOverlayTextureId(), scenario.getNearBackgroundTextureId()})
				named.add("image " + id);
			names.add(named);
			unloaded.addAll(named);
		}
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		while (!unloaded.isEmpty()) {
			int best = 0;
			for (int n = 1; n < names.size(); n++)
				if (names.get(n).stream().filter(unloaded::contains).count() > names.get(best).stream().filter(unloaded::contains).count())
					best = n;
			unloaded.removeAll(names.get(best));
			intent.putExtra("scenario_number", best + 1);
			view.onPause();
			view.setRenderer(new BattleRenderer(activity.getResources(), activity, intent));
			view.onResume();
			load(activity);
		}
	}
}
