package unnamed;

/**
 * Told when a dialog or page closes itself.
 */
public interface InsideDestroyListener {
    void onInsideDestroy();
}
