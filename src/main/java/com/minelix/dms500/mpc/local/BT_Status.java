/*
 * Holds Bluetooth state read from key/value pairs in arrival order. This covers the sourceMode and
 * mute flags, the overall state, version and local naming details, firmware update fields, and a
 * device list. A device is built across several keys: addr starts it, device_state fills it, and
 * name fills it and appends it to devicelist. The device field is the cursor shared between those
 * calls, so an addr must come before its name for the device to be recorded.
 */
package com.minelix.dms500.mpc.local;

import com.minelix.dms500.mpc.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BT_Status  implements Serializable{

	public boolean sourceMode;
	public boolean mute;
	public String mode;
	//	未知（unknown），空闲（idle），配对（searching），连接（connected），播放（streaming）
	public enum BT_State {
		unknown,
		idle,
		searching,
		connected,
		streaming;
		/**
		 * Matches the lowercased text against constant names. For example, "Connected" gives
		 * connected. A null or unmatched input throws inside the try and yields unknown.
		 */
		public static BT_State toCMD(String str) {
			BT_State ret = unknown;
			try {
				ret =  valueOf(str.toLowerCase());
			} catch (Exception e) {
				ret = unknown;
			}
			return ret;
		}		
	}
	public BT_State state;
	public String version;
	public String localBD;
	public String localName;
	public String codec;
	
	public List<BT_device> devicelist=new ArrayList<BT_device>();

	public String dfu_file;
	public String dfu_new;
	public String dfu_status;
	public String dfu_progress;

	public BT_device device=null;
	/**
	 * Sets empty or off defaults. The dfu fields are left null until their keys arrive.
	 */
	public BT_Status()
	{
		sourceMode=false;
		mode="";
		state = BT_State.unknown;
		version="";
		localBD="";
		localName="";
		codec="";
		mute=false;
		devicelist.clear();
		device=null;
		
	}
	
	/**
	 * Returns false only for a null or empty key. Every other key, known or not, returns true.
	 */
	public boolean parse(String key,String value)
	{
		if (key == null || key.isEmpty())
		{
			return false;
		}
		
		if(key.compareTo("sourceMode")==0){
			
			// Only the exact text "on" enables source mode, so "On" or any other value turns it
			// off.
			if(value.compareTo("on")==0){
				sourceMode=true;
			}
			else{
				sourceMode=false;
			}
		}
		else if(key.compareTo("mode")==0){
			mode=value;
		}
			
		else if(key.compareTo("state")==0){
			
			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
			state=BT_State.toCMD(value);

			
		}
			
		else if(key.compareTo("version")==0){
			version=value;
		}
		else if(key.compareTo("localBD")==0){
			localBD=value;
		}
		else if(key.compareTo("localName")==0){
			localName=value;
		}
		else if(key.compareTo("codec")==0){
			codec=value;
		}
		else if(key.compareTo("mute")==0){
			// Any value that Utils.toInt reads as non-zero turns mute on; zero turns it off.
			if (Utils.toInt(value) != 0)
			{
				mute = true;
			}
			else
			{
				mute = false;
			}
		}
		else if(key.compareTo("dfu_file")==0){
			
			dfu_file=value;

			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}
		else if(key.compareTo("dfu_new")==0){
			
			dfu_new=value;

			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}
		else if(key.compareTo("dfu_status")==0){
			
			dfu_status=value;

			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}
		else if(key.compareTo("dfu_progress")==0){
			
			dfu_progress=value;

			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}		
		else if(key.compareTo("addr")==0){

			// A new addr replaces the cursor without storing the previous device. That device
			// reaches devicelist only if a name key followed it.
			device=new BT_device();
			device.addr=value;

			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}		
		else if(key.compareTo("device_state")==0){
			
			// Ignored until an addr has started a device.
			if(device!=null){				
				device.device_state=BT_device.BT_device_state.toCMD(value);
			}
			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}		
		else if(key.compareTo("name")==0){
			
			// The cursor is not reset after adding, so a second name for the same addr renames the
			// device and adds the same object again.
			if(device!=null){				
				device.name=value;
				devicelist.add(device);
			}
			//到本条目为之，下面的各字符条目，就是对应状态下的值了
			
		}

		return true;	
	}
}
