package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW060101060WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW060101060WebOutDto extends ENBW060101030WebOutDto {
}
