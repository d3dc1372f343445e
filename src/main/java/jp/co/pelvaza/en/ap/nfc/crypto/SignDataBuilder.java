package jp.co.pelvaza.en.ap.nfc.crypto;

/**
 * 署名対象データ作成: wraps a SHA-256 digest in the DER DigestInfo that the card signs (the same
 * header as KotekiKojinNinshoInfoHandlerActivity.toDigestInfoBase64).
 */
public class SignDataBuilder {

    /** SEQUENCE { SEQUENCE { sha256 OID, NULL }, OCTET STRING(32) } header */
    private static final byte[] SHA256_DIGEST_INFO_HEADER = {
            (byte) 0x30, (byte) 0x31, (byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09,
            (byte) 0x60, (byte) 0x86, (byte) 0x48, (byte) 0x01, (byte) 0x65, (byte) 0x03,
            (byte) 0x04, (byte) 0x02, (byte) 0x01, (byte) 0x05, (byte) 0x00, (byte) 0x04,
            (byte) 0x20};

    /**
     * @param digest SHA-256ハッシュ値(32バイト)
     * @return DigestInfo
     */
    public byte[] build(byte[] digest) {
        // The digest must be exactly 32 bytes, because the header's length bytes assume it.
        // Example: 19 header bytes + 32 = 51, which is the outer length 0x31 (49) plus its tag and
        // length byte. A null digest throws here.
        byte[] digestInfo = new byte[SHA256_DIGEST_INFO_HEADER.length + digest.length];
        System.arraycopy(SHA256_DIGEST_INFO_HEADER, 0, digestInfo, 0, SHA256_DIGEST_INFO_HEADER.length);
        System.arraycopy(digest, 0, digestInfo, SHA256_DIGEST_INFO_HEADER.length, digest.length);
        return digestInfo;
    }
}
