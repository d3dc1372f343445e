/*
 * Carries an application for a measurement: three user codes for the online service, project and
 * measurement numbers, contract, service and payment settings, allocation settings, municipality
 * number and signature status.
 */
package jp.co.pelvaza.es.common.dto;

public class MeasApplyServiceInDto {
	/** システム利用者識別コード【行政オンライン】 */
	private String eSUserId;
	/** 住民利用者識別コード【行政オンライン】 */
	private String eNUserId;
	/** 行政手続き用利用者識別コード */
	private String eNRiyoCd;
	/** プロジェクト番号 */
	private String projectNo;
	/** 測定番号 */
	private String measNo;
	/** 契約番号 */
	private String coNo;
	/** サービス番号 */
	private String serviceNo;
	/** 支払種別 */
	private String paymentType;
	/** 支払利用者ID */
	private String paymentUserId;
	/** 処理モード */
	private String procMode;
	/** 契約保有ポイント */
	private String coPoint;
	/** 自動配分有効 */
	private String autoAlloc;
	/** 配分モード */
	private String allocMode;
	/** 自治体番号 */
	private String municipalityNo;
	/** 電子署名状態 */
	private String signatureStatus;
	
	public MeasApplyServiceInDto(
			String eSUserId, String eNUserId, String eNRiyoCd, String projectNo,
			String measNo, String coNo, String serviceNo, String paymentType,
			String paymentUserId, String procMode, String coPoint,
			String autoAlloc, String allocMode, String municipalityNo,
			String signatureStatus) {
		// The fifteen arguments are all strings and are stored without checks, so the caller must
		// keep their order; twelve match session state fields, while this type adds the three user
		// codes and leaves out the names, measurement type and personal details.
		this.eSUserId = eSUserId;
		this.eNUserId = eNUserId;
		this.eNRiyoCd = eNRiyoCd;
		this.projectNo = projectNo;
		this.measNo = measNo;
		this.coNo = coNo;
		this.serviceNo = serviceNo;
		this.paymentType = paymentType;
		this.paymentUserId = paymentUserId;
		this.procMode = procMode;
		this.coPoint = coPoint;
		this.autoAlloc = autoAlloc;
		this.allocMode = allocMode;
		this.municipalityNo = municipalityNo;
		this.signatureStatus = signatureStatus;
	}
}
