/*
 * Robolectric tests for app start-up: the splash screen's operator-code prompts, the root
 * activity's service, code and network dialogs, the options screen and its restart, exit from
 * sign-up, and the boot receiver. Tests drive the newest AlertDialog by typing into the first
 * EditText in its window and pressing its buttons. They reach the splash and root flow by
 * broadcasting splash_intent with a single extra. Tests backed by the service create a
 * DialerService against the stub operator server and destroy it in a finally block, so a failed
 * assertion still stops the service.
 */
package com.solvavia.voip.calls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.solvavia.voip.stubs.OperatorServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);

    /**
     * Runs at most 500 rounds of 20 ms, about ten seconds, and unlike a plain wait it fails the
     * test if the condition is still false at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A depth-first search that returns the first EditText, so a field nested inside layouts is
     * still found. It returns null if there is none, and type would then throw a
     * NullPointerException.
     */
    private static EditText field(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private static void type(String code) {
        field(dialog().getWindow().getDecorView()).setText(code);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    private static void click(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void splash(String key) {
        // Only the extra's key matters to these flows; its value is always an empty string.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("splash_intent").putExtra(key, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RootActivity root() {
        // Marks the service as enabled before the root is built; the disabled case, in which the
        // root asks to start the service, is covered separately.
        DialerService.enabled = true;
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    @Test
    public void launchAsksCodeUntilKnownThenOpensRoot() throws Exception {
        OperatorServer.startShared();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The password is saved after the splash is built but before the service is created.
        prefs.edit().putString("password", "secret").commit();
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        try {
            // 9999 is not accepted, so the same prompt must be showing again before 1234 is typed;
            // 1234 is then stored as op_code.
            waitFor(() -> dialog() != null && dialog().isShowing());
            type("9999");
            waitFor(() -> dialog().isShowing());
            type("1234");
            // Both conditions are required: the splash has started its next activity, and
            // registration has completed.
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && SIPProvider.registered);
            assertEquals("1234", prefs.getString("op_code", null));
            assertTrue(splash.isFinishing());
            RootActivity root = Robolectric.buildActivity(RootActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Once registered, the root shows the operator name as its status and uses the active
            // icon.
            assertEquals("Solvavia Telecom", root.statusText.getText().toString());
            assertEquals(R.drawable.active, shadowOf(root.statusIcon.getBackground()).getCreatedFromResId());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void launchWithServerUnreachableOpensRoot() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        prefs.edit().putString("server_ip", "127.0.0.2").commit();
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        try {
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(RootActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void rootDialogsStartServiceAskCodeAndOfferNetworkChoices() {
        DialerService.enabled = false;
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // With the service disabled, the root opens a dialog on start; its positive button enables
        // the service and starts it.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(DialerService.enabled);
        assertEquals(DialerService.class.getName(),
                shadowOf(root).getNextStartedService().getComponent().getClassName());

        // A get_operator broadcast reopens the code prompt, and the typed code is stored straight
        // away.
        splash("get_operator");
        type("5678");
        assertEquals("5678", prefs.getString("op_code", null));

        // The network dialog is raised again for each choice: positive opens Wi-Fi settings,
        // neutral starts an activity for result with request code 100010, and negative finishes
        // the root.
        splash("newtork_unavialble");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(root).getNextStartedActivity().getAction());
        splash("newtork_unavialble");
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(100010, shadowOf(root).getNextStartedActivityForResult().requestCode);
        splash("newtork_unavialble");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(root.isFinishing());
    }

    @Test
    public void optionsChangeOffersRestartThatResetsAndRelaunches() throws Exception {
        RootActivity root = root();
        // An empty STUN_INFO.txt is created so that the test can show the restart deletes it.
        root.openFileOutput("STUN_INFO.txt", 0).close();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        EditText ip = (EditText) options.findViewById(R.id.options_server_ip);
        // The IP field refuses input that would make an octet larger than 255, so appending 256
        // leaves the text as 10.0.0. unchanged.
        ip.setText("10.0.0.");
        ip.append("256");
        assertEquals("10.0.0.", ip.getText().toString());
        ((EditText) options.findViewById(R.id.options_op_code)).setText("5678");
        // Saving finishes the options screen and stores the IP exactly as it appears in the field.
        options.findViewById(R.id.options_save).performClick();
        assertTrue(options.isFinishing());
        assertEquals("10.0.0.", prefs.getString("server_ip", null));

        new OpenOptionsClickListener(root).onClick(null, 0);
        // -1 is Activity.RESULT_OK; this result is what triggers the restart prompt.
        shadowOf(root).receiveResult(new Intent(root, Options.class), -1, null);
        // Confirming the restart deletes the stun file, finishes the root, clears
        // Options.restartPending and schedules an alarm whose pending intent relaunches
        // RootActivity.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(root.getFileStreamPath("STUN_INFO.txt").exists());
        assertTrue(root.isFinishing());
        assertFalse(Options.restartPending);
        // "alarm" is the value of Context.ALARM_SERVICE.
        AlarmManager alarms = (AlarmManager) app.getSystemService("alarm");
        assertEquals(RootActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void exitFromSignupClosesSplashAndRoot() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        RootActivity root = root();
        // exitApp is given only the sign-up activity, yet the separately built splash and root
        // must both finish.
        SignupActivity.exitApp(Robolectric.buildActivity(SignupActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertTrue(root.isFinishing());
    }

    @Test
    public void bootStartsRootUnlessOptionsTurnedAutostartOff() {
        // With default settings a boot broadcast starts the root; getNextStartedActivity then
        // removes that intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Options options = Robolectric.buildActivity(Options.class).setup().get();
        options.findViewById(R.id.auto_start_no).performClick();
        options.findViewById(R.id.options_save).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // null shows the second boot broadcast, sent after autostart was set to no and saved,
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
