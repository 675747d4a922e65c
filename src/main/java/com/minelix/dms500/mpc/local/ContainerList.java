/*
 * Builds a browse result from ordered key/value pairs. Counters become ints, and each container or
 * item key decodes JSON into a single pending object. A pending object moves into its list only
 * through add, which parse calls when the next container or item starts. The caller must therefore
 * call add once more after the last pair, or the final entry is lost. clear resets counters and
 * lists but not the pending objects.
 */
package com.minelix.dms500.mpc.local;

import android.text.TextUtils;

import com.minelix.dms500.mpc.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContainerList  implements Serializable{
	public int total_matches = 0;
	public int number_returned = 0;
	public int update_id = 0;
	public List<Container> containerlist = new ArrayList<Container>();
	public List<Item>           itemlist = new ArrayList<Item>();
	public Container container = null;
	public Item item = null;
	
	public ContainerList()
	{
		
	}
	
	public int Count()
	{
		return containerlist.size() + itemlist.size();
	}	
	
	/**
	 * Parse keeps at most one object pending at a time, so one call empties it.
	 */
	public void add()
	{
		if (container != null)
		{
			containerlist.add(container);
			container = null;
		}
		else if (item != null)
		{
			// Items whose type is not "track" are discarded here but still cleared from pending.
			if ( item.type.equals("track") )
				itemlist.add(item);
			item = null;
		}
	}
	public void clear()
	{
		total_matches = 0;
		number_returned = 0;
		update_id = 0;
		containerlist.clear();
		itemlist.clear();
	}
	
	public boolean parse(String key,String value)
	{
		if (key == null || key.isEmpty())
		{
			return false;
		}
		if (key.compareTo("total_matches") == 0)
		{
			total_matches = Utils.toInt(value,-1);
		}
		else if (key.compareTo("number_returned") == 0)
		{
			number_returned = Utils.toInt(value,-1);
		}
		else if (key.compareTo("update_id") == 0)
		{
			update_id = Utils.toInt(value,-1);
		}
		else if (key.compareTo("container") == 0)
		{	
			// Flushes the previous pending object first. If decoding then fails, the stack trace
			// is printed and nothing is pending.
			add();
			try {
				Gson gson = new Gson();
			    container = gson.fromJson(value,Container.class);
			    // A container with an empty artist takes its albumArtist value; items are treated
			    // the same way below.
			    if (TextUtils.isEmpty(container.artist) && !TextUtils.isEmpty(container.albumArtist))
			    {
			    	container.artist = container.albumArtist;
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (key.compareTo("item") == 0)
		{
			add();
			try {
				Gson gson = new Gson();
			    item = gson.fromJson(value,Item.class);
			    if (TextUtils.isEmpty(item.artist) && !TextUtils.isEmpty(item.albumArtist))
			    {
			    	item.artist = item.albumArtist;
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
