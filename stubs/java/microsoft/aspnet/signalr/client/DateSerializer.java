// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates on the wire as ISO 8601 in UTC, e.g. 2026-12-18T10:15:30.000Z. */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(format().format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        String s = json.getAsString();
        try {
            return format().parse(s.length() == 20 ? s.replace("Z", ".000Z") : s);
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
