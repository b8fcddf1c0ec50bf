package com.example.netvmeet.entity;

/**
 * One image to compress (task.CompressBitmapAsync) and then upload (task.ThreadPoolAsync).
 */
public class BitmapEntity {
    /** Server folder the file is uploaded to. */
    public String fileName;
    /** Source file; when null, data holds the encoded image. */
    public String srcPath;
    public byte[] data;
    /** Where the compressed JPEG is written (and uploaded from). */
    public String savePath;
    /** Recipient macs; empty = compress and save only. */
    public String receiver;
    public float rotation;
    /** Upload host and port. */
    public String tag;
    public int extra;

    public BitmapEntity(String fileName, String srcPath, String savePath, String receiver, float rotation,
                        String tag, int extra) {
        this.fileName = fileName;
        this.srcPath = srcPath;
        this.savePath = savePath;
        this.receiver = receiver;
        this.rotation = rotation;
        this.tag = tag;
        this.extra = extra;
    }
}
