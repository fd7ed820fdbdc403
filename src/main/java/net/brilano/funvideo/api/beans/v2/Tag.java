/*
 * A tag: its name and typed references, with item counts, to its videos and to its users.
 */
package net.brilano.funvideo.api.beans.v2;

public class Tag extends TypedData2 {
    private String name;
    private TypedData2 videos;
    private TypedData2 users;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypedData2 getVideos() {
        return videos;
    }

    public TypedData2 getUsers() {
        return users;
    }
}
