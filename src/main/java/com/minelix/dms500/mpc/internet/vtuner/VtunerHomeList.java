/*
 * Builds one listing page from key/value pairs. total and offset become ints through Utils.toInt.
 * directory, display and station values are decoded from JSON with Gson into VtunerDirectory,
 * VtunerDisplay and VtunerStation objects and appended to their lists. search replaces the single
 * search entry. clear empties the three lists and drops the search entry, but leaves total, offset
 * and type unchanged.
 */
package com.minelix.dms500.mpc.internet.vtuner;

import com.minelix.dms500.mpc.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VtunerHomeList implements Serializable{

	public enum Type{
	DIRECTORY,
	SONG,
	PLAYLIST,
	Current_Dir,
	NONE,
	}
    
	public int total = 0;	
	public int offset = 0;
	public Type type =Type.NONE;	
	public VtunerDirectory dir = null;
	public  VtunerStation song = null;
	public VtunerDisplay playlist = null;
	public List<VtunerDirectory> directorylist = new ArrayList<VtunerDirectory>();
	public List<VtunerStation>           songlist = new ArrayList<VtunerStation>();
	public List<VtunerDisplay>       playlistlist = new ArrayList<VtunerDisplay>();
	public VtunerSearch vtunerSearch = null;	
	public VtunerHomeList(){
		
	}
	/**
	 * Counts directories and stations only, so display entries in playlistlist are not included.
	 */
	public int Count()
	{
		return directorylist.size() + songlist.size();
	}	
	
	/**
	 * Moves at most one pending object per call, checking dir, then playlist, then song. If two
	 * are set, a second call is needed for the other.
	 */
	public void add()
	{
		if (dir != null)
		{
			directorylist.add(dir);
			dir = null;
		}
		else if (playlist != null)
		{
			playlistlist.add(playlist);
			playlist = null;
		}
		else if (song != null)
		{
			songlist.add(song);
			song = null;
		}		
	}
	public void clear()
	{
		directorylist.clear();
		songlist.clear();
		playlistlist.clear();
		vtunerSearch=null;
	}
	/**
	 * Returns false only for a null or empty key. Unknown keys are ignored and still return true.
	 * Each decoded object is appended at once and also left in dir, playlist or song.
	 */
	public boolean parse(String key,String value)
	{
		if (key == null || key.isEmpty())
		{
			return false;
		}
		Gson gson=new Gson();
		if (key.compareTo("total") == 0)
		{
			total = Utils.toInt(value);
		}
		else if (key.compareTo("offset") == 0)
		{
			offset = Utils.toInt(value);
		}
		else if (key.compareTo("directory") == 0)
		{
			dir = gson.fromJson(value, VtunerDirectory.class);
			directorylist.add(dir);
		}
		else if (key.compareTo("display") == 0)
		{
			playlist = gson.fromJson(value, VtunerDisplay.class);
			playlistlist.add(playlist);
		}
		else if (key.compareTo("station") == 0)
		{
			song    = gson.fromJson(value, VtunerStation.class);
			songlist.add(song);
		}	
		else if (key.compareTo("search") == 0)
		{
			vtunerSearch=gson.fromJson(value, VtunerSearch.class);		
		}
		return true;
	}
}
