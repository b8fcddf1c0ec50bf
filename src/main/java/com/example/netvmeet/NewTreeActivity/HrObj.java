/*
 * Builds one employee record from a comma-separated line and links it to a tree node and to
 * department data. The constructor stores the fields and creates a node named after the employee,
 * with the serial as its path and this object as its data. When rowIndex already holds the
 * department code, it also fills deptName, areaName and a three-part deptPath. The static maps are
 * shared by every instance, so rowIndex must be loaded (NetAndData.loadHrData fills it) before
 * construction, or the department fields stay null.
 */
package com.example.netvmeet.NewTreeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HrObj {
	
	public String[] fields;
	
	public String serial;
	public String name;
	public String title;
	
	public String deptCode;
	public String extraOne;
	public String extraTwo;
	public node node;
	
	public String deptName;
	public String areaName;
	public String rank;
	
	public String code;
	
	public String[] deptPath;
	
	public static List<HrObj> instances = new ArrayList<HrObj>();
	public static HashMap<String,String[]> deptInfo = new HashMap<String,String[]>();
	public static HashMap<String,List<HrObj>> groups = new HashMap<String,List<HrObj>>();	
	public static HashMap<String,String[]> rowIndex = new HashMap<String,String[]>();
	
	public static HashMap<String,node> nodeMap = new HashMap<String,node>();
	
	public HrObj(String content)
	{
		// At least five fields are required, or an ArrayIndexOutOfBoundsException is thrown. The
		// extras are filled only when there are exactly seven fields. split drops trailing empty
		// strings, so "1,A,B,C,D,," yields five fields and leaves both extras null.
		fields = content.split(",");
		this.serial = fields[0];
		this.name = fields[1];
		this.title = fields[2];
		this.deptCode = fields[3];
		this.rank = fields[4];
		
		if(fields.length == 7)
		{
			this.extraOne = fields[5];
			this.extraTwo = fields[6];
		}
		
		node = new node(name);
		node.path = this.serial;
		node.data = this;
		
		if(!rowIndex.containsKey(deptCode))
			return;


		// In the department row, column 3 gives the department name and column 1 the area name,
		// each with "恒远" removed. Any area name containing "本部" is reduced to exactly "本部".
		String[] obj =  rowIndex.get(deptCode);
		this.deptName = obj[3].replace("恒远", "");
		this.areaName = obj[1].replace("恒远", "");
		
		if(this.areaName.contains("本部"))
			this.areaName = "本部";
		// deptPath is ordered as department name, area name, rank.
		this.deptPath = new String[3];
		deptPath[0] = this.deptName ;

		deptPath[1] = this.areaName;
		deptPath[2] = rank;

		return;
	}
	

}
