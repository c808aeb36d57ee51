package com.solvavia.voip.calls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Settings nothing else sets: start at boot, the operator code and the provisioning server's address.
 */
public class Options extends Activity {
    /** Set when the operator code or the server address changed; the root then offers a restart. */
    static boolean restartPending;

    SharedPreferences prefs;
    private RadioGroup autoStartGroup;
    private EditText opCodeField;
    private EditText serverIpField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        autoStartGroup = (RadioGroup) findViewById(R.id.auto_start);
        opCodeField = (EditText) findViewById(R.id.options_op_code);
        serverIpField = (EditText) findViewById(R.id.options_server_ip);
        serverIpField.setKeyListener(IpAddressKeyListener.getInstance());
        // The view id of the checked button itself is what gets stored.
        autoStartGroup.check(prefs.getInt("autostart", R.id.auto_start_yes));
        opCodeField.setText(prefs.getString("op_code", ""));
        serverIpField.setText(prefs.getString("server_ip", getString(R.string.default_server_ip)));
    }

    /** The save button: stores the settings and closes the screen. */
    public void onSave(View view) {
        String code = opCodeField.getText().toString();
        String ip = serverIpField.getText().toString();
        // The comparison is made against the stored values before the commit below, because
        // afterwards they would always be equal.
        if (!code.equals(prefs.getString("op_code", ""))
                || !ip.equals(prefs.getString("server_ip", getString(R.string.default_server_ip)))) {
            // Only ever set to true here; the reader clears it.
            restartPending = true;
        }
        // commit writes synchronously, so the values are stored before the result returns.
        prefs.edit().putInt("autostart", autoStartGroup.getCheckedRadioButtonId())
                .putString("op_code", code).putString("server_ip", ip).commit();
        setResult(RESULT_OK);
        finish();
    }
}
