/*
 * Gzip helpers for decompressing a stream to a String, compressing one file into another, and
 * decompressing a byte array. The first two pass failures on to the caller, while decompressBytes
 * prints the error and returns null. try-with-resources closes every stream even on failure, so
 * the explicit close calls inside only repeat it.
 */
package com.fentara.netsocket.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipTool
{
    /**
     * Closing the GZIPInputStream also closes the caller's inputStream. The text is decoded with
     * the platform default charset.
     */
    public static String decompressStream(InputStream inputStream) throws Exception
    {
        try (GZIPInputStream gunzip = new GZIPInputStream(inputStream))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = gunzip.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            out.close();
            gunzip.close();
            return out.toString();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * destFilePath is created or truncated. The gzip trailer is written when gout closes, before
     * fout closes.
     */
    public static void compressFile(String srcFilePath, String destFilePath) throws Exception
    {
        File file = new File(srcFilePath);
        try (FileInputStream fin = new FileInputStream(file);
             FileOutputStream fout = new FileOutputStream(destFilePath);
             GZIPOutputStream gout = new GZIPOutputStream(fout))
        {
            byte[] buffer = new byte[1024];
            int len;
            // A file stream returns -1 at end of file, which ends the loop.
            while ((len = fin.read(buffer)) > 0)
            {
                gout.write(buffer, 0, len);
            }
            fin.close();
            gout.close();
            fout.close();
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * Input that is empty, not gzip or corrupt throws inside the block and returns null, so
     * callers must check for null.
     */
    public static byte[] decompressBytes(byte[] compressed)
    {
        try (ByteArrayInputStream bins = new ByteArrayInputStream(compressed);
             GZIPInputStream inflater = new GZIPInputStream(bins))
        {
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bouts = new ByteArrayOutputStream();
            int rlen = 0;
            while (true)
            {
                rlen = inflater.read(buf, 0, buf.length);
                // A zero-length read is also treated as the end of the data.
                if (rlen == -1 || rlen == 0)
                {
                    break;
                }
                bouts.write(buf, 0, rlen);
            } 
            // The result is copied before the closes, and closing a ByteArrayOutputStream does not
            // clear it.
            byte[] bytes = bouts.toByteArray();
            bouts.flush();
            bouts.close();
            inflater.close();
            bins.close();
            return bytes;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
}
