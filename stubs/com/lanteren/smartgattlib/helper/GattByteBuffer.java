// Stand-in for the maker's GATT library (com.lanteren.smartgattlib), written from its callers in this tree.
package com.lanteren.smartgattlib.helper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads and writes GATT values in little-endian order: booleans and uint8 in one byte, int16, int32,
 * int64, float64, and UTF-8 strings that fill the rest. Writing grows the buffer as needed.
 */
public class GattByteBuffer {
    private ByteBuffer buffer;

    private GattByteBuffer(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public static GattByteBuffer wrap(byte[] bytes) {
        return new GattByteBuffer(ByteBuffer.wrap(bytes));
    }

    public static GattByteBuffer allocate() {
        return new GattByteBuffer(ByteBuffer.allocate(16));
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    public boolean getBoolean() {
        return buffer.get() != 0;
    }

    public int getUint8() {
        return buffer.get() & 0xff;
    }

    public short getInt16() {
        return buffer.getShort();
    }

    public int getInt32() {
        return buffer.getInt();
    }

    public long getInt64() {
        return buffer.getLong();
    }

    public double getFloat64() {
        return buffer.getDouble();
    }

    public String getString() {
        byte[] rest = new byte[buffer.remaining()];
        buffer.get(rest);
        return new String(rest, StandardCharsets.UTF_8);
    }

    public GattByteBuffer putBoolean(boolean value) {
        room(1).put((byte) (value ? 1 : 0));
        return this;
    }

    public GattByteBuffer putUint8(int value) {
        room(1).put((byte) value);
        return this;
    }

    public GattByteBuffer putInt16(short value) {
        room(2).putShort(value);
        return this;
    }

    public GattByteBuffer putInt32(int value) {
        room(4).putInt(value);
        return this;
    }

    public GattByteBuffer putInt64(long value) {
        room(8).putLong(value);
        return this;
    }

    public GattByteBuffer putFloat64(double value) {
        room(8).putDouble(value);
        return this;
    }

    public GattByteBuffer putString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        room(bytes.length).put(bytes);
        return this;
    }

    /**
     * The bytes written so far.
     */
    public byte[] array() {
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    private ByteBuffer room(int length) {
        if (buffer.remaining() < length) {
            ByteBuffer bigger = ByteBuffer.allocate(2 * buffer.capacity() + length).order(ByteOrder.LITTLE_ENDIAN);
            bigger.put(buffer.array(), 0, buffer.position());
            buffer = bigger;
        }
        return buffer;
    }
}
