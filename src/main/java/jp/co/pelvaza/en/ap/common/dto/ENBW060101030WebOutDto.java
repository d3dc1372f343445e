/*
 * A response model with ctt and shs only. ENBW060101060WebOutDto extends it without adding fields,
 * so both share this shape.
 */
package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW060101030WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW060101030WebOutDto {
    private String ctt;
    private String shs;

    public String getCtt() {
        return ctt;
    }

    public String getShs() {
        return shs;
    }
}
