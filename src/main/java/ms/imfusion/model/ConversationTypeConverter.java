package ms.imfusion.model;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stores a conversation's last message as Gson JSON text and reads it back. The text records the
 * message's class, so a message of an app subclass comes back as that subclass.
 */
public class ConversationTypeConverter {

    @TypeConverter
    public static String myObjectsToStoredString(MMessage message) {
        if (message == null) {
            return null;
        }
        Gson gson = new Gson();
        JsonObject stored = new JsonObject();
        stored.addProperty("class", message.getClass().getName());
        stored.add("message", gson.toJsonTree(message));
        return gson.toJson(stored);
    }

    /**
     * @return the message, or null for no text or text that cannot be read back
     */
    @TypeConverter
    public static MMessage storedStringToMyObjects(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            JsonObject stored = new JsonParser().parse(value).getAsJsonObject();
            Class<? extends MMessage> type = MMessage.class;
            if (stored.has("class")) {
                Class<?> named = Class.forName(stored.get("class").getAsString());
                if (MMessage.class.isAssignableFrom(named)) {
                    type = named.asSubclass(MMessage.class);
                }
            }
            return new Gson().fromJson(stored.get("message"), type);
        } catch (RuntimeException | ClassNotFoundException e) {
            return null;
        }
    }
}
