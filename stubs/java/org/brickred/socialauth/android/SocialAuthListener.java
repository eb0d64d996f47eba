/* Stand-in for SocialAuth for Android, a sign-in and sharing service not to be had here: nobody is signed in. */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
