package jp.co.pelvaza.es.common;

/**
 * Input checks for the SDK parameters. A null value fails every check.
 */
public class ValidationUtil {

	/**
	 * Holds static checks only, so the class is never instantiated.
	 */
	private ValidationUtil() {
	}

	/** 必須チェック: null or "" fails. */
	public static boolean validateRequired(String value) {
		return value != null && !"".equals(value);
	}

	/** 数字チェック: digits only ("" passes; emptiness is checked by validateRange). */
	public static boolean validateNumber(String value) {
		// String.matches tests the whole string, so "12a" fails and "" passes.
		return value != null && value.matches("[0-9]*");
	}

	/** 英数字チェック: ASCII letters and digits only ("" passes). */
	public static boolean validateAlphabetAndNumber(String value) {
		return value != null && value.matches("[0-9a-zA-Z]*");
	}

	/** 桁数チェック: length between min and max, both inclusive. */
	public static boolean validateRange(String value, int min, int max) {
		// Example: ("123", 1, 3) passes and ("", 1, 3) fails. With min greater than max, no value
		// passes.
		return value != null && value.length() >= min && value.length() <= max;
	}
}
