package com.fentara.netsocket.bean;

/** An OA attachment download: saved as rootDir + folder + "/" + fileName. */
public class GetOAFileInfo {

    public String fileName;
    public String folder;
    public String rootDir;
    public Attachment attachment;

    public static class Attachment {
        public String id;
    }
}
