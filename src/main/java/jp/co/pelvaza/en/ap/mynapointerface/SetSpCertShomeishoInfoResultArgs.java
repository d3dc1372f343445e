package jp.co.pelvaza.en.ap.mynapointerface;

import jp.co.pelvaza.en.ap.error.ENinshoActivityException;
import jp.co.pelvaza.en.ap.model.KihonYonJoho;

/**
 * マイナポータルアプリ連携の結果を受け取るコールバック
 */
public interface SetSpCertShomeishoInfoResultArgs {

    /** 正常終了 */
    void onComplete(KihonYonJoho kihonYonJoho);

    /** 異常終了 */
    void onError(ENinshoActivityException exception);
}
