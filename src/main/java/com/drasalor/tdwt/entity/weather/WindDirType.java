/*
 * Maps wind directions to values 0–9 and Chinese names. Values run clockwise from north (1)
 * through east (3), south (5) and west (7); 0 means no steady direction and 9 means rotating wind.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * 风向类型
 */
public enum WindDirType {

	NoDir(0, "无持续风向"), North(1, "北风"), EastNorth(2, "东北风"), East(3, "东风"), EastSouth(4, "东南风"), South(
			5, "南风"), WestSouth(6, "西南风"), West(7, "西风"), WeatNorth(8, "西北风"), Rotation(9, "旋转风");

	/**
	 * Unmatched values such as 10 or -1 return NoDir, so an unknown input reads the same as "no
	 * steady direction".
	 */
	public static WindDirType get(int val) {
		for (WindDirType v : WindDirType.values()) {
			if (v.getVal() == val) {
				return v;
			}
		}
		
		return NoDir;
	}
	
	/**
	 * Names use the same NoDir fallback, and they must match exactly, e.g. "北风" for North.
	 */
	public static WindDirType get(String name) {
		for (WindDirType v : WindDirType.values()) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		
		return NoDir;
	}

	WindDirType(int val, String name) {
		this.val = val;
		this.name = name;
	}

	public int getVal() {
		return val;
	}

	public void setVal(int val) {
		this.val = val;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int val;
	private String name;
}
