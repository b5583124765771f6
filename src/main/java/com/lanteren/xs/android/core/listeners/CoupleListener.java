/*
 * Callbacks for a couple operation: progress text, completion with a study, and cancellation.
 */
package com.lanteren.xs.android.core.listeners;

public interface CoupleListener {

    void progressUpdate(String message);

    void coupleComplete(String study);

    void onCanceled();
}
