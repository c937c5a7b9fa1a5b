/*
 * Sends HTTP and HTTPS requests through Apache HttpClient and reports each outcome as an
 * HttpResult code, plus a body, cookie and content type on success. The main path is
 * sendJsonRequest with a Context, which serialises the body with Gson and calls sendRequest.
 * sendRequest checks connectivity, builds the request, adds headers and the entity, then calls
 * doRequest. doRequest runs the request on a static client, created on its first call, and fills
 * the result. getSecureHttpClient builds that client with fixed timeouts and a hostname verifier
 * that admits only names containing one of two fixed strings. The deprecated sendJsonRequest
 * builds its own client for each call and shuts it down afterwards.
 */
package com.braverel.pivot.data.connection;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class ConnectionHttps
{
    /**
     * Shared by every sendRequest call for the life of the process. It is null until doRequest
     * first needs it, and then it is reused. The deprecated sendJsonRequest does not use it.
     */
    private static HttpClient mHttpClient;
    
    /**
     * Timeout until a connection is established. A value of zero means the timeout is not used.
     */
    private static int CONNECTION_TIMEOUT = 120 * 1000; // Ms

    /**
     * Default socket timeout in milliseconds which is the timeout for waiting for data.
     */
    private static int SOCKET_TIMEOUT = 120 * 1000; // Ms

    /**
     * Uses setHeader, so an entry replaces any header of the same name already on the request. For
     * example, an "Accept" entry overrides the one sendRequest adds. A null request or a null map
     * does nothing.
     */
    private static void addCustomerHeaders(HttpRequestBase httpRequestBase, Map<String, String> customerHeaders)
    {
        if (httpRequestBase == null || customerHeaders == null)
        {
            return;
        }
        for (String key : customerHeaders.keySet())
        {
            httpRequestBase.setHeader(key, customerHeaders.get(key));
        }
    }

    private static String convertStreamToString(InputStream is)
    {
        // No charset is given, so bytes are decoded with the platform default charset rather than
        // the response's declared one.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                // Every line, including the last, gets "\n" appended, and readLine strips "\r\n"
                // endings. For example, "a\r\nb" becomes "a\nb\n". An empty stream gives "".
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            // A read error is only printed, and the text read before it is still returned.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Closes the stream whether or not reading failed.
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * httpResult must be non-null and is filled in place. The flag chooses between handing the raw
     * body stream to the caller (true) and reading it into a string (false). If execute returns
     * null, httpResult is left as it came in.
     */
    private static void doRequest(HttpRequestBase httpRequestBase, HttpResult httpResult, boolean requestSucceedToGetInputStream) throws IOException
    {
        if (mHttpClient == null)
        {
            // Built on first use and then cached, so later calls reuse its connection pool.
            mHttpClient = getSecureHttpClient();
        }
        HttpResponse httpResponse = mHttpClient.execute(httpRequestBase);

        if (httpResponse != null)
        {
            // Only exactly 200 counts as success. Any other status, such as 201 or 204, is
            // recorded as SERVER_ERROR.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                httpResult.setErrorCode(HttpResult.STATUS_OK);
                InputStream contentInputStream = httpResponse.getEntity().getContent();
                if (requestSucceedToGetInputStream)
                {
                    // The stream stays open, so the caller must read and close it.
                    httpResult.setmInputStream(contentInputStream);
                }
                else
                {
                    httpResult.setData(convertStreamToString(contentInputStream));
                }
                httpResult.setContentType(httpResponse.getEntity().getContentType());

                // Only the first Set-Cookie header is used, keeping name=value plus at most its
                // first attribute. For example, "sid=a%20b; Path=/; HttpOnly" splits into d =
                // ["sid", "a%20b"], and the value decodes to "a b", giving "sid=a b; Path=/". The
                // limit of 2 keeps any "=" inside the value, and a cookie with no "=" gets an
                // empty value.
                Header[] cookies = httpResponse.getHeaders("Set-Cookie");
                if (cookies.length > 0)
                {
                    String[] data = cookies[0].getValue().split(";");
                    String[] d = data[0].split("=", 2);
                    String value = d.length > 1 ? URLDecoder.decode(d[1], "UTF-8") : "";
                    String cookie = d[0] + "=" + value + (data.length > 1 ? ";" + data[1] : "");
                    httpResult.setCookieValue(cookie);
                }
            }
            else
            {
                httpResult.setErrorCode(HttpResult.SERVER_ERROR);
                // The error body is read with EntityUtils.toString only for this log line, and an
                // IOException from that read propagates to the caller.
                OSLog.i(
                        "ConnectionHttps",
                        "Error occurred in request:" + httpRequestBase.getURI().toString() + "\n" + "Request Method: " + httpRequestBase.getMethod() + " Http Status Code:%d ----- Info:%s",
                        httpResponse.getStatusLine().getStatusCode(), httpResponse.getEntity() == null ? "no content" : EntityUtils.toString(httpResponse.getEntity()));
            }
        }
    }

    /**
     * Parses the URI first, so a malformed string throws URISyntaxException before any request is
     * built. The method is matched ignoring case. A null or empty method, or an unlisted one such
     * as "PATCH", falls back to GET.
     */
    private static HttpRequestBase getHttpRequestByMethod(String httpMethod, String strURI) throws URISyntaxException
    {
        HttpRequestBase httpRequestBase = null;
        URI uri = new URI(strURI);
        if (StrUtil.isEmpty(httpMethod) || httpMethod.equalsIgnoreCase("GET"))
        {
            httpRequestBase = new HttpGet();
        }
        else if (httpMethod.equalsIgnoreCase("POST"))
        {
            httpRequestBase = new HttpPost();
        }
        else if (httpMethod.equalsIgnoreCase("DELETE"))
        {
            httpRequestBase = new HttpDelete();
        }
        else if (httpMethod.equalsIgnoreCase("PUT"))
        {
            httpRequestBase = new HttpPut();
        }
        else
        {
            httpRequestBase = new HttpGet();
        }
        httpRequestBase.setURI(uri);
        return httpRequestBase;
    }

    /**
     * Each call builds a new client. doRequest keeps only the first one it builds, while the
     * deprecated sendJsonRequest builds one per call.
     */
    public static HttpClient getSecureHttpClient()
    {
        final X509HostnameVerifier defaultHostNameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        X509HostnameVerifier customizeHostNameVerifier = new X509HostnameVerifier()
        {

            // This and the next two overloads pass straight through to the browser-compatible
            // verifier. Only the SSLSession overload below adds the host-name restriction.
            @Override
            public void verify(String arg0, X509Certificate arg1) throws SSLException
            {
                defaultHostNameVerifier.verify(arg0, arg1);
            }

            @Override
            public void verify(String host, SSLSocket ssl) throws IOException
            {
                defaultHostNameVerifier.verify(host, ssl);
            }

            @Override
            public void verify(String host, String[] strArray0, String[] strArray1) throws SSLException
            {
                defaultHostNameVerifier.verify(host, strArray0, strArray1);
            }

            // customize hostname verification
            // accept only the vendor's own servers and Amazon hosts
            public boolean verify(String hostName, SSLSession session)
            {
                String oHostName = hostName;
                String pHostName = "vendor.example";
                String aHostName = "amazonaws.com";
                // The host name must contain either string anywhere, ignoring case. For example,
                // "API.VENDOR.EXAMPLE" passes this test. It must then also pass the default
                // verifier, so both checks must succeed.
                boolean valid = (oHostName.toUpperCase().contains(pHostName.toUpperCase()) || oHostName.toUpperCase().contains(aHostName.toUpperCase()));
                return valid && defaultHostNameVerifier.verify(hostName, session);
            }
        };

        // ---------------------set http params
        HttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);
        // With stale checking off, pooled connections are reused without first being tested.
        HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        // Each socket buffer is 8192 bytes.
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

        // ----------set scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(customizeHostNameVerifier);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // Plain http on port 80 is also registered, and those requests do not go through the TLS
        // socket factory or its hostname verifier.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // The thread-safe manager lets the single shared client serve execute calls from several
        // threads.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, httpParameters);

        // This also replaces the process-wide default verifier for every HttpsURLConnection, and
        // does so again on each call to this method.
        HttpsURLConnection.setDefaultHostnameVerifier(customizeHostNameVerifier);
        return httpClient;
    }

    /**
     * closeListener is passed on to doRequest as its stream flag, so true returns the body as an
     * open stream instead of a string. A body is sent only for POST or PUT with a non-null
     * requestBody.
     */
    public static HttpResult sendJsonRequest(Context context, String URI, String httpMethod, Map<String, String> customerHeaders, Object requestBody, boolean closeListener)
    {
        StringEntity stringEntity = null;
        HttpResult httpResult = null;
        try 
        {
            if (customerHeaders == null)
            {
                customerHeaders = new HashMap<String, String>();
            }
            // Written into the caller's own map when one is given, so the caller sees this entry
            // afterwards.
            customerHeaders.put("Content-type", "application/json");
            
            if (requestBody != null && ("POST".equalsIgnoreCase(httpMethod) || "PUT".equalsIgnoreCase(httpMethod)))
            {
                // Besides the static and transient fields that Gson skips by default, final fields
                // are left out too. For example, a final id field is not sent.
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC, Modifier.TRANSIENT).create();
                String json = gson.toJson(requestBody, requestBody.getClass());
                stringEntity = new StringEntity(json, HTTP.UTF_8);
                OSLog.i("request body:" + json);
            }
            httpResult = sendRequest(context, URI, httpMethod, customerHeaders, stringEntity, closeListener);
        }
        catch (Exception e) 
        {
            OSLog.i("Can't encoding body.", e);
            httpResult = new HttpResult();
            httpResult.setErrorCode(HttpResult.SERVER_DOWN);
        }
        
        return httpResult;
    }

    /**
     * Send json request to server and get HttpResult as the return data.
     * 
     * @param url -- URL to send http request.
     * @param body -- Body need to send to server.
     * @return HttpResult
     */
    @Deprecated
    public static HttpResult sendJsonRequest(String url, Map<String, Object> body, Context context)
    {
        HttpResult result = new HttpResult();
        // ---------------------check connectivity
        if (!Config.isNetworkAvailable(context))
        {
            result.setErrorCode(HttpResult.NETWORK_OFFLINE);
            return result;
        }
        StringBuilder sb = new StringBuilder();

        // ---------------------use gson serialize to encode the body
        Gson gson = new Gson();
        String json = gson.toJson(body, body.getClass());

        HttpClient httpclient = null;
        try
        {
            httpclient = ConnectionHttps.getSecureHttpClient();
            sb.append(url);

            OSLog.v("URL: " + sb.toString() + "\n" + "JSON Input" + " : " + json);
            HttpPost httpost = new HttpPost(url.toString());
            httpost.setHeader("Content-type", "application/x-www-form-urlencoded");
            // No charset is passed, so the library's default charset encodes the JSON.
            StringEntity se = new StringEntity(json);
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded"));
            httpost.setEntity(se);
            HttpResponse httpResponse = httpclient.execute(httpost);
            if (httpResponse != null)
            {
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    result.setErrorCode(HttpResult.STATUS_OK);
                    InputStream instream = httpResponse.getEntity().getContent();
                    result.setData(convertStreamToString(instream));
                }
                else
                {
                    result.setErrorCode(HttpResult.SERVER_ERROR);
                    OSLog.i("ConnectionHttps", "Http Status Code:%d ----- Info:%s", httpResponse.getStatusLine().getStatusCode(), httpResponse.getEntity() == null ? "no content" : EntityUtils.toString(httpResponse.getEntity()));
                }
            }
            // The body is already copied into a string here, so the finally block can shut the
            // client down without losing data.
            return result;
        }
        catch (SocketException e1)
        {
            // SocketException, like any other exception except SocketTimeoutException, falls
            // through to SERVER_DOWN below. A ConnectTimeoutException is not a
            // SocketTimeoutException, so here it also ends as SERVER_DOWN.
            e1.printStackTrace();
        }
        catch (SocketTimeoutException e2)
        {
            e2.printStackTrace();
            result.setErrorCode(HttpResult.REQUEST_TIME_OUT);
            return result;
        }
        catch (Exception e3)
        {
            e3.printStackTrace();
        }
        finally
        {
            if (httpclient != null)
            {
                httpclient.getConnectionManager().shutdown();
            }
        }
        result.setErrorCode(HttpResult.SERVER_DOWN);
        return result;
    }

    /**
     * Passes false, so the body arrives as a string in getData.
     */
    public static HttpResult sendRequest(Context context, String strURI, String httpMethod, Map<String, String> customerHeaders, HttpEntity httpEntity)
    {
        return sendRequest(context, strURI, httpMethod, customerHeaders, httpEntity, false);
    }

    public static HttpResult sendRequest(Context context, String strURI, String httpMethod, Map<String, String> customerHeaders, HttpEntity httpEntity, boolean closeListener)
    {
        // ---------------------check connectivity
        HttpResult httpResult = new HttpResult();
        // Checked before any parsing or I/O, so an offline device gets NETWORK_OFFLINE even for a
        // malformed URI.
        if (!Config.isNetworkAvailable(context))
        {
            httpResult.setErrorCode(HttpResult.NETWORK_OFFLINE);
            return httpResult;
        }
        // ---------------------------------------
        try
        {
            HttpRequestBase httpRequestBase = getHttpRequestByMethod(httpMethod, strURI);
            // Added before the custom headers, so a custom "Accept" entry replaces it.
            httpRequestBase.addHeader("Accept", "application/json");
            addCustomerHeaders(httpRequestBase, customerHeaders);
            String strRequestBody = null;
            // Uses the same ignore-case test as getHttpRequestByMethod, so the request here is
            // always an HttpPost or HttpPut, and both extend HttpEntityEnclosingRequestBase, so
            // the cast holds. An entity passed with GET or DELETE is dropped.
            if (httpEntity != null && ("POST".equalsIgnoreCase(httpMethod) || "PUT".equalsIgnoreCase(httpMethod)))
            {
                HttpEntityEnclosingRequestBase entityEnclosingRequestBase = (HttpEntityEnclosingRequestBase) httpRequestBase;
                entityEnclosingRequestBase.setEntity(httpEntity);
            }
            OSLog.d("Http", new StringBuilder().append("Request Method: ").append(httpMethod).append("\nHeaders: ").append(customerHeaders).append("\nURL: ").append(strURI).append("\nBody: ").append(strRequestBody).toString());

            doRequest(httpRequestBase, httpResult, closeListener);
            OSLog.d("Http result", httpResult.toString());
            return httpResult;
        }
        catch (SocketException e1)
        {
            e1.printStackTrace();
        }
        catch (SocketTimeoutException e2)
        {
            e2.printStackTrace();
            httpResult.setErrorCode(HttpResult.REQUEST_TIME_OUT);
            return httpResult;
        }
        catch (ConnectTimeoutException e)
        {
            // A connect timeout is reported as NETWORK_OFFLINE, while a read timeout is reported
            // as REQUEST_TIME_OUT.
            e.printStackTrace();
            httpResult.setErrorCode(HttpResult.NETWORK_OFFLINE);
            return httpResult;
        }
        catch (Exception e3)
        {
            // URISyntaxException, IOException from the error-body read and any other failure end
            // here and become SERVER_DOWN.
            OSLog.i(e3.getLocalizedMessage(), e3);
        }

        httpResult.setErrorCode(HttpResult.SERVER_DOWN);
        return httpResult;
    }
}
