/*
 * Static permission checks for a collection against the signed-in user: only its creator may edit,
 * the creator or a follower may record, and anyone but the creator may unfollow. Creator identity
 * is checked by comparing the creator's URI with the current session user.
 */
package net.brilano.funvideo.collection;

import net.brilano.funvideo.api.beans.v2.Collection;
import net.brilano.funvideo.blocking.AppEventBus;
import net.brilano.funvideo.blocking.SessionManager;

public class CollectionPermissions {

    public static boolean canEdit(Collection collection) {
        return isOwner(collection);
    }

    public static boolean isOwner(Collection collection) {
        return SessionManager.getInstance().isCurrentUser(collection.getCreator().getUri());
    }

    public static boolean canRecord(Collection collection) {
        return AppEventBus.getCollectionRelationManager().isFollowed(collection)
                || SessionManager.getInstance().isCurrentUser(collection.getCreator().getUri());
    }

    public static boolean canUnfollow(Collection collection) {
        return !SessionManager.getInstance().isCurrentUser(collection.getCreator().getUri());
    }
}
