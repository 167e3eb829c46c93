package com.galtedex;

public class MatcheUtil {
	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean matchePhone(String phone) {
		return phone.matches("^1\\d{10}$");
	}
}
