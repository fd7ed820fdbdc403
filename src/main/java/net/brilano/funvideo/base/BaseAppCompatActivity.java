/*
 * Same login-redirect wiring as BaseActivity, for AppCompatActivity: the subscriber is created in
 * onCreate, registered on the Bus in onResume and unregistered in onPause.
 */
package net.brilano.funvideo.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.brilano.funvideo.events.Bus;

public class BaseAppCompatActivity extends AppCompatActivity {
    private LoginRedirectSubscriber eventSubscriber;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventSubscriber = new LoginRedirectSubscriber(this);
    }

    @Override protected void onResume() {
        super.onResume();
        Bus.registerListener(eventSubscriber);
    }

    @Override protected void onPause() {
        super.onPause();
        Bus.unregisterListener(eventSubscriber);
    }
}
