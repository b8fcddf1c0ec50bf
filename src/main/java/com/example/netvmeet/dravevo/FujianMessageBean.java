/*
 * Holds a result string together with a list of attachment records. The records use a nested
 * AttachInforBean with the same four fields and the same whitespace rule as the top-level class of
 * that name, but it is a separate type, so one kind can't be put into a list of the other.
 */
package com.example.netvmeet.dravevo;

import java.util.List;

public class FujianMessageBean {


    /**
     * Result string, stored as given with no checks.
     */
    private String resuert;

    private List<AttachInforBean> attachInfor;

    public String getResuert() {
        return resuert;
    }

    public void setResuert(String resuert) {
        this.resuert = resuert;
    }

    public List<AttachInforBean> getAttachInfor() {
        return attachInfor;
    }

    public void setAttachInfor(List<AttachInforBean> attachInfor) {
        this.attachInfor = attachInfor;
    }

    /**
     * Nested record type for the attachInfor list. Being static, it can be created without a
     * FujianMessageBean instance.
     */
    public static class AttachInforBean {
        private String attachname;
        private String attachshow;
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
            // An all-whitespace value is stored as "", while any other value is kept untrimmed. A
            // null argument throws at trim().
            if (attachshow.trim().length() == 0) {
                attachshow = "";
            }
            this.attachshow = attachshow;
        }

        public String getAttachauth() {
            return attachauth;
        }

        public void setAttachauth(String attachauth) {
            if (attachauth.trim().length() == 0) {
                attachauth = "";
            }
            this.attachauth = attachauth;
        }

        public String getAttachdate() {
            return attachdate;
        }

        public void setAttachdate(String attachdate) {
            if (attachdate.trim().length() == 0) {
                attachdate = "";
            }
            this.attachdate = attachdate;
        }
    }
}
