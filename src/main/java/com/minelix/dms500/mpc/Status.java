/*
 * Holds one snapshot of player and device status, built up one key-value pair at a time through
 * parse. Each known key overwrites only its own field, using the Utils converters or the nested
 * enums' lookups, so an instance gathers state across many calls. Fields keep their starting
 * values, such as -1, 0, empty or an unknown constant, until their key arrives. Getters read the
 * fields back, some through the audio format objects. A "source" value can also set the static
 * Connection.serversType, which is shared outside this object.
 */
package com.minelix.dms500.mpc;

import com.minelix.dms500.mpc.local.AudioFormat;
import com.minelix.dms500.mpc.local.Source;
import com.minelix.dms500.mpc.local.Src;
import com.minelix.dms500.mpc.set.Backlight;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;

public class Status implements Serializable {
    public static final String TAG = "Status";

	public enum PlayState {
		MPD_STATE_UNKNOWN,
		MPD_STATE_STOP,
		MPD_STATE_PLAY,
		MPD_STATE_PAUSE;
		/**
		 * valueOf needs the exact constant name, such as "MPD_STATE_PLAY", not the "play" word
		 * that toPlayState takes; any other string, null included, ends in the catch and gives
		 * MPD_STATE_UNKNOWN.
		 */
		public static PlayState  toCMD(String str){
			try{
				return PlayState.valueOf(str);
			}catch(Exception e){
				return MPD_STATE_UNKNOWN;
			}
		}
	};
	public
	enum Bluetooth_State {
		Unknown,Pairing,Connecting,Connected;
		public static Bluetooth_State  toCMD(String str){
			try{
				return Bluetooth_State.valueOf(str);
			}catch(Exception e){
				return Unknown;
			}
		}
        /**
         * Gives display text for a state; Unknown falls to the default branch and yields an empty
         * string.
         */
        public static  String toString(Bluetooth_State str){
		    switch (str){
                case Pairing: return "Pairing";
                case Connecting: return "Connecting";
                case Connected: return "Connected successful!";
                default: return "";
            }
        }
	}
	
	/// poweron state
	public
	enum Poweron {
		unknown,on,off,startup,ok,offing;
		/**
		 * Matches the lowercase constant names exactly, so "ON" gives unknown rather than on.
		 */
		public static Poweron  toCMD(String str){
			try{
				return Poweron.valueOf(str);
			}catch(Exception e){
				return unknown;
			}
		}
	}
	
	public
	enum Brightness_Level {
		unknown,off,low,middle,high;
		public static Brightness_Level  toCMD(String str){
			try{
				return Brightness_Level.valueOf(str);
			}catch(Exception e){
				return unknown;
			}
		}
	}
	
	public
	enum Auto_Sleep {
		unknown,off,end_of_track,end_of_queue,after;
		public static Auto_Sleep  toCMD(String str){
			try{
				return Auto_Sleep.valueOf(str);
			}catch(Exception e){
				return unknown;
			}
		}
	}
	
	/// error code taken from the "[...]" part of the error message
	public int errorCode;
	
	/// playmode
	public Mpdp.Playmode playmode;
	/// source name
	public String source_name;
	public long duration; //ms
	
	public String icon_url;
	
	/// bluetooth_state
	public Bluetooth_State bluetooth_state = Bluetooth_State.Unknown;
	/// neighbors count
	public int scanning_neighbors = 0;
	
	/// brightness
	public int brightness = 0;
	
	public Brightness_Level brightness_level = Brightness_Level.unknown;
	/// buffered percent
	public int buffered = 0;
	
	/// backlight
	public Backlight backlight = new Backlight();
	/// keybacklight
	public Backlight keybacklight = new Backlight();
	
	/**
	 * Filled only by the key "BandWidth" in that exact case.
	 */
	public String BandWidth = "";
	
	/// poweron state
	public Poweron poweron = Poweron.unknown;
	/// 音量,[0-100]?
	public int volume = -1;
	/// 是否重复模式
	public boolean repeat = false;
	/// 是否随机模式
	public boolean random = false;
	/// 是否单曲模式??
	public boolean single = false;
	/// 连读模式
	public boolean consume = false;
	/// playlist版本号
	public int playlist = -1;
	/// playlist长度
	public int playlistlength = -1;
	/// 播放状态
	public PlayState state = PlayState.MPD_STATE_UNKNOWN;
	/// 当前播放歌曲的Position（index）
	public int pos = 0;
	/// 当前播放歌曲的id？
	public int songid = -1;
	/// 下一首歌曲的Position（index）
    public int nextPos = -1;
	/// 下一首歌曲的id
	public int nextsongid = -1;
	/// 已播放时长【对应的歌曲时长，不是playlist】，秒
	public int elapsedTime = 0;
	/// 总时长,秒,如果不知道，则为0
	public int totalTime = 0;
	/// 已播放时长【对应的歌曲时长，不是playlist】，毫秒
	public long elapsedMs = 0;
	/// The instantaneous bit rate in kbps
	public int bitrate = -1;
	/// crossfade in seconds, or -1 就是 0,//for no return.
	public int xfade = -1;
	/// The threshold volume difference for mixramp
	public float mixrampdb = -1;
	/// The max difference, in seconds, between songs for mixramp to start
	public float mixrampdelay = -1;
	/// sample rate of the current song : bits : channels
	public AudioFormat audio = new AudioFormat();
	/// output audio format: sample rate:bits:channels
	public AudioFormat o_audio = new AudioFormat();
	/// the job id
	public int updatingDbId = -1;	

	/// current error message
    public String error = "";
	
	/**
	 * Set with the one-argument Utils.toInt, so a value that does not parse gives -1, not the
	 * starting 0.
	 */
	public int headset_state = 0;
	
	/**
	 * True only when the value parses to the integer 1; "true" gives false.
	 */
	public  boolean mute = false;
	/// volume_db 20 * log10(volume)
	public  float volume_db;
	
	public  Source source = new Source();
	
	public  String volume_policy = "";
	
	/**
	 * Filled by either the "src" or the "SRC" key.
	 */
	public  Src.SRC src = Src.SRC.NONE;
	/**
	 * True only for a value that parses to 1.
	 */
	public  boolean tube;
	
	public  String rate = "";
	
	public  boolean pure_audio;
	
	/**
	 * Starts at off rather than unknown, so a device that never sends "auto_sleep" reads as off.
	 */
	public  Auto_Sleep auto_sleep = Auto_Sleep.off;
	public  int auto_sleep_after;
	
	//播放模式
	public  String displaymode = "";
	
	public String phoneshare_mac = "";
	//解码器模式
	public  String decode = "";
	//当前均衡配置
	public  String equalizer = "";
	/**
	 * Keys are compared exactly and case-sensitively. The result is false only for a null or empty
	 * key or a malformed "time" or "elapsed" value; unknown keys are logged and still give true.
	 * Numeric keys fall back to a default when the value does not parse, 0 for most and -1 for the
	 * ones using the one-argument Utils.toInt.
	 */
	public boolean parse(String key,String value){
		if(key == null || key.isEmpty())
			return false;
		if(key.compareTo("volume") == 0){
			// A bad value gives 0, while the starting value is -1, so -1 means no "volume" key has
			// been seen.
			volume = Utils.toInt(value, 0);
		}else if(key.compareTo("repeat") == 0){
			repeat = Utils.toBoolean(value);
		}else if(key.compareTo("random") == 0){
			random = Utils.toBoolean(value);
		}else if(key.compareTo("single") == 0){
			single = Utils.toBoolean(value);
		}else if(key.compareTo("consume") == 0){
			consume = Utils.toBoolean(value);
		}else if(key.compareTo("playlist") == 0){
			playlist = Utils.toInt(value, 0);
		}else if(key.compareTo("playlistlength") == 0){
			playlistlength = Utils.toInt(value, 0);
		}else if(key.compareTo("state") == 0){
			// Uses the lowercase words that toPlayState maps, not PlayState.toCMD.
			state = Status.toPlayState(value);
		}else if(key.compareTo("song") == 0){
			pos = Utils.toInt(value, 0);
		}else if(key.compareTo("songid") == 0){
			songid = Utils.toInt(value, 0);
		}else if(key.compareTo("nextsong") == 0){
			nextPos = Utils.toInt(value, 0);
		}else if(key.compareTo("nextsongid") == 0){
			nextsongid = Utils.toInt(value, 0);
		}else if(key.compareTo("time") == 0){
			// The value is "elapsed:total" in seconds, so "83:240" gives elapsedTime 83 and
			// totalTime 240; any other number of parts returns false and leaves both fields
			// unchanged.
			String[] values = value.split(":");
			if(values.length != 2)
				return false;
			elapsedTime = Utils.toInt(values[0],0);
			totalTime = Utils.toInt(values[1],0);
		}else if(key.compareTo("elapsed") == 0){
			// The dot is escaped because split takes a regex, where a bare "." would match every
			// character.
			String[] values = value.split("\\.");
			if(values.length != 2)
				return false;
			// The whole part is taken in seconds and the fraction digits are read as thousandths,
			// so "12.345" gives 12 * 1000 + 345 = 12345. A value without exactly one dot returns
			// false and leaves elapsedMs unchanged.
			elapsedMs = Utils.toInt(values[0],0)*1000;
			// Padding with "00" fills short fractions, so "12.5" reads as "500" and gives 12500;
			// digits past the third are dropped.
			elapsedMs +=  Utils.toInt((values[1] + "00").substring(0, 3),0);
		}else if(key.compareTo("bitrate") == 0){
			bitrate = Utils.toInt(value, 0);
		}else if(key.compareTo("xfade") == 0){
			xfade = Utils.toInt(value, 0);
		}else if(key.compareTo("mixrampdb") == 0){
			mixrampdb = Utils.toFloat(value,0);
		}else if(key.compareTo("mixrampdelay") == 0){
			mixrampdelay = Utils.toFloat(value,0);
		}else if(key.compareTo("audio") == 0){
			audio.parse(value);
		}else if(key.compareTo("updating_db") == 0){
			// A bad value gives -1, the same as the starting value.
			updatingDbId = Utils.toInt(value, -1);
		}else if(key.compareTo("error") == 0){
			error = value;
			// The code is the text between the first "[" and the first "]", so "[5] no such song"
			// gives 5; non-numeric text inside gives -1. Without brackets, errorCode keeps its
			// earlier value.
			if(error.indexOf("[") != -1 && error.indexOf("]") != -1){
				errorCode = Utils.toInt(error.substring(error.indexOf("[") + 1,error.indexOf("]")));
			}
		}
		/// parse mute
		else if(key.compareTo("mute") == 0){
			mute = (Utils.toInt(value) == 1);
		}
		/// parse volume_db
		else if(key.compareTo("volume_db") == 0){
			volume_db = Utils.toFloat(value);
		}
		/// parse source
		else if(key.compareTo("source") == 0){
			// Known names resolve directly. A value that gives none is matched by prefix, so an
			// unrecognised URI leaves source.source at its earlier value. The renderer prefixes
			// are matched without regard to case and the others are matched exactly.
			Source.SOURCE src = Source.SOURCE.tocmd(value);
			if(src != Source.SOURCE.none){
				source.source = src;
			}else{
				if(value.startsWith("smb")){
					source.source = Source.SOURCE.network_smb;
				}else if(value.startsWith("upnp")){
					source.source = Source.SOURCE.network_upnp;
				}else if(value.startsWith("internet://spotify")){
					// The service name goes into a static field of Connection, so this one parse
					// affects every user of that field.
					Connection.serversType = "spotify";
					source.source = Source.SOURCE.internet_spotify;
				}else if(value.startsWith("internet://tidal")){
					Connection.serversType = "tidal";
					source.source = Source.SOURCE.internet_tidal;
				}else if(value.startsWith("internet://vtuner")){
					Connection.serversType = "vtuner";
					source.source = Source.SOURCE.internet_vtuner;
				}else if(value.startsWith("internet://qobuz")){
					Connection.serversType = "qobuz";
					source.source = Source.SOURCE.internet_qobuz;
				}else if(value.startsWith("phone://")){
					source.source = Source.SOURCE.phoneshare;
					int index  = value.indexOf(")_");
					if(index>0){
						phoneshare_mac = value.substring(index+2, value.length());
					}
				}else if(value.toLowerCase().startsWith("renderer://dlna")){
					source.source = Source.SOURCE.renderer_dlna;
				}
				else if(value.toLowerCase().startsWith("renderer://airplay")){
					source.source = Source.SOURCE.renderer_airplay;
				}
				else if(value.toLowerCase().startsWith("renderer://roonready")){
					source.source = Source.SOURCE.renderer_roonready;
				}
				else if(value.toLowerCase().startsWith("renderer://spotifyconnect")){
					source.source = Source.SOURCE.renderer_spotifyconnect;
				}
				else if(value.toLowerCase().startsWith("renderer://tidalconnect")){
					source.source = Source.SOURCE.renderer_tidalconnect;
				}
			}
			// The raw value is stored whatever the branch above decided.
			source.uri = value;
		}
		/// parse volume_policy
		else if(key.compareTo("volume_policy") == 0){
			volume_policy = value;
		}
		/// parse src
		else if(key.compareTo("src") == 0 || key.compareTo("SRC") == 0){
			src =Src.SRC.tocmd(value);
		}else if(key.compareTo("tube") == 0){
			tube = (Utils.toInt(value) == 1);
		}else if(key.compareTo("rate") == 0){
			rate = value;
		}else if(key.compareTo("duration") == 0){
			// The seconds are scaled before rounding, so "12.7" gives 12700 ms. A value
			// that does not parse gives 0.
			duration = Math.round((double)Utils.toFloat(value)*1000);
		}else if (key.compareTo("playmode")==0){
		    playmode = Mpdp.Playmode.tocmd(value);
        }else if (key.compareTo("source_name")==0){
		    source_name = value;
        }else if (key.compareTo("poweron")==0){
            poweron = Poweron.toCMD(value);
        }else if (key.compareTo("icon_url")==0){
            icon_url = value;
        }else if (key.compareTo("bluetooth_state")==0){
            bluetooth_state = Bluetooth_State.toCMD(value);
        }else if (key.compareTo("scanning_neighbors")==0){
            scanning_neighbors = Utils.toInt(value);
        }else if (key.compareTo("brightness")==0){
            brightness = Utils.toInt(value);
        }else if (key.compareTo("brightness_level")==0){
            brightness_level = Brightness_Level.toCMD(value);
        }else if (key.compareTo("buffered")==0){
            BigDecimal d = new BigDecimal(value);
            // Rounds half up to a whole percent, so "45.5" gives 46 and "45.4" gives 45.
            d = d.setScale(0,BigDecimal.ROUND_HALF_UP);
            buffered = d.intValue();
        }else if (key.compareTo("backlight")==0){
            backlight.parse(value);
        }else if (key.compareTo("keybacklight")==0){
            keybacklight.parse(value);
        }else if (key.compareTo("decoder")==0){
            decode = value;
        }else if (key.compareTo("o_audio")==0){
            o_audio.parse(value);
        }else if (key.compareTo("displaymode")==0){
            displaymode = value;
        }else if (key.compareTo("equalizer")==0){
            equalizer = value;
        }else if (key.compareTo("BandWidth")==0){
            BandWidth = value;
        }else if (key.compareTo("headset_state")==0){
            headset_state = Utils.toInt(value);
        }else if (key.compareTo("pure_audio")==0){
            pure_audio = Utils.toBoolean(value);
        }else if (key.compareTo("auto_sleep")==0){
            auto_sleep = Auto_Sleep.toCMD(value);
        }else if (key.compareTo("auto_sleep_after")==0){
            auto_sleep_after = Utils.toInt(value);
        }else{
            // An unhandled key changes no field and is only logged.
            LogUtil.d(TAG,"status parse err :" + key + " " + value);
        }
		return true;
	}
	public int getBitrate() {
		return bitrate;
	}
	public String getBits() {
		// The audio fields start non-null, but they are public and may be set to null, so the
		// getters check first.
		if(audio == null)
			return null;
		return audio.bits;
	}
	public int getChannels() {
		if(audio == null)
			return -1;
		return audio.channels;
	}
	public int getCurrentSongPosition() {
		return pos;
	}
	public long getElapsedMs(){
		return elapsedMs;
	}
	public int getElapsedTime() {
		return elapsedTime;
	}
	public String getErrorMessage() {
		return error;
	}
	public int getNextSongPosition() {
        return nextPos;
    }
	public String getOutputBits() {
		if(o_audio == null){
			return null;
		}
		return o_audio.bits;
	}
	public PlayState getPlayState() {
		return state;
	}
	public int getPlaylistLength() {
		return playlistlength;
	}
	public Mpdp.Playmode getPlaymode(){
	    return playmode;
        }
	public int getSamplerate() {
		if(audio == null)
			return -1;
		return audio.samplerate;
	}
	public int getTotalTime() {
		return totalTime;
	}

	public int getUpdatingDbId() {
		return updatingDbId;
	}

	public int getVolume() {
		return volume;
	}
	/**
	 * Maps the lowercase state words "play", "pause" and "stop"; null, empty or any other word
	 * gives MPD_STATE_UNKNOWN.
	 */
	public static PlayState toPlayState(String state){
		if(state == null || state.isEmpty()){
			return PlayState.MPD_STATE_UNKNOWN;
		}else if(state.compareTo("play") == 0){
			return PlayState.MPD_STATE_PLAY;
		}
		else if(state.compareTo("pause") == 0){
			return PlayState.MPD_STATE_PAUSE;
		}
		else if(state.compareTo("stop") == 0){
			return PlayState.MPD_STATE_STOP;
		}else{
			return PlayState.MPD_STATE_UNKNOWN;
		}
	}
}
