package net.brilano.funvideo.api.beans.v2;

/**
 * How a session is signed in.
 */
public enum CredentialType {
    FACEBOOK,
    GOOGLE,
    ANONYMITY
}
