package jp.co.pelvaza.es.model;

/**
 * 決済サービス情報クラスです。
 *
 */
public class PaymentServiceInfo {

    /** 決済機関番号 */
    private String coNo;
    /** 決済サービスNo */
    private String serviceNo;
    /** ポイント名称 */
    private String pointName;
    /** 決済機関ポイント種類 */
    private String coPoint;
    /** 決済タイプ */
    private String paymentType;
    /** サービス名称 */
    private String serviceName;
    /** サービス申請開始日時 */
    private String serviceApplStartAt;
    /** サービス申請終了日時 */
    private String serviceApplEndAt;
    /** サービス付与対象期間開始 */
    private String serviceGrantEligibleStartOn;
    /** サービス付与対象期間終了 */
    private String serviceGrantEligibleEndOn;
    /** サービス給付期限 */
    private String serviceAllocDueOn;
    /** 実ポイント付与最終日 */
    private String actualPointGrantLastOn;
    /** 取消中フラグ*/
    private String isCancelling;
    /** 給付中フラグ */
    private String isAllocPending;
    /** 取消待ちフラグ */
    private String isCancelPending;
    /** 決済ユーザID */
    private String paymentUserId;
    /** 精算ユーザID */
    private String settlementUserId;

    /**
     * 実ポイント付与最終日を取得します。
     * @return actualPointGrantLastOn 実ポイント付与最終日
     */
    public String getActualPointGrantLastOn() {
        // No field here has an initial value, so every getter returns null until the field is
        // assigned, unlike the empty-string defaults in MeasInfo.
        return actualPointGrantLastOn;
    }
    /**
     * 決済機関番号を取得します。
     * @return coNo 決済機関番号
     */
    public String getCoNo() {
        return coNo;
    }
    /**
     * 決済機関ポイント種類を取得します。
     * @return coPoint 決済機関ポイント種類
     */
    public String getCoPoint() {
        return coPoint;
    }
    /**
     * 給付中フラグを取得します。
     * @return isAllocPending 給付中フラグ
     */
    public String getIsAllocPending() {
        // The pending and cancel flags are strings, not booleans. A null result means the flag was
        // never assigned, which is distinct from any explicit value.
        return isAllocPending;
    }
    /**
     * 取消待ちフラグを取得します。
     * @return isCancelPending 取消待ちフラグ
     */
    public String getIsCancelPending() {
        return isCancelPending;
    }
    /**
     * 取消中フラグを取得します。
     * @return isCancelling 取消中フラグ
     */
    public String getIsCancelling() {
        return isCancelling;
    }
    /**
     * 決済タイプを取得します。
     * @return paymentType 決済タイプ
     */
    public String getPaymentType() {
        return paymentType;
    }
    /**
     * 決済ユーザIDを取得します。
     * @return paymentUserId 決済ユーザID
     */
    public String getPaymentUserId() {
        // paymentUserId and settlementUserId are separate fields and may hold different values for
        // the same service.
        return paymentUserId;
    }
    /**
     * ポイント名称を取得します。
     * @return pointName ポイント名称
     */
    public String getPointName() {
        return pointName;
    }
    /**
     * サービス給付期限を取得します。
     * @return serviceAllocDueOn サービス給付期限
     */
    public String getServiceAllocDueOn() {
        return serviceAllocDueOn;
    }
    /**
     * サービス申請終了日時を取得します。
     * @return serviceApplEndAt サービス申請終了日時
     */
    public String getServiceApplEndAt() {
        return serviceApplEndAt;
    }
    /**
     * サービス申請開始日時を取得します。
     * @return serviceApplStartAt サービス申請開始日時
     */
    public String getServiceApplStartAt() {
        return serviceApplStartAt;
    }
    /**
     * サービス付与対象期間終了を取得します。
     * @return serviceGrantEligibleEndOn サービス付与対象期間終了
     */
    public String getServiceGrantEligibleEndOn() {
        return serviceGrantEligibleEndOn;
    }
    /**
     * サービス付与対象期間開始を取得します。
     * @return serviceGrantEligibleStartOn サービス付与対象期間開始
     */
    public String getServiceGrantEligibleStartOn() {
        return serviceGrantEligibleStartOn;
    }
    /**
     * サービス名称を取得します。
     * @return serviceName サービス名称
     */
    public String getServiceName() {
        return serviceName;
    }
    /**
     * 決済サービスNoを取得します。
     * @return serviceNo 決済サービスNo
     */
    public String getServiceNo() {
        return serviceNo;
    }
    /**
     * 精算ユーザIDを取得します。
     * @return settlementUserId 精算ユーザID
     */
    public String getSettlementUserId() {
        return settlementUserId;
    }

}
