/*
 * Maps file names to drawable icons in two steps. getFileType reduces a name to a short type key
 * based on its ending. getIconByType turns that key into a drawable id, falling back to the
 * unknown-file icon. getIconByFileName chains the two, so a name with no matched ending gets the
 * empty key and then the unknown icon. All checks are case-sensitive.
 */
package com.example.netvmeet.clouds.helper;

import com.example.netvmeet.R;

public class FileImgHelper {

    /**
     * Switches on the string, so a null type throws NullPointerException. Any unmatched key,
     * including "", returns file_unkown.
     */
    public static int getIconByType(String fileType) {
        int icon;
        switch (fileType) {
            case "ppt":
                icon = R.drawable.file_ppt;
                break;
            case "pdf":
                icon = R.drawable.file_pdf;
                break;
            case "doc":
                icon = R.drawable.file_word;
                break;
            case "xls":
                icon = R.drawable.file_xls;
                break;
            case "mp3":
                icon = R.drawable.file_music;
                break;
            case "mp4":
                icon = R.drawable.file_video;
                break;
            case "img":
                icon = R.drawable.file_picture;
                break;
            case "txt":
                icon = R.drawable.file_txt;
                break;
            default:
                icon = R.drawable.file_unkown;
                break;
        }
        return icon;
    }

    /**
     * The first matching branch wins, checked from top to bottom. Examples: "report.pptx" gives
     * "ppt", "photo.png" gives "img", and "notes.md" keeps "". A null name throws
     * NullPointerException at the first endsWith.
     */
    public static String getFileType(String fileName) {
        String fileType = "";
        if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            fileType = "ppt";
        } else if (fileName.endsWith(".pdf")) {
            fileType = "pdf";
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            fileType = "doc";
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            fileType = "xls";
        } else if (fileName.endsWith(".mp4")) {
            fileType = "mp4";
        }else if(fileName.endsWith("mp3")) {
            fileType = "mp3";
        } else if(fileName.endsWith("jpg")||fileName.endsWith("jpeg")||fileName.endsWith("png")) {
            fileType = "img";
        }else if(fileName.endsWith("txt")) {
            fileType = "txt";
        }
        return fileType;
    }
    public static int getIconByFileName(String fileName) {
        String fileType = getFileType(fileName);
        return getIconByType(fileType);
    }

}
