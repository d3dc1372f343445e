/*
 * Pairs the measurer and state strings with a site-to-site connection data object; the constructor
 * keeps the reference to that object as passed, not a copy.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.en.ap.model.SaitoKanSetsuzokuData;

public class KMPFormFaceBasicInfoServiceInDto {
	/** 測定者情報 */
	private String stateParamSb;
	/** 状態情報 */
	private String stateParam;
	/** サイト間接続データ */
	private SaitoKanSetsuzokuData saitoKanSetsuzokuData;
	
	
	public KMPFormFaceBasicInfoServiceInDto(
			String stateParamSb, String stateParam,
			SaitoKanSetsuzokuData saitoKanSetsuzokuData) {
		this.stateParamSb = stateParamSb;
		this.stateParam = stateParam;
		this.saitoKanSetsuzokuData = saitoKanSetsuzokuData;
	}
}
