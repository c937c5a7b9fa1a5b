package com.braverel.pivot.data.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.DeviceUtils;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.connection.ConnectionHttps;
import com.braverel.pivot.data.connection.HttpResult;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of HTTP request.
 * This class has a default implementation of HTTP request, which only sends a GET request without any request data.
 * The Base URL will be built like this:<br>
 * <code>[{@link Config.WebService#getRestfulHost()}]/[{@link #getResourceType()}]/[{@link #getResourceTypeId()}]/[{@link #getSubResourceType()}]/[{@link #getSubResourceTypeId()}]</code><br>
 * The key-value pairs of query string includes:<br>
 * <code>version = [{@link #VERSION_CODE}]&</code><br>
 * <code>customerId = [{@link UserManager#getCustomerId()}]&</code><br>
 * If needs extra params, override {@link #appendQueryStringParams(Map, Object...)} to append the params after common params.<br>
 * If needs custom request header, override {@link #appendCustomHeader(Map)}.<br>
 * If needs more complex URL path, override {@link #appendUrlPath(FastQueue)}.<br>
 * Custom request body and request method, override {@link #getRequestBody(Object...)} and {@link #getHttpMethod()} correspondingly. <br>
 * If needs stream response, override {@link #isStreamResponse()} and {@link #requestSuccess(Object)} correspondingly.
 * If needs a custom response data, override {@link #parseResult(JSONObject, ObjectMapper)}.
 */
public abstract class BaseHttpRequestTask<Params, Progress>
        extends AsyncTask<Params, Progress, Object> {

    public static final int DEFAULT_PAGE_SIZE = 20;

    protected static final String PARAM_CURRENT_CUSTOMER = "customerId";
    protected static final String PARAM_KEY_USERID = "userId";
    protected static final String PARAM_KEY_TAG = "tagNumber";
    protected static final String PARAM_KEY_VERSION = "version";
    protected static final String PARAM_PAGE_SIZE = "pageSize";
    protected static final String PARAM_LANGUAGE_CODE = "languageCode";
    protected static final int VERSION_CODE = 6;
    protected static final String PLATFORM = "appPlatform";
    protected static final String PLATFORM_NAME = "android";
    protected Context mContext;
    protected SharedPreferences mSharedPreference;
    protected String mUserName;
    protected String mPassword;
    public static final String URL_DIVIDER_SLASH = "/";
    private volatile boolean mIsCanceled;
    protected HttpRequestListener mListener;

    /**
     * The callback interface of HTTP request.
     */
    public interface HttpRequestListener {
        /**
         * Called when the request starts.
         *
         * @param request the request task
         */
        public void onRequestStart(BaseHttpRequestTask<?, ?> request);

        /**
         * Called when the request ends.
         *
         * @param request the request task
         * @param isOK is the response of request has no error? <code>true</code> means the response of request has no error; otherwise, <code>false</code>
         * @param errMsg the error message
         * @param result the result data
         */
        public void onRequestEnd(BaseHttpRequestTask<?, ?> request, boolean isOK, String errMsg,
                Object result);

        /**
         * Called when the device is in offline state.
         *
         * @param request the request task
         */
        public void networkOffline(BaseHttpRequestTask<?, ?> request);
    }

    /**
     * @param context the {@link Context}
     */
    public BaseHttpRequestTask(Context context) {
        mContext = context;
        mSharedPreference = Config.getSharedPref(mContext);
        mUserName = mSharedPreference.getString("user_name", "");
        mPassword = mSharedPreference.getString("password", "");
    }

    private final void appendCommonQueryString(StringBuilder sb) {
        sb.append(PARAM_KEY_VERSION)
                .append("=")
                .append(VERSION_CODE)
                .append("&")
                .append(PARAM_CURRENT_CUSTOMER)
                .append("=")
                .append(UserManager.getInstance().getCustomerId())
                .append("&")
                // append timezone diff, daylight saving included
                .append("TimeZoneDiff=")
                .append(String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000)))
                .append("&").append(PLATFORM).append("=").append(PLATFORM_NAME);
    }

    private void appendDefaultHeader(Map<String, String> headers) {
        appendAuthenticateInfo(headers);
        headers.put(
                "Accept-Language",
                Locale.getDefault().getLanguage() + "-"
                        + Locale.getDefault().getCountry());
        headers.put("User-Agent", String.format("OS:%s;Device:%s;OneSource:%s",
                DeviceUtils.getOS(), DeviceUtils.getDeviceModel(), Config.getAppVersionName()));
    }

    private void appendPath2Url(StringBuilder sb) {
        FastQueue<KeyValuePairs> urlPath = buildUrlPath();
        KeyValuePairs keys;
        do {
            keys = urlPath.pop();
            if (keys == null)
                return;
            String resourceType = keys.getKey();
            String typeId = keys.getValue();
            sb.append(URL_DIVIDER_SLASH).append(resourceType);
            if (!StrUtil.isEmpty(typeId))
                sb.append(URL_DIVIDER_SLASH).append(typeId);
        } while (urlPath.size() > 0);
    }

    private void appendQueryString2Url(StringBuilder url, Params... params) {
        url.append("?");
        appendCommonQueryString(url);
        Map<String, String> extraParams = buildExtraQueryStringParams(params);
        if (extraParams.isEmpty())
            return;
        String key;
        String value;
        url.append("&");
        Set<String> keys = extraParams.keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
            key = iterator.next();
            url.append(key).append("=");
            value = extraParams.get(key);
            if (!StrUtil.isEmpty(value))
                value = URLEncoder.encode(value);
            url.append(value).append("&");
        }
        url.delete(url.length() - 1, url.length());
    }

    private Map<String, String> buildCustomHttpHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        appendDefaultHeader(headers);
        appendCustomHeader(headers);
        return headers;
    }

    /**
     * Collects the params of the query string through {@link #appendQueryStringParams(Map, Object...)}.
     *
     * @param param HTTP request params
     * @return collection of HTTP request params
     */
    private final Map<String, String> buildExtraQueryStringParams(Params... param) {
        Map<String, String> params = new HashMap<String, String>();
        appendQueryStringParams(params, param);
        return params;
    }

    private String buildRequestUrl(Params... param) {
        StringBuilder sb = new StringBuilder(Config.WebService.getRestfulHost());
        appendPath2Url(sb);
        appendQueryString2Url(sb, param);
        return sb.toString();
    }

    private final FastQueue<KeyValuePairs> buildUrlPath() {
        FastQueue<KeyValuePairs> queue = new FastQueue<KeyValuePairs>();
        appendUrlPath(queue);
        return queue;
    }

    private void postRequestEnd(final boolean isSuccess, final String message, final Object result) {
        if (mListener == null)
            return;
        UIHandler.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                mListener.onRequestEnd(BaseHttpRequestTask.this, isSuccess, message, result);
            }
        });
    }

    private void postRequestOffline() {
        if (mListener == null)
            return;
        UIHandler.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                mListener.networkOffline(BaseHttpRequestTask.this);
            }
        });
    }

    /**
     * Puts the authorization header built from the stored user name and password.
     * 
     * @param headers the current request headers
     */
    protected void appendAuthenticateInfo(Map<String, String> headers) {
        headers.put("Authorization",
                getBase64Auth(mUserName, mPassword));
    }

    /**
     * Override this method to add any extra request header. Note: do not override the existing
     * headers, doing so will lead HTTP request fail. The default implementation is empty.
     *
     * @param headers the current request headers
     */
    protected void appendCustomHeader(Map<String, String> headers) {}

    /**
     * Override this method to append custom HTTP request parameters. The default implementation is
     * empty.
     *
     * @param queryStringParams the current extra query string parameters
     * @param param any parameters
     */
    protected void appendQueryStringParams(Map<String, String> queryStringParams,
            Params... param) {}

    /**
     * Override this method to append URL path. However, before override this method, pay attention
     * to existing returned value, methods: {@link #getResourceType()},
     * {@link #getResourceTypeId()}, {@link #getSubResourceType()},
     * {@link #getSubResourceTypeId()}. To change existing URL path, override corresponding method
     * instead.
     *
     * @param queue the queue containing current URL
     */
    protected void appendUrlPath(FastQueue<KeyValuePairs> queue) {
        if (!StrUtil.isEmpty(getResourceType()))
            queue.push(KeyValuePairs.create(getResourceType(), getResourceTypeId()));
        if (!StrUtil.isEmpty(getSubResourceType()))
            queue.push(KeyValuePairs.create(getSubResourceType(), getSubResourceTypeId()));
    }

    /**
     * Cancels the task.
     */
    public void cancel() {
        mIsCanceled = true;
    }

    protected Object doInBackground(Params... params) {
        // Opens HTTP request connection
        HttpResult result;
        try {
            if (isJsonContentType()) {
                result = ConnectionHttps.sendJsonRequest(
                        mContext,
                        buildRequestUrl(params),
                        getHttpMethod(),
                        buildCustomHttpHeader(),
                        getRequestBody(params),
                        isStreamResponse());
            } else {
                result = ConnectionHttps.sendRequest(
                        mContext,
                        buildRequestUrl(params),
                        getHttpMethod(),
                        buildCustomHttpHeader(),
                        (HttpEntity) getRequestBody(params));
            }

            if (mIsCanceled) {
                postRequestEnd(false, null, null);
                OSLog.i("The request " + this.getClass().getSimpleName() + " is canceled.");
                return null;
            }
            if (result != null) {
                String errMsg;
                switch (result.getErrorCode()) {
                    case -1:
                        postRequestOffline();
                        return null;
                    case 0:
                        if (!isStreamResponse()) {
                            OSLog.d(this.getClass().getSimpleName() + ":" + result.toString());
                            JSONObject jsonData = new JSONObject(result.getData());
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
                            Object response = parseResult(jsonData, mapper);
                            if (response != null) {
                                if (result.getCookieValue() != null) {
                                    mSharedPreference.edit()
                                            .putString("sync_sso_cookie", result.getCookieValue())
                                            .commit();
                                }
                                if (!requestSuccess(response)) {
                                    postRequestEnd(true, null, response);
                                }
                            }
                            return response;
                        } else {
                            if (!requestSuccess(result)) {
                                postRequestEnd(true, null, result);
                            }
                            return null;
                        }
                    case -4:
                        errMsg = mContext.getString(R.string.dialog_time_out_text);
                        break;
                    case -2:
                        errMsg = mContext.getString(R.string.dialog_server_down_text);
                        break;
                    case -3:
                        errMsg = mContext.getString(R.string.dialog_server_error_text);
                        break;
                    default:
                        return null;
                }
                postRequestEnd(false, errMsg, null);
            } else {
                postRequestEnd(false, null, null);
            }
        } catch (Exception e) {
            postRequestEnd(false, mContext.getString(R.string.http_request_unknown_error), null);
            OSLog.w("Error occurred while sending" + this.getClass().getSimpleName() + " request.", e);
        }
        return null;
    }

    /**
     * Gets the authentication string for the Authorization header.
     * 
     * @param username the user name
     * @param password the user password
     * @return the authentication string in which user name and password are Base64 encoded.
     */
    protected String getBase64Auth(String username, String password) {
        return String.format("Basic %s",
                Base64.encodeToString(String.format("%s:%s",
                        username, password).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
    }

    /**
     * @return the request method. The default implementation returns "GET".
     */
    protected String getHttpMethod() {
        return "GET";
    }

    protected HttpRequestListener getHttpRequestListener() {
        return mListener;
    }

    /**
     * @return the password of the user which sends the request
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * @param params the parameters which are sent with the body. The default implementation
     *            returns null.
     * @return the object holds data that sent to server.
     * @see #isJsonContentType()
     */
    protected Object getRequestBody(Params... params) {
        return null;
    }

    /**
     * @return the name of resource type that will be in the URL path.
     * @see #getSubResourceType()
     * @see #getSubResourceTypeId()
     * @see #getResourceTypeId()
     */
    protected String getResourceType() {
        return StrUtil.EMPTYSTRING;
    }

    /**
     * @return the resource instance id.
     * @see #getResourceType()
     * @see #getSubResourceType()
     * @see #getSubResourceTypeId()
     */
    protected String getResourceTypeId() {
        return StrUtil.EMPTYSTRING;
    }

    /**
     * @return the name of sub resource type that will be in the URL path, it will be added after
     *         {@link #getResourceType()} and {@link #getResourceTypeId()}.
     * @see #getResourceType()
     * @see #getResourceTypeId()
     * @see #getSubResourceTypeId()
     */
    protected String getSubResourceType() {
        return StrUtil.EMPTYSTRING;
    }

    /**
     * @return the sub resource instance id, it will be added after
     *         {@link #getSubResourceType()}.
     * @see #getResourceType()
     * @see #getResourceTypeId()
     * @see #getSubResourceType()
     */
    protected String getSubResourceTypeId() {
        return StrUtil.EMPTYSTRING;
    }

    /**
     * @return the user name which sends the request
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * @return is the request canceled? <code>true</code> means the request is canceled; otherwise,
     *         <code>false</code>.
     */
    public boolean isCanceled() {
        return mIsCanceled;
    }

    /**
     * Checks whether the request body is a JSON data. The default implementation returns True.
     * 
     * @return <code>true</code> means the request body is a JSON data; <code>false</code> means the body is sent as an {@link HttpEntity}.
     */
    protected boolean isJsonContentType() {
        return true;
    }

    /**
     * @return is it a stream response? The default implementation always returns <code>false</code>
     *         . <br>
     * Directly use the return value of {@link #doInBackground(Object[])} if a stream data is
     * requested.
     */
    protected boolean isStreamResponse() {
        return false;
    }

    protected final void onPreExecute() {
        if (mListener != null)
            mListener.onRequestStart(this);
    }

    /**
     * To get an object which is parsed from JSON data. Based on different data requirement, users
     * can define their own data object. The default implementation returns a
     * {@link ResponseData} object. So if user only needs ErrorCode property in
     * response, do not override this method.
     * 
     * @param jsonData the JSON data.
     * @param mapper the JSON parser
     * @return object that is parsed from JSON data
     * @throws JSONException if the JSON object cannot be parsed as required
     * @throws IOException if the JSON data cannot be mapped to the data object
     */
    protected Object parseResult(JSONObject jsonData, ObjectMapper mapper) throws JSONException, IOException {
        ResponseData response = null;
        if (jsonData != null)
            response = mapper.readValue(jsonData.toString(), ResponseData.class);
        return response;
    }

    /**
     * Handles the result of a finished request. The listener is notified through
     * {@link HttpRequestListener#onRequestEnd} only when this returns <code>false</code>.
     * The default implementation always returns <code>false</code>.
     *
     * @param result data result
     * @return <code>true</code> to skip notifying the listener; otherwise, <code>false</code>.
     */
    protected boolean requestSuccess(Object result) {
        return false;
    }

    public void setHttpRequestListener(HttpRequestListener httpRequestListener) {
        mListener = httpRequestListener;
    }

    /**
     * A pair class, which holds key-value pair data inner.
     */
    static class KeyValuePairs {
        String key;
        String value;

        /**
         * @param key the key
         * @param value the value
         */
        public KeyValuePairs(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * @param key the key
         * @param value the value
         * @return the {@link KeyValuePairs} object
         */
        public static KeyValuePairs create(String key, String value) {
            return new KeyValuePairs(key, value);
        }

        /**
         * @return the key
         */
        public String getKey() {
            return key;
        }

        /**
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * @param key the key
         */
        public void setKey(String key) {
            this.key = key;
        }

        /**
         * @param value the value
         */
        public void setValue(String value) {
            this.value = value;
        }
    }
}
