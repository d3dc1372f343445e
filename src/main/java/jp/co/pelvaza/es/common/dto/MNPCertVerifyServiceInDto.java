/*
 * Carries a certificate check input that pairs an access key and nonce with two electronic
 * certificates, signed data and its digest; it shares these four fields with the plain certificate
 * check input but has the key and nonce in place of the user code and login ID.
 */
package jp.co.pelvaza.es.common.dto;

public class MNPCertVerifyServiceInDto {
	/** アクセスキー */
	private String accessKey;
	/** nonce */
	private String nonce;
	/** 利用者証明用電子証明書 */
	private String rysJsDensiSms;
	/** 利用者署名用電子証明書 */
	private String rysJsNskDensiSms;
	/** 事業者署名データ */
	private String jsDensiSmData;
	/** 入力系情報から算出したダイジェスト */
	private String jsDensiSmDataDssm;
	
	
	public MNPCertVerifyServiceInDto(
			String accessKey, String nonce, String rysJsDensiSms, String rysJsNskDensiSms,
			String jsDensiSmData, String jsDensiSmDataDssm) {
		this.accessKey = accessKey;
		this.nonce = nonce;
		this.rysJsDensiSms = rysJsDensiSms;
		this.rysJsNskDensiSms = rysJsNskDensiSms;
		this.jsDensiSmData = jsDensiSmData;
		this.jsDensiSmDataDssm = jsDensiSmDataDssm;
	}
}
