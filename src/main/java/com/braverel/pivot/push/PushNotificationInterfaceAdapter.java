/*
 * Lets Gson read and write IPushNotification values by choosing a concrete model class from the
 * numeric "type" member of the JSON object. deserialize reads that member through get, maps it
 * with getMessageActualType, then hands the whole element back to the Gson context with the
 * concrete class. serialize passes the object to the context as is, so it is written by its
 * runtime class with all subclass fields. A "type" with no matching case yields a null
 * notification, not an error.
 */
package com.braverel.pivot.push;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.braverel.pivot.push.model.IPushNotification;
import com.braverel.pivot.push.model.OSChatMessageReceivePushNotification;
import com.braverel.pivot.push.model.OSConversationStatusChangePushNotification;
import com.braverel.pivot.push.model.OSLocationChangePushNotification;
import com.braverel.pivot.push.model.OSPMDateChangePushNotification;
import com.braverel.pivot.push.model.OSPushNotification;
import com.braverel.pivot.push.model.OSPushNotificationType;
import com.braverel.pivot.push.model.OSReservationPushNotification;
import com.braverel.pivot.push.model.OSServiceCallStatusChangePushNotification;

import java.lang.reflect.Type;

public class PushNotificationInterfaceAdapter implements JsonDeserializer<IPushNotification>,
        JsonSerializer<IPushNotification> {

    /**
     * Returns the named member or throws JsonParseException, so a missing "type" fails here with a
     * clear message instead of causing a null dereference later.
     */
    private JsonElement get(final JsonObject wrapper, String memberName) {
        final JsonElement elem = wrapper.get(memberName);
        if (elem == null)
            throw new JsonParseException("no '" + memberName + "' member found in what was expected to be an interface wrapper");
        return elem;
    }

    /**
     * Maps the codes in OSPushNotificationType to model classes: for example 4 gives
     * OSChatMessageReceivePushNotification, while 7 falls to the default and gives null.
     */
    private Type getMessageActualType(int messageType) {
        switch (messageType) {
            case OSPushNotificationType.LOACATION_CHANGED:
                return OSLocationChangePushNotification.class;
            case OSPushNotificationType.PMDATE_CHANGED:
                return OSPMDateChangePushNotification.class;
            case OSPushNotificationType.SERVICE_CALL_STATUS_CHANGED:
                return OSServiceCallStatusChangePushNotification.class;
            case OSPushNotificationType.CHAT_MESSAGE_RECEIVED:
                return OSChatMessageReceivePushNotification.class;
            case OSPushNotificationType.RESERVATION_STATUS_CHANGED:
                return OSReservationPushNotification.class;
            case OSPushNotificationType.CHAT_CONVERSATION_STATUS_CHANGED:
                return OSConversationStatusChangePushNotification.class;
            default:
                return null;

        }

    }

    public IPushNotification deserialize(final JsonElement elem, final Type interfaceType, final JsonDeserializationContext context) {
        JsonObject messageObject = elem.getAsJsonObject();

        // getAsJsonObject above throws if the element is not a JSON object, and getAsInt throws if
        // "type" is not a number.
        JsonElement element = get(messageObject, "type");
        int messageType = element.getAsInt();
        Type actualTypetype = getMessageActualType(messageType);
        // Deserializing with the concrete class rather than the interface type lets Gson fill the
        // subclass fields; the same element is reused, so "type" also lands in the model's own
        // type field.
        return null == actualTypetype ? null : context.<IPushNotification>deserialize(elem, actualTypetype);
    }

    public JsonElement serialize(final IPushNotification pushNotification, final Type interfaceType, final JsonSerializationContext context) {
        return context.serialize(pushNotification);

    }

}
