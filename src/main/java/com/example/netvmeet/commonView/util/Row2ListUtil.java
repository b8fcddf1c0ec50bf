/*
 * Builds Row objects that describe display items. Each row holds a numeric type stored as text, a
 * caption under "cn", a source column name under "preCol", a value and optional layout keys such
 * as "dividerType". The single-row builders take every value directly. The batch builders instead
 * read each value from a source Row by its preCol, pairing the arrays by index.
 */
package com.example.netvmeet.commonView.util;

import com.fentara.netsocket.data.Row;

import java.util.ArrayList;

/**
 * 用于生成某些类型的Row
 * 
 */
public class Row2ListUtil {

	/**
	 * 生成一个Row
	 * 
	 * @param type
	 * @param preCol
	 * @param cn
	 * @return
	 */
	public static Row buildRow(int type, String preCol, String cn, String value) {
		// Delegates with an empty divider type, so rows from this builder carry the same keys as
		// those from buildRowWithDivider.
		return buildRowWithDivider(type, preCol, cn, value, "");
	}

	/**
	 * 多一个dividerType
	 * 
	 * @param type
	 * @param preCol
	 * @param cn
	 * @param dividerType
	 * @return
	 */
	public static Row buildRowWithDivider(int type, String preCol, String cn, String value,
			String dividerType) {
		Row row = new Row();
		// The type is stored as its decimal text, so 3 is kept as "3".
		row.setValue("type", "" + type);
		row.setValue("cn", cn);
		row.setValue("value", value);
		row.setValue("preCol", preCol);
		row.setValue("dividerType", dividerType);
		return row;
	}

	/**
	 * Like buildRowWithDivider, but also records direction, vNum, viewImgPath and isOnlyShow, all
	 * passed through as strings.
	 */
	public static Row buildRowWithDirection(int type, String preCol, String cn, String direction,
			String vNum,String viewImgPath ,String value,String dividerType,String isOnlyShow) {
		Row row = new Row();
		row.setValue("type", "" + type);
		row.setValue("cn", cn);
		
		row.setValue("value", value);
		row.setValue("direction", direction);
		row.setValue("vNum", vNum);
		row.setValue("viewImgPath", viewImgPath);
		row.setValue("preCol", preCol);
		row.setValue("dividerType", dividerType);
		row.setValue("isOnlyShow", isOnlyShow);
		return row;
	}

	/**
	 * 有cn2,多给了个cn2字段
	 * 
	 * @param type
	 * @param cn
	 * @param cn2
	 * @param preCol
	 * @return
	 */
	public static Row buildRowWithCn2(int type, String cn, String cn2, String preCol,
			String value) {
		// No dividerType key is set here, unlike the other single-row builders.
		Row row = new Row();
		row.setValue("type", "" + type);
		row.setValue("cn", cn);
		row.setValue("cn2", cn2);
		row.setValue("value", value);
		row.setValue("preCol", preCol);
		return row;
	}

	/**
	 * 批量生成Row
	 * 
	 * @param r
	 * @param preCols
	 * @param cns
	 * @param types
	 * @return
	 */
	public static ArrayList<Row> buildRowsFromArrays(Row r, String[] preCols, String[] cns,
			int[] types) {
		ArrayList<Row> list = new ArrayList<Row>();
		// Any null argument yields an empty list rather than an exception.
		if (r == null || preCols == null || cns == null || types == null) {
			return list;
		}
		// Only as many rows as the shortest array are built: with 3 preCols, 2 cns and 4 types,
		// two rows result and the extra entries are ignored.
		int minLength = Math.min(Math.min(preCols.length, cns.length), types.length);
		for (int i = 0; i < minLength; i++) {
			String preCol = preCols[i];
			String cn = cns[i];
			int type = types[i];
			Row row = new Row();
			row.setValue("preCol", preCol);
			row.setValue("cn", cn);
			// The value comes from the source row's column named by preCol.
			row.setValue("value", r.getValue(preCol));
			row.setValue("type", "" + type);
			list.add(row);
		}
		return list;
	}

	/**
	 * 批量生成Row,多一个dividerType参数
	 * 
	 * @param r
	 * @param preCols
	 * @param cns
	 * @param types
	 * @param dividerTypes
	 * @return
	 */
	public static ArrayList<Row> buildRowsWithDivider(Row r, String[] preCols, String[] cns,
			int[] types, String[] dividerTypes) {
		ArrayList<Row> list = new ArrayList<Row>();
		if (r == null || preCols == null || cns == null || types == null || dividerTypes == null) {
			return list;
		}
		// The same shortest-array rule applies, now also bounded by dividerTypes.
		int minLength = Math.min(Math.min(Math.min(preCols.length, cns.length), types.length),
				dividerTypes.length);
		for (int i = 0; i < minLength; i++) {
			String preCol = preCols[i];
			String cn = cns[i];
			int type = types[i];
			Row row = new Row();
			row.setValue("preCol", preCol);
			row.setValue("cn", cn);
			row.setValue("value", r.getValue(preCol));
			row.setValue("type", "" + type);
			row.setValue("dividerType", dividerTypes[i]);
			list.add(row);
		}
		return list;
	}
	
	/**
	 * 批量生成Row,多一个cn2和dividerType参数
	 * 
	 * @param r
	 * @param preCols
	 * @param cns
	 * @param cn2s
	 * @param types
	 * @param dividerTypes
	 * @return
	 */
	public static ArrayList<Row> buildRowsWithCn2AndDivider(Row r, String[] preCols, String[] cns,String[] cn2s,
			int[] types, String[] dividerTypes) {
		ArrayList<Row> list = new ArrayList<Row>();
		if (r == null || preCols == null || cns == null || cn2s == null || types == null || dividerTypes == null) {
			return list;
		}
		// Five arrays are paired by index, and the shortest of them sets the row count.
		int minLength = Math.min(Math.min(Math.min(Math.min(preCols.length, cns.length), cn2s.length), types.length),
				dividerTypes.length);
		for (int i = 0; i < minLength; i++) {
			String preCol = preCols[i];
			String cn = cns[i];
			String cn2 = cn2s[i];
			int type = types[i];
			Row row = new Row();
			row.setValue("preCol", preCol);
			row.setValue("cn", cn);
			row.setValue("cn2", cn2);
			row.setValue("value", r.getValue(preCol));
			row.setValue("type", "" + type);
			row.setValue("dividerType", dividerTypes[i]);
			list.add(row);
		}
		return list;
	}

}
