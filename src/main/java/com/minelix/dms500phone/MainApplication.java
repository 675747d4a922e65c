/*
 * Holds the single application object in a static field set during onCreate. It builds the
 * settings store, initialises the settings helper and the player connection at startup, tracks
 * registered activities, and on terminate finishes them all and ends the process.
 */
package com.minelix.dms500phone;

import android.app.Activity;
import android.app.Application;

import com.minelix.dms500.mpc.Mpdp;
import com.minelix.dms500.mpc.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.SettingsHelper;
import unnamed.SettingsStore;

public class MainApplication extends Application
{
	public List<Activity> activities=new ArrayList<Activity>();
	public SettingsStore coreService;

	public static MainApplication instance;

	/**
	 * Guards static access; getInstance throws rather than return null before onCreate has run.
	 */
	public static void ensureCreated() {
		if(instance == null) {
			throw new IllegalStateException("Application not created yet!");
		}
	}

	public static MainApplication getInstance() {
		ensureCreated();
		return instance;
	}


	@Override
	public void onCreate()
	{
		LogUtil.d("MainApplication", "onCreate");
		// Set before super.onCreate and the other setup, so code they run can already reach
		// getInstance.
		instance = this;
		super.onCreate();

		coreService = SettingsStore.getInstance(this);

		SettingsHelper.init(this);
		Mpdp.getMpdp(getApplicationContext());
		// Resets the cached colour to "none" on every process start, so no value survives from an
		// earlier run.
		coreService.setCachedColor("none");
	}
	
	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	@Override  
	public void onTerminate() {  
		LogUtil.d("MainApplication", "onTerminate"); 
		// Walks the list from the end, so activities are finished newest first; a list with zero
		// entries skips the loop.
		for(int posInt = activities.size() - 1;posInt >= 0; posInt--)
		{
			Activity activity = activities.get(posInt);
			LogUtil.d("MainApplication", "activity = "+ activity);
			activity.finish();
		}
		super.onTerminate();  
		
		// Ends the whole process after the framework's own terminate handling has run.
		System.exit(0);
	}  	
}
