/*
 * Launches Main once and closes on its next creation, using a flag file in the app's data
 * directory to tell the two passes apart. The first onCreate writes the file and starts Main for a
 * result; a later onCreate finds the file, deletes it and finishes.
 */
package com.renmelor.RuleTheSky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UriActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// A flag file marks that Main was already launched from here; the second pass clears it and closes
		if( !isStartedFile() )
		{
	    	isStartedFileCreate();
			Intent intent = new Intent(this, Main.class);
			startActivityForResult(intent, 0);
		}
		else
		{
			deleteIsStartedFile();
	    	finish();
		}
		
		Debug.Log("Init finish");
	}
	
	public boolean isStartedFile()
	{
		// Same fixed path as isStartedFileCreate and deleteIsStartedFile; all three must stay in
		// step for the two-pass check to work.
		File f = new File("/data/data/com.renmelor.RuleTheSky/uricheck.dat");
		return f.exists();
	}
	
	private static void isStartedFileCreate()
    {
    	try
    	{
	    	File outfile = new File("/data/data/com.renmelor.RuleTheSky/uricheck.dat");
			String content = " ";
			FileOutputStream fos = new FileOutputStream( outfile );
			// The file holds a single space; only its existence is ever checked.
			fos.write(content.getBytes());
			fos.close();
			Debug.Log("newStartFlagFileIsExist => created");
    	}
    	catch(IOException e)
    	{
    		// Main is still started after a failed write, but without the flag the next creation
    		// launches Main again instead of finishing.
    		Debug.Log("newStartFlagFileIsExist => fail created");
    	}
    }
    
    private static void deleteIsStartedFile()
    {
    	File f = new File("/data/data/com.renmelor.RuleTheSky/uricheck.dat");
    	if( f.exists() )
		{
    		if( f.isFile() )
    			f.delete();
    		else
    			Debug.Log("Not File : " + "/data/data/com.renmelor.RuleTheSky/uricheck.dat");
		}
		else
		{
			Debug.Log("Not Exist File : " + "/data/data/com.renmelor.RuleTheSky/uricheck.dat");
		}
    }
}
