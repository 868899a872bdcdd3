/*
 * Checks that usage events the app stores locally are uploaded and then removed from the device.
 * Launching the main screen records at least one event, and the test keeps a copy of the stored
 * rows. It then waits for the table to empty and checks that every copied row appears among the
 * JSON entries the server received. A match needs the action, page, time and device id to be
 * equal.
 */
package com.raldevan.caijie.datareport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.bean.ReportData;
import com.raldevan.caijie.database.ReportDataTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import apphost.Host;
import stubserver.StubServer;

/** Usage reports stored by the app are uploaded and then deleted on the device. */
public class DataReportManagerTest extends AppTestBase {

    @Test
    public void usageReportsReachTheServerAndAreDeletedLocally() throws Exception {
        Host.launch(app, MainActivity.class); // the start is reported
        // Snapshot taken before the upload empties the table, so it can be compared against the
        // server side.
        List<ReportData> rows = new ReportDataTable().queryAllReportData();
        assertFalse(rows.isEmpty());
        waitFor("the upload, 30 s after the app started", () -> new ReportDataTable().queryAllReportData().isEmpty());

        JSONArray received = new JSONArray(StubServer.received("report"));
        for (ReportData row : rows) {
            boolean found = false;
            for (int i = 0; i < received.length(); i++) {
                JSONObject o = received.getJSONObject(i);
                // The or-assign keeps found true once any received entry matches all four fields.
                found |= o.getString("action").equals(row.action) && o.getString("page").equals(row.page)
                        && o.getLong("time") == row.operationTime && o.getString("deviceid").equals(CJApplication.getImei());
            }
            assertTrue(row.page + " " + row.action + " reached the server", found);
        }
    }
}
