/*
 * Runs the screen for one call: it shows the caller's number, name and photo, the call status,
 * either accept/decline or end-call buttons, a DTMF drawer, two volume bars, a link-quality bar
 * and mute, speaker, Bluetooth and sound toggles. Every user action goes out through
 * sendCallCommand as a local broadcast with one string extra, and call events come back to
 * callReceiver, which is registered in onCreate and unregistered in onDestroy. Listener objects
 * built with a reference to this activity are attached to the toggles, seek bars and drawer. The
 * proximity sensor hides the content while something is near, and a wake lock plus window flags
 * keep the screen on above the lock screen.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.revesoft.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.revesoft.itelmobiledialer.media.AudioReceiver;
import com.revesoft.itelmobiledialer.media.AudioSender;
import com.revesoft.itelmobiledialer.media.QualityMeter;
import com.revesoft.itelmobiledialer.util.ActivityTracker;
import com.revesoft.itelmobiledialer.util.ContactUtils;
import com.revesoft.itelmobiledialer.util.DtmfPlayer;

/**
 * Implements SensorEventListener so proximity readings arrive in onSensorChanged, on the handler
 * passed at registration.
 */
public class CallFrameGUIActivity extends Activity implements
		SensorEventListener {

	/**
	 * Holds the listener last passed to getProfileProxy; toggleBluetooth and onResume replace it
	 * on each headset request.
	 */
	private BluetoothProfile.ServiceListener profileListener;

	LinearLayout qualityBar;

	TextView linkQualityText;

	ImageView linkQualityImage;

	BluetoothAdapter bluetoothAdapter = null;

	BluetoothHeadset bluetoothHeadset;

	private BluetoothDevice bluetoothDevice = null;

	int orgVolume;

	int connectedHeadsetCount;

	int talkVolume;

	private final boolean ended = false;

	/**
	 * Static, so its value outlives this instance; onCreate resets it to false and toggleSpeaker
	 * keeps it in step with the speaker command last sent.
	 */
	public static volatile boolean speakerOn = false;

	PowerManager.WakeLock wakeLock;

	private SensorManager sensorManager;

	private Sensor proximitySensor;

	DtmfPlayer dtmfPlayer;

	/**
	 * Receives the dialer's call broadcasts only between registration in onCreate and
	 * unregistration in onDestroy.
	 */
	private BroadcastReceiver callReceiver = new CallFrameDurationReceiver(this);

	/**
	 * *********************************************************
	 * Sound Control variables
	 * *********************************************************
	 */
	private ViewGroup soundControlPanel;

	private ImageView soundControlButton;

	private SeekBar inControlSeekBar;

	private SeekBar outControlSeekBar;

	private boolean soundPanelVisible = false;

	/**
	 * Resource-name ids of the label now highlighted on each volume bar, starting at level 1;
	 * highlightSeekBarLabel writes them and resetSeekBarLabel reads them.
	 */
	String inControlId = "in_control_1";

	String outControlId = "out_control_1";

	int tickCount = 0;

	/**
	 * *********************************************************
	 * Sound Control variables end
	 * *********************************************************
	 */

	private ImageView contactImage;

	private TextView numberText;

	private TextView nameText;

	TextView statusText;

	TextView timerText;

	ImageView dialpadHandle;

	private MultiDirectionSlidingDrawer dialpadDrawer;

	private TextView enterNumberText;

	private LinearLayout acceptDeclineButtonSpace;

	private LinearLayout endCallButtonSpace;

	private ToggleButton muteButton;

	private ToggleButton speakerButton;

	ToggleButton bluetoothButton;

	private ToggleButton soundButton;

	private LinearLayout muteButtonBack;

	private LinearLayout speakerButtonBack;

	private LinearLayout bluetoothButtonBack;

	private LinearLayout soundButtonBack;

	/**
	 * Volume stream in force before this screen changed it, captured in onCreate and put back in
	 * onDestroy.
	 */
	private int previousVolumeStream = 0;

	private Handler handler;

	/**
	 * Divisor applied to the raw QualityMeter reading before it is compared with the 80 and 60
	 * thresholds.
	 */
	private final int qualityScale = 5;

	private int audioMode = 1;

	int qualityTickCount = 0;

	/**
	 * Set through setBluetoothResumePending, then read and always cleared by the next onResume.
	 */
	boolean bluetoothResumePending = false;

	/**
	 * Sends the command as a local broadcast with a single extra; call controls use the key
	 * "from_call" and keypad digits use "send_dtmf".
	 */
	final void sendCallCommand(String key, String param) {
		Intent callIntent = new Intent(
				"com.solvavia.voip.callsguiintent");
		callIntent.putExtra(key, param);

		LocalBroadcastManager.getInstance(this).sendBroadcast(
				callIntent);
	}

	/**
	 * Points the volume keys at the voice-call stream, then swaps the button rows; INVISIBLE keeps
	 * the hidden row's space in the layout.
	 */
	final void showEndCallButtons() {
		setVolumeControlStream(android.media.AudioManager.STREAM_VOICE_CALL);

		findViewById(R.id.accept_decline_button_space).setVisibility(
				TextView.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(TextView.VISIBLE);
	}

	/**
	 * Posts the finish task to the handler, so it runs after the current callback returns; the
	 * handler exists only once onCreate has run.
	 */
	final void hideQualityBar() {
		qualityBar.setVisibility(TextView.INVISIBLE);

		handler.post(new CallFrameFinishTask(this));
	}

	/**
	 * When Bluetooth is off, the code asks the user to enable it with request code 100 and
	 * returns, and onActivityResult calls back here with true on success. On Honeycomb and later
	 * it requests the headset profile proxy, whose listener handles the connection. On older
	 * versions it sends start_bluetooth directly. Turning Bluetooth off always sends
	 * stop_bluetooth.
	 */
	final void toggleBluetooth(boolean on) {
		if (on) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBluetooth = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Nothing more happens until the user answers the enable request.
				startActivityForResult(enableBluetooth, 100);
				return;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				profileListener = new BluetoothSettingsServiceListener(this);

				bluetoothAdapter
						.getProfileProxy(
								this,
								profileListener,
								BluetoothProfile.HEADSET);
			} else {
				Toast.makeText(CallFrameGUIActivity.this,
						getString(R.string.bluetooth_on), 3000).show();

				sendCallCommand("from_call",
						"start_bluetooth");
			}
		} else {
			Toast.makeText(CallFrameGUIActivity.this,getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();

			sendCallCommand("from_call","stop_bluetooth");

		}
	}

	/** Restores the default colour of the label selected on the given volume bar. */
	void resetSeekBarLabel(SeekBar bar) {
		String labelId;
		// Only the in_control bar selects the in label; any other bar is handled as the out bar.
		if (bar.getId() == R.id.in_control) {
			labelId = inControlId;
		} else {
			labelId = outControlId;
		}

		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId,
					"id", getPackageName()))).setTextColor(Color.WHITE);
		}
	}

	/** Remembers and highlights the label for the given level of a volume bar. */
	void highlightSeekBarLabel(SeekBar bar, int level) {
		String labelId;
		if (bar.getId() == R.id.in_control) {
			// The label id is built from the level and resolved by name at run time, so level 3 on
			// the in bar gives "in_control_3", which is stored in inControlId and turned green.
			// Calling resetSeekBarLabel first whitens the label saved last time, leaving one green
			// label per bar.
			labelId = "in_control_" + level;
			inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			outControlId = labelId;
		}

		((TextView) findViewById(getResources().getIdentifier(labelId, "id",
				getPackageName()))).setTextColor(Color.GREEN);
	}

	void toggleSpeaker(boolean on) {
		if (on) {
			sendCallCommand("from_call", "start_speaker");
			// Mirrors the command just sent in the static flag.
			speakerOn = true;
		} else {
			sendCallCommand("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	void toggleMute(boolean on) {
		if (on) {
			sendCallCommand("from_call", "start_mute");
		} else {
			sendCallCommand("from_call", "stop_mute");
		}
	}

	/** Shows the measured link quality and resets the measurement. */
	void updateLinkQuality() {
		// Integer division truncates: a raw reading of 450 gives 90 (good), 399 gives 79 (medium)
		// and 250 gives 50 (poor).
		int quality = QualityMeter.getQuality() / qualityScale;
		// Resetting here makes each reading cover only the time since the previous call to this
		// method.
		QualityMeter.reset();

		Log.i("jdoe", "quality is " + quality);

		if (quality >= 80) {
			linkQualityText.setText(getString(R.string.quality_good));
			linkQualityImage
					.setBackgroundResource(android.R.drawable.presence_online);
		} else if (quality >= 60) {
			linkQualityText.setText(getString(R.string.quality_medium));
			linkQualityImage
					.setBackgroundResource(android.R.drawable.presence_away);
		} else {
			linkQualityText.setText(getString(R.string.quality_poor));
			linkQualityImage
					.setBackgroundResource(android.R.drawable.presence_busy);
		}
	}

	/** A checked sound button stops the sound, an unchecked one starts it. */
	void toggleSound(boolean off) {
		// The meaning is inverted, so checked sends stop_sound.
		if (off) {
			sendCallCommand("from_call", "stop_sound");
		} else {
			sendCallCommand("from_call", "start_sound");
		}
	}

	void setBluetoothResumePending() {
		bluetoothResumePending = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Code 100 matches the enable request in toggleBluetooth; on refusal the toggle is
		// unchecked so it matches the real state.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				toggleBluetooth(true);
			} else {
				bluetoothButton.setChecked(false);
			}
		}

	}

	/**
	 * ************************************Call Controls Start
	 * *************************************
	 */

	private void acceptCall() {
		sendCallCommand("from_call","accept");
	}

	/**
	 * Decline, end-call and the call-end key all come here, and the screen then closes through
	 * hideQualityBar.
	 */
	private void rejectCall() {
		sendCallCommand("from_call","reject");

		hideQualityBar();
	}

	/**
	 * Dispatches on the clicked view's id; ids that are not listed are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.accept_button:
			acceptCall();
			break;

		case R.id.decline_button:
		case R.id.endcall_button:
			rejectCall();
			break;

		case R.id.sound_control_button:
		case R.id.close_button:
			// The sound control button and the close button flip the same flag, so either of them
			// opens or closes the panel.
			if (!soundPanelVisible) {
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			} else {
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}

			soundPanelVisible = !soundPanelVisible;
			break;

		// Each keypad key sends its digit, appends it to the entered text and plays a local tone;
		// digits 0 to 9 use their own value as the tone index.
		case R.id.cp_one:
			sendCallCommand("send_dtmf", "1");
			enterNumberText.setText(enterNumberText.getText().toString() + "1");

			dtmfPlayer.playTone(1);
			break;

		case R.id.cp_two:
			sendCallCommand("send_dtmf", "2");
			enterNumberText.setText(enterNumberText.getText().toString() + "2");

			dtmfPlayer.playTone(2);
			break;

		case R.id.cp_three:
			sendCallCommand("send_dtmf", "3");
			enterNumberText.setText(enterNumberText.getText().toString() + "3");

			dtmfPlayer.playTone(3);
			break;

		case R.id.cp_four:
			sendCallCommand("send_dtmf", "4");
			enterNumberText.setText(enterNumberText.getText().toString() + "4");

			dtmfPlayer.playTone(4);
			break;

		case R.id.cp_five:
			sendCallCommand("send_dtmf", "5");
			enterNumberText.setText(enterNumberText.getText().toString() + "5");

			dtmfPlayer.playTone(5);
			break;

		case R.id.cp_six:
			sendCallCommand("send_dtmf", "6");
			enterNumberText.setText(enterNumberText.getText().toString() + "6");

			dtmfPlayer.playTone(6);
			break;

		case R.id.cp_seven:
			sendCallCommand("send_dtmf", "7");
			enterNumberText.setText(enterNumberText.getText().toString() + "7");

			dtmfPlayer.playTone(7);
			break;

		case R.id.cp_eight:
			sendCallCommand("send_dtmf", "8");
			enterNumberText.setText(enterNumberText.getText().toString() + "8");

			dtmfPlayer.playTone(8);
			break;

		case R.id.cp_nine:
			sendCallCommand("send_dtmf", "9");
			enterNumberText.setText(enterNumberText.getText().toString() + "9");

			dtmfPlayer.playTone(9);
			break;

		case R.id.cp_star:
			sendCallCommand("send_dtmf", "*");
			enterNumberText.setText(enterNumberText.getText().toString() + "*");

			// The star key uses tone index 10.
			dtmfPlayer.playTone(10);
			break;

		case R.id.cp_zero:
			sendCallCommand("send_dtmf", "0");
			enterNumberText.setText(enterNumberText.getText().toString() + "0");

			dtmfPlayer.playTone(0);
			break;

		case R.id.cp_hash:
			sendCallCommand("send_dtmf", "#");
			enterNumberText.setText(enterNumberText.getText().toString() + "#");

			// The hash key uses tone index 11.
			dtmfPlayer.playTone(11);
			break;

		default:
			break;
		}
	}

	/**
	 * **********************************Call Controls END
	 * ***************************************
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static counters and the speaker flag keep their values between instances, so they are
		// cleared for each new call screen.
		speakerOn = false;
		tickCount = 0;
		AudioReceiver.packetCount = 0;
		AudioSender.packetCount = 0;

		// Read before any setVolumeControlStream call so onDestroy can restore the stream that was
		// there before.
		previousVolumeStream = this.getVolumeControlStream();

		setContentView(R.layout.callframe);

		handler = new Handler();

		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		// The quality bar starts hidden.
		qualityBar.setVisibility(TextView.INVISIBLE);

		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);

		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);

		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		dialpadHandle = (ImageView) findViewById(R.id.handle);

		dialpadDrawer
				.setOnDrawerOpenListener(new DtmfPadOpenedListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DtmfPadClosedListener(this));

		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);

		statusText = (TextView) findViewById(R.id.statustview);
		timerText = (TextView) findViewById(R.id.timertview);

		numberText = (TextView) findViewById(R.id.numtview);
		nameText = (TextView) findViewById(R.id.nametview);
		enterNumberText = (TextView) findViewById(R.id.enternumber);

		contactImage = (ImageView) findViewById(R.id.contact_image);

		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new CallFrameMuteListener(this));

		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new CallFrameBluetoothListener(this));

		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new CallFrameSpeakerListener(this));

		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton
				.setOnCheckedChangeListener(new CallFrameSoundListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControlSeekBar = (SeekBar) findViewById(R.id.in_control);
		inControlSeekBar
				.setOnSeekBarChangeListener(new CallFrameTalkVolumeListener(this));

		outControlSeekBar = (SeekBar) findViewById(R.id.out_control);
		outControlSeekBar
				.setOnSeekBarChangeListener(new CallFrameOrgVolumeListener(this));

		// The set of toggles depends on the API level: before Gingerbread, mute and sound; from
		// Gingerbread to before Honeycomb, mute and Bluetooth; from Honeycomb on, mute, speaker
		// and Bluetooth. Each button's background row is shown or hidden along with it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			muteButtonBack.setVisibility(TextView.VISIBLE);
			soundButtonBack.setVisibility(TextView.VISIBLE);
			speakerButtonBack.setVisibility(TextView.GONE);
			bluetoothButtonBack.setVisibility(TextView.GONE);

			muteButton.setVisibility(TextView.VISIBLE);
			soundButton.setVisibility(TextView.VISIBLE);
			speakerButton.setVisibility(TextView.GONE);
			bluetoothButton.setVisibility(TextView.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(TextView.VISIBLE);
			speakerButton.setVisibility(TextView.GONE);
			bluetoothButton.setVisibility(TextView.VISIBLE);
			soundButton.setVisibility(TextView.GONE);

			muteButtonBack.setVisibility(TextView.VISIBLE);
			speakerButtonBack.setVisibility(TextView.GONE);
			bluetoothButtonBack.setVisibility(TextView.VISIBLE);
			soundButtonBack.setVisibility(TextView.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			muteButton.setVisibility(TextView.VISIBLE);
			speakerButton.setVisibility(TextView.VISIBLE);
			bluetoothButton.setVisibility(TextView.VISIBLE);
			soundButton.setVisibility(TextView.GONE);

			muteButtonBack.setVisibility(TextView.VISIBLE);
			speakerButtonBack.setVisibility(TextView.VISIBLE);
			bluetoothButtonBack.setVisibility(TextView.VISIBLE);
			soundButtonBack.setVisibility(TextView.GONE);
		}

		dtmfPlayer = new DtmfPlayer();

		// Get the Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Accept/decline is the default layout; the outgoing branch below replaces it with the
		// end-call row.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				callReceiver,
				new IntentFilter(
						"com.revesoft.dialer.broadcastfromdialer"));

		String fromDialer = getIntent().getStringExtra(
				"from_dialer");

		// Without a from_dialer extra, or with any other value, the default layout stays and no
		// status text is set. For an incoming call the volume keys control the ring stream.
		if (fromDialer != null) {
			if (fromDialer
					.compareTo("incoming") == 0) {
				statusText.setText(getString(R.string.incoming_call));

				setVolumeControlStream(AudioManager.STREAM_RING);

				findViewById(R.id.endcall_button_space).setVisibility(
						TextView.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(
						TextView.VISIBLE);
			} else if (fromDialer
					.compareTo("outgoing") == 0) {
				statusText.setText(getString(R.string.calling));

				showEndCallButtons();
			}
		}

		String number = getIntent().getStringExtra(
				"number");

		numberText.setText(number);

		String name = ContactUtils
				.getContactName(this, number);

		// A number with no contact name is shown as the unknown string.
		if (name == null) {
			name = getString(R.string.unknown);
		}

		nameText.setText(name);

		Bitmap image = ContactUtils
				.getContactPhoto(this, number);

		// The stored bitmap is tried first, then the photo URI; if neither exists, the image view
		// keeps its layout default.
		if (image == null) {
			Uri imageUri = ContactUtils
					.getContactPhotoUri(this, number);

			if (imageUri != null) {
				contactImage.setImageURI(imageUri);
			}
		} else {
			contactImage.setImageBitmap(image);
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// If creating the lock throws, wakeLock stays null; the acquire below and the release in
		// onDestroy both check for that.
		try {
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_DIM_WAKE_LOCK, "MobileDialer");
		} catch (Exception e) {

		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// The fromDialogue extra answers the call at once, without waiting for the accept button.
		if (getIntent().getBooleanExtra("fromDialogue", false)) {
			acceptCall();
		}

		// Passing the handler delivers sensor events on its thread, where onSensorChanged can
		// change views.
		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL, handler);

		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// These flags let the screen show above the lock screen, turn the display on and keep it
		// on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Reports user activity to the power manager so the screen does not dim right away.
		powerManager.userActivity(SystemClock.uptimeMillis(), true);
	}

	@Override
	protected void onDestroy() {
		// Restores the volume stream and stops receiving call broadcasts, then sends stop commands
		// for any toggle still checked so speaker, mute and Bluetooth do not stay on after the
		// screen closes.
		setVolumeControlStream(previousVolumeStream);

		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(callReceiver);

		if (speakerButton.isChecked()) {
			sendCallCommand("from_call","stop_speaker");
		}

		if (muteButton.isChecked()) {
			sendCallCommand("from_call","stop_mute");
		}

		if (bluetoothButton.isChecked()) {
			sendCallCommand("from_call","stop_bluetooth");
		}

		sensorManager.unregisterListener(this);

		// Releases the lock only when it was created and is still held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is mapped to a dial-pad character so hardware digits and symbols can be
		// recognised.
		char keyCh = KeyCharacterMap.load(event.getDeviceId()).getNumber(
				keyCode);

		// Digit, star, hash and delete keys are consumed with no action; returning true keeps them
		// away from default handling.
		if ((keyCh >= '0' && keyCh <= '9') || keyCh == '#' || keyCh == '*'
				|| keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
				acceptCall();
				return true;

			case KeyEvent.KEYCODE_ENDCALL:
				rejectCall();
				return true;

			default:
				// Other keys, such as volume and back, return false and are handled by the
				// platform.
				return false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityTracker.onActivityResumed();

		// After a pending Bluetooth request on Honeycomb or later, an enabled adapter triggers a
		// new headset proxy request through HeadsetServiceListener, and a disabled one unchecks
		// the toggle. On older versions the toggle is unchecked only when the adapter is off.
		if (bluetoothResumePending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (bluetoothAdapter.isEnabled()) {
				profileListener = new HeadsetServiceListener(this);

				bluetoothAdapter.getProfileProxy(this, profileListener,
						BluetoothProfile.HEADSET);
			} else {
				bluetoothButton.setChecked(false);
			}
		} else if (bluetoothResumePending && !bluetoothAdapter.isEnabled()) {
			bluetoothButton.setChecked(false);
		}

		// Cleared in every case, so one pending request is acted on at most once.
		bluetoothResumePending = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

		View view = ((ViewGroup) window.getDecorView().findViewById(
				android.R.id.content)).getChildAt(0);

		// A reading above zero, such as 5.0, means nothing is close, so the content is shown and
		// fullscreen is cleared. A reading of 0.0 hides the content and sets fullscreen, which
		// keeps cheek presses from reaching the buttons.
		if (event.values[0] > 0.0) {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.VISIBLE);
		} else {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.INVISIBLE);
		}

		// The changed flags take effect only once they are written back to the window.
		window.setAttributes(layoutParams);
	}
}
