/*
 * Declares setters through which a caller pushes title, progress, subtitle, playback, shuffle,
 * repeat and mute state to a listener.
 */
package unnamed;

public interface PlayerCallback {
    public void setTitle(String title);

    public void setTitleWithProgress(String title, int trackProgress);

    public void setSubtitle(String subtitle);

    public void setPlaying(boolean playing);

    public void setShuffle(boolean shuffle);

    public void setRepeat(boolean repeat);

    public void setMuted(boolean muted);
}
