package com.braverel.pivot.data.model.Chat;

import java.util.Comparator;

/**
 * Puts messages that are not SENT before SENT ones, and null entries last. Among SENT messages, and
 * among the others, earlier sent time comes first.
 */
public class MessageSendTimeComparator implements Comparator<ConversationMessage> {
    @Override
    public int compare(ConversationMessage o1, ConversationMessage o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null) {
            return 1;
        }

        if (o2 == null) {
            return -1;
        }

        // Every status other than SENT, such as SENDING and NOT_SENT, forms one group ordered by
        // sent time.
        if ((o1.getMessageSendStatus() == MessageSendStatus.SENT)
                != (o2.getMessageSendStatus() == MessageSendStatus.SENT)) {
            if (o1.getMessageSendStatus() == MessageSendStatus.SENT) {
                return 1;
            } else if (o2.getMessageSendStatus() == MessageSendStatus.SENT) {
                return -1;
            }
        } else if (o1.getMessageSentTime() > o2.getMessageSentTime()) {
            return 1;
        } else if (o1.getMessageSentTime() < o2.getMessageSentTime()) {
            return -1;
        }

        return 0;
    }
}
