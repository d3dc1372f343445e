package jp.co.pelvaza.en.ap.common.dto;

/**
 * ENBW050101020WebOutDto
 * APIレスポンスモデルクラス
 */
public class ENBW050101020WebOutDto {
    private String ctt;
    private String eub;
    private String vtm;
    private String krs;

    public String getCtt() {
        return ctt;
    }

    public String getEub() {
        return eub;
    }

    public String getVtm() {
        return vtm;
    }

    public String getKrs() {
        return krs;
    }
}
