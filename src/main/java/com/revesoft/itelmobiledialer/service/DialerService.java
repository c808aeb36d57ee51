/*
 * Runs the dialer engine in a service. On creation it provisions on a worker thread, from a cached
 * STUN_INFO.txt or the server's /provision answer, hands the parsed settings to SIPProvider, and
 * registers with the saved username and password. Commands arrive as local broadcasts whose extras
 * name the request. Network work goes to a single worker in order, while call state (inCall,
 * seconds, the ticker) lives on the main thread. SIPProvider's callbacks come from its own threads
 * and are posted to the main thread, and status goes back to the screens as local broadcasts on
 * four actions.
 */
package com.revesoft.itelmobiledialer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.revesoft.itelmobiledialer.media.MediaManager;
import com.revesoft.itelmobiledialer.media.QualityMeter;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.revesoft.itelmobiledialer.signalling.StunInfo;
import com.revesoft.itelmobiledialer.signalling.WebApi;
import com.solvavia.voip.calls.CallFrameGUIActivity;
import com.solvavia.voip.calls.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's host: provisions and registers from the "MobileDialer" preferences, answers the screens'
 * GUI action and tells them what happened on the dialpad, call, signup and splash actions.
 */
public class DialerService extends Service implements SIPProvider.Listener {
    /**
     * True between onCreate and onDestroy.
     */
    public static boolean enabled;

    static final String DIALPAD = "com.revesoft.dialer.dialpad_intent_filter";
    static final String CALL = "com.revesoft.dialer.broadcastfromdialer";
    static final String SIGNUP = "com.revesoft.itelmobiledialer.signupintent";
    static final String SPLASH = "splash_intent";
    /**
     * Prefix of dialpad extra keys, so the balance is sent under MESSAGE + "update_balance".
     */
    static final String MESSAGE = "com.revesoft.itelmobiledialer.message.";
    /**
     * Provisioning answer kept in the app's private files; while it exists, start() skips the
     * /provision request.
     */
    static final String STUN_FILE = "STUN_INFO.txt";

    /**
     * Main-thread handler. inCall, seconds and the ticker are touched only from runs posted here
     * or from the broadcast receiver, which LocalBroadcastManager also runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker runs network tasks one after another, so a task queued earlier, such as a
     * registration, finishes before a later balance or call request starts.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final SIPProvider sip = SIPProvider.getInstance();
    private SharedPreferences prefs;
    private boolean inCall;
    private int seconds;

    private final BroadcastReceiver guiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without extras carries no command and is ignored.
            if (intent.getExtras() != null) onGuiCommand(intent.getExtras());
        }
    };

    /** Counts the connected call's seconds: display_duration and the quality meter. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Counts ticks, not clock time. At 75 ticks the screen shows "01:15"; past 99 minutes
            // the minutes field grows wider.
            seconds++;
            QualityMeter.tick();
            send(CALL, "display_duration", String.format("%02d:%02d", seconds / 60, seconds % 60));
            // Re-posts itself each second until endCall or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        enabled = true;
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // The service takes the SIP callbacks; onDestroy resets the provider only while the
        // listener still points here.
        sip.listener = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver, new IntentFilter("com.solvavia.voip.callsguiintent"));
        // Provisioning and registration block on the network, so they run on the worker.
        background(this::start);
    }

    @Override
    public void onDestroy() {
        enabled = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
        // The ticker and audio stop before the SIP reset, and the worker shuts down last;
        // shutdownNow also interrupts a task in progress.
        handler.removeCallbacks(ticker);
        MediaManager.stop();
        // When another listener has taken the provider, its socket and call are left alone.
        if (sip.listener == this) sip.reset();
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onGuiCommand(Bundle b) {
        // Keys are tested in this order and only the first one present is handled, so a bundle
        // with both "startcall" and "from_call" only starts a call.
        if (b.containsKey("restart_sip_provider")) {
            background(this::start);
        } else if (b.containsKey("startcall")) {
            startCall(b.getString("startcall"));
        } else if (b.containsKey("startsms") || b.containsKey("startims")) {
            // "startsms" wins when both keys are present.
            String number = b.containsKey("startsms") ? b.getString("startsms") : b.getString("startims");
            try {
                // Hands the number to the phone's SMS composer; FLAG_ACTIVITY_NEW_TASK is needed
                // because the activity starts from a service.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (RuntimeException e) {
                // no message composer on this phone
            }
        } else if (b.containsKey("sendsms")) {
            String[] numbers = b.getStringArray("to1");
            String text = b.getString("compose", "");
            background(() -> {
                // Each recipient is reduced to digits, * and #, so "+1 (555) 010" becomes
                // "1555010". A missing array sends nothing.
                for (String number : numbers == null ? new String[0] : numbers) sip.sendMessage(number.replaceAll("[^0-9*#]", ""), text);
            });
        } else if (b.containsKey("get_rate_duration")) {
            String number = b.getString("get_rate_duration");
            background(() -> rate(number));
        } else if (b.containsKey("from_call")) {
            onCallCommand(b.getString("from_call", ""));
        } else if (b.containsKey("send_dtmf")) {
            String digit = b.getString("send_dtmf");
            background(() -> sip.sendDtmf(digit));
        } else if (b.containsKey("requesttype")) {
            String type = b.getString("requesttype", "");
            background(() -> signup(type));
        }
    }

    private void onCallCommand(String command) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Device commands come as a prefix plus a device; anything not starting with "start_"
        // turns the feature off, while "accept" and "reject" must match exactly.
        boolean on = command.startsWith("start_");
        if (command.equals("accept")) {
            background(sip::accept);
        } else if (command.equals("reject")) {
            // hangup can block for up to 2 s on a BYE, so it runs on the worker, and the screen is
            // updated afterwards on the main thread.
            background(() -> {
                sip.hangup();
                handler.post(this::endCall);
            });
        } else if (command.endsWith("_speaker")) {
            audio.setSpeakerphoneOn(on);
        } else if (command.endsWith("_mute")) {
            MediaManager.muted = on;
        } else if (command.endsWith("_sound")) {
            // The flag is inverted: start_sound clears soundOff so playback is heard.
            MediaManager.soundOff = !on;
        } else if (command.endsWith("_bluetooth")) {
            // Bluetooth audio needs the SCO link and the routing flag switched together.
            if (on) audio.startBluetoothSco();
            else audio.stopBluetoothSco();
            audio.setBluetoothScoOn(on);
        }
    }

    /** Provisioning (or STUN_INFO.txt kept from before), then REGISTER and the balance. On the worker. */
    private void start() {
        String text;
        try {
            // A cached answer from an earlier run wins; the server is asked only when the file is
            // missing.
            text = readStunFile();
            if (text == null) {
                WebApi answer = web("/provision", "code", prefs.getString("op_code", ""));
                // A 404 means the operator code is unknown. The splash screen is asked for another
                // one, and no registration is tried.
                if (answer.code == 404) {
                    sip.reset();
                    registrationResult(false);
                    send(SPLASH, "get_operator", "");
                    return;
                }
                // Any other non-200 status takes the same path as a network failure below.
                if (answer.code != 200) throw new IOException("provisioning: " + answer.code);
                text = answer.body;
                // Saved before parsing, so the next start needs no network for provisioning.
                try (OutputStream out = openFileOutput(STUN_FILE, 0)) {
                    out.write(text.getBytes("UTF-8"));
                }
            }
        } catch (IOException e) {
            sip.reset();
            registrationResult(false);
            // The splash screen gets "newtork_unavialble" and the dialpad shows the registration
            // as failed.
            send(SPLASH, "newtork_unavialble", "");
            return;
        }
        StunInfo info = StunInfo.parse(text);
        // setStunInfo keeps the voice gains of the previous settings.
        SIPProvider.setStunInfo(info);
        send(SPLASH, "operator_name", info.operatorName);
        send(DIALPAD, MESSAGE + "update_operator_name", info.operatorName);
        send(DIALPAD, MESSAGE + "update_operator_website", String.join(", ", info.operatorWebsite));
        boolean registered;
        try {
            // Blocks for up to two 4-second waits on the switch.
            registered = sip.register(info, prefs.getString("username", ""), prefs.getString("password", ""));
        } catch (IOException e) {
            registered = false;
        }
        registrationResult(registered);
        if (registered) {
            // The call button is enabled and the balance fetched only after a successful REGISTER.
            send(DIALPAD, MESSAGE + "enable_call_button", true);
            balance();
        }
    }

    private String readStunFile() throws IOException {
        try (InputStream in = openFileInput(STUN_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            // With no cached file, the caller provisions from the server.
            return null;
        }
    }

    private void registrationResult(boolean registered) {
        send(DIALPAD, MESSAGE + "update_registration_image", registered);
        send(DIALPAD, MESSAGE + "update_display_status", getString(registered ? R.string.engine_registered : R.string.engine_not_registered));
    }

    private WebApi web(String path, String... params) throws IOException {
        // The server address comes from the "server_ip" preference, or else the built-in default
        // string.
        return WebApi.get(prefs.getString("server_ip", getString(R.string.default_server_ip)), path, params);
    }

    private void balance() {
        try {
            WebApi answer = web("/balance", "user", prefs.getString("username", ""), "password", prefs.getString("password", ""));
            // Any failure leaves the dialpad's balance untouched.
            if (answer.code == 200) send(DIALPAD, MESSAGE + "update_balance", answer.body);
        } catch (IOException e) {
            // the balance stays as shown
        }
    }

    /** rate_duration: "0.0200/min, 500 min", or "undefined" for a number with no rate. */
    private void rate(String number) {
        try {
            WebApi answer = web("/rate", "user", prefs.getString("username", ""), "password", prefs.getString("password", ""),
                    "number", number);
            if (answer.code != 200) return;
            // Body fields are split on ";", so "0.0200;500" gives the text above. A body with no
            // ";" gives "undefined", and a non-200 status sends nothing.
            String[] parts = answer.body.split(";");
            send(DIALPAD, "rate_duration", parts.length < 2 ? "undefined" : parts[0] + "/min, " + parts[1] + " min");
        } catch (IOException e) {
            // no answer, no rate
        }
    }

    /** Sign-up requests: signup (PIN by SMS), pinverification (TEMP_PIN) and voicecall; on the worker. */
    private void signup(String type) {
        // The "phone" preference wins; without it, the username is used as the number.
        String phone = prefs.getString("phone", prefs.getString("username", ""));
        try {
            if (type.equals("signup")) {
                if (web("/signup", "phone", phone).code == 200) send(SIGNUP, "requesttype", "sms_ack");
            } else if (type.equals("pinverification")) {
                String pin = prefs.getString("TEMP_PIN", "");
                WebApi answer = web("/verify", "phone", phone, "pin", pin);
                if (answer.code == 200) {
                    // commit writes synchronously, so start() below reads the new credentials; the
                    // server's answer body becomes the password.
                    prefs.edit().putString("username", phone).putString("password", answer.body).commit();
                    send(SIGNUP, "requesttype", "success");
                    // This already runs on the worker, so registration runs right here rather than
                    // being queued.
                    start();
                }
            } else if (type.equals("voicecall")) {
                // The answer's status is not checked.
                web("/voicecall", "phone", phone);
            }
        } catch (IOException e) {
            // the screen's timer reports the failure
        }
    }

    private void startCall(String number) {
        // Only one call at a time; an empty or missing number is ignored.
        if (inCall || number == null || number.length() == 0) return;
        // Marked before the worker runs, so a second tap cannot start another call.
        inCall = true;
        showCallScreen("outgoing", number);
        send(CALL, "display_status", getString(R.string.calling));
        background(() -> {
            try {
                sip.call(number);
            } catch (IOException e) {
                // SIPProvider throws when it has no socket or already has a call; the call screen
                // is then told the call ended.
                handler.post(this::endCall);
            }
        });
    }

    private void showCallScreen(String direction, String number) {
        startActivity(new Intent(this, CallFrameGUIActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from_dialer", direction).putExtra("number", number));
    }

    private void endCall() {
        // Runs once per call, for whichever of reject, a failed start or the far end's BYE comes
        // first.
        if (!inCall) return;
        inCall = false;
        handler.removeCallbacks(ticker);
        // MediaManager.stop also closes the media socket and clears mute and sound-off.
        MediaManager.stop();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        send(CALL, "display_status", getString(R.string.call_end));
        send(CALL, "call_finish", "");
        // The balance is refreshed after each call.
        background(this::balance);
    }

    @Override
    public void onRinging() {
        send(CALL, "display_status", getString(R.string.call_progressing));
    }

    @Override
    public void onConnected(DatagramSocket media, InetSocketAddress remote) {
        // Called from a SIP thread; the work moves to the main thread, where inCall lives.
        handler.post(() -> {
            // The call was ended before it connected, so the media socket is closed and no audio
            // starts.
            if (!inCall) {
                media.close();
                return;
            }
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
            // prepare stops any previous audio before keeping the new socket; onCallConnected then
            // starts the sender and receiver.
            MediaManager.prepare(media, remote);
            MediaManager.onCallConnected();
            // The duration restarts at zero, and the first tick comes a second after connecting.
            seconds = 0;
            handler.postDelayed(ticker, 1000);
            send(CALL, "display_status", getString(R.string.connected));
        });
    }

    @Override
    public void onCallEnded() {
        handler.post(this::endCall);
    }

    @Override
    public void onIncomingCall(String from) {
        handler.post(() -> {
            // Set on the main thread, so a later startCall is refused while the call rings.
            inCall = true;
            showCallScreen("incoming", from);
        });
    }

    /** Network work on the one worker thread, in order; none after onDestroy. */
    private void background(Runnable task) {
        // Tasks offered after shutdown are dropped instead of throwing RejectedExecutionException.
        if (!worker.isShutdown()) worker.execute(task);
    }

    /** A LocalBroadcast on the main thread, in order. */
    private void send(String action, String key, Object value) {
        Intent intent = new Intent(action);
        // Only Boolean and String values are expected; any other type fails the String cast.
        if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else intent.putExtra(key, (String) value);
        // Posting keeps broadcasts from the worker in the order they were sent and delivers them
        // from the main thread.
        handler.post(() -> LocalBroadcastManager.getInstance(this).sendBroadcast(intent));
    }
}
