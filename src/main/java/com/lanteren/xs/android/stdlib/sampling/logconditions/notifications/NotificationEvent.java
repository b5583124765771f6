/*
 * Immutable record of one posted notification: the package that posted it and the length of its
 * text, 0 when it had none.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.notifications;

public class NotificationEvent {
    private int contentLength;
    private String packageName;

    public NotificationEvent(String packageName, int contentLength) {
        this.packageName = packageName;
        this.contentLength = contentLength;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getPackageName() {
        return packageName;
    }
}
