/*
 * Serializable holder for one pushed action: a type string plus an optional video, comment or
 * AES-encrypted chat message. The chat message is not stored in plain form. getChatMessage
 * decrypts it on first use with the current session key, then parses it with Gson and caches the
 * result in chatMessage.
 */
package net.brilano.funvideo.message.beans;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import net.brilano.funvideo.api.ApiRequests;
import net.brilano.funvideo.api.beans.v2.ChatMessage;
import net.brilano.funvideo.api.beans.v2.Comment2;
import net.brilano.funvideo.api.beans.v2.EntityAes;
import net.brilano.funvideo.api.beans.v2.Video2;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.crypto.AesCipher;

public class Action implements Serializable
{
    private String type;
    private Video2 video;
    private Comment2 comment;
    /**
     * Encrypted form of the chat message, holding a Base64 payload and a Base64 IV; getChatMessage
     * turns it into chatMessage.
     */
    private EntityAes message;
    private ChatMessage chatMessage;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Video2 getVideo() {
        return video;
    }

    public void setVideo(Video2 video)
    {
        this.video = video;
    }

    public Comment2 getComment()
    {
        return comment;
    }

    public void setComment(Comment2 comment)
    {
        this.comment = comment;
    }

    public EntityAes getMessage()
    {
        return message;
    }

    public void setMessage(EntityAes message) {
        this.message = message;
    }

    public ChatMessage getChatMessage() {
        // Decryption runs only while chatMessage is still null and an encrypted message exists.
        // Later calls return the cached object, and with no message the result is null.
        if (chatMessage == null && message != null) {
            // Both the payload and the IV are Base64 with no line wrapping and must be decoded
            // before AES. The key comes from ApiRequests at call time, so decryption depends on
            // the session key current at that moment.
            byte[] payload = Base64.decode(message.getPayload(), Base64.NO_WRAP);
            String iv = message.getIv();
            byte[] plainText = AesCipher.decrypt(payload, ApiRequests.getSessionKeyBytes(), Base64.decode(iv, Base64.NO_WRAP));
            try {
                // If UTF-8 decoding throws, the error is only printed and chatMessage stays null.
                // The next call then repeats the whole decryption.
                chatMessage = GsonProvider.getGson().fromJson(new String(plainText, "UTF-8"), ChatMessage.class);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return chatMessage;
    }

    @Override
    public String toString() {
        return "Action{" +
                "type='" + type + '\'' +
                ", video=" + video +
                ", comment=" + comment +
                '}';
    }
}
