/*
 * Holds either a parsed document or a failure: the error constructor leaves doc null, and the
 * document constructor leaves errorMessage null.
 */
package org.raltalor.collect.android.utilities;

import org.kxml2.kdom.Document;

/**
 * The outcome of fetching an XML document: the document, or an error message and status code.
 */
public class DocumentFetchResult {
    public final String errorMessage;
    public final int responseCode;
    public final Document doc;
    public final boolean isOpenRosaResponse;

    public DocumentFetchResult(String errorMessage, int responseCode) {
        this.errorMessage = errorMessage;
        this.responseCode = responseCode;
        this.doc = null;
        this.isOpenRosaResponse = false;
    }

    public DocumentFetchResult(Document doc, boolean isOpenRosaResponse) {
        this.errorMessage = null;
        // Failures without an HTTP status also use 0, so success is told by doc or errorMessage,
        // not by responseCode.
        this.responseCode = 0;
        this.doc = doc;
        this.isOpenRosaResponse = isOpenRosaResponse;
    }
}
