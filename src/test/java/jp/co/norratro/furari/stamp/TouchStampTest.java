package jp.co.norratro.furari.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.norletro.echossserviceprovider.EchossServiceProvider;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.BottomSheetDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.ScaleDialog;
import jp.co.norratro.furari.fragment.home.ImprintFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.EchossGateway;

@RunWith(RobolectricTestRunner.class)
public class TouchStampTest extends StampHarness {

    /**
     * This keystore both starts the gateway and builds the client SSL context that trusts it.
     */
    private static final String KEYS = "stubs/server/echoss-gateway.p12";
    private EchossGateway gateway;

    @After
    public void stopGateway() throws Exception {
        // The gateway is null when a test fails before starting it, because the second test starts
        // it only after two calls.
        if (gateway != null) {
            gateway.stop();
        }
    }

    @Test
    public void gatewayLinkLoadsAndThePagesTokenStampsAndAnErrorShowsItsText() throws Exception {
        gateway = EchossGateway.start("jp-dev.gateway.example", KEYS);
        // Makes new HttpsURLConnection instances trust the gateway's certificate from the same
        // keystore. The setting is static, so it holds for every later connection in this JVM.
        HttpsURLConnection.setDefaultSSLSocketFactory(EchossGateway.clientSslContext(KEYS).getSocketFactory());
        // Registers the token the gateway holds for merchant M104; the onstamp callback further
        // down sends this same token.
        gateway.merchants.put("M104", "TOUCH-104-A");
        openStampCard(35.7108, 139.7991);
        tapStampButton("吾妻橋");
        idleUntil("method choice", () -> shownDialog(BottomSheetDialog.class) != null);
        // The second option of the method choice sheet is the one that leads to the touch screen
        // awaited next.
        shownDialog(BottomSheetDialog.class).requireView().findViewById(R.id.confirm_bottom_select_02).performClick();
        idleUntil("touch screen", () -> shownFragment(ImprintFragment.class) != null);
        WebView web = shownFragment(ImprintFragment.class).requireView().findViewById(R.id.imprint_web);
        idleUntil("gateway's link loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://jp-dev.gateway.example/fcm/stamp?merchant=M104"));
        assertEquals(TARO, gateway.lastRequest.get("user").getAsString());

        WebViewClient page = shadowOf(web).getWebViewClient();
        // An error that arrives after onbeforestamp must show the text for A002 and must record no
        // stamp.
        page.shouldOverrideUrlLoading(web, "furari://initsuccess");
        page.shouldOverrideUrlLoading(web, "furari://onbeforestamp");
        page.shouldOverrideUrlLoading(web, "furari://onerror?A002");
        idleUntil("error text", () -> shown(ConfirmDialog.class, app.getString(R.string.text90)));
        assertFalse(stamped("104"));
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();

        // The flow is run again from onbeforestamp, and a token that matches the merchant's
        // registered one makes the stamp.
        page.shouldOverrideUrlLoading(web, "furari://onbeforestamp");
        page.shouldOverrideUrlLoading(web, "furari://onstamp?{\"token\":\"TOUCH-104-A\"}");
        idleUntil("stamp dialog", () -> shownDialog(ScaleDialog.class) != null);
        assertTrue(stamped("104"));
    }

    @Test
    public void sdkRefusesAnUnknownRegionOrLicenceAndReportsTheGatewaysRefusal() throws Exception {
        // Collects both error codes and success payloads in the order they arrive, so the final
        // list shows how each call ended.
        List<String> codes = new ArrayList<>();
        EchossServiceProvider.OnDataListener l = new EchossServiceProvider.OnDataListener() {
            @Override
            public void onError(String resCd, String msg) {
                codes.add(resCd);
            }

            @Override
            public void onSuccess(String response) {
                codes.add(response);
            }
        };
        EchossServiceProvider sdk = new EchossServiceProvider();
        // These two calls run while no gateway is up, so their codes ESP01 and ESP02 come from the
        // SDK's own checks of region and licence.
        sdk.getEchossServiceURL(app, "XX", "furari", "M104", TARO, "d-furari-stand-in", "", l);
        sdk.getEchossServiceURL(app, "JP", "furari", "M104", TARO, "x-furari", "", l);
        gateway = EchossGateway.start("jp-dev.gateway.example", KEYS);
        HttpsURLConnection.setDefaultSSLSocketFactory(EchossGateway.clientSslContext(KEYS).getSocketFactory());
        sdk.getEchossServiceURL(app, "JP", "furari", "NOBODY", TARO, "d-furari-stand-in", "", l);
        // The gateway's answer comes in asynchronously, so the test waits until all three
        // callbacks have been recorded.
        idleUntil("gateway's answer", () -> codes.size() == 3);
        assertEquals(List.of("ESP01", "ESP02", "E001"), codes);
    }
}
