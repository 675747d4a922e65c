/*
 * Tests now playing (PlayerFragment), the mini player bar on MainActivity and the media
 * notification against the player on rule.device. Each test first queues songs with playSongs,
 * then connects and waits for the page it expects for the device's source. It then acts through
 * views and checks both the player's fields and the text, icons and covers shown. notificationView
 * inflates the posted notification's RemoteViews so its buttons can be clicked, and
 * ShadowCopyingPendingIntent is enabled for the notification tests. sentSince takes an index from
 * the command log taken before a tap, so only the commands that tap caused are searched.
 */
package com.minelix.dms500phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.Mpdp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

import dms.PlayerCommands;
import unnamed.AlbumListFragment;
import unnamed.ArtistListFragment;
import unnamed.QobuzMainFragment;
import unnamed.TidalMainFragment;
import unnamed.TidalSearchFragment;
import unnamed.TrackListFragment;
import unnamed.USBMedialibListFragment;

/** Now playing, the mini player bar and the media notification, reached as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    /** Queues three songs of the stand-in's library (tagged with a source if given), plays the first. */
    private void playSongs(String source) throws Exception {
        // Only the first three library songs are used; the Source tag marks them as coming from a
        // given source, which the source-specific tests rely on.
        for (dms.Song s : rule.device.library.songs.subList(0, 3)) {
            dms.Song song = new dms.Song(s);
            if (source != null) {
                song.tag("Source", source);
            }
            rule.device.player.add(song, -1);
        }
        // Playback starts at index 0, so player.current begins at 0.
        rule.device.player.play(0);
    }

    /** Connects from the device list and waits for the page of the device's source. */
    private MainActivity connect(Class<?> page) throws Exception {
        MainActivity a = rule.connectFromDeviceList();
        // Index 0 is the bottom page, which is the source's page opened on connect.
        DeviceRule.until("source page", () -> !a.mFragmentList.isEmpty() && page.isInstance(a.mFragmentList.get(0)));
        return a;
    }

    /** Taps the mini player bar and waits for now playing to show the current song. */
    private PlayerFragment openNowPlaying(MainActivity a) {
        a.layout_player.performClick();
        // A non-empty track title means the fragment has been filled from the player's status, not
        // just created.
        DeviceRule.until("now playing", () -> a.getVisibleFragment() instanceof PlayerFragment
                && ((PlayerFragment) a.getVisibleFragment()).mTextViewTrack.getText().length() > 0);
        return (PlayerFragment) a.getVisibleFragment();
    }

    /** Shows the stand-in's cover of the first album (a plain 0x2E6FBF picture). */
    private static boolean isCover(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF2E6FBF;
    }

    /** Whether a command sent to the stand-in from index `from` on contains the text. */
    private boolean sentSince(int from, String text) {
        // Matching on contains lets any command that names the artist or album count.
        return rule.device.received.subList(from, rule.device.received.size()).stream().anyMatch(l -> l.contains(text));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    /** The shown notification's content, laid out as the system would. */
    private View notificationView(MainActivity a) {
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the activity's notificationId, and this waits until it
        // exists.
        DeviceRule.until("notification", () -> shadowOf(nm).getNotification(a.notificationId) != null);
        // apply inflates the RemoteViews into real views under a new FrameLayout, each call
        // reading the notification as it is now.
        return shadowOf(nm).getNotification(a.notificationId).contentView.apply(a, new FrameLayout(a));
    }

    /** Taps a button of the notification (the tap sends the button's pending intent). */
    private void tapNotification(MainActivity a, int id) {
        // The view is inflated again for each tap, so a button always belongs to the latest
        // notification.
        notificationView(a).findViewById(id).performClick();
    }

    /** Keeps a copy of a broadcast's intent as the system does (Robolectric keeps the caller's object). */
    @Implements(PendingIntent.class)
    public static class ShadowCopyingPendingIntent extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int code, Intent intent, int flags) {
            // Passing new Intent(intent) means later changes the caller makes to its Intent object
            // do not reach broadcasts already created.
            return ShadowPendingIntent.getBroadcast(context, code, new Intent(intent), flags);
        }
    }

    @Test
    public void nowPlayingShowsTheSongItsCoverAndTime() throws Exception {
        playSongs(null);
        // 65 seconds is shown as 1:05, and pausing keeps the shown time from moving past it.
        rule.device.player.seek(65);
        rule.device.player.pause(true);
        PlayerFragment p = openNowPlaying(connect(USBMedialibListFragment.class));
        assertEquals("Dawn", text(p.mTextViewTrack));
        assertEquals("Aurora Quartet", text(p.mTextViewArtist));
        assertEquals("Northern Lights", text(p.mTextViewAlbum));
        DeviceRule.until("the position", () -> text(p.mTextViewCurTrack).equals("1/3"));
        // 4:01 is 241 seconds, the same value the seek bar later takes as its max.
        assertEquals("4:01", text(p.mTextViewTotalTime));
        DeviceRule.until("the time", () -> text(p.mTextViewCurTime).equals("1:05"));
        DeviceRule.until("the album's cover", () -> isCover(p.mImageViewCovers));
        // the cover takes its area, and each line's text starts inside its view once the marquee has had its pass
        long passed = System.currentTimeMillis() + 1500;
        DeviceRule.until("the marquee's pass", () -> System.currentTimeMillis() > passed);
        assertTrue(p.mImageViewCovers.isShown() && p.mImageViewCovers.getHeight() > 0);
        for (TextView line : new TextView[] {p.mTextViewTrack, p.mTextViewArtist, p.mTextViewAlbum}) {
            // The layout's line start minus the horizontal scroll is where the text begins on
            // screen, and it must lie in [0, width).
            float left = line.getLayout().getLineLeft(0) - line.getScrollX();
            assertTrue(text(line), left >= 0 && left < line.getWidth());
        }
        // the first visit's tip overlay: every label it shows has words
        assertTrue(p.layout_tip.isShown());
        for (int i = 0; i < p.layout_tip.getChildCount(); i++) {
            TextView tip = (TextView) p.layout_tip.getChildAt(i);
            // Hidden labels may be empty; only visible ones need text.
            assertTrue(tip.getVisibility() != View.VISIBLE || tip.length() > 0);
        }
    }

    @Test
    public void nowPlayingPlaysPausesSkipsAndSeeks() throws Exception {
        playSongs(null);
        PlayerFragment p = openNowPlaying(connect(USBMedialibListFragment.class));
        p.mBtnPlay.performClick();
        DeviceRule.until("paused", () -> rule.device.player.state.equals("pause"));
        // The background's source resource shows which icon is drawn after pausing.
        DeviceRule.until("play icon", () -> shadowOf(p.mBtnPlay.getBackground()).getCreatedFromResId() == 2131165642);
        // the icon carries the state's word, so the button draws no text over it
        assertEquals("", text(p.mBtnPlay));
        p.Btn_next.performClick();
        DeviceRule.until("next song", () -> text(p.mTextViewTrack).equals("Aurora"));
        // One next from song 0 makes index 1 current.
        assertEquals(1, rule.device.player.current);
        p.Btn_prev.performClick();
        DeviceRule.until("previous song", () -> text(p.mTextViewTrack).equals("Dawn"));
        SeekBar bar = p.mSeekBarPlayTime;
        DeviceRule.until("the song's length", () -> bar.getMax() == 241);
        // Robolectric's shadow gives the bar's listener, and start, setProgress, stop replays a
        // user drag, which a bare setProgress would not.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(120);
        drag.onStopTrackingTouch(bar);
        // a seek also resumes play
        DeviceRule.until("seeked", () -> rule.device.received.contains("seekcur 120")
                && rule.device.player.state.equals("play") && rule.device.player.elapsedMs() >= 120000);
        // 120 s shows as 2:00, and the prefix allows a few seconds of play after the seek.
        DeviceRule.until("time shown", () -> text(p.mTextViewCurTime).startsWith("2:0"));
        // a seek while playing holds its place
        drag.onStartTrackingTouch(bar);
        bar.setProgress(150);
        drag.onStopTrackingTouch(bar);
        // Blocking on that broadcast lets the checks below run at once instead of polling.
        rule.await(Mpdp.INTENT_MPD_cmd_receive, i -> i.getIntExtra("CMD", -1) == 10); // the play sent after the seek
        assertTrue(rule.device.received.contains("seekcur 150"));
        assertTrue(rule.device.player.state.equals("play") && rule.device.player.elapsedMs() >= 150000);
    }

    @Test
    public void nowPlayingClosesWhenTheQueueIsCleared() throws Exception {
        playSongs(null);
        MainActivity a = connect(USBMedialibListFragment.class);
        openNowPlaying(a);
        // The queue is cleared on the device side, so now playing must close from the status
        // alone.
        synchronized (rule.device) {
            rule.device.player.clear();
        }
        DeviceRule.until("back on the source page", () -> a.getVisibleFragment() instanceof USBMedialibListFragment);
        // The fragment is gone from the page list, not only hidden behind the source page.
        assertTrue(a.mFragmentList.stream().noneMatch(f -> f instanceof PlayerFragment));
    }

    @Test
    public void nowPlayingSetsVolumeAndMute() throws Exception {
        playSongs(null);
        PlayerFragment p = openNowPlaying(connect(USBMedialibListFragment.class));
        // The bar moves in half-dB steps: 78 here and 177 below are 99 steps apart for 49.5 dB,
        // from -59.5 dB to -10 dB.
        DeviceRule.until("volume shown", () -> p.mSeekBarVolume.getProgress() == 78); // 40 is -59.5 dB
        p.btn_VolumeUp.performClick();
        DeviceRule.until("volume up", () -> rule.device.player.volume == 41);
        p.btn_VolumeDown.performClick();
        DeviceRule.until("volume down", () -> rule.device.player.volume == 40);
        SeekBar bar = p.mSeekBarVolume;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress 177 is -10 dB on that scale, which the player holds as volume 90.
        bar.setProgress(177);
        drag.onStopTrackingTouch(bar);
        DeviceRule.until("volume -10 dB", () -> rule.device.player.volume == 90);
        // A long press on volume down mutes, and both the player and the fragment must agree.
        p.btn_VolumeDown.performLongClick();
        DeviceRule.until("muted", () -> rule.device.player.mute && p.isMuted);
        // The button's source resource shows which icon is drawn while muted.
        assertEquals(2131165639, shadowOf(p.btn_VolumeDown.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nowPlayingCyclesThePlayMode() throws Exception {
        playSongs(null);
        PlayerFragment p = openNowPlaying(connect(USBMedialibListFragment.class));
        DeviceRule.until("mode shown", () -> p.playMode == Mpdp.Playmode.sequence);
        // Starting from sequence, each tap moves to the next mode, so four taps cycle back to
        // sequence.
        for (String mode : new String[] {"shuffle", "single", "all", "sequence"}) {
            p.mImageViewRepeatMode.performClick();
            DeviceRule.until(mode, () -> rule.device.player.playmode.equals(mode));
        }
    }

    @Test
    public void nowPlayingStepsTheTidalSoundQuality() throws Exception {
        rule.device.setSource("internet://tidal");
        playSongs("internet://tidal");
        PlayerFragment p = openNowPlaying(connect(TidalMainFragment.class));
        DeviceRule.until("quality shown", () -> text(p.mTextViewSampleRate).equals("High"));
        p.mTextViewSampleRate.performClick();
        DeviceRule.until("quality stepped", () -> text(p.mTextViewSampleRate).equals("HiFi"));
        // The label "HiFi" is stored for that service as LOSSLESS in the device's quality
        // settings.
        assertEquals("LOSSLESS", rule.device.part(PlayerCommands.Quality.class).byService.get("tidal"));
    }

    @Test
    public void nowPlayingSwitchesTheQobuzFormat() throws Exception {
        rule.device.setSource("internet://qobuz");
        playSongs("internet://qobuz");
        PlayerFragment p = openNowPlaying(connect(QobuzMainFragment.class));
        p.mTextViewSampleRate.performClick();
        // Each tap switches format, and the stored value for the service is checked after each
        // label change.
        DeviceRule.until("16 bit", () -> text(p.mTextViewSampleRate).equals("16 Bit"));
        assertEquals("5", rule.device.part(PlayerCommands.Quality.class).byService.get("qobuz"));
        p.mTextViewSampleRate.performClick();
        DeviceRule.until("24 bit", () -> text(p.mTextViewSampleRate).equals("24 Bit"));
        assertEquals("27", rule.device.part(PlayerCommands.Quality.class).byService.get("qobuz"));
    }

    @Test
    public void tappingTheSongOpensItsArtistAlbumAndTracks() throws Exception {
        playSongs(null);
        MainActivity a = connect(USBMedialibListFragment.class);
        openNowPlaying(a).mTextViewArtist.performClick();
        DeviceRule.until("artists", () -> a.getVisibleFragment() instanceof ArtistListFragment);
        // The log size is taken before the tap, so sentSince only searches commands the tap
        // caused.
        int sent = rule.device.received.size();
        // The earlier tap left now playing, so it is opened again through the bar before each tap.
        openNowPlaying(a).mTextViewAlbum.performClick();
        DeviceRule.until("the artist's albums", () -> a.getVisibleFragment() instanceof AlbumListFragment
                && sentSince(sent, "Aurora Quartet"));
        int sent2 = rule.device.received.size();
        openNowPlaying(a).mTextViewTrack.performClick();
        DeviceRule.until("the album's tracks", () -> a.getVisibleFragment() instanceof TrackListFragment
                && sentSince(sent2, "Northern Lights"));
    }

    @Test
    public void tappingATidalArtistSearchesTidal() throws Exception {
        rule.device.setSource("internet://tidal");
        playSongs("internet://tidal");
        MainActivity a = connect(TidalMainFragment.class);
        int sent = rule.device.received.size();
        openNowPlaying(a).mTextViewArtist.performClick();
        DeviceRule.until("a search for the artist", () -> a.getVisibleFragment() instanceof TidalSearchFragment
                && sentSince(sent, "Aurora Quartet"));
    }

    @Test
    public void inSongModeTappingTheArtistSwitchesToTheSongsSource() throws Exception {
        // In song mode the artist tap follows the song's own Source tag, usb1, instead of the
        // current tidal source.
        rule.device.config.put("master_src_mode", "song");
        rule.device.setSource("internet://tidal");
        playSongs("usb1");
        MainActivity a = connect(TidalMainFragment.class);
        openNowPlaying(a).mTextViewArtist.performClick();
        DeviceRule.until("artists on the song's source", () -> a.getVisibleFragment() instanceof ArtistListFragment);
        assertEquals("usb1", rule.device.source);
    }

    @Test
    public void barShowsTheSongAndDrivesThePlayer() throws Exception {
        playSongs(null);
        MainActivity a = connect(USBMedialibListFragment.class);
        DeviceRule.until("song", () -> text(a.txt_song).equals("Dawn"));
        assertEquals("Aurora Quartet - Northern Lights", text(a.txt_info));
        DeviceRule.until("the album's cover", () -> isCover(a.img_cover));
        a.btn_play.performClick();
        DeviceRule.until("paused", () -> rule.device.player.state.equals("pause"));
        DeviceRule.until("play icon", () -> shadowOf(a.btn_play.getDrawable()).getCreatedFromResId() == 2131165642);
        a.btn_play.performClick();
        DeviceRule.until("playing", () -> rule.device.player.state.equals("play"));
        a.btn_next.performClick();
        DeviceRule.until("next", () -> text(a.txt_song).equals("Aurora"));
        a.btn_prev.performClick();
        DeviceRule.until("previous", () -> text(a.txt_song).equals("Dawn"));
    }

    @Test
    @Config(shadows = ShadowCopyingPendingIntent.class)
    public void anAirPlayStreamOpensNowPlayingWithoutSkipping() throws Exception {
        rule.device.setSource("renderer://airplay");
        playSongs(null);
        // For this renderer source, the first page after connecting is now playing itself.
        MainActivity a = connect(PlayerFragment.class);
        PlayerFragment p = (PlayerFragment) a.mFragmentList.get(0);
        // The transport buttons cannot be clicked for this stream.
        assertTrue(!p.Btn_next.isClickable() && !p.Btn_prev.isClickable() && !p.mBtnPlay.isClickable());
        DeviceRule.until("song", () -> text(a.txt_song).equals("Dawn"));
        tapNotification(a, R.id.iv_next);
        tapNotification(a, R.id.iv_play_pause);
        DeviceRule.until("paused", () -> rule.device.player.state.equals("pause"));
        // The notification's next did nothing, since index 0 is still current, while play/pause
        // still paused.
        assertEquals(0, rule.device.player.current);
    }

    @Test
    @Config(shadows = ShadowCopyingPendingIntent.class)
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        playSongs(null);
        MainActivity a = connect(USBMedialibListFragment.class);
        DeviceRule.until("song", () -> text(a.txt_song).equals("Dawn"));
        // This polls because the notification updates after the bar has shown the song.
        DeviceRule.until("notification text", () -> text((TextView) notificationView(a).findViewById(R.id.tv_songname)).equals("Dawn"));
        assertEquals("Aurora Quartet", text((TextView) notificationView(a).findViewById(R.id.tv_artist)));
        tapNotification(a, R.id.iv_next);
        DeviceRule.until("next", () -> rule.device.player.current == 1);
        tapNotification(a, R.id.iv_prev);
        DeviceRule.until("previous", () -> rule.device.player.current == 0);
        tapNotification(a, R.id.iv_play_pause);
        DeviceRule.until("paused", () -> rule.device.player.state.equals("pause"));
        tapNotification(a, R.id.iv_close);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The close button must both trigger the application's exit and finish the activity, and
        // it leaves no notification behind.
        DeviceRule.until("closed", () -> TestMainApplication.exitCalled && a.isFinishing());
        assertEquals(0, shadowOf(nm).size());
    }
}
