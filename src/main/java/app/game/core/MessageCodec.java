package app.game.core;

/**
 * Message codec
 */
public class MessageCodec {

    /**
     * One buffer is shared by every make method, so each returned array is overwritten by the next
     * call.
     */
    private final byte[] buffer = new byte[12];

    private final int[] values = new int[3];

    // a packet holds three little-endian ints: type, value and -1
    private byte[] buildMessage(int type, int value) {
        // Example: type 1, value 3 gives bytes 01 00 00 00 03 00 00 00 FF FF FF FF.
        writeIntLE(buffer, 0, type);
        writeIntLE(buffer, 4, value);
        writeIntLE(buffer, 8, -1);
        return buffer;
    }

    /**
     * Writes four bytes at pos..pos+3, lowest byte first.
     */
    private void writeIntLE(byte[] buffer, int pos, int data) {
        buffer[pos++] = (byte) (data & 0xFF);
        buffer[pos++] = (byte) ((data >> 8) & 0xFF);
        buffer[pos++] = (byte) ((data >> 16) & 0xFF);
        buffer[pos] = (byte) ((data >> 24) & 0xFF);
    }

    /**
     * Method to pack an attack message
     *
     * @param column Column the attack block lands in
     */
    public byte[] makeAttackMessage(int column) {
        return buildMessage(1, column);
    }

    /**
     * Method to pack a game over message
     */
    public byte[] makeGameOverMessage() {
        return buildMessage(2, -1);
    }

    /**
     * Method to pack a pause message
     */
    public byte[] makePauseMessage() {
        return buildMessage(4, -1);
    }

    /**
     * Method to pack a play again message
     */
    public byte[] makePlayAgainMessage() {
        return buildMessage(3, -1);
    }

    /**
     * Method to pack a resume message
     */
    public byte[] makeResumeMessage() {
        return buildMessage(5, -1);
    }

    /**
     * Method to unpack a message
     *
     * @param message Message to unpack
     */
    public int[] parse(byte[] message) {
        // Needs at least 12 bytes; anything past 12 is ignored.
        if (message == null)
            return null;
        int pos = 0;
        for (int i = 0; i < values.length; i++) {
            // Masking undoes byte sign extension: (byte)0xFF << 8 is -256, and & 0xFF00 keeps just
            // 0xFF00.
            values[i] = message[pos++] & 0xFF;
            values[i] |= (message[pos++] << 8) & 0xFF00;
            values[i] |= (message[pos++] << 16) & 0xFF0000;
            values[i] |= (message[pos++] << 24) & 0xFF000000;
        }
        return values;
    }

}
