package unnamed;

/**
 * Told by a MarqueeText when its scroll pass ends (true) and when it has been laid out anew and may
 * start scrolling (false).
 */
public interface MarqueeStopListener {
    void onMarqueeStop(boolean isStoped);
}
