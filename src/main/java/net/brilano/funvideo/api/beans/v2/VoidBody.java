package net.brilano.funvideo.api.beans.v2;

/**
 * A body that carries only the name of the counter or action it asks for.
 */
public class VoidBody {
    private String name;

    public VoidBody(String name) {
        this.name = name;
    }
}
