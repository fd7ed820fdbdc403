/*
 * Maps a package name to a new ShareHandler instance on every call; any name it does not recognise
 * gets DefaultShareHandler.
 */
package net.brilano.funvideo.share.handler;

public class ShareHandlerResolver {

    public static ShareHandler forPackage(String packageName) {
        ShareHandler shareHandler;

        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // name; dispatchShare checks this before calling.
        switch (packageName) {
            case "com.facebook.katana":
                shareHandler = new FacebookShareHandler();
                break;
            case "com.facebook.orca":
                shareHandler = new MessengerShareHandler();
                break;
            case "com.whatsapp":
                shareHandler = new WhatsAppShareHandler();
                break;
            case "com.twitter.android":
                shareHandler = new TwitterShareHandler();
                break;
            case "com.google.android.apps.plus":
                shareHandler = new GooglePlusShareHandler();
                break;
            default:
                // The catch-all target's package name ends up here, as does any name not listed
                // above.
                shareHandler = new DefaultShareHandler();
                break;
        }

        return shareHandler;
    }
}
