/*
 * Makes sure a fixed document folder under external storage exists, writes a string to any given
 * file path, and reads a string back from the app's private file storage through the Context.
 * FileRead uses the stored Context, so it works only on instances built with the Context
 * constructor.
 */
package elderen.jdbapp;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
	Context context;
	public String FilePath = Environment.getExternalStorageDirectory() + File.separator
			+ "Android/data/com.s361.itsms.app.android/apps/JDB/doc/";
	
	public FileHelper() {
		if (new File(FilePath).exists()== false)
		{new File(FilePath).mkdirs();
		}
	}
	
	public FileHelper(Context con) {
		if (new File(FilePath).exists()== false)
		{new File(FilePath).mkdirs();
		}
		this.context=con;
	}
 
	/**
	 * save the string
	 
	 * ****/
	public void FileSave(String fileName,String string) throws IOException{
	// Creating the file first is harmless when it already exists, because the stream below
	// truncates and overwrites the old content anyway.
	new File(fileName).createNewFile();
	  FileOutputStream outFile=new FileOutputStream(new File(fileName));
	  // Bytes come from the platform default charset, the same one FileRead decodes with.
	  outFile.write(string.getBytes());
	  outFile.close();   


	}
	/***
	 *read the string****/
  
	public String  FileRead(String fileName)throws IOException{
	FileInputStream inFile=context.openFileInput(fileName);
	// available() may report 0, so the buffer is at least 1024 bytes and the loop keeps reading
	// until -1.
	byte [] b=new byte[Math.max(inFile.available(), 1024)];
	ByteArrayOutputStream bout = new ByteArrayOutputStream();  
	    int len;
	    while ((len = inFile.read(b)) != -1) {  
	        bout.write(b, 0, len);  
	    }  
	    byte[] data = bout.toByteArray();  
	    inFile.close();  

	    return new String(data);  
	
}
 
}
