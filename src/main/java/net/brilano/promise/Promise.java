package net.brilano.promise;

/**
 * A value that arrives later. then() hands it to a listener, whose resolve() fills the promise
 * then() returned; a Throwable passed to resolve() rejects the next step instead. cancel() stops
 * the chain this promise belongs to.
 */
public class Promise {
    private Promise previous;
    private PromiseListener listener;
    private boolean resolved;
    private boolean cancelled;
    private Object value;

    public static Promise of(Object value) {
        Promise promise = new Promise();
        promise.resolve(value);
        return promise;
    }

    public Promise then(PromiseListener listener) {
        Promise next = new Promise();
        next.previous = this;
        listener.setNext(next);
        synchronized (this) {
            this.listener = listener;
        }
        deliver();
        return next;
    }

    void resolve(Object value) {
        synchronized (this) {
            if (resolved || cancelled) {
                return;
            }
            resolved = true;
            this.value = value;
        }
        deliver();
    }

    public void cancel() {
        for (Promise p = this; p != null; p = p.previous) {
            synchronized (p) {
                p.cancelled = true;
                p.listener = null;
            }
        }
    }

    private void deliver() {
        PromiseListener target;
        Object result;
        synchronized (this) {
            if (!resolved || cancelled || listener == null) {
                return;
            }
            target = listener;
            listener = null;
            result = value;
        }
        if (result instanceof Throwable) {
            target.onRejected((Throwable) result);
        } else {
            target.onResolved(result);
        }
    }
}
