/* Stand-in for SocialAuth for Android, a sign-in and sharing service not to be had here: nobody is signed in. */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
