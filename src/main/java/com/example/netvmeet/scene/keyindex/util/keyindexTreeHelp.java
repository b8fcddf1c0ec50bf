/*
 * Turns flat Row records into Node trees and flattens a tree into the rows now visible. buildTree
 * reads the built-in rows from loadRows; buildMonthlyTree groups caller rows into twelve per-month
 * forests with running totals in each category node. Each Node's name packs its fields joined by
 * "⊥", which keyIndexTreeAdapter splits back apart. TreeBaseAdapter calls the static
 * flattenVisible after each expand or collapse.
 */
package com.example.netvmeet.scene.keyindex.util;

import com.example.netvmeet.cloudstree.Node;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class keyindexTreeHelp {

	private List<Row> rows;
	private List<Node> nodes;
	private static List<Node> rootNodes;

	public List<Node> buildTree() {
		loadRows();
		nodes = new ArrayList<Node>();
		Map<String, Node> nodeMap = new HashMap<String, Node>();
		for (Row emp : rows) {
			// A time without "_" yields one level-1 node with three ⊥ parts: name, unit and the
			// whole number_list.
			if (emp.getValue("time").contains("_")) {
				String[] times = emp.getValue("time").split("_");
				// Segments pair with times by index, so number_list needs at least as many
				// segments as there are times. For example, three times with
				// "284.1_294.5⊥248.3_258.3⊥235.5_245.5" give a root ending "实时⊥284.1_294.5" and
				// two level-2 children.
				String[] numbers = emp.getValue("number_list").split("⊥");
				for (int i = 0; i < times.length; i++) {
					Node node = new Node();
					node.setName(emp.getValue("name") + "⊥" + emp.getValue("unit") + "⊥"
							+ times[i] + "⊥" + numbers[i]);
					if (times[i].equals("实时")) {
						nodeMap.put(emp.getValue("name"), node);
						node.setLevel(1);
					} else {
						// A time other than "实时" attaches to the node last registered under that
						// name. If no "实时" for that name came before, nodeMap.get returns null and
						// this throws NullPointerException.
						nodeMap.get(emp.getValue("name")).getChildren().add(node);
						node.setParent(nodeMap.get(emp.getValue("name")));
						node.setLevel(nodeMap.get(emp.getValue("name")).getLevel() + 1);
					}
					nodes.add(node);
				}
			} else {
				Node node = new Node();
				node.setName(emp.getValue("name") + "⊥" + emp.getValue("unit") + "⊥"
						+ emp.getValue("number_list"));
				node.setLevel(1);
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * Returns a map keyed 0 to 11, where key 0 is month 1. Each month rescans every row with a
	 * fresh category map. So every month holds one level-1 node per distinct "分类" value, including
	 * categories with no rows that month, plus level-2 nodes for only that month's rows.
	 */
	public HashMap<Integer, List<Node>> buildMonthlyTree(List<Row> rows) {
		HashMap<Integer, List<Node>> monthlyNodes = new HashMap<Integer, List<Node>>();
		nodes = new ArrayList<Node>();
		for (int i = 0; i < 12; i++) {
			List<Node> nodes = new ArrayList<Node>();
			Map<String, Node> nodeMap = new HashMap<String, Node>();
			for (Row emp : rows) {
				// Category roots start as "category⊥0⊥0⊥0" so the three totals below can be parsed
				// and added to.
				if (nodeMap.get(emp.getValue("分类")) == null) {
					emp.getValue("分类");
					Node node = new Node();
					node.setLevel(1);
					node.setName(emp.getValue("分类") + "⊥" + 0 + "⊥" + 0 + "⊥" + 0);
					nodeMap.put(emp.getValue("分类"), node);
					nodes.add(node);
				}
				// The month is the second "-" field of "时间", parsed as an int. For example, "x-03"
				// gives 3, which matches i = 2.
				int month = Integer.parseInt(emp.getValue("时间").split("-")[1]);
				if (month == i + 1) {
					Node node = new Node();
					node.setLevel(2);
					node.setName(emp.getValue("公司") + "⊥" + emp.getValue("营业收入") + "⊥"
							+ emp.getValue("同期") + "⊥" + emp.getValue("计划"));
					// Totals are rewritten in the parent's name. "A⊥0⊥0⊥0" plus a row with 营业收入 5,
					// 同期 3, 计划 4 becomes "A⊥5⊥3⊥4"; a second row of 2, 1, 1 then makes "A⊥7⊥4⊥5".
					// All three values must parse as int.
					node.setParent(nodeMap.get(emp.getValue("分类")));
					node.getParent().getChildren().add(node);
					// add this row's figures to the parent's running totals
					node.getParent().setName(
							node.getParent().getName().split("⊥")[0]
									+ "⊥"
									+ (Integer.parseInt(node.getParent()
											.getName().split("⊥")[1]) + Integer
											.parseInt(emp.getValue("营业收入")))
									+ "⊥"
									+ (Integer.parseInt(node.getParent()
											.getName().split("⊥")[2]) + Integer
											.parseInt(emp.getValue("同期")))
									+ "⊥"
									+ (Integer.parseInt(node.getParent()
											.getName().split("⊥")[3]) + Integer
											.parseInt(emp.getValue("计划"))));
					nodes.add(node);
				}
			}
			monthlyNodes.put(i, nodes);
		}
		return monthlyNodes;
	}

	/**
	 * Roots are taken in list order, and each is followed depth-first by its descendants,
	 * descending only into expanded nodes. For example, expanded R with children C1 and C2, then
	 * collapsed S with child D, gives [R, C1, C2, S].
	 */
	public static List<Node> flattenVisible(List<Node> nodes) {
		List<Node> visible = new ArrayList<Node>();
		// This static field is shared by all callers and is overwritten on every call.
		rootNodes = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.getParent() == null) {
				rootNodes.add(n);
			}
		}
		for (Node r : rootNodes) {
			collectVisible(visible, r);
		}
		return visible;
	}

	private static void collectVisible(List<Node> out, Node node) {
		out.add(node);
		if (node.isExpanded()) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				collectVisible(out, node.getChildren().get(i));
			}
		}

	}

	/**
	 * Fills rows with built-in data. "time" lists periods joined by "_", and "number_list" holds
	 * one "⊥" segment per period, each a pair of numbers joined by "_".
	 */
	private void loadRows() {
		rows = new ArrayList<Row>();

		Row emp1 = new Row();
		emp1.setValue("name", "脱硝达标率");
		emp1.setValue("unit", "%");
		emp1.setValue("time", "实时");
		emp1.setValue("number_list", "99.51_95.91");
		rows.add(emp1);
		Row emp2 = new Row();
		emp2.setValue("name", "脱硫达标率");
		emp2.setValue("unit", "%");
		emp2.setValue("time", "实时");
		emp2.setValue("number_list", "99.71_97.91");
		rows.add(emp2);
		Row emp3 = new Row();
		emp3.setValue("name", "烟尘达标率");
		emp3.setValue("unit", "%");
		emp3.setValue("time", "实时");
		emp3.setValue("number_list", "99.14_94.11");
		rows.add(emp3);

		Row emp4 = new Row();
		emp4.setValue("name", "有功功率");
		emp4.setValue("unit", "MW");
		emp4.setValue("time", "实时_昨日平均_当月平均");
		emp4.setValue("number_list", "284.1_294.5⊥248.3_258.3⊥235.5_245.5");
		rows.add(emp4);

		Row emp5 = new Row();
		emp5.setValue("name", "主汽压力");
		emp5.setValue("unit", "Mpa");
		emp5.setValue("time", "实时_昨日平均_当月平均");
		emp5.setValue("number_list", "16.19_17.19⊥16.21_17.21⊥15.66_16.66");
		rows.add(emp5);

		Row emp6 = new Row();
		emp6.setValue("name", "主汽温度");
		emp6.setValue("unit", "℃");
		emp6.setValue("time", "实时_昨日平均_当月平均");
		emp6.setValue("number_list", "547.8_548.8⊥546.6_547.6⊥544.9_545.9");
		rows.add(emp6);

		Row emp7 = new Row();
		emp7.setValue("name", "给水温度");
		emp7.setValue("unit", "℃");
		emp7.setValue("time", "实时_昨日平均_当月平均");
		emp7.setValue("number_list", "275.4_276.4⊥266.1_267.6⊥262.6_263.6");
		rows.add(emp7);

		Row emp8 = new Row();
		emp8.setValue("name", "真空");
		emp8.setValue("unit", "kPa");
		emp8.setValue("time", "实时_昨日平均_当月平均");
		emp8.setValue("number_list", "-94.17_-93.17⊥-95.94_-94.94⊥-95.57_-94.57");
		rows.add(emp8);

		Row emp9 = new Row();
		emp9.setValue("name", "排烟温度");
		emp9.setValue("unit", "℃");
		emp9.setValue("time", "实时_昨日平均_当月平均");
		emp9.setValue("number_list", "122.5_123.5⊥116.9_117.9⊥117_118");
		rows.add(emp9);

		Row emp10 = new Row();
		emp10.setValue("name", "氧量");
		emp10.setValue("unit", "%");
		emp10.setValue("time", "实时_昨日平均_当月平均");
		emp10.setValue("number_list", "5.28_6.28⊥6.1_7.1⊥6.14_7.14");
		rows.add(emp10);

		Row emp11 = new Row();
		emp11.setValue("name", "锅炉热效率");
		emp11.setValue("unit", "%");
		emp11.setValue("time", "实时_昨日平均_当月平均");
		emp11.setValue("number_list", "92.86_93.86⊥92.76_93.76⊥92.74_93.74");
		rows.add(emp11);

		// This row has the same name and values as the row above, so buildTree gives it a second,
		// separate root.
		Row emp12 = new Row();
		emp12.setValue("name", "锅炉热效率");
		emp12.setValue("unit", "%");
		emp12.setValue("time", "实时_昨日平均_当月平均");
		emp12.setValue("number_list", "92.86_93.86⊥92.76_93.76⊥92.74_93.74");
		rows.add(emp12);

		Row emp13 = new Row();
		emp13.setValue("name", "汽机热耗");
		emp13.setValue("unit", "kJ/kwh");
		emp13.setValue("time", "实时_昨日平均_当月平均");
		emp13.setValue("number_list", "8495_8496⊥8862_8863⊥8728_8729");
		rows.add(emp13);

		Row emp14 = new Row();
		emp14.setValue("name", "NOX浓度");
		emp14.setValue("unit", "mg/Nm3");
		emp14.setValue("time", "实时_昨日平均_当月平均");
		emp14.setValue("number_list", "39.63_40.63⊥39.16_40.16⊥37.73_38.73");
		rows.add(emp14);

		Row emp15 = new Row();
		emp15.setValue("name", "SO2浓度");
		emp15.setValue("unit", "mg/Nm3");
		emp15.setValue("time", "实时_昨日平均_当月平均");
		emp15.setValue("number_list", "26.96_27.96⊥25.14_26.14⊥23.11_24.11");
		rows.add(emp15);

		Row emp16 = new Row();
		emp16.setValue("name", "烟尘浓度");
		emp16.setValue("unit", "mg/Nm3");
		emp16.setValue("time", "实时_昨日平均_当月平均");
		emp16.setValue("number_list", "2.08_3.08⊥4.4_5.4⊥4.42_5.42");
		rows.add(emp16);

		Row emp17 = new Row();
		emp17.setValue("name", "综合厂用电率");
		emp17.setValue("unit", "%");
		emp17.setValue("time", "实时_昨日平均_当月平均");
		emp17.setValue("number_list", "4.47_5.47⊥4.92_5.92⊥5.14_6.14");
		rows.add(emp17);
	}
}
