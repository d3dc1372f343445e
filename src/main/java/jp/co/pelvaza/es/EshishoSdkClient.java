/*
 * Runs a client's calls to a remote service. Each method checks its inputs, sends one or more JSON
 * POST requests through httpRequestUtil, and then either carries on or throws an
 * EshishoSdkException, depending on the returned code. The card flows also read signed data from
 * an NFC card through cardReader, using the caller's PIN and a random value issued by the server.
 * Session state (base address, cookie, CSRF token, app code, user ids, mock flag) is reached
 * through getInstance(), and saveSessionState writes the cookie and token from each accepted
 * response back so the next request carries them. login must run first, and authenticateCard
 * stores the two user ids that registerMeasTarget, getMeasList, applyMeasurement and
 * applyMeasurementWithSign also require.
 */
package jp.co.pelvaza.es;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.co.pelvaza.en.ap.KotekiKojinNinshoInfoHandler;
import jp.co.pelvaza.en.ap.asn1.NfcCardReader;
import jp.co.pelvaza.en.ap.card.dto.NfcJpkiUserOutDto;
import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;
import jp.co.pelvaza.en.ap.model.KenmenJikoVerifiedInfo;
import jp.co.pelvaza.es.util.JsonCodec;
import jp.co.pelvaza.es.common.HttpRequestUtil;
import jp.co.pelvaza.es.common.HttpRequestUtilRsp;
import jp.co.pelvaza.es.common.ValidationUtil;
import jp.co.pelvaza.es.common.dto.CertVerifyServiceInDto;
import jp.co.pelvaza.es.common.dto.CertVerifyServiceOutDto;
import jp.co.pelvaza.es.common.dto.EspSsoServiceInDto;
import jp.co.pelvaza.es.common.dto.EspSsoServiceOutDto;
import jp.co.pelvaza.es.common.dto.FormStateParamServiceInDto;
import jp.co.pelvaza.es.common.dto.KMPFormFaceBasicInfoServiceInDto;
import jp.co.pelvaza.es.common.dto.KMPFormFaceBasicInfoServiceOutDto;
import jp.co.pelvaza.es.common.dto.KMPMakeSsoParamServiceInDto;
import jp.co.pelvaza.es.common.dto.KMPMakeSsoParamServiceOutDto;
import jp.co.pelvaza.es.common.dto.KMPStateParamDto;
import jp.co.pelvaza.es.common.dto.MNPAccessKeyServiceInDto;
import jp.co.pelvaza.es.common.dto.MNPAccessKeyServiceOutDto;
import jp.co.pelvaza.es.common.dto.MNPCertVerifyServiceInDto;
import jp.co.pelvaza.es.common.dto.MNPCertVerifyServiceOutDto;
import jp.co.pelvaza.es.common.dto.MatchingMeasInfoServiceInDto;
import jp.co.pelvaza.es.common.dto.MatchingMeasInfoServiceOutDto;
import jp.co.pelvaza.es.common.dto.MeasApplyServiceInDto;
import jp.co.pelvaza.es.common.dto.MeasApplyServiceOutDto;
import jp.co.pelvaza.es.common.dto.MeasListServiceInDto;
import jp.co.pelvaza.es.common.dto.MeasListServiceOutDto;
import jp.co.pelvaza.es.common.dto.MeasSignApplyServiceInDto;
import jp.co.pelvaza.es.common.dto.MeasSignApplyServiceOutDto;
import jp.co.pelvaza.es.common.dto.MeasTargetInfoRegServiceInDto;
import jp.co.pelvaza.es.common.dto.MeasTargetInfoRegServiceOutDto;
import jp.co.pelvaza.es.common.dto.RandomNoServiceInDto;
import jp.co.pelvaza.es.common.dto.RandomNoServiceOutDto;
import jp.co.pelvaza.es.error.EshishoSdkException;
import jp.co.pelvaza.es.error.EshishoSdkExceptionType;
import jp.co.pelvaza.es.model.MeasInfo;

/**
 * 
 * e-支所SDKインナークラス
 */
public class EshishoSdkClient extends SdkInstanceHolder {

	/**
	 * Static, so every client instance shares this one card reader; the card flows reach it
	 * through this.cardReader, which still resolves to this single static field.
	 */
	protected static NfcCardReader cardReader = new NfcCardReader();
	/**
	 * Sends every request in this class. Each call passes the JSON body, full address, cookie,
	 * CSRF token, method "POST", app code and mock flag, and gets back a response with body,
	 * cookie and CSRF token.
	 */
	protected static HttpRequestUtil httpRequestUtil = new HttpRequestUtil();
	/**
	 * Turns request DTOs into JSON and response bodies back into the given DTO class. It also
	 * Base64-encodes the card's byte arrays and the serialized state parameters before they go
	 * into request DTOs.
	 */
	protected static JsonCodec jsonMapper = new JsonCodec();
	/**
	 * Created once for the class. getFaceBasicInfo opens the external component with it and then
	 * reads the verified card-face data through the same handler, so both calls act on this one
	 * shared object.
	 */
	private static KotekiKojinNinshoInfoHandler ninshoHandler = KotekiKojinNinshoInfoHandler.newInstance();

	/**
	 * コンストラクタ
	 */
	private EshishoSdkClient() {
	}

    /**
     * Clientインスタンスを生成する
     *
     * @return Client
     */
    static EshishoSdkClient create() {
    	// Each call returns a new client, but the class has no instance fields, so all clients
    	// share the session reached through getInstance() and the static helpers above.
    	return new EshishoSdkClient();
    }

    /**
     * ログイン実行メソッド
     */
	void login(String url, String date, String appCode, String accessCode, String signature, String cookie, String fingerPrint,
			String optionalParam) {

		// パラメータチェック
		final String[] urls = (url == null) ? new String[0] : url.split("/");
		if (!ValidationUtil.validateRequired(url) || urls.length < 3) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		// Every required field fails with the same AES50001, so the exception type does not say
		// which field was missing. optionalParam is the only argument that is never checked.
		if (!ValidationUtil.validateRequired(date)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		if (!ValidationUtil.validateRequired(appCode)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		if (!ValidationUtil.validateRequired(accessCode)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		if (!ValidationUtil.validateRequired(signature)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		if (!ValidationUtil.validateRequired(cookie)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		if (!ValidationUtil.validateRequired(fingerPrint)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES50001);
		}
		// Mock mode is chosen only by an address that ends exactly in "isMock=true". The flag is
		// used for this request and then stored, so every later request in the session runs in the
		// same mode.
		final boolean isMock = (url.endsWith("isMock=true"));

		final EspSsoServiceInDto requestDto = new EspSsoServiceInDto(date, appCode, accessCode, signature, cookie, fingerPrint, optionalParam);

		// Login is the only request here sent with an empty cookie and CSRF token, since no
		// session values exist yet. The caller's full address is used unchanged, not the rebuilt
		// base.
		final HttpRequestUtilRsp rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto), url, "", "", "POST", appCode, isMock);

		final EspSsoServiceOutDto responseDto = jsonMapper.fromJson(EspSsoServiceOutDto.class, rsp.getBody());
		// Any code other than "200000" fails with AES20001 before any state is touched, so a
		// failed login leaves the previous session as it was.
		if (!"200000".equals(responseDto.getCode())) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES20001);
		}

		// メモ：記録されたアプリをリセットしておく
		this.initInstance();

		// Written after the reset call above, so the reset cannot discard the mock flag, base
		// address, cookie, token and app code set here.
		getInstance().setMock(isMock);
		final String requestUrl = urls[0] + "//" + urls[2];
		// Stores the login response's cookie and token together with the new base. Any of the
		// three that is an empty string leaves the stored value unchanged.
		saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), requestUrl);
		// Only the app code is set here. The user ids stay unset until authenticateCard stores
		// them, so the methods that check for them refuse calls until then.
		getInstance().getAppInfo().setAppCode(appCode);
	}

    /**
     * 測定対象情報登録実行メソッド
     */
	void registerMeasTarget(Intent intent, String inputPin) {

		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getEsUserId() == null
				|| getInstance().getAppInfo().getEnUserId() == null || getInstance().getAppInfo().getAppCode() == null) {
			// Requires both user ids, which only authenticateCard sets, so a client that has only
			// logged in is refused with AES30001.
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// パラメータチェック
		if (inputPin == null || "".equals(inputPin)) {
			// The PIN checks run in order: null or empty gives AWS30001, a length other than 4
			// gives AWS30003, and a non-digit gives AWS30004. For example "123" fails on length,
			// while "12a4" passes length and fails the digit pattern.
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30001);
		} else if (inputPin.length() != 4 ) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30003);
		} else if (!inputPin.matches("[0-9]*")) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30004);
		}

		// 共通鍵生成
		final MNPAccessKeyServiceInDto requestDto0 = new MNPAccessKeyServiceInDto("04", "");

		// This first step gets the values used by both later steps: a random value for the card
		// read, an access key and nonce for certificate verification, and the same access key
		// again for registration.
		HttpRequestUtilRsp rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto0),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/MNPAccessKeyService-init",
                getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MNPAccessKeyServiceOutDto responseDto0 = jsonMapper.fromJson(MNPAccessKeyServiceOutDto.class, rsp.getBody());
		// Any other code fails with AES30999. The server's code goes into the exception, and its
		// message is appended in parentheses to the SDK message, as in "<SDK message>(<server
		// message>)".
		if (!"200000".equals(responseDto0.getCode())) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto0.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto0.getMessage()+")");
		}

		// The new cookie and token are saved before the next request, because each request reads
		// them back from the session.
		saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");

		// 利用者証明書共通鍵検証
		byte[] challenge = responseDto0.getRandomNo().getBytes(StandardCharsets.UTF_8);
		// The server's random value becomes UTF-8 bytes and is passed with the PIN to the card
		// read. The card returns its certificate, the issuer certificate, the data it signed and
		// the signature.
		NfcJpkiUserOutDto nfcJpkiUser = this.cardReader.readJpkiUserData(intent, inputPin, challenge);

		// All four card byte arrays are Base64-encoded and sent with the access key and nonce from
		// the first step, so this request only works right after that step in the same call.
		final MNPCertVerifyServiceInDto requestDto1 = new MNPCertVerifyServiceInDto(responseDto0.getAccessKey(), responseDto0.getNonce(),
				jsonMapper.encodeBase64(nfcJpkiUser.getCertificate()), jsonMapper.encodeBase64(nfcJpkiUser.getIssuerCertificate()),
				jsonMapper.encodeBase64(nfcJpkiUser.getDataToSign()), jsonMapper.encodeBase64(nfcJpkiUser.getSignature()));

		rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto1), getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/MNPCertVerifyService-exec",
				getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST", getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MNPCertVerifyServiceOutDto responseDto1 = jsonMapper.fromJson(MNPCertVerifyServiceOutDto.class, rsp.getBody());
		// Only "200000" lets the flow continue. For "202100" and "202101" the exception carries
		// the error detail's own code and message instead of the top-level ones; any other code
		// falls back to AES30999 with the top-level code and message.
		switch (responseDto1.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto1.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto1.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto1.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto1.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto1.getMessage()+")");
		}

		// 測定対象情報登録
		final MeasTargetInfoRegServiceInDto requestDto2 = new MeasTargetInfoRegServiceInDto(
				getInstance().getAppInfo().getEsUserId(), getInstance().getAppInfo().getEnUserId(), responseDto0.getAccessKey());

		// Registration sends both stored user ids with the access key issued in the first step.
		rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto2), getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/MeasTargetInfoRegService-exec",
                getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST", getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MeasTargetInfoRegServiceOutDto reponseDto2 = jsonMapper.fromJson(MeasTargetInfoRegServiceOutDto.class, rsp.getBody());
		// "202085", "202086" and "202087" map in that order to AES10001, AES10002 and AES10003,
		// each using the error detail's code and message. Any other code goes to AES30999.
		switch (reponseDto2.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202085":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10001.getAgentStatus(), reponseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES10001.getErrorCode(), EshishoSdkExceptionType.AES10001.getErrorMessage()+"("+reponseDto2.getErrorDetail().getErrorMessage()+")");
		case "202086":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10002.getAgentStatus(), reponseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES10002.getErrorCode(), EshishoSdkExceptionType.AES10002.getErrorMessage()+"("+reponseDto2.getErrorDetail().getErrorMessage()+")");
		case "202087":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10003.getAgentStatus(), reponseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES10003.getErrorCode(), EshishoSdkExceptionType.AES10003.getErrorMessage()+"("+reponseDto2.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), reponseDto2.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+reponseDto2.getMessage()+")");
		}

		// Reached only after all three requests returned "200000". Nothing is returned, so the
		// caller learns of a failure only by exception.
		return;

	}

    /**
     * ログアウト実行メソッド
     */
	void logout() {
		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getAppCode() == null) {
			// Needs only the session and app code, so a client that logged in but never ran
			// authenticateCard can still log out.
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// The address, cookie, token, app code and mock flag are copied into locals before the
		// reset below. The background request then uses the values of the session being closed,
		// whatever the reset does to the holder.
		final String url = getInstance().getSession().getBaseUrl() + "/es-pw/v1/session/rests/logout";
		final String cookie = getInstance().getSession().getCookie();
		final String csrf = getInstance().getSession().getCsrfToken();
		final String appCode = getInstance().getAppInfo().getAppCode();
		final boolean isMock = getInstance().isMock();

		// メモ：記録されたアプリをリセットしておく
		this.clearInstance();
		
		// closeEsAgent is called from the main thread, where a blocking request cannot run, so the
		// logout request is sent on its own thread; its failures are dropped, as the state is already reset.
		new Thread(() -> {
			try {
				// The request body is empty, and only EshishoSdkException is caught inside the
				// thread. An exception of any other type would escape the thread.
				httpRequestUtil.requestWebService("", url, cookie, csrf, "POST", appCode, isMock);
			} catch (EshishoSdkException e) {
			}
		}).start();

		// Returns as soon as the thread has started, before the logout request has finished.
		return;

	}

    /**
     * カード認証実行メソッド
     */
	String authenticateCard(Intent intent, String pin) {

		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getAppCode() == null) {
			// Requires only login, not the user ids, because this is the method that sets them.
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// パラメータチェック
		if (pin == null || "".equals(pin)) {
			// Same PIN rules and order as registerMeasTarget; for example "1234" passes all three
			// checks.
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30001);
		} else if (4 != pin.length()) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30003);
		} else if (!pin.matches("[0-9]*")) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30004);
		}

		// 乱数生成
		final RandomNoServiceInDto requestDto0 = new RandomNoServiceInDto();

		// Unlike the access-key flow, the challenge here comes from a random-number request built
		// with a no-argument request DTO.
		HttpRequestUtilRsp rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto0),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/RandomNoService-exec",
                getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final RandomNoServiceOutDto responseDto0 = jsonMapper.fromJson(RandomNoServiceOutDto.class, rsp.getBody());
		// Any code other than "200000" fails with AES30999, carrying the server's code and, in
		// parentheses, its message.
		if (!"200000".equals(responseDto0.getCode())) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto0.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto0.getMessage()+")");
		}

		// Saved before the card read so that the next request carries the cookie and token from
		// this response.
		saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");

		// 利用者証明書署名検証
		byte[] challenge = responseDto0.getRandomNo().getBytes(StandardCharsets.UTF_8);
		// A single card read serves both verification requests below; the same certificate, signed
		// data and signature are sent twice.
		NfcJpkiUserOutDto nfcJpkiUser = this.cardReader.readJpkiUserData(intent, pin, challenge);

		// 1回目のカード認証
		final CertVerifyServiceInDto requestDto1 = new CertVerifyServiceInDto(
				jsonMapper.encodeBase64(nfcJpkiUser.getCertificate()), "", jsonMapper.encodeBase64(nfcJpkiUser.getDataToSign()),
				jsonMapper.encodeBase64(nfcJpkiUser.getSignature()), "RESISHOBKO", "");

		// The first request sends "RESISHOBKO" with an empty last field, and the second field is
		// empty in both requests. Its response supplies otUserId, which the second request needs.
		rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto1),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/CertVerifyService-exec",
                getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final CertVerifyServiceOutDto responseDto1 = jsonMapper.fromJson(CertVerifyServiceOutDto.class, rsp.getBody());
		// "200000" continues. "202100" maps to AES60999 and "202101" to AES60001, both using the
		// error detail's code and message; anything else maps to AES30999.
		switch (responseDto1.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto1.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto1.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto1.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto1.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto1.getMessage()+")");
		}

		// 2回目のカード認証
		final String otUserId = responseDto1.getOtUserId();
		// The second request differs from the first only in "RESISHOPPO" and in the otUserId from
		// the first response. It therefore has to follow a first call that returned "200000".
		final CertVerifyServiceInDto requestDto2 = new CertVerifyServiceInDto(
				jsonMapper.encodeBase64(nfcJpkiUser.getCertificate()), "", jsonMapper.encodeBase64(nfcJpkiUser.getDataToSign()),
				jsonMapper.encodeBase64(nfcJpkiUser.getSignature()), "RESISHOPPO", otUserId);

		rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto2),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/CertVerifyService-exec",
                getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final CertVerifyServiceOutDto responseDto2 = jsonMapper.fromJson(CertVerifyServiceOutDto.class, rsp.getBody());
		// Adds two cases to the first request's mapping: "202200" maps to AES70999 and "202201" to
		// AES70001, both using the error detail's code and message.
		switch (responseDto2.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto2.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto2.getErrorDetail().getErrorMessage()+")");
		case "202200":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES70999.getAgentStatus(), responseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES70999.getErrorCode(), EshishoSdkExceptionType.AES70999.getErrorMessage()+"("+responseDto2.getErrorDetail().getErrorMessage()+")");
		case "202201":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES70001.getAgentStatus(), responseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES70001.getErrorCode(), EshishoSdkExceptionType.AES70001.getErrorMessage()+"("+responseDto2.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto2.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto2.getMessage()+")");
		}

		// ユーザ情報をセッションに保存
		getInstance().getAppInfo().setEnUserId(responseDto2.geteNUserId());
		// Together with the line above, this stores both user ids from the second response. From
		// here on, registerMeasTarget, getMeasList, applyMeasurement and applyMeasurementWithSign
		// pass their login check.
		getInstance().getAppInfo().setEsUserId(responseDto2.geteSUserId());

		// PGIDを返却
		return responseDto2.getPgId();

	}

    /**
     * 測定一覧取得実行メソッド
     */
	List<MeasInfo> getMeasList(String reserveType, String searchDateStart,
			String searchDateEnd, String searchLimit) {

		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getEsUserId() == null
				|| getInstance().getAppInfo().getEnUserId() == null || getInstance().getAppInfo().getAppCode() == null) {
			// Like registerMeasTarget, this needs both user ids from authenticateCard as well as
			// login.
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// Each filter is checked with validateNumber and validateRange. reserveType uses bounds
		// 1..1, both search dates use 8..8, and searchLimit uses 5..5. Each field has its own error
		// type.
		if(!ValidationUtil.validateNumber(reserveType)
				|| !ValidationUtil.validateRange(reserveType, 1, 1)) {
			// reserveType fails with AWS30005, the same type that applyMeasurement uses for
			// unitFlag. No null check runs before these ValidationUtil calls, so what a null
			// filter does depends on ValidationUtil.
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30005);
		}

		if (!ValidationUtil.validateNumber(searchDateStart)
				|| !ValidationUtil.validateRange(searchDateStart, 8, 8)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30006);
		}
		if (!ValidationUtil.validateNumber(searchDateEnd)
				|| !ValidationUtil.validateRange(searchDateEnd, 8, 8)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30007);
		}
		if (!ValidationUtil.validateNumber(searchLimit)
				|| !ValidationUtil.validateRange(searchLimit, 5, 5)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30016);
		}

		// The request puts both user ids and the app code from the session ahead of the four
		// filters, which are sent unchanged as strings.
		final MeasListServiceInDto requestDto = new MeasListServiceInDto(getInstance().getAppInfo().getEsUserId(), getInstance().getAppInfo().getEnUserId(),
				getInstance().getAppInfo().getAppCode(), reserveType, searchDateStart, searchDateEnd, searchLimit);

		// Uses the v5 path, as MeasApplyService and MeasSignApplyService do. The other endpoints
		// in this class use v1.
		final HttpRequestUtilRsp rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto),
				getInstance().getSession().getBaseUrl() + "/es-pw/v5/int/rest/MeasListService-exec", getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MeasListServiceOutDto responseDto = jsonMapper.fromJson(MeasListServiceOutDto.class, rsp.getBody());
		// "202100" maps to AES60999, "202101" to AES60001, "202300" to AES80999 and "202301" to
		// AES80001, each using the error detail's code and message. Any other code maps to
		// AES30999.
		switch (responseDto.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202300":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES80999.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES80999.getErrorCode(), EshishoSdkExceptionType.AES80999.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202301":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES80001.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES80001.getErrorCode(), EshishoSdkExceptionType.AES80001.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto.getMessage()+")");
		}

		// The list is returned straight from the parsed response, with no copying or filtering.
		return responseDto.getMeas();

	}

    /**
     * 測定申請実行メソッド
     */
	void applyMeasurement(String unitFlag, String measCode, String applyDiv,
			String postCode, String guideDiv1, String guideDiv2, String orgCode) {

		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getEsUserId() == null
				|| getInstance().getAppInfo().getEnUserId() == null || getInstance().getAppInfo().getAppCode() == null) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// Unlike getMeasList, each field here is checked for null first, so a null value never
		// reaches ValidationUtil and gives that field's own error type.
		if (unitFlag == null || !ValidationUtil.validateNumber(unitFlag)
				|| !ValidationUtil.validateRange(unitFlag, 1, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30005);
		}
		// measCode, applyDiv, postCode and the two guide fields must pass
		// validateAlphabetAndNumber. postCode and the guide fields use a lower bound of 0 in
		// validateRange, while measCode and applyDiv use 1.
		if (measCode == null || !ValidationUtil.validateAlphabetAndNumber(measCode)
				|| !ValidationUtil.validateRange(measCode, 1, 10)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30008);
		}
		if (applyDiv == null || !ValidationUtil.validateAlphabetAndNumber(applyDiv)
				|| !ValidationUtil.validateRange(applyDiv, 1, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30011);
		}
		if (postCode == null || !ValidationUtil.validateAlphabetAndNumber(postCode)
				|| !ValidationUtil.validateRange(postCode, 0, 7)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30012);
		}
		if (guideDiv1 == null || !ValidationUtil.validateAlphabetAndNumber(guideDiv1)
				|| !ValidationUtil.validateRange(guideDiv1, 0, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30013);
		}
		if (guideDiv2 == null || !ValidationUtil.validateAlphabetAndNumber(guideDiv2)
				|| !ValidationUtil.validateRange(guideDiv2, 0, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30014);
		}
		// By operator precedence this reads: null, OR ((fails alphabet-number OR fails range) AND
		// not empty). So an empty orgCode is accepted, and only a non-empty one must pass both
		// checks.
		if (orgCode == null || (!ValidationUtil.validateAlphabetAndNumber(orgCode)
				|| !ValidationUtil.validateRange(orgCode, 5, 5)) && !"".equals(orgCode)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30015);
		}

		// 測定申請
		final MeasApplyServiceInDto requestDto = new MeasApplyServiceInDto(getInstance().getAppInfo().getEsUserId(), getInstance().getAppInfo().getEnUserId(),
				getInstance().getAppInfo().getAppCode(), unitFlag, measCode, "", "", applyDiv, "",
				"1", postCode, guideDiv1, guideDiv2, orgCode, "2");
		// The request DTO mixes the caller's values with fixed literals ("", "1", "2") that are
		// sent unchanged on every call, together with both user ids and the app code from the
		// session.
		final HttpRequestUtilRsp rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto),
				getInstance().getSession().getBaseUrl() + "/es-pw/v5/int/rest/MeasApplyService-exec", getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MeasApplyServiceOutDto responseDto = jsonMapper.fromJson(MeasApplyServiceOutDto.class, rsp.getBody());
		// Uses the same code mapping as getMeasList: 2021xx to AES60999/AES60001, 2023xx to
		// AES80999/AES80001, and anything else to AES30999.
		switch (responseDto.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202300":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES80999.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES80999.getErrorCode(), EshishoSdkExceptionType.AES80999.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202301":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES80001.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES80001.getErrorCode(), EshishoSdkExceptionType.AES80001.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto.getMessage()+")");
		}

		// Reached only when the single request returned "200000".
		return;
	}

    /**
     * 測定署名申請メソッド
     */
	void applyMeasurementWithSign(Intent intent, String pin, String unitFlag, String measCode, String applyDiv,
			String postCode, String guideDiv1, String guideDiv2, String orgCode) {

		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getEsUserId() == null
				|| getInstance().getAppInfo().getEnUserId() == null || getInstance().getAppInfo().getAppCode() == null) {
			// Needs both user ids from authenticateCard, as applyMeasurement does.
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// パラメータチェック
		if (pin == null || "".equals(pin)) {
			// The PIN is checked before any other field, so a bad PIN is reported even when other
			// fields are also invalid.
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30001);
		} else if (pin.length() != 4) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30003);
		} else if (!pin.matches("[0-9]*")) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30004);
		}
		// unitFlag through guideDiv2 follow the same rules and error types as in applyMeasurement.
		if (unitFlag == null || !ValidationUtil.validateNumber(unitFlag)
				|| !ValidationUtil.validateRange(unitFlag, 1, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30005);
		}
		if (measCode == null || !ValidationUtil.validateAlphabetAndNumber(measCode)
				|| !ValidationUtil.validateRange(measCode, 1, 10)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30008);
		}
		if (applyDiv == null || !ValidationUtil.validateAlphabetAndNumber(applyDiv)
				|| !ValidationUtil.validateRange(applyDiv, 1, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30011);
		}
		if (postCode == null || !ValidationUtil.validateAlphabetAndNumber(postCode)
				|| !ValidationUtil.validateRange(postCode, 0, 7)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30012);
		}
		if (guideDiv1 == null || !ValidationUtil.validateAlphabetAndNumber(guideDiv1)
				|| !ValidationUtil.validateRange(guideDiv1, 0, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30013);
		}
		if (guideDiv2 == null || !ValidationUtil.validateAlphabetAndNumber(guideDiv2)
				|| !ValidationUtil.validateRange(guideDiv2, 0, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30014);
		}
		// Here an empty orgCode is rejected with AWS30015; the empty-value exemption in
		// applyMeasurement does not apply.
		if (orgCode == null || !ValidationUtil.validateAlphabetAndNumber(orgCode)
				|| !ValidationUtil.validateRange(orgCode, 5, 5)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30015);
		}

		// 利用者ステート、ステートパラメータの登録
		final KMPStateParamDto stateParamDto = new KMPStateParamDto(unitFlag, measCode, "手法B入力施策名", orgCode,
				"手法B入力自治体", "3", "1", "", "", "", applyDiv, "", "1", postCode, guideDiv1, guideDiv2, "", "",
				"", "");

		// The state parameters, including fixed Japanese text, are serialized to JSON, turned into
		// bytes and Base64-encoded as the last field. The long literal is opaque and is sent
		// unchanged.
		final FormStateParamServiceInDto requestDto1 = new FormStateParamServiceInDto(unitFlag, measCode, orgCode,
				"rO0ABXNyACxvcmcuc3ByaW5nZnJhbWV3b3JrLnV0aWwuTGlua2VkTXVsdGlWYWx1ZU1hcDTATlwQbMD7AgABTAAJdGFyZ2V0TWFwdAAPTGphdmEvdXRpbC9NYXA7eHBzcgAXamF2YS51dGlsLkxpbmtlZEhhc2hNYXA0wE5cEGzA-wIAAVoAC2FjY2Vzc09yZGVyeHIAEWphdmEudXRpbC5IYXNoTWFwBQfawcMWYNEDAAJGAApsb2FkRmFjdG9ySQAJdGhyZXNob2xkeHA_QAAAAAAADHcIAAAAEAAAAAF0AAhtZWFzVHlwZXNyABRqYXZhLnV0aWwuTGlua2VkTGlzdAwpU11KYIgiAwAAeHB3BAAAAAN0AAEydAABM3QAATR4eAA",
				"03", jsonMapper.encodeBase64(jsonMapper.toJson(stateParamDto).getBytes()));
		// This -init response is read as MNPAccessKeyServiceOutDto because it supplies the random
		// value, access key and nonce that the following steps use.
		HttpRequestUtilRsp rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto1),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/FormStateParamService-init",
                getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MNPAccessKeyServiceOutDto responseDto1 = jsonMapper.fromJson(MNPAccessKeyServiceOutDto.class, rsp.getBody());
		// "202016" maps to AES10004 and "202017" to AES10005. These two cases and the default
		// carry the top-level code and message, since this response's error detail is never read.
		switch (responseDto1.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202016":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10004.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AES10004.getErrorCode(), EshishoSdkExceptionType.AES10004.getErrorMessage()+"("+responseDto1.getMessage()+")");
		case "202017":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10005.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AES10005.getErrorCode(), EshishoSdkExceptionType.AES10005.getErrorMessage()+"("+responseDto1.getMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto1.getMessage()+")");
		}

		// 利用者証明書共通鍵検証
		NfcJpkiUserOutDto nfcJpkiUser = this.cardReader.readJpkiUserData(intent, pin, responseDto1.getRandomNo().getBytes(StandardCharsets.UTF_8));

		// Verification uses the access key and nonce from the -init response, the same way
		// registerMeasTarget uses those from its access-key step.
		final MNPCertVerifyServiceInDto requestDto2 = new MNPCertVerifyServiceInDto(responseDto1.getAccessKey(),
				responseDto1.getNonce(), jsonMapper.encodeBase64(nfcJpkiUser.getCertificate()),
				jsonMapper.encodeBase64(nfcJpkiUser.getIssuerCertificate()),
				jsonMapper.encodeBase64(nfcJpkiUser.getDataToSign()),
				jsonMapper.encodeBase64(nfcJpkiUser.getSignature()));

		rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto2), getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/MNPCertVerifyService-exec",
				getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST", getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MNPCertVerifyServiceOutDto responseDto2 = jsonMapper.fromJson(MNPCertVerifyServiceOutDto.class, rsp.getBody());
		// "200000" continues. "202100" maps to AES60999 and "202101" to AES60001, both using the
		// error detail's code and message; anything else maps to AES30999.
		switch (responseDto2.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto2.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto2.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto2.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto2.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto2.getMessage()+")");
		}

		// 測定署名申請
		final MeasSignApplyServiceInDto requestDto3 = new MeasSignApplyServiceInDto(responseDto1.getAccessKey(),
				getInstance().getAppInfo().getEsUserId(), getInstance().getAppInfo().getEnUserId(), getInstance().getAppInfo().getAppCode(), responseDto1.getNonce());

		// The sign-apply request reuses the access key and nonce from the -init response, together
		// with both user ids and the app code.
		rsp = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto3), getInstance().getSession().getBaseUrl() + "/es-pw/v5/int/rest/MeasSignApplyService-exec",
				getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST", getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MeasSignApplyServiceOutDto responseDto = jsonMapper.fromJson(MeasSignApplyServiceOutDto.class, rsp.getBody());
		// Adds "202005", which maps to AES10006, ahead of the 2021xx and 2023xx cases it shares
		// with applyMeasurement.
		switch (responseDto.getCode()) {
		case "200000":
			saveSessionState(rsp.getCookie(), rsp.getCsrfToken(), "");
			break;
		case "202005":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10006.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES10006.getErrorCode(), EshishoSdkExceptionType.AES10006.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202100":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60999.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60999.getErrorCode(), EshishoSdkExceptionType.AES60999.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202101":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES60001.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES60001.getErrorCode(), EshishoSdkExceptionType.AES60001.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202300":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES80999.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES80999.getErrorCode(), EshishoSdkExceptionType.AES80999.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		case "202301":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES80001.getAgentStatus(), responseDto.getErrorDetail().getErrorCode(),
					EshishoSdkExceptionType.AES80001.getErrorCode(), EshishoSdkExceptionType.AES80001.getErrorMessage()+"("+responseDto.getErrorDetail().getErrorMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto.getMessage()+")");
		}

		// Reached only when all three requests returned "200000".
		return;
	}

    /**
     * 券面基本４情報の取得を行う
     */
	public KenmenJikoKihonYonJoho getFaceBasicInfo(String inputPin, Intent intent,
			String orgCode, String inAppCode, String serviceCode) {

		// LOGIN済かどうか
		if (getInstance() == null || getInstance().getSession() == null || getInstance().getAppInfo() == null
				|| getInstance().getAppInfo().getAppCode() == null) {
			// Requires only login, not the user ids from authenticateCard.
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30001);
		}

		// パラメータチェック
		if (inputPin == null || "".equals(inputPin)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30001);
		} else if (inputPin.length() != 4 ) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30003);
		} else if (!inputPin.matches("[0-9]*")) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30004);
		}
		// The parameters reuse the apply flow's error types: orgCode is checked like unitFlag
		// (AWS30005), inAppCode like measCode (AWS30008), and serviceCode like orgCode (AWS30015).
		if (orgCode == null || !ValidationUtil.validateNumber(orgCode)
				|| !ValidationUtil.validateRange(orgCode, 1, 1)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30005);
		}
		if (inAppCode == null || !ValidationUtil.validateAlphabetAndNumber(inAppCode)
				|| !ValidationUtil.validateRange(inAppCode, 1, 10)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30008);
		}
		if (serviceCode == null || !ValidationUtil.validateAlphabetAndNumber(serviceCode)
				|| !ValidationUtil.validateRange(serviceCode, 5, 5)) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30015);
		}

		// 測定情報照合
		final MatchingMeasInfoServiceInDto requestDto0 = new MatchingMeasInfoServiceInDto(orgCode, inAppCode, serviceCode,
				"rO0ABXNyACxvcmcuc3ByaW5nZnJhbWV3b3JrLnV0aWwuTGlua2VkTXVsdGlWYWx1ZU1hcDTATlwQbMD7AgABTAAJdGFyZ2V0TWFwdAAPTGphdmEvdXRpbC9NYXA7eHBzcgAXamF2YS51dGlsLkxpbmtlZEhhc2hNYXA0wE5cEGzA-wIAAVoAC2FjY2Vzc09yZGVyeHIAEWphdmEudXRpbC5IYXNoTWFwBQfawcMWYNEDAAJGAApsb2FkRmFjdG9ySQAJdGhyZXNob2xkeHA_QAAAAAAADHcIAAAAEAAAAAF0AAhtZWFzVHlwZXNyABRqYXZhLnV0aWwuTGlua2VkTGlzdAwpU11KYIgiAwAAeHB3BAAAAAJ0AAEzdAABNHh4AA");

		// The request carries the three checked values plus a fixed opaque literal that is sent
		// unchanged.
		final HttpRequestUtilRsp rsp0 = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto0),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/MatchingMeasInfoService-exec", getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final MatchingMeasInfoServiceOutDto responseDto0 = jsonMapper.fromJson(MatchingMeasInfoServiceOutDto.class, rsp0.getBody());
		// Maps "202016" and "202017" to AES10004 and AES10005 with the top-level code and message,
		// as in applyMeasurementWithSign.
		switch (responseDto0.getCode()) {
		case "200000":
			saveSessionState(rsp0.getCookie(), rsp0.getCsrfToken(), "");
			break;
		case "202016":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10004.getAgentStatus(), responseDto0.getCode(),
					EshishoSdkExceptionType.AES10004.getErrorCode(), EshishoSdkExceptionType.AES10004.getErrorMessage()+"("+responseDto0.getMessage()+")");
		case "202017":
			throw new EshishoSdkException(EshishoSdkExceptionType.AES10005.getAgentStatus(), responseDto0.getCode(),
					EshishoSdkExceptionType.AES10005.getErrorCode(), EshishoSdkExceptionType.AES10005.getErrorMessage()+"("+responseDto0.getMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto0.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto0.getMessage()+")");
		}

		// APコンポーネント起動のセットアップ
		final KMPMakeSsoParamServiceInDto requestDto01 = new KMPMakeSsoParamServiceInDto();

		// Sent with a no-argument request DTO. Its response supplies the address and the seven
		// values needed to open the external component.
		final HttpRequestUtilRsp rsp01 = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto01),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/KMPMakeSsoParamService-exec", getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final KMPMakeSsoParamServiceOutDto responseDto01 = jsonMapper.fromJson(KMPMakeSsoParamServiceOutDto.class, rsp01.getBody());
		// Any code other than "200000" fails with AES30999, carrying the server's code and, in
		// parentheses, its message.
		if (!"200000".equals(responseDto01.getCode())) {
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto01.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto01.getMessage()+")");
		}

		// The cookie and token are saved before the external component runs, so the later -init
		// request carries the newest values.
		saveSessionState(rsp01.getCookie(), rsp01.getCsrfToken(), "");

		// APコンポーネント起動
		String sfn = responseDto01.getSfn();
		String ric = responseDto01.getRic();
		String ked = responseDto01.getKed();
		String epr = responseDto01.getEpr();
		String itv = responseDto01.getItv();
		String hav = responseDto01.getHav();
		String spm = responseDto01.getSpm();

		// The address and the seven values are passed in this fixed order. All of them are
		// strings, so swapping two would still compile but would pass the wrong value.
		ninshoHandler.openApAgent(responseDto01.getUrl(), sfn, ric, ked, epr, itv, hav, spm);
		// Reads the verified card-face data using the intent and PIN. Its saitoData goes to the
		// server below, and four of its fields form the return value.
		KenmenJikoVerifiedInfo kenmenJikoVerifiedInfo = ninshoHandler.getFaceBasicVerifiedInfo(intent, inputPin);

		// 利用者ステート、ステートパラメータの登録
		final KMPStateParamDto stateParamDto1 = new KMPStateParamDto(orgCode, inAppCode, "券面施策", serviceCode,
				"券面施策自治体", "3", "1", "", "", "", "", "", "1", "", "", "", "", "", "", "");

		// As in applyMeasurementWithSign, the state parameters are serialized to JSON and
		// Base64-encoded, and the card's saitoData is added unchanged.
		final KMPFormFaceBasicInfoServiceInDto requestDto1 = new KMPFormFaceBasicInfoServiceInDto("03",
				jsonMapper.encodeBase64(jsonMapper.toJson(stateParamDto1).getBytes()), kenmenJikoVerifiedInfo.getSaitoData());

		final HttpRequestUtilRsp rsp1 = httpRequestUtil.requestWebService(jsonMapper.toJson(requestDto1),
				getInstance().getSession().getBaseUrl() + "/es-pw/v1/int/rest/KMPFormFaceBasicInfoService-init", getInstance().getSession().getCookie(), getInstance().getSession().getCsrfToken(), "POST",
				getInstance().getAppInfo().getAppCode(), getInstance().isMock());

		final KMPFormFaceBasicInfoServiceOutDto responseDto1 = jsonMapper.fromJson(KMPFormFaceBasicInfoServiceOutDto.class, rsp1.getBody());
		// "202009", "202011", "202012" and "202013" map in that order to AWS30017 through
		// AWS30020, using the top-level code and message. Any other code maps to AES30999.
		switch (responseDto1.getCode()) {
		case "200000":
			saveSessionState(rsp1.getCookie(), rsp1.getCsrfToken(), "");
			break;
		case "202009":
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30017.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AWS30017.getErrorCode(), EshishoSdkExceptionType.AWS30017.getErrorMessage()+"("+responseDto1.getMessage()+")");
		case "202011":
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30018.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AWS30018.getErrorCode(), EshishoSdkExceptionType.AWS30018.getErrorMessage()+"("+responseDto1.getMessage()+")");
		case "202012":
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30019.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AWS30019.getErrorCode(), EshishoSdkExceptionType.AWS30019.getErrorMessage()+"("+responseDto1.getMessage()+")");
		case "202013":
			throw new EshishoSdkException(EshishoSdkExceptionType.AWS30020.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AWS30020.getErrorCode(), EshishoSdkExceptionType.AWS30020.getErrorMessage()+"("+responseDto1.getMessage()+")");
		default:
			throw new EshishoSdkException(EshishoSdkExceptionType.AES30999.getAgentStatus(), responseDto1.getCode(),
					EshishoSdkExceptionType.AES30999.getErrorCode(), EshishoSdkExceptionType.AES30999.getErrorMessage()+"("+responseDto1.getMessage()+")");
		}

		// 券面基本４情報を返却
		KenmenJikoKihonYonJoho kenmenJikoKihonYonJoho = new KenmenJikoKihonYonJoho(
				kenmenJikoVerifiedInfo.getKmShimei(), kenmenJikoVerifiedInfo.getKmJusho(),
				kenmenJikoVerifiedInfo.getKmSeinenYmd(), kenmenJikoVerifiedInfo.getKmSeibetsu());

		// The returned values come from the card read, not from any server response. They are
		// returned only after the server accepted the last request.
		return kenmenJikoKihonYonJoho;

	}

	/**
	 * Only an exact empty string leaves a value unchanged; a null argument is not equal to "" and
	 * so gets stored. Every caller runs after a login check or, in login, after the reset, and
	 * then writes into getInstance().getSession().
	 */
	private void saveSessionState(String cookie, String csrf, String url) {

		if(!"".equals(cookie)) {
			getInstance().getSession().setCookie(cookie);
		}
		if(!"".equals(csrf)) {
			getInstance().getSession().setCsrfToken(csrf);
		}
		// Only login passes a non-empty address. Every other caller passes "", so the base set at
		// login stays for the whole session.
		if(!"".equals(url)) {
			getInstance().getSession().setBaseUrl(url);
		}

	}

}
