/*
 * Keeps one process-wide UserDetails in a static field, mirrored to a private JSON file read and
 * written with Gson. onCreate stores the application context first, because every file read, write
 * and delete goes through it, and then loads the saved object. getUserDetails reads the file
 * lazily, only while the field is null. storeUserDetails updates the field before writing, and
 * deleteUserDetails clears it only when the file was actually removed.
 */
package com.altefen.android.icliclavorosmart;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.altefen.android.icliclavorosmart.model.UserDetails;
import com.altefen.android.icliclavorosmart.utils.FileUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IClicLavoroApplication extends Application {

	private static final String TAG = "icliclavoro IClicLavoroApplication";
	
	//Nome del file in cui vengono memorizzati i dati utente
	private static final String FILE_NAME_USER_DETAILS = "userDetails.json";

	private static Context context;
	private static UserDetails userDetails;


	public void onCreate() {
		super.onCreate();
		
		//Initializing context
		context = getApplicationContext();

		//Initializing user details
		userDetails = getUserDetails();
		
 	}
	
	public static Context getAppContext() {
		return context;
	}
	
	/**
	 * Elimina userDetails dalla cache
	 */
	public static boolean deleteUserDetails() {
		boolean res = false;

		if (context == null) {
			return false;
		}

		// deleteFile returns false when no file by this name exists, and in that case the
		// in-memory copy is kept.
		res = context.deleteFile(FILE_NAME_USER_DETAILS);

		if (res) {
			userDetails = null;
		}

		return res;
	}
	
	/**
	 * Restituisce userDetails, caricandolo dal file se non ancora in memoria
	 */
	public static UserDetails getUserDetails() {
		if (userDetails == null) {

			try { 
				
				String serializedObject = FileUtils.getSerializedJsonFromFile(context, FILE_NAME_USER_DETAILS);
										
				Gson gson = new Gson();
				userDetails = gson.fromJson(serializedObject,
						UserDetails.class);

			} catch (Exception ex) {			
				// A read or parse failure is only printed, so the field stays null and the next
				// call tries the file again.
				ex.printStackTrace();				
			}
		}
		return userDetails;
	}
	
	
	/**
	 * Memorizza userDetails nella variabile globale userDetails e nel file
	 * 
	 * @param _userDetails
	 */
	public static void storeUserDetails(UserDetails _userDetails) {

		if (_userDetails == null) {			
			return;
		}
		
		// The field is set before writing, so callers get the new value even if the write below
		// fails.
		userDetails = _userDetails;

		FileOutputStream outputStream = null;
		
		Gson gson = new Gson();
		try {		
			
			String serializedObject = gson.toJson(_userDetails);
			// MODE_PRIVATE replaces any earlier file content instead of appending to it.
			outputStream = getAppContext().openFileOutput(FILE_NAME_USER_DETAILS,
					Context.MODE_PRIVATE);
			
			// getBytes encodes with the platform default charset.
			outputStream.write(serializedObject.getBytes());
			
		} catch (FileNotFoundException fnfE) {
			Log.d(TAG, "FileNotFoundException: " + fnfE);
		} catch (IOException ioE) {
			Log.d(TAG, "IOException: " + ioE);
		} finally {
			FileUtils.closeOutputStreamSilently(outputStream);
		}
	}
}
