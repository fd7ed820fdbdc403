/*
 * Request body that carries a single user name.
 */
package net.brilano.funvideo.api.beans.v2;

public class UserName {
    private String userName;

    public UserName(String userName) {
        this.userName = userName;
    }
}
