package jp.co.norratro.furari.mynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.pelvaza.en.ap.KotekiKojinNinshoInfoHandler;
import jp.co.pelvaza.en.ap.activity.KotekiKojinNinshoInfoHandlerActivity;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApException;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApExceptionType;
import jp.co.pelvaza.en.ap.model.KenmenJikoKihonYonJoho;
import jp.co.pelvaza.es.EshishoSdkInfoHandler;
import jp.go.cas.mpa.presentation.view.login.LaunchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The en SDK behind the es SDK's checkFaceInfo, its agent start, and the MyNaPortal signing round trip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyNumberCard.class)
public class EnSdkTest extends AppHarness {

    /** es login, then checkFaceInfo: es measure check and SSO values, en auth start, face-AP read and check, es form. */
    @Test
    public void checkFaceInfoReadsTheCardFace() throws Exception {
        MyNumberCard.insert();
        EshishoSdkInfoHandler es = EshishoSdkInfoHandler.newInstance();
        es.openEsAgent(app.getString(R.string.url_lead) + "es-pw/v1/int/rest/EspSsoService-exec",
                "FURARI", "RIC1", "KED1", "1", "300", "0123abcd", "SPM1");
        KenmenJikoKihonYonJoho face = es.checkFaceInfo(MyNumberCard.PIN, MyNumberCard.tagIntent(), "1", "M0001", "13106");
        assertEquals(MyNumberCard.NAME, face.getKmShimei());
        assertEquals(MyNumberCard.ADDRESS, face.getKmJusho());
        assertEquals(MyNumberCard.BIRTH, face.getKmSeinenYmd());
        assertEquals(MyNumberCard.SEX, face.getKmSeibetsu());
    }

    @Test
    public void openApAgentRejectsABadFqdnOrItv() {
        String url = app.getString(R.string.url_lead) + "en-uw/v1/ENBW000101000";
        String itv32 = Base64.encodeToString(new byte[32], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        String itv33 = Base64.encodeToString(new byte[33], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        KotekiKojinNinshoInfoHandler en = KotekiKojinNinshoInfoHandler.newInstance();
        for (String[] bad : new String[][]{{"furari example", itv32}, {"furari.example.jp", itv33}}) {
            try {
                en.openApAgent(url, bad[0], "RIC1", "KED1", "ZXM", bad[1], "0123abcd", "SPM1");
                fail();
            } catch (ENinshoAgentApException e) {
                assertEquals(ENinshoAgentApExceptionType.AE050001.getErrorCode(), e.getErrorCode());
            }
        }
        en.openApAgent(url, "furari.example.jp", "RIC1", "KED1", "ZXM", itv32, "0123abcd", "SPM1");
    }

    /** Mode 03: the SDK's activity asks MyNaPortal to sign a DigestInfo and hands back signature and certificate. */
    @Test
    public void myNaPortalSignsForTheSdk() throws Exception {
        MyNumberCard.insert();
        // MyNaPortal is another app: Robolectric resolves its activity once its package manager knows it.
        ResolveInfo portalApp = new ResolveInfo();
        portalApp.activityInfo = new ActivityInfo();
        portalApp.activityInfo.packageName = "jp.go.cas.mpa";
        portalApp.activityInfo.name = LaunchActivity.class.getName();
        portalApp.activityInfo.exported = true;
        portalApp.activityInfo.applicationInfo = new ApplicationInfo();
        portalApp.activityInfo.applicationInfo.packageName = portalApp.activityInfo.packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setClassName(portalApp.activityInfo.packageName, portalApp.activityInfo.name), portalApp);
        MainActivity host = launch();
        byte[] message = "furari: sign this".getBytes(StandardCharsets.UTF_8);
        byte[] digestInfo = Base64.decode(KotekiKojinNinshoInfoHandlerActivity.toDigestInfoBase64(message), Base64.DEFAULT);
        host.startActivityForResult(new Intent(host, KotekiKojinNinshoInfoHandlerActivity.class)
                .putExtra("dataToSign", digestInfo).putExtra("activityMode", "03"), 3);

        ActivityController<KotekiKojinNinshoInfoHandlerActivity> sdk = Robolectric.buildActivity(
                KotekiKojinNinshoInfoHandlerActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        ShadowActivity.IntentForResult toPortal = shadowOf(sdk.get()).getNextStartedActivityForResult();
        assertNotNull(app.getPackageManager().resolveActivity(toPortal.intent, 0));
        ActivityController<LaunchActivity> portal = Robolectric.buildActivity(LaunchActivity.class, toPortal.intent).setup();
        shadowOf(sdk.get()).receiveResult(toPortal.intent, shadowOf(portal.get()).getResultCode(), shadowOf(portal.get()).getResultIntent());

        assertTrue(sdk.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sdk.get()).getResultCode());
        Intent result = shadowOf(sdk.get()).getResultIntent();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(result.getByteArrayExtra("certificate")));
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(cert.getPublicKey());
        v.update(message);
        assertTrue(v.verify(result.getByteArrayExtra("signature")));
    }
}
