/*
 * Checks the API request and response pipeline piece by piece. Signing, AES envelopes, gzip
 * decoding and validation are each driven through their callback's handle method directly, with
 * the request and response objects built by hand. One test reads a real page from the test server,
 * so it has to wait for the app session first. The helpers recompute the expected Base64 HMAC and
 * MD5 values independently, so the assertions compare against the protocol itself rather than
 * against the code under test.
 */
package net.brilano.funvideo.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.brilano.funvideo.AppTest;
import net.brilano.funvideo.analytics.AesDecryptCallback;
import net.brilano.funvideo.analytics.AesEncryptCallback;
import net.brilano.funvideo.analytics.GzipResponseDecoder;
import net.brilano.funvideo.analytics.HmacSigningCallback;
import net.brilano.funvideo.analytics.ResponseValidator;
import net.brilano.funvideo.api.beans.v2.EntityAes;
import net.brilano.funvideo.api.beans.v2.ProfileSearch;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.api.response.PageListResponseBase2;
import net.brilano.funvideo.blocking.SessionManager;
import net.brilano.funvideo.utils.GsonProvider;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ApiPipelineTest extends AppTest {

    /**
     * Executes the request and blocks until its callback has stored a response. The
     * AtomicReference carries the result across from the callback thread, and null means no answer
     * yet.
     */
    private static ApiResponse send(ApiRequest request) {
        AtomicReference<ApiResponse> out = new AtomicReference<>();
        request.setCallback((r, response) -> out.set(response)).execute();
        waitFor("answer from " + request.getUrl(), () -> out.get() != null);
        return out.get();
    }

    /**
     * Requests built by ApiRequests need the session that the app obtains on startup, so any test
     * using the live server calls this first.
     */
    private static void waitForSession() {
        waitFor("app session", () -> SessionManager.getInstance().getSession() != null);
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Computes the HMAC-SHA256 of the UTF-8 bytes of the signed string and returns it in Base64,
     * which matches the form of the Authorization header.
     */
    private static String hmac(byte[] key, String signed) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return b64(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Fetches a video page from the given URL and fails, with the URL in the message, unless the
     * status is 200.
     */
    private static PageListResponseBase2<Video2> page(String url) {
        ApiResponse response = send(ApiRequests.getVideos(url, null));
        assertEquals(url, 200, response.getStatusCode());
        return response.getBody();
    }

    @Test
    public void signingAndEnvelopesFollowTheProtocol() throws Exception {
        // Uses a 32-byte key, so the same array serves both as the HMAC key and as the AES key
        // further down.
        byte[] key = new byte[32];
        key[0] = 7;
        UserSession2 session = GsonProvider.getGson().fromJson(
                "{\"sessionId\":\"s1\",\"sessionKey\":{\"key\":\"" + b64(key) + "\"}}", UserSession2.class);

        ApiRequest get = new ApiRequest().setUrl("http://127.0.0.1:1/v2/videos?page=2");
        new HmacSigningCallback(session).handle(get, null);
        String nonce = get.getHeader("X-Nonce");
        assertEquals("HMAC s1:" + hmac(key, "/v2/videos?page=2\nGET\n" + nonce + "\n"), get.getHeader("Authorization"));

        ApiRequest search = new ApiRequest().post().setUrl("http://127.0.0.1:1/v2/profiles")
                .addHeader("Content-Type", "application/json").addHeader("X-HTTP-Method-Override", "SEARCH")
                .setBody("{}".getBytes());
        new HmacSigningCallback(session).handle(search, null);
        // A request with a body also gets a Base64 MD5 of that body in Content-MD5. The signature
        // then takes the method from X-HTTP-Method-Override (SEARCH rather than POST), followed by
        // the content type and the MD5.
        String md5 = b64(MessageDigest.getInstance("MD5").digest("{}".getBytes()));
        assertEquals(md5, search.getHeader("Content-MD5"));
        assertEquals("HMAC s1:" + hmac(key, "/v2/profiles\nSEARCH\napplication/json\n" + md5 + "\n"
                + search.getHeader("X-Nonce") + "\n"), search.getHeader("Authorization"));

        ApiRequest anonymous = new ApiRequest().post().setUrl("http://127.0.0.1:1/v2/session");
        // With no session, Content-MD5 is still set, here from the empty body, but no
        // Authorization header is added.
        new HmacSigningCallback(null).handle(anonymous, null);
        assertEquals(b64(MessageDigest.getInstance("MD5").digest(new byte[0])), anonymous.getHeader("Content-MD5"));
        assertNull(anonymous.getHeader("Authorization"));

        // AES: what AesEncryptCallback seals, AesDecryptCallback opens into the bean; another key fails
        byte[] iv = new byte[16];
        // The callback replaces the bean body with an EntityAes envelope. Decrypting it with the
        // same key and the ProfileSearch type has to give back a bean that serializes to the same
        // JSON.
        ApiRequest sealed = new ApiRequest().setBody(new ProfileSearch("ana"));
        new AesEncryptCallback(key, iv).handle(sealed, null);
        EntityAes envelope = sealed.getBody();
        ApiResponse opened = new ApiResponse(null, new ApiError(200, "OK"));
        opened.setBody(envelope);
        new AesDecryptCallback(key, new TypeToken<ProfileSearch>() {
        }).handle(null, opened);
        Object search2 = opened.getBody();
        assertEquals(GsonProvider.getGson().toJson(new ProfileSearch("ana")), GsonProvider.getGson().toJson(search2));
        ApiResponse wrongKey = new ApiResponse(null, new ApiError(200, "OK"));
        wrongKey.setBody(envelope);
        // Decrypting with a different key must fail with an unchecked exception rather than return
        // garbage.
        try {
            new AesDecryptCallback(new byte[32], ProfileSearch.class).handle(null, wrongKey);
            fail("opened with another key");
        } catch (RuntimeException expected) {
        }

    }

    @Test
    public void gzipAndValidationRules() throws Exception {
        byte[] json = "{\"type\":\"t\"}".getBytes();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(json);
        }
        // The raw OkHttp response only has to carry the Content-Encoding header, because the
        // decoder is given the compressed bytes through setBody.
        Response.Builder raw = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1:1/").build())
                .protocol(Protocol.HTTP_1_1).code(200);
        ApiResponse gzip = new ApiResponse(raw.header("Content-Encoding", "gzip").build(), new ApiError(200, "OK"));
        gzip.setBody(zipped.toByteArray());
        new GzipResponseDecoder().handle(null, gzip);
        assertArrayEquals(json, (byte[]) gzip.getBody());

        // a page keeps its valid videos and drops the broken ones; a page without type is refused
        waitForSession();
        // Starts from a real server page and breaks the first two items in place, so the expected
        // size is known: count minus 2.
        PageListResponseBase2<Video2> page = page(ApiUrls.getInstance().getVideosUrl());
        int count = page.getItems().size();
        // as a server would send them: one video without preview, one without profile
        ReflectionHelpers.setField(page.getItems().get(0), "preview", "");
        ReflectionHelpers.setField(page.getItems().get(1), "profile", null);
        ApiResponse checked = new ApiResponse(null, new ApiError(200, "OK"));
        checked.setBody(page);
        ResponseValidator.VIDEO_PAGE_LIST.handle(null, checked);
        assertEquals(count - 2, page.getItems().size());
        // A page whose type is null is refused as a whole with ResponseDataException.
        page.setType(null);
        try {
            ResponseValidator.VIDEO_PAGE_LIST.handle(null, checked);
            fail("untyped page accepted");
        } catch (ResponseValidator.ResponseDataException expected) {
        }
        ApiResponse video = new ApiResponse(null, new ApiError(200, "OK"));
        video.setBody(page.getItems().get(0));
        ResponseValidator.VIDEO.handle(null, video);
        // The single-video validator accepts the item after the earlier cleanup, but refuses it
        // once its comments field is null.
        ReflectionHelpers.setField(page.getItems().get(0), "comments", null);
        try {
            ResponseValidator.VIDEO.handle(null, video);
            fail("video without comments accepted");
        } catch (ResponseValidator.ResponseDataException expected) {
        }
    }
}
