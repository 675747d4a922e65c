package com.minelix.dms500.mpc;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.minelix.dms500.mpc.internet.InternetTrackInfo;
import com.minelix.dms500.mpc.internet.InternetTrackInfoList;
import com.minelix.dms500.mpc.local.ArtistAlbum;
import com.minelix.dms500.mpc.local.ComposerAlbum;
import com.minelix.dms500.mpc.local.Idle;
import com.minelix.dms500.mpc.local.Songinfo;
import com.minelix.dms500.mpc.local.Source;
import java.util.LinkedList;

/**
 * Every command here is queued as an android.os.Message on mHandler, and the method returns at
 * once. The what code selects the command, and obj, arg1 and arg2 carry its arguments. mHandler
 * must be set before any call, or sendMessage throws NullPointerException. Messages sent with
 * sendMessage from one thread are handled in the order they were sent.
 */
public class Mpdp 
{
	public boolean mConnectionRunning;
	public Thread mConnectionThread;
	public boolean mIdleIsConnected;
	public Thread mIdleThread;
	public boolean mIsConnected;
	public LinkedList readCoverlist;
	public Connection mConnection;
	public Idle mIdle;
	public Handler mHandler;

    public void Source()
    {
    	Message msg = new Message();
    	msg.what= 48;
    	mHandler.sendMessage(msg);
    }
    
    public void SetSource(Source.SOURCE msource)
    {
    	Message msg = new Message();
    	msg.what= 44;
    	msg.obj = msource;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * The command runs no earlier than 1000 ms later, so commands sent meanwhile with sendMessage
     * are handled before it.
     */
    public void SetSource_delay(String name)
    {
    	Message msg = new Message();
    	msg.what = 89;
    	msg.obj = name;
    	mHandler.sendMessageDelayed(msg, 1000L);
    }
    
    public void Src()
    {
    	Message msg = new Message();
    	msg.what= 49;
    	mHandler.sendMessage(msg);
    }
    
    public void SetSRC(String name)
    {
    	Message msg = new Message();
    	msg.what= 45;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void SetInputSource(Source.SOURCE msource)
    {
    	Message msg = new Message();
    	msg.what= 103;
    	msg.obj = msource;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * After this returns, mIsConnected and mIdleIsConnected are already false, though the sockets
     * may still be open until the background thread below finishes.
     */
    public void close()
    {
    	// Cleared before the interrupts, so code woken by them already reads false.
    	mConnectionRunning = false;
        if(mConnectionThread != null)
        {
       	   mConnectionThread.interrupt();
       	   mConnectionThread = null;
        }
        if(mIdleThread != null)
        {
       	   mIdleThread.interrupt();
       	   mIdleThread = null;
        }
     	mIdleIsConnected = false;
        mConnectionThread = null;
    	mIsConnected = false;
      // the sockets are closed off the caller's thread
      new Thread() 
      {
        @Override
        public void run() 
        {
      	  // mIdle is closed only when mConnection is non-null and still connected; otherwise
      	  // neither socket is closed here.
      	  if(null != mConnection && mConnection.isConnected())
      	  {
            	  mConnection.close();
         	  if(null != mIdle)
         	  {
            	  mIdle.close();
         	  }
      	  }
        }
      }.start();
    }
    
    /**
     * When mIsConnected is false, the && stops before mConnection is read, so a null mConnection
     * is harmless then. Once the flag is true, mConnection must be non-null.
     */
    public boolean isConnected()
    {
    	return mIsConnected && mConnection.isConnected();
    }
    
    public void currentSong()
    {
    	Message msg = new Message();
    	msg.what= 43;
    	mHandler.sendMessage(msg);
    }

    public void ir()
    {
    	Message msg = new Message();
    	msg.what = 83;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * The name is wrapped in double quotes as given, without Utils.replace; My List becomes "My
     * List" with the quotes.
     */
    public void load(String name)
    {
    	Message msg = new Message();
    	msg.what = 100;
        // No Utils.replace here, unlike add and addid, so the name reaches the handler with its
        // characters unchanged.
        msg.obj = "\"" + name + "\"";
    	mHandler.sendMessage(msg);
    }
    
    public void loadnoclear(String name)
    {
    	Message msg = new Message();
    	msg.what = 133;
        // Same quoting as load, under a different what code.
        msg.obj = "\"" + name + "\"";
    	mHandler.sendMessage(msg);
    }
    
    /**
     * A null or empty name sends nothing. Otherwise the name goes through Utils.replace before
     * quoting, and arg1 carries bclear as 1 or 0.
     */
    public void add(String name,boolean bclear)
    {
        if (!TextUtils.isEmpty(name))
        {
        	Message msg = new Message();
	    	msg.what = 30;
	        String str2 = Utils.replace(name);
	    	msg.obj = "\"" + str2 + "\"";
	    	msg.arg1 = bclear?1:0;
	    	mHandler.sendMessage(msg);
	    }    	
    }
    
    public void addAll(InternetTrackInfoList list)
    {
    	Message msg = new Message();
    	msg.what = 151;
    	msg.obj = list;
    	mHandler.sendMessage(msg);
    }
    
    public void clear()
    {
    	Message msg = new Message();
    	msg.what = 31;
    	mHandler.sendMessage(msg); 
    }

    /**
     * pos travels in arg1; nothing here checks its range.
     */
    public void delete(int pos)
    {
    	Message msg = new Message();
    	msg.what = 32;
    	msg.arg1 = pos;
    	mHandler.sendMessage(msg);  
    }  
    
    public void clearError()
    {
    	Message msg = new Message();
    	msg.what = 42;
    	mHandler.sendMessage(msg);
    }
    
    public void listplaylists()
    {
    	Message msg = new Message();
    	msg.what = 75;
    	mHandler.sendMessage(msg);
    }
    
    public void listplaylistinfo(String name)
    {
    	Message msg = new Message();
    	msg.what = 77;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void lsinfo()
    {
    	Message msg = new Message();
    	msg.what = 66;
    	mHandler.sendMessage(msg);
    }
    
   public void lsinfo2(String name,int start,int end)
   {
	   if (!TextUtils.isEmpty(name))
	   {
		   Message msg = new Message();
		   msg.what = 300;
		   name = Utils.replace(name);
		   msg.obj = "\"upnp://container/"+ name+ "\"" + " " + start+":"+end;
		   mHandler.sendMessage(msg);
	   }
   }

   public void listfiles(String name)
   {
	   Message msg = new Message();
	   msg.what = 232;
	   msg.obj = name;
	   mHandler.sendMessage(msg);
   }  
      
    public void listlocals()
    {
    	Message msg = new Message();
    	msg.what = 52;
    	mHandler.sendMessage(msg);
    }
    
    public void listservers()
    {
    	Message msg = new Message();
    	msg.what = 197;
    	mHandler.sendMessage(msg);
    }
    
    public void aiosstartup()
    {
    	Message msg = new Message();
    	msg.what= 166;
    	mHandler.sendMessage(msg);
    }

    /**
     * arg1 is always 0; start 0 and end 20 give 0:20.
     */
    public void listUserPlaylists(int start,int end)
    {
    	Message msg = new Message();
    	msg.what= 144;
    	msg.arg1 = 0;
    	msg.obj = start+":"+end;
    	mHandler.sendMessage(msg);
    }
    
    public void listSources()
    {
    	Message msg= new Message();
    	msg.what = 164;
    	mHandler.sendMessage(msg);
    }
    
    public void listRenameSources()
    {
    	Message msg= new Message();
    	msg.what = 162;
    	mHandler.sendMessage(msg);
    }
    
    public void loadqueue()
    {
    	Message msg = new Message();
    	msg.what = 161;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_sourcemode(boolean mode)
    {
    	Message msg = new Message();
    	msg.what = 156;
    	msg.arg1 = mode?1:0;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_status()
    {
    	Message msg = new Message();
    	msg.what = 157;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_search()
    {
    	Message msg = new Message();
    	msg.what = 158;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_connect(String ID)
    {
    	Message msg = new Message();
    	msg.what = 159;
    	msg.obj = ID;
    	mHandler.sendMessage(msg);
    }
    
    public void bt_disconnect()
    {
    	Message msg = new Message();
    	msg.what = 160;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * The id passes through Utils.replacejson before it is quoted.
     */
    public void login_qobuz(String QID)
    {
    	Message msg = new Message();
    	msg.what = 307;
    	QID = Utils.replacejson(QID);
    	msg.obj = "\""+QID+"\"";
    	mHandler.sendMessage(msg);
    }
    
    public void disable_samba_server()
    {
    	Message msg = new Message();
    	msg.what = 304;
    	mHandler.sendMessage(msg);
    }
    
    public void enable_samba_server()
    {
    	Message msg = new Message();
    	msg.what = 303;
    	mHandler.sendMessage(msg);
    }
    
    public void listConfig()
    {
    	Message msg = new Message();
    	msg.what = 305;
    	mHandler.sendMessage(msg);
    }    
    
    /**
     * Like the add methods below it, this carries bclear in arg1 as 1 or 0 and always sets arg2 to
     * -1.
     */
    public void addArtist(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = 67;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addArtistAlbum(ArtistAlbum album, boolean bclear) {
        Message msg = new Message();
        msg.what = 68;
        msg.obj = album;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;       
        mHandler.sendMessage(msg);
    }
    
    public void addGenre(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = 69;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addComposer(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = 70;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addComposerAlbum(ComposerAlbum album, boolean bclear) {
        Message msg = new Message();
        msg.what = 72;
        msg.obj = album;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }

    public void addAlbum(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = 73;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        msg.arg2 = -1;
        mHandler.sendMessage(msg);
    }
    
    /**
     * arg2 stays at the Message default of 0 here, not -1 as in addArtist and its siblings.
     */
    public void findadd(String name, boolean bclear) {
        Message msg = new Message();
        msg.what = 124;
        msg.obj = name;
        msg.arg1 = bclear?1:0;
        mHandler.sendMessage(msg);
    }
    
    public void getPowerTrigger()
    {
    	Message msg = new Message();
    	msg.what = 179;
    	mHandler.sendMessage(msg);
    }
    
    public void getDisplayColor()
    {
    	Message msg = new Message();
    	msg.what = 178;
    	mHandler.sendMessage(msg);
    }
    
    public void displayColor(String color)
    {
    	Message msg = new Message();
    	msg.what = 173;
    	msg.obj = color;
    	mHandler.sendMessage(msg);
    }
    
    public void getKeybacklightMode()
    {
    	Message msg = new Message();
    	msg.what = 172;
    	mHandler.sendMessage(msg);
    }
    
    public void keybacklight(String mode)
    {
    	Message msg = new Message();
    	msg.what = 118;
    	msg.obj = mode;
    	mHandler.sendMessage(msg);
    }
    
    public void backlight(String mode)
    {
    	Message msg = new Message();
    	msg.what = 117;
    	msg.obj = mode;
    	mHandler.sendMessage(msg);
    }
    
    public void getVolume(String mode)
    {
    	Message msg = new Message();
    	msg.what = 174;
    	msg.obj = mode;
    	mHandler.sendMessage(msg);
    }
    
    public void getMainIn()
    {
    	Message msg = new Message();
    	msg.what = 176;
    	mHandler.sendMessage(msg);
    }
    
	public void getDisplayKeyColor()
	{
		Message msg = new Message();
		msg.what = 181;
		mHandler.sendMessage(msg);
	}
	
	public void displayKeyColor(String name)
	{
		Message msg = new Message();
		msg.what = 175;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	public void getPreOut()
	{
		Message msg = new Message();
		msg.what = 169;
		mHandler.sendMessage(msg);
	}
	
	public void getPaOut()
	{
		Message msg = new Message();
		msg.what = 167;
		mHandler.sendMessage(msg);
	}
	
	public void eqNext(String mode)
	{
		Message msg = new Message();
		msg.what = 183;
		msg.obj = mode;
		mHandler.sendMessage(msg);
	}
	
	public void getDisplayMode()
	{
		Message msg = new Message();
		msg.what = 186;
		mHandler.sendMessage(msg);
	}
	
	public void displayMode(String mode)
	{
		Message msg = new Message();
		msg.what = 185;
		msg.obj = mode;
		mHandler.sendMessage(msg);
	}
	
	public void getVtunerLanguage()
	{
		Message msg = new Message();
		msg.what = 191;
		mHandler.sendMessage(msg);
	}
	
	public void btDfu()
	{
		Message msg = new Message();
		msg.what = 190;
		mHandler.sendMessage(msg);
	}
	
	public void getBrightness()
	{
		Message msg = new Message();
		msg.what = 189;
		mHandler.sendMessage(msg);
	}
	
	public void brightness(String value)
	{
		Message msg = new Message();
		msg.what = 108;
		msg.obj = value;
		mHandler.sendMessage(msg);
	}
	
    // arg1 selects the service: 1 spotify, 2 tidal, 0 any other source
    public void internetplaylistadd(Source.SOURCE source,String value)
    {
    	Message msg = new Message();
    	msg.what = 200;
    	// source must not be null, since a switch on a null enum throws NullPointerException.
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = value;
    	mHandler.sendMessage(msg);    	
    }
    
    /**
     * Same arg1 mapping as internetplaylistadd, and source must not be null.
     */
    public void internetplaylistclear(Source.SOURCE source,String value)
    {
    	Message msg = new Message();
    	msg.what = 201;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = value;
    	mHandler.sendMessage(msg); 
    }
    
    /**
     * Same arg1 mapping as internetplaylistadd. Value Fav with postion 3 gives "Fav" 3: the name
     * is quoted and the position is bare.
     */
    public void internetplaylistdelete(Source.SOURCE source,String value,int postion)
    {
    	Message msg = new Message();
    	msg.what = 202;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	// Uses the parameter name postion as declared.
    	msg.obj = "\""+value+"\"" +" " +postion;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Same arg1 mapping as internetplaylistadd. Both names are quoted as given, so old and new
     * give "old" "new".
     */
    public void internetplaylistupdate(Source.SOURCE source,String value,String newvalue)
    {
    	Message msg = new Message();
    	msg.what = 203;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = "\""+value+"\"" +" " +"\""+newvalue+"\"";
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Same arg1 mapping as internetplaylistadd; value is sent without quotes.
     */
    public void internetplaylistrm(Source.SOURCE source,String value)
    {
    	Message msg = new Message();
    	msg.what = 204;
    	switch(source)
    	{
    	case internet_tidal:
    		msg.arg1 = 2;
    		break;
    	case internet_spotify:
    		msg.arg1 = 1;
    		break;
    	default:
    		msg.arg1 = 0;
    		break;
    	}
    	msg.obj = value;
    	mHandler.sendMessage(msg);   	
    }
    
	public void get_show_mqa_message()
    {
    	Message msg = new Message();
    	msg.what = 207;
    	mHandler.sendMessage(msg);
    }
    
	public void getConfig(String Network)
	{
		Message msg = new Message();
		msg.what = 226;
		msg.obj = Network;
		mHandler.sendMessage(msg);
	}
	
	public void get_eq_base_info()
	{
		Message msg = new Message();
		msg.what = 127;
		mHandler.sendMessage(msg);

	}
	
	public void list_eq_info(String name)
	{
		Message msg = new Message();
		msg.what = 128;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	public void close_eq()
	{
		Message msg = new Message();
		msg.what = 130;
		mHandler.sendMessage(msg);
	}
	
	public void getLoginInfo(String rawjson)
	{
		Message msg = new Message();
		msg.what = 136;
		msg.obj = rawjson;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Name and password are each quoted as given and joined by a space; user and pw give "user"
	 * "pw".
	 */
	public void login(String name,String pass)
	{
		Message msg = new Message();
		msg.what = 137;
		msg.obj = "\""+name+"\""+" "+"\""+pass+"\"";
		mHandler.sendMessage(msg);
	}
	
	public void logout()
	{
		Message msg = new Message();
		msg.what = 138;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Shares what code 140 with listUuid, and both leave arg1 at 0, so only the argument text
	 * differs. Url u with start 0 and end 20 gives u type toptrack 0:20.
	 */
	public void listTrackUuid(String Url,int start,int end)
	{
		Message msg = new Message();
		msg.what = 140;
		msg.obj = Url+" "+"type toptrack"+" "+start+":"+end;
		mHandler.sendMessage(msg);
	}
	
	public void listAlbumUuid(String Url,int start,int end)
	{
		Message msg = new Message();
		msg.what = 149;
		msg.obj = Url+" "+start+":"+end;
		mHandler.sendMessage(msg);
	}
	
	public void addtagid(Songinfo songinfo)
	{
		Message msg = new Message();
		msg.what = 112;
		msg.obj = songinfo;
		mHandler.sendMessage(msg);
	}
	
	public void aliasname(String name)
	{
		Message msg = new Message();
		msg.what = 114;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}
	
	public void cancelupdate()
	{
		Message msg = new Message();
		msg.what = 111;
		mHandler.sendMessage(msg);
	}
	
	public void kill()
	{
		Message msg = new Message();
		msg.what = 109;
		mHandler.sendMessage(msg);
	}
    
    /**
     * Unlike every other method, this acts at once on the caller's thread instead of queuing a
     * message. readCoverlist must be non-null.
     */
    public void clearReadCovers()
    {
    	readCoverlist.clear();
    }
   
    /**
     * The second number is a count, not an end index; start 40 and count 20 give category window
     * 40:20.
     */
    public void featured(String category,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 139;
    	msg.obj = category+" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void listneighbors()
    {
    	Message msg = new Message();
    	msg.what= 80;
    	mHandler.sendMessage(msg);
    }

    public void addqueuetoplaylist(String name)
    {
    	Message msg = new Message();
	    msg.what = 120;
	    msg.obj = name;
    	mHandler.sendMessage(msg);
    }
  
    public void findaddpl(String name)
    {
    	Message msg = new Message();
    	msg.what= 121;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void findsavepl(String name)
    {
    	Message msg = new Message();
    	msg.what= 122;
    	msg.obj = name;
    	mHandler.sendMessage(msg);
    }
    
    public void genreList(String category)
    {
    	Message msg = new Message();
    	msg.what = 142;
    	msg.obj = category;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Genre Rock with letter A, start 0 and count 30 gives "Rock" "A" window 0:30. genrePlayList
     * and genreAlbumList build the same text under other what codes.
     */
    public void genreTrackList(String genreName,String startLetter,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 231;
    	msg.obj = "\""+genreName+"\""+" "+"\""+startLetter+"\""
    		                     +" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }

    public void genrePlayList(String genreName,String startLetter,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 230;
    	msg.obj = "\""+genreName+"\""+" "+"\""+startLetter+"\""
    		                     +" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void genreAlbumList(String genreName,String startLetter,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 143;
    	msg.obj = "\""+genreName+"\""+" "+"\""+startLetter+"\""
    			+" window "+start+":"+count;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Same text layout as featured, with a count rather than an end index.
     */
    public void featured_track(String category,int start,int count)
    {
       	Message msg = new Message();
    	msg.what = 228;
    	msg.obj = category+" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void featured_playlist(String category,int start,int count)
    {
    	Message msg = new Message();
    	msg.what = 229;
    	msg.obj = category+" window "+start+":"+count;
    	mHandler.sendMessage(msg);
    }
    
    public void listalbumartistNew(String artist)
    {
    	Message msg = new Message();
    	msg.what = 217;
    	msg.obj = artist;
    	mHandler.sendMessage(msg);
    }
    
    public void listtrackalbumNew(ArtistAlbum artistalbum)
    {
    	Message msg = new Message();
    	msg.what = 218;
    	msg.obj = artistalbum;
    	mHandler.sendMessage(msg);
    }
    
    public void listtrackalbum(ComposerAlbum composeralbum)
    {
    	Message msg = new Message();
    	msg.what = 63;
    	msg.obj = composeralbum;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * The album passes through Utils.replace but, unlike in add, is not wrapped in quotes.
     */
    public void listtrackofalbum(String album)
    {
    	Message msg = new Message();
    	msg.what = 61;
    	msg.obj = Utils.replace(album);
    	mHandler.sendMessage(msg);
    }
    
    public void listartistNew()
    {
    	Message msg = new Message();
    	msg.what = 214;
    	mHandler.sendMessage(msg);
    }
    
    public void listgenreNew()
    {
    	Message msg = new Message();
    	msg.what = 223;
    	mHandler.sendMessage(msg);
    }
    
    public void listartistofgenreNew(String genre)
    {
    	Message msg = new Message();
    	msg.what = 222;
    	msg.obj = genre;
    	mHandler.sendMessage(msg);
    }
    
    public void listalbumGenreNew(ArtistAlbum artistalbum)
    {
    	Message msg = new Message();
    	msg.what = 227;
    	msg.obj = artistalbum;    	
    	mHandler.sendMessage(msg); 
    }
    
    public void listcomposerNew()
    {
    	Message msg = new Message();
    	msg.what = 224;   	
    	mHandler.sendMessage(msg); 
    }
    
    public void listalbumcomposerNew(String composer)
    {
    	Message msg = new Message();
    	msg.what = 220;
    	msg.obj = composer;
    	mHandler.sendMessage(msg);     	
    }
    
    public void listalbumNew()
    {
    	Message msg = new Message();
    	msg.what = 215;
    	mHandler.sendMessage(msg);    	
    }
    
    public void addUuidAsycn(String url)
    {
    	Message msg = new Message();
    	msg.what = 213;
    	msg.obj = url;
    	msg.arg1 = 0;
    	mHandler.sendMessage(msg);
    }
    
    public void addUuid(InternetTrackInfo info)
    {
    	Message msg = new Message();
    	msg.what = 141;
    	msg.obj = info;
    	mHandler.sendMessage(msg);
    }

    public void addids(Songinfo songinfo)
    {
    	Message msg = new Message();
    	msg.what = 237;
    	msg.obj = songinfo;
    	msg.arg1 = 0;
    	mHandler.sendMessage(msg);
    }
    
    /**
     * A null or empty path sends nothing; otherwise the path goes through Utils.replace and is
     * quoted.
     */
    public void addid(String path)
    {
    	if (TextUtils.isEmpty(path))
    	{
    		return;
    	}
    	Message msg = new Message();
    	msg.what = 101;
    	path = Utils.replace(path);
    	msg.obj =  "\""+path+"\"";
    	mHandler.sendMessage(msg);
    }
    
    /**
     * Same what code as listTrackUuid but without the type toptrack part; favorites f with 0 and
     * 20 gives f 0:20.
     */
    public void listUuid(String favorites,int start,int end)
    {
    	Message msg = new Message();
    	msg.what = 140;
    	msg.arg1 = 0;
    	msg.obj = favorites+" "+start+":"+end;
    	mHandler.sendMessage(msg);
    }
}
