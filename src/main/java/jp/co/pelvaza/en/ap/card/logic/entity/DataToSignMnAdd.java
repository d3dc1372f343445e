/*
 * Carries in one request object the same fields that DataToSignMn and DataToSignAdd hold
 * separately: the kenmn and kenbasic range strings, a BasicDataDto, the data to sign and its type
 * string. Accessors are plain get and set pairs with no checks, so any field may be null. The
 * no-argument constructor leaves all five null, while the five-argument constructor takes them in
 * the order kenmn, kenbasic, basicdata, dataToSign, dataToSignType.
 */
package jp.co.pelvaza.en.ap.card.logic.entity;

/**
 * Entity for request.
 */
public class DataToSignMnAdd {
	
	/** 見読範囲*/
	private String kenmn;
	
	/** 基準データ用見読範囲 */
	private String kenbasic;
	
	/** 基準データ */
	private BasicDataDto basicdata;

	/** 署名対象データ */
	private String dataToSign;
	
	/** 署名対象データ種別 */
	private String dataToSignType;

	public DataToSignMnAdd() {}

	public BasicDataDto getBasicdata() {
		return basicdata;
	}

	public String getDataToSign() {
		return dataToSign;
	}

	public String getDataToSignType() {
		return dataToSignType;
	}

	public String getKenbasic() {
		return kenbasic;
	}

	public String getKenmn() {
		return kenmn;
	}

	public void setBasicdata(BasicDataDto basicdata) {
		this.basicdata = basicdata;
	}

	public void setDataToSign(String dataToSign) {
		this.dataToSign = dataToSign;
	}

	public void setDataToSignType(String dataToSignType) {
		this.dataToSignType = dataToSignType;
	}

	public void setKenbasic(String kenbasic) {
		this.kenbasic = kenbasic;
	}

	public void setKenmn(String kenmn) {
		this.kenmn = kenmn;
	}

	/**
	 * コンストラクタ。
	 */
	
	public DataToSignMnAdd(String kenmn, String kenbasic,
			BasicDataDto basicdata, String dataToSign, String dataToSignType) {
		super();
		this.kenmn = kenmn;
		this.kenbasic = kenbasic;
		this.basicdata = basicdata;
		this.dataToSign = dataToSign;
		this.dataToSignType = dataToSignType;
	}

}
