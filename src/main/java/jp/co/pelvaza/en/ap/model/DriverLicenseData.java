package jp.co.pelvaza.en.ap.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 運転免許証の読取データ. The text items are decoded from DF1/EF1 (記載事項) and DF1/EF2
 * (記載事項変更等, the history entries), the picture from DF2/EF1; the raw files are kept for the
 * server check.
 */
public class DriverLicenseData {

    /** 氏名 */
    public String name = "";
    /** 呼び名(カナ) */
    public String callNameKana = "";
    /** 通称名 */
    public String normalName = "";
    /** 統一氏名(カナ) */
    public String unityNameKana = "";
    /** 生年月日 (元号1桁 + yymmdd) */
    public String birthDate = "";
    /** 住所 */
    public String address = "";
    /** 有効期間の末日 (元号1桁 + yymmdd) */
    public String valiPeriod = "";
    /** 公安委員会名 */
    public String safeComName = "";
    /** 免許証の番号 */
    public String licenseNumber = "";
    /** 写真 */
    public byte[] picture;

    /** DF1/EF1 記載事項 (raw) */
    public byte[] df1Ef1;
    /** DF1/EF2 記載事項変更等 (raw) */
    public byte[] df1Ef2;
    /** DF2/EF1 写真 (raw) */
    public byte[] df2Ef1;
    /** DF1/EF7 電子署名 (raw) */
    public byte[] df1Ef7;

    /** 記載事項変更等: 公安委員会名の履歴 (oldest first) */
    public List<Entry> safeComEntries = new ArrayList<>();
    /** 記載事項変更等: 氏名の履歴 */
    public List<Entry> nameEntries = new ArrayList<>();
    /** 記載事項変更等: 呼び名の履歴 */
    public List<Entry> callNameEntries = new ArrayList<>();
    /** 記載事項変更等: 住所の履歴 */
    public List<Entry> addressEntries = new ArrayList<>();

    /**
     * 記載事項変更等の一件
     */
    public static class Entry {

        /**
         * An entry cannot change after it is built, so to change a value in one of the history
         * lists, replace the entry.
         */
        private final String value;

        /**
         * The value is stored as given; null and "" are both accepted.
         */
        public Entry(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
