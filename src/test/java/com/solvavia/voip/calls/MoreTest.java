/*
 * Robolectric tests for the More grid and the About, Rate and password-change screens, several of
 * them run against a live DialerService and a shared local operator server stub. startService
 * writes the op code and credentials into the MobileDialer preferences before the service is
 * created, so they are in place when it starts. The After hook destroys the service and resets
 * SIPProvider's static stun info, so that one test's profile does not carry into the next. Work
 * finished off the main thread is awaited with waitFor, and results are read from started
 * activities, toasts and local broadcasts.
 */
package com.solvavia.voip.calls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.*;

import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.signalling.*;
import com.solvavia.voip.stubs.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The dialpad action, which carries the registration, balance and rate updates used below.
	 */
	private static final String DIALPAD = "com.revesoft.dialer.dialpad_intent_filter";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects every intent heard by receivers that listen registers; it is never cleared during a
	 * test, so checks read its newest or any matching entry.
	 */
	private final List<Intent> heard = new ArrayList<>();
	private ServiceController<DialerService> service;

	private void startService(String opCode, String password) {
		OperatorServer.startShared();
		// commit writes synchronously, so the op code, username and password are stored before the
		// service is created on the next line.
		app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", opCode)
				.putString("username", "8801000000000").putString("password", password).commit();
		service = Robolectric.buildService(DialerService.class).create();
	}

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
		// SIPProvider keeps its stun info in static state; a fresh StunInfo stops a version or
		// host loaded in one test from leaking into the next.
		SIPProvider.setStunInfo(new StunInfo());
	}

	private void listen(String action) {
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter(action));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 100 rounds of 100 ms, about ten seconds, and does not assert, so callers
		// check the condition themselves afterwards. The final idle delivers anything posted
		// during the last sleep.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(getMainLooper()).idle();
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Drains the looper first so work posted by a click has time to start its activity; each call
	 * removes the intent it returns.
	 */
	private Intent started() {
		shadowOf(getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void moreItemsOpenTheirScreens() {
		var more = open(MorePageActivity.class);
		GridView grid = more.findViewById(R.id.more_grid);
		// Grid position i must open screens[i], so this array follows the grid's item order.
		Class<?>[] screens = { AboutActivity.class, InviteFriendsActivity.class, RateActivity.class,
				SettingsChangeActivity.class, SignupActivity.class, Options.class };
		for (int i = 0; i < screens.length; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_icon).performClick();
			// Because started() removes the intent, each pass sees only the activity its own click
			// started.
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsStateAndOpensLinksAndContacts() throws Exception {
		startService("1234", "secret");
		var about = open(AboutActivity.class);
		TextView info = about.findViewById(R.id.info);
		// The info view must show the stub's balance for the configured user once registration
		// completes.
		String balance = OperatorServer.startShared().balance("8801000000000");
		waitFor(() -> text(info).equals(balance) && SIPProvider.registered);
		assertEquals(balance, text(info));
		assertEquals("Version 1.0", text(about.findViewById(R.id.aboutAppVersion)));
		View icon = about.findViewById(R.id.registration_status);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.active, shadowOf(icon.getBackground()).getCreatedFromResId());

		about.findViewById(R.id.share_button).performClick();
		// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, the way a chooser
		// intent does.
		assertEquals(Intent.ACTION_SEND, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		about.findViewById(R.id.facebookpagelink_button).performClick();
		assertEquals(about.getString(R.string.facebook_page_link), started().getDataString());

		String number = about.getString(R.string.contact_number);
		// Each pass reopens the contact dialog because every button must dismiss it. Email goes to
		// the configured address, call passes the number under number, and both messaging buttons
		// open smsto with the same number.
		for (int button : new int[] { R.id.contact_us_sms_button, R.id.contact_us_ims_button,
				R.id.contact_us_email_button, R.id.contact_us_call_button }) {
			about.findViewById(R.id.contactus_button).performClick();
			var dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
			Intent intent = started();
			if (button == R.id.contact_us_email_button)
				assertEquals(about.getString(R.string.contact_email), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			else if (button == R.id.contact_us_call_button)
				assertEquals(number, intent.getStringExtra("number"));
			else
				assertEquals("smsto:" + number, intent.getDataString());
		}
		send(new Intent("com.solvavia.voip.callsguiintent").putExtra("from_call", "reject"));

		about.findViewById(R.id.update_button).performClick();
		// Under op code 1234 the update check ends in a toast; the 5678 profile in the next test,
		// whose stun info reports version 2.0, asks the root through splash_intent instead.
		assertEquals(about.getString(R.string.no_update_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nonVoipProfileHidesIconAndNewerVersionAsksRoot() throws Exception {
		startService("5678", "secret");
		// The wait comes before the screen is opened, so the screen sees the profile that has
		// already loaded.
		waitFor(() -> "2.0".equals(SIPProvider.getStunInfo().version));
		var about = open(AboutActivity.class);
		// INVISIBLE hides the registration icon but keeps its layout space.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.registration_status).getVisibility());
		listen("splash_intent");
		about.findViewById(R.id.update_button).performClick();
		shadowOf(getMainLooper()).idle();
		// Only the newest heard intent is checked, because listen keeps every earlier one as well.
		assertTrue(heard.get(heard.size() - 1).hasExtra("check_for_update"));
	}

	@Test
	public void rateScreenShowsRatesOfTypedAndPickedNumbers() throws Exception {
		startService("1234", "secret");
		var rate = open(RateActivity.class);
		rate.numberInput.setText("8801711");
		waitFor(() -> rate.rateText.length() > 0);
		// The rate text has the form "rate/min, minutes min", for example "0.0200/min, 150 min".
		assertTrue(text(rate.rateText).matches("0\\.0200/min, \\d+ min"));
		rate.numberInput.setText("999");
		// Waiting for the "Rate" prefix makes sure the previous prefix's rate is not the text
		// being compared.
		waitFor(() -> text(rate.rateText).startsWith("Rate"));
		assertEquals("Rate Not Available", text(rate.rateText));

		// The stored number "+44 20-7" must return as 44207 once the plus, space and dash are
		// removed, after item 0 is chosen in the number dialog.
		long id = ContactsProviderStub.register().add("Ann", "+44 20-7", null, false);
		rate.findViewById(R.id.rate_pick_contact).performClick();
		// The pick-contact result is delivered back with a contact URI built from the id the stub
		// returned.
		shadowOf(rate).receiveResult(started(), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("44207", text(rate.numberInput));
		waitFor(() -> text(rate.rateText).startsWith("0.05"));
		assertTrue(text(rate.rateText).matches("0\\.0500/min, \\d+ min"));

		// With an empty number field, a late rate broadcast must leave the rate text empty instead
		// of showing a rate for a number that is no longer typed.
		rate.numberInput.setText("");
		send(new Intent(DIALPAD).putExtra("rate_duration", "0.0500/min, 200 min"));
		assertEquals("", text(rate.rateText));
	}

	@Test
	public void savedPasswordIsUsedByTheNextRegistration() throws Exception {
		// The wrong password means the first registration attempt ends with registered false,
		// which is seen once a registration image update is heard.
		startService("1234", "wrong");
		listen(DIALPAD);
		waitFor(() -> heard.stream().anyMatch(i -> i.hasExtra("com.revesoft.itelmobiledialer.message.update_registration_image")));
		assertFalse(SIPProvider.registered);
		var more = open(MorePageActivity.class);
		MorePageActivity.performMenuAction(more, MorePageActivity.PASSWORD);
		// The request intent serves twice: it builds the settings screen, and it later routes that
		// screen's result back to the More screen.
		Intent request = started();
		var settings = Robolectric.buildActivity(SettingsChangeActivity.class, request).setup().get();
		settings.passwordField.setText("secret");
		settings.findViewById(R.id.password_save).performClick();
		// Saving first asks for confirmation; the positive button stores the new password and
		// finishes the settings screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("secret", app.getSharedPreferences("MobileDialer", 0).getString("password", null));
		assertTrue(settings.isFinishing());
		// The result code the settings screen set is delivered to the More screen, after which
		// registration with the saved password is awaited.
		shadowOf(more).receiveResult(request, shadowOf(settings).getResultCode(), null);
		waitFor(() -> SIPProvider.registered);
		assertTrue(SIPProvider.registered);
	}
}
