package com.lanteren.xs.android.core.utils.rest;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

/**
 * Thin wrapper that manages calls to the REST API
 *
 */
public class RestClient {

    /**
     * Interface to be implemented by whoever can provide a new auth token when the current one expires.
     */
    public interface AuthTokenProvider {

        /**
         * Get a new auth token
         * @return
         */
        public String getNewAuthToken();

        /**
         * Return time stamp for last token refresh
         * @return
         */
        public long getLastRefreshTime();

        /**
         * Return the refresh token
         * @return
         */
        public String getRefreshToken();
    }

    /**
     * Callback for asynchronous requests
     */
    public interface AsyncRequestCallback {

        /**
         * Method called for successful requests.
         * When called, Response was already consumed.
         * @param request
         * @param response
         */
        public void onSuccess(RestRequest request, RestResponse response);

        /**
         * Method called for unsuccessful requests.
         * @param exception
         */
        public void onError(Exception exception);
    }

    /**
     * Fields are public and mutable; RestClient overwrites authToken in place when a token is
     * refreshed.
     */
    public static class ProbandInfo {
        public URI instanceUrl;
        public String refreshToken;
        public String probandId;
        public String studyId;
        public String authToken;

        public ProbandInfo(String authToken, String refreshToken, URI instanceUrl, String studyId, String probandId) {
            this.authToken = authToken;
            this.refreshToken = refreshToken;
            this.instanceUrl = instanceUrl;
            this.studyId = studyId;
            this.probandId = probandId;
        }

        @Override
        public String toString() {
            return "ClientInfo [authToken=" + authToken + ", refreshToken="
                    + refreshToken + ", instanceUrl=" + instanceUrl
                    + ", studyId=" + studyId + ", probandId=" + probandId + "]";
        }
    }

    private final AuthTokenProvider authTokenProvider;
    private final ProbandInfo clientInfo;
    private HttpAccess httpAccessor;

    public RestClient(ProbandInfo clientInfo, HttpAccess httpAccessor, AuthTokenProvider authTokenProvider) {
        this.clientInfo = clientInfo;
        this.httpAccessor = httpAccessor;
        this.authTokenProvider = authTokenProvider;
    }

    /**
     * To set a newly refreshed auth token on the connection
     * @param authToken
     */
    private synchronized void setAuthToken(String authToken) {
        // Mutates the shared ProbandInfo, so every holder of that object sees the new token.
        this.clientInfo.authToken = authToken;
    }

    /**
     * To get the current auth token
     * @return
     */
    public synchronized String getAuthToken() {
        // A null ProbandInfo yields no token, and requests are then sent without an Authorization
        // header.
        if (this.clientInfo == null)
            return null;
        else return this.clientInfo.authToken;
    }

    /**
     * @return the clientInfo
     */
    public ProbandInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * @return time elapsed since auth token was last refreshed;
     * -1 if required information is not available
     */
    public long getElapsedTimeSinceLastRefresh() {
        long tokenRefreshTime = (authTokenProvider != null ? authTokenProvider.getLastRefreshTime() : -1);
        // Any negative timestamp from the provider is normalised to -1.
        if (tokenRefreshTime < 0) return -1;
        return (System.currentTimeMillis() - tokenRefreshTime);
    }

    /**
     * @return refresh token;
     * null if required information is not available
     */
    public String getRefreshToken() {
        return authTokenProvider != null ? authTokenProvider.getRefreshToken() : null;
    }

    /**
     * Asynchronously calls the API
     *
     * @param request to be sent
     * @param callback user defined callback
     */
    public void sendAsync(RestRequest request,
                                     AsyncRequestCallback callback) {
        RestCallTask task = new RestCallTask(callback);
        // The thread pool executor lets several requests run in parallel instead of queuing
        // serially.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Synchronously calls the API
     *
     * Should be called from a background thread
     *
     * @param request request to process
     * @return response of request
     * @throws IOException
     */
    public RestResponse sendSync(RestRequest request) throws IOException {
        return sendSync(request.getMethod(), request.getPath(), request.getRequestEntity(),
                request.getAdditionalHttpHeaders());
    }

    /**
     * Sets the HttpAccess instance. Same as calling the constructor but to be used at a later time.
     *
     * @param httpAccessor
     */
    public void setHttpAccessor(HttpAccess httpAccessor){
        this.httpAccessor = httpAccessor;
    }

    @Override
    public String toString() {
        return "RestClient: {\n" +
                clientInfo +
                "   timeSinceLastRefresh: " + getElapsedTimeSinceLastRefresh() + "\n" +
                "}\n";
    }

    /**
     * Synchronously calls the API
     *
     * Should be called from a background thread
     *
     * @param method
     * @param path
     * @param requestEntity can be null (e.g. for GET request)
     * @return httpResponse
     * @throws IOException
     */
    public RestResponse sendSync(RestRequest.RestMethod method, String path, HttpEntity requestEntity) throws IOException {
        return sendSync(method, path, requestEntity, null, true);
    }

    /**
     * Synchronously calls the API
     *
     * Should be called from a background thread
     * @param method
     * @param path
     * @param requestEntity can be null (e.g. for GET request)
     * @param headers http headers to be added to the request
     * @return httpResponse
     * @throws IOException
     */
    public RestResponse sendSync(RestRequest.RestMethod method, String path, HttpEntity requestEntity, Map<String, String> headers) throws IOException {
        return sendSync(method, path, requestEntity, headers, true);
    }

    /**
     * Synchronously calls the API
     *
     * Should be called from a background thread
     *
     * @param method
     * @param path
     * @param requestEntity
     * @param headers http headers to be added to the request
     * @param retry
     * @return httpResponse
     * @throws IOException
     */
    private RestResponse sendSync(RestRequest.RestMethod method, String path, HttpEntity requestEntity, Map<String, String> headers, boolean retry) throws IOException {
        // The Authorization header is added after the user headers, so it replaces any
        // caller-supplied Authorization value.
        URI fullUrl;
        Map<String, String> allHeaders = new HashMap<String, String>();
        HttpAccess.Execution httpExecution = null;

        // Add user headers first
        if (headers != null) allHeaders.putAll(headers);

        // Adding oauth header if needed
        if (getAuthToken() != null) {
            // getAuthToken is synchronized and called twice; a concurrent refresh between the
            // check and this call can still change the token.
            allHeaders.put("Authorization", "Bearer " + getAuthToken());
        }

        // Every path is resolved against the instance URL, so an absolute path replaces the
        // instance URL's path and a full URL replaces the whole target.
        switch (method) {
            case DELETE:
                fullUrl = clientInfo.instanceUrl.resolve(path);
                httpExecution = httpAccessor.doDelete(allHeaders, fullUrl);
                break;
            case GET:
                fullUrl = clientInfo.instanceUrl.resolve(path);
                httpExecution = httpAccessor.doGet(allHeaders, fullUrl);
                break;
            case PATCH:
                fullUrl = clientInfo.instanceUrl.resolve(path);
                httpExecution = httpAccessor.doPatch(allHeaders, fullUrl, requestEntity);
                break;
            case POST:
                fullUrl = clientInfo.instanceUrl.resolve(path);
                httpExecution = httpAccessor.doPost(allHeaders, fullUrl, requestEntity);
                break;
            case PUT:
                fullUrl = clientInfo.instanceUrl.resolve(path);
                httpExecution = httpAccessor.doPut(allHeaders, fullUrl, requestEntity);
                break;
            case HEAD:
                fullUrl = clientInfo.instanceUrl.resolve(path);
                httpExecution = httpAccessor.doHead(allHeaders, fullUrl);
                break;
        }

        // httpExecution stays null only if method is null, which the switch itself already rejects
        // with a NullPointerException.
        RestResponse response = new RestResponse(httpExecution.response);

        // resubmit if token expired and retry allowed
        // and refresh succeeds
        if (response.getStatusCode() == HttpStatus.SC_UNAUTHORIZED // unauthorized
                && retry  // retry allowed
                && authTokenProvider != null  // authtoken provided
                ) {

            // consume response to release connection
            response.consume();

            // get a new access token
            String newAuthToken = authTokenProvider.getNewAuthToken();
            // When no new token is obtained, the consumed 401 response is returned to the caller.
            if (newAuthToken != null) {

                // set new auth token
                setAuthToken(newAuthToken);

                // resubmit
                return sendSync(method, path, requestEntity, headers, false);
            }
        }

        return response;
    }

    /**
     * RestRequestCallTask
     *
     * Use AsyncTask to call the REST API
     *
     */
    private class RestCallTask extends AsyncTask<RestRequest, Void, RestResponse> {
        /**
         * Set in the background thread and read in onPostExecute on the main thread after the task
         * finishes.
         */
        private RestRequest request;
        private Exception exceptionThrown = null;
        private AsyncRequestCallback callback;

        public RestCallTask(AsyncRequestCallback callback) {
            this.callback = callback;
        }

        @Override
        protected RestResponse doInBackground(RestRequest... params) {
            try {
                this.request = params[0];
                RestResponse response = sendSync(this.request);
                // The body is buffered off the main thread so the callback can read it without
                // network I/O.
                response.consume();
                return response;
            } catch (Exception exception) {
                this.exceptionThrown = exception;
                return null;
            }
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            // Exceptions are delivered through onError; onSuccess also receives non-2xx responses,
            // so callers must check the status.
            if (this.exceptionThrown != null) {
                callback.onError(this.exceptionThrown);
            }
            else {
                callback.onSuccess(request, response);
            }
        }
    }
}
