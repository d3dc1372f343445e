package jp.co.pelvaza.es;

import android.content.Intent;

import java.util.List;

import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;
import jp.co.pelvaza.es.model.MeasInfo;

/**
 * e電証sdk情報連携クライアント
 */
public class EshishoSdkInfoHandler {
    /**
     * e電証sdk情報連携インスタンス
     */
    private EshishoSdkClient eshishoSdkInfoHandlerImpl;

    /**
     * e電証sdk情報連携コンストラクタ
     * このコンストラクタはstaticメソッドnewInstance()より呼び出される
     */
    private EshishoSdkInfoHandler() {
        // Each handler owns its own client created here; newInstance always builds a fresh one.
        this.eshishoSdkInfoHandlerImpl = EshishoSdkClient.create();
    }

    /**
     * e電証 SDK情報連携インスタンスを返す
     * @return e電証 SDK情報連携インスタンス
     */
    public static EshishoSdkInfoHandler newInstance() {
        return new EshishoSdkInfoHandler();
    }

    /**
     * e電証sdk情報連携インスタンスcheckFaceInfo()を呼び出すメソッド
     * リダイレクト先画面から戻った際に、基本顔情報連携API（en）の実施有無を判定し、基本顔情報を取得する。
     * @param sessionId セッションID
     * @param returnIntent 呼び出し元のswitch画面からのリターン用Intent
     * @param appReceiptNumber 申込番号
     * @param kfTransDivCd 顔照合結果
     * @param sessionKey セッションキー
     * @return KenmenJikoKihonYonJoho 顔認証画面表示時に渡す項目
     */
    public KenmenJikoKihonYonJoho checkFaceInfo(
        String sessionId, Intent returnIntent, String appReceiptNumber, String kfTransDivCd, String sessionKey) {
        // Passes the arguments through unchanged; the result and any exception come straight from
        // the client.
        return this.eshishoSdkInfoHandlerImpl.getFaceBasicInfo(
            sessionId, returnIntent, appReceiptNumber, kfTransDivCd, sessionKey);
    }

    /**
     * e電証sdk情報連携インスタンスcloseEsAgent()を呼び出すメソッド
     * e電証agent呼び出し画面から戻った際に、ログアウト処理を行う。
     */
    public void closeEsAgent() {
        // Delegates logout to the client; nothing is cleared on this handler.
        this.eshishoSdkInfoHandlerImpl.logout();
    }

    /**
     * e電証sdk情報連携インスタンスgetMeasInfo()を呼び出すメソッド
     * e電証システムから申し込み可能な本人確認書類の情報を取得する。
     * @param sessionId セッションID
     * @param targetEventCd イベントコード
     * @param targetRiyoshaCd 対象利用者コード
     * @param kmpNo 管理番号
     * @return MeasInfo リスト タイプの繰り返し情報
     */
    public List<MeasInfo> getMeasInfo(
        String sessionId, String targetEventCd, String targetRiyoshaCd, String kmpNo
    ) {
        // Pass-through; the list returned is whatever the client returns.
        return this.eshishoSdkInfoHandlerImpl.getMeasList(sessionId, targetEventCd, targetRiyoshaCd, kmpNo);
    }

    /**
     * e電証sdk情報連携インスタンスloginEshishobako()を呼び出すメソッド
     * 認証をとる。
     * @param resReturnIntent e-shisyobakoからの戻り結果
     * @param kmpNo           管理番号
     */
    public String loginEshishobako(
        Intent resReturnIntent, String kmpNo
    ) {
        // Returns the client's authentication result string as is.
        return this.eshishoSdkInfoHandlerImpl.authenticateCard(resReturnIntent, kmpNo);
    }

    /**
     * e電証sdk情報連携インスタンスopenEsAgent()を呼び出すメソッド
     * e電証agentの呼び出し版が利用可能かを判定する。
     * @param riyouBa        利用場面区分
     * @param checksum       チェックサム
     * @param contractCode   契約者コード
     * @param rndNo          ランダム値
     * @param sessionKey     セッションキー
     * @param platFormSymbol プラットフォーム機能記号
     * @param cdTargetMonkey 単体企業コード
     * @param seinenYmd      生年月日
     */
    public void openEsAgent(
        String riyouBa, String checksum, String contractCode, String rndNo, String sessionKey,
        String platFormSymbol, String cdTargetMonkey, String seinenYmd
    ) {
        // Named openEsAgent but calls the client's login; all eight values are forwarded in the
        // same order.
        this.eshishoSdkInfoHandlerImpl.login(
            riyouBa, checksum, contractCode, rndNo, sessionKey, platFormSymbol, cdTargetMonkey, seinenYmd);
    }

    /**
     * e電証sdk情報連携インスタンスsendApplyInfo()を呼び出すメソッド
     * 選択された本人確認書類の申込を行う。
     * @param kmpNo        管理番号
     * @param targetRiyoCd 対象利用者コード
     * @param targetEvent  対象イベントコード
     * @param targetAplCd  対象申込コード
     * @param targetKaishaCd 対象企業コード
     * @param targetSoshikiCd 対象組織コード
     * @param kmpCd 本人確認書類コード
     */
    public void sendApplyInfo(
        String kmpNo, String targetRiyoCd, String targetEvent, String targetAplCd, String targetKaishaCd, 
        String targetSoshikiCd, String kmpCd
    ) {
        // The argument order must match applyMeasurement exactly, since every parameter is a
        // String and a swap will not fail to compile.
        this.eshishoSdkInfoHandlerImpl.applyMeasurement(
            kmpNo, targetRiyoCd, targetEvent, targetAplCd, targetKaishaCd, targetSoshikiCd, kmpCd);
    }
    
    /**
     * e電証sdk情報連携インスタンスsendSignApplyInfo()を呼び出すメソッド
     * 選択された本人確認書類の申込を行う。(署名機能がある場合)
     * @param resReturnInent 署名機能の戻り値
     * @param kmpNo        管理番号
     * @param targetRiyoCd 対象利用者コード
     * @param targetEvent  対象イベントコード
     * @param targetAplCd  対象申込コード
     * @param targetKaishaCd 対象企業コード
     * @param targetSoshikiCd 対象組織コード
     * @param kmpCd 本人確認書類コード
     * @param loginRiyouBa ログイン時の利用場面区分
     */ 
    public void sendSignApplyInfo(
        Intent resReturnInent, String kmpNo, String targetRiyoCd, String targetEvent, String targetAplCd, String targetKaishaCd, 
        String targetSoshikiCd, String kmpCd, String loginRiyouBa
    ) {
        // Same argument order as sendApplyInfo, with the sign Intent first and loginRiyouBa last.
        this.eshishoSdkInfoHandlerImpl.applyMeasurementWithSign(
            resReturnInent, kmpNo, targetRiyoCd, targetEvent, targetAplCd, targetKaishaCd, targetSoshikiCd,
            kmpCd, loginRiyouBa);
    }
    
    /**
     * e電証sdk情報連携インスタンスsendTargetInfo()を呼び出すメソッド
     * 申込開始処理結果の取得及び保存を行う。
     * @param resReturnIntent ES Agentからの戻り結果
     * @param sessionKey      サービス申込画面で呼び出したセッションキー
     */
    public void sendTargetInfo(
        Intent resReturnIntent, String sessionKey
    ) {
        // Pass-through to registerMeasTarget.
        this.eshishoSdkInfoHandlerImpl.registerMeasTarget(resReturnIntent, sessionKey);
    }
}
