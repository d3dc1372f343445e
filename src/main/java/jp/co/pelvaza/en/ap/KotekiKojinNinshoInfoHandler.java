package jp.co.pelvaza.en.ap;

import android.content.Intent;

import jp.co.pelvaza.en.ap.model.KenmenJikoVerifiedInfo;
import jp.co.pelvaza.en.ap.model.KihonYonJoho;

/**
 * 公的個人認証情報連携クライアント: the public entry to the agent, passing each call on to
 * NinshoAgentCore.
 */
public class KotekiKojinNinshoInfoHandler {

    /** 公的個人認証情報連携インスタンス */
    private NinshoAgentCore ninshoAgentCore;

    /**
     * このコンストラクタはstaticメソッドnewInstance()より呼び出される
     */
    private KotekiKojinNinshoInfoHandler() {
        this.ninshoAgentCore = NinshoAgentCore.newInstance();
    }

    /**
     * 公的個人認証情報連携インスタンスを返す
     */
    public static KotekiKojinNinshoInfoHandler newInstance() {
        return new KotekiKojinNinshoInfoHandler();
    }

    /**
     * APエージェントを開始する (認証開始). Blocks on the network.
     */
    public void openApAgent(String setuzokusakiurl, String sfn, String ric, String ked,
                            String epr, String itv, String hav, String spm) {
        this.ninshoAgentCore.sendAuthRequest(setuzokusakiurl, sfn, ric, ked, epr, itv, hav, spm);
    }

    /**
     * 券面事項入力補助APで券面の基本4情報を読み取り照合する
     */
    public KenmenJikoVerifiedInfo getFaceBasicVerifiedInfo(Intent intent, String pin) {
        return this.ninshoAgentCore.verifyKenmenJiko(intent, pin);
    }

    /**
     * 基本4情報・署名・証明書をセッションに保存する
     */
    public void setShomeishoData(KihonYonJoho kihonYonJoho, byte[] signature, byte[] certificate,
                                 String certificateType, byte[] dataToSign) {
        this.ninshoAgentCore.setJpkiData(kihonYonJoho, signature, certificate, certificateType, dataToSign);
    }

    /**
     * 処理状態を更新する
     */
    public void updateShoriStatus(String code) {
        this.ninshoAgentCore.setStatusCode(code);
    }
}
