package jp.go.cas.mpa.presentation.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.ArrayList;

import jp.co.norratro.furari.mynumber.MyNumberCard;

/**
 * Stand-in for the MyNaPortal app (jp.go.cas.mpa), for tests: the activity that KotekiKojinNinshoInfoHandlerActivity
 * starts by an explicit intent. It answers as the app does after reading the card (MyNumberCard): mode "02" signs
 * the DigestInfo in "hash" with the JPKI sign key and mode "07" with the user-auth key (resultCode 0, signature as
 * a list of Base64, certificate as Base64, digitalCertificateType); mode "04" gives the basic four items as hex of
 * their UTF-8 text and a nonce. Anything else is resultCode -1.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        // Success unless the mode is unknown or anything below throws.
        Intent out = new Intent().putExtra("resultCode", 0);
        try {
            // A missing mode becomes "null" here and falls to resultCode -1 instead of throwing.
            String mode = String.valueOf(in.getStringExtra("mode"));
            if (mode.equals("02") || mode.equals("07")) {
                boolean sign = mode.equals("02");
                PrivateKey key = (sign ? MyNumberCard.signKey : MyNumberCard.userKey).getPrivate();
                // A missing or malformed hash throws and ends in the catch below, giving -1.
                byte[] signature = MyNumberCard.rsa(key, Base64.decode(in.getStringExtra("hash"), Base64.DEFAULT));
                ArrayList<String> list = new ArrayList<>();
                // NO_WRAP keeps the Base64 on one line, with no trailing newline.
                list.add(Base64.encodeToString(signature, Base64.NO_WRAP));
                out.putStringArrayListExtra("signature", list);
                out.putExtra("certificate", Base64.encodeToString(sign ? MyNumberCard.signCert : MyNumberCard.userCert, Base64.NO_WRAP));
                // "1" for the sign certificate, "2" for the user-auth one.
                out.putExtra("digitalCertificateType", sign ? "1" : "2");
            } else if (mode.equals("04")) {
                out.putExtra("name", hex(MyNumberCard.NAME)).putExtra("address", hex(MyNumberCard.ADDRESS))
                        .putExtra("birthday", hex(MyNumberCard.BIRTH)).putExtra("sex", hex(MyNumberCard.SEX))
                        .putExtra("nonce", Long.toHexString(System.nanoTime()));
            } else {
                out.putExtra("resultCode", -1);
            }
        } catch (Exception e) {
            out.putExtra("resultCode", -1);
        }
        // Always RESULT_OK; success or failure is told only by the resultCode extra.
        setResult(RESULT_OK, out);
        finish();
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        // Two hex digits per UTF-8 byte: "A" gives "41", and "あ" (bytes e3 81 82) gives "e38182".
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
