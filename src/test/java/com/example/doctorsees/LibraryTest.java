/*
 * Each test calls one helper directly, with no screen involved: QiuyiAPP's signed GET and POST,
 * NetworkTool's JSON getters, GetTimeUtil's date formatting, MySQLiteOpenHelper's disease table,
 * and UpdateManager's version check and install step. The two tests that need the back end call
 * Screens.server() themselves, and the POST case adds a local HttpServer that answers with HTML.
 * The update tests observe results through an UpdateCallback whose methods do nothing, with one
 * test overriding the method it watches.
 */
package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;

import com.common.GetTimeUtil;
import com.common.NetworkTool;
import com.common.QiuyiAPP;
import com.common.SpiderMD5;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library parts with no screen of their own: request signing, the lenient getters, the time, the disease table and the update manager. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void requestsAreSignedAndErrorMarkersPassThrough() throws Exception {
        Screens.server();
        // A LinkedHashMap keeps tid before page, and the signature follows that order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("tid", 1);
        params.put("page", "2");
        String reply = QiuyiAPP.toGetData(Splash.ip + "/appVersion/getVersion", params, "UTF-8");
        String key = QiuyiAPP.getAppKey();
        // toGetData writes "sign" into the caller's map. The value is the MD5 of each parameter
        // value followed by the app key, in order: for tid 1 and page "2" that is
        // MD5("1"+key+"2"+key).
        assertEquals(SpiderMD5.MD5("1" + key + "2" + key), params.get("sign"));
        assertTrue(reply.contains("\"code\":\"9999\""));
        // An unknown path does not throw; the call returns the marker text "404error".
        assertEquals("404error", QiuyiAPP.toGetData(Splash.ip + "/no/such/path", new LinkedHashMap<>(), "UTF-8"));
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", x -> {
            byte[] b = "<html><body>系统维护中</body></html>".getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        html.start();
        try {
            // The stub server answers 200 with an HTML page instead of JSON, and toPostData is
            // expected to return "" for it.
            assertEquals("", QiuyiAPP.toPostData("http://127.0.0.1:" + html.getAddress().getPort() + "/appPerson/checkUser",
                    new TreeMap<>(), "UTF-8"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            html.stop(0);
        }
    }

    @Test
    public void lenientGettersFallBackInsteadOfThrowing() throws Exception {
        JSONObject o = new JSONObject("{\"n\":\"7\",\"s\":\"a%20b+c\",\"bad\":\"%zz\",\"f\":\"1.5\",\"a\":[1]}");
        // "7" parses to 7, while the non-numeric "a%20b+c" gives 0 instead of an exception.
        assertEquals(7, NetworkTool.checkAndGetInt(o, "n"));
        assertEquals(0, NetworkTool.checkAndGetInt(o, "s"));
        assertEquals(9, NetworkTool.checkAndGetIntWithDefault(o, "missing", 9));
        // The string getter URL-decodes, turning both "%20" and "+" into spaces. The malformed
        // escape "%zz" gives "".
        assertEquals("a b c", NetworkTool.checkAndGetString(o, "s"));
        assertEquals("", NetworkTool.checkAndGetString(o, "bad"));
        assertEquals(1, NetworkTool.checkAndGetArray(o, "a").length());
        // A key that holds no array gives an empty array, and missing float and double keys come
        // back as zero.
        assertEquals(0, NetworkTool.checkAndGetArray(o, "s").length());
        assertEquals(1.5f, NetworkTool.checkAndGetFloat(o, "f"), 0f);
        assertEquals(-0.0f, NetworkTool.checkAndGetFloat(o, "missing"), 0f);
        assertEquals(0.0, NetworkTool.checkAndGetDouble(o, "missing"), 0.0);
    }

    @Test
    public void unixSecondsBecomeTheDate() {
        // 1700000000 seconds is 2023-11-14 22:13:20 UTC, which is 06:13:20 on the 15th at UTC+8.
        // With Shanghai as the default zone the day is the 15th, while in UTC it would be the
        // 14th.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("2023年11月15日", GetTimeUtil.getStrTime("1700000000"));
    }

    @Test
    public void diseaseTableInsertsSelectsAndDeletes() {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication());
        // insert returns the new row's id, and delete takes that id back as an int.
        long first = helper.insert("高血压");
        helper.insert("胃炎");
        helper.delete((int) first);
        // After the first row is deleted, select returns exactly one row, "胃炎".
        try (Cursor cursor = helper.select()) {
            assertTrue(cursor.moveToNext());
            assertEquals("胃炎", cursor.getString(cursor.getColumnIndex(MySQLiteOpenHelper.DISEASE_NAME)));
            assertFalse(cursor.moveToNext());
        }
        helper.close();
    }

    @Test
    public void updateCheckReportsTheServersNewerVersion() {
        Screens.server();
        AtomicReference<Object[]> done = new AtomicReference<>();
        UpdateManager manager = new UpdateManager(RuntimeEnvironment.getApplication(), new Callback() {
            @Override
            public void checkUpdateCompleted(Boolean hasupdated, CharSequence updateInfo) {
                done.set(new Object[] {hasupdated, updateInfo});
            }
        });
        // checkUpdate completes through the callback, so the test waits for done to be set. The
        // server's version 2.62 is reported as newer, together with its notes.
        manager.checkUpdate();
        Screens.waitFor(() -> done.get() != null);
        assertEquals(true, done.get()[0]);
        assertEquals("2.62", done.get()[1]);
        assertEquals("2.62", manager.getNewVersionName());
        assertEquals("新版本2.62：医院列表显示距离，修复了若干问题。", manager.getUpdateInfo());
    }

    @Test
    public void updateHandsOnlyAPackageSignedLikeThisAppToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed app is given the signature "0102" and the downloaded archive at
        // /sdcard/UPDATE_SAVENAME is given "0a0b". With different signatures, update starts
        // nothing.
        installed.signatures = new Signature[] {new Signature("0102")};
        PackageInfo saved = new PackageInfo();
        saved.packageName = app.getPackageName();
        saved.signatures = new Signature[] {new Signature("0a0b")};
        String path = "/sdcard/" + UpdateManager.UPDATE_SAVENAME;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, saved);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager manager = new UpdateManager(screen, new Callback());
        manager.update();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // After the archive's signatures are set to match the app's, update starts an activity
        // whose data path is the archive's path.
        saved.signatures = new Signature[] {new Signature("0102")};
        manager.update();
        assertEquals(path, shadowOf(screen).getNextStartedActivity().getData().getPath());
    }

    /** Update callbacks that do nothing; a test overrides the one it watches. */
    private static class Callback implements UpdateManager.UpdateCallback {
        @Override
        public void checkUpdateCompleted(Boolean hasupdated, CharSequence updateInfo) {
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void downloadProgressChanged(int progress) {
        }
    }
}
