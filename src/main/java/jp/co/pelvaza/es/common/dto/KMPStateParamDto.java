/*
 * Bundles the state of one measurement session in twenty strings: identifiers and names for
 * project, measurement and municipality, measurement type, signature status, contract, service and
 * payment settings, allocation settings and the person's name, sex, address and birthday.
 */
package jp.co.pelvaza.es.common.dto;

public class KMPStateParamDto {
	/** プロジェクト番号 */
	String projectNo;
	/** 測定番号 */
	String measNo;
	/** 測定名 */
	String measName;
	/** 自治体番号 */
	String municipalityNo;
	/** 自治体名 */
	String municipalityName;
	/** 測定種別 */
	String measType;
	/** 電子署名状態 */
	String signatureStatus;
	/** 契約番号 */
	String coNo;
	/** サービス番号 */
	String serviceNo;
	/** サービス名称 */
	String serviceName;
	/** 支払種別 */
	String paymentType;
	/** 支払利用者ID */
	String paymentUserId;
	/** 処理モード */
	String procMode;
	/** 契約保有ポイント */
	String coPoint;
	/** 自動配分有効 */
	String autoAlloc;
	/** 配分モード */
	String allocMode;
	/** 氏名 */
	String name;
	/** 性別 */
	String sex;
	/** 住所 */
	String address;
	/** 生年月日 */
	String birthday;
	
	public KMPStateParamDto(
			String projectNo, String measNo, String measName,
			String municipalityNo, String municipalityName,
			String measType, String signatureStatus,
			String coNo, String serviceNo, String serviceName,
			String paymentType, String paymentUserId,
			String procMode, String coPoint,
			String autoAlloc, String allocMode,
			String name, String sex, String address, String birthday) {
		// The fields have no access modifier, so other classes in this package can read and write
		// them directly; the constructor takes the twenty values in declaration order and stores
		// each unchecked, and since every parameter is a String, swapping two arguments compiles
		// without error.
		this.projectNo = projectNo;
		this.measNo = measNo;
		this.measName = measName;
		this.municipalityNo = municipalityNo;
		this.municipalityName = municipalityName;
		this.measType = measType;
		this.signatureStatus = signatureStatus;
		this.coNo = coNo;
		this.serviceNo = serviceNo;
		this.serviceName = serviceName;
		this.paymentType = paymentType;
		this.paymentUserId = paymentUserId;
		this.procMode = procMode;
		this.coPoint = coPoint;
		this.autoAlloc = autoAlloc;
		this.allocMode = allocMode;
		this.name = name;
		this.sex = sex;
		this.address = address;
		this.birthday = birthday;
	}
}
