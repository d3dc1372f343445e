/*
 * Carries the seven string parameters of a single sign-on request, among them an encrypted
 * parameter, an initialization vector and a verification value, stored once by the constructor
 * without checks.
 */
package jp.co.pelvaza.es.common.dto;

public class EspSsoServiceInDto {
	/** システム識別コード */
	private String sfn;
	/** 債権者識別コード */
	private String ric;
	/** 鍵種別 */
	private String ked;
	/** 暗号化パラメータ情報 */
	private String epr;
	/** Initialization Vector */
	private String itv;
	/** 検証情報 */
	private String hav;
	/** サービスプロバイダ情報 */
	private String spm;
	
	
	public EspSsoServiceInDto(
			String sfn, String ric, String ked, String epr, String itv, String hav,
			String spm) {
		this.sfn = sfn;
		this.ric = ric;
		this.ked = ked;
		this.epr = epr;
		this.itv = itv;
		this.hav = hav;
		this.spm = spm;
	}
}
