/*
 * Opens and drives a card-authentication session. It starts a server session, reads a My Number
 * card, driver's license or residence card over NFC through one shared NfcCardReader, sends what
 * it reads to web API endpoints through ApiClient, and returns verified data with reconnection
 * parameters. All state lives in the session inherited from NinshoAgentBase: the connection holds
 * the CSRF token, which each API response replaces and the next request sends, and the card
 * session collects status codes, certificates, face data and the tokutei values between calls. A
 * typical order is sendAuthRequest or a restore method, then card reads that fill the session,
 * then a finishing call such as createSaitoKanSetsuzokuData that posts results, fetches
 * reconnection data and clears the session. Card-reader failures are recorded as a status code or
 * reported to the server, then rethrown.
 */
package jp.co.pelvaza.en.ap;

import android.app.Activity;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import jp.co.pelvaza.en.ap.activity.ActivityResultData;
import jp.co.pelvaza.en.ap.activity.KotekiKojinNinshoInfoHandlerActivity;
import jp.co.pelvaza.en.ap.card.dto.NfcFaceAfterOutDto;
import jp.co.pelvaza.en.ap.card.dto.NfcFaceAppOutDto;
import jp.co.pelvaza.en.ap.card.dto.NfcFaceHojoOutDto;
import jp.co.pelvaza.en.ap.card.dto.NfcFaceOutDto;
import jp.co.pelvaza.en.ap.card.dto.NfcJpkiOutDto;
import jp.co.pelvaza.en.ap.card.dto.NfcJpkiUserOutDto;
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException;
import jp.co.pelvaza.en.ap.card.logic.entity.BasicDataDto;
import jp.co.pelvaza.en.ap.common.ApiClient;
import jp.co.pelvaza.en.ap.common.ApiRequestTask;
import jp.co.pelvaza.en.ap.common.ValidationUtil;
import jp.co.pelvaza.en.ap.common.dto.ENBW000101010WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW010101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW010101041WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW020101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW030101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW030101060WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW030101070WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW050101010WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW050101011WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW050101020WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW050101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW050101040WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW060101020WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW060101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW060101050WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW060101060WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW060101070WebOutDto;
import jp.co.pelvaza.en.ap.error.ENinshoActivityException;
import jp.co.pelvaza.en.ap.error.ENinshoActivityExceptionType;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApException;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApExceptionType;
import jp.co.pelvaza.en.ap.logic.ConvertLogic;
import jp.co.pelvaza.en.ap.model.DoiShokaiYukoKigenStatus;
import jp.co.pelvaza.en.ap.model.DriverLicenseData;
import jp.co.pelvaza.en.ap.model.ENinshoCardInfoType;
import jp.co.pelvaza.en.ap.model.ENinshoSaishinRiyoshaJohoTeikyoDoiUmu;
import jp.co.pelvaza.en.ap.model.ENinshoShinseishoType;
import jp.co.pelvaza.en.ap.model.ENinshoTaChkClassification;
import jp.co.pelvaza.en.ap.model.ENinshoUserAgreeForm;
import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;
import jp.co.pelvaza.en.ap.model.KenmenJikoVerifiedInfo;
import jp.co.pelvaza.en.ap.model.KihonYonJoho;
import jp.co.pelvaza.en.ap.model.MynoCardVerifiedInfo;
import jp.co.pelvaza.en.ap.model.ResidenceCardData;
import jp.co.pelvaza.en.ap.model.RiyoshaDoiTorikeshiType;
import jp.co.pelvaza.en.ap.model.SaishinRiyoshaJohoConfirmResult;
import jp.co.pelvaza.en.ap.model.SaitoKanSetsuzokuData;
import jp.co.pelvaza.en.ap.model.SignCertInfo;
import jp.co.pelvaza.en.ap.model.UntenMenkyoInfo;
import jp.co.pelvaza.en.ap.model.UntenMenkyoVerifiedInfo;
import jp.co.pelvaza.en.ap.model.UserAgreeFormContents;
import jp.co.pelvaza.en.ap.model.UserAgreeInfo;
import jp.co.pelvaza.en.ap.model.ZairyuCardVerifiedInfo;
import jp.co.pelvaza.en.ap.mynapointerface.GetSpSignCertInfoResultArgs;
import jp.co.pelvaza.en.ap.mynapointerface.SetSpCertShomeishoInfoResultArgs;
import jp.co.pelvaza.en.ap.mynapointerface.SetSpUserShomeishoInfoResultArgs;
import jp.co.pelvaza.en.ap.asn1.NfcCardReader;
import jp.co.pelvaza.en.ap.asn1.certificate.CardCrypto;
import jp.co.pelvaza.en.ap.nfc.crypto.SignDataBuilder;
import jp.co.pelvaza.en.ap.utilty.UtiltyCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from newInstance, while the card reader, the
 * crypto helper and the activity mode are static and shared by every instance, so all instances
 * read and write the same three values.
 */
public class NinshoAgentCore extends NinshoAgentBase {

    /**
     * One reader serves every NFC start, stop and read call in this class, whatever card type the
     * caller is handling.
     */
    protected static NfcCardReader cardReader = new NfcCardReader();
    /**
     * Used only by the pattern-mode branch of createSaitoKanSetsuzokuData, which calls its
     * deriveAesKey and aesGcmEncrypt.
     */
    protected static CardCrypto keyUtil = new CardCrypto();
    /**
     * Written by startSignCertActivity from its aType argument and read by handleSetSpCertResult:
     * value 1 makes the handler pass the session's basic four data to onComplete, and any other
     * value passes null. Being static, a second startSignCertActivity call before the first result
     * arrives changes what the first result returns.
     */
    protected static int activityMode = 0;

    private NinshoAgentCore() {
    }

    /**
     * The private constructor above leaves this as the only way to get an instance.
     */
    static NinshoAgentCore newInstance() {
        return new NinshoAgentCore();
    }

    /**
     * 認証を開始し、応答内容をセッションに保存します。
     * @param setuzokusakiurl 認証開始リクエスト先
     */
    void sendAuthRequest(String setuzokusakiurl, String sfn, String ric, String ked,
                         String epr, String itv, String hav, String spm) {
        // Every argument is checked before any network call, so a bad value throws AE050001
        // without a session being created. The URL is only checked as required; epr has no
        // required check, so it passes whenever validateBase64Url accepts it; spm is not checked
        // at all. On success the session is created, the values are posted as a form body, and the
        // JSON reply seeds the CSRF token, cookie, uhd, ksm and ryd that later calls rely on.
        ConvertLogic convertLogic = new ConvertLogic();
        if (!ValidationUtil.validateRequired(setuzokusakiurl)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        // sfn must be present and pass the FQDN check; both failures give the same AE050001, so
        // the code alone does not say which argument failed.
        if (!ValidationUtil.validateRequired(sfn) || !ValidationUtil.validateFqdn(sfn)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        // ric and ked must be letters and digits with a length in validateRange's 1 to 10; hav
        // below follows the same rule with 64 as its upper bound.
        if (!ValidationUtil.validateRequired(ric) || !ValidationUtil.validateAlphabetAndNumber(ric) 
            || !ValidationUtil.validateRange(ric, 1, 10)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        if (!ValidationUtil.validateRequired(ked) || !ValidationUtil.validateAlphabetAndNumber(ked) 
            || !ValidationUtil.validateRange(ked, 1, 10)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        if (!ValidationUtil.validateBase64Url(epr)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        // itv is checked as base64url text and again by its decoded length, which must be 1 to 32
        // bytes: 43 base64url characters decode to 32 bytes and pass, while 44 decode to 33 bytes
        // and fail.
        if (!ValidationUtil.validateRequired(itv) || !ValidationUtil.validateBase64Url(itv)
            || !ValidationUtil.validateRangeForBytes(convertLogic.convertBase64URL(itv), 1, 32)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        if (!ValidationUtil.validateRequired(hav) || !ValidationUtil.validateAlphabetAndNumber(hav) 
            || !ValidationUtil.validateRange(hav, 1, 64)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050001);
        }

        // createSession must run before the ApiClient is built, since the client takes the new
        // session's connection.
        createSession();

        ApiClient apiClient = new ApiClient(getSession().getConnection());
        String url = setuzokusakiurl;
        // The version parameter is joined with "&" when the URL already has a query and with "?"
        // otherwise: a URL ending in /start becomes /start?v=1.761, and /start?a=1 becomes
        // /start?a=1&v=1.761.
        String appendStr = setuzokusakiurl.contains("?") ? "&" : "?";

        url += appendStr + "v=1.761";

        // The values are joined as given, with no URL encoding applied to any of them.
        String postData = "sfn=" + sfn + "&ric=" + ric + "&ked=" + ked + "&epr=" + epr + "&itv=" + itv + "&hav=" + hav + "&spm=" + spm;

        String stt = apiClient.post(postData, url);
        JSONObject obj = null;
        try {
            // A reply that is not JSON, or that lacks ctt, ssngcm, uhd, ksm or ryd, raises
            // JSONException, which becomes AE030008; the fields are set one by one, so those read
            // before the missing key are already stored when it throws.
            obj = new JSONObject(stt);

            // The reply is stored only when createSession produced both a connection and a card
            // session; otherwise it is parsed and dropped without an error.
            if (getSession().getConnection() != null && getSession().getCardSession() != null) {
                getSession().getConnection().setCsrfToken(obj.getString("ctt"));
                // The cookie arrives encrypted and is decrypted by ConvertLogic before it is
                // stored; later methods cut the JSESSIONID value out of this decrypted string.
                getSession().getConnection().setSessionCookie(convertLogic.decryptdata(obj.getString("ssngcm")));
                getSession().getConnection().setUhd(obj.getString("uhd"));
                getSession().getCardSession().setKsm(obj.getString("ksm"));
                getSession().getCardSession().setRyd(obj.getString("ryd"));

                // The four tokutei values are optional; a missing key leaves what the new session
                // already holds. createSaitoKanSetsuzokuData later requires kjc for category 11
                // and rejects any non-empty one of the four for other categories.
                if (obj.has("kcy")) {
                    getSession().getCardSession().getTokuteiData().setKcy(obj.getString("kcy"));
                }
                
                if (obj.has("ssc")) {
                    getSession().getCardSession().getTokuteiData().setSsc(obj.getString("ssc"));
                }
        
                if (obj.has("kjc")) {
                    getSession().getCardSession().getTokuteiData().setKjc(obj.getString("kjc"));
                }
        
                if (obj.has("kjy")) {
                    getSession().getCardSession().getTokuteiData().setKjy(obj.getString("kjy"));
                }
            }
        } catch (JSONException ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
        }

    }

    /**
     * Face and JPKI reading start the shared reader the same way, as does startNfcReading; the
     * three stop methods likewise all call stopReading.
     */
    void startNfcReadingForFace(Activity activity) {
        cardReader.startReading(activity);
    }

    void startNfcReadingForJpki(Activity activity) {
        cardReader.startReading(activity);
    }

    /**
     * セッションを破棄し、リダイレクト前の情報を送信します。
     */
    void sendRedirectInfo() {
        // Without a session there is no connection to send the cancel with, so AE030001 is thrown
        // and nothing is sent.
        if (getSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }
        // The connection is handed to the client before clearSession runs and cancelCae is sent
        // afterwards, so the local session is already gone even if the cancel request then fails.
        ApiClient apiClient = new ApiClient(getSession().getConnection());
        clearSession();
        apiClient.cancelCae();
    }

    void stopNfcReadingForFace(Activity activity) {
        cardReader.stopReading(activity);
    }

    void stopNfcReadingForJpki(Activity activity) {
        cardReader.stopReading(activity);
    }

    /**
     * マイナンバーカードから取得した基本四情報を返却します。
     * @return 基本四情報
     */
    KihonYonJoho getKihonYonJoho() {

        // Walks session, card session and JPKI data and returns null as soon as any link is
        // missing, instead of throwing; the getters for the face, tokutei, ryd and ksm values
        // follow the same pattern.
        KihonYonJoho returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                if (getSession().getCardSession().getJpkiData() != null) {
                    returnVal = getSession().getCardSession().getJpkiData().getKihonYonJoho();
                }
            }
        }

        return returnVal;
    }

    /**
     * The value is filled by readCardFaceData, so before that read, or after the session is
     * cleared, this returns null.
     */
    String getMnData() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                if (getSession().getCardSession().getFaceData() != null) {
                    returnVal = getSession().getCardSession().getFaceData().getMnData();
                }
            }
        }

        return returnVal;
    }

    /**
     * Returns the kjc value stored from the sendAuthRequest reply or by setKjc.
     */
    String getKjc() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                if (getSession().getCardSession().getTokuteiData() != null) {
                    returnVal = getSession().getCardSession().getTokuteiData().getKjc();
                }
            }
        }

        return returnVal;
    }

    /**
     * Returns the kjy value stored from the sendAuthRequest reply or by setKjy.
     */
    String getKjy() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                if (getSession().getCardSession().getTokuteiData() != null) {
                    returnVal = getSession().getCardSession().getTokuteiData().getKjy();
                }
            }
        }

        return returnVal;
    }

    /**
     * ryd comes from sendAuthRequest or restoreSessionWithRyd; createSaitoKanSetsuzokuData returns
     * it as ms2 when one of the six listed app types has status 27, 28 or 29.
     */
    String getRyd() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                returnVal = getSession().getCardSession().getRyd();
            }
        }

        return returnVal;
    }

    /**
     * 最新利用者情報確認APIを呼び出し、結果を返却します。
     */
    public SaishinRiyoshaJohoConfirmResult confirmLatestUserInfo() {

        // The agree session is required as well as the connection and card session, because the
        // method ends by marking it; any missing part throws AE030001 before a request is sent.
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getAgreeSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        // The request body carries only the CSRF token.
        String reqData = "_csrf=" + getSession().getConnection().getCsrfToken();
        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ENBW060101050WebOutDto dto = apiClient.queryENBW060101050(reqData);
        // Each response carries the next CSRF token in ctt; replacing the stored one at once means
        // the next API call from this class sends the token this response issued.
        getSession().getConnection().setCsrfToken(dto.getCtt());

        KihonYonJoho kihonYonJoho = null;
        ConvertLogic convertLogic = new ConvertLogic();
        // The basic four data is built from the server's sm fields, substitute-character fields
        // included, rather than from anything read off the card.
        kihonYonJoho = new KihonYonJoho();
        kihonYonJoho.setSmShimei(dto.getSmShimei());
        kihonYonJoho.setSmJusho(dto.getSmJusho());
        kihonYonJoho.setSmSeinenYmd(dto.getSmSeinenYmd());
        kihonYonJoho.setSmSeibetsu(dto.getSmSeibetsu());
        kihonYonJoho.setSmKwShimei(dto.getSmKwShimei());
        kihonYonJoho.setSmKwJusho(dto.getSmKwJusho());

        SaishinRiyoshaJohoConfirmResult result = new SaishinRiyoshaJohoConfirmResult();
        result.setShs(dto.getShs());
        result.setSignCertificateType(dto.getSignCertificateType());
        result.setGenkyoConfirmCode(dto.getGenkyoConfirmCode());
        result.setYukoKigenGireType(dto.getYukoKigenGireType());
        result.setGenkyoConfirmDateTime(dto.getGenkyoConfirmDateTime());
        result.setjLisVerificationDateTime(dto.getjLisVerificationDateTime());
        result.setjLisTsVerificationDateTime(dto.getjLisTsVerificationDateTime());
        result.setjLisErrCode(dto.getjLisErrCode());
        result.setShoriKeizokuKigenDate(dto.getShoriKeizokuKigenDate());
        result.setKihonYonJohoUpdateType(dto.getKihonYonJohoUpdateType());
        result.setSignCertificateSerialUpdateType(dto.getSignCertificateSerialUpdateType());
        result.setUserCertificateSerialUpdateType(dto.getUserCertificateSerialUpdateType());
        result.setKihonYonJoho(kihonYonJoho);
        result.setEub(dto.getEub());
        result.setUrd(dto.getUrd());
        // requestReconnectAfterConfirm throws AW030091 unless this flag was set on the current
        // agree session, so this method has to run first.
        getSession().getAgreeSession().setLatestInfoConfirmed(true);
        return result;
    }

    /**
     * Returns the ssc value stored from the sendAuthRequest reply or by setSsc.
     */
    String getSsc() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                if (getSession().getCardSession().getTokuteiData() != null) {
                    returnVal = getSession().getCardSession().getTokuteiData().getSsc();
                }
            }
        }

        return returnVal;
    }

    /**
     * 利用者同意情報を取得します。
     * @return 利用者同意情報
     */
    public UserAgreeInfo getUserAgreeInfo() {

        // Same four-part session check as confirmLatestUserInfo; only the CSRF token is sent.
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getAgreeSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        String reqData = "_csrf=" + getSession().getConnection().getCsrfToken();
        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ENBW060101070WebOutDto dto = apiClient.queryENBW060101070(reqData);
        getSession().getConnection().setCsrfToken(dto.getCtt());

        ConvertLogic convertLogic = new ConvertLogic();
        UserAgreeInfo userAgreeInfo = new UserAgreeInfo();
        userAgreeInfo.setShs(dto.getShs());
        // The acceptance time, last application time and expiry come back base64url-encoded; each
        // is decoded to bytes and turned into a String with the platform default charset.
        userAgreeInfo.setRiyoshaDoiShokaiUketsukeDateTime(new String(convertLogic.convertBase64URL(dto.getRiyoshaDoiShokaiUketsukeDateTime())));
        userAgreeInfo.setServiceId(dto.getServiceId());
        userAgreeInfo.setDigitalCertificateType(dto.getDigitalCertificateType());
        // The four consent codes and the cancel and expiry codes are mapped to enums by their
        // getType lookups, which decide what an unknown code becomes.
        userAgreeInfo.setShimeiJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getShimeiJohoTeikyoDoiStatusCode()));
        userAgreeInfo.setJushoJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getJushoJohoTeikyoDoiStatusCode()));
        userAgreeInfo.setSeinenYmdJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getSeinenYmdJohoTeikyoDoiStatusCode()));
        userAgreeInfo.setSeibetsuJohoTeikyoDoiStatus(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getSeibetsuJohoTeikyoDoiStatusCode()));
        userAgreeInfo.setSaishuShinseiDateTime(new String(convertLogic.convertBase64URL(dto.getSaishuShinseiDateTime())));
        userAgreeInfo.setRiyoshaDoiTorikeshiType(RiyoshaDoiTorikeshiType.getType(dto.getRiyoshaDoiTorikeshiTypeCode()));
        userAgreeInfo.setRiyoshaDoiYukoKigen(new String(convertLogic.convertBase64URL(dto.getRiyoshaDoiYukoKigen())));
        userAgreeInfo.setYukoKigenStatus(DoiShokaiYukoKigenStatus.getType(dto.getYukoKigenStatus()));
        return userAgreeInfo;
    }

    /**
     * 署名に必要なデータがすべて揃っているかを返却します。
     */
    boolean hasSignData() {

        // A missing session gives false, but once a session exists its card session and JPKI data
        // must be non-null, since they are read without a check. True needs all four JPKI fields,
        // which the sign-result submissions in createSaitoKanSetsuzokuData draw on.
        if (getSession() == null) {
            return false;
        }
        if (getSession().getCardSession().getJpkiData().getDataToSign() == null) {
            return false;
        }
        if (getSession().getCardSession().getJpkiData().getCertificate() == null) {
            return false;
        }
        if (getSession().getCardSession().getJpkiData().getIssuerCertificate() == null) {
            return false;
        }
        if (getSession().getCardSession().getJpkiData().getSignature() == null) {
            return false;
        }

        return true;
    }

    /**
     * アプリ種別に応じて照合結果を送信し、再接続情報を作成します。
     */
    SaitoKanSetsuzokuData createSaitoKanSetsuzokuData() {

        // All three card-session parts are required even though a given app type uses only some of
        // them, so a missing face data object throws AE030001 even for MC types. The app type and
        // stored status choose the endpoint and which result fields are filled, and on a normal
        // return the session has always been cleared.
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null
            || getSession().getCardSession().getJpkiData() == null || getSession().getCardSession().getFaceData() == null
            || getSession().getCardSession().getTokuteiData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        ApiClient apiClient = new ApiClient(getSession().getConnection());

        // The app type needs at least four characters for the category cut used below; a null or
        // empty type sends no sign results and goes straight to the reconnect step.
        String type = getSession().getCardSession().getAppType();

        // アプリ種別判定
        if (type != null) {
            String stk = "";
            if (!"".equals(type)) {
                // The six types listed here take the pattern-mode branches further down; any other
                // type reaches the MC branches, and a type that matches neither an MC value nor
                // this list sends nothing.
                if (!"MP01".equals(type) && !"MP11".equals(type) && !"MP02".equals(type) && !"MO01".equals(type)
                    && !"SP31".equals(type) && !"SP41".equals(type)) {

                    // MC11 sends the data to sign encrypted with a key built from the server's rad
                    // and the session ID, while the certificate and signature are sent only
                    // encoded by convertByte.
                    if ("MC11".equals(type)) {
                        ConvertLogic convertLogic = new ConvertLogic();
                        byte[] keijosyoBinary = new byte[0];
                        // The data to sign is taken only when a certificate is present; without
                        // one the array stays empty and jds stays empty as well, so the 00 path
                        // throws AW030014.
                        if (getSession().getCardSession().getJpkiData().getCertificate() != null) {
                            keijosyoBinary = getSession().getCardSession().getJpkiData().getDataToSign();
                        }
                        // rad comes from a fresh ENBW020101040 call made just before the key is
                        // built.
                        String rad = apiClient.queryENBW020101040().getRad();
                        // "JSESSIONID=" is 11 characters long, so the cut begins right after it
                        // and takes the next 40 characters; fewer than 40 characters after the
                        // marker makes substring throw StringIndexOutOfBoundsException. Without
                        // the marker, indexOf gives -1 and the cut covers characters 10 to 49 of
                        // the cookie.
                        String sesseonId = getSession().getConnection().getSessionCookie();
                        // Cookie文字列からセッションIDを取り出す
                        sesseonId = sesseonId.substring((sesseonId.indexOf("JSESSIONID=") + 11), (sesseonId.indexOf("JSESSIONID=") + 51));
                        new NfcCardReader();
                        byte[] encryptdata = new byte[0];
                        try {
                            // The key derives from the server's rad and the hex or encoded form of
                            // the session ID, so both must come from the same session. If the
                            // algorithm is missing (makeKey wraps it in IllegalStateException),
                            // encryptdata stays empty and the check below throws AW030014.
                            encryptdata = convertLogic.encryptdata(convertLogic.makeKey(rad, convertLogic.convertByte(sesseonId.getBytes())), keijosyoBinary);
                        } catch (IllegalStateException e) {
                        }
                        String jsd = convertLogic.convertByte(encryptdata);

                        // Only status 00 posts the signing results; any other status, 27, 28 and
                        // 29 included, is reported through ENBW000101010 instead.
                        if ("00".equals(getSession().getCardSession().getStatusCode())) {
                            String jds;
                            if (getSession().getCardSession().getJpkiData().getCertificate() != null) {
                                jds = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getCertificate());
                            } else {
                                jds = "";
                            }
                            if (getSession().getCardSession().getJpkiData().getIssuerCertificate() != null) {
                                convertLogic.convertByte(getSession().getCardSession().getJpkiData().getIssuerCertificate());
                            }
                            if (getSession().getCardSession().getJpkiData().getDataToSign() != null) {
                                convertLogic.convertByte(getSession().getCardSession().getJpkiData().getDataToSign());
                            }
                            String jdd;
                            if (getSession().getCardSession().getJpkiData().getSignature() != null) {
                                jdd = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getSignature());
                            } else {
                                jdd = "";
                            }
                            // ctf falls back to an empty string here; setJpkiData is one method
                            // that fills it.
                            String ctf = getSession().getCardSession().getJpkiData().getCtf() != null ? getSession().getCardSession().getJpkiData().getCtf() : "";

                            if ("".equals(jds) || jds == null || "".equals(jsd) || jsd == null || "".equals(jdd) || jdd == null) {
                                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030014);
                            }

                            // code=1 is added for MC11 only; the MC21, MC30 and MC40 requests
                            // leave it out.
                            String param = "_csrf=" + getSession().getConnection().getCsrfToken() + "&jds=" + jds + "&jsd=" + jsd + "&jdd=" + jdd + "&ctf=" + ctf + "&code=1";
                            ENBW020101030WebOutDto outDto = apiClient.queryENBW020101030(param);

                            sk.setShs(outDto.getShs());
                            sk.setMs1(outDto.getMs1());
                            sk.setMs2(outDto.getMs2());
                            sk.setMs3(outDto.getMs3());
                            // The token is replaced after the result fields are copied, so the
                            // reconnect request below runs after the session holds the token from
                            // this reply.
                            getSession().getConnection().setCsrfToken(outDto.getCtt());

                            // 認証用パスワード以外の場合
                        } else {

                            String code = getSession().getCardSession().getStatusCode();
                            // The status is sent twice, appended to the fixed cae prefix and as
                            // shs: for status 12 the fields read cae=ENBA00000000000012 and
                            // shs=12.
                            String param = "_csrf=" + getSession().getConnection().getCsrfToken() + "&cae=ENBA000000000000" + code + "&shs=" + code;
                            ENBW000101010WebOutDto outDto = apiClient.queryENBW000101010(param);
                            getSession().getConnection().setCsrfToken(outDto.getCtt());
                            // ms2 from this reply is stored in the card session as well as
                            // returned in the result.
                            getSession().getCardSession().setMs2(outDto.getMs2());

                            sk.setMs2(outDto.getMs2());
                            sk.setShs(getSession().getCardSession().getStatusCode());
                        }

                    } else if ("MC21".equals(type) || "MC30".equals(type) || "MC40".equals(type)) {

                        // MC21, MC30 and MC40 build the same form, with the data to sign sent only
                        // encoded, not encrypted, as jsd; they differ only in the endpoint, whose
                        // replies expose the same fields.
                        if ("00".equals(getSession().getCardSession().getStatusCode())) {

                            ConvertLogic convertLogic = new ConvertLogic();
                            String jds = "";
                            String jsd = "";
                            String jdd = "";

                            if (getSession().getCardSession().getJpkiData().getCertificate() != null) {
                                jds = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getCertificate());
                            }

                            if (getSession().getCardSession().getJpkiData().getIssuerCertificate() != null) {
                                convertLogic.convertByte(getSession().getCardSession().getJpkiData().getIssuerCertificate());
                            }

                            if (getSession().getCardSession().getJpkiData().getDataToSign() != null) {
                                jsd = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getDataToSign());
                            }

                            if (getSession().getCardSession().getJpkiData().getSignature() != null) {
                                jdd = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getSignature());
                            }

                            if ("".equals(jds) || jds == null || "".equals(jsd) || jsd == null || "".equals(jdd) || jdd == null) {
                                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030014);
                            }

                            // A missing ctf falls back to stk, which is still the empty string in
                            // this branch.
                            String ctf = getSession().getCardSession().getJpkiData().getCtf() != null ? getSession().getCardSession().getJpkiData().getCtf() : stk;

                            String csrf = getSession().getConnection().getCsrfToken();
                            String param = "_csrf=" + csrf + "&jds=" + jds + "&jsd=" + jsd + "&jdd=" + jdd + "&ctf=" + ctf;

                            // The endpoint follows the type: MC21 to ENBW030101030, MC30 to
                            // ENBW030101060, MC40 to ENBW030101070.
                            if ("MC21".equals(type)) {
                                ENBW030101030WebOutDto outDto = apiClient.queryENBW030101030(param);

                                sk.setShs(outDto.getShs());
                                sk.setMs1(outDto.getMs1());
                                sk.setMs2(outDto.getMs2());
                                sk.setMs3(outDto.getMs3());
                                getSession().getConnection().setCsrfToken(outDto.getCtt());
                            } else if ("MC30".equals(type)) {
                                ENBW030101060WebOutDto outDto1 = apiClient.queryENBW030101060(param);

                                sk.setShs(outDto1.getShs());
                                sk.setMs1(outDto1.getMs1());
                                sk.setMs2(outDto1.getMs2());
                                sk.setMs3(outDto1.getMs3());
                                getSession().getConnection().setCsrfToken(outDto1.getCtt());
                            } else if ("MC40".equals(type)) {
                                ENBW030101070WebOutDto outDto2 = apiClient.queryENBW030101070(param);

                                sk.setShs(outDto2.getShs());
                                sk.setMs1(outDto2.getMs1());
                                sk.setMs2(outDto2.getMs2());
                                sk.setMs3(outDto2.getMs3());
                                getSession().getConnection().setCsrfToken(outDto2.getCtt());
                            }

                            // 認証用パスワード以外の場合
                        } else {

                            String code = getSession().getCardSession().getStatusCode();
                            String param = "_csrf=" + getSession().getConnection().getCsrfToken() + "&cae=ENBA000000000000" + code + "&shs=" + code;
                            ENBW000101010WebOutDto outDto = apiClient.queryENBW000101010(param);
                            getSession().getConnection().setCsrfToken(outDto.getCtt());
                            getSession().getCardSession().setMs2(outDto.getMs2());

                            sk.setMs2(outDto.getMs2());
                            sk.setShs(getSession().getCardSession().getStatusCode());
                        }
                    }

                    // パターンモード
                } else if ("00".equals(getSession().getCardSession().getStatusCode())) {

                    // Pattern mode covers the six listed types with status 00: it posts the
                    // signing results plus the encrypted card-face certificate as cms, and for
                    // category 11 the tokutei values as well.
                    ConvertLogic convertLogic = new ConvertLogic();

                    String jsd = "";
                    // jsd is filled only when the data to sign and the session key stored by
                    // readCardFaceData are both present; otherwise it stays empty, and no check in
                    // this branch rejects an empty jsd.
                    if (getSession().getCardSession().getJpkiData().getDataToSign() != null
                        && !"".equals(getSession().getCardSession().getJpkiData().getDataToSign())) {

                        byte[] keijosyoBinary = getSession().getCardSession().getJpkiData().getDataToSign();
                        String sesseonId = getSession().getConnection().getSessionCookie();
                        // Same 40-character JSESSIONID cut as the MC11 branch, with the same
                        // length requirement.
                        sesseonId = sesseonId.substring((sesseonId.indexOf("JSESSIONID=") + 11), (sesseonId.indexOf("JSESSIONID=") + 51));

                        if (getSession().getCardSession().getSessionKey() != null && !"".equals(getSession().getCardSession().getSessionKey())) {
                            // The AES key comes from the session key that ENBW010101030 returned
                            // to readCardFaceData and from the 40-character session ID;
                            // aesGcmEncrypt's output is encoded as jsd.
                            Key key = keyUtil.deriveAesKey(getSession().getCardSession().getSessionKey(), sesseonId);
                            byte[] encryptdata = keyUtil.aesGcmEncrypt(key, keijosyoBinary);
                            jsd = convertLogic.convertByte(encryptdata);
                        }
                    }

                    // 特定データ構築
                    String ksy = getSession().getCardSession().getTokuteiData().getKcy();
                    // The local names differ from the getters: ksy holds kcy, skc holds ssc, kc1
                    // holds kjc and kcy holds kjy; the tokutei JSON below uses the local names as
                    // its keys.
                    String skc = getSession().getCardSession().getTokuteiData().getSsc();
                    String kc1 = getSession().getCardSession().getTokuteiData().getKjc();
                    String kcy = getSession().getCardSession().getTokuteiData().getKjy();

                    String jds = "";
                    if (getSession().getCardSession().getJpkiData().getCertificate() != null) {
                        jds = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getCertificate());
                    }
                    if (getSession().getCardSession().getJpkiData().getIssuerCertificate() != null) {
                        convertLogic.convertByte(getSession().getCardSession().getJpkiData().getIssuerCertificate());
                    }
                    String dataToSign = "";
                    if (getSession().getCardSession().getJpkiData().getDataToSign() != null) {
                        dataToSign = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getDataToSign());
                    }
                    String jdd = "";
                    if (getSession().getCardSession().getJpkiData().getSignature() != null) {
                        jdd = convertLogic.convertByte(getSession().getCardSession().getJpkiData().getSignature());
                    }

                    // cms is the encrypted card-face certificate from readCardFaceData; when it is
                    // missing AW030013 is thrown before the signing fields are checked.
                    String cms = "";
                    if (getSession().getCardSession().getFaceData().getEncryptedMnBasicCert() != null) {
                        cms = convertLogic.convertByte(getSession().getCardSession().getFaceData().getEncryptedMnBasicCert());
                    }

                    if ("".equals(cms) || cms == null) {
                        throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030013);
                    }

                    if ("".equals(jds) || jds == null || "".equals(dataToSign) || dataToSign == null || "".equals(jdd) || jdd == null) {
                        throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030014);
                    }

                    // The category is characters 2 and 3 of the app type, so MP11 gives 11 and
                    // SP31 gives 31; an app type shorter than four characters makes substring
                    // throw.
                    String category = null;
                    if (getSession().getCardSession().getAppType() != null && !"".equals(getSession().getCardSession().getAppType())) {
                        category = getSession().getCardSession().getAppType().substring(2, 4);
                    }

                    ENBW010101041WebOutDto outDto;

                    // Without a category neither tokutei rule is applied, and the request goes out
                    // without tokuteikey.
                    if (category != null && !"".equals(category)) {

                        // カテゴリー11の場合、特定データが無いとエラーとする。
                        if ("11".equals(category)) {
                            if (kc1 == null || "".equals(kc1)) {
                                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030021);
                            }
                            // 上記以外は特定データがあるとエラーとする。
                        } else {
                            // Other categories pass only when all four values are null or empty; a
                            // single non-empty one throws AW030028.
                            if ((ksy == null || "".equals(ksy))
                                && (skc == null || "".equals(skc))
                                && (kc1 == null || "".equals(kc1))
                                && (kcy == null || "".equals(kcy))) {
                            } else {
                                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030028);
                            }
                        }
                    }

                    new ENBW010101041WebOutDto();
                    String dataToSignParam = null;

                    byte[] keijsyoBinary = getSession().getCardSession().getJpkiData().getDataToSign();

                    // 署名対象データの種別を判定する
                    try {
                        // stk becomes 0 when the data to sign, read as UTF-8, contains the text
                        // dataToSignType, and 1 otherwise; Java always supports UTF-8, so the
                        // empty catch is not reached in practice.
                        dataToSignParam = new String(keijsyoBinary, "UTF-8");

                        if (!"".equals(dataToSignParam)) {

                            if (dataToSignParam.contains("dataToSignType")) {
                                stk = "0";
                            } else {
                                stk = "1";
                            }

                        }

                    } catch (UnsupportedEncodingException e) {
                    }

                    // カテゴリー11の場合、特定データを付加する。
                    if ("11".equals(category)) {
                        // The four values go into a JSON object whose key order HashMap does not
                        // fix, and the JSON text's bytes in the default charset are encoded as
                        // tokuteikey.
                        Map<String, String> tokuteiMap = new HashMap<String, String>();
                        tokuteiMap.put("ksy", ksy);
                        tokuteiMap.put("skc", skc);
                        tokuteiMap.put("kc1", kc1);
                        tokuteiMap.put("kcy", kcy);

                        JSONObject obj = new JSONObject(tokuteiMap);
                        String str = obj.toString();

                        String tokuteiKey = convertLogic.convertByte(str.getBytes());

                        String csrf = getSession().getConnection().getCsrfToken();
                        // Only the category-11 request carries tokuteikey; both requests send stk
                        // and code=1.
                        String param = "_csrf=" + csrf + "&jds=" + jds + "&jsd=" + jsd + "&jdd=" + jdd + "&cms=" + cms + "&tokuteikey=" + tokuteiKey + "&stk=" + stk + "&code=" + "1";
                        outDto = apiClient.queryENBW010101041(param);

                        sk.setShs(outDto.getShs());
                        sk.setMs1(outDto.getMs1());
                        sk.setMs2(outDto.getMs2());
                        sk.setMs3(outDto.getMs3());
                        getSession().getConnection().setCsrfToken(outDto.getCtt());
                    } else {

                        String csrf = getSession().getConnection().getCsrfToken();
                        String param = "_csrf=" + csrf + "&jds=" + jds + "&jsd=" + jsd + "&jdd=" + jdd + "&cms=" + cms + "&stk=" + stk + "&code=" + "1";
                        outDto = apiClient.queryENBW010101041(param);

                        sk.setShs(outDto.getShs());
                        sk.setMs1(outDto.getMs1());
                        sk.setMs2(outDto.getMs2());
                        sk.setMs3(outDto.getMs3());
                        getSession().getConnection().setCsrfToken(outDto.getCtt());
                    }

                    // 認証用パスワード以外の場合
                } else if ("00".equals(getSession().getCardSession().getStatusCode())
                    || "27".equals(getSession().getCardSession().getStatusCode())
                    || "28".equals(getSession().getCardSession().getStatusCode())
                    || "29".equals(getSession().getCardSession().getStatusCode())) {

                    // Only 27, 28 or 29 reach here, since 00 was taken by pattern mode above;
                    // nothing is sent, and the status and stored ryd come back as shs and ms2.
                    sk.setShs(getSession().getCardSession().getStatusCode());
                    sk.setMs2(getSession().getCardSession().getRyd());

                } else {
                    // Any other status from the six types is reported as on the MC error path, and
                    // the reply's ms2 is both stored and returned.
                    String code = getSession().getCardSession().getStatusCode();
                    String param = "_csrf=" + getSession().getConnection().getCsrfToken() + "&cae=ENBA000000000000" + code + "&shs=" + code;
                    ENBW000101010WebOutDto outDto = apiClient.queryENBW000101010(param);
                    getSession().getConnection().setCsrfToken(outDto.getCtt());
                    getSession().getCardSession().setMs2(outDto.getMs2());

                    sk.setMs2(outDto.getMs2());
                    sk.setShs(getSession().getCardSession().getStatusCode());
                }
            }
        }

        // ワンタイム利用の場合再接続情報は取得しない。
        if (!"MP02".equals(type)
        && !"SP31".equals(type)
        && !"SP41".equals(type)
        && !getSession().getCardSession().isOneTime()
        ) {
            // Reconnect data is fetched unless the type is MP02, SP31 or SP41 or setOneTime marked
            // the session one-time; a null or empty type still fetches it. A reply missing any of
            // the eight keys throws AE030008 and leaves the session uncleared.
            try {
                JSONObject obj = new JSONObject(apiClient.queryENBW000101041());
                sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
                sk.setEpr(obj.getString("epr"));
                sk.setHav(obj.getString("hav"));
                sk.setItv(obj.getString("itv"));
                sk.setKed(obj.getString("ked"));
                sk.setRic(obj.getString("ric"));
                sk.setSfn(obj.getString("sfn"));
                sk.setSpm(obj.getString("spm"));
            } catch (JSONException ex) {
                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
            }
        }


        // The session is cleared only after everything above succeeded; an exception anywhere
        // earlier leaves it in place for a retry or inspection.
        clearSession();

        return sk;
    }

    /**
     * 最新利用者情報確認後の再接続情報を取得します。
     */
    public SaitoKanSetsuzokuData requestReconnectAfterConfirm() {

        // Same four-part session check as confirmLatestUserInfo, made before the confirmation flag
        // is read.
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getAgreeSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        // The flag is set only by confirmLatestUserInfo, so this call must follow it within the
        // same agree session.
        if (!getSession().getAgreeSession().isLatestInfoConfirmed()) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030091);
        }

        String reqData = "_csrf=" + getSession().getConnection().getCsrfToken();
        ApiClient apiClient = new ApiClient(getSession().getConnection());
        // shs in the result is taken from this reply, not from the reconnect JSON fetched below.
        ENBW060101060WebOutDto dto = apiClient.queryENBW060101060(reqData);
        getSession().getConnection().setCsrfToken(dto.getCtt());

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        try {
            JSONObject obj = new JSONObject(apiClient.queryENBW000101041());
            sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
            sk.setEpr(obj.getString("epr"));
            sk.setHav(obj.getString("hav"));
            sk.setItv(obj.getString("itv"));
            sk.setKed(obj.getString("ked"));
            sk.setRic(obj.getString("ric"));
            sk.setSfn(obj.getString("sfn"));
            sk.setSpm(obj.getString("spm"));
            sk.setShs(dto.getShs());
        } catch (JSONException ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
        }

        clearSession();

        return sk;
    }

    /**
     * 同意申請文の署名結果を送信し、再接続情報を取得します。
     */
    public SaitoKanSetsuzokuData requestReconnectWithAgreeForm() {

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getAgreeSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        // requestUserAgreeForm fills all seven values, so this must run after it; any one missing
        // throws AW030090 before a request is sent.
        if (getSession().getAgreeSession().getAgreeForm() == null
            || getSession().getAgreeSession().getAgreeForm().getShinseishoType() == null
            || getSession().getAgreeSession().getAgreeForm().getShinseishoPart1() == null
            || getSession().getAgreeSession().getAgreeForm().getShinseishoPart2() == null
            || getSession().getAgreeSession().getAgreeForm().getJsDensiSmDataDssm() == null
            || getSession().getAgreeSession().getAgreeForm().getMsJsDensiSms() == null
            || getSession().getAgreeSession().getAgreeForm().getCtf() == null) {

            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030090);
        }

        ConvertLogic convertLogic = new ConvertLogic();

        String ssb = getSession().getAgreeSession().getAgreeForm().getShinseishoType().getId();
        String sp1 = getSession().getAgreeSession().getAgreeForm().getShinseishoPart1();
        String sp2 = getSession().getAgreeSession().getAgreeForm().getShinseishoPart2();
        // jdd is the encoded JsDensiSmDataDssm bytes and jds the encoded MsJsDensiSms bytes, the
        // pair requestUserAgreeForm stored from readSignCert.
        String jdd = convertLogic.convertByte(getSession().getAgreeSession().getAgreeForm().getJsDensiSmDataDssm());
        String jds = convertLogic.convertByte(getSession().getAgreeSession().getAgreeForm().getMsJsDensiSms());
        String ctf = getSession().getAgreeSession().getAgreeForm().getCtf();

        // ssb is the stored shinseisho type's id, and ctf is 001 whenever requestUserAgreeForm set
        // it.
        String reqData = "_csrf=" + getSession().getConnection().getCsrfToken() + "&ssb=" + ssb + "&sp1=" + sp1 + "&sp2=" + sp2 + "&jdd=" + jdd + "&jds=" + jds + "&ctf=" + ctf;

        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ENBW060101030WebOutDto dto = apiClient.queryENBW060101030(reqData);
        getSession().getConnection().setCsrfToken(dto.getCtt());

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        try {
            JSONObject obj = new JSONObject(apiClient.queryENBW000101041());
            sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
            sk.setEpr(obj.getString("epr"));
            sk.setHav(obj.getString("hav"));
            sk.setItv(obj.getString("itv"));
            sk.setKed(obj.getString("ked"));
            sk.setRic(obj.getString("ric"));
            sk.setSfn(obj.getString("sfn"));
            sk.setSpm(obj.getString("spm"));
            sk.setShs(dto.getShs());
        } catch (JSONException ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
        }

        clearSession();

        return sk;
    }

    /**
     * マイナンバーカードから、券面事項の基本4情報を取得します。
     * @param pin マイナンバーカードの暗証番号
     * @return 基本四情報
     */
    public KenmenJikoKihonYonJoho readKenmenJikoKihonYonJoho(Intent intent, String pin) {
        // The PIN must be four digits: null or empty throws AW030001, any other length AW030003
        // and a non-digit AW030004; the other four-digit PIN methods use the same three checks and
        // codes.
        if (pin == null || "".equals(pin)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (pin.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!pin.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        // セッション情報が取得できなかった場合
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
            // The session is checked after the PIN, so a malformed PIN is reported even when no
            // session exists.
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        NfcFaceOutDto nfcFace = null;
        try {
            // readFace yields the key ID, certificate key and inner key that are posted below as
            // cbi, cps and cpk.
            nfcFace = cardReader.readFace(intent, pin);
        } catch (ENinshoCardException ex) {

            // Card errors are sorted by status: 00 is stored; 99 is not stored, but its error
            // code, with "-" and the detail added when the detail is non-empty, is sent through an
            // ApiRequestTask on the session's connection; any other status is stored. Error code
            // 123 with detail X sends 123-X. The exception is rethrown in each case.
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }

        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ConvertLogic sp1 = new ConvertLogic();

        // ICカード読取
        String ssb = sp1.convertByte(nfcFace.getSwKeyId());
        String sp = sp1.convertByte(nfcFace.getCertKey());
        String spp = sp1.convertByte(nfcFace.getInnerKey());

        // 券面事項入力補助AP照合
        ENBW010101030WebOutDto outDto = apiClient.queryENBW010101030("_csrf=" + getSession().getConnection().getCsrfToken() + "&cbi=" + ssb + "&cps=" + sp + "&cpk=" + spp);

        // The new token is stored before the status check, so it is kept even when a failure code
        // throws below.
        getSession().getConnection().setCsrfToken(outDto.getCtt());
        // ms2 is saved before the status check for the same reason, so it survives a 27, 28 or 29
        // result.
        getSession().getCardSession().setMs2(outDto.getMs2());

        // 照合結果ステータスコードチェック
        if ("00".equals(outDto.getShs())) {
            // 00 is stored and reading continues; 27, 28 and 29 are stored and then thrown as
            // AE010001, AE010002 and AE010003; any other code continues without being stored.
            getSession().getCardSession().setStatusCode(outDto.getShs());
        } else if ("27".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010001);
        } else if ("28".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010002);
        } else if ("29".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010003);
        }

        sp1.convertBase64URL(outDto.getSky());
        // cik and cvv come back base64url-encoded and are decoded to the bytes the second card
        // read takes.
        byte[] ic = sp1.convertBase64URL(outDto.getCik());
        byte[] certixicate = sp1.convertBase64URL(outDto.getCvv());

        try {
            // The card result is returned directly: unlike verifyKenmenJiko there is no second
            // server check, no reconnect fetch and no clearSession.
            return cardReader.readKenmenJiko(intent, ic, certixicate);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }
    }

    /**
     * cachetime is the kjy value. Only category 11 may store a non-empty value, which
     * validateKojinCodeYb checks; other categories throw AW030027 for anything non-empty. The
     * empty string is stored for any category, and null counts as non-empty in both checks.
     */
    void setKjy(String cachetime) {

        if (getSession() == null || getSession().getCardSession() == null || getSession().getCardSession().getTokuteiData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        // With no app type there is no category, which is handled like a category other than 11.
        String cardType = null;
        if (getSession().getCardSession().getAppType() != null && !"".equals(getSession().getCardSession().getAppType())) {
            cardType = getSession().getCardSession().getAppType().substring(2, 4);
        }

        if (!"11".equals(cardType) && !"".equals(cachetime)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030027);
        }
        if (!"".equals(cachetime)) {
            UtiltyCore.validateKojinCodeYb(cachetime);
        }
        getSession().getCardSession().getTokuteiData().setKjy(cachetime);
    }

    /**
     * 利用者証明用電子証明書と署名を取得し、セッションに保存します。
     * @param pin マイナンバーカードの暗証番号
     */
    void readUserCertificate(Intent intent, String pin) {
        // Four-digit PIN rules as in readKenmenJikoKihonYonJoho; the JPKI data must exist because
        // the card results are written into it.
        if (pin == null || "".equals(pin)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (pin.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!pin.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getJpkiData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        NfcJpkiOutDto nfcJpki = null;
        try {

            // トークン構築
            ConvertLogic convertLogic = new ConvertLogic();
            String csrf = getSession().getConnection().getCsrfToken();
            String sesseonId = getSession().getConnection().getSessionCookie();
            // Same 40-character JSESSIONID cut as in createSaitoKanSetsuzokuData, with the same
            // length requirement.
            sesseonId = sesseonId.substring((sesseonId.indexOf("JSESSIONID=") + 11), (sesseonId.indexOf("JSESSIONID=") + 51));

            // The token is the session ID followed by the CSRF token, put through createHash three
            // times, hash(hash(hash(id + csrf))); startUserCertActivity builds the same value for
            // the same session ID and token.
            String tokenKey = sesseonId + csrf;

            // ハッシュを3回実行
            String token = tokenKey;
            for (int cnt = 3; cnt > 0; cnt--) {
                token = convertLogic.createHash(token);
            }

            // The final hash string's bytes in the default charset are passed to the card read
            // along with the PIN.
            nfcJpki = cardReader.readJpkiUserAuth(intent, pin, token.getBytes());
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }

        // Overwrites the four JPKI fields hasSignData checks and marks the status 00, ready for
        // createSaitoKanSetsuzokuData to post.
        getSession().getCardSession().getJpkiData().setCertificate(nfcJpki.getCertificate());
        getSession().getCardSession().getJpkiData().setIssuerCertificate(nfcJpki.getIssuerCertificate());
        getSession().getCardSession().getJpkiData().setDataToSign(nfcJpki.getDataToSign());
        getSession().getCardSession().getJpkiData().setSignature(nfcJpki.getSignature());
        getSession().getCardSession().setStatusCode("00");
    }

    /**
     * ksm comes from sendAuthRequest or the restore methods; without a session or card session
     * this returns null.
     */
    String getKsm() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                returnVal = getSession().getCardSession().getKsm();
            }
        }

        return returnVal;
    }

    /**
     * 利用者証明用電子証明書の取得画面を起動します。
     */
    public void startUserCertActivity(Activity activity) {

        // A null activity throws AE050002 before the session is looked at.
        if (activity == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050002);
        }

        // The basic four data must already be in the session, though only the connection values
        // are read here.
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getJpkiData() == null || getSession().getCardSession().getJpkiData().getKihonYonJoho() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        try {

            ConvertLogic convertLogic = new ConvertLogic();

            String csrf = getSession().getConnection().getCsrfToken();
            String sesseonId = getSession().getConnection().getSessionCookie();
            sesseonId = sesseonId.substring((sesseonId.indexOf("JSESSIONID=") + 11), (sesseonId.indexOf("JSESSIONID=") + 51));

            String dataToSignUser = sesseonId + csrf;
            String dataToSignUserHash = dataToSignUser;

            for (int cnt = 3; cnt > 0; cnt--) {
                dataToSignUserHash = convertLogic.createHash(dataToSignUserHash);
            }

            // Request code 2 with activity mode 02 marks the user-certificate flow, whose result
            // handleSetSpUserResult decodes; the hashed token travels as the dataToSignUser extra.
            Intent intent = new Intent(activity, KotekiKojinNinshoInfoHandlerActivity.class);
            intent.putExtra("dataToSignUser", dataToSignUserHash.getBytes());
            intent.putExtra("activityMode", "02");
            activity.startActivityForResult(intent, 2);
        } catch (Exception ex) {
            // Any exception in the block, a short session cookie or a missing activity declaration
            // included, is rethrown as AE030015.
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030015);
        }

    }

    /**
     * Stops the shared reader, the same call the face and JPKI stop methods make.
     */
    void stopNfcReading(Activity activity) {
        cardReader.stopReading(activity);
    }

    /**
     * appType is the ssc value. As in setKjy, only category 11 may store a non-empty value,
     * checked by validateSoshikiCode, and other categories throw AW030025; the category comes from
     * the session's app type, not from this argument.
     */
    void setSsc(String appType) {

        if (getSession() == null || getSession().getCardSession() == null || getSession().getCardSession().getTokuteiData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        String category = null;
        if (getSession().getCardSession().getAppType() != null && !"".equals(getSession().getCardSession().getAppType())) {
            category = getSession().getCardSession().getAppType().substring(2, 4);
        }

        if (!"11".equals(category) && !"".equals(appType)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030025);
        }
        if (!"".equals(appType)) {
            UtiltyCore.validateSoshikiCode(appType);
        }
        getSession().getCardSession().getTokuteiData().setSsc(appType);
    }

    /**
     * 券面事項入力補助APで券面事項を読み取り、照合結果と再接続情報を返却します。
     * @param km マイナンバーカードの暗証番号
     */
    public KenmenJikoVerifiedInfo verifyKenmenJiko(Intent intent, String km) {
        // Reads the card twice around one server check, then makes a second server check and
        // fetches reconnect data; the session is cleared only when all of these succeed.
        if (km == null || "".equals(km)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (km.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!km.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        // セッション情報が取得できなかった場合
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        NfcFaceOutDto nfcFace;
        try {
            // Card errors in both reads are handled as in readKenmenJikoKihonYonJoho and rethrown.
            nfcFace = cardReader.readFace(intent, km);
        } catch (ENinshoCardException ex) {

            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        ApiClient apiClient = new ApiClient(getSession().getConnection());

        ConvertLogic sp = new ConvertLogic();

        // ICカード読取
        String ssb = sp.convertByte(nfcFace.getSwKeyId());
        String sp1 = sp.convertByte(nfcFace.getCertKey());
        String spp = sp.convertByte(nfcFace.getInnerKey());

        // 券面事項入力補助AP照合
        ENBW010101030WebOutDto outDto = apiClient.queryENBW010101030("_csrf=" + getSession().getConnection().getCsrfToken() + "&cbi=" + ssb + "&cps=" + sp1 + "&cpk=" + spp);

        getSession().getConnection().setCsrfToken(outDto.getCtt());
        getSession().getCardSession().setMs2(outDto.getMs2());

        // 照合結果ステータスコードチェック
        if ("00".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
        } else if ("27".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010001);
        } else if ("28".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010002);
        } else if ("29".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010003);
        }

        sp.convertBase64URL(outDto.getSky());
        byte[] ic = sp.convertBase64URL(outDto.getCik());
        byte[] certixicate = sp.convertBase64URL(outDto.getCvv());

        NfcFaceHojoOutDto nfcHojo;
        try {
            // The second read uses the decoded cik and cvv from the first server reply.
            nfcHojo = cardReader.readFaceHojo(intent, ic, certixicate);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        String checkURL = "";
        String checkDate = "";
        String verificationResult = "";
        boolean verificationResultFlg = false;

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        // The basic data and its signature go to ENBW050101040, whose krs sets the result flag.
        String basicdata = sp.convertByte(nfcHojo.getBasicDataBinary());
        String basic = sp.convertByte(nfcHojo.getMnBasicSignBinary());

        ENBW050101040WebOutDto outDto1 = apiClient.queryENBW050101040("_csrf=" + getSession().getConnection().getCsrfToken() + "&basicDataBinaryEncoded=" + basicdata + "&mnBasicSignBinaryEncoded=" + basic);

        getSession().getConnection().setCsrfToken(outDto1.getCtt());
        checkURL = (outDto1.getEub() != null) ? outDto1.getEub() : "";
        checkDate = (outDto1.getVtm() != null) ? outDto1.getVtm() : "";
        // krs 00 gives true; any other value, or no krs, gives false, and a missing eub or vtm
        // becomes an empty string. For krs 01 the flag is false and the reconnect data's shs is
        // 01.
        verificationResultFlg = (outDto1.getKrs() != null) ? outDto1.getKrs().equals("00") : false;
        verificationResult = (outDto1.getKrs() != null) ? outDto1.getKrs() : "";

        // 再接続情報設定を行う
        try {
            // The session is checked again before the reconnect call; a missing part throws
            // AE030001, which the second catch passes on unchanged.
            if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
            }

            ApiClient apiClientSaito = new ApiClient(getSession().getConnection());
            JSONObject obj = new JSONObject(apiClientSaito.queryENBW000101041());
            sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
            sk.setEpr(obj.getString("epr"));
            sk.setHav(obj.getString("hav"));
            sk.setItv(obj.getString("itv"));
            sk.setKed(obj.getString("ked"));
            sk.setRic(obj.getString("ric"));
            sk.setSfn(obj.getString("sfn"));
            sk.setSpm(obj.getString("spm"));
            sk.setShs(verificationResult);
        } catch (JSONException ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
        } catch (ENinshoAgentApException ex) {
            throw ex;
        }

        // Cleared before the result is built; the result uses only local values, so nothing in the
        // session is needed afterwards.
        clearSession();

        return new KenmenJikoVerifiedInfo(nfcHojo.getKenmenJikoKihonYonJoho().getKmShimei(),
            nfcHojo.getKenmenJikoKihonYonJoho().getKmJusho(),
            nfcHojo.getKenmenJikoKihonYonJoho().getKmSeinenYmd(),
            nfcHojo.getKenmenJikoKihonYonJoho().getKmSeibetsu(),
            sk,
            checkURL,
            checkDate,
            verificationResultFlg
        );
    }

    /**
     * The card authentication password must be 14 digits: null or empty throws AW030083, another
     * length AW030084 and a non-digit AW030085. The card is read twice with it, by readFaceApp for
     * the picture and face fields and by readFaceByCardNumber for the keys used in the server
     * check.
     */
    public MynoCardVerifiedInfo verifyMynoCard(Intent intent, String cardAuthPassword) {
        if (cardAuthPassword == null || cardAuthPassword.isEmpty()) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030083);
        }

        if (cardAuthPassword.length() != 14) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030084);
        }

        if (!cardAuthPassword.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030085);
        }

        // セッション情報が取得できなかった場合
        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        NfcFaceAppOutDto nfcFaceApp;
        try {
            nfcFaceApp = cardReader.readFaceApp(intent, cardAuthPassword);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        // A null result from readFaceApp throws AE030010 before the second read.
        if (nfcFaceApp == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030010);
        }

        NfcFaceOutDto nfcFace;
        try {
            nfcFace = cardReader.readFaceByCardNumber(intent, cardAuthPassword);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        ApiClient apiClient = new ApiClient(getSession().getConnection());

        ConvertLogic sp = new ConvertLogic();

        // ICカード読取
        String ssb = sp.convertByte(nfcFace.getSwKeyId());
        String sp1 = sp.convertByte(nfcFace.getCertKey());
        String spp = sp.convertByte(nfcFace.getInnerKey());

        // 券面事項入力補助AP照合
        ENBW010101030WebOutDto outDto = apiClient.queryENBW010101030("_csrf=" + getSession().getConnection().getCsrfToken() + "&cbi=" + ssb + "&cps=" + sp1 + "&cpk=" + spp);

        getSession().getConnection().setCsrfToken(outDto.getCtt());
        getSession().getCardSession().setMs2(outDto.getMs2());

        // 照合結果ステータスコードチェック
        if ("00".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
        } else if ("27".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010001);
        } else if ("28".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010002);
        } else if ("29".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010003);
        }

        sp.convertBase64URL(outDto.getSky());
        byte[] ic = sp.convertBase64URL(outDto.getCik());
        byte[] certixicate = sp.convertBase64URL(outDto.getCvv());

        NfcFaceHojoOutDto nfcHojo;
        try {
            nfcHojo = cardReader.readFaceHojo(intent, ic, certixicate);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        String checkURL = "";
        String checkDate = "";
        String verificationResult = "";
        boolean verificationResultFlg = false;

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        ApiClient apiClientSaito = new ApiClient(getSession().getConnection());
        // ENBW050101030 gets the face app's info data and certificate as kmd and kmc, in addition
        // to the basic data and signature that verifyKenmenJiko sends.
        String kmd = sp.convertByte(nfcFaceApp.getNfcFaceInfoData());
        String kmc = sp.convertByte(nfcFaceApp.getPkCertificate());
        String basicdata = sp.convertByte(nfcHojo.getBasicDataBinary());
        String basic = sp.convertByte(nfcHojo.getMnBasicSignBinary());

        ENBW050101030WebOutDto outDtoSaito = apiClientSaito.queryENBW050101030("_csrf=" + getSession().getConnection().getCsrfToken() + "&kmd=" + kmd + "&kmc=" + kmc + "&basicDataBinaryEncoded=" + basicdata + "&mnBasicSignBinaryEncoded=" + basic);

        getSession().getConnection().setCsrfToken(outDtoSaito.getCtt());
        checkURL = (outDtoSaito.getEub() != null) ? outDtoSaito.getEub() : "";
        checkDate = (outDtoSaito.getVtm() != null) ? outDtoSaito.getVtm() : "";
        verificationResultFlg = (outDtoSaito.getKrs() != null) ? outDtoSaito.getKrs().equals("00") : false;
        verificationResult = (outDtoSaito.getKrs() != null) ? outDtoSaito.getKrs() : "";

        // 再接続情報設定を行う
        try {
            if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
            }

            ApiClient apiClientSaito1 = new ApiClient(getSession().getConnection());
            JSONObject obj = new JSONObject(apiClientSaito1.queryENBW000101041());
            sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
            sk.setEpr(obj.getString("epr"));
            sk.setHav(obj.getString("hav"));
            sk.setItv(obj.getString("itv"));
            sk.setKed(obj.getString("ked"));
            sk.setRic(obj.getString("ric"));
            sk.setSfn(obj.getString("sfn"));
            sk.setSpm(obj.getString("spm"));
            sk.setShs(verificationResult);
        } catch (JSONException ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
        } catch (ENinshoAgentApException ex) {
            throw ex;
        }

        // Birth date, gender, validity and the three pictures come from readFaceApp, the four
        // kenmen fields from readFaceHojo, and the flag, check date and eub from the server.
        MynoCardVerifiedInfo mynoCardVerifiedInfo = new MynoCardVerifiedInfo();

        mynoCardVerifiedInfo.setBirthSeireki(nfcFaceApp.getBirthSeireki());
        mynoCardVerifiedInfo.setSeibetsu(nfcFaceApp.getSeibetsu());
        mynoCardVerifiedInfo.setValiPeriodSeireki(nfcFaceApp.getValiPeriodSeireki());
        mynoCardVerifiedInfo.setNamePic(nfcFaceApp.getNamePic());
        mynoCardVerifiedInfo.setAddressPic(nfcFaceApp.getAddressPic());
        mynoCardVerifiedInfo.setFacePic(nfcFaceApp.getFacePic());
        mynoCardVerifiedInfo.setSaitoData(sk);

        mynoCardVerifiedInfo.setKmShimei(nfcHojo.getKenmenJikoKihonYonJoho().getKmShimei());
        mynoCardVerifiedInfo.setKmJusho(nfcHojo.getKenmenJikoKihonYonJoho().getKmJusho());
        mynoCardVerifiedInfo.setKmSeinenYmd(nfcHojo.getKenmenJikoKihonYonJoho().getKmSeinenYmd());
        mynoCardVerifiedInfo.setKmSeibetsu(nfcHojo.getKenmenJikoKihonYonJoho().getKmSeibetsu());

        mynoCardVerifiedInfo.setCheckFlg(verificationResultFlg);
        // The uketuke number receives checkURL, the eub value from the server or an empty string.
        mynoCardVerifiedInfo.setUketukeNumber(checkURL);
        mynoCardVerifiedInfo.setCheckDate(checkDate);

        clearSession();

        return mynoCardVerifiedInfo;
    }

    /**
     * Returns the kcy value stored from the sendAuthRequest reply or by setKcy.
     */
    String getKcy() {

        String returnVal = null;

        if (getSession() != null) {
            if (getSession().getCardSession() != null) {
                if (getSession().getCardSession().getTokuteiData() != null) {
                    returnVal = getSession().getCardSession().getTokuteiData().getKcy();
                }
            }
        }

        return returnVal;
    }

    /**
     * ステータスコードを保持する。
     * @param code ステータスコード
     */
    void setStatusCode(String code) {
        // No session check: without a session or card session this throws NullPointerException.
        // The code stored here steers the branches of createSaitoKanSetsuzokuData.
        getSession().getCardSession().setStatusCode(code);
    }

    /**
     * 受け取った値でセッションを作成します。
     */
    void restoreSession(String ctt, String ssngcm, String uhd, String ksm) {

        // Rebuilds a session from values returned earlier, without calling the server. ctt, ssngcm
        // and uhd must be non-empty and throw AE050011, AE050012 and AE050013, checked in that
        // order; ksm is stored as given, even null.
        if (ctt == null || "".equals(ctt)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050011);
        }

        if (ssngcm == null || "".equals(ssngcm)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050012);
        }

        if (uhd == null || "".equals(uhd)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050013);
        }

        ConvertLogic convertLogic = new ConvertLogic();

        // createSession runs only after validation, so malformed input never reaches it.
        createSession();

        if (getSession().getConnection() != null && getSession().getCardSession() != null) {
            getSession().getConnection().setCsrfToken(ctt);
            // ssngcm is the encrypted cookie and is decrypted the same way as in sendAuthRequest.
            getSession().getConnection().setSessionCookie(convertLogic.decryptdata(ssngcm));
            getSession().getConnection().setUhd(uhd);
            getSession().getCardSession().setKsm(ksm);
        }
    }

    /** 
     * 受け取った値でセッションを作成します。
     */
    void restoreSessionWithRyd(String ctt, String ssngcm, String uhd, String ksm, String digitalCertificateType) {

        // Same checks and codes as restoreSession; digitalCertificateType is stored as ryd without
        // a check.
        if (ctt == null || "".equals(ctt)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050011);
        }

        if (ssngcm == null || "".equals(ssngcm)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050012);
        }

        if (uhd == null || "".equals(uhd)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050013);
        }

        ConvertLogic convertLogic = new ConvertLogic();

        createSession();

        if (getSession().getConnection() != null && getSession().getCardSession() != null) {
            getSession().getConnection().setCsrfToken(ctt);
            getSession().getConnection().setSessionCookie(convertLogic.decryptdata(ssngcm));
            getSession().getConnection().setUhd(uhd);
            getSession().getCardSession().setKsm(ksm);
            getSession().getCardSession().setRyd(digitalCertificateType);
        }
    }

    /**
     * 署名用電子証明書で署名し、基本四情報を取得します。
     * @param intent インテント
     * @param pin 暗証番号
     * @return 基本四情報
     */
    KihonYonJoho readSignCertWithFace(Intent intent, String pin, int jimusyaFlag) {
        // The signing PIN must be 6 to 16 letters or digits: null or empty throws AW030002, a bad
        // length AW030005 and any other character AW030006; abc123 passes, abc12 fails on length.
        if (pin == null || "".equals(pin)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030002);
        }

        if (pin.length() > 16 || pin.length() < 6) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030005);
        }

        if (!pin.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030006);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getFaceData() == null || getSession().getCardSession().getJpkiData() == null || getSession().getCardSession().getJpkiData().getKihonYonJoho() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        // readCardFaceData stores these four values together, so this method must follow it;
        // AW030011 means that read has not filled them.
        if (getSession().getCardSession().getFaceData().getMnData() == null
            || getSession().getCardSession().getFaceData().getEncryptedMnBasicCert() == null
            || getSession().getCardSession().getFaceData().getMnDataByte() == null
            || getSession().getCardSession().getFaceData().getKenmenJikoKihonYonJoho() == null) {

            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030011);
        }

        NfcJpkiOutDto nfcOut = null;
        try {
            // The encrypted number and basic data from readCardFaceData are passed to
            // readJpkiSign; they are not among the values checked above.
            byte[] encryptMn = getSession().getCardSession().getFaceData().getEncryptedMn();
            byte[] encryptBasic = getSession().getCardSession().getFaceData().getEncryptedBasicData();

            nfcOut = cardReader.readJpkiSign(intent, pin, encryptMn, encryptBasic);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }

        getSession().getCardSession().getJpkiData().setCertificate(nfcOut.getCertificate());
        getSession().getCardSession().getJpkiData().setIssuerCertificate(nfcOut.getIssuerCertificate());
        getSession().getCardSession().getJpkiData().setDataToSign(nfcOut.getDataToSign());
        getSession().getCardSession().getJpkiData().setSignature(nfcOut.getSignature());

        BasicDataDto basic = nfcOut.getBasicDataDto();

        // The card's basic data is written into the existing KihonYonJoho object, so any earlier
        // reference to that object sees the new values.
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmJusho(basic.getAddress());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmSeibetsu(basic.getGender());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmSeinenYmd(basic.getDateOfBirth());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmShimei(basic.getName());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmKwJusho(basic.getSubstituteCharacterOfAddress());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmKwShimei(basic.getSubstituteCharacterOfName());

        getSession().getCardSession().setStatusCode("00");

        // Only jimusyaFlag 1 returns the basic four data; any other value still stores it and
        // returns null.
        if (jimusyaFlag == 1) {
            return getSession().getCardSession().getJpkiData().getKihonYonJoho();
        } else {
            return null;
        }

    }

    /**
     * Starts the shared reader, as the face and JPKI start methods do.
     */
    void startNfcReading(Activity activity) {
        cardReader.startReading(activity);
    }

    /**
     * マイナンバーカードの券面事項を読み取り、セッションに保存します。
     * @param pin マイナンバーカードの暗証番号
     */
    String readCardFaceData(Intent intent, String pin, int jikoFlag) {

        // Four-digit PIN rules; face data must exist because the results are written into it.
        if (pin == null || "".equals(pin)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (pin.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!pin.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getFaceData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        NfcFaceOutDto nfcFace = null;
        try {
            nfcFace = cardReader.readFace(intent, pin);
        } catch (ENinshoCardException ex) {

            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ConvertLogic convertLogic = new ConvertLogic();

        // ICカード読取
        String ssb = convertLogic.convertByte(nfcFace.getSwKeyId());
        String sp = convertLogic.convertByte(nfcFace.getCertKey());
        String spp = convertLogic.convertByte(nfcFace.getInnerKey());

        // 券面事項入力補助AP照合
        ENBW010101030WebOutDto outDto = apiClient.queryENBW010101030("_csrf=" + getSession().getConnection().getCsrfToken() + "&cbi=" + ssb + "&cps=" + sp + "&cpk=" + spp);

        getSession().getConnection().setCsrfToken(outDto.getCtt());
        getSession().getCardSession().setMs2(outDto.getMs2());

        // 照合結果ステータスコードチェック
        if ("00".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
        } else if ("27".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010001);
        } else if ("28".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010002);
        } else if ("29".equals(outDto.getShs())) {
            getSession().getCardSession().setStatusCode(outDto.getShs());
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE010003);
        }

        // sky is the session key; it is stored at the end, and pattern mode in
        // createSaitoKanSetsuzokuData uses it to encrypt the data to sign.
        byte[] sesessonKey = convertLogic.convertBase64URL(outDto.getSky());
        byte[] ic = convertLogic.convertBase64URL(outDto.getCik());
        byte[] certixicate = convertLogic.convertBase64URL(outDto.getCvv());

        NfcFaceAfterOutDto nfcAfter;
        try {

            // readFaceAfter gets the whole decrypted cookie, not the 40-character cut the other
            // methods use.
            String sesseonId = getSession().getConnection().getSessionCookie();

            nfcAfter = cardReader.readFaceAfter(intent, sesseonId, sesessonKey, ic, certixicate);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }

        // The face fields and session key are written only after both reads and the server check
        // succeed, so a failure leaves earlier values in place.
        getSession().getCardSession().getFaceData().setMnData(nfcAfter.getMnData());
        getSession().getCardSession().getFaceData().setMnDataByte(nfcAfter.getMnDataByte());
        getSession().getCardSession().getFaceData().setKenmenJikoKihonYonJoho(nfcAfter.getKenmenJikoKihonYonJoho());
        getSession().getCardSession().getFaceData().setEncryptedMn(nfcAfter.getEncryptedMn());
        getSession().getCardSession().getFaceData().setEncryptedBasicData(nfcAfter.getEncryptedBasicData());
        getSession().getCardSession().getFaceData().setEncryptedMnBasicCert(nfcAfter.getEncryptedMnBasicCert());
        getSession().getCardSession().setStatusCode("00");
        getSession().getCardSession().setSessionKey(sesessonKey);

        // jikoFlag 1 returns the MnData string; any other value stores everything and returns
        // null.
        if (jikoFlag == 1) {
            return getSession().getCardSession().getFaceData().getMnData();
        } else {
            return null;
        }
    }

    /**
     * 券面事項の暗号化データと署名対象データを使って署名し、基本四情報を取得します。
     * @param basicKey 署名対象データ
     * @param ojoHasStatus 署名対象データの種別
     * @return 基本四情報
     */
    KihonYonJoho readSignCertWithFaceData(Intent intent, String pin, int jimusyaFlag, byte[] basicKey, String ojoHasStatus) {
        // Like readSignCertWithFace but also signs caller data: basicKey must pass
        // validateSizeForBytes, else AW030029, and ojoHasStatus validateTypeForBytes, else
        // AW030030. These run after the session and face checks, so a missing session is reported
        // first.
        if (pin == null || "".equals(pin)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030002);
        }

        if (pin.length() > 16 || pin.length() < 6) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030005);
        }

        if (!pin.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030006);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getFaceData() == null || getSession().getCardSession().getJpkiData() == null || getSession().getCardSession().getJpkiData().getKihonYonJoho() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        if (getSession().getCardSession().getFaceData().getMnData() == null
            || getSession().getCardSession().getFaceData().getEncryptedMnBasicCert() == null
            || getSession().getCardSession().getFaceData().getMnDataByte() == null
            || getSession().getCardSession().getFaceData().getKenmenJikoKihonYonJoho() == null) {

            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030011);
        }

        if (!ValidationUtil.validateRequired(basicKey)
            || !ValidationUtil.validateSizeForBytes(basicKey)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030029);
        }

        if (!ValidationUtil.validateRequired(ojoHasStatus)
            || !ValidationUtil.validateTypeForBytes(ojoHasStatus)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030030);
        }

        NfcJpkiOutDto nfcOut = null;
        try {
            byte[] encryptMn = getSession().getCardSession().getFaceData().getEncryptedMn();
            byte[] encryptBasic = getSession().getCardSession().getFaceData().getEncryptedBasicData();

            // The stored encrypted face values travel with the caller's data and its type to the
            // card.
            nfcOut = cardReader.readJpkiSignWithData(intent, pin, encryptMn, encryptBasic, basicKey, ojoHasStatus);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }

        getSession().getCardSession().getJpkiData().setCertificate(nfcOut.getCertificate());
        getSession().getCardSession().getJpkiData().setIssuerCertificate(nfcOut.getIssuerCertificate());
        getSession().getCardSession().getJpkiData().setDataToSign(nfcOut.getDataToSign());
        getSession().getCardSession().getJpkiData().setSignature(nfcOut.getSignature());

        BasicDataDto basic = nfcOut.getBasicDataDto();

        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmJusho(basic.getAddress());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmSeibetsu(basic.getGender());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmSeinenYmd(basic.getDateOfBirth());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmShimei(basic.getName());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmKwJusho(basic.getSubstituteCharacterOfAddress());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmKwShimei(basic.getSubstituteCharacterOfName());

        getSession().getCardSession().setStatusCode("00");

        if (jimusyaFlag == 1) {
            return getSession().getCardSession().getJpkiData().getKihonYonJoho();
        } else {
            return null;
        }

    }

    /**
     * 署名対象データを使って署名し、基本四情報を取得します。
     * @param basicKey 署名対象データ
     * @param ojoHasStatus 署名対象データの種別
     * @return 基本四情報
     */
    KihonYonJoho readSignCertData(Intent intent, String pin, int jimusyaFlag, byte[] basicKey, String ojoHasStatus) {
        // Like readSignCertWithFaceData without the face-data requirement, since readJpkiSignData
        // receives no encrypted face values; this can run without readCardFaceData.
        if (pin == null || "".equals(pin)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030002);
        }

        if (pin.length() > 16 || pin.length() < 6) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030005);
        }

        if (!pin.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030006);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getJpkiData() == null || getSession().getCardSession().getJpkiData().getKihonYonJoho() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        if (!ValidationUtil.validateRequired(basicKey)
            || !ValidationUtil.validateSizeForBytes(basicKey)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030029);
        }

        if (!ValidationUtil.validateRequired(ojoHasStatus)
            || !ValidationUtil.validateTypeForBytes(ojoHasStatus)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030030);
        }

        NfcJpkiOutDto nfcOut = null;
        try {

            // Card errors are handled as in the other read methods, then rethrown.
            nfcOut = cardReader.readJpkiSignData(intent, pin, basicKey, ojoHasStatus);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }
            throw ex;
        }

        getSession().getCardSession().getJpkiData().setCertificate(nfcOut.getCertificate());
        getSession().getCardSession().getJpkiData().setIssuerCertificate(nfcOut.getIssuerCertificate());
        getSession().getCardSession().getJpkiData().setDataToSign(nfcOut.getDataToSign());
        getSession().getCardSession().getJpkiData().setSignature(nfcOut.getSignature());

        BasicDataDto basic = nfcOut.getBasicDataDto();

        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmJusho(basic.getAddress());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmSeibetsu(basic.getGender());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmSeinenYmd(basic.getDateOfBirth());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmShimei(basic.getName());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmKwJusho(basic.getSubstituteCharacterOfAddress());
        getSession().getCardSession().getJpkiData().getKihonYonJoho().setSmKwShimei(basic.getSubstituteCharacterOfName());

        getSession().getCardSession().setStatusCode("00");

        if (jimusyaFlag == 1) {
            return getSession().getCardSession().getJpkiData().getKihonYonJoho();
        } else {
            return null;
        }

    }

    /**
     * 特定データ(kjc)を保存します。
     * @param value 特定データ
     */
    void setKjc(String value) {
        // Unlike setKjy, setSsc and setKcy, category 11 requires a value: an empty string throws
        // AW030021 and a non-empty one goes to validateKojinCode. Other categories accept only the
        // empty string and throw AW030026 otherwise; null is not the empty string, so it reaches
        // validateKojinCode under category 11 and throws AW030026 elsewhere.
        if (getSession() == null || getSession().getCardSession() == null || getSession().getCardSession().getTokuteiData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        String cardType = null;
        if (getSession().getCardSession().getAppType() != null && !"".equals(getSession().getCardSession().getAppType())) {
            cardType = getSession().getCardSession().getAppType().substring(2, 4);
        }

        if ("11".equals(cardType)) {
            if ("".equals(value)) {
                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030021);
            }

            UtiltyCore.validateKojinCode(value);
        } else if (!"".equals(value)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030026);
        }
        getSession().getCardSession().getTokuteiData().setKjc(value);
    }

    /**
     * 運転免許証を読み取り、照合結果と再接続情報を返却します。
     */
    public UntenMenkyoVerifiedInfo verifyDriverLicense(Intent intent, String resistedServiceUserAuthPassword, String userAuthPassword, ENinshoTaChkClassification entCheckFlg) {

        // Both passwords must be four digits and share the same error codes, so AW030001, AW030003
        // or AW030004 alone does not say which password failed.
        if (resistedServiceUserAuthPassword == null || "".equals(resistedServiceUserAuthPassword)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (resistedServiceUserAuthPassword.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!resistedServiceUserAuthPassword.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        if (userAuthPassword == null || "".equals(userAuthPassword)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (userAuthPassword.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!userAuthPassword.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        DriverLicenseData driverLicenseData = null;
        try {

            driverLicenseData = cardReader.readDriverLicense(intent, resistedServiceUserAuthPassword, userAuthPassword);

        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        // A null result from the card read throws AE030010.
        if (driverLicenseData == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030010);
        }

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        String checkURL = "";
        String checkDate = "";
        String verificationResult = "";
        boolean verificationResultFlg = false;

        // チェック有りの場合のみ照合と再接続情報の設定を行う
        if (entCheckFlg == ENinshoTaChkClassification.ENINSHO_CHECK_ON) {

            // Only ENINSHO_CHECK_ON triggers the server check and reconnect fetch; any other value
            // returns the card data with empty check fields, a false flag and empty reconnect
            // data.
            ApiClient apiClient = new ApiClient(getSession().getConnection());
            ConvertLogic convertLogic = new ConvertLogic();

            String cD1E1 = convertLogic.convertByte(driverLicenseData.df1Ef1);
            String cD1E2 = convertLogic.convertByte(driverLicenseData.df1Ef2);
            String cD2E1 = convertLogic.convertByte(driverLicenseData.df2Ef1);
            // df1Ef7 is sent to the server with the other three data groups but is not copied into
            // the result.
            String cD1E7 = convertLogic.convertByte(driverLicenseData.df1Ef7);
            // cDiv is the check setting's int as decimal text, turned into bytes and encoded:
            // getInt 1 gives the text 1, whose single byte is encoded.
            String setting = convertLogic.convertByte(String.valueOf(entCheckFlg.getInt()).getBytes());

            ENBW050101011WebOutDto outDto = apiClient.queryENBW050101011("_csrf=" + getSession().getConnection().getCsrfToken() + "&cD1E1=" + cD1E1 + "&cD1E2=" + cD1E2 + "&cD2E1=" + cD2E1 + "&cD1E7=" + cD1E7 + "&cDiv=" + setting);

            getSession().getConnection().setCsrfToken(outDto.getCtt());
            checkURL = (outDto.getEub() != null) ? outDto.getEub() : "";
            checkDate = (outDto.getVtm() != null) ? outDto.getVtm() : "";
            verificationResultFlg = (outDto.getKrs() != null) ? outDto.getKrs().equals("00") : false;
            verificationResult = (outDto.getKrs() != null) ? outDto.getKrs() : "";

            // 再接続情報設定を行う
            try {
                if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
                    throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
                }

                ApiClient apiClientSaito = new ApiClient(getSession().getConnection());
                JSONObject obj = new JSONObject(apiClientSaito.queryENBW000101041());
                sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
                sk.setEpr(obj.getString("epr"));
                sk.setHav(obj.getString("hav"));
                sk.setItv(obj.getString("itv"));
                sk.setKed(obj.getString("ked"));
                sk.setRic(obj.getString("ric"));
                sk.setSfn(obj.getString("sfn"));
                sk.setSpm(obj.getString("spm"));
                sk.setShs(verificationResult);
            } catch (JSONException ex) {
                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
            } catch (ENinshoAgentApException ex) {
                throw ex;
            }
        }

        // Cleared whether or not the check ran; on the check path it happens only after both
        // server calls succeed.
        clearSession();

        return toUntenMenkyoVerifiedInfo(driverLicenseData, sk, checkURL, checkDate, verificationResultFlg);
    }

    /**
     * 券面情報(基本四情報)を取得します。
     * @param intent インテント
     * @return 券面情報(基本四情報)
     */
    KihonYonJoho readBasicData(Intent intent, String userAuthPassword) {

        // Uses the signing-PIN rules but needs no session and does not catch card errors, so they
        // reach the caller with no status update or server report.
        if (userAuthPassword == null || "".equals(userAuthPassword)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030002);
        }

        if (userAuthPassword.length() > 16 || userAuthPassword.length() < 6) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030005);
        }

        if (!userAuthPassword.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030006);
        }

        BasicDataDto basic = cardReader.readBasicData(intent, userAuthPassword);

        // The constructor order is name, address, gender, birth date, then the name and address
        // substitute fields.
        KihonYonJoho kyj = new KihonYonJoho(
            basic.getName(),
            basic.getAddress(),
            basic.getGender(),
            basic.getDateOfBirth(),
            basic.getSubstituteCharacterOfName(),
            basic.getSubstituteCharacterOfAddress()
        );

        return kyj;
    }

    /**
     * 署名用電子証明書で署名し、証明書と署名を返却します。
     */
    SignCertInfo readSignCert(Intent intent, String jisyaKaigohoRegistExtra, byte[] dataToSign) {

        // Only the PIN is checked; dataToSign goes to the reader as given. requestUserAgreeForm
        // calls this inside its flow.
        if (jisyaKaigohoRegistExtra == null || "".equals(jisyaKaigohoRegistExtra)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030002);
        }

        if (jisyaKaigohoRegistExtra.length() > 16 || jisyaKaigohoRegistExtra.length() < 6) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030005);
        }

        if (!jisyaKaigohoRegistExtra.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030006);
        }

        return cardReader.readSignCert(intent, jisyaKaigohoRegistExtra, dataToSign);
    }

    /**
     * Same rule as setKjy: only category 11 may store a non-empty value, checked by
     * validateKaishaCodeYb, and other categories throw AW030024.
     */
    void setKcy(String value) {
        if (getSession() == null || getSession().getCardSession() == null || getSession().getCardSession().getTokuteiData() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        String cardType = null;
        if (getSession().getCardSession().getAppType() != null && !"".equals(getSession().getCardSession().getAppType())) {
            cardType = getSession().getCardSession().getAppType().substring(2, 4);
        }

        if (!"11".equals(cardType) && !"".equals(value)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030024);
        }
        if (!"".equals(value)) {
            UtiltyCore.validateKaishaCodeYb(value);
        }
        getSession().getCardSession().getTokuteiData().setKcy(value);
    }

    /**
     * Delegates to the shared reader; the session is not used.
     */
    public int checkCardInfo(Intent intent, ENinshoCardInfoType type) {
        return cardReader.checkCardInfo(intent, type);
    }

    /**
     * 運転免許証を読み取り、免許証情報を返却します。
     */
    public UntenMenkyoInfo readDriverLicense(Intent intent, String resistedServiceUserAuthPassword, String userAuthPassword, ENinshoTaChkClassification entCheckFlg) {

        // Same password checks and codes as verifyDriverLicense.
        if (resistedServiceUserAuthPassword == null || "".equals(resistedServiceUserAuthPassword)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (resistedServiceUserAuthPassword.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!resistedServiceUserAuthPassword.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        if (userAuthPassword == null || "".equals(userAuthPassword)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (userAuthPassword.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!userAuthPassword.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        DriverLicenseData driverLicenseData;
        try {

            driverLicenseData = cardReader.readDriverLicense(intent, resistedServiceUserAuthPassword, userAuthPassword);

        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        // CHECK_OFF returns without a server call, with empty receipt and date and the flag true;
        // neither path clears the session, unlike verifyDriverLicense.
        if (entCheckFlg == ENinshoTaChkClassification.ENINSHO_CHECK_OFF) {
            return toUntenMenkyoInfo(driverLicenseData, "", "", true);
        }

        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ConvertLogic convertLogic = new ConvertLogic();

        String cD1E1 = convertLogic.convertByte(driverLicenseData.df1Ef1);
        String cD1E2 = convertLogic.convertByte(driverLicenseData.df1Ef2);
        String cD2E1 = convertLogic.convertByte(driverLicenseData.df2Ef1);
        String cD1E7 = convertLogic.convertByte(driverLicenseData.df1Ef7);
        String setting = convertLogic.convertByte(String.valueOf(entCheckFlg.getInt()).getBytes());

        // Any value other than CHECK_OFF, CHECK_ON included, is checked by ENBW050101010 here.
        ENBW050101010WebOutDto outDto = apiClient.queryENBW050101010("_csrf=" + getSession().getConnection().getCsrfToken() + "&cD1E1=" + cD1E1 + "&cD1E2=" + cD1E2 + "&cD2E1=" + cD2E1 + "&cD1E7=" + cD1E7 + "&cDiv=" + setting);

        getSession().getConnection().setCsrfToken(outDto.getCtt());
        // eub and vtm are passed on as the server returned them, without the empty-string defaults
        // the verify methods apply.
        return toUntenMenkyoInfo(driverLicenseData, outDto.getEub(), outDto.getVtm(), "00".equals(outDto.getKrs()));
    }

    /**
     * Copies the card fields, adds Gregorian dates through warekiToSeireki, and picks the newest
     * entry of each history list.
     */
    private UntenMenkyoInfo toUntenMenkyoInfo(DriverLicenseData driverLicenseData, String eub, String vtm, boolean krs) {

        UntenMenkyoInfo info = new UntenMenkyoInfo();

        info.setName(driverLicenseData.name);
        info.setCallNameKana(driverLicenseData.callNameKana);
        info.setNormalName(driverLicenseData.normalName);
        info.setUnityNameKana(driverLicenseData.unityNameKana);
        info.setBirthDate(driverLicenseData.birthDate);
        info.setBirthDateSeireki(UtiltyCore.warekiToSeireki(driverLicenseData.birthDate));
        info.setAddress(driverLicenseData.address);
        info.setValiPeriod(driverLicenseData.valiPeriod);
        info.setValiPeriodSeireki(UtiltyCore.warekiToSeireki(driverLicenseData.valiPeriod));
        info.setSafeComName(driverLicenseData.safeComName);
        info.setLicenseNumber(driverLicenseData.licenseNumber);
        info.setPicture(driverLicenseData.picture);

        // 公安委員会名 設定(最新の記載を採用)
        int cnt;
        // Scans from the end for the newest non-empty entry: [A, B] gives B with the flag true,
        // while [A, B, empty] gives B with the flag false, because the flag needs the last entry
        // itself to be non-empty.
        for (cnt = driverLicenseData.safeComEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.safeComEntries.get(cnt).getValue().isEmpty()) {
                info.setNewSafeCom(driverLicenseData.safeComEntries.get(cnt).getValue());
                break;
            }
        }
        if (driverLicenseData.safeComEntries.size()>=1 && !(driverLicenseData.safeComEntries.get(driverLicenseData.safeComEntries.size()- 1).getValue().isEmpty())) {
            info.setSafeComFlg(true);
        }

        // With no non-empty entry found, and an empty new value, the base safe-committee name is
        // used.
        if (info.getNewSafeCom().isEmpty()) {
            info.setNewSafeCom(info.getSafeComName());
        }

        // 氏名系 設定
        for (cnt=driverLicenseData.nameEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.nameEntries.get(cnt).getValue().isEmpty()) {
                info.setNewName(driverLicenseData.nameEntries.get(cnt).getValue());
                break;
            }
        }

        if (driverLicenseData.nameEntries.size()>=1 && !(driverLicenseData.nameEntries.get(driverLicenseData.nameEntries.size()- 1).getValue().isEmpty())) {
            info.setNameFlg(true);
        }

        // An empty newest name falls back to the card's name; call name and address below fall
        // back to callNameKana and address.
        if (info.getNewName().isEmpty()) {
            info.setNewName(info.getName());
        }

        // 呼び名系 設定
        for (cnt=driverLicenseData.callNameEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.callNameEntries.get(cnt).getValue().isEmpty()) {
                info.setNewCallName(driverLicenseData.callNameEntries.get(cnt).getValue());
                break;
            }
        }

        if (driverLicenseData.callNameEntries.size()>=1 && !(driverLicenseData.callNameEntries.get(driverLicenseData.callNameEntries.size()- 1).getValue().isEmpty())) {
            info.setCallNameFlg(true);
        }

        if (info.getNewCallName().isEmpty()) {
            info.setNewCallName(info.getCallNameKana());
        }

        // 住所系 設定
        for (cnt=driverLicenseData.addressEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.addressEntries.get(cnt).getValue().isEmpty()) {
                info.setNewAddress(driverLicenseData.addressEntries.get(cnt).getValue());
                break;
            }
        }

        if (driverLicenseData.addressEntries.size()>=1 && !(driverLicenseData.addressEntries.get(driverLicenseData.addressEntries.size()- 1).getValue().isEmpty())) {
            info.setAddressFlg(true);
        }

        if (info.getNewAddress().isEmpty()) {
            info.setNewAddress(info.getAddress());
        }

        // The raw data groups are passed through alongside the parsed fields, together with the
        // server check values.
        info.setDf1Ef1(driverLicenseData.df1Ef1);
        info.setDf1Ef2(driverLicenseData.df1Ef2);
        info.setDf2Ef1(driverLicenseData.df2Ef1);
        info.setUketukeNumber(eub);
        info.setCheckDate(vtm);
        info.setCheckFlg(krs);

        return info;
    }

    /**
     * 利用者証明用電子証明書を読み取ります。
     * @param code マイナンバーカードの暗証番号
     * @param basicKey 署名対象データ
     */
    public NfcJpkiUserOutDto readJpkiUserCert(Intent intent, String code, byte[] basicKey) {
        // Checks only the four-digit PIN; neither basicKey nor the session is checked or used
        // here.
        if (code == null || "".equals(code)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030001);
        }

        if (code.length() != 4) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030003);
        }

        if (!code.matches("[0-9]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030004);
        }

        return cardReader.readJpkiUserCert(intent, code, basicKey);
    }

    /** 在留カード情報取得して照合する
     * @param resistedServiceUserAuthPasswordCode 在留カード番号
     * @param entCheckFlg チェック区分
     * @return 在留カード情報
     */
    public ZairyuCardVerifiedInfo verifyZairyuCard(Intent intent, String resistedServiceUserAuthPasswordCode, ENinshoTaChkClassification entCheckFlg) {

        // The residence card number must be 12 letters or digits: null or empty throws AW030031,
        // another length AW030032 and any other character AW030033.
        if (resistedServiceUserAuthPasswordCode == null || "".equals(resistedServiceUserAuthPasswordCode)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030031);
        }

        if (resistedServiceUserAuthPasswordCode.length() != 12) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030032);
        }

        if (!resistedServiceUserAuthPasswordCode.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030033);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        ResidenceCardData recidenceCardData = null;
        try {
            recidenceCardData = cardReader.readResidenceCard(intent, resistedServiceUserAuthPasswordCode);
        } catch (ENinshoCardException ex) {
            if ("00".equals(ex.getStatusCode())) {
                getSession().getCardSession().setStatusCode("00");
            } else if ("99".equals(ex.getStatusCode())) {
                if ("".equals(ex.getDetail())) {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode()));
                } else {
                    new ApiRequestTask(getSession().getConnection()).execute(String.valueOf(ex.getErrorCode() + "-" + ex.getDetail()));
                }
            } else {
                getSession().getCardSession().setStatusCode(ex.getStatusCode());
            }

            throw ex;
        }

        // A null result from the card read throws AE030010.
        if (recidenceCardData == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030010);
        }

        SaitoKanSetsuzokuData sk = new SaitoKanSetsuzokuData();

        String checkURL = "";
        String checkDate = "";
        String verificationResult = "";
        boolean verificationResultFlg = false;

        // チェック有りの場合のみ照合と再接続情報の設定を行う
        if (entCheckFlg == ENinshoTaChkClassification.ENINSHO_CHECK_ON) {

            ApiClient apiClient = new ApiClient(getSession().getConnection());
            ConvertLogic convertLogic = new ConvertLogic();

            // Card face, picture and signature are sent as fsd, pcd and dss, with cDiv built as in
            // verifyDriverLicense.
            String FSD = convertLogic.convertByte(recidenceCardData.getKenmen());
            String PCD = convertLogic.convertByte(recidenceCardData.getPicture());
            String DSS = convertLogic.convertByte(recidenceCardData.getSignature());
            String cDiv = convertLogic.convertByte(String.valueOf(entCheckFlg.getInt()).getBytes());

            ENBW050101020WebOutDto outDto = apiClient.queryENBW050101020("_csrf=" + getSession().getConnection().getCsrfToken() + "&fsd=" + FSD + "&pcd=" + PCD + "&dss=" + DSS + "&cDiv=" + cDiv);

            getSession().getConnection().setCsrfToken(outDto.getCtt());
            checkURL = (outDto.getEub() != null) ? outDto.getEub() : "";
            checkDate = (outDto.getVtm() != null) ? outDto.getVtm() : "";
            verificationResultFlg = (outDto.getKrs() != null) ? outDto.getKrs().equals("00") : false;
            verificationResult = (outDto.getKrs() != null) ? outDto.getKrs() : "";

            // 再接続情報設定を行う
            try {
                if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null) {
                    throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
                }

                ApiClient apiClientSaito = new ApiClient(getSession().getConnection());
                JSONObject obj = new JSONObject(apiClientSaito.queryENBW000101041());
                sk.setSetuzokusakiurl(obj.getString("setuzokusakiurl"));
                sk.setEpr(obj.getString("epr"));
                sk.setHav(obj.getString("hav"));
                sk.setItv(obj.getString("itv"));
                sk.setKed(obj.getString("ked"));
                sk.setRic(obj.getString("ric"));
                sk.setSfn(obj.getString("sfn"));
                sk.setSpm(obj.getString("spm"));
                sk.setShs(verificationResult);
            } catch (JSONException ex) {
                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
            } catch (ENinshoAgentApException ex) {
                throw ex;
            }
        }

        // Cleared on both the check and no-check paths, once every step above has succeeded.
        clearSession();

        return toZairyuCardVerifiedInfo(recidenceCardData, sk, checkURL, checkDate, verificationResultFlg);
    }

    /**
     * 在留カード情報と照合結果をまとめる
     * @param recidenceCardData 在留カード情報
     * @param sk 再接続情報
     * @param eub 受付番号
     * @param vtm 確認日
     * @param krs 確認結果
     */
    private ZairyuCardVerifiedInfo toZairyuCardVerifiedInfo(ResidenceCardData recidenceCardData, SaitoKanSetsuzokuData sk, String eub, String vtm, boolean krs) {

        // Copies the card fields and the check values; eub goes to the uketuke number.
        ZairyuCardVerifiedInfo zairyCardVerifiedInfo = new ZairyuCardVerifiedInfo();
        zairyCardVerifiedInfo.setKenmen(recidenceCardData.getKenmen());
        zairyCardVerifiedInfo.setPicture(recidenceCardData.getPicture());
        zairyCardVerifiedInfo.setAddDate(recidenceCardData.getAddDate());
        zairyCardVerifiedInfo.setAddDate(recidenceCardData.getAddDate());
        zairyCardVerifiedInfo.setAddress(recidenceCardData.getAddress());
        zairyCardVerifiedInfo.setPermAppStatusCode(recidenceCardData.getPermAppStatusCode());
        zairyCardVerifiedInfo.setSignature(recidenceCardData.getSignature());

        zairyCardVerifiedInfo.setSaitoData(sk);
        zairyCardVerifiedInfo.setUketukeNumber(eub);
        zairyCardVerifiedInfo.setCheckDate(vtm);
        zairyCardVerifiedInfo.setCheckFlg(krs);

        return zairyCardVerifiedInfo;
    }

    /**
     * ワンタイム利用か否かを保持する
     * @param is_onetime ワンタイム利用か否か
     */
    void setOneTime(boolean is_onetime) {

        // The flag makes createSaitoKanSetsuzokuData skip the reconnect fetch, so it must be set
        // before that call.
        if (getSession() == null || getSession().getCardSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        getSession().getCardSession().setOneTime(is_onetime);
    }

    /**
     * Same mapping and newest-entry rules as toUntenMenkyoInfo, plus the reconnect data; changing
     * one mapping means changing the other to match.
     */
    private UntenMenkyoVerifiedInfo toUntenMenkyoVerifiedInfo(DriverLicenseData driverLicenseData, SaitoKanSetsuzokuData sk, String eub, String vtm, boolean krs) {

        UntenMenkyoVerifiedInfo info = new UntenMenkyoVerifiedInfo();

        info.setName(driverLicenseData.name);
        info.setCallNameKana(driverLicenseData.callNameKana);
        info.setNormalName(driverLicenseData.normalName);
        info.setUnityNameKana(driverLicenseData.unityNameKana);
        info.setBirthDate(driverLicenseData.birthDate);
        info.setBirthDateSeireki(UtiltyCore.warekiToSeireki(driverLicenseData.birthDate));
        info.setAddress(driverLicenseData.address);
        info.setValiPeriod(driverLicenseData.valiPeriod);
        info.setValiPeriodSeireki(UtiltyCore.warekiToSeireki(driverLicenseData.valiPeriod));
        info.setSafeComName(driverLicenseData.safeComName);
        info.setLicenseNumber(driverLicenseData.licenseNumber);
        info.setPicture(driverLicenseData.picture);
        info.setSaitoData(sk);

        // 公安委員会名 設定(最新の記載を採用)
        int cnt;
        for (cnt = driverLicenseData.safeComEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.safeComEntries.get(cnt).getValue().isEmpty()) {
                info.setNewSafeCom(driverLicenseData.safeComEntries.get(cnt).getValue());
                break;
            }
        }
        if (driverLicenseData.safeComEntries.size()>=1 && !(driverLicenseData.safeComEntries.get(driverLicenseData.safeComEntries.size()- 1).getValue().isEmpty())) {
            info.setSafeComFlg(true);
        }

        if (info.getNewSafeCom().isEmpty()) {
            info.setNewSafeCom(info.getSafeComName());
        }

        // 氏名系 設定
        for (cnt=driverLicenseData.nameEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.nameEntries.get(cnt).getValue().isEmpty()) {
                info.setNewName(driverLicenseData.nameEntries.get(cnt).getValue());
                break;
            }
        }

        if (driverLicenseData.nameEntries.size()>=1 && !(driverLicenseData.nameEntries.get(driverLicenseData.nameEntries.size()- 1).getValue().isEmpty())) {
            info.setNameFlg(true);
        }

        if (info.getNewName().isEmpty()) {
            info.setNewName(info.getName());
        }

        // 呼び名系 設定
        for (cnt=driverLicenseData.callNameEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.callNameEntries.get(cnt).getValue().isEmpty()) {
                info.setNewCallName(driverLicenseData.callNameEntries.get(cnt).getValue());
                break;
            }
        }

        if (driverLicenseData.callNameEntries.size()>=1 && !(driverLicenseData.callNameEntries.get(driverLicenseData.callNameEntries.size()- 1).getValue().isEmpty())) {
            info.setCallNameFlg(true);
        }

        if (info.getNewCallName().isEmpty()) {
            info.setNewCallName(info.getCallNameKana());
        }

        // 住所系 設定
        for (cnt=driverLicenseData.addressEntries.size()-1; cnt>=0; cnt--) {
            if (!driverLicenseData.addressEntries.get(cnt).getValue().isEmpty()) {
                info.setNewAddress(driverLicenseData.addressEntries.get(cnt).getValue());
                break;
            }
        }

        if (driverLicenseData.addressEntries.size()>=1 && !(driverLicenseData.addressEntries.get(driverLicenseData.addressEntries.size()- 1).getValue().isEmpty())) {
            info.setAddressFlg(true);
        }

        if (info.getNewAddress().isEmpty()) {
            info.setNewAddress(info.getAddress());
        }

        info.setDf1Ef1(driverLicenseData.df1Ef1);
        info.setDf1Ef2(driverLicenseData.df1Ef2);
        info.setDf2Ef1(driverLicenseData.df2Ef1);
        info.setUketukeNumber(eub);
        info.setCheckDate(vtm);
        info.setCheckFlg(krs);


        return info;
    }

    /**
     * Checks run in the order activity, session, data size by validateSpSizeForBytes, then data
     * type; activityMode is written only after all of them pass.
     */
    public void startSignCertActivity(Activity activity, int aType, byte[] data, String dataToSignType) {

        if (activity == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050002);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getCardSession().getJpkiData() == null || getSession().getCardSession().getJpkiData().getKihonYonJoho() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        if (!ValidationUtil.validateRequired(data)
            || !ValidationUtil.validateSpSizeForBytes(data)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030029);
        }

        if (!ValidationUtil.validateRequired(dataToSignType)
            || !ValidationUtil.validateTypeForBytes(dataToSignType)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030030);
        }

        // The static activityMode has to keep this value until handleSetSpCertResult runs.
        activityMode = aType;
        try {

            // Request code 1 with activity mode 01; the data and its type travel as extras.
            Intent intent = new Intent(activity, KotekiKojinNinshoInfoHandlerActivity.class);
            intent.putExtra("dataToSignType", dataToSignType);
            intent.putExtra("activityMode", "01");
            intent.putExtra("dataToSignCert", data);
            activity.startActivityForResult(intent, 1);
        } catch (Exception ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030015);
        }

    }

    /**
     * 署名用電子証明書取得画面の結果を処理します。
     * @param data インテント
     * @param callBackFunction 結果通知先
     */
    public void handleSetSpCertResult(int requestCode, int resultCode, Intent data, SetSpCertShomeishoInfoResultArgs callBackFunction) {

        // requestCode is not read, so the caller routes results by code. OK with an intent
        // completes, CANCELED with no intent reports RECEIVEINTENTERROR, and CANCELED with an
        // intent is decoded below; any other pairing, OK with no intent for example, calls neither
        // callback.
        ActivityResultData actData = new ActivityResultData(resultCode, data);

        // OK処理
        if (actData.getResultCode() == Activity.RESULT_OK && actData.getIntent() != null) {

            if (activityMode == 1) {
                // The session must still exist; with activityMode 1 the handler returns the basic
                // four data the session holds, including what setJpkiData may have stored.
                callBackFunction.onComplete(getSession().getCardSession().getJpkiData().getKihonYonJoho());
            } else {
                callBackFunction.onComplete(null);
            }

            // エラー処理
        } else if (actData.getResultCode() == Activity.RESULT_CANCELED && actData.getIntent() == null) {
            callBackFunction.onError(new ENinshoActivityException(ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR));
        } else if (actData.getResultCode() == Activity.RESULT_CANCELED) {
            // A canceled result with null data is handled in the branch above. A missing error
            // code reads as 0.
            int mynapoErrorCode = actData.getIntent().getIntExtra("mynapoErrorCode", 0);
            // Error code 0, also the value when the extra is absent, means the activity set its
            // own ErrorCode string: getByCode maps it and the switch compares the constant's
            // string form with five names. A code that maps to none of them, or to null, which
            // String.valueOf turns into "null", leaves errCodeAc null and no callback fires.
            if (mynapoErrorCode == 0) {
                ENinshoActivityExceptionType errCode = ENinshoActivityExceptionType.getByCode(actData.getIntent().getStringExtra("ErrorCode"));
                ENinshoActivityExceptionType errCodeAc = null;
                switch (String.valueOf(errCode)) {
                    case "MYNAPO_RECEIVEINTENTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR;
                        break;
                    case "MYNAPO_ACCESSDENYERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR;
                        break;
                    case "MYNAPO_INTENTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_INTENTERROR;
                        break;
                    case "MYNAPOAPP_STARTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR;
                        break;
                    case "MYNAPOAPP_NOTINSTALLERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR;
                        break;
                }
                if (errCodeAc != null) {
                    callBackFunction.onError(new ENinshoActivityException(errCodeAc));
                }
            } else if (mynapoErrorCode == -4 || mynapoErrorCode == -5 || mynapoErrorCode == -8 || mynapoErrorCode == -9) {
                // Codes -4, -5, -8 and -9 map to the _W type and each other non-zero code to the
                // plain type, both with the code as sub code: -5 gives MYNAPO_RESULTINTENTERROR_W
                // with sub code -5. The sub code is stored on the enum constant, which is shared.
                ENinshoActivityExceptionType errCodeAc = ENinshoActivityExceptionType.MYNAPO_RESULTINTENTERROR_W;
                errCodeAc.setMynapoSubCode(Integer.toString(mynapoErrorCode));
                callBackFunction.onError(new ENinshoActivityException(errCodeAc));
            } else {
                ENinshoActivityExceptionType errCodeAc = ENinshoActivityExceptionType.MYNAPO_RESULTINTENTERROR;
                errCodeAc.setMynapoSubCode(Integer.toString(mynapoErrorCode));
                callBackFunction.onError(new ENinshoActivityException(errCodeAc));
            }
        }

    }

    public void handleSetSpUserResult(int requestCode, int resultCode, Intent data, SetSpUserShomeishoInfoResultArgs callBackFunction) {

        // Same result decoding as handleSetSpCertResult, except that success passes nothing to
        // onComplete and activityMode is not read.
        ActivityResultData actData = new ActivityResultData(resultCode, data);

        // OK処理
        if (actData.getResultCode() == Activity.RESULT_OK && actData.getIntent() != null) {

            callBackFunction.onComplete();

            // エラー処理
        } else if (actData.getResultCode() == Activity.RESULT_CANCELED && actData.getIntent() == null) {
            callBackFunction.onError(new ENinshoActivityException(ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR));
        } else if (actData.getResultCode() == Activity.RESULT_CANCELED) {
            int mynapoErrorCode = actData.getIntent().getIntExtra("mynapoErrorCode", 0);
            if (mynapoErrorCode == 0) {
                ENinshoActivityExceptionType errCode = ENinshoActivityExceptionType
                    .getByCode(actData.getIntent().getStringExtra("ErrorCode"));
                ENinshoActivityExceptionType errCodeAc = null;
                switch (String.valueOf(errCode)) {
                    case "MYNAPO_RECEIVEINTENTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR;
                        break;
                    case "MYNAPO_ACCESSDENYERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR;
                        break;
                    case "MYNAPO_INTENTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_INTENTERROR;
                        break;
                    case "MYNAPOAPP_STARTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR;
                        break;
                    case "MYNAPOAPP_NOTINSTALLERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR;
                        break;
                }
                if (errCodeAc != null) {
                    callBackFunction.onError(new ENinshoActivityException(errCodeAc));
                }
            } else if (mynapoErrorCode == -4 || mynapoErrorCode == -5 || mynapoErrorCode == -8 || mynapoErrorCode == -9) {
                ENinshoActivityExceptionType errCodeAc = ENinshoActivityExceptionType.MYNAPO_RESULTINTENTERROR_W;
                errCodeAc.setMynapoSubCode(Integer.toString(mynapoErrorCode));
                callBackFunction.onError(new ENinshoActivityException(errCodeAc));
            } else {
                ENinshoActivityExceptionType errCodeAc = ENinshoActivityExceptionType.MYNAPO_RESULTINTENTERROR;
                errCodeAc.setMynapoSubCode(Integer.toString(mynapoErrorCode));
                callBackFunction.onError(new ENinshoActivityException(errCodeAc));
            }
        }

    }

    /**
     * Checks only the activity and data size, not the session; request code 3 and activity mode
     * 03, with the data as the dataToSign extra.
     */
    public void startSignActivity(Activity activity, byte[] data) {

        if (activity == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050002);
        }

        if (!ValidationUtil.validateRequired(data)
            || !ValidationUtil.validateSpSizeForBytes(data)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030029);
        }

        try {

            Intent intent = new Intent(activity, KotekiKojinNinshoInfoHandlerActivity.class);
            intent.putExtra("dataToSign", data);
            intent.putExtra("activityMode", "03");
            activity.startActivityForResult(intent, 3);
        } catch (Exception ex) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030015);
        }

    }

    /**
     * On success the certificate and signature extras become a SignCertInfo whose third field is
     * null; a missing extra arrives as null. Errors are decoded as in handleSetSpCertResult.
     */
    public void handleGetSpSignCertResult(int requestCode, int resultCode, Intent data, GetSpSignCertInfoResultArgs callBackFunction) {

        ActivityResultData actData = new ActivityResultData(resultCode, data);

        // OK処理
        if (actData.getResultCode() == Activity.RESULT_OK && actData.getIntent() != null) {
            callBackFunction.onComplete(new SignCertInfo(
                actData.getIntent().getByteArrayExtra("certificate"),
                actData.getIntent().getByteArrayExtra("signature"),
                null
            ));

            // エラー処理
        } else if (actData.getResultCode() == Activity.RESULT_CANCELED && actData.getIntent() == null) {
            callBackFunction.onError(new ENinshoActivityException(ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR));
        } else if (actData.getResultCode() == Activity.RESULT_CANCELED) {
            int mynapoErrorCode = actData.getIntent().getIntExtra("mynapoErrorCode", 0);
            if (mynapoErrorCode == 0) {
                ENinshoActivityExceptionType errCode = ENinshoActivityExceptionType.getByCode(actData.getIntent().getStringExtra("ErrorCode"));
                ENinshoActivityExceptionType errCodeAc = null;
                switch (String.valueOf(errCode)) {
                    case "MYNAPO_RECEIVEINTENTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR;
                        break;
                    case "MYNAPO_ACCESSDENYERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR;
                        break;
                    case "MYNAPO_INTENTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPO_INTENTERROR;
                        break;
                    case "MYNAPOAPP_STARTERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR;
                        break;
                    case "MYNAPOAPP_NOTINSTALLERROR":
                        errCodeAc = ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR;
                        break;
                }
                if (errCodeAc != null) {
                    callBackFunction.onError(new ENinshoActivityException(errCodeAc));
                }
            } else if (mynapoErrorCode == -4 || mynapoErrorCode == -5 || mynapoErrorCode == -8 || mynapoErrorCode == -9) {
                ENinshoActivityExceptionType errCodeAc = ENinshoActivityExceptionType.MYNAPO_RESULTINTENTERROR_W;
                errCodeAc.setMynapoSubCode(Integer.toString(mynapoErrorCode));
                callBackFunction.onError(new ENinshoActivityException(errCodeAc));
            } else {
                ENinshoActivityExceptionType errCodeAc = ENinshoActivityExceptionType.MYNAPO_RESULTINTENTERROR;
                errCodeAc.setMynapoSubCode(Integer.toString(mynapoErrorCode));
                callBackFunction.onError(new ENinshoActivityException(errCodeAc));
            }
        }

    }

    /**
     * 基本四情報・証明書・署名をセッションに保存する
     * @param kihonYonJoho 基本4情報(nullの場合は更新しない)
     */
    public void setJpkiData(KihonYonJoho kihonYonJoho, byte[] dss, byte[] jds, String smc, byte[] juminHyoJohoList) {
        // No session check. A null kihonYonJoho keeps the stored one, but the certificate,
        // signature, ctf and data to sign are always overwritten, with null if null is passed;
        // note that dss becomes the signature and jds the certificate.
        if (kihonYonJoho != null) {
            getSession().getCardSession().getJpkiData().setKihonYonJoho(kihonYonJoho);
        }
        getSession().getCardSession().getJpkiData().setCertificate(jds);
        getSession().getCardSession().getJpkiData().setSignature(dss);
        getSession().getCardSession().getJpkiData().setCtf(smc);
        // juminHyoJohoList becomes the data to sign that createSaitoKanSetsuzokuData later encodes
        // or encrypts.
        getSession().getCardSession().getJpkiData().setDataToSign(juminHyoJohoList);
    }

    /**
     * 同意申請文を取得して署名し、その内容を返却します。
     * @return UserAgreeFormContents 同意申請文の内容
     */
    public UserAgreeFormContents requestUserAgreeForm(Intent intent, String code, ENinshoUserAgreeForm eNinshoUserAgreeForm) {
        // Signing-PIN rules as in readSignCertWithFace, checked before the session and the form.
        if (code == null || "".equals(code)) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030002);
        }

        if (code.length() > 16 || code.length() < 6) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030005);
        }

        if (!code.matches("[0-9a-zA-Z]*")) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030006);
        }

        if (getSession() == null || getSession().getConnection() == null || getSession().getCardSession() == null || getSession().getAgreeSession() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
        }

        // A null form throws AW030086, a null application type AW030087, and any null consent item
        // AW030088.
        if (eNinshoUserAgreeForm == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030086);
        }

        if (eNinshoUserAgreeForm.geteNinshoShinseishoType() == null) {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030087);
        }

        if (eNinshoUserAgreeForm.getShimeiJohoTeikyoDoiUmu() == null || eNinshoUserAgreeForm.getJushoJohoTeikyoDoiUmu() == null
            || eNinshoUserAgreeForm.getSeinenYmdJohoTeikyoDoiUmu() == null || eNinshoUserAgreeForm.getSeibetsuJohoTeikyoDoiUmu() == null) {

            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030088);
        }

        // For a consent application no item may be NOT_EXIST, else AW030088, and the items must
        // not all be NOT_DOI, else AW030089; other application types skip both rules.
        if (eNinshoUserAgreeForm.geteNinshoShinseishoType() == ENinshoShinseishoType.ENINSHO_DOI_SHINSEI) {
            if (eNinshoUserAgreeForm.getShimeiJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_DOI_NOT_EXIST
                || eNinshoUserAgreeForm.getJushoJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_DOI_NOT_EXIST
                || eNinshoUserAgreeForm.getSeinenYmdJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_DOI_NOT_EXIST
                || eNinshoUserAgreeForm.getSeibetsuJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_DOI_NOT_EXIST) {

                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030088);
            }
        }

        if (eNinshoUserAgreeForm.geteNinshoShinseishoType() == ENinshoShinseishoType.ENINSHO_DOI_SHINSEI) {
            if (eNinshoUserAgreeForm.getShimeiJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_NOT_DOI
                && eNinshoUserAgreeForm.getJushoJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_NOT_DOI
                && eNinshoUserAgreeForm.getSeinenYmdJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_NOT_DOI
                && eNinshoUserAgreeForm.getSeibetsuJohoTeikyoDoiUmu() == ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.ENINSHO_NOT_DOI) {

                throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030089);
            }
        }

        String ssb = eNinshoUserAgreeForm.geteNinshoShinseishoType().getId();
        String smi = "";
        String jys = "";
        String snn = "";
        String sbt = "";

        // Only consent applications send the four item ids; other types send those four fields
        // empty.
        if (eNinshoUserAgreeForm.geteNinshoShinseishoType() == ENinshoShinseishoType.ENINSHO_DOI_SHINSEI) {
            smi = eNinshoUserAgreeForm.getShimeiJohoTeikyoDoiUmu().getId();
            jys = eNinshoUserAgreeForm.getJushoJohoTeikyoDoiUmu().getId();
            snn = eNinshoUserAgreeForm.getSeinenYmdJohoTeikyoDoiUmu().getId();
            sbt = eNinshoUserAgreeForm.getSeibetsuJohoTeikyoDoiUmu().getId();
        }

        String reqData = "_csrf=" + getSession().getConnection().getCsrfToken() + "&ssb=" + ssb + "&smi=" + smi + "&jys=" + jys + "&snn=" + snn + "&sbt=" + sbt;
        ApiClient apiClient = new ApiClient(getSession().getConnection());
        ENBW060101020WebOutDto dto = apiClient.queryENBW060101020(reqData);
        getSession().getConnection().setCsrfToken(dto.getCtt());

        ConvertLogic convertLogic = new ConvertLogic();
        // The ShinseishoPart2Md value arrives base64url-encoded; it is decoded, wrapped by
        // SignDataBuilder and signed through readSignCert with the given PIN before anything is
        // stored.
        byte[] prd = convertLogic.convertBase64URL(dto.getShinseishoPart2Md());

        SignCertInfo signCert = readSignCert(intent, code, new SignDataBuilder().build(prd));

        // The type stored and returned is the one in the server reply, mapped by getType, not the
        // one the caller sent.
        ENinshoShinseishoType shinseishoType = ENinshoShinseishoType.getType(dto.getShinseishoType());

        // getAgreeForm must be non-null; it is filled in place with the values
        // requestReconnectWithAgreeForm requires, and ctf is fixed to 001.
        getSession().getAgreeSession().getAgreeForm().setShinseishoType(shinseishoType);
        getSession().getAgreeSession().getAgreeForm().setShinseishoPart1(dto.getShinseishoPart1());
        getSession().getAgreeSession().getAgreeForm().setShinseishoPart2(dto.getShinseishoPart2());
        getSession().getAgreeSession().getAgreeForm().setJsDensiSmDataDssm(signCert.getJsDensiSmDataDssm());
        getSession().getAgreeSession().getAgreeForm().setMsJsDensiSms(signCert.getMsJsDensiSms());
        getSession().getAgreeSession().getAgreeForm().setCtf("001");

        UserAgreeFormContents userAgreeFormContents = new UserAgreeFormContents();

        userAgreeFormContents.seteNinshoShinseishoType(shinseishoType);
        // The date is base64url-decoded to text with the default charset, while the time is used
        // as sent.
        userAgreeFormContents.setShinseiDate(new String(convertLogic.convertBase64URL(dto.getShinseiDate())));
        userAgreeFormContents.setShinseiTime(dto.getShinseiTime());
        userAgreeFormContents.setServiceId(dto.getServiceId());
        userAgreeFormContents.setServiceJigyoshaId(dto.getServiceJigyoshaId());
        userAgreeFormContents.setShimeiJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getShimeiJohoTeikyoDoiCode()));
        userAgreeFormContents.setJushoJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getJushoJohoTeikyoDoiCode()));
        userAgreeFormContents.setSeinenYmdJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getSeinenYmdJohoTeikyoDoiCode()));
        userAgreeFormContents.setSeibetsuJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu.getType(dto.getSeibetsuJohoTeikyoDoiCode()));

        return userAgreeFormContents;
    }
}
