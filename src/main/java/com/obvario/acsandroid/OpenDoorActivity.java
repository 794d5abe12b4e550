/*
 * Opens a door on an access controller over UDP, first directly and then through a cloud server.
 * onCreate loads the stored settings and does one of two things. If no controller SN is stored or
 * a rejoin count is pending, it starts the simple settings screen. Otherwise it builds the one-,
 * two- or four-door layout, the door labels, the optional controller tabs and the custom title
 * bar, and onActivityResult rebuilds the same views. openDoor runs each press on a background
 * thread that reads and briefly changes the static SettingsStore values, and hands sounds, labels
 * and the result toast back to the UI thread.
 */
package com.obvario.acsandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.click.ActivityClickListener;

import app.settings.SettingsStore;

import app.controller.TabChangeListener;
import app.controller.UdpDeviceController;

 public class OpenDoorActivity extends Activity {

	
	/**
	 * Set to 1 by the first setupTitleBar call, so the custom title is installed only once.
	 */
	public int titleSetupDone = 0;
	/**
	 * 1 by default; setupTabs sets it to 0 only while it selects the stored tab, then sets it back
	 * to 1.
	 */
	public int tabListening = 1;



	public final ActivityClickListener clickListener = new ActivityClickListener(1, this);
	
	/**
	 * Each player is created on its first play and reused for later presses; onDestroy releases
	 * both.
	 */
	public MediaPlayer pressSound;
	public MediaPlayer successSound;	
	/**
	 * A single toast is reused by showMessage, so a new message replaces the text of the one
	 * already on screen.
	 */
	public Toast toast;
	/** The thread of the last door press. */
	public Thread doorThread;
	
	/**
	 * nDoorIndex is sent to the controller and also selects the name key, so door 3 reads
	 * "wgSettingDoorName3". The controller is tried directly first. The cloud server is tried only
	 * when that gives neither 1 nor -2, and the final result picks the toast.
	 */
	public final void openDoor(final int nDoorIndex) {
		// The press runs on its own thread, one press at a time, so the network calls below never
		// hold up the screen; what it shows is handed back to the screen's thread.
		doorThread = new Thread(() -> { synchronized (OpenDoorActivity.class) {
			int nRet = -1;
			int nLanRet = -1;
			UdpDeviceController dev;
			// Backup of the shared port; it is taken again just before the cloud attempt changes
			// the port.
			int nSocketPortBak = SettingsStore.socketPort;
		
			// Settings are reloaded on every press, so the values below reflect what is stored at
			// the moment of the press.
			SettingsStore.loadSettings(getSharedPreferences("MyPrefsFile", 0));
			runOnUiThread(this::updateDoorLabels);
		
		
			// 檢查控制器升級後是否需要重新加入
			long lWG3RejoinNum = 0;
			// The rejoin value is read only when an SN exists; any value above 0 diverts to the
			// settings screen, just like a missing SN.
			if (SettingsStore.controllerSn.length() != 0 && SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin").length() > 0)
				lWG3RejoinNum = Long.parseLong(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin"));

			// 控制器SN未設定
			if (SettingsStore.controllerSn.length() == 0 || lWG3RejoinNum > 0) {
				// Nothing is sent in this case; the settings screen's result later rebuilds the
				// views through onActivityResult.
				runOnUiThread(this::openSimpleSettings);
			} else {
				// The press thread does not wait for the sound.
				if (SettingsStore.soundEnabled) runOnUiThread(() -> {
					if(pressSound == null) {
						pressSound = MediaPlayer.create(this, R.raw.button_push);
					}	
					pressSound.start();
				}); 
			

				//setting device sn
				dev = new UdpDeviceController(SettingsStore.controllerSn);
				//setting custom id
				dev.cardId = 0L;

			
				// Local attempts use the stored port; the cloud branch later overrides both port
				// and host.
				dev.port = SettingsStore.socketPort;
			
				// A stored custom card ID replaces the card ID of 0.
				if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingCustomCardID").length() > 0)
					dev.cardId = Long.parseLong(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingCustomCardID"));
			
				// 只檢查暫存狀態值是否為數字
				if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp").length() > 0)
					Long.parseLong(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerWEBStatusTemp"));
			
				// dev.host is replaced only when an IP is stored.
				if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP").length() > 0)
						dev.host = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIP");

				// 判斷是否有WIFI與控制器位址是否為內網
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				// WifiInfo.getIpAddress returns 0 when Wi-Fi has no address, which the test below
				// checks.
				int nWifiIpAddress = wifiManager.getConnectionInfo().getIpAddress();
				// A device without mobile radio has no mobile network info.
				NetworkInfo mobileInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Once nWifiIpAddress is 0 the last term, nWifiIpAddress != 2, is true. So this
				// branch is taken whenever Wi-Fi reports address 0, whatever the mobile state.
				// With a Wi-Fi address, the else branch sends straight to the stored host.
				if (nWifiIpAddress == 0 && (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED || nWifiIpAddress != 2)) {
					// 沒有WIFI: 只有設定了非廣播的公網位址才直接開門
					String strControllerAddress = dev.host;
					if (strControllerAddress.length() > 0) {
						int nNotBroadcast = strControllerAddress.equals("255.255.255.255") ? 0 : 1;
						boolean bPrivateAddress = false;
						try {
							// Only hosts with four dot-separated parts are classified; any other
							// form stays non-private.
							String arrStrIp[] = strControllerAddress.split("\\.");
							if (arrStrIp.length == 4) {
								if (Integer.parseInt(arrStrIp[0]) == 10 || Integer.parseInt(arrStrIp[0]) == 172
										&& Integer.parseInt(arrStrIp[1]) >= 16 && Integer.parseInt(arrStrIp[1]) <= 31)
									bPrivateAddress = true;
								else if (Integer.parseInt(arrStrIp[0]) == 192 && Integer.parseInt(arrStrIp[1]) >= 168
										&& Integer.parseInt(arrStrIp[1]) <= 168)
									bPrivateAddress = true;
							}
						} catch (Exception exp) {
							// A non-numeric part leaves bPrivateAddress false, so such a host is
							// treated as public.
							exp.printStackTrace();
						}
						if (!bPrivateAddress && nNotBroadcast > 0) {
							nRet = dev.openDoor(nDoorIndex, SettingsStore.openKey, SettingsStore.secondKey);
							// nLanRet keeps the direct result for the error message after nRet is
							// overwritten by the cloud attempt.
							nLanRet = nRet;
						}
					}
				} else {
					// With Wi-Fi, any stored host is tried, including private and broadcast
					// addresses.
					nRet = dev.openDoor(nDoorIndex, SettingsStore.openKey, SettingsStore.secondKey);
					nLanRet = nRet;
				}
			
				// The cloud requests below run with a time-out of 4000; it is set back to 1000
				// once they finish.
				dev.timeOut = 4000;
			
				//內網開門失敗, 嘗試經由雲端伺服器開門...
				if (nRet != 1 && nRet != -2) {
					
					// A result of -1, meaning nothing was sent, also reaches this point. The
					// shared port is backed up here because the lines below overwrite it.
					nSocketPortBak = SettingsStore.socketPort;
					 
					// 預設雲端伺服器位址與埠
					SettingsStore.socketPort = 61009;
					dev.port = 61009;
			
					dev.host = "203.0.113.10";
					String strCloudServerAddress = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerCloudServer");
			    
					if (strCloudServerAddress.length()>0) {
						try {
							String arrStrSrvIPPool[] = strCloudServerAddress.split(":");
						    if (arrStrSrvIPPool.length >= 2) {
						    	SettingsStore.socketPort =  Integer.parseInt(arrStrSrvIPPool[1], 10);
						    	dev.port = SettingsStore.socketPort;
						    	dev.host = arrStrSrvIPPool[0];
						    }
						} catch (Exception exp) {
							// A non-numeric port leaves the default host and port in place,
							// because the exception is thrown before either is assigned.
							exp.printStackTrace();
						}
					 }

					// 以新開門金鑰檢查
					String strNewOpenKey = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKey");
					// strNewOpenKey serves both the cached attempt and, converted from hex to
					// bytes, the join command.
					String strOldOpenKeyCheckSum = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKeyCrcCloud");

					// The cached cloud check sum is tried first. With none cached, the key exchange
					// below runs.
					if (strOldOpenKeyCheckSum.length() > 0) {
						nRet = dev.openDoor(nDoorIndex,strNewOpenKey, strOldOpenKeyCheckSum);
					}

					// Results -13, 1 and -2 of the cached check sum keep it. Any other result starts the
					// key exchange.
					if (strOldOpenKeyCheckSum.length() > 0 && (nRet == -13 || nRet == 1 || nRet == -2)) {
					
					} else {	
								
						// The cached sum is cleared before the join, so a failed exchange leaves
						// nothing stale. It is stored again only after a door opens with the new
						// sum.
						SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKeyCrcCloud", "");
				
						//傳送開門金鑰 (指令 0xF1)
						nRet = dev.sendCommand(1, (byte) UdpDeviceController.CMD_JOIN, UdpDeviceController.hexToBytes(strNewOpenKey), null, 0);
					
						//若成功則以取得的校驗碼重新開門
						if (nRet == 1) {
							// The check sum is read right after a successful join, before dev
							// sends any other command.
							String strMyCheckSum = dev.getCheckSum();
							nRet = dev.openDoor(nDoorIndex,strNewOpenKey, strMyCheckSum);
							if (nRet==1)
								SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingOpenKeyCrcCloud", strMyCheckSum);
						}
					}
				
					// Restoring the port here keeps the temporary cloud port from outliving this
					// attempt for other readers of SettingsStore.socketPort.
					SettingsStore.socketPort = nSocketPortBak;
				}

				dev.timeOut = 1000;
						
				if (nRet == 1) 
				{
				
					// For door 2 with no stored name, the text starts "2-" and the controller SN
					// is added in brackets. A named door shows only its index and name.
					String strAddString = String.valueOf(nDoorIndex) + "-" + SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName" + String.valueOf(nDoorIndex));
					if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName" + String.valueOf(nDoorIndex)).length()==0)
						showMessage(strAddString + " \t" +  getResources().getString(R.string.OpenDoorOK) + " [" + SettingsStore.controllerSn + "]");

					else
						showMessage(strAddString + " \t" +  getResources().getString(R.string.OpenDoorOK));
				
					if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled").equalsIgnoreCase("1") == false)
						SettingsStore.resetControllers(getSharedPreferences("MyPrefsFile", 0));
			
					if (SettingsStore.soundEnabled) runOnUiThread(() -> { 
						if (successSound == null) {
							successSound = MediaPlayer.create(this, R.raw.open_door_success_short);
						}
						successSound.start();
					}); 
				} else {
					// The direct attempt's error replaces the cloud's when the cloud returns -13
					// and nLanRet is no longer -1.
					showMessage(nRet == -13 && nLanRet != -1
							? UdpDeviceController.getErrorMessage(this, nLanRet) : UdpDeviceController.getErrorMessage(this, nRet));
				}
			}
		} });
		// Each press starts a new thread and replaces doorThread; earlier threads keep running and
		// queue on the class lock.
		doorThread.start();
		
	}

	/**
	 * Callable from the press thread, because the toast work is posted to the UI thread.
	 */
	public final void showMessage(String text) {
	    runOnUiThread(() -> {
	    if (toast == null) 
	    	toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);		     			      		
	    else 
	    	toast.setText(text);
	    toast.show(); 
	    });
		
	}

	/**
	 * The door count is the first digit of a nine-digit SN between 100000000 and 500000000:
	 * 223456789 / 10000000 = 22, then 22 / 10 = 2 doors. Counts 2 and 4 fill empty names with the
	 * door number. Count 1 sets only the name, and any other count leaves the labels untouched.
	 */
	public final void updateDoorLabels() {
		try {
			// An empty or non-numeric SN throws here and is caught below, which also skips
			// setupTabs. A NumberFormatException from the stored tab index in setupTabs lands in
			// the same handler.
			final long lSerialNO = Long.parseLong(SettingsStore.controllerSn);
			if (lSerialNO != 0 && lSerialNO > 100000000L && lSerialNO < 500000000L) 
			{
				final int nDoorNum = ((int) (lSerialNO / 10000000))/10;
				if (nDoorNum == 1 ) {
					((TextView) findViewById(R.id.textView1)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName1"));

				}

				if (nDoorNum == 2 || nDoorNum == 4) {
					((TextView) findViewById(R.id.TextView01)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName1"));
					if (((TextView)findViewById(R.id.TextView01)).getText().length()==0)
						((TextView)findViewById(R.id.TextView01)).setText("1");
					((TextView) findViewById(R.id.TextView02)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName2"));
					if (((TextView)findViewById(R.id.TextView02)).getText().length()==0)
						((TextView)findViewById(R.id.TextView02)).setText("2");
				
					if (nDoorNum == 4) {
						((TextView) findViewById(R.id.TextView03)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName3"));
						((TextView) findViewById(R.id.TextView04)).setText(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "wgSettingDoorName4"));
						if (((TextView)findViewById(R.id.TextView03)).getText().length()==0)
							((TextView)findViewById(R.id.TextView03)).setText("3");
						if (((TextView)findViewById(R.id.TextView04)).getText().length()==0)
							((TextView)findViewById(R.id.TextView04)).setText("4");
					}
				}
			}
			setupTabs();
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Must run before updateDoorLabels, which looks up label views in the layout chosen here.
	 */
	public final void setupDoorButtons() {
		// The single-door layout is set first, so an SN that is empty or out of range still gets
		// one button; 2 or 4 doors replace it.
		setContentView(R.layout.activity_open_door);

		// 預設為單門佈局
		findViewById(R.id.btnOpenDoor1).setOnClickListener(clickListener);

		if (SettingsStore.controllerSn.length() != 0) {
			// A non-empty SN must be numeric at this point, because this parse has no handler.
			final long lSerialNO = Long.parseLong(SettingsStore.controllerSn);
			if (lSerialNO != 0 && lSerialNO > 100000000L && lSerialNO < 500000000L) {

				final int nDoorNum = ((int) (lSerialNO / 10000000))/10;

				//for 2 door
				if (nDoorNum == 2) {
					// Each setContentView replaces the view tree, so listeners are attached again
					// to the new layout's buttons.
					setContentView(R.layout.activity_open_two_door);
					findViewById(R.id.btnOpenDoor1).setOnClickListener(clickListener);
					findViewById(R.id.btnOpenDoor2).setOnClickListener(clickListener);
					
				} else if (nDoorNum == 4) {
					setContentView(R.layout.activity_open_four_door);
					findViewById(R.id.btnOpenDoor1).setOnClickListener(clickListener);
					findViewById(R.id.btnOpenDoor2).setOnClickListener(clickListener);
					findViewById(R.id.btnOpenDoor3).setOnClickListener(clickListener);
					findViewById(R.id.btnOpenDoor4).setOnClickListener(clickListener);
				}
			}
		}

		setupTabs();
	}

	/**
	 * Called from both setupDoorButtons and updateDoorLabels, so it can run twice on the same
	 * layout.
	 */
	public final void setupTabs() {
		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost1);
		if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingMoreControllersEnabled").equalsIgnoreCase("1")) {
			tabHost.setVisibility(View.VISIBLE);
			tabHost.setup();

			// On a fresh layout the widget has no tabs and seven are added. A repeat call on the
			// same layout sees 7 children and adds none, so tabs are not duplicated.
			if (tabHost.getTabWidget().getChildCount() < 6) 
			{
				// 控制器1
				TabHost.TabSpec spec = tabHost.newTabSpec("tab1");
				spec.setContent(R.id.tab1);
				spec.setIndicator("1");
				tabHost.addTab(spec);
				// 控制器2
				spec = tabHost.newTabSpec("tab2");
				spec.setContent(R.id.tab2);
				spec.setIndicator("2");
				tabHost.addTab(spec);
				// 控制器3
				spec = tabHost.newTabSpec("tab3");
				spec.setContent(R.id.tab3);
				spec.setIndicator("3");
				tabHost.addTab(spec);
				// 控制器4
				spec = tabHost.newTabSpec("tab4");
				spec.setContent(R.id.tab4);
				spec.setIndicator("4");
				tabHost.addTab(spec);
				// 控制器5
				spec = tabHost.newTabSpec("tab5");
				spec.setContent(R.id.tab5);
				spec.setIndicator("5");
				tabHost.addTab(spec);
				// 控制器6
				spec = tabHost.newTabSpec("tab6");
				spec.setContent(R.id.tab6);
				spec.setIndicator("6");
				tabHost.addTab(spec);
				// 第七頁 "X"
				spec = tabHost.newTabSpec("tab7");
				spec.setContent(R.id.tab7);
				spec.setIndicator("X");
				tabHost.addTab(spec);
		
				// The listener is attached only together with the tabs, so once per layout.
				tabHost.setOnTabChangedListener(new TabChangeListener(this));
			}
			
			// 讀取上一次選取索引
			String strCurrentTabIndex = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerIndex");
			// The stored index is 1-based: "3" selects tab index 2, and an empty value selects the
			// first tab.
			tabListening = 0;
			if (strCurrentTabIndex.length() > 0) {
				tabHost.setCurrentTab(Integer.parseInt(strCurrentTabIndex) - 1);
			} else {
				tabHost.setCurrentTab(0);
			}

			tabListening = 1;
		} else {
			tabHost.setVisibility(View.GONE);
			SettingsStore.resetControllers(getSharedPreferences("MyPrefsFile", 0));
		}
		
		
	}


	/**
	 * setFeatureInt depends on onCreate having requested FEATURE_CUSTOM_TITLE before any content
	 * view was set. app_name is shown when it contains a dot after its first character; otherwise
	 * app_name_title is shown.
	 */
	public final void setupTitleBar() {
		if (titleSetupDone == 0) {
			titleSetupDone = 1;
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebtn);
 
			// Sets the TextView
			if (getResources().getString(R.string.app_name).indexOf(".") > 0)
				((TextView) findViewById(R.id.custTitleName)).setText(getResources().getString(R.string.app_name));
			else 
				((TextView) findViewById(R.id.custTitleName)).setText(getResources().getString(R.string.app_name_title));
			((TextView) findViewById(R.id.custTitleName)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			((TextView) findViewById(R.id.custTitleSetting)).setText(getResources().getString(R.string.Setting));
			((TextView) findViewById(R.id.custTitleReturn)).setText(getResources().getString(R.string.Back));
			// Back is hidden on this main screen; Setting goes to the shared click listener.
			findViewById(R.id.custTitleReturn).setVisibility(View.INVISIBLE);

			findViewById(R.id.custTitleSetting).setOnClickListener(clickListener);
		}
	}

	/**
	 * Request code 1; onActivityResult ignores the code and the result and rebuilds the views in
	 * any case.
	 */
	public final void openSimpleSettings() {
		// 清除選定控制器SN與IP, 再開啟設定頁
		SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectSN", "");
		SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingControllerSelectIP", "");
	
		startActivityForResult(new Intent(this, SimpleSettingActivity.class), 1);
	}

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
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
        // Must come before any setContentView, which happens later in setupDoorButtons, or the
        // custom title cannot be installed.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        SettingsStore.loadSettings(getSharedPreferences("MyPrefsFile", 0));
		  
		// 尚未記錄WIFI MAC時寫入
		if (SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC").length() == 0) {
			// The MAC is stored only when none is recorded yet and the value is above 0; it is
			// then read back into SettingsStore.wifiMac.
			if (UdpDeviceController.getMacAddress(this) >0) {
				SettingsStore.putValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC", String.valueOf(UdpDeviceController.getMacAddress(this)));
				SettingsStore.wifiMac = SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingWIFIMAC");
			}
 		}

		
		// 檢查控制器升級後是否需要重新加入
		long lWG3RejoinNum = 0;
		if (SettingsStore.controllerSn.length() != 0 && SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin").length() > 0)
			lWG3RejoinNum = Long.parseLong(SettingsStore.getValue(getSharedPreferences("MyPrefsFile", 0), "WgSettingUpgradeNeedRejoin"));
		
		// 控制器SN未設定
		if (SettingsStore.controllerSn.length() == 0 || lWG3RejoinNum > 0) {
				// In this case the door views are not built here; onActivityResult builds them
				// once the settings screen returns.
				openSimpleSettings();
		} else {
				// Setup the UI
				setupDoorButtons();
				updateDoorLabels();
				setupTitleBar();
		}
		
		String strAddV = "";
        try {
	        	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
	        	strAddV = " (V" + pinfo.versionName + ")";
        	} catch (Exception exp) {
	        		exp.printStackTrace();
	    }

        
        // The suffix has the form " (V" + versionName + ")" and stays empty when the package
        // lookup fails.
        setTitle(getResources().getString(R.string.app_name_title) + strAddV);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Rebuilds in the same order as onCreate; setupTitleBar does nothing after its first run.
    	setupDoorButtons();
    	updateDoorLabels();
		setupTitleBar();
    	
    }
    
    @Override
    protected final void onDestroy() {
    	// The players hold native media resources until they are released.
    	if (pressSound != null)
    		pressSound.release();
    	if (successSound != null)
    		successSound.release();
    	pressSound = null;
    	successSound = null;
    	super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_door, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	

   
}
