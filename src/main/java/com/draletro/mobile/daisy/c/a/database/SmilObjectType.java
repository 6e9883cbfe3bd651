/*
 * Maps SmilObjectType values to the stored object_type codes 1 to 5 and back.
 */
package com.draletro.mobile.daisy.c.a.database;

/**
 * Kind of a SMIL object, stored as SmilObjGeneric.object_type.
 */
public enum SmilObjectType {
	Par(1),
	Seq(2),
	Text(3),
	Image(4),
	Audio(5);

	private final int code;

	private SmilObjectType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * A long code is compared with each int code; any other code returns null.
	 */
	public static SmilObjectType fromCode(long code) {
		for (SmilObjectType type : values()) {
			if (type.code == code) return type;
		}
		return null;
	}
}
