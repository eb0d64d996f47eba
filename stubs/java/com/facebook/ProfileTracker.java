/* Stand-in for the Facebook Android SDK, a sign-in and sharing service not to be had here: nobody is signed in. */
package com.facebook;

public abstract class ProfileTracker {
}
