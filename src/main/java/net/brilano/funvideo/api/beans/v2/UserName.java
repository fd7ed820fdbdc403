package net.brilano.funvideo.api.beans.v2;

public class UserName {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public UserName(String userName) {
        this.userName = userName;
    }
}
