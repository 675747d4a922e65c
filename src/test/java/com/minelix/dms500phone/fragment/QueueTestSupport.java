package com.minelix.dms500phone.fragment;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.local.DeviceInfo;
import com.minelix.dms500phone.MainActivity;

import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

import java.util.ArrayList;
import java.util.List;

import dms.PlaylistCommands;
import dms.Player;
import dms.Song;
import unnamed.BaseStreamingFragment;
import unnamed.MedialibListFragment;

/** What the queue and playlist tests do as a user: connect, open pages, tap rows, read toasts. */
public final class QueueTestSupport {
    private QueueTestSupport() {
    }

    /** Prints the commands the stand-in got when a test fails. */
    static TestWatcher dump(DeviceRule rule) {
        return new TestWatcher() {
            @Override
            protected void failed(Throwable e, Description d) {
                System.err.println("RECEIVED " + rule.device.received);
            }
        };
    }

    /**
     * rule.connectFromDeviceList(), but sure to tap this test's stand-in: test runs that go on at
     * the same time (other JVMs) bind the same UDP discovery port, so the search may reach only
     * their devices. The stand-in's discovery reply is handed to the device list as the searcher
     * hands one over (DeviceSearcher.handleReply), and its row is tapped.
     */
    static MainActivity connect(DeviceRule rule) throws Exception {
        rule.device.sn = "DMS500-" + rule.device.port();
        MainActivity a = rule.launch();
        ListView list = (ListView) rule.find(com.minelix.dms500phone.R.id.list_devices);
        DevicelistFragment page = (DevicelistFragment) a.getFragmentManager().findFragmentById(com.minelix.dms500phone.R.id.parent);
        DeviceInfo reply = new DeviceInfo();
        reply.setIP("127.0.0.1");
        reply.setData(rule.device.discoveryReply());
        page.handler.obtainMessage(1, reply).sendToTarget();
        int[] row = {-1};
        DeviceRule.until("this stand-in in the list", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (((DeviceInfo) list.getAdapter().getItem(i)).port == rule.device.port()) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        rule.await(Mpdp.INTENT_MPD_connect, i -> true);
        return a;
    }

    /** Waits for the page of the device's source (the library menu) and taps one of its rows. */
    static <T> T openFromSourcePage(MainActivity a, int row, Class<T> type) {
        DeviceRule.until("source page", () -> !a.mFragmentList.isEmpty() && a.mFragmentList.get(0) instanceof MedialibListFragment
                && ((MedialibListFragment) a.mFragmentList.get(0)).listView != null);
        ListView list = ((MedialibListFragment) a.mFragmentList.get(0)).listView;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return top(a, type);
    }

    /** The page on top once it is of this type and resumed. */
    static <T> T top(MainActivity a, Class<T> type) {
        DeviceRule.until(type.getSimpleName(), () -> type.isInstance(a.mFragmentList.get(a.mFragmentList.size() - 1))
                && ((BaseStreamingFragment) a.mFragmentList.get(a.mFragmentList.size() - 1)).isResumed());
        return type.cast(a.mFragmentList.get(a.mFragmentList.size() - 1));
    }

    /** A dialog fragment once it is shown with its views. */
    public static <T extends Fragment> T dialog(MainActivity a, String tag, Class<T> type) {
        DeviceRule.until(tag, () -> type.isInstance(a.getFragmentManager().findFragmentByTag(tag))
                && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        return type.cast(a.getFragmentManager().findFragmentByTag(tag));
    }

    static void gone(MainActivity a, String tag) {
        DeviceRule.until(tag + " closed", () -> a.getFragmentManager().findFragmentByTag(tag) == null);
    }

    /** Taps a row of a list, once one shows the text. */
    public static void tap(ListView list, String text) {
        int row = row(list, text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** Long-presses a row of a list, once one shows the text. */
    public static void longTap(ListView list, String text) {
        int row = row(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
    }

    static int row(ListView list, String text) {
        int[] row = {-1};
        DeviceRule.until("row " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && row[0] < 0; i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A RecyclerView once it has n rows, laid out (as many as fit on the screen). */
    static RecyclerView rows(RecyclerView rv, int n) {
        DeviceRule.until(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                && !rv.isLayoutRequested() && (rv.getChildCount() == n || rv.getChildCount() > 0
                && rv.getChildAt(rv.getChildCount() - 1).getBottom() >= rv.getHeight()));
        return rv;
    }

    /** A tap (or a long press) on a row of a RecyclerView, as a finger does it. */
    static void touch(RecyclerView rv, int position, boolean longPress) {
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            long end = SystemClock.uptimeMillis() + 1000;
            DeviceRule.until("long press", () -> SystemClock.uptimeMillis() > end);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The text of the last toast (the app's toasts have their own view). */
    static String toast() {
        return DeviceRule.toast();
    }

    static void toast(String text) {
        DeviceRule.until("toast \"" + text + "\" (last: " + toast() + ")", () -> text.equals(toast()));
    }

    /** Fills the stand-in's queue with these songs of its library. */
    static void queue(DeviceRule rule, int... songs) {
        for (int i : songs) {
            rule.device.player.add(new Song(rule.device.library.songs.get(i)), -1);
        }
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song s : songs) {
            titles.add(s.get("Title"));
        }
        return titles;
    }

    static List<String> queueTitles(DeviceRule rule) {
        List<Song> songs = new ArrayList<>();
        synchronized (rule.device) {
            for (Player.Entry e : rule.device.player.queue) {
                songs.add(e.song);
            }
        }
        return titles(songs);
    }

    static PlaylistCommands.Playlists stored(DeviceRule rule) {
        return rule.device.part(PlaylistCommands.Playlists.class);
    }
}
