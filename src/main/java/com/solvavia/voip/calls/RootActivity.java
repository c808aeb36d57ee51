/*
 * Root screen: a status line shows the operator name and the registration image above three tabs
 * for the dialer, phone book and More. onCreate builds the tabs, registers RootBroadcastReceiver
 * for "splash_intent", and shows the registration state. It then takes the stored operator name,
 * or has the service provision again when no name is stored. The receiver and the dialog listeners
 * call the package-private methods, and status updates and some dialogs go through the handler.
 * Dialogs are requested by id with showDialog and built in onCreateDialog.
 */
package com.solvavia.voip.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.revesoft.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;

/**
 * The root screen: a status line (operator name, registration image) over the dialer, phone book
 * and More tabs.
 */
public class RootActivity extends TabActivity {
    /**
     * Dialog ids passed to showDialog and handled by the switch in onCreateDialog.
     */
    static final int DIALOG_OPERATOR_CODE = 100;
    static final int DIALOG_NETWORK_UNAVAILABLE = 12;
    static final int DIALOG_RESTART = 15;
    static final int DIALOG_SERVICE_DISABLED = 16;
    static final int DIALOG_UPDATE = 17;

    /** The next operator name from the service is shown; set again whenever the options reload. */
    static boolean operatorNamePending = true;

    SharedPreferences prefs;
    ImageView statusIcon;
    TextView statusText;
    TabHost tabHost;
    View tabContent;
    int currentTab;
    String operatorName;
    final Handler handler = new Handler();
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver splashReceiver = new RootBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        setContentView(R.layout.root);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        statusText = (TextView) findViewById(R.id.statusText);
        tabHost = getTabHost();
        tabContent = tabHost.getTabContentView();
        // Tab order sets the indexes: dialer 0, phone book 1, More 2.
        tabHost.addTab(tabHost.newTabSpec("dialer").setIndicator(getString(R.string.tab_dialer))
                .setContent(new Intent(this, ITelMobileDialerGUI.class)));
        tabHost.addTab(tabHost.newTabSpec("phonebook").setIndicator(getString(R.string.tab_phonebook))
                .setContent(new Intent(this, PhoneBookContainerActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("more").setIndicator(getString(R.string.tab_more))
                .setContent(new Intent(this, MorePageActivity.class)));
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's view gets its own TabTouchListener holding this activity.
            tabs.getChildTabViewAt(i).setOnTouchListener(new TabTouchListener(this));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
        // The first image comes from the static SIPProvider state, before any broadcast arrives.
        showRegistrationStatus(SIPProvider.registered);
        // STUN_INFO.txt is gone after a reset: provision again with the new options.
        if (getFileStreamPath("STUN_INFO.txt").exists() && SIPProvider.getStunInfo().operatorName != null) {
            // Both the STUN_INFO.txt file and a stored operator name are needed; then the pending
            // flag is cleared and the stored name is shown.
            operatorNamePending = false;
            operatorName = SIPProvider.getStunInfo().operatorName;
            updateOperatorName();
        } else if (DialerService.enabled) {
            reloadOptions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the dialog comes back each time the screen returns while the
        // service is off.
        if (!DialerService.enabled) {
            showDialog(DIALOG_SERVICE_DISABLED);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100010 is the request MorePageActivity uses when it starts Options through this parent;
        // Options sets restartPending when the code or server address changed, and the flag is not
        // cleared here.
        if (requestCode == 100010 && Options.restartPending) {
            showDialog(DIALOG_RESTART);
        }
    }

    /** Starts the service if needed and has it provision and register again with the stored options. */
    final void reloadOptions() {
        // Set before the restart broadcast, so the name from the new provisioning counts as
        // pending.
        operatorNamePending = true;
        // Starting a service that is already running does not create a second instance.
        startService(new Intent(this, DialerService.class));
        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    final void updateOperatorName() {
        handler.post(new RootStatusTextRunnable(this, operatorName));
    }

    /** The service does not know the operator code: ask for it. */
    final void fetchOperator() {
        handler.post(new ShowOperatorCodeDialogRunnable(this));
    }

    final void exitApp() {
        // The service is stopped before the screen closes.
        stopService(new Intent(this, DialerService.class));
        finish();
    }

    /** Brings the dialer tab, where the service's news is shown, to the front. */
    final void showTabNotification() {
        // Index 0 is the dialer tab, the first one added.
        tabHost.setCurrentTab(0);
    }

    /** Without an operator code or a network the app cannot work: cancelling a dialog closes it. */
    final void onDialogCancelled() {
        finish();
    }

    /** The registration image: active when registered. */
    public final void showRegistrationStatus(boolean registered) {
        // Posted, so the image changes on the handler's thread whichever thread reports the state.
        handler.post(new StatusBackgroundRunnable(this, registered ? R.drawable.active : R.drawable.inactive));
    }

    /** Back from the Wi-Fi settings the service tries the network again. */
    static void onWifiSettingsOpened(RootActivity activity) {
        // Reloading restarts the SIP provider, which makes the service try the network again.
        activity.reloadOptions();
    }

    static void showNetworkUnavailable(RootActivity activity) {
        // The network dialog is shown through the handler rather than directly.
        activity.handler.post(new ShowNetworkUnavailableRunnable(activity));
    }

    static void checkForUpdate(RootActivity activity) {
        // Calls showDialog directly, so it must run on the main thread.
        activity.showDialog(DIALOG_UPDATE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.icon);
        switch (id) {
            case DIALOG_OPERATOR_CODE:
                // showDialog keeps the dialog built for each id, so this field is made once per
                // activity.
                EditText operatorCode = new EditText(this);
                operatorCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                operatorCode.setHint(R.string.operator_code_hint);
                builder.setTitle(R.string.operator_code)
                        .setPositiveButton(android.R.string.ok, new OpCodeSaveListener(this, operatorCode))
                        .setOnCancelListener(new RootCancelListener(this));
                AlertDialog dialog = builder.create();
                // Sets the field with a spacing of 10 pixels on each side.
                dialog.setView(operatorCode, 10, 10, 10, 10);
                return dialog;
            case DIALOG_NETWORK_UNAVAILABLE:
                // Offers Wi-Fi settings, options or exit, and has a separate cancel listener for
                // back.
                return builder.setTitle(R.string.network_unavailable_title).setMessage(R.string.network_unavailable)
                        .setPositiveButton(R.string.wifi_settings, new OpenWifiSettingsListener(this))
                        .setNeutralButton(R.string.options_title, new OpenOptionsClickListener(this))
                        .setNegativeButton(R.string.exit_title, new FinishClickListener(this))
                        .setOnCancelListener(new RootDismissCancelListener(this)).create();
            case DIALOG_RESTART:
                // The No button has no listener and only dismisses.
                return builder.setTitle(R.string.restart_title).setMessage(R.string.restart_message)
                        .setPositiveButton(R.string.yes_button, new ResetAndRestartListener(this))
                        .setNegativeButton(R.string.no_button, null).create();
            case DIALOG_SERVICE_DISABLED:
                // Only a Yes button; back runs ExitOnCancelListener.
                return builder.setTitle(R.string.app_name).setMessage(R.string.service_disabled)
                        .setPositiveButton(R.string.yes_button, new DialerServiceEnableListener(this))
                        .setOnCancelListener(new ExitOnCancelListener(this)).create();
            case DIALOG_UPDATE:
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                CheckBox noAutoCheck = new CheckBox(this);
                noAutoCheck.setText(R.string.update_no_auto_check);
                // The check box reports each change to AutoUpdateCheckedListener.
                noAutoCheck.setOnCheckedChangeListener(new AutoUpdateCheckedListener(this));
                Button okButton = new Button(this);
                okButton.setText(R.string.ok_button);
                layout.addView(noAutoCheck);
                layout.addView(okButton);
                // The OK button sits inside the view and is not a dialog button, so the dialog is
                // built first and then handed to its listener to dismiss.
                AlertDialog updateDialog = builder.setTitle(R.string.update_title).setMessage(R.string.update_available)
                        .setView(layout).create();
                okButton.setOnClickListener(new DialogDismissClickListener(this, updateDialog));
                return updateDialog;
            default:
                // Unknown ids give null, and showDialog then shows nothing.
                return null;
        }
    }
}
