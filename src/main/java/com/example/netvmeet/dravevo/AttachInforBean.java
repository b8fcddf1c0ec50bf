/*
 * Holds one attachment's name, display text, author and date as strings. The display, author and
 * date setters store an all-whitespace value as the empty string.
 */
package com.example.netvmeet.dravevo;

public class AttachInforBean {
    private String attachname;
    private String  attachshow;
    private String attachauth;
    private String attachdate;

    public String getAttachname() {
        return attachname;
    }

    public void setAttachname(String attachname) {
        this.attachname = attachname;
    }

    public String getAttachshow() {
        return attachshow;
    }

    public void setAttachshow(String attachshow) {
        // Only whitespace-only input is replaced: "  " becomes "", while " a " is stored
        // untrimmed. The argument must be non-null because trim() is called on it.
        if(attachshow.trim().length()==0){
            attachshow="";
        }
        this.attachshow = attachshow;
    }

    public String getAttachauth() {
        return attachauth;
    }

    public void setAttachauth(String attachauth) {
        if(attachauth.trim().length()==0){
            attachauth="";
        }
        this.attachauth = attachauth;
    }

    public String getAttachdate() {
        return attachdate;
    }

    public void setAttachdate(String attachdate) {
        if(attachdate.trim().length()==0){
            attachdate="";
        }
        this.attachdate = attachdate;
    }
}
