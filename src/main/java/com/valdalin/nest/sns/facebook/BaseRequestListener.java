/*
 * Gives Facebook request listeners shared handling of the SDK's four error callbacks. Each logs
 * the message through NestDebug and prints the stack trace, and none tells the code that started
 * the request. Subclasses only implement onComplete, and the state argument is ignored.
 */
package com.valdalin.nest.sns.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.valdalin.nest.utility.NestDebug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	
    public void onFacebookError(FacebookError e, final Object state) {
    	NestDebug.Log("Facebook:"+e.getMessage());
        e.printStackTrace();
    }

    public void onFileNotFoundException(FileNotFoundException e,
                                        final Object state) {
    	NestDebug.Log("Facebook:"+e.getMessage());
        e.printStackTrace();
    }

    public void onIOException(IOException e, final Object state) {
    	NestDebug.Log("Facebook:"+e.getMessage());
        e.printStackTrace();
    }

    public void onMalformedURLException(MalformedURLException e,
                                        final Object state) {
    	NestDebug.Log("Facebook:"+e.getMessage());
        e.printStackTrace();
    }
    

}
