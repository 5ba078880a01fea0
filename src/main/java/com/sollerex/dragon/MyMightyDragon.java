package com.sollerex.dragon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Scanner;

/**
 * The home screen: the dragon in its meadow (MainBackgroundRenderer) with the buttons to the
 * training, battle, stash and message screens. It also holds what every screen shares: the fonts,
 * the dragon's speech dialog, the options, about and rate dialogs and the error report.
 */
public class MyMightyDragon extends Activity {

	public static Typeface kingthings_foundation_font;
	public static Typeface dragontalkfont;
	/**
	 * The speech dialog showing now, if any. Only one is shown at a time.
	 */
	private static Dialog dragon_dialog;

	private MainSurfaceView view;
	private MainBackgroundRenderer renderer;
	private Context context;
	/**
	 * Set before going to another screen of the game, so onPause leaves the music playing.
	 */
	private boolean continueMusic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		kingthings_foundation_font = Typefaces.get(this, "Kingthings_Foundation");
		dragontalkfont = Typefaces.get(this, "rabiohead");
		setContentView(R.layout.mymightydragon);
		view = new MainSurfaceView(this);
		((FrameLayout)findViewById(R.id.mymightydragon_layout)).addView(view, 0);

		Button train_button = (Button)findViewById(R.id.mymightydragon_train_button);
		Button battle_button = (Button)findViewById(R.id.mymightydragon_battle_button);
		Button stash_button = (Button)findViewById(R.id.mymightydragon_stash_button);
		Button messages_button = (Button)findViewById(R.id.mymightydragon_messages_button);
		train_button.setTypeface(kingthings_foundation_font);
		battle_button.setTypeface(kingthings_foundation_font);
		stash_button.setTypeface(kingthings_foundation_font);
		messages_button.setTypeface(kingthings_foundation_font);
		train_button.setOnClickListener(onTrain);
		battle_button.setOnClickListener(onBattle);
		stash_button.setOnClickListener(onStash);
		messages_button.setOnClickListener(onMessages);

		// The intro's sound checkbox arrives as an extra; insertDragon always stores "0".
		DragonDBAdapter dragondb = new DragonDBAdapter(this);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			if (getIntent().getBooleanExtra("SOUND_ENABLED", false)) {
				dragondb.updateDragon(dragondb.getRowId(c), "sound_enabled", "1");
				OptionsDialog.sound_enabled = true;
			} else {
				OptionsDialog.sound_enabled = dragondb.getSoundEnabled(c) == 1;
			}
		}
		c.close();
		dragondb.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		view.onResume();
		DragonDBAdapter dragondb = new DragonDBAdapter(this);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			continueMusic = false;
			if (dragondb.getSoundEnabled(c) == 1) {
				MusicPlayer.start(context, 1);
			}
			// Feeding changes the affinities, so the colours are read again on every return.
			renderer.updateDragonColors(getDragonColors(context));
			int conversation_number = dragondb.getMainConversationNumber(c);
			if (conversation_number != 0) {
				// Sets the number to 0 afterwards, so each conversation is shown only once.
				startConversation("conversation_main_" + conversation_number, context, new Runnable() {
					public void run() {
						DragonDBAdapter dragondb = new DragonDBAdapter(context);
						dragondb.open();
						Cursor c = dragondb.getAllDragons();
						if (c.moveToFirst()) {
							dragondb.updateDragon(dragondb.getRowId(c), "main_conversation_number", "0");
						}
						c.close();
						dragondb.close();
					}
				});
			}
			String report = dragondb.getErrorLog(c);
			if (!report.equals("none")) {
				offerErrorReport(report, dragondb.getOwner(c), dragondb.getUniqueID(c));
			}
			fetchReply(dragondb.getUniqueID(c));
		}
		c.close();
		dragondb.close();
	}

	/**
	 * The dragon asks whether to send the saved error report to the game's makers. Yes mails it on
	 * a thread, as MessageSenderActivity mails a message; error_log is cleared when Yes is pressed,
	 * so the report is offered once, and saved again if the send fails. No clears it.
	 */
	private void offerErrorReport(final String report, final String player_name, final String unique_id) {
		new AlertDialog.Builder(this).setMessage(R.string.home_error_report)
				.setPositiveButton(R.string.home_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveErrorReport("none", context);
						new Thread() {
							public void run() {
								try {
									GMailSender sender = new GMailSender("sender@mail.example", "YOUR_PASSWORD");
									sender.sendMail(player_name + " " + unique_id + " error report", report, "sender@mail.example", "support@mail.example");
								} catch (Exception e) {
									Log.e("MMD", "The error report was not sent", e);
									saveErrorReport(report, context);
								}
							}
						}.start();
					}
				})
				.setNegativeButton(R.string.home_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveErrorReport("none", context);
					}
				}).show();
	}

	/**
	 * Asks the makers' server for this player's newest reply on a thread. Its address is the system
	 * property dragon.reply.url; when it is unset nothing is asked. A non-empty reply that differs
	 * from the last one is stored as last_personal_message and marked unread, for Messages to show.
	 */
	private void fetchReply(final String unique_id) {
		final String url = System.getProperty("dragon.reply.url");
		if (url == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url + "?id=" + URLEncoder.encode(unique_id, "UTF-8")).openStream();
					String reply;
					try {
						Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
						reply = scanner.hasNext() ? scanner.next().trim() : "";
					} finally {
						in.close();
					}
					DragonDBAdapter dragondb = new DragonDBAdapter(context);
					dragondb.open();
					Cursor c = dragondb.getAllDragons();
					if (c.moveToFirst() && reply.length() > 0 && !reply.equals(dragondb.getLastPersonalMessage(c))) {
						dragondb.updateDragon(dragondb.getRowId(c), "last_personal_message", reply);
						dragondb.updateDragon(dragondb.getRowId(c), "has_unread_personal_message", "true");
					}
					c.close();
					dragondb.close();
				} catch (Exception e) {
					Log.e("MMD", "No reply was fetched", e);
				}
			}
		}.start();
	}

	@Override
	public void onPause() {
		if (!continueMusic) {
			MusicPlayer.pause();
		}
		super.onPause();
		view.onPause();
	}

	@Override
	public void onDestroy() {
		unbindDrawables(findViewById(R.id.mymightydragon_layout));
		super.onDestroy();
		System.gc();
	}

	/**
	 * Called by MainBackgroundRenderer before it opens Status, so the music keeps playing.
	 */
	public void setContinueMusic(boolean continueMusic) {
		this.continueMusic = continueMusic;
	}

	private OnClickListener onTrain = new OnClickListener() {
		public void onClick(View v) {
			continueMusic = true;
			startActivity(new Intent(context, TrainingMenu.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	private OnClickListener onBattle = new OnClickListener() {
		public void onClick(View v) {
			continueMusic = true;
			startActivity(new Intent(context, BattleMenu.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	private OnClickListener onStash = new OnClickListener() {
		public void onClick(View v) {
			continueMusic = true;
			startActivity(new Intent(context, FoodBank.class));
			// FoodBank leaves to the right, so it comes in from the left.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};

	private OnClickListener onMessages = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(context, MessageSenderActivity.class);
			DragonDBAdapter dragondb = new DragonDBAdapter(context);
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			if (c.moveToFirst()) {
				i.putExtra("PLAYER_NAME", dragondb.getOwner(c));
				i.putExtra("DRAGON_NAME", dragondb.getName(c));
				i.putExtra("DRAGON_GENDER", dragondb.getDragonGender(c));
				i.putExtra("UNIQUE_ID", dragondb.getUniqueID(c));
				i.putExtra("UNSENT_MESSAGE", dragondb.getUnsentMessage(c));
				i.putExtra("LAST_MESSAGE", dragondb.getLastPersonalMessage(c));
				i.putExtra("ADVENTURE_PROGRESS", dragondb.getAdventureProgress(c));
				i.putExtra("HAS_SCANNED", dragondb.hasSuccessfullyScannedBarcode(c));
				i.putExtra("HAS_UNREAD", dragondb.hasUnreadPersonalMessage(c));
			}
			c.close();
			dragondb.close();
			continueMusic = true;
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.layout.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case R.id.options:
			showOptions(this);
			break;
		case R.id.about:
			showAbout(this);
			break;
		case R.id.rate:
			showRate(this);
			break;
		case R.id.help:
			new AlertDialog.Builder(this).setTitle(R.string.home_help_title).setMessage(R.string.home_help)
					.setPositiveButton(R.string.home_ok, null).show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Shows the dragon saying one text, as showDragonDialog(String[], ...).
	 */
	public static void showDragonDialog(String text, Context context, double seconds, Runnable run) {
		showDragonDialog(new String[] {text}, context, seconds, run);
	}

	public static void showDragonDialog(String[] pages, Context context, double seconds) {
		showDragonDialog(pages, context, seconds, null);
	}

	/**
	 * Shows the dragon's portrait and the pages one at a time; each tap shows the next page. With
	 * seconds above 0 the dialog also closes by itself after that long, so a game can go on under
	 * a short remark. Once the dialog closes (last page tapped, time up or Back) run is run, if
	 * not null. A dialog already showing is replaced without running its Runnable. Must be called
	 * on the UI thread.
	 */
	public static void showDragonDialog(final String[] pages, Context context, double seconds, final Runnable run) {
		dismissDragonDialog();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dragon_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		setPortrait(dialog, context);

		final TextView text = (TextView)dialog.findViewById(R.id.dragon_dialog_text);
		text.setTypeface(dragontalkfont);
		text.setText(pages[0]);
		dialog.findViewById(R.id.dragon_dialog_layout).setOnClickListener(new OnClickListener() {
			int page = 0;
			public void onClick(View v) {
				page++;
				if (page < pages.length) {
					text.setText(pages[page]);
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (dragon_dialog == dialog) {
					dragon_dialog = null;
				}
				if (run != null) {
					run.run();
				}
			}
		});
		if (seconds > 0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, (long)(seconds * 1000));
		}
		dragon_dialog = dialog;
		dialog.show();
	}

	/**
	 * Puts the dragon's head, tinted with its colours, and its eyes into the speech dialog: the
	 * custom appearance when it is on, otherwise the head the food chose and the default eyes.
	 */
	private static void setPortrait(Dialog dialog, Context context) {
		int head = R.drawable.conversation_image_1;
		int left_eye = R.drawable.conversation_eyes_1l;
		int right_eye = R.drawable.conversation_eyes_1r;
		int[] colors = null;
		DragonDBAdapter dragondb = new DragonDBAdapter(context);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			colors = Dragon.calculateDragonColors(dragondb.getAllElementalAffinity(c));
			if (dragondb.getAppearanceSetting(c) == 1) {
				String items = dragondb.getAppearanceSlotItems(c);
				head = CustomizeAppearanceActivity.getAppearanceItem(items, CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_HEAD).drawableIDs()[0];
				int[] eyes = CustomizeAppearanceActivity.getAppearanceItem(items, CustomizeAppearanceActivity.AppearanceSlot.PORTRAIT_EYES).drawableIDs();
				left_eye = eyes[0];
				right_eye = eyes[1];
			} else {
				int id = context.getResources().getIdentifier("conversation_image_" + dragondb.getDragonHeadImage(c), "drawable", "com.sollerex.dragon");
				if (id != 0) {
					head = id;
				}
			}
		}
		c.close();
		dragondb.close();
		ImageView head_view = (ImageView)dialog.findViewById(R.id.dragon_dialog_head);
		head_view.setImageResource(head);
		if (colors != null) {
			head_view.setColorFilter(Color.argb(255, colors[0], colors[1], colors[2]), PorterDuff.Mode.MULTIPLY);
		}
		((ImageView)dialog.findViewById(R.id.dragon_dialog_left_eye)).setImageResource(left_eye);
		((ImageView)dialog.findViewById(R.id.dragon_dialog_right_eye)).setImageResource(right_eye);
	}

	/**
	 * Closes the speech dialog showing now, if any, without running its Runnable.
	 */
	public static void dismissDragonDialog() {
		if (dragon_dialog != null) {
			dragon_dialog.setOnDismissListener(null);
			if (dragon_dialog.isShowing()) {
				dragon_dialog.dismiss();
			}
			dragon_dialog = null;
		}
	}

	/**
	 * Shows the conversation stored as the string array of that name, then runs run (may be
	 * null). A conversation kept as name_singleArray is shown the same way. When neither array
	 * exists, run is run at once.
	 */
	public static void startConversation(String name, Context context, Runnable run) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "array", "com.sollerex.dragon");
		if (id == 0) {
			id = res.getIdentifier(name + "_singleArray", "array", "com.sollerex.dragon");
		}
		if (id != 0) {
			showDragonDialog(res.getStringArray(id), context, 0, run);
		} else if (run != null) {
			run.run();
		}
	}

	public static void showOptions(Context context) {
		new OptionsDialog(context).show();
	}

	public static void showAbout(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// the version line stays empty
		}
		new AlertDialog.Builder(context).setTitle(R.string.home_about_title)
				.setMessage(context.getString(R.string.home_about, context.getString(R.string.app_name), version))
				.setPositiveButton(R.string.home_ok, null).show();
	}

	/**
	 * Asks the player to rate the game; the button opens the game's store page.
	 */
	public static void showRate(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.home_rate_title).setMessage(R.string.home_rate)
				.setPositiveButton(R.string.home_rate_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
					}
				})
				.setNegativeButton(R.string.home_rate_later, null).show();
	}

	/**
	 * The dragon's colours (red, green, blue, 0 to 255) from the first dragon row's affinities.
	 * Uses its own adapter, so callers may have theirs open.
	 */
	public static int[] getDragonColors(Context context) {
		DragonDBAdapter dragondb = new DragonDBAdapter(context);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		int[] colors = Dragon.calculateDragonColors(dragondb.getAllElementalAffinity(c));
		c.close();
		dragondb.close();
		return colors;
	}

	/**
	 * Frees the drawables under view (which may be null) and empties its view groups, so their
	 * bitmaps can be collected when a screen is destroyed.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup)view).removeAllViews();
		}
	}

	/**
	 * Builds an error report: time, game version, device, the stack trace of t if t is not null,
	 * then text.
	 */
	public static String createErrorReportString(Throwable t, Context context, String text) {
		String report = "Time: " + new Date() + "\n";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			report += "Game version: " + pi.versionCode + "\n";
		} catch (Exception e) {
			// the version line is left out
		}
		report += Build.MANUFACTURER + " - " + Build.MODEL + " - " + Build.PRODUCT + " running Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
		if (t != null) {
			report += Log.getStackTraceString(t) + "\n";
		}
		return report + text;
	}

	/**
	 * Stores the report in the first dragon row's error_log, replacing the one before. Called
	 * from the GL thread and background threads, so it shows nothing.
	 */
	public static synchronized void saveErrorReport(String report, Context context) {
		DragonDBAdapter dragondb = new DragonDBAdapter(context);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		if (c.moveToFirst()) {
			dragondb.updateDragon(dragondb.getRowId(c), "error_log", report);
		}
		c.close();
		dragondb.close();
	}

	/**
	 * Sound and vibration switches, stored on the first dragon row by the listeners.
	 */
	static class OptionsDialog extends Dialog {

		/**
		 * Whether music plays; read by MainBackgroundRenderer to show the music notes.
		 */
		static boolean sound_enabled;
		Context cont;
		CheckBox sound_checkbox, vibration_checkbox;

		OptionsDialog(Context context) {
			super(context);
			cont = context;
			setTitle(R.string.home_options_title);
			setContentView(R.layout.options_dialog);
			sound_checkbox = (CheckBox)findViewById(R.id.options_sound_checkbox);
			vibration_checkbox = (CheckBox)findViewById(R.id.options_vibration_checkbox);
			DragonDBAdapter dragondb = new DragonDBAdapter(context);
			dragondb.open();
			Cursor c = dragondb.getAllDragons();
			if (c.moveToFirst()) {
				sound_checkbox.setChecked(dragondb.getSoundEnabled(c) == 1);
				vibration_checkbox.setChecked(dragondb.getVibrationEnabled(c) == 1);
			}
			c.close();
			dragondb.close();
			sound_checkbox.setOnClickListener(new OptionsDialogSoundListener(this));
			vibration_checkbox.setOnClickListener(new OptionsDialogVibrationListener(this));
			findViewById(R.id.options_close_button).setOnClickListener(new OptionsDialogDismissListener(this));
		}
	}

	/**
	 * Draws MainBackgroundRenderer and hands it the touches: the dragon opens Status, the cave
	 * on the right switches the sound.
	 */
	private class MainSurfaceView extends GLSurfaceView {

		public MainSurfaceView(Context context) {
			super(context);
			// No depth buffer; the renderer draws back to front. Must come before setRenderer.
			setEGLConfigChooser(false);
			renderer = new MainBackgroundRenderer(getResources(), MyMightyDragon.this);
			setRenderer(renderer);
		}

		public boolean onTouchEvent(MotionEvent e) {
			// True keeps the gesture coming; the renderer acts on ACTION_UP.
			renderer.onTouch(e);
			return true;
		}
	}
}
