/*
 * Holds one request's data to sign, a type string for it, and a BasicDataDto, with plain getters
 * and setters and no checks. The no-argument constructor leaves all three fields null for
 * setter-based filling; the three-argument constructor sets them in one step and stores the given
 * references as they are.
 */
package jp.co.pelvaza.en.ap.card.logic.entity;

/**
 * Entity for request.
 */
 
public class DataToSignAdd {
	
	/** 署名対象データ */
	private String dataToSign;
	
	/** 署名対象データ種別 */
	private String dataToSignType;
	
	/** 基準データ */
	private BasicDataDto basicdata;

	public DataToSignAdd() {}

	public BasicDataDto getBasicdata() {
		return basicdata;
	}

	public String getDataToSign() {
		return dataToSign;
	}

	public String getDataToSignType() {
		return dataToSignType;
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

	/**
	 * コンストラクタ。
	 */
	
	public DataToSignAdd(String dataToSign, String dataToSignType,
			BasicDataDto basicdata) {
		super();
		this.dataToSign = dataToSign;
		this.dataToSignType = dataToSignType;
		this.basicdata = basicdata;
	}

}
