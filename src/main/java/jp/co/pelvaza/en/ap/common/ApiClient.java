/*
 * Sends form requests to a server under a base URL, carrying the session cookie and CSRF token
 * copied from a ClientInfo, and turns the text replies into DTOs. Each queryENBW method appends a
 * fixed "/en-uw/v1/..." path to the base URL, posts the body through sendRequest, and hands the
 * reply to ConvertLogic.parse with the matching DTO class. executeRequest does the network work:
 * it picks HTTP or HTTPS by the URL's scheme, follows one 301, 302 or 303 redirect by hand as a
 * GET, and reads the body as UTF-8. It returns the body only when the content type is exactly JSON
 * with UTF-8 or the body holds the ok marker; otherwise it throws an ENinshoAgentApException whose
 * type checkErrorResponse picks from marker strings.
 */
package jp.co.pelvaza.en.ap.common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import jp.co.pelvaza.en.ap.common.dto.ENBW000101010WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW010101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW010101041WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW020101030WebOutDto;
import jp.co.pelvaza.en.ap.common.dto.ENBW020101040WebOutDto;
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
import jp.co.pelvaza.en.ap.error.ENinshoAgentApException;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApExceptionType;
import jp.co.pelvaza.en.ap.logic.ConvertLogic;
import jp.co.pelvaza.en.ap.model.ClientInfo;

public class ApiClient {

	// クライアント情報
	private ClientInfo clientInfo = new ClientInfo();

	/**
	 * コンストラクタ
	 *
	 * @param clientInfo
	 */
	public ApiClient(ClientInfo clientInfo) {
		// The three values are copied into this client's own ClientInfo, so later changes to the
		// caller's object do not reach requests made here; the argument must not be null.
		this.clientInfo.setCookie(clientInfo.getCookie());
		this.clientInfo.setCsrfToken(clientInfo.getCsrfToken());
		this.clientInfo.setBaseUrl(clientInfo.getBaseUrl());
	}

	/**
	 * セキュアな通信かどうか判定
	 *
	 * @param strUrl URL
	 * @return boolean true:セキュア通信/false:非セキュア通信
	 */
	private boolean isSecureUrl(String strUrl) {

		if (strUrl.startsWith("http://")) {
			return false;
		} else if (strUrl.startsWith("https://")) {
			return true;
		} else {
			// URLスキーム未サポート
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
		}
	}
	
	/**
	 * エラーメッセージ判定
	 *
	 * @param responce レスポンス
	 */
	private void checkErrorResponse(String responce) {
		// Every pattern is a plain literal with no regex metacharacters, so find() here is a
		// substring search anywhere in the body.
		Pattern patternFile = Pattern.compile("syserr111111111111");
		Pattern patternRequest = Pattern.compile("syserr222222222222");
		Pattern patternException = Pattern.compile("syserr333333333333");
		Pattern patternSession = Pattern.compile("syserr444444444444");
		Pattern patternNotMatch = Pattern.compile("syserr555555555555");
		Pattern patternCSRF = Pattern.compile("syserr666666666666");
		Pattern patternError = Pattern.compile("syserr777777777777");
		Pattern patternComError = Pattern.compile("syserr888888888888");
		
		// The markers are tested in a fixed order and the first hit decides; a body holding both
		// the patternSession and patternException markers yields AE020001. When no marker is found
		// the method returns normally and the caller throws AE030008.
		if (patternException.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE020001);
		} else if (patternNotMatch.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
		} else if (patternFile.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE040002);
		} else if (patternRequest.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030006);
		} else if (patternCSRF.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE040001);
		} else if (patternSession.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030007);
		} else if (patternError.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030009);
		} else if (patternComError.matcher(responce).find()) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW040010);
		}
	}

	/**
	 * リクエストの送信。
	 *
	 * @param reqBody
	 * @param strUrl
	 * @return String レスポンス
	 */
	public String post(String reqBody, String strUrl) {

		// The only public path that sends no cookie; the reply still goes through the same
		// content-type and marker checks.
		return this.sendRequest(reqBody, strUrl, null);
	}

	//データ出力
	public ENBW020101040WebOutDto queryENBW020101040() {

		// The body is built here from the stored CSRF token alone, appended as is with no URL
		// encoding; the other query methods send the caller's body unchanged.
		String reqBody = "_csrf=" + clientInfo.getCsrfToken();

		String baseUrl = clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW020101040";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		// A reply that passed executeRequest's checks is turned into the DTO named by the class
		// argument.
		return new ConvertLogic().<ENBW020101040WebOutDto>parse(ENBW020101040WebOutDto.class, response);

	}

	//データ出力
	public ENBW010101030WebOutDto queryENBW010101030(String reqBody) {

		// Same pattern for each query method: base URL plus a fixed path, POST with the session
		// cookie, then parse. A server error marker or a rejected reply throws from sendRequest
		// before parsing is reached.
		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW010101030";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW010101030WebOutDto>parse(ENBW010101030WebOutDto.class, response);

	}

	//データ出力
	public ENBW010101041WebOutDto queryENBW010101041(String reqBody) {

		String baseUrl = clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW010101041";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW010101041WebOutDto>parse(ENBW010101041WebOutDto.class, response);

	}

	//データ出力
	public ENBW020101030WebOutDto queryENBW020101030(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW020101030";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW020101030WebOutDto>parse(ENBW020101030WebOutDto.class, response);

	}

	//データ出力
	public ENBW030101030WebOutDto queryENBW030101030(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW030101030";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW030101030WebOutDto>parse(ENBW030101030WebOutDto.class, response);

	}

	//データ出力
	public ENBW030101060WebOutDto queryENBW030101060(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW030101060";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW030101060WebOutDto>parse(ENBW030101060WebOutDto.class, response);

	}

	//データ出力
	public ENBW030101070WebOutDto queryENBW030101070(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW030101070";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW030101070WebOutDto>parse(ENBW030101070WebOutDto.class, response);

	}

	//データ出力
	public ENBW050101010WebOutDto queryENBW050101010(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW050101010";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW050101010WebOutDto>parse(ENBW050101010WebOutDto.class, response);

	}

	//データ出力
	public ENBW050101011WebOutDto queryENBW050101011(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW050101011";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW050101011WebOutDto>parse(ENBW050101011WebOutDto.class, response);

	}

	//データ出力
	public ENBW050101020WebOutDto queryENBW050101020(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW050101020";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW050101020WebOutDto>parse(ENBW050101020WebOutDto.class, response);

	}

	//データ出力
	public ENBW050101030WebOutDto queryENBW050101030(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW050101030";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW050101030WebOutDto>parse(ENBW050101030WebOutDto.class, response);

	}

	//データ出力
	public ENBW050101040WebOutDto queryENBW050101040(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW050101040";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW050101040WebOutDto>parse(ENBW050101040WebOutDto.class, response);

	}

	//データ出力
	public ENBW060101020WebOutDto queryENBW060101020(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW060101020";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW060101020WebOutDto>parse(ENBW060101020WebOutDto.class, response);

	}

	//データ出力
	public ENBW060101030WebOutDto queryENBW060101030(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW060101030";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW060101030WebOutDto>parse(ENBW060101030WebOutDto.class, response);

	}

	//データ出力
	public ENBW060101050WebOutDto queryENBW060101050(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW060101050";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW060101050WebOutDto>parse(ENBW060101050WebOutDto.class, response);

	}

	//データ出力
	public ENBW060101060WebOutDto queryENBW060101060(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW060101060";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW060101060WebOutDto>parse(ENBW060101060WebOutDto.class, response);

	}

	//データ出力
	public ENBW060101070WebOutDto queryENBW060101070(String reqBody) {

		String baseUrl = this.clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW060101070";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW060101070WebOutDto>parse(ENBW060101070WebOutDto.class, response);

	}

	//データ出力
	public ENBW000101010WebOutDto queryENBW000101010(String reqBody) {

		String baseUrl = clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW000101010";
		
		String response = this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

		return new ConvertLogic().<ENBW000101010WebOutDto>parse(ENBW000101010WebOutDto.class, response);

	}

	// CAEセット
	public void notifyCae(String cae) {

		// The reply is discarded, but executeRequest still checks it, so an error marker or an
		// unexpected reply throws from here.
		String reqBody = "_csrf=" + clientInfo.getCsrfToken() + "&cae=" + cae;

		String baseUrl = clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW000101030";

		this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

	}
	
	// 画面遷移
	public String queryENBW000101041() {

		// A null body is harmless for GET, because executeRequest writes a body only when the
		// method is "POST".
		String reqBody = null;

		String baseUrl = clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW000101041";
		
		// The raw text is returned without parsing, yet it must still be JSON with UTF-8 or
		// contain the ok marker to come back at all.
		String response = this.executeRequest(reqBody, baseUrl + suffix, clientInfo.getCookie(), "GET");

		return response;

	}

	// CAEクリア
	public void cancelCae() {

		// Uses a fixed cae value and a different path from notifyCae; only the CSRF token comes
		// from the client state.
		String reqBody = "_csrf=" + clientInfo.getCsrfToken() + "&cae=ENBA99999999999999";

		String baseUrl = clientInfo.getBaseUrl();
		String suffix = "/en-uw/v1/ENBW000101020";

		this.sendRequest(reqBody, baseUrl + suffix, clientInfo.getCookie());

	}

	/**
	 * リクエストの送信。
	 *
	 * @param reqBody
	 * @param strUrl
	 * @param cookie
	 * @return String レスポンス
	 */
	private String sendRequest(String reqBody, String strUrl, String cookie) {

		// All POSTs funnel through here so that connection setup, redirect handling and reply
		// checks live in executeRequest alone.
		return this.executeRequest(reqBody, strUrl, cookie, "POST");
	}

	/**
	 * リクエストの送信
	 *
	 * @param reqBody 送信文字列
	 * @param strUrl URL
	 * @param cookie Cookie値
	 * @param method リクエストメソッド
	 * @return String レスポンス
	 */
	private String executeRequest(String reqBody, String strUrl, String cookie, String method) {

		HttpURLConnection httpConn = null; // 通信用（非SSL）
		HttpsURLConnection httpsConn = null; // 通信用（SSL）
		// responseCode starts at 200, and both connection branches overwrite it before it is
		// tested.
		int HTTP_OK = 200;
		int responseCode = HTTP_OK; // レスポンスコード
		InputStream in = null; // inputStream
		String contentType = null; // content-type

		// ------------------------
		// URLインスタンスの生成
		// ------------------------
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			// URL形式不正
			// 入力された文字列がURLとみなすことが出来ない
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030002);
		}

		// ------------------------
		// HttpsURLConnection or HttpURLConnectionかを判定
		// ------------------------
		try {
			// Only one of httpsConn and httpConn is opened, and the later steps choose between
			// them by testing the same strUrl again.
			if (this.isSecureUrl(strUrl)) {

				/** Https */
				// HttpsURLConnectionを生成
				httpsConn = (HttpsURLConnection) url.openConnection();
				// Cookie送信
				if (cookie != null) {
					// cookie is null only for post(); every other caller passes the stored session
					// cookie.
					httpsConn.setRequestProperty("Cookie", cookie);
				}
				// GETかPOSTかのリクエストメソッドをセット
				httpsConn.setRequestMethod(method);

				// リダイレクトの自動実行を禁止
				httpsConn.setInstanceFollowRedirects(false);

				// タイムアウトを設定
				httpsConn.setConnectTimeout(70 * 1000);
				// Connect and read timeouts are 70 * 1000 = 70000 ms each, so a silent server
				// surfaces as SocketTimeoutException and then AW010002.
				httpsConn.setReadTimeout(70 * 1000);

				// ------------------------
				// リクエスト送信
				// ------------------------
				if (method.equals("POST")) {
					// 入出力をOK
					httpsConn.setDoOutput(true);

					// サーバにリクエスト送信
					DataOutputStream out = null; // outputStream
					// Getting the output stream opens the connection. writeBytes keeps only the
					// low eight bits of each char, so the body must be plain ASCII, such as
					// URL-encoded form data.
					out = new DataOutputStream(httpsConn.getOutputStream());

					// リクエストデータをセットしてリクエスト送信
					out.writeBytes(reqBody);
				}
				// ------------------------
				// レスポンスコードの取得
				// ------------------------
				responseCode = httpsConn.getResponseCode();
			} else {

				/** http */
				// HttpURLConnectionを生成
				httpConn = (HttpURLConnection) url.openConnection();
				// Cookie送信
				if (cookie != null) {
					httpConn.setRequestProperty("Cookie", cookie);
				}
				// GETかPOSTかのリクエストメソッドをセット
				httpConn.setRequestMethod(method);

				// リダイレクトの自動実行を禁止
				httpConn.setInstanceFollowRedirects(false);

				// タイムアウトを設定
				httpConn.setConnectTimeout(70 * 1000);
				httpConn.setReadTimeout(70 * 1000);

				// ------------------------
				// リクエスト送信
				// ------------------------
				if (method.equals("POST")) {
					// 入出力をOK
					httpConn.setDoOutput(true);

					// サーバにリクエスト送信
					DataOutputStream out = null; // outputStream
					// As in the HTTPS branch, the body is written before getResponseCode, which
					// sends the request and waits for the status line.
					out = new DataOutputStream(httpConn.getOutputStream());

					// リクエストデータをセットしてリクエスト送信
					out.writeBytes(reqBody);
				}
				// ------------------------
				// レスポンスコードの取得
				// ------------------------
				responseCode = httpConn.getResponseCode();
			}
		} catch (SocketTimeoutException ex) {
			// サーバからの応答無し
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010002);
		} catch (UnknownHostException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (ConnectException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (NoRouteToHostException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (FileNotFoundException ex) {
			// レスポンスコードが200以外の場合
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
		} catch (IOException ex) {
			// The narrower catches above must stay before this one, since each is an IOException
			// subclass; anything else from I/O maps to AE030004.
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030004);
		}

		// ------------------------
		// レスポンスコードが200以外の場合
		// ------------------------
		if (responseCode != HTTP_OK) {

			// リダイレクトの場合は再度リクエスト（GET）を投げる
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				// Only 302, 301 and 303 are followed, and only once; a 307, 308 or a second
				// redirect falls through to reading the body of that response.
				try {
					if (this.isSecureUrl(strUrl)) {
						// レスポンスヘッダ行の<Set-Cookie>のヘッダを取得
						Map<String, List<String>> headers = httpsConn.getHeaderFields();
						// The follow-up request sends only cookies set by the redirect reply, not
						// the original session cookie. Values are joined with ";" after each, and
						// the last one is dropped: ["a=1; Path=/", "b=2"] becomes "a=1;
						// Path=/;b=2".
						List<String> headerValues = (List<String>) headers.get("Set-Cookie");
						StringBuilder setCookieValue = new StringBuilder();
						if (headerValues != null) {
							for (String headerValue : headerValues) {
								setCookieValue.append(headerValue).append(";");
							}
							if (setCookieValue.length() > 0) {
								// 最後の;は不要
								setCookieValue.deleteCharAt(setCookieValue.length() - 1);
							}
						}

						// レスポンスヘッダ行の<Location>ヘッダからURL文字列を取得
						String strRedirectUrl = httpsConn.getHeaderField("Location");
						// A missing Location header makes the URL constructor throw
						// MalformedURLException; that is an IOException and maps to AE030004.
						url = new URL(url, strRedirectUrl);
						// The target must stay HTTPS; this also ensures the cast on the next
						// openConnection succeeds, since a plain http URL would not yield an
						// HttpsURLConnection.
						if (!"https".equalsIgnoreCase(url.getProtocol())) {
							// URLスキーム未サポート
							throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030001);
						}

						// URLインスタンスの生成
						httpsConn = (HttpsURLConnection) url.openConnection();
						// Cookie送信
						httpsConn.setRequestProperty("Cookie", setCookieValue.toString());
						// GETかPOSTかのリクエストメソッドをセット
						httpsConn.setRequestMethod("GET");
						httpsConn.setInstanceFollowRedirects(false);// リダイレクトの自動実行を禁止
						// タイムアウトを設定
						httpsConn.setConnectTimeout(70 * 1000);
						httpsConn.setReadTimeout(70 * 1000);
						// ------------------------
						// リクエスト送信
						// ------------------------
						// レスポンスコードの取得
						responseCode = httpsConn.getResponseCode();
					} else {
						// レスポンスヘッダ行の<Set-Cookie>のヘッダを取得
						Map<String, List<String>> headers = httpConn.getHeaderFields();
						List<String> headerValues = (List<String>) headers.get("Set-Cookie");
						StringBuilder setCookieValue = new StringBuilder();
						if (headerValues != null) {
							for (String headerValue : headerValues) {
								setCookieValue.append(headerValue).append(";");
							}
							if (setCookieValue.length() > 0) {
								// 最後の;は不要
								setCookieValue.deleteCharAt(setCookieValue.length() - 1);
							}
						}

						// レスポンスヘッダ行の<Location>ヘッダからURL文字列を取得
						String strRedirectUrl = httpConn.getHeaderField("Location");
						url = new URL(url, strRedirectUrl);

						// URLインスタンスの生成
						httpConn = (HttpURLConnection) url.openConnection();
						// Cookie送信
						httpConn.setRequestProperty("Cookie", setCookieValue.toString());
						// GETかPOSTかのリクエストメソッドをセット
						httpConn.setRequestMethod("GET");
						httpConn.setInstanceFollowRedirects(false);// リダイレクトの自動実行を禁止
						// タイムアウトを設定
						httpConn.setConnectTimeout(70 * 1000);
						httpConn.setReadTimeout(70 * 1000);
						// ------------------------
						// リクエスト送信
						// ------------------------
						// レスポンスコードの取得
						responseCode = httpConn.getResponseCode();
					}
				} catch (SocketTimeoutException ex) {
					// サーバからの応答無し
					throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010002);
				} catch (UnknownHostException ex) {
					// サーバ接続不備
					throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
				} catch (ConnectException ex) {
					// サーバ接続不備
					throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
				} catch (NoRouteToHostException ex) {
					// サーバ接続不備
					throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
				} catch (FileNotFoundException ex) {
					// レスポンスコードが200以外の場合
					if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
						// AE030003 is chosen only when the recorded status is exactly 404; any
						// other status reaching this handler maps to AE030008.
						throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030003);
					} else {
						throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
					}
				} catch (IOException ex) {
					throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030004);
				}
			}
		}

		try {
			// Testing the original strUrl again picks whichever connection variable was set, which
			// after a redirect holds the follow-up connection.
			if (this.isSecureUrl(strUrl)) {
				in = httpsConn.getInputStream();
				contentType = httpsConn.getContentType();
			} else {
				in = httpConn.getInputStream();
				contentType = httpConn.getContentType();
			}
		} catch (SocketTimeoutException ex) {
			// サーバからの応答無し
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010002);
		} catch (UnknownHostException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (ConnectException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (NoRouteToHostException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (FileNotFoundException ex) {
			// レスポンスコードが200以外の場合
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				// For a 404 or 410 reply getInputStream throws FileNotFoundException, and
				// responseCode is 404 in the first case, giving AE030003. A 500 reply throws a
				// plain IOException instead and maps to AE030004.
				throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030003);
			} else {
				throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
			}
		} catch (IOException ex) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030004);
		}

		// readLine drops line breaks, so lines are joined with nothing between them:
		// "{\n\"a\":1\n}" becomes "{\"a\":1}". The marker searches below run on this joined text.
		StringBuilder strBuilder = new StringBuilder();

		try {
			// レスポンスから文字列を全て取得
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String sLine;
			while ((sLine = br.readLine()) != null) {
				strBuilder.append(sLine);
			}

			// The reader is closed only after the whole body has been read without error.
			br.close();
		} catch (SocketTimeoutException ex) {
			// サーバからの応答無し
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010002);
		} catch (UnknownHostException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (ConnectException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (NoRouteToHostException ex) {
			// サーバ接続不備
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW010001);
		} catch (FileNotFoundException ex) {
			// レスポンスコードが200以外の場合
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030003);
			} else {
				throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
			}
		} catch (IOException ex) {
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030004);
		}

		Pattern patternOk = Pattern.compile("stsok000000000000");

		// The test is exact and case-sensitive: "application/json; charset=UTF-8" with a space, or
		// "application/json" alone, fails it, and such a body is then accepted only if it contains
		// the ok marker.
		if ("application/json;charset=UTF-8".equals(contentType)) {
			return strBuilder.toString();
		} else if (patternOk.matcher(strBuilder.toString()).find()) {
			return strBuilder.toString();
		} else {
			// checkErrorResponse throws when it finds a known error marker; if it returns, the
			// next line throws AE030008 for a reply that matched nothing.
			this.checkErrorResponse(strBuilder.toString());
			throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE030008);
		}
	}
}
