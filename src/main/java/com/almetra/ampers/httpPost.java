package com.almetra.ampers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class httpPost  {
	 
    
    private AmpersGLView view;
    
   
    
    public httpPost(AmpersActivity context, AmpersGLView view)  {
        this.view = view;
    }
    
    /**
     * The payload holds two NUL-terminated strings, the URL then the body.
     */
    public void postData(byte[] data) throws UnsupportedEncodingException  {
        ByteBuffer b = ByteBuffer.wrap(data);
        String url = readCStr(b);
        String body = readCStr(b);
        postCallback(post(url, body, "application/x-www-form-urlencoded", null));
    }
    
    /**
     * Reads the UTF-8 bytes up to the next NUL and moves the buffer past it.
     */
    private String readCStr(ByteBuffer b) throws UnsupportedEncodingException {
        int start = b.position();
        while (b.get() != 0) {
        }
        return new String(b.array(), start, b.position() - start - 1, "UTF-8");
    }
    
    /**
     * Returns the response body, or an empty string on an error status or an I/O failure.
     */
    private String post(String url, String body, String contentType, String soapAction) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            if (soapAction != null) {
                connection.setRequestProperty("SOAPAction", soapAction);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() >= 400) {
                Log.e("Post to " + url + " failed with status " + connection.getResponseCode());
                return "";
            }
            InputStream in = connection.getInputStream();
            byte[] response = view.getDatabankHelper().dataFromInputStream(in);
            in.close();
            return new String(response, "UTF-8");
        } catch (IOException e) {
            Log.e("Post to " + url + " failed", e);
            return "";
        }
    }
    

    /**
     * Runs on the view through addRunnable. The buffer is one byte longer than the response's
     * bytes, so "ok" is sent as three bytes ending in zero; an empty response is sent as null.
     */
    private void postCallback(final String response)
	{
    	view.addRunnable(new Runnable() {
			@Override
			public void run() {
				if (response.length() > 0) {
					byte[] bytes = response.getBytes();
					ByteBuffer b = ByteBuffer.allocate(bytes.length+1);
					b.order(ByteOrder.LITTLE_ENDIAN);
					b.put(bytes);
					view.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), GameEvents.NativeUIOpCode.NUIOC_POST.ordinal(), b.array());
				} else {
					view.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), GameEvents.NativeUIOpCode.NUIOC_POST.ordinal(), null);
				}

			}
		});
	}

    /**
     * The payload holds three NUL-terminated strings: the URL, the SOAP action and the envelope.
     */
    public void postSoap(byte[] data) throws IllegalStateException, IOException {
        ByteBuffer b = ByteBuffer.wrap(data);
        String url = readCStr(b);
        String action = readCStr(b);
        String envelope = readCStr(b);
        postCallback(post(url, envelope, "text/xml; charset=utf-8", action));
    }

}
