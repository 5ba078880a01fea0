package com.sollerex.dragon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth lobby and link. The Robolectric Bluetooth shadows stand in for the radio; the
 * test plays the other phone on the socket's streams, one unit per '\n' as BluetoothService frames
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi")
public class BluetoothTest {

	/** Longest wait for the Bluetooth threads and the battle's frames, in ms of wall time. */
	private static final long TIMEOUT = 20000;

	private final List<Phone> phones = new ArrayList<>();

	@Before
	public void setUp() {
		MultiplayerMenuActivity.mBluetoothService = null;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		DragonDBAdapter dragondb = new DragonDBAdapter(RuntimeEnvironment.getApplication());
		dragondb.open();
		dragondb.insertDragon("Ember", "Host", "0", 1);
		dragondb.close();
	}

	@After
	public void tearDown() throws IOException {
		for (Phone p : phones)
			p.hangUp();
		if (MultiplayerMenuActivity.mBluetoothService != null)
			MultiplayerMenuActivity.mBluetoothService.stop();
	}

	/**
	 * The lobby's action bar has its menu; host creates a game, a phone joins, both swap
	 * profiles and ready up, the battle starts.
	 */
	@Test
	public void hostLobbyStartsBattleWithTheLobbysOptions() throws Exception {
		MultiplayerMenuActivity lobby = hostWithJoiner();
		assertTrue(lobby.getActionBar().isShowing());
		assertEquals(4, HomeTest.barMenu(lobby).size());
		Intent battle = readyUp(lobby, phones.get(0));
		assertEquals(BattleActivity.class.getName(), battle.getComponent().getClassName());
		assertTrue(battle.getBooleanExtra("Bluetooth_Multiplayer", false));
		assertTrue(battle.getBooleanExtra("IsHost", false));
		assertEquals(0, battle.getIntExtra("Multiplayer_Mode", -1));
		assertEquals(0, battle.getIntExtra("Multiplayer_Map", -1));
		assertEquals(0, battle.getIntExtra("Multiplayer_Map_Size", -1));
		assertEquals(1, battle.getIntExtra("Multiplayer_Obstacles", -1));
		assertNotNull(battle.getIntArrayExtra("Multiplayer_Other_Actives"));
		assertEquals(3, battle.getIntArrayExtra("Multiplayer_Other_Textures").length);
	}

	/**
	 * Join: the search lists the game on a phone whose name carries one, passes over a phone named
	 * only with "MMD", and once games are found the join ring starts another search.
	 */
	@Test
	public void joinSearchListsGamesAndCanSearchAgain() {
		Activity menu = Robolectric.buildActivity(BattleMenu.class).setup().get();
		menu.findViewById(R.id.multiplayer_icon).performClick();
		String game = BluetoothAdapter.getDefaultAdapter().getName();
		MultiplayerMenuActivity lobby = Robolectric.buildActivity(MultiplayerMenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		View join = lobby.findViewById(R.id.multiplayer_join_button_ring);
		join.performClick();
		lobby.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		found(lobby, "00:11:22:33:44:01", "Kim's MMD");
		found(lobby, "00:11:22:33:44:02", game);
		lobby.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle(100);
		assertEquals(1, ((ViewGroup) lobby.findViewById(R.id.multiplayer_games_found_layout)).getChildCount());
		assertTrue(join.isClickable());
	}

	private static void found(Activity lobby, String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		lobby.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle(0);
	}

	/**
	 * The host's battle loads through the handshake with the joining phone: player data
	 * (18, confirmed by 19), obstacles (23, as indexes into OBSTACLE), load done (16, confirmed by 17).
	 */
	@Test
	public void bluetoothBattleLoadsOnHostThroughTheHandshake() throws Exception {
		MultiplayerMenuActivity lobby = hostWithJoiner();
		Phone joiner = phones.get(0);
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, readyUp(lobby, joiner)).setup().get();
		SensorManager sensors = (SensorManager)battle.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.81f}).build());

		String[] host = joiner.next("18;").split(";");
		joiner.send("19;");
		String[] obstacles = joiner.next("23;").split(";");
		assertTrue(obstacles.length > 1);
		for (int i = 4; i < obstacles.length; i += 4)
			assertTrue(Integer.parseInt(obstacles[i]) >= 0 && Integer.parseInt(obstacles[i]) < BattleRenderer.OBSTACLE.length);
		host[1] = "-1";
		host[2] = "1";
		joiner.send(String.join(";", host) + ";");
		joiner.next("19;");

		joiner.next("16;");
		joiner.send("17;");
		joiner.send("16;");
		joiner.next("17;");
		waitFor(() -> BattleRenderer.running);
		assertNotNull(BattleRenderer.otherPlayer);
		assertTrue(BattleRenderer.battleCreaturesList.contains(BattleRenderer.otherPlayer));
		assertEquals((obstacles.length - 1) / 4, BattleRenderer.battleObstaclesList.size());
	}

	/** A command split over two reads reaches the handler as one message; units are framed both ways. */
	@Test
	public void splitCommandReachesHandlerWhole() throws Exception {
		final List<String> received = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					received.add((String)msg.obj);
			}
		};
		BluetoothService service = new BluetoothService(handler);
		BluetoothDevice host = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		BluetoothSocket socket = host.createRfcommSocketToServiceRecord(UUID.randomUUID());
		service.connect(host);
		Phone phone = new Phone(socket);
		waitFor(() -> socket.isConnected());

		InputStream in = socket.getInputStream();
		phone.out.write("2;0;1.5;".getBytes());
		waitFor(() -> available(in) == 0);
		idle(100);
		assertTrue(received.isEmpty());
		phone.out.write("2.5;0;100;1;\n16;\n".getBytes());
		waitFor(() -> received.size() == 2);
		assertEquals("2;0;1.5;2.5;0;100;1;", received.get(0));
		assertEquals("16;", received.get(1));

		service.write(new byte[0]);
		service.write("17;".getBytes());
		assertEquals("17;", phone.next(""));
		service.stop();
	}

	/** A link dropped in the lobby shows "Connection lost." and the lobby starts over. */
	@Test
	public void droppedConnectionInLobbyResets() throws Exception {
		MultiplayerMenuActivity lobby = hostWithJoiner();
		Phone joiner = phones.get(0);
		joiner.next("98;");
		joiner.hangUp();
		waitFor(() -> dialogText().equals("Connection lost."));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dragon_dialog_layout).performClick();
		idle(100);
		assertTrue(lobby.isFinishing());
		Intent restart = shadowOf(lobby).getNextStartedActivity();
		assertEquals(MultiplayerMenuActivity.class.getName(), restart.getComponent().getClassName());
	}

	/** A link dropped in a battle and not restored ends the host's battle as disconnected. */
	@Test
	public void unrestoredDropEndsHostsBattle() throws Exception {
		MultiplayerMenuActivity lobby = hostWithJoiner();
		Phone joiner = phones.get(0);
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, readyUp(lobby, joiner)).setup().get();
		ReflectionHelpers.setField(MultiplayerMenuActivity.mBluetoothService, "mReconnectTimeout", 200);
		joiner.hangUp();
		waitFor(() -> dialogText().equals("Wireless connection lost. Sorry...."));
		ShadowDialog.getLatestDialog().findViewById(R.id.dragon_dialog_layout).performClick();
		idle(100);
		assertTrue(battle.isFinishing());
		assertTrue(shadowOf(battle).getResultIntent().getBooleanExtra("disconnected", false));
	}

	/**
	 * In a team game the computer dragons run on the host only, so when the host's dragon
	 * falls first the host tells the joiner's battle to end (27), as Quit does.
	 */
	@Test
	public void hostFallingFirstInTeamGameEndsJoinersBattle() throws Exception {
		MultiplayerMenuActivity lobby = hostWithJoiner();
		Phone joiner = phones.get(0);
		BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, readyUp(lobby, joiner).putExtra("Multiplayer_Mode", 1)).setup().get();
		shadowOf((SensorManager)battle.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.81f}).build());
		String[] host = joiner.next("18;").split(";");
		joiner.send("19;");
		host[1] = "-1";
		host[2] = "0";
		joiner.send(String.join(";", host) + ";");
		joiner.next("16;");
		joiner.send("17;");
		joiner.send("16;");
		waitFor(() -> BattleRenderer.running);
		BattleRenderer.player.damage(1e6f, Element.FIRE);
		assertEquals("27;", joiner.next("27;"));
	}

	/**
	 * Opens the lobby from BattleMenu's Bluetooth button, presses Create Game, grants the
	 * discoverable request, and lets a phone played by the test connect to the listening host.
	 */
	private MultiplayerMenuActivity hostWithJoiner() throws Exception {
		Activity menu = Robolectric.buildActivity(BattleMenu.class, new Intent(RuntimeEnvironment.getApplication(), BattleMenu.class)).setup().get();
		menu.findViewById(R.id.multiplayer_icon).performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertTrue(BluetoothAdapter.getDefaultAdapter().getName().startsWith("Host MMD"));
		MultiplayerMenuActivity lobby = Robolectric.buildActivity(MultiplayerMenuActivity.class, open).setup().get();

		lobby.findViewById(R.id.multiplayer_host_button_ring).performClick();
		Intent discover = shadowOf(lobby).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discover.getAction());
		shadowOf(lobby).receiveResult(discover, 300, null);

		BluetoothServerSocket server = ReflectionHelpers.getField(MultiplayerMenuActivity.mBluetoothService, "mServerSocket");
		assertNotNull(server);
		BluetoothDevice guest = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		new Phone(shadowOf(server).deviceConnected(guest));
		return lobby;
	}

	/**
	 * Swaps profiles with the joiner, picks a few obstacles, and readies both sides. Returns the
	 * intent the lobby starts the battle with.
	 */
	private Intent readyUp(MultiplayerMenuActivity lobby, Phone joiner) throws Exception {
		String profile = joiner.next("96;");
		assertTrue(profile.startsWith("96;Host;Ember;"));
		assertEquals("98;0;0;0;0;", joiner.next("98;"));
		joiner.send(profile.replace("96;Host;Ember;", "96;Guest;Drake;"));
		TextView subscript = lobby.findViewById(R.id.multiplayer_host_button_subscript);
		waitFor(() -> subscript.getText().toString().equals("Guest & Drake"));

		((Spinner)lobby.findViewById(R.id.multiplayer_obstacles_spinner)).setSelection(1);
		assertEquals("98;0;0;0;1;", joiner.next("98;"));
		lobby.findViewById(R.id.multiplayer_start_button).performClick();
		assertEquals("97;true;", joiner.next("97;"));
		joiner.send("97;true;");
		waitFor(() -> shadowOf(lobby).peekNextStartedActivity() != null);
		assertEquals("99;", joiner.next("99;"));
		return shadowOf(lobby).getNextStartedActivity();
	}

	/** The other phone: writes units to the socket's input and collects the units written to it. */
	private class Phone {
		final OutputStream out;
		final BlockingQueue<String> units = new LinkedBlockingQueue<>();

		Phone(BluetoothSocket socket) {
			out = shadowOf(socket).getInputStreamFeeder();
			final InputStream sink = shadowOf(socket).getOutputStreamSink();
			Thread reader = new Thread(() -> {
				ByteArrayOutputStream unit = new ByteArrayOutputStream();
				try {
					for (int b; (b = sink.read()) >= 0; ) {
						if (b != '\n') {
							unit.write(b);
						} else {
							units.add(unit.toString());
							unit.reset();
						}
					}
				} catch (IOException e) {
					// the host closed or the test ended
				}
			});
			reader.setDaemon(true);
			reader.start();
			phones.add(this);
		}

		void send(String unit) throws IOException {
			out.write((unit + "\n").getBytes());
		}

		/** The next unit starting with prefix, skipping others, running the looper meanwhile. */
		String next(String prefix) {
			long end = System.currentTimeMillis() + TIMEOUT;
			while (System.currentTimeMillis() < end) {
				String unit = units.poll();
				if (unit == null) {
					idle(20);
					sleep();
				} else if (unit.startsWith(prefix)) {
					return unit;
				}
			}
			throw new AssertionError("no unit " + prefix);
		}

		void hangUp() throws IOException {
			out.close();
		}
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return "";
		return ((TextView)dialog.findViewById(R.id.dragon_dialog_text)).getText().toString();
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Runs the main looper and waits for the Bluetooth threads until condition holds. */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle(20);
			sleep();
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
