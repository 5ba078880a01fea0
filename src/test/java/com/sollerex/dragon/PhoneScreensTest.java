package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app on a phone of 360 by 740 dp, held in landscape as the manifest asks: from the launcher,
 * every screen within three touches is opened by touches on the screen, and on each one every
 * control with a click listener has a size, lies on the screen (scrolled into view where it
 * scrolls) and is the view that a touch on its middle presses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w740dp-h360dp-land-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/** The screens opened, the shown one last. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	/** The speech dialog is kept in a static, which outlives this test's windows. */
	@After
	public void closeDialog() {
		MyMightyDragon.dismissDragonDialog();
	}

	@Test
	public void everyScreenWithinThreeTouchesFitsAndAnswersTouches() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity intro = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		idle(3500);
		for (int i = 0; i < 30 && !intro.findViewById(R.id.intro_ok_button).isShown(); i++) {
			touch(intro.findViewById(R.id.intro_relative_layout));
			idle(1500);
		}
		controlsFit(intro.getWindow().getDecorView());
		((EditText) intro.findViewById(R.id.playername)).setText("Ann");
		((EditText) intro.findViewById(R.id.signature)).setText("Smoky");
		Activity home = opens(intro, R.id.intro_ok_button, MyMightyDragon.class);

		opens(home, R.id.mymightydragon_train_button, TrainingMenu.class);
		back(home);
		Activity battle = opens(home, R.id.mymightydragon_battle_button, BattleMenu.class);
		opens(battle, R.id.learn_abilities_icon, LearnAbilitiesActivity.class);
		back(battle);
		opens(battle, R.id.equip_abilities_icon, EquipAbilitiesActivity.class);
		back(battle);
		opens(battle, R.id.multiplayer_icon, MultiplayerMenuActivity.class);
		back(battle);
		back(home);
		Activity stash = opens(home, R.id.mymightydragon_stash_button, FoodBank.class);
		ViewGroup tabs = stash.findViewById(android.R.id.tabs);
		for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
			touch(tabs.getChildAt(i));
			readDialog();
			assertEquals(i, ((android.widget.TabHost) stash.findViewById(android.R.id.tabhost)).getCurrentTab());
			controlsFit(stash.getWindow().getDecorView());
		}
		back(home);
		Activity messages = opens(home, R.id.mymightydragon_messages_button, MessageSenderActivity.class);
		touch(messages.findViewById(R.id.message_faq_button));
		controlsFit(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		back(home);

		// The dragon in the middle of the scene opens Status, and Status's button Customize.
		touch(((ViewGroup) home.findViewById(R.id.mymightydragon_layout)).getChildAt(0));
		Activity status = next(home, Status.class);
		opens(status, R.id.customizeButton, CustomizeAppearanceActivity.class);
		back(home);

		touch(find(home.getWindow().getDecorView(), "OverflowMenuButton"));
		List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
		touch(((ViewGroup) find(windows.get(windows.size() - 1), "MenuDropDownListView")).getChildAt(0));
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options instanceof MyMightyDragon.OptionsDialog && options.isShowing());
		controlsFit(options.getWindow().getDecorView());
	}

	/** Touches the control and checks that the activity it starts is cls; that one is shown. */
	private Activity opens(Activity from, int control, Class<? extends Activity> cls) {
		touch(from.findViewById(control));
		return next(from, cls);
	}

	private Activity next(Activity from, Class<? extends Activity> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		screens.getLast().pause().stop();
		Activity activity = open(intent);
		readDialog();
		controlsFit(activity.getWindow().getDecorView());
		return activity;
	}

	private Activity open(Intent intent) {
		try {
			screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		idle(1500);
		return screens.getLast().get();
	}

	/** Closes the shown screens, as Back does, till the screen to is shown again. */
	private void back(Activity to) {
		while (screens.getLast().get() != to)
			screens.removeLast().pause().stop().destroy();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null)
			dialog.dismiss();
		screens.getLast().restart().start().resume();
		idle(1000);
		readDialog();
	}

	/** Touches the dragon's speech, page by page, till it closes. */
	private void readDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 20 && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dragon_dialog_layout) != null; i++) {
			touch(dialog.findViewById(R.id.dragon_dialog_layout));
			idle(500);
		}
	}

	/** Every shown control with a click listener under root fits the screen and takes a touch. */
	private static void controlsFit(View root) {
		if (!root.isShown())
			return;
		if (root.hasOnClickListeners() && root.isEnabled()) {
			root.requestRectangleOnScreen(new Rect(0, 0, root.getWidth(), root.getHeight()), true);
			int[] at = center(root);
			View window = root.getRootView();
			String name = root + " on " + root.getContext().getClass().getSimpleName();
			assertTrue(name + " has no size", root.getWidth() > 0 && root.getHeight() > 0);
			assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] < window.getWidth() && at[1] < window.getHeight());
			send(window, MotionEvent.ACTION_DOWN, at);
			idle(200);
			boolean pressed = pressed(root);
			send(window, MotionEvent.ACTION_CANCEL, at);
			assertTrue(name + " is not reached by a touch", pressed);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			controlsFit(((ViewGroup) root).getChildAt(i));
	}

	/** Whether the view or one of the views in it is pressed. */
	private static boolean pressed(View view) {
		boolean pressed = view.isPressed();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			pressed |= pressed(((ViewGroup) view).getChildAt(i));
		return pressed;
	}

	/** A finger down and up on the middle of the view, in its window. */
	private static void touch(View view) {
		int[] at = center(view);
		send(view.getRootView(), MotionEvent.ACTION_DOWN, at);
		send(view.getRootView(), MotionEvent.ACTION_UP, at);
		idle(300);
	}

	private static int[] center(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	private static void send(View window, int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	private static View find(View root, String cls) {
		if (root.getClass().getSimpleName().equals(cls))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
