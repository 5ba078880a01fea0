package com.sollerex.dragon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The four trainings, each started from its TrainingMenu tile as a user would, played through its
 * renderer on the GL stand-in, and its result fed back to TrainingMenu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
public class TrainingTest {

	private Context app;
	private ActivityController<TrainingMenu> menu;
	private Intent started;

	@Before
	public void makeDragon() {
		app = RuntimeEnvironment.getApplication();
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		dragondb.insertDragon("Dragon", "Player", "0", 1);
		dragondb.close();
	}

	@Test
	public void strengthRoundWithBattedBouldersScoresPointsAndStrength() {
		int[] before = dragon();
		ActivityController<StrengthActivity> strength = openTraining(R.id.strength_layout, R.array.conversation_strength_training_explanation, StrengthActivity.class);
		assertEquals(10, started.getIntExtra("Difficulty", 0));
		View view = content(strength.get());
		boolean down = false;
		for (int frame = 0; frame < 4000 && !strength.get().isFinishing(); frame++) {
			// A finger goes down just behind a boulder that can be batted, so the bat sends it
			// towards the target, and is lifted on the next frame.
			if (down) {
				touch(view, MotionEvent.ACTION_UP, 0, 0);
				down = false;
			} else {
				float[] spot = batSpot();
				if (spot != null) {
					touch(view, MotionEvent.ACTION_DOWN, spot[0], spot[1]);
					down = true;
				}
			}
			idle(33);
		}
		Intent result = finishChild(strength);
		int points = result.getIntExtra("Points", -1);
		assertTrue("points " + points, points > 0);
		assertTrue(((TextView)resultsDialog().findViewById(R.id.ResultsText)).getText().toString().startsWith("Score: " + points + "\n"));
		int increase = Math.min(points / 10 + 1, 5);
		int[] after = dragon();
		assertEquals(before[0] + increase, after[0]);
		assertEquals(before[1] + 2 * increase, after[1]);
		assertEquals(points, after[2]);
		// The points are split over the elements by the dragon's positive affinities.
		double[] affinity = affinities();
		double sum = 0;
		for (double a : affinity)
			sum += Math.max(a, 0);
		for (int i = 0; i < 6; i++)
			assertEquals(before[8 + i] + (affinity[i] > 0 ? (int)(affinity[i] / sum * Math.max(points, 10)) : 0), after[8 + i]);
	}

	@Test
	public void flyingRunSteeredByTiltScoresTimeAndCollisionsAndNoAccelerometerEndsInTheSensorDialog() throws Exception {
		int[] before = dragon();
		SensorManager sensors = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<FlyingGame> flying = openTraining(R.id.agility_layout, R.array.conversation_agility_training_explanation, FlyingGame.class);
		assertEquals(10, started.getIntExtra("Difficulty", 0));
		// The countdown runs on a timer of its own, in real time: the device is held level for it,
		// then rolled gently left and right while it flies on to the finish.
		long end = System.currentTimeMillis() + 20000;
		for (int frame = 0; !flying.get().isFinishing() && System.currentTimeMillis() < end; frame++) {
			if (frame % 10 == 0) {
				float roll = (float)(0.3 * Math.sin(frame / 60.0));
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { 0, SensorManager.GRAVITY_EARTH * (float)Math.sin(roll), SensorManager.GRAVITY_EARTH * (float)Math.cos(roll) })
						.setTimestamp(frame).build());
			}
			idle(33);
			if (frame < 300)
				Thread.sleep(15);
		}
		Intent result = finishChild(flying);
		assertTrue(result.hasExtra("Time"));
		double time = result.getDoubleExtra("Time", -1);
		int collisions = result.getIntExtra("Collisions", -1);
		assertTrue("time " + time, time > 0);
		assertTrue(((TextView)resultsDialog().findViewById(R.id.ResultsText)).getText().toString()
				.startsWith("Time: " + time + " seconds\nCollisions: " + collisions + "\n"));
		int increase = Math.max(5 - collisions, 1);
		int[] after = dragon();
		assertEquals(before[3] + increase, after[3]);
		assertEquals(before[1] + 2 * increase, after[1]);
		assertEquals(Math.round(time * 100), after[4]);
		// The report's button closes it and the dragon remarks on the run.
		resultsDialog().findViewById(R.id.resultsdialogbutton1).performClick();
		assertEquals(increase > 1 ? "I can fly like the wind!" : "Running into things hurts, you know . . . .", dragonSays());
		tapDragonDialog();

		// Without an accelerometer the run ends by itself and only the sensor message is shown.
		shadowOf(sensors).removeSensor(accelerometer);
		flying = openTraining(R.id.agility_layout, 0, FlyingGame.class);
		idle(3500);
		result = finishChild(flying);
		assertTrue(result.getBooleanExtra("Sensor_Error", false));
		assertTrue(dragonSays().contains("accelerometer"));
		assertArrayEquals(after, dragon());
	}

	@Test
	public void intelligenceRoundsAnsweredRightScoreSuccesses() throws Exception {
		int[] before = dragon();
		ActivityController<BookActivity> book = openTraining(R.id.intelligence_layout, R.array.conversation_intelligence_training_explanation, BookActivity.class);
		View view = content(book.get());
		Object renderer = field(book.get(), "bookrenderer");
		Dialog prompt = null;
		for (int frame = 0; frame < 3000 && !book.get().isFinishing(); frame++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != prompt && dialog != null && dialog.isShowing()
					&& ((TextView)dialog.findViewById(R.id.dragon_dialog_text)).getText().toString().equals("Can you repeat that sequence?")) {
				// The dragon asks once the runes have glowed: wait for it to close, then touch the
				// runes in the order they glowed, one a frame.
				prompt = dialog;
				idle(1100);
				float[][] places = (float[][])field(renderer, "word_position");
				for (int word : new ArrayList<Integer>((ArrayList<Integer>)field(renderer, "shownSequence"))) {
					float[] spot = pixel(places[word], ((BookRenderer)renderer).screenBounds, BookRenderer.viewport);
					touch(view, MotionEvent.ACTION_DOWN, spot[0], spot[1]);
					touch(view, MotionEvent.ACTION_UP, spot[0], spot[1]);
					idle(33);
				}
			}
			idle(33);
		}
		Intent result = finishChild(book);
		assertEquals(3, result.getIntExtra("Successes", -1));
		assertEquals(5, result.getIntExtra("Longest", -1));
		assertTrue(((TextView)resultsDialog().findViewById(R.id.ResultsText)).getText().toString().startsWith("Correct answers: 3/3\n"));
		int[] after = dragon();
		assertEquals(before[5] + 5, after[5]);
		assertEquals(before[1] + 10, after[1]);
		assertEquals(5, after[6]);
	}

	@Test
	public void produceBattleWonWithCropsLeftRaisesHealthAndGivesFood() throws Exception {
		int[] before = dragon();
		SensorManager sensors = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<BattleActivity> battle = openTraining(R.id.produce_layout, R.array.conversation_produce_training_explanation, BattleActivity.class);
		assertTrue(started.getBooleanExtra("PRODUCE_PROTECTOR", false));
		View view = content(battle.get());
		boolean down = false;
		for (int frame = 0; frame < 20000 && !battle.get().isFinishing(); frame++) {
			// The dragon is turned by tilt towards the nearest locust and flown at it; the claw
			// button is tapped when it is close, the charge button when it is ahead.
			float[] tilt = new float[] { 0, 0, SensorManager.GRAVITY_EARTH };
			float button = -1;
			BattleCreature target = BattleRenderer.running ? nearestLocust() : null;
			if (target != null) {
				BattleCreature_Player me = BattleRenderer.player;
				double size = BattleRenderer.MAP_SIZE, dx = target.getXCoord() - me.getXCoord(), dy = target.getYCoord() - me.getYCoord();
				dx -= size * Math.round(dx / size);
				dy -= size * Math.round(dy / size);
				double distance = Math.hypot(dx, dy), turn = Math.atan2(dy, dx) - Math.toRadians(me.getRotation() + 90);
				turn -= 2 * Math.PI * Math.round(turn / (2 * Math.PI));
				double roll = Math.max(-0.6, Math.min(0.6, -10 * turn)), pitch = distance < 0.6 ? -1 : Math.abs(turn) > 0.5 ? -0.9 : 0;
				tilt[0] = (float)-Math.sin(pitch) * SensorManager.GRAVITY_EARTH;
				tilt[1] = (float)Math.sin(roll) * SensorManager.GRAVITY_EARTH;
				tilt[2] = (float)Math.sqrt(Math.max(0.1, 1 - Math.pow(Math.sin(pitch), 2) - Math.pow(Math.sin(roll), 2))) * SensorManager.GRAVITY_EARTH;
				if (distance < 0.9 && Math.abs(turn) < 0.5)
					button = 10;
				else if (distance < 3 && Math.abs(turn) < 0.15)
					button = BattleRenderer.viewport[2] - 10;
			}
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(tilt).setTimestamp(frame).build());
			if (down) {
				touch(view, MotionEvent.ACTION_UP, 10, BattleRenderer.viewport[3] - 10);
				down = false;
			} else if (button >= 0) {
				touch(view, MotionEvent.ACTION_DOWN, button, BattleRenderer.viewport[3] - 10);
				down = true;
			}
			idle(33);
			// Textures are decoded on a thread of the battle's own, in real time.
			if (BattleRenderer.loading)
				Thread.sleep(5);
		}
		Intent result = finishChild(battle);
		assertTrue(result.getBooleanExtra("victory", false));
		int crops = result.getIntExtra("cropsSurvived", 0);
		assertTrue("crops " + crops, crops > 0);
		assertEquals(1, result.getIntExtra("produceDifficultyLevel", 0));
		String report = ((TextView)resultsDialog().findViewById(R.id.ResultsText)).getText().toString();
		// More than two thirds of the 15 crops earn 3 food items, more than a third 2, any 1.
		int food = crops > 10 ? 3 : crops > 5 ? 2 : 1;
		assertTrue(report, report.startsWith("Crops saved: " + crops + "\nFood earned = " + food + "x "));
		int[] after = dragon();
		assertEquals(before[1] + crops, after[1]);
		assertEquals(crops, after[7]);
		DBAdapter fooddb = new DBAdapter(app);
		fooddb.open();
		Cursor c = fooddb.getAllFood();
		assertEquals(food, c.getCount());
		while (c.moveToNext()) {
			assertTrue(report.contains(food + "x " + fooddb.getName(c) + "\n"));
			assertEquals("true", fooddb.isIdentified(c));
		}
		c.close();
		// One crop of fifteen earns a single food item.
		shadowOf(menu.get()).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("cropsSurvived", 1).putExtra("produceDifficultyLevel", 1));
		idle(100);
		report = ((TextView)resultsDialog().findViewById(R.id.ResultsText)).getText().toString();
		assertTrue(report, report.startsWith("Crops saved: 1\nFood earned = 1x "));
		c = fooddb.getAllFood();
		assertEquals(food + 1, c.getCount());
		c.close();
		fooddb.close();
	}

	private static BattleCreature nearestLocust() {
		BattleCreature nearest = null;
		double best = Double.MAX_VALUE;
		for (BattleCreature c : BattleRenderer.battleCreaturesList) {
			double d = BattleRenderer.calculateDistance(c.getXCoord(), BattleRenderer.player.getXCoord(), c.getYCoord(), BattleRenderer.player.getYCoord());
			if (c instanceof BattleCreature_NPC_Locust && !c.isFinished() && d < best) {
				best = d;
				nearest = c;
			}
		}
		return nearest;
	}

	/**
	 * Where a finger bats a touchable boulder towards the target, in view pixels, or null when
	 * there is none to bat.
	 */
	private static float[] batSpot() {
		if (StrengthRenderer.targetList.isEmpty())
			return null;
		StrengthEffect target = StrengthRenderer.targetList.get(0);
		for (StrengthEffect boulder : StrengthRenderer.strengthEffectsList) {
			if (!boulder.isTouchable())
				continue;
			double speed = Math.min(boulder.getTotalVelocity() + 0.01, 0.12), best = Double.MAX_VALUE, angle = 0;
			// The flight after the bat: velocity plus gravity each frame, then the step.
			for (int a = 0; a < 360; a++) {
				double vx = Math.cos(Math.toRadians(a)) * speed, vy = Math.sin(Math.toRadians(a)) * speed;
				double x = boulder.getXCoord(), y = boulder.getYCoord();
				for (int n = 0; n < 120; n++) {
					vy -= 0.0045;
					x += vx;
					y += vy;
					double d = Math.hypot(x - target.getXCoord(), y - target.getYCoord());
					if (d < best) {
						best = d;
						angle = Math.toRadians(a);
					}
				}
			}
			if (best > 0.2)
				continue;
			return pixel(new float[] { (float)(boulder.getXCoord() - Math.cos(angle) * 0.3), (float)(boulder.getYCoord() - Math.sin(angle) * 0.3) },
					StrengthRenderer.screenBounds, StrengthRenderer.viewport);
		}
		return null;
	}

	/**
	 * Starts TrainingMenu as the home screen does (once), taps through its conversation, taps the
	 * tile and the explanation (a string array, or 0 when none is due), and starts the training it
	 * asks for.
	 */
	private <T extends Activity> ActivityController<T> openTraining(int tile, int explanation, Class<T> training) {
		if (menu == null) {
			menu = Robolectric.buildActivity(TrainingMenu.class, new Intent(app, TrainingMenu.class)).setup();
			idle(500);
			tapDragonDialog();
		}
		menu.get().findViewById(tile).performClick();
		idle(1000);
		if (explanation != 0) {
			// The training waits until the explanation is read.
			assertEquals(app.getResources().getStringArray(explanation)[0], dragonSays());
			assertEquals(null, shadowOf(menu.get()).peekNextStartedActivityForResult());
			tapDragonDialog();
			idle(1000);
		}
		ShadowActivity.IntentForResult next = shadowOf(menu.get()).getNextStartedActivityForResult();
		assertNotNull(next);
		started = next.intent;
		assertEquals(training.getName(), started.getComponent().getClassName());
		menu.pause();
		ActivityController<T> child = Robolectric.buildActivity(training, started).setup();
		idle(100);
		return child;
	}

	/**
	 * Hands the result the finished training set back to TrainingMenu.
	 */
	private Intent finishChild(ActivityController<? extends Activity> child) {
		assertTrue(child.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child.get()).getResultCode());
		Intent result = shadowOf(child.get()).getResultIntent();
		child.pause().stop().destroy();
		shadowOf(menu.get()).receiveResult(started, Activity.RESULT_OK, result);
		menu.resume();
		idle(100);
		return result;
	}

	/**
	 * Taps the dragon's speech dialog, page by page, until it closes.
	 */
	private static void tapDragonDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 20 && dialog != null && dialog.isShowing(); i++) {
			dialog.findViewById(R.id.dragon_dialog_layout).performClick();
			idle(50);
		}
	}

	private static String dragonSays() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView)dialog.findViewById(R.id.dragon_dialog_text)).getText().toString();
	}

	private static Dialog resultsDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.ResultsText));
		return dialog;
	}

	/**
	 * Strength, max health, strength highscore, agility, highscore agility (x100), intelligence,
	 * highscore intelligence, highscore produce, and the six elemental experiences.
	 */
	private int[] dragon() {
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		int[] values = { dragondb.getStrength(c), dragondb.getMaxHealth(c), dragondb.getHighscoreStrength(c), dragondb.getAgility(c),
				(int)Math.round(dragondb.getHighscoreAgility(c) * 100), dragondb.getIntelligence(c), dragondb.getHighscoreIntelligence(c),
				dragondb.getHighscoreProduce(c), 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 6; i++)
			values[8 + i] = dragondb.getElementalExperience(c, i);
		c.close();
		dragondb.close();
		return values;
	}

	/**
	 * The view pixel a renderer unprojects to the scene point p: its bounds are left, top, right
	 * and bottom, and unprojection at a fixed depth is linear.
	 */
	private static float[] pixel(float[] p, float[] bounds, int[] viewport) {
		return new float[] { (p[0] - bounds[0]) / (bounds[2] - bounds[0]) * viewport[2], (p[1] - bounds[1]) / (bounds[3] - bounds[1]) * viewport[3] };
	}

	private double[] affinities() {
		DragonDBAdapter dragondb = new DragonDBAdapter(app);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		double[] affinity = new double[6];
		for (int i = 0; i < 6; i++)
			affinity[i] = dragondb.getElementalAffinity(c, i);
		c.close();
		dragondb.close();
		return affinity;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static View content(Activity activity) {
		return ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
