/*
 * Drives the protocol core against a loopback test device through DeviceRule. Each command is
 * checked both in the device's recorded state and in the broadcasts the core sends back. Every
 * test connects first, issues commands, then waits on a status or reply broadcast before
 * asserting, since results arrive asynchronously. The tests cover status, player and volume
 * commands, queue edits, library listing, cover caching, an error reply and reconnecting after a
 * dropped socket.
 */
package com.minelix.dms500.mpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.minelix.dms500.DeviceRule;
import com.minelix.dms500.mpc.local.Cover;
import com.minelix.dms500.mpc.local.Song;
import com.minelix.dms500.mpc.utils.ACache;
import com.minelix.dms500phone.MainApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.SettingsHelper;

/** The protocol core as MainApplication creates it, against the device stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class MpdpTest {
    @Rule
    public DeviceRule rule = new DeviceRule();

    /**
     * Returns the first status broadcast received from now on whose Status passes the filter.
     * Earlier broadcasts are skipped, so a stale status can't satisfy a check.
     */
    private Status nextStatus(java.util.function.Predicate<Status> match) {
        return (Status) rule.await(Mpdp.INTENT_MPD_status, i -> match.test((Status) i.getSerializableExtra("STATUS")))
                .getSerializableExtra("STATUS");
    }

    @Test
    public void connectsAndBroadcastsTheStatus() {
        // Confirms the core is created under MainApplication, as the app creates it.
        assertTrue(DeviceRule.context() instanceof MainApplication);
        Mpdp mpdp = rule.connect();
        Status status = nextStatus(s -> true);
        assertEquals(40, status.volume);
        assertEquals("usb1", status.source.uri);
        assertTrue(mpdp.isConnected());
    }

    @Test
    public void playerCommandsChangeTheDeviceAndComeBackInTheStatus() {
        Mpdp mpdp = rule.connect();
        mpdp.add("usb1/Aurora Quartet/Northern Lights", false);
        mpdp.play(0);
        // Waiting for the play state, rather than just the next status, avoids reading a status
        // sent before play took effect.
        Status playing = nextStatus(s -> s.state == Status.PlayState.MPD_STATE_PLAY);
        assertEquals(0, playing.pos);
        mpdp.next();
        assertEquals(1, nextStatus(s -> s.pos == 1).pos);
        mpdp.pause();
        nextStatus(s -> s.state == Status.PlayState.MPD_STATE_PAUSE);
        assertEquals("pause", rule.device.player.state);
        mpdp.setVolume(55);
        nextStatus(s -> s.volume == 55);
        mpdp.setVolume("up");
        // One up step takes the volume from 55 to 56, both in the broadcast and on the device.
        nextStatus(s -> s.volume == 56);
        assertEquals(56, rule.device.player.volume);
    }

    @Test
    public void addsToAndDeletesFromTheQueue() {
        Mpdp mpdp = rule.connect();
        mpdp.addid("usb1/Mira Okafor/City Echoes/01 Rush Hour.flac");
        // Waits for the reply whose CMD extra is 101; its RESULT and ADD_ID extras are checked
        // below.
        Intent added = rule.reply(101);
        assertTrue(added.getBooleanExtra("RESULT", false));
        mpdp.add("usb1/The Harbour Lights/Tidewater", false);
        mpdp.playlistInfo();
        rule.reply(33);
        List<Song> queue = SettingsHelper.songs;
        // The single added song plus the three tracks of the album added after it make four
        // entries, with the single song first and carrying the id from the reply.
        assertEquals(4, queue.size());
        assertEquals("Rush Hour", queue.get(0).title);
        assertEquals(added.getIntExtra("ADD_ID", -1), queue.get(0).id);
        // Deleting position 0 moves the album's first track to the front, as the re-read queue
        // shows.
        mpdp.delete(0);
        mpdp.playlistInfo();
        rule.reply(33);
        assertEquals(3, SettingsHelper.songs.size());
        assertEquals("Low Tide", SettingsHelper.songs.get(0).title);
    }

    @Test
    public void listsTheLibraryAndAddsAnAlbumWithQuotesInItsName() {
        Mpdp mpdp = rule.connect();
        mpdp.lsinfo("usb1/The Harbour Lights");
        rule.reply(66);
        assertEquals(2, SettingsHelper.directoryList.directorylist.size());
        // The double quotes in the album name check that listing and adding by that name still
        // reach the album: two tracks listed, two queued.
        mpdp.listtrackofalbum("Live at \"The Pier\"");
        rule.reply(61);
        assertEquals(2, SettingsHelper.songs.size());
        mpdp.addAlbum("Live at \"The Pier\"", 0, true);
        rule.reply(73);
        assertEquals(2, rule.device.player.queue.size());
    }

    @Test
    public void readsACoverIntoTheCache() {
        Mpdp mpdp = rule.connect();
        String file = "usb1/Aurora Quartet/Midnight Sun/01 Solstice.flac";
        mpdp.readCovers(file, -2);
        Cover cover = (Cover) rule.reply(90).getSerializableExtra("keyreadcovers");
        assertEquals(file, cover.file);
        // The cover is cached under the file path plus "_big", and the cached bitmap is 64 pixels
        // wide.
        Bitmap bitmap = ACache.get(DeviceRule.context()).getAsBitmap(file + "_big");
        assertNotNull(bitmap);
        assertEquals(64, bitmap.getWidth());
    }

    @Test
    public void anErrorReplyIsReportedAndTheConnectionGoesOn() {
        Mpdp mpdp = rule.connect();
        mpdp.addid("usb1/no such song.flac");
        Intent reply = rule.reply(101);
        // The default true makes the assertion fail if RESULT is missing, not just when it is
        // true.
        assertFalse(reply.getBooleanExtra("RESULT", true));
        Parser parser = (Parser) reply.getSerializableExtra("PARSER");
        assertEquals(Parser.ParserResult.MPD_PARSER_ERROR, parser.mResult);
        assertEquals(50, parser.mCode);
        // A command sent after the error reply still reaches the device, so the error does not end
        // the connection.
        mpdp.setVolume(20);
        nextStatus(s -> s.volume == 20);
    }

    @Test
    public void reconnectsAfterTheDeviceDropsTheSocket() {
        Mpdp mpdp = rule.connect();
        rule.device.dropConnections();
        // Only a connect broadcast with CONNECT true counts, so a disconnect broadcast sent on the
        // drop doesn't end the wait.
        rule.await(Mpdp.INTENT_MPD_connect, i -> i.getBooleanExtra("CONNECT", false));
        mpdp.setVolume(33);
        nextStatus(s -> s.volume == 33);
    }
}
