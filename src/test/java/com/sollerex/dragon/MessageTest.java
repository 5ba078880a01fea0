package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message screen, opened with the home screen's Messages button: sending a message to a local
 * SMTP server (the mail server is a setting, see GMailSender), the failure path, the kept draft,
 * the last reply and the FAQ; from the home screen, the saved error report and the makers' reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MessageTest {

	private static final String RECEIVED = "Message received!";
	private static final String PROBLEM = "There was a problem sending the message. Can you try again later?";

	private Context context;
	private long row;
	private GreenMail server;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		row = dragondb.insertDragon("Drake", "Player", "0", 1);
		// The home screen's first talk is over, so it shows no dialog of its own.
		dragondb.updateDragon(row, "main_conversation_number", "0");
		dragondb.close();
		System.setProperty("dragon.smtp.host", "127.0.0.1");
		System.setProperty("dragon.smtp.ssl", "false");
	}

	@After
	public void tearDown() {
		// The speech dialog is kept in a static field, which outlives the test's main looper.
		MyMightyDragon.dismissDragonDialog();
		if (server != null)
			server.stop();
		System.clearProperty("dragon.smtp.host");
		System.clearProperty("dragon.smtp.port");
		System.clearProperty("dragon.smtp.ssl");
		System.clearProperty("dragon.reply.url");
	}

	@Test
	public void typedMessageIsMailedWithPlayerAndId() throws Exception {
		startMailServer();
		MessageSenderActivity screen = openMessages().get();
		EditText body = (EditText)screen.findViewById(R.id.message_body);
		body.setText("My dragon eats too much");

		screen.findViewById(R.id.message_send_button).performClick();
		waitFor(() -> RECEIVED.equals(dialogText()));

		MimeMessage[] mails = server.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Player " + read("unique_id"), mails[0].getSubject());
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("My dragon eats too much"));
		assertEquals("", body.getText().toString());
	}

	@Test
	public void failedSendShowsProblemAndKeepsText() throws Exception {
		ServerSocket free = new ServerSocket(0);
		System.setProperty("dragon.smtp.port", String.valueOf(free.getLocalPort()));
		free.close();
		MessageSenderActivity screen = openMessages().get();
		EditText body = (EditText)screen.findViewById(R.id.message_body);
		body.setText("Hello?");

		View send = screen.findViewById(R.id.message_send_button);
		send.performClick();
		// The button is blocked while sending and freed after the result.
		waitFor(() -> PROBLEM.equals(dialogText()) && send.isClickable());

		assertEquals("Hello?", body.getText().toString());
		assertTrue(body.isFocusableInTouchMode());
	}

	@Test
	public void unsentTextIsKeptForNextVisit() {
		ActivityController<MessageSenderActivity> screen = openMessages();
		((EditText)screen.get().findViewById(R.id.message_body)).setText("Half a thought");
		leave(screen);
		assertEquals("Half a thought", read("unsent_message"));

		screen = openMessages();
		EditText body = (EditText)screen.get().findViewById(R.id.message_body);
		assertEquals("Half a thought", body.getText().toString());
		body.setText("");
		leave(screen);
		assertEquals("none", read("unsent_message"));
		assertEquals("", ((EditText)openMessages().get().findViewById(R.id.message_body)).getText().toString());
	}

	@Test
	public void lastReplyIsShownAgainAndFaqOpens() {
		assertEquals(View.INVISIBLE, openMessages().get().findViewById(R.id.message_repeat_button).getVisibility());

		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		dragondb.updateDragon(row, "last_personal_message", "Thanks, we fixed it.");
		dragondb.updateDragon(row, "has_unread_personal_message", "true");
		dragondb.close();
		MessageSenderActivity screen = openMessages().get();
		// An unread reply is shown on opening; closing it marks it read.
		assertEquals("Thanks, we fixed it.", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dragon_dialog_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", read("has_unread_personal_message"));

		screen.findViewById(R.id.message_repeat_button).performClick();
		assertEquals("Thanks, we fixed it.", dialogText());

		screen.findViewById(R.id.message_faq_button).performClick();
		Dialog faq = ShadowDialog.getLatestDialog();
		assertTrue(faq.isShowing());
		assertTrue(hasText(faq.getWindow().getDecorView(), context.getString(R.string.faq)));
	}

	@Test
	public void savedErrorReportIsOfferedAndMailed() throws Exception {
		startMailServer();
		MyMightyDragon.saveErrorReport("Loading error in scenario 7", context);
		Robolectric.buildActivity(MyMightyDragon.class).setup();

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.home_error_report), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.getReceivedMessages().length > 0);
		assertEquals("none", read("error_log"));
		MimeMessage[] mails = server.getReceivedMessages();
		assertEquals("Player " + read("unique_id") + " error report", mails[0].getSubject());
		assertEquals("Loading error in scenario 7", GreenMailUtil.getBody(mails[0]));
	}

	/**
	 * A mail server that takes the connection and holds it stands in for a slow one. The
	 * home screen resumed while the report is on its way does not offer it again; once the server
	 * closes and the send fails, the report is saved and offered again.
	 */
	@Test
	public void errorReportIsOfferedOnceAndAgainAfterFailedSend() throws Exception {
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("dragon.smtp.port", String.valueOf(slow.getLocalPort()));
		MyMightyDragon.saveErrorReport("Loading error in scenario 7", context);
		ActivityController<MyMightyDragon> home = Robolectric.buildActivity(MyMightyDragon.class).setup();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		slow.setSoTimeout(10000);
		Socket held = slow.accept();
		home.pause().resume();
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());

		held.close();
		slow.close();
		waitFor(() -> "Loading error in scenario 7".equals(read("error_log")));
		home.pause().resume();
		assertNotSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void replyFromTheMakersServerIsShownInMessages() throws Exception {
		HttpServer replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String query = "id=" + read("unique_id");
		replies.createContext("/reply", exchange -> {
			byte[] body = "We fixed the fire bug.\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(query.equals(exchange.getRequestURI().getQuery()) ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		replies.start();
		System.setProperty("dragon.reply.url", "http://127.0.0.1:" + replies.getAddress().getPort() + "/reply");
		try {
			Robolectric.buildActivity(MyMightyDragon.class).setup();
			waitFor(() -> "true".equals(read("has_unread_personal_message")));
			MessageSenderActivity screen = openMessages().get();
			assertEquals("We fixed the fire bug.", dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.dragon_dialog_layout).performClick();
			screen.findViewById(R.id.message_repeat_button).performClick();
			assertEquals("We fixed the fire bug.", dialogText());
		} finally {
			replies.stop(0);
		}
	}

	/** Starts a local SMTP server and points GMailSender at it. */
	private void startMailServer() {
		// Takes any login, as the real server takes the game's own account.
		server = new GreenMail(ServerSetup.SMTP.createCopy("127.0.0.1").dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		server.start();
		System.setProperty("dragon.smtp.port", String.valueOf(server.getSmtp().getPort()));
	}

	/**
	 * Opens the home screen, presses Messages and starts the screen it asked for, as the system
	 * would; the home screen is paused and stopped meanwhile.
	 */
	private ActivityController<MessageSenderActivity> openMessages() {
		ActivityController<MyMightyDragon> home = Robolectric.buildActivity(MyMightyDragon.class).setup();
		home.get().findViewById(R.id.mymightydragon_messages_button).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop();
		return Robolectric.buildActivity(MessageSenderActivity.class, intent).setup();
	}

	/**
	 * Leaves the screen with Back, which finishes it, and destroys it.
	 */
	private static void leave(ActivityController<MessageSenderActivity> screen) {
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
	}

	private String read(String column) {
		DragonDBAdapter dragondb = new DragonDBAdapter(context).open();
		Cursor c = dragondb.getDragon(row);
		String value = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		dragondb.close();
		return value;
	}

	/**
	 * Runs the main looper until done holds, at most 10 seconds; the send runs on a worker thread
	 * that posts its steps there.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("dialog shows " + dialogText());
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dragon_dialog_text) == null)
			return null;
		return ((TextView)dialog.findViewById(R.id.dragon_dialog_text)).getText().toString();
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView)view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				if (hasText(((ViewGroup)view).getChildAt(i), text))
					return true;
		return false;
	}
}
