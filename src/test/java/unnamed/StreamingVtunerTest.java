/*
 * Robolectric tests for the app's internet services page and its vTuner radio screens, driven from
 * MainActivity against the device of DeviceRule, together with static helpers that the TIDAL tests
 * reuse as well. A row is found by building each adapter view and searching its TextViews for
 * exact text, and tap() waits until such a row exists before clicking it. open() walks the
 * directory tree one name at a time, waiting at each level for the fragment stack to grow and the
 * new folder's adapter to appear. back() and scrollToEnd() stand in for the back key and for
 * scrolling to the end of a list.
 */
package unnamed;

import static com.minelix.dms500.DeviceRule.toast;
import static com.minelix.dms500.DeviceRule.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500phone.MainActivity;
import com.minelix.dms500phone.fragment.AlbumMenuDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dms.VtunerCommands;

/** The internet services page and vTuner radio, from MainActivity against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StreamingVtunerTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    @Test
    public void servicesPageListsTheDeviceServicesOpensSpotifyAndSwitchesToTidalAndVtuner() throws Exception {
        rule.device.setSource("internet_source");
        MainActivity a = rule.connectFromDeviceList();
        InternetFragment page = top(a, InternetFragment.class);
        DeviceRule.until("services", () -> page.listView.getAdapter() != null);
        // The device offers four services on this page.
        assertEquals(4, page.listView.getAdapter().getCount());
        tap(page.listView, "Spotify");
        // Spotify opens as another app through its URI instead of as a page inside this app.
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals("spotify://spotify.com", app.getData().toString());
        tap(page.listView, "TIDAL");
        top(a, TidalMainFragment.class);
        assertEquals("internet://tidal", rule.device.source);
        // Setting the device back to the services source makes the app show the services page
        // again, so the vTuner row can be reached from a fresh InternetFragment.
        rule.device.setSource("internet_source");
        InternetFragment again = top(a, InternetFragment.class);
        DeviceRule.until("services", () -> again.listView.getAdapter() != null);
        tap(again.listView, "vTuner");
        top(a, VtunerMainFragment.class);
        assertEquals("internet://vtuner", rule.device.source);
    }

    @Test
    public void homeListsTheDirectoriesAndATapPlaysAStation() throws Exception {
        rule.device.setSource("internet://vtuner");
        MainActivity a = rule.connectFromDeviceList();
        VtunerFolderListFragment jazz = open(a, "Genres", "Jazz");
        tap(jazz.listView, "Smooth Jazz 24");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("Smooth Jazz 24", rule.device.player.currentEntry().song.get("Title"));
        assertEquals("/Genres/Jazz", jazz.pathView.getText().toString());
        // An offline station shows the cannot-play toast and adds nothing to the queue, which
        // still holds only the first station.
        tap(jazz.listView, "Jazz Archive (offline)");
        assertEquals(a.getString(R.string.cannot_play_station), toast());
        assertEquals(1, rule.device.player.queue.size());
    }

    @Test
    public void searchFindsAndPlaysAStation() throws Exception {
        rule.device.setSource("internet://vtuner");
        MainActivity a = rule.connectFromDeviceList();
        VtunerSearchFragment search = search(a, "city");
        DeviceRule.until("results", () -> search.adapter != null);
        tap(search.resultList, "City Radio");
        DeviceRule.until("playing", () -> "play".equals(rule.device.player.state));
        assertEquals("City Radio", rule.device.player.currentEntry().song.get("Title"));
        back(a, 1);
        // Clears the toast from the previous step so the wait below cannot match an older toast.
        ShadowToast.reset();
        search.searchBox.setText("nothing like this");
        search.searchButton.performClick();
        DeviceRule.until("no result toast", () -> a.getString(R.string.no_found).equals(toast()));
        assertEquals(0, search.resultList.getAdapter().getCount());
    }

    @Test
    public void languageListMarksTheCurrentOneAndSetsTheChosenOne() throws Exception {
        rule.device.setSource("internet://vtuner");
        MainActivity a = rule.connectFromDeviceList();
        tap(top(a, VtunerMainFragment.class).listView, "Language");
        VtunerLanguageFragment languages = top(a, VtunerLanguageFragment.class);
        DeviceRule.until("languages", () -> languages.adapter.getCount() == 3);
        // Position 0 is marked before any choice, and tapping Deutsch at position 1 moves the mark
        // there and sets the device language to "de".
        assertEquals(0, languages.adapter.selectedPosition);
        tap(languages.listView, "Deutsch");
        DeviceRule.until("marked", () -> languages.adapter.selectedPosition == 1);
        assertEquals("de", rule.device.part(VtunerCommands.VtunerState.class).language);
    }

    @Test
    public void aBookmarkedStationIsListedInFavoritesWhoseCacheIsClearedFirst() throws Exception {
        rule.device.setSource("internet://vtuner");
        MainActivity a = rule.connectFromDeviceList();
        VtunerFolderListFragment jazz = open(a, "Genres", "Jazz");
        int row = row(jazz.listView, "Jazz Lounge");
        // The long press is delivered straight to the listener with no row view, passing the row
        // index as both position and id.
        jazz.listView.getOnItemLongClickListener().onItemLongClick(jazz.listView, null, row, row);
        DeviceRule.until("menu", () -> a.getFragmentManager().findFragmentByTag("albummenudialog") != null);
        AlbumMenuDialogFragment menu = (AlbumMenuDialogFragment) a.getFragmentManager().findFragmentByTag("albummenudialog");
        DeviceRule.until("menu view", () -> menu.list_menu != null);
        tap(menu.list_menu, "Add to Favorites");
        VtunerCommands.VtunerState vtuner = rule.device.part(VtunerCommands.VtunerState.class);
        DeviceRule.until("bookmarked", () -> vtuner.bookmarks.contains("st-jazz1"));
        // Two back presses close the menu and the Jazz folder, returning to the Genres page.
        back(a, 2);
        VtunerFolderListFragment favorites = open(a, "My Favorites");
        // Opening My Favorites clears the "favorites" cache once before listing, so the new
        // bookmark appears in the list.
        assertEquals(java.util.List.of("favorites"), vtuner.clearedCaches);
        assertEquals(1, favorites.adapter.getCount());
        assertTrue(row(favorites.listView, "Jazz Lounge") >= 0);
    }

    @Test
    public void anEmptyDirectoryAndASearchWithoutResultSayNothingIsThere() throws Exception {
        rule.device.setSource("internet://vtuner");
        MainActivity a = rule.connectFromDeviceList();
        VtunerFolderListFragment genres = open(a, "Genres");
        // The stack depth is recorded before the tap because open() waits for an adapter, which
        // this test does not expect an empty directory to get.
        int depth = a.mFragmentList.size();
        tap(genres.listView, "Polka");
        DeviceRule.until("polka opened", () -> a.mFragmentList.size() > depth);
        VtunerFolderListFragment empty = top(a, VtunerFolderListFragment.class);
        DeviceRule.until("empty toast", () -> a.getString(R.string.tunin_station_file_err).equals(toast()));
        assertEquals(View.INVISIBLE, empty.listView.getVisibility());
        back(a, 2);
        ShadowToast.reset();
        VtunerSearchFragment search = search(a, "nothing like this");
        DeviceRule.until("no result toast", () -> a.getString(R.string.no_found).equals(toast()));
        // When a search finds nothing, no adapter is set at all.
        assertNull(search.adapter);
    }

    @Test
    public void aLongDirectoryAndALongSearchLoadTheirNextPageAtTheEnd() throws Exception {
        rule.device.setSource("internet://vtuner");
        MainActivity a = rule.connectFromDeviceList();
        VtunerFolderListFragment rock = open(a, "Genres", "Rock");
        // A long directory shows 50 rows first and 60 once the end has been reached, after which
        // hasMore is false.
        assertEquals(50, rock.adapter.getCount());
        scrollToEnd(rock.listView);
        DeviceRule.until("second page", () -> rock.adapter.getCount() == 60);
        assertFalse(rock.hasMore);
        back(a, 2);
        VtunerSearchFragment search = search(a, "rock station");
        DeviceRule.until("results", () -> search.adapter != null && search.adapter.getCount() == 50);
        scrollToEnd(search.resultList);
        DeviceRule.until("second page", () -> search.adapter.getCount() == 60);
        // The second search page is requested from the device as window 50:100.
        assertTrue(rule.device.received.contains("tpm vtuner search content \"rock station\" window 50:100"));
    }

    /** Opens the vTuner home's directory, then each named sub-directory in turn. */
    static VtunerFolderListFragment open(MainActivity a, String... path) {
        VtunerMainFragment home = top(a, VtunerMainFragment.class);
        ListView list = home.listView;
        // With an empty path nothing is opened and null is returned.
        VtunerFolderListFragment folder = null;
        for (String name : path) {
            // The depth is read before each tap so the wait ends only after that tap has pushed a
            // new page.
            int depth = a.mFragmentList.size();
            tap(list, name);
            DeviceRule.until(name + " opened", () -> a.mFragmentList.size() > depth);
            // Each level's list becomes the list searched for the next name.
            VtunerFolderListFragment f = folder = top(a, VtunerFolderListFragment.class);
            DeviceRule.until(name + " listed", () -> f.adapter != null);
            list = f.listView;
        }
        return folder;
    }

    /** Presses back, page by page, until this many pages are gone. */
    static void back(MainActivity a, int pages) {
        // Before any back press, the paged layout must show page 1.
        DeviceRule.until("the source page shown", () -> a.pagedLayout.getCurrentPage() == 1);
        for (int i = 0; i < pages; i++) {
            a.onBackPressed();
            // After each press the page now on top of the stack is awaited until it is shown
            // again, so the next press acts on it.
            BaseStreamingFragment shown = a.mFragmentList.get(a.mFragmentList.size() - 1);
            DeviceRule.until("back", () -> !shown.isHidden());
        }
    }

    static VtunerSearchFragment search(MainActivity a, String text) {
        tap(top(a, VtunerMainFragment.class).listView, "Search");
        VtunerSearchFragment search = top(a, VtunerSearchFragment.class);
        search.searchBox.setText(text);
        search.searchButton.performClick();
        return search;
    }

    /** Lays the whole list out, then reports that scrolling stopped with its last row in view. */
    static void scrollToEnd(ListView list) {
        // Measuring and laying the list out at 1080 by 1,000,000 pixels fits every row on screen,
        // so the last row counts as visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000000);
        // The list keeps its scroll listener in a private field, which is read by reflection to
        // report the idle state directly.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Taps the row of a list that shows this text. */
    static void tap(ListView list, String text) {
        // The one-element array lets the polling lambda store the row it found.
        int[] at = {-1};
        DeviceRule.until("row " + text, () -> (at[0] = row(list, text)) >= 0);
        // A new view is built for the row, and the row index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    }

    static int row(ListView list, String text) {
        // The adapter is checked on every pass, so a list that has no adapter yet gives -1, as
        // does an empty one.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches only a TextView whose whole text equals the given text, searching a ViewGroup's
     * children depth-first; any other view does not match.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
