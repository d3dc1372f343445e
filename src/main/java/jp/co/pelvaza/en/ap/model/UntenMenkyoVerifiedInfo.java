package jp.co.pelvaza.en.ap.model;

/**
 * 照合済の運転免許証情報: the card's values as in UntenMenkyoInfo, plus the reconnect data.
 */
public class UntenMenkyoVerifiedInfo extends UntenMenkyoInfo {
    /**
     * Null until setSaitoData is called. The inherited new* fields keep their "" defaults.
     */
    private SaitoKanSetsuzokuData saitoData;

    public void setSaitoData(SaitoKanSetsuzokuData saitoData) {
        this.saitoData = saitoData;
    }
}
