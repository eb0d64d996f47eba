/*
 * Drives the game's native UI commands and checks two things: the Android dialogs, fields, sliders
 * and intents that each command produces, and the byte replies sent back under GEC_NATIVE_UI. Each
 * test issues a command, acts as the user on what appears, and only then reads the reply, so every
 * reply is checked after the user step that should cause it. Reply text is read with text(), which
 * drops the reply's final byte.
 */
package com.almetra.ampers;

import static com.almetra.ampers.GameEvents.GameEventCode.GEC_NATIVE_UI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.almetra.ampers.GameEvents.NativeUIOpCode;
import com.almetra.stubs.ShadowAmpersGLView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class UICommandsTest extends GameTestBase {
	/**
	 * Presses the positive button, the one that accepts the dialog, then calls idle(); callers
	 * read the reply only after both steps.
	 */
	private static void confirm(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Reads the text after offset and drops the reply's last byte. In the date reply, the int and
	 * the long read first take 12 bytes, so a 29-byte reply holding 2024-03-05 14:30 and one end
	 * byte gives new String(reply, 12, 16).
	 */
	private static String text(byte[] reply, int offset) {
		return new String(reply, offset, reply.length - offset - 1);
	}

	/**
	 * The activity's content root, where the commands add fields and sliders; tests find those
	 * views here by tag.
	 */
	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void datePickersAndTimePickerReplyTheChosenValues() throws Exception {
		ui(NativeUIOpCode.NUIOC_DATE_PICKER, null);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
		confirm(ShadowDialog.getLatestDialog());
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(14, 30);
		confirm(ShadowDialog.getLatestDialog());
		byte[] dateTime = reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_DATE_PICKER);
		ByteBuffer r = read(dateTime);
		// The reply opens with 1. Next comes the chosen moment as a long in seconds since the
		// epoch, in the default time zone that SimpleDateFormat also uses. The text follows.
		assertEquals(1, r.getInt());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:30").getTime() / 1000, r.getLong());
		assertEquals("2024-03-05 14:30", text(dateTime, 12));

		// Drops the recorded engine calls, so the first date-and-time reply is no longer in the
		// list when the next reply is checked.
		ShadowAmpersGLView.calls.clear();
		// This variant shows only the date dialog, so one confirm is enough. Month 11 is December.
		// Its reply comes under NUIOC_DATE_PICKER, with the date alone as text.
		ui(NativeUIOpCode.NUIOC_DATE_PICKERWIDTHBACK, null);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 11, 24);
		confirm(ShadowDialog.getLatestDialog());
		assertEquals("2024-12-24", text(reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_DATE_PICKER), 12));
		ui(NativeUIOpCode.NUIOC_DATE_PICKER, null);
		// Cancelling is followed straight away by the time picker, whose reply is the one checked
		// next.
		ShadowDialog.getLatestDialog().cancel();
		ui(NativeUIOpCode.NUIOC_TIME_PICKER, null);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
		confirm(ShadowDialog.getLatestDialog());
		// Hours and minutes are zero-padded, and 00 seconds are appended.
		assertEquals("09:05:00", text(reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_TIME_PICKER), 12));
	}

	@Test
	public void numberPickerRepliesTheConfirmedNumber() throws Exception {
		// The three values are the picker's minimum, maximum and starting value, as the assertion
		// below reads them back.
		ui(NativeUIOpCode.NUIOC_NUMBER_PICKER, le(1, 20, 7));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) shadowOf(dialog).getView();
		assertEquals(Arrays.asList(1, 20, 7), Arrays.asList(picker.getMinValue(), picker.getMaxValue(), picker.getValue()));
		picker.setValue(12);
		confirm(dialog);
		// The expected reply holds the confirmed 12, not the starting 7, after a leading 1.
		assertArrayEquals(le(1, 12), reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_NUMBER_PICKER));
	}

	/** x, y, w, h, tag, style, then the hint's length and bytes. */
	private static byte[] textInput(int tag, int style, String hint) {
		// For textInput(5, 0, "Name") the fields are 100, 200, 300 and 40, then 5 and 0, then the
		// length 4 and Name.
		return le(100, 200, 300, 40, tag, style, hint.length(), hint);
	}

	@Test
	public void textInputRepliesItsStartAndTextAndFollowsTheEngine() throws Exception {
		ui(NativeUIOpCode.NUIOC_TEXT_INPUT, textInput(5, 0, "Name"));
		EditText field = content().findViewWithTag(5);
		// With style 0 the hint string becomes the field's text, not its hint.
		assertEquals("Name", field.getText().toString());
		field.requestFocus();
		// Focusing the field reports that editing began, carrying tag 5 and an empty text.
		assertArrayEquals(le(5, "\0"), reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_TEXT_INPUT_DID_START));
		field.setText("Jonah");
		// The Done action sends the field's current text under NUIOC_TEXT_INPUT, tagged 5.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertArrayEquals(le(5, "Jonah\0"), reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_TEXT_INPUT));

		// An update with 1 hides the field, and one with 0 shows it again. Dismiss and enable act
		// the same way but take only the tag.
		ui(NativeUIOpCode.NUIOC_TEXT_INPUT_UPDATE, le(5, 1));
		assertEquals(View.INVISIBLE, field.getVisibility());
		ui(NativeUIOpCode.NUIOC_TEXT_INPUT_UPDATE, le(5, 0));
		assertEquals(View.VISIBLE, field.getVisibility());
		ui(NativeUIOpCode.NUIOC_DISMISS_TEXT_INPUT, le(5));
		assertEquals(View.INVISIBLE, field.getVisibility());
		ui(NativeUIOpCode.NUIOC_ENABLE_TEXT_INPUT, le(5));
		assertEquals(View.VISIBLE, field.getVisibility());
		// A second tag makes a second field, found on its own by tag 8.
		ui(NativeUIOpCode.NUIOC_TEXT_INPUT, textInput(8, 0, "Club"));
		assertEquals("Club", ((EditText) content().findViewWithTag(8)).getText().toString());
	}

	@Test
	public void textInputStyleFlagsMakeAPasswordAndAPlaceholder() throws Exception {
		// 32 | 64 is 96. With it the field becomes a password entry, Password moves to the hint,
		// and the text stays empty.
		ui(NativeUIOpCode.NUIOC_TEXT_INPUT, textInput(6, 32 | 64, "Password"));
		EditText password = content().findViewWithTag(6);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		assertEquals("Password", password.getHint().toString());
		assertEquals("", password.getText().toString());
		ui(NativeUIOpCode.NUIOC_TEXT_INPUT, textInput(7, 0, "Email"));
		// Style 0 here is the same style as tag 5's Name field, so the style flags are not what
		// sets the email-address variation expected for Email.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) content().findViewWithTag(7)).getInputType());
	}

	@Test
	public void sliderIsAddedOncePerTag() throws Exception {
		ui(NativeUIOpCode.NUIOC_ADD_SLIDER, le(10, 20, 200, 30, 9, 0, 100));
		// The same tag 9 is sent a second time.
		ui(NativeUIOpCode.NUIOC_ADD_SLIDER, le(10, 20, 200, 30, 9, 0, 100));
		SeekBar slider = content().findViewWithTag(9);
		assertEquals(100, slider.getMax());
		assertEquals(220, slider.getLayoutParams().width);
		// Two children means the view already at index 0 plus a single slider, so the repeated add
		// made no second SeekBar.
		assertEquals(2, content().getChildCount());
	}

	@Test
	public void alertRepliesOkAndCancelsSilently() throws Exception {
		// The four numbers are the lengths of the four strings that follow: Title 5, Message 7, OK
		// 2, Cancel 6.
		byte[] alert = le(5, 7, 2, 6, "Title", "Message", "OK", "Cancel");
		ui(NativeUIOpCode.NUIOC_ALERT_MESSAGE, alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		// Pressing the negative button must send nothing back to the engine.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		noReply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_ALERT_MESSAGE);
		ui(NativeUIOpCode.NUIOC_ALERT_MESSAGE, alert);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Only the positive button answers, with the value 1.
		assertArrayEquals(le(1), reply(GEC_NATIVE_UI, NativeUIOpCode.NUIOC_ALERT_MESSAGE));
	}

	@Test
	public void websiteAndStorePageOpenInTheStoreOrTheBrowser() throws Exception {
		// The address ends in a 0 byte that does not reach the intent's data.
		ui(NativeUIOpCode.NUIOC_SHARED_APPLICATION_WEBSITE, "https://example.com/club\0".getBytes());
		Intent website = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("https://example.com/club"), website.getData());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, website.getFlags());
		ui(NativeUIOpCode.NUIOC_SHARED_OPEN_PLAYSTORE, null);
		// With no resolver set up, the store command opens the market: address for the game's
		// package.
		assertEquals("market://details?id=com.almetra.rugbygame", shadowOf(activity).getNextStartedActivity().getDataString());

		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.almetra.rugbygame");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// From here Robolectric starts only intents that some activity resolves. Only the web
		// store address has one, so the second store command is expected to fall back to it.
		shadowOf(activity.getApplication()).checkActivities(true);
		ui(NativeUIOpCode.NUIOC_SHARED_OPEN_PLAYSTORE, null);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void sharesReachTwitterAndFacebook() throws Exception {
		ui(NativeUIOpCode.NUIOC_SHARED_APPLICATION_TWITTER, "Great try!\0".getBytes());
		SocialAuthAdapter twitter = SocialAuthAdapter.last;
		assertEquals(SocialAuthAdapter.Provider.TWITTER, twitter.getProvider());
		// Nothing is posted before sign-in completes. signIn() answers as the user would, and only
		// then is the message posted as the status, without its 0 byte.
		assertNull(twitter.getStatus());
		twitter.signIn();
		assertEquals("Great try!", twitter.getStatus());

		// Two 0-ended strings: the description first, then the link.
		ui(NativeUIOpCode.NUIOC_SHARED_APPLICATION_FACEBOOK, "Won 12-7\0https://example.com/match\0".getBytes());
		ShareLinkContent shown = ShareDialog.last.getShownContent();
		assertEquals("Won 12-7", shown.getContentDescription());
		assertEquals(Uri.parse("https://example.com/match"), shown.getContentUrl());
		// Answering the share with post id 42 makes the game show an alert that quotes that id.
		ShareDialog.last.share("42");
		assertEquals("Successfully posted '42'.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void spinnerShowsTheLoadingLayoutUntilStopped() throws Exception {
		ui(NativeUIOpCode.NUIOC_START_ACTIVITY, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		// The loading dialog is shown with a ProgressBar as the first view of its content.
		assertTrue(spinner.isShowing());
		assertTrue(spinner.findViewById(android.R.id.content) instanceof ViewGroup);
		assertTrue(((ViewGroup) spinner.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
		ui(NativeUIOpCode.NUIOC_END_ACTIVITY, null);
		// Ending the activity dismisses that same dialog.
		assertFalse(spinner.isShowing());
	}

	@Test
	public void orientationCommandsRotateFreelyOrHoldPortrait() throws Exception {
		ui(NativeUIOpCode.NUIOC_ROTATE, null);
		// Rotate leaves the orientation to the user's setting, while the portrait command fixes it
		// at portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
		ui(NativeUIOpCode.NUIOC_POTRAIT, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
