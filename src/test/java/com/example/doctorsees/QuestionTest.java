/*
 * Robolectric tests for asking a doctor a question, through the QuestionAskDoctor and
 * DiseaseDetailAsk forms, the area pickers, the my-questions list with its chat detail, form
 * checks, image attaching and the call button. Questions that are posted are read back from the
 * static db map in StandInServer through reflection, so tests check what was stored and not only
 * what the screen shows. Before each test, login marks user 1 as logged in through the Splash
 * statics and the "data" preferences, sets a device id and clears dialogs. The helpers pickArea,
 * submit, check and choose wrap the multi-step flows that the tests share.
 */
package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.common.Base64Coder;
import com.common.GetTimeUtil;
import com.common.SharePreferenceUtil;

import doctorsee.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * TITLE is 11 characters, above the 10-character title minimum, and DETAIL is 25 characters,
     * above the 20-character detail minimum.
     */
    static final String TITLE = "孩子发烧三天不退怎么办", DETAIL = "三岁孩子发烧三天，最高三十九度，吃了退烧药又烧起来";
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        // The userid "1" saved to the "data" preferences and the device id set here are the values
        // that submit later expects in the stored question's userid and sid.
        Screens.server();
        Splash.uid = "1";
        Splash.username = "13800138000";
        new SharePreferenceUtil(app, "data").saveSharedPreferences("userid", "1");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Clearing earlier dialogs stops a stale one from satisfying a later wait on
        // getLatestAlertDialog.
        ShadowAlertDialog.reset();
    }

    @Test
    public void askDoctor() {
        // With num 9 and did "12537", the form's header shows the 眼科 department and the doctor 刘芳
        // of 上海第一人民医院.
        Activity a = Robolectric.buildActivity(QuestionAskDoctor.class,
                new Intent(app, QuestionAskDoctor.class).putExtra("num", 9).putExtra("did", "12537")).setup().get();
        Screens.waitFor(() -> Screens.text(a).contains("姓名:刘芳"));
        assertTrue(Screens.text(a).contains("问医生-眼科\n"));
        assertTrue(Screens.text(a).contains("医院:上海第一人民医院"));
        // Province index 2, city index 1 shows "广东 深圳" and is posted as pid/cid 3/32.
        pickArea(a, QuestionArea.class, 2, 1);
        assertEquals("广东 深圳", text(a, R.id.area));
        ((Spinner) a.findViewById(R.id.Spinner_age)).setSelection(3);
        a.findViewById(R.id.women).performClick();
        Map q = submit(a, TITLE, DETAIL);
        assertEquals("2", q.get("sex"));
        assertEquals("31-45岁", q.get("age"));
        assertEquals("3/32", q.get("pid") + "/" + q.get("cid"));
        assertEquals(DETAIL, q.get("description"));
    }

    @Test
    public void askFromDiseaseDoctor() {
        Splash.fid = "377";
        Activity doctor = Robolectric.buildActivity(DiseaseDetailIntroduce.class,
                new Intent(app, DiseaseDetailIntroduce.class).putExtra("id", "377")).setup().get();
        // hurryask on the disease doctor's page starts DiseaseDetailAsk, whose area picker is
        // ExitDiseaseArea.
        doctor.findViewById(R.id.hurryask).performClick();
        Intent ask = shadowOf(doctor).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(DiseaseDetailAsk.class, ask).setup().get();
        pickArea(a, ExitDiseaseArea.class, 0, 0);
        assertEquals("北京 北京", text(a, R.id.area));
        Map q = submit(a, TITLE, DETAIL);
        // With no choice made, the form posts sex "1" and age "0-6岁". The first province and city
        // post as 1/11.
        assertEquals("1", q.get("sex"));
        assertEquals("0-6岁", q.get("age"));
        assertEquals("1/11", q.get("pid") + "/" + q.get("cid"));
    }

    @Test
    public void myQuestions() {
        Activity ask = Robolectric.buildActivity(DiseaseDetailAsk.class).setup().get();
        // After this post, user 1 has two questions: the stored one about dizziness and TITLE.
        submit(ask, TITLE, DETAIL);
        Activity a = Robolectric.buildActivity(PersonalMyQuestion.class).setup().get();
        ListView lv = a.findViewById(R.id.listview);
        Screens.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
        // The back button's "返回" is removed so the comparison covers only the list rows.
        assertEquals("最近总是头晕是什么原因？\n" + TITLE + "\n", Screens.text(a).replace("返回\n", ""));

        // Option 0 of the row dialog opens the detail with the question id in the "tid" extra.
        choose(lv, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("1", detail.getStringExtra("tid"));
        Activity d = Robolectric.buildActivity(PersonalMyQuestionDetail.class, detail).setup().get();
        ListView chat = d.findViewById(R.id.myquestion_listview);
        Screens.waitFor(() -> chat.getAdapter().getCount() == 3);
        assertEquals("最近总是头晕是什么原因？", text(d, R.id.title));
        // The three messages are an hour apart (1700000000, +3600, +7200). The user's own lines
        // are drawn on the left under the name "我", and the doctor's are drawn on the right.
        String[] want = { "L我|" + GetTimeUtil.getStrTime("1700000000") + "|最近一周早上起床总是头晕，有时还头痛，需要去医院吗？",
                "R王建国|" + GetTimeUtil.getStrTime("1700003600") + "|建议先测量血压，排除高血压引起的头晕。",
                "L我|" + GetTimeUtil.getStrTime("1700007200") + "|谢谢医生，我去测一下血压。" };
        for (int i = 0; i < 3; i++) {
            View row = chat.getAdapter().getView(i, null, chat);
            boolean left = row.findViewById(R.id.layout_left).getVisibility() == View.VISIBLE;
            // Each row shows exactly one side: the left layout visible means the right one is
            // gone.
            assertEquals(left, row.findViewById(R.id.layout_right).getVisibility() == View.GONE);
            assertEquals(want[i], left ? "L" + text(row, R.id.mimg) + "|" + text(row, R.id.mdate) + "|" + text(row, R.id.mcontent)
                    : "R" + text(row, R.id.name) + "|" + text(row, R.id.datey) + "|" + text(row, R.id.content));
        }

        // Option 1 deletes the first question. Both the store and the list then hold only TITLE.
        choose(lv, 0, 1);
        Screens.waitFor(() -> questions().size() == 1 && lv.getChildCount() == 1);
        assertEquals(TITLE, questions().get(0).get("title"));
        assertEquals(TITLE + "\n", Screens.text(a).replace("返回\n", ""));
    }

    @Test
    public void noQuestions() {
        // User 2 has no questions, so the list shows the "not found" dialog, and its positive
        // button finishes the screen.
        new SharePreferenceUtil(app, "data").saveSharedPreferences("userid", "2");
        Activity a = Robolectric.buildActivity(PersonalMyQuestion.class).setup().get();
        Screens.waitFor(() -> "没有查到您所需要的信息！".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(a::isFinishing);
    }

    @Test
    public void formChecks() {
        for (Activity a : new Activity[] { doctorForm(), Robolectric.buildActivity(DiseaseDetailAsk.class).setup().get() }) {
            // The 9-character title fails the 10-character minimum.
            assertEquals("输入标题不能少于10个字", check(a, "孩子发烧三天不退怎", DETAIL));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling the main looper runs the dialog's click handling before the test checks that
            // the form stays open with its detail kept.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.isFinishing());
            assertEquals(DETAIL, text(a, R.id.detail));
            // A 10-character title passes, but the 19-character detail fails the 20-character
            // minimum.
            assertEquals("输入详情不能少于20个字", check(a, "孩子发烧三天不退怎么", "三岁孩子发烧三天，最高三十九度，吃了退"));
        }
        // Failed checks post nothing, so the store still holds only the one question it started
        // with.
        assertEquals(1, questions().size());
    }

    @Test
    public void areaResultReachesForm() {
        Activity form = Robolectric.buildActivity(DiseaseDetailAsk.class).setup().get();
        // Province 1, city 0 sets "上海 上海". The later cancel and outside touch must not overwrite
        // it.
        pickArea(form, ExitDiseaseArea.class, 1, 0);
        form.findViewById(R.id.area).performClick();
        IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        ExpandableListActivity cancelled = Robolectric.buildActivity(ExitDiseaseArea.class, req.intent).setup().get();
        ExpandableListActivity outside = Robolectric.buildActivity(QuestionArea.class).setup().get();
        Screens.waitFor(() -> cancelled.getExpandableListAdapter() != null && outside.getExpandableListAdapter() != null);
        cancelled.findViewById(R.id.cancle).performClick();
        // A down event at (0, 0) is a touch outside the picker's list, and it finishes the picker.
        outside.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (ExpandableListActivity area : new ExpandableListActivity[] { cancelled, outside }) {
            assertTrue(area.isFinishing());
            // Both pickers' results are fed back to the form. The area stays "上海 上海", and pid/cid
            // remain 2/21.
            shadowOf(form).receiveResult(req.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        }
        assertEquals("上海 上海", text(form, R.id.area));
        Map q = submit(form, TITLE, DETAIL);
        assertEquals("2/21", q.get("pid") + "/" + q.get("cid"));
    }

    @Test
    public void askAndImagePickers() {
        Activity a = doctorForm();
        Screens.waitFor(() -> Screens.text(a).contains("姓名:杨勇"));
        a.findViewById(R.id.ask).performClick();
        // The dialog's negative button dials the doctor's number rather than calling at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02083843886", call.getDataString());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Uri uri = Uri.parse("content://media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        ImageView sheet = a.findViewById(R.id.sheetImg);
        for (int item = 1; item <= 2; item++) {
            // The image is cleared on each pass, so the width check proves that this pass set it.
            sheet.setImageBitmap(null);
            a.findViewById(R.id.insertImage).performClick();
            // Item 1 starts the camera, whose result carries the bitmap in the "data" extra. Item
            // 2 starts a content picker, whose result carries a URI that is read back through the
            // content resolver.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(item == 1 ? "android.media.action.IMAGE_CAPTURE" : Intent.ACTION_GET_CONTENT, req.intent.getAction());
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, item == 1 ? new Intent().putExtra("data", photo) : new Intent().setData(uri));
            assertEquals(4, ((BitmapDrawable) sheet.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void imageGoesWithQuestion() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/1");
        for (Activity a : new Activity[] { doctorForm(), Robolectric.buildActivity(DiseaseDetailAsk.class).setup().get() }) {
            shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            a.findViewById(R.id.insertImage).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
            // The posted "img" equals Base64Coder.encodeLines of the PNG bytes, so the form sends
            // the picked file's bytes unchanged.
            assertEquals(Base64Coder.encodeLines(png.toByteArray()), submit(a, TITLE, DETAIL).get("img"));
        }
    }

    Activity doctorForm() {
        // With did "43886", the form shows the doctor 杨勇, and its ask button dials
        // tel:02083843886.
        return Robolectric.buildActivity(QuestionAskDoctor.class,
                new Intent(app, QuestionAskDoctor.class).putExtra("num", 0).putExtra("did", "43886")).setup().get();
    }

    /** Clicks the form's area field, picks a city in the picker it starts and hands the result back. */
    static void pickArea(Activity form, Class<? extends ExpandableListActivity> picker, int province, int city) {
        form.findViewById(R.id.area).performClick();
        // The form starts the picker for a result, and the test checks which picker class it
        // targets.
        IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), req.intent.getComponent().getClassName());
        ExpandableListActivity area = Robolectric.buildActivity(picker, req.intent).setup().get();
        ExpandableListView elv = area.getExpandableListView();
        Screens.waitFor(() -> elv.getExpandableListAdapter() != null);
        // Flat list positions count only the children of expanded groups, so the group is expanded
        // before the child's flat position is computed.
        elv.expandGroup(province);
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(province, city)), 0);
        assertTrue(area.isFinishing());
        // A picked city finishes the picker with result code 1, and that result is handed back to
        // the form.
        assertEquals(1, shadowOf(area).getResultCode());
        shadowOf(form).receiveResult(req.intent, 1, shadowOf(area).getResultIntent());
    }

    /** Fills the form, submits it, waits for the server's reply dialog; returns the stored question. */
    static Map submit(Activity a, String title, String detail) {
        // The question this call posts is expected at index before in the stored list.
        int before = questions().size();
        assertNull(check(a, title, detail)); // the reply comes from the background post, not within the tap
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("提问成功，请等待医生回复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before + 1, questions().size());
        Map q = questions().get(before);
        assertEquals(title, q.get("title"));
        assertEquals("1", q.get("userid"));
        // sid is the device id that login gave the telephony shadow.
        assertEquals("860000000000001", q.get("sid"));
        return q;
    }

    /** Types title and detail, taps submit; returns the dialog message shown at once, or null. */
    static String check(Activity a, String title, String detail) {
        // Resetting first means that any dialog found afterwards was raised by this tap.
        ShadowAlertDialog.reset();
        ((TextView) a.findViewById(R.id.title)).setText(title);
        ((TextView) a.findViewById(R.id.detail)).setText(detail);
        a.findViewById(R.id.submit).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that exists but is not showing counts as no message.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    static void choose(ListView lv, int row, int item) {
        // Clicking the row opens its option dialog, and item is the option to tap: in myQuestions
        // 0 opens the detail and 1 deletes.
        lv.performItemClick(lv.getChildAt(row), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static String text(Object parent, int id) {
        // Looks up the view in an activity or in a list row, so the same helper reads form fields
        // and chat rows.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static List<Map> questions() {
        try {
            // The static db map of StandInServer is read afresh on each call, so counts taken
            // before and after a post differ.
            Field db = StandInServer.class.getDeclaredField("db");
            db.setAccessible(true);
            return (List<Map>) ((Map) db.get(null)).get("questions");
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }
}
