package com.galtedex.pay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads resultStatus from a PayTask answer such as resultStatus={9000};memo={...};result={...}.
 */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}
}
