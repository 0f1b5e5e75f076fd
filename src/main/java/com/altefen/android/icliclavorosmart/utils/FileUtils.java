package com.altefen.android.icliclavorosmart.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for files in the app's private storage and for JSON stored in files.
 */
public class FileUtils {
	
	public static final String TAG = "ClicLavoro FileUtils";
	
	/**
	 * The name refers to a file in the app's private files directory. Returns false on null
	 * arguments or when Context.deleteFile removes nothing.
	 */
	public static boolean deleteFile(Context context, String fileNamePath)
	{		
		if(context == null || fileNamePath == null)
			return false;
		else
			return context.deleteFile(fileNamePath);
	}
	
	public static boolean isFileSaved(Context context, String fileName)
	{
		//var for output value
		boolean result = false;
		
		if(fileName == null || context == null)
		{
			return result;
		}
		else
		{
			try
			{
				// Existence is tested by opening the file, which is closed again;
				// FileNotFoundException means it is absent.
				context.openFileInput(fileName).close();
				result = true;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			return result;
		}		
	}
	
	/**
	 * Returns the last-modified time in milliseconds of the file with exactly this name in the
	 * files directory, or 0 when none matches.
	 */
	public static long getFileLastModifiedDate(Context ctx, String fileName)
	{
		File dir = new File(ctx.getFilesDir().toString());
		File[] listFile = dir.listFiles();
		
		for(File f : listFile)
		{
			if(f.getName().equals(fileName))
			{
				Log.d(TAG, "File trovato last modified: "+f.lastModified());
				return f.lastModified();	
			}
		}
		
		Log.d(TAG, "File non trovato last modified: 0");		
		return 0;
	}
	
	public static void deleteRecursive(String fileNamePath) 
	{
		File _fileNamePath = new File(fileNamePath);
		deleteRecursive(_fileNamePath);
	}
	
	/**
	 * Deletes the plain files directly inside a directory, then the directory itself. A
	 * non-directory argument is left untouched.
	 */
	public static void deleteRecursive(File fileNamePath) 
	{
		Log.i(TAG, "DELETEPREVIOUS TOP" + fileNamePath.getPath());
	
		if (fileNamePath.isDirectory()) 
		{
			String[] children = fileNamePath.list();
			
			// only plain files are deleted, subdirectories are skipped
			for (int i = 0; i < children.length; i++) 
			{
				File temp = new File(fileNamePath, children[i]);
		
				if (!temp.isDirectory()) 
				{
					Log.i(TAG, "Delete file " + temp.getPath());		
					if(!temp.delete())
					{
						Log.i(TAG, "DELETE FAIL");
			
					}
				}
			}
	
			// File.delete fails on a directory that still holds subdirectories, which the loop
			// above skipped.
			fileNamePath.delete();
		}
	}
	
	/**
	 * Same file removal as deleteRecursive, but the directory itself is kept. A null path or a
	 * non-directory does nothing.
	 */
	public static void cleanRecursive(String fileNamePath) 
	{
		if(fileNamePath != null)
		{
			File _fileNamePath = new File(fileNamePath);					
			if (_fileNamePath.isDirectory()) 
			{
				String[] children = _fileNamePath.list();				
				for (int i = 0; i < children.length; i++) 
				{
					File temp = new File(fileNamePath, children[i]);
			
					if (!temp.isDirectory()) 
					{
						Log.i(TAG, "Delete file " + temp.getPath());					
						if(!temp.delete())
						{
							Log.i(TAG, "DELETE FAIL");				
						}
					}
				}							
			}
		}
	}	
	
	
	
	/**
	*
	*	Merges two JSONObject: result is written back to the given file
	*
	*	@param String filePath: path of the file 
	*	@param JSONObject jsonObjIn: JSONObject to merge with json on file
	*	@return boolean value: "true" if merge and storage are suceeded, "false" otherwise
	*
	*/
	public static boolean mergeJsonsOnFile( String filePath, JSONObject jsonObjIn )
	{
		//var for output value
		boolean result= false;

		//check syntax
		if( filePath == null ) return result;

		//read json on file
		JSONObject jsonObjOnFile= parseJsonFromFile(filePath);
		
		//init merged json object
		JSONObject jsonObjOut= new JSONObject();		

		//merging objects here
		try {
			// The file's keys are copied after the input's, so file values win on duplicate keys.
			// For example, input {"a":1,"b":2} with file {"a":9} gives {"a":9,"b":2}. A missing or
			// unparsable file leaves only the input.
			Iterator<?> keysIterator;
			String key;

			//copy content of input json
			keysIterator= jsonObjIn.keys();
			while( keysIterator.hasNext() ) {
				key= (String)keysIterator.next();
				jsonObjOut.put( key, jsonObjIn.get(key) );
			}

			//add content of json from file if present
			if( jsonObjOnFile != null ) {
				keysIterator= jsonObjOnFile.keys();
				while( keysIterator.hasNext() ) {
					key= (String)keysIterator.next();
					jsonObjOut.put( key, jsonObjOnFile.get(key) );
				}
			}			
			
		} catch (JSONException jsonEx) {
			Log.d(TAG, "JSONException: "+jsonEx.getMessage());
		}

		//write merged json on  file
		try {
			Log.d(TAG, "merged json: "+jsonObjOut.toString());
			// FileWriter replaces the file's content. result becomes true only after write and
			// close both succeed.
			FileWriter fileWriter= new FileWriter(filePath);
			fileWriter.write( jsonObjOut.toString() );
			fileWriter.close();
			result= true;
		} catch (IOException e) {
			Log.d(TAG, "IOException: "+e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Rename failures are only logged; the caller gets no result.
	 */
	public static void moveFile(String inputPath, String outputPath) 
	{

		File file = new File(inputPath);
		File newFile = new File(outputPath);
		
		// Move file to new location
		if (file.renameTo(newFile))
		{	
			Log.i(TAG, "moving " + inputPath + " to " + outputPath);
		}
		else	
		{	
			Log.e(TAG, "error moving " + inputPath + " to " + outputPath);
		}
	}

	/**
	 * Returns null when the file cannot be opened. Otherwise the caller must close the reader.
	 */
	public static FileReader openFile(String filePath)
	{
		FileReader result= null;
		
		try {
			result= new FileReader(filePath);
		} catch (FileNotFoundException ex) {
			Log.d(TAG, "openFile - FileNotFoundException: "+ex.getMessage());
		} 
		
		return result;
	}
	
	
	/**
	*
	*	reads json from a private file and returns its content
	*
	*	@return String: serialized json object
	*
	*/
	public static String getSerializedJsonFromFile( Context ctx, String fileName )
	{
		//var for output value
		String result= null;
		
		//check syntax
		if( fileName == null || ctx == null ) return result;
		
		//open file
		FileInputStream inputFileStream= null;
		try {
			inputFileStream= ctx.openFileInput(fileName);
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
			return result;
		}

		StringBuffer jsonStrBuffer= new StringBuffer("");
		int c;
		try {
			// The file is read as UTF-8, the encoding it is written in, one char at a time.
			InputStreamReader reader= new InputStreamReader(inputFileStream, "UTF-8");
			while( (c=reader.read()) !=-1 ) {
				jsonStrBuffer.append((char)c);
			}
			reader.close();
		} catch (IOException ex) {
			Log.d(TAG, "IOException: "+ex.getMessage());
		}
		// On an IOException the content read so far is returned. A missing file returns null
		// instead.
		result= jsonStrBuffer.toString();
		return result;
	}
	
	
	/**
	*
	*	reads json from file and returns the json object
	*
	*	@return JSONObject: json object
	*
	*/
	public static JSONObject parseJsonFromFile( String filePath )
	{
		//var for output value
		JSONObject result= null;
		
		//check syntax
		if( filePath == null ) return result;
		
		//open file
		FileReader fileReader= openFile(filePath);
		if( fileReader == null ) return result;
		
		// currLine starts as "" so the first pass appends nothing and the loop runs until readLine
		// returns null.
		String jsonString= "";
		String currLine= "";
		try {
			BufferedReader bReader= new BufferedReader(fileReader);

			//read line-by-line
			while( currLine != null ){ 
				// readLine drops line breaks, so lines are joined with nothing between them. For
				// example, lines {"a": and 1} become {"a":1}.
				jsonString= jsonString+currLine;
				currLine= bReader.readLine(); 
			}
			fileReader.close();
			Log.d(TAG, "parseJsonFromFile jsonString on file: "+jsonString);
		} catch (IOException ex) {
			Log.d(TAG, "IOException: "+ex.getMessage());
		}			
		
		//json unmarshaller
		try {
			// Empty or invalid content throws JSONException here, and null is returned.
			result= new JSONObject(jsonString);
		} catch (JSONException ex) {
			Log.d(TAG, "JSONException: "+ex.getMessage());
		}
		return result;
	}
	
	
	/**
	*
	*	reads json object from a file stream
	*
	*	@param FileInputStream inputStream: sourch file stream
	*	@return JSONObject: json object
	*
	*/
	public static JSONObject parseJsonFromFile( FileInputStream inputStream )
	{
		//var for output value
		JSONObject result= null;
		
		//check syntax
		if( inputStream == null ) return result;
		
		StringBuffer jsonStrBuffer= new StringBuffer("");
		int c;
		try {
			// Read as UTF-8 chars, so a character written as several bytes comes back whole.
			InputStreamReader reader= new InputStreamReader(inputStream, "UTF-8");
			while( (c=reader.read()) !=-1 ) {
				jsonStrBuffer.append((char)c);
			}
		} catch (IOException ex) {
			Log.d(TAG, "IOException: "+ex.getMessage());
		}
		
		//json unmarshaller
		try {
			// An empty stream or invalid content gives null. On an IOException, whatever was read
			// before it is parsed.
			result= new JSONObject(jsonStrBuffer.toString());
		} catch (JSONException ex) {
			Log.d(TAG, "JSONException: "+ex.getMessage());
		}
		return result;
	}
	
	/**
	*
	*	reads json array from a file stream
	*
	*	@param FileInputStream inputStream: sourch file stream
	*	@return JSONArray: json array
	*
	*/
	public static JSONArray parseJSONArrayFromFile(FileInputStream inputStream )
	{
		//var for output value
		JSONArray result= null;
		
		//check syntax
		if( inputStream == null ) return result;
		
		StringBuffer jsonStrBuffer= new StringBuffer("");
		int c;
		try {
			// Read as UTF-8 chars, so a character written as several bytes comes back whole.
			InputStreamReader reader= new InputStreamReader(inputStream, "UTF-8");
			while( (c=reader.read()) !=-1 ) {
				jsonStrBuffer.append((char)c);
			}
		} catch (IOException ex) {
			Log.d(TAG, "IOException: "+ex.getMessage());
		}
		
		//json unmarshaller
		try {
			// Same as the JSONObject version, but the content must be a JSON array.
			result= new JSONArray(jsonStrBuffer.toString());
		} catch (JSONException ex) {
			Log.d(TAG, "JSONException: "+ex.getMessage());
		}
		return result;
	}
	
	
	/**
	*
	*	closes silently input stream
	*
	*	@param InputStream inputFileStream: input stream to close
	*	
	*
	*/
	public static void closeInputStreamSilently( InputStream inputFileStream )
	{		
		//close file stream
		try {
			// An IOException on close is only logged.
			inputFileStream.close();
		} catch (IOException e) {
			Log.d(TAG, "IOException: "+e.getMessage());
		}
	}
	
	
	/**
	*
	*	closes silently output stream
	*
	*	@param OutputStream outputFileStream: output stream to close
	*	
	*
	*/
	public static void closeOutputStreamSilently( OutputStream outputFileStream )
	{		
		//close file stream
		try {
			outputFileStream.close();
		} catch (IOException e) {
			Log.d(TAG, "IOException: "+e.getMessage());
		}
	}
	
	
	/**
	 * Writes the JSON text to a private file, replacing any earlier content. Null data writes
	 * nothing. Failures are only logged.
	 */
	public static void storeDataOnFile(JSONObject data, String fileName, Context context){
		Log.d(TAG, "storeDataOnFile");
		if(data == null){
			Log.d(TAG, "storeDataOnFile - data == null");
			return;
		}
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// getBytes uses the platform default charset.
			fos.write(data.toString().getBytes());
			fos.close();
		} catch (FileNotFoundException ex) {
			Log.d(TAG, "FileNotFoundException: "+ex.getMessage());
		} catch (IOException ex){
			Log.d(TAG,"IOException: "+ex.getMessage());
		}				
	} 
}
