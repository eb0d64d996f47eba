/* Stand-in for the Facebook Android SDK, a sign-in and sharing service not to be had here: nobody is signed in. */
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Nothing here ever signs in, so a registered callback is never answered.
 */
public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
	}
}
