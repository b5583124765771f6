package com.lanteren.xs.android.core.utils.rest;

import com.lanteren.xs.android.core.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around HttpResponse.
 * Once 'consume()' is called, the response body is buffered locally (as a byte[]),
 * so it can be read repeatedly and the underlying entity is read at most once.
 */
public class RestResponse {

    /**
     * HttpResponse
     */
    private final HttpResponse response;

    /**
     * Charset of response
     */
    private String responseCharSet;

    /**
     * http status code
     */
    private final int statusCode;

    public RestResponse(HttpResponse response) {
        this.response = response;
        // The status code is captured once here, so it stays readable even after the body has been
        // consumed.
        this.statusCode = response.getStatusLine().getStatusCode();
    }

    /**
     * Returns the body as an array of bytes.
     * Note that after this fun, the body is consumed
     *
     * @return
     * @throws IOException
     */
    private byte[] responseAsBytes;
    public byte[] asBytes() throws IOException {
        if (responseAsBytes == null) {
            // After this call the underlying entity is drained and the body is served only from
            // the buffer.
            consume();
        }
        return responseAsBytes;
    }

    /**
     * The body as a JSONArray
     *
     * @return
     * @throws JSONException
     * @throws IOException
     * @throws ParseException
     */
    private JSONArray responseAsJSONArray;
    public JSONArray asJSONArray() throws ParseException, JSONException, IOException {
        if (responseAsJSONArray == null) {
            responseAsJSONArray = new JSONArray(asString());
        }
        return responseAsJSONArray;
    }

    /**
     * The body as a JSONObject
     *
     * @return
     * @throws JSONException
     * @throws IOException
     * @throws ParseException
     */
    private JSONObject responseAsJSONObject;
    public JSONObject asJSONObject() throws ParseException, JSONException, IOException {
        if (responseAsJSONObject == null) {
            responseAsJSONObject = new JSONObject(asString());
        }
        return responseAsJSONObject;
    }

    /**
     * Returns response body as an input stream
     *
     * @return
     * @throws IOException
     */
    public InputStream asStream() throws IOException {
        HttpEntity httpEntity = response.getEntity();
        // Reads the live entity and bypasses the buffer, so it yields nothing usable after
        // consume() and consume() yields nothing after this stream is read.
        return (httpEntity == null ? null : getUngzippedContent(httpEntity));
    }

    /** The content of the entity, unzipped when it is gzip encoded. */
    private static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream content = entity.getContent();
        Header encoding = entity.getContentEncoding();
        return content != null && encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())
                ? new GZIPInputStream(content) : content;
    }

    /**
     * Returns a string representation of th response body
     *
     * @return
     * @throws ParseException
     * @throws IOException
     */
    private String responseAsString;
    public String asString() throws ParseException, IOException {
        if (responseAsString == null) {
            // The charset comes from consume(); without a declared charset, UTF-8 is used.
            responseAsString = new String(asBytes(), (responseCharSet == null ? "UTF-8" : responseCharSet));
        }
        return responseAsString;
    }

    /**
     * Ensures for the downstream stack, that the local data is read
     * Uses a copy of the response body into a specified byte array
     * - we forced the readout (at least once) of the full content
     * - http client does not need to handle this response anymore
     * - but we have the data we need (in "responseAsBytes")
     *
     * @throws IOException
     */
    public void consume() throws IOException {
        // Repeat calls are no-ops, so the entity is read at most once.
        if (responseAsBytes != null) return;
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity != null) {
            responseCharSet = EntityUtils.getContentCharSet(httpEntity);
            responseAsBytes = readAll(getUngzippedContent(httpEntity));
        } else {
            // A body-less response buffers as an empty array rather than null, so asString()
            // returns "".
            responseAsBytes = new byte[0];
        }
    }

    /** Reads the whole stream into a byte array and closes it; null when there is no stream. */
    private static byte[] readAll(InputStream content) throws IOException {
        if (content == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(content, out);
            return out.toByteArray();
        } finally {
            content.close();
        }
    }

    public HttpResponse getHttpResponse() {
        return response;
    }

    /**
     * To get the status code
     * @return the http status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * To check whether a request was successful or not
     * @return true if http status code was 2xx
     */
    public boolean isSuccess() {
        // Only 200 to 299 count as success.
        return (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES);
    }

    @Override
    public String toString() {
        try {
            // Reading the body here consumes it, so printing a response changes what asStream()
            // can return later.
            return asString();
        } catch (Exception exception) {
            return response.toString();
        }
    }
}
