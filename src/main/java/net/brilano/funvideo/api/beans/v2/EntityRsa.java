package net.brilano.funvideo.api.beans.v2;

import android.util.Base64;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.utils.GsonProvider;
import net.brilano.funvideo.utils.crypto.AesCipher;
import net.brilano.funvideo.utils.crypto.RsaCipher;

/**
 * An RSA envelope: payload is the body in AES-256-CBC under a fresh key and iv, and key is that
 * key encrypted with the server's RSA public key (PKCS#1). All values are Base64.
 */
public class EntityRsa extends EntityAes {

    /**
     * Returns the UTF-8 JSON of the envelope holding body.
     */
    public static byte[] pack(byte[] body, byte[] key, byte[] iv) {
        try {
            String publicKey = FunVideoApplication.getAppContext().getString(R.string.rsa_public_key);

            EntityRsa entity = new EntityRsa();
            entity.setType("vnd.fideo.envelope/rsa");
            entity.setAlgorithm("aes-256-cbc");
            entity.setKey(RsaCipher.encryptToBase64(key, publicKey));
            entity.setIv(Base64.encodeToString(iv, Base64.NO_WRAP));
            entity.setPayload(Base64.encodeToString(AesCipher.encrypt(body, key, iv), Base64.NO_WRAP));
            return GsonProvider.getGson().toJson(entity).getBytes("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
