package app.game.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import bluetooth.BluetoothConnection;

import app.StringIds;
import app.engine.GameDirector;

/**
 * Bluetooth communicator
 */
public class BluetoothCommunicator extends Handler {

    /**
     * Bluetooth communication event listener
     */
    public interface BluetoothCommunicatorListener {

        /**
         * Listener method called on every attack request reception
         *
         * @param column    Column the attack block lands in
         * @param blockType Type of the attack block
         */
        void onBluetoothCommunicatorAttack(int column, int blockType);

        /**
         * Listener method called when the game is over (the opponent is defeated)
         */
        void onBluetoothCommunicatorGameOver();

        /**
         * Listener method called when player decides to play again in repeat mode (i.e. the opponent wants to play again)
         */
        void onBluetoothCommunicatorReplay();

        /**
         * Listener method called when the game is paused by the opponent
         */
        void onBluetoothCommunicatorPause();

        /**
         * Listener method called when the game is restored from the paused state by the opponent
         */
        void onBluetoothCommunicatorResume();

        /**
         * Listener method called when the Bluetooth connection fails
         */
        void onBluetoothCommunicatorExit();

    }

    private final BluetoothConnection connection;

    private MessageCodec codec = null;

    private BluetoothCommunicatorListener listener = null;

    /**
     * Bluetooth communicator constructor
     *
     * @param context Context
     */
    public BluetoothCommunicator(Context context) {
        // Bound to the main looper, so listener callbacks and toasts always run on the UI thread,
        // whatever thread the connection posts from.
        super(Looper.getMainLooper());
        connection = BluetoothConnection.getInstance(context);
        // The codec exists only if the link was up at construction, and without it the send
        // methods write nothing; registering as handler routes the connection's messages into
        // handleMessage.
        if (connection.isConnected()) {
            codec = new MessageCodec();
            connection.setHandler(this);
        }
    }

    /**
     * Packets shorter than 12 bytes are dropped, as are packets arriving before a listener is set;
     * unknown type codes fall through the switch and are ignored.
     */
    private void onPacketReceived(byte[] packet, int size) {
        // a full packet is 12 bytes
        if (size < 12 || listener == null)
            return;
        // The array returned is the codec's own reused field, so its contents hold only until the
        // next parse.
        int[] data = codec.parse(packet);
        if (data == null)
            return;
        // data[0] is the message type, data[1] its value
        switch (data[0]) {
            case 1: // attack
                // Incoming attacks always bring an ice block (type 18); the column is the value the
                // sender passed to makeAttackMessage.
                listener.onBluetoothCommunicatorAttack(data[1], 18);
                break;
            case 2: // game over
                listener.onBluetoothCommunicatorGameOver();
                break;
            case 3: // play again
                listener.onBluetoothCommunicatorReplay();
                break;
            case 4: // pause
                listener.onBluetoothCommunicatorPause();
                break;
            case 5: // resume
                listener.onBluetoothCommunicatorResume();
                break;
        }
    }

    private void showToast(int resId) {
        Activity activity = GameDirector.sharedDirector().getActivity();
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Method called every time a message is received
     *
     * @param msg Handler message
     */
    @Override
    public void handleMessage(Message msg) {
        // Code 4 carries the packet in obj and its length in arg1; code 3 carries a status in
        // arg1; other codes are ignored.
        switch (msg.what) {
            case 4: // data received from the opponent
                onPacketReceived((byte[]) msg.obj, msg.arg1);
                break;
            case 3: // connection status change; both statuses end the session
                switch (msg.arg1) {
                    case 1:
                        // Stops the session before the listener hears of it; statuses other than 1
                        // and 2 leave the session running.
                        showToast(StringIds.noSocketError);
                        stop();
                        if (listener != null)
                            listener.onBluetoothCommunicatorExit();
                        break;
                    case 2:
                        showToast(StringIds.connectionError);
                        stop();
                        if (listener != null)
                            listener.onBluetoothCommunicatorExit();
                        break;
                }
                break;
        }
    }

    /**
     * Method to be called when dispatching an attack request to the opponent
     *
     * @param column Column the attack block lands in
     */
    public void sendAttack(int column) {
        if (codec != null)
            connection.write(codec.makeAttackMessage(column));
    }

    /**
     * Method to be called when sending a Game Over message to the opponent
     */
    public void sendGameOver() {
        if (codec != null)
            connection.write(codec.makeGameOverMessage());
    }

    /**
     * Method to be called when sending a PLay Again message to the opponent
     */
    public void sendPlayAgain() {
        if (codec != null)
            connection.write(codec.makePlayAgainMessage());
    }

    /**
     * Method to be called when sending a Pause message to the opponent
     */
    public void sendPause() {
        if (codec != null)
            connection.write(codec.makePauseMessage());
    }

    /**
     * Method to be called when sending a Resume message to the opponent
     */
    public void sendResume() {
        if (codec != null)
            connection.write(codec.makeResumeMessage());
    }

    /**
     * Method to be called to set the Bluetooth communication event listener
     *
     * @param listener Event listener
     */
    public void setOnBluetoothCommunicatorEventListener(BluetoothCommunicatorListener listener) {
        this.listener = listener;
        // A listener set while disconnected gets an exit callback at once; passing null clears it
        // without a callback.
        if (!connection.isConnected() && this.listener != null)
            this.listener.onBluetoothCommunicatorExit();
    }

    /**
     * Method to be called to stop the Bluetooth connection
     */
    public void stop() {
        if (connection != null)
            connection.stop();
    }

}
