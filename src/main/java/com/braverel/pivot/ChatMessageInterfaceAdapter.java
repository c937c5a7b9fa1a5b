/*
 * Gson adapter that writes IMessage values through the serialization context and reads them back
 * by picking a concrete message class from the integer "messageType" member. Deserializing needs a
 * JSON object holding that member; get enforces its presence, and getMessageActualType turns the
 * number into the class the context then binds the fields into.
 */
package com.braverel.pivot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.Chat.ImageMessage;
import com.braverel.pivot.data.model.Chat.TextMessage;
import com.braverel.pivot.data.model.Chat.VideoMessage;

import java.lang.reflect.Type;

/**
 * 描述： 聊天信息类的json接口适配器，用于解析IMessage并返回实现的类.
 */

public class ChatMessageInterfaceAdapter implements JsonSerializer<IMessage>,
        JsonDeserializer<IMessage> {

    public JsonElement serialize(IMessage object, Type interfaceType,
                                 JsonSerializationContext context) {
        // The context gets only the object, so Gson chooses the adapter from its runtime class.
        return context.serialize(object);
    }

    public IMessage deserialize(JsonElement elem, Type interfaceType,
                                JsonDeserializationContext context) {
        JsonObject jsonObject = elem.getAsJsonObject();
        JsonElement typeElem = this.get(jsonObject, "messageType");
        // A non-numeric "messageType" makes getAsInt throw here.
        int messageType = typeElem.getAsInt();

        Type actualType = getMessageActualType(messageType);
        return context.deserialize(elem, actualType);
    }

    private JsonElement get(JsonObject wrapper, String memberName) {
        final JsonElement elem = wrapper.get(memberName);
        // A missing member fails parsing rather than silently defaulting.
        if (elem == null)
            throw new JsonParseException("no '" + memberName
                    + "' member found in what was expected to be an interface wrapper");
        return elem;
    }

    private Type getMessageActualType(int messageType) {
        Type actualType;
        // For example, 1 maps to ImageMessage, while an unknown value such as 7 falls back to
        // TextMessage.
        switch (messageType) {
            case 0:
                actualType = TextMessage.class;
                break;
            case 1:
                actualType = ImageMessage.class;
                break;
            case 2:
                actualType = VideoMessage.class;
                break;
            default:
                actualType = TextMessage.class;
        }
        return actualType;
    }
}
