package com.sollerex.dragon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLU;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Abilities in a practice battle started as BattleMenu starts one, used through taps on the
 * battle view. The dragon carries fireball, fire breath, flare and claw in slots 0 to 3, and the
 * passive Fire Mastery.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleAbilityTest {

	private static final int FIREBALL = 0, BREATH = 1, FLARE = 2;

	private View view;

	@Test
	public void fullyChargedButtonCreatesEffectAndSpendsCharge() throws Exception {
		startBattle(0);
		BattleAbility fireball = BattleRenderer.player.getAbility(FIREBALL);
		assertEquals(fireball.getMaxCharge(), fireball.getCurrentCharge(), 0);

		tapButton(FIREBALL);

		assertEquals(1, count(BattleEffect_Fireball.class));
		assertEquals(0, fireball.getCurrentCharge(), 0);
	}

	@Test
	public void targetingAbilityWaitsForTapAndLandsThere() throws Exception {
		startBattle(0);
		BattleCreature player = BattleRenderer.player;
		BattleAbility flare = player.getAbility(FLARE);

		tapButton(FLARE);
		assertEquals(20, player.isTargeting());
		assertEquals(0, count(BattleEffect_Flare.class));
		assertEquals(flare.getMaxCharge(), flare.getCurrentCharge(), 0);

		// Two units straight ahead of the dragon on screen
		touch(MotionEvent.ACTION_DOWN, 0, BattleRenderer.PLAYER_Y_OFFSET + 2);
		touch(MotionEvent.ACTION_UP, 0, BattleRenderer.PLAYER_Y_OFFSET + 2);

		BattleEffect effect = first(BattleEffect_Flare.class);
		double heading = Math.toRadians(player.getRotation() + 90);
		assertEquals(player.getXCoord() + 2 * Math.cos(heading), effect.getXCoord(), 0.01);
		assertEquals(player.getYCoord() + 2 * Math.sin(heading), effect.getYCoord(), 0.01);
		assertEquals(0, flare.getCurrentCharge(), 0);
		assertEquals(-1, player.isTargeting());
	}

	@Test
	public void heldBreathStopsWhenFingerLifts() throws Exception {
		startBattle(0);
		BattleCreature player = BattleRenderer.player;
		BattleAbility breath = player.getAbility(BREATH);

		float[] button = buttonCentre(BREATH);
		touch(MotionEvent.ACTION_DOWN, button[0], button[1]);
		idle(1000);
		assertEquals(BREATH, player.isFireBreathing());
		assertEquals(1, count(BattleEffect_Firebreath.class));
		double held = breath.getCurrentCharge();
		assertTrue(held < breath.getMaxCharge());

		touch(MotionEvent.ACTION_UP, button[0], button[1]);
		idle(1000);
		assertEquals(-1, player.isFireBreathing());
		assertEquals(0, count(BattleEffect_Firebreath.class));
		assertTrue(breath.getCurrentCharge() > held);
	}

	@Test
	public void abilityHitDamagesByElementAgainstAffinity() throws Exception {
		// Round 4 sends in two foes at once; they are taken as soon as they come
		startBattle(4);
		for (int i = 0; i < 300 && BattleRenderer.teamCreaturesList.get(1).size() < 2; i++)
			idle(33);
		BattleCreature resistant = BattleRenderer.teamCreaturesList.get(1).get(0);
		BattleCreature weak = BattleRenderer.teamCreaturesList.get(1).get(1);
		BattleAbility flare = BattleRenderer.player.getAbility(FLARE);

		tapButton(FLARE);
		// Ahead and to the right, out of the dragon's way while the flare burns
		touch(MotionEvent.ACTION_DOWN, 1.5f, BattleRenderer.PLAYER_Y_OFFSET + 2.5f);
		touch(MotionEvent.ACTION_UP, 1.5f, BattleRenderer.PLAYER_Y_OFFSET + 2.5f);
		BattleEffect effect = first(BattleEffect_Flare.class);

		// Both wait side by side under the flare, one at home in fire, one open to it
		resistant.setAffinities(new double[] {0, 0.8, 0, 0, 0, 0});
		weak.setAffinities(new double[] {0, -0.8, 0, 0, 0, 0});
		float[] health = new float[2];
		int i = 0;
		for (BattleCreature foe : new BattleCreature[] {resistant, weak}) {
			foe.setIncapacitated(1000);
			foe.setDodgeRate(-100);
			foe.setXCoord(effect.getXCoord() + (i == 0 ? 1 : -1) * foe.getWidth() / 2);
			foe.setYCoord(effect.getYCoord());
			health[i++] = foe.getCurrentHealth();
		}
		for (i = 0; i < 90 && resistant.getCurrentHealth() == health[0] && weak.getCurrentHealth() == health[1]; i++)
			idle(33);

		assertEquals(flare.getDamage() * 0.6, health[0] - resistant.getCurrentHealth(), 0.01);
		assertEquals(flare.getDamage() * 1.4, health[1] - weak.getCurrentHealth(), 0.01);
	}

	@Test
	public void fireMasteryRechargesFireAbilitiesFaster() throws Exception {
		startBattle(0);
		// Level 1: 10% for the fireball, nothing for the claw, which has no element
		assertEquals(1.1 * BattleRenderer.player.getAbility(3).getRechargeRate(),
				BattleRenderer.player.getAbility(FIREBALL).getRechargeRate(), 1e-9);
	}

	/** The status an ability applies lasts longer at a higher level (Venom Spit, level 3). */
	@Test
	public void higherLevelStatusLastsLonger() throws Exception {
		startBattle(0);
		assertTrue(new BattleAbility(BattleRenderer.player, 0, 99, 3, null).getStatuses().get(0).getDuration()
				> new BattleAbility(BattleRenderer.player, 0, 99, 1, null).getStatuses().get(0).getDuration());
	}

	@Test
	public void abilityBelowFullChargeDoesNothing() throws Exception {
		startBattle(0);
		BattleAbility fireball = BattleRenderer.player.getAbility(FIREBALL);
		tapButton(FIREBALL);
		idle(500);
		double charge = fireball.getCurrentCharge();
		assertTrue(charge > 0 && charge < fireball.getMaxCharge());
		int fireballs = count(BattleEffect_Fireball.class);

		tapButton(FIREBALL);

		assertEquals(fireballs, count(BattleEffect_Fireball.class));
		assertEquals(charge, fireball.getCurrentCharge(), 0);
	}

	/**
	 * Makes a fire dragon, learns and equips fireball, fire breath, flare, claw and Fire Mastery as
	 * the Learn and Equip screens store them, sets the practice round, starts the battle with the
	 * extras BattleMenu sends, and runs frames until the intro is over and the battle runs.
	 */
	private void startBattle(int round) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DragonDBAdapter db = new DragonDBAdapter(app).open();
		long row = db.insertDragon("Drake", "Player", "0", Element.FIRE);
		Cursor c = db.getAllDragons();
		c.moveToFirst();
		char[] learned = c.getString(c.getColumnIndex(DragonDBAdapter.KEY_ABILITIES)).toCharArray();
		c.close();
		learned[14] = learned[20] = learned[22] = '1';
		db.updateDragon(row, "abilities", new String(learned));
		db.updateDragon(row, "active_abilities", "14,17,20,84,");
		db.updateDragon(row, "passive_abilities", "22,-1,");
		db.updateDragon(row, "quickbattle_number", String.valueOf(round));
		db.close();

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		Intent intent = new Intent(app, BattleActivity.class);
		intent.putExtra("com.sollerex.dragon.adventureMode", false);
		intent.putExtra("SOUND_ENABLED", 0);
		// setup(), with a first reading of a phone lying level once onResume has bound the sensors:
		// the texture loader, started when the surface is made, gives up after 2 s without one
		ActivityController<BattleActivity> controller = Robolectric.buildActivity(BattleActivity.class, intent)
				.create().start().postCreate(null).resume();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
		controller.visible().topActivityResumed(true);
		view = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);

		// The loader decodes on its own thread, one texture for each frame: let it catch up
		long deadline = System.currentTimeMillis() + 60000;
		while ((BattleRenderer.loading || !BattleRenderer.running) && System.currentTimeMillis() < deadline) {
			while (BattleRenderer.loading && !BattleRenderer.prep_complete && System.currentTimeMillis() < deadline)
				Thread.sleep(1);
			idle(33);
		}
		assertTrue("battle running", BattleRenderer.running);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Where the HUD draws ability button slot, in the playing field's units: two columns from the
	 * bottom corners, each button 0.4 of the top bound wide.
	 */
	private float[] buttonCentre(int slot) {
		float[] bounds = screenBounds();
		float width = bounds[1] * 0.4f;
		float x = slot % 2 == 0 ? bounds[0] + 0.1f + width / 2 : bounds[2] - width / 2;
		return new float[] {x, bounds[3] + 0.05f + width / 2 + slot / 2 * width};
	}

	private void tapButton(int slot) {
		float[] button = buttonCentre(slot);
		touch(MotionEvent.ACTION_DOWN, button[0], button[1]);
		touch(MotionEvent.ACTION_UP, button[0], button[1]);
	}

	/**
	 * Sends a touch to the battle view at the pixel that BattleRenderer.onTouch maps to the point
	 * (x, y) of the playing field.
	 */
	private void touch(int action, float x, float y) {
		float[] bounds = screenBounds();
		int[] viewport = BattleRenderer.viewport;
		float px = (x - bounds[0]) / (bounds[2] - bounds[0]) * viewport[2];
		float py = (bounds[1] - y) / (bounds[1] - bounds[3]) * viewport[3];
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Left, top, right and bottom of the playing field, found as onSurfaceChanged finds them.
	 */
	private static float[] screenBounds() {
		float zoom = BattleRenderer.SCENE_DISTANCE_FROM_VIEWPORT;
		int[] viewport = BattleRenderer.viewport;
		float[] corner = new float[4], bounds = new float[4];
		GLU.gluUnProject(0, viewport[3], zoom, BattleRenderer.modelViewMatrix, 0, BattleRenderer.projectionMatrix, 0, viewport, 0, corner, 0);
		bounds[0] = corner[0] * -zoom;
		bounds[1] = corner[1] * -zoom;
		GLU.gluUnProject(viewport[2], 0, zoom, BattleRenderer.modelViewMatrix, 0, BattleRenderer.projectionMatrix, 0, viewport, 0, corner, 0);
		bounds[2] = corner[0] * -zoom;
		bounds[3] = corner[1] * -zoom;
		return bounds;
	}

	private static int count(Class<? extends BattleEffect> type) {
		int n = 0;
		for (BattleEffect effect : BattleRenderer.battleEffectsList)
			if (type.isInstance(effect))
				n++;
		return n;
	}

	private static BattleEffect first(Class<? extends BattleEffect> type) {
		for (BattleEffect effect : BattleRenderer.battleEffectsList)
			if (type.isInstance(effect))
				return effect;
		fail("no " + type.getSimpleName());
		return null;
	}
}
