/*
 * Lets a deserializable HTTP response expose and override a numeric error code.
 */
package com.braverel.pivot.data.parser.response;

/**
 * Response from Http
 */
public interface IHttpResponse extends IDeserializable {
    void setErrorCode (int errorCode);

    int getErrorCode();
}
