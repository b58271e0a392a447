/*
 * Singleton RFCOMM link that either listens (start) or dials (connect). Each attempt runs one
 * daemon worker thread that opens the socket, publishes it, then reads fixed-size packets until
 * the link fails. Fields are guarded by the instance lock. Before publishing, a worker checks that
 * it is still the current worker, so after a stop or a newer attempt the old thread closes its
 * socket and stays silent. Events reach the app only as Handler messages.
 */
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

// The app's one RFCOMM link: listens for or opens a connection, reads fixed-size packets and writes them; events go to the handler.
public class BluetoothConnection {
    // States: 0 idle, 1 listening, 2 connecting, 3 connected. Handler messages: what 1 state change (arg1 state),
    // 3 failure (arg1 1 no socket, 2 connection failed or lost), 4 bytes read (obj, arg1 length), 5 bytes written.
    private static BluetoothConnection instance;
    /**
     * Static and shared; setConfig must run before start or connect, because both read these
     * values.
     */
    private static UUID uuid;
    private static String serviceName;
    /**
     * Packet size in bytes: each read message carries exactly this many bytes, and a change
     * applies only to workers started after it.
     */
    private static int readBufferSize = 1024;

    private final BluetoothAdapter adapter;
    private Handler handler;
    private int state;
    private Thread worker;
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    private OutputStream output;

    private BluetoothConnection(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public static synchronized BluetoothConnection getInstance(Context context) {
        if (instance == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // A device without Bluetooth gets a null adapter. The availability checks then report
            // false, and start or connect report failure code 1 through the caught
            // NullPointerException.
            instance = new BluetoothConnection(manager != null ? manager.getAdapter() : null);
        }
        return instance;
    }

    public static synchronized void purgeInstance() {
        if (instance != null) {
            instance.setHandler(null);
            instance.stop();
            instance = null;
        }
    }

    public static void setConfig(String uuidString, String name) {
        // A malformed string throws IllegalArgumentException before either field changes, so the
        // previous config stays.
        uuid = UUID.fromString(uuidString);
        serviceName = name;
    }

    public static void setReadBufferSize(int size) {
        readBufferSize = size;
    }

    public boolean isBluetoothAvailable() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isDiscoverable() {
        return adapter != null && adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    public boolean setDeviceName(String name) {
        return adapter != null && adapter.setName(name);
    }

    public String getDeviceName() {
        return adapter != null ? adapter.getName() : null;
    }

    public void startDiscoverableActivity(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    public boolean isConnected() {
        return getState() == 3;
    }

    // Listens for one incoming connection
    public synchronized void start() {
        // Tears down any previous link or attempt first, so there is at most one worker.
        stop();
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(serviceName, uuid);
        } catch (IOException | RuntimeException e) {
            fail(1);
            return;
        }
        // The method reference binds this serverSocket now, so the worker still accepts on it
        // after the field is cleared; the state stays 1 until a device connects.
        run(serverSocket::accept, 1);
    }

    // Connects out to the device with the given address
    public synchronized void connect(String address) {
        stop();
        BluetoothSocket created;
        try {
            created = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(uuid);
        } catch (IOException | RuntimeException e) {
            fail(1);
            return;
        }
        // Stored before the worker starts, so stop can close it and end a blocking connect.
        socket = created;
        run(() -> {
            created.connect();
            return created;
        }, 2);
    }

    public synchronized void stop() {
        // close runs first, so the idle state is reported only after the link is gone.
        close();
        setState(0);
    }

    public void write(byte[] data) {
        OutputStream out;
        Thread current;
        // Only the stream and worker are read under the lock; the blocking write happens outside
        // it, so stop and getState aren't held up.
        synchronized (this) {
            out = output;
            current = worker;
        }
        // When not connected, nothing is written and no error is reported.
        if (out != null) {
            try {
                out.write(data);
                out.flush();
                send(5, data.length, data);
            } catch (IOException e) {
                // The loss is reported only if that worker is still current, so a write that fails
                // after stop stays silent.
                lost(current);
            }
        }
    }

    private interface Opener {
        BluetoothSocket open() throws IOException;
    }

    // One thread per link: it opens the socket, then reads packets of the read-buffer size until the link ends
    private void run(Opener opener, int startState) {
        worker = new Thread(() -> {
            Thread self = Thread.currentThread();
            try {
                BluetoothSocket connected = opener.open();
                InputStream in = connected.getInputStream();
                // Returns false if this worker was replaced while opening; the socket has then
                // already been closed.
                if (!connected(self, connected, connected.getOutputStream())) {
                    return;
                }
                byte[] buffer = new byte[readBufferSize];
                while (true) {
                    int length = 0;
                    // Reads until the buffer is full, so packets are exactly readBufferSize bytes
                    // even if the stream delivers them in pieces: 1024 bytes arriving as 600 and
                    // 424 yield one message.
                    while (length < buffer.length) {
                        int count = in.read(buffer, length, buffer.length - length);
                        if (count < 0) {
                            throw new IOException("closed by the remote device");
                        }
                        length += count;
                    }
                    // Cloned because the same buffer is refilled for the next packet while the
                    // handler may still be reading this one.
                    send(4, length, buffer.clone());
                }
            } catch (IOException e) {
                // Also reached when stop closes the socket, but lost ignores that case because
                // worker no longer matches.
                lost(self);
            }
        }, "BluetoothConnection");
        worker.setDaemon(true);
        // Set before the thread starts, so the state message comes before anything the worker
        // sends.
        setState(startState);
        worker.start();
    }

    private synchronized boolean connected(Thread self, BluetoothSocket connected, OutputStream out) {
        if (worker != self) {
            closeQuietly(connected);
            return false;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        socket = connected;
        output = out;
        setState(3);
        return true;
    }

    // A failure on the current link (not one ended by stop) closes it and reports code 2
    private synchronized void lost(Thread self) {
        if (self != null && worker == self) {
            close();
            setState(0);
            fail(2);
        }
    }

    private void close() {
        // Clearing worker first makes the old thread see itself as replaced in connected and lost.
        Thread thread = worker;
        worker = null;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        closeQuietly(socket);
        socket = null;
        output = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static void closeQuietly(BluetoothSocket closing) {
        if (closing != null) {
            try {
                closing.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void setState(int newState) {
        // Only real changes are announced, so repeated stop calls send a single idle message.
        if (state != newState) {
            state = newState;
            send(1, newState, null);
        }
    }

    private void fail(int code) {
        send(3, code, null);
    }

    private void send(int what, int arg1, Object obj) {
        Handler target;
        synchronized (this) {
            target = handler;
        }
        if (target != null) {
            target.obtainMessage(what, arg1, -1, obj).sendToTarget();
        }
    }
}
