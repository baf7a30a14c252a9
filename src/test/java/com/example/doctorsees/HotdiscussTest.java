/*
 * Robolectric tests that drive the hot-discussion screens (topic list, topic detail, the personal
 * list of collected topics, the disclaimer and back handling on the tab screens) against the back
 * end that Screens.server() prepares before each test. Each test builds activities, clicks views
 * and then waits for the replies to show up as screen text, toasts or dialog messages. Two tests
 * point Splash.ip at the one-shot socket from answerOnceFree, which holds its reply until the test
 * counts a latch down, so they pass only when the request runs off the UI thread. The helpers
 * detail, myDiscuss, comment and message wrap the steps that the tests repeat.
 */
package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotdiscussTest {

    /**
     * Runs before every test: it prepares the server, gives the telephony shadow the device id
     * "dev7", and clears Splash.sid, which missingTopicKeepsItsImageAndRefusedCommentItsText sets
     * to "9" and which would otherwise stay set for later tests.
     */
    @Before
    public void setUp() {
        Screens.server();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("dev7");
        Splash.sid = null;
    }

    @Test
    public void topicListRefreshesAndOpensTopic() {
        HotdiscussView view = Robolectric.buildActivity(HotdiscussView.class).setup().get();
        // Waiting on the whole run "title\nintro\n12\n1\n" also pins the order of the row's
        // fields: browse count 12, then comment count 1, for topic 1.
        Screens.waitFor(() -> Screens.text(view).contains("春季如何预防过敏？\n花粉季来了，说说你的防过敏妙招\n12\n1\n"));
        assertTrue(Screens.text(view).contains("每天走一万步健康吗？"));
        // Opening topic 1's detail counts as one more view, so after the refresh the same row must
        // read 13 instead of 12.
        detail("1");
        view.findViewById(R.id.refresh).performClick();
        Screens.waitFor(() -> Screens.text(view).contains("春季如何预防过敏？\n花粉季来了，说说你的防过敏妙招\n13\n"));
        assertEquals("热议列表正在更新", ShadowToast.getTextOfLatestToast());
        // Row position 1 is the second topic, and it carries id "2" in the extra that the click
        // sends.
        shadowOf((ListView) view.findViewById(R.id.listView)).performItemClick(1);
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(HotdiscussDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("hid"));
    }

    @Test
    public void refreshWaitsForTheServerOffTheUiThread() throws Exception {
        HotdiscussView view = Robolectric.buildActivity(HotdiscussView.class).setup().get();
        // The first list load has to finish before Splash.ip is swapped; otherwise that load would
        // use up the one-shot socket.
        Screens.waitFor(() -> Screens.text(view).contains("熬夜对身体有哪些危害？"));
        CountDownLatch free = new CountDownLatch(1);
        Splash.ip = answerOnceFree(free, "{\"code\":\"9999\",\"data\":{\"list\":[{\"id\":\"4\",\"image\":\"\","
                + "\"title\":\"夏天如何预防中暑？\",\"browse\":\"0\",\"intro\":\"高温天出门要注意什么\",\"comment\":\"0\"}]}}");
        // performClick returns before free is counted down. If the refresh ran its request on the
        // UI thread, countDown would not run until the server's 15-second wait had expired
        // unanswered, and the new topic would never appear.
        view.findViewById(R.id.refresh).performClick();
        free.countDown();
        Screens.waitFor(() -> Screens.text(view).contains("夏天如何预防中暑？"));
    }

    @Test
    public void topicDetailCommentsAndCollects() {
        HotdiscussDetail d = detail("1");
        String t = Screens.text(d);
        // The detail reads 13, one more than the list's 12, so loading the detail is itself
        // counted as a view.
        assertTrue(t, t.contains("春季如何预防过敏？\n阅读：13\n评论：1\n"));
        assertTrue(t, t.contains("春季花粉多，过敏人群外出要戴口罩，回家及时清洗。\n小李\n"));
        assertTrue(t, t.contains("出门戴口罩很有用。"));
        comment(d, "多喝水多休息");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A posted comment shows up only after an explicit refresh, and the comment count rises
        // from 1 to 2.
        d.findViewById(R.id.refresh).performClick();
        Screens.waitFor(() -> Screens.text(d).contains("多喝水多休息"));
        assertTrue(Screens.text(d).contains("评论：2"));
        // The collect button toggles: the first click reports success and the second reports the
        // cancel, and both messages come from a dialog rather than a toast.
        d.findViewById(R.id.collect).performClick();
        assertEquals("收藏成功", message());
        d.findViewById(R.id.collect).performClick();
        assertEquals("已取消收藏", message());
    }

    @Test
    public void commentsLandOnTheirOwnTopicAndShortOnesAreRefused() {
        HotdiscussDetail d = detail("2");
        // "早点睡" is 3 characters, under the 5-character minimum, so it is refused with a toast. The
        // 8-character text below is accepted.
        comment(d, "早点睡");
        assertEquals("评论内容请不要少于5个字", ShadowToast.getTextOfLatestToast());
        comment(d, "十一点前一定睡觉");
        d.findViewById(R.id.refresh).performClick();
        Screens.waitFor(() -> Screens.text(d).contains("十一点前一定睡觉"));
        assertTrue(Screens.text(d).contains("评论：1"));
        // The refused text is never stored, and the accepted comment appears only under topic 2,
        // not under topic 1.
        assertFalse(Screens.text(d).contains("早点睡"));
        assertFalse(Screens.text(detail("1")).contains("十一点前一定睡觉"));
    }

    @Test
    public void missingTopicKeepsItsImageAndRefusedCommentItsText() {
        // Topic 9 does not exist. The image view still keeps a drawable, and a failed comment
        // leaves the typed text in the input so it can be sent again.
        Splash.sid = "9";
        HotdiscussDetail d = detail("9");
        assertNotNull(((ImageView) d.findViewById(R.id.hotdiscuss_imageview)).getDrawable());
        comment(d, "十一点前一定睡觉");
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertEquals("十一点前一定睡觉", ((EditText) d.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void collectThenUncollect() {
        HotdiscussDetail d = detail("3");
        d.findViewById(R.id.collect).performClick();
        assertTrue(Screens.text(myDiscuss()).contains("每天走一万步健康吗？"));
        d.findViewById(R.id.collect).performClick();
        assertFalse(Screens.text(myDiscuss()).contains("每天走一万步健康吗？"));
        // Once the last collected topic is removed, the reloaded personal list shows the "nothing
        // found" toast.
        Screens.waitFor(() -> ShadowToast.showedToast("没有找到热议内容"));
    }

    @Test
    public void myDiscussionsListOpenAndDelete() {
        // Only topic 2 is collected, so the list has exactly that row and shows no empty-list
        // toast.
        detail("2").findViewById(R.id.collect).performClick();
        PersonalMyDiscuss my = myDiscuss();
        String t = Screens.text(my);
        assertTrue(t, t.contains("熬夜对身体有哪些危害？") && !t.contains("春季如何预防过敏？"));
        assertFalse(ShadowToast.showedToast("没有找到热议内容"));
        ListView list = my.findViewById(R.id.listView);
        shadowOf(list).performItemClick(0);
        // In the row's option dialog, item 0 opens the detail with the row's hid and item 1
        // deletes the row from the collection.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(HotdiscussDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("hid"));
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.waitFor(() -> "已取消收藏".equals(message()));
        // The adapter is emptied in place once the delete is confirmed, and a freshly opened list
        // no longer holds the topic.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(Screens.text(myDiscuss()).contains("熬夜对身体有哪些危害？"));
    }

    @Test
    public void myDiscussionsLoadAndDeleteOffTheUiThread() throws Exception {
        CountDownLatch listed = new CountDownLatch(1);
        Splash.ip = answerOnceFree(listed, "{\"code\":\"9999\",\"data\":{\"list\":[{\"id\":\"2\",\"image\":\"\","
                + "\"title\":\"熬夜对身体有哪些危害？\",\"browse\":\"8\",\"intro\":\"你每天几点睡觉？\",\"comment\":\"0\"}]}}");
        // setup() runs onCreate and returns before listed is counted down, so the list request
        // must not block creation.
        PersonalMyDiscuss my = Robolectric.buildActivity(PersonalMyDiscuss.class).setup().get();
        listed.countDown();
        Screens.waitFor(() -> Screens.text(my).contains("熬夜对身体有哪些危害？"));
        CountDownLatch deleted = new CountDownLatch(1);
        Splash.ip = answerOnceFree(deleted, "{\"code\":\"9999\",\"msg\":\"已取消收藏\"}");
        shadowOf((ListView) my.findViewById(R.id.listView)).performItemClick(0);
        // The delete confirmed from the dialog must also post in the background, because its reply
        // is held until deleted is counted down.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        deleted.countDown();
        Screens.waitFor(() -> "已取消收藏".equals(message()));
    }

    @Test
    public void disclaimerShownAndBackFinishes() {
        PersonalView personal = Robolectric.buildActivity(PersonalView.class).setup().get();
        personal.findViewById(R.id.relief).performClick();
        // The intent that the relief button starts is used to build the disclaimer screen, so this
        // also checks which screen the button targets.
        Activity relief = Robolectric.buildActivity(PersonalRelief.class, shadowOf(personal).getNextStartedActivity()).setup().get();
        assertTrue(Screens.text(relief).contains("免责声明"));
        relief.findViewById(R.id.back).performClick();
        assertTrue(relief.isFinishing());
    }

    @Test
    public void backOnTabScreenAsksToExit() {
        for (Class<? extends Activity> c : java.util.List.of(HotdiscussView.class, PersonalView.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // Only HotdiscussView loads a list to wait for; for PersonalView the condition is true
            // at once.
            Screens.waitFor(() -> c == PersonalView.class || Screens.text(a).contains("熬夜"));
            // Back is consumed (dispatchKeyEvent returns true) and brings up the exit dialog, with
            // "退出" as the positive button and "返回" as the neutral one. The screen does not finish
            // until the user chooses.
            assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否退出求医?", shadowOf(dlg).getMessage());
            assertEquals("退出", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            assertEquals("返回", dlg.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
            assertFalse(a.isFinishing());
        }
    }

    private static HotdiscussDetail detail(String hid) {
        // The detail screen reads the topic id from the "hid" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HotdiscussDetail.class).putExtra("hid", hid);
        return Robolectric.buildActivity(HotdiscussDetail.class, i).setup().get();
    }

    private static PersonalMyDiscuss myDiscuss() {
        // Reaches the list through PersonalView's mydiscuss button, so every use also checks that
        // the button starts PersonalMyDiscuss. It then waits until the adapter is set, which marks
        // the end of the load.
        PersonalView personal = Robolectric.buildActivity(PersonalView.class).setup().get();
        personal.findViewById(R.id.mydiscuss).performClick();
        PersonalMyDiscuss my = Robolectric.buildActivity(PersonalMyDiscuss.class, shadowOf(personal).getNextStartedActivity()).setup().get();
        Screens.waitFor(() -> ((ListView) my.findViewById(R.id.listView)).getAdapter() != null);
        return my;
    }

    /** A back end that answers one request with body, only once free is counted down (the test has its thread back). */
    private static String answerOnceFree(CountDownLatch free, String body) throws Exception {
        // Port 0 lets the system choose a free port, and the URL returned below carries that port.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // The try-with-resources accepts exactly one connection and then closes both sockets,
            // so a second request to this address is refused.
            try (ServerSocket s = server; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                // Reads request lines up to the blank line that ends the headers. Any request body
                // is left unread.
                while (!in.readLine().isEmpty()) {
                }
                // If free is not counted down within 15 seconds, the socket closes with no reply
                // and the client sees a failed request.
                if (free.await(15, TimeUnit.SECONDS)) {
                    byte[] b = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = c.getOutputStream();
                    // A Content-Length header on an HTTP/1.0 reply tells the client where the body
                    // ends.
                    out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(b);
                }
            } catch (Exception e) {
                // the client gave up: nothing to answer
            }
        }).start();
        // The tests assign this base URL to Splash.ip, so whatever path the app appends reaches
        // this socket.
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    private static void comment(HotdiscussDetail d, String s) {
        ((EditText) d.findViewById(R.id.input)).setText(s);
        d.findViewById(R.id.discuss).performClick();
    }

    private static String message() {
        // String.valueOf turns a missing message into the text "null", so the equals check inside
        // waitFor keeps polling instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
