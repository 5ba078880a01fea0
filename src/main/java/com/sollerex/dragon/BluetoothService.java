package com.sollerex.dragon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Holds the one Bluetooth RFCOMM link of a multiplayer game. The host listens, the joiner connects,
 * and both then exchange ';'-separated command strings. Every write is sent as one unit closed by
 * END, and the reading thread hands each whole unit to the current Handler, so a command split
 * over two reads still arrives in one message.
 * Handler messages: what 0 = state change (arg1 = new state, 3 = connected), 1 = received String
 * (obj), 3 = connection lost, 4 = connection attempt failed.
 */
public class BluetoothService {

	private static final String TAG = "BluetoothService";
	private static final String SERVICE_NAME = "DragonBattle";
	private static final UUID APP_UUID = UUID.fromString("39091de8-410d-47ac-aede-470fa3b6cbb1");
	/** Closes each written unit on the wire; never part of a command string. */
	private static final byte END = '\n';

	public static final int STATE_NONE = 0, STATE_LISTEN = 1, STATE_CONNECTING = 2, STATE_CONNECTED = 3;
	public static final int MESSAGE_STATE_CHANGE = 0, MESSAGE_READ = 1, MESSAGE_CONNECTION_LOST = 3, MESSAGE_CONNECTION_FAILED = 4;

	private final BluetoothAdapter mAdapter;
	private volatile Handler mHandler;
	private BluetoothServerSocket mServerSocket;
	private BluetoothSocket mSocket;
	private OutputStream mOutStream;
	private BluetoothDevice mLastDevice;
	/**
	 * How long the host listens for a reconnect, in ms: about as long as the joining phone's eleven
	 * connect tries take, each ending after the radio's page timeout of about 5 s.
	 */
	private int mReconnectTimeout = 60000;

	public BluetoothService(Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	/** All later messages go to this Handler. */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private void send(int what, int arg1, Object obj) {
		mHandler.obtainMessage(what, arg1, -1, obj).sendToTarget();
	}

	/** Host: accepts one incoming connection on the app's service record. */
	public synchronized void startListening() {
		listen(-1);
	}

	/** As startListening(); a timeout other than -1 gives up after that many ms as a failed listen. */
	private synchronized void listen(final int timeout) {
		stop();
		final BluetoothServerSocket server;
		try {
			server = mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, APP_UUID);
		} catch (IOException e) {
			Log.e(TAG, "listen failed", e);
			send(MESSAGE_CONNECTION_FAILED, 0, null);
			return;
		}
		mServerSocket = server;
		send(MESSAGE_STATE_CHANGE, STATE_LISTEN, null);
		new Thread() {
			@Override
			public void run() {
				try {
					BluetoothSocket socket = server.accept(timeout);
					synchronized (BluetoothService.this) {
						if (mServerSocket != server) {
							socket.close();
							return;
						}
						server.close();
						mServerSocket = null;
						connected(socket, socket.getRemoteDevice());
					}
				} catch (IOException e) {
					failed(server, null);
				}
			}
		}.start();
	}

	/** Joiner: connects to the host's service record on the given device. */
	public synchronized void connect(BluetoothDevice device) {
		stop();
		mLastDevice = device;
		final BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(APP_UUID);
		} catch (IOException e) {
			Log.e(TAG, "socket create failed", e);
			send(MESSAGE_CONNECTION_FAILED, 0, null);
			return;
		}
		mSocket = socket;
		send(MESSAGE_STATE_CHANGE, STATE_CONNECTING, null);
		new Thread() {
			@Override
			public void run() {
				try {
					socket.connect();
					synchronized (BluetoothService.this) {
						if (mSocket == socket) connected(socket, mLastDevice);
					}
				} catch (IOException e) {
					failed(null, socket);
				}
			}
		}.start();
	}

	/** Reports a failed listen or connect unless stop() or a newer attempt already replaced it. */
	private synchronized void failed(BluetoothServerSocket server, BluetoothSocket socket) {
		if ((server != null && mServerSocket == server) || (socket != null && mSocket == socket)) {
			stop();
			send(MESSAGE_CONNECTION_FAILED, 0, null);
		}
	}

	private void connected(final BluetoothSocket socket, BluetoothDevice device) throws IOException {
		mSocket = socket;
		mLastDevice = device;
		mOutStream = socket.getOutputStream();
		final InputStream in = socket.getInputStream();
		send(MESSAGE_STATE_CHANGE, STATE_CONNECTED, null);
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream pending = new ByteArrayOutputStream();
				try {
					while (true) {
						int length = in.read(buffer);
						if (length < 0) throw new IOException("end of stream");
						for (int i = 0; i < length; i++) {
							if (buffer[i] != END) {
								pending.write(buffer[i]);
							} else if (pending.size() > 0) {
								send(MESSAGE_READ, 0, pending.toString());
								pending.reset();
							}
						}
					}
				} catch (IOException e) {
					synchronized (BluetoothService.this) {
						if (mSocket == socket) {
							BluetoothService.this.stop();
							send(MESSAGE_CONNECTION_LOST, 0, null);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Sends one unit of commands. Safe from the GL and UI threads; empty arrays and writes while
	 * not connected are dropped. A failed write is left to the reading thread to report.
	 */
	public void write(byte[] out) {
		if (out.length == 0) return;
		OutputStream stream;
		synchronized (this) {
			stream = mOutStream;
		}
		if (stream == null) return;
		byte[] unit = new byte[out.length + 1];
		System.arraycopy(out, 0, unit, 0, out.length);
		unit[out.length] = END;
		synchronized (stream) {
			try {
				stream.write(unit);
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}
	}

	/** Closes the server socket and the link; their threads end without reporting. */
	public synchronized void stop() {
		try {
			if (mServerSocket != null) mServerSocket.close();
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		mServerSocket = null;
		mSocket = null;
		mOutStream = null;
	}

	/**
	 * After a drop the host listens again, for at most mReconnectTimeout, and the joiner connects to
	 * the device it last had.
	 */
	public void reconnectToLastConnectedDevice(boolean isHost) {
		if (isHost) {
			listen(mReconnectTimeout);
		} else {
			connect(mLastDevice);
		}
	}
}
