/*
 * Builds a directory listing from a stream of name/value pairs. A directory, playlist or file key
 * first files the entry in progress through add() and then opens a fresh one. Later keys go to the
 * kind of entry named by type. current_directory is held apart and is never added to the lists.
 */
package com.minelix.dms500.mpc.local;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DirectoryList implements Serializable {
	public enum Type {
		DIRECTORY, SONG, PLAYLIST, Current_Dir, NONE
	}

	public Type type;
	public Directory dir;
	public Song song;
	public Playlist playlist;
	public Directory current_directory;

	public DirectoryList() {
        current_directory = null;
		dir = null;
		song = null;
		playlist = null;
		type = Type.NONE;

		directorylist = new ArrayList<Directory>();
		songlist = new ArrayList<Song>();
		playlistlist = new ArrayList<Playlist>();

	}

	public List<Directory> directorylist;
	public List<Song> songlist;
	public List<Playlist> playlistlist;

	/**
	 * Playlists are not included in this count.
	 */
	public int Count() {
		return directorylist.size() + songlist.size();
	}

	/**
	 * At most one pending entry moves per call, checked in the order directory, playlist, song.
	 * The last entry of a reply stays pending until another opening key arrives or add() is called
	 * again.
	 */
	public void add() {
		if (dir != null) {
			directorylist.add(dir);
            dir = null;
		} else if (playlist != null) {
			playlistlist.add(playlist);
			playlist = null;
		} else if (song != null) {
			songlist.add(song);
			song = null;
		}
	}

    public void clear(){
        directorylist.clear();
        songlist.clear();
        playlistlist.clear();
        current_directory = null;
    }

	public boolean parse(String name, String value) {
		if (name == null || name.isEmpty())
			return false;

		if (name.compareTo("directory") == 0) {
			add();
			type = Type.DIRECTORY;
			dir = new Directory();
		} else if (name.compareTo("playlist") == 0) {
			add();
			type = Type.PLAYLIST;
			playlist = new Playlist();
		} else if (name.compareTo("file") == 0) {
			add();
			type = Type.SONG;
			song = new Song();
		}else if(name.compareTo("current_directory") == 0){
            current_directory = new Directory();
            type = Type.Current_Dir;
        }

        // While type is NONE the pair is dropped. After current_directory, every key that is not
        // an opening key goes to that directory.
        switch (type) {
            case DIRECTORY:
                dir.parse(name, value);
                break;
            case SONG:
                song.parse(name, value);
                break;
            case PLAYLIST:
                playlist.parse(name, value);
                break;
            case Current_Dir:
                current_directory.parse(name, value);
                break;
        }
        return true;
	}

}
