/*
 * Checks ITelMobileDialerGUI built as a tab under RootActivity, with op_code already saved. The
 * keypad is driven through views found by tag, and service messages are imitated by broadcasting
 * on the dialpad action. Every broadcast the dialer sends on its own action is captured in sent,
 * which lastSent searches newest first. Only the first two tests start DialerService against the
 * OperatorServer. tearDown resets the static SIPProvider state, the website list and the balance
 * so tests do not leak into each other.
 */
package com.solvavia.voip.calls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.solvavia.voip.stubs.OperatorServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private ITelMobileDialerGUI gui;
    /**
     * Every intent the dialer broadcasts, in order; tests clear it before an action so they can
     * check only what that action sends.
     */
    private final List<Intent> sent = new ArrayList<>();
    private ServiceController<DialerService> service;

    /** The engine registered at the stand-in as 8801000000000. */
    private void startService() throws InterruptedException {
        OperatorServer.startShared();
        // Written through the dialer's own preferences so the service reads them when it is
        // created below.
        gui.prefs.edit().putString("username", "8801000000000").putString("password", "secret").commit();
        service = Robolectric.buildService(DialerService.class).create();
        waitFor(() -> SIPProvider.registered);
    }

    /**
     * Runs up to 100 rounds of idle followed by a 100 ms sleep, about 10 s in all. A final idle
     * runs any work posted during the last sleep before the assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() {
        // Saved before any screen is built, so the value is already present when they start.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "1234").commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ActivityController<ITelMobileDialerGUI> c = Robolectric.buildActivity(ITelMobileDialerGUI.class);
        // The parent is set before setup so the tab sees the root through getParent during
        // onCreate.
        shadowOf(c.get()).setParent(root);
        gui = c.setup().get();
        // getInstance works from the application context, so this is the same manager the service
        // and the dialer use.
        LocalBroadcastManager.getInstance(gui).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.solvavia.voip.callsguiintent"));
        idle();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        // Static fields outlive each test instance, so they are put back by hand.
        SIPProvider.registered = false;
        SIPProvider.getStunInfo().operatorWebsite.clear();
        ITelMobileDialerGUI.balance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each key is a keypad child tagged with its label, for example "8". The looper is idled once,
     * after all keys are pressed.
     */
    private void press(String... keys) {
        for (String k : keys) {
            gui.findViewById(R.id.keypad).findViewWithTag(k).performClick();
        }
        idle();
    }

    /**
     * Booleans become boolean extras and anything else is cast to String, so a value of another
     * type throws ClassCastException.
     */
    private void fromService(String key, Object value) {
        Intent intent = new Intent("com.revesoft.dialer.dialpad_intent_filter");
        if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else intent.putExtra(key, (String) value);
        LocalBroadcastManager.getInstance(gui).sendBroadcast(intent);
        idle();
    }

    /**
     * Searches newest first and returns that intent's string extra, or null when no intent carried
     * the key.
     */
    private String lastSent(String key) {
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).hasExtra(key)) return sent.get(i).getStringExtra(key);
        return null;
    }

    private String text(int id) {
        return ((android.widget.TextView) gui.findViewById(id)).getText().toString();
    }

    @Test
    public void typingAsksTheRateAndShowsRateAndDuration() throws InterruptedException {
        startService();
        press("8", "8", "0", "1");
        gui.findViewById(R.id.delete).performClick();
        idle();
        // Pressing 8, 8, 0, 1 and then one delete leaves 880.
        assertEquals("880", gui.getNumber());
        waitFor(() -> text(R.id.rate).endsWith("/min"));
        // The rate text is the rate label followed by the service's value, here 0.0200/min for
        // this prefix.
        assertEquals(gui.getString(R.string.rate) + "0.0200/min", text(R.id.rate));
        assertTrue(text(R.id.duration).matches(gui.getString(R.string.duration) + "\\d+ min"));
    }

    @Test
    public void callPlacesTheCallAndPhoneBookNumberIsDialled() throws InterruptedException {
        startService();
        press("4", "4", "1");
        waitFor(() -> text(R.id.rate).endsWith("/min"));
        gui.findViewById(R.id.call).performClick();
        idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallFrameGUIActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("441", call.getStringExtra("number"));
        // Stopped and nulled so the broadcasts below reach only the dialer, and so tearDown does
        // not destroy the service a second time.
        service.destroy();
        service = null;
        // The plus sign, spaces and dashes are dropped: +880 1711-000 becomes 8801711000, which
        // the dialer also passes on as startcall.
        fromService("startcall", "+880 1711-000");
        assertEquals("8801711000", gui.getNumber());
        assertEquals("8801711000", lastSent("startcall"));
        // A reset clears both the shown number and the static pendingNumber.
        fromService("com.revesoft.itelmobiledialer.message.reset_text", "");
        assertEquals("", gui.getNumber());
        assertEquals("", ITelMobileDialerGUI.pendingNumber);
    }

    @Test
    public void emptyNumberClearsRateAndCallOnlyWarns() {
        press("4", "4");
        // A rate arrives while digits are present; the long press on delete must then clear both
        // labels along with the number.
        fromService("rate_duration", "0.0500/min, 200 min");
        gui.findViewById(R.id.delete).performLongClick();
        idle();
        assertEquals("", gui.getNumber());
        assertEquals("", text(R.id.rate));
        assertEquals("", text(R.id.duration));
        sent.clear();
        gui.findViewById(R.id.call).performClick();
        idle();
        // An empty number sends no startcall; a dialog appears instead and closes with its
        // positive button.
        assertNull(lastSent("startcall"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void operatorStatusAndSeveralWebsitesTakingTurns() {
        // Two websites are preloaded in the static list. The update message carries an empty
        // value, so the shown text comes from the list.
        SIPProvider.getStunInfo().operatorWebsite.addAll(Arrays.asList("www.a.test", "www.b.test"));
        fromService("com.revesoft.itelmobiledialer.message.update_operator_name", "Solvavia Telecom");
        fromService("com.revesoft.itelmobiledialer.message.update_display_status", "Registered");
        fromService("com.revesoft.itelmobiledialer.message.enable_call_button", false);
        fromService("com.revesoft.itelmobiledialer.message.update_operator_website", "");
        assertEquals("Solvavia Telecom", text(R.id.operator));
        assertEquals("Registered", text(R.id.status));
        assertFalse(gui.findViewById(R.id.call).isEnabled());
        assertEquals("www.a.test", text(R.id.website));
        // Every 3 s of looper time the next website is shown, wrapping from the last back to the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("www.b.test", text(R.id.website));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("www.a.test", text(R.id.website));
    }

    @Test
    public void numberPickedFromContactWithSeveralNumbers() {
        press("9");
        sent.clear();
        // The comma separates two numbers, so a choice list of 2 opens. Item 1 is 880 1711,
        // cleaned to 8801711, and picking it does not send startcall.
        fromService("startcall", "+44 20-7946,880 1711");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals("8801711", gui.getNumber());
        assertNull(lastSent("startcall"));
    }
}
