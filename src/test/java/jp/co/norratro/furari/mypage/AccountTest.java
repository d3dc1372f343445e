package jp.co.norratro.furari.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import jp.co.norratro.furari.AppHarness;
import jp.co.norratro.furari.MainActivity;
import jp.co.norratro.furari.R;
import jp.co.norratro.furari.dialog.BottomSheetDialog;
import jp.co.norratro.furari.dialog.ConfirmDialog;
import jp.co.norratro.furari.fragment.mypage.MyPageFragment;
import jp.co.norratro.furari.fragment.others.AccountRelatedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

    /** A user with neither mail nor LINE. */
    private static final String NEW = "00112233445566778899AABBCCDDEEFF";
    private MainActivity activity;

    private void myPage() {
        idleUntil("My page", () -> shownFragment(MyPageFragment.class) != null);
        loaded();
    }

    private void open(int row, boolean byMail) {
        activity.findViewById(row).performClick();
        if (byMail) {
            idleUntil("sheet", () -> shownDialog(BottomSheetDialog.class) != null);
            shownDialog(BottomSheetDialog.class).requireView().findViewById(R.id.confirm_bottom_select_02).performClick();
        }
        idleUntil("account screen", () -> shownFragment(AccountRelatedFragment.class) != null);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the screen's button and returns the body of the dialog that answers. */
    private String send() {
        activity.findViewById(R.id.account_related_button).performClick();
        idleUntil("answer", () -> shownDialog(ConfirmDialog.class) != null);
        return String.join("\n", texts(shownDialog(ConfirmDialog.class).requireView()));
    }

    private void ok() {
        shownDialog(ConfirmDialog.class).requireView().findViewById(R.id.confirm_button_approval).performClick();
        idle(300);
    }

    @Test
    public void mailAccountRegisterPasswordMailProfileResetAndDelete() throws Exception {
        activity = atMyPage(NEW);
        Store.User user = server.store.usersByUuid.get(NEW);

        open(R.id.my_page_reset_pass, false);
        type(R.id.account_related_edit_email, "taro@example.com");
        assertTrue(send().contains("パスワード再設定用のメールを送信しました"));
        ok();
        myPage();

        open(R.id.my_page_change_mail, true);
        type(R.id.account_related_edit_email, "hanako@example.com");
        type(R.id.account_related_edit_password, "secret12");
        assertTrue(send().contains("hanako@example.com"));
        assertEquals("hanako@example.com", user.mail);
        ok();
        myPage();

        open(R.id.my_page_change_pass, false);
        type(R.id.account_related_edit_password, "newpass1");
        type(R.id.account_related_edit_password_view, "newpass2");
        assertTrue(send().contains(activity.getString(R.string.text374)));
        ok();
        myPage();
        open(R.id.my_page_change_pass, false);
        type(R.id.account_related_edit_password, "newpass1");
        type(R.id.account_related_edit_password_view, "newpass1");
        send();
        assertEquals("newpass1", user.password);
        ok();
        myPage();

        open(R.id.my_page_change_mail, false);
        type(R.id.account_related_edit_email, "hanako2@example.com");
        type(R.id.account_related_edit_password, "newpass1");
        assertTrue(send().contains("hanako2@example.com"));
        assertEquals("hanako2@example.com", user.mail);
        ok();
        myPage();

        open(R.id.my_page_change_profile, false);
        type(R.id.account_related_edit_nick_name, "はなこ");
        send();
        assertEquals("はなこ", user.nickname);
        ok();
        myPage();

        open(R.id.my_page_delete, false);
        assertTrue(send().contains(activity.getString(R.string.text266)));
        ok();
        assertTrue(user == server.store.usersByUuid.get(NEW));
        ((CheckBox) activity.findViewById(R.id.account_check_box)).setChecked(true);
        assertTrue(send().contains(activity.getString(R.string.text265)));
        assertNull(server.store.usersByUuid.get(NEW));
    }

    @Test
    public void handOverTakesTheMailAccount() throws Exception {
        activity = atMyPage(NEW);
        open(R.id.my_page_change_pass, true);
        type(R.id.account_related_edit_email, "taro@example.com");
        type(R.id.account_related_edit_password, "password1");
        activity.findViewById(R.id.account_related_button).performClick();
        idleUntil("confirm", () -> shownDialog(ConfirmDialog.class) != null);
        ok();
        idleUntil("answer", () -> shownDialog(ConfirmDialog.class) != null);
        assertTrue(texts(shownDialog(ConfirmDialog.class).requireView()).contains(activity.getString(R.string.text64)));
        assertEquals("taro@example.com", server.store.usersByUuid.get(NEW).mail);
    }
}
