/*
 * Exercises CallFrameGUIActivity under Robolectric. Two tests register a real DialerService
 * against the OperatorServer and drive calls through broadcasts and through the server's ring and
 * hangup; the others open the screen alone to check Bluetooth, link quality and the proximity
 * sensor. open only creates the screen, so each test can check its state before start and resume,
 * and close tears it down afterwards. register saves the operator code, user and password in the
 * MobileDialer preferences before the service is created. until moves fake time forward in
 * one-second steps while real threads run.
 */
package com.solvavia.voip.calls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.graphics.Color;
import android.hardware.*;
import android.media.*;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.revesoft.itelmobiledialer.media.*;
import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.solvavia.voip.stubs.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Calls out and in through DialerService and the stand-in, then the branches. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
	/**
	 * The account both registered tests use; the server's DTMF log, ring and hangup are all
	 * addressed by this number.
	 */
	private static final String USER = "8801000000001";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<CallFrameGUIActivity> screen;
	private ServiceController<DialerService> service;
	private OperatorServer server;

	@After
	public void close() {
		// Every test here calls open, so screen is set by the time this runs.
		screen.pause().stop().destroy(); // its receiver must not hear the next test
		if (service != null) service.destroy();
	}

	private CallFrameGUIActivity open(Intent started) {
		// A null intent means the service did not start the screen, so an outgoing one is built
		// here with from_dialer set.
		if (started == null) started = new Intent(app, CallFrameGUIActivity.class).putExtra("from_dialer", "outgoing");
		screen = Robolectric.buildActivity(CallFrameGUIActivity.class, started).create(); // not idle yet
		return screen.get();
	}

	private void register() throws Exception {
		server = OperatorServer.startShared();
		app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "1234").putString("username", USER)
				.putString("password", "other").commit();
		service = Robolectric.buildService(DialerService.class).create();
		// Blocks for up to about 10 s until SIPProvider reports registration, and fails the test
		// otherwise.
		until(() -> SIPProvider.registered);
	}

	/** Idles a second per 200 ms until it holds (10 s). */
	private static void until(BooleanSupplier condition) throws Exception {
		// Each round sleeps 200 ms of real time for the network threads, then advances the looper
		// clock by one second. At most 50 rounds run, and the final assert reports a timeout.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Compares the view's text with a string resource, so the check follows whichever translation
	 * is loaded.
	 */
	private static boolean says(Activity a, int view, int string) {
		return text(a, view).equals(a.getString(string));
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void outgoingCall() throws Exception {
		register();
		// The same broadcast the dialer sends to place a call; the service answers by starting the
		// call screen, whose intent is taken next.
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.solvavia.voip.callsguiintent").putExtra("startcall", "447700900123"));
		ShadowLooper.idleMainLooper();
		CallFrameGUIActivity a = open(shadowOf(app).getNextStartedActivity());
		assertEquals("447700900123", text(a, R.id.numtview));
		// The name shows as unknown because no contact is registered in this test.
		assertTrue(says(a, R.id.nametview, R.string.unknown) && says(a, R.id.statustview, R.string.calling));
		assertTrue(shown(a, R.id.endcall_button_space) && !shown(a, R.id.accept_decline_button_space));
		// Start and resume happen only now, after the initial labels have been checked.
		screen.start().resume().visible();
		until(() -> says(a, R.id.statustview, R.string.connected));
		// until keeps advancing the clock until the timer reads six seconds.
		until(() -> text(a, R.id.timertview).equals("00:06"));
		assertTrue(says(a, R.id.link_quality, R.string.quality_good));

		ImageView handle = a.findViewById(R.id.handle);
		handle.performClick();
		// getCreatedFromResId gives the drawable resource the handle's image was loaded from,
		// which shows whether the pad is open or closed.
		assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(handle.getDrawable()).getCreatedFromResId());
		click(a, R.id.cp_five);
		click(a, R.id.cp_hash);
		assertEquals("5#", text(a, R.id.enternumber));
		// get(1) is the second tone played, the one for # after 5; TONE_DTMF_P is the # tone.
		assertEquals(ToneGenerator.TONE_DTMF_P, ShadowToneGenerator.getPlayedTones().get(1).type());
		// The server must receive both digits, in the order they were pressed.
		until(() -> server.dtmfOf(USER).equals(List.of("5", "#")));
		handle.performClick();
		assertEquals(R.drawable.ic_callframe_dtmfpad_open, shadowOf(handle.getDrawable()).getCreatedFromResId());

		click(a, R.id.mute_button);
		click(a, R.id.speaker_button);
		((ToggleButton) a.findViewById(R.id.sound_button)).setChecked(true);
		ShadowLooper.idleMainLooper();
		assertTrue(MediaManager.muted && MediaManager.soundOff);
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

		((SeekBar) a.findViewById(R.id.in_control)).setProgress(6);
		((SeekBar) a.findViewById(R.id.out_control)).setProgress(9);
		assertEquals(7, SIPProvider.getStunInfo().terVoiceGain);
		assertEquals(10, SIPProvider.getStunInfo().orgVoiceGain);
		assertEquals(Color.GREEN, ((TextView) a.findViewById(R.id.in_control_7)).getCurrentTextColor());

		click(a, R.id.endcall_button);
		ShadowLooper.idleMainLooper();
		// Pressing end call must finish the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void incomingCallAcceptedThenHungUp() throws Exception {
		// Registered before the service starts, so the caller's number resolves to a contact name
		// on the incoming screen.
		ContactsProviderStub.register().add("Ann Lee", "8801999000000", null, false);
		register();
		assertTrue(server.ring(USER, "8801999000000"));
		// peek leaves the intent in the queue for getNextStartedActivity on the next line.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		CallFrameGUIActivity a = open(shadowOf(app).getNextStartedActivity());
		screen.start().resume().visible();
		assertEquals("Ann Lee", text(a, R.id.nametview));
		assertTrue(says(a, R.id.statustview, R.string.incoming_call));
		assertTrue(shown(a, R.id.accept_decline_button_space) && !shown(a, R.id.endcall_button_space));

		click(a, R.id.accept_button);
		until(() -> says(a, R.id.statustview, R.string.connected));
		assertTrue(shown(a, R.id.endcall_button_space) && !shown(a, R.id.accept_decline_button_space));
		// A hangup from the far end must finish the screen without any click.
		server.hangup(USER);
		until(a::isFinishing);
	}

	@Test
	public void bluetoothWithoutHeadset() {
		CallFrameGUIActivity a = open(null);
		screen.start().resume().visible();
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		ToggleButton button = a.findViewById(R.id.bluetooth_button);
		// off: the user will not enable it
		adapter.setEnabled(false);
		button.performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// The cancelled result stands for the user refusing to turn Bluetooth on, and the button
		// must then be unchecked.
		shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse(button.isChecked());
		// on, no headset: settings offered, unchecked on return
		adapter.setEnabled(true);
		// Profile 1 is BluetoothProfile.HEADSET; a proxy with no connected devices means no
		// headset is present.
		adapter.setProfileProxy(1, Shadow.newInstanceOf(BluetoothHeadset.class));
		button.performClick();
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		adapter.setProfileProxy(1, Shadow.newInstanceOf(BluetoothHeadset.class));
		screen.pause().resume();
		assertFalse(button.isChecked());
	}

	@Test
	public void linkQualityThresholds() {
		CallFrameGUIActivity a = open(null);
		int[] shown = { R.string.quality_good, R.string.quality_medium, R.string.quality_poor };
		// Worked example: 400/5 = 80 is good, 399/5 = 79 is medium, 299/5 = 59 is poor. getQuality
		// reads 0 after each update, so every update resets the meter.
		for (int i = 0; i < 3; i++) { // thresholds 80, 60 (total / 5)
			ReflectionHelpers.setStaticField(QualityMeter.class, "quality", new int[] { 400, 399, 299 }[i]);
			a.updateLinkQuality();
			assertTrue(says(a, R.id.link_quality, shown[i]));
			assertEquals(0, QualityMeter.getQuality());
		}
	}

	@Test
	public void proximityHidesTheScreen() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		CallFrameGUIActivity a = open(null);
		// The first child of the content frame is the layout's root view, the one that gets
		// hidden.
		View root = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// A distance of 0 counts as near and 5 as far: near hides the layout and sets fullscreen,
		// and far restores both.
		for (float distance : new float[] { 0f, 5f }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
					.setValues(new float[] { distance }).build());
			assertEquals(distance > 0 ? View.VISIBLE : View.INVISIBLE, root.getVisibility());
			assertEquals(distance == 0, (a.getWindow().getAttributes().flags & 1024) != 0); // FLAG_FULLSCREEN
		}
	}
}
