package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW030101060WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW030101060WebOutDto extends ENBW010101041WebOutDto {
}
