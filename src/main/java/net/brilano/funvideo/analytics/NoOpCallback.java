/*
 * Ignores both request and response; usable wherever a Callback must be supplied but no step is
 * wanted.
 */
package net.brilano.funvideo.analytics;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;

public class NoOpCallback implements Callback {
    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        // nothing to do
    }
}
