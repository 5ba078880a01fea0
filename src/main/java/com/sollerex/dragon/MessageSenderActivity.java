/*
 * Lets the player write a message that is emailed together with details about their game and
 * device. onCreate reads the player and dragon state from Intent extras, restores any saved draft,
 * and shows an unread reply in a dragon dialog. Once that dialog's callback runs, the reply is
 * marked read in the database. Sending runs on a worker thread that sends UI updates through a
 * Handler created on the main thread. onDestroy writes the current text back to the database as
 * the draft, and the string "none" serves as the empty value for both the draft and the last
 * message.
 */
package com.sollerex.dragon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MessageSenderActivity extends Activity {

	/**
	 * Kept in a field so onPause can dismiss the dialog if it is still showing.
	 */
	private Dialog faqDialog;

	/**
	 * Filled in onCreate; the FAQ dialog uses it to set its minimum width to half the screen
	 * width.
	 */
	private DisplayMetrics metrics;
	private Context context;
	private TextView message_prompt;
	private EditText body_text;
	private Button send_button,faq_button,repeat_button;
	private Resources resources;
	private BitmapFactory.Options options;
	private LinearLayout background_image_layout;
	private LinearLayout background_layout;

	private Handler handler;
	/**
	 * Only onBackPressed sets this, so onPause keeps the music playing when leaving by the back
	 * button and pauses it in every other case.
	 */
	private boolean continueMusic;

	private String player_name,uniqueID,dragon_name,last_message,unsent_message;
	private int dragon_gender, adventure_progress;
	private boolean has_scanned;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagesenderlayout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		context = this;
		resources = getResources();
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		handler = new Handler();
		player_name = getIntent().getStringExtra("PLAYER_NAME");
		dragon_name = getIntent().getStringExtra("DRAGON_NAME");
		// Defaults to -1 when the extra is absent; the value goes into the email as it is.
		dragon_gender = getIntent().getIntExtra("DRAGON_GENDER", -1);
		uniqueID = getIntent().getStringExtra("UNIQUE_ID");
		unsent_message = getIntent().getStringExtra("UNSENT_MESSAGE");
		last_message = getIntent().getStringExtra("LAST_MESSAGE");
		adventure_progress = getIntent().getIntExtra("ADVENTURE_PROGRESS", -1);
		has_scanned = getIntent().getBooleanExtra("HAS_SCANNED", false);

		message_prompt = (TextView)MessageSenderActivity.this.findViewById(R.id.message_prompt);
		message_prompt.setTypeface(MyMightyDragon.kingthings_foundation_font);


		body_text = (EditText)this.findViewById(R.id.message_body);
		// "none" means no draft was saved; any other text is restored into the editor.
		if (!unsent_message.equals("none"))
			body_text.setText(unsent_message);
		body_text.setTypeface(MyMightyDragon.dragontalkfont);

		send_button = (Button)this.findViewById(R.id.message_send_button);
		repeat_button = (Button)this.findViewById(R.id.message_repeat_button);
		faq_button = (Button)this.findViewById(R.id.message_faq_button);
		faq_button.setTypeface(MyMightyDragon.kingthings_foundation_font);
		faq_button.setTextColor(Color.WHITE);
		faq_button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		faq_button.getBackground().setColorFilter(Color.argb(0xFF, 0x32, 0x96, 0x32), PorterDuff.Mode.MULTIPLY);

		background_image_layout = (LinearLayout)this.findViewById(R.id.message_background);
		background_image_layout.setBackgroundDrawable(new BitmapDrawable(resources,BitmapFactory.decodeResource(resources,R.drawable.equip_background,options)));
		background_layout = (LinearLayout)this.findViewById(R.id.message_background_overlay);
		background_layout.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {(int) 0xC8000000,(int) 0x96007D00}));

		if (last_message.equals("none"))
		{
			// INVISIBLE rather than GONE, so the button still takes up its space and the layout
			// does not shift.
			repeat_button.setVisibility(Button.INVISIBLE);
		}
		
		if(getIntent().getBooleanExtra("HAS_UNREAD", false))
		{
			// The Runnable passed here clears has_unread_personal_message on the first dragon row,
			// so the reply is not shown as unread next time.
			MyMightyDragon.showDragonDialog(last_message, context,0, new Runnable(){

				@Override
				public void run() {
					DragonDBAdapter dragondb = new DragonDBAdapter(context);
					dragondb.open();
					Cursor c = dragondb.getAllDragons();
					c.moveToFirst();
					dragondb.updateDragon(dragondb.getRowId(c), "has_unread_personal_message", "false");
					c.close();
					dragondb.close();

				}	
			});
		}
		
		send_button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				// Empty text is ignored and no thread is started.
				if (body_text.getText().toString().length()>0)
				{
					// The mail is sent off the main thread because Android does not allow network
					// calls on it. All view changes are posted to handler, which runs them on the
					// main thread because it was created in onCreate.
					Thread thread = new Thread()
					{
						public void run()
						{
							try
							{
								String bodyOfMessage = body_text.getText().toString();
								// Stays -1 if the package lookup throws.
								int version = -1;
								try
								{
									PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
									version = pi.versionCode;
								}
								catch(Exception ex)
								{
									// suppress
								}

								try
								{
									handler.post(new Runnable(){

										@Override
										public void run() {
											// Disabling the button and the editor while sending
											// prevents a second send of the same text.
											send_button.setClickable(false);
											body_text.setFocusable(false);

											MyMightyDragon.showDragonDialog(new String[]{"Trying to send your message, please wait...."}, context,0);

										}});

									GMailSender sender = new GMailSender("sender@mail.example", "YOUR_PASSWORD");
									// The subject is the player name and ID. For example, a
									// gender-1 dragon at adventure 3 on version 12 gives a first
									// line of "Dragon: <name> (gender 1) Adventure: 3 Game
									// version:12 Scanned: true", then a device and OS line, then
									// the message.
									sender.sendMail(player_name+" "+uniqueID,"Dragon: " + dragon_name + " (gender " + dragon_gender + ") Adventure: " +adventure_progress+" Game version:"+version+" Scanned: "+ has_scanned+"\n" + Build.MANUFACTURER + " - " + Build.MODEL + " - "+ Build.PRODUCT + " running Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"+bodyOfMessage,"sender@mail.example", "support@mail.example");

									handler.post(new Runnable(){

										@Override
										public void run() {

											MyMightyDragon.showDragonDialog(new String[]{"Message received!"}, context,0);
											// Clearing the text means onDestroy stores "none", so
											// a message that was sent is not restored as a draft.
											body_text.setText(null);

										}});

								}
								catch(final Exception ex)
								{
									// On failure the text is left in place, so the player can
									// retry and onDestroy keeps it as a draft.
									try
									{
										Log.e("MMD",ex.getMessage(), ex);

										handler.post(new Runnable(){

											@Override
											public void run() {

												MyMightyDragon.showDragonDialog(new String[]{"There was a problem sending the message. Can you try again later?"}, context,0);

											}});

									}
									catch(Exception exc)
									{
										exc.printStackTrace();
									}
								}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}

							// Posted after either result dialog, so the controls are always
							// re-enabled, whether the send succeeded or failed. Handler messages
							// run in order, so this runs after the result dialog is shown.
							handler.post(new Runnable(){

								@Override
								public void run() {
									body_text.setFocusable(true);
									// setFocusable(false) also turned off focus in touch mode, so
									// both must be set back.
									body_text.setFocusableInTouchMode(true);
									send_button.setClickable(true);

								}});
						}
					};
					thread.start();

				}

			}
		});
		
		repeat_button.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!last_message.equals("none"))
					MyMightyDragon.showDragonDialog(last_message, context, 0, null);
				else
					MyMightyDragon.showDragonDialog(new String[]{"But I don't have anything to repeat for you!"}, context, 0);
				
			}});
		
		faq_button.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new dialog is built on each click and replaces the one in the field.
				faqDialog = new Dialog(context,R.style.scrollDialog);

				LinearLayout faqLayout = new LinearLayout(context);
				// With a weight sum of 1, the title and the Done button (weight 0) keep their
				// natural height, and the scroll view (weight 1) takes the space left between
				// them.
				faqLayout.setWeightSum(1f);
				faqLayout.setOrientation(LinearLayout.VERTICAL);
				faqLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				faqLayout.setMinimumWidth(metrics.widthPixels/2);
				faqDialog.setContentView(faqLayout);

				TextView title_textview = new TextView(context);
				title_textview.setText("Frequently Asked Questions");
				title_textview.setTypeface(MyMightyDragon.kingthings_foundation_font);
				title_textview.setTextColor(Color.BLACK);
				title_textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				title_textview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0));
				faqLayout.addView(title_textview);

				ScrollView scrollView = new ScrollView(context);
				TextView text_textview = new TextView(context);
				text_textview.setText(R.string.faq);
				text_textview.setTextColor(Color.BLACK);
				scrollView.addView(text_textview);
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
				faqLayout.addView(scrollView);

				Button done_button = new Button(context);
				done_button.setText("Done");
				done_button.setTextColor(Color.WHITE);
				done_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						faqDialog.dismiss();
					}});
				done_button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,0));
				done_button.setBackgroundResource(R.drawable.bronze_button);
				faqLayout.addView(done_button);
				faqDialog.show();
			}
		});


	}

	@Override
	public void onBackPressed(){
		// Set before super.onBackPressed, which leads to onPause, so the music is not paused.
		continueMusic = true;
		super.onBackPressed();
		// Runs after super.onBackPressed so this slide animation replaces the default transition.
		overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_bottom);
		finish();
	}

	public void onPause()
	{
		// Dismissing here stops the dialog's window from outliving the activity.
		if (faqDialog != null && faqDialog.isShowing())
			faqDialog.dismiss();


		if (!continueMusic)
			MusicPlayer.pause();

		super.onPause();
	}
	
	public void onDestroy()
	{
		// Saves the draft to the first row that getAllDragons returns. Empty text is stored as
		// "none", which is the same empty value onCreate checks for.
		DragonDBAdapter dragondb = new DragonDBAdapter(context);
		dragondb.open();
		Cursor c = dragondb.getAllDragons();
		c.moveToFirst();
		if (body_text.getText().toString().length() > 0)
			dragondb.updateDragon(dragondb.getRowId(c), "unsent_message", body_text.getText().toString());
		else
			dragondb.updateDragon(dragondb.getRowId(c), "unsent_message", "none");

		c.close();
		dragondb.close();
		// Releases the drawables under the background layout, including the bitmap decoded in
		// onCreate, before the activity is destroyed.
		MyMightyDragon.unbindDrawables(findViewById(R.id.message_background));
		super.onDestroy();
		System.gc();
	}

}
