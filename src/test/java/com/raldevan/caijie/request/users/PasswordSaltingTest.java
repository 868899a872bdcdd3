/*
 * Checks how a login request salts the password. generateRequestBodyObject is called directly to
 * read the body: the password field is random text around the 32-character MD5 hex of the
 * password, and len_info gives the padding length. Three new bodies must not all carry the same
 * text. The real login must still succeed against the server.
 */
package com.raldevan.caijie.request.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.utils.MD5;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** A password goes out as random text around its MD5, new text each time, and the server takes it. */
public class PasswordSaltingTest extends AppTestBase {

    @Test
    public void passwordsTravelSaltedAndAreAccepted() throws Exception {
        // One-element array so the anonymous listener can hand the reply to the lambda below.
        LoginRequest[] done = new LoginRequest[1];
        LoginRequest login = new LoginRequest(new LoginRequest.OnLoginListener() {
            public void onLogin(LoginRequest request) {
                done[0] = request;
            }

            public void onRequestError(RequestBase request) {
            }
        });
        login.reqLoginType = LoginRequest.LOGIN_TYPE_NORMAL;
        login.reqLoginName = PHONE;
        login.reqPassword = PASSWORD;
        JSONObject body = login.generateRequestBodyObject();
        int len = body.getInt("len_info");
        String salted = body.getString("password");
        // There are len characters on each side of the 32-character hash; for example, len 6 gives
        // a 44-character field.
        assertEquals(2 * len + 32, salted.length());
        // The hash sits at offsets len up to len + 32.
        assertEquals(MD5.getMD5Str(PASSWORD), salted.substring(len, len + 32));
        assertFalse(salted.contains(PASSWORD));
        Set<String> salts = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            salts.add(login.generateRequestBodyObject().getString("password"));
        }
        // Fails only if all three texts are identical, so a single repeat still passes.
        assertNotEquals(1, salts.size());

        RequestManager.getInstance().sendRequest(login);
        waitFor("the login", () -> done[0] != null);
        assertEquals("10001", done[0].repUserID);
    }
}
