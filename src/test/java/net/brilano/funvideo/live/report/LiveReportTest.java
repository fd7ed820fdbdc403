/*
 * Covers network change handling and the periodic live report. The first test sends connectivity
 * broadcasts and collects the change events posted on the app's Bus. It then reads which services
 * were started, expecting LiveReportService among them. The second test marks a report as due,
 * starts the service and watches the HTTP traffic through a network interceptor. It checks that
 * the report is accepted and that the next one is scheduled about six hours ahead.
 */
package net.brilano.funvideo.live.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.events.Bus;
import net.brilano.funvideo.preference.AppPreferences;
import net.brilano.funvideo.utils.NetWorkReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LiveReportTest extends AppTest {

    /**
     * Filled from bus callbacks while the test is registered as a listener, and read after it has
     * been unregistered.
     */
    private final List<NetWorkReceiver.NetworkChangeEvent> changes = new ArrayList<>();

    /**
     * Called by the Bus for each network change event while this test is registered.
     */
    public void onEvent(NetWorkReceiver.NetworkChangeEvent event) {
        changes.add(event);
    }

    @Test
    public void networkBroadcastsAreToldAndStartTheReportService() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The listener is removed in finally, so a timed-out wait does not leave the test
        // registered with the Bus.
        Bus.registerListener(this);
        try {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("network change", () -> changes.size() == 1);
            shadowOf(manager).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("network changes", () -> changes.size() == 2);
        } finally {
            Bus.unregisterListener(this);
        }
        assertTrue(changes.get(0).connected);
        assertEquals(ConnectivityManager.TYPE_WIFI, changes.get(0).networkType);
        assertEquals(false, changes.get(1).connected);
        // A lost connection is reported with connected false and network type -1.
        assertEquals(-1, changes.get(1).networkType);
        List<String> started = new ArrayList<>();
        // Drains every service start that Robolectric recorded, since the report service may not
        // be the first one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(LiveReportService.class.getName()));
    }

    @Test
    public void aDueReportGoesToTheServerAndTheNextIsSixHoursOn() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor("session", () -> SessionManager.getInstance().getSession() != null);
        List<String> sent = new CopyOnWriteArrayList<>();
        // Records method, path and status of each request the shared client sends, so the test can
        // wait for the report without touching the service.
        Interceptor spy = chain -> {
            Response response = chain.proceed(chain.request());
            sent.add(chain.request().method() + " " + chain.request().httpUrl().encodedPath() + " " + response.code());
            return response;
        };
        // The interceptor is added to the shared default client, which is why it is removed again
        // in finally.
        ApiRequest.getDefaultClient().networkInterceptors().add(spy);
        AppPreferences prefs = new AppPreferences(app);
        // A next-report time of 1 ms lies in the past, so the report is due as soon as the service
        // is created.
        prefs.nextLiveReportTime().put(1L);
        ServiceController<LiveReportService> service = Robolectric.buildService(LiveReportService.class).create();
        try {
            // The report is a POST to /v2/activity, and the server answers it with 202.
            waitFor("live report", () -> sent.contains("POST /v2/activity 202"));
            // Six hours ahead is checked with a five-hour lower bound, which leaves slack for time
            // passing during the test.
            assertTrue(prefs.nextLiveReportTime().get() > System.currentTimeMillis() + 5 * 3600 * 1000L);
        } finally {
            service.destroy();
            ApiRequest.getDefaultClient().networkInterceptors().remove(spy);
        }
    }
}
