package net.brilano.funvideo.utils;

public class GsonProvider {

    /**
     * Built once at class load and shared by every getGson() caller.
     */
    private static com.google.a.f GSON = new com.google.a.g()
            .a(org.c.a.b_2.class, new DateTimeAdapter())
            .a();

    public static com.google.a.f getGson() {
        return GSON;
    }
}
