/*
 * Follows messages between people through the service and the two screens that list them, and
 * checks email written in the app. signUp creates a person through SignUpWS and makes them the
 * saved login. logIn rewrites that saved-login file, so whoever was logged in last is the person
 * the next screen or service call acts for, and the order of these calls matters. answer drives
 * the answer dialog and waits for the app's confirmation toast. The email test runs a GreenMail
 * SMTP server where the app's configuration points.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.farmer.MyInboxActivity;
import com.ralravel.profile.MyMsgsActivity;
import com.ralravel.util.Configuration;
import com.ralravel.webservice.endpoint.SignUpWS;
import com.ralravel.webservice.endpoint.profile.SendMsgWS;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Signs a person up through SignUpWS, keeps the login as the app saves it and returns the person's id. */
	private String signUp(String email, String name) throws Exception {
		// The service has to be up before SignUpWS sends its request.
		AppTest.server();
		String res = new SignUpWS().request(context, name, email, "secret1", null, null, null, null);
		// The new person becomes the saved login. A second signUp therefore makes the second
		// person the sender of any message sent next.
		logIn(email);
		// The reply's uid field is the person's id. It is later used as the recipient passed to
		// SendMsgWS.
		return new JSONObject(res).getString("uid");
	}

	private static void logIn(String email) {
		// The saved-login file holds the UTF-8-encoded address, LesConst.OBJECT_SP and the
		// password. The password is the same "secret1" given to SignUpWS, so the saved login
		// matches the account.
		LesDealer.saveFile("log_ui.ralravel.ini", LesDealer.encodeUTF8(email) + LesConst.OBJECT_SP + "secret1");
	}

	private static ListView listOf(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		// Rows appear only after the list's reply arrives, so the list is returned once at least
		// one row is drawn.
		assertTrue(AppTest.idleUntil(() -> list.getChildCount() > 0));
		return list;
	}

	/** Clicks the item's answer button, types the answer and sends it; waits for the app's answer. */
	private static void answer(View item, String text) {
		item.findViewById(R.id.answerMsg).performClick();
		// The dialog opened by the answer button is the most recent one Robolectric recorded.
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.msgInp)).setText(text);
		box.findViewById(R.id.finishBtn).performClick();
		// The "已保存" toast is the app's sign that the answer was accepted. Callers may read the
		// list as soon as this returns.
		assertTrue(AppTest.idleUntil(() -> "已保存".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void questionAskedOnAProductReachesTheFarmersInboxAndIsAnswered() throws Exception {
		String farmerId = signUp("inboxfarmer@farm.cn", "王农夫");
		signUp("inboxbuyer@buy.cn", "李买家");
		// what ProductActivity sends when the buyer asks the seller
		new SendMsgWS().request(context, null, farmerId, "土豆还有货吗", String.valueOf(LesConst.USER_TO_BIZ));

		// From here on the farmer's login is the saved one, so the inbox lists the farmer's
		// messages.
		logIn("inboxfarmer@farm.cn");
		MyInboxActivity inbox = Robolectric.buildActivity(MyInboxActivity.class).setup().get();
		ListView list = listOf(inbox);
		String shown = AppTest.visibleTexts(inbox);
		assertTrue(shown, shown.contains("土豆还有货吗") && shown.contains("李买家"));
		// This adapter's items are the row views themselves, so the answer button is found inside
		// the item.
		answer((View) list.getAdapter().getItem(0), "有货，欢迎下单");
		// An answered message leaves the inbox, so the one-message list is now empty.
		assertEquals(0, list.getAdapter().getCount());

		logIn("inboxbuyer@buy.cn");
		MyMsgsActivity msgs = Robolectric.buildActivity(MyMsgsActivity.class).setup().get();
		// The farmer's answer is looked for under tab2.
		msgs.findViewById(R.id.tab2Btn).performClick();
		listOf(msgs);
		shown = AppTest.visibleTexts(msgs);
		assertTrue(shown, shown.contains("有货，欢迎下单") && shown.contains("王农夫"));
	}

	@Test
	public void myMessagesCountsUnreadAndAnswersAndSkips() throws Exception {
		String annId = signUp("msgsann@mail.cn", "安");
		signUp("msgsbob@mail.cn", "鲍勃");
		// Both messages go to the first person while the second person is the saved login, so the
		// first person has two unread messages.
		new SendMsgWS().request(context, null, annId, "周末去采摘吗", String.valueOf(LesConst.USER_TO_USER));
		new SendMsgWS().request(context, null, annId, "记得带篮子", String.valueOf(LesConst.USER_TO_USER));

		logIn("msgsann@mail.cn");
		MyMsgsActivity msgs = Robolectric.buildActivity(MyMsgsActivity.class).setup().get();
		TextView count = msgs.findViewById(R.id.msgCount);
		// msgCount shows the number of unread messages, "2" here.
		assertTrue(AppTest.idleUntil(() -> "2".equals(count.getText().toString())));
		msgs.findViewById(R.id.tab2Btn).performClick();
		ListView list = listOf(msgs);
		View newest = (View) list.getAdapter().getItem(0);
		// an empty answer is not sent
		newest.findViewById(R.id.answerMsg).performClick();
		// Finishing with an empty input leaves the dialog open. Cancel then closes it without
		// sending.
		ShadowDialog.getLatestDialog().findViewById(R.id.finishBtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();

		answer(newest, "好的，带上了");
		// After the answer, the other message moves to position 0. Skipping it empties the unread
		// list.
		View other = (View) list.getAdapter().getItem(0);
		other.findViewById(R.id.skipMsg).performClick();
		assertTrue(AppTest.idleUntil(() -> list.getAdapter().getCount() == 0));

		// read messages stay listed, without answer buttons
		MyMsgsActivity again = Robolectric.buildActivity(MyMsgsActivity.class).setup().get();
		again.findViewById(R.id.tab2Btn).performClick();
		ListView relisted = listOf(again);
		assertEquals(2, relisted.getAdapter().getCount());
		assertEquals(View.GONE, ((View) relisted.getAdapter().getItem(0)).findViewById(R.id.answerMsg).getVisibility());

		logIn("msgsbob@mail.cn");
		MyMsgsActivity bobs = Robolectric.buildActivity(MyMsgsActivity.class).setup().get();
		TextView bobCount = bobs.findViewById(R.id.msgCount);
		// The reply to the second person counts as that person's one unread message.
		assertTrue(AppTest.idleUntil(() -> "1".equals(bobCount.getText().toString())));
	}

	@Test
	public void myMessagesAskForALoginWithoutOne() {
		AppTest.server();
		AppTest.forgetLogin();
		MyMsgsActivity msgs = Robolectric.buildActivity(MyMsgsActivity.class).setup().get();
		View guide = msgs.findViewById(R.id.noLoginGuideBox);
		assertTrue(AppTest.idleUntil(() -> guide.getVisibility() == View.VISIBLE));
	}

	@Test
	public void writtenEmailArrivesWithSubjectBodyAndCopies() throws Exception {
		// MailSender talks SMTP to app.config's smtpServer on the SMTP port (25)
		GreenMail mail = new GreenMail(new ServerSetup(25, Configuration.getString("smtpServer"), "smtp"));
		// The account uses the userName and password from the same configuration, so the mail
		// sender's login is accepted.
		mail.setUser(Configuration.getString("userName"), Configuration.getString("userName"), Configuration.getString("password"));
		mail.start();
		try {
			Intent intent = new Intent(context, WriteEmailActivity.class).putExtra("title", "桃子熟了").putExtra("text", "<b>快来摘桃</b>");
			WriteEmailActivity write = Robolectric.buildActivity(WriteEmailActivity.class, intent).setup().get();
			// Submitting with no recipient opens no dialog.
			write.findViewById(R.id.submit).performClick();
			assertEquals(null, ShadowDialog.getLatestDialog());

			((EditText) write.findViewById(R.id.inp1)).setText("to@mail.cn");
			((EditText) write.findViewById(R.id.inp2)).setText("cc1@mail.cn cc2@mail.cn");
			write.findViewById(R.id.submit).performClick();
			assertTrue(AppTest.idleUntil(() -> LesConst.POST_SUCCEED.equals(ShadowToast.getTextOfLatestToast())));
			// Once the post succeeds, the write screen finishes itself.
			assertTrue(write.isFinishing());
			// one mail to the recipient and one to each copy recipient
			MimeMessage[] got = mail.getReceivedMessages();
			assertEquals(3, got.length);
			assertEquals("桃子熟了", got[0].getSubject());
			// The raw stream is parsed as multipart. Its first part carries the text extra as
			// sent, with the HTML tags intact.
			MimeMultipart parts = new MimeMultipart(new ByteArrayDataSource(got[0].getRawInputStream(), got[0].getContentType()));
			assertTrue(new String(parts.getBodyPart(0).getInputStream().readAllBytes(), "UTF-8").contains("<b>快来摘桃</b>"));
			Set<String> copies = new HashSet<>();
			for (MimeMessage m : got) {
				copies.add(m.getRecipients(RecipientType.TO)[0].toString());
			}
			// Comparing as a set ignores the order the messages arrived in.
			assertEquals(new HashSet<>(Arrays.asList("to@mail.cn", "cc1@mail.cn", "cc2@mail.cn")), copies);
		} finally {
			// Stopping in finally frees the port even if a check failed. The last part of the test
			// depends on no server running.
			mail.stop();
		}
		// with no mail server the person is told that sending failed
		WriteEmailActivity again = Robolectric.buildActivity(WriteEmailActivity.class).setup().get();
		((EditText) again.findViewById(R.id.inp1)).setText("to@mail.cn");
		again.findViewById(R.id.submit).performClick();
		assertTrue(AppTest.idleUntil(() -> LesConst.POST_FAILED.equals(ShadowToast.getTextOfLatestToast())));
	}
}
