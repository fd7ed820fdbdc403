/*
 * EntityRsa.pack fills all five fields and serializes them with Gson. Only iv and payload have
 * getters, so type, algorithm and key cannot be read back.
 */
package net.brilano.funvideo.api.beans.v2;

/**
 * An AES-256-CBC envelope: payload and iv are Base64, key names the key used.
 */
public class EntityAes {
    private String type;
    private String algorithm;
    /**
     * In EntityRsa this holds the RSA-encrypted AES key in Base64, not a key name.
     */
    private String key;
    private String iv;
    private String payload;

    public void setType(String type) {
        this.type = type;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIv() {
        return iv;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
