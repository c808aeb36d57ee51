/*
 * Dialer tab screen. The keypad edits the number in numberView, and the call button runs a chain
 * of checks, each of which can open a dialog before the number is sent with startcall. Commands go
 * out as local broadcasts with action "com.solvavia.voip.callsguiintent" and one extra whose key
 * names the command: startcall, get_rate_duration or restart_sip_provider. The receiver registered
 * in onLayoutReady listens on "com.revesoft.dialer.dialpad_intent_filter". View updates are posted
 * to the handler made in onCreate, so they run on the main thread, while statusText, balance and
 * pendingNumber are static and outlive the activity.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.revesoft.itelmobiledialer.customview.DynamicTextView;
import com.revesoft.itelmobiledialer.customview.NumberView;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;

import java.util.Arrays;
import java.util.List;

/**
 * The dialer tab (tab 0 of RootActivity): a number with a keypad, its rate and duration, the
 * operator's name, status and websites, and the call button.
 */
public class ITelMobileDialerGUI extends Activity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Ids for showDialog and onCreateDialog. The values 12, 13 and 14 are used as bare numbers for
     * the empty-number, no-rate and no-balance dialogs, so new ids must stay clear of 12 to 19.
     */
    static final int DIALOG_OP_CODE = 15;
    static final int DIALOG_WIFI = 16;
    static final int DIALOG_OPTIONS = 17;
    static final int DIALOG_FINISH = 18;
    static final int DIALOG_PICK_NUMBER = 19;

    /** The last display status; also read by AboutActivity. */
    static String statusText;
    /**
     * onCallPressed treats a value made only of zeros and dots, such as "0.00", as no credit and
     * asks before calling. A null value skips that check.
     */
    static String balance;
    /** The number of the call placed last; cleared by reset_text. */
    static String pendingNumber = "";

    SharedPreferences prefs;
    Handler handler;
    View callButton;
    DynamicTextView operatorView;
    DynamicTextView statusView;
    DynamicTextView websiteView;
    NumberView numberView;
    TextView rateView;
    TextView durationView;
    String operatorName;
    String displayedNumber = "";
    /**
     * Rebuilt by every setNumber call; displayedNumber holds the same text.
     */
    StringBuilder numberBuffer = new StringBuilder();
    OperatorWebsiteTicker websiteTask;
    /** While paused the websites stop taking turns. */
    boolean websitePaused;
    String opCode;
    /** The numbers of the contact the phone book sent, for the pick dialog. */
    List<String> pickedNumbers;
    /** The service's last rate answer for the number shown (null until it comes). */
    String rateDuration;
    /**
     * Registered in onLayoutReady and unregistered in onDestroy.
     */
    private final DialerMessageReceiver receiver = new DialerMessageReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // Read once at creation. An empty code makes the call button ask for one.
        opCode = prefs.getString("op_code", "");
        handler = new Handler();
        // The layout work runs after onCreate returns, as a message on this handler. Until then,
        // view fields such as numberView are null, so nothing that touches them may run first.
        handler.post(new MainLayoutRunnable(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        websitePaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (websitePaused && websiteTask != null) {
            // Removing before posting keeps only one copy of the ticker queued. It restarts only
            // if the screen had actually been paused.
            handler.removeCallbacks(websiteTask);
            handler.post(websiteTask);
        }
        websitePaused = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Drops every pending post so that no queued runnable touches the views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 reacts, and only while Options.restartPending is set. The flag is
        // cleared first so that a later result does not restart the service again.
        if (requestCode == 1 && Options.restartPending) {
            Options.restartPending = false;
            sendGuiMessage("restart_sip_provider", "");
        }
    }

    /** Keypad keys (their tag is the character), delete and call. */
    final void setupViews() {
        addKeyListeners(findViewById(R.id.keypad));
        findViewById(R.id.delete).setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    private void addKeyListeners(View view) {
        // A tagged view is a key, and its children are not visited. An untagged group is walked
        // recursively, and other untagged views are left alone.
        if (view.getTag() != null) {
            view.setOnClickListener(this);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addKeyListeners(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            setNumber(v.getTag().toString());
        } else if (v.getId() == R.id.delete) {
            String number = getNumber();
            if (number.length() > 0) {
                // Clearing first makes the next setNumber replace the text rather than append to
                // it: "123" becomes "", then "12".
                setNumber("");
                setNumber(number.substring(0, number.length() - 1));
            }
        } else if (v == callButton) {
            onCallPressed();
        }
    }

    /** Holding delete clears the whole number. */
    @Override
    public boolean onLongClick(View v) {
        setNumber("");
        return true;
    }

    /** Checks the situations that need a dialog first; otherwise places the call. */
    private void onCallPressed() {
        String number = getNumber();
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The order decides which dialog wins: empty number, missing operator code, no connected
        // network, not registered, rate "undefined", then zero balance. The call is placed only
        // when all of them pass, and a rate that is still null because no answer has come yet
        // passes the rate check.
        if (number.length() == 0) {
            handler.post(new ShowDialogRunnable(this));
        } else if (opCode == null || opCode.length() == 0) {
            showDialog(DIALOG_OP_CODE);
        } else if (network == null || !network.isConnected()) {
            showDialog(DIALOG_WIFI);
        } else if (!SIPProvider.registered) {
            showDialog(DIALOG_OPTIONS);
        } else if ("undefined".equals(rateDuration)) {
            showDialog(13);
        } else if (balance != null && balance.matches("[0.]+")) {
            showDialog(14);
        } else {
            placeCall(number, 0);
        }
    }

    final String getNumber() {
        return numberView.getText().toString();
    }

    /** An empty text clears the number; any other text is added at its end. */
    final void setNumber(String text) {
        // With "12" shown, setNumber("3") gives "123", while setNumber("") gives "" whatever was
        // shown. The cursor then moves to the end.
        numberBuffer = new StringBuilder(text.length() == 0 ? "" : getNumber()).append(text);
        displayedNumber = numberBuffer.toString();
        numberView.setText(displayedNumber);
        numberView.setSelection(displayedNumber.length());
    }

    final void setBalance(String text) {
        setInfo(getString(R.string.dialer_balance, text));
    }

    final void setInfo(final String text) {
        // The handler belongs to the main thread, so a caller on any thread can update the status
        // view. The text is final so the runnable can capture it.
        handler.post(new Runnable() {
            public void run() {
                statusView.setText(text);
            }
        });
    }

    final void setOperatorName(String name) {
        operatorName = name;
        handler.post(new OperatorTextRunnable(this));
    }

    /** Starts showing the operator's websites again from the first one. */
    final void showOperatorWebsite() {
        if (websiteTask != null) {
            // The old ticker's pending posts are removed first so that its queued run does not
            // fire alongside the new one.
            handler.removeCallbacks(websiteTask);
        }
        websiteTask = new OperatorWebsiteTicker(this);
        handler.post(new WebsiteRunnable(this));
    }

    final void setDisplayStatus(String status) {
        statusText = status;
        handler.post(new StatusTextRunnable(this));
    }

    final void setCallButtonEnabled(boolean enabled) {
        EnableCallButtonRunnable task = new EnableCallButtonRunnable(this);
        // enabled is set before posting, so the runnable reads it on the main thread.
        task.enabled = enabled;
        handler.post(task);
    }

    /** "0.0200/min, 625 min" shows as rate and duration; "undefined" as the rate alone. */
    final void setRateDuration(String text) {
        rateDuration = text;
        // The answer is stored even when no number is shown, so onCallPressed can still check it,
        // but nothing is displayed.
        if (getNumber().length() == 0) {
            return;
        }
        // Splits at the first ", " only. "0.0200/min, 625 min" gives "0.0200/min" and "625 min",
        // while "undefined" gives a single part and an empty duration.
        String[] parts = text.split(", ", 2);
        handler.post(new RateDurationUpdater(this, parts[0], parts.length > 1 ? parts[1] : ""));
    }

    /** startcall from the phone book: one number is dialled, several (comma separated) offered to pick. */
    final void startCall(String info) {
        pickedNumbers = Arrays.asList(info.split(","));
        if (pickedNumbers.size() > 1) {
            // Removing the dialog first makes onCreateDialog build the list again from the current
            // pickedNumbers. showDialog alone would reuse the cached dialog with the previous
            // numbers.
            removeDialog(DIALOG_PICK_NUMBER);
            showDialog(DIALOG_PICK_NUMBER);
        } else {
            setNumber("");
            // Anything other than digits, * and # is dropped: "+1 (555) 010" becomes "1555010".
            setNumber(info.replaceAll("[^0-9*#]", ""));
            placeCall(getNumber(), 0);
        }
    }

    /** Closes the dialog that asked (if any) and has the service call the number. */
    final void placeCall(String number, int dialogId) {
        // 0 means there is no dialog to close, as passed by onCallPressed and startCall.
        if (dialogId != 0) {
            removeDialog(dialogId);
        }
        pendingNumber = number;
        sendGuiMessage("startcall", number);
    }

    final void hideOpCodeDialog() {
        removeDialog(DIALOG_OP_CODE);
    }

    final void handleDialogClick() {
        removeDialog(12);
    }

    /** The new operator code is saved: the service provisions and registers again. */
    final void applyOpCode() {
        hideOpCodeDialog();
        sendGuiMessage("restart_sip_provider", "");
    }

    private void sendGuiMessage(String key, String value) {
        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Asks the service the rate of the number typed. */
    static void requestRate(ITelMobileDialerGUI gui, String number) {
        // Clearing the old answer stops an "undefined" left from an earlier number from triggering
        // the no-rate dialog before the new answer arrives.
        gui.rateDuration = null;
        gui.sendGuiMessage("get_rate_duration", number);
    }

    /** After the layout: shows what is known already, then listens to the service. */
    static void onLayoutReady(ITelMobileDialerGUI gui) {
        // A status saved by an earlier instance is shown first. Otherwise the text follows
        // SIPProvider.registered.
        gui.setDisplayStatus(statusText != null ? statusText
                : gui.getString(SIPProvider.registered ? R.string.engine_registered : R.string.engine_not_registered));
        if (SIPProvider.getStunInfo().operatorName != null) {
            gui.setOperatorName(SIPProvider.getStunInfo().operatorName);
        }
        gui.showOperatorWebsite();
        // When the profile has VoIP off, the finish dialog is shown at once.
        if (!SIPProvider.getSipProfileInstance().VOIP) {
            gui.showDialog(DIALOG_FINISH);
        }
        // Registered last, after the screen shows the state already known, so later service
        // messages update it.
        LocalBroadcastManager.getInstance(gui).registerReceiver(gui.receiver, new IntentFilter("com.revesoft.dialer.dialpad_intent_filter"));
    }

    /** Back from the Wi-Fi settings the service tries the network again. */
    static void restartSipProvider(ITelMobileDialerGUI gui) {
        gui.sendGuiMessage("restart_sip_provider", "");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The app name is the default title, and some cases replace it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.app_name);
        switch (id) {
            case 12:
                return builder.setMessage(R.string.empty_number_alert)
                        .setPositiveButton(R.string.ok, new GuiDialogOkListener(this))
                        .setNegativeButton(R.string.cancel, new GuiDialogDismissListener(this)).create();
            case 13:
                return builder.setMessage(R.string.dialer_no_rate)
                        .setPositiveButton(R.string.yes_button, new DialerNoRateCallListener(this))
                        .setNegativeButton(R.string.no_button, null).create();
            case 14:
                return builder.setMessage(R.string.dialer_no_balance)
                        .setPositiveButton(R.string.yes_button, new DialerNoBalanceCallListener(this))
                        .setOnCancelListener(new DialerNoBalanceCancelListener(this)).create();
            case DIALOG_OP_CODE:
                // The code field accepts digits only. DialerOpCodeSaveListener receives the field
                // so it can read it.
                EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(R.string.operator_code_hint);
                return builder.setTitle(R.string.operator_code).setView(input)
                        .setPositiveButton(R.string.ok, new DialerOpCodeSaveListener(this, input))
                        .setOnCancelListener(new DialerDialogCancelListener(this)).create();
            case DIALOG_WIFI:
                return builder.setTitle(R.string.network_unavailable_title).setMessage(R.string.dialer_no_network)
                        .setPositiveButton(R.string.wifi_settings, new WifiSettingsListener(this)).create();
            case DIALOG_OPTIONS:
                return builder.setMessage(R.string.dialer_not_ready)
                        .setPositiveButton(R.string.options_title, new OptionsOpenListener(this))
                        .setNegativeButton(R.string.cancel, null).create();
            case DIALOG_FINISH:
                return builder.setMessage(R.string.dialer_no_voip)
                        .setPositiveButton(R.string.ok, new DialerFinishClickListener(this))
                        .setOnCancelListener(new DialerFinishCancelListener(this)).create();
            case DIALOG_PICK_NUMBER:
                return builder.setTitle(R.string.dialer_pick_number)
                        .setItems(pickedNumbers.toArray(new String[0]), new DialerNumberPickListener(this)).create();
            default:
                return null;
        }
    }
}
