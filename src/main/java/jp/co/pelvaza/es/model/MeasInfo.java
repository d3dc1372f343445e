package jp.co.pelvaza.es.model;

import java.util.List;

/**
 * 事業情報を保持するモデルクラスです。
 *
 */
public class MeasInfo {

    /** 事業番号 */
    private String measNo = "";
    /** 事業名 */
    private String measName = "";
    /** 事業内容 */
    private String measContent = "";
    /** 自治体番号 */
    private String municipalityNo = "";
    /** 自治体名 */
    private String municipalityName = "";
    /** 事業種別 */
    private String measType = "";
    /** 事業公開開始日時 */
    private String measPublStartAt = "";
    /** 事業公開終了日時 */
    private String measPublEndAt = "";
    /** ポイント付与種別 */
    private String measPointGrantType = "";
    /** 金額、ポイント */
    private String measPoint = "";
    /** 現在地でポイント取得 */
    private String gotMeasPoint = "";
    /** 自治体庁舎給付ポイント */
    private String noAllocMeasPoint = "";
    /** 給付種別 */
    private String provisionType = "";
    /** 還元率 */
    private String returnRate = "";
    /** 申請期限 */
    private String applLimit = "";
    /** 申請開始日時 */
    private String applStartAt = "";
    /** 申請終了日時 */
    private String applEndAt = "";
    /** 申請停止開始日時 */
    private String applStopStartAt = "";
    /** 申請停止終了日時 */
    private String applStopEndAt = "";
    /** 付与対象開始日 */
    private String grantEligibleStartOn = "";
    /** 付与対象終了日 */
    private String grantEligibleEndOn = "";
    /** 事業ステータス */
    private String measStatus = "";
    /** 申請ステータス */
    private String applStatus = "";
    /** 自動給付有無 */
    private String autoAlloc = "";
    /** 複数給付 */
    private String multiAlloc = "";
    /** ポイント付与・交付 */
    private String pointRcvMeans = "";
    /** ポイント付与時間帯 */
    private String pointGrantTime = "";
    /** 対象条件 */
    private String eligibilityCond = "";
    /** 問い合わせ先担当部署 */
    private String contactChargeDept = "";
    /** 問い合わせ先電話番号 */
    private String contactPhoneNo = "";
    /** サービスステータス */
    private String serviceStatus = "";
    /** 決済サービス情報リスト */
    private List<PaymentServiceInfo> service;

    /**
     * 申請終了日時を取得します。
     * @return applEndAt 申請終了日時
     */
    public String getApplEndAt() {
        // Every String field starts as an empty string rather than null. Getters therefore return
        // "" for values that were never filled, and callers should test for emptiness, not only
        // for null.
        return applEndAt;
    }
    /**
     * 申請期限を取得します。
     * @return applLimit 申請期限
     */
    public String getApplLimit() {
        // Dates and limits are held as raw strings. No format is enforced, so comparing them as
        // text is only meaningful if every source uses one fixed-width format.
        return applLimit;
    }
    /**
     * 申請開始日時を取得します。
     * @return applStartAt 申請開始日時
     */
    public String getApplStartAt() {
        return applStartAt;
    }
    /**
     * 申請ステータスを取得します。
     * @return applStatus 申請ステータス
     */
    public String getApplStatus() {
        return applStatus;
    }
    /**
     * 申請停止終了日時を取得します。
     * @return applStopEndAt 申請停止終了日時
     */
    public String getApplStopEndAt() {
        return applStopEndAt;
    }
    /**
     * 申請停止開始日時を取得します。
     * @return applStopStartAt 申請停止開始日時
     */
    public String getApplStopStartAt() {
        return applStopStartAt;
    }
    /**
     * 自動給付有無を取得します。
     * @return autoAlloc 自動給付有無
     */
    public String getAutoAlloc() {
        // Flags such as autoAlloc and multiAlloc are strings, not booleans. Their allowed values
        // are set by whoever fills the object, and this class never interprets them.
        return autoAlloc;
    }
    /**
     * 問い合わせ先担当部署を取得します。
     * @return contactChargeDept 問い合わせ先担当部署
     */
    public String getContactChargeDept() {
        return contactChargeDept;
    }
    /**
     * 問い合わせ先電話番号を取得します。
     * @return contactPhoneNo 問い合わせ先電話番号
     */
    public String getContactPhoneNo() {
        return contactPhoneNo;
    }
    /**
     * 対象条件を取得します。
     * @return eligibilityCond 対象条件
     */
    public String getEligibilityCond() {
        return eligibilityCond;
    }
    /**
     * 現在地でポイント取得を取得します。
     * @return gotMeasPoint 現在地でポイント取得
     */
    public String getGotMeasPoint() {
        return gotMeasPoint;
    }
    /**
     * 付与対象終了日を取得します。
     * @return grantEligibleEndOn 付与対象終了日
     */
    public String getGrantEligibleEndOn() {
        return grantEligibleEndOn;
    }
    /**
     * 付与対象開始日を取得します。
     * @return grantEligibleStartOn 付与対象開始日
     */
    public String getGrantEligibleStartOn() {
        return grantEligibleStartOn;
    }
    /**
     * 事業内容を取得します。
     * @return measContent 事業内容
     */
    public String getMeasContent() {
        return measContent;
    }
    /**
     * 事業名を取得します。
     * @return measName 事業名
     */
    public String getMeasName() {
        return measName;
    }
    /**
     * 事業番号を取得します。
     * @return measNo 事業番号
     */
    public String getMeasNo() {
        return measNo;
    }
    /**
     * 金額、ポイントを取得します。
     * @return measPoint 金額、ポイント
     */
    public String getMeasPoint() {
        // measPoint, gotMeasPoint and noAllocMeasPoint are kept as text. Arithmetic on them needs
        // parsing, which will fail on the default empty string.
        return measPoint;
    }
    /**
     * ポイント付与種別を取得します。
     * @return measPointGrantType ポイント付与種別
     */
    public String getMeasPointGrantType() {
        return measPointGrantType;
    }
    /**
     * 事業公開終了日時を取得します。
     * @return measPublEndAt 事業公開終了日時
     */
    public String getMeasPublEndAt() {
        return measPublEndAt;
    }
    /**
     * 事業公開開始日時を取得します。
     * @return measPublStartAt 事業公開開始日時
     */
    public String getMeasPublStartAt() {
        return measPublStartAt;
    }
    /**
     * 事業ステータスを取得します。
     * @return measStatus 事業ステータス
     */
    public String getMeasStatus() {
        return measStatus;
    }
    /**
     * 事業種別を取得します。
     * @return measType 事業種別
     */
    public String getMeasType() {
        return measType;
    }
    /**
     * 複数給付を取得します。
     * @return multiAlloc 複数給付
     */
    public String getMultiAlloc() {
        return multiAlloc;
    }
    /**
     * 自治体名を取得します。
     * @return municipalityName 自治体名
     */
    public String getMunicipalityName() {
        return municipalityName;
    }
    /**
     * 自治体番号を取得します。
     * @return municipalityNo 自治体番号
     */
    public String getMunicipalityNo() {
        return municipalityNo;
    }
    /**
     * 自治体庁舎給付ポイントを取得します。
     * @return noAllocMeasPoint 自治体庁舎給付ポイント
     */
    public String getNoAllocMeasPoint() {
        return noAllocMeasPoint;
    }
    /**
     * ポイント付与時間帯を取得します。
     * @return pointGrantTime ポイント付与時間帯
     */
    public String getPointGrantTime() {
        return pointGrantTime;
    }
    /**
     * ポイント付与・交付を取得します。
     * @return pointRcvMeans ポイント付与・交付
     */
    public String getPointRcvMeans() {
        return pointRcvMeans;
    }
    /**
     * 給付種別を取得します。
     * @return provisionType 給付種別
     */
    public String getProvisionType() {
        return provisionType;
    }
    /**
     * 還元率を取得します。
     * @return returnRate 還元率
     */
    public String getReturnRate() {
        // returnRate is text as well. Parsing it on the empty default throws in the number
        // parsers, so check for emptiness first.
        return returnRate;
    }
    /**
     * 決済サービス情報リストを取得します。
     * @return service 決済サービス
     */
    public List<PaymentServiceInfo> getService() {
        // Unlike the string fields, service has no initial value. It returns null until something
        // assigns it, so callers must null-check it before iterating. The list reference itself is
        // returned, so changes made by the caller affect this object.
        return service;
    }
    /**
     * サービスステータスを取得します。
     * @return serviceStatus サービスステータス
     */
    public String getServiceStatus() {
        // serviceStatus sits beside the per-service list but is a single value for the whole
        // object.
        return serviceStatus;
    }

}
