/*
 * Holds one Gson instance, built when the class loads, that reads and writes Joda DateTime through
 * DateTimeAdapter.
 */
package net.brilano.funvideo.utils;

public class GsonProvider {

    private static com.google.gson.Gson GSON = new com.google.gson.GsonBuilder()
            .registerTypeAdapter(org.joda.time.DateTime.class, new DateTimeAdapter())
            .create();

    public static com.google.gson.Gson getGson() {
        return GSON;
    }
}
