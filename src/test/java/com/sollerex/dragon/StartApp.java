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
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
 * prints the texts on screen. The app's databases are kept in target/start-data between runs, as
 * a phone keeps them: the first run lands on the intro, a run after a dragon was made lands on the
 * home screen. With -Dstart.names=Player,Dragon a run that lands on the intro also plays it
 * through (taps through the texts, fills in both names, presses OK), which makes the dragon.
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
		File saved = new File("target/start-data");
		File databases = app.getDatabasePath(DragonDBAdapter.DATABASE_NAME).getParentFile();
		copyFiles(saved, databases);

		Activity activity = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String names = System.getProperty("start.names");
		if (names != null && activity instanceof GameIntroActivity) {
			activity = playIntro(activity, names.split(","));
		}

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

		copyFiles(databases, saved);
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

	/**
	 * Taps through the intro's texts until its form shows, fills in the names and presses OK.
	 */
	private Activity playIntro(Activity intro, String[] names) throws Exception {
		View ok = intro.findViewById(R.id.intro_ok_button);
		for (int i = 0; i < 40 && ok.getVisibility() != View.VISIBLE; i++) {
			intro.findViewById(R.id.intro_relative_layout).performClick();
			idle(500);
		}
		((EditText)intro.findViewById(R.id.playername)).setText(names[0].trim());
		((EditText)intro.findViewById(R.id.signature)).setText(names[names.length - 1].trim());
		ok.performClick();
		idle(1000);
		Intent next = shadowOf(intro).getNextStartedActivity();
		return next == null ? intro : follow(next);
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

	/**
	 * Copies the files of one folder into another, if the first exists.
	 */
	private static void copyFiles(File from, File to) throws Exception {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		to.mkdirs();
		for (File f : files) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
