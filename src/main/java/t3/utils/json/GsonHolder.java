/*
 * Lazily builds one shared Gson that reads and writes Instant through InstantAdapter. The
 * synchronized getter means concurrent first calls create only one instance.
 */
package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.Instant;

public class GsonHolder {

    private static Gson gson;

    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Instant.class, new InstantAdapter())
                    .create();
        }
        return gson;
    }
}
