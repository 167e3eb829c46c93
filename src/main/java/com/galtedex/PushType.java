package com.galtedex;

/**
 * The type a push payload carries; getValue() is its string there.
 */
public enum PushType {
	CONSUME, RECHARGE, WARE, ACTIVITY, EMPLOYEE;

	public String getValue() {
		return name();
	}
}
