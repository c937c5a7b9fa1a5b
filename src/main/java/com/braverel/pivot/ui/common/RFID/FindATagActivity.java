/*
 * Guides the user toward one RFID tag by signal strength. Inventory replies from a Bluetooth
 * reader arrive in mGenericModelHandler, which keeps only replies whose EPC, with leading zeros
 * removed, equals the text in edit_rfidtag. Each match turns the RSSI into a bar level from 0 to
 * 100 and starts a tone on a background thread through run(). Every reply also schedules a UI
 * timer that fires after 500 ms and makes mHandler reset the bar and show the pull-trigger prompt
 * again. The timers, the audio manager and isPlaySound are shared by the main thread, the timer
 * threads and the sound thread.
 */
package com.braverel.pivot.ui.common.RFID;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.common.RFID.audioUtil.AudioTrackManager;
import com.braverel.pivot.ui.common.RFID.verticalpercentView.VerticalPercentView;
import com.braverel.pivot.ui.common.Utils;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

import java.util.Timer;
import java.util.TimerTask;

public class FindATagActivity extends TSLBluetoothDeviceActivity implements Runnable {	

	/**
	 * Previous and latest bar levels, passed as the first two arguments of verticalView.setData
	 * with a maximum of 100; currentPower is clamped to 0..100.
	 */
	private int oldPower = 0;
	private int currentPower = 0;
	private VerticalPercentView verticalView;
	private TextView pullingText;
	private EditText edit_rfidtag;
	private Timer timerUI;
	private TimerTask taskUI;
	
	private Timer timerAudio;
	private TimerTask taskAudio;

	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Runs when the UI timer fires: the bar is given currentPower and 0, and any
					// RFID dialog held by Utils is closed.
					verticalView.setData(currentPower, 0, 100);
					pullingText.setText(getString(R.string.pull_trigger));
					if(Utils.RFIDDialog != null && Utils.RFIDDialog.isShowing()){
						Utils.RFIDDialog.dismiss();
					}
					
					break;
				
				case 2:
					// Posted by the audio timer task; clearing the flag ends the run() loop on the
					// sound thread.
					isPlaySound = false;
					break;
				default:
					break;
			}
		};
	};

	
	/**
	 * A handler to process responses from the inventory model.
	 */
	private final WeakHandler<FindATagActivity> mGenericModelHandler = new WeakHandler<FindATagActivity>(this)
	{
		@Override
		public void handleMessage(Message msg, FindATagActivity target)
		{
			try {
				// Handle only messages of the correct type
				if (msg.what == 2) {					
					pullingText.setText(getString(R.string.scanning));
					
					String txt = (String) msg.obj;
					// these are Inventory responses
					if(!StrUtil.isEmpty(txt)){
						if (txt.startsWith("EPC:")) {
							// get epc value
							String textEPC = txt.split("\n")[0];
							// Takes the text after the first colon of the first line, so "EPC:
							// 00E2AB" gives "00E2AB"; EPCs longer than 30 characters are ignored.
							String epc = textEPC.split(":")[1].trim();
							if(!StrUtil.isEmpty(epc)&&epc.length()<=30){
								//remove leading 0
								while(epc.startsWith("0")){
									epc = epc.substring(1, epc.length());
								}
								
								if(epc.equals(edit_rfidtag.getText().toString())){
									
									// The reply holds "RSSI: -55  PC: ...". The index points at
									// the space after the colon, and the value up to the next
									// whitespace is read, for example "-55". A malformed reading
									// fails in parseInt and is handled by the catch below.
									int rssiSeat = txt.indexOf("RSSI:")+5;
									String rssi = txt.substring(rssiSeat).trim().split("\\s+")[0];
									// Maps RSSI to a bar level: -55 gives (-55+90)*2 = 70, -40
									// gives 100, and -95 gives -10, which is clamped to 0.
									int power = (Integer.parseInt(rssi)+90)*2;
									Log.e("tagfinder", epc+":"+power);
									oldPower = currentPower;
									currentPower = power;
									if(currentPower>100){
										currentPower = 100;
									}
									if(currentPower<0){
										currentPower = 0;
									}
									verticalView.setData(oldPower, currentPower, 100);
									// Cancelling both timers and the old audio manager before
									// starting new ones leaves one tone and one pending UI reset
									// at a time.
									stopTimer();
									stopAudio();
									audio = new AudioTrackManager();
									// The tone is started with the unclamped value times ten, for
									// example 700 for an RSSI of -55.
									audio.start(power*10);
									thread = new Thread(FindATagActivity.this);
									isPlaySound = true;
									thread.start();	
									startAudio();									
								}				
							}
						}						
					}
					// Every inventory reply, whether it matched or not, schedules the UI reset for
					// 500 ms later.
					startTimer();
				}
			} catch (Exception e) {
				Log.e("tagfinder", "Failed to handle inventory reply", e);
			}
			
		}
	};
	
	/**
	 * These are volatile because run() reads them on its own thread while the main thread sets
	 * them.
	 */
	volatile boolean isPlaySound;
	Thread thread;
	volatile AudioTrackManager audio;
	
	private void initViews(){
		pullingText = (TextView) findViewById(R.id.pullingText);
		edit_rfidtag = (EditText) findViewById(R.id.edit_rfidtag);
		verticalView = (VerticalPercentView) findViewById(R.id.verticalView);
		
		if(!TextUtils.isEmpty(getIntent().getStringExtra("RFIDTag")))
		{
			edit_rfidtag.setText(getIntent().getStringExtra("RFIDTag"));
		}
		verticalView.setData(oldPower, currentPower, 100);
	}
		
	private void startAudio(){
		if(timerAudio == null){
			timerAudio = new Timer();
		}
		
		if(taskAudio == null){
			taskAudio = new TimerTask() {

				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			};
		}
		if(timerAudio != null && taskAudio != null){
			// With a delay of 0, message 2 is queued at once, so the tone loop runs only until the
			// main thread handles that message.
			timerAudio.schedule(taskAudio, 0);
		}
	}
	
	private void startTimer(){
		if(timerUI == null){
			timerUI = new Timer();
		}
		
		if(taskUI == null){
			taskUI = new TimerTask() {

				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);					
				}
			};
		}
		
		if(timerUI != null && taskUI != null){
			timerUI.schedule(taskUI, 500);
		}

	}
	
	/**
	 * Each field is set to null after it is cancelled, because a cancelled Timer cannot schedule
	 * again; the start methods then create new ones.
	 */
	private void stopAudio(){
		if(timerAudio != null){
			timerAudio.cancel();
			timerAudio = null;
		}

		if(taskAudio != null){
			taskAudio.cancel();
			taskAudio = null;
		}
		
		if(audio != null){
			audio.stop();
			audio = null;
		}
	}
	
	private void stopTimer(){
		if(timerUI != null){
			timerUI.cancel();
			timerUI = null;
		}

		if(taskUI != null){
			taskUI.cancel();
			taskUI = null;
		}
	}

	@Override
	protected void initModel() {
		InventoryModel model = new InventoryModel();
		
		model.setCommander(getCommander());
		model.setHandler(mGenericModelHandler);
		
		// Session 0 and no alert are set first. The device is then reset to factory defaults, and
		// updateConfiguration sends the inventory command with TakeNoAction set to YES, which
		// applies the settings without reporting tags.
		if (model.getCommand() != null) {
			model.getCommand().setQuerySession(QuerySession.SESSION_0);
			model.getCommand().setUseAlert(TriState.NO);
			// Make sure the device is in a known state
			model.resetDevice();
			model.updateConfiguration();
		}
		
		setmModel(model);
	}

	@Override
	protected void onCommanderConnected() {
		if (pullingText != null) {
			pullingText.setText(getString(R.string.pull_trigger));
		}
	}

	@Override
	protected void onCommanderDisConnected() {
		if (pullingText != null) {
			pullingText.setText(getString(R.string.RFIDDisconnect));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findtag);
		MyApplication.recordAnalyticsEvent("Find a tag");
		initViews();

		setTitle(R.string.activity_findatag);
		
		setNeedUseAlert(false);		
	}

	@Override
	protected void onDestroy() {
		isPlaySound = false;
		stopTimer();
		stopAudio();
		// Drops queued messages 1 and 2 so the handler does not touch views after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void run() {
		while (isPlaySound) {	
			try {
				// Reads the field once into a local because stopAudio on another thread may set it
				// to null between the check and the call.
				AudioTrackManager current = audio;
				if(current != null){
					current.play();
				}

			} catch (IllegalStateException e) {

				e.printStackTrace();
			}
		}
	}
}
