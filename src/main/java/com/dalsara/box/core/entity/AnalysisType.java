/*
 * Maps each kind of measurement to a numeric code and a display label. valueOf(int) and nameOf
 * turn a code back into the constant or label, and both cover exactly the ten codes declared.
 * valueOf(int) overloads the enum's built-in valueOf(String) rather than replacing it.
 */
package com.dalsara.box.core.entity;

import org.apache.commons.lang3.StringUtils;

public enum AnalysisType {
	BOX(0x00),Oxygen(0x01),Electrocardio(0x02),BloodPressure(0x03),
	Temperature(0x04),Uricacid(0x05),BloodSugar(0x06),BodyFat(0x07),
	Tongue(0x08),Sound(0xFF);
	private int value;
	AnalysisType(int value){
		this.value=value;
	}

	public int value(){
		return this.value;
	}
	
	/**
	 * Pads the decimal form of the code, not the hex form, to at least two characters. For
	 * example, Uricacid with code 5 gives "05", and Sound with code 0xFF gives "255", because
	 * leftPad never shortens a longer string.
	 */
	public String charSequence(){
		return StringUtils.leftPad(String.valueOf(value), 2,"0");
	}

	/**
	 * Returns null for any code outside the ten listed, for example 9, so callers must check for
	 * null.
	 */
	public static AnalysisType valueOf(int value) {
		switch (value) {
		case 0x00:
			return AnalysisType.BOX;
		case 0x01:
			return AnalysisType.Oxygen;
		case 0x02:
			return AnalysisType.Electrocardio;
		case 0x03:
			return AnalysisType.BloodPressure;
		case 0x04:
			return AnalysisType.Temperature;
		case 0x05:
			return AnalysisType.Uricacid;
		case 0x06:
			return AnalysisType.BloodSugar;
		case 0x07:
			return AnalysisType.BodyFat;
		case 0x08:
			return AnalysisType.Tongue;
		case 0xFF:
			return AnalysisType.Sound;
		}
		return null;
	}

	/**
	 * An unlisted code leaves the label as the empty string it started with.
	 */
	public static String nameOf(int value) {
		String name = "";
		switch (value) {
			case 0x00:
				name = "设备";
				break;
			case 0x01:
				name = "血氧";
				break;
			case 0x02:
				name = "心电";
				break;
			case 0x03:
				name = "血压";
				break;
			case 0x04:
				name = "体温";
				break;
			case 0x05:
				name = "尿酸";
				break;
			case 0x06:
				name = "血糖";
				break;
			case 0x07:
				name = "体脂";
				break;
			case 0x08:
				name = "舌象";
				break;
			case 0xFF:
				name = "声音";
				break;
		}
		return name;
	}

}
