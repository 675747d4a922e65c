/*
 * Part of the DMS device stand-in: the play queue and the player (state, position, time that runs
 * while playing, play mode, volume and mute), with the idle events each change raises.
 */
package dms;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Player {
    public static class Entry {
        public final int id;
        public final Song song;

        Entry(int id, Song song) {
            this.id = id;
            this.song = song;
        }
    }

    private final DmsDevice device;
    public final List<Entry> queue = new ArrayList<>();
    public int queueVersion = 1;
    private int nextId = 1;
    /** Queue position of the current song, or -1. */
    public int current = -1;
    public String state = "stop";
    public String playmode = "sequence";
    public int volume = 40;
    public boolean mute;
    private long elapsedMs;
    private long playingSince;
    private final Random random = new Random(7);
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dms-clock");
        t.setDaemon(true);
        return t;
    });

    Player(DmsDevice device) {
        this.device = device;
        clock.scheduleWithFixedDelay(() -> {
            synchronized (device) {
                Entry e = currentEntry();
                if (state.equals("play") && e != null && e.song.seconds() > 0
                        && elapsedMs() >= e.song.seconds() * 1000L) {
                    advance(true);
                }
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
    }

    void shutdown() {
        clock.shutdownNow();
    }

    public Entry currentEntry() {
        return current >= 0 && current < queue.size() ? queue.get(current) : null;
    }

    /**
     * No audio plays in this stub: the position is only the stored time plus the wall-clock time
     * since play started, and the clock task moves on once that passes the song's Time tag.
     */
    public long elapsedMs() {
        return elapsedMs + (state.equals("play") ? System.currentTimeMillis() - playingSince : 0);
    }

    public int add(Song song, int position) {
        Entry e = new Entry(nextId++, song);
        if (position < 0 || position > queue.size()) {
            position = queue.size();
        }
        queue.add(position, e);
        if (current >= position && current >= 0) {
            current++;
        }
        queueChanged();
        return e.id;
    }

    public void delete(int position) throws DmsDevice.Ack {
        check(position);
        queue.remove(position);
        if (position == current) {
            if (queue.isEmpty() || position >= queue.size()) {
                stop();
                current = -1;
            } else {
                start(position, state.equals("play"));
            }
        } else if (position < current) {
            current--;
        }
        queueChanged();
    }

    public void move(int from, int to) throws DmsDevice.Ack {
        check(from);
        check(to);
        Entry playing = currentEntry();
        queue.add(to, queue.remove(from));
        if (playing != null) {
            current = queue.indexOf(playing);
        }
        queueChanged();
    }

    public void clear() {
        queue.clear();
        stop();
        current = -1;
        queueChanged();
    }

    public void play(int position) throws DmsDevice.Ack {
        if (position < 0) {
            if (!state.equals("stop")) {
                pause(false);
                return;
            }
            position = current < 0 ? 0 : current;
        }
        check(position);
        start(position, true);
    }

    public void pause(boolean on) {
        if (on && state.equals("play")) {
            elapsedMs = elapsedMs();
            state = "pause";
        } else if (!on && state.equals("pause")) {
            playingSince = System.currentTimeMillis();
            state = "play";
        } else {
            return;
        }
        device.changed("player");
    }

    public void stop() {
        if (!state.equals("stop")) {
            state = "stop";
            elapsedMs = 0;
            device.changed("player");
        }
    }

    public void seek(int seconds) {
        elapsedMs = seconds * 1000L;
        playingSince = System.currentTimeMillis();
        device.changed("player");
    }

    /** Next song: by the play mode when the song ended by itself, else the next in the queue. */
    public void advance(boolean ended) {
        if (queue.isEmpty()) {
            return;
        }
        int next;
        if (playmode.equals("shuffle")) {
            next = random.nextInt(queue.size());
        } else if (ended && playmode.equals("single")) {
            next = current;
        } else {
            next = current + 1;
            if (next >= queue.size()) {
                if (ended && !playmode.equals("all")) {
                    stop();
                    return;
                }
                next = 0;
            }
        }
        start(next, state.equals("play") || ended);
    }

    public void previous() {
        if (!queue.isEmpty()) {
            start(current <= 0 ? 0 : current - 1, state.equals("play"));
        }
    }

    public void setVolume(int value) {
        volume = Math.max(0, Math.min(100, value));
        device.changed("mixer");
    }

    public String volumeDb() {
        return String.format(java.util.Locale.ROOT, "%.1f", (volume * 197 / 100 - 197) / 2.0);
    }

    private void start(int position, boolean playing) {
        current = position;
        elapsedMs = 0;
        playingSince = System.currentTimeMillis();
        state = playing ? "play" : state.equals("stop") ? "stop" : "pause";
        device.changed("player");
    }

    private void check(int position) throws DmsDevice.Ack {
        if (position < 0 || position >= queue.size()) {
            throw new DmsDevice.Ack(2, "Bad song index");
        }
    }

    private void queueChanged() {
        queueVersion++;
        device.changed("playlist");
    }
}
