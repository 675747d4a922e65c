/*
 * Plain value holder for a song or playlist entry, with no logic beyond its constructors. Each
 * constructor fills a different subset of the public fields, and any field it does not assign
 * stays at the Java default of null or 0. Constructors taking url identify the entry by location,
 * some also by playlist name. Those taking songid identify it by numeric id and are the only ones
 * that set audioQuality.
 */
package com.minelix.dms500.mpc.local;

public class Songinfo {
    public String playlistname;
    public  String	url;
    public  String	artist;
    public  String	album;
    public  String	title;
    public  String albumUri;
    public  String	audioQuality;
    /**
     * Stays 0 unless a constructor with track and duration parameters is used.
     */
    public int track;
    public int duration;
    public String description;
    /**
     * Set only by the songid constructors; url-based instances leave it 0.
     */
    public int songid;
    public int pos;
    public String suffix;
    public String SourceIcon;
    public String SourceName ;
    /**
     * Kept as a plain string here, unlike Song, which holds a Source object.
     */
    public String Source;

    /**
     * Minimal url-based form: track, duration and the source fields stay unset.
     */
    public Songinfo(String url, String artist, String album, String title, String albumUri, String suffix) {
        this.url = url;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.suffix = suffix;
    }
    public Songinfo(String url, String artist, String album, String title, String albumUri, String suffix,int track,int duration) {
        this.url = url;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.suffix = suffix;
        this.track = track;
        this.duration = duration;
    }
    public Songinfo(String url, String artist, String album, String title, String albumUri, String suffix,int track,int duration,String SourceIcon,String SourceName,String Source) {
        this.url = url;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.suffix = suffix;
        this.track = track;
        this.duration = duration;
        this.SourceIcon = SourceIcon;
        this.SourceName = SourceName;
        this.Source = Source;
    }
    /**
     * Same as the six-argument url form with playlistname in front. Both leading parameters are
     * Strings, so argument order matters when calling.
     */
    public Songinfo(String playlistname,String url, String artist, String album, String title, String albumUri, String suffix) {
        this.playlistname = playlistname;
        this.url = url;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.suffix = suffix;
    }
    public Songinfo(String playlistname,String url, String artist, String album, String title, String albumUri, String suffix,int track,int duration,String SourceIcon,String SourceName,String Source) {
        this.playlistname = playlistname;
        this.url = url;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.suffix = suffix;
        this.track = track;
        this.duration = duration;
        this.SourceIcon = SourceIcon;
        this.SourceName = SourceName;
        this.Source = Source;
    }

    /**
     * Has no audioQuality parameter, yet sets audioQuality to an empty string instead of leaving
     * it null as the url constructors do.
     */
    public Songinfo(int songid, String artist, String album, String title, String albumUri) {
        this.songid = songid;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        audioQuality = "";
    }

    public Songinfo(int songid, String artist, String album, String title, String albumUri, String audioQuality) {
        this.songid = songid;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.audioQuality = audioQuality;
    }
    public Songinfo(int songid, String artist, String album, String title, String albumUri,String audioQuality,int track,int duration) {
        this.songid = songid;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.audioQuality = audioQuality;
        this.track = track;
        this.duration = duration;
    }
    /**
     * Fullest songid form and the only one that sets description.
     */
    public Songinfo(int songid, String artist, String album, String title, String albumUri,String audioQuality,int track,int duration,String description) {
        this.songid = songid;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.albumUri = albumUri;
        this.audioQuality = audioQuality;
        this.track = track;
        this.duration = duration;
        this.description = description;
    }

}
