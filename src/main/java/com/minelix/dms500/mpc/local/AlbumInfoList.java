/*
 * Turns Album, Artist or AlbumArtist, Composer and Genre entries into InternetAlbumInfo objects
 * appended to albumInfos. Each entry arrives as JSON, and an empty title is replaced with a
 * placeholder. For album and artist entries, it also checks whether a folder in the path of
 * first_song carries the entry's title: the parent folder for albums, the one above it for
 * artists. On a match it sets isArtistCover and stores that folder path in folder. album and
 * albumInfo keep the raw JSON and decoded object from the latest call.
 */
package com.minelix.dms500.mpc.local;

import android.text.TextUtils;

import com.minelix.dms500.mpc.Utils;
import com.minelix.dms500.mpc.internet.InternetAlbumInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumInfoList implements Serializable {
	public List<InternetAlbumInfo> albumInfos = new ArrayList<InternetAlbumInfo>();
	public String album;
	public InternetAlbumInfo albumInfo;

	/**
	 * Tests whether the grandparent folder of a path equals findStr. For example,
	 * "/a/Artist/Album/x" gives last slashes at 15, 9 and 2, and the text between 3 and 9 is
	 * "Artist". A slash found at index 0 or 1 at any step returns false.
	 */
	private boolean isFindArtistFolder(String str, String findStr) {

		if (TextUtils.isEmpty(findStr) || TextUtils.isEmpty(str)) {
			return false;
		}

		int posLastFirstSlash = str.lastIndexOf("/");

		if (posLastFirstSlash <= 1) {
			return false;
		}

		String substring = str.substring(0, posLastFirstSlash);

		int posLastSlash = substring.lastIndexOf("/");

		if (posLastSlash <= 1) {
			return false;
		}

		String substring2 = str.substring(0, posLastSlash);
		int pos2LastSlash = substring2.lastIndexOf("/");

		if (pos2LastSlash <= 1) {
			return false;
		}
		String substring3 = str.substring(pos2LastSlash + 1, substring2.length());

		if (substring3.compareTo(findStr) != 0) {
			return false;
		}

		return true;
	}
	/**
	 * Tests whether the parent folder of a path equals findStr. For example, "/a/Album/x" has its
	 * last slash at 8 and the one before at 2, so the text between 3 and 8, "Album", is compared.
	 */
	private boolean isFindAlbumFolder(String str, String findStr) {

		if (TextUtils.isEmpty(findStr) || TextUtils.isEmpty(str)) {
			return false;
		}

		int posLastFirstSlash = str.lastIndexOf("/");

		if (posLastFirstSlash <= 1) {
			return false;
		}

		String substring = str.substring(0, posLastFirstSlash);

		int posLastSlash = substring.lastIndexOf("/");

		if (posLastSlash <= 1) {
			return false;
		}

		String substring2 = str.substring(posLastSlash + 1, substring.length());
		if (substring2.compareTo(findStr) != 0) {
			return false;
		}

		return true;
	}	
	/**
	 * Returns false only for a null or empty key. Other unmatched keys are ignored and return
	 * true.
	 */
	public boolean parse(String key, String value) {
		if (key == null || key.isEmpty()) {
			return false;
		}		
		Gson gson=new Gson();
		if (key.compareTo("Album") == 0) {		
			album = value;
			albumInfo = gson.fromJson(album, InternetAlbumInfo.class);
			String artist=albumInfo.title;
			if(artist.isEmpty()){
				albumInfo.title="(Unknown album)";
			}
			// The title was already defaulted above, so an album with no title is compared against
			// the placeholder text.
			if (!albumInfo.title.isEmpty() && Utils.getStringIndex(albumInfo.first_song,"/",2)>=0) {
				albumInfo.isArtistCover = isFindAlbumFolder(albumInfo.first_song,
						albumInfo.title);
				
				if(albumInfo.isArtistCover){
					// The folder is the parent directory of first_song, so "/a/Album/x" gives
					// "/a/Album".
					albumInfo.folder=albumInfo.first_song.substring(0,albumInfo.first_song.lastIndexOf("/"));
				}
			}
			else{
				albumInfo.isArtistCover=false;
			}

			albumInfos.add(albumInfo);
		} else if (key.compareTo("Artist") == 0||key.compareTo("AlbumArtist") == 0) {		
			
			album = value;
			albumInfo = gson.fromJson(album, InternetAlbumInfo.class);
			String artist=albumInfo.title;
			if(artist.isEmpty()){
				albumInfo.title="(Unknown artist)";
			}
			// This test uses artist, the title as it was before the placeholder was set. An
			// untitled artist therefore skips the folder check.
			if (!artist.isEmpty() && Utils.getStringIndex(albumInfo.first_song,"/",3)>=0) {
				albumInfo.isArtistCover = isFindArtistFolder(albumInfo.first_song,
						albumInfo.title);
				
				if(albumInfo.isArtistCover){
					// Strips two path levels, so "/a/Artist/Album/x" gives "/a/Artist".
					String dir=albumInfo.first_song.substring(0,albumInfo.first_song.lastIndexOf("/"));
					albumInfo.folder=dir.substring(0,dir.lastIndexOf("/"));
				}
			}
			else{
				albumInfo.isArtistCover=false;
			}
			albumInfos.add(albumInfo);
		
		} else if (key.compareTo("Composer") == 0) {
			album = value;
			albumInfo = gson.fromJson(album, InternetAlbumInfo.class);
			if(albumInfo.title.isEmpty()){
				albumInfo.title="(Unknown composer)";
			}

			albumInfos.add(albumInfo);
		
		}	else if (key.compareTo("Genre") == 0) {
			album = value;
			albumInfo = gson.fromJson(album, InternetAlbumInfo.class);
			if(albumInfo.title.isEmpty()){
				albumInfo.title="(Unknown genre)";
			}

			albumInfos.add(albumInfo);
		
		}
		return true;
	}
	
	public AlbumInfoList() {

	}

}
