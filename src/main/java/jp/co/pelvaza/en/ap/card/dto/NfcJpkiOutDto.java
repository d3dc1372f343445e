/*
 * Extends the user-certificate read result with a BasicDataDto, so a signing read returns the four
 * certificate and signature arrays and the basic items together in one object.
 */
package jp.co.pelvaza.en.ap.card.dto;

import jp.co.pelvaza.en.ap.card.logic.entity.BasicDataDto;

/**
 * 公的個人認証AP(署名用) 読取結果
 */
public class NfcJpkiOutDto extends NfcJpkiUserOutDto {
    private BasicDataDto basicDataDto;

    public NfcJpkiOutDto(byte[] certificate, byte[] issuerCertificate, byte[] dataToSign, byte[] signature, BasicDataDto basicDataDto) {
        super(certificate, issuerCertificate, dataToSign, signature);
        this.basicDataDto = basicDataDto;
    }

    public BasicDataDto getBasicDataDto() {
        return basicDataDto;
    }
}
