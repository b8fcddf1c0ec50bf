package com.fentara.netsocket.bean;

/**
 * Kinds of requests and messages. The wire code in PkgHead is ordinal() + 1 (0 means no type),
 * so new constants go at the end only.
 */
public enum InfoType {
    Msg, DataObj, Reg, GetRowByMac, GetRowById, SearchRows, SearchRowsLike, SearchRowsIn, ZSearchRowsLike,
    updateById, delById, updateRowIcon, getIcons, GetFileList, GetDirList, FileUpdate, getUserStat, img,
    vedio, voice, Page, Line, GetPhoto, GetDzb, GetDisList, GetSexAndPostion, getH14, getApplist,
    getEmailUrl, OAlogin, OAList, OAction, OABtn, OAattcah, req, doc2pdf, xls2pdf, ppt2pdf;

    int code() {
        return ordinal() + 1;
    }

    /** The type for a wire code, or null for 0 or an unknown code. */
    static InfoType fromCode(int code) {
        InfoType[] all = values();
        return code > 0 && code <= all.length ? all[code - 1] : null;
    }
}
