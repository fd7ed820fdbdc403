package net.brilano.promise;

/**
 * One step of a Promise chain. onResolved gets the value of the step before; the step passes its
 * own result on with resolve(). A rejection is passed on unless onRejected is overridden.
 */
public abstract class PromiseListener<T> {
    private Promise next;

    void setNext(Promise next) {
        this.next = next;
    }

    public abstract void onResolved(T value);

    public void onRejected(Throwable t) {
        resolve(t);
    }

    public void resolve(Object value) {
        next.resolve(value);
    }
}
