/*
 * Covers hospitals: the list with distances, the area and department pickers, paging on scroll,
 * the hospital home tabs, collect and share, the navigation screen, team doctor profiles and the
 * collected-hospital list. fix() delivers a GPS location through the shadow LocationManager. Rows
 * get their distance in background AsyncTasks, which the tests hold on a PausedExecutorService to
 * decide when list loads and geocodes run relative to each other and to the fix. settle() waits
 * until Splash.hospital_item has the expected size and every row has a "distanse" value. setUp
 * resets the static state the screens share (MainDB, HospitalView fields, Splash lists and ids)
 * and grants fine location.
 */
package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 11, 12, 13 and 22: hospital list, hospital home, navigation, my hospitals. */
@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
    /**
     * Matches 距您, a number with optional decimals, and 公里, for example 距您12.3公里, for rows whose
     * exact distance the test does not fix.
     */
    private static final String KM = "距您\\d+(\\.\\d+)?公里";

    @Before
    public void setUp() {
        Screens.server();
        // Clears the static MainDB manager, the HospitalView statics pt and distanceOfMap, and the
        // Splash lists and ids the screens fill in, so nothing carries over from another test.
        ReflectionHelpers.setStaticField(MainDB.class, "sDBManager", null);
        Splash.hospital_item.clear();
        Splash.hospital_collect_item.clear();
        ReflectionHelpers.setStaticField(HospitalView.class, "pt", null);
        Splash.cid2 = Splash.cityid = Splash.uid = Splash.oid = null;
        HospitalView.distanceOfMap.clear();
        // Without this grant HospitalView could not register for GPS updates, which
        // hospitalListWithoutFixAndPaused checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void hospitalListShowsDistancesOpensHomeAndPages() {
        HospitalView hv = list(10);
        ListView lv = hv.findViewById(R.id.listView);
        assertEquals(10, Splash.hospital_item.size());
        assertTrue(row(lv, 0), row(lv, 0).matches("北京第一人民医院 " + KM));
        assertTrue(row(lv, 5), row(lv, 5).matches("上海第一人民医院 " + KM));
        // Row 0 opens HospitalHome with the row's id, name, address and phone as extras.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent home = shadowOf(hv).getNextStartedActivity();
        assertEquals(HospitalHome.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("hid"));
        assertEquals("北京第一人民医院", home.getStringExtra("hname"));
        assertEquals("北京市东城区东单北大街1号", home.getStringExtra("haddress"));
        assertEquals("010-65290001", home.getStringExtra("hphone"));
        // Scrolling to the end loads the second page, for 12 rows. The last hospital shows the
        // location-failure text instead of a distance.
        scroll(hv, 12);
        assertTrue(row(lv, 10), row(lv, 10).matches("杭州第一医院 " + KM));
        assertEquals("青山镇卫生院 定位失败", row(lv, 11));
        // Cancelling the area picker restarts the list at 10 rows, and scrolling again reaches 12,
        // so paging begins from the first page again.
        pick(hv, R.id.areaSp, ExitFromArea.class, -1, 0);
        settle(10);
        scroll(hv, 12);
    }

    @Test
    public void areaAndDepartmentFiltersChangeTheList() {
        HospitalView hv = list(10);
        ListView lv = hv.findViewById(R.id.listView);
        // Group 4, child 0 leaves one hospital, and the picker's label shows the chosen city.
        pick(hv, R.id.areaSp, ExitFromArea.class, 4, 0);
        settle(1);
        assertTrue(row(lv, 0), row(lv, 0).matches("杭州第一医院 " + KM));
        assertEquals("杭州", ((TextView) hv.findViewById(R.id.areaSp)).getText().toString());
        pick(hv, R.id.areaSp, ExitFromArea.class, -1, 0);
        settle(10);
        assertEquals("不限地区", ((TextView) hv.findViewById(R.id.areaSp)).getText().toString());
        // Group 2, child 1 leaves three rows. Cancelling the department picker empties its label,
        // whereas cancelling the area picker shows a default text.
        pick(hv, R.id.departSp, ExitFromDepart.class, 2, 1);
        settle(3);
        assertEquals("儿科", ((TextView) hv.findViewById(R.id.departSp)).getText().toString());
        assertTrue(row(lv, 1), row(lv, 1).matches("深圳人民医院 " + KM));
        assertEquals("青山镇卫生院 定位失败", row(lv, 2));
        pick(hv, R.id.departSp, ExitFromDepart.class, -1, 0);
        settle(10);
        assertEquals("", ((TextView) hv.findViewById(R.id.departSp)).getText().toString());
    }

    @Test
    public void hospitalHomeTabsCollectAndShare() {
        HospitalHome h = home();
        // Both the hospital details and the team list must be loaded before team row 0 is tapped.
        Screens.waitFor(() -> Screens.text(h).contains("医院等级：三级甲等") && Screens.text(h).contains("王建国"));
        assertTrue(Screens.text(h).contains("集医疗、教学、科研于一体的综合医院。"));
        ListView team = h.findViewById(R.id.listview);
        team.performItemClick(team.getAdapter().getView(0, null, team), 0, 0);
        // A team row stores the doctor id in Splash.oid and opens the doctor profile.
        assertEquals("377", Splash.oid);
        assertEquals(HospitalTeamDetail.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        // The guide tab loads the guide page, animates the underline and swaps the two tab
        // backgrounds.
        h.findViewById(R.id.guide).performClick();
        Screens.waitFor(() -> Screens.text(h).contains("医院邮编：100005"));
        assertTrue(Screens.text(h).contains("乘车路线：乘1路公交车到东单站下车"));
        assertNotNull(h.findViewById(R.id.iv_bottom_line).getAnimation());
        assertEquals(R.drawable.hospital_medical_guide_pressed, shadowOf(h.findViewById(R.id.guide).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.hospital_detail_normal, shadowOf(h.findViewById(R.id.detail).getBackground()).getCreatedFromResId());
        h.findViewById(R.id.collect).performClick();
        // Logged out, the hospital is collected for user "0".
        assertTrue(MainDB.instance(h).isHospitalCollect("1", "0"));
        HospitalHome again = home();
        // A new HospitalHome for the same hospital shows the collected drawable.
        assertEquals(R.drawable.collectp, shadowOf(again.findViewById(R.id.collect).getBackground()).getCreatedFromResId());
        Splash.sid = null; // the process was restarted meanwhile: the screen is back from its intent alone
        // With Splash.sid gone, the removal must still find hospital 1 from the intent and must
        // empty Splash.hospital_collect_item.
        again.findViewById(R.id.collect).performClick();
        assertEquals("删除收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(MainDB.instance(h).isHospitalCollect("1", "0"));
        assertTrue(Splash.hospital_collect_item.isEmpty());
        // Sharing wraps an ACTION_SEND intent in a chooser, with text starting 求医[.
        h.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("求医["));
    }

    @Test
    public void guideMapNavigatesToTheAddress() {
        HospitalHome h = home();
        h.findViewById(R.id.guide).performClick();
        // The map is opened only after the guide page has loaded, and its intent carries the
        // hospital address.
        Screens.waitFor(() -> Screens.text(h).contains("医院邮编：100005"));
        h.findViewById(R.id.map).performClick();
        Intent nav = shadowOf(h).getNextStartedActivity();
        assertEquals("北京市东城区东单北大街1号", nav.getStringExtra("address"));
        NavigationDemoActivity n = Robolectric.buildActivity(NavigationDemoActivity.class, nav).setup().get();
        // The fix arrives after the navigation screen is set up and gives it a starting point.
        fix();
        TextView detail = n.findViewById(R.id.addetail);
        n.findViewById(R.id.btn_navi).performClick();
        Screens.waitFor(() -> detail.getText().length() > 0);
        // The route summary gives a distance with three decimals and a node count of 2.
        assertTrue(detail.getText().toString(), detail.getText().toString().matches("距离:[1-9]\\d*\\.\\d{3}公里---节点数量:2"));
        ((TextView) n.findViewById(R.id.et_destination)).setText("");
        // An empty destination only shows a prompt toast.
        n.findViewById(R.id.btn_navi).performClick();
        assertEquals("请输入或点选目的地", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamDoctorCollectCallAndAsk() {
        Splash.oid = "377";
        PausedExecutorService held = new PausedExecutorService();
        // The profile request is held, so a call tapped before it arrives starts nothing.
        ShadowPausedAsyncTask.overrideExecutor(held);
        HospitalTeamDetail d = Robolectric.buildActivity(HospitalTeamDetail.class,
                new Intent().putExtra("id", "377")).setup().get();
        d.findViewById(R.id.call).performClick(); // before the profile has come
        assertNull(shadowOf(d).getNextStartedActivity());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Unlike doctorProfile, the held request is run here, and the same screen then fills in.
        held.runAll();
        Screens.waitFor(() -> Screens.text(d).contains("姓名：王建国"));
        assertTrue(Screens.text(d).contains("医院：北京第一人民医院"));
        d.findViewById(R.id.collect).performClick();
        assertTrue(MainDB.instance(d).isDoctorCollect("377", "0"));
        // Built without an id extra, the second screen still shows the doctor and the collected
        // drawable.
        HospitalTeamDetail again = Robolectric.buildActivity(HospitalTeamDetail.class).setup().get();
        Screens.waitFor(() -> Screens.text(again).contains("姓名：王建国"));
        assertEquals(R.drawable.collectp, shadowOf(again.findViewById(R.id.collect).getBackground()).getCreatedFromResId());
        again.findViewById(R.id.collect).performClick();
        assertFalse(MainDB.instance(d).isDoctorCollect("377", "0"));
        // Calling on the first screen uses the loaded phone as a tel: URI.
        d.findViewById(R.id.call).performClick();
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065290377", call.getDataString());
        // Logged out, asking shows the login dialog. With uid "1" it opens the question screen.
        d.findViewById(R.id.hurryask).performClick();
        assertEquals("请登录后在进行提问！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Splash.uid = "1";
        d.findViewById(R.id.hurryask).performClick();
        assertEquals(DiseaseDetailAsk.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hospitalWithoutAddressOrPhoneIsListed() throws Exception {
        // Every request is answered with this two-hospital page: the first hospital has no phone
        // and the second has no address.
        String page = "{\"code\":\"9999\",\"data\":{\"list\":[{\"uid\":\"1\",\"himg\":\"\",\"hospital_name\":\"北京第一人民医院\","
                + "\"address\":\"北京市东城区东单北大街1号\"},{\"uid\":\"2\",\"himg\":\"\",\"hospital_name\":\"北京仁和医院\",\"phone\":\"010-65290002\"}]}}";
        // Port 0 lets the system pick a free port, and Splash.ip then points the app at it.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            byte[] b = page.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        Splash.ip = "http://127.0.0.1:" + s.getAddress().getPort();
        try {
            ListView lv = list(2).findViewById(R.id.listView);
            assertTrue(row(lv, 0), row(lv, 0).matches("北京第一人民医院 " + KM));
            // Without an address the row shows the no-data text in place of a distance.
            assertEquals("北京仁和医院 暂无数据", row(lv, 1));
        } finally {
            // Stopping in finally closes the server even when an assertion fails.
            s.stop(0);
        }
    }

    @Test
    public void hospitalListWithoutFixAndPaused() {
        // No fix is ever simulated, so each row ends with the location-failure text.
        ActivityController<HospitalView> c = Robolectric.buildActivity(HospitalView.class).setup();
        settle(10);
        assertEquals("北京第一人民医院 定位失败", row(c.get().findViewById(R.id.listView), 0));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Pausing removes the GPS request and resuming registers it again.
        c.pause();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        c.resume();
        assertFalse(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** Geocode results still on their way when the area changes or a page arrives; pages load only at the bottom, once. */
    @Test
    public void geocodesFollowTheirRowsAndPagesLoadAtTheBottom() {
        // Every AsyncTask is held, so the test runs the page load and each geocode one step at a
        // time.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        HospitalView hv = Robolectric.buildActivity(HospitalView.class).setup().get();
        ListView lv = hv.findViewById(R.id.listView);
        fix();
        hv.findViewById(R.id.areaSp).performClick();
        Intent area = shadowOf(hv).getNextStartedActivityForResult().intent;
        // Runs the held first-page load while the area picker is still open.
        held.runAll();
        while (lv.getAdapter() == null) { // page 1 shown; its first geocode request is on its way
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(hv).receiveResult(area, 2, new Intent()); // 不限地区 chosen: the list starts again
        // The held queue now holds the geocode requested for the discarded list next to the new
        // load. settle(10) then shows every row of the restarted list ends with a distance.
        held.runAll();
        settle(10);
        // First 0 plus 11 visible equals 11 in total, so the list is at its end. Two idle
        // callbacks at the bottom must queue exactly one page load, as runAll returning 1 shows.
        hv.onScroll(lv, 0, 11, 11);
        hv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        hv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // stopped again at the bottom
        assertEquals(1, held.runAll());
        while (Splash.hospital_item.size() < 12) { // page 2 listed, its geocoding queued
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // 3 + 8 = 11 is below the total of 13, so stopping here queues nothing.
        hv.onScroll(lv, 3, 8, 13); // stopped mid-list
        hv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse(held.hasQueuedTasks());
        // 5 + 8 = 13 reaches the total, so this stop counts as the bottom.
        hv.onScroll(lv, 5, 8, 13); // at the new bottom at once: page 3 (empty) starts the geocoding again
        hv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        held.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        settle(12);
        // Row 5 must carry a distance from 1000 to 1099 km, a tighter pattern than KM that ties
        // the distance to that row's own hospital.
        assertTrue(row(lv, 5), row(lv, 5).matches("上海第一人民医院 距您10\\d\\d(\\.\\d+)?公里"));
        assertTrue(row(lv, 10), row(lv, 10).matches("杭州第一医院 " + KM));
        assertEquals("青山镇卫生院 定位失败", row(lv, 11));
    }

    @Test
    public void tapOnTheLoadingFooterOpensNothing() {
        HospitalView hv = list(10);
        ListView lv = hv.findViewById(R.id.listView);
        // Moves the list near its end and lets layout run, so the last child is on screen.
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // This executor is never run, so page 2 keeps loading and the footer stays in place.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // page 2 stays on its way
        // 8 + 3 = 11 is the end of the list, so this requests page 2.
        hv.onScroll(lv, 8, 3, 11);
        hv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        // Both touch events hit the middle of the footer, 50 ms apart, which makes a tap.
        float y = (footer.getTop() + footer.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling one second lets any delayed click handling run before the check that nothing
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertNull(shadowOf(hv).getNextStartedActivity());
    }

    @Test
    public void hospitalDoctorIntroduceLoadsInTheBackground() {
        Splash.oid = "377";
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        // The screen reads its doctor from Splash.oid. Right after setup the name is absent, so
        // the profile is not loaded during setup.
        HospitalDetailIntroduce d = Robolectric.buildActivity(HospitalDetailIntroduce.class).setup().get();
        assertFalse(Screens.text(d).contains("王建国"));
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.runAll();
        Screens.waitFor(() -> Screens.text(d).contains("姓名：王建国") && Screens.text(d).contains("职称：主任医师"));
    }

    @Test
    public void myHospitalsListDetailAndDelete() {
        // Collecting from a HospitalHome puts hospital 1 into the personal list.
        home().findViewById(R.id.collect).performClick();
        PersonalMyhospital p = Robolectric.buildActivity(PersonalMyhospital.class).setup().get();
        ListView lv = p.findViewById(R.id.listview);
        assertTrue(Screens.text(p).contains("北京第一人民医院"));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Dialog item 0 opens the detail screen with the hospital id, and that screen loads the
        // hospital type.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals("1", detail.getStringExtra("id"));
        Activity d = Robolectric.buildActivity(PersonalMyhospitalDetail.class, detail).setup().get();
        Screens.waitFor(() -> Screens.text(d).contains("医院类型：综合医院"));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Dialog item 1 deletes the collection: the adapter empties, MainDB drops the row, and a
        // new HospitalHome shows the uncollected drawable.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, lv.getAdapter().getCount());
        assertFalse(MainDB.instance(p).isHospitalCollect("1", "0"));
        assertEquals(R.drawable.collect, shadowOf(home().findViewById(R.id.collect).getBackground()).getCreatedFromResId());
    }

    /** HospitalView with its first page (of rows rows) loaded and geocoded; the fix arrives before the list does. */
    private static HospitalView list(int rows) {
        // While the executor is held, setup can only queue the page request.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        HospitalView hv = Robolectric.buildActivity(HospitalView.class).setup().get();
        fix();
        // The override is removed before the held tasks run, so tasks they start go to the normal
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.runAll();
        settle(rows);
        return hv;
    }

    private static void settle(int rows) {
        // The "distanse" key stays null until a row's distance is known, so waiting on it after
        // the size check means the page is fully geocoded.
        Screens.waitFor(() -> Splash.hospital_item.size() == rows
                && Splash.hospital_item.stream().allMatch(r -> r.get("distanse") != null));
    }

    private static void scroll(HospitalView hv, int rows) {
        ListView lv = hv.findViewById(R.id.listView);
        // Reports the list as scrolled to its end (first 0, 11 visible of 11) and then idle, which
        // requests the next page.
        hv.onScroll(lv, 0, 11, 11);
        hv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(rows);
    }

    private static String row(ListView lv, int i) {
        // Builds a fresh row view from the adapter, so rows that are off screen can be read too.
        // The name and the distance are joined by a space.
        android.view.View v = lv.getAdapter().getView(i, null, lv);
        return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.distanse)).getText();
    }

    /** Opens a picker from HospitalView, takes a child (or cancels when group is -1), returns its result. */
    private static void pick(HospitalView hv, int field, Class<? extends ExpandableListActivity> picker, int group, int child) {
        hv.findViewById(field).performClick();
        // The picker is started for a result, and its request intent is used to build the picker
        // activity.
        Intent req = shadowOf(hv).getNextStartedActivityForResult().intent;
        ExpandableListActivity e = Robolectric.buildActivity(picker, req).setup().get();
        Screens.waitFor(() -> e.getExpandableListAdapter() != null);
        if (group < 0) {
            e.findViewById(R.id.cancle).performClick();
        } else {
            ExpandableListView lv = e.getExpandableListView();
            // The group must be expanded before the child has a flat position to click.
            lv.expandGroup(group);
            lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        }
        // The picker's result code and intent are handed back to HospitalView as if the picker had
        // finished.
        shadowOf(hv).receiveResult(req, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /** HospitalHome for hospital 1, opened as HospitalView's row click opens it. */
    private static HospitalHome home() {
        // Splash.sid is set to the same id as the hid extra. hospitalHomeTabsCollectAndShare later
        // clears it to check that the screen works from the extras alone.
        Splash.sid = "1";
        return Robolectric.buildActivity(HospitalHome.class, new Intent().putExtra("hid", "1").putExtra("hname", "北京第一人民医院")
                .putExtra("haddress", "北京市东城区东单北大街1号").putExtra("hphone", "010-65290001").putExtra("pic_url", ""))
                .setup().get();
    }

    private static void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.95);
        l.setLongitude(116.30);
        // The current time is set on the fix, and idling the main looper delivers it to the
        // listeners before returning.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
