/*
 * Covers three ways a first run can hand over to an account. These are the LINE offer after
 * registering with an invitation code, the LINE button on the login-first screen, and mail and
 * password on that screen. LINE linking is simulated by fetching the server's LINE page for the
 * device's uuid, which the certification button then checks with the server. The helpers share the
 * activity field, which loginFirst sets and the others read, so each test must start with
 * loginFirst or lineOffer.
 */
package jp.co.norratro.furari.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.dialog.RegistrationDialog;
import jp.co.norratro.furari.dialog.TermsDialog;
import jp.co.norratro.furari.fragment.first.CertificationFragment;
import jp.co.norratro.furari.fragment.first.LineFragment;
import jp.co.norratro.furari.fragment.home.TopFragment;
import jp.co.norratro.furari.fragment.others.AccountRelatedFragment;
import jp.co.norratro.furari.user.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

/** The first run's handovers: the LINE offer after an invitation code, and LINE / mail from the login-first screen. */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest extends StartHarness {

    /**
     * Set by loginFirst and null before that.
     */
    private MainActivity activity;

    /** From the launch through the terms to the login-first screen. */
    private View loginFirst(int button) {
        locatedAt(35.7148, 139.7967);
        activity = launch();
        TermsDialog terms = await("terms", () -> shownDialog(TermsDialog.class));
        WebView web = terms.requireView().findViewById(R.id.terms_web);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        terms.requireView().findViewById(R.id.terms_button).performClick();
        // The button id chooses which login-first view is returned, and the wait ends as soon as
        // that view exists.
        return await("login-first screen", () -> activity.findViewById(button));
    }

    /** The certification screen opened the LINE page for the device's uuid; returns that uuid. */
    private String browsedLine() {
        // The certification screen's browser intent is the next started activity, and its URL must
        // be url_line formatted with the device's current uuid.
        Intent browser = await("LINE page", () -> shadowOf(activity).getNextStartedActivity());
        String uuid = Device.Companion.getUuid();
        assertEquals(activity.getString(R.string.url_line, uuid), browser.getDataString());
        return uuid;
    }

    /** What the LINE service does once the user consents: the server's LINE page for the uuid. */
    private void linkLine(String query) throws Exception {
        // Fetches the url_line page directly; the query can carry extra parameters, as the taro
        // handover does when it appends line_user. The body is read fully so the request completes
        // before the stream closes.
        try (InputStream in = new URL(activity.getString(R.string.url_line, query)).openStream()) {
            in.readAllBytes();
        }
    }

    private Store.User userOfThisDevice() {
        // Returns the user the server maps to this device's identification id, which a handover
        // moves to another account.
        return server.store.usersByTerminal.get(Device.Companion.getIdentificationId());
    }

    /** Registers with taro's invitation code; the LINE offer follows. */
    private View lineOffer() {
        loginFirst(R.id.login_first_button).performClick();
        View form = await("registration", () -> shownDialog(RegistrationDialog.class)).requireView();
        form.findViewById(R.id.registration_button_age).performClick();
        ((ListView) form.findViewById(R.id.registration_list)).performItemClick(null, 19, 19);
        ((EditText) form.findViewById(R.id.registration_button_code)).setText("FRIEND01");
        form.findViewById(R.id.registration_button_approval).performClick();
        return await("LINE offer", () -> shownFragment(LineFragment.class)).requireView();
    }

    @Test
    public void invitationCodeOffersLineUntilTheServerSeesTheLink() throws Exception {
        lineOffer().findViewById(R.id.line_button).performClick();
        CertificationFragment cert = await("certification", () -> shownFragment(CertificationFragment.class));
        assertEquals(activity.getString(R.string.text453), ((TextView) cert.requireView().findViewById(R.id.certification_text)).getText().toString());
        String uuid = browsedLine();

        // The button is tapped before any link exists, so the server must report that the link
        // cannot be confirmed and the same certification instance must stay on screen.
        cert.requireView().findViewById(R.id.certification_button).performClick();
        ConfirmDialog refused = confirm();
        assertTrue(text(refused, R.id.confirm_text_body).startsWith("LINE連携が確認できません"));
        approve(refused);
        assertSame(cert, shownFragment(CertificationFragment.class));

        // The server now holds a link for the uuid, so the same button moves on to Top and the
        // user gets the LINE id built from that uuid.
        linkLine(uuid);
        cert.requireView().findViewById(R.id.certification_button).performClick();
        await("Top", () -> shownFragment(TopFragment.class));
        Store.User user = server.store.usersByUuid.get(uuid);
        assertEquals("LINE-" + uuid, user.lineId);
        assertTrue(server.store.keys.containsKey(uuid));
        assertTrue(new File(app.getFilesDir(), "furariUUID.obj").exists());
    }

    @Test
    public void notNowLeavesTheOfferUnlinked() {
        lineOffer().findViewById(R.id.line_button_not).performClick();
        await("Top", () -> shownFragment(TopFragment.class));
        Store.User user = userOfThisDevice();
        // An empty lineId shows that no link was made, while the invitation code is still kept on
        // the user.
        assertEquals("", user.lineId);
        assertEquals("FRIEND01", user.usedInvitation);
        // Declining the offer opens no browser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lineFromTheLoginFirstScreenHandsTaroOver() throws Exception {
        loginFirst(R.id.login_first_button_line).performClick();
        CertificationFragment cert = await("certification", () -> shownFragment(CertificationFragment.class));
        assertEquals(activity.getString(R.string.text464), ((TextView) cert.requireView().findViewById(R.id.certification_text)).getText().toString());
        String uuid = browsedLine();
        // The line_user parameter names the LINE account taro already has, so the device's new
        // uuid resolves to taro's user on the server.
        linkLine(uuid + "&line_user=LINE-TARO");
        cert.requireView().findViewById(R.id.certification_button).performClick();
        await("Top", () -> shownFragment(TopFragment.class));
        Store.User taro = server.store.usersByUuid.get(TARO);
        // The new uuid and this device's terminal id must both lead to the very same user object
        // as taro's uuid.
        assertSame(taro, server.store.usersByUuid.get(uuid));
        assertSame(taro, userOfThisDevice());
        assertTrue(new File(app.getFilesDir(), "furariUUID.obj").exists());
    }

    @Test
    public void mailFromTheLoginFirstScreenHandsTaroOver() throws Exception {
        loginFirst(R.id.login_first_button_mail).performClick();
        AccountRelatedFragment account = await("mail handover", () -> shownFragment(AccountRelatedFragment.class));
        View v = account.requireView();
        ((EditText) v.findViewById(R.id.account_related_edit_email)).setText("taro@example.com");
        ((EditText) v.findViewById(R.id.account_related_edit_password)).setText("password0");
        v.findViewById(R.id.account_related_button).performClick();
        // The first password is wrong, so the server refuses and the device keeps the user it had,
        // which is saved below.
        ConfirmDialog wrong = confirm();
        assertEquals("メールアドレスまたはパスワードが正しくありません", text(wrong, R.id.confirm_text_body));
        approve(wrong);
        Store.User before = userOfThisDevice();

        ((EditText) v.findViewById(R.id.account_related_edit_password)).setText("password1");
        v.findViewById(R.id.account_related_button).performClick();
        ConfirmDialog done = confirm();
        assertEquals(activity.getString(R.string.text64), text(done, R.id.confirm_text_body));
        approve(done);
        await("Top", () -> shownFragment(TopFragment.class));
        Store.User taro = server.store.usersByUuid.get(TARO);
        assertSame(taro, userOfThisDevice());
        assertSame(taro, server.store.usersByUuid.get(Device.Companion.getUuid()));
        // After the handover, the user the device had before is gone from the server, and the
        // device's uuid maps to taro.
        assertFalse(server.store.users.contains(before));
    }
}
