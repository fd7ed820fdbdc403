package net.brilano.funvideo.live.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.preference.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class LiveReportTest extends AppTest {

    @Test
    public void networkBroadcastSignsInAgainAndSendsTheDueReport() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        // no session: the network coming back signs in anonymously (NetWorkReceiver) and starts
        // the report service (LiveReportReceiver)
        SessionManager.getInstance().clearSession();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("sign-in after the network came back", () -> SessionManager.getInstance().getSession() != null);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(LiveReportService.class.getName()));

        // a report already due goes to the server at once and the next is six hours on
        List<String> sent = new CopyOnWriteArrayList<>();
        Interceptor spy = chain -> {
            Response response = chain.proceed(chain.request());
            sent.add(chain.request().method() + " " + chain.request().httpUrl().encodedPath() + " " + response.code());
            return response;
        };
        ApiRequest.getDefaultClient().networkInterceptors().add(spy);
        AppPreferences prefs = new AppPreferences(app);
        prefs.nextLiveReportTime().put(1L);
        ServiceController<LiveReportService> service = Robolectric.buildService(LiveReportService.class).create();
        try {
            waitFor("live report", () -> sent.contains("POST /v2/activity 202"));
            assertTrue(prefs.nextLiveReportTime().get() > System.currentTimeMillis() + 5 * 3600 * 1000L);
        } finally {
            service.destroy();
            ApiRequest.getDefaultClient().networkInterceptors().remove(spy);
        }
    }
}
