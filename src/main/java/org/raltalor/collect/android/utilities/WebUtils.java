/*
 * Builds HTTP requests and reads XML replies for OpenRosa servers with the Apache HttpClient API.
 * Every GET carries the X-OpenRosa-Version header. getXmlDocument sends one and turns a non-200
 * status, a missing body or any exception into a DocumentFetchResult with a message; otherwise it
 * parses the body as UTF-8 XML and notes whether the server sent the OpenRosa header back.
 */
package org.raltalor.collect.android.utilities;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.javarosa.xform.parse.XFormParser;
import org.kxml2.kdom.Document;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

/**
 * HTTP helpers for OpenRosa servers (form lists, forms, manifests and media).
 */
public final class WebUtils {
    public static final String OPEN_ROSA_VERSION_HEADER = "X-OpenRosa-Version";
    public static final String OPEN_ROSA_VERSION = "1.0";

    private WebUtils() {
    }

    public static HttpClient createHttpClient(int timeout) {
        HttpParams params = new BasicHttpParams();
        // The same timeout, in milliseconds, bounds connecting and each wait for data on the
        // socket.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        return new DefaultHttpClient(params);
    }

    public static HttpGet createOpenRosaHttpGet(URI uri) {
        // An empty auth means no Authorization header is set.
        return createOpenRosaHttpGet(uri, "");
    }

    /** A GET with the OpenRosa version header, and the given Authorization header unless empty. */
    public static HttpGet createOpenRosaHttpGet(URI uri, String auth) {
        HttpGet req = new HttpGet(uri);
        req.setHeader(OPEN_ROSA_VERSION_HEADER, OPEN_ROSA_VERSION);
        if (auth != null && !auth.isEmpty()) {
            req.setHeader("Authorization", auth);
        }
        return req;
    }

    /** Reads and drops the response body, so that the connection is released. */
    public static void discardEntityBytes(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                // consume reads the body to its end and closes its stream; errors are ignored
                // since the body is not wanted.
                EntityUtils.consume(entity);
            } catch (IOException ignored) {
            }
        }
    }

    /** Fetches and parses an XML document; any failure comes back as an error message. */
    public static DocumentFetchResult getXmlDocument(String urlString, HttpContext localContext, HttpClient httpclient, String auth) {
        try {
            HttpGet req = createOpenRosaHttpGet(new URI(urlString), auth);
            HttpResponse response = httpclient.execute(req, localContext);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                // The body is drained before returning so the connection is released; a 404 gives
                // e.g. "Error: Not Found (404) while accessing" followed by the URL.
                discardEntityBytes(response);
                return new DocumentFetchResult("Error: " + response.getStatusLine().getReasonPhrase() + " (" + statusCode + ") while accessing " + urlString, statusCode);
            }
            HttpEntity entity = response.getEntity();
            if (entity == null) {
                // A 200 with no body reports responseCode 0, like failures that have no status.
                return new DocumentFetchResult("No entity body returned from: " + urlString, 0);
            }
            Document doc;
            // The body is read as UTF-8 whatever charset the response declares; closing the reader
            // after parsing closes the entity stream too.
            try (Reader reader = new InputStreamReader(entity.getContent(), "UTF-8")) {
                doc = XFormParser.getXMLDocument(reader);
            }
            // isOpenRosaResponse records only whether the header is present, not its value.
            return new DocumentFetchResult(doc, response.containsHeader(OPEN_ROSA_VERSION_HEADER));
        } catch (Exception e) {
            // Covers a malformed URI, network errors and XML parse errors alike; no status is
            // known here, so the code is 0.
            return new DocumentFetchResult("Error: " + e.getMessage() + " while accessing " + urlString, 0);
        }
    }
}
