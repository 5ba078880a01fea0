package com.sollerex.dragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, not the game's: the start command of the app on this machine, where Robolectric
 * stands in for a landscape phone.
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It launches the app from the manifest's launcher intent, lets the main looper run a few seconds,
 * follows every activity the shown one starts, then saves the window to target/start.png and
 * prints the texts on screen.
 * Surefire runs only *Test classes, so the normal test run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private ActivityController<? extends Activity> controller;

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialog_showing = dialog != null && dialog.isShowing();
		if (dialog_showing) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		saveScreenshot(decor, dialog_showing ? dialog : null, new File("target/start.png"));
	}

	/**
	 * Starts the intent's activity, runs the looper 4 seconds, and repeats with each activity the
	 * shown one started (at most 10). The one left on screen is returned.
	 */
	private Activity follow(Intent intent) throws Exception {
		Activity activity = null;
		for (int i = 0; i < 10 && intent != null; i++) {
			if (controller != null) {
				controller.pause().stop();
				if (controller.get().isFinishing()) {
					controller.destroy();
				}
			}
			ComponentName component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
			Class<? extends Activity> activity_class = Class.forName(component.getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(activity_class, intent).setup();
			activity = controller.get();
			idle(4000);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Prints the text of every shown TextView (buttons and edit fields too) under view.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView)view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				printTexts(((ViewGroup)view).getChildAt(i));
			}
		}
	}

	/**
	 * Draws the window, and the dialog over it (at the bottom or centred, as its gravity says),
	 * into a PNG file.
	 */
	private static void saveScreenshot(View decor, Dialog dialog, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View dialog_decor = dialog.getWindow().getDecorView();
			boolean bottom = (dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
			canvas.translate((decor.getWidth() - dialog_decor.getWidth()) / 2f,
					bottom ? decor.getHeight() - dialog_decor.getHeight() : (decor.getHeight() - dialog_decor.getHeight()) / 2f);
			dialog_decor.draw(canvas);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getPath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}
}
