/*
 * Makes sure the salary item and salary info tables of MyApplication.hrSet hold rows. Each table
 * is loaded from storage and, if still empty, filled with generated rows and saved. ensureTables
 * fills the item table first because fillSalaryRecords reads salaryItemTable to learn which
 * columns to write.
 */
package com.example.netvmeet.hr;

import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

public class HRUtil {
	public static String TAG = "HRUtil";

	/** The tables of the current MyApplication.hrSet, fetched again by ensureTables. */
	public static Tbl salaryInfoTable;
	public static Tbl salaryItemTable;

	/**
	 * Each table is loaded only when empty and generated only when still empty after loading, so
	 * rows already stored are kept.
	 */
	public static void ensureTables() {
		salaryInfoTable = MyApplication.hrSet.getTable("salaryinfor");
		salaryItemTable = MyApplication.hrSet.getTable("salaryitem");
//初始化薪资项目表
		if (HRUtil.salaryItemTable.rows.size() == 0) {
			HRUtil.salaryItemTable.load();
		}
				if (HRUtil.salaryItemTable.rows.size() == 0) {
				HRUtil.initSalaryItems(HRUtil.salaryItemTable);
			}
			
		if (salaryInfoTable.rows.size() == 0) {
			salaryInfoTable.load();
		}
		if (salaryInfoTable.rows.size() == 0) {
			fillSalaryRecords(HRUtil.salaryInfoTable);
		}
	}

	public static void initSalaryItems(Tbl table) {
		int wageItemCount;
		String[] wageItems, deductItems;

		// Counts the "应发" items. The counted string is the same one split below, so the loop bound
		// matches the array length.
		wageItemCount = "岗位工资⊕绩效工资⊕企业工龄工资⊕社会工龄工资⊕补发工资⊕补扣工资⊕伙食补贴⊕交通补贴⊕通讯补贴⊕住房补贴⊕专车补贴⊕公里补贴⊕信访津贴⊕境外出差补贴⊕技术津贴⊕补发临时住房补贴⊕国庆预支绩效奖⊕元旦预支绩效奖⊕春节预支绩效奖"
				.split("⊕").length;
		wageItems = "岗位工资⊕绩效工资⊕企业工龄工资⊕社会工龄工资⊕补发工资⊕补扣工资⊕伙食补贴⊕交通补贴⊕通讯补贴⊕住房补贴⊕专车补贴⊕公里补贴⊕信访津贴⊕境外出差补贴⊕技术津贴⊕补发临时住房补贴⊕国庆预支绩效奖⊕元旦预支绩效奖⊕春节预支绩效奖"
				.split("⊕");
		
		// rowid1 values start at 2. The "应发" items take ids 2 to 1+count, and the "代扣" items
		// continue right after them, so each item gets a distinct id.
		for (int i = 2; i < 2 + wageItemCount; i++) {
			Row row = new Row();
			row.setValue("rowid1", i + "");
			row.setValue("wageItemCn", wageItems[i - 2]);
			row.setValue("wageItemType", "应发");
			table.addRow(row);
		}

		deductItems = "养老保险⊕医疗保险⊕大病医疗保险⊕失业保险⊕公积金⊕补充养老保险⊕代扣税额"
				.split("⊕");
		deductItems = "养老保险⊕医疗保险⊕大病医疗保险⊕失业保险⊕公积金⊕补充养老保险⊕代扣税额"
				.split("⊕");
		
		for (int i = 2 + wageItemCount; i < 2 + wageItemCount
				+ deductItems.length; i++) {
			Row row = new Row();
			row.setValue("rowid1", i + "");
			// Subtracting wageItemCount and 2 maps the running id back to index 0 of deductItems.
			row.setValue("wageItemCn", deductItems[i -  wageItemCount - 2]);
			row.setValue("wageItemType", "代扣");
			table.addRow(row);
		}
		
		table.save();
	}

	public static void fillSalaryRecords(Tbl table) {
		// Holds one amount per item row, read by item position j. Positions 9 to 18 are replaced
		// with a fresh random amount for every month.
		float[] wageValues = { 6000, 1500, 70, 0, 0, 0, 1000, 800, 200, randomAmount(), randomAmount(), randomAmount(), randomAmount(), randomAmount(), randomAmount(),
				randomAmount(), randomAmount(), randomAmount(), randomAmount(),794.22f, 341.66f, 3f, 34.17f, 800f, 213.54f, 540 };
		// Builds one row per month. salaryTime is padded to two digits, so month 3 gives "03", and
		// rowid1 joins the employee number with it.
		for (int i = 0; i < 12; i++) {
			Row row = new Row();
			row.setValue("employNo", MyApplication.macAddress);
			if (i + 1< 10) {
				row.setValue("salaryTime", "0" + (i + 1));
			} else {
				row.setValue("salaryTime",i + 1 + "");
			}
			row.setValue("rowid1", MyApplication.macAddress+ "_"
					+ row.getValue("salaryTime"));
			float moneyAdd = 0, moneyMin = 0;
			// The totals are rewritten after every item, so after the last one moneyAdd is the sum
			// of the "应发" items, moneyMin is the sum of all the others, and moneyAll is their
			// difference. Each amount is stored under the item's rowid1 as the column name.
			for (int j = 0; j < salaryItemTable.rows.size(); j++) {
				Row rowI = salaryItemTable.rows.get(j);
				float amount = 0;
				String itemColumn = rowI.getValue("rowid1");
				String itemType = rowI.getValue("wageItemType");
				if((j>=9)&&(j<=18)) {
					 amount = randomAmount();
				}else {
					 amount = wageValues[j];
				}
				if ("应发".equals(itemType)) {
					moneyAdd += amount;
				} else{
					moneyMin += amount;
				}
				row.setValue("moneyAdd", BIComputeTool.formatNumber(moneyAdd, "0.00"));
				row.setValue("moneyMin", BIComputeTool.formatNumber(moneyMin, "0.00"));
				row.setValue("moneyAll", BIComputeTool.formatNumber(moneyAdd-moneyMin, "0.00"));
				row.setValue(itemColumn, amount  + "");
			}
			
			table.addRow(row);
		}
		table.save();
	}

	/**
	 * Math.random() * 50 lies in [0, 50). Rounding it with the "0.00" pattern gives two decimals
	 * and at most 50.
	 */
	public static float randomAmount() {

		return BIComputeTool.roundToFloat(Math.random() * 50, "0.00");
	}
}
