package net.brilano.funvideo.events.subscribers;

/**
 * Base receiver of delivered data. Its name becomes the value stored for it in SubscriberGroup.
 */
public abstract class Subscriber<T> {
    private final String name;

    /**
     * Constructor
     */
    protected Subscriber() {
        this(null);
    }

    /**
     * Constructor
     */
    protected Subscriber(String name) {
        // A null name becomes "?", so getName never returns null.
        this.name = name == null ? "?" : name;
    }

    /**
     * Get the subscriber name
     */
    public String getName() {
        return name;
    }

    /**
     * Delivers an object from the <code>Subject</code> to this <code>Subscriber</code>
     *
     * @param subj       the subject that publishes this information
     * @param dataObject the object to publish
     */
    public abstract void deliver(Object subj, final T dataObject);

}
