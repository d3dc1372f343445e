package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW020101030WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW020101030WebOutDto extends ENBW010101041WebOutDto {
}
