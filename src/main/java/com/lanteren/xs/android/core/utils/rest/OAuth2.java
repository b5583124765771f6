/*
 * Requests an OAuth 2.0 access token with the client-credentials grant and turns the JSON reply
 * into typed fields. getAuthToken builds the form fields with makeTokenEndpointParams and hands
 * them to makeTokenEndpointRequest. That method posts the form and reads the status code. A 200
 * reply is parsed into a TokenEndpointResponse. A 302 reply is followed only when it stays on the
 * same scheme, host and port. Any other status becomes an OAuthFailedException carrying the parsed
 * error body.
 */
package com.lanteren.xs.android.core.utils.rest;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Requests access tokens from the OAuth 2.0 token endpoint.
 */
public class OAuth2 {

    /**
     * These are form field and JSON key names shared by the request builder and both response
     * parsers. client_credentials is the only grant type that getAuthToken sends.
     */
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String ERROR = "error";
    private static final String CLIENT_CREDENTIALS = "client_credentials";
    private static final String INSTANCE_URL = "instance_url";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ERROR_DESCRIPTION = "error_description";
    private static final String GRANT_TYPE = "grant_type";
    private static final String CLIENT_ID = "client_id";
    private static final String DEVICE_UNIQUE_ID = "device_unique_id";
    
    public static class AbstractResponse {
        /**
         * Reads the entity stream to the end as UTF-8 and parses it as one JSON object, so each
         * response can be parsed only once.
         */
        protected JSONObject parseResponse(HttpResponse response)
                throws IOException, JSONException {
            String content = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject result = new JSONObject(content);
            return result;
        }
    }

    public static class TokenEndpointResponse extends AbstractResponse {
        public String authToken;
        public URI instanceUrl;
        public String refreshToken;
        public String studyId;
        public String probandId;

        /**
         * getString throws on a missing key, and the catch only logs it. Fields assigned before
         * the failure keep their values and later ones stay null, so a reply without instance_url
         * also leaves studyId and probandId null. makeTokenEndpointRequest checks for those nulls.
         * refresh_token is optional because it is checked with has().
         */
        public TokenEndpointResponse(HttpResponse response) {
            try {
                JSONObject response2 = parseResponse(response);
                authToken = response2.getString(ACCESS_TOKEN);
                instanceUrl = new URI(response2.getString(INSTANCE_URL));
                studyId = response2.getString("study_id");
                probandId = response2.getString("proband_id");
                if (response2.has(REFRESH_TOKEN)) {
                    refreshToken = response2.getString(REFRESH_TOKEN);
                }
            } catch (Exception ex) {
                Timber.log(Log.WARN, ex, "TokenEndpointResponse:contructor", "");
            }
        }
    }

    public static class TokenErrorResponse extends AbstractResponse {
        public String error;
        public String errorDescription;

        /**
         * Parse failures are logged and leave error or errorDescription null. toString then prints
         * them as the text null.
         */
        public TokenErrorResponse(HttpResponse response) {
            try {
                JSONObject response2 = parseResponse(response);
                error = response2.getString(ERROR);
                errorDescription = response2.getString(ERROR_DESCRIPTION);
            } catch (Exception ex) {
                Timber.log(Log.WARN, ex, "TokenErrorResponse:contructor", "");
            }
        }

        @Override
        public String toString() {
            return error + " (" + errorDescription + ")";
        }
    }

    public static class OAuthFailedException extends Exception {
        private static final long serialVersionUID = 1L;
        final TokenErrorResponse response;
        final int httpStatusCode;

        OAuthFailedException(TokenErrorResponse response, int httpStatuscode) {
            // The exception message is the error body's toString, for example "invalid_client (bad
            // secret)".
            super(response.toString());
            this.response = response;
            this.httpStatusCode = httpStatuscode;
        }

        /**
         * True for 401, 403 and 400, so a caller can tell a rejected credential from other
         * failures such as 500.
         */
        boolean isRefreshTokenInvalid() {
            return httpStatusCode == HttpStatus.SC_UNAUTHORIZED
                    || httpStatusCode == HttpStatus.SC_FORBIDDEN
                    || httpStatusCode == HttpStatus.SC_BAD_REQUEST;
        }
    }

    /**
     * Get an auth token from the token endpoint using the client credentials grant
     * 
     * @param httpAccessor
     * @param loginUrl
     * @param clientId
     * @param clientSecret
     * @param deviceUniqueId
     * @return
     * @throws OAuthFailedException
     * @throws IOException
     */
    public static TokenEndpointResponse getAuthToken(HttpAccess httpAccessor,
            URI loginUrl, String clientId, String clientSecret, String deviceUniqueId)
            throws OAuthFailedException, IOException {
        // Redirect following and the mapping of error statuses into exceptions happen in
        // makeTokenEndpointRequest.
        List<NameValuePair> params = makeTokenEndpointParams(
                CLIENT_CREDENTIALS, clientId, clientSecret,
                deviceUniqueId);
        return makeTokenEndpointRequest(httpAccessor, loginUrl, params);
    }

    private static List<NameValuePair> makeTokenEndpointParams(
            String grantType, String clientId,
            String clientSecret, String deviceUniqueId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(GRANT_TYPE, grantType));
        params.add(new BasicNameValuePair(CLIENT_ID, clientId));
        // The field order is grant_type, client_id, device_unique_id, then client_secret. The
        // secret is omitted entirely when it is null, instead of being sent as an empty value.
        params.add(new BasicNameValuePair(DEVICE_UNIQUE_ID, deviceUniqueId));
        if (clientSecret != null) {
            params.add(new BasicNameValuePair("client_secret", clientSecret));
        }
        return params;
    }

    private static TokenEndpointResponse makeTokenEndpointRequest(
            HttpAccess httpAccessor, URI loginUrl,
            List<NameValuePair> params) throws OAuthFailedException,
            IOException {

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                "UTF-8");
        Map<String, String> headers = new HashMap<String, String>();
        // Both response parsers expect a JSON object body, so JSON is requested whatever the
        // status.
        headers.put("Accept", "application/json");
        // no "Authorization" header at this stage

        try {
            HttpAccess.Execution exec = httpAccessor.doPost(headers, loginUrl,
                    entity);
            int statusCode = exec.response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                TokenEndpointResponse tokenResponse = new TokenEndpointResponse(exec.response);
                // These four fields are mandatory, and a partial parse leaves them null, so an
                // incomplete 200 reply surfaces as an IOException rather than a half-filled token.
                if (tokenResponse.authToken == null || tokenResponse.instanceUrl == null
                        || tokenResponse.studyId == null || tokenResponse.probandId == null) {
                    throw new IOException("Token endpoint response could not be parsed");
                }
                return tokenResponse;

            } else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                // look for location header
                String location = exec.response.getHeaders("Location")[0].getValue();
                // resolve accepts both absolute and relative Location values, with a relative one
                // taken against the current token URL.
                URI redirectUrl = loginUrl.resolve(location);
                // A redirect to another origin is not followed. It is reported as
                // OAuthFailedException with status 302 and the redirect body parsed as an error.
                if (!isSameOrigin(loginUrl, redirectUrl)) {
                    throw new OAuthFailedException(new TokenErrorResponse(
                            exec.response), statusCode);
                }
                // The same params list, secret included, is posted again to the redirect target.
                // Each further 302 recurses the same way.
                return makeTokenEndpointRequest(httpAccessor,
                        redirectUrl, params);
            } else {
                throw new OAuthFailedException(new TokenErrorResponse(
                        exec.response), statusCode);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isSameOrigin(URI base, URI target) {
        // The base needs a non-null scheme and host. A null scheme or host on the target fails
        // equalsIgnoreCase, so such a redirect is never treated as the same origin.
        return base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && effectivePort(base) == effectivePort(target);
    }

    /**
     * An explicit port wins. Otherwise https maps to 443 and http to 80, so an https URI without a
     * port matches the same host written with :443. Other schemes give -1.
     */
    private static int effectivePort(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            return 443;
        }
        if ("http".equalsIgnoreCase(uri.getScheme())) {
            return 80;
        }
        return -1;
    }
}
