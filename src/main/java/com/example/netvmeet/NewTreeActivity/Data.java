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
	

	public Set dataSet;

	public String category;
	public String rowKey;

	
	public String readRow()
	{
		String path = dataSet.rootPath + "/rows/" + category + "/" + rowKey + ".dat";
		File fl = new File(path);
		if(!fl.exists())
			return null;
		else
		{
			return readFile(fl);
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
		try {
			FileInputStream asset = new FileInputStream(file);
			byte[] buffer = new byte[asset.available()];
			asset.read(buffer);
			asset.close();

			cv = new String(buffer,"GB2312");
			
		} catch(IOException exception) {
			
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
		try{  
            ByteArrayOutputStream byteOutput=new ByteArrayOutputStream();  
            InputStream input=new GZIPInputStream(new FileInputStream(file));  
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
        }  
              
		return cv;

	}

	public void writeRow(byte[] content)
	{
		
		
		String path = dataSet.rootPath + "/rows/" + category + "/" + rowKey + ".dat";
		
		FileTool.createFileIfAbsent(path);
		FileTool.writeGzipGb2312(new File(path),new String(content),false);
		
	}

}
