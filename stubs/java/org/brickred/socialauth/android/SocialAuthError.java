/* Stand-in for SocialAuth for Android, a sign-in and sharing service not to be had here: nobody is signed in. */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
}
