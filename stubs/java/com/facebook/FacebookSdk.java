/* Stand-in for the Facebook Android SDK, a sign-in and sharing service not to be had here: nobody is signed in. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
