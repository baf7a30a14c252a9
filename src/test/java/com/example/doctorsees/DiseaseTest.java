/*
 * Covers the disease screens: the department list, search, the DiseaseDetails pager and its pages,
 * disease and doctor profiles, collecting diseases and doctors into MainDB, and the personal lists
 * of collected items. The screens fill in after the click or setup returns, so most checks poll
 * with Screens.waitFor until Screens.text of the activity holds the expected rows. Screens and
 * tests share the Splash static fields (cid, aid, fid, uid, search and the collect lists) and the
 * MainDB instance, which setUp replaces through reflection. The page, rows and open helpers locate
 * pager pages by the fragment tag the pager adapter gives them.
 */
package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import doctorsee.server.StandInServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiseaseTest {
    /**
     * Application context used to build intents and to reach MainDB.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.server();
        Splash.uid = null;
        // The private static sDBManager is nulled through reflection, so a MainDB held from
        // another test is not reused here.
        Field db = MainDB.class.getDeclaredField("sDBManager");
        db.setAccessible(true);
        db.set(null, null);
        // Lets getLatestAlertDialog see only dialogs from this test.
        ShadowAlertDialog.reset();
    }

    @Test
    public void departments() {
        Activity a = Robolectric.buildActivity(DiseaseView.class).setup().get();
        ExpandableListView list = a.findViewById(android.R.id.list);
        // The adapter is set only once the departments have arrived, so expanding any earlier
        // would act on no groups.
        Screens.waitFor(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        Screens.waitFor(() -> Screens.text(a).contains("内科\n高血压\n胃炎\n外科\n儿科\n"));
        // With only group 0 expanded, flat position 0 is the department, 1 its first disease and 2
        // its second, so this opens 胃炎 with id 12, which is also copied into Splash.cid.
        list.performItemClick(null, 2, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(DiseaseDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("胃炎", i.getStringExtra("name"));
        assertEquals("12", i.getStringExtra("childId"));
        assertEquals("12", Splash.cid);
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void departmentWithoutDiseasesKeepsGroupsAndDiseasesInStep() throws Exception {
        // Reaches into StandInServer's static db map and removes cid2 from the third entry of its
        // departments list, leaving that department without diseases.
        Field db = StandInServer.class.getDeclaredField("db");
        db.setAccessible(true);
        ((Map) ((List) ((Map) db.get(null)).get("departments")).get(2)).remove("cid2");
        Activity a = Robolectric.buildActivity(DiseaseView.class).setup().get();
        ExpandableListView list = a.findViewById(android.R.id.list);
        Screens.waitFor(() -> list.getExpandableListAdapter() != null);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        // 外科 must still be followed by its own disease, so the emptied department does not shift
        // diseases onto other groups.
        Screens.waitFor(() -> Screens.text(a).contains("内科\n高血压\n胃炎\n外科\n骨折\n"));
    }

    @Test
    public void search() {
        Activity v = Robolectric.buildActivity(DiseaseView.class).setup().get();
        ((TextView) v.findViewById(R.id.input)).setText("高血压");
        // The view with id cancel starts SearchResults for the text typed into input, and that
        // intent is used to build the results screen.
        v.findViewById(R.id.cancel).performClick();
        Activity a = Robolectric.buildActivity(SearchResults.class, shadowOf(v).getNextStartedActivity()).setup().get();
        ListView list = a.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        Screens.waitFor(() -> Screens.text(a).contains("高血压患者饮食要注意什么？\n高血压需要终身服药吗？\n"));
        // Row 1 is the second question, and its detail screen shows the answer beneath it.
        list.performItemClick(null, 1, 0);
        Activity d = Robolectric.buildActivity(DiseaseAnswerDetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> Screens.text(d).contains("高血压需要终身服药吗？\n多数患者需长期服药，不可自行停药，应遵医嘱调整。"));
    }

    @Test
    public void searchFindsNothing() {
        // SearchResults reads its query from Splash.search. A query with no match still gets an
        // adapter, only with zero rows.
        Splash.search = "感冒药哪种好";
        Activity a = Robolectric.buildActivity(SearchResults.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void details() {
        FragmentActivity a = disease("11", "高血压");
        // rows() returns -1 while page 1 has no fragment, so the wait keeps polling until the page
        // exists and has loaded its two rows.
        Screens.waitFor(() -> Screens.text(a).contains("高血压是以动脉血压") && rows(a, 1) == 2);
        ViewPager pager = a.findViewById(R.id.vPager);
        // The tab buttons switch the pager (doctor to page 2, interview to page 3) and animate the
        // underline.
        a.findViewById(R.id.doctor).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(a.findViewById(R.id.iv_bottom_line).getAnimation());
        a.findViewById(R.id.interview).performClick();
        assertEquals(3, pager.getCurrentItem());
        // Pages 2 and 3 load their rows only once they have been created.
        Screens.waitFor(() -> rows(a, 2) == 2 && rows(a, 3) == 1);
        assertTrue(Screens.text(a).contains("王建国\n主任医师\n"));

        // Row 0 of the answers page opens DiseaseAnswerDetail and records its id in Splash.aid.
        assertEquals(DiseaseAnswerDetail.class.getName(), open(a, 1, 0).getComponent().getClassName());
        assertEquals("1", Splash.aid);
        // Row 1 of the doctor page passes its id as an extra and also stores it in Splash.fid.
        Intent doctor = open(a, 2, 1);
        assertEquals(DiseaseDetailIntroduce.class.getName(), doctor.getComponent().getClassName());
        assertEquals("43886", doctor.getStringExtra("id"));
        assertEquals("43886", Splash.fid);
        // The interview row's intent builds the detail screen, which shows title, date, source,
        // editor and body.
        Activity d = Robolectric.buildActivity(DiseaseInterviewDetail.class, open(a, 3, 0)).setup().get();
        Screens.waitFor(() -> Screens.text(d).contains("专家谈高血压的防治\n2023年11月1"));
        assertTrue(Screens.text(d).contains("来源：求医健康\n编辑：编辑部\n高血压的防治关键在于早发现"));
    }

    @Test
    public void secondDiseaseShowsOnlyItsInterviews() {
        FragmentActivity a = disease("11", "高血压");
        ((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(3);
        Screens.waitFor(() -> rows(a, 3) == 1);
        // A second disease opened after the first must list only its own interview, so nothing
        // loaded for the first leaks into it.
        FragmentActivity b = disease("12", "胃炎");
        ((ViewPager) b.findViewById(R.id.vPager)).setCurrentItem(3);
        Screens.waitFor(() -> Screens.text(b).contains("养胃的五个好习惯"));
        assertEquals(1, rows(b, 3));
        assertFalse(Screens.text(b).contains("专家谈高血压的防治"));
    }

    @Test
    public void collectDisease() {
        // The static collect list is emptied first, as another test may have filled it.
        Splash.disease_collect_item.clear();
        FragmentActivity a = disease("21", "骨折");
        // While logged out, collections are stored under user "0", which is why the lookups use
        // "0".
        a.findViewById(R.id.collect).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("骨折", MainDB.instance(app).getDiseaseCollects("0").get(0).get("name"));
        // A new screen for the same disease sees it as collected, so its first click removes it.
        FragmentActivity b = disease("21", "骨折");
        b.findViewById(R.id.collect).performClick();
        assertEquals("删除收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(MainDB.instance(app).isDiseaseCollect("21", "0"));
        // Collecting again after removal leaves one entry in Splash.disease_collect_item, not two.
        b.findViewById(R.id.collect).performClick();
        assertEquals(1, Splash.disease_collect_item.size());
    }

    @Test
    public void collectCountsAreTheGivenUsers() {
        HashMap<String, Object> m = new HashMap<>();
        // Each pair splits at its first '=', so "imgPath=" and "img=" store empty strings.
        for (String kv : "id=12,name=胃炎,job=主任医师,skill=内科,imgPath=,address=北京,phone=010,img=".split(",")) {
            m.put(kv.split("=")[0], kv.substring(kv.indexOf('=') + 1));
        }
        MainDB db = MainDB.instance(app);
        // The same map feeds all three tables for user "1", and each count for that user must be
        // 1.
        db.insertDiseaseCollects(m, "1");
        db.insertDoctorCollects(m, "1");
        db.insertHospitalCollects(m, "1");
        assertEquals(1, db.getDiseaseCollectCount("1"));
        assertEquals(1, db.getDoctorCollectCount("1"));
        assertEquals(1, db.getHospitalCollectCount("1"));
    }

    @Test
    public void doctorProfile() {
        Splash.doctor_collect_item.clear();
        Splash.fid = "377";
        // The paused executor keeps the profile request from running, so collect and call are
        // clicked before any profile data exists. Neither may add a collection or start a call.
        PausedExecutorService held = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(held);
        Activity early = Robolectric.buildActivity(DiseaseDetailIntroduce.class,
                new Intent(app, DiseaseDetailIntroduce.class).putExtra("id", "377")).setup().get();
        early.findViewById(R.id.collect).performClick(); // before the profile has come
        early.findViewById(R.id.call).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held request is dropped without running, and doctor() then loads a fresh screen on
        // the normal executor.
        held.shutdownNow();
        assertTrue(Splash.doctor_collect_item.isEmpty());
        assertNull(shadowOf(early).getNextStartedActivity());
        Activity a = doctor();
        assertTrue(Screens.text(a).contains("姓名：王建国\n职称：主任医师\n医院：北京第一人民医院\n01065290377\n从事内科临床工作三十年。\n高血压、胃炎等内科常见病\n"));
        // Collect, uncollect and collect again: the table row keeps the profile's job, and the
        // static list ends with exactly one doctor.
        a.findViewById(R.id.collect).performClick();
        assertEquals("主任医师", MainDB.instance(app).getDoctorCollects().get(0).get("job"));
        a.findViewById(R.id.collect).performClick();
        assertEquals(0, MainDB.instance(app).getDoctorCollects().size());
        a.findViewById(R.id.collect).performClick();
        assertEquals(1, Splash.doctor_collect_item.size());
        a.findViewById(R.id.call).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // Calling uses the phone number from the loaded profile as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065290377", call.getDataString());
        // With a uid set, hurry-ask opens the question screen instead of the login dialog.
        Splash.uid = "1";
        a.findViewById(R.id.hurryask).performClick();
        assertEquals(DiseaseDetailAsk.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askWhileLoggedOutWarns() {
        Activity a = doctor();
        // uid is null from setUp, so asking is refused with a dialog and no activity starts.
        a.findViewById(R.id.hurryask).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("请登录后在进行提问！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void myDiseases() {
        HashMap<String, Object> m = new HashMap<>();
        m.put("id", "12");
        m.put("name", "胃炎");
        MainDB.instance(app).insertDiseaseCollects(m, "0");
        Activity a = Robolectric.buildActivity(PersonalMyDisease.class).setup().get();
        // Dialog item 0 opens the collected disease and sets Splash.cid to its id.
        Intent i = pick(a, 0);
        assertEquals(DiseaseDetails.class.getName(), i.getComponent().getClassName());
        assertEquals("胃炎", i.getStringExtra("name"));
        assertEquals("12", i.getStringExtra("childId"));
        assertEquals("12", Splash.cid);
        // Dialog item 1 deletes the collection. A fresh list then has nothing to show and says so
        // in a dialog.
        pick(a, 1);
        assertEquals(0, MainDB.instance(app).getDiseaseCollects("0").size());
        Robolectric.buildActivity(PersonalMyDisease.class).setup();
        assertEquals("您还没有添加收藏的疾病！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void myDoctors() {
        HashMap<String, Object> m = new HashMap<>();
        for (String kv : "id=377,name=王建国,job=主任医师,skill=内科,imgPath=".split(",")) {
            m.put(kv.split("=")[0], kv.substring(kv.indexOf('=') + 1));
        }
        MainDB.instance(app).insertDoctorCollects(m, "0");
        Activity a = Robolectric.buildActivity(PersonalMyDoctor.class).setup().get();
        // Item 0 opens the doctor profile with its id as an extra and in Splash.fid.
        Intent i = pick(a, 0);
        assertEquals(DiseaseDetailIntroduce.class.getName(), i.getComponent().getClassName());
        assertEquals("377", i.getStringExtra("id"));
        assertEquals("377", Splash.fid);
        pick(a, 1);
        assertEquals(0, MainDB.instance(app).getDoctorCollects().size());
        Robolectric.buildActivity(PersonalMyDoctor.class).setup();
        assertEquals("您还没有添加收藏的医生！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private FragmentActivity disease(String id, String name) {
        // Splash.cid gets the same id as the childId extra, as the department list sets both when
        // it opens a disease.
        Splash.cid = id;
        return Robolectric.buildActivity(DiseaseDetails.class, new Intent(app, DiseaseDetails.class)
                .putExtra("name", name).putExtra("childId", id)).setup().get();
    }

    private Activity doctor() {
        // Splash.fid and the id extra are both set, and the wait on the name means the profile has
        // been loaded before the test uses it.
        Splash.fid = "377";
        Activity a = Robolectric.buildActivity(DiseaseDetailIntroduce.class,
                new Intent(app, DiseaseDetailIntroduce.class).putExtra("id", "377")).setup().get();
        Screens.waitFor(() -> Screens.text(a).contains("姓名：王建国"));
        return a;
    }

    /** The list of pager page p, or null while that page does not exist. */
    private static ListView page(FragmentActivity a, int p) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so page p is found only after the adapter has created it, and null is
        // returned while it has no view yet.
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + p);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview);
    }

    private static int rows(FragmentActivity a, int p) {
        ListView l = page(a, p);
        // -1 lets waits tell a page that does not exist yet from a page with zero rows.
        return l == null ? -1 : l.getAdapter().getCount();
    }

    private static Intent open(FragmentActivity a, int p, int row) {
        // page(a, p) must already exist here, since it is used without a null check.
        page(a, p).performItemClick(null, row, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the first row, then item `which` of its dialog; returns the activity started, if any. */
    private static Intent pick(Activity a, int which) {
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // Idling the main looper runs whatever the dialog click posted before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }
}
