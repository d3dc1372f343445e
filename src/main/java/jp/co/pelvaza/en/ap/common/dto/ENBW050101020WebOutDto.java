package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW050101020WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW050101020WebOutDto extends ENBW050101010WebOutDto {
}
