/*
 * Pairs the two online-service user codes with an access key for a target registration call,
 * stored as passed.
 */
package jp.co.pelvaza.es.common.dto;

public class MeasTargetInfoRegServiceInDto {
	/** システム利用者識別コード【行政オンライン】 */
	private String eSUserId;
	/** 住民利用者識別コード【行政オンライン】 */
	private String eNUserId;
	/** アクセスキー */
	private String accessKey;
	
	
	public MeasTargetInfoRegServiceInDto(
			String eSUserId, String eNUserId, String accessKey) {
		this.eSUserId = eSUserId;
		this.eNUserId = eNUserId;
		this.accessKey = accessKey;
	}
}
