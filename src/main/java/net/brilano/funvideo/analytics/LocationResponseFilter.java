/*
 * For 201 and 202 responses, replaces the body with a LocationResponse that holds the Location
 * header, discarding any other body.
 */
package net.brilano.funvideo.analytics;

import net.brilano.funvideo.api.response.LocationResponse;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;

public class LocationResponseFilter implements Callback {

    @Override
    public void handle(ApiRequest request, ApiResponse response) {

        if (response.getStatusCode() == 201 || response.getStatusCode() == 202) {
            // A missing header yields an empty location rather than null.
            String location = response.getHeaderOrDefault("Location", "");
            LocationResponse body = new LocationResponse();
            body.setLocation(location);
            response.setBody(body);
        }
    }
}
