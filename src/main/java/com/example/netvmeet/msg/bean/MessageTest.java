/*
 * Wraps a message Row and derives from its infoType and DoT fields the integer type code that
 * ItemViewTypeHelper.bindItemView switches on.
 */
package com.example.netvmeet.msg.bean;

import com.fentara.netsocket.data.Row;

public class MessageTest {
	
	private int typeCode;
	private Row row;
	
	public MessageTest(Row row)
	{
		this.row=row;
		String DoT = row.getValue("DoT");
	
		// A DoT of "send" scales the code by ten, so a received row gets 1 to 9 or 11 and a sent
		// row gets 10 to 90 or 110. For example, a sent "spk" row gives 10*4 = 40, a received one
		// gives 4, and an unknown infoType gives 1 or 10. infoType must be present, because equals
		// is called on it directly.
		int num=1;
		if(DoT!=null&&DoT.equals("send"))
			num=10;
		if(row.getValue("infoType").equals("img"))
			this.typeCode=num*2;
		else if(row.getValue("infoType").equals("sight"))
			this.typeCode=num*3;
		else if(row.getValue("infoType").equals("spk"))
			this.typeCode=num*4;
		else if(row.getValue("infoType").equals("vpdf"))
			this.typeCode=num*5;
		else if(row.getValue("infoType").equals("card"))
			this.typeCode=num*6;
		else if(row.getValue("infoType").equals("recall"))
			this.typeCode=num*7;
		else if(row.getValue("infoType").equals("delmac"))
			this.typeCode=num*8;
		else if(row.getValue("infoType").equals("addmac"))
			this.typeCode=num*9;
		else if(row.getValue("infoType").equals("groupnewname"))
			this.typeCode=num*11;
		else 
			this.typeCode=num*1;
		
	}
	
	public int getTypeCode()
	{
		return typeCode;
	}
	
	public Row getRow()
	{
		return row;
	}
	
}
