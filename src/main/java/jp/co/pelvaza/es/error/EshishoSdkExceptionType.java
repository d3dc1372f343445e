/*
 * Catalog of SDK error kinds, where each constant holds an agent status, an error code, a detail
 * and a user-facing message in Japanese. EshishoSdkException reads these four values through the
 * getters when it is built from a constant. In every constant the agent status is the first five
 * characters of the error code, which groups the codes into series such as AWS10 or AES30. The
 * setters change the shared constant, so every exception built from that constant afterwards sees
 * the change.
 */
package jp.co.pelvaza.es.error;

public enum EshishoSdkExceptionType {

	//エラー(AWS10***)
	AWS10001("AWS10","AWS10001","","ネットワークエラーが発生しました。ネットワーク状態を確認して再度お手続きください。"),
	AWS10002("AWS10","AWS10002","","リクエストタイムアウトが発生しました。ネットワーク状態を確認して再度お手続きください。"),

	//エラー(AWS30***)
	AWS30001("AWS30","AWS30001","","4桁PWチェックエラー(必須)"),
	AWS30003("AWS30","AWS30003","","4桁PWチェックエラー(桁数)"),
	AWS30004("AWS30","AWS30004","","4桁PWチェックエラー(書式)"),
	AWS30005("AWS30","AWS30005","","事業番号チェックエラー（桁数・書式）"),
	AWS30006("AWS30","AWS30006","","全施策取得フラグチェックエラー(桁数・書式)"),
	AWS30007("AWS30","AWS30007","","終了分取得フラグチェックエラー（桁数・書式）"),
	AWS30008("AWS30","AWS30008","","施策番号チェックエラー（桁数・書式）"),
	AWS30011("AWS30","AWS30011","","決済方法チェックエラー（桁数・書式）"),
	AWS30012("AWS30","AWS30012","","事業者ポイントチェックエラー（桁数・書式）"),
	AWS30013("AWS30","AWS30013","","自動割当チェックエラー（桁数・書式）"),
	AWS30014("AWS30","AWS30014","","ポイント割当モードチェックエラー（桁数・書式）"),
	AWS30015("AWS30","AWS30015","","自治体番号チェックエラー（桁数・書式）"),
	AWS30016("AWS30","AWS30016","","選択機能フラグエラー（桁数・書式）"),
	AWS30017("AWS30","AWS30017","","すでに同一施策に申込済です。"),
	AWS30018("AWS30","AWS30018","","当施策に他の券面情報で申込済です。"),
	AWS30019("AWS30","AWS30019","","入力された券面情報で他ユーザが当施策に申込済です。"),
	AWS30020("AWS30","AWS30020","","同一の券面情報を持つ他ユーザが存在します。"),
	AWS30021("AWS30","AWS30021","","施策種別チェックエラー（桁数・書式）"),
	AWS30022("AWS30","AWS30022","","施策種別チェックエラー（値）"),



	//エラー(AWS40***)
	AWS40010("AWS40","AWS40010","","ただいま、サイトが混み合っております。ご迷惑をおかけいたしますが、しばらく時間を置いてから、再度ご利用ください。"),
	AWS40011("AWS40","AWS40011","","ただいま、サイトが混み合っております。ご迷惑をおかけいたしますが、しばらく時間を置いてから、再度ご利用ください。"),

	//連携エラー(AES10***)
	AES10001("AES10","AES10001","","給付対象者情報管理申請ポイント更新エラー"),
	AES10002("AES10","AES10002","","外部アプリの別ユーザですでに対象者情報登録申請済みです。"),
	AES10003("AES10","AES10003","","外部アプリの同一ユーザですでに対象者情報登録申請済みです。"),
	AES10004("AES10","AES10004","","該当する施策が存在しません。"),
	AES10005("AES10","AES10005","","当施策に対して呼び出すメソッドではありません。"),
	AES10006("AES10","AES10006","","券面審査が未完了です。"),

	//連携エラー(AES20***)
	AES20001("AES20","AES20001","","接続が中断されました。もう一度初めからお手続きください。"),

	//連携エラー(AES30***)
	AES30001("AES30","AES30001","","接続が中断されました。もう一度初めからお手続きください。"),
	/**
	 * AES30002 through AES30009 all carry the same text, so only the error code tells these cases
	 * apart.
	 */
	AES30002("AES30","AES30002","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30003("AES30","AES30003","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30004("AES30","AES30004","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30006("AES30","AES30006","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30007("AES30","AES30007","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30008("AES30","AES30008","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30009("AES30","AES30009","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES30999("AES30","AES30999","","サーバ側でエラーが発生しました。"),


	//連携エラー(AES40***)
	AES40001("AES40","AES40001","","システムメンテナンス中です。もう一度初めからお手続きください。"),
	AES40002("AES40","AES40002","","システムメンテナンス中です。もう一度初めからお手続きください。"),

	//連携エラー(AES50***)
	AES50001("AES50","AES50001","","システムメンテナンス中です。もう一度初めからお手続きください。"),

	//連携エラー(AES60***)
	AES60999("AES60","AES60999","","e-NINSHOでエラーが発生しました。"),
	AES60001("AES60","AES60001","","e-NINSHOでタイムアウトエラーが発生しました。"),

	//連携エラー(AES70***)
	AES70999("AES70","AES70999","","e-私書箱でエラーが発生しました。"),
	AES70001("AES70","AES70001","","e-私書箱でタイムアウトエラーが発生しました。"),

	//連携エラー(AES80***)
	AES80999("AES80","AES80999","","統合ポイント管理台帳からの応答"),
	AES80001("AES80","AES80001","","統合ポイント管理台帳への通信でタイムアウトが発生");

	/**
	 * These fields are not final because the setters below rewrite them on the single shared
	 * instance of each constant.
	 */
	private String agentStatus;
	private String errorCode;
	private String errorDetail;
	private String errorMessage;

	/**
	 * The parameter order is status, code, detail, message, and the first argument repeats the
	 * five-character prefix of the second.
	 */
	EshishoSdkExceptionType(String agentStatus,String errorCode,String errorDetail,String errorMessage) {
		this.agentStatus = agentStatus;
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
		this.errorMessage = errorMessage;
	}

	public String getAgentStatus() {
		return agentStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Changes this constant for every later use in the JVM, while exceptions already created keep
	 * the status they copied.
	 */
	public void setAgentStatus(String value) {
		this.agentStatus = value;
	}

	public void setErrorCode(String value) {
		this.errorCode = value;
	}

	public void setErrorDetail(String value) {
		this.errorDetail = value;
	}

	public void setErrorMessage(String value) {
		this.errorMessage = value;
	}

}
