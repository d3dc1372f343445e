package jp.co.pelvaza.en.ap.asn1;

import static org.junit.Assert.*;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.Arrays;

import javax.crypto.Cipher;

import jp.co.pelvaza.en.ap.card.dto.NfcJpkiUserOutDto;
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException;
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardExceptionType;
import jp.co.pelvaza.en.ap.card.logic.entity.BasicDataDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Runs the JPKI reads of NfcCardReader against a card simulated in an IsoDep shadow (PIN with
 * retry counter, certificates, PKCS#1 signing of the DigestInfo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcCardReaderTest.FakeCard.class)
public class NfcCardReaderTest {

    static KeyPair keys;
    static byte[] userCert, caCert, signCert;
    static String pin = "1234";
    static int tries = 3;

    @Implements(IsoDep.class)
    public static class FakeCard extends ShadowIsoDep {
        byte[] df; int ef = -1;
        @Implementation
        protected byte[] transceive(byte[] a) {
            int ins = a[1] & 0xff;
            if (ins == 0xA4) {
                byte[] d = Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xff));
                if (a[2] == 4) { df = d; ef = -1; } else { ef = ((d[0] & 0xff) << 8) | (d[1] & 0xff); }
                return new byte[]{(byte) 0x90, 0};
            }
            if (ins == 0x20) {
                String p = new String(Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xff)), StandardCharsets.US_ASCII);
                if (p.equals(pin) || p.equals("ABC123")) return new byte[]{(byte) 0x90, 0};
                tries--; return new byte[]{0x63, (byte) (0xC0 | tries)};
            }
            if (ins == 0xB0) {
                byte[] f = ef == 0x0A ? userCert : ef == 0x0B ? caCert : ef == 0x01 ? signCert : caCert;
                int off = ((a[2] & 0x7f) << 8) | (a[3] & 0xff); int le = a[4] & 0xff;
                byte[] part = Arrays.copyOfRange(f, off, Math.min(f.length, off + le));
                ByteArrayOutputStream o = new ByteArrayOutputStream(); o.write(part, 0, part.length); o.write(0x90); o.write(0);
                return o.toByteArray();
            }
            if (ins == 0x2A) {
                try {
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
                    byte[] s = c.doFinal(Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xff)));
                    byte[] r = Arrays.copyOf(s, s.length + 2); r[s.length] = (byte) 0x90; return r;
                } catch (Exception e) { throw new RuntimeException(e); }
            }
            return new byte[]{0x6D, 0};
        }
    }

    static byte[] tlv(int tag, byte[] v) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(tag);
        if (v.length < 0x80) o.write(v.length); else { o.write(0x82); o.write(v.length >> 8); o.write(v.length); }
        o.write(v, 0, v.length); return o.toByteArray();
    }
    static byte[] cat(byte[]... bs) { ByteArrayOutputStream o = new ByteArrayOutputStream(); for (byte[] b : bs) o.write(b, 0, b.length); return o.toByteArray(); }
    static byte[] other(int arc, String v) {
        byte[] oid = {0x2A, (byte) 0x83, 0x08, (byte) 0x8C, (byte) 0x9B, 0x55, 0x08, 0x05, 0x05, (byte) arc};
        return tlv(0x30, cat(tlv(0x06, oid), tlv(0xA0, tlv(0x0C, v.getBytes(StandardCharsets.UTF_8)))));
    }

    Intent tagIntent() throws Exception {
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        return new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void userAuthSignsChallengeAndReportsRetries() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(2048); keys = g.generateKeyPair();
        userCert = tlv(0x30, new byte[600]); caCert = tlv(0x30, new byte[300]);
        signCert = tlv(0x30, cat(new byte[40], other(1, "山田 太郎"), other(3, "1"), other(4, "19800102"), other(5, "東京都千代田区1-1"), other(2, ""), other(6, "")));
        byte[] challenge = "12345678901234567890".getBytes(StandardCharsets.UTF_8);
        NfcJpkiUserOutDto out = new NfcCardReader().readJpkiUserData(tagIntent(), "1234", challenge);
        assertEquals(604, out.getCertificate().length);
        assertEquals(304, out.getIssuerCertificate().length);
        Signature v = Signature.getInstance("SHA256withRSA"); v.initVerify(keys.getPublic()); v.update(out.getDataToSign());
        assertTrue(v.verify(out.getSignature()));
        try {
            new NfcCardReader().readJpkiUserData(tagIntent(), "9999", challenge);
            fail();
        } catch (ENinshoCardException e) {
            assertEquals(ENinshoCardExceptionType.CARD_JPKIUSER_PWINCORRECT2.getErrorCode(), e.getErrorCode());
            System.out.println("wrong pin -> " + e.getStatusCode() + " " + e.getMessage());
        }
        BasicDataDto b = new NfcCardReader().readBasicData(tagIntent(), "abc123");
        assertEquals("山田 太郎", b.getName());
        assertEquals("東京都千代田区1-1", b.getAddress());
        assertEquals("19800102", b.getDateOfBirth());
        assertEquals("1", b.getGender());
    }
}
