package net.brilano.funvideo.api.beans.v2;

/**
 * Sign-in body: the credential type and its token (none for an anonymous session).
 */
public class Auth {
    private CredentialType credentialType;
    private String credential;

    public static Auth createAuth(String value, CredentialType type) {
        Auth auth = new Auth();
        auth.credentialType = type;
        auth.credential = value;
        return auth;
    }
}
