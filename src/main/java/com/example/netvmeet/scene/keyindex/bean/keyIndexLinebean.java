/*
 * Holds one key-index series: index, name, unit, a current and a previous float, and four lists of
 * labels and float values, with no logic beyond getters and setters.
 */
package com.example.netvmeet.scene.keyindex.bean;

import java.util.List;

public class keyIndexLinebean {
	private int index;
	private String name;
	private String unit;
	private float nowValue;
	private float lastValue;
	
	private List<String> labels;
	private List<String> subLabels;
	private List<Float> values;
	private List<Float> lastValues;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * nowValue and lastValue read 0.0f until they are set.
	 */
	public float getNowValue() {
		return nowValue;
	}

	public void setNowValue(float nowValue) {
		this.nowValue = nowValue;
	}

	public float getLastValue() {
		return lastValue;
	}

	public void setLastValue(float lastValue) {
		this.lastValue = lastValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * The list getters and setters store and return the caller's list reference itself, so a
	 * change made through either side is shared.
	 */
	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public List<String> getSubLabels() {
		return subLabels;
	}

	public void setSubLabels(List<String> subLabels) {
		this.subLabels = subLabels;
	}

	public List<Float> getValues() {
		return values;
	}

	public void setValues(List<Float> values) {
		this.values = values;
	}

	public List<Float> getLastValues() {
		return lastValues;
	}

	public void setLastValues(List<Float> lastValues) {
		this.lastValues = lastValues;
	}
}
