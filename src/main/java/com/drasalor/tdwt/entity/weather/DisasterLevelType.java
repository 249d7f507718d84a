/*
 * Maps warning severity colours to codes 1 (white) through 5 (red) with their Chinese colour
 * names, and looks them up in either direction.
 */
package com.drasalor.tdwt.entity.weather;

/**
 * 预警灾害等级类型
 * 
 *
 */
public enum DisasterLevelType {

	White(1,"白色"),		//白色 
	Blue(2,"蓝色"),			//蓝色
	Yellow(3,"黄色"),		//黄色
	Orange(4,"橙色"),		//橙色
	Red(5,"红色");			//红色
	
	DisasterLevelType(int code, String name){
		this.code = code;
		this.name = name;
	}
	
	/**
	 * Scans values() in declaration order. For example, get(3) returns Yellow, while get(0) or
	 * get(6) matches nothing and returns null, so callers must check.
	 */
	public static DisasterLevelType get(int code){
		for(DisasterLevelType v : DisasterLevelType.values()){
			if (v.getCode() == code) {
				return v;
			}
		}
		
		return null;
	}

	public static DisasterLevelType get(String name){
		for(DisasterLevelType v : DisasterLevelType.values()){
			if (v.getName().equals(name)) {
				return v;
			}
		}

		return null;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private int code;
	private String name;
}
