/*
 * Runs DialerService against the OperatorServer and watches it only through LocalBroadcastManager.
 * collector records every intent sent on the dialpad, dialer, splash and signup actions, and gui
 * sends what a screen would send. start saves the operator code, user and password in the
 * MobileDialer preferences and only then creates the service, so preferences must be in place
 * first. await and awaitTrue poll, idling the main looper between 20 ms sleeps. await scans
 * everything collected so far, not only new intents, which is why tests clear got before a phase
 * whose values could repeat.
 */
package com.solvavia.voip.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.revesoft.itelmobiledialer.media.AudioReceiver;
import com.revesoft.itelmobiledialer.media.QualityMeter;
import com.revesoft.itelmobiledialer.service.DialerService;
import com.solvavia.voip.stubs.OperatorServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** DialerService against the operator stand-in, through the screens' own broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Prefix shared by the service's message keys, joined with suffixes such as update_balance.
     */
    private static final String M = "com.revesoft.itelmobiledialer.message.";
    /**
     * A field initializer, so the server is started before setUp runs for each test.
     */
    private final OperatorServer server = OperatorServer.startShared();
    private final List<Intent> got = new ArrayList<>();
    /**
     * One receiver is registered for four actions, so got keeps intents from all of them in
     * arrival order.
     */
    private final BroadcastReceiver collector = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
        }
    };
    private Application app;
    private ServiceController<DialerService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        for (String action : new String[] {"com.revesoft.dialer.dialpad_intent_filter", "com.revesoft.dialer.broadcastfromdialer",
                "splash_intent", "com.revesoft.itelmobiledialer.signupintent"}) {
            lbm.registerReceiver(collector, new IntentFilter(action));
        }
    }

    @After
    public void tearDown() {
        // A single unregister call removes the receiver from every action it was registered for.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(collector);
        if (service != null) service.destroy();
    }

    private void start(String code, String user, String password) {
        app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", code).putString("username", user)
                .putString("password", password).commit();
        service = Robolectric.buildService(DialerService.class).create();
    }

    /**
     * Sends on the action the screens use and idles once so receivers run before returning.
     */
    private void gui(String key, String value) {
        Intent intent = new Intent("com.solvavia.voip.callsguiintent").putExtra(key, value);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for a broadcast with key (and value, when not null); returns its value. */
    private Object await(String key, Object value) throws InterruptedException {
        // 500 rounds with 20 ms sleeps bound the wait at about 10 s plus idling time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : got) {
                Object v = intent.getExtras() == null ? null : intent.getExtras().get(key);
                // A null value matches any value for the key. The first match in arrival order
                // wins, even an older intent.
                if (intent.hasExtra(key) && (value == null || value.equals(v))) return v;
            }
            Thread.sleep(20);
        }
        fail("no " + key + " " + value);
        // Never reached, because fail throws.
        return null;
    }

    private void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Intent nextCallScreen() {
        // Takes the next started activity off the queue and requires it to be the call screen.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallFrameGUIActivity.class.getName(), screen.getComponent().getClassName());
        return screen;
    }

    @Test
    public void registrationGivesStateBalanceOperatorAndRates() throws Exception {
        start("1234", "8801000000001", "other");
        await(M + "update_registration_image", true);
        // The reported balance must equal what the server holds for this user.
        await(M + "update_balance", server.balance("8801000000001"));
        await(M + "update_operator_name", "Solvavia Telecom");
        await("operator_name", "Solvavia Telecom");
        assertTrue(((String) await(M + "update_operator_website", null)).contains("www.solvavia-b.test"));
        await(M + "enable_call_button", true);
        // Registration also writes STUN_INFO.txt to the app's files directory.
        assertTrue(app.getFileStreamPath("STUN_INFO.txt").exists());

        gui("get_rate_duration", "8801711000000");
        // A known prefix gets 0.0200/min and a minute count; 999 has no rate and yields undefined.
        assertTrue(((String) await("rate_duration", null)).matches("0\\.0200/min, \\d+ min"));
        gui("get_rate_duration", "999");
        await("rate_duration", "undefined");
    }

    @Test
    public void callsOutAndInWithMediaDtmfSmsAndBilling() throws Exception {
        String user = "8801000000000";
        start("1234", user, "secret");
        await(M + "update_registration_image", true);
        // The balance before the call, kept to detect billing later.
        String before = (String) await(M + "update_balance", null);
        // Cleared so the awaits below match only intents from this call.
        got.clear();

        gui("startcall", "447700900123");
        Intent screen = nextCallScreen();
        assertEquals("outgoing", screen.getStringExtra("from_dialer"));
        assertEquals("447700900123", screen.getStringExtra("number"));
        await("display_status", app.getString(R.string.calling));
        await("display_status", app.getString(R.string.call_progressing));
        await("display_status", app.getString(R.string.connected));
        // Reset so the quality reading covers only this call.
        QualityMeter.reset();
        // Two rounds, each of half a second of real time plus one second of looper time, make the
        // shown duration 00:02.
        for (int second = 0; second < 2; second++) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        await("display_duration", "00:02");
        // More than 10 received packets show that media actually flowed.
        assertTrue(AudioReceiver.packetCount > 10);
        assertTrue(QualityMeter.getQuality() > 50);

        gui("send_dtmf", "5");
        awaitTrue(() -> server.dtmfOf(user).contains("5"));
        // from_call reject ends the outgoing call from the screen's side.
        gui("from_call", "reject");
        await("call_finish", null);
        // Billing: the server balance must move away from its value before the call, and the
        // service must then report the new one.
        awaitTrue(() -> !before.equals(server.balance(user)));
        await(M + "update_balance", server.balance(user));

        got.clear();
        assertTrue(server.ring(user, "8801999000000"));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent queued for nextCallScreen.
        awaitTrue(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("incoming", nextCallScreen().getStringExtra("from_dialer"));
        gui("from_call", "accept");
        await("display_status", app.getString(R.string.connected));
        server.hangup(user);
        await("call_finish", null);

        // The number in to1 is cleaned to digits before sending: +880 1555-000000 reaches the
        // server as 8801555000000.
        Intent sms = new Intent("com.solvavia.voip.callsguiintent").putExtra("sendsms", "")
                .putExtra("to1", new String[] {"+880 1555-000000"}).putExtra("compose", "hello");
        LocalBroadcastManager.getInstance(app).sendBroadcast(sms);
        awaitTrue(() -> server.messagesTo("8801555000000").contains("hello"));
    }

    @Test
    public void unknownCodeAsksForOperatorAndWrongPasswordIsInactive() throws Exception {
        // Code 0000 is unknown to the server, so the service asks for an operator through
        // get_operator and stays unregistered.
        start("0000", "8801000000001", "other");
        await("get_operator", null);
        await(M + "update_registration_image", false);

        // A known code with a wrong password; restart_sip_provider makes the service read the
        // preferences again, so the operator is found but registration fails.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "5678").putString("password", "wrong").commit();
        got.clear();
        gui("restart_sip_provider", "");
        await("operator_name", "Solvavia Mobile");
        await(M + "update_registration_image", false);
        // The wrong password leaves smsSignup set, and registered must not be true.
        assertTrue(com.revesoft.itelmobiledialer.signalling.SIPProvider.smsSignup);
        assertNotEquals(true, com.revesoft.itelmobiledialer.signalling.SIPProvider.registered);
    }
}
