package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW050101011WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW050101011WebOutDto extends ENBW050101010WebOutDto {
}
