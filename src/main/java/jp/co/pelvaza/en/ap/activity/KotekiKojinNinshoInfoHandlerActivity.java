/*
 * Runs a signing exchange with the external app named by mpaPackage and launchActivityClass for a
 * calling activity, and hands the outcome back through setResult. onCreate reads the caller's
 * extras and, by activityMode, launches that app with request code 1 ("03": sign caller-given
 * data), 2 ("02": sign user data and register it) or 3 ("01": fetch four user attributes first).
 * onActivityResult handles each request code; in mode "01" the request 3 result builds a JSON
 * payload into signData and launches request 1, whose result registers signature and certificate
 * with the handler. signData and basicInfoValues are the state carried between those two stages
 * and across recreation. Failures caught here finish with RESULT_CANCELED and an "ErrorCode" or
 * "mynapoErrorCode" extra.
 */
package jp.co.pelvaza.en.ap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.pelvaza.en.ap.KotekiKojinNinshoInfoHandler;
import jp.co.pelvaza.en.ap.asn1.certificate.CertificateParser;
import jp.co.pelvaza.en.ap.card.logic.entity.BasicDataDto;
import jp.co.pelvaza.en.ap.card.logic.entity.DataToSignAdd;
import jp.co.pelvaza.en.ap.error.ENinshoActivityExceptionType;
import jp.co.pelvaza.en.ap.model.KihonYonJoho;

public class KotekiKojinNinshoInfoHandlerActivity extends Activity {
	/** 公的個人ハンドラ */
	KotekiKojinNinshoInfoHandler handler;
	/** デコーダ */
	private CertificateParser encoder = new CertificateParser();
	/** マイナポータルアプリのパッケージ名 */
	private String mpaPackage = "jp.go.cas.mpa";
	/** マイナポータルアプリのLaunchActivityクラス名 */
	private String launchActivityClass = "jp.go.cas.mpa.presentation.view.login.LaunchActivity";
	/** 基本4情報 */
	KihonYonJoho basicInfo;
	/** 署名データ */
	byte[] signData;
	/** 基本4情報の値(氏名、住所、性別、生年月日) */
	private String[] basicInfoValues;
	/** ユーザ情報データのhash値 */
	byte[] dataHash;

	/** 署名対象の証明書データ */
	private byte[] dataToSignCert = {};
	/** 署名対象のユーザ情報データ */
	private byte[] dataToSignUser = {};
	/** 署名対象データ */
	private byte[] dataToSign = {};
	/** 署名対象データのタイプ */
	private String dataToSignType = "";
	/** 処理モード */
	private String activityMode = "";

	/**
	 * onCreateメソッド
	 * @param savedInstanceState インスタンス保存オブジェクト
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh handler is taken on every creation, recreation included; only the request 1
		// result in mode "01" and the request 2 result use it.
		this.handler = KotekiKojinNinshoInfoHandler
				.newInstance();

		// 引数を取得する。
		Intent intent = getIntent();
		// getByteArrayExtra returns null for an absent extra, replacing the empty-array defaults;
		// each mode reads its own fields: "01" uses dataToSignCert and dataToSignType, "02"
		// dataToSignUser, "03" dataToSign.
		this.dataToSignCert = intent.getByteArrayExtra("dataToSignCert");
		this.dataToSignUser = intent.getByteArrayExtra("dataToSignUser");
		this.dataToSign = intent.getByteArrayExtra("dataToSign");
		this.dataToSignType = intent.getStringExtra("dataToSignType");

		// 処理モードを取得する。
		this.activityMode = intent.getStringExtra("activityMode");

		// 再生成時はマイナポータルアプリを再起動せず、保持していたデータを復元して結果を待つ。
		if (savedInstanceState != null) {
			// Only what the request 3 result produced is restored; the caller's extras are read
			// again above from getIntent, so they need no saving.
			this.signData = savedInstanceState.getByteArray("signData");
			this.basicInfoValues = savedInstanceState.getStringArray("basicInfoValues");
			if (this.basicInfoValues != null) {
				// Rebuilds basicInfo in the saved order name, address, sex, birthday, with " " for
				// the last two arguments as the request 3 handler does, so a later request 1
				// result in mode "01" still finds it.
				basicInfo = new KihonYonJoho(basicInfoValues[0], basicInfoValues[1],
						basicInfoValues[2], basicInfoValues[3], " ", " ");
			}
			// Returning here keeps the external app from being launched a second time while its
			// result is still pending for this recreated instance.
			return;
		}

		switch (this.activityMode) {
		// First step of mode "01": asks for mode "04" under request code 3, whose result supplies
		// the attributes that go into signData.
		case "01":
			try {
				Intent mpaIntent = new Intent(Intent.ACTION_VIEW);
				mpaIntent.setClassName(mpaPackage, launchActivityClass);
				mpaIntent.putExtra("mode","04");
				mpaIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mpaIntent.putExtra("apsequence", "01");
				String mynapoVersion = "62"; // MyNaPoアプリの最低動作バージョン
				mpaIntent.putExtra("availableVersion", mynapoVersion);
				mpaIntent.putExtra("spJpki", "1");
				this.startActivityForResult(mpaIntent, 3);
			} catch (android.content.ActivityNotFoundException e) {
				// ActivityNotFoundException and SecurityException are RuntimeExceptions, so they
				// must precede the general catch to get their own error codes; each code is put on
				// the caller's own Intent and returned with RESULT_CANCELED.
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			} catch (SecurityException e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			} catch (Exception e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			break;
		case "03":
			try {
				// Unlike modes "01" and "02", which send a SHA-256 DigestInfo, this mode passes
				// dataToSign as plain Base64 under "hash", with no hashing here; the request 1
				// result returns signature and certificate.
				String encDataToSign = Base64.encodeToString(
						 this.dataToSign,
						Base64.DEFAULT);
				//署名
				Intent mpaIntent = new Intent(Intent.ACTION_VIEW);
				mpaIntent.setClassName(mpaPackage, launchActivityClass);
				mpaIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mpaIntent.putExtra("mode","02");
				mpaIntent.putExtra("apsequence", "01");
				mpaIntent.putExtra("hash", encDataToSign);
				String mynapoVersion = "62"; // MyNaPoアプリの最低動作バージョン
				mpaIntent.putExtra("availableVersion", mynapoVersion);
				mpaIntent.putExtra("spJpki", "1");
				this.startActivityForResult(mpaIntent, 1);
			} catch (android.content.ActivityNotFoundException e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			} catch (SecurityException e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			} catch (Exception e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			break;
		case "02":
			try {
				// dataToSignUser becomes a String in the platform default charset and goes through
				// CertificateParser.base64Encode; the DigestInfo of those bytes is sent, and the
				// request 2 result rebuilds the same bytes as dataHash.
				byte[] encodedDataToSignUser = CertificateParser.base64Encode(new String(this
						.dataToSignUser));
				//署名
				Intent mpaIntent = new Intent(Intent.ACTION_VIEW);
				mpaIntent.setClassName(mpaPackage, launchActivityClass);
				mpaIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mpaIntent.putExtra("mode","07");
				mpaIntent.putExtra("apsequence", "00");
				mpaIntent.putExtra("hash",
						toDigestInfoBase64(encodedDataToSignUser));
				String mynapoVersion = "62"; // MyNaPoアプリの最低動作バージョン
				mpaIntent.putExtra("availableVersion", mynapoVersion);
				mpaIntent.putExtra("spJpki", "1");
				this.startActivityForResult(mpaIntent, 2);
			} catch (android.content.ActivityNotFoundException e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			} catch (SecurityException e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			} catch (Exception e) {
				intent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			break;
		}
	}

	/**
	 * onSaveInstanceStateメソッド。再生成に備えて状態を保存する。
	 * @param outState 保存先
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Either value may be null, for example in modes "02" and "03" or before request 3
		// returns; the null check in onCreate then skips rebuilding basicInfo.
		outState.putByteArray("signData", signData);
		outState.putStringArray("basicInfoValues", basicInfoValues);
	}

	/**
	 * onActivityResultメソッド。startActivityForResultでの結果を受ける。
	 * @param requestCode int型。リクエストコード。
	 * @param resultCode int型。リザルトコード。
	 * @param data インテント
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		ActivityResultData resultData = new ActivityResultData(resultCode, data);
		// Request code 1 serves both mode "03" and the second stage of mode "01"; activityMode,
		// read again from the intent, picks the branch.
		if (requestCode == 1){
			if ((resultData.getResultCode() == Activity.RESULT_OK)&&(resultData.getIntent() != null)){
				// 正常終了時の処理
				Intent getDataIntent = resultData.getIntent();
				try{
					// The "resultCode" extra is the external app's own status: 0 is success, and
					// an absent extra defaults to -1, which is returned as mynapoErrorCode -1.
					int mynapoLinkErrorCode =  getDataIntent.getIntExtra("resultCode",-1);
						if(mynapoLinkErrorCode ==0) {
							// MyNaPoアプリからの戻りをチェック
							switch (this.activityMode) {
							case "03":
								// 署名と証明書を取り出す
								String b64Signature = getDataIntent.getStringArrayListExtra("signature").get(0);
								byte[] b64SignatureDec = Base64.decode(b64Signature,
										Base64.DEFAULT);
								String b64certificate = getDataIntent
										.getStringExtra("certificate");
								byte[] b64certificateDec = Base64.decode(
										b64certificate, Base64.DEFAULT);
								// Replaces the Base64 string extras with decoded byte arrays under
								// the same keys, so the caller reads "signature" and "certificate"
								// as bytes while the other returned extras pass through.
								getDataIntent.putExtra("signature", b64SignatureDec);
								getDataIntent.putExtra("certificate", b64certificateDec);
								setResult(RESULT_OK, getDataIntent);
								finish();
								break;
							// This is the second stage of mode "01". basicInfo and signData were
							// set by the request 3 result, or restored after recreation.
							case "01":
								// 署名書登録
								byte[] signature = Base64.decode(
										getDataIntent.getStringArrayListExtra("signature").get(0),
										Base64.DEFAULT);
								// Prefixes "00" to the returned type, so a returned "1" is
								// registered as "001".
								String digitalCertificateType = "00" + getDataIntent.getStringExtra("digitalCertificateType");
								// signData is the exact UTF-8 JSON whose DigestInfo was signed in
								// the request 3 step, so the registered data matches the
								// signature.
								handler
										.setShomeishoData(
												basicInfo,
												signature,
												Base64.decode(getDataIntent
																.getStringExtra("certificate"),
														Base64.DEFAULT),
												digitalCertificateType,signData);
								// 処理状態を"00"に更新
								handler.updateShoriStatus("00");
								setResult(RESULT_OK, getDataIntent);
								finish();
								break;
							}
						}else{
							//エラー取得
							getDataIntent.putExtra("mynapoErrorCode", mynapoLinkErrorCode);
							setResult(RESULT_CANCELED, getDataIntent);
							finish();
						}
				} catch (Exception e) {
					getDataIntent.putExtra("ErrorCode",
							ENinshoActivityExceptionType.MYNAPO_INTENTERROR
									.getErrorCode());
					setResult(RESULT_CANCELED, getDataIntent);
					finish();
				}
			}else{
				// A cancelled or empty result carries no external data, so a new Intent holds only
				// the error code.
				Intent getDataIntent = new Intent();
				getDataIntent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, getDataIntent);
				finish();
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			if ((resultData.getResultCode() == Activity.RESULT_OK)&&(resultData.getIntent() != null)){
				// 正常終了時の処理
				Intent getDataIntent = resultData.getIntent();
				try{
					int mynapoLinkErrorCode =  getDataIntent.getIntExtra("resultCode",-1);
					if(mynapoLinkErrorCode ==0) {
						// MyNaPoアプリからの戻りをチェック
						byte[] signature = Base64.decode(
								getDataIntent.getStringArrayListExtra("signature").get(0),
								Base64.DEFAULT);
						// Rebuilds the bytes whose DigestInfo was sent from onCreate;
						// dataToSignUser is read again from the intent on recreation, so this
						// needs no saved state, and it is registered with null in place of user
						// attributes.
						dataHash = CertificateParser.base64Encode(new String(
								this.dataToSignUser));
						String digitalCertificateType = "00" + getDataIntent.getStringExtra("digitalCertificateType");
						// 署名書登録
						handler
								.setShomeishoData(
										null,
										signature,
										Base64.decode(getDataIntent
														.getStringExtra("certificate"),
												Base64.DEFAULT),
										digitalCertificateType,dataHash);
						handler.updateShoriStatus("00");
						setResult(RESULT_OK, getDataIntent);
						finish();
					}else{
						//エラー取得
						getDataIntent.putExtra("mynapoErrorCode", mynapoLinkErrorCode);
						setResult(RESULT_CANCELED, getDataIntent);
						finish();
					}
				} catch (Exception e) {
					getDataIntent.putExtra("ErrorCode",
							ENinshoActivityExceptionType.MYNAPO_INTENTERROR
									.getErrorCode());
					setResult(RESULT_CANCELED, getDataIntent);
					finish();
				}
			}else{
				Intent getDataIntent = new Intent();
				getDataIntent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, getDataIntent);
				finish();
			}
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
			if ((resultData.getResultCode() == Activity.RESULT_OK)&&(resultData.getIntent() != null)){
				// 正常終了時の処理
				Intent getDataIntent = resultData.getIntent();
				try{
					int mynapoLinkErrorCode =  getDataIntent.getIntExtra("resultCode",-1);
					if(mynapoLinkErrorCode ==0) {
						// MyNaPoアプリからの戻りをチェック
						basicInfo = new KihonYonJoho(
								encoder.hexToString(getDataIntent.getStringExtra("name")),
								encoder.hexToString(getDataIntent.getStringExtra("address")),
								encoder.hexToString(getDataIntent.getStringExtra("sex")),
								encoder.hexToString(getDataIntent.getStringExtra("birthday")),
								" "," ");
						// basicInfoValues is the form of basicInfo that onSaveInstanceState
						// stores, so it can be rebuilt if the activity is recreated while request
						// 1 is pending.
						basicInfoValues = new String[] {
								encoder.hexToString(getDataIntent.getStringExtra("name")),
								encoder.hexToString(getDataIntent.getStringExtra("address")),
								encoder.hexToString(getDataIntent.getStringExtra("sex")),
								encoder.hexToString(getDataIntent.getStringExtra("birthday")) };

						String hash;
						BasicDataDto basicDataDto =new BasicDataDto();
						basicDataDto.setName(encoder.hexToString(getDataIntent.getStringExtra("name")));
						basicDataDto.setAddress(encoder.hexToString(getDataIntent.getStringExtra("address")));
						basicDataDto.setGender(encoder.hexToString(getDataIntent.getStringExtra("sex")));
						basicDataDto.setDateOfBirth(encoder.hexToString(getDataIntent.getStringExtra("birthday")));
						// The payload joins the certificate bytes as lowercase hex, the caller's
						// dataToSignType and the attributes; signData holds its toJson2 text as
						// UTF-8, hashed here and registered unchanged in the request 1 result.
						DataToSignAdd dataToSignAdd = new DataToSignAdd(encoder.toHex(this.dataToSignCert).toLowerCase(),this.dataToSignType,basicDataDto);
						signData= encoder.toJson2(dataToSignAdd).getBytes(StandardCharsets.UTF_8);
						hash = toDigestInfoBase64(signData);
						Intent mpaIntent = new Intent(Intent.ACTION_VIEW);
						mpaIntent.setClassName(mpaPackage, launchActivityClass);
						mpaIntent.putExtra("mode","02");
						mpaIntent.putExtra("apsequence", "01");
						mpaIntent.putExtra("hash", hash);

						String mynapoVersion = "62"; // MyNaPoアプリの最低動作バージョン
						mpaIntent.putExtra("availableVersion", mynapoVersion);
						mpaIntent.putExtra("spJpki", "1");

						// NONCEをセット
						mpaIntent.putExtra("nonce",	getDataIntent.getStringExtra("nonce"));
						// Reusing request code 1 routes the signature to the "01" branch of the
						// request 1 handler.
						this.startActivityForResult(mpaIntent, 1);
					}else{
						//エラー取得
						getDataIntent.putExtra("mynapoErrorCode", mynapoLinkErrorCode);
						setResult(RESULT_CANCELED, getDataIntent);
						finish();
					}
				} catch (android.content.ActivityNotFoundException e) {
					// Same error mapping as in onCreate, but the code rides on the returned
					// intent.
					getDataIntent.putExtra("ErrorCode",
							ENinshoActivityExceptionType.MYNAPOAPP_NOTINSTALLERROR
									.getErrorCode());
					setResult(RESULT_CANCELED, getDataIntent);
					finish();
				} catch(SecurityException e){
					getDataIntent.putExtra("ErrorCode",
							ENinshoActivityExceptionType.MYNAPO_ACCESSDENYERROR
									.getErrorCode());
					setResult(RESULT_CANCELED, getDataIntent);
					finish();
				} catch (Exception e) {
					getDataIntent.putExtra("ErrorCode",
							ENinshoActivityExceptionType.MYNAPOAPP_STARTERROR
									.getErrorCode());
					setResult(RESULT_CANCELED, getDataIntent);
					finish();
				}
			}else{
				Intent getDataIntent = new Intent();
				getDataIntent.putExtra("ErrorCode",
						ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR
								.getErrorCode());
				setResult(RESULT_CANCELED, getDataIntent);
				finish();
			}
		}else {
			// Reached for any other request code and for request 2 or 3 without RESULT_OK and
			// data.
			Intent getDataIntent = new Intent();
			getDataIntent.putExtra("ErrorCode",
					ENinshoActivityExceptionType.MYNAPO_RECEIVEINTENTERROR
							.getErrorCode());
			setResult(RESULT_CANCELED, getDataIntent);
			finish();
		}
	}

	/**
	 * 署名データとしてDigestInfo形式に変換する。
	 * @param data データ
	 * @return String DigestInfo形式のデータ(Base64)
	 */
	public static String toDigestInfoBase64(byte[] data) {
		// Hashes data with SHA-256 and puts the fixed 19-byte prefix in front of the 32-byte
		// digest, giving 51 bytes; Base64.DEFAULT turns these into 68 characters plus a trailing
		// newline.
		MessageDigest sha256 = null;
		try {
			sha256 = MessageDigest.getInstance("SHA-256");
			byte[] digest = sha256.digest(data);

			byte[] digestInfo = null;
			// 30 31(SEQUENCE)
			// [300D:algorithmIdentifier][0420:ハッシュ値]
			byte[] sha256algorithmIdentifier = { (byte) 0x30, (byte) 0x31,
					(byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09,
					(byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01,
					(byte) 0x65, (byte) 0x03, (byte) 0x04, (byte) 0x02,
					(byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x04,
					(byte) 0x20 };

			// The prefix is copied first and the digest lands at offset prefix.length, so the
			// result length is always prefix plus 32.
			digestInfo = new byte[digest.length + sha256algorithmIdentifier.length];
			System.arraycopy(sha256algorithmIdentifier, 0, digestInfo, 0,
					sha256algorithmIdentifier.length);
			System.arraycopy(digest, 0, digestInfo,
					sha256algorithmIdentifier.length, digest.length);

			return Base64.encodeToString(digestInfo, Base64.DEFAULT);

		} catch (NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked; every caller in this class calls it
			// inside a try whose general Exception catch reports MYNAPOAPP_STARTERROR.
			throw new RuntimeException(e);
		}
	}
}
