/* Stand-in for SocialAuth for Android, a sign-in and sharing service not to be had here: nobody is signed in. */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the provider it was asked to sign in to and the status it was asked to post; the sign-in
 * completes only when a test answers for the user through signIn().
 */
public class SocialAuthAdapter {
	public enum Provider {
		TWITTER
	}

	/** The adapter made last, as a test finds it. */
	public static SocialAuthAdapter last;

	private final DialogListener listener;
	private Provider provider;
	private String status;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
		last = this;
	}

	public void authorize(Context context, Provider provider) {
		this.provider = provider;
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
		status = message;
	}

	public Provider getProvider() {
		return provider;
	}

	public String getStatus() {
		return status;
	}

	public void signIn() {
		listener.onComplete(new Bundle());
	}
}
