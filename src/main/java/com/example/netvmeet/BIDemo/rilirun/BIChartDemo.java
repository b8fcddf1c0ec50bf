/*
 * Carries one chart row for the detail list: a title plus either line/bar data or pie data. The
 * activity sets only one payload per row.
 */
package com.example.netvmeet.BIDemo.rilirun;

import com.example.netvmeet.BInew.Beans.LineBarObj;

public class BIChartDemo
{

	/**
	 * The activity sets this to "PIE" or "BARLINE" to match the payload it fills.
	 */
	private String title;

	private LineBarObj lineBarObj;

	private PieRotateBeanDemo pieRotateBean;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public LineBarObj getLineBarObj()
	{
		return lineBarObj;
	}

	public void setLineBarObj(LineBarObj lineBarObj)
	{
		this.lineBarObj = lineBarObj;
	}

	public PieRotateBeanDemo getPieRotateBean()
	{
		return pieRotateBean;
	}

	public void setPieRotateBean(PieRotateBeanDemo pieRotateBean)
	{
		this.pieRotateBean = pieRotateBean;
	}

}
