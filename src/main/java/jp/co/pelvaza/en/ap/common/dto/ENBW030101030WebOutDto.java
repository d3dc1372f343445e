package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW030101030WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW030101030WebOutDto extends ENBW010101041WebOutDto {
}
