/*
 * Handles the Bluetooth headset profile proxy for the call screen. Once the proxy connects, it
 * counts the connected headsets and releases the proxy. It then either tells the call to route
 * audio over Bluetooth or sends the user to the system Bluetooth settings. Its results go into the
 * activity's bluetoothHeadset and connectedHeadsetCount fields, which the other headset listener
 * also writes.
 */
package com.solvavia.voip.calls;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

final class BluetoothSettingsServiceListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    BluetoothSettingsServiceListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        // Only the headset profile is handled, and callbacks for any other profile are ignored.
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
            Log.d("Jdoe", "Enters in is checked");
            List connectedDevices = this.activity.bluetoothHeadset.getConnectedDevices();
            // The device list is read before the proxy is closed, so each new check has to request
            // a fresh proxy.
            this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
            Log.d("Jdoe", "Connected headset count : " + connectedDevices.size());
            this.activity.connectedHeadsetCount = connectedDevices.size();
            Log.d("Jdoe", "Connected headset count var: " + this.activity.connectedHeadsetCount);
            // With at least one headset, a toast confirms it and start_bluetooth is sent, while
            // zero headsets falls through to the settings screen.
            if (this.activity.connectedHeadsetCount > 0) {
                Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
                this.activity.sendCallCommand("from_call", "start_bluetooth");
                return;
            }
            this.activity.setBluetoothResumePending();
            // Opens the system Bluetooth settings screen so the user can connect a headset.
            Intent intent = new Intent();
            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
            this.activity.startActivity(intent);
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            // Drops the shared reference when the headset service disconnects.
            this.activity.bluetoothHeadset = null;
        }
    }
}
