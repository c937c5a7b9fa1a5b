/*
 * Callback for a chat request's three outcomes: cancelled, failed, or finished.
 */
package com.braverel.pivot;

public interface ChatRequestCallback {
    void onRequestCancelled();
    void onRequestError(int errorCode, String errorMessage);
    void onRequestFinished(Object result);
}
