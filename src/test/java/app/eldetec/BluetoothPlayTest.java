/*
 * Robolectric tests of two-player play over Bluetooth. The Host shadows stand in for the adapter
 * and remote device. Text commands such as bt on, pair, send, sent and leave drive the link, and
 * screen dumps show the result. Each test starts on the Bluetooth menu with the adapter on, and
 * join connects to a paired remote. packet builds the exact bytes that are sent and expected. The
 * tests cover refusal paths, hosting, joining and scanning, attacks that turn into ice, the pause,
 * resume, game-over and replay messages, link loss, and the message codec.
 */
package app.eldetec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import app.Ids;
import app.engine.GameDirector;
import app.engine.OverlayView;
import app.game.core.BluetoothCommunicator;
import app.game.core.MessageCodec;
import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {Host.Adapter.class, Host.Device.class})
public class BluetoothPlayTest {
    // ICE is the prefix of a screen-dump line for an ice block; tests append x,y to test a cell.
    static final String ADDR = "AA:BB:CC:DD:EE:01", ICE = "images/block_item_5.png at ";
    final Host h = new Host();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Activity activity;

    String x(String command) throws Exception {
        return h.exec(command);
    }

    static String packet(int type, int value) {
        // Hex for three 32-bit little-endian ints: the type, the value and -1. packet(1, 2) is
        // 0100000002000000ffffffff. This matches the codec's [type, value, -1] triples.
        return String.format("%02x000000%08xffffffff", type, Integer.reverseBytes(value));
    }

    @Before
    public void openBluetoothMenu() throws Exception {
        // After consent, the tap at 160,209 opens the Bluetooth menu; the adapter is switched on
        // for every test.
        activity = h.boot();
        x("wait 6");
        x("press Agree");
        x("wait 1");
        x("tap 160 209");
        x("wait 1");
        x("bt on");
    }

    @After
    public void quit() {
        h.quit();
    }

    void join(String wait) throws Exception {
        // Pairs the remote, opens the join list with 160,209 and connects by pressing its row. The
        // wait sets how far the game has run when a test starts.
        x("bt pair Remote " + ADDR);
        x("tap 160 209");
        x("wait 1");
        x("press Remote");
        x("wait " + wait);
    }

    BluetoothGameScene scene() {
        // Finds the Bluetooth game scene among the running scene's children; null before a game
        // starts.
        for (OverlayView c : GameDirector.sharedDirector().getRunningScene().getChildren()) {
            if (c instanceof BluetoothGameScene) {
                return (BluetoothGameScene) c;
            }
        }
        return null;
    }

    @Test
    public void createGameRefusedWhileOffUnpermittedOrUnnamed() throws Exception {
        // With the adapter off, Create game (160,183) shows an explanation dialog instead of
        // starting.
        x("bt off");
        x("tap 160 183");
        x("wait 1");
        assertTrue(x("screen").contains("text Bluetooth is turned off."));
        x("press OK");
        x("bt on");
        // With the scan permission denied, the tap triggers a runtime permission request, which
        // the test answers by hand.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        x("tap 160 183");
        x("wait 1");
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Result -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED; one denial is enough for the
        // toast.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, 0});
        assertTrue(x("screen").contains("toast Two-player games need the Bluetooth permissions."));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        ((EditText) ShadowDialog.getLatestDialog().findViewById(Ids.nameField)).setText(" ");
        // A blank name made only of a space is refused with a toast.
        x("press Start");
        assertTrue(x("screen").contains("toast Enter a device name."));
    }

    @Test
    public void hostedGameReachesTwoPlayerScene() throws Exception {
        x("tap 160 183");
        x("wait 1");
        x("type 2");
        x("press Start");
        // The adapter is renamed to the name field's text; the assertion shows the default name
        // with the typed 2 after it.
        assertEquals("DefaultBluetoothDeviceName2", adapter.getName());
        assertTrue(x("screen").contains("activity " + new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE).toUri(0)));
        // Refusing discoverability shows no waiting animation; pressing Start again asks once
        // more, and allowing shows it.
        x("deny");
        assertFalse(x("screen").contains("bb_animation_image"));
        x("press Start");
        x("allow");
        assertTrue(x("screen").contains("image bb_animation_image"));
        // The remote connects to the hosted game; three seconds later both WIN and LOSE texts are
        // on screen.
        x("bt accept");
        x("wait 3");
        String s = x("screen");
        assertTrue(s.contains("text WIN") && s.contains("text LOSE"));
    }

    @Test
    public void joinedGameReachesTwoPlayerScene() throws Exception {
        x("bt pair Remote " + ADDR);
        x("tap 160 209");
        x("wait 1");
        assertTrue(x("screen").contains("row Remote\n"));
        // Deleting the row unbonds the device and leaves the placeholder row.
        x("press bb_delete_button");
        assertEquals(BluetoothDevice.BOND_NONE, adapter.getRemoteDevice(ADDR).getBondState());
        assertTrue(x("screen").contains("row No paired devices\n"));
        x("bt near Remote " + ADDR);
        x("press Scan");
        View scan = ShadowDialog.getLatestDialog().findViewById(Ids.scanButton);
        // Clicking scan twice in a row must still end with one finished scan that lists the nearby
        // remote within 12 seconds.
        scan.performClick();
        scan.performClick();
        x("wait 12");
        String s = x("screen");
        assertTrue(s.contains("text Scan finished\n") && s.contains("row Remote\n"));
        x("press Remote");
        x("wait 3");
        s = x("screen");
        assertTrue(s.contains("text WIN") && s.contains("text LOSE"));
        // After the game starts, no device-found receiver may stay registered.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver.getClass().getName().contains("DeviceFoundReceiver"));
        }
    }

    @Test
    public void attackLandsAsIceInItsColumnQueuedWhileNoBlockFalls() throws Exception {
        join("0.5");
        // The column-0 attack is sent half a second after joining, and no ice appears yet.
        x("bt send " + packet(1, 0));
        assertFalse(x("screen").contains(ICE));
        x("wait 2.5");
        // Once blocks fall, the column-2 attack shows at once as ice at 175,398, while 115,398
        // stays empty until the tap at 160,450.
        x("bt send " + packet(1, 2));
        String s = x("screen");
        assertTrue(s.contains(ICE + "175,398") && !s.contains(ICE + "115,398"));
        x("tap 160 450");
        assertTrue(x("screen").contains(ICE + "115,398"));
        // Drains what was written before, so the loop sees only the attack this player sends.
        x("bt sent");
        String sent = "nothing written\n";
        int column = -1;
        for (int i = 0; i < 25 && sent.equals("nothing written\n"); i++) {
            GameBlock block = scene().currentBlock;
            if (block != null) {
                // The player's block column is blockType % 3, and the tap x is 96+64*column:
                // column 1 gives 160. Up to 25 drops, 0.6 s apart, until a packet is written.
                column = block.blockType % 3;
                x("tap " + (96 + 64 * column) + " 450");
            }
            x("wait 0.6");
            sent = x("bt sent");
        }
        // The packet sent carries the column of the last block that was tapped.
        assertEquals("written " + packet(1, column) + "\n", sent);
    }

    @Test
    public void replayAfterWinDropsAttacksQueuedInTheWonRound() throws Exception {
        join("0.5");
        // Sends an attack, game over and play again in one send; the expected outcome is that the
        // replayed round shows no ice.
        x("bt send " + packet(1, 0) + packet(2, -1) + packet(3, -1));
        x("wait 2.5");
        x("tap 160 450");
        assertFalse(x("screen").contains(ICE));
    }

    @Test
    public void gameOverReplayPauseAndResumeExchanged() throws Exception {
        join("3");
        x("bt send " + packet(4, -1));
        assertTrue(x("screen").contains("label_paused"));
        x("bt send " + packet(5, -1));
        assertFalse(x("screen").contains("label_paused"));
        // Pause and resume from the remote are not echoed back.
        assertEquals("nothing written\n", x("bt sent"));
        // The local pause button sends type 4, and back sends type 5.
        x("tap 80 415");
        assertEquals("written " + packet(4, -1) + "\n", x("bt sent"));
        x("back");
        assertEquals("written " + packet(5, -1) + "\n", x("bt sent"));
        x("tap 96 450");
        StringBuilder column1 = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            column1.append(packet(1, 1));
        }
        // Twelve column-1 attacks in one send end the local round: the loss label shows, with
        // counts 1 and 0 at the two score positions, and a game-over packet is written.
        x("bt send " + column1);
        x("wait 2");
        String s = x("screen");
        assertTrue(s.contains("label_you_lose") && s.contains("text 1 at 92,120") && s.contains("text 0 at 92,66"));
        assertEquals("written " + packet(2, -1) + "\n", x("bt sent"));
        x("bt send " + packet(2, -1));
        x("wait 1");
        s = x("screen");
        // Splitting with limit -1 keeps trailing empties, so the piece count minus one is the
        // number of occurrences, which must be exactly 1.
        assertEquals(s, 1, s.split("label_you_win", -1).length - 1);
        // Replay at 160,237 clears the loss and sends type 3; the remote's next game over then
        // shows a win and raises the count at 92,66 to 2.
        x("tap 160 237");
        x("wait 1");
        assertFalse(x("screen").contains("label_you_lose"));
        assertEquals("written " + packet(3, -1) + "\n", x("bt sent"));
        x("wait 2");
        x("bt send " + packet(2, -1));
        x("wait 1");
        s = x("screen");
        assertTrue(s.contains("label_you_win") && s.contains("text 2 at 92,66"));
        x("bt send " + packet(3, -1));
        x("wait 1");
        assertFalse(x("screen").contains("label_you_win"));
    }

    @Test
    public void linkLossReturnsToBluetoothMenu() throws Exception {
        join("3");
        // When the remote leaves, the player is sent back to the Bluetooth menu with a toast, and
        // the game texts are gone.
        x("bt leave");
        x("wait 1");
        String s = x("screen");
        assertTrue(s.contains("toast The connection was lost.") && s.contains("button_create_game"));
        assertFalse(s.contains("text WIN"));
    }

    @Test
    public void codecRoundTripAndShortPacketsDropped() throws Exception {
        // Sending before any link exists must not throw.
        new BluetoothCommunicator(activity).sendAttack(1);
        MessageCodec codec = new MessageCodec();
        // 258 needs two bytes, so the round trip also checks byte order; every message parses back
        // to its type, its value (or -1) and -1.
        assertEquals("[1, 258, -1][2, -1, -1][3, -1, -1][4, -1, -1][5, -1, -1]",
                Arrays.toString(codec.parse(codec.makeAttackMessage(258))) + Arrays.toString(codec.parse(codec.makeGameOverMessage()))
                + Arrays.toString(codec.parse(codec.makePlayAgainMessage())) + Arrays.toString(codec.parse(codec.makePauseMessage()))
                + Arrays.toString(codec.parse(codec.makeResumeMessage())));
        join("3");
        List<String> heard = new ArrayList<>();
        BluetoothCommunicator communicator = new BluetoothCommunicator(activity);
        communicator.setOnBluetoothCommunicatorEventListener(new BluetoothCommunicator.BluetoothCommunicatorListener() {
            public void onBluetoothCommunicatorAttack(int count, int row) { heard.add("attack " + count + " " + row); }
            public void onBluetoothCommunicatorGameOver() { heard.add("over"); }
            public void onBluetoothCommunicatorReplay() { heard.add("replay"); }
            public void onBluetoothCommunicatorPause() { heard.add("pause"); }
            public void onBluetoothCommunicatorResume() { heard.add("resume"); }
            public void onBluetoothCommunicatorExit() { heard.add("exit"); }
        });
        // Built with what 4 and arg1 11 around a pause packet, one less than the 12 packet bytes;
        // the expected list holds no pause.
        communicator.handleMessage(Message.obtain(null, 4, 11, -1, codec.makePauseMessage()));
        x("bt send " + packet(1, 2) + packet(3, -1));
        // The remote's attack and replay reach this listener too, as attack with 2 and 18, then
        // replay.
        assertEquals("[attack 2 18, replay]", heard.toString());
    }
}
