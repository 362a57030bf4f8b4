package org.eldanex.util.mail;

/**
 * This class String to Integer var
 * 
 */
public class String2Integer {

	/**
	 * 获得int
	 */
	public static int getInt(String str, int defaultInt) {
		// Any string that is not all ASCII digits, including a sign or an empty string, falls back
		// to defaultInt.
		if (str == null) {
			return defaultInt;
		}
		if (isInt(str)) {
			// The digit check does not limit length, so a digit run beyond int range falls back to
			// defaultInt too.
			try {
				return Integer.parseInt(str);
			} catch (NumberFormatException e) {
				return defaultInt;
			}
		} else {
			return defaultInt;
		}
	}

	/**
	 * 获得int[]，以flag分割
	 */
	public static int[] getIntArray(String str, String flag, int defaultInt) {
		if (str == null) {
			return null;
		}
		// The flag is a regular expression, so a separator like "|" must be escaped.
		String[] tempArray = str.split(flag);
		return getIntArray(tempArray, defaultInt);
	}

	/**
	 * 获得int[]
	 */
	public static int[] getIntArray(String[] strArray, int defaultInt) {
		if (strArray == null) {
			return null;
		}
		int len = strArray.length;
		int[] intArray = new int[len];
		for (int i = 0; i < len; i++) {
			// Each element that is null or not an integer becomes defaultInt, and the array keeps
			// its original length.
			intArray[i] = getInt(strArray[i], defaultInt);
		}
		return intArray;
	}

	/**
	 * Check the integer
	 */
	private static boolean isInt(String str) {
		return str.matches("\\d+");
	}
}
