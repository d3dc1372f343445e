/*
 * A response model carrying one string, rad, read through its getter; it is null if absent.
 */
package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW020101040WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW020101040WebOutDto {
    private String rad;

    public String getRad() {
        return rad;
    }
}
