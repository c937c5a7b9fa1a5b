/*
 * Carries one request outcome: a code, then either the body text or an open body stream, plus the
 * content-type header and a cookie string.
 */
package com.braverel.pivot.data.connection;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * Class to encapsulate access results.
 */
public class HttpResult
{
    /**
     * 0 means success, and every failure code is negative.
     */
    public static final int STATUS_OK = 0;

    public static final int NETWORK_OFFLINE = -1;
    public static final int SERVER_DOWN = -2;
    public static final int SERVER_ERROR = -3;
    public static final int REQUEST_TIME_OUT = -4;
    public static final int INTERNAL_ERROR = -5;

    /**
     * Starts as STATUS_OK, so a result that no code path updates reads as success.
     */
    private int mErrorCode = STATUS_OK;
    private String mData;
    /**
     * Set instead of mData when the caller asked for a stream. The receiver must close it.
     */
    private InputStream mInputStream;
    private Header contentType;
    
    // cookie value taken from the Set-Cookie header
    private String cookieValue;
    
    public Header getContentType()
    {
        return contentType;
    }
    
    public void setContentType(Header contentType)
    {
        this.contentType = contentType;
    }
    
    public String getCookieValue()
    {
        return cookieValue;
    }

    public void setCookieValue(String cookieValue)
    {
        this.cookieValue = cookieValue;
    }

    public HttpResult()
    {
    }

    public String getData()
    {
        return mData;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public InputStream getmInputStream()
    {
        return mInputStream;
    }

    public void setData(String data)
    {
        mData = data;
    }

    public void setErrorCode(int errorCode)
    {
        mErrorCode = errorCode;
    }

    public void setmInputStream(InputStream inputStream)
    {
        this.mInputStream = inputStream;
    }
    
    @Override
    public String toString()
    {
        // Shows only the code and text body. The stream, content type and cookie are left out.
        return "HttpResult [mErrorCode=" + mErrorCode + ", mData=" + mData + "]";
    }
}
