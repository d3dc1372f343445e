package jp.co.pelvaza.en.ap.mynapointerface;

import jp.co.pelvaza.en.ap.error.ENinshoActivityException;

/**
 * マイナポータルアプリ連携の結果を受け取るコールバック
 */
public interface SetSpUserShomeishoInfoResultArgs {

    /** 正常終了 */
    void onComplete();

    /** 異常終了 */
    void onError(ENinshoActivityException exception);
}
