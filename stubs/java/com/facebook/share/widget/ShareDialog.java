/* Stand-in for the Facebook Android SDK, a sign-in and sharing service not to be had here: nobody is signed in. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Keeps the content it was asked to show; it reports back only when a test answers for the user
 * through share().
 */
public class ShareDialog {
	/** The dialog made last, as a test finds it. */
	public static ShareDialog last;

	private FacebookCallback<Sharer.Result> callback;
	private ShareLinkContent shown;

	public ShareDialog(Activity activity) {
		last = this;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		shown = content;
	}

	public ShareLinkContent getShownContent() {
		return shown;
	}

	public void share(String postId) {
		callback.onSuccess(new Sharer.Result(postId));
	}
}
