package net.brilano.funvideo.api.beans.v2;

public class AudioCategory2 extends TypedData2 {
    private String name;
    private String preview;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
