package com.almetra.ampers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class httpPost  {
	 
    
    private AmpersGLView view;
    
   
    
    public httpPost(AmpersActivity context, AmpersGLView view)  {
        this.view = view;
    }
    
    public void postData(byte[] data) throws UnsupportedEncodingException  {
        


    }
    

    /**
     * Runs on the view through addRunnable. The buffer is one byte longer than the character
     * count, so "ok" is sent as three bytes ending in zero; an empty response is sent as null.
     */
    private void postCallback(final String res)
	{
    	final String response = res;
    	view.addRunnable(new Runnable() {
			@Override
			public void run() {
				if (response.length() > 0) {
					ByteBuffer b = ByteBuffer.allocate(response.length()+1);
					b.order(ByteOrder.LITTLE_ENDIAN);
					b.put(response.getBytes());
					view.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), GameEvents.NativeUIOpCode.NUIOC_POST.ordinal(), b.array());
				} else {
					view.jniNativeEvent(GameEvents.GameEventCode.GEC_NATIVE_UI.ordinal(), GameEvents.NativeUIOpCode.NUIOC_POST.ordinal(), null);
				}

			}
		});
	}

    public void postSoap(byte[] data) throws IllegalStateException, IOException {
        
    	
        
    }

}
