/*
 * Lists the card errors, each with a two-digit status code, a numeric error code, a detail string
 * that is empty in every constant, and a Japanese message. Error codes rise by one per constant
 * from 9001 to 9047, and the connect and read failures stand apart at 9901 and 9902. The number of
 * tries left is carried by the choice of constant, not by a field. The counts covered differ per
 * PIN: the face AP has 1 to 9, the signing PIN 1 to 4, and the assist, user and licence PINs 1 to
 * 2.
 */
package jp.co.pelvaza.en.ap.card.exception;

/**
 * ENinshoCardExceptionType
 * カード処理のエラー種別Enum定義. The status code is the two-digit card status that the agent
 * sends on as "shs": 31 wrong PIN, 32 PIN locked now, 33 PIN already locked, 34 other PIN error,
 * 35 certificate error, 99 system error (reported to the server as a CAE notice).
 */
public enum ENinshoCardExceptionType {
	/**
	 * All nine tries-left variants share status 31, so only the error code and the message tell
	 * them apart; for example, three tries left is 9003.
	 */
	CARD_FACEAPP_PWINCORRECT1("31", 9001, "", "券面AP 照合番号Bが違います。残り1回"),
	CARD_FACEAPP_PWINCORRECT2("31", 9002, "", "券面AP 照合番号Bが違います。残り2回"),
	CARD_FACEAPP_PWINCORRECT3("31", 9003, "", "券面AP 照合番号Bが違います。残り3回"),
	CARD_FACEAPP_PWINCORRECT4("31", 9004, "", "券面AP 照合番号Bが違います。残り4回"),
	CARD_FACEAPP_PWINCORRECT5("31", 9005, "", "券面AP 照合番号Bが違います。残り5回"),
	CARD_FACEAPP_PWINCORRECT6("31", 9006, "", "券面AP 照合番号Bが違います。残り6回"),
	CARD_FACEAPP_PWINCORRECT7("31", 9007, "", "券面AP 照合番号Bが違います。残り7回"),
	CARD_FACEAPP_PWINCORRECT8("31", 9008, "", "券面AP 照合番号Bが違います。残り8回"),
	CARD_FACEAPP_PWINCORRECT9("31", 9009, "", "券面AP 照合番号Bが違います。残り9回"),
	/**
	 * The face AP set ends with lock, already-locked and generic error, in that order. The same
	 * pattern, codes 32, 33 and 34, repeats for the PINs below.
	 */
	CARD_FACEAPP_LOCK("32", 9010, "", "券面AP 照合番号Bの入力回数を超えたためロックされました。"),
	CARD_FACEAPP_LOCKED("33", 9011, "", "券面AP 照合番号Bがロックされています。"),
	CARD_FACEAPP_PWERROR("34", 9012, "", "券面AP 照合番号Bの照合でエラーが発生しました。"),
	CARD_FACE_PWINCORRECT1("31", 9013, "", "券面事項入力補助用暗証番号が違います。残り1回"),
	CARD_FACE_PWINCORRECT2("31", 9014, "", "券面事項入力補助用暗証番号が違います。残り2回"),
	CARD_FACE_LOCK("32", 9015, "", "券面事項入力補助用暗証番号の入力回数を超えたためロックされました。"),
	CARD_FACE_LOCKED("33", 9016, "", "券面事項入力補助用暗証番号がロックされています。"),
	CARD_FACE_PWERROR("34", 9017, "", "券面事項入力補助用暗証番号の照合でエラーが発生しました。"),
	/**
	 * The three certificate and hash failures share status 35 and differ only in their codes,
	 * 9018, 9019 and 9020.
	 */
	CARD_FACE_CERTERROR("35", 9018, "", "カードの証明書が正しくありません。"),
	CARD_FACE_CERTERROR2("35", 9019, "", "カードの証明書の検証に失敗しました。"),
	CARD_FACE_CERTERROR3("35", 9020, "", "カードのハッシュ値の検証に失敗しました。"),
	CARD_JPKI_PWINCORRECT1("31", 9021, "", "署名用電子証明書暗証番号が違います。残り1回"),
	CARD_JPKI_PWINCORRECT2("31", 9022, "", "署名用電子証明書暗証番号が違います。残り2回"),
	CARD_JPKI_PWINCORRECT3("31", 9023, "", "署名用電子証明書暗証番号が違います。残り3回"),
	CARD_JPKI_PWINCORRECT4("31", 9024, "", "署名用電子証明書暗証番号が違います。残り4回"),
	CARD_JPKI_LOCK("32", 9025, "", "署名用電子証明書暗証番号の入力回数を超えたためロックされました。"),
	CARD_JPKI_LOCKED("33", 9026, "", "署名用電子証明書暗証番号がロックされています。"),
	CARD_JPKI_PWERROR("34", 9027, "", "暗証番号の照合でエラーが発生しました。"),
	CARD_JPKIUSER_PWINCORRECT1("31", 9028, "", "利用者証明用電子証明書暗証番号が違います。残り1回"),
	CARD_JPKIUSER_PWINCORRECT2("31", 9029, "", "利用者証明用電子証明書暗証番号が違います。残り2回"),
	CARD_JPKIUSER_LOCK("32", 9030, "", "利用者証明用電子証明書暗証番号の入力回数を超えたためロックされました。"),
	CARD_JPKIUSER_LOCKED("33", 9031, "", "利用者証明用電子証明書暗証番号がロックされています。"),
	/**
	 * Licence PINs 1 and 2 each have a full set, so the error code shows which PIN failed: 9032 to
	 * 9036 for PIN 1, and 9037 to 9041 for PIN 2.
	 */
	CARD_LICENSE_PW1INCORRECT1("31", 9032, "", "運転免許証 暗証番号1が違います。残り1回"),
	CARD_LICENSE_PW1INCORRECT2("31", 9033, "", "運転免許証 暗証番号1が違います。残り2回"),
	CARD_LICENSE_PW1_LOCK("32", 9034, "", "運転免許証 暗証番号1の入力回数を超えたためロックされました。"),
	CARD_LICENSE_PW1_LOCKED("33", 9035, "", "運転免許証 暗証番号1がロックされています。"),
	CARD_LICENSE_PW1_ERROR("34", 9036, "", "運転免許証 暗証番号1の照合でエラーが発生しました。"),
	CARD_LICENSE_PW2INCORRECT1("31", 9037, "", "運転免許証 暗証番号2が違います。残り1回"),
	CARD_LICENSE_PW2INCORRECT2("31", 9038, "", "運転免許証 暗証番号2が違います。残り2回"),
	CARD_LICENSE_PW2_LOCK("32", 9039, "", "運転免許証 暗証番号2の入力回数を超えたためロックされました。"),
	CARD_LICENSE_PW2_LOCKED("33", 9040, "", "運転免許証 暗証番号2がロックされています。"),
	CARD_LICENSE_PW2_ERROR("34", 9041, "", "運転免許証 暗証番号2の照合でエラーが発生しました。"),
	/**
	 * Residence-card and utility crypto failures use status 99, like the connection errors, so
	 * only the error code separates them.
	 */
	CARD_RESIDENCE_KEYDECODE_ERROR("99", 9042, "", "在留カード 鍵の復号に失敗しました。"),
	CARD_RESIDENCE_KEYENCODE_ERROR("99", 9043, "", "在留カード 鍵の暗号化に失敗しました。"),
	CARD_RESIDENCE_RETAILMAC_ERROR("99", 9044, "", "在留カード MACの生成に失敗しました。"),
	CARD_UTILITY_DECRYPTDATAERROR("99", 9045, "", "データの復号に失敗しました。"),
	CARD_UTILITY_ENCRYPTDATAERROR("99", 9046, "", "データの暗号化に失敗しました。"),
	CARD_UTILITY_SETPUBLICKEYERROR("99", 9047, "", "公開鍵の生成に失敗しました。"),
	/**
	 * 9901 and 9902 sit outside the 90xx run; 9901's message asks the user to hold the card to the
	 * reader again.
	 */
	CARD_CONNECT_ERROR("99", 9901, "", "カードとの通信に失敗しました。カードをかざし直してください。"),
	CARD_READ_ERROR("99", 9902, "", "カードの読み取りに失敗しました。");

	/** ステータスコード */
	private final String statusCode;
	/** エラーコード */
	private final int errorCode;
	/** 詳細 */
	private final String detail;
	/** メッセージ */
	private final String msg;

	/**
	 * An enum constructor is implicitly private, so values come only from the constants above.
	 */
	ENinshoCardExceptionType(String statusCode, int errorCode, String detail, String msg) {
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.detail = detail;
		this.msg = msg;
	}

	public String getStatusCode() {
		return statusCode;
	}

	/**
	 * Unique for each constant, unlike statusCode, which many constants share; use this value to
	 * identify the exact error.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	public String getDetail() {
		return detail;
	}

	public String getMsg() {
		return msg;
	}
}
