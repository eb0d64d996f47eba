/*
 * Stores named byte blobs as files in the app's private "databank" directory. It also loads assets
 * and streams into byte arrays. A write goes first to a ".new" file next to the slot, which then
 * replaces the slot. Failures are logged. Reads report them as null, asset loads as an empty
 * array, and writes report nothing to the caller.
 */
package com.almetra.ampers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Contains all utilities for reading/writing data.
 *
 */
public class Databank {	
	public Databank(AmpersActivity context) {
		this.context = context;
	}
	
	private AmpersActivity context;
	
	public File getDatabankFile(String name) {
		File dir = context.getDir("databank", Context.MODE_PRIVATE);
		return new File(dir.getAbsolutePath() + File.separatorChar + name);
	}
	
	public byte[] databankRead(String name) {
		FileInputStream fis = null;
		
		try {
			File f = getDatabankFile(name);
			if (!f.exists()) {
				Log.e("File doesn't exist.");
				return null;
			}
			
			// The array is sized from the file's length at the time of the check, cast to int.
			byte[] data = new byte[(int)f.length()];
			
			fis = new FileInputStream(f);
			fis.read(data);
			
			return data;
			
		} catch (Exception ex) {
			Log.e("Error loading databank:", ex);
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
					Log.e("Error closing databank:", ex);
					// A return in finally replaces the one from try, so a failed close yields null
					// even after a full read.
					return null;
				}
			}		
		}	
	}
	
	public byte[] dataFromFile(Context c, String file) {
		try {
			InputStream in = c.getResources().getAssets().open(file);
			byte[] data = dataFromInputStream(in);
			in.close();
			return data;
		} catch (Exception ex) {
			Log.e("Error loading data from " + file, ex);
			// A missing or unreadable asset gives an empty array, not null as databankRead does.
			return new byte[0];
		}
	}
	
	public byte[] dataFromInputStream(InputStream inputStream) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1. An exception part way through
			// discards what was read and returns an empty array.
			while ((read = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}
	
	public void databankWrite(String filename, byte[] data) {		
		Log.e("Writing to databank slot: " + filename + " data length:" + data.length);
		FileOutputStream fos = null;		
		
		try {
			Log.d("Getting databank file...");
			File f = getDatabankFile(filename);
			// The data goes to a file beside the slot first, so a failed write keeps the old slot.
			File written = new File(f.getPath() + ".new");
			
			Log.d("Opening output stream...");
			try {
				fos = new FileOutputStream(written);
			} catch (Throwable err) {
				Log.e("Graaaaaah!");
			}
			
			Log.d("Writing data...");
			fos.write(data);
			
			Log.d("Checking for existing file...");
			// An existing slot is deleted only once the new data is written, and the written file
			// then takes its name.
			if (f.exists()) {
				Log.d("Exists; deleting...");
				f.delete();
				Log.d("Deleted.");
			} else {
				Log.d("Didn't exist.");
			}
			written.renameTo(f);
			
			Log.d("Done.");
		} catch (Throwable ex) {
			Log.e("Error writing to databank.");
			Log.e("Error writing to databank:", ex);
		} finally {
			if (fos != null) {
				try {
					Log.d("Trying to close databank file...");
					fos.close();
					Log.d("Done.");
				} catch (Exception ex) {
					Log.e("Error closing written databank:", ex);
				}					
			}
		}
		
		Log.d("Returning to JNI.");
	}	
}
