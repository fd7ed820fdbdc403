package net.brilano.funvideo.api;

import android.content.Context;

import org.a.a.c.c_2;

public final class ApiUrlsProvider extends ApiUrls {

    private static ApiUrlsProvider instance;

    private Context context;

    private ApiUrlsProvider(Context context) {
        this.context = context;
    }

    public static ApiUrlsProvider obtain(Context context) {
        if (instance == null) {
            // The value c_2.a returns is put back once initialize ends.
            c_2 previousNotifier = c_2.a((c_2) null);
            // Holds the application context; contexts passed on later calls are ignored.
            instance = new ApiUrlsProvider(context.getApplicationContext());
            instance.initialize();
            c_2.a(previousNotifier);
        }
        return instance;
    }

    private void initialize() {
    }
}
