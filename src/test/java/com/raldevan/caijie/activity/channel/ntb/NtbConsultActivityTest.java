/*
 * Drives the consult form under Robolectric. open() starts the screen, type() fills an EditText by
 * view id, and received() finds the request the stub server recorded under "advisory" by its
 * company name. The first test submits a full form and compares each recorded field with what was
 * typed. The second covers when commit is enabled, how the requirement boxes behave as a single
 * choice, and that leaving asks for confirmation first.
 */
package com.raldevan.caijie.activity.channel.ntb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The consult form reaches the server. */
public class NtbConsultActivityTest extends AppTestBase {

    private NtbConsultActivity open() {
        return start(NtbConsultActivity.class, new Intent(app, NtbConsultActivity.class));
    }

    private static void type(NtbConsultActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns the first recorded request whose "cname" matches, or null if none does; a missing
     * request then fails the test at the first getString call.
     */
    private static JSONObject received(String company) throws Exception {
        JSONArray all = new JSONArray(StubServer.received("advisory"));
        for (int i = 0; i < all.length(); i++) {
            if (company.equals(all.getJSONObject(i).getString("cname"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aConsultRequestReachesTheServer() throws Exception {
        NtbConsultActivity form = open();
        type(form, R.id.et_company_name, "星火科技有限公司");
        type(form, R.id.et_contact, "王经理");
        type(form, R.id.et_contact_job, "董事会秘书");
        type(form, R.id.et_phone, "13900000000");
        type(form, R.id.et_solve_problem, "挂牌流程咨询");
        // Only the box with index 2 is chosen, so "requirements" should carry "2".
        form.findViewById(R.id.cb_require_2).performClick();
        form.findViewById(R.id.tv_commit).performClick();
        // The server records the request before the reply arrives, so the success toast shows the
        // record exists and received() can be read.
        waitFor("the confirmation", () -> app.getString(R.string.commit_success).equals(lastToast()));
        JSONObject sent = received("星火科技有限公司");
        assertEquals("王经理", sent.getString("contact"));
        assertEquals("董事会秘书", sent.getString("position"));
        assertEquals("13900000000", sent.getString("phone"));
        assertEquals("挂牌流程咨询", sent.getString("need"));
        assertEquals("2", sent.getString("requirements"));
    }

    @Test
    public void commitNeedsTheFourRequiredFieldsOneRequirementIsChosenAndLeavingAsksFirst() {
        NtbConsultActivity form = open();
        int[] required = { R.id.et_company_name, R.id.et_contact, R.id.et_contact_job, R.id.et_phone };
        // The button is checked before each field is filled: it stays disabled until all four have
        // text. The problem field is optional.
        for (int id : required) {
            assertFalse(form.findViewById(R.id.tv_commit).isEnabled());
            type(form, id, "x");
        }
        assertTrue(form.findViewById(R.id.tv_commit).isEnabled());
        // Clearing any one required field, here the phone, disables commit again.
        type(form, R.id.et_phone, "");
        assertFalse(form.findViewById(R.id.tv_commit).isEnabled());

        // Clicking box 1, then box 3 twice, leaves only box 3 checked: choosing another box
        // unchecks the earlier one, and a second click on the chosen box does not uncheck it.
        form.findViewById(R.id.cb_require_1).performClick();
        form.findViewById(R.id.cb_require_3).performClick();
        form.findViewById(R.id.cb_require_3).performClick();
        int[] boxes = { R.id.cb_require_0, R.id.cb_require_1, R.id.cb_require_2, R.id.cb_require_3, R.id.cb_require_4 };
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(i == 3, ((CheckBox) form.findViewById(boxes[i])).isChecked());
        }

        // Back and the title bar's left button both open the confirm dialog. Cancel keeps the form
        // open; OK finishes it.
        form.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(form.isFinishing());
        form.findViewById(R.id.left_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(form.isFinishing());
    }
}
