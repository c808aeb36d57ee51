/*
 * Robolectric tests for the invite-friends screen and the phone book tab, run against a stubbed
 * contacts provider that setUp seeds with three contacts. Each invite test opens the activity,
 * polls the main looper until the list adapter has the expected row count, then clicks row views
 * and dialog buttons. SMS invites are checked through the intents captured on the calls GUI
 * action, and email invites through the activity the shadow records as started. Every adapter read
 * goes through waitForRows first, because the rows may be filled only after setup returns.
 */
package com.solvavia.voip.calls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.*;
import com.revesoft.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.solvavia.voip.stubs.ContactsProviderStub;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
	/**
	 * Holds every intent broadcast locally on the calls GUI action, in arrival order; SMS invite
	 * assertions read the recipients and message text from these.
	 */
	private final List<Intent> sent = new ArrayList<>();
	private ContactsProviderStub contacts;
	private InviteFriendsActivity invite;
	private ListView list;

	@Before
	public void setUp() {
		contacts = ContactsProviderStub.register();
		// Only the contact added with true later shows a bitmap instead of the placeholder
		// drawable; the contact with a null phone number is left out of the two-row list.
		contacts.add("bob Brown", "8801711111111", null, true);
		contacts.add("Alice", "8801722222222", "alice@example.test", false);
		contacts.add("Carol", null, "carol@example.test", false);
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Registered on the application context, so it also catches broadcasts sent from
		// activities built later in the test.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				sent.add(i);
			}
		}, new IntentFilter("com.solvavia.voip.callsguiintent"));
	}

	/**
	 * Keeps the activity and its list in fields for the other helpers, and blocks until the two
	 * contacts with phone numbers are listed.
	 */
	private InviteFriendsActivity openInvite() {
		invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		list = (ListView) invite.findViewById(android.R.id.list);
		waitForRows(2);
		return invite;
	}

	private void waitForRows(int n) {
		// Polls at most 200 times at 50 ms each, about ten seconds, and drains the main looper
		// after each sleep so posted adapter updates are applied; a null adapter counts as not
		// ready. If the limit is reached, the assert below fails with the real count.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != n); i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n, list.getAdapter().getCount());
	}

	/**
	 * Runs queued main-thread work so that any dialog opened by the click is shown; the dialog
	 * returned is simply the newest one, which could be left over from an earlier click.
	 */
	private AlertDialog click(int buttonId) {
		invite.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Drains the looper after pressing OK so that the resulting broadcast or started activity
	 * exists before the caller asserts on it.
	 */
	private void press(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inviteScreenListsSelectsAndInvitesSelectedContacts() {
		openInvite();
		ListAdapter adapter = list.getAdapter();
		android.view.View alice = adapter.getView(0, null, list), bob = adapter.getView(1, null, list);
		assertEquals("Alice", ((TextView) alice.findViewById(R.id.tvName)).getText().toString());
		assertEquals("bob Brown", ((TextView) bob.findViewById(R.id.tvName)).getText().toString());
		assertEquals(R.drawable.pic_phonebook_no_image,
				shadowOf(((ImageView) alice.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
		// A row for a contact with a photo holds a BitmapDrawable; the width of 1 is the size of
		// the image the stub provides.
		assertEquals(1, ((BitmapDrawable) ((ImageView) bob.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());

		// Tapping the invite view on both rows selects them, so the SMS dialog sends to both
		// numbers instead of asking for one.
		alice.findViewById(R.id.invite).performClick();
		bob.findViewById(R.id.invite).performClick();
		press(click(R.id.invite_by_sms));
		assertEquals(1, sent.size());
		// The order of recipients is not part of the contract, so the array is sorted before it is
		// compared.
		assertEquals(Arrays.asList("8801711111111", "8801722222222"),
				sorted(sent.get(0).getStringArrayExtra("to1")));
		assertEquals(invite.getString(R.string.sms_content), sent.get(0).getStringExtra("compose"));

		// Only one of the two selected contacts has an email address, so the mail intent lists
		// just that address.
		press(click(R.id.invite_by_email));
		Intent mail = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "alice@example.test" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Balance and registration updates both arrive on the dialpad action; after one looper
		// drain the info text must contain the balance and the status view must use the active
		// drawable.
		Intent status = new Intent("com.revesoft.dialer.dialpad_intent_filter");
		status.putExtra("com.revesoft.itelmobiledialer.message.update_balance", "10.00");
		LocalBroadcastManager.getInstance(invite).sendBroadcast(status);
		status = new Intent("com.revesoft.dialer.dialpad_intent_filter");
		status.putExtra("com.revesoft.itelmobiledialer.message.update_registration_image", true);
		LocalBroadcastManager.getInstance(invite).sendBroadcast(status);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) invite.findViewById(R.id.info)).getText().toString().contains("10.00"));
		assertEquals(R.drawable.active,
				shadowOf(invite.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
	}

	/**
	 * Copies the array before sorting, so the intent's own extra is left unchanged.
	 */
	private static List<String> sorted(String[] values) {
		List<String> l = new ArrayList<>(Arrays.asList(values));
		Collections.sort(l);
		return l;
	}

	@Test
	public void searchNarrowsAndEmptySearchRestores() {
		openInvite();
		((EditText) invite.findViewById(R.id.searchText)).setText("bro");
		waitForRows(1);
		((EditText) invite.findViewById(R.id.searchText)).setText("");
		waitForRows(2);
	}

	@Test
	public void nothingSelectedAsksForOneNumberOrAddressAndEmptyFieldSendsNothing() {
		openInvite();
		// With no row selected, the SMS button opens a dialog whose view is a text field; pressing
		// OK while it is empty must broadcast nothing.
		AlertDialog dialog = click(R.id.invite_by_sms);
		press(dialog);
		assertTrue(sent.isEmpty());
		dialog = click(R.id.invite_by_sms);
		((EditText) shadowOf(dialog).getView()).setText("447700900000");
		press(dialog);
		assertArrayEquals(new String[] { "447700900000" }, sent.get(0).getStringArrayExtra("to1"));

		// Email follows the same rule: an empty field starts no activity, and a typed address
		// becomes the single EXTRA_EMAIL entry.
		dialog = click(R.id.invite_by_email);
		press(dialog);
		assertNull(shadowOf(invite).getNextStartedActivity());
		dialog = click(R.id.invite_by_email);
		((EditText) shadowOf(dialog).getView()).setText("dan@example.test");
		press(dialog);
		assertArrayEquals(new String[] { "dan@example.test" },
				shadowOf(invite).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void phoneBookCallsTappedNumberAndRefreshesOnSecondTabTouch() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		PhoneBookContainerActivity book = Robolectric.buildActivity(PhoneBookContainerActivity.class).setup().get();
		// The phone book runs as a child of RootActivity, so it is linked as parent and current
		// activity before the root's tab listener reaches it.
		shadowOf(book).setParent(root);
		shadowOf(root).setCurrentActivity(book);
		ListView rows = (ListView) book.findViewById(android.R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		List<Intent> calls = new ArrayList<>();
		LocalBroadcastManager.getInstance(book).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				calls.add(i);
			}
		}, new IntentFilter("com.revesoft.dialer.dialpad_intent_filter"));
		// Tapping row 0 with no view must broadcast a call request that carries that row's number
		// under startcall.
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8801722222222", calls.get(0).getStringExtra("startcall"));

		// The contact added here is expected in the list only after the touch below triggers a
		// refresh, which the count of three confirms.
		contacts.add("Dan", "447700900001", null, false);
		// Robolectric's TabHost makes no tab views and no content view: touch as the tab would
		root.tabContent = root.findViewById(android.R.id.tabcontent);
		// The listener reads the root's tabContent and currentTab fields, so both are set by hand
		// here.
		root.currentTab = 1;
		// Only the ACTION_UP action is set; the event times and coordinates are zero.
		new TabTouchListener(root).onTouch(root.tabContent, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows.getAdapter().getCount());
	}
}
