/*
 * Validates deserialized response bodies by endpoint kind: each constant casts the body to its
 * expected type, checks the required fields, and then either strips bad list items or rejects the
 * whole response. All item checks build on isValidTypedData (a non-null object with a type and a
 * URI) plus fields specific to each type. Failing items are handed to
 * CommonUtils.removeMatchingList, and each removal is counted under a list alias in EventLogger. A
 * rejection logs the request URL and throws ResponseDataException, so a constant must run after
 * the body has been parsed.
 */
package net.brilano.funvideo.analytics;

import java.util.List;

import net.brilano.funvideo.performance.EventLogger;
import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;
import net.brilano.funvideo.api.beans.v2.Comment2;
import net.brilano.funvideo.api.beans.v2.Follow2;
import net.brilano.funvideo.api.beans.v2.FollowerItem;
import net.brilano.funvideo.api.beans.v2.FollowingItem;
import net.brilano.funvideo.api.beans.v2.ListResponse2;
import net.brilano.funvideo.api.beans.v2.TypedData2;
import net.brilano.funvideo.api.beans.v2.UserProfile2;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.api.response.PageListResponseBase2;
import net.brilano.funvideo.api.ApiRequest;
import net.brilano.funvideo.api.ApiResponse;
import net.brilano.funvideo.api.Callback;
import net.brilano.funvideo.utils.CommonUtils;
import net.brilano.funvideo.utils.ItemFilter;

/**
 * Each constant is itself a Callback, so it can be registered directly for the matching endpoint.
 */
public enum ResponseValidator implements Callback {
    VIDEO_PAGE_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            // A body of another type throws ClassCastException here instead of being rejected; a
            // null body passes the cast and then fails isValidPageList.
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            // The filter methods always return true, so only a failing page check rejects; bad
            // items are dropped and the rest of the page is kept.
            if (!isValidPageList(page) || !filterVideos(page.getItems())) {
                rejectResponse(request);
            }
        }
    },

    VIDEO {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            // A null body fails isValidTypedData and is rejected.
            if (!isValidVideo((Video2) response.getBody())) {
                rejectResponse(request);
            }
        }
    },

    AUDIO_PAGE_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            if (!isValidPageList(page) || !filterAudios(page.getItems())) {
                rejectResponse(request);
            }
        }
    },

    AUDIO_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            // Plain lists without paging get the same type and URI check as pages.
            ListResponse2 list = (ListResponse2) response.getBody();
            if (!isValidList(list) || !filterAudios(list.getItems())) {
                rejectResponse(request);
            }
        }
    },

    AUDIO {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            if (!isValidAudio((Audio2) response.getBody())) {
                rejectResponse(request);
            }
        }
    },

    AUDIO_CATEGORY_PAGE_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            if (!isValidPageList(page) || !filterAudioCategories(page.getItems())) {
                rejectResponse(request);
            }
        }
    },

    COMMENT_PAGE_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            if (!isValidPageList(page) || !filterComments(page.getItems())) {
                rejectResponse(request);
            }
        }
    },

    COMMENT {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            if (!isValidComment((Comment2) response.getBody())) {
                rejectResponse(request);
            }
        }
    },


    USER_PROFILE {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            // Profile responses need every nested collection present, which is stricter than the
            // author check used inside comments and videos.
            if (!isCompleteUserProfile((UserProfile2) response.getBody())) {
                rejectResponse(request);
            }
        }
    },

    FOLLOWER_PAGE_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            if (!isValidPageList(page) || !filterFollowers(page.getItems())) {
                rejectResponse(request);
            }
        }
    },

    FOLLOWING_PAGE_LIST {
        @Override
        public void handle(ApiRequest request, ApiResponse response) {
            PageListResponseBase2 page = (PageListResponseBase2) response.getBody();
            if (!isValidPageList(page) || !filterFollowings(page.getItems())) {
                rejectResponse(request);
            }
        }
    };

    /**
     * Drops followings whose nested follow object fails isValidFollow; a null list is left alone.
     */
    private static boolean filterFollowings(List<FollowingItem> followings) {
        if (isNotNull(followings)) {
            // Returning true from matches marks an item for removal, and one event is logged for
            // each removed item.
            CommonUtils.removeMatchingList(followings, new ItemFilter<FollowingItem>() {
                @Override
                public boolean matches(FollowingItem item) {
                    if (!isValidFollow(item.getFollowing())) {
                        logError("remove following item");
                        EventLogger.logEventAlias("FollowingList");
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    /**
     * Same removal scheme as the followings, applied to the follower object inside each item.
     */
    private static boolean filterFollowers(List<FollowerItem> followers) {
        if (isNotNull(followers)) {
            CommonUtils.removeMatchingList(followers, new ItemFilter<FollowerItem>() {
                @Override
                public boolean matches(FollowerItem item) {
                    if (!isValidFollow(item.getFollower())) {
                        logError("remove follower item");
                        EventLogger.logEventAlias("FollowerList");
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    /**
     * A follow entry needs the base typed-data fields plus a non-empty avatar and name.
     */
    public static boolean isValidFollow(Follow2 follow) {
        return isNotNull(follow)
                && isValidTypedData(follow)
                && isNonEmpty(follow.getAvatar())
                && isNonEmpty(follow.getName());
    }

    /**
     * A page is valid once it has a type and a URI; its item list may still be null.
     */
    public static boolean isValidPageList(PageListResponseBase2 page) {

        return isValidTypedData(page);
    }

    public static boolean isValidList(ListResponse2 list) {

        return isValidTypedData(list);
    }

    /**
     * Removes invalid comments from the list in place; a null list is left alone.
     */
    public static boolean filterComments(List<Comment2> list) {
        if (isNotNull(list)) {
            CommonUtils.removeMatchingList(list, new ItemFilter<Comment2>() {
                @Override
                public boolean matches(Comment2 comment) {
                    if (!isValidComment(comment)) {
                        logError("remove comment item");
                        EventLogger.logEventAlias("CommentList");
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    /**
     * A comment needs a timestamp, content and a valid author; the content may be empty, since
     * only null is checked.
     */
    private static boolean isValidComment(Comment2 comment) {
        return isValidTypedData(comment)
                && isNotNull(comment.getCommentAt())
                && isNotNull(comment.getContent())
                && isValidUserProfile(comment.getAuthor());
    }

    /**
     * Removes categories that fail isValidAudioCategory from the list.
     */
    public static boolean filterAudioCategories(List<AudioCategory2> list) {
        if (isNotNull(list)) {
            CommonUtils.removeMatchingList(list, new ItemFilter<AudioCategory2>() {
                @Override
                public boolean matches(AudioCategory2 category) {
                    if (!isValidAudioCategory(category)) {
                        logError("remove audio category item");
                        EventLogger.logEventAlias("CategoryList");
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    public static boolean isValidAudioCategory(AudioCategory2 category) {

        // A category needs the base fields and a non-empty name.
        return isValidTypedData(category) && isNonEmpty(category.getName());
    }

    /**
     * Removes invalid audios from the list in place, logging one event per removal.
     */
    public static boolean filterAudios(List<Audio2> list) {
        if (isNotNull(list)) {
            CommonUtils.removeMatchingList(list, new ItemFilter<Audio2>() {
                @Override
                public boolean matches(Audio2 audio) {
                    if (!isValidAudio(audio)) {
                        logError("remove audio item");
                        EventLogger.logEventAlias("AudioList");
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    public static boolean isValidAudio(Audio2 audio) {

        // An audio needs a non-empty title and an audio file object; the file's own fields are not
        // checked.
        return isValidTypedData(audio)
                && isNonEmpty(audio.getTitle())
                && isNotNull(audio.getAudioFile());
    }

    /**
     * Removes invalid videos from the list in place; a null list is left alone.
     */
    public static boolean filterVideos(List<Video2> list) {
        if (isNotNull(list)) {
            CommonUtils.removeMatchingList(list, new ItemFilter<Video2>() {
                @Override
                public boolean matches(Video2 video) {
                    if (!isValidVideo(video)) {
                        logError("remove video item");
                        EventLogger.logEventAlias("VideoList");
                        return true;
                    }

                    return false;
                }
            });
        }

        return true;
    }

    public static boolean isValidVideo(Video2 video) {
        // The order matters: getVideoFile() is null-checked before its MD5 is read, and &&
        // short-circuits, so a missing file never causes a NullPointerException.
        return isValidTypedData(video)
                && isNonEmpty(video.getPreview())
                && isNotNull(video.getSize())
                && isNotNull(video.getVideoFile())
                && isNonEmpty(video.getVideoFile().getMd5())
                && isNotNull(video.getRecordedAt())
                && isValidUserProfile(video.getProfile())
                && isNotNull(video.getComments());
    }

    /**
     * Minimum profile check used for embedded authors: the base fields plus a non-empty avatar and
     * name.
     */
    public static boolean isValidUserProfile(UserProfile2 profile) {

        return isValidTypedData(profile)
                && isNonEmpty(profile.getAvatar())
                && isNonEmpty(profile.getName());
    }

    public static boolean isCompleteUserProfile(UserProfile2 profile) {

        // Adds non-null checks for all six collections on top of isValidUserProfile; empty
        // collections still pass.
        return isValidUserProfile(profile)
                && isNotNull(profile.getFavoriteVideos())
                && isNotNull(profile.getVideos())
                && isNotNull(profile.getFollowers())
                && isNotNull(profile.getFollowings())
                && isNotNull(profile.getFollowedCollections())
                && isNotNull(profile.getOwnedCollections());
    }

    /**
     * The base check that the other validators build on; it also covers a null object, so callers
     * need no separate null test.
     */
    public static boolean isValidTypedData(TypedData2 object) {
        return isNotNull(object) && isNotNull(object.getType()) && isNotNull(object.getUri());
    }

    /**
     * Both null and "" fail; a string of spaces passes.
     */
    public static boolean isNonEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public void rejectResponse(ApiRequest request) {

        // With a null request the URL stays "", giving the message " response data error".
        String url = "";
        if (request != null) {
            url = request.getUrl();
        }

        logError(url);
        // The URL is both logged and used as the event name before the exception ends the response
        // handling.
        EventLogger.logEvent(url);

        throw new ResponseDataException(url);
    }

    // Intentionally does nothing.
    public static void logError(String message) {
    }

    /**
     * Unchecked, so it propagates out of handle without a throws clause; the message is the URL
     * followed by " response data error".
     */
    public static class ResponseDataException extends RuntimeException {

        public ResponseDataException(String url) {
            super(url + " response data error");
        }
    }
}
