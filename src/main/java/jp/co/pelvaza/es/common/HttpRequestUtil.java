/*
 * Sends one JSON request per call over HTTP or HTTPS with HttpURLConnection and returns the merged
 * cookie string, the CSRF token and the body as an HttpRequestUtilRsp. The caller carries the
 * session state: it passes the cookie and token from one response into the next call, and
 * getCookie merges any Set-Cookie values into that string. Any status other than 200, 201 or 202
 * is read as a JSON error body and turned into an EshishoSdkException by errorHandling, and
 * network failures map to their own exception types. Mock mode skips the real service and fetches
 * a canned JSON file from the same host instead.
 */
package jp.co.pelvaza.es.common;

import static jp.co.pelvaza.es.error.EshishoSdkExceptionType.*;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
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
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import jp.co.pelvaza.es.error.EshishoSdkException;
import jp.co.pelvaza.es.error.EshishoSdkExceptionType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTPリクエスト(GETメソッド&POSTメソッド)実行クラス
 */
public class HttpRequestUtil {

    /**
     * メソッド名：checkKankyo
     * メソッドの処理概要：環境チェックおこなう。
     * @param murl 接続先URL
     * @return true:https / false:http
     * @throws EshishoSdkException （プロトコルの指定が正しくない場合）
     */
    private boolean checkKankyo(String murl) {

        if (murl.startsWith("http://")) {
            return false; // HTTP
        } else if (murl.startsWith("https://")) {
            return true; // HTTPS
        }

        // 上記以外の場合エラー
        throw new EshishoSdkException(AES30001);
    }

    /**
     * 開発モード用のモッククラス
     * @param prmJson POSTするJSONパラメータ（GETの場合はnull）
     * @param murl jsonサービスのURl
     * @return JSON文字列
     */
    private HttpRequestUtilRsp doMock(String prmJson, String murl) {
        try {
            // URLを分解してホストまでappUrlを取り出す
            String[] urlParts = murl.split("/");
            String appUrl = urlParts[0] + "//" + urlParts[2];
            // サービス名部分のみ抜き出す
            String[] servicePart = urlParts[urlParts.length - 1].split("\\?");
            // mockurlを作成
            String jsonUrl = appUrl + "/es_apl/mock/" + servicePart[0] + ".json";
            Log.i("モックモード:jsonUrl", jsonUrl);
            // 取得したjsonファイルからJSON文字列を取り出す
            InputStream is = new URL(jsonUrl).openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder buffer = new StringBuilder();
            int val;
            for (; ; ) {
                val = br.read();
                if (val == -1) {
                    break;
                }
                buffer.append((char) val);
            }
            Log.i("モックモード:jsonStr", buffer.toString());
            br.close();
            // requestWebService uses only the body, calling getBody() on this result; the cookie
            // and token arguments are fixed text.
            return new HttpRequestUtilRsp("aaaa", "aaaa", buffer.toString());
        } catch (IOException e) {
            Log.e("モックモード:エラー", Log.getStackTraceString(e));
            // On a read failure the body is empty, so requestWebService fails to parse it as JSON,
            // keeps status 404, and errorHandling throws AES30008.
            return new HttpRequestUtilRsp("aaaa", "aaaa", "");
        }
    }

    /**
     * apierrorコードからエラーをトラップ
     * @param connbody レスポンスボディ
     */
    private void errorHandling(String connbody) {
        // Every path through this method throws: a body that is not JSON, or that lacks the code
        // or message field, gives AES30008; a known code gives its mapped type; any other code
        // gives AES30999.
        String code;
        String message;
        try {
         JSONObject jsonobj = new JSONObject(connbody);
         code =jsonobj.getString("code");
         message =jsonobj.getString("message");
        } catch(JSONException e) {
            throw new EshishoSdkException(AES30008);
        }
        // The cases are literals matching the apierrorcode values in EshishoSdkConstants, for
        // example "403000" (session timeout) becomes AES20001; codes outside this list, such as
        // "202086", go to default.
        switch (code) {
            case "503000" :
                // インフラ・アプリ障害(LBログイン制限)
                throw new EshishoSdkException(AES40002);
            case "503100" :
                // インフラ・アプリ障害(ログイン実行時連続アクセス制限)
                throw new EshishoSdkException(AWS40010);
            case "400000" :
                // バリデーションエラー
                throw new EshishoSdkException(AES30006);
            case "403000" :
                // システム障害(セッションタイムアウト)
                throw new EshishoSdkException(AES20001);
            case "404000" :
                // システム障害(リソースエラー)
                throw new EshishoSdkException(AES30003);
            case "499000" :
                // その他のバリデーションエラー
                throw new EshishoSdkException(AES30007);
            case "500000" :
                // システム障害(サーバ側エラー)
                throw new EshishoSdkException(AES30008);
            case "503001" :
                // 障害対応(ビジー)
                throw new EshishoSdkException(AES40001);
            case "599000" :
                // その他のサーバ側エラー
                throw new EshishoSdkException(AES30009);
            case "513001" :
                // serviceno取得失敗通信
                throw new EshishoSdkException(AWS40011);
            default:
                // Keeps the server's code in the exception and appends the server message in
                // brackets, so code "202086" with message "m" yields AES30999's agent status and
                // error code, code "202086", and message text ending in "(m)".
                throw new EshishoSdkException(
                        EshishoSdkExceptionType.AES30999.getAgentStatus()
                        , code
                        , EshishoSdkExceptionType.AES30999.getErrorCode()
                        , EshishoSdkExceptionType.AES30999.getErrorMessage() + "(" + message + ")");
        }
    }

    /**
     * 既存のCookieとレスポンスのSet-Cookieをマージする
     * @param sesid 既存のCookie文字列
     * @param headerMap レスポンスヘッダ
     * @return マージ後のCookie文字列
     */
    private String getCookie(String sesid, Map<String, List<String>> headerMap) {
        // 既存のCookieをマップに展開する
        ConcurrentHashMap<String, String> sesmap = new ConcurrentHashMap<>();
        // An empty cookie string skips parsing; otherwise each part between ";" must contain "="
        // and is split at the first one, so "A=1; B=x=y" yields A→1 and B→x=y.
        if (!"".equals(sesid)) {
            String[] ses = sesid.split(";");
            for (String sesidp : ses) {
                sesidp = sesidp.trim();
                String[] se = sesidp.split("=", 2);
                sesmap.put(se[0], se[1]);
            }
        }
        // Set-Cookie values override earlier ones of the same name; when the header is absent or
        // empty, the input string is returned unchanged.
        List<String> heads = headerMap.get("Set-Cookie");
        if (heads != null) {
            if (heads.size() > 0) {
                // 例として、JSESSIONID=xxxx;Path=/;HttpOnly;Secure
                for (String jsessionid: heads) {
                    String[] jses = jsessionid.split(";");
                    // Only the name=value before the first ";" is kept, so attributes such as
                    // Path, HttpOnly and Secure are dropped.
                    String[] se = jses[0].split("=", 2);
                    if (sesmap.get(se[0]) == null) {
                        sesmap.put(se[0], se[1]);
                    } else {
                        // Example: existing "JSESSIONID=old; X=1" plus "JSESSIONID=new;Path=/"
                        // gives JSESSIONID=new and X=1.
                        sesmap.replace(se[0], se[1]);
                    }
                }
                // マージしたCookieを次アクセス時にセットする形式に組み立てる
                StringBuilder sescook = new StringBuilder();
                // Pairs are rejoined with "; " in the map's iteration order, which need not match
                // the original order of the cookies.
                for (Map.Entry<String, String> apesesmap: sesmap.entrySet()) {
                    if (!"".equals(sescook.toString())) {
                        sescook.append("; ");
                    }
                    sescook.append(apesesmap.getKey());
                    sescook.append("=");
                    sescook.append(apesesmap.getValue());
                }
                sesid = sescook.toString();
            }
        }
        return sesid;
    }

    /**
     * CSRFトークンの取得
     * @param headerMap レスポンスヘッダ
     * @return CSRFトークン（取得できない場合は空文字）
     */
    private String getCsrfToken(Map<String, List<String>> headerMap) {
        // x-csrf-tokenヘッダが1件の場合のみ値を返す
        String csrftoken = "";
        // The value is used only when exactly one x-csrf-token header exists; none or several give
        // "", and if the caller passes that on, the empty string is sent as X-CSRF-TOKEN on the
        // next call.
        List<String> heads = headerMap.get("x-csrf-token");
        if (heads != null) {
            if (heads.size() == 1) {
                {
                    csrftoken = heads.get(0);
                }
            }
        }
        return csrftoken;
    }

    /**
     * メソッド名:requestWebService
     * メソッドの処理概要:HTTPリクエストを送信する。POST/GETをリクエストに応じて振り分け。
     * @param prmJson ブリッジサービスに渡すJSON文字列（GETなのでnull）
     * @param murl 各種サービスのURL
     * @param ses セッションID
     * @param csrf CSRFトークン
     * @param method リクエストメソッド(GET/POST)
     * @param x_ric X-ricヘッダの値（HTTPSの場合のみ送信）
     * @param isMock モックモードの場合true
     * @return レスポンス（Cookie、CSRFトークン、ボディ）
     * @throws EshishoSdkException （その他エラー）
     */
    public HttpRequestUtilRsp requestWebService(
          String prmJson
        , String murl
        , String ses
        , String csrf
        , String method
        , String x_ric
        , boolean isMock) {

        StringBuilder sb = new StringBuilder();
        URL url;
        try {
            // URL syntax is checked before the mock branch, so even mock mode needs a well-formed
            // URL; a malformed one gives AES30002.
            url = new URL(murl);
        } catch (MalformedURLException e) {
            throw new EshishoSdkException(AES30002);
        }

        try {
            if (isMock) {
                // モック処理
                sb.append(doMock(prmJson, murl).getBody());
                // ステータスコード用のint
                int statusCode = HttpURLConnection.HTTP_NOT_FOUND;
                // レスポンスボディのエラーコード判定
                try {
                    // jsonテキストをエラーコード判定用のファイルより取得
                    JSONObject jsonobj = new JSONObject(sb.toString());
                    // The status is taken from the first three digits of the body's code: "200000"
                    // gives 200 and passes, while "503001" gives 503 and goes to errorHandling as
                    // AES40001; a body without a code keeps 404.
                    statusCode
                            = Integer.parseInt(jsonobj.getString("code").substring(0, 3));
                } catch (JSONException e) {
                    // ステータスコードは404のまま
                }

                if ((statusCode != HttpURLConnection.HTTP_OK)
                        && (statusCode != HttpURLConnection.HTTP_CREATED)
                        && (statusCode != HttpURLConnection.HTTP_ACCEPTED)) {
                    // エラーハンドリング
                    errorHandling(sb.toString());
                    // エラーハンドリングでエラーが検出されなかった場合は不明エラーとする。
                    throw new EshishoSdkException(AES30008);
                }

                // Mock success returns fixed cookie and token text, so a caller that passes them
                // to the next call sends those literals as headers.
                return new HttpRequestUtilRsp("aaaa", "csrfToken", sb.toString());
            } else {

                if (checkKankyo(murl)) {
                    // HTTPSの場合
                    HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                    // Each header is set only when its argument is non-null, and X-ric is sent
                    // only on this HTTPS branch.
                    if (null != ses) {
                        httpsConn.setRequestProperty("Cookie", ses);
                    }
                    if (null != csrf) {
                        httpsConn.setRequestProperty("X-CSRF-TOKEN", csrf);
                    }
                    if (null != x_ric) {
                        httpsConn.setRequestProperty("X-ric", x_ric);
                    }
                    // リクエストメソッドで判定を分ける(GET/POST)
                    httpsConn.setRequestMethod(method);
                    // Redirects are not followed, so a 3xx answer is handled as a failure in the
                    // else branch below.
                    httpsConn.setInstanceFollowRedirects(false);
                    // タイムアウト設定
                    httpsConn.setConnectTimeout(EshishoSdkConstants.apiconstant.CONNECTTIMEOUT);
                    // The same 70,000 ms applies to both connect and read; exceeding either
                    // surfaces as SocketTimeoutException and becomes AWS10002.
                    httpsConn.setReadTimeout(EshishoSdkConstants.apiconstant.CONNECTTIMEOUT);

                    // This is an exact, case-sensitive match on "POST"; for POST, prmJson must be
                    // non-null, while other methods send no body.
                    if (method.equals(EshishoSdkConstants.method.POSTMETHOD)) {

                        httpsConn.setDoOutput(true);
                        httpsConn.setRequestProperty("Content-Type", EshishoSdkConstants.apiconstant.CONTENTTYPE_JSON);
                        // getOutputStream connects, so every request header must already be set
                        // before this line.
                        DataOutputStream os = new DataOutputStream(httpsConn.getOutputStream());
                        // The body is written as UTF-8 bytes, so non-ASCII
                        // characters in prmJson are sent intact.
                        os.write(prmJson.getBytes(StandardCharsets.UTF_8));

                    }

                    // getResponseCode sends the request and waits for the status; only 200, 201
                    // and 202 count as success.
                    if (((httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK)
                            || (httpsConn.getResponseCode() == HttpURLConnection.HTTP_CREATED)
                            || (httpsConn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED))) {

                        // レスポンスヘッダを取得
                        Map<String, List<String>> map = httpsConn.getHeaderFields();

                        // The cookie string and CSRF token are refreshed only on success; an error
                        // response never reaches this merge.
                        ses = getCookie(ses, map);
                        String retcsr = getCsrfToken(map);

                        InputStream errorStream;

                        errorStream = httpsConn.getInputStream();
                        // application/json以外のレスポンスはシステム障害とする
                        if (!httpsConn.getContentType().startsWith(EshishoSdkConstants.apiconstant.CONTENTTYPE_JSON)) {
                            throw new EshishoSdkException(AES30008); // システム障害(サーバ側エラー)
                        }

                        // application/json のレスポンスボディ
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));
                        String line;
                        // readLine strips line breaks, so a multi-line JSON body is joined into
                        // one line, which does not change how valid JSON parses.
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();

                        return new HttpRequestUtilRsp(ses, retcsr, sb.toString());

                    } else {
                        InputStream errorStream;
            
                        // Error responses are read from the error stream and must also be JSON;
                        // their code field drives errorHandling, which throws before the line
                        // after it.
                        errorStream = httpsConn.getErrorStream();
                        // application/json以外のレスポンスはシステム障害とする
                        if (!httpsConn.getContentType().startsWith(EshishoSdkConstants.apiconstant.CONTENTTYPE_JSON)) {
                            throw new EshishoSdkException(AES30008); // システム障害(サーバ側エラー)
                        }

                        // application/json のレスポンスボディ
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        // エラーハンドリング
                        errorHandling(sb.toString());
                        // エラーハンドリングでエラーが検出されなかった場合は不明エラーとする。
                        throw new EshishoSdkException(AES30008);

                    }
                } else {
                    // HTTPの場合
                    HttpURLConnection httpsConn = (HttpURLConnection) url.openConnection();
                    // This branch mirrors the HTTPS branch step for step, except that the X-ric
                    // header is never sent over plain HTTP.
                    if (null != ses) {
                        httpsConn.setRequestProperty("Cookie", ses);
                    }
                    if (null != csrf) {
                        httpsConn.setRequestProperty("X-CSRF-TOKEN", csrf);
                    }
                    // リクエストメソッドで判定を分ける(GET/POST)
                    httpsConn.setRequestMethod(method);
                    httpsConn.setInstanceFollowRedirects(false);
                    // タイムアウト設定
                    httpsConn.setConnectTimeout(EshishoSdkConstants.apiconstant.CONNECTTIMEOUT);
                    httpsConn.setReadTimeout(EshishoSdkConstants.apiconstant.CONNECTTIMEOUT);

                    if (method.equals(EshishoSdkConstants.method.POSTMETHOD)) {

                        httpsConn.setDoOutput(true);
                        httpsConn.setRequestProperty("Content-Type", EshishoSdkConstants.apiconstant.CONTENTTYPE_JSON);
                        DataOutputStream os = new DataOutputStream(httpsConn.getOutputStream());
                        os.write(prmJson.getBytes(StandardCharsets.UTF_8));

                    }

                    if (((httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK)
                            || (httpsConn.getResponseCode() == HttpURLConnection.HTTP_CREATED)
                            || (httpsConn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED))) {

                        // レスポンスヘッダを取得
                        Map<String, List<String>> map = httpsConn.getHeaderFields();

                        // Same cookie merge and token pick-up as the HTTPS success path.
                        ses = getCookie(ses, map);
                        String retcsr = getCsrfToken(map);

                        InputStream errorStream;

                        errorStream = httpsConn.getInputStream();
                        // application/json以外のレスポンスはシステム障害とする
                        if (!httpsConn.getContentType().startsWith(EshishoSdkConstants.apiconstant.CONTENTTYPE_JSON)) {
                            throw new EshishoSdkException(AES30008); // システム障害(サーバ側エラー)
                        }

                        // application/json のレスポンスボディ
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();

                        return new HttpRequestUtilRsp(ses, retcsr, sb.toString());

                    } else {
                        InputStream errorStream;
            
                        errorStream = httpsConn.getErrorStream();
                        // application/json以外のレスポンスはシステム障害とする
                        if (!httpsConn.getContentType().startsWith(EshishoSdkConstants.apiconstant.CONTENTTYPE_JSON)) {
                            throw new EshishoSdkException(AES30008); // システム障害(サーバ側エラー)
                        }

                        // application/json のレスポンスボディ
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream, StandardCharsets.UTF_8));
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();

                        // エラーハンドリング
                        errorHandling(sb.toString());
                        // エラーハンドリングでエラーが検出されなかった場合は不明エラーとする。
                        throw new EshishoSdkException(AES30008);

                    }
                }
            }
        } catch (SocketTimeoutException e) { // インフラ・アプリ
            // タイムアウト
            throw new EshishoSdkException(AWS10002);
        } catch (UnknownHostException
                | ConnectException
                | NoRouteToHostException e) { // インフラ・アプリ
            // DNS引けない、コネクションエラー
            // ホストへのルートがない
            throw new EshishoSdkException(AWS10001);
        } catch (IOException e) {
            // Catch order matters: SocketTimeoutException and the connection errors above are
            // IOException subclasses, so they must be caught first; any other I/O failure, such as
            // a broken read, becomes AES30004.
            throw new EshishoSdkException(AES30004);
        }
    }
}
