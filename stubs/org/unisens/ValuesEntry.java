// Replacement for the Unisens library (org.unisens, not served by any registry): a values entry, samples
// of one or more channels of one data type, written as CSV rows (or binary rows) and read back.
package org.unisens;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ValuesEntry extends Entry {
    private final String[] channels;
    private final DataType dataType;
    private String unit;

    ValuesEntry(Unisens unisens, String id, String[] channels, DataType dataType, double sampleRate) {
        super(unisens, id, sampleRate);
        this.channels = channels == null ? new String[0] : channels;
        this.dataType = dataType;
    }

    public String[] getChannelNames() {
        return channels;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void append(Value value) throws IOException {
        writeRow(value.getSampleStamp(), value.getData());
    }

    public void appendValuesList(ValueList valueList) throws IOException {
        long[] stamps = valueList.getSamplestamps();
        for (int i = 0; i < stamps.length; i++) writeRow(stamps[i], Array.get(valueList.getData(), i));
    }

    private void writeRow(long stamp, Object data) throws IOException {
        List<Object> values = new ArrayList<>();
        if (data != null && data.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(data); i++) values.add(Array.get(data, i));
        } else {
            values.add(data);
        }
        if (csv() == null) {
            ByteBuffer b = ByteBuffer.allocate(8 + values.size() * size()).order(ByteOrder.LITTLE_ENDIAN);
            b.putLong(stamp);
            for (Object v : values) put(b, ((Number) v).doubleValue());
            write(b.array());
            return;
        }
        StringBuilder row = new StringBuilder().append(stamp);
        for (Object v : values) row.append(csv().getSeparator()).append(number(v));
        writeLine(row.toString());
    }

    /** Reads length samples from position pos (fewer at the end of the entry). */
    public Value[] read(long pos, int length) throws IOException {
        List<Value> values = new ArrayList<>();
        if (csv() == null) {
            int rowSize = 8 + Math.max(channels.length, 1) * size();
            byte[] bytes = new byte[0];
            if (getFile().exists()) try (RandomAccessFile f = new RandomAccessFile(getFile(), "r")) {
                long rows = Math.max(0, Math.min(length, f.length() / rowSize - pos));
                bytes = new byte[(int) rows * rowSize];
                f.seek(pos * rowSize);
                f.readFully(bytes);
            }
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            while (b.remaining() >= rowSize) {
                long stamp = b.getLong();
                String[] row = new String[Math.max(channels.length, 1)];
                for (int i = 0; i < row.length; i++) row[i] = String.valueOf(get(b));
                values.add(new Value(stamp, dataType.parse(row, 0, ".")));
            }
            setPos(pos + values.size());
        } else {
            for (String[] row : readLines(pos, length, -1)) {
                values.add(new Value(Long.parseLong(row[0].trim()), dataType.parse(row, 1, csv().getDecimalSeparator())));
            }
        }
        return values.toArray(new Value[0]);
    }

    @Override
    public long getCount() {
        try {
            if (csv() != null) return countLines();
            return getFile().length() / (8 + Math.max(channels.length, 1) * size());
        } catch (IOException e) {
            return 0;
        }
    }

    private int size() {
        switch (dataType) {
            case INT8: case UINT8: return 1;
            case INT16: case UINT16: return 2;
            case INT32: case UINT32: case FLOAT: return 4;
            default: return 8;
        }
    }

    private void put(ByteBuffer b, double v) {
        switch (dataType) {
            case INT8: case UINT8: b.put((byte) (long) v); break;
            case INT16: case UINT16: b.putShort((short) (long) v); break;
            case INT32: case UINT32: b.putInt((int) (long) v); break;
            case FLOAT: b.putFloat((float) v); break;
            default: b.putDouble(v);
        }
    }

    private Number get(ByteBuffer b) {
        switch (dataType) {
            case INT8: return b.get();
            case UINT8: return b.get() & 0xff;
            case INT16: return b.getShort();
            case UINT16: return b.getShort() & 0xffff;
            case INT32: return b.getInt();
            case UINT32: return b.getInt() & 0xffffffffL;
            case FLOAT: return b.getFloat();
            default: return b.getDouble();
        }
    }
}
