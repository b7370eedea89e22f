/*
 * Robolectric tests that drive the account screens (login, id search, both join forms, settings,
 * withdrawal and password change) through their views, against a Server that setUp starts before
 * each test. Results are read from the latest toast or dialog, the next started activity, the
 * "pref" shared preferences and GlobalApplication's member number. Server replies arrive after the
 * click returns, so the helpers reset toasts first and the tests await a condition wherever the
 * answer comes later.
 */
package com.torrovik;

import static com.torrovik.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private GlobalApplication app;

    @Before
    public void setUp() {
        Server.start();
        // The application under test must be a GlobalApplication for this cast, since the member
        // number is read from it throughout.
        app = (GlobalApplication) RuntimeEnvironment.getApplication();
    }

    private LoginActivity login(String id, String pw) {
        // Clearing toasts first makes toast() report only this attempt's message and lets the
        // check below show that nothing appeared during the click.
        ShadowToast.reset();
        LoginActivity activity = setupActivity(LoginActivity.class);
        type(activity, R.id.userid, id);
        type(activity, R.id.userpw, pw);
        activity.findViewById(R.id.button_login).performClick();
        assertNull("the reply is handled after the click returns", ShadowToast.getLatestToast());
        return activity;
    }

    private SharedPreferences pref() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Test
    public void logsInAndRemembersTheMember() {
        // church/church1 is a working account on Server; a success must save the id, the password
        // and auto "1" in "pref".
        LoginActivity activity = login("church", "church1");
        assertEquals("로그인 되었습니다", toast());
        assertTrue(activity.isFinishing());
        assertEquals("2", app.getMemberNo());
        assertEquals("church", pref().getString("userid", ""));
        assertEquals("church1", pref().getString("userpw", ""));
        assertEquals("1", pref().getString("auto", ""));
        assertFalse(logged("church1"));

        // A second login screen fills both fields from the saved preferences.
        LoginActivity again = setupActivity(LoginActivity.class);
        assertEquals("church", text(again, R.id.userid));
        assertEquals("church1", text(again, R.id.userpw));
        click(again, R.id.button_join);
        assertEquals(JoinActivity.class.getName(), started(again));
        click(again, R.id.button_find);
        assertEquals(FindActivity.class.getName(), started(again));
    }

    @Test
    public void loginRefusesMissingWrongAndSuspended() {
        // Checks run in order: a blank id first, then a password of a single space, which is
        // refused as blank.
        login("", "x");
        assertEquals("아이디를 입력하세요", dialog());
        login("church", " ");
        assertEquals("비밀번호를 입력하세요", dialog());
        login("church", "wrong");
        assertEquals("계정정보가 일치하지 않습니다.", toast());
        // A suspended account is told apart from a wrong password; it neither logs in nor closes
        // the screen.
        LoginActivity activity = login("stopped", "stopped1");
        assertEquals("사용이 정지된 아이디입니다.", toast());
        assertFalse(activity.isFinishing());
        assertEquals("", app.getMemberNo());
        // With Server stopped the request fails; the expected text has a lower-case e, unlike the
        // System Error(-1) of the other screens.
        Server.stop();
        login("church", "church1");
        assertEquals("System error(-1)", toast());
    }

    @Test
    public void findsTheIdByPhone() {
        FindActivity activity = setupActivity(FindActivity.class);
        click(activity, R.id.button_find);
        assertEquals("휴대폰번호를 입력하세요", dialog());
        type(activity, R.id.userphone, "01022223333");
        click(activity, R.id.button_find);
        // The found id arrives in a dialog after the reply, so the test waits for it instead of
        // asserting at once.
        await(() -> dialog().contains("church"));
        type(activity, R.id.userphone, "01099999999");
        click(activity, R.id.button_find);
        assertEquals("일치하는 회원정보가 없습니다.", toast());
    }

    @Test
    public void joinOpensEachForm() {
        JoinActivity activity = setupActivity(JoinActivity.class);
        click(activity, R.id.button_join1);
        assertEquals(Join1Activity.class.getName(), started(activity));
        // Categories 2 and 3 share Join2Activity and differ only in the "strCate" extra.
        for (int i = 2; i <= 3; i++) {
            click(activity, i == 2 ? R.id.button_join2 : R.id.button_join3);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Join2Activity.class.getName(), intent.getComponent().getClassName());
            assertEquals(String.valueOf(i), intent.getStringExtra("strCate"));
        }
    }

    /**
     * The email is left empty, which Join1Activity accepts because it never checks that field.
     */
    private Join1Activity join1(String id, String pw1, String pw2, String nickname, String phone) {
        ShadowToast.reset();
        Join1Activity activity = setupActivity(Join1Activity.class);
        type(activity, R.id.join_id, id);
        type(activity, R.id.join_pw1, pw1);
        type(activity, R.id.join_pw2, pw2);
        type(activity, R.id.join_nickname, nickname);
        type(activity, R.id.join_phone, phone);
        click(activity, R.id.button_join);
        return activity;
    }

    @Test
    public void joinsAPersonalMember() {
        // The join is proven by logging in with the new account afterwards.
        Join1Activity activity = join1("newbie", "pass1", "pass1", "새신자", "01055556666");
        assertEquals("가입되었습니다.", toast());
        assertTrue(activity.isFinishing());
        login("newbie", "pass1");
        assertEquals("로그인 되었습니다", toast());
    }

    @Test
    public void personalJoinChecksTheForm() {
        // Each form breaks exactly one rule, so the message shows which check caught it.
        join1("ab", "pass1", "pass1", "새신자", "01055556666");
        assertEquals("아이디를 3글자 이상 입력하세요", dialog());
        join1("newbie", "pass1", "pass2", "새신자", "01055556666");
        assertEquals("비밀번호가 일치하지 않습니다", dialog());
        join1("newbie", "pass1", "pass1", "", "01055556666");
        assertEquals("닉네임을 입력하세요", dialog());
        // new&bie passes every length check and is stopped only by the & rule.
        join1("new&bie", "pass1", "pass1", "새신자", "01055556666");
        assertEquals("& 기호는 사용이 불가능합니다.", toast());
        // A taken id is refused by the server, not locally, and the form stays open with its text
        // kept.
        Join1Activity taken = join1("church", "pass1", "pass1", "새신자", "01055556666");
        assertEquals("이미 사용중인 아이디입니다.", toast());
        assertFalse(taken.isFinishing());
        assertEquals("church", text(taken, R.id.join_id));
    }

    private Join2Activity join2(String cate, int province, int district) {
        // The category travels in the launching intent, as JoinActivity sends it.
        Join2Activity activity = Robolectric.buildActivity(Join2Activity.class, new Intent().putExtra("strCate", cate)).setup().get();
        Spinner spinner1 = activity.findViewById(R.id.address1);
        Spinner spinner2 = activity.findViewById(R.id.address2);
        // Four province entries are expected: the "시/도 선택" placeholder first, then the choices.
        Server.await(() -> spinner1.getAdapter() != null && spinner1.getAdapter().getCount() == 4);
        // The district lists that the start asks for are in before a province is picked.
        settle();
        assertEquals("시/도 선택", ((DataCenter) spinner1.getAdapter().getItem(0)).getTitle());
        spinner1.setSelection(province);
        // Picking a province loads its districts; more than one entry means real choices came in
        // after the placeholder.
        Server.await(() -> spinner2.getAdapter() != null && spinner2.getAdapter().getCount() > 1);
        // A pick can be reported twice, and each report reloads the districts.
        settle();
        assertEquals("시/군/구 선택", ((DataCenter) spinner2.getAdapter().getItem(0)).getTitle());
        spinner2.setSelection(district);
        type(activity, R.id.join_id, "mission");
        type(activity, R.id.join_pw1, "pass1");
        type(activity, R.id.join_pw2, "pass1");
        type(activity, R.id.join_name, "희망선교회");
        type(activity, R.id.join_phone, "01077778888");
        type(activity, R.id.join_number, "111-22-33333");
        type(activity, R.id.join_minister, "박대표");
        ShadowToast.reset();
        click(activity, R.id.button_join);
        return activity;
    }

    @Test
    public void joinsAnOrganisationThatSettingsShow() {
        // Province 3 and district 1 are the entries whose titles Settings later shows as the
        // address.
        Join2Activity activity = join2("3", 3, 1);
        assertEquals("가입되었습니다.", toast());
        assertTrue(activity.isFinishing());
        login("mission", "pass1");
        await(() -> app.getMemberNo().length() > 0);
        SettingActivity setting = setupActivity(SettingActivity.class);
        // Settings fills its fields from a server reply, so the test waits for the category text
        // first.
        await(() -> text(setting, R.id.account_cate).length() > 0);
        assertEquals("기관/단체 회원", text(setting, R.id.account_cate));
        assertEquals("희망선교회", text(setting, R.id.account_info_title));
        assertEquals("111-22-33333", text(setting, R.id.account_info_number));
        assertEquals("박대표", text(setting, R.id.account_info_minister));
        assertEquals("경기도 수원시", text(setting, R.id.account_info_address));
        assertEquals("기관/단체명", text(setting, R.id.label_info_title));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.r4).getVisibility());
    }

    @Test
    public void churchJoinNeedsADistrict() {
        // District 0 is the placeholder, so the church form refuses it before sending.
        join2("2", 1, 0);
        assertEquals("주소를 선택하세요", dialog());
    }

    @Test
    public void settingsShowTheMemberAndLogOut() {
        // Settings works from the member number alone, so the test sets it instead of logging in;
        // member 1 is the personal account "member".
        app.setMemberNo("1");
        SettingActivity activity = setupActivity(SettingActivity.class);
        await(() -> text(activity, R.id.account_cate).length() > 0);
        assertEquals("개인 회원", text(activity, R.id.account_cate));
        assertEquals("member", text(activity, R.id.account_id));
        assertEquals("성도", text(activity, R.id.account_nickname));
        assertEquals("01011112222", text(activity, R.id.account_phone));
        assertEquals("member@example.com", text(activity, R.id.account_email));
        assertEquals(View.GONE, activity.findViewById(R.id.r1).getVisibility());
        click(activity, R.id.account_button1);
        assertEquals(PasswordActivity.class.getName(), started(activity));

        // auto is set first so that logging out can be seen to clear it.
        pref().edit().putString("auto", "1").commit();
        click(activity, R.id.account_button2);
        positive();
        assertEquals("", app.getMemberNo());
        assertEquals("", pref().getString("auto", "x"));
    }

    private void withdraw(SettingActivity activity, String pw) {
        click(activity, R.id.account_button3);
        // The withdrawal dialog's custom view is the password field, which is filled before
        // confirming.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText(pw);
        ShadowToast.reset();
        positive();
    }

    @Test
    public void withdrawsWithThePassword() {
        login("member", "member1");
        await(() -> app.getMemberNo().length() > 0);
        SettingActivity activity = setupActivity(SettingActivity.class);
        // An empty or a wrong password is refused by toast; the right one shows a closing dialog,
        // and confirming it clears the saved login.
        withdraw(activity, "");
        assertEquals("비밀번호를 입력하세요", toast());
        withdraw(activity, "wrong");
        assertEquals("현재 비밀번호가 일치하지 않습니다", toast());
        withdraw(activity, "member1");
        assertTrue(dialog().startsWith("탈퇴되었습니다."));
        positive();
        assertEquals("", pref().getString("userid", "x"));
        assertEquals("", pref().getString("auto", "x"));
        // After withdrawal the old credentials no longer log in.
        login("member", "member1");
        assertEquals("계정정보가 일치하지 않습니다.", toast());
        assertFalse(logged("member1"));
    }

    private PasswordActivity password(String current, String new1, String new2) {
        ShadowToast.reset();
        PasswordActivity activity = setupActivity(PasswordActivity.class);
        type(activity, R.id.userpw1, current);
        type(activity, R.id.userpw2, new1);
        type(activity, R.id.userpw3, new2);
        activity.findViewById(R.id.button_password2).performClick();
        assertNull("the reply is handled after the click returns", ShadowToast.getLatestToast());
        return activity;
    }

    @Test
    public void changesThePassword() {
        app.setMemberNo("1");
        password("member1", "fresh1", "fresh2");
        // Mismatched new passwords are caught on the screen as a dialog, while a wrong current
        // password comes back from the server as a toast.
        assertEquals("새로운 비밀번호가 일치하지 않습니다", dialog());
        password("wrong", "fresh1", "fresh1");
        assertEquals("현재 비밀번호가 일치하지 않습니다", toast());
        PasswordActivity changed = password("member1", "fresh1", "fresh1");
        assertEquals("변경되었습니다", toast());
        assertTrue(changed.isFinishing());
        login("member", "fresh1");
        assertEquals("로그인 되었습니다", toast());
        assertFalse(logged("fresh1") || logged("member1"));
        PasswordActivity activity = setupActivity(PasswordActivity.class);
        // button_password1 closes the screen without sending.
        click(activity, R.id.button_password1);
        assertTrue(activity.isFinishing());
        Server.stop();
        // A failed change keeps the screen open and reports that nothing changed.
        assertFalse(password("fresh1", "fresh2", "fresh2").isFinishing());
        assertEquals("변경되지 않았습니다.", toast());
    }
}
