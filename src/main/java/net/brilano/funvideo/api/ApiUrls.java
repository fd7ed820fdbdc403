/*
 * Builds absolute endpoint URLs for the server API from the server address kept in app
 * preferences. Each public getter passes a fixed path, sometimes with a fixed query, to buildUrl.
 * buildUrl keeps only the scheme, host and port of the stored address and appends that path. The
 * preference is read on every call, so a changed address shows up in the next URL built.
 */
package net.brilano.funvideo.api;

import android.net.Uri;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.preference.AppPreferences;

/**
 * API Urls
 *
 */
public class ApiUrls {

    /**
     * Goes through ApiUrlsProvider.obtain, so every caller gets the same object once one exists.
     */
    public static ApiUrls getInstance() {
        return ApiUrlsProvider.obtain(FunVideoApplication.getApp());
    }

    public String getSessionUrl() {
        return buildUrl("/v2/session").toString();
    }

    public String getTopSongsItunesUrl() {
        return buildUrl("/v2/audios/iTunes/topsongs?count=5").toString();
    }

    public String getTopSongsDubsUrl() {
        return buildUrl("/v2/audios/dubs/topsongs?count=5").toString();
    }

    public String getItunesSearchUrl(String term) {
        StringBuilder builder = buildUrl("/v2/audios/iTunes");
        // Uri.encode percent-escapes the term, so spaces, '&' or '=' in it can't split or end the
        // query.
        builder.append("?term=").append(Uri.encode(term));
        return builder.toString();
    }

    public String getItunesCategoriesUrl() {
        return buildUrl("/v2/audios/iTunes/categories").toString();
    }

    public String getDubsCategoriesUrl() {
        return buildUrl("/v2/audios/dubs/categories").toString();
    }

    public String getFavoritesUrl() {
        return buildUrl("/v2/audios/favorites").toString();
    }

    public String getVideosUrl() {
        return buildUrl("/v2/videos").toString();
    }

    public String getLatestVideosUrl() {
        return buildUrl("/v2/videos?order=latest").toString();
    }

    public String getPopularizeUrl() {
        return buildUrl("/v2/popularize").toString();
    }

    public String getClaimsUrl() {
        return buildUrl("/v2/claims").toString();
    }

    public String getSuppressVideosUrl() {
        return buildUrl("/v2/videos/suppress").toString();
    }

    public String getTopVideosUrl() {
        return buildUrl("/v2/videos/top").toString();
    }

    public String getProfilesUrl() {
        return buildUrl("/v2/profiles").toString();
    }

    public String getConversationsUrl() {
        return buildUrl("/v2/conversations").toString();
    }

    public String getActivityUrl() {
        return buildUrl("/v2/activity").toString();
    }

    public String getTagsUrl() {
        return buildUrl("/v2/tags").toString();
    }

    private StringBuilder buildUrl(String path) {
        Uri serverAddrUri = Uri.parse(getBaseUrl());
        StringBuilder builder = new StringBuilder(serverAddrUri.getScheme());
        builder.append("://").append(serverAddrUri.getHost());
        // getPort gives -1 when the stored address has no port written, so the colon appears only
        // for an explicit one.
        if (serverAddrUri.getPort() != -1) {
            builder.append(":").append(serverAddrUri.getPort());
        }
        builder.append(path);
        return builder;
    }

    public static String getBaseUrl() {
        AppPreferences preferences = new AppPreferences(FunVideoApplication.getAppContext());
        return preferences.serverAddress().get();
    }
}
