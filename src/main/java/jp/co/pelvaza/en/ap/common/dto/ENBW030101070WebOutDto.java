package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW030101070WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW030101070WebOutDto extends ENBW010101041WebOutDto {
}
