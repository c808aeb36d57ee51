/*
 * Handles the Bluetooth headset profile proxy when Bluetooth is toggled during a call. It counts
 * the connected headsets, releases the proxy, and then tells the call to start or stop Bluetooth
 * audio. Unlike the settings variant, zero headsets leads to stop_bluetooth and an unchecked
 * Bluetooth button, not to the settings screen.
 */
package com.solvavia.voip.calls;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
    final CallFrameGUIActivity activity;

    HeadsetServiceListener(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = (BluetoothHeadset) bluetoothProfile;
            Log.d("Jdoe", "Enters");
            List connectedDevices = this.activity.bluetoothHeadset.getConnectedDevices();
            // The proxy is closed straight after the list is read, so every later check needs a
            // new proxy request.
            this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
            Log.d("Jdoe", "Connected headset count : " + connectedDevices.size());
            this.activity.connectedHeadsetCount = connectedDevices.size();
            // At least one connected headset routes the call to Bluetooth, with a long toast as
            // confirmation.
            if (this.activity.connectedHeadsetCount > 0) {
                Toast.makeText(this.activity, "bluetooth on", Toast.LENGTH_LONG).show();
                this.activity.sendCallCommand("from_call", "start_bluetooth");
                return;
            }
            // With no headset, the call is told to stop Bluetooth and the toggle is reset to
            // unchecked so the button matches the audio route.
            Toast.makeText(this.activity, "No connected device", Toast.LENGTH_LONG).show();
            this.activity.sendCallCommand("from_call", "stop_bluetooth");
            this.activity.bluetoothButton.setChecked(false);
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            this.activity.bluetoothHeadset = null;
        }
    }
}
