/*
 * Holds the contents of a user consent form: the application date and time, the service and
 * service-operator ids, a consent value for each of name, address, birth date and sex, and the
 * form type. The class has only setters, and every field is null until set.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 利用者同意書の内容
 */
public class UserAgreeFormContents {
    private String shinseiTime;
    private String serviceId;
    private String serviceJigyoshaId;
    /**
     * The four consent fields share the type ENinshoSaishinRiyoshaJohoTeikyoDoiUmu and are set
     * independently, so one item may hold a value while another is left null.
     */
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu shimeiJohoTeikyoDoiUmu;
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu jushoJohoTeikyoDoiUmu;
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seinenYmdJohoTeikyoDoiUmu;
    private ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seibetsuJohoTeikyoDoiUmu;
    private ENinshoShinseishoType eNinshoShinseishoType;
    private String shinseiDate;

    /**
     * The setter is spelled seteNinshoShinseishoType, keeping the lowercase e of the field name,
     * so callers must use that exact name.
     */
    public void seteNinshoShinseishoType(ENinshoShinseishoType eNinshoShinseishoType) {
        this.eNinshoShinseishoType = eNinshoShinseishoType;
    }

    public void setShinseiDate(String shinseiDate) {
        this.shinseiDate = shinseiDate;
    }

    public void setShinseiTime(String shinseiTime) {
        this.shinseiTime = shinseiTime;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceJigyoshaId(String serviceJigyoshaId) {
        this.serviceJigyoshaId = serviceJigyoshaId;
    }

    public void setShimeiJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu shimeiJohoTeikyoDoiUmu) {
        this.shimeiJohoTeikyoDoiUmu = shimeiJohoTeikyoDoiUmu;
    }

    public void setJushoJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu jushoJohoTeikyoDoiUmu) {
        this.jushoJohoTeikyoDoiUmu = jushoJohoTeikyoDoiUmu;
    }

    public void setSeinenYmdJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seinenYmdJohoTeikyoDoiUmu) {
        this.seinenYmdJohoTeikyoDoiUmu = seinenYmdJohoTeikyoDoiUmu;
    }

    public void setSeibetsuJohoTeikyoDoiUmu(ENinshoSaishinRiyoshaJohoTeikyoDoiUmu seibetsuJohoTeikyoDoiUmu) {
        this.seibetsuJohoTeikyoDoiUmu = seibetsuJohoTeikyoDoiUmu;
    }
}
