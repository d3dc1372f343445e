/*
 * Holds what is read from a driver's license: names, birth and validity dates in two forms, the
 * license number, the picture, and three raw blocks (df1Ef1, df1Ef2, df2Ef1). Four history pairs
 * each have a current value (safeComName, name, callNameKana, address) and a newest value
 * (newSafeCom, newName, newCallName, newAddress), both with getters, plus a flag that has only a
 * setter. The verification result is kept in uketukeNumber, checkDate and checkFlg.
 */
package jp.co.pelvaza.en.ap.model;

/**
 * 運転免許証情報. The newest history values (newSafeCom, newName, newCallName, newAddress) start
 * as "" because the agent tests them with isEmpty() before falling back to the current value.
 */
public class UntenMenkyoInfo {
    private String normalName;
    private String unityNameKana;
    private String birthDate;
    /**
     * birthDate and birthDateSeireki are set separately, as are valiPeriod and valiPeriodSeireki,
     * and this class does no conversion between the two forms.
     */
    private String birthDateSeireki;
    private String valiPeriod;
    private String valiPeriodSeireki;
    private String licenseNumber;
    /**
     * The byte-array setters keep the caller's array reference, so writes to that array after the
     * call show up here.
     */
    private byte[] picture;
    private byte[] df1Ef1;
    private byte[] df1Ef2;
    private byte[] df2Ef1;
    /**
     * The four flags have setters but no getters here. Setting one does not change which value any
     * getter returns.
     */
    private boolean safeComFlg;
    private boolean nameFlg;
    private boolean callNameFlg;
    private boolean addressFlg;
    private String uketukeNumber;
    private String checkDate;
    private boolean checkFlg;
    /**
     * setNewSafeCom and the other three newest-value setters accept null, which replaces the ""
     * default, and after that getNewSafeCom can return null.
     */
    private String newSafeCom = "";
    private String safeComName;
    private String newName = "";
    private String name;
    private String newCallName = "";
    private String callNameKana;
    private String newAddress = "";
    private String address;

    public void setSafeComFlg(boolean safeComFlg) {
        this.safeComFlg = safeComFlg;
    }

    /**
     * Each getter returns its stored value unchanged, so the choice between newest and current is
     * left to the caller. For example, with newName "" and name set, getNewName returns "" and the
     * caller must fall back to getName.
     */
    public String getNewSafeCom() {
        return newSafeCom;
    }

    public String getSafeComName() {
        return safeComName;
    }

    public void setNameFlg(boolean nameFlg) {
        this.nameFlg = nameFlg;
    }

    public String getNewName() {
        return newName;
    }

    public String getName() {
        return name;
    }

    public void setCallNameFlg(boolean callNameFlg) {
        this.callNameFlg = callNameFlg;
    }

    public String getNewCallName() {
        return newCallName;
    }

    public String getCallNameKana() {
        return callNameKana;
    }

    public void setAddressFlg(boolean addressFlg) {
        this.addressFlg = addressFlg;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setUketukeNumber(String uketukeNumber) {
        this.uketukeNumber = uketukeNumber;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public void setCheckFlg(boolean checkFlg) {
        this.checkFlg = checkFlg;
    }

    public void setNewSafeCom(String newSafeCom) {
        this.newSafeCom = newSafeCom;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setNewCallName(String newCallName) {
        this.newCallName = newCallName;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCallNameKana(String callNameKana) {
        this.callNameKana = callNameKana;
    }

    public void setNormalName(String normalName) {
        this.normalName = normalName;
    }

    public void setUnityNameKana(String unityNameKana) {
        this.unityNameKana = unityNameKana;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setBirthDateSeireki(String birthDateSeireki) {
        this.birthDateSeireki = birthDateSeireki;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setValiPeriod(String valiPeriod) {
        this.valiPeriod = valiPeriod;
    }

    public void setValiPeriodSeireki(String valiPeriodSeireki) {
        this.valiPeriodSeireki = valiPeriodSeireki;
    }

    public void setSafeComName(String safeComName) {
        this.safeComName = safeComName;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }

    public void setDf1Ef1(byte[] df1Ef1) {
        this.df1Ef1 = df1Ef1;
    }

    public void setDf1Ef2(byte[] df1Ef2) {
        this.df1Ef2 = df1Ef2;
    }

    public void setDf2Ef1(byte[] df2Ef1) {
        this.df2Ef1 = df2Ef1;
    }
}
