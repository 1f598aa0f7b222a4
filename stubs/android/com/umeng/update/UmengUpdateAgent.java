/*
 * Stand-in for the Umeng update-check SDK (com.umeng.update.UmengUpdateAgent), which no package
 * registry serves. The app calls update(Context) at start-up to ask Umeng's service for a newer
 * version; here there is no such service, so the call only logs that no update check is made.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.i(TAG, "No update service is available here; update check skipped.");
	}
}
