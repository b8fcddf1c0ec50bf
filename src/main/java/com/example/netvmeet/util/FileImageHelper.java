package com.example.netvmeet.util;

import com.example.netvmeet.R;

/**
 * Icons for file names, by extension.
 */
public class FileImageHelper {

    private static String ext(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static boolean isImageFile(String name) {
        switch (ext(name)) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return true;
            default:
                return false;
        }
    }

    /** Small file-type icon (chat, attachment lists). */
    public static int getFileIcon(String name) {
        if (isImageFile(name)) return R.drawable.file_picture;
        switch (ext(name)) {
            case "pdf": return R.drawable.file_pdf;
            case "doc": case "docx": case "wps": return R.drawable.file_word;
            case "xls": case "xlsx": case "et": return R.drawable.file_xls;
            case "ppt": case "pptx": case "dps": return R.drawable.file_ppt;
            case "txt": return R.drawable.file_txt;
            case "mp3": case "wav": case "amr": case "aac": return R.drawable.file_music;
            case "mp4": case "3gp": case "avi": case "mkv": case "mov": return R.drawable.file_video;
            default: return R.drawable.file_unkown;
        }
    }

    /** Large document thumbnail (attachment grids); other types use getFileIcon. */
    public static int getFileThumbIcon(String name) {
        switch (ext(name)) {
            case "pdf": return R.drawable.vpdf_pdf;
            case "doc": case "docx": case "wps": return R.drawable.vpdf_word;
            case "xls": case "xlsx": case "et": return R.drawable.vpdf_xls;
            case "ppt": case "pptx": case "dps": return R.drawable.vpdf_ppt;
            case "zip": case "rar": case "7z": return R.drawable.vpdf_zip;
            default: return getFileIcon(name);
        }
    }
}
