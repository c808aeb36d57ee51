/*
 * Runs account setup for the dialer. The signup path builds a phone number from a country dial
 * code and a field, then shows a confirmation dialog whose buttons hand off to separate listeners.
 * The sign-in path stores a username and password, and a verification step stores an entered PIN.
 * Country and number are prefilled from the SIM and the device's line numbers, with a picker
 * activity when there are several numbers. A single receiver, created with the activity, listens
 * for SMS from both the system and a local signup channel.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.revesoft.itelmobiledialer.dialogues.ConfirmDialogue;
import com.revesoft.itelmobiledialer.signalling.SIPProvider;
import com.revesoft.itelmobiledialer.util.AppState;
import com.revesoft.itelmobiledialer.util.CountryInfo;
import com.revesoft.itelmobiledialer.util.DeviceUtil;
import com.revesoft.itelmobiledialer.util.TelephonyInfo;

import java.util.ArrayList;

public class SignupActivity extends Activity
{
	 /**
	  * These buttons, together with noSmsButton, switch between the number-entry step
	  * (resetScreen) and the verification step (showVerificationStep).
	  */
	 Button signupButton;
	 Button secondSignupButton;
     Button resendButton;
     
     Button noSmsButton;
     /**
      * Holds the phone number on the first step and the PIN on the verification step, where
      * onActivate reads it.
      */
     EditText numberField;
     
     TextView headlineText;
     TextView infoText;

     /**
      * Both dialogs are null when not showing, because the dismiss helpers null them after
      * dismissing.
      */
     ProgressDialog waitingDialog;
     ProgressDialog progressDialog;
     
     CountDownTimer countdownTimer;
     boolean flagged=false;
     SharedPreferences prefs;

     private EditText usernameField;
     private EditText passwordField;

     /**
      * Holds either the dial code plus field text, built in onSignUp, or a number picked from the
      * picker result. Dialogs 1 and 4 show it, and resetScreen blanks it.
      */
     String phoneNumber;
     
     Button countryButton;
     TextView countryCodeText;
     
     /**
      * Starts as the SIM's two-letter country ISO and is later replaced by the picker's
      * CountryCode extra.
      */
     private String countryIso;
     private Drawable arrowDrawable;
     private boolean countryDetected;

    /**
     * List of the device's line numbers; stripCountryPrefixes replaces it and rewrites its entries
     * in place.
     */
    ArrayList phoneNumbers;
         
     /**
      * Re-reads the SIM country and the line numbers, then strips a leading plus and the country's
      * dial code from each entry. With dial code 44, +44123 becomes 123, while +33123 stays
      * unchanged because only entries that match the code are written back. If the SIM country is
      * unknown, phoneNumbers is left as it was.
      */
     private void stripCountryPrefixes(){
	     TelephonyManager telephoneyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         countryIso=telephoneyManager.getSimCountryIso();
         int index= CountryInfo.getIndexByIso(countryIso);
         if(index!=-1)
         {
             String countryCode=CountryInfo.dialCodes[index];

             phoneNumbers= TelephonyInfo.getInstance(SignupActivity.this).getPhoneNumbers();
             // TelephonyInfo may return null, which leaves phoneNumbers null.
             if (phoneNumbers!=null){
             for(int i=0; i<phoneNumbers.size(); i++){
                 String number=(String)phoneNumbers.get(i);
                 if(number.startsWith("+")){
                     number=number.substring(1);
                 }
                 if(number.startsWith(countryCode)){
                     number=number.substring(countryCode.length());
                     phoneNumbers.set(i, number);
                 }
             }
             }
         }
     }

     // Sends a key/value pair to the dialer GUI.
     static void sendGuiMessage(SignupActivity activity, String key, String value)
     {
        // Uses the same local action as restartSipProvider, so only receivers registered with
        // LocalBroadcastManager in this process get it.
        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
     }
     
     /**
      * Returns to the number-entry step and blanks phoneNumber, so a later dialog shows an empty
      * number until onSignUp rebuilds it.
      */
     void resetScreen(){
         phoneNumber="";
         signupButton.setVisibility(View.VISIBLE);
         countryButton.setVisibility(View.VISIBLE);
         countryCodeText.setVisibility(View.VISIBLE);
         secondSignupButton.setVisibility(View.INVISIBLE);
         resendButton.setVisibility(View.INVISIBLE);         
         noSmsButton.setVisibility(View.INVISIBLE);         
         headlineText.setText(R.string.signup_text_1);
         infoText.setText(R.string.signup_info_1);
     }

     /**
      * Dismisses and forgets the SMS waiting dialog; a second call finds null and does nothing.
      */
     static void dismissWaitingDialog(SignupActivity activity)
     {
        if (activity.waitingDialog != null) {
            activity.waitingDialog.dismiss();
            activity.waitingDialog = null;
        }
     }
     
     /**
      * Sends the dialer GUI a local broadcast carrying an empty restart_sip_provider extra.
      */
     final synchronized void restartSipProvider()
     {
        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
     }

     static void dismissProgressDialog(SignupActivity activity)
     {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
     }

     /**
      * smsReceived is volatile, so a write made here on another thread is seen by the UI thread.
      */
     static void markSmsReceived(SignupActivity activity)
     {
        activity.smsReceived = true;
     }

     /**
      * Shows an indeterminate progress dialog with no title; dismissWaitingDialog closes it.
      */
     static void showWaitingDialog(SignupActivity activity)
     {
        activity.waitingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.waiting_for_sms), true);
     }

     // Switches the screen to the verification step.
     static void showVerificationStep(SignupActivity activity)
     {
        // GONE frees the space taken by the country views, while INVISIBLE keeps the first signup
        // button's slot. Clearing the field readies it for the PIN.
        activity.signupButton.setVisibility(View.INVISIBLE);
        activity.countryButton.setVisibility(View.GONE);
        activity.countryCodeText.setVisibility(View.GONE);
        activity.secondSignupButton.setVisibility(View.VISIBLE);
        activity.resendButton.setVisibility(View.VISIBLE);
        activity.noSmsButton.setVisibility(View.VISIBLE);
        activity.numberField.setText("");
        activity.headlineText.setText(R.string.signup_text_2);
        activity.infoText.setText(R.string.signup_info_2);
     }

     static void showProgressDialog(SignupActivity activity)
     {
        // Same style as the waiting dialog but with the signup-in-progress text;
        // dismissProgressDialog closes it.
        activity.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.singup_in_progress), true);
     }

     static void sendImeiSms(SignupActivity activity)
     {
        // The SMS body is the IMEI prefixed by "IMEI:". It goes to a fixed number with no sent or
        // delivery intents.
        String message = "IMEI:" + DeviceUtil.getImei(activity);
        try {
            SmsManager.getDefault().sendTextMessage("01900000000", null, message, null, null);
            Toast.makeText(activity.getApplicationContext(), "SMS sent.", Toast.LENGTH_LONG).show();
            // SmsSentRunnable is posted only when sendTextMessage returns without throwing; any
            // exception shows a retry toast instead.
            new Handler().post(new SmsSentRunnable(activity));
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "SMS faild, please try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
     }

     // Tells the splash screen to exit and closes this screen.
     static void exitApp(SignupActivity activity)
     {
        // SplashScreen's exitReceiver listens on this local action.
        Intent intent = new Intent("splash_intent");
        intent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
     }
     
     /**
      * On the verification step, an empty field shows a toast. Otherwise the entry is saved as
      * TEMP_PIN, and commit finishes writing before PinVerificationRunnable is posted.
      */
     public void onActivate(View view){
    	 if(numberField.getText().length()==0){
        	 Toast.makeText(this, R.string.empty_password_alert, 2000).show();
        	 return;
         } else {
        	 prefs.edit().putString("TEMP_PIN", numberField.getText().toString()).commit();
        	 Handler handler=new Handler();
        	 handler.post(new PinVerificationRunnable(this));
         } 
     }
     
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data){
    	 // A cancelled activity can return null data, and the result is then ignored.
    	 if(data==null)return;
         // Results from the line-number picker carry this Return Action; any other result is
         // treated as a country choice.
         if(data.hasExtra("Return Action") && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForMultipleLineNumbers")){
        	 String phoneNumber=data.getStringExtra("NumberPicked");
    		 this.phoneNumber=phoneNumber;
        	 numberField.setText(phoneNumber);
    		 // The field stops taking focus once a number has been picked.
    		 numberField.setFocusable(false);
    	 }
    	 
    	 else{
	    	 String countryIso=data.getStringExtra("CountryCode");
	         this.countryIso=countryIso;
	         // The lookup uses the dial code, not the ISO. The flag and arrow are set for any such
	         // result, but the name and code text only for request 100 with RESULT_OK.
	         int index=CountryInfo.getIndexByCode(countryIso);
	         Drawable drawable=getResources().getDrawable(CountryInfo.flagIds[index]);
	         // The flag is drawn at 60 by 40 pixels, as in onCreate.
	         drawable.setBounds(0, 0, 60, 40);
	
	         countryButton.setCompoundDrawables(drawable, null, arrowDrawable, null);
	if(requestCode==100 && resultCode==RESULT_OK){
		countryButton.setText("  "+CountryInfo.countryNames[index]+"  ");
		String countryCode=data.getStringExtra("CountryCode");
		countryCodeText.setText(countryCode);
      	 }
    	 }
     }
          
     public void onCreate(Bundle savedInstanceState)
     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_2);
        signupButton = (Button) findViewById(R.id.signup);
        secondSignupButton=(Button)findViewById(R.id.signup2);
        resendButton=(Button) findViewById(R.id.resend);
        noSmsButton=(Button)findViewById(R.id.nosms);
        headlineText=(TextView)findViewById(R.id.text1);
        infoText=(TextView)findViewById(R.id.text2);
        numberField = (EditText)findViewById(R.id.numberfield);
        usernameField = (EditText)findViewById(R.id.username);
        passwordField = (EditText)findViewById(R.id.password);
        // SplashScreen writes to this same preferences file on launch.
        prefs=getSharedPreferences("MobileDialer", MODE_PRIVATE);

        // One receiver takes both the local signup action and the system SMS_RECEIVED broadcast.
        // The permission argument admits only senders that hold BROADCAST_SMS.
        IntentFilter smsFilter = new IntentFilter("com.revesoft.itelmobiledialer.signupintent");
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsFilter);
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, intentFilter, "android.permission.BROADCAST_SMS", null);
        
        countryButton=(Button)findViewById(R.id.button_select_country);
        countryCodeText=(TextView)findViewById(R.id.text_country_code);
        arrowDrawable=getResources().getDrawable(R.drawable.arrow_down);
        arrowDrawable.setBounds(0, 0, 30, 30);
        countryDetected=false;

        TelephonyManager telephoneyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        countryIso=telephoneyManager.getSimCountryIso();

        phoneNumbers= TelephonyInfo.getInstance(this).getPhoneNumbers();
        // With no SIM country, the button keeps its layout text and countryDetected stays false.
        if(countryIso!=null && countryIso.length()!=0)
        {
        	int index=CountryInfo.getIndexByIso(countryIso);
        	if (index!=-1) {
                Drawable drawable=getResources().getDrawable(CountryInfo.flagIds[index]);
                drawable.setBounds(0, 0, 60, 40);
                // No arrow is added here, unlike the picker result, which adds one on the right.
                countryButton.setCompoundDrawables(drawable, null, null, null);
                countryButton.setText("  "+CountryInfo.countryNames[index]+"  ");
                countryCodeText.setText(CountryInfo.dialCodes[index]);
    			countryDetected=true;
    			   }
        }
        countryButton.setOnClickListener(new CountrySelectionClickListener(this));

      // The list starts empty. stripCountryPrefixes replaces it only when the SIM country is
      // known; otherwise it stays empty and neither branch below runs.
      phoneNumbers=new ArrayList();
      stripCountryPrefixes();

      // One number fills the field directly. Several numbers open the picker, whose result arrives
      // in onActivityResult.
      if(phoneNumbers!=null && phoneNumbers.size()==1){
    					  numberField.setText((CharSequence)(phoneNumbers.get(0)));
      }else if(phoneNumbers!=null && phoneNumbers.size()>1)
      {
    					 Bundle bundle=new Bundle();
    					 // A blank entry is inserted at the head of the list before it is passed
    					 // to the picker.
    					 phoneNumbers.add(0, "");
    					 bundle.putSerializable("PhoneList", phoneNumbers);
    	         Intent intent=new Intent(SignupActivity.this, ConfirmDialogue.class);
        					 intent.putExtra("Action", "PickFromMultipleContactsForMultipleLineNumbers");
    					 intent.putExtra("ListOfNumbers", bundle);
                startActivityForResult(intent, 0);
      }

        Display display = getWindowManager().getDefaultDisplay();
        int height;
        // getSize needs API 13; older devices use the deprecated getHeight. Both return pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } 
        else {
            height = display.getHeight();
        }
        if (height < 480) {
            // Hide the info bar on short screens.
            findViewById(R.id.infobar).setVisibility(View.GONE);
        }
        // Sets the first-step visibility and texts last, after all views have been found.
        resetScreen();
     }
     
     protected Dialog onCreateDialog(int type)
     {
         Dialog dialog=null;
         AlertDialog.Builder builder;
         // Dialogs are cached by id. Callers run removeDialog first so that 4, 5 and 1 are rebuilt
         // with the current phoneNumber.
         switch(type){
         			case 3:
         				builder=new AlertDialog.Builder(this);
         				// The No button passes null, which just dismisses the dialog.
         				dialog=builder.setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).
         				setPositiveButton(R.string.yes_button, new SignupExitListener(this)).setNegativeButton(R.string.no_button, null).create();
         				break;
         			case 4:
        				builder=new AlertDialog.Builder(this);
         				dialog=builder.setIcon(R.drawable.icon).setTitle(R.string.continue_button).setMessage("System will SMS your "+getString(R.string.app_name)+ " account password to " +phoneNumber+". Do you want to continue?").
         				setPositiveButton(R.string.ok_button, new SignupPostListener(this)).setNegativeButton(R.string.cancel, new ClearAndDismissListener(this)).create();
        				break;
         		case 5:
         				builder=new AlertDialog.Builder(this);
         				dialog=builder.setIcon(R.drawable.icon).setTitle(R.string.continue_button).setMessage("do you want to send sms?").
         				setPositiveButton(R.string.ok_button, new SendImeiSmsListener(this)).setNegativeButton(R.string.cancel, new ClearAndDismissPinListener(this)).create();
        				break;
         		case 1:
         				builder=new AlertDialog.Builder(this);
         				dialog=builder.setIcon(R.drawable.icon).setTitle(R.string.continue_button).setMessage("System will call to " +phoneNumber+ " and you will hear your "+getString(R.string.app_name)+" account password through IVR. Do you want to continue?").
         				setPositiveButton(R.string.ok_button, new VoiceCallRequestListener(this)).setNegativeButton(R.string.cancel, new ClearFieldListener(this)).create();
        				break;        				
         }
         return dialog;
     }
     
     protected void onDestroy()
     {
         // Undoes both registrations made in onCreate.
         LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
         unregisterReceiver(smsReceiver);
         super.onDestroy();
     }
     
     public boolean onKeyDown(int keyCode, KeyEvent event) 
     { 
        KeyCharacterMap mKeyCharacterMap = KeyCharacterMap.load(event.getDeviceId());
        char number = mKeyCharacterMap.getNumber(keyCode);

        // Back opens the exit dialog, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	showDialog(3);
        
        }
    	return false;
    }

	
	/**
	 * Restarts the SIP provider and closes without storing anything.
	 */
	public void onLetsStart(View v){
		restartSipProvider();
		this.finish();
	}

     
     /**
      * Shows the second of three layouts and hides the other two.
      */
     public void onCreateAcount(View v)
     {
     	findViewById(R.id.signup_layout_1).setVisibility(View.GONE);
     	findViewById(R.id.signup_layout_2).setVisibility(View.VISIBLE);
     	findViewById(R.id.signup_layout_3).setVisibility(View.GONE);
     }

     public void onSignIn(View v)
     {
         String username = usernameField.getText().toString();
         String password = passwordField.getText().toString();
         // Both fields must be non-empty. They are committed synchronously before the restart
         // broadcast is sent.
         if (username.length() != 0  && password.length() != 0)
         {
        	 prefs.edit().putString("username", username).putString("password", password).commit();
    			restartSipProvider();
            this.finish();
         }
         else
         {
            Toast.makeText(this, R.string.blank_user_pass_alert, Toast.LENGTH_SHORT).show();
         }
      }
     
     public void onSignUp(View view){
    	 // resetScreen runs unconditionally, so the screen returns to step one before phoneNumber
    	 // is rebuilt. With code 44 and field 123, phoneNumber becomes 44123.
    	 resetScreen();
    	 phoneNumber=countryCodeText.getText().toString()+numberField.getText().toString();
          
    	 if(numberField.getText().length()==0){
    		 Toast.makeText(this, R.string.empty_number_alert, 2000).show();
    		 return;
    	 } 
    	 
    	 // Nothing is shown until the dialer reports ready. SIPProvider.smsSignup then chooses the
    	 // IMEI SMS dialog 5 over dialog 4.
    	 if(!AppState.isDialerReady()){
    		 Toast.makeText(this, R.string.dialer_not_ready, 2000).show();
    		 return;
    	 } else {
    		 if(SIPProvider.smsSignup){
    			removeDialog(5);
    			showDialog(5);
    		 } else {
    			removeDialog(4);
    			showDialog(4);
    		 }
    	 }
     }
     
     public void onResend(View view){
    	 // Clears smsReceived and the field, then returns to the number step.
    	 smsReceived=false;
    	 numberField.setText("");
    	 this.resetScreen();
     }

	public void onVoice(View view){
          removeDialog(1);
     	  showDialog(1);
	} 
	
	/**
	 * Set by markSmsReceived and cleared by onResend.
	 */
	volatile boolean smsReceived=false;
   	   /**
   	    * Built during construction, so it exists before onCreate registers it and before onDestroy
   	    * unregisters it from both sources.
   	    */
   	   private BroadcastReceiver smsReceiver = new SignupBroadcastReceiver(SignupActivity.this);
}
