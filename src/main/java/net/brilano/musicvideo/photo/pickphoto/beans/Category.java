package net.brilano.musicvideo.photo.pickphoto.beans;

/**
 * A photo album: its name and the path of the photo that stands for it.
 */
public class Category {

    private String name;
    private String path;
    private boolean selected;

    public Category(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
