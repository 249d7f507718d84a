/*
 * Sorts an ultraviolet index into five bands by inclusive min/max ranges, and also finds a band by
 * its Chinese name.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * 紫外线等级
 * 
 *
 */
public enum UltravioletLevelType {

	Level1(0,2,"最弱"),	//0-2 最弱	
	Level2(3,5,"弱"),		//3-5 弱
	Level3(6,7,"中等"),		//6-7 中等
	Level4(8,10,"强"),		//8-10 强
	Level5(11,15,"很强");	//11-15 很强
	
	UltravioletLevelType(int minValue, int maxValue, String name){
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.name = name;
	}
	
	/**
	 * Returns the first band whose inclusive range holds the value; for example, 7 gives Level3.
	 * The ranges cover every integer from 0 to 15 with no gaps, so only values outside that span,
	 * such as -1 or 16, fall through to Level2.
	 */
	public static UltravioletLevelType get(int value){
		for(UltravioletLevelType v : UltravioletLevelType.values()){
			if (value >= v.minValue && value <= v.getMaxValue()) {
				return v;
			}
		}
		
		return Level2;
	}

	/**
	 * Unlike get(int), an unmatched name returns null instead of a default band.
	 */
	public static UltravioletLevelType get(String name){
		for(UltravioletLevelType v : UltravioletLevelType.values()){
			if (v.getName().equals(name)) {
				return v;
			}
		}

		return null;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int minValue;
	private int maxValue;
	private String name;
}
