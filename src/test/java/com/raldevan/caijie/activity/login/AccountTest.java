/*
 * Tests registering, logging in by phone and by the QQ, WeChat and Weibo buttons, resetting and
 * changing a password, and the account page, against the stub server. newPhone() draws a random
 * phone number for a new account. registerScreen() fills the register form and asks for an SMS
 * code, and newUser() completes registration with the code reported by StubServer.lastSmsCode.
 * Form errors are read from the toast each click shows, through toastOf. Login state is read from
 * CJApplication and the JPush alias.
 */
package com.raldevan.caijie.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import apphost.Host;
import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** Register, log in (phone; WeChat, Weibo, QQ binding a phone), passwords, the account page. */
public class AccountTest extends AppTestBase {

    private static final Random RANDOM = new Random();

    private static String newPhone() {
        // "139" plus eight zero-padded digits: nextInt returning 42 gives "13900000042", always
        // eleven digits.
        return String.format("139%08d", RANDOM.nextInt(100_000_000));
    }

    /** Types into the screen's fields: id, text, id, text... */
    private static void type(Activity a, Object... idsAndTexts) {
        // Arguments must come in pairs, an Integer view id followed by its String text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String wrong(String code) {
        // Returns a six-digit code that differs from the given one: "000000", or "111111" when the
        // given code is "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    /** The register screen filled in for the phone, with the SMS code asked for (not typed yet). */
    private RegisterActivity registerScreen(String phone, String password) {
        RegisterActivity reg = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        type(reg, R.id.et_nickname, "新用户", R.id.et_phone, phone, R.id.et_password, password, R.id.et_password_again, password);
        // Asking for the code must succeed; the code itself is read from the stub server later.
        assertEquals(str(R.string.sms_is_send), toastOf(() -> click(reg, R.id.tv_get_code)));
        return reg;
    }

    /** Registers a new user, who is then logged in, and returns the phone. */
    private String newUser(String password) {
        String phone = newPhone();
        RegisterActivity reg = registerScreen(phone, password);
        type(reg, R.id.et_code, StubServer.lastSmsCode(phone));
        click(reg, R.id.btn_register);
        // Successful registration closes the screen.
        waitFor("registration", reg::isFinishing);
        return phone;
    }

    @Test
    public void registerWithTheIssuedSmsCode() {
        String phone = newPhone();
        RegisterActivity reg = registerScreen(phone, "pw1");
        String code = StubServer.lastSmsCode(phone);
        // With a wrong code and the short password "pw1", the toast reports the length, so length
        // is checked before the code.
        type(reg, R.id.et_code, wrong(code));
        assertEquals(str(R.string.password_is_ok_leight), toastOf(() -> click(reg, R.id.btn_register)));
        type(reg, R.id.et_password, "pw1234", R.id.et_password_again, "pw1234");
        assertEquals(str(R.string.sms_error), toastOf(() -> click(reg, R.id.btn_register)));
        // A wrong code keeps the screen open.
        assertFalse(reg.isFinishing());

        type(reg, R.id.et_code, code);
        click(reg, R.id.btn_register);
        waitFor("registration", reg::isFinishing);
        assertEquals(phone, CJApplication.getLoginUserName());
        assertEquals("新用户", CJApplication.getLoginNickName());
        // A registered user is logged in, and the JPush alias is set to the user id.
        assertEquals(CJApplication.getLoginUserId(), JPushInterface.getAlias(app));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // A wrong password and an unknown number each give their own error, and neither closes the
        // screen.
        type(login, R.id.et_username, PHONE, R.id.et_password, "wrong1");
        assertEquals(str(R.string.login_password_error), toastOf(() -> click(login, R.id.btn_login)));
        type(login, R.id.et_username, "12000000000");
        assertEquals(str(R.string.login_no_user_error), toastOf(() -> click(login, R.id.btn_login)));
        assertFalse(login.isFinishing());

        // The base login() signs in the default phone, user 10001, and sets the alias to that id.
        assertEquals("10001", login());
        assertEquals("老张看市", CJApplication.getLoginNickName());
        assertEquals("10001", JPushInterface.getAlias(app));
    }

    /** Taps a third-party button on a new login screen (WeChat answers through WXEntryActivity). */
    private void thirdPartyLogin(int button) {
        // Clearing started activities makes the next started intent the one caused by this click.
        clearStartedActivities();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup();
        click(login.get(), button);
        // The WeChat button starts WXEntryActivity; building it from that intent delivers WeChat's
        // answer to the login screen.
        if (button == R.id.tv_weixin_login) {
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        }
        waitFor("the login screen to close", login.get()::isFinishing);
        // Destroying the login screen keeps it from remaining a WeChat listener for later logins.
        login.pause().stop().destroy();
    }

    @Test
    public void thirdPartyLoginBindsAPhoneOnceThenLogsInStraight() throws Exception {
        // Login screens that other tests never destroyed are still WeChat listeners: drop them.
        Field listeners = WXEntryActivity.class.getDeclaredField("mUrlListener");
        listeners.setAccessible(true);
        // Sets the static mUrlListener field to null through reflection.
        listeners.set(null, null);
        for (int button : new int[] { R.id.tv_qq_login, R.id.tv_weixin_login, R.id.tv_weibo_login }) {
            thirdPartyLogin(button);
            // A first login through a button opens the bind screen with no user logged in yet.
            BindActivity bind = follow(BindActivity.class);
            assertEquals("", CJApplication.getLoginUserId());
            String phone = newPhone();
            type(bind, R.id.et_phone, phone);
            assertEquals(str(R.string.sms_is_send), toastOf(() -> click(bind, R.id.tv_get_code)));
            type(bind, R.id.et_code, StubServer.lastSmsCode(phone));
            click(bind, R.id.btn_bind);
            // Binding a new phone with its SMS code closes the screen and logs the user in under
            // that phone.
            waitFor("the bind", bind::isFinishing);
            String userId = CJApplication.getLoginUserId();
            assertEquals(phone, CJApplication.getLoginUserName());

            Utils.clearLoginData();
            // After logging out, the same button logs the same user in with no bind screen
            // started.
            thirdPartyLogin(button);
            waitFor("the user info", () -> !CJApplication.getLoginUserName().isEmpty());
            assertEquals(userId, CJApplication.getLoginUserId());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void resetAForgottenPasswordThenChangeIt() {
        String phone = newUser("old123");
        Utils.clearLoginData();
        click(start(LoginActivity.class, new Intent(app, LoginActivity.class)), R.id.tv_forget);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.et_according, phone);
        assertEquals(str(R.string.sms_is_send), toastOf(() -> click(reset, R.id.tv_get_code)));
        String code = StubServer.lastSmsCode(phone);
        // With a wrong code and the short password "n4", the length error comes first; with a
        // valid length, the wrong code gives sms_error.
        type(reset, R.id.et_code, wrong(code), R.id.et_password, "n4", R.id.et_password_again, "n4");
        assertEquals(str(R.string.password_is_ok_leight), toastOf(() -> click(reset, R.id.btn_complete)));
        type(reset, R.id.et_password, "new456", R.id.et_password_again, "new456");
        assertEquals(str(R.string.sms_error), toastOf(() -> click(reset, R.id.btn_complete)));
        type(reset, R.id.et_code, code);
        // The correct code changes the password, closes the screen, and lets the user log in with
        // "new456".
        assertEquals(str(R.string.modify_success), toastOf(() -> click(reset, R.id.btn_complete)));
        assertTrue(reset.isFinishing());
        login(phone, "new456");

        click(start(AccountActivity.class, new Intent(app, AccountActivity.class)), R.id.tv_modify_psw);
        ResetPasswordActivity change = follow(ResetPasswordActivity.class);
        // Opened from the account page, the same screen hides the code row, and et_according takes
        // the old password instead of the phone.
        assertEquals(View.GONE, change.findViewById(R.id.ll_code).getVisibility());
        type(change, R.id.et_according, "old123", R.id.et_password, "n7", R.id.et_password_again, "n7");
        assertEquals(str(R.string.password_is_ok_leight), toastOf(() -> click(change, R.id.btn_complete)));
        type(change, R.id.et_password, "new789", R.id.et_password_again, "new789");
        // A wrong old password gives old_psw_error; the current one, "new456", is accepted.
        assertEquals(str(R.string.old_psw_error), toastOf(() -> click(change, R.id.btn_complete)));
        type(change, R.id.et_according, "new456");
        assertEquals(str(R.string.modify_success), toastOf(() -> click(change, R.id.btn_complete)));
        Utils.clearLoginData();
        // Logging in with the changed password returns a user id.
        assertFalse(login(phone, "new789").isEmpty());
    }

    @Test
    public void accountPageChangesAvatarAndNicknameAndLogsOut() throws Exception {
        String phone = newUser("abc123");
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class,
                new Intent(app, AccountActivity.class)).setup();
        AccountActivity account = controller.get();
        assertEquals(phone, ((TextView) account.findViewById(R.id.tv_user_id)).getText().toString());
        waitFor("the page's user info", AppTestBase::repliesHandled);

        // The album: the picker crops into the file the app named, then answers RESULT_OK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(account, R.id.riv_cover);
        waitFor("the picture menu", () -> account.findViewById(R.id.rl_select_picture).getVisibility() == View.VISIBLE);
        click(account, R.id.tv_photo_album);
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker result is written to the EXTRA_OUTPUT path the app chose; parent folders are
        // created first.
        File out = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // A 16 by 16 bitmap saved as JPEG at quality 90 stands in for the cropped picture.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // Returning RESULT_OK uploads the file and shows modify_success.
        assertEquals(str(R.string.modify_success),
                toastOf(() -> shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, null)));
        // The cover URL must serve exactly the bytes that were uploaded.
        try (InputStream served = new URL(CJApplication.getLoginUserCover()).openStream()) {
            assertArrayEquals(Files.readAllBytes(out.toPath()), served.readAllBytes());
        }

        click(account, R.id.tv_user_name);
        ModifyNameActivity modify = follow(ModifyNameActivity.class);
        type(modify, R.id.et_input, "改过的名字");
        assertEquals(str(R.string.modify_success), toastOf(() -> click(modify, R.id.right_btn)));
        // Pausing and resuming the account page makes it show the new nickname.
        controller.pause().resume();
        assertEquals("改过的名字", ((TextView) account.findViewById(R.id.tv_user_name)).getText().toString());

        click(account, R.id.tv_switch_account);
        // Switch account starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(account, R.id.tv_logout);
        // Confirming logout closes the page, clears the user id, and clears the JPush alias.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(account.isFinishing());
        assertEquals("", CJApplication.getLoginUserId());
        assertEquals("", JPushInterface.getAlias(app));
    }

    @Test
    public void nicknamesWithSensitiveWordsAreRefused() throws Exception {
        Host.launch(app, MainActivity.class); // the start screen stores the server's sensitive words
        RegisterActivity reg = start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        type(reg, R.id.et_nickname, "爱赌博的人", R.id.et_phone, newPhone(), R.id.et_code, "123456",
                R.id.et_password, "abc123", R.id.et_password_again, "abc123");
        // A nickname containing a sensitive word is refused when registering.
        assertEquals(str(R.string.nick_has_sensitive), toastOf(() -> click(reg, R.id.btn_register)));

        login();
        ModifyNameActivity modify = start(ModifyNameActivity.class, new Intent(app, ModifyNameActivity.class));
        // Renaming is checked against the same words, and an empty name is refused.
        type(modify, R.id.et_input, "内幕消息哥");
        assertEquals(str(R.string.nick_has_sensitive), toastOf(() -> click(modify, R.id.right_btn)));
        type(modify, R.id.et_input, "");
        assertEquals(str(R.string.modify_name_empty), toastOf(() -> click(modify, R.id.right_btn)));
        type(modify, R.id.et_input, "一二三四五六七八九十多余");
        // Input is cut to ten characters: twelve typed, ten kept.
        assertEquals("一二三四五六七八九十", ((EditText) modify.findViewById(R.id.et_input)).getText().toString());
        // After the refused changes the stored nickname is unchanged, and neither screen closed.
        assertEquals("老张看市", CJApplication.getLoginNickName());
        assertFalse(reg.isFinishing() || modify.isFinishing());
    }
}
