package net.brilano.funvideo.storage2;

/**
 * Queued tasks run together in one transaction; the batch runner ignores the returned value.
 */
public interface DbTask {
    /**
     * Runs inside a database transaction.
     */
    boolean execute(DatabaseManager dm);
}
