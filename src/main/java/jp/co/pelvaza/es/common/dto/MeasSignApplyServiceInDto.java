/*
 * Carries a signed application request: an access key and nonce together with the three
 * online-service user codes, assigned once by the constructor without validation.
 */
package jp.co.pelvaza.es.common.dto;

public class MeasSignApplyServiceInDto {
	/** アクセスキー */
	private String accessKey;
	/** システム利用者識別コード【行政オンライン】 */
	private String eSUserId;
	/** 住民利用者識別コード【行政オンライン】 */
	private String eNUserId;
	/** 行政手続き用利用者識別コード */
	private String eNRiyoCd;
	/** nonce */
	private String nonce;
	
	
	public MeasSignApplyServiceInDto(
			String accessKey, String eSUserId, String eNUserId,
			String eNRiyoCd, String nonce) {
		this.accessKey = accessKey;
		this.eSUserId = eSUserId;
		this.eNUserId = eNUserId;
		this.eNRiyoCd = eNRiyoCd;
		this.nonce = nonce;
	}
}
