/*
 * Copies bundled assets into a directory on external storage and counts or clears that copy, with
 * paths relative to a base path taken from Main. Init must run first: it calls the native
 * callback, keeps the Main reference used for asset access, and stores the base path minus its
 * last character for GetDocumentDirectory. Every walk treats a name containing a dot as a file and
 * any other name as a directory to recurse into, and CopyDir, TruncateDocumentDirectory and both
 * size counters rely on that rule.
 */
package com.renmelor.RuleTheSky;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Updater extends Activity {
	
	public Main		_main;
	private String 	_sdcardPath;
	
	public void Init(Main mainActivity)
	{
		nativeUpdaterCallback();
		
		_main = mainActivity;
		// Drops the final character of Main's path, so "/sdcard/game/" becomes "/sdcard/game"; the
		// other methods still join names onto the untrimmed path.
		_sdcardPath = _main._sdcardPath.substring(0, _main._sdcardPath.length() -1);
		Debug.Log("Updater : Updater Init start");
		Debug.Log("Updater SDCardPath : " + _sdcardPath);
	}
	
	public String GetDocumentDirectory()							
	{
		return _sdcardPath;
	}
	
	public boolean CopyFileFromResourceToDocument(String filename, String srcDir, String destDir )
	{ 
		String srcFile;
		if( srcDir.length() == 0 )
			srcFile = filename;
		else
			srcFile = srcDir + "/" + filename;
		
		// An empty destDir targets base path plus filename; otherwise the target is base path plus
		// destDir/filename, so filename "a.txt" with srcDir and destDir both "data" copies asset
		// data/a.txt to <base>data/a.txt.
		return CopyDir(srcFile, destDir.length() == 0 ? _main._sdcardPath + filename : _main._sdcardPath + destDir + "/" + filename);
	}
	
	public void TruncateDocumentDirectory(String dir)
	{	
		String nowDir = _main._sdcardPath + dir;
		
		Debug.Log("TruncateDocumentDirectory : " + nowDir);
		
		File f = new File( nowDir );
		if( f.isDirectory() && f.exists() )
		{
			String[] fileList = f.list();
			if ( fileList != null )
			{
				for( int i=0;i<fileList.length;i++ )
				{
					// Names without a dot are treated as subdirectories
					if( fileList[i].indexOf(".") > -1 )
					{
						DeleteFile(nowDir + "/" + fileList[i]);
					}
					else
					{
						if( dir.length() != 0 )
						{
							TruncateDocumentDirectory(dir + "/" + fileList[i]);
						}
						else
						{
							TruncateDocumentDirectory(fileList[i]);
						}
					}
				}
			}
			// Runs after the loop because deleting a directory only succeeds once its files and
			// subdirectories are gone.
			f.delete();
		}
		else if( f.isFile() && f.exists() )
		{
			f.delete();
		}
	}
	
	public String[] CopyFileListUp(String srcDir )
	{
		// Stays empty if listing the assets throws, so callers always get a non-null array from
		// this path.
		String[] strList = {};
		
		try 
		{
			strList = _main.getAssets().list(srcDir);
		} 
		catch (IOException e)
		{
			Debug.Log("Exception : CopyFileListUp");
			e.printStackTrace();
		}
		
		return strList;
	}
	
	public int GetSizeOfSrcDirectory(String srcDir)
	{
		int count = 0; 
		 
		try {
			String[] fileList = _main.getAssets().list(srcDir);

			if( fileList != null )
			{
				for( int i=0;i<fileList.length;i++ )
				{
					if( fileList[i].indexOf(".") > -1 )
					{
						// Only files are counted, so a tree holding a.txt and sub/b.png gives 2.
						count++;
					}
					else
					{
						if( srcDir.length() != 0 )
						{
							count += GetSizeOfSrcDirectory(srcDir + "/" + fileList[i]);
						}
						else
						{
							count += GetSizeOfSrcDirectory(fileList[i]);
						}
					}
				}
			}
			
			Debug.Log("Directory : " + srcDir + ", Size : Count : " + count );

			return count;
		} 
		catch (IOException e) 
		{
			Debug.Log("GetSizeOfSrcDirectory Exception : ");
			Debug.Log(e.getMessage());
			
			return 0;
		}
	}
	
	public int GetSizeOfDestDirectory(String destDir)
	{
		String nowDir = _main._sdcardPath + destDir;
		
		int count = 0;
		File f = new File( nowDir );
		// A missing path or a plain file counts as 0.
		if( f.isDirectory() && f.exists() )
		{
			String[] fileList = f.list();
			if ( fileList != null )
			{
				for( int i=0;i<fileList.length;i++ )
				{
					if( fileList[i].indexOf(".") > -1 )
					{
						count++;
					}
					else
					{
						if( destDir.length() != 0 )
						{
							count += GetSizeOfDestDirectory(destDir + "/" + fileList[i]);
						}
						else
						{
							count += GetSizeOfDestDirectory(fileList[i]);
						}
					}
				}
			}
		}
		else
		{
			Debug.Log("Not Directory or Not Exist!");
		}
		
		Debug.Log("Directory : " + destDir + ", Size : Count : " + count );
		
		return count;
	}
	
	private boolean CopyDir(String srcDir, String destDir)
	{ 
		boolean copied = true;
		try  
		{ 
			FileOutputStream fos;
			InputStream is;
			// A name without a dot is a directory: it is created on disk, and each child asset is
			// copied recursively, with results ANDed so one failed child makes the whole call
			// return false.
			if(srcDir.indexOf(".") <= -1 )
			{
				File outfile = new File(destDir); 
				if (!outfile.exists()) {
					outfile.mkdirs();
				}
				
				String[] children = _main.getAssets().list(srcDir);
				for(int i=0;i<children.length;i++)
				{
					String newSrcDir;
					if( srcDir.length() == 0 )
						newSrcDir = children[i];
					else
						newSrcDir = srcDir + "/" + children[i];
					
					copied &= CopyDir(newSrcDir, destDir.length() == 0 ? destDir : destDir + "/" + children[i]);
				}
			}
			else
			{
				is = _main.getAssets().open(srcDir);  
				byte[] buffer = new byte[1024 * 64];
				File outfile = new File(destDir);
				if ( outfile.exists() )
				{
					// An existing target is removed before the new stream is opened over it.
					DeleteFile(destDir);
				}
				fos = new FileOutputStream( outfile );  
				// A read may return only part of the file, so it is read until its end.
				for(int read; (read = is.read(buffer)) != -1; )
					fos.write(buffer, 0, read);
				is.close();  
				fos.close();  
			}
			
			return copied;
		} 
		catch (IOException e)
		{ 
			e.printStackTrace();
			Debug.Log(e.getLocalizedMessage());
		} 

		return false;
	}
	
	private void DeleteFile(String filename)
	{
		File f = new File( filename );
		if( f.exists() )
		{
			if( f.isFile() )
				f.delete();
			else
				Debug.Log("Not File : " + filename);
		}
		else
		{
			Debug.Log("Not Exist File : " + filename);
		}
	}
	
	/**
	 * Implemented in native code and called at the start of Init.
	 */
	private native void nativeUpdaterCallback();
}
