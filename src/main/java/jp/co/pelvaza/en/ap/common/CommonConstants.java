/*
 * Holds the base date as the BigDecimal 19000101, an eight-digit number. A static block also
 * creates twelve more BigDecimal values once, when the class is first initialized.
 */
package jp.co.pelvaza.en.ap.common;

import java.math.BigDecimal;

/**
* ENアプリ 共通 定数クラスです。
*/
 
public class CommonConstants {

	// 基準日
	public static final BigDecimal	BASE_DATE		= new BigDecimal("19000101");

	// 以下の値は生成のみで参照されない
	static {
		new BigDecimal("23");
		new BigDecimal("0");
		new BigDecimal("59");
		new BigDecimal("0");
		new BigDecimal("59");
		new BigDecimal("0");
		new BigDecimal("999");
		new BigDecimal("0");
		new BigDecimal("9");
		new BigDecimal("1");
		new BigDecimal("10");
		new BigDecimal("1");
	}
}
