package unnamed;

/**
 * A component that can be opened and closed.
 */
@Deprecated
public interface Lifecycle {
    /**
     * Stop using the reference.
     */
    void close();

    /**
     * Start Using resource
     */
    void open();

}
