/*
 * Persists the message library's flags and timestamps in one private SharedPreferences file. The
 * constructor opens that file through refresh, so the preferences and editor fields are set before
 * any accessor runs. Each setter writes one key and commits it at once. Each getter reads one key
 * and returns 0 or false if that key has never been written.
 */
package com.zenlator.messagelibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHolder {

	private final Context appContext;
	private SharedPreferences preferences;
    /**
     * One editor is shared by every setter; because each setter commits right after its put, no
     * write is left waiting on a later call.
     */
    private SharedPreferences.Editor editor;

    private final String firebaseTimeStamp = "Firebase_TimeStamp";
    private final String firebaseShown = "Firebase_Shown";
    private final String lastModifiedTime = "last modified time";
    private final String lastDownloadedMessageTime = "Last Downloaded Message Time";
    private final String pdmsMessageShown = "PDMSMessage Shown";
    private final String firstTime = "First Time";
    private final String previousTime = "Previous Time";
    private final String sessionTime = "Session Time";
    private final String sessionCount = "Session Count";
    private final String pageCount = "Page Count";
    private final String adBlocker = "ad Blocker";
    private final String adBlockerChecked = "ad Blocker checked";
    private final String updateCheckedTs = "Update Checked TS";
    private final String inviteMessageShown = "inviteMessage Shown";
    private final String appInviteFirstTime="App Invite First Time";

    public PreferenceHolder(Context appContext){
	    this.appContext = appContext;
	    refresh();
    }

	// Re-reads the stored preferences.
	public void refresh() {
	    // Every key lives in this single file opened in private mode; calling refresh again
	    // replaces both the preferences object and the editor.
	    preferences = appContext.getSharedPreferences("PDMSMessage XMl Pref", Context.MODE_PRIVATE);
	    editor = preferences.edit();
	}

	public void setFirebaseTimeStamp(long value){
		editor.putLong(firebaseTimeStamp, value);
		// commit writes synchronously on the calling thread, so each setter blocks until the value
		// is stored.
		editor.commit();
	}

	public long getFirebaseTimeStamp(){
		return preferences.getLong(firebaseTimeStamp, 0);
	}

	public boolean isFirebaseShown() {
		return preferences.getBoolean(firebaseShown, false);
	}

	public void setLastModifiedTime(long value){
		editor.putLong(lastModifiedTime, value);
		editor.commit();
	}

	public long getLastModifiedTime(){
		return preferences.getLong(lastModifiedTime, 0);
	}

	public void setLastDownloadedMessageTime(long value){
		editor.putLong(lastDownloadedMessageTime, value);
		editor.commit();
	}

	public long getLastDownloadedMessageTime(){
		return preferences.getLong(lastDownloadedMessageTime, 0);
	}

	public void setPdmsMessageShown(boolean value) {
		editor.putBoolean(pdmsMessageShown, value);
		editor.commit();
	}

	public boolean isPdmsMessageShown(){
		return preferences.getBoolean(pdmsMessageShown, false);
	}

    public void setUpdateCheckedTs(long value){
        editor.putLong(updateCheckedTs, value);
        editor.commit();
    }

    public long getUpdateCheckedTs(){
        // UpdateCheck treats 0 here as never checked and starts a check at once.
        return preferences.getLong(updateCheckedTs, 0);
    }

    public boolean isInviteMessageShown() {
        return preferences.getBoolean(inviteMessageShown, false);
    }

    public void setInviteMessageShown(boolean value) {
        editor.putBoolean(inviteMessageShown, value);
        editor.commit();
    }

    public long getAppInviteFirstTime() {
        return preferences.getLong(appInviteFirstTime, 0);
    }

    public void setAppInviteFirstTime(long value) {
        editor.putLong(appInviteFirstTime, value);
        editor.commit();
    }

	
}
