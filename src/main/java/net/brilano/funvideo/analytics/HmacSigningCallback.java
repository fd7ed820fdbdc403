/*
 * Signs outgoing requests. Each request gets an X-Nonce with the current time, and non-GET/DELETE
 * requests also get a Content-MD5 of their body bytes. When the session holds a non-empty key, it
 * adds an Authorization header with an HMAC over newline-joined fields. GET and DELETE sign path,
 * method and nonce; other methods also sign Content-Type and the digest. It reads the body as
 * byte[], so it must run after the body has been turned into bytes.
 */
package net.brilano.funvideo.analytics;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.Md5Utils;
import net.brilano.funvideo.utils.crypto.HmacUtils;

public class HmacSigningCallback implements Callback {

    protected UserSession2 session;

    public HmacSigningCallback(UserSession2 session) {
        this.session = session;
    }

    @Override
    public void handle(ApiRequest request, ApiResponse response) {
        try {
            byte[] bodyBytes;
            // The branch follows the method field itself, while the method string that gets signed
            // comes from resolveMethod and honours the override header.
            if(request.isGet() || request.isDelete()) {
                // for GET and DELETE, only path, method and nonce are signed, once a session is established
                String nonce = new org.joda.time.DateTime().toString();
                request.addHeader("X-Nonce", nonce);
                if(hasSessionKey()) {
                    String path = CommonUtils.extractPath(request.getUrl());
                    String signedStr = hmac(getSessionKeyBytes(), path, resolveMethod(request), nonce);
                    request.addHeader("Authorization", formatAuthorization(signedStr));
                }
            } else {
                String nonce = new org.joda.time.DateTime().toString();
                request.addHeader("X-Nonce", nonce);
                // getBody casts generically to byte[]; a body of any other type throws
                // ClassCastException here, which is rethrown unchecked.
                bodyBytes = request.getBody();

                // MD5 digest checksum of request body
                // prevent null body .. Base64 io exception
                if (bodyBytes == null) {
                    bodyBytes = new byte[0];
                }
                // A null body is hashed as an empty array, so every non-GET/DELETE request carries
                // a Content-MD5 header.
                String digest = Base64.encodeToString(Md5Utils.md5Digest(bodyBytes), Base64.NO_WRAP);
                request.addHeader("Content-MD5", digest);

                if(hasSessionKey()) {
                    // HMAC of the message with shared session key
                    String path = CommonUtils.extractPath(request.getUrl());
                    // hmac calls getBytes on each field, so a null Content-Type throws
                    // NullPointerException. The header has to be added before this callback runs.
                    String contentType = request.getHeader("Content-Type");

                    String signedStr = hmac(getSessionKeyBytes(), path, resolveMethod(request), contentType, digest, nonce);
                    request.addHeader("Authorization", formatAuthorization(signedStr));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An empty or absent override header falls back to the request's own method, e.g. POST with
     * override PATCH signs "PATCH".
     */
    private String resolveMethod(ApiRequest request) {
        // the method override header, when present, takes precedence
        String method = request.getHeader("X-HTTP-Method-Override");
        if(TextUtils.isEmpty(method)) {
            method = request.getMethod();
        }
        return method;
    }

    protected String formatAuthorization(String signedStr) {
        // Produces "HMAC <sessionId>:<signature>", pairing the signature with the session it was
        // made for.
        return "HMAC " + session.getSessionId() + ":" + signedStr;
    }

    protected boolean hasSessionKey() {
        // All three checks together let a null session, null key or empty key skip signing instead
        // of throwing.
        return session != null &&
                session.getSessionKey() != null &&
                !TextUtils.isEmpty(session.getSessionKey().getKey());
    }

    protected byte[] getSessionKeyBytes() {
        return session.getSessionKey().keyBytes();
    }

    /**
     * Each string is followed by '\n', the last one included. For example path "/v2/items", method
     * "GET" and nonce N are signed as "/v2/items\nGET\nN\n". The 1024-byte buffer grows if the
     * fields are longer.
     */
    protected String hmac(byte[] key, String... strings) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            for(String s: strings) {
                out.write(s.getBytes("UTF-8"));
                out.write('\n');
            }
            return HmacUtils.sign(out.toByteArray(), key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
