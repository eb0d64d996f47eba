/*
 * Game activity built on AmpersActivity that locks portrait orientation in init, passes each new
 * orientation from a configuration change to the inherited GL view, and on back press clears that
 * view's textures before finishing.
 */
package com.almetra.rugbygame;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.almetra.ampers.AmpersActivity;

public class MainActivity extends AmpersActivity {
	@Override
	public void init() {
		Log.i("TS", "game - MainActivity::init");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		m_glView.setOrientation(newConfig.orientation);
		Log.i("onConfigurationChanged", "rotate");

	};

	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		m_glView.clearTextures();
		MainActivity.this.finish();
	}
}
