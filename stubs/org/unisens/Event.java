// Replacement for the Unisens library (org.unisens, not served by any registry): one event of an event
// entry: sample stamp, type and comment.
package org.unisens;

public class Event {
    private final long sampleStamp;
    private final String type;
    private final String comment;

    public Event(long sampleStamp, String type, String comment) {
        this.sampleStamp = sampleStamp;
        this.type = type;
        this.comment = comment;
    }

    public long getSampleStamp() {
        return sampleStamp;
    }

    public String getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }
}
