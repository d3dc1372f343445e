package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW050101030WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW050101030WebOutDto extends ENBW050101010WebOutDto {
}
