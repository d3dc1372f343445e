/*
 * Carries the input for a certificate check: two electronic certificates, signed data with its
 * digest, a procedure user code and a login ID, all fixed once by the constructor.
 */
package jp.co.pelvaza.es.common.dto;

public class CertVerifyServiceInDto {
	/** 利用者証明用電子証明書 */
	private String rysJsDensiSms;
	/** 利用者署名用電子証明書 */
	private String rysJsNskDensiSms;
	/** 事業者署名データ */
	private String jsDensiSmData;
	/** 入力系情報から算出したダイジェスト */
	private String jsDensiSmDataDssm;
	/** 行政手続き用利用者識別コード */
	private String eNRiyoCd;
	/** ログインID */
	private String eNUserIdeS;
	
	
	public CertVerifyServiceInDto(
			String rysJsDensiSms, String rysJsNskDensiSms, String jsDensiSmData, String jsDensiSmDataDssm,
			String eNRiyoCd, String eNUserIdeS) {
		// Each argument is stored as passed, without validation.
		this.rysJsDensiSms = rysJsDensiSms;
		this.rysJsNskDensiSms = rysJsNskDensiSms;
		this.jsDensiSmData = jsDensiSmData;
		this.jsDensiSmDataDssm = jsDensiSmDataDssm;
		this.eNRiyoCd = eNRiyoCd;
		this.eNUserIdeS = eNUserIdeS;
	}
}
