/*
 * Carries the result of one read of the card face AP: raw bytes for the face info, a certificate,
 * and the name, address and face pictures, plus three strings (birthSeireki, seibetsu,
 * valiPeriodSeireki). Each value is set once through the constructor and read back through a
 * getter. There are no setters, but the arrays are stored and returned as the same references, so
 * a change to one by any holder shows through every getter.
 */
package jp.co.pelvaza.en.ap.card.dto;

/**
 * 券面AP 読取結果
 */
public class NfcFaceAppOutDto {
    private byte[] nfcFaceInfoData;
    private byte[] pkCertificate;
    private String birthSeireki;
    private String seibetsu;
    private String valiPeriodSeireki;
    private byte[] namePic;
    private byte[] addressPic;
    private byte[] facePic;

    /**
     * Stores each argument as given, nulls included; nothing is checked or copied here.
     */
    public NfcFaceAppOutDto(byte[] nfcFaceInfoData, byte[] pkCertificate, String birthSeireki, String seibetsu, String valiPeriodSeireki, byte[] namePic, byte[] addressPic, byte[] facePic) {
        this.nfcFaceInfoData = nfcFaceInfoData;
        this.pkCertificate = pkCertificate;
        this.birthSeireki = birthSeireki;
        this.seibetsu = seibetsu;
        this.valiPeriodSeireki = valiPeriodSeireki;
        this.namePic = namePic;
        this.addressPic = addressPic;
        this.facePic = facePic;
    }

    public byte[] getNfcFaceInfoData() {
        return nfcFaceInfoData;
    }

    public byte[] getPkCertificate() {
        return pkCertificate;
    }

    public String getBirthSeireki() {
        return birthSeireki;
    }

    public String getSeibetsu() {
        return seibetsu;
    }

    public String getValiPeriodSeireki() {
        return valiPeriodSeireki;
    }

    public byte[] getNamePic() {
        return namePic;
    }

    public byte[] getAddressPic() {
        return addressPic;
    }

    public byte[] getFacePic() {
        return facePic;
    }
}
