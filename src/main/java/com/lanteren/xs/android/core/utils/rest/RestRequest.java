/*
 * Builds RestRequest values that RestClient.sendSync resolves against the proband's instance URL.
 * Each factory method pairs a RestMethod with a path from RestAction.getPath, which prefixes
 * API_PATH and fills the %s slots, usually with the study and proband ids of a ProbandInfo. Device
 * updates add a JSON body built by prepareFieldsData. A request is immutable after construction,
 * and its getters feed sendSync.
 */
package com.lanteren.xs.android.core.utils.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 *
 * Makes it easier to build a request for the REST API
 *
 */
public class RestRequest {

    /**
     * The path begins with a slash, so URI.resolve in RestClient drops any path on instanceUrl and
     * keeps only its scheme, host and port.
     */
    public static final String API_PATH = "/api/v2";

    private final RestMethod method;
    private final String path;
    private final HttpEntity requestEntity;
    /**
     * This may be null. RestClient merges these headers first and then puts Authorization, so a
     * caller-supplied Authorization header is overwritten whenever a token is present.
     */
    private final Map<String, String> additionalHttpHeaders;

    public RestRequest(RestMethod method, String path,
            HttpEntity requestEntity) {
        this(method, path, requestEntity, null);
    }

    public RestRequest(RestMethod method, String path,
            HttpEntity requestEntity, Map<String, String> headers) {
        super();
        this.method = method;
        this.path = path;
        this.requestEntity = requestEntity;
        this.additionalHttpHeaders = headers;
    }

    /**
     * With study id 7 and proband id 42 the path is /api/v2/studies/7/probands/42/config. A null
     * id is formatted as the text null.
     */
    public static RestRequest getRequestForStudyDownload(RestClient.ProbandInfo clientInfo) {
        return new RestRequest(RestMethod.GET,
                RestAction.STUDY_DOWNLOAD.getPath(clientInfo.studyId, clientInfo.probandId),
                null);
    }

    public static RestRequest getRequestForSearch(String showNotInStudy, String query)
            throws UnsupportedEncodingException {
        StringBuilder path = new StringBuilder(RestAction.STUDY_DOWNLOAD
                .getPath()).append("?q=").append(
                URLEncoder.encode(query, "UTF-8"));
        return new RestRequest(RestMethod.GET, path.toString(), null);
    }

    /**
     * The caller's entity is passed through unchanged, so its content type must already be set.
     */
    public static RestRequest getRequestForUploadLogs(RestClient.ProbandInfo clientInfo, HttpEntity requestEntity) {
        return new RestRequest(RestMethod.POST, RestAction.UPLOAD_LOGS
                .getPath(clientInfo.studyId, clientInfo.probandId), requestEntity);
   }

    public static RestRequest getRequestForUploadResults(RestClient.ProbandInfo clientInfo, HttpEntity requestEntity) {
        return new RestRequest(RestMethod.POST, RestAction.UPLOAD_RESULTS
                .getPath(clientInfo.studyId, clientInfo.probandId), requestEntity);
    }

    public static RestRequest getRequestForUploadDebugLogs(RestClient.ProbandInfo clientInfo, HttpEntity requestEntity) {
        return new RestRequest(RestMethod.POST, RestAction.UPLOAD_DEBUG_LOGS
                .getPath(clientInfo.studyId, clientInfo.probandId), requestEntity);
    }

    public static RestRequest getRequestForGetMessages(RestClient.ProbandInfo clientInfo, HttpEntity requestEntity) {
        return new RestRequest(RestMethod.GET, RestAction.GET_MESSAGES
                .getPath(clientInfo.studyId, clientInfo.probandId), requestEntity);
    }

    /**
     * A null map yields a null entity, meaning a request without a body. Otherwise the map is
     * serialized as JSON in UTF-8 and labelled application/json.
     */
    private static StringEntity prepareFieldsData(Map<String, Object> fields)
            throws UnsupportedEncodingException {
        if (fields == null) {
            return null;
        }
        JSONObject fieldsObject = new JSONObject(fields);
        StringEntity entity = new StringEntity(fieldsObject.toString(), "UTF-8");
        entity.setContentType("application/json");
        return entity;
    }

    public static RestRequest getRequestForDeviceUpdate(
            String oldRegId,
            String registrationID,
            Integer currentAppVersion,
            DeviceStatus deviceStatus
         ) throws UnsupportedEncodingException {

        // Null arguments are left out of the map, so those keys are absent from the JSON rather
        // than null. When all three are null the body is {}.
        Map<String, Object> fields = new HashMap<String, Object>();

        if (registrationID != null) {
            fields.put("regId", registrationID);
        }
        if (currentAppVersion != null) {
            fields.put("app_version", currentAppVersion);
        }
        if (deviceStatus != null) {
            fields.put("status", deviceStatus.toString());
        }
        HttpEntity entity = prepareFieldsData(fields);
        // The path carries oldRegId, while the body carries the new registrationID under regId.
        return new RestRequest(RestMethod.POST, RestAction.GCM_REGISTER.getPath(oldRegId), entity);
    }

    public static RestRequest getRequestForGcmUnregister(
          String oldRegId
    ) {
        // DELETE has no body, and RestClient ignores the entity for DELETE, GET and HEAD.
        return new RestRequest(RestMethod.DELETE, RestAction.GCM_UNREGISTER.getPath(oldRegId), null);
    }

    private enum RestAction {
        GCM_REGISTER("/devices/%s"),
        GCM_UNREGISTER("/devices/%s"),
        STUDY_DOWNLOAD("/studies/%s/probands/%s/config"),
        UPLOAD_LOGS("/studies/%s/probands/%s/logs"),
        UPLOAD_RESULTS("/studies/%s/probands/%s/results"),
        GET_MESSAGES("/studies/%s/probands/%s/messages"),
        UPLOAD_DEBUG_LOGS("/studies/%s/probands/%s/debug");

        private final String pathTemplate;

        RestAction(String pathTemplate) {
            this.pathTemplate = pathTemplate;
        }

        /**
         * Arguments fill the %s slots in order, so supply one argument per slot.
         */
        public String getPath(Object ... pathElements) {
            return String.format(API_PATH + pathTemplate, pathElements);
        }
    }

    /**
     * RestClient sends the entity only for POST, PUT and PATCH.
     */
    public enum RestMethod {
        GET, POST, PUT, DELETE, HEAD, PATCH;
    }

    /**
     * The registered device states to register/change on server side
     */
    public static enum DeviceStatus {
        /**
         * The constant names are sent verbatim as the status value, because
         * getRequestForDeviceUpdate uses toString.
         */
        running,
        paused,
        uncoupled,
        unknown,
        finished
    }

    /**
     * This returns null when the three-argument constructor was used.
     */
    public Map<String, String> getAdditionalHttpHeaders() {

        return additionalHttpHeaders;
    }

    public RestMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public HttpEntity getRequestEntity() {
        return requestEntity;
    }

    @Override
    public String toString() {
        // This yields only the method and path, for example POST /api/v2/devices/abc. Headers and
        // body are left out.
        return (new StringBuffer().append(this.method).append(" ").append(this.path).toString());
    }
}
