/*
 * Builds, resets and merges appraisal rows stored in Tbl tables, with the device MAC address from
 * MyApplication tagging each row's id. buildSubmitData turns a table's rows into one submission
 * string of score-or-text rows. resetScores and resetAllScores zero out each row by question type
 * and then save the table. createRow, createDetailRow and copyRows assemble rows from loose values
 * or from other rows. getScoreText and mergeScore produce score strings, where choice-type
 * questions hold one score slot per line of their "choose" text.
 */
package com.example.netvmeet.pingjia.helper;

import android.text.TextUtils;
import android.util.Log;

import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.Util;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.List;

public class PJRowHelper {
    private static String TAG = "PJRowHelper";

    /**
     * 构建提交数据字符串.
     *
     * @param tbl        绑定的数据结构.
     * @param appraiseId 评估id
     */
    public static String buildSubmitData(Tbl tbl, String appraiseId) {
        // Each source row yields a new Row holding only submission fields, so the rows in tbl are
        // left unchanged.
        List<Row> rows = new ArrayList<Row>();
        for (Row r : tbl.rows) {
            Row row = new Row();
            // The time is read once per row, so rows in one submission may carry slightly
            // different times.
            String curTime = DateTool.formatTime(System.currentTimeMillis());//当前系统时间.
            // The id gets the device MAC appended, while topicId keeps the bare id. For example,
            // source id "12" with MAC "m1" gives rowid1 "12_m1" and topicId "12".
            row.setValue("rowid1", r.getValue("rowid1") + "_" + MyApplication.macAddress);
            row.setValue("rowCreatMac", MyApplication.macAddress);
            row.setValue("rowCreatTime", curTime);
            row.setValue("topicId", r.getValue("rowid1"));

            // "填写" (fill-in) rows submit only their text, and every other type submits only its
            // score.
            if (r.getValue("type").equals("填写")) {
                row.setValue("text", r.getValue("text"));
            } else {
                row.setValue("score", r.getValue("score"));
            }

            rows.add(row);

        }

        //拼接字符串
        String rowsText = "";
        for (Row row : rows) {
            // Every row is followed by Separator.row, so the result ends with a separator; an
            // empty table yields an empty row part.
            rowsText = rowsText + row.rowStr + Separator.row;
        }

        // For example, appraiseId "7" with two rows gives "APPRAISESET∈appraiseresult_7∈" followed
        // by row1, separator, row2, separator.
        return "APPRAISESET∈appraiseresult_" + appraiseId + "∈" + rowsText;
    }

    /**
     * 根据没有评估分数的评估详情数据重置分数.
     *
     * @param rows
     */
    public static void resetScores(List<Row> rows, Tbl tbl) {

        // Each row is reset in place and added to tbl, and the table is saved once after the loop.
        for (Row r : rows) {
            if (r.getValue("type").equals("多选") || r.getValue("type").equals("单选")) {///如果是项目选择类型.
                String score = "";
                Log.v("haaaaaa=", r.getValue("choose"));

                // Builds one "0" per line of choose, joined by "⊥". For example, choose "A\nB\nC"
                // splits into 3 lines and gives "0⊥0⊥0", which goes to both score and allScore.
                for (int i = 0; i < r.getValue("choose").split("\\n").length; i++) {
                    if (i == r.getValue("choose").split("\\n").length - 1) {
                        score = score + "0";
                    } else {
                        score = score + "0⊥";
                    }

                }
                r.setValue("score", score);
                r.setValue("allScore", score);
                // No is set to "0" in every branch, so no row keeps a previous No value.
                r.setValue("No", "0");

            } else if (r.getValue("type").equals("填写")) { ///如果是填写类型
                r.setValue("text", "");
                r.setValue("No", "0");
            } else if (r.getValue("type").equals("星星")) { ///如果是星星类
                r.setValue("score", "0");
                r.setValue("allScore", "0");
                r.setValue("No", "0");
            } else {///其他类型按星星处理
                r.setValue("type", "星星");
                r.setValue("score", "0");
                r.setValue("allScore", "0");
                r.setValue("No", "0");
            }

            Log.v("row!!!", r.rowStr);
            tbl.addRow(r);
        }
        tbl.save();//保存.
    }

    /**
     * 重置表中所有分数
     *
     * @param tbl
     */
    public static void resetAllScores(Tbl tbl) {
        // Resets the rows already held in tbl in place, so no addRow is needed before saving.
        for (Row r : tbl.rows) {
            if (r.getValue("type").equals("多选") || r.getValue("type").equals("单选")) {///如果是项目选择类型.
                String score = "";

                // Same slot building as resetScores. A two-line choose gives "0⊥0".
                for (int i = 0; i < r.getValue("choose").split("\\n").length; i++) {
                    if (i == r.getValue("choose").split("\\n").length - 1) {
                        score = score + "0";
                    } else {
                        score = score + "0⊥";
                    }

                }
                Log.v("haha", score);
                r.setValue("score", score);
                r.setValue("allScore", score);
                r.setValue("No", "0");

            } else if (r.getValue("type").equals("填写")) { ///如果是填写类型
                r.setValue("text", "");
                r.setValue("No", "0");
            } else if (r.getValue("type").equals("星星")) { ///如果是星星类
                r.setValue("score", "0");
                r.setValue("allScore", "0");
                r.setValue("No", "0");
            } else {///其他类型按星星处理
                r.setValue("type", "星星");
                r.setValue("score", "0");
                r.setValue("allScore", "0");
                r.setValue("No", "0");
            }
        }
        tbl.save();//保存.
    }

    /**
     * 根据数据组装成评估的行.
     *
     * @param topicId main topicId
     * @param topic   题目名.
     * @param type    类型.
     * @param score   成绩.
     * @param choose  评估的选项数据
     * @param text    填写的内容
     */
    public static Row createRow(String topicId, String topic, String type, String score, String choose, String text) {
        // rowid1 uses the same topicId_MAC form that buildSubmitData produces, so rows created
        // here line up with submitted ones for the same topic.
        Row row = new Row();
        row.setValue("rowid1", topicId + "_" + MyApplication.macAddress);
        row.setValue("topicId", topicId);
        row.setValue("topic", topic);
        row.setValue("type", type);
        row.setValue("score", score);
        row.setValue("choose", choose);
        row.setValue("text", text);
        return row;
    }


    /**
     * 根据数据组装成评估完成后的行.
     *
     * @param topicId  main topicId
     * @param topic    题目名.
     * @param type     类型.
     * @param score    成绩.
     * @param allScore 全部成绩.
     * @param No       No值.
     * @param choose   评估的选项数据
     * @param text     填写的内容
     */
    public static Row createDetailRow(String topicId, String topic, String type, String score, String allScore, String No, String choose, String text) {
        // Same fields as createRow, plus allScore and No.
        Row row = new Row();
        row.setValue("rowid1", topicId + "_" + MyApplication.macAddress);
        row.setValue("topicId", topicId);
        row.setValue("topic", topic);
        row.setValue("type", type);
        row.setValue("score", score);
        row.setValue("allScore", allScore);
        row.setValue("No", No);
        row.setValue("choose", choose);
        row.setValue("text", text);
        return row;
    }


    /**
     * copy rows from rows and return a new copy data.
     *
     * @param rows
     */
    public static ArrayList<Row> copyRows(ArrayList<Row> rows, String appraiseId, boolean isExpert) {
        // rowid1 and topicId are copied unchanged. rowCreatMac and name are added only when
        // isExpert is true.
        ArrayList<Row> copies = new ArrayList<Row>();
        for (Row r : rows) {
            Row row = new Row();
            String curTime = DateTool.formatTime(System.currentTimeMillis());//当前系统时间.
            row.setValue("rowid1", r.getValue("rowid1"));
            if (isExpert){
                row.setValue("rowCreatMac",MyApplication.macAddress);
                row.setValue("name", MyApplication.userName);
            }
            row.setValue("rowCreatTime", curTime);
            row.setValue("topicId", r.getValue("topicId"));
            // As in buildSubmitData, fill-in rows carry text and all others carry score.
            if (r.getValue("type").equals("填写")) {
                row.setValue("text", r.getValue("text"));
            } else {
                row.setValue("score", r.getValue("score"));
            }

            copies.add(row);
        }
        return copies;
    }

    /**
     * 获得打分的文本内容使用符号拼接.
     *
     * @param row
     */
    public static String getScoreText(Row row) {
        StringBuilder stringBuilder = new StringBuilder();

        if (row.getValue("type").equals("多选") || row.getValue("type").equals("单选")) {///如果是项目选择类型.
            // Choice types ignore the stored score and return a zero for each choose line, joined
            // by Separator.item; other types return score as is.
            for (int i = 0; i < row.getValue("choose").split("\\n").length; i++) {
                stringBuilder.append("0");
                if (i != row.getValue("choose").split("\\n").length - 1) {
                    stringBuilder.append(Separator.item);
                }
            }
        } else {
            stringBuilder.append(row.getValue("score"));
        }

        return stringBuilder.toString();
    }

    /**
     * 根据新的分数,合并现有的分数.
     *
     * @param orgRow
     * @param newRow
     * @param newScore 之前的分数
     * @return 返回合并后的分数
     */
    public static String mergeScore(Row orgRow, Row newRow, String newScore) {
        // With no original row there is nothing to merge, so the given score is returned as is.
        if (orgRow == null)
            return newScore;
        StringBuilder mScore = new StringBuilder();

        switch (orgRow.getValue("type")) {
            case "多选":
            case "单选":  ///如果是项目选择类型.
                Log.v("haaaaaa=", orgRow.getValue("choose"));

                // len counts the slots already present in newScore, and an empty newScore counts
                // as zero slots.
                int len = 0;
                if (!TextUtils.isEmpty(newScore)) {
                    len = newScore.split(Separator.item).length;
                }
                // Missing slots are padded with zeros up to the number of choose lines. For
                // example, three lines and an empty newScore give "0⊥0⊥0".
                if (len < orgRow.getValue("choose").split("\\n").length) {
                    if (len > 0 && !newScore.endsWith(Separator.item)) {
                        newScore = newScore + Separator.item;
                    }
                    for (int i = 0; i < orgRow.getValue("choose").split("\\n").length - len; i++) {//补齐缺少的分数
                        if (i == orgRow.getValue("choose").split("\\n").length - len - 1) {
                            newScore = newScore + "0";
                        } else {
                            newScore = newScore + "0⊥";
                        }
                    }
                }
                String[] orgScore = newScore.split(Separator.item);
                // Slot by slot, a numeric submitted value is added to the existing one. A missing
                // or non-numeric slot keeps the existing value. For example, existing [1,2,0] and
                // submitted "0⊥1" give 1,3,0 joined by Separator.item.
                String[] subScore = newRow.getValue("score").split("⊥");
                int subCount = subScore.length;
                for (int i = 0; i < orgRow.getValue("choose").split("\\n").length; i++) {//遍历item list

                    if (subCount - 1 < i) {
                        mScore.append(orgScore[i]);
                    } else if (Util.isNumeric(subScore[i])) {
                        int n = Integer.parseInt(subScore[i]) + Integer.parseInt(orgScore[i]);
                        mScore.append(n);
                    } else {
                        mScore.append(orgScore[i]);
                    }

                    if (i != orgRow.getValue("choose").split("\\n").length - 1) {
                        mScore.append(Separator.item);
                    }

                }
                break;
            // Fill-in rows have no score, so an empty string is returned.
            case "填写":

                break;
            default:
                // In the default branch, empty values count as 0. For example, submitted "3" with
                // newScore "5" gives "8".
                String submittedScore = newRow.getValue("score");
                if (TextUtils.isEmpty(newScore)) newScore = "0";
                if (TextUtils.isEmpty(submittedScore)) submittedScore = "0";

                if (Util.isNumeric(submittedScore)) {
                    mScore.append(Integer.parseInt(submittedScore) + Integer.parseInt(newScore));
                } else if (Util.isNumeric(submittedScore.charAt(0) + "")) {
                    mScore.append(Integer.parseInt(submittedScore.charAt(0) + "") + Integer.parseInt(newScore));
                } else {
                    // Otherwise the existing score is returned unchanged.
                    mScore.append(Integer.parseInt(newScore));
                }

                break;
        }

        return mScore.toString();
    }

}
