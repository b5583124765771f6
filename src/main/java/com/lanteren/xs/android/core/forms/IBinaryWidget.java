package com.lanteren.xs.android.core.forms;

/**
 * A {@link QuestionWidget} can implement this if it receives binary data
 */
public interface IBinaryWidget {
    /**
     * Checks, if an item is waiting for binary data to be injected later via {@link #setBinaryData(Object)}
     *
     * @return true if the item is waiting to receive binary data in the future, false else
     */
    boolean isWaitingForBinaryData();

    /**
     * Passes the binary data the item is waiting for.
     *
     * @param binaryData the binary data for the item
     */
    void setBinaryData(Object binaryData);
}
