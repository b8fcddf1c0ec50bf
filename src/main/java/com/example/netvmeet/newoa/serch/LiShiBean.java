/*
 * Gson-mapped model of a list response: a list of view entries, each with its position, sibling
 * count and ids plus named text columns in entrydata. JSON keys that start with "@" are bound
 * through @SerializedName. Fields without the annotation bind by their own names.
 */
package com.example.netvmeet.newoa.serch;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiShiBean {

    private List<ViewentryBean> viewentry;

    public List<ViewentryBean> getViewentry() {
        return viewentry;
    }

    public void setViewentry(List<ViewentryBean> viewentry) {
        this.viewentry = viewentry;
    }

    public static class ViewentryBean {
        /**
         * The "@" JSON keys cannot be Java field names, so each is mapped to a plain field here.
         */
        @SerializedName("@position")
        private String position;
        @SerializedName("@siblings")
        private int siblings;
        @SerializedName("@unid")
        private String unid;
        @SerializedName("@noteid")
        private String noteId;
        private String pos;
        /**
         * One name/text pair per column of the entry; null if the key is absent.
         */
        private List<EntrydataBean> entrydata;

        public String getUnid() {
            return unid;
        }

        public void setUnid(String unid) {
            this.unid = unid;
        }

        public String getNoteId() {
            return noteId;
        }

        public void setNoteId(String noteId) {
            this.noteId = noteId;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getSiblings() {
            return siblings;
        }

        public void setSiblings(int siblings) {
            this.siblings = siblings;
        }

        public List<EntrydataBean> getEntrydata() {
            return entrydata;
        }

        public void setEntrydata(List<EntrydataBean> entrydata) {
            this.entrydata = entrydata;
        }

        public static class EntrydataBean {
            @SerializedName("@name")
            private String name;
            private String text;


            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }
    }
}
