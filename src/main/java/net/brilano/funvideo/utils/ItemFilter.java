package net.brilano.funvideo.utils;

/**
 * Condition of CommonUtils.removeMatching*: an item that matches is removed.
 */
public interface ItemFilter<T> {
    boolean matches(T item);
}
