/*
 * Holds a flat record of string values, each under its own field name, and exposes each one
 * through a getter and setter pair, plus a toString that prints most of them in declaration order.
 * The class has no logic of its own: nothing is parsed, checked, trimmed or derived, and every
 * field starts as null until something assigns it. Callers fill an instance through the setters,
 * or by direct field access from the same package, and read it back through the getters. Calls may
 * come in any order, and each setter touches only its own field. The class implements
 * Serializable, so whole instances can be written and read with standard Java object
 * serialization.
 */
package com.example.netvmeet.newoa.bean;

import java.io.Serializable;

/**
 * Every field is a String, which is itself Serializable, so nothing extra is needed for the object
 * to serialize. No serialVersionUID is declared, so the JVM computes one from the class shape, and
 * adding, removing or renaming a field changes that value. equals and hashCode are not overridden,
 * so two instances holding identical values are still unequal and hash apart.
 */
public class CommitBean implements Serializable {

    /**
     * Fields have no access modifier, so any class in this package can read or overwrite them
     * directly, bypassing the setters. None is final or initialised, so each stays null until
     * assigned.
     */
    String ModDate;
    String fldCommonYijians;
    String fldYijian;
    /**
     * The double-underscore name is used unchanged in the field, in the accessors get__Click and
     * set__Click, and in the toString label.
     */
    String __Click;
    String fldSignStatus;
    String fldTM;
    String fldZBBMShow;
    String fldYWRQ;
    String fldQFR;
    String fldLXDH;
    /**
     * Each Surrogate_ field is stored independently of the field it is named after, so setting
     * Surrogate_fldSFGD leaves fldSFGD untouched and the reverse. Callers that need both must set
     * both.
     */
    String Surrogate_fldSFGD;
    String fldSFGD;
    String Surrogate_fldFWLB;
    String fldFWLB;
    String fldBZ;
    String Surrogate_fldShowOption;
    String fldShowOption;
    String fldWFDW;
    String fldGSBBPList;
    String fldFaWenCebId;
    /**
     * Fields whose names read as yes/no states are still plain Strings, so "1", "true", "" and
     * null are all stored exactly as given. Any comparison or parsing happens in the caller.
     */
    String fldEveryGroupSend;
    String fldHasBingWen;
    String fldHasSecondBingWen;
    String fldSWLWSX;
    String fldGSBDList;
    String fldSSSDW;
    String fldSWTYMC;
    String fldDESC;
    String fldFLOWID;
    String fldCONDITIONS;
    String fldOpenCLMURL;
    String fldEditItems_1;
    String V2AttachmentOptions;
    /**
     * These values are kept verbatim and, like the fields around them, are written out in full by
     * toString, so anything assigned here shows up wherever the object is printed.
     */
    String HTTP_Cookie;
    String HTTP_Referer;
    String Query_String_Decoded;
    String Remote_Addr;
    String SfTheme;
    String SfDbName;
    String SfFileDir;
    String runjs;
    String fldLogDbName;
    String fldQxxxDbName;
    String fldCaseDocUNID;
    String fldCommented;
    /**
     * A count-like name does not make this numeric: it is a String, so "3" and "03" are different
     * stored values, and arithmetic needs a parse by the caller.
     */
    String fldAttachmentNum;
    String fldHasGaoZhi;
    String fldHasZhengWen;
    String fldHasBanLiDan;
    String fldHasZhengWen2;
    String fldHasZhengWen3;
    String fldCdocEditFlag;
    String fldFromActID;
    String Actions;
    String fldActStatus;
    String fldSignUser;
    String fldFromOffice;
    String ActionName;
    String fldFlowSelected;
    String fldGroupSelected;
    String fldUserSelected;
    String fldFaCaseID;
    String fldActDocUNID;
    String fldChkDatas;
    String fldLogID;
    String fldQXXXID;
    /**
     * The _1 fields are separate storage from fldGroupSelected and fldUserSelected above. Nothing
     * copies one into the other, so readers must pick the variant the writer actually filled.
     */
    String fldGroupSelected_1;
    String fldUserSelected_1;
    String fldSendImport;
    String fldSendOption;
    String fldSendSms;
    String fldSendMail;
    String fldSendIm;
    String fldBackSelected;
    String fldRateBM;
    String fldZBBM;
    String fldSignEndDate;
    /**
     * Date-like values are held as raw Strings with no format check, so any text is accepted and
     * ordering between two of them is only lexical unless the caller parses them.
     */
    String fldBJEndDate_1;
    String fldSignEndDate_1;
    String fldWJZ;
    String fldYear;
    String fldLSH;
    String fldProcName;
    String fldProcShow;
    String fldProcShort;
    String fldSubProcName;
    String fldSubProcShow;
    String fldAdocSubProcName;
    String fldNodeName;
    String fldNodeShow;
    String fldFromNode;
    String fldFromNodeUser;
    String fldFromNodeType;
    String fldFromDate;
    String fldNodeType;
    String fldNodeMsg;
    String fldNodeGroup;
    String fldNodeGroupShow;
    String fldFirstGroup;
    String fldFirstGroupShow;
    String fldFirstUser;
    String fldFirstUserShow;
    String fldFirstDate;
    String fldYWH;
    String fldViewOptions;
    String fldGSBB;
    String fldSendOptions;
    String fldZBCS;
    String fldNGR;
    String fldGZLB;
    String fldBLDLB;
    String fldDZWJ;
    String fldPrintHost;
    String fldEMPLID;
    String fldhasceb;
    /**
     * This is the last field in the block that toString prints. Fields declared after this point
     * are outside that output unless toString is extended.
     */
    String fldBJEndDate;

    /**
     * The accessors refer to Surrogate_fldBLDLB before its declaration a few lines down. That is
     * legal in Java because field declaration order inside a class does not limit use from
     * methods.
     */
    public String getSurrogate_fldBLDLB() {
        return Surrogate_fldBLDLB;
    }

    public void setSurrogate_fldBLDLB(String surrogate_fldBLDLB) {
        Surrogate_fldBLDLB = surrogate_fldBLDLB;
    }

    /**
     * Surrogate_fldBLDLB is not part of the toString output, so it will not appear in any printed
     * form of the object even when set.
     */
    String Surrogate_fldBLDLB;

    /**
     * fldUserName is also absent from toString, and its value is visible only through the getter
     * or direct field access.
     */
    String fldUserName;


    /**
     * Accessor names keep the lowercase fld prefix right after get and set, as in getfldUserName.
     * Code that looks accessors up by building get plus a capitalised field name, such as
     * getFldUserName, will not find them.
     */
    public String getfldUserName() {
        return fldUserName;
    }

    public void setfldUserName(String fldUserName) {
        this.fldUserName = fldUserName;
    }

    /**
     * Returns the stored reference, or null when nothing has been set. Because String is
     * immutable, handing out the reference cannot let a caller alter the bean's copy.
     */
    public String getHTMLFrontMatter() {
        return HTMLFrontMatter;
    }

    public void setHTMLFrontMatter(String HTMLFrontMatter) {
        this.HTMLFrontMatter = HTMLFrontMatter;
    }

    /**
     * HTMLFrontMatter sits outside the toString output as well. Only the three fields declared
     * after the main block are missing from it.
     */
    String HTMLFrontMatter;


    /**
     * Fields with a capital first letter, such as ModDate, produce accessors like getModDate,
     * which differ in shape from the getfld form used elsewhere in this class.
     */
    public String getModDate() {
        return ModDate;
    }

    /**
     * The assignment needs no this prefix because the parameter modDate differs in case from the
     * field ModDate. Renaming the parameter to match the field would silently turn this into a
     * self-assignment of the parameter.
     */
    public void setModDate(String modDate) {
        ModDate = modDate;
    }

    public String getfldCommonYijians() {
        return fldCommonYijians;
    }

    /**
     * Setters accept any value, including null and the empty string, and the last write wins.
     * There is no change notification, so anything holding a copy of an earlier value does not see
     * the update.
     */
    public void setfldCommonYijians(String fldCommonYijians) {
        this.fldCommonYijians = fldCommonYijians;
    }

    public String getfldYijian() {
        return fldYijian;
    }

    public void setfldYijian(String fldYijian) {
        this.fldYijian = fldYijian;
    }

    /**
     * Accessor name mirrors the field exactly, underscores included, so get__Click is the only way
     * to reach __Click through a method.
     */
    public String get__Click() {
        return __Click;
    }

    public void set__Click(String __Click) {
        this.__Click = __Click;
    }

    public String getfldSignStatus() {
        return fldSignStatus;
    }

    /**
     * Storing a value here has no effect on any other field. Related-looking fields such as
     * fldSignUser or fldSignEndDate must be set separately.
     */
    public void setfldSignStatus(String fldSignStatus) {
        this.fldSignStatus = fldSignStatus;
    }

    public String getfldTM() {
        return fldTM;
    }

    public void setfldTM(String fldTM) {
        this.fldTM = fldTM;
    }

    public String getfldZBBMShow() {
        return fldZBBMShow;
    }

    public void setfldZBBMShow(String fldZBBMShow) {
        this.fldZBBMShow = fldZBBMShow;
    }

    public String getfldYWRQ() {
        return fldYWRQ;
    }

    public void setfldYWRQ(String fldYWRQ) {
        this.fldYWRQ = fldYWRQ;
    }

    public String getfldQFR() {
        return fldQFR;
    }

    public void setfldQFR(String fldQFR) {
        this.fldQFR = fldQFR;
    }

    public String getfldLXDH() {
        return fldLXDH;
    }

    public void setfldLXDH(String fldLXDH) {
        this.fldLXDH = fldLXDH;
    }

    /**
     * The Surrogate accessors keep the field's mixed case after get and set, so the method is
     * getSurrogate_fldSFGD rather than any camel-cased variant.
     */
    public String getSurrogate_fldSFGD() {
        return Surrogate_fldSFGD;
    }

    public void setSurrogate_fldSFGD(String surrogate_fldSFGD) {
        Surrogate_fldSFGD = surrogate_fldSFGD;
    }

    public String getfldSFGD() {
        return fldSFGD;
    }

    /**
     * Writes only fldSFGD. Its Surrogate_ counterpart keeps whatever value it held before.
     */
    public void setfldSFGD(String fldSFGD) {
        this.fldSFGD = fldSFGD;
    }

    public String getSurrogate_fldFWLB() {
        return Surrogate_fldFWLB;
    }

    public void setSurrogate_fldFWLB(String surrogate_fldFWLB) {
        Surrogate_fldFWLB = surrogate_fldFWLB;
    }

    public String getfldFWLB() {
        return fldFWLB;
    }

    public void setfldFWLB(String fldFWLB) {
        this.fldFWLB = fldFWLB;
    }

    public String getfldBZ() {
        return fldBZ;
    }

    public void setfldBZ(String fldBZ) {
        this.fldBZ = fldBZ;
    }

    public String getSurrogate_fldShowOption() {
        return Surrogate_fldShowOption;
    }

    public void setSurrogate_fldShowOption(String surrogate_fldShowOption) {
        Surrogate_fldShowOption = surrogate_fldShowOption;
    }

    public String getfldShowOption() {
        return fldShowOption;
    }

    public void setfldShowOption(String fldShowOption) {
        this.fldShowOption = fldShowOption;
    }

    public String getfldWFDW() {
        return fldWFDW;
    }

    public void setfldWFDW(String fldWFDW) {
        this.fldWFDW = fldWFDW;
    }

    public String getfldGSBBPList() {
        return fldGSBBPList;
    }

    /**
     * The stored String is not split or inspected even where the name suggests a list, so
     * separators and element order are whatever the caller supplies.
     */
    public void setfldGSBBPList(String fldGSBBPList) {
        this.fldGSBBPList = fldGSBBPList;
    }

    public String getfldFaWenCebId() {
        return fldFaWenCebId;
    }

    public void setfldFaWenCebId(String fldFaWenCebId) {
        this.fldFaWenCebId = fldFaWenCebId;
    }

    public String getfldEveryGroupSend() {
        return fldEveryGroupSend;
    }

    public void setfldEveryGroupSend(String fldEveryGroupSend) {
        this.fldEveryGroupSend = fldEveryGroupSend;
    }

    public String getfldHasBingWen() {
        return fldHasBingWen;
    }

    public void setfldHasBingWen(String fldHasBingWen) {
        this.fldHasBingWen = fldHasBingWen;
    }

    public String getfldHasSecondBingWen() {
        return fldHasSecondBingWen;
    }

    public void setfldHasSecondBingWen(String fldHasSecondBingWen) {
        this.fldHasSecondBingWen = fldHasSecondBingWen;
    }

    public String getfldSWLWSX() {
        return fldSWLWSX;
    }

    public void setfldSWLWSX(String fldSWLWSX) {
        this.fldSWLWSX = fldSWLWSX;
    }

    public String getfldGSBDList() {
        return fldGSBDList;
    }

    public void setfldGSBDList(String fldGSBDList) {
        this.fldGSBDList = fldGSBDList;
    }

    public String getfldSSSDW() {
        return fldSSSDW;
    }

    public void setfldSSSDW(String fldSSSDW) {
        this.fldSSSDW = fldSSSDW;
    }

    public String getfldSWTYMC() {
        return fldSWTYMC;
    }

    public void setfldSWTYMC(String fldSWTYMC) {
        this.fldSWTYMC = fldSWTYMC;
    }

    public String getfldDESC() {
        return fldDESC;
    }

    public void setfldDESC(String fldDESC) {
        this.fldDESC = fldDESC;
    }

    public String getfldFLOWID() {
        return fldFLOWID;
    }

    /**
     * No uniqueness or format is enforced on identifier-like values, so two beans can carry the
     * same value and an empty string is accepted as readily as null.
     */
    public void setfldFLOWID(String fldFLOWID) {
        this.fldFLOWID = fldFLOWID;
    }

    public String getfldCONDITIONS() {
        return fldCONDITIONS;
    }

    public void setfldCONDITIONS(String fldCONDITIONS) {
        this.fldCONDITIONS = fldCONDITIONS;
    }

    public String getfldOpenCLMURL() {
        return fldOpenCLMURL;
    }

    public void setfldOpenCLMURL(String fldOpenCLMURL) {
        this.fldOpenCLMURL = fldOpenCLMURL;
    }

    public String getfldEditItems_1() {
        return fldEditItems_1;
    }

    public void setfldEditItems_1(String fldEditItems_1) {
        this.fldEditItems_1 = fldEditItems_1;
    }

    public String getV2AttachmentOptions() {
        return V2AttachmentOptions;
    }

    public void setV2AttachmentOptions(String v2AttachmentOptions) {
        V2AttachmentOptions = v2AttachmentOptions;
    }

    /**
     * Returns the raw stored String unchanged. No escaping is applied on the way out, here or in
     * toString.
     */
    public String getHTTP_Cookie() {
        return HTTP_Cookie;
    }

    public void setHTTP_Cookie(String HTTP_Cookie) {
        this.HTTP_Cookie = HTTP_Cookie;
    }

    public String getHTTP_Referer() {
        return HTTP_Referer;
    }

    public void setHTTP_Referer(String HTTP_Referer) {
        this.HTTP_Referer = HTTP_Referer;
    }

    public String getQuery_String_Decoded() {
        return Query_String_Decoded;
    }

    /**
     * The value is stored exactly as passed. This class performs no encoding or decoding, whatever
     * the field name suggests.
     */
    public void setQuery_String_Decoded(String query_String_Decoded) {
        Query_String_Decoded = query_String_Decoded;
    }

    public String getRemote_Addr() {
        return Remote_Addr;
    }

    public void setRemote_Addr(String remote_Addr) {
        Remote_Addr = remote_Addr;
    }

    public String getSfTheme() {
        return SfTheme;
    }

    public void setSfTheme(String sfTheme) {
        SfTheme = sfTheme;
    }

    public String getSfDbName() {
        return SfDbName;
    }

    /**
     * Config-like names get the same treatment as every other field: the String is stored as
     * given, and nothing checks that it names anything real.
     */
    public void setSfDbName(String sfDbName) {
        SfDbName = sfDbName;
    }

    public String getSfFileDir() {
        return SfFileDir;
    }

    public void setSfFileDir(String sfFileDir) {
        SfFileDir = sfFileDir;
    }

    /**
     * This accessor pair is named with the field's all-lowercase spelling, getrunjs and setrunjs,
     * with no capital after get or set.
     */
    public String getrunjs() {
        return runjs;
    }

    public void setrunjs(String runjs) {
        this.runjs = runjs;
    }

    public String getfldLogDbName() {
        return fldLogDbName;
    }

    public void setfldLogDbName(String fldLogDbName) {
        this.fldLogDbName = fldLogDbName;
    }

    public String getfldQxxxDbName() {
        return fldQxxxDbName;
    }

    public void setfldQxxxDbName(String fldQxxxDbName) {
        this.fldQxxxDbName = fldQxxxDbName;
    }

    public String getfldCaseDocUNID() {
        return fldCaseDocUNID;
    }

    public void setfldCaseDocUNID(String fldCaseDocUNID) {
        this.fldCaseDocUNID = fldCaseDocUNID;
    }

    public String getfldCommented() {
        return fldCommented;
    }

    public void setfldCommented(String fldCommented) {
        this.fldCommented = fldCommented;
    }

    /**
     * Returns a String, so callers needing a number must parse it and handle null, empty or
     * non-numeric text themselves.
     */
    public String getfldAttachmentNum() {
        return fldAttachmentNum;
    }

    public void setfldAttachmentNum(String fldAttachmentNum) {
        this.fldAttachmentNum = fldAttachmentNum;
    }

    public String getfldHasGaoZhi() {
        return fldHasGaoZhi;
    }

    public void setfldHasGaoZhi(String fldHasGaoZhi) {
        this.fldHasGaoZhi = fldHasGaoZhi;
    }

    public String getfldHasZhengWen() {
        return fldHasZhengWen;
    }

    public void setfldHasZhengWen(String fldHasZhengWen) {
        this.fldHasZhengWen = fldHasZhengWen;
    }

    public String getfldHasBanLiDan() {
        return fldHasBanLiDan;
    }

    /**
     * Flag-like setters do not normalise their input, so "Y", "y" and "1" stay distinct values
     * after storage.
     */
    public void setfldHasBanLiDan(String fldHasBanLiDan) {
        this.fldHasBanLiDan = fldHasBanLiDan;
    }

    public String getfldHasZhengWen2() {
        return fldHasZhengWen2;
    }

    public void setfldHasZhengWen2(String fldHasZhengWen2) {
        this.fldHasZhengWen2 = fldHasZhengWen2;
    }

    public String getfldHasZhengWen3() {
        return fldHasZhengWen3;
    }

    public void setfldHasZhengWen3(String fldHasZhengWen3) {
        this.fldHasZhengWen3 = fldHasZhengWen3;
    }

    public String getfldCdocEditFlag() {
        return fldCdocEditFlag;
    }

    public void setfldCdocEditFlag(String fldCdocEditFlag) {
        this.fldCdocEditFlag = fldCdocEditFlag;
    }

    public String getfldFromActID() {
        return fldFromActID;
    }

    public void setfldFromActID(String fldFromActID) {
        this.fldFromActID = fldFromActID;
    }

    /**
     * Another capitalised field: the setter parameter actions differs only in case, which is what
     * lets the plain assignment without this reach the field.
     */
    public String getActions() {
        return Actions;
    }

    public void setActions(String actions) {
        Actions = actions;
    }

    public String getfldActStatus() {
        return fldActStatus;
    }

    public void setfldActStatus(String fldActStatus) {
        this.fldActStatus = fldActStatus;
    }

    public String getfldSignUser() {
        return fldSignUser;
    }

    public void setfldSignUser(String fldSignUser) {
        this.fldSignUser = fldSignUser;
    }

    public String getfldFromOffice() {
        return fldFromOffice;
    }

    public void setfldFromOffice(String fldFromOffice) {
        this.fldFromOffice = fldFromOffice;
    }

    public String getActionName() {
        return ActionName;
    }

    public void setActionName(String actionName) {
        ActionName = actionName;
    }

    public String getfldFlowSelected() {
        return fldFlowSelected;
    }

    /**
     * There is no synchronisation anywhere in the class, so a bean filled on one thread and read
     * on another relies on the caller to hand it over with proper publication.
     */
    public void setfldFlowSelected(String fldFlowSelected) {
        this.fldFlowSelected = fldFlowSelected;
    }

    public String getfldGroupSelected() {
        return fldGroupSelected;
    }

    public void setfldGroupSelected(String fldGroupSelected) {
        this.fldGroupSelected = fldGroupSelected;
    }

    public String getfldUserSelected() {
        return fldUserSelected;
    }

    public void setfldUserSelected(String fldUserSelected) {
        this.fldUserSelected = fldUserSelected;
    }

    public String getfldFaCaseID() {
        return fldFaCaseID;
    }

    public void setfldFaCaseID(String fldFaCaseID) {
        this.fldFaCaseID = fldFaCaseID;
    }

    public String getfldActDocUNID() {
        return fldActDocUNID;
    }

    /**
     * The parameter is spelled fldActdocUNID, with a lowercase d, but the assignment still targets
     * the field fldActDocUNID, so the value lands where the getter reads it.
     */
    public void setfldActDocUNID(String fldActdocUNID) {
        this.fldActDocUNID = fldActdocUNID;
    }

    public String getfldChkDatas() {
        return fldChkDatas;
    }

    public void setfldChkDatas(String fldChkDatas) {
        this.fldChkDatas = fldChkDatas;
    }

    public String getfldLogID() {
        return fldLogID;
    }

    public void setfldLogID(String fldLogID) {
        this.fldLogID = fldLogID;
    }

    public String getfldQXXXID() {
        return fldQXXXID;
    }

    public void setfldQXXXID(String fldQXXXID) {
        this.fldQXXXID = fldQXXXID;
    }

    /**
     * Reads only the _1 variant. A value set through setfldGroupSelected is not returned here.
     */
    public String getfldGroupSelected_1() {
        return fldGroupSelected_1;
    }

    public void setfldGroupSelected_1(String fldGroupSelected_1) {
        this.fldGroupSelected_1 = fldGroupSelected_1;
    }

    public String getfldUserSelected_1() {
        return fldUserSelected_1;
    }

    public void setfldUserSelected_1(String fldUserSelected_1) {
        this.fldUserSelected_1 = fldUserSelected_1;
    }

    public String getfldSendImport() {
        return fldSendImport;
    }

    /**
     * Each of the send-named setters is independent, so setting one of them implies nothing about
     * the others, which stay null until assigned.
     */
    public void setfldSendImport(String fldSendImport) {
        this.fldSendImport = fldSendImport;
    }

    public String getfldSendOption() {
        return fldSendOption;
    }

    public void setfldSendOption(String fldSendOption) {
        this.fldSendOption = fldSendOption;
    }

    public String getfldSendSms() {
        return fldSendSms;
    }

    public void setfldSendSms(String fldSendSms) {
        this.fldSendSms = fldSendSms;
    }

    public String getfldSendMail() {
        return fldSendMail;
    }

    public void setfldSendMail(String fldSendMail) {
        this.fldSendMail = fldSendMail;
    }

    public String getfldSendIm() {
        return fldSendIm;
    }

    public void setfldSendIm(String fldSendIm) {
        this.fldSendIm = fldSendIm;
    }

    public String getfldBackSelected() {
        return fldBackSelected;
    }

    public void setfldBackSelected(String fldBackSelected) {
        this.fldBackSelected = fldBackSelected;
    }

    public String getfldRateBM() {
        return fldRateBM;
    }

    public void setfldRateBM(String fldRateBM) {
        this.fldRateBM = fldRateBM;
    }

    public String getfldZBBM() {
        return fldZBBM;
    }

    public void setfldZBBM(String fldZBBM) {
        this.fldZBBM = fldZBBM;
    }

    public String getfldSignEndDate() {
        return fldSignEndDate;
    }

    /**
     * Stores the date text verbatim, for example "12" or an empty string, with no range or
     * calendar check.
     */
    public void setfldSignEndDate(String fldSignEndDate) {
        this.fldSignEndDate = fldSignEndDate;
    }

    /**
     * Returns the _1 end-date value, which is kept apart from fldBJEndDate at the end of the field
     * block.
     */
    public String getfldBJEndDate_1() {
        return fldBJEndDate_1;
    }

    public void setfldBJEndDate_1(String fldBJEndDate_1) {
        this.fldBJEndDate_1 = fldBJEndDate_1;
    }

    public String getfldSignEndDate_1() {
        return fldSignEndDate_1;
    }

    public void setfldSignEndDate_1(String fldSignEndDate_1) {
        this.fldSignEndDate_1 = fldSignEndDate_1;
    }

    public String getfldWJZ() {
        return fldWJZ;
    }

    public void setfldWJZ(String fldWJZ) {
        this.fldWJZ = fldWJZ;
    }

    public String getfldYear() {
        return fldYear;
    }

    public void setfldYear(String fldYear) {
        this.fldYear = fldYear;
    }

    public String getfldLSH() {
        return fldLSH;
    }

    /**
     * A sequence-like name does not make this numeric or auto-incrementing: the bean never changes
     * it after the setter stores it.
     */
    public void setfldLSH(String fldLSH) {
        this.fldLSH = fldLSH;
    }

    public String getfldProcName() {
        return fldProcName;
    }

    public void setfldProcName(String fldProcName) {
        this.fldProcName = fldProcName;
    }

    public String getfldProcShow() {
        return fldProcShow;
    }

    public void setfldProcShow(String fldProcShow) {
        this.fldProcShow = fldProcShow;
    }

    public String getfldProcShort() {
        return fldProcShort;
    }

    public void setfldProcShort(String fldProcShort) {
        this.fldProcShort = fldProcShort;
    }

    public String getfldSubProcName() {
        return fldSubProcName;
    }

    public void setfldSubProcName(String fldSubProcName) {
        this.fldSubProcName = fldSubProcName;
    }

    public String getfldSubProcShow() {
        return fldSubProcShow;
    }

    public void setfldSubProcShow(String fldSubProcShow) {
        this.fldSubProcShow = fldSubProcShow;
    }

    public String getfldAdocSubProcName() {
        return fldAdocSubProcName;
    }

    public void setfldAdocSubProcName(String fldAdocSubProcName) {
        this.fldAdocSubProcName = fldAdocSubProcName;
    }

    public String getfldNodeName() {
        return fldNodeName;
    }

    /**
     * Name-style and display-style fields such as fldNodeName and fldNodeShow are stored apart, so
     * setting one does not fill the other.
     */
    public void setfldNodeName(String fldNodeName) {
        this.fldNodeName = fldNodeName;
    }

    public String getfldNodeShow() {
        return fldNodeShow;
    }

    public void setfldNodeShow(String fldNodeShow) {
        this.fldNodeShow = fldNodeShow;
    }

    public String getfldFromNode() {
        return fldFromNode;
    }

    public void setfldFromNode(String fldFromNode) {
        this.fldFromNode = fldFromNode;
    }

    public String getfldFromNodeUser() {
        return fldFromNodeUser;
    }

    public void setfldFromNodeUser(String fldFromNodeUser) {
        this.fldFromNodeUser = fldFromNodeUser;
    }

    public String getfldFromNodeType() {
        return fldFromNodeType;
    }

    public void setfldFromNodeType(String fldFromNodeType) {
        this.fldFromNodeType = fldFromNodeType;
    }

    public String getfldFromDate() {
        return fldFromDate;
    }

    public void setfldFromDate(String fldFromDate) {
        this.fldFromDate = fldFromDate;
    }

    public String getfldNodeType() {
        return fldNodeType;
    }

    public void setfldNodeType(String fldNodeType) {
        this.fldNodeType = fldNodeType;
    }

    public String getfldNodeMsg() {
        return fldNodeMsg;
    }

    public void setfldNodeMsg(String fldNodeMsg) {
        this.fldNodeMsg = fldNodeMsg;
    }

    public String getfldNodeGroup() {
        return fldNodeGroup;
    }

    public void setfldNodeGroup(String fldNodeGroup) {
        this.fldNodeGroup = fldNodeGroup;
    }

    public String getfldNodeGroupShow() {
        return fldNodeGroupShow;
    }

    public void setfldNodeGroupShow(String fldNodeGroupShow) {
        this.fldNodeGroupShow = fldNodeGroupShow;
    }

    /**
     * The first-group, first-user and first-date fields are independent of the current-node fields
     * above, and the bean keeps no link between them.
     */
    public String getfldFirstGroup() {
        return fldFirstGroup;
    }

    public void setfldFirstGroup(String fldFirstGroup) {
        this.fldFirstGroup = fldFirstGroup;
    }

    public String getfldFirstGroupShow() {
        return fldFirstGroupShow;
    }

    public void setfldFirstGroupShow(String fldFirstGroupShow) {
        this.fldFirstGroupShow = fldFirstGroupShow;
    }

    public String getfldFirstUser() {
        return fldFirstUser;
    }

    public void setfldFirstUser(String fldFirstUser) {
        this.fldFirstUser = fldFirstUser;
    }

    public String getfldFirstUserShow() {
        return fldFirstUserShow;
    }

    public void setfldFirstUserShow(String fldFirstUserShow) {
        this.fldFirstUserShow = fldFirstUserShow;
    }

    public String getfldFirstDate() {
        return fldFirstDate;
    }

    public void setfldFirstDate(String fldFirstDate) {
        this.fldFirstDate = fldFirstDate;
    }

    public String getfldYWH() {
        return fldYWH;
    }

    public void setfldYWH(String fldYWH) {
        this.fldYWH = fldYWH;
    }

    public String getfldViewOptions() {
        return fldViewOptions;
    }

    public void setfldViewOptions(String fldViewOptions) {
        this.fldViewOptions = fldViewOptions;
    }

    public String getfldGSBB() {
        return fldGSBB;
    }

    /**
     * Last write wins. Calling the setter twice keeps only the second value, with no history.
     */
    public void setfldGSBB(String fldGSBB) {
        this.fldGSBB = fldGSBB;
    }

    public String getfldSendOptions() {
        return fldSendOptions;
    }

    public void setfldSendOptions(String fldSendOptions) {
        this.fldSendOptions = fldSendOptions;
    }

    public String getfldZBCS() {
        return fldZBCS;
    }

    public void setfldZBCS(String fldZBCS) {
        this.fldZBCS = fldZBCS;
    }

    public String getfldNGR() {
        return fldNGR;
    }

    public void setfldNGR(String fldNGR) {
        this.fldNGR = fldNGR;
    }

    public String getfldGZLB() {
        return fldGZLB;
    }

    public void setfldGZLB(String fldGZLB) {
        this.fldGZLB = fldGZLB;
    }

    public String getfldBLDLB() {
        return fldBLDLB;
    }

    /**
     * Writes only fldBLDLB. Surrogate_fldBLDLB, declared near the top of the methods, is left as
     * it was.
     */
    public void setfldBLDLB(String fldBLDLB) {
        this.fldBLDLB = fldBLDLB;
    }

    public String getfldDZWJ() {
        return fldDZWJ;
    }

    public void setfldDZWJ(String fldDZWJ) {
        this.fldDZWJ = fldDZWJ;
    }

    public String getfldPrintHost() {
        return fldPrintHost;
    }

    /**
     * Host-like values are stored as plain text, and no lookup or connection is made when one is
     * set.
     */
    public void setfldPrintHost(String fldPrintHost) {
        this.fldPrintHost = fldPrintHost;
    }

    public String getfldEMPLID() {
        return fldEMPLID;
    }

    public void setfldEMPLID(String fldEMPLID) {
        this.fldEMPLID = fldEMPLID;
    }

    /**
     * The accessor uses the field's all-lowercase spelling, getfldhasceb, with nothing capitalised
     * after get.
     */
    public String getfldhasceb() {
        return fldhasceb;
    }

    public void setfldhasceb(String fldhasceb) {
        this.fldhasceb = fldhasceb;
    }

    public String getfldBJEndDate() {
        return fldBJEndDate;
    }

    /**
     * Final setter of the class. The field it writes is the last one included in toString.
     */
    public void setfldBJEndDate(String fldBJEndDate) {
        this.fldBJEndDate = fldBJEndDate;
    }


    /**
     * Overrides Object.toString to build a readable dump of the bean's state. Because all fields
     * are Strings, no nested objects are printed.
     */
    @Override
    public String toString() {
        // Labels and values follow the declaration order of the main field block, each written as
        // name='value'. A null field prints as 'null' inside the quotes, and a quote inside a
        // value is not escaped. The first entry also carries the ", " separator, so output begins
        // "CommitBean{, ModDate=". With only fldLSH set to "7", the result reads CommitBean{,
        // ModDate='null', ... fldLSH='7', ... fldBJEndDate='null'}. Surrogate_fldBLDLB,
        // fldUserName and HTMLFrontMatter are never printed.
        return "CommitBean{" +
                ", ModDate='" + ModDate + '\'' +
                ", fldCommonYijians='" + fldCommonYijians + '\'' +
                ", fldYijian='" + fldYijian + '\'' +
                ", __Click='" + __Click + '\'' +
                ", fldSignStatus='" + fldSignStatus + '\'' +
                ", fldTM='" + fldTM + '\'' +
                ", fldZBBMShow='" + fldZBBMShow + '\'' +
                ", fldYWRQ='" + fldYWRQ + '\'' +
                ", fldQFR='" + fldQFR + '\'' +
                ", fldLXDH='" + fldLXDH + '\'' +
                ", Surrogate_fldSFGD='" + Surrogate_fldSFGD + '\'' +
                ", fldSFGD='" + fldSFGD + '\'' +
                ", Surrogate_fldFWLB='" + Surrogate_fldFWLB + '\'' +
                ", fldFWLB='" + fldFWLB + '\'' +
                ", fldBZ='" + fldBZ + '\'' +
                ", Surrogate_fldShowOption='" + Surrogate_fldShowOption + '\'' +
                ", fldShowOption='" + fldShowOption + '\'' +
                ", fldWFDW='" + fldWFDW + '\'' +
                ", fldGSBBPList='" + fldGSBBPList + '\'' +
                ", fldFaWenCebId='" + fldFaWenCebId + '\'' +
                ", fldEveryGroupSend='" + fldEveryGroupSend + '\'' +
                ", fldHasBingWen='" + fldHasBingWen + '\'' +
                ", fldHasSecondBingWen='" + fldHasSecondBingWen + '\'' +
                ", fldSWLWSX='" + fldSWLWSX + '\'' +
                ", fldGSBDList='" + fldGSBDList + '\'' +
                ", fldSSSDW='" + fldSSSDW + '\'' +
                ", fldSWTYMC='" + fldSWTYMC + '\'' +
                ", fldDESC='" + fldDESC + '\'' +
                ", fldFLOWID='" + fldFLOWID + '\'' +
                ", fldCONDITIONS='" + fldCONDITIONS + '\'' +
                ", fldOpenCLMURL='" + fldOpenCLMURL + '\'' +
                ", fldEditItems_1='" + fldEditItems_1 + '\'' +
                ", V2AttachmentOptions='" + V2AttachmentOptions + '\'' +
                ", HTTP_Cookie='" + HTTP_Cookie + '\'' +
                ", HTTP_Referer='" + HTTP_Referer + '\'' +
                ", Query_String_Decoded='" + Query_String_Decoded + '\'' +
                ", Remote_Addr='" + Remote_Addr + '\'' +
                ", SfTheme='" + SfTheme + '\'' +
                ", SfDbName='" + SfDbName + '\'' +
                ", SfFileDir='" + SfFileDir + '\'' +
                ", runjs='" + runjs + '\'' +
                ", fldLogDbName='" + fldLogDbName + '\'' +
                ", fldQxxxDbName='" + fldQxxxDbName + '\'' +
                ", fldCaseDocUNID='" + fldCaseDocUNID + '\'' +
                ", fldCommented='" + fldCommented + '\'' +
                ", fldAttachmentNum='" + fldAttachmentNum + '\'' +
                ", fldHasGaoZhi='" + fldHasGaoZhi + '\'' +
                ", fldHasZhengWen='" + fldHasZhengWen + '\'' +
                ", fldHasBanLiDan='" + fldHasBanLiDan + '\'' +
                ", fldHasZhengWen2='" + fldHasZhengWen2 + '\'' +
                ", fldHasZhengWen3='" + fldHasZhengWen3 + '\'' +
                ", fldCdocEditFlag='" + fldCdocEditFlag + '\'' +
                ", fldFromActID='" + fldFromActID + '\'' +
                ", Actions='" + Actions + '\'' +
                ", fldActStatus='" + fldActStatus + '\'' +
                ", fldSignUser='" + fldSignUser + '\'' +
                ", fldFromOffice='" + fldFromOffice + '\'' +
                ", ActionName='" + ActionName + '\'' +
                ", fldFlowSelected='" + fldFlowSelected + '\'' +
                ", fldGroupSelected='" + fldGroupSelected + '\'' +
                ", fldUserSelected='" + fldUserSelected + '\'' +
                ", fldFaCaseID='" + fldFaCaseID + '\'' +
                ", fldActDocUNID='" + fldActDocUNID + '\'' +
                ", fldChkDatas='" + fldChkDatas + '\'' +
                ", fldLogID='" + fldLogID + '\'' +
                ", fldQXXXID='" + fldQXXXID + '\'' +
                ", fldGroupSelected_1='" + fldGroupSelected_1 + '\'' +
                ", fldUserSelected_1='" + fldUserSelected_1 + '\'' +
                ", fldSendImport='" + fldSendImport + '\'' +
                ", fldSendOption='" + fldSendOption + '\'' +
                ", fldSendSms='" + fldSendSms + '\'' +
                ", fldSendMail='" + fldSendMail + '\'' +
                ", fldSendIm='" + fldSendIm + '\'' +
                ", fldBackSelected='" + fldBackSelected + '\'' +
                ", fldRateBM='" + fldRateBM + '\'' +
                ", fldZBBM='" + fldZBBM + '\'' +
                ", fldSignEndDate='" + fldSignEndDate + '\'' +
                ", fldBJEndDate_1='" + fldBJEndDate_1 + '\'' +
                ", fldSignEndDate_1='" + fldSignEndDate_1 + '\'' +
                ", fldWJZ='" + fldWJZ + '\'' +
                ", fldYear='" + fldYear + '\'' +
                ", fldLSH='" + fldLSH + '\'' +
                ", fldProcName='" + fldProcName + '\'' +
                ", fldProcShow='" + fldProcShow + '\'' +
                ", fldProcShort='" + fldProcShort + '\'' +
                ", fldSubProcName='" + fldSubProcName + '\'' +
                ", fldSubProcShow='" + fldSubProcShow + '\'' +
                ", fldAdocSubProcName='" + fldAdocSubProcName + '\'' +
                ", fldNodeName='" + fldNodeName + '\'' +
                ", fldNodeShow='" + fldNodeShow + '\'' +
                ", fldFromNode='" + fldFromNode + '\'' +
                ", fldFromNodeUser='" + fldFromNodeUser + '\'' +
                ", fldFromNodeType='" + fldFromNodeType + '\'' +
                ", fldFromDate='" + fldFromDate + '\'' +
                ", fldNodeType='" + fldNodeType + '\'' +
                ", fldNodeMsg='" + fldNodeMsg + '\'' +
                ", fldNodeGroup='" + fldNodeGroup + '\'' +
                ", fldNodeGroupShow='" + fldNodeGroupShow + '\'' +
                ", fldFirstGroup='" + fldFirstGroup + '\'' +
                ", fldFirstGroupShow='" + fldFirstGroupShow + '\'' +
                ", fldFirstUser='" + fldFirstUser + '\'' +
                ", fldFirstUserShow='" + fldFirstUserShow + '\'' +
                ", fldFirstDate='" + fldFirstDate + '\'' +
                ", fldYWH='" + fldYWH + '\'' +
                ", fldViewOptions='" + fldViewOptions + '\'' +
                ", fldGSBB='" + fldGSBB + '\'' +
                ", fldSendOptions='" + fldSendOptions + '\'' +
                ", fldZBCS='" + fldZBCS + '\'' +
                ", fldNGR='" + fldNGR + '\'' +
                ", fldGZLB='" + fldGZLB + '\'' +
                ", fldBLDLB='" + fldBLDLB + '\'' +
                ", fldDZWJ='" + fldDZWJ + '\'' +
                ", fldPrintHost='" + fldPrintHost + '\'' +
                ", fldEMPLID='" + fldEMPLID + '\'' +
                ", fldhasceb='" + fldhasceb + '\'' +
                ", fldBJEndDate='" + fldBJEndDate + '\'' +
                '}';
    }


}
