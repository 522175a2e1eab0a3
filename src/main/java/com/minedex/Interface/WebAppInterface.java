package com.minedex.Interface;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.JavascriptInterface;

public class WebAppInterface 
{    

	Context mContext;  
	Handler mHandler;
    
	/** Instantiate the interface and set the context */
    public WebAppInterface(Context c, Handler handler) 
    {  
    	mContext = c; 
        mHandler = handler;
	}

    /** Decodes the Base64 data after the 22-character prefix and hands it to the handler */
    @JavascriptInterface
    public void showToast(String toast) 
    {
    	// Input shorter than 22 characters throws StringIndexOutOfBoundsException, and malformed
    	// Base64 throws IllegalArgumentException; neither is caught here.
    	byte[] b=Base64.decode(toast.substring(22), Base64.DEFAULT);   	
    	Message msg = new Message();
    	// The receiving handler must check what == 1 and read the bytes under the key "content".
    	msg.what=1;
    	Bundle data=new Bundle();
    	data.putByteArray("content", b);
    	msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
