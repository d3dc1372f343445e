/*
 * Requests a measurement list for a user and project, with three flag strings named for all,
 * closed and selected measurements; the flags are plain strings, so no set of accepted values is
 * enforced here.
 */
package jp.co.pelvaza.es.common.dto;

public class MeasListServiceInDto {
	/** システム利用者識別コード【行政オンライン】 */
	private String eSUserId;
	/** 住民利用者識別コード【行政オンライン】 */
	private String eNUserId;
	/** 行政手続き用利用者識別コード */
	private String eNRiyoCd;
	/** プロジェクト番号 */
	private String projectNo;
	/** 全測定一覧取得ＦＬＧ */
	private String allMeas;
	/** 終了済測定一覧取得ＦＬＧ */
	private String closedMeas;
	/** 選択ＦＬＧ */
	private String selFlg;
	
	
	public MeasListServiceInDto(
			String eSUserId, String eNUserId, String eNRiyoCd,
			String projectNo, String allMeas, String closedMeas, String selFlg) {
		this.eSUserId = eSUserId;
		this.eNUserId = eNUserId;
		this.eNRiyoCd = eNRiyoCd;
		this.projectNo = projectNo;
		this.allMeas = allMeas;
		this.closedMeas = closedMeas;
		this.selFlg = selFlg;
	}
}
