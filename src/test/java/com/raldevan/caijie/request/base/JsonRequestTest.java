/*
 * Tests JsonRequest's success path, error path and reply parsing through real request classes.
 * Listener records the finished request on either callback. On an error it also runs the app's
 * error helper, which shows the toast and opens the login screen. send() starts a request and
 * waits for the listener. A third case uses an anonymous request aimed at a closed local port,
 * then calls parseResponse directly on a coded error reply and on text that is not JSON.
 */
package com.raldevan.caijie.request.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.request.users.SaveChannelListRequest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

/** JsonRequest's envelope, reply and error handling, through the app's own request classes. */
public class JsonRequestTest extends AppTestBase {

    /**
     * done is set on both success and error, so waiting on it ends either way; failed tells which
     * callback ran.
     */
    static class Listener implements SaveChannelListRequest.OnSaveChannelListListener {
        RequestBase done;
        boolean failed;

        @Override
        public void onSaveChannelList(SaveChannelListRequest request) {
            done = request;
        }

        @Override
        public void onRequestError(RequestBase request) {
            done = request;
            failed = true;
            // Passes true to the app's error helper; the later assertions on the toast and on the
            // login intent depend on this call.
            RequestErrorHelper.requestErrorhandler(request, true);
        }
    }

    private Listener send(RequestBase request, Listener listener) {
        RequestManager.getInstance().sendRequest(request);
        waitFor("the reply", () -> listener.done != null);
        return listener;
    }

    @Test
    public void replyIsParsedForTheLoggedInUser() {
        String userId = login();
        Listener listener = new Listener();
        SaveChannelListRequest request = new SaveChannelListRequest(listener);
        request.reqUserId = userId;
        request.reqChannelList = Arrays.asList("c_rec", "c_fin");
        send(request, listener);
        // The message shows the error code and text if the request failed.
        assertEquals(request.errorCode + " " + request.errorString, false, listener.failed);
        assertTrue(request.repTime > 0);
    }

    @Test
    public void staleTokenOpensLogin() {
        Listener listener = new Listener();
        SaveChannelListRequest request = new SaveChannelListRequest(listener);
        // Sent without logging in, so the server rejects the token as used elsewhere.
        request.reqUserId = "10001";
        request.reqChannelList = Arrays.asList("c_rec");
        send(request, listener);
        assertTrue(listener.failed);
        assertEquals(RequestErrorHelper.OTHER_LOGIN, request.errorCode);
        Intent login = shadowOf(app).getNextStartedActivity();
        // The login screen is started by its action string rather than by a component class.
        assertEquals("com.raldevan.caijie.loginactivity", login.getAction());
    }

    @Test
    public void unreachableServerAndBadReplyAreErrors() {
        Listener refused = new Listener();
        // An anonymous request to port 1 on the loopback address, where the test expects the
        // connection to be refused. handleResponse also sets done, so the wait would end even if a
        // reply came.
        JsonRequest request = new JsonRequest(refused) {
            protected String getRequestUrl() {
                return "http://127.0.0.1:1/none";
            }

            protected JSONObject generateRequestBodyObject() {
                return null;
            }

            protected boolean parseJsonObject(JSONObject data) {
                return true;
            }

            protected void handleResponse() {
                refused.done = this;
            }
        };
        send(request, refused);
        assertTrue(refused.failed);
        // A transport failure is reported as error code -1, and the error helper shows its text as
        // a toast.
        assertEquals(-1, request.errorCode);
        assertEquals(request.errorString, lastToast());

        // A header with code 7 makes parsing return false and copies the code and message into the
        // request.
        assertEquals(false, request.parseResponse("{\"header\":{\"code\":7,\"msg\":\"no\"},\"body\":{}}"));
        assertEquals(7, request.errorCode);
        assertEquals("no", request.errorString);
        assertEquals(false, request.parseResponse("not json"));
        // A reply that is not JSON gives error code -3.
        assertEquals(-3, request.errorCode);
    }
}
