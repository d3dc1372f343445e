package jp.co.pelvaza.en.ap.mynapointerface;

import jp.co.pelvaza.en.ap.error.ENinshoActivityException;
import jp.co.pelvaza.en.ap.model.SignCertInfo;

/**
 * マイナポータルアプリ連携の結果を受け取るコールバック
 */
public interface GetSpSignCertInfoResultArgs {

    /** 正常終了 */
    void onComplete(SignCertInfo signCertInfo);

    /** 異常終了 */
    void onError(ENinshoActivityException exception);
}
