/* Stand-in for the Facebook Android SDK, a sign-in and sharing service not to be had here: nobody is signed in. */
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public Set<String> getPermissions() {
		return Collections.emptySet();
	}
}
