/*
 * Send state of a message; ConversationMessage reports SENT when it holds none.
 */
package com.braverel.pivot.data.model.Chat;

public enum MessageSendStatus {
    SENDING,
    SENT,
    NOT_SENT
}
