/* Stand-in for the Facebook Android SDK, a sign-in and sharing service not to be had here: nobody is signed in. */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi {
	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
		callback.onError(new FacebookException("Not signed in"));
	}
}
