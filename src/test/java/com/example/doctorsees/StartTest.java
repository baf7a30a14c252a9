package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanmebex.libjsonet.JSONNet;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 3: the start, the update offer and the department pages; and the JSON library. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void splashOpensQuestionMainWithItsFiveTabButtons() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(Screens.text(splash).contains("求医"));
        // Nothing is started before the delay runs out; the splash moves on only after the looper
        // clock advances 3 s.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QuestionMain.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so going back from QuestionMain does not return to it.
        assertTrue(splash.isFinishing());

        QuestionMain main = Robolectric.buildActivity(QuestionMain.class, next).setup().get();
        TabHost tabs = main.getTabHost();
        assertEquals("TAB_QUESTION", tabs.getCurrentTabTag());
        int[] buttons = {R.id.bottom_question, R.id.bottom_disease, R.id.bottom_hospital,
                R.id.bottom_hotdiscuss, R.id.bottom_personal};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // The bottom buttons switch tabs by tag, and each click takes effect at once without
        // idling the looper.
        main.findViewById(R.id.bottom_personal).performClick();
        assertEquals("TAB_PERSONAL", tabs.getCurrentTabTag());
        main.findViewById(R.id.bottom_question).performClick();
        assertEquals("TAB_QUESTION", tabs.getCurrentTabTag());
    }

    @Test
    public void questionTabOffersTheServersNewerVersion() {
        Robolectric.buildActivity(QuestionActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新   2.62版", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("新版本2.62"));
    }

    @Test
    public void closingTheQuestionTabEndsItsBackgroundTimer() {
        // Timer threads that existed before setup are subtracted, so only the one the question tab
        // starts is counted; java.util.Timer names its threads Timer-N.
        Set<Thread> before = timerThreads();
        ActivityController<QuestionActivity> tab = Robolectric.buildActivity(QuestionActivity.class).setup();
        Set<Thread> started = timerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        // Destroying the tab must cancel that timer. waitFor then polls until the thread exits and
        // fails after 10 s.
        tab.pause().stop().destroy();
        Screens.waitFor(() -> !started.iterator().next().isAlive());
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void departmentPagesCountAndOpenTheAskScreen() {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
        TextView counter = (TextView) activity.findViewById(R.id.mynum);
        // The counter is one-based, so page index 1 shows "2".
        assertEquals(18, pager.getAdapter().getCount());
        assertEquals("1", counter.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2", counter.getText().toString());

        // instantiateItem builds page 1's view, so its click can be fired without scrolling the
        // pager.
        View page = (View) pager.getAdapter().instantiateItem(pager, 1);
        page.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionAskDoctor.class.getName(), ask.getComponent().getClassName());
        // The ask screen receives the zero-based page index as num and the department's id as did.
        assertEquals(1, ask.getIntExtra("num", -1));
        assertEquals("12540", ask.getStringExtra("did"));
    }

    @Test
    public void jsonNetPostsThroughNetworkConnection() throws Exception {
        URI server = URI.create(Splash.ip);
        // syncPost blocks and returns the parsed reply.
        JSONObject reply = new JSONNet().syncPost(server.getHost(), server.getPort(),
                "/appVersion/getVersion", new JSONObject());
        assertEquals("2.62", reply.getJSONObject("data").getString("name"));

        AtomicReference<JSONObject> done = new AtomicReference<>();
        // post answers later through the callback, so waitFor keeps the looper running until done
        // is set.
        new JSONNet().post(server.getHost(), server.getPort(), "/appVersion/getVersion",
                new JSONObject(), (code, result, extra) -> done.set(result), new HashMap<>());
        Screens.waitFor(() -> done.get() != null);
        assertEquals("9999", done.get().getString("code"));

        int closed;
        // Binding port 0 gets a free port, and closing it leaves nothing listening there. The
        // connection is then refused, and syncPost gives null instead of throwing.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertNull(new JSONNet().syncPost("127.0.0.1", closed, "/appVersion/getVersion", new JSONObject()));
    }
}
