package net.brilano.musicvideo.exceptions;

/**
 * Thrown when shared storage is not mounted.
 */
public class StorageException extends RuntimeException {

    public StorageException(String message) {
        super(message);
    }
}
