/*
 * Extends ArrayList so that most mutations call an optional change listener after they happen. The
 * Silently variants skip the callback. Inherited mutators not overridden here, such as retainAll
 * or clearing a subList, change the list without any callback.
 */
package net.brilano.funvideo.utils;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableList<T> extends ArrayList<T> {

    private OnChangeListener listener;

    /**
     * A null listener is allowed; notifyChanged then does nothing.
     */
    public ObservableList(OnChangeListener listener) {
        this.listener = listener;
    }

    private void notifyChanged() {
        if (listener == null) {
            return;
        }
        listener.onChanged();
    }

    @Override
    public void add(int location, T object) {
        super.add(location, object);
        notifyChanged();
    }

    public void addSilently(int location, T object) {
        super.add(location, object);
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notifyChanged();
        return true;
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        super.addAll(location, collection);
        notifyChanged();
        return true;
    }

    /**
     * Notifies and returns true even for an empty collection, unlike clear and remove(Object),
     * which notify only on an actual change.
     */
    @Override
    public boolean addAll(Collection<? extends T> collection) {
        super.addAll(collection);
        notifyChanged();
        return true;
    }

    public boolean addAllSilently(Collection<? extends T> collection) {
        super.addAll(collection);
        return true;
    }

    @Override
    public void clear() {
        int oldCount = size();
        super.clear();
        // Clearing an already empty list sends no callback.
        if (oldCount != size()) notifyChanged();
    }

    @Override
    public T remove(int location) {
        T object = super.remove(location);
        notifyChanged();
        return object;
    }

    @Override
    public boolean remove(Object object) {
        boolean removed = super.remove(object);
        if (removed) notifyChanged();
        return removed;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        // removeAll always throws, so callers must remove items one at a time.
        throw new RuntimeException("Not Supported");
    }

    @Override
    public T set(int index, T object) {
        // Notifies even when the new element equals the old one.
        T oldObject = super.set(index, object);
        notifyChanged();
        return oldObject;
    }

    public interface OnChangeListener {
        public void onChanged();
    }
}
