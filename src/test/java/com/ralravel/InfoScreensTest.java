/*
 * Drives the app's information screens under Robolectric: settings with the feedback form, help
 * with its about, contact, terms and privacy entries, the two-step channel guide, and the
 * space-editing screens. The three helpers share one pattern. click performs a view's click and
 * reads the intent the activity queued. open also checks that intent's target class and builds
 * that class from the captured intent, so the new screen gets exactly the extras the app sent.
 * closes checks that a click finishes the activity. Each test calls AppTest.server() before
 * building any screen.
 */
package com.ralravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralravel.space.AddSpaceActivity;
import com.ralravel.space.CompleteSpaceActivity;
import com.ralravel.space.EditSpaceAddiInfoActivity;
import com.ralravel.space.EditSpaceLocationActivity;
import com.ralravel.space.EditSpacePhotoActivity;
import com.ralravel.space.EditSpacePriceActivity;
import com.ralravel.space.EditSpaceSummaryActivity;
import com.ralravel.space.EditSpaceTitleActivity;
import com.ralravel.space.SpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	/** Clicks the view and returns the intent of the activity it started. */
	private static Intent click(Activity a, int id) {
		// The id must be in this activity's layout, or findViewById returns null and the click
		// throws.
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call for
		// the same start returns null. A click that starts nothing also returns null here.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks the view, checks which screen it starts and builds that screen as the app starts it. */
	private static <T extends Activity> T open(Activity a, int id, Class<T> screen) {
		Intent started = click(a, id);
		// Comparing class names means a click that starts some other screen fails here, before
		// anything is built. A click that starts nothing fails one step earlier, on getComponent
		// of a null intent.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume. Its views are laid out
		// and any loading it begins on creation has already been started.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/**
	 * Only the finishing flag is checked. Whatever intent the click may also have queued is left
	 * unread.
	 */
	private static void closes(Activity a, int id) {
		a.findViewById(id).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsLeadToFeedbackWhichIsSent() {
		AppTest.server();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		SettingsActivity settings = open(me, R.id.settings, SettingsActivity.class);
		FeedbackActivity feedback = open(settings, R.id.feedbackBox, FeedbackActivity.class);
		// Opening feedback finishes the settings screen, so going back has to start settings again
		// (see the back check below).
		assertTrue(settings.isFinishing());

		Button send = feedback.findViewById(R.id.sendFeedback);
		EditText email = feedback.findViewById(R.id.email);
		EditText desc = feedback.findViewById(R.id.desc);
		// an empty address or an empty feedback is not sent
		send.performClick();
		// With both fields empty, the click only moves focus to the address field.
		assertTrue(email.isFocused());
		email.setText("reader@mail.cn");
		send.performClick();
		// Once an address is typed, the empty description takes the focus. The unchanged button
		// text shows no sending began.
		assertTrue(desc.isFocused());
		assertEquals("发送反馈", send.getText().toString());

		desc.setText("希望多些采摘园");
		send.performClick();
		// The label changes as soon as the click is handled, before the reply arrives. The success
		// box, the toast and the hidden button are only checked after the wait below.
		assertEquals("发送中...", send.getText().toString());
		View success = feedback.findViewById(R.id.successBox);
		assertTrue(AppTest.idleUntil(() -> success.getVisibility() == View.VISIBLE));
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, send.getVisibility());

		// Back from feedback starts a new SettingsActivity, because the earlier one is already
		// finishing.
		Intent back = click(feedback, R.id.backBtnBox);
		assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(feedback.isFinishing());
		// A freshly built settings screen is used because the instance from this test's start is
		// finishing.
		closes(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.closeBtnBox);
	}

	@Test
	public void helpLeadsToAboutContactTermsAndPrivacy() {
		AppTest.server();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		closes(open(help, R.id.aboutUsBox, AboutUsActivity.class), R.id.closeBtnBox);

		// Each entry is tried on a newly built HelpActivity, so nothing from the previous click
		// carries over.
		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ContactUsActivity contact = open(help, R.id.contactUsBox, ContactUsActivity.class);
		// LinkMovementMethod is what lets links inside a TextView's text be tapped. Both contact
		// lines need it.
		assertTrue(((TextView) contact.findViewById(R.id.weibo)).getMovementMethod() instanceof LinkMovementMethod);
		assertTrue(((TextView) contact.findViewById(R.id.website)).getMovementMethod() instanceof LinkMovementMethod);
		closes(contact, R.id.closeBtnBox);

		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Intent terms = click(help, R.id.termsBox);
		// Terms does not open an app screen. It hands an ACTION_VIEW intent carrying the
		// terms_web_link string to whatever handles the link.
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(help.getString(R.string.terms_web_link), terms.getDataString());
		help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(help.getString(R.string.privacy_web_link), click(help, R.id.privacyBox).getDataString());
		closes(help, R.id.closeBtnBox);
	}

	@Test
	public void channelGuideMovesBetweenItsTwoSteps() {
		AppTest.server();
		// The header text and the visibility of the two panels and the two buttons are the guide's
		// whole state. The checks below walk it from step one to step two and back.
		ChannelGuideActivity guide = Robolectric.buildActivity(ChannelGuideActivity.class).setup().get();
		TextView header = guide.findViewById(R.id.getStartedHeader);
		assertEquals("第一步", header.getText().toString());
		// INVISIBLE rather than GONE is expected, so hidden views keep their place in the layout.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.prevBtn).getVisibility());
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide2).getVisibility());
		guide.findViewById(R.id.nextBtn).performClick();
		assertEquals("第二步", header.getText().toString());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide2).getVisibility());
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.guide1).getVisibility());
		// On the last step the next button is hidden, so the guide cannot go past step two.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.nextBtn).getVisibility());
		guide.findViewById(R.id.prevBtn).performClick();
		assertEquals("第一步", header.getText().toString());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide1).getVisibility());
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.prevBtn).getVisibility());
	}

	@Test
	public void spaceScreensOpenEachOther() {
		AppTest.server();
		AddSpaceActivity add = Robolectric.buildActivity(AddSpaceActivity.class).setup().get();
		// box2 and box3 both lead to CompleteSpaceActivity. For them only the queued intent is
		// checked and no screen is built.
		for (int box : new int[] { R.id.box2, R.id.box3 }) {
			assertEquals(CompleteSpaceActivity.class.getName(), click(add, box).getComponent().getClassName());
		}
		CompleteSpaceActivity complete = open(add, R.id.box1, CompleteSpaceActivity.class);
		// All the step screens are opened from the same CompleteSpaceActivity. Closing each one
		// through its back button leaves that parent usable for the next click.
		closes(open(complete, R.id.step1Box, EditSpaceTitleActivity.class), R.id.backBtnBox);
		closes(open(complete, R.id.step2Box, EditSpaceSummaryActivity.class), R.id.backBtnBox);
		closes(open(complete, R.id.step3Box, EditSpacePriceActivity.class), R.id.backBtnBox);
		closes(open(complete, R.id.step4Box, EditSpaceLocationActivity.class), R.id.backBtnBox);
		closes(open(complete, R.id.optionalBox, EditSpaceAddiInfoActivity.class), R.id.backBtnBox);
		closes(complete, R.id.backBtnBox);
		closes(add, R.id.closeBox);
		// nothing in the app opens these two; they open and close on their own
		closes(Robolectric.buildActivity(EditSpacePhotoActivity.class).setup().get(), R.id.backBtnBox);
		closes(Robolectric.buildActivity(SpaceActivity.class).setup().get(), R.id.backBtnBox);
	}
}
