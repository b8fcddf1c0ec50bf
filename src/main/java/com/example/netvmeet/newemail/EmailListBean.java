/*
 * Gson maps a JSON mail-view response onto EmailListBean: a total count plus a list of
 * ViewDataBean rows, each a flat record of mostly string columns. Under Gson's default naming, a
 * field without @SerializedName binds to the JSON key spelled exactly like the field. That makes
 * the Chinese-named fields, ViewData and the mixed-case ones depend on their exact spelling. Both
 * classes only hold values and have no logic. Keys absent from the JSON leave the Strings and the
 * list null, the int 0 and the booleans false.
 */
package com.example.netvmeet.newemail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets a parsed page be written with Java serialization. That works for the list only
 * because its element type ViewDataBean is Serializable too.
 */
public class EmailListBean implements Serializable{
    /**
     * Filled independently of ViewData, so nothing here makes it equal the list size; a page of 20
     * rows may report 135.
     */
    private int totalCount;
    /**
     * The capital V matches the JSON key ViewData; the field is null, not an empty list, when that
     * key is missing.
     */
    private List<ViewDataBean> ViewData;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<ViewDataBean> getViewData() {
        return ViewData;
    }

    public void setViewData(List<ViewDataBean> ViewData) {
        this.ViewData = ViewData;
    }

    public static class ViewDataBean implements Serializable{
        /**
         * The JSON key contains parentheses and a space-free name no Java identifier can spell, so
         * this annotation links that key to the field.
         */
        @SerializedName("ColorColumn(Hidden)")
        private String _$ColorColumnHidden285;
        @SerializedName("1")
        private String _$1;
        @SerializedName("2")
        private String _$2;
        @SerializedName("4")
        private String _$4;
        /**
         * There is no annotation, so this field and the other Chinese-named fields bind to JSON
         * keys with the identical Chinese text.
         */
        private String 发件人;
        @SerializedName("7")
        private String _$7;
        private String 日期;
        private String 时间;
        @SerializedName("10")
        private String _$10;
        @SerializedName("11")
        private String _$11;
        /**
         * SID, like FollowUpStatus, ISNEWDOC and SametimeInfo, keeps the key's own capitalisation
         * because Gson compares names exactly.
         */
        private String SID;
        private String 大小;
        @SerializedName("13")
        private String _$13;
        @SerializedName("14")
        private String _$14;
        private String 主题;
        private String respondedTo;
        private String hasAttachment;
        private String importance;
        private String FollowUpStatus;
        private String ISNEWDOC;
        /**
         * A row whose JSON has no _is_leaf key reads as false, the same as an explicit false.
         */
        private boolean _is_leaf;
        private String SametimeInfo;
        /**
         * The getter is isIsUnread, but Gson reads the field and not the accessor, so the JSON key
         * must be isUnread.
         */
        private boolean isUnread;
        /**
         * Declared as Object, so Gson stores whatever JSON arrives here as a generic value (map,
         * list, string, number, boolean or null) instead of a typed bean.
         */
        private Object _parent;

        public String getSID() {
            return SID;
        }

        public void setSID(String SID) {
            this.SID = SID;
        }

        public String get_$ColorColumnHidden285() {
            return _$ColorColumnHidden285;
        }

        public void set_$ColorColumnHidden285(String _$ColorColumnHidden285) {
            this._$ColorColumnHidden285 = _$ColorColumnHidden285;
        }

        public String get_$1() {
            return _$1;
        }

        public void set_$1(String _$1) {
            this._$1 = _$1;
        }

        public String get_$2() {
            return _$2;
        }

        public void set_$2(String _$2) {
            this._$2 = _$2;
        }

        public String getSametimeInfo() {
            return SametimeInfo;
        }

        public void setSametimeInfo(String SametimeInfo) {
            this.SametimeInfo = SametimeInfo;
        }

        public String get_$4() {
            return _$4;
        }

        public void set_$4(String _$4) {
            this._$4 = _$4;
        }

        public String get发件人() {
            return 发件人;
        }

        public void set发件人(String 发件人) {
            this.发件人 = 发件人;
        }

        public String get_$7() {
            return _$7;
        }

        public void set_$7(String _$7) {
            this._$7 = _$7;
        }

        public String get日期() {
            return 日期;
        }

        public void set日期(String 日期) {
            this.日期 = 日期;
        }

        public String get时间() {
            return 时间;
        }

        public void set时间(String 时间) {
            this.时间 = 时间;
        }

        public String get_$10() {
            return _$10;
        }

        public void set_$10(String _$10) {
            this._$10 = _$10;
        }

        public String get_$11() {
            return _$11;
        }

        public void set_$11(String _$11) {
            this._$11 = _$11;
        }

        public String get大小() {
            return 大小;
        }

        public void set大小(String 大小) {
            this.大小 = 大小;
        }

        public String get_$13() {
            return _$13;
        }

        public void set_$13(String _$13) {
            this._$13 = _$13;
        }

        public String get_$14() {
            return _$14;
        }

        public void set_$14(String _$14) {
            this._$14 = _$14;
        }

        public String get主题() {
            return 主题;
        }

        public void set主题(String 主题) {
            this.主题 = 主题;
        }

        public String getRespondedTo() {
            return respondedTo;
        }

        public void setRespondedTo(String respondedTo) {
            this.respondedTo = respondedTo;
        }

        public String getHasAttachment() {
            return hasAttachment;
        }

        public void setHasAttachment(String hasAttachment) {
            this.hasAttachment = hasAttachment;
        }

        public String getImportance() {
            return importance;
        }

        public void setImportance(String importance) {
            this.importance = importance;
        }

        public String getFollowUpStatus() {
            return FollowUpStatus;
        }

        public void setFollowUpStatus(String FollowUpStatus) {
            this.FollowUpStatus = FollowUpStatus;
        }

        public String getISNEWDOC() {
            return ISNEWDOC;
        }

        public void setISNEWDOC(String ISNEWDOC) {
            this.ISNEWDOC = ISNEWDOC;
        }

        public boolean is_is_leaf() {
            return _is_leaf;
        }

        public void set_is_leaf(boolean _is_leaf) {
            this._is_leaf = _is_leaf;
        }

        public boolean isIsUnread() {
            return isUnread;
        }

        public void setIsUnread(boolean isUnread) {
            this.isUnread = isUnread;
        }

        public Object get_parent() {
            return _parent;
        }

        public void set_parent(Object _parent) {
            this._parent = _parent;
        }
    }
}
