/*
 * A read-only audio category, holding its name and a preview.
 */
package net.brilano.funvideo.api.beans.v2;

public class AudioCategory2 extends TypedData2 {
    private String name;
    private String preview;

    public String getName() {
        return name;
    }

    public String getPreview() {
        return preview;
    }
}
