package net.brilano.funvideo.api.beans.v2;

import android.util.Base64;

/**
 * A signed-in session: its id, the shared key that signs and encrypts its requests, and the
 * session's profile.
 */
public class UserSession2 {
    private String sessionId;
    private SessionKey sessionKey;
    private UserProfile2 profile;

    public String getSessionId() {
        return sessionId;
    }

    public SessionKey getSessionKey() {
        return sessionKey;
    }

    public UserProfile2 getProfile() {
        return profile;
    }

    public void setProfile(UserProfile2 profile) {
        this.profile = profile;
    }

    /**
     * The key is Base64 text of 32 bytes (AES-256 and HMAC).
     */
    public static class SessionKey {
        private String key;

        public String getKey() {
            return key;
        }

        public byte[] keyBytes() {
            return Base64.decode(key, Base64.NO_WRAP);
        }
    }
}
