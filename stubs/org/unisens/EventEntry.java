// Replacement for the Unisens library (org.unisens, not served by any registry): an event entry, rows of
// sample stamp, type and comment, written as CSV and read back.
package org.unisens;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventEntry extends Entry {
    private int typeLength = 1;
    private int commentLength = 0;

    EventEntry(Unisens unisens, String id, double sampleRate) {
        super(unisens, id, sampleRate);
    }

    public int getTypeLength() {
        return typeLength;
    }

    public void setTypeLength(int typeLength) {
        this.typeLength = typeLength;
    }

    public int getCommentLength() {
        return commentLength;
    }

    public void setCommentLength(int commentLength) {
        this.commentLength = commentLength;
    }

    public void append(Event event) throws IOException {
        String sep = csv().getSeparator();
        writeLine(event.getSampleStamp() + sep + clip(event.getType(), typeLength) + sep + clip(event.getComment(), commentLength));
    }

    private static String clip(String s, int length) {
        if (s == null) return "";
        return s.length() > length ? s.substring(0, length) : s;
    }

    /** Reads length events from position pos (fewer at the end of the entry). */
    public List<Event> read(long pos, int length) throws IOException {
        List<Event> events = new ArrayList<>();
        for (String[] row : readLines(pos, length, 3)) {
            events.add(new Event(Long.parseLong(row[0].trim()), row.length > 1 ? row[1] : "", row.length > 2 ? row[2] : ""));
        }
        return events;
    }

    @Override
    public long getCount() {
        try {
            return countLines();
        } catch (IOException e) {
            return 0;
        }
    }
}
