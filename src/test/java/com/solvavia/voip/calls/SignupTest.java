/*
 * Robolectric tests for the sign-in and sign-up screen, opened from the More menu with a chosen
 * SIM country and list of SIM numbers. setUp resets LocalBroadcastManager so that a fresh manager
 * holds only this test's receiver, which writes every extra on the calls GUI action into sent as
 * key=value strings. setUp also clears SIPProvider's static stun info and registration flag. Tests
 * that need the dialer start the stub operator server and a DialerService and wait until AppState
 * reports ready. PIN delivery is simulated by broadcasting a hand-built SMS_RECEIVED intent.
 */
package com.solvavia.voip.calls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.*;
import android.view.View;
import android.widget.*;

import com.revesoft.itelmobiledialer.dialogues.ConfirmDialogue;
import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.signalling.*;
import com.revesoft.itelmobiledialer.util.*;
import com.solvavia.voip.stubs.OperatorServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<String> sent = new ArrayList<>();
	private ServiceController<DialerService> service;
	private SignupActivity a;

	@Before
	public void setUp() {
		// Clearing the static singleton makes getInstance build a new manager, so only the
		// receiver registered below is held by it.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// An extra with an empty string value is recorded as its key followed by "=", for
				// example "restart_sip_provider=".
				for (String k : i.getExtras().keySet()) sent.add(k + "=" + i.getStringExtra(k));
			}
		}, new IntentFilter("com.solvavia.voip.callsguiintent"));
		SIPProvider.setStunInfo(new StunInfo());
		SIPProvider.registered = false;
	}

	@After
	public void tearDown() { if (service != null) service.destroy(); }

	private OperatorServer startService() {
		app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "1234").commit();
		OperatorServer server = OperatorServer.startShared();
		service = Robolectric.buildService(DialerService.class).create();
		// Tests that skip this wait run with no ready dialer, which is the case where sign-up must
		// show dialer_not_ready.
		waitFor(AppState::isDialerReady);
		return server;
	}

	/**
	 * Sets the SIM country ISO and one active subscription per number, then opens sign-up through
	 * the More menu's SIGNUP action, using the intent that action started.
	 */
	private void open(String iso, String... numbers) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
		List<SubscriptionInfo> subs = new ArrayList<>();
		for (String n : numbers)
			subs.add(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(subs.size() + 1).setNumber(n).buildSubscriptionInfo());
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(subs);
		MorePageActivity more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
		MorePageActivity.performMenuAction(more, MorePageActivity.SIGNUP);
		a = Robolectric.buildActivity(SignupActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	private void type(int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

	private void click(int id) {
		a.findViewById(id).performClick();
		idle(0);
	}

	/**
	 * idleFor moves the looper clock forward by s seconds and runs every task due by then; 0 runs
	 * only tasks that are already due.
	 */
	private static void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(s, TimeUnit.SECONDS); }

	/**
	 * Parks for 100 ms between drains, at most 100 times, then asserts the condition.
	 */
	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle(0);
			LockSupport.parkNanos(100_000_000);
		}
		assertTrue(done.getAsBoolean());
	}

	private void toast(int id) { assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast()); }

	/**
	 * The signup button opens a confirmation dialog, and only its positive button goes on with
	 * sign-up.
	 */
	private void signUp() {
		click(R.id.signup);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/**
	 * Builds an SMS_RECEIVED intent holding one PDU: fixed header bytes, the sender packed by
	 * pack, more fixed bytes ending with the body length, then the packed body. The third header
	 * byte is computed from the sender length, giving 11 for a six-character sender.
	 */
	private static Intent sms(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(new byte[] {0, 4, (byte) ((from.length() * 7 + 3) / 4), (byte) 0xD0});
		o.writeBytes(pack(from));
		o.writeBytes(new byte[] {0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length()});
		o.writeBytes(pack(body));
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {o.toByteArray()});
	}

	private static byte[] pack(String s) {
		// Packs the low 7 bits of each character end to end, lowest bits first, with the size
		// rounded up, so 6 characters take (42+7)/8 = 6 bytes.
		byte[] b = new byte[(s.length() * 7 + 7) / 8];
		for (int i = 0, bit = 0; i < s.length(); i++, bit += 7) {
			b[bit / 8] |= s.charAt(i) << (bit % 8);
			// A character that starts at bit offset 2 or more spills its upper bits into the next
			// byte; for example, the second character starts at offset 7, puts 1 bit in byte 0 and
			// 6 bits in byte 1.
			if (bit % 8 > 1) b[bit / 8 + 1] |= s.charAt(i) >> (8 - bit % 8);
		}
		return b;
	}

	@Test
	public void signInSavesAccountAndRegisters() {
		startService();
		open("bd");
		type(R.id.username, "8801000000000");
		type(R.id.password, "secret");
		click(R.id.signin);
		// Sign-in must send exactly one broadcast, which carries only the restart flag.
		assertEquals(Arrays.asList("restart_sip_provider="), sent);
		assertTrue(a.isFinishing());
		waitFor(() -> SIPProvider.registered);
	}

	@Test
	public void signUpWithSmsPin() {
		OperatorServer server = startService();
		// One SIM number in the form +880… is split into the 880 code and the local part, and the
		// country button names the country for ISO bd.
		open("bd", "+8801711000000");
		assertEquals("880", text(R.id.text_country_code));
		assertEquals("1711000000", text(R.id.numberfield));
		assertTrue(text(R.id.button_select_country).contains("Bangladesh"));
		click(R.id.create_account);
		signUp();
		// The waiting dialog stays up while the PIN message is expected; the test waits for the
		// smsReceived flag before it delivers the message.
		assertTrue(a.waitingDialog.isShowing());
		waitFor(() -> a.smsReceived);
		// The broadcast is sent with BROADCAST_SMS as its required permission, so that permission
		// must be granted first.
		shadowOf((Application) app).grantPermissions("android.permission.BROADCAST_SMS");
		app.sendBroadcast(sms("SIGNUP", server.pinFor("8801711000000")), "android.permission.BROADCAST_SMS");
		idle(0);
		// The PIN message closes the waiting dialog and nulls its field, then a progress dialog
		// covers the time until the activity finishes with the server's password saved.
		assertNull(a.waitingDialog);
		assertTrue(a.progressDialog.isShowing());
		waitFor(a::isFinishing);
		assertEquals(server.passwordFor("8801711000000"), a.prefs.getString("password", null));
		assertTrue(sent.contains("restart_sip_provider="));
	}

	@Test
	public void wrongPinShowsInvalidAndResets() {
		// No service is started; the switch host is set directly on the static stun info.
		SIPProvider.getStunInfo().switchHost = "127.0.0.1";
		open("bd");
		click(R.id.create_account);
		type(R.id.numberfield, "1711000000");
		signUp();
		// After 21 seconds of looper time the waiting dialog must be gone and the no-SMS view
		// shown, so that a PIN can be typed by hand.
		idle(21);
		assertNull(a.waitingDialog);
		assertEquals(View.VISIBLE, a.findViewById(R.id.nosms).getVisibility());
		// 0000 goes into the number field and is submitted with the second button. Nine seconds
		// later a wrong-PIN toast is expected, the progress dialog is cleared, and the first
		// signup button is visible again.
		type(R.id.numberfield, "0000");
		click(R.id.signup2);
		idle(9);
		toast(R.string.invalid_password);
		assertNull(a.progressDialog);
		assertEquals(View.VISIBLE, a.findViewById(R.id.signup).getVisibility());
	}

	@Test
	public void letsStartShowsAndRestartsProvider() {
		open("bd");
		// lets_start is visible without the service running, and it only broadcasts the restart
		// flag and finishes.
		assertTrue(a.findViewById(R.id.lets_start).isShown());
		click(R.id.lets_start);
		assertEquals(Arrays.asList("restart_sip_provider="), sent);
		assertTrue(a.isFinishing());
	}

	@Test
	public void emptyFieldsAndUnreadyDialer() {
		open("bd");
		// The checks run in order: sign-in with a blank password, signup with an empty number,
		// signup2 with an empty PIN, then a typed number while the dialer is not ready. None of
		// them may broadcast anything.
		type(R.id.username, "8801000000000");
		click(R.id.signin);
		toast(R.string.blank_user_pass_alert);
		click(R.id.create_account);
		click(R.id.signup);
		toast(R.string.empty_number_alert);
		click(R.id.signup2);
		toast(R.string.empty_password_alert);
		type(R.id.numberfield, "1711000000");
		click(R.id.signup);
		toast(R.string.dialer_not_ready);
		assertTrue(sent.isEmpty());
	}

	@Test
	public void severalSimNumbersOpenPicker() {
		// Two SIM numbers open a picker instead of filling the field; its list begins with an
		// empty entry, followed by each number's local part.
		open("bd", "+8801711000000", "8801811000000");
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Arrays.asList("", "1711000000", "1811000000"), pick.getBundleExtra("ListOfNumbers").getSerializable("PhoneList"));
		Activity picker = Robolectric.buildActivity(ConfirmDialogue.class, pick).setup().get();
		// Item 2 is the second SIM's local part, because the empty entry sits at index 0.
		shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(2);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("1811000000", text(R.id.numberfield));
	}

	@Test
	public void unknownCountryThenList() {
		// The unknown ISO zz leaves the country unselected and both fields empty, even though a
		// SIM number is present.
		open("zz", "+8801711000000");
		assertEquals(a.getString(R.string.select_country), text(R.id.button_select_country));
		assertEquals("", text(R.id.text_country_code) + text(R.id.numberfield));
		click(R.id.button_select_country);
		Intent list = shadowOf(a).getNextStartedActivity();
		Activity countries = Robolectric.buildActivity(CountrySelectionActivity.class, list).setup().get();
		// The index comes from CountryInfo, so the test does not depend on where BD sits in the
		// list.
		shadowOf((ListView) countries.findViewById(android.R.id.list)).performItemClick(CountryInfo.getIndexByIso("BD"));
		shadowOf(a).receiveResult(list, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
		assertEquals("880", text(R.id.text_country_code));
		assertTrue(text(R.id.button_select_country).contains("Bangladesh"));
	}
}
