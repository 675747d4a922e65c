package unnamed;

/**
 * Marks a settings page that takes part in the settings activity's key handling.
 */
public interface KeyEventListener {
}
