/*
 * Startup screen. On create it stores a fixed operator code, username and password in the
 * MobileDialer preferences, starts DialerService, shows the splash layout and listens on the local
 * splash_intent action for an exit request. Dialog id 100 asks for a numeric operator code.
 * postStartupTask posts the dialog-showing task, which is assigned only in onCreate.
 */
package com.solvavia.voip.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.revesoft.itelmobiledialer.service.DialerService;
import com.revesoft.itelmobiledialer.util.AppState;

public class SplashScreen extends Activity
{
	 LaunchRootRunnable splashTask=new LaunchRootRunnable(this);
	 SharedPreferences prefs;	    
	 Handler handler=new Handler();
	 /**
	  * Registered only for the local splash_intent action, which SignupActivity sends with an exit
	  * extra.
	  */
	 BroadcastReceiver exitReceiver=new SplashReceiver(SplashScreen.this);
	 private SplashShowDialogRunnable startTask;

     final synchronized void restartSipProvider()
     {
        Intent intent = new Intent("com.solvavia.voip.callsguiintent");
        intent.putExtra("restart_sip_provider", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
     }

	 @Override
	 protected void onUserLeaveHint(){
		super.onUserLeaveHint();
		AppState.onUserLeave();
	}	    
	 /**
	  * startTask is assigned in onCreate, so call this only after onCreate has run.
	  */
	 public final void postStartupTask(){
     handler.post(startTask);
	}
	    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // Overwrites these three keys on every launch, replacing any values saved by sign-in.
        prefs.edit().putString("op_code", "YOUR_OPERATOR_CODE").putString("username", "8801000000000").putString("password", "YOUR_PASSWORD").commit();
	        
	        startService(new Intent(SplashScreen.this, DialerService.class));
	        
	        setContentView(R.layout.splash);
	        // Unregistered in onDestroy through the same local manager.
	        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, new IntentFilter("splash_intent"));
	        startTask=new SplashShowDialogRunnable(this);
	}
	    
	    @Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog=null;
		switch(id){	
		
		case 100:
			AlertDialog.Builder alert=new AlertDialog.Builder(SplashScreen.this);
			EditText operatorCode;
			alert.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
			// The field takes digits only, and OpCodeInputListener receives this same field to
			// read the entered code.
			operatorCode=new EditText(this);
			operatorCode.setInputType(InputType.TYPE_CLASS_NUMBER);
			operatorCode.setHint(R.string.operator_code_hint);
			alert.setPositiveButton(android.R.string.ok, new OpCodeInputListener(this, operatorCode));
			alert.setOnCancelListener(new SplashCancelListener(this));
			dialog=alert.create();
			// The field is attached after create with 10 pixels of spacing on each side.
			dialog.setView(operatorCode, 10, 10, 10, 10);
			break;
		
		// Any other id returns null, so showDialog for it shows nothing and returns false.
		default:
		}
		return dialog;		
	}
	    
	    @Override
	protected void onDestroy()
	{
	   LocalBroadcastManager.getInstance(SplashScreen.this).unregisterReceiver(exitReceiver);
	   super.onDestroy();
	}
}
