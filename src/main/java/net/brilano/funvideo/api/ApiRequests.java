/*
 * Builds, without sending, one DelayedRequest per API endpoint. Most factories start from a shared
 * builder: newTypedRequest, newSignedTypedRequest, newJsonRequest, newSearchTypedRequest, the two
 * delete builders or buildSignInRequest. The builder sets the method, the JSON header, request
 * callbacks (platform headers, serializing, encrypting, signing) and response callbacks (gzip
 * decoding, type dispatch, AES decrypting, Link or Location handling). The endpoint factory then
 * adds the URL, body, listener and any validator, cache header or timer. The session and its key
 * are read from SessionManager when a request is built, not when it runs, so a request built
 * before sign-in hands a null key to AesDecryptCallback. No factory here executes the request it
 * returns.
 */
package net.brilano.funvideo.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.brilano.funvideo.api.beans.v2.ArrayResponse;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.api.beans.v2.Auth;
import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.api.beans.v2.Claims;
import net.brilano.funvideo.api.beans.v2.CollectionRelationQuery;
import net.brilano.funvideo.api.beans.v2.Comment2;
import net.brilano.funvideo.api.beans.v2.Conversation;
import net.brilano.funvideo.api.beans.v2.ConversationCreation;
import net.brilano.funvideo.api.beans.v2.CredentialType;
import net.brilano.funvideo.api.beans.v2.EntityAes;
import net.brilano.funvideo.api.beans.v2.FollowerItem;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.api.beans.v2.FollowingSearchRequest;
import net.brilano.funvideo.api.beans.v2.ListResponse2;
import net.brilano.funvideo.api.beans.v2.Popularizes;
import net.brilano.funvideo.api.beans.v2.PostMessage;
import net.brilano.funvideo.api.beans.v2.ProfileSearch;
import net.brilano.funvideo.api.beans.v2.Relations;
import net.brilano.funvideo.api.beans.v2.SearchRequest;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UploadVideo;
import net.brilano.funvideo.api.beans.v2.UserName;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.UserSession2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.api.beans.v2.VoidBody;
import net.brilano.funvideo.api.response.PageListResponseBase2;
import net.brilano.funvideo.analytics.AesDecryptCallback;
import net.brilano.funvideo.analytics.AesEncryptCallback;
import net.brilano.funvideo.analytics.EmptyJsonBodyFilter;
import net.brilano.funvideo.analytics.EntityTypeDispatchCallback;
import net.brilano.funvideo.analytics.GzipResponseDecoder;
import net.brilano.funvideo.analytics.HmacSigningCallback;
import net.brilano.funvideo.analytics.JsonRequestSerializer;
import net.brilano.funvideo.analytics.JsonResponseParser;
import net.brilano.funvideo.analytics.LocationResponseFilter;
import net.brilano.funvideo.analytics.NoOpCallback;
import net.brilano.funvideo.analytics.PaginationLinkFilter;
import net.brilano.funvideo.analytics.PlatformHeaderInterceptor;
import net.brilano.funvideo.analytics.ResponseValidator;
import net.brilano.funvideo.analytics.RsaEncryptInterceptor;
import net.brilano.funvideo.analytics.SessionAuthInterceptor;
import net.brilano.funvideo.analytics.VideoUploadInterceptor;
import net.brilano.funvideo.performance.CustomTimer;
import net.brilano.funvideo.blocking.SessionManager;

public class ApiRequests {

    public static DelayedRequest getPopularizes(String url,
                                                ApiRequest.CompletionListener callback) {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the
        // configured popularize URL. Any other url is used as given.
        if (TextUtils.isEmpty(url)) {
            url = ApiUrls.getInstance().getPopularizeUrl();
        }
        // newTypedRequest calls no method setter, so this and every other factory built on it
        // keeps whatever method a new DelayedRequest starts with.
        DelayedRequest request = newTypedRequest(new TypeToken<Popularizes>() {
        });
        request.setCallback(callback)
                .setUrl(url);
        return request;
    }

    public static DelayedRequest getTags(String url,
                                         ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<Tag>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getVideos(String firstUrl,
                                           ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Video2>>() {
        });
        request.setUrl(firstUrl)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getUserProfiles(String url,
                                                 ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<UserProfile2>>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getTagPage(String url,
                                            ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Tag>>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getVideoFeed(String url,
                                              ApiRequest.CompletionListener callback) {
        // A null type token is handed as is to the dispatch and decrypt callbacks, so no response
        // type is named here. postActivityReport has the same shape.
        DelayedRequest request = newSignedTypedRequest(null);
        request.setUrl(url).setCallback(callback);
        return request;
    }

    public static DelayedRequest postActivityReport(String url,
                                                    ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(null);
        request.setUrl(url).setCallback(callback);
        return request;
    }

    public static DelayedRequest postViewCount(String videoUri,
                                               ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(null);
        // patch() replaces the POST that newSignedTypedRequest set, so this goes out as a PATCH
        // and keeps the JSON header, serializer and HMAC signing. postGainShare builds the same
        // request with "gainShare" in the VoidBody.
        request.patch()
                .setUrl(videoUri)
                .setBody(new VoidBody("viewCount"))
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest postGainShare(String videoUri,
                                               ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(null);
        request.patch()
                .setUrl(videoUri)
                .setBody(new VoidBody("gainShare"))
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest searchProfiles(String term, String firstUrl,
                                                ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(new TypeToken<PageListResponseBase2<UserProfile2>>() {
        });
        // The request is still a POST. The X-HTTP-Method-Override header names SEARCH so that the
        // ProfileSearch body can carry the term. newSearchTypedRequest adds the same header for
        // the other search calls.
        request.addHeader("X-HTTP-Method-Override", "SEARCH");
        request.setUrl(firstUrl)
                .setCallback(callback)
                .setBody(new ProfileSearch(term));
        return request;
    }

    public static DelayedRequest getConversations(String firstUrl,
                                                  ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Conversation>>() {
        });
        request.setUrl(firstUrl)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest createConversation(ConversationCreation body,
                                                    ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(null);
        // The URL is fixed by ApiUrls instead of being passed in. The response type is null, as in
        // getVideoFeed.
        request.setUrl(ApiUrls.getInstance().getConversationsUrl())
                .setCallback(callback)
                .setBody(body);
        return request;
    }

    public static DelayedRequest getConversation(String url,
                                                 ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<Conversation>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getChatMessages(String firstUrl,
                                                 ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<ChatMessage>>() {
        });
        request.setUrl(firstUrl)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getChatMessagesSince(String since, String url,
                                                      ApiRequest.CompletionListener callback) {
        // encoded starts as "", so a failed encode still gives a URL ending in "?since=". A null
        // since makes URLEncoder throw, which leads to the same result. For example, since "a b+c"
        // becomes "a+b%2Bc". Appending "?" means url must not already hold a query.
        String encoded = "";
        try {
            encoded = URLEncoder.encode(since, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "?since=" + encoded;

        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<ChatMessage>>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getChatMessagesBefore(String before, String url,
                                                       ApiRequest.CompletionListener callback) {
        // Same encoding and empty fallback as getChatMessagesSince, with the cursor sent as the
        // before parameter.
        String encoded = "";
        try {
            encoded = URLEncoder.encode(before, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "?before=" + encoded;

        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<ChatMessage>>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest postMessage(String url, PostMessage body,
                                             ApiRequest.CompletionListener callback) {
        // Built by hand rather than on newSignedTypedRequest. AesEncryptCallback, with the session
        // key and a fresh IV from RandomBytes, is added ahead of JsonRequestSerializer and
        // HmacSigningCallback. No response callbacks are added, so the reply gets no gzip
        // decoding, type dispatch or decrypting. getSessionKeyBytes gives null when there is no
        // session key yet.
        DelayedRequest request = new DelayedRequest();
        request.post()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new AesEncryptCallback(
                        getSessionKeyBytes(), RandomBytes.generateIv()))
                .addRequestCallback(new JsonRequestSerializer())
                .addRequestCallback(new HmacSigningCallback(
                        SessionManager.getInstance().getSession()))
                .setUrl(url)
                .setCallback(callback)
                .setBody(body);
        return request;
    }

    public static DelayedRequest getCollectionRelations(CollectionRelationQuery body, String url,
                                                        ApiRequest.CompletionListener callback) {
        // A SEARCH POST whose reply is parsed as the same CollectionRelationQuery type as the body
        // it sends.
        DelayedRequest request = newSearchTypedRequest(new TypeToken<CollectionRelationQuery>() {
        });
        request.setUrl(url)
                .setCallback(callback)
                .setBody(body);
        return request;
    }

    /**
     * POSTs the session profile to the collection followers list at url. The body comes from
     * TypedData2.cloneFrom on the session profile. A signed-in session is required, because
     * getSession().getProfile() is dereferenced while the request is built.
     */
    public static DelayedRequest followCollection(String url, ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(null);
        request.setUrl(url)
                .setCallback(callback)
                .setBody(TypedData2.cloneFrom(SessionManager.getInstance().getSession().getProfile()));
        return request;
    }

    /**
     * Takes the session profile out of the collection followers list at url. This request is built
     * on newDeleteRequest(), so it is a DELETE and has no response callbacks: no gzip decode,
     * type dispatch or decrypt. A null profile URI leaves "?uri=" empty, and url must not already
     * hold a query.
     */
    public static DelayedRequest unfollowCollection(String url, ApiRequest.CompletionListener callback) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(SessionManager.getInstance().getSession().getProfile().getUri(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "?uri=" + encoded;

        return (DelayedRequest) newDeleteRequest()
                .setUrl(url)
                .setCallback(callback);
    }

    public static DelayedRequest postVideoUri(String videoUri, String url, ApiRequest.CompletionListener callback) {
        // Only the URI is sent, wrapped in the fixed type string that postSuppressedVideo and
        // postTopVideo also use.
        TypedData2 body = new TypedData2();
        body.setType("vnd.fideo.video/uri");
        body.setUri(videoUri);

        DelayedRequest request = newSignedTypedRequest(null);
        request.setUrl(url)
                .setCallback(callback)
                .setBody(body);
        return request;
    }

    public static DelayedRequest deleteVideoFromCollection(String videoUri, String url,
                                                           ApiRequest.CompletionListener callback) {
        // A null videoUri makes URLEncoder throw. The catch leaves encoded empty, so the DELETE
        // goes to url with an empty "?uri=".
        String encoded = "";
        try {
            encoded = URLEncoder.encode(videoUri, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "?uri=" + encoded;

        return (DelayedRequest) newDeleteRequest()
                .setUrl(url)
                .setCallback(callback);
    }

    public static DelayedRequest getAudioPages(String url, ApiRequest.CompletionListener callback) {
        // 7200 seconds is two hours. With max-stale, the client accepts a cached reply that has
        // been stale for up to that long. ResponseValidator.AUDIO_PAGE_LIST is added after the
        // builder's own response callbacks.
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Audio2>>() {
        });
        request.setUrl(url)
                .setCallback(callback)
                .addResponseCallback(ResponseValidator.AUDIO_PAGE_LIST)
                .addHeader("Cache-Control", maxStaleCacheControl(7200));
        return request;
    }

    public static DelayedRequest getAudioCategories(String url, ApiRequest.CompletionListener callback) {
        // Same two-hour max-stale as getAudioPages, with the category page validator instead.
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<AudioCategory2>>() {
        });
        request.setUrl(url)
                .setCallback(callback)
                .addResponseCallback(ResponseValidator.AUDIO_CATEGORY_PAGE_LIST)
                .addHeader("Cache-Control", maxStaleCacheControl(7200));
        return request;
    }

    public static DelayedRequest getAudio(String url, ApiRequest.CompletionListener callback) {
        // 300 seconds is five minutes of accepted staleness, much shorter than the two hours
        // allowed for audio pages and categories.
        DelayedRequest request = newTypedRequest(new TypeToken<Audio2>() {
        });
        request.setUrl(url)
                .addResponseCallback(ResponseValidator.AUDIO)
                .setCallback(callback)
                .addHeader("Cache-Control", maxStaleCacheControl(300));
        return request;
    }

    public static DelayedRequest getComments(String firstUrl,
                                             ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Comment2>>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.COMMENT_PAGE_LIST)
                .setUrl(firstUrl);
        return request;
    }

    public static DelayedRequest getUserProfileList(String url,
                                                    ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<UserProfile2>>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest postComment(final String url, String
            replyToUri, String content, final ApiRequest.CompletionListener callback) {
        // The author is the session profile, so this needs a signed-in session. getSession() is
        // dereferenced while the body is built.
        Comment2 body = new Comment2();
        body.setAuthor(SessionManager.getInstance().getSession().getProfile());

        // replyTo is set only when a target URI is given. The new UserProfile2 carries just that
        // URI and nothing else of the profile.
        if (replyToUri != null) {
            UserProfile2 replyTo = new UserProfile2();
            replyTo.setUri(replyToUri);
            body.setReplyTo(replyTo);
        }

        body.setContent(content);

        DelayedRequest request = newSignedTypedRequest(null);
        request.setBody(body)
                .setUrl(url)
                .setCallback(callback)
                .addResponseCallback(new LocationResponseFilter());
        return request;
    }

    public static DelayedRequest postClaims(
            Claims body, ApiRequest.CompletionListener callback, boolean useJsonRequest) {
        String url = ApiUrls.getInstance().getClaimsUrl();

        DelayedRequest request;
        // useJsonRequest picks the builder. newJsonRequest authorizes with SessionAuthInterceptor
        // and newSignedTypedRequest with HmacSigningCallback. Both POST the same JSON body to the
        // claims URL.
        if (useJsonRequest) {
            request = newJsonRequest(null);
        } else {
            request = newSignedTypedRequest(null);
        }

        request.setBody(body)
                .setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest postSuppressedVideo(TypedData2 body,
                                                     ApiRequest.CompletionListener callback) {
        String url = ApiUrls.getInstance().getSuppressVideosUrl();

        // Only the URI of body is copied into a new TypedData2 with the fixed video type. Its
        // other fields are not sent.
        TypedData2 data = new TypedData2();
        data.setType("vnd.fideo.video/uri");
        data.setUri(body.getUri());

        DelayedRequest request = newJsonRequest(null);
        request.setBody(data)
                .setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getVideoPages(String url, ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Video2>>() {
        });
        request.setUrl(url)
                .setCallback(callback);
        return request;
    }

    /**
     * Same wrapping as postSuppressedVideo: only the URI of body is sent.
     */
    public static DelayedRequest postTopVideo(TypedData2 body,
                                              ApiRequest.CompletionListener callback) {
        String url = ApiUrls.getInstance().getTopVideosUrl();

        TypedData2 data = new TypedData2();
        data.setType("vnd.fideo.video/uri");
        data.setUri(body.getUri());

        DelayedRequest request = newJsonRequest(null);
        request.setBody(data)
                .setUrl(url)
                .setCallback(callback);
        return request;
    }

    /**
     * The method and auth come from newSignedDeleteRequest, which uses SessionAuthInterceptor and
     * adds no response callbacks.
     */
    public static DelayedRequest deleteTopVideo(TypedData2 body,
                                                ApiRequest.CompletionListener callback) {
        String url = ApiUrls.getInstance().getTopVideosUrl();
        String encoded = "";
        try {
            encoded = URLEncoder.encode(body.getUri(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "?uri=" + encoded;

        return (DelayedRequest) newSignedDeleteRequest()
                .setUrl(url)
                .setCallback(callback);
    }

    public static DelayedRequest getCollectionVideos(String url,
                                                     ApiRequest.CompletionListener callback) {
        // Same page type and VIDEO_PAGE_LIST validator as getVideoPageRequest, built inline.
        // setTimer returns this request, so the return carries the "CollectionVideos" timer.
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Video2>>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.VIDEO_PAGE_LIST)
                .setUrl(url);
        return request.setTimer(newTimer("CollectionVideos"));
    }

    public static DelayedRequest getFollowingVideos(String url,
                                                    ApiRequest.CompletionListener callback) {
        // setTimer returns the same DelayedRequest. The shared page request gets a labelled timer,
        // which onBeforeSend starts and onResponseReceived finishes.
        return getVideoPageRequest(url, callback)
                .setTimer(newTimer("FollowingVideos"));
    }

    public static DelayedRequest getHotVideos(String url,
                                              ApiRequest.CompletionListener callback) {
        return getVideoPageRequest(url, callback)
                .setTimer(newTimer("HotVideos"));
    }

    public static DelayedRequest getLatestVideos(String url,
                                                 ApiRequest.CompletionListener callback) {
        return getVideoPageRequest(url, callback)
                .setTimer(newTimer("LatestVideos"));
    }

    /**
     * Same request as the timed feeds above, but with no timer, so nothing is measured.
     * getVideoList is identical.
     */
    public static DelayedRequest getVideoPage(String url,
                                              ApiRequest.CompletionListener callback) {
        return getVideoPageRequest(url, callback);
    }

    public static DelayedRequest getVideoList(String url,
                                              ApiRequest.CompletionListener callback) {
        return getVideoPageRequest(url, callback);
    }

    public static DelayedRequest getFavoriteVideoUris(String url,
                                                      ApiRequest.CompletionListener callback) {
        // Asks, by SEARCH, for all favorites. The reply is parsed as an ArrayResponse of String
        // URIs, not as video objects.
        DelayedRequest request = newSearchTypedRequest(new TypeToken<ArrayResponse<String>>() {
        });
        request.setCallback(callback)
                .setBody(new SearchRequest("vnd.fideo.video.query/all-favorites"))
                .setUrl(url);
        return request;
    }

    public static DelayedRequest postFavoriteVideo(Video2 videoShare,
                                                   ApiRequest.CompletionListener callback) {
        // Built by hand: a signed JSON POST with no gzip, dispatch or decrypt steps. Only
        // LocationResponseFilter handles the reply.
        DelayedRequest request = new DelayedRequest();
        // The target is the session profile's favorites link. The session, profile and favorites
        // link must all be present or this line throws.
        String url = SessionManager.getInstance().getSession().getProfile().getFavoriteVideos().getUri();

        request.post()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new JsonRequestSerializer())
                .addRequestCallback(new HmacSigningCallback(SessionManager.getInstance().getSession()))
                .addResponseCallback(new LocationResponseFilter())
                .setBody(TypedData2.cloneFrom(videoShare))
                .setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest deleteFavoriteVideo(Video2 videoShare,
                                                     ApiRequest.CompletionListener callback) {
        // A null video URI leaves encoded empty, so the DELETE is sent with an empty "?uri=".
        String encoded = "";
        try {
            encoded = URLEncoder.encode(videoShare.getUri(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = SessionManager.getInstance().getSession().getProfile().getFavoriteVideos().getUri() + "?uri=" + encoded;

        return (DelayedRequest) newDeleteRequest()
                .setUrl(url)
                .setCallback(callback);
    }


    /**
     * Shared by the following, hot, latest, page and list factories. Each reply is checked by
     * ResponseValidator.VIDEO_PAGE_LIST.
     */
    private static DelayedRequest getVideoPageRequest(String url, ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<Video2>>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.VIDEO_PAGE_LIST)
                .setUrl(url);
        return request;
    }

    public static DelayedRequest getItunesAudioList(String queryId,
                                             ApiRequest.CompletionListener callback) {
        // ApiUrls builds the URL from queryId. The reply is a ListResponse2, not a page list, and
        // is validated as AUDIO_LIST.
        String url = ApiUrls.getInstance().getItunesSearchUrl(queryId);
        DelayedRequest request = newTypedRequest(new TypeToken<ListResponse2<Audio2>>() {
        });
        request.setUrl(url)
                .addResponseCallback(ResponseValidator.AUDIO_LIST)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest getVideo(String url, ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<Video2>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.VIDEO)
                .setUrl(url);
        return request;
    }

    public static DelayedRequest getStrings(String url, ApiRequest.CompletionListener callback) {
        // The reply is dispatched and decrypted with a plain String type token.
        DelayedRequest request = newTypedRequest(new TypeToken<String>() {
        });
        request.setCallback(callback)
                .setUrl(url);
        return request;
    }

    /**
     * Asks for an upload address: an empty POST to the session profile's videos URI, answered with
     * a Link of rel "upload". This is a POST with EmptyJsonBodyFilter in place of
     * JsonRequestSerializer and no setBody. The chain is built by hand, so the response gets only
     * PaginationLinkFilter, with no gzip, dispatch or decrypt step.
     */
    public static DelayedRequest requestUploadUrl(ApiRequest.CompletionListener callback) {
        DelayedRequest request = new DelayedRequest();
        request.post()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new EmptyJsonBodyFilter())
                .addRequestCallback(new HmacSigningCallback(SessionManager.getInstance().getSession()))
                .addResponseCallback(new PaginationLinkFilter());
        // The URL is the session profile's videos link, so a signed-in profile with that link is
        // required here.
        request.setUrl(SessionManager.getInstance().getSession().getProfile().getVideos().getUri())
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest uploadVideo(UploadVideo body,
                                             File thumbnailFile,
                                             File videoFile,
                                             String firstUrl,
                                             ApiRequest.CompletionListener callback) {

        // Uploads get their own client with long timeouts and a single-threaded dispatcher
        OkHttpClient client = ApiRequest.getDefaultClient().clone();
        // Connect and read are 15 and 20 seconds. Write is 600000 ms, ten minutes, so a large
        // video body can keep streaming.
        client.setConnectTimeout(15000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(20000L, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(600000L, TimeUnit.MILLISECONDS);
        // A single-thread executor runs this client's calls one at a time. Each uploadVideo call
        // makes its own client and executor.
        client.setDispatcher(new Dispatcher(Executors.newSingleThreadExecutor()));

        // No Content-Type header or serializer is added. VideoUploadInterceptor gets the metadata
        // and both files, and NoOpCallback sits between it and HmacSigningCallback. Only
        // LocationResponseFilter is added for the reply.
        return (DelayedRequest) new DelayedRequest().post()
                .setClient(client)
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new VideoUploadInterceptor(
                        body, thumbnailFile, videoFile))
                .addRequestCallback(new NoOpCallback())
                .addRequestCallback(new HmacSigningCallback(
                        SessionManager.getInstance().getSession()))
                .addResponseCallback(new LocationResponseFilter())
                .setUrl(firstUrl)
                .setCallback(callback);
    }


    public static DelayedRequest signIn(String value,
                                        CredentialType type,
                                        ApiRequest.CompletionListener callback) {
        // Builds with buildSignInRequest and adds only the listener.
        DelayedRequest request = buildSignInRequest(value, type);
        request.setCallback(callback);
        return request;
    }

    public static DelayedRequest getAnonymousRequest(
            ApiRequest.CompletionListener callback) {
        // Sign-in with no credential value, as newAnonymousRequest builds it.
        DelayedRequest request = newAnonymousRequest();
        request.setCallback(callback);
        return request;
    }

    public static DelayedRequest getUserProfile(String url,
                                                ApiRequest.CompletionListener callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<UserProfile2>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.USER_PROFILE)
                .setUrl(url);
        return request;
    }

    public static DelayedRequest setUserName(String username, String url,
                                             ApiRequest.CompletionListener callback) {
        DelayedRequest request = newSignedTypedRequest(new TypeToken<UserProfile2>() {
        });
        // Switches the POST from newSignedTypedRequest to PATCH before the UserName body is set.
        // The reply is validated as a USER_PROFILE.
        request.patch();

        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.USER_PROFILE)
                .setUrl(url)
                .setBody(new UserName(username));
        return request;
    }

    public static DelayedRequest getRelations(String url, ApiRequest.CompletionListener callback) {
        // A SEARCH whose reply is parsed as Relations.
        DelayedRequest request = newSearchTypedRequest(new TypeToken<Relations>() {
        });
        request.setCallback(callback)
                .setBody(new FollowingSearchRequest("vnd.fideo.profile.relation.query/all",
                        true, false))
                .setUrl(url);
        return request;
    }

    public static DelayedRequest deleteVideo(String url, ApiRequest.CompletionListener callback) {
        // url is used as given, with no query added, unlike the other delete factories.
        DelayedRequest request = newDeleteRequest();
        request.setCallback(callback)
                .setUrl(url);
        return request;
    }

    public static DelayedRequest postFollowing(TypedData2 follow, final ApiRequest.CompletionListener callback) {
        // The target is the session profile's followings link. follow is sent as is.
        String url = SessionManager.getInstance().getSession().getProfile().getFollowings().getUri();
        DelayedRequest request = newSignedTypedRequest(null);
        request.setBody(follow)
                .setUrl(url)
                .setCallback(callback);
        return request;
    }

    public static DelayedRequest deleteFollowing(String uri, final ApiRequest.CompletionListener callback) {
        String encoded = "";
        try {
            encoded = URLEncoder.encode(uri, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same empty "?uri=" fallback as the other deletes, against the profile's followings link.
        String url = SessionManager.getInstance().getSession().getProfile().getFollowings().getUri() + "?uri=" + encoded;

        DelayedRequest request = newDeleteRequest();
        request.setCallback(callback).setUrl(url);
        return request;
    }

    public static DelayedRequest getFollowers(String url, final ApiRequest.CompletionListener
            callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<FollowerItem>>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.FOLLOWER_PAGE_LIST)
                .setUrl(url);
        return request;
    }

    public static DelayedRequest getFollowingList(String url, final ApiRequest.CompletionListener
            callback) {
        DelayedRequest request = newTypedRequest(new TypeToken<PageListResponseBase2<FollowingItem>>() {
        });
        request.setCallback(callback)
                .addResponseCallback(ResponseValidator.FOLLOWING_PAGE_LIST)
                .setUrl(url);
        return request;
    }

    public static <T> DelayedRequest newTypedRequest(TypeToken<T> typeToken) {
        // HmacSigningCallback keeps the session read now. The response steps are added in this
        // order: gzip decoding, dispatch on typeToken, AES decrypting with the session key and
        // PaginationLinkFilter for page links. typeToken may be null, as getVideoFeed passes.
        return (DelayedRequest) new DelayedRequest()
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new HmacSigningCallback(SessionManager.getInstance().getSession()))
                .addResponseCallback(new GzipResponseDecoder())
                .addResponseCallback(new EntityTypeDispatchCallback(typeToken))
                .addResponseCallback(new AesDecryptCallback(getSessionKeyBytes(), typeToken))
                .addResponseCallback(new PaginationLinkFilter());
    }

    public static <T> DelayedRequest newSignedTypedRequest(TypeToken<T> typeToken) {
        // A JSON POST: the serializer is added before signing, and LocationResponseFilter takes
        // the place of PaginationLinkFilter. Most write calls here start from this builder.
        return (DelayedRequest) new DelayedRequest()
                .post()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new JsonRequestSerializer())
                .addRequestCallback(new HmacSigningCallback(SessionManager.getInstance().getSession()))
                .addResponseCallback(new GzipResponseDecoder())
                .addResponseCallback(new EntityTypeDispatchCallback(typeToken))
                .addResponseCallback(new AesDecryptCallback(getSessionKeyBytes(), typeToken))
                .addResponseCallback(new LocationResponseFilter());
    }

    public static <T> DelayedRequest newJsonRequest(TypeToken<T> typeToken) {
        // Same chain as newSignedTypedRequest, except that SessionAuthInterceptor takes the place
        // of HmacSigningCallback.
        return (DelayedRequest) new DelayedRequest()
                .post()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new JsonRequestSerializer())
                .addRequestCallback(new SessionAuthInterceptor(SessionManager.getInstance().getSession()))
                .addResponseCallback(new GzipResponseDecoder())
                .addResponseCallback(new EntityTypeDispatchCallback(typeToken))
                .addResponseCallback(new AesDecryptCallback(getSessionKeyBytes(), typeToken))
                .addResponseCallback(new LocationResponseFilter());
    }

    // Returns null when there is no session or no session key yet
    public static byte[] getSessionKeyBytes() {
        // keyBytes() is only reached once the session, its key object and getKey() are each
        // non-null. Any null along the way returns null.
        byte[] key = null;

        if (SessionManager.getInstance().getSession() != null &&
                SessionManager.getInstance().getSession().getSessionKey() != null &&
                SessionManager.getInstance().getSession().getSessionKey().getKey() != null) {

            key = SessionManager.getInstance().getSession().getSessionKey().keyBytes();
        }

        return key;
    }

    /**
     * Requests start as DELETE with HMAC signing and no response callbacks. Requests built on this
     * keep DELETE unless they change the method.
     */
    public static DelayedRequest newDeleteRequest() {
        return (DelayedRequest) new DelayedRequest()
                .delete()
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new HmacSigningCallback(SessionManager.getInstance().getSession()));
    }

    /**
     * Same shape as newDeleteRequest but with SessionAuthInterceptor; it adds no HMAC step.
     */
    public static DelayedRequest newSignedDeleteRequest() {
        return (DelayedRequest) new DelayedRequest()
                .delete()
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new SessionAuthInterceptor(SessionManager.getInstance().getSession()));
    }

    public static <T> DelayedRequest newSearchTypedRequest(TypeToken<T> typeToken) {
        DelayedRequest request = newSignedTypedRequest(typeToken);
        // Starts from the POST of newSignedTypedRequest. Only the override header is added, so
        // response handling is unchanged.
        request.addHeader("X-HTTP-Method-Override", "SEARCH");
        return request;
    }

    public static DelayedRequest newAnonymousRequest() {
        // A null value with CredentialType.ANONYMITY is given to Auth.createAuth.
        return buildSignInRequest(null, CredentialType.ANONYMITY);
    }

    public static DelayedRequest buildSignInRequest(String value, CredentialType type) {

        final Auth auth = Auth.createAuth(value, type);

        // A fresh random key and IV are made on each call. The same key array goes to
        // RsaEncryptInterceptor and to AesDecryptCallback, tying the reply's decrypting to the key
        // sent with this request.
        byte[] sessionKey = RandomBytes.generateKey();
        byte[] sessionIv = RandomBytes.generateIv();

        DelayedRequest request = new DelayedRequest();
        // JsonResponseParser reads the reply as EntityAes, and AesDecryptCallback turns it into
        // UserSession2. The other builders dispatch on a TypeToken instead. HmacSigningCallback
        // gets whatever session exists now, which may be none on a first sign-in.
        String signInUrl = ApiUrls.getInstance().getSessionUrl();
        // The auth body is RSA-encrypted with a fresh session key; the response is decrypted with that key
        return (DelayedRequest) request.setTimer(newTimer("SignIn"))
                .post()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addRequestCallback(new PlatformHeaderInterceptor())
                .addRequestCallback(new JsonRequestSerializer())
                .addRequestCallback(new RsaEncryptInterceptor(sessionKey, sessionIv))
                .addRequestCallback(new JsonRequestSerializer())
                .addRequestCallback(new HmacSigningCallback(SessionManager.getInstance().getSession()))
                .addResponseCallback(new GzipResponseDecoder())
                .addResponseCallback(new JsonResponseParser(EntityAes.class))
                .addResponseCallback(new AesDecryptCallback(sessionKey, UserSession2.class))
                .setUrl(signInUrl)
                .setBody(auth);
    }

    /**
     * This returns a new CustomTimer with the given label, for setTimer or for UploadQueue's own
     * timing.
     */
    public static CustomTimer newTimer(String label
    ) {
        return new CustomTimer(label);
    }

    private static String maxStaleCacheControl(int maxStaleSecs) {
        // For example, maxStaleCacheControl(300) gives "max-stale=300".
        return "max-stale=" + maxStaleSecs;
    }
}
