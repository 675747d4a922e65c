package unnamed;

/**
 * A page's say in the host's back key and title tap. The host asks the newest listener first; the
 * first one that returns true consumes the event.
 */
public interface BackPressListener {
    boolean onBackPressed();

    boolean onTitleClicked();
}
