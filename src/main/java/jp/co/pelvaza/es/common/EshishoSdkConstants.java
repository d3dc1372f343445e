/*
 * Groups the SDK's fixed values into nested classes by purpose: a process mode value, service
 * paths, connection settings, HTTP method names, platform usage codes and API result codes. The
 * endpoint values are paths only, each starting with /es-pw/ and a version segment (v1 or v5), so
 * a caller must join them to a host. HttpRequestUtil reads the apiconstant and method values
 * directly and applies CONNECTTIMEOUT as both its connect and read timeout. Its errorHandling,
 * however, switches on string literals equal to several apierrorcode values, so changing a code
 * here does not change that mapping. In mock mode the first three digits of a code are read as an
 * HTTP status, so "200000" counts as success and "403000" as 403.
 */
package jp.co.pelvaza.es.common;

/**
 * SDK 固有の共通定数クラス
 */
public class EshishoSdkConstants {

    // SDK固有の定数を記述する

    /**
     * 定数クラス。変数は全て定数。
     */
    public static class values {
        /**
         * プロセスモード
         */
        public static final String PROCMODE = "1";
    }

    /**
     * 接続先情報を規定する定数を宣言する。
     */
    public static class endpoint {
        /** セッション管理 - ログアウトAPI */
        public static final String LOGOUTSERVICEENDPOINT = "/es-pw/v1/session/rests/logout";

        /** 乱数取得 */
        public static final String RANDOMNOSERVICEENDPONT = "/es-pw/v1/int/rest/RandomNoService-exec";

        /** 証明書検証 */
        public static final String CERTVERIFYSERVICEENDPONT = "/es-pw/v1/int/rest/CertVerifyService-exec";

        /** モバイルプラグイン起動データ作成 */
        public static final String FORMSTATEPARAMSERVICEENDPOINT = "/es-pw/v1/int/rest/FormStateParamService-init";

        /** 顔マッチング情報取得 */
        public static final String MATCHINGMEASINFOSERVICEENDPOINT = "/es-pw/v1/int/rest/MatchingMeasInfoService-exec";

        /** 顔基本情報取得 */
        public static final String KMPFORMFACEBASICINFOSERVICEENDPOINT =
                                       "/es-pw/v1/int/rest/KMPFormFaceBasicInfoService-init";

        /** SSO受け渡し情報取得 */
        public static final String KMPMAKESSOPARAMSERVICEENDPOINT =
                                       "/es-pw/v1/int/rest/KMPMakeSsoParamService-exec";

        /** ターゲット登録 */
        public static final String MEASTARGETINFOREGSERVICEENDPOINT =
                                       "/es-pw/v1/int/rest/MeasTargetInfoRegService-exec";

        /** 本人確認証明書一覧取得 */
        public static final String MEASLISTSERVICEENDPOINT =
                                       "/es-pw/v5/int/rest/MeasListService-exec";
        /** 証明書検証 */
        public static final String MNPCERTVERIFYSERVICEENDPOINT =
                                       "/es-pw/v1/int/rest/MNPCertVerifyService-exec";
        /** 連動タブ起動情報取得 */
        public static final String MNPACCESSKEYSERVICEENDPOINT =
                                       "/es-pw/v1/int/rest/MNPAccessKeyService-init";
        /** 本人確認証明書申込 */
        public static final String MEASAPPLYSERVICEENDPOINT =
                                       "/es-pw/v5/int/rest/MeasApplyService-exec";
        /** 本人確認証明書申込(署名あり用) */
        public static final String MEASSIGNAPPLYSERVICEENDPOINT =
        		                         "/es-pw/v5/int/rest/MeasSignApplyService-exec";
    }

    /**
     * 通信情報を規定する定数を宣言する。
     */
    public static class apiconstant {
        /**
         * APIタイムアウト時間（ミリ秒）
         */
        public static final int CONNECTTIMEOUT = 70000;

        /**
         * Content-Type:application/json
         */
        public static final String CONTENTTYPE_JSON = "application/json";

        /**
         * This value starts with CONTENTTYPE_JSON, so a response carrying it in full still passes
         * the startsWith check that HttpRequestUtil makes against CONTENTTYPE_JSON; outgoing POST
         * requests send the shorter value.
         */
        public static final String CONTENTTYPE_JSON_UTF8 = "application/json;charset=UTF-8";

    }

    /**
     * メソッドを規定する定数を宣言する。
     */
    public static class method {
        /** POSTメソッド */
        public static final String POSTMETHOD = "POST";
        /** GETメソッド */
        public static final String GETMETHOD = "GET";
    }

    /**
     * e電証プラットフォームの利用区分コードを規定する。
     */
    public static class riyocd {
        /** e電証 */
        public static final String RIYOCD_ES = "RESISHOBKO";

        /** e電証PP */
        public static final String RIYOCD_PP = "RESISHOPPO";
    }

    /**
     * API エラーコード。
     */
    public static class apierrorcode {
        /** 200000：正常終了 */
        public static final String CODE_OK = "200000";
        /** 400000：バリデーションエラー */
        public static final String CODE_400 = "400000";
        /** 403000：セッションタイムアウト */
        public static final String CODE_403 = "403000";
        /** 404000：リソースエラー */
        public static final String CODE_404 = "404000";
        /** 499000：その他バリデーションエラー */
        public static final String CODE_400OTHER = "499000";
        /** 503000：LBアクセス制限 */
        public static final String CODE_LB_SORRY = "503000";
        /** 503100：LB連続アクセス制限 */
        public static final String CODE_LB_MANYREQUEST = "503100";
        /** 503001：ビジー */
        public static final String CODE_503 = "503001";
        /** 500000：予期せぬエラー */
        public static final String CODE_500 = "500000";
        /** 599000：その他各種システムエラー */
        public static final String CODE_500OTHER = "599000";
        /** 202005:基本情報取得失敗 */
        public static final String CODE_BASICINFO_SELECT_ERR = "202005";
        /**202009:顔認証完了_申込完了_確定*/
        public static final String CODE_OUTER_SYS_ES_KMP_APPLY_DONE = "202009";
        /**202011:顔認証完了_申込完了_確定 OTHER */
        public static final String CODE_OUTER_SYS_ES_OTHER_KMP_APPLY_DONE = "202011";
        /**202013:顔認証完了_申込完了_確定 OTHER */
        public static final String CODE_OUTER_SYS_ES_SAME_KMP_EXIST = "202013";
        /**202012:顔認証完了_申込完了_ロックあり OTHER */
        public static final String CODE_OUTER_SYS_ES_SAME_KMP_OTHER_APPLY_DONE = "202012";
        /** 202016:証明書一覧取得失敗  */
        public static final String CODE_MEASINFO_SELECT_ERR = "202016";
        /**202017:証明書一致なし*/
        public static final String CODE_MEASINFO_MATCHING_ERR = "202017";
        /** 202086:選択した本人確認書類の他の利用者の証明書を申し込み中のため申し込みできません */
        public static final String CODE_TARGET_APL_OTHER = "202086";
        /** 202087:選択した同一本人確認書類を申し込み中のため申し込みできません */
        public static final String CODE_TARGET_APL_SAME = "202087";
        /**
         * This code has no description here, and errorHandling has no case for it, so a response
         * with this code reaches that method's default branch and becomes AES30999 with the code
         * and the server message attached.
         */
        public static final String CODE_TARGET_APL_UPDATE_PT = "202085";
        /** 513001：ServicesNo公開鍵取得失敗 */
        public static final String CODE_513 = "513001";
        /** 202100：インフラ・アプリ障害（固有事象） */
        public static final String CODE_OUTER_SYS_EN = "202100";
        /** 202101：インフラ・アプリ障害（応答タイムアウト）  */
        public static final String CODE_OUTER_SYS_EN_TIMEOUT = "202101";
        /** 202200：システム障害（固有事象） */
        public static final String CODE_OUTER_SYS_ES = "202200";
        /** 202201：システム障害（タイムアウト） */
        public static final String CODE_OUTER_SYS_ES_TIMEOUT = "202201";
        /** 202300：顔照合エラー（固有事象） */
        public static final String CODE_OUTER_SYS_PD = "202300";
        /** 202301：顔照合エラー（タイムアウト） */
        public static final String CODE_OUTER_SYS_PD_TIMEOUT = "202301";
        /** 202400：決済エラー（固有事象） */
        public static final String CODE_OUTER_SYS_PAY = "202400";
    }
}
