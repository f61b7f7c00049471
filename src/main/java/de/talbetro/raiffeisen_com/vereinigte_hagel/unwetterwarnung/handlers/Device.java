/*
 * Gives access to the device's secure id and caches map image bytes in the app's cache directory,
 * one file per postal code. saveMapImage writes the file, hasMapImage checks that it exists, and
 * getMapImage reads it back. Since the file name is built only from getPLZ, two locations with the
 * same postal code share one file.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers;

import android.content.Context;
import android.provider.Settings;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Device {

	private Context ctx;
	
	public Device(Context context){
		this.ctx = context;
	}

	/**
	 * Returns the ANDROID_ID value from the secure system settings.
	 */
	public String getDeviceSecureID(){
		return Settings.Secure.getString(ctx.getContentResolver(),
		        Settings.Secure.ANDROID_ID); 
	}

	public void saveMapImage(byte[] aImage, PLZLocation oPLZLocation){
		// Writing to the same name overwrites any earlier image for this postal code.
		File mapImage = new File(ctx.getCacheDir() + "/GMAPIMG_" + oPLZLocation.getPLZ() + ".png");
		
		try (FileOutputStream fileout = new FileOutputStream(mapImage.getPath())) {
	        fileout.write(aImage);
	        fileout.flush();
		} catch (IOException e) {
			// A write error is only printed, so the caller gets no signal, and a partly written
			// file may remain.
			e.printStackTrace();
		}
	}
	
	public boolean hasMapImage(PLZLocation oPLZLocation){
		File file = new File(ctx.getCacheDir() + "/GMAPIMG_" + oPLZLocation.getPLZ() + ".png");
		return file.exists();
	}

	/**
	 * Returns null when the file is missing or cannot be read, and the bytes otherwise.
	 */
	public byte[] getMapImage(PLZLocation oPLZLocation){
		byte[] buffer = null;
		File file = new File(ctx.getCacheDir() + "/GMAPIMG_" + oPLZLocation.getPLZ() + ".png");
		
		try (InputStream is = new FileInputStream(file)) {
			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			
			int nRead;
			byte[] data = new byte[8192];
			
			// Reads in 8192-byte chunks until read returns -1 at the end of the file.
			while ((nRead = is.read(data, 0, data.length)) != -1) {
			  byteBuffer.write(data, 0, nRead);
			}

			buffer = byteBuffer.toByteArray();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
