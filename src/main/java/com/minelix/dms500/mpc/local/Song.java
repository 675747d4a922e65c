/*
 * Holds the metadata of one track as a mutable, serializable record that is filled one key/value
 * pair at a time. Callers feed each pair to parse. It matches the key exactly and case-sensitively
 * against a fixed set of names, stores the value in the matching field and reports whether the key
 * was recognised. Pairs are applied in arrival order, so later keys can overwrite earlier ones:
 * Suffix can replace the extension taken from file, and Artist can replace the AlbumArtist
 * fallback. getTitle then reads the parsed state and prefers the tag title over the file name.
 */
package com.minelix.dms500.mpc.local;

import android.text.TextUtils;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;

public class Song implements Serializable {

    public final static String FILE_PREFIX = "file";
    public final static String DURATION_PREFIX = "Time";
    public final static String POS_PREFIX = "Pos";
    public final static String ID_PREFIX = "Id";
    public final static String LAST_MODIFIED_PREFIX = "Last-Modified";
    public final static String ARTIST_PREFIX = "Artist";
    public final static String ALBUM_PREFIX = "Album";
    public final static String TITLE_PREFIX = "Title";
    public final static String TRACK_PREFIX = "Track";
    public final static String GENRE_PREFIX = "Genre";
    public final static String COMPOSER_PREFIX = "Composer";
    public final static String DATE_PREFIX = "Date";
    public final static String SUFFIX = "Suffix";
    public final static String DIRECTORY = "directory";

    /**
     * Starts true, and parse never changes it.
     */
    public boolean valid = true;

    public String file = null;
    /**
     * Last path segment of file. The file key sets it together with file and filePostfix.
     */
    public String fileName = null;
    /**
     * Stays 0 until a Time key is parsed. The Time branch passes -1 to Utils.toInt, where Pos, Id
     * and Track pass 0.
     */
    public int duration = 0;
    public int pos = 0;
    public int id = 0;
    public String lastModified = null;
    public String artist = null;
    public String album = null;
    public String title = null;
    public int track = 0;
    public String genre = null;
    public String composer = null;
    public String date = null;
    public String filePostfix;
    public String AlbumUri = null;
    public String MQA = "";
    public String BandWidth = null;
    public String BookmarkUrl = null;
    public String uuid = "";
    public String AlbumArtist = "";
    public String one_line = "";
    public String two_line_title = "";
    public String two_line_subtitle = "";
    public String three_line_title = "";
    public String three_line_subtitle = "";
    public String three_line_subsubtitle = "";
    public String AudioQuality = "";
    public String Range = "";
    public String Name;
    public String SourceIcon = "";
    /**
     * Created per song so the Source key has an object to write uri and source into.
     */
    public Source mSource = new Source();
    public String SourceName = "";

    /**
     * Falls back to fileName when title is null or empty, so songs without a Title tag show their
     * file name. Returns null if neither key has been parsed.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return fileName;
        } else {
            return title;
        }
    }

    /**
     * Returns true when key is one of the handled names and false for null or unknown keys. The
     * file branch returns early, while every other match reaches the final return true.
     */
    public boolean parse(String key, String value) {
        if(key==null)
            return false;
        if(key.compareTo(FILE_PREFIX)==0) {
                file = value;
                // Takes everything after the last slash, so "music/Album/01 Song.flac?x=1" gives
                // "01 Song.flac?x=1". With no slash, lastIndexOf gives -1 and the whole value is
                // kept.
                fileName = value.substring(value.lastIndexOf("/") + 1);
                // Takes the text after the last dot, giving "flac?x=1" in the example. A name
                // without a dot yields the whole file name, which the length check below usually
                // clears.
                filePostfix = fileName.substring(fileName.lastIndexOf(".") + 1);
                // Cuts off a query string, turning "flac?x=1" into "flac". A '?' at index 0 is not
                // cut here.
                if(filePostfix.indexOf("?")> 0){
                    filePostfix = filePostfix.substring(0, filePostfix.indexOf("?"));
                }
                // discard anything that does not look like a real file extension
                if(filePostfix.length() > 4 || filePostfix.indexOf("/") != -1){
                    filePostfix = "";
                }
            return true;
        } else if(key.compareTo(DURATION_PREFIX)==0) {
            duration = Utils.toInt(value, -1);
        } else if(key.compareTo(POS_PREFIX)==0) {
            pos = Utils.toInt(value, 0);
        } else if(key.compareTo(ID_PREFIX)==0) {
            id = Utils.toInt(value, 0);
        } else if(key.compareTo(SUFFIX)==0) {
            // Overwrites the extension derived from file, so whichever of file and Suffix arrives
            // last wins.
            filePostfix = value;
        } else if(key.compareTo(LAST_MODIFIED_PREFIX)==0) {
            lastModified = value;
        } else if(key.compareTo(ARTIST_PREFIX)==0) {
            artist = value;
        } else if(key.compareTo(ALBUM_PREFIX)==0) {
            album = value;
        } else if(key.compareTo(TITLE_PREFIX)==0) {
            title = value;
        } else if(key.compareTo(TRACK_PREFIX)==0) {
            track = Utils.toInt(value, 0);
        } else if(key.compareTo(GENRE_PREFIX)==0) {
            genre = value;
        } else if(key.compareTo(COMPOSER_PREFIX)==0) {
            composer = value;
        } else if(key.compareTo(DATE_PREFIX)==0) {
            date = value;
        } else if (key.compareTo("AlbumUri") == 0) {
            AlbumUri = value;
        } else if (key.compareTo("MQA") == 0) {
            MQA = value;
        } else if (key.compareTo("BandWidth") == 0) {
            BandWidth = value;
        } else if (key.compareTo("BookmarkUrl") == 0) {
            BookmarkUrl = value;
        } else if (key.compareTo("uuid") == 0) {
            this.uuid = value;
        } else if (key.compareTo("AlbumArtist") == 0) {
            // If Artist arrives after AlbumArtist, it replaces the fallback below; an Artist
            // parsed earlier is kept.
            this.AlbumArtist = value;
            if (TextUtils.isEmpty(artist)){  // fall back to AlbumArtist when no artist is set
                artist = value;
            }
        } else if (key.compareTo("one_line") == 0) {
            this.one_line = value;
        } else if (key.compareTo("two_line_title") == 0) {
            this.two_line_title = value;
        } else if (key.compareTo("two_line_subtitle") == 0) {
            this.two_line_subtitle = value;
        } else if (key.compareTo("three_line_title") == 0) {
            this.three_line_title = value;
        } else if (key.compareTo("three_line_subtitle") == 0) {
            this.three_line_subtitle = value;
        } else if (key.compareTo("three_line_subsubtitle") == 0) {
            this.three_line_subsubtitle = value;
        } else if (key.compareTo("AudioQuality") == 0) {
            this.AudioQuality = value;
        } else if (key.compareTo("Name") == 0) {
            this.Name = value;
        } else if (key.compareTo("Range") == 0) {
            this.Range = value;
        } else if (key.compareTo("SourceIcon") == 0) {
            this.SourceIcon = value;
        } else if (key.compareTo("Source") == 0) {
            // uri always takes the raw value, even when no source type is recognised below.
            mSource.uri = value;
            // An exact constant name such as "usb1" is used directly. Anything else becomes none
            // and is matched by prefix below.
            Source.SOURCE tmp = Source.SOURCE.tocmd(value);

            if (tmp != Source.SOURCE.none) {
                mSource.source = tmp;
            } else {
                if (value.startsWith("smb")) {
                    mSource.source = Source.SOURCE.network_smb;
                } else if (value.startsWith("upnp")) {
                    mSource.source = Source.SOURCE.network_upnp;
                } else if (value.startsWith("internet://spotify")) {
                    mSource.source = Source.SOURCE.internet_spotify;
                } else if (value.startsWith("internet://tidal")) {
                    mSource.source = Source.SOURCE.internet_tidal;
                } else if (value.startsWith("internet://vtuner")) {
                    mSource.source = Source.SOURCE.internet_vtuner;
                } else if (value.startsWith("internet://qobuz")) {
                    mSource.source = Source.SOURCE.internet_qobuz;
                } else if (value.startsWith("phone://")) {
                    mSource.source = Source.SOURCE.phoneshare;
                } else if (value.toLowerCase().startsWith("renderer://dlna")) {
                    mSource.source = Source.SOURCE.renderer_dlna;
                } else if (value.toLowerCase().startsWith("renderer://airplay")) {
                    mSource.source = Source.SOURCE.renderer_airplay;
                } else if (value.toLowerCase().startsWith("renderer://roonready")) {
                    mSource.source = Source.SOURCE.renderer_roonready;
                } else if (value.toLowerCase().startsWith("renderer://spotifyconnect")) {
                    mSource.source = Source.SOURCE.renderer_spotifyconnect;
                } else if (value.toLowerCase().startsWith("renderer://tidalconnect")) {
                    mSource.source = Source.SOURCE.renderer_tidalconnect;
                }
            }

        } else if (key.compareTo("SourceName") == 0) {
            this.SourceName = value;
        } else {
            return false;
        }
        return true;
    }
}
