package com.zenlator.easypayas;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Handles saving and fetching application data.
 */
public class PreferencesHandler {
	
	// Preferences instance to save values
	private static SharedPreferences prefs;
	// Editor to edit the preferences
	private static SharedPreferences.Editor editor;
	
	private static String mediaPlayingKey		    	= "is_media_playing";
	private static String mediaSyncedKey		    	= "media_synced";
	
	/**
	 * Constructor to initialize the preferences and their editor.
	 */
	public PreferencesHandler(Context context) {
		// Getting application preferences
		prefs = context.getSharedPreferences ("ZenlatorStoreLibrary", Context.MODE_PRIVATE);		
		// Getting editing interface of Shared preferences.
		editor	= prefs.edit();
	} 
		
	// Saving String value.
	public void putValue (String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	// Getting String value.
	public String getValue(String key ) {
		return prefs.getString(key, "");
	}	
}
