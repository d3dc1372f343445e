package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW050101040WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW050101040WebOutDto extends ENBW050101010WebOutDto {
}
