/*
 * Reads and writes text rows stored as files under a data set's root, at
 * rootPath/rows/category/rowKey.dat. Files whose name contains ".dat" after the first character
 * are read as GZIP-compressed GB2312 text, and other files are read as plain GB2312 text. readRow
 * returns null for a missing file, while the static readers return an empty string for a null
 * file, a missing file or a read error. dataSet, category and rowKey must all be set before
 * readRow or writeRow is called.
 */
package com.example.netvmeet.NewTreeActivity;

import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.tool.FileTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class Data {
	

	/**
	 * Supplies rootPath, the base directory under which every row path is built.
	 */
	public Set dataSet;

	public String category;
	public String rowKey;

	
	public String readRow()
	{
		// For example, rootPath "/d", category "BASE" and rowKey "42" give "/d/rows/BASE/42.dat".
		String path = dataSet.rootPath + "/rows/" + category + "/" + rowKey + ".dat";
		File file = new File(path);
		if(!file.exists())
			return null;
		else
		{
			return readFile(file);
		}		
	}
	
	public static String readFile(File file)
	{
		if(file == null)
			return "";
		else if(!file.exists())
		{
			return "";
		}
		else
		{
			// Because the test is indexOf > 0, a name starting with ".dat" (index 0) is read as
			// plain text, while "42.dat" (index 2) takes the GZIP path.
			if(file.getName().indexOf(".dat")>0)
				return readGzipText(file);
			else
				return readPlainText(file);
		}
	}
	
	public static String readPlainText(File file)
	{
		if(file == null)
			return "";
		else if(!file.exists())
		{
			return "";
		}
		String cv = "";
		FileInputStream asset = null;
		try {
			asset = new FileInputStream(file);
			// The buffer is sized by available() so that the file is read in a single call, and
			// the result is decoded as GB2312. An IOException leaves cv as "".
			byte[] buffer = new byte[asset.available()];
			asset.read(buffer);
			asset.close();

			cv = new String(buffer,"GB2312");
			
		} catch(IOException exception) {
			
		} finally {
			if(asset != null)
				try { asset.close(); } catch(IOException e) { }
		}
		
		return cv;
	}
	
	public static String readGzipText(File file)
	{

		if(file == null)
			return "";
		else if(!file.exists())
		{
			return "";
		}
		String cv = "";
		FileInputStream fileInput = null;
		InputStream input = null;
		try{  
            ByteArrayOutputStream byteOutput=new ByteArrayOutputStream();  
            fileInput = new FileInputStream(file);
            input=new GZIPInputStream(fileInput);  
            // Decompressed data is collected in memory in 1024-byte chunks and decoded only at the
            // end. This keeps GB2312 double-byte characters that straddle a chunk boundary intact.
            byte[] buffer=new byte[1024];  
            int offset=-1;  
            while((offset=(input.read(buffer)))!=-1){  
                byteOutput.write(buffer,0,offset);  
            }  
            byteOutput.close();  
            input.close();  
            cv = new String(byteOutput.toByteArray(),"GB2312");
        }catch (Exception e) {  
            return "";  
        } finally {
            try {
                // Closing the GZIPInputStream also closes the FileInputStream it wraps, so the raw
                // stream is closed directly only when the wrapper was never created.
                if(input != null)
                    input.close();
                else if(fileInput != null)
                    fileInput.close();
            } catch(IOException e) { }
        }  
              
		return cv;

	}

	public void writeRow(byte[] content)
	{
		
		
		String path = dataSet.rootPath + "/rows/" + category + "/" + rowKey + ".dat";
		
		FileTool.createFileIfAbsent(path);
		// The bytes are turned into a String using the platform default charset, then written
		// through FileTool to the same path that readRow uses.
		FileTool.writeGzipGb2312(new File(path),new String(content),false);
		
	}

}
