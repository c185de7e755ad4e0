package com.qihoo.sdk.report.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.ReportUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportFileStoreTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private JSONObject pending(ReportStore store) throws Exception {
        return new JSONObject(ReportUtil.decodeBytes(store.readPendingData(ctx)));
    }

    private static JSONObject kv(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void storesPerLevelAndHandsOutRecordByRecord() throws Exception {
        ReportFileStore.init(ctx);
        ReportStore store = ReportFileStore.getInstance();
        store.saveHeader(ctx, kv("appkey", "k1"), 0, DataUploadLevel.L5);
        store.appendToArray(ctx, "ev", "click", kv("id", "a"), DataUploadLevel.L5);
        store.appendToArray(ctx, "ev", "click", kv("id", "b"), DataUploadLevel.L5);
        store.mergeObject(ctx, "pages", kv("name", "home"), DataUploadLevel.L5);
        store.appendToArray(ctx, "log", "boot", kv("t", 1), DataUploadLevel.L1);

        JSONObject first = pending(store);
        assertEquals("k1", first.getJSONObject("header").getString("appkey"));
        assertEquals(2, first.getJSONObject("ev").getJSONArray("click").length());
        assertEquals("home", first.getJSONArray("pages").getJSONObject(0).getString("name"));
        assertFalse(first.has("log"));
        store.clearFirstRecord(ctx);
        // the L1 file was merged too (its interval had never started), as its own record
        assertEquals(1, pending(store).getJSONObject("log").getJSONArray("boot").length());
        store.clearFirstRecord(ctx);

        // now L1 waits for its interval (a day) while L5 goes at once
        store.appendToArray(ctx, "log", "late", kv("t", 2), DataUploadLevel.L1);
        store.appendToArray(ctx, "ev", "buy", kv("id", "c"), DataUploadLevel.L5);
        JSONObject third = pending(store);
        assertTrue(third.getJSONObject("ev").has("buy") && !third.has("log"));
        store.clearFirstRecord(ctx);
        assertEquals(0, store.readPendingData(ctx).length);

        // a session header (type 1) stays a record of its own; later events start the next one
        store.saveHeader(ctx, kv("appkey", "k2"), 1, DataUploadLevel.L5);
        store.appendToArray(ctx, "ev", "open", kv("id", "d"), DataUploadLevel.L5);
        JSONObject session = pending(store);
        assertEquals(1, session.getLong("type"));
        assertFalse(session.has("ev"));
        store.clearFirstRecord(ctx);
        assertTrue(pending(store).getJSONObject("ev").has("open"));
    }
}
