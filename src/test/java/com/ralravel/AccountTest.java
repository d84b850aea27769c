/*
 * Drives the sign-up, log-in, log-out and password screens under Robolectric against the server
 * started through AppTest. Each test checks what a step shows (toasts, started screens, visible
 * boxes), the in-memory AppConst.userState, and the saved login file log_ui.ralravel.ini. Tests
 * begin logged out, type into and click real views with the helpers at the bottom, and wait with
 * AppTest.idleUntil for asynchronous answers before asserting. Accounts made with Farmer are
 * expected to accept the password secret1.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.app.constant.AppConst;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.product.ProductsMeActivity;
import com.ralravel.profile.PassActivity;
import com.ralravel.profile.ProfileHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * This is the toast expected from the reset screen when a new password breaks the rule;
	 * PassActivity words its own rule message differently.
	 */
	private static final String RULE = "密码必须5-15位的数字、字母或'_'组合";

	/**
	 * Runs before every test, and tests call it again after making an account. That way the saved
	 * login is forgotten and the user state cleared once the account exists.
	 */
	@Before
	public void loggedOut() {
		AppTest.server();
		AppTest.forgetLogin();
		AppConst.userState.setLoggedIn(false, 0L, "", "", LesConst.NO, "");
	}

	/**
	 * Walks the whole path from the me panel to the email form. It then checks that the new user
	 * is logged in and that the saved login file holds the encoded email, a comma and the
	 * password.
	 */
	@Test
	public void signUpByEmailLogsTheNewPersonIn() {
		Activity me = Robolectric.buildActivity(ProductsMeActivity.class).setup().get();
		click(me, R.id.loginOrSignupBox);
		Activity panel = AppTest.next(me, LoginSignUpActivity.class);
		click(panel, R.id.signupBtn);
		Activity signUp = AppTest.next(panel, SignUpActivity.class);
		click(signUp, R.id.userNameInp);
		Activity byEmail = AppTest.next(signUp, SignUpByEmailActivity.class);
		type(byEmail, R.id.realNameInp, "张三");
		type(byEmail, R.id.userNameInp, "new@ralravel.cn");
		type(byEmail, R.id.passInp, "abc_123");
		assertEquals(string(R.string.signup_congras), toastAfterClick(byEmail, R.id.signupBtn));
		// The sign-up answer arrives asynchronously, so the login state is polled rather than read
		// straight after the toast.
		assertTrue(AppTest.idleUntil(() -> AppConst.userState.isLoggedIn()));
		assertEquals("new@ralravel.cn", AppConst.userState.getUserName());
		assertEquals(LesDealer.encodeUTF8("new@ralravel.cn") + ",abc_123", LesDealer.readTxtFile("log_ui.ralravel.ini").trim());
		AppTest.started(byEmail, MainActivity.class);
	}

	/**
	 * A bad email and a two-letter password give one toast naming both problems. The taken email
	 * gets the refusal toast, and neither attempt logs in or stores a user.
	 */
	@Test
	public void signUpRefusesAWrongEmailOrPasswordAndATakenEmail() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "taken@ralravel.cn");
		loggedOut();
		Activity byEmail = Robolectric.buildActivity(SignUpByEmailActivity.class).setup().get();
		type(byEmail, R.id.realNameInp, "李四");
		type(byEmail, R.id.userNameInp, "bad@mail");
		type(byEmail, R.id.passInp, "ab");
		String shown = toastAfterClick(byEmail, R.id.signupBtn);
		assertTrue(shown, shown.contains("请填写正确的邮箱") && shown.contains("密码必须为5-15位"));
		type(byEmail, R.id.userNameInp, "taken@ralravel.cn");
		type(byEmail, R.id.passInp, "abcde");
		assertEquals(" 该邮箱已注册", toastAfterClick(byEmail, R.id.signupBtn));
		assertFalse(AppConst.userState.isLoggedIn());
		assertFalse(AppTest.server().store.users.containsKey("bad@mail"));
	}

	/**
	 * The wrong password leaves the user logged out and the login file empty. The right one logs
	 * in, writes the email and password to the file and finishes the email screen; the same
	 * activity serves both tries.
	 */
	@Test
	public void logInByEmailWithTheRightPasswordOnly() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "login@ralravel.cn");
		loggedOut();
		Activity panel = Robolectric.buildActivity(LoginSignUpActivity.class).setup().get();
		click(panel, R.id.loginBtn);
		Activity login = AppTest.next(panel, LoginActivity.class);
		click(login, R.id.userNameInp);
		Activity byEmail = AppTest.next(login, LoginByEmailActivity.class);
		assertEquals("用户名或密码错误", logIn(byEmail, "login@ralravel.cn", "wrong1"));
		assertFalse(AppConst.userState.isLoggedIn());
		assertEquals("", LesDealer.readTxtFile("log_ui.ralravel.ini").trim());
		assertEquals(string(R.string.login_congras), logIn(byEmail, "login@ralravel.cn", "secret1"));
		assertTrue(AppConst.userState.isLoggedIn());
		assertEquals("login@ralravel.cn", AppConst.userState.getUserName());
		assertEquals(LesDealer.encodeUTF8("login@ralravel.cn") + ",secret1", LesDealer.readTxtFile("log_ui.ralravel.ini").trim());
		assertTrue(byEmail.isFinishing());
	}

	@Test
	public void theSavedLoginLogsInAtTheNextStart() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "saved@ralravel.cn");
		AppConst.userState.setLoggedIn(false, 0L, "", "", LesConst.NO, "");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(AppTest.idleUntil(() -> AppConst.userState.isLoggedIn()));
		assertEquals("saved@ralravel.cn", AppConst.userState.getUserName());
	}

	/**
	 * Starts logged in, with the me panel showing switchBox. Logging out from settings must clear
	 * the state and the file and start MainActivity. Afterwards the me panel offers login and
	 * settings hides logoutBox.
	 */
	@Test
	public void logOutForgetsTheLoginAndTheMePanelOffersLogin() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "out@ralravel.cn");
		AppConst.userState.setLoggedIn(true, 1L, "out@ralravel.cn", "", LesConst.NO, "");
		Activity me = Robolectric.buildActivity(ProductsMeActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.switchBox).getVisibility());
		click(me, R.id.settings);
		Activity settings = AppTest.next(me, SettingsActivity.class);
		click(settings, R.id.logoutBox);
		assertTrue(AppTest.idleUntil(() -> !AppConst.userState.isLoggedIn()));
		assertEquals("", LesDealer.readTxtFile("log_ui.ralravel.ini").trim());
		AppTest.started(settings, MainActivity.class);
		me = Robolectric.buildActivity(ProductsMeActivity.class).setup().get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.loginOrSignupBox).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.switchBox).getVisibility());
		assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.logoutBox).getVisibility());
	}

	/**
	 * An unknown email is refused first. For the known one, the code comes from the server's
	 * Account area: a wrong code is refused, and the right one leads to the reset screen. A
	 * successful reset removes the code and lets the new password log in on the earlier login
	 * screen.
	 */
	@Test
	public void findThePasswordByTheIssuedCode() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "forgot@ralravel.cn");
		loggedOut();
		Activity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
		click(login, R.id.forgot);
		Activity find = AppTest.next(login, FindPassActivity.class);
		type(find, R.id.userNameInp, "nobody@ralravel.cn");
		assertEquals("该邮箱尚未注册", toastAfterClick(find, R.id.sendEmail));
		type(find, R.id.userNameInp, "forgot@ralravel.cn");
		click(find, R.id.sendEmail);
		// The send answers asynchronously, so the test waits until the screen has started another
		// activity before moving on.
		assertTrue(AppTest.idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null));
		Activity code = AppTest.next(find, FindPassCodeActivity.class);
		type(code, R.id.codeInp, "x");
		assertEquals("验证码不正确", toastAfterClick(code, R.id.submitBtn));
		AccountRoutes.Account acct = (AccountRoutes.Account) AppTest.server().areas.get(AccountRoutes.Account.class);
		type(code, R.id.codeInp, acct.codes.get("forgot@ralravel.cn"));
		click(code, R.id.submitBtn);
		assertTrue(AppTest.idleUntil(() -> shadowOf(code).peekNextStartedActivity() != null));
		Activity reset = AppTest.next(code, FindPassResetActivity.class);
		type(reset, R.id.newPassInp, "found_1");
		type(reset, R.id.newPassInpConfirm, "found_1");
		assertEquals(LesConst.PASS_RESETED, toastAfterClick(reset, R.id.submitBtn));
		assertNull(acct.codes.get("forgot@ralravel.cn"));
		assertEquals(string(R.string.login_congras), logIn(login, "forgot@ralravel.cn", "found_1"));
	}

	/**
	 * Relies on the Farmer leaving the user logged in, since loggedOut is not called before the
	 * first change. After logging out, the old password secret1 must fail and the new one must
	 * succeed.
	 */
	@Test
	public void changeThePasswordAndTheOldOneStopsWorking() throws Exception {
		new Farmer(RuntimeEnvironment.getApplication(), "change@ralravel.cn");
		Activity pass = Robolectric.buildActivity(PassActivity.class).setup().get();
		type(pass, R.id.passInp, "changed1");
		type(pass, R.id.repassInp, "changed1");
		assertEquals("密码修改成功.", toastAfterClick(pass, R.id.submit));
		AppTest.started(pass, ProfileHomeActivity.class);
		// the saved login now carries the new password: the next call is still logged in
		Activity again = Robolectric.buildActivity(PassActivity.class).setup().get();
		type(again, R.id.passInp, "changed1");
		type(again, R.id.repassInp, "changed1");
		assertEquals("密码修改成功.", toastAfterClick(again, R.id.submit));
		loggedOut();
		Activity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
		assertEquals("用户名或密码错误", logIn(login, "change@ralravel.cn", "secret1"));
		assertEquals(string(R.string.login_congras), logIn(login, "change@ralravel.cn", "changed1"));
	}

	/**
	 * With no account and the state left by loggedOut, submit brings up the login prompt dialog,
	 * whose login button must start LoginActivity.
	 */
	@Test
	public void changingThePasswordWithoutLoginShowsTheLoginPrompt() {
		Activity pass = Robolectric.buildActivity(PassActivity.class).setup().get();
		type(pass, R.id.passInp, "changed1");
		type(pass, R.id.repassInp, "changed1");
		click(pass, R.id.submit);
		assertTrue(AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.loginBtn).performClick();
		AppTest.started(pass, LoginActivity.class);
	}

	/**
	 * On both the log-in and sign-up screens, each of the three social buttons must answer with
	 * its own toast, start no screen and leave the user logged out.
	 */
	@Test
	public void socialSignInCancelledStaysOnTheScreen() {
		for (Class<? extends Activity> screen : java.util.List.of(LoginActivity.class, SignUpActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			assertEquals("操作已取消", toastAfterClick(a, R.id.qqBtn));
			assertEquals(string(R.string.weibosdk_toast_auth_canceled), toastAfterClick(a, R.id.weiboBtn));
			assertEquals(string(R.string.weixin_not_installed), toastAfterClick(a, R.id.weixinBtn));
			assertFalse(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		assertFalse(AppConst.userState.isLoggedIn());
	}

	/**
	 * Checks the guards that run before anything is sent. submitBtnMask stays visible until every
	 * sign-up field is filled, and also on login while the password is empty. An empty email on
	 * the find screen takes focus and keeps cancelBox hidden, and an empty code or new password
	 * gets a prompt toast.
	 */
	@Test
	public void emptyFieldsAreNotSent() {
		Activity signUp = Robolectric.buildActivity(SignUpByEmailActivity.class).setup().get();
		type(signUp, R.id.realNameInp, "王五");
		type(signUp, R.id.userNameInp, "w@ralravel.cn");
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.submitBtnMask).getVisibility());
		type(signUp, R.id.passInp, "abcde");
		assertEquals(View.GONE, signUp.findViewById(R.id.submitBtnMask).getVisibility());
		Activity login = Robolectric.buildActivity(LoginByEmailActivity.class).setup().get();
		type(login, R.id.userNameInp, "w@ralravel.cn");
		assertEquals(View.VISIBLE, login.findViewById(R.id.submitBtnMask).getVisibility());
		Activity find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
		click(find, R.id.sendEmail);
		assertTrue(find.findViewById(R.id.userNameInp).hasFocus());
		assertEquals(View.GONE, find.findViewById(R.id.cancelBox).getVisibility());
		Activity code = Robolectric.buildActivity(FindPassCodeActivity.class).setup().get();
		assertEquals("请输入验证码", toastAfterClick(code, R.id.submitBtn));
		Activity reset = Robolectric.buildActivity(FindPassResetActivity.class).setup().get();
		assertEquals("请输入新密码", toastAfterClick(reset, R.id.submitBtn));
	}

	/**
	 * 'ab!' (three characters, one of them '!') must get RULE, and mismatched confirmations get
	 * the mismatch toast. PassActivity gives its own wording for a 20-character password and for a
	 * mismatch.
	 */
	@Test
	public void newPasswordsMustKeepTheRuleAndMatch() {
		Activity reset = Robolectric.buildActivity(FindPassResetActivity.class).setup().get();
		type(reset, R.id.newPassInp, "ab!");
		assertEquals(RULE, toastAfterClick(reset, R.id.submitBtn));
		type(reset, R.id.newPassInp, "abcde1");
		type(reset, R.id.newPassInpConfirm, "abcde2");
		assertEquals("两次密码输入不一致！", toastAfterClick(reset, R.id.submitBtn));
		Activity pass = Robolectric.buildActivity(PassActivity.class).setup().get();
		type(pass, R.id.passInp, "a_very_long_password");
		assertEquals("密码必须为5-15位的数字、字母或'_'组合.", toastAfterClick(pass, R.id.submit));
		type(pass, R.id.passInp, "abcde1");
		type(pass, R.id.repassInp, "abcde2");
		assertEquals("两次密码输入不一致.", toastAfterClick(pass, R.id.submit));
	}

	/**
	 * Types both fields and clicks login, returning the toast. The fields are overwritten on each
	 * call, so one screen can try several passwords in turn.
	 */
	private static String logIn(Activity byEmail, String email, String pass) {
		type(byEmail, R.id.userNameInp, email);
		type(byEmail, R.id.passInp, pass);
		return toastAfterClick(byEmail, R.id.loginBtn);
	}

	/**
	 * performClick returns true only when a click listener was set and called, so clicking a view
	 * with no listener fails the test.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/**
	 * setText replaces the whole field and fires any text watchers the screen has set, such as
	 * those that show or hide submitBtnMask.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks, waits for the screen's next toast (the answer of its call, or its own check) and returns its text. */
	private static String toastAfterClick(Activity a, int id) {
		// Counting toasts first means an older toast, such as one from a previous click, is not
		// taken as this click's answer.
		int before = ShadowToast.shownToastCount();
		click(a, id);
		assertTrue(AppTest.idleUntil(() -> ShadowToast.shownToastCount() > before));
		return ShadowToast.getTextOfLatestToast();
	}



	/**
	 * Reads a string resource from the running application, so expected texts follow the resources
	 * instead of being copied into the test.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
