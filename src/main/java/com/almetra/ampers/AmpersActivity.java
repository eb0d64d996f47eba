package com.almetra.ampers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The engine's activity: it loads the native half, shows the GL view and hands the view its
 * lifecycle. A game's activity extends it and overrides init().
 */
public class AmpersActivity extends Activity {
	static {
		System.loadLibrary("ampers");
	}

	protected AmpersGLView m_glView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_glView = new AmpersGLView(this, 0);
		setContentView(m_glView);
	}

	/**
	 * Called by the view on the GL thread once the engine has run its first init.
	 */
	public void init() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_glView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_glView.onPause();
	}

	@Override
	protected void onDestroy() {
		m_glView.shutdown();
		super.onDestroy();
	}

	/**
	 * Request code 2 is a picture from the gallery and 1 a photo from the camera, as NativeUIHelper
	 * asks for them. The picture's bytes go to the engine on the GL thread under the op code that
	 * asked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			final byte[] image;
			final int opCode;
			if (requestCode == 2) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				image = m_glView.getDatabankHelper().dataFromInputStream(in);
				in.close();
				opCode = GameEvents.NativeUIOpCode.NUIOC_SHOW_IMAGE_PICKER.ordinal();
			} else if (requestCode == 1) {
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				image = out.toByteArray();
				opCode = GameEvents.NativeUIOpCode.NUIOC_SHOW_IMAGE_PICKER_CAMERA.ordinal();
			} else {
				return;
			}
			m_glView.addRunnable(new Runnable() {
				public void run() {
					m_glView.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), opCode, image);
				}
			});
		} catch (IOException e) {
			Log.e("Unable to read the picked image", e);
		}
	}
}
