// Stands in for the device around the app: boots MainActivity in Robolectric and plays the GL thread, a finger,
// the keys, the system prompt and a remote Bluetooth player, from commands (a file named in args[0] /
// -Dhost.commands, or stdin).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.quavatia.babara.block.MainActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.engine.GameDirector;
import app.engine.Label;
import app.engine.OverlayView;
import app.engine.Sprite;
import app.engine.TextLabel;
import app.engine.geom.Point;
import app.engine.geom.Rect;
import app.engine.menu.MenuItemSprite;
import app.view.GameView;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {Host.Adapter.class, Host.Device.class})
public class Host {
    static final int FRAME_MS = 16, SCAN_MS = 12000;
    static final String[] REPORTERS = {"Ads", "Games"}; // the log tags of the stand-ins in stubs/
    static BluetoothServerSocket server;
    static BluetoothSocket socket;

    private final GL10 gl = NullGL.create();
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    private BluetoothDevice remote;
    private ActivityController<MainActivity> controller;
    private Activity activity;
    private GameView surface;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final int[] reported = new int[REPORTERS.length];
    private int toasts;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("host.commands", args[0]);
        }
        new AppListServer().start();
        Result result = new JUnitCore().run(Host.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("host.commands");
        BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file));
        boot();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                System.out.print(exec(line.trim()));
            } catch (Throwable e) {
                e.printStackTrace();
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
    }

    // Starts the app as a user who has granted the Bluetooth permissions, on a device that plays any sound file.
    // Each file lasts a day, so looping music never ends within a session (each end of a looping track would
    // schedule its next playback event twice, doubling the main looper's queue every second).
    public Activity boot() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    // The user leaves the app: the activity is paused, stopped and destroyed (its singletons, windows and links go with it).
    public void quit() {
        controller.pause().stop().destroy();
        ShadowDialog.reset();
        server = null;
        socket = null;
    }

    // One frame: the main looper and the clock advance, then the GL thread's renderer calls.
    public void frame() throws InterruptedException {
        Thread.sleep(2); // lets the app's own threads (sockets, downloads) run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        drain();
        GameView v = find(activity.getWindow().getDecorView(), GameView.class);
        if (v == null || !v.isAttachedToWindow() || v.getWidth() == 0) {
            return;
        }
        GameDirector director = GameDirector.sharedDirector();
        if (v != surface) {
            surface = v;
            director.onSurfaceCreated(gl, null);
            director.onSurfaceChanged(gl, v.getWidth(), v.getHeight());
        }
        director.onDrawFrame(gl);
    }

    public String exec(String line) throws Exception {
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "wait":
                for (int i = Math.round(Float.parseFloat(w[1]) * 1000 / FRAME_MS); i > 0; i--) {
                    frame();
                }
                return "waited " + w[1] + " s\n";
            case "tap":
                return tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            case "back":
                return key(KeyEvent.KEYCODE_BACK, "back");
            case "menu":
                return key(KeyEvent.KEYCODE_MENU, "menu");
            case "press":
                return press(rest);
            case "type":
            case "clear":
                return type(w[0], rest);
            case "allow":
            case "deny":
                return answer(w[0].equals("allow"));
            case "restart":
                quit();
                boot();
                return "restarted\n";
            case "screen":
                return screen();
            case "bt":
                return bt(w, rest.substring(w[1].length()).trim().replace(" ", ""));
            default:
                return "unknown command\n";
        }
    }

    // A finger down and up at screen pixel x,y, each followed by a frame.
    String tap(float x, float y) throws Exception {
        if (topDialog() != null) {
            return "a dialog is on top: use press\n";
        }
        View decor = activity.getWindow().getDecorView();
        int[] o = new int[2];
        decor.getLocationOnScreen(o);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - o[0], y - o[1], 0));
            frame();
        }
        return "tapped " + Math.round(x) + "," + Math.round(y) + "\n";
    }

    String key(int code, String name) throws Exception {
        Dialog d = topDialog();
        long t = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                KeyEvent.FLAG_TRACKING);
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else {
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        }
        frame();
        return name + " pressed\n";
    }

    // Clicks the view showing text (or a list row holding it) in the dialog on top.
    String press(String text) throws Exception {
        Dialog d = topDialog();
        if (d == null) {
            return "no dialog\n";
        }
        View v = findText(d.getWindow().getDecorView(), text);
        for (View c = v; ; c = (View) c.getParent()) {
            if (c == null || !(c.getParent() instanceof View)) {
                return "nothing to press named " + text + "\n";
            }
            if (c.isClickable()) {
                c.performClick();
                break;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int i = list.getPositionForView(c);
                list.performItemClick(c, i, list.getItemIdAtPosition(i));
                break;
            }
        }
        frame();
        return "pressed " + text + "\n";
    }

    // Types text into the focused field (or the first one) of the dialog on top or the screen, or clears it.
    String type(String command, String text) throws Exception {
        Dialog d = topDialog();
        Window win = d != null ? d.getWindow() : activity.getWindow();
        View f = win.getCurrentFocus();
        if (!(f instanceof EditText)) {
            f = find(win.getDecorView(), EditText.class);
        }
        if (f == null) {
            return "no field\n";
        }
        if (command.equals("clear")) {
            ((EditText) f).getText().clear();
        } else {
            ((EditText) f).append(text);
        }
        frame();
        return command.equals("clear") ? "cleared\n" : "typed " + text + "\n";
    }

    // Answers the system prompt the app opened (to make the device discoverable): allowed, or refused.
    String answer(boolean allow) throws Exception {
        Intent asked = null;
        for (IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(i.intent.getAction())) {
                asked = i.intent;
            }
        }
        if (asked == null) {
            return "no prompt\n";
        }
        if (allow) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        }
        shadowOf(activity).receiveResult(asked,
                allow ? asked.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120) : Activity.RESULT_CANCELED, null);
        frame();
        return allow ? "allowed\n" : "denied\n";
    }

    // The dialog on top, or the activity's views and the scene's nodes; then new toasts and started activities.
    String screen() {
        StringBuilder out = new StringBuilder();
        Dialog d = topDialog();
        if (activity.isFinishing()) {
            out.append("activity finished\n");
        }
        if (d != null) {
            out.append("dialog\n");
            views(d.getWindow().getDecorView(), out);
        } else {
            views(activity.getWindow().getDecorView(), out);
            OverlayView root = surface == null ? null : GameDirector.sharedDirector().getRunningScene();
            if (root != null) {
                nodes(root, out);
            }
        }
        AdView banner = find(activity.getWindow().getDecorView(), AdView.class);
        if (banner != null && banner.isShown()) {
            int[] o = new int[2];
            banner.getLocationOnScreen(o);
            out.append("banner at " + o[0] + "," + o[1] + " size " + banner.getWidth() + "x" + banner.getHeight() + "\n");
        }
        for (int t = 0; t < REPORTERS.length; t++) {
            List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag(REPORTERS[t]);
            for (; reported[t] < log.size(); reported[t]++) {
                out.append(REPORTERS[t]).append(' ').append(log.get(reported[t]).msg).append('\n');
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) {
                out.append("music ").append(app.getResources().getResourceEntryName(p.getSourceResId())).append('\n');
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            out.append("toast ").append((Object) ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"))
                    .append('\n');
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append("activity ").append(i.toUri(0)).append(inner == null ? "" : " of " + inner.toUri(0)).append('\n');
        }
        return out.toString();
    }

    void views(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        String n = name(v);
        if (v instanceof EditText || !n.isEmpty()) {
            out.append(v instanceof EditText ? "field " : v.isClickable() ? "button " : inList(v) ? "row "
                    : v instanceof TextView ? "text " : "image ").append(n).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    void nodes(OverlayView n, StringBuilder out) {
        if (!n.getVisible()) {
            return;
        }
        List<OverlayView> kids = n.getChildren();
        if (n instanceof app.widget.Label && !kids.isEmpty()) {
            n = kids.get(kids.size() - 1); // the caption once, not its shadow copy
        }
        String what = what(n);
        if (what != null) {
            out.append(what).append(' ').append(box(n)).append(n.getOpacity() < 255 ? " alpha " + n.getOpacity() : "")
                    .append('\n');
        }
        for (OverlayView c : n.getChildren()) {
            nodes(c, out);
        }
    }

    static String what(OverlayView n) {
        if (n instanceof Label) {
            return "text " + ((Label) n).getString();
        }
        if (n instanceof TextLabel) {
            return "text " + ((TextLabel) n).getString();
        }
        if (n instanceof Sprite) {
            return "image " + ((Sprite) n).getTextureName();
        }
        if (n instanceof MenuItemSprite) {
            MenuItemSprite m = (MenuItemSprite) n;
            String image = what(m.getShownImage());
            return image == null ? null : "button " + image + (m.isEnabled() ? "" : " disabled"); // none: a spacer
        }
        return null;
    }

    // The node's bounding box in screen pixels (origin top left).
    String box(OverlayView n) {
        Rect b = n.getBoundingBox();
        Point a = world(n.getParent(), b.origin.x, b.origin.y);
        Point c = world(n.getParent(), b.origin.x + b.size.width, b.origin.y + b.size.height);
        int[] o = new int[2];
        surface.getLocationOnScreen(o);
        return "at " + Math.round(o[0] + Math.min(a.x, c.x)) + "," + Math.round(o[1] + surface.getHeight() - Math.max(a.y, c.y))
                + " size " + Math.round(Math.abs(c.x - a.x)) + "x" + Math.round(Math.abs(c.y - a.y));
    }

    static Point world(OverlayView parent, float x, float y) {
        return parent == null ? new Point(x, y) : parent.convertToWorldSpace(x, y);
    }

    // The remote Bluetooth player, through Robolectric's Bluetooth shadows.
    String bt(String[] w, String hex) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        String result;
        switch (w[1]) {
            case "on":
            case "off":
                shadow.setEnabled(w[1].equals("on"));
                result = "bluetooth " + w[1];
                break;
            case "pair":
            case "near":
                remote = adapter.getRemoteDevice(w[3]);
                ShadowBluetoothDevice device = shadowOf(remote);
                device.setName(w[2]);
                if (w[1].equals("near")) {
                    ((Adapter) Shadow.extract(adapter)).near.add(remote);
                    result = "in range " + w[2] + " " + w[3];
                    break;
                }
                device.setBondState(BluetoothDevice.BOND_BONDED);
                device.setCreatedBond(true);
                bonded.add(remote);
                shadow.setBondedDevices(bonded);
                result = "paired " + w[2] + " " + w[3];
                break;
            case "accept":
                if (server == null) {
                    return "the game is not listening\n";
                }
                if (remote == null) {
                    remote = adapter.getRemoteDevice("00:11:22:33:44:55");
                }
                socket = ((ShadowBluetoothServerSocket) Shadow.extract(server)).deviceConnected(remote);
                result = "connected " + remote.getAddress();
                break;
            case "send":
                if (socket == null) {
                    return "not connected\n";
                }
                byte[] b = new byte[hex.length() / 2];
                for (int i = 0; i < b.length; i++) {
                    b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                OutputStream out = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
                out.write(b);
                out.flush();
                result = "sent " + b.length + " bytes";
                break;
            case "leave":
                if (socket == null) {
                    return "not connected\n";
                }
                drain();
                ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder().close();
                socket = null;
                result = "the remote player left";
                break;
            case "sent":
                drain();
                StringBuilder s = new StringBuilder();
                for (byte x : sent.toByteArray()) {
                    s.append(String.format("%02x", x));
                }
                sent.reset();
                result = s.length() == 0 ? "nothing written" : "written " + s;
                break;
            default:
                return "unknown bt command\n";
        }
        Thread.sleep(100); // the app's socket threads pick it up
        frame();
        return result + "\n";
    }

    // Keeps what the app writes to the socket (the pipe holds only 1 KB).
    void drain() {
        try {
            InputStream in = socket == null ? null : ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
            for (int n; in != null && (n = in.available()) > 0; ) {
                byte[] b = new byte[n];
                sent.write(b, 0, in.read(b));
            }
        } catch (IOException e) {
            // closed by the app
        }
    }

    static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (name(v).equalsIgnoreCase(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    // A view's text, or an image view's id name.
    static String name(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ImageView && v.getId() != View.NO_ID) {
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                // an id made in code
            }
        }
        return "";
    }

    static boolean inList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView || p instanceof RecyclerView) {
                return true;
            }
        }
        return false;
    }

    // Keeps the server socket the app listens on, for `bt accept`; a scan finds the devices in range (`bt near`)
    // and ends by itself after SCAN_MS, or when cancelled.
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        final Set<BluetoothDevice> near = new LinkedHashSet<>();
        private final Handler radio = new Handler(Looper.getMainLooper());

        @Implementation
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            return server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }

        /**
         * Every device added with `bt near` is broadcast as found at the very start of the scan,
         * unlike a real adapter, which reports devices one by one as it finds them. The automatic
         * end is a main-looper message, so it comes only as frames advance that looper's clock,
         * not with wall time.
         */
        @Implementation
        protected boolean startDiscovery() {
            radio.removeCallbacksAndMessages(null);
            if (!super.startDiscovery()) {
                return false;
            }
            for (BluetoothDevice d : near) {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
            }
            radio.postDelayed(this::cancelDiscovery, SCAN_MS);
            return true;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            radio.removeCallbacksAndMessages(null);
            boolean ended = isDiscovering();
            boolean cancelled = super.cancelDiscovery();
            if (ended) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return cancelled;
        }
    }

    // Keeps the socket the app connects with as a client.
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return socket = super.createRfcommSocketToServiceRecord(uuid);
        }
    }
}
