/*
 * Groups the kenmn and kenbasic range strings with a BasicDataDto for one request, through plain
 * getters and setters. Fields start null under the no-argument constructor; the three-argument
 * constructor sets all three at once and stores the references as given.
 */
package jp.co.pelvaza.en.ap.card.logic.entity;

/**
 * Entity for request.
 */
public class DataToSignMn {
	
	/** 見読範囲*/
	private String kenmn;
	
	/** 基準データ用見読範囲 */
	private String kenbasic;
	
	/** 基準データ */
	private BasicDataDto basicdata;

	public DataToSignMn() {}

	public BasicDataDto getBasicdata() {
		return basicdata;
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

	public void setKenbasic(String kenbasic) {
		this.kenbasic = kenbasic;
	}

	public void setKenmn(String kenmn) {
		this.kenmn = kenmn;
	}

	/**
	 * コンストラクタ。
	 */
	public DataToSignMn(String kenmn, String kenbasic, BasicDataDto basicdata) {
		super();
		this.kenmn = kenmn;
		this.kenbasic = kenbasic;
		this.basicdata = basicdata;
	}

}
