/*
 * Lets the user enter a controller serial number and IP address to select, and can offer to
 * restore backed-up privileges. onCreate sets up the custom title bar, wires Back and OK to the
 * shared click listener and clears the stored selection. saveSearchSelection checks the entered
 * values, writes them to the same preferences and closes the screen. showRestoreDialog picks one
 * of three dialogs from the stored controller version and the backup entry for controllerIndex.
 */
package com.obvario.acsandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.click.ActivityClickListener;

import app.settings.SettingsStore;

import app.controller.SearchResultHandler;
import app.controller.SearchDialogListener;

public class SearchOtherActivity extends Activity {

	/**
	 * Embedded in the backup key that showRestoreDialog reads.
	 */
	public int controllerIndex = 0;
	public int pollState = 1;
	public String pendingValue = "";
	
	public int searchPort = 901;
	

	public final SearchResultHandler searchHelper = new SearchResultHandler(this);
	
	public final ActivityClickListener clickListener = new ActivityClickListener(2, this);
	
	public Thread searchThread;
	
	public final String buildSettingLine(String parameterName) {
		String str = "";
		String strValue = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), parameterName);
		if (strValue.length()>0) {
			// String.replace removes every "WgSetting" in the name, not only a leading one.
			str =  parameterName.replace("WgSetting", "") + " = " +  strValue + "\r\n";
		} else {
			str =  parameterName.replace("WgSetting", "") + " = " + "\r\n";
		}
		
		return str;
	}

	public final void showRestoreDialog() {
		
		// No stored version, as before any search, counts as 0. Versions below 54 show only the
		// requirement message.
		String strControllerVersion = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSearchedVersion");
		// A stored version must be numeric, or Long.valueOf throws.
		Long lControllerVersion = strControllerVersion.length() > 0 ? Long.valueOf(strControllerVersion) : 0L;
		if (lControllerVersion < 54) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.strInformation));  
			dialog.setPositiveButton(getResources().getString(R.string.strCancel), null);	
			dialog.setIcon(android.R.drawable.ic_dialog_info);
			dialog.setMessage("控制器驱动要求是(V6.54)或以上.");
			dialog.show();
		} else {
		
			// The backup key embeds the controller ID. For example, controllerIndex 2 reads
			// "WG2WgSettingPrivilegesBackupInfo".
			String strInitName = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WG" + String.valueOf(controllerIndex) + "WgSettingPrivilegesBackupInfo");
			if (strInitName.length()!=0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getResources().getString(R.string.strInformation));
				// The confirmation goes on the negative button, wired to SearchDialogListener with
				// 1; the positive Cancel button only dismisses the dialog.
				dialog.setNegativeButton(getResources().getString(R.string.strOK), new SearchDialogListener(this, 1));
				dialog.setPositiveButton(getResources().getString(R.string.strCancel), null);	
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				// The stored backup info is shown above a warning that restoring may take three to
				// five minutes.
				dialog.setMessage(strInitName + "\r\n" +"\r\n" + "确定要恢复数据, 可能需要三到五分钟, 请耐心等待...");
				dialog.show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getResources().getString(R.string.strInformation));  
				dialog.setPositiveButton(getResources().getString(R.string.strCancel), null);	
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setMessage("没有备份数据, 不能作恢复...");
				dialog.show();
			}
		}
	}

	/**
	 * With both fields empty, the stored selection is kept and the screen just closes. Otherwise
	 * the SN becomes "0" unless the field holds a nine-digit number between 100000000 and
	 * 500000000: "312345678" is stored, while "12345" leaves "0".
	 */
	public final void saveSearchSelection() {
		String strChooseTargetSerialNumber = ((EditText) findViewById(R.id.EditText01)).getText().toString();
		String strChooseTargetIPAddress = ((EditText) findViewById(R.id.EditText02)).getText().toString();

		if (strChooseTargetSerialNumber.length() == 0 && strChooseTargetIPAddress.length() == 0) {
			//不變更, 沿用原來預設值...
		} else {
			//設定預設序號...
			String strOldSN = "0";
			
			// Written first, so an invalid SN never keeps an earlier selection.
			SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN", strOldSN);
			
			//檢查是否是有效SN...
			if (((EditText) findViewById(R.id.EditText01)).getText().toString().length() == 9) {
				try {

						// A nine-character field that is not a number fails this parse and keeps
						// "0".
						long n = Long.parseLong(strChooseTargetSerialNumber);
						if (n > 100000000L && n < 500000000L)
							SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN", strChooseTargetSerialNumber);
				} catch (NumberFormatException exp) {
				}
			}
			
			//設定預設IP...
			if (strChooseTargetIPAddress.length()>0) {
				SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP", strChooseTargetIPAddress);
			} else {
				strChooseTargetIPAddress = "";
				// An empty IP clears both the selected IP and the temporary IP.
				SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP", strChooseTargetIPAddress);
				SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIPTemp", strChooseTargetIPAddress);
			}
		}
	
		// Closes in every case, including when nothing was entered.
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		
		// The thread policy logs disk and network use on the main thread; the VM policy kills the
		// process when a SQLite object is leaked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()   // or .detectAll() for all detectable problems
        .penaltyLog()
        .build());
   StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        .detectLeakedSqlLiteObjects()
        .penaltyLog()
        .penaltyDeath()
        .build());
		
		
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the custom title below requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_other);
		//title
		setTitle(getResources().getString(R.string.app_name_title));
        //TitleBar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn); 

         //Sets the TextView
         if (getResources().getString(R.string.app_name).indexOf(".") > 0) 
         		((TextView)findViewById(R.id.custTitleName)).setText(getResources().getString(R.string.app_name));
         else
        	 ((TextView)findViewById(R.id.custTitleName)).setText(getResources().getString(R.string.app_name_title));
         
         ((TextView)findViewById(R.id.custTitleName)).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
         
        // Setting is hidden here; only Back and OK are wired to the click listener.
        findViewById(R.id.custTitleSetting).setVisibility(View.INVISIBLE); 
        
        ((TextView)findViewById(R.id.custTitleSetting)).setText(getResources().getString(R.string.Setting));
        
        ((TextView)findViewById(R.id.custTitleReturn)).setText(getResources().getString(R.string.Back));
        
        findViewById(R.id.custTitleReturn).setOnClickListener(clickListener);
        
        findViewById(R.id.btnOtherOK).setOnClickListener(clickListener);
 
	
		SettingsStore.loadSettings(getSharedPreferences("MyPrefsFile", 0));
		//清除選定控制器SN與IP
		SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN", "");
		SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP", "");
	}


	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
}
