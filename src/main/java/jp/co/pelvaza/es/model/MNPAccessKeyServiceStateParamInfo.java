package jp.co.pelvaza.es.model;

/**
 * Plain holder of twelve string values passed between callers. No value is checked or normalised,
 * so null and empty strings are kept exactly as given, and every setter can overwrite any value
 * after construction.
 */
public class MNPAccessKeyServiceStateParamInfo {
	/** 事業番号 */
	private String projectNo;
	/** 事業実施番号 */
	private String measNo;
	/** 自治体番号 */
	private String municipalityNo;
	/** 決済機関番号 */
	private String coNo;
	/** 決済サービスNo */
	private String serviceNo;
	/** 決済タイプ */
	private String paymentType;
	/** 決済ユーザID */
	private String paymentUserId;
	/** 処理モード */
	private String procMode;
	/** 決済機関ポイント種類 */
	private String coPoint;
	/** 自動給付対象 */
	private String autoAlloc;
	/** 給付モード */
	private String allocMode;
	/** 電子署名状態 */
	private String signatureStatus;

	/**
	 * コンストラクタ
	 * @param projectNo 事業番号
	 * @param measNo 事業実施番号
	 * @param municipalityNo 自治体番号
	 * @param coNo 決済機関番号
	 * @param serviceNo 決済サービスNo
	 * @param paymentType 決済タイプ
	 * @param paymentUserId 決済ユーザID
	 * @param procMode 処理モード
	 * @param coPoint 決済機関ポイント種類
	 * @param autoAlloc 自動給付対象
	 * @param allocMode 給付モード
	 * @param signatureStatus 電子署名状態
	 */
	public MNPAccessKeyServiceStateParamInfo(String projectNo
									 , String measNo
									 , String municipalityNo
									 , String coNo
									 , String serviceNo
									 , String paymentType
									 , String paymentUserId
									 , String procMode
									 , String coPoint
									 , String autoAlloc
									 , String allocMode
									 , String signatureStatus) {

		// Each argument is stored as is, in declaration order. Callers must pass the values in the
		// same order as the parameter list, because all twelve are Strings and the compiler cannot
		// catch swapped arguments.
		this.projectNo		= projectNo;
		this.measNo			= measNo;
		this.municipalityNo	= municipalityNo;
		this.coNo			= coNo;
		this.serviceNo		= serviceNo;
		this.paymentType	= paymentType;
		this.paymentUserId	= paymentUserId;
		this.procMode		= procMode;
		this.coPoint		= coPoint;
		this.autoAlloc		= autoAlloc;
		this.allocMode		= allocMode;
		// The constructor does not cross-check signatureStatus against the other values, so any
		// combination can be built.
		this.signatureStatus = signatureStatus;
	}


	/**
	 * 給付モードを取得します。
	 * @return 給付モード
	 */
	public String getAllocMode() {
		return allocMode;
	}

	/**
	 * 自動給付対象を取得します。
	 * @return 自動給付対象
	 */
	public String getAutoAlloc() {
		return autoAlloc;
	}

	/**
	 * 決済機関番号を取得します。
	 * @return 決済機関番号
	 */
	public String getCoNo() {
		return coNo;
	}

	/**
	 * 決済機関ポイント種類を取得します。
	 * @return 決済機関ポイント種類
	 */
	public String getCoPoint() {
		return coPoint;
	}

	/**
	 * 事業実施番号を取得します。
	 * @return 事業実施番号
	 */
	public String getMeasNo() {
		return measNo;
	}

	/**
	 * 自治体番号を取得します。
	 * @return 自治体番号
	 */
	public String getMunicipalityNo() {
		return municipalityNo;
	}

	/**
	 * 決済タイプを取得します。
	 * @return 決済タイプ
	 */
	public String getPaymentType() {
		return paymentType;
	}

	/**
	 * 決済ユーザIDを取得します。
	 * @return 決済ユーザID
	 */
	public String getPaymentUserId() {
		return paymentUserId;
	}

	/**
	 * 処理モードを取得します。
	 * @return 処理モード
	 */
	public String getProcMode() {
		return procMode;
	}

	/**
	 * 事業番号を取得します。
	 * @return 事業番号
	 */
	public String getProjectNo() {
		return projectNo;
	}

	/**
	 * 決済サービスNoを取得します。
	 * @return 決済サービスNo
	 */
	public String getServiceNo() {
		return serviceNo;
	}

	/**
	 * 電子署名状態を取得します。
	 * @return 電子署名状態
	 */
	public String getSignatureStatus() {
		return signatureStatus;
	}

	/**
	 * 給付モードを設定します。
	 * @param allocMode 給付モード
	 */
	public void setAllocMode(String allocMode) {
		// Setters change this instance in place. Any holder sharing the reference sees the new
		// value.
		this.allocMode = allocMode;
	}

	/**
	 * 自動給付対象を設定します。
	 * @param autoAlloc 自動給付対象
	 */
	public void setAutoAlloc(String autoAlloc) {
		this.autoAlloc = autoAlloc;
	}

	/**
	 * 決済機関番号を設定します。
	 * @param coNo 決済機関番号
	 */
	public void setCoNo(String coNo) {
		this.coNo = coNo;
	}

	/**
	 * 決済機関ポイント種類を設定します。
	 * @param coPoint 決済機関ポイント種類
	 */
	public void setCoPoint(String coPoint) {
		this.coPoint = coPoint;
	}

	/**
	 * 事業実施番号を設定します。
	 * @param measNo 事業実施番号
	 */
	public void setMeasNo(String measNo) {
		this.measNo = measNo;
	}

	/**
	 * 自治体番号を設定します。
	 * @param municipalityNo 自治体番号
	 */
	public void setMunicipalityNo(String municipalityNo) {
		this.municipalityNo = municipalityNo;
	}

	/**
	 * 決済タイプを設定します。
	 * @param paymentType 決済タイプ
	 */
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * 決済ユーザIDを設定します。
	 * @param paymentUserId 決済ユーザID
	 */
	public void setPaymentUserId(String paymentUserId) {
		this.paymentUserId = paymentUserId;
	}

	/**
	 * 処理モードを設定します。
	 * @param procMode 処理モード
	 */
	public void setProcMode(String procMode) {
		this.procMode = procMode;
	}

	/**
	 * 事業番号を設定します。
	 * @param projectNo 事業番号
	 */
	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}

	/**
	 * 決済サービスNoを設定します。
	 * @param serviceNo 決済サービスNo
	 */
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	/**
	 * 電子署名状態を設定します。
	 * @param signatureStatus 電子署名状態
	 */
	public void setSignatureStatus(String signatureStatus) {
		this.signatureStatus = signatureStatus;
	}

}
