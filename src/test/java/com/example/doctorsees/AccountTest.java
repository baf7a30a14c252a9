/*
 * Drives the account screens through Robolectric (personal centre, log in, register, password
 * reset and password change) and checks each outcome by the toast, dialog or started intent it
 * leaves behind. Clicks that wait for an answer go through click() and reset(), which poll with
 * Screens.waitFor until a new toast appears, because the answer comes after the click returns. SMS
 * codes are read back from StandInServer.log() by code(). Login state lives in the Splash static
 * fields and in the "data" shared preferences, and the tests read both back after each action.
 */
package com.example.doctorsees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.SharePreferenceUtil;

import doctorsee.server.StandInServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-20: personal centre, log in, register, reset password, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * PHONE is already known to the server: it logs in with abc123, and registration rejects it.
     * NEW is unknown until register() creates it, so a reset for it is refused.
     */
    private static final String PHONE = "13800138000", NEW = "13900139000";

    @Before
    public void setUp() {
        // Splash.uid and Splash.username are cleared so every test starts logged out, which the
        // null-uid and login-layout assertions rely on.
        Screens.server();
        Splash.uid = null;
        Splash.username = null;
    }

    @Test
    public void personalCentre() {
        // While logged out the login layout shows and the logoff button is gone.
        PersonalView p = open(PersonalView.class, null);
        assertEquals(View.VISIBLE, p.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.logoff).getVisibility());
        // ids and screens are parallel arrays of seven entries: the view at ids[i] must start
        // screens[i], so their orders have to match.
        int[] ids = {R.id.login, R.id.register, R.id.myhospital, R.id.mydoctor, R.id.mydisease, R.id.mydiscuss, R.id.relief};
        Class<?>[] screens = {LoginView.class, RegisterView.class, PersonalMyhospital.class, PersonalMyDoctor.class,
                PersonalMyDisease.class, PersonalMyDiscuss.class, PersonalRelief.class};
        for (int i = 0; i < ids.length; i++) {
            // next() clicks and returns the started intent, which is compared by component class
            // name.
            assertEquals(screens[i].getName(), next(p, ids[i]).getComponent().getClassName());
        }
        // While logged out, my-question and change-password start nothing (next() returns null)
        // and show a dialog asking the user to log in first.
        assertNull(next(p, R.id.myquestion));
        assertEquals("请登录后再进行查看！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(next(p, R.id.correct_password));
        assertEquals("请登录后再进行修改密码！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // login() leaves Splash.uid set, so a PersonalView opened afterwards hides the login
        // layout and lets both guarded entries through.
        assertEquals("登陆成功！", login(PHONE, "abc123"));
        p = open(PersonalView.class, null);
        assertEquals(View.GONE, p.findViewById(R.id.login_layout).getVisibility());
        assertEquals(PersonalMyQuestion.class.getName(), next(p, R.id.myquestion).getComponent().getClassName());
        assertEquals(PersonalCorrect.class.getName(), next(p, R.id.correct_password).getComponent().getClassName());
        // Logoff clears uid, brings back the login layout and stores isLogin as false.
        p.findViewById(R.id.logoff).performClick();
        assertNull(Splash.uid);
        assertEquals(View.VISIBLE, p.findViewById(R.id.login_layout).getVisibility());
        assertFalse(prefs().loadBooleanSharedPreference("isLogin"));
        // Even after QuestionMain has been built and set up, a new PersonalView still blocks
        // my-question, so nothing in that setup restores the logged-off user.
        Robolectric.buildActivity(QuestionMain.class).setup();
        assertNull(next(open(PersonalView.class, null), R.id.myquestion));
    }

    @Test
    public void logIn() {
        LoginView l = open(LoginView.class, null);
        type(l, R.id.username, PHONE);
        type(l, R.id.password, "abc123");
        ((CheckBox) l.findViewById(R.id.remember)).setChecked(true);
        // With remember checked, a successful login finishes the screen, sets uid "1" and writes
        // isLogin and userid to the "data" preferences.
        assertEquals("登陆成功！", click(l, R.id.login));
        assertTrue(l.isFinishing());
        assertEquals("1", Splash.uid);
        assertTrue(prefs().loadBooleanSharedPreference("isLogin"));
        assertEquals("1", prefs().loadStringSharedPreference("userid"));

        // A fresh LoginView refills the phone, the password and the checkbox from what was
        // remembered.
        l = open(LoginView.class, null);
        assertEquals(PHONE, text(l, R.id.username));
        assertEquals("abc123", text(l, R.id.password));
        assertTrue(((CheckBox) l.findViewById(R.id.remember)).isChecked());
        // Forget-password passes the phone in the username field on as the phoneNum extra.
        Intent reset = next(l, R.id.forget_password);
        assertEquals(ResetPasswordView.class.getName(), reset.getComponent().getClassName());
        assertEquals(PHONE, reset.getStringExtra("phoneNum"));
    }

    @Test
    public void logInChecks() {
        // Each input breaks exactly one rule and keeps the others: an empty phone, 10 digits
        // instead of 11, a 5-character password, a '#' in an otherwise valid password, and a
        // well-formed but wrong password.
        assertEquals("请输入手机号", login("", "abc123"));
        assertEquals("手机号应为11位纯数字", login("1380013800", "abc123"));
        assertEquals("密码长度最少6位数最多12位", login(PHONE, "abc12"));
        assertEquals("密码只能是位大小写字母或数字，不能包含特殊字符", login(PHONE, "abc#123"));
        assertEquals("登陆失败！用户名或密码不正确！", login(PHONE, "abc124"));
        // No failed attempt sets uid or isLogin.
        assertNull(Splash.uid);
        assertFalse(prefs().loadBooleanSharedPreference("isLogin"));
    }

    @Test
    public void register() {
        RegisterView r = open(RegisterView.class, null);
        type(r, R.id.phone, NEW);
        // Requesting a code both shows the sent-code toast and adds an SMS line to the server log,
        // which code(NEW) reads later.
        assertEquals("系统已向您的手机发送验证码短消息，请注意查收！", click(r, R.id.get_identify));
        type(r, R.id.password, "pass1234");
        type(r, R.id.identify, code(NEW));
        assertEquals("注册成功！请用刚注册成功的账户密码进行登陆！", click(r, R.id.register));
        // On success the screen starts LoginView. That intent is fed into a new LoginView, which
        // must show the new phone as its username.
        Intent in = shadowOf(r).getNextStartedActivity();
        LoginView l = open(LoginView.class, in);
        assertEquals(NEW, text(l, R.id.username));
        type(l, R.id.password, "pass1234");
        assertEquals("登陆成功！", click(l, R.id.login));
        assertEquals("101", Splash.uid);
    }

    @Test
    public void registerChecks() {
        RegisterView r = open(RegisterView.class, null);
        // With every field empty, register complains about the phone first.
        assertEquals("请输入手机号", click(r, R.id.register));
        type(r, R.id.phone, "1390013900");
        assertEquals("手机号应为11位纯数字", click(r, R.id.get_identify));
        type(r, R.id.phone, PHONE);
        // A phone that is already registered gets no code.
        assertEquals("该手机号已注册", click(r, R.id.get_identify));
        type(r, R.id.phone, NEW);
        // A space counts as a disallowed character.
        type(r, R.id.password, "pass 1234");
        assertEquals("密码只能是位大小写字母或数字，不能包含特殊字符", click(r, R.id.register));
        type(r, R.id.password, "pass1234");
        type(r, R.id.identify, "1234");
        assertEquals("验证码为5位纯数字", click(r, R.id.register));
        // A real code is requested first, so the failure below comes from a wrong code and not
        // from a missing one.
        click(r, R.id.get_identify);
        type(r, R.id.identify, wrong(code(NEW)));
        assertEquals("注册失败！系统返回异常信息！", click(r, R.id.register));
        // A failed registration starts no activity.
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    @Test
    public void resetPassword() {
        // reset() opens the screen with phoneNum and waits for the toast that answers the code
        // request the screen makes on opening.
        ResetPasswordView v = reset(PHONE);
        assertEquals("系统已向您的手机发送验证码短消息，请注意查收！", ShadowToast.getTextOfLatestToast());
        assertFalse(v.isFinishing());
        type(v, R.id.identify, code(PHONE));
        type(v, R.id.password, "new456");
        type(v, R.id.confirm, "new456");
        assertEquals("密码重置成功！请使用新密码进行登陆！", click(v, R.id.define));
        // After the reset the old password is refused and the new one works.
        assertEquals("登陆失败！用户名或密码不正确！", login(PHONE, "abc123"));
        assertEquals("登陆成功！", login(PHONE, "new456"));
    }

    @Test
    public void resetChecks() {
        // For an unregistered phone the screen shows its not-registered toast and finishes itself.
        ResetPasswordView v = reset(NEW);
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
        v = reset(PHONE);
        assertEquals("请输入密码", click(v, R.id.define));
        type(v, R.id.password, "new456");
        type(v, R.id.confirm, "new457");
        assertEquals("两次密码输入不一致，请重新输入", click(v, R.id.define));
        type(v, R.id.confirm, "new456");
        // Six digits break the five-digit code rule.
        type(v, R.id.identify, "123456");
        assertEquals("验证码为5位纯数字", click(v, R.id.define));
        type(v, R.id.identify, wrong(code(PHONE)));
        assertEquals("密码重置失败！系统返回异常信息！", click(v, R.id.define));
        // The old password still works, so the failed reset changed nothing.
        assertEquals("登陆成功！", login(PHONE, "abc123"));
    }

    @Test
    public void changePassword() {
        // Logging in first lets PersonalView start PersonalCorrect, and that intent is used to
        // open it.
        login(PHONE, "abc123");
        Intent in = next(open(PersonalView.class, null), R.id.correct_password);
        PersonalCorrect c = open(PersonalCorrect.class, in);
        type(c, R.id.oldpwd, "abc124");
        type(c, R.id.newpwd, "new789");
        type(c, R.id.repwd, "new789");
        // A wrong old password gives the failure toast and leaves the user logged in.
        assertEquals("修改失败", click(c, R.id.submit));
        assertEquals("1", Splash.uid);
        type(c, R.id.oldpwd, "abc123");
        // Splash.ip is saved and restored around the unreachable attempt, so the next submit
        // reaches the server again. A network failure yields the same toast as a wrong old
        // password.
        String ip = Splash.ip;
        Splash.ip = "http://127.0.0.1:1"; // the server cannot be reached
        assertEquals("修改失败", click(c, R.id.submit));
        Splash.ip = ip;
        // Success logs the user out: uid and userid are cleared, isLogin becomes false and
        // LoginView is started.
        assertEquals("密码修改成功，请重新登录", click(c, R.id.submit));
        assertNull(Splash.uid);
        assertNull(prefs().loadStringSharedPreference("userid"));
        assertFalse(prefs().loadBooleanSharedPreference("isLogin"));
        assertEquals(LoginView.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登陆成功！", login(PHONE, "new789"));
    }

    private static <T extends Activity> T open(Class<T> c, Intent in) {
        // setup() runs create, start and resume. A null intent gives the activity a default one.
        return Robolectric.buildActivity(c, in).setup().get();
    }

    private static SharePreferenceUtil prefs() {
        // Same "data" preferences file the login code writes isLogin and userid to.
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "data");
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a, int id) {
        // getNextStartedActivity() consumes the intent and returns null when the click started
        // nothing.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks and waits for the toast that answers it. */
    private static String click(Activity a, int id) {
        // The count is taken before the click, so the wait ends only on a toast shown after it.
        // Comparing texts would miss a repeat of the same message.
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Screens.waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the reset screen and waits for the toast that answers its code request. */
    private static ResetPasswordView reset(String phone) {
        // Counted before the activity is built, because the code request starts during setup.
        int n = ShadowToast.shownToastCount();
        ResetPasswordView v = open(ResetPasswordView.class, new Intent().putExtra("phoneNum", phone));
        Screens.waitFor(() -> ShadowToast.shownToastCount() > n);
        return v;
    }

    private static String login(String phone, String password) {
        // A fresh LoginView per call; the returned toast is how tests tell success apart from each
        // failure.
        LoginView l = open(LoginView.class, null);
        type(l, R.id.username, phone);
        type(l, R.id.password, password);
        return click(l, R.id.login);
    }

    /** The last SMS code the server sent to the phone. */
    private static String code(String phone) {
        String c = null;
        // The loop walks a copy of the log. Later matches overwrite earlier ones, so the newest
        // code wins, and the result is null if the phone never got a code. For example, "SMS to
        // 13900139000: code 12345" yields its last five characters, "12345".
        for (String line : new ArrayList<>(StandInServer.log())) {
            if (line.startsWith("SMS to " + phone + ": code ")) {
                c = line.substring(line.length() - 5);
            }
        }
        return c;
    }

    private static String wrong(String code) {
        // Always five digits and never equal to the given code: "11111", or "22222" when the code
        // is itself "11111".
        return code.equals("11111") ? "22222" : "11111";
    }
}
