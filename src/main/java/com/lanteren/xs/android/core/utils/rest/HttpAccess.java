/*
 * Sends GET, HEAD, DELETE, POST, PUT and PATCH requests through one shared Apache HttpClient that
 * carries the user agent and 30-second timeouts. Every verb method builds its request and passes
 * it to execute(). execute() sets the headers and keeps the request in a concurrent set while it
 * runs, so abort() reaches exactly the requests executing at that moment. The caller gets the
 * request together with the response and handles the response entity itself.
 */
package com.lanteren.xs.android.core.utils.rest;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends HTTP requests with the app's user agent; abort() cancels the requests under way.
 */
public class HttpAccess {

    /**
     * Used both for connecting and as the socket read timeout, so a transfer fails after 30 s
     * without data arriving, not after 30 s in total.
     */
    private static final int TIMEOUT_MS = 30000;

    private final DefaultHttpClient httpClient;
    /**
     * A concurrent set, because requests from several threads add and remove themselves while
     * abort() iterates; its iterator does not throw on concurrent changes.
     */
    private final Set<HttpRequestBase> running = ConcurrentHashMap.newKeySet();

    /** The response of one request. */
    public static class Execution {
        /**
         * Returned with the response so the caller can still act on the request, for example abort
         * it while reading the body.
         */
        public final HttpRequestBase request;
        public final HttpResponse response;

        public Execution(HttpRequestBase request, HttpResponse response) {
            this.request = request;
            this.response = response;
        }
    }

    public HttpAccess(Context context, String userAgent) {
        // pooled, so that requests of several threads can run at once
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        HttpParams params = httpClient.getParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
    }

    public Execution doGet(Map<String, String> headers, URI uri) throws IOException {
        return execute(new HttpGet(uri), headers);
    }

    public Execution doHead(Map<String, String> headers, URI uri) throws IOException {
        return execute(new HttpHead(uri), headers);
    }

    public Execution doDelete(Map<String, String> headers, URI uri) throws IOException {
        return execute(new HttpDelete(uri), headers);
    }

    public Execution doPost(Map<String, String> headers, URI uri, HttpEntity entity) throws IOException {
        return execute(withEntity(new HttpPost(uri), entity), headers);
    }

    public Execution doPut(Map<String, String> headers, URI uri, HttpEntity entity) throws IOException {
        return execute(withEntity(new HttpPut(uri), entity), headers);
    }

    public Execution doPatch(Map<String, String> headers, URI uri, HttpEntity entity) throws IOException {
        return execute(withEntity(new HttpPatch(uri), entity), headers);
    }

    /** Aborts every request under way; their callers get an IOException. */
    public void abort() {
        for (HttpRequestBase request : running) {
            request.abort();
        }
    }

    /**
     * Only entity-enclosing request types accept a body, so POST, PUT and PATCH pass through here.
     */
    private static HttpRequestBase withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity) {
        request.setEntity(entity);
        return request;
    }

    private Execution execute(HttpRequestBase request, Map<String, String> headers) throws IOException {
        // With null headers, only the client's defaults are sent; setHeader replaces any header of
        // the same name already on the request.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
        }
        // Registered before execute, so an abort() during connecting or waiting already reaches
        // this request.
        running.add(request);
        try {
            return new Execution(request, httpClient.execute(request));
        } finally {
            // Removed once execute returns with the response headers, so abort() no longer reaches
            // a caller that is still reading the body.
            running.remove(request);
        }
    }
}
