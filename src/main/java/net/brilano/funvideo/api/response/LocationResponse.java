package net.brilano.funvideo.api.response;

/**
 * Body of a 201 or 202 response: the Location header of the created resource.
 */
public class LocationResponse {
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
