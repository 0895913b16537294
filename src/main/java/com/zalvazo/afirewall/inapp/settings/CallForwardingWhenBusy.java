/*
 * Sets up, checks or cancels call forwarding when busy by dialing carrier MMI codes through
 * ACTION_CALL. onCreate turns the operator string into a carrier key, then splits that carrier's
 * semicolon entry into fields that fill the code and number boxes. A spinner switches between five
 * modes: leaving a mode saves the edited code and number to ParameterHelper, and entering one
 * loads them back. OK saves the fields, dials code plus number (or the code alone) and finishes.
 * Static helpers serve settings screens, and the listener registered in onCreate is removed in
 * onDestroy.
 */
package com.zalvazo.afirewall.inapp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatActivity;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;
import com.zalvazo.afirewall.inapp.utils.quickaction.ActionItem;
import com.zalvazo.afirewall.inapp.utils.quickaction.QuickAction;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Spinner, code box and enable button are static so the static mHandler can anchor its popup to
 * the spinner; each onCreate overwrites them with the newest instance's views.
 */
public class CallForwardingWhenBusy extends AFirewallBaseAppCompatActivity {
	/**
	 * Keys under which ParameterHelper keeps the user's edits. All three activate modes share
	 * ACTIVATE_CODE, but each has its own number key.
	 */
	private static final String ACTIVATE_CODE = "activate_code";
	private static final String DEACTIVATE_CODE = "deactivate_code";
	private static final String CHECK_STATUS_CODE = "check_status_code";
	private static final String BLANK_NUMBER = "blank_number";
	private static final String VOICE_MAIL_NUMBER = "voice_mail_number";
	private static final String MY_SPECIFIED_NUMBER = "my_specified_number";
	
	private EditText mForwardedNumber;
	private TextView mLinkText;
	private TextView mPlusText;
	private TextView mPoundText;
	private static Button mEnableButton;
	private Button mCancelButton;
	private Button mShareButton;
	private Button mTipsButton;
	private Button mSystemWayButton;
	static Spinner mForwardNumberTypeSpinner;
	private static EditText mMmiCode; 
	// Carrier entries: activate code;deactivate code;check status code;default number;info link
	private static HashMap<String, String> mCallForwardingMap = new HashMap<String, String>();
	/**
	 * Keys are compared by exact string equality with getNetworkOperator(), so only a
	 * six-character operator string in the same form can match. Values are the keys of
	 * mCallForwardingMap.
	 */
	private static HashMap<String, String> mMccMncToCarrierNameMap = new HashMap<String, String>();
	/**
	 * Fields of the current carrier entry: 0 activate, 1 deactivate, 2 check status, 3 default
	 * number, 4 link. Its length varies, because split drops trailing empty fields.
	 */
	private String[] carrierString;
	/**
	 * Built in the static initializer with no Looper argument, so it runs on the Looper of
	 * whichever thread first initializes this class.
	 */
	static Handler mHandler;
	/**
	 * Position the spinner showed before the current selection. It starts at 0, so the first
	 * callback for position 0 skips the save step and only loads values.
	 */
	int mLastPos = 0;
	private CallForwardingPhoneStateListener mPhoneListener;
	
	static {
		// Verizon
		mMccMncToCarrierNameMap.put("310010", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("310012", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("310013", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("310590", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("310910", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("310110", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311270", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311271", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311272", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311273", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311274", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311275", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311276", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311277", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311278", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311279", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311280", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311281", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311282", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311283", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311284", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311285", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311286", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311287", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311288", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311289", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311390", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311480", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311481", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311482", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311483", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311484", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311485", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311486", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311487", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311488", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311489", "Verizon Wireless");
		mMccMncToCarrierNameMap.put("311390", "Verizon Wireless");
		mCallForwardingMap.put("Verizon Wireless", "*71;*73;;6200000000;http://support.verizonwireless.com/clc/features/calling_features/no_answer_transfer.html");

		// T-Mobile USA
		mMccMncToCarrierNameMap.put("310160", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310200", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310210", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310220", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310230", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310240", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310250", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310260", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310270", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310310", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310490", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310660", "T-Mobile USA");
		mMccMncToCarrierNameMap.put("310800", "T-Mobile USA");
		mCallForwardingMap.put("T-Mobile USA", "**67*;##67#;*#67#;6200000000;http://support.t-mobile.com/docs/DOC-4319");
		
		// Sprint
		mMccMncToCarrierNameMap.put("310120", "Sprint");
		mMccMncToCarrierNameMap.put("310490", "Sprint");
		mMccMncToCarrierNameMap.put("310870", "Sprint");
		mMccMncToCarrierNameMap.put("310880", "Sprint");
		mCallForwardingMap.put("Sprint", "*74;*740;;6200000000;" + "http://support.sprint.com/support/article/Use_Call_Forwarding_on_your_Sprint_phone/case-wh164052-20100805-133947");
		
		// Cricket Wireless
		mMccMncToCarrierNameMap.put("310016", "Cricket Communications");
		mCallForwardingMap.put("Cricket Communications", "*73;*730;;6200000000;http://www.mycricket.com/support/topic/Call-ForwardingWaiting");
		
		// US Cellular
		mMccMncToCarrierNameMap.put("310066", "uscellular");
		mCallForwardingMap.put("uscellular", "*90;*900;;6200000000;http://www.uscellular.com/features/calling.html#forwarding");
		
		// AT&T
		mMccMncToCarrierNameMap.put("310070", "att");
		mMccMncToCarrierNameMap.put("310090", "att");
		mMccMncToCarrierNameMap.put("310311", "att");
		mMccMncToCarrierNameMap.put("310380", "att");
		mMccMncToCarrierNameMap.put("310410", "att");
		mMccMncToCarrierNameMap.put("310560", "att");
		mMccMncToCarrierNameMap.put("310680", "att");
		mMccMncToCarrierNameMap.put("310880", "att");
		mMccMncToCarrierNameMap.put("310990", "att");
		mMccMncToCarrierNameMap.put("311070", "att");
		// split drops the trailing empty strings, so this entry yields four fields and no link;
		// the length check in onCreate guards the read of index 4.
		mCallForwardingMap.put("att", "**21*;#21#;;6200000000;;");

		// China Mobile GSM Network ID 460 Mobile Network Code(MNC) 00 and 02
		mMccMncToCarrierNameMap.put("460000", "China Mobile");
		mMccMncToCarrierNameMap.put("460002", "China Mobile");
		mCallForwardingMap.put("China Mobile", "**67*;##67#;*#67#;00000000000;http://gd.10086.cn/products/options/detail/SVC_CALLFORWARD.shtml");
		
		// China Telecom CDMA / UTMS Network ID 460 Mobile Network Code(MNC) 03
		mMccMncToCarrierNameMap.put("460003", "China Telcom");
		mCallForwardingMap.put("China Telcom", "*90;*900;;00000000000;http://www.ct10000.com/esurfing/05/01/t20080925_46681.html");
		
		// China Unicom GSM / UTMS Network ID 460 Mobile Network Code(MNC) 01
		mMccMncToCarrierNameMap.put("460001", "China Unicom");
		mCallForwardingMap.put("China Unicom", "**67*;##67#;*#67#;00000000000;http://biz.10010.com/forwardBusiness/GetForwardList.action");
		
		// China Satellite Global Star Network ID 460 Mobile Network Code(MNC) 04
		mMccMncToCarrierNameMap.put("460004", "China Satellite Global Star Network");

		
		// Taiwan
		// TCC台湾大哥大 Network ID 466 Mobile Network Code(MNC) 97, 93 and 99
		mMccMncToCarrierNameMap.put("466097", "TCC台湾大哥大");
		mMccMncToCarrierNameMap.put("466093", "TCC台湾大哥大");
		mMccMncToCarrierNameMap.put("466099", "TCC台湾大哥大");
		// The empty second field means the deactivate mode loads an empty code unless the user has
		// stored one.
		mCallForwardingMap.put("TCC台湾大哥大", "**67*;;##002#;0900000000;http://vas.taiwanmobile.com/service/Call/TWM01025");
		
		// Far EasTone远传电讯 Network ID 466 Mobile Network Code(MNC) 01,02,03, 06 and 88 
		mMccMncToCarrierNameMap.put("466001", "Far EasTone远传电讯");
		mMccMncToCarrierNameMap.put("466002", "Far EasTone远传电讯");
		mMccMncToCarrierNameMap.put("466003", "Far EasTone远传电讯");
		mMccMncToCarrierNameMap.put("466006", "Far EasTone远传电讯");
		mMccMncToCarrierNameMap.put("466088", "Far EasTone远传电讯");
		mCallForwardingMap.put("Far EasTone远传电讯", "**67*;##67#;#67#;0900000000;http://www.fetnet.net/cs/Satellite/eCare/Transfer");
		
		// Chunghwa中华电讯 Network ID 466 Mobile Network Code(MNC) 92 and 11
		mMccMncToCarrierNameMap.put("466092", "Chunghwa中华电讯");
		mMccMncToCarrierNameMap.put("466011", "Chunghwa中华电讯");
		mCallForwardingMap.put("Chunghwa中华电讯", "**67*;##67#;*#67#;0900000000;http://www.cht.com.tw/personal/mobile-calls-08.html");
		
		// aptg亚太电信 Network ID 466 Mobile Network Code(MNC) 05
		mMccMncToCarrierNameMap.put("466005", "aptg亚太电信");
		mCallForwardingMap.put("aptg亚太电信", "*67#;*670;;0900000000;http://www.aptg.com.tw/My/basic_service_2.htm");
		
		// Shows a one-item "not customized" popup anchored to the spinner. It first records "0#"
		// plus the version name under the tip key, then shows the popup; any exception while
		// showing it is swallowed.
		mHandler = new Handler() {
			@Override  
			public void handleMessage(Message msg) {
				ActionItem nextItem 	= new ActionItem(0, AFirewallApp.mContext.getString(R.string.not_customized), null);
				QuickAction quickAction 	= new QuickAction(AFirewallApp.mContext,0);
				quickAction.addActionItem(nextItem);
				// The spinner is null until some onCreate has run, and no popup is shown without
				// it.
				if(mForwardNumberTypeSpinner != null) {
					try {
						ParameterHelper.setValue("tips_for_forwarding_when_busy", 0+"#"+AFirewallApp.getVersionName());
						quickAction.show(mForwardNumberTypeSpinner);
					}catch(Exception ex) {
						
					}
				}
			}
		};
	}

	/**
	 * Loads the carrier defaults, binds the views and wires the spinner and buttons. The stored
	 * values in ParameterHelper take priority over the carrier fields each time a mode is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhoneListener = new CallForwardingPhoneStateListener();
		// Listens for changes to the forwarding indicator; onDestroy must undo this with
		// LISTEN_NONE.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);
		setContentView(R.layout.call_forward_number);
		TelephonyManager telephoneManager = (TelephonyManager) AFirewallApp.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Despite its name this holds the carrier key, or null for an unknown operator.
		// HashMap.get(null) returns null, so an unknown operator falls through to the blank
		// defaults.
		String myMccMnc = mMccMncToCarrierNameMap.get(telephoneManager.getNetworkOperator());
		if (mCallForwardingMap.get(myMccMnc) != null) {
			carrierString = mCallForwardingMap.get(myMccMnc).split(";");
		} else {
	        // Six blank fields, with a ten-zero default number at index 3, keep every index that
	        // is read later in range.
	        carrierString = new String[6];
	        for (int i=0; i<6; i++) {
	        	carrierString[i] = "";
	        }
	        carrierString[3] = "0000000000";
		}
		for (int i = 0; i < carrierString.length; i++) {
			if (carrierString[i] == null) {
				carrierString[i] = "";
			}
		}
		
		mForwardNumberTypeSpinner = (Spinner) findViewById(R.id.forwarded_number_type);
		mMmiCode = (EditText) findViewById(R.id.mmi_code);
		mMmiCode.setText(carrierString[0]);
		mForwardedNumber = (EditText) findViewById(R.id.forward_number);
		mLinkText = (TextView) findViewById(R.id.link);
		mPlusText = (TextView) findViewById(R.id.plus);
		mPoundText = (TextView) findViewById(R.id.pound);
		mEnableButton = (Button) findViewById(R.id.ok);
		mCancelButton = (Button) findViewById(R.id.cancel);
		mShareButton = (Button) findViewById(R.id.share_the_info);
		mTipsButton = (Button) findViewById(R.id.tips);
		mSystemWayButton = (Button) findViewById(R.id.system_way);
		
		mLinkText.setText("");
		// A four-field entry such as the one ending ";;" has no index 4, so without this guard the
		// read would throw.
		if (carrierString.length>4 && carrierString[4]!=null) {
			mLinkText.setText(carrierString[4]);
		}
		
		// Carrier not customized: show the hint shortly after the layout is up
		if (!"".equals(ParameterHelper.getValue(ACTIVATE_CODE, carrierString[0])) ||
			!"".equals(ParameterHelper.getValue(DEACTIVATE_CODE, carrierString[1])) ||
			!"".equals(ParameterHelper.getValue(CHECK_STATUS_CODE, carrierString[2])) ||
			!"".equals(mLinkText.getText().toString())
		) {} else {
	        // TimerTask runs on the timer's own thread, so it only posts to mHandler, which builds
	        // the popup. It cancels the timer after its single run so the timer thread ends. The
	        // 300 ms delay lets the layout appear first.
	        final Timer timer = new Timer();
	        timer.schedule( new TimerTask(){
	            public void run() {
	            	mHandler.sendEmptyMessage(0); 
	            	timer.cancel();
	            }
	         },300); 
		}
		// Positions 0-2 are activate modes that differ only in where the number comes from, 3 is
		// check status and 4 is deactivate. Example: moving from 0 to 3 saves the activate code
		// and the number under BLANK_NUMBER, then loads the check-status code and hides the number
		// row.
		mForwardNumberTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(mLastPos != position) {
					if(mLastPos == 0) {
						ParameterHelper.setValue(ACTIVATE_CODE, mMmiCode.getText().toString());
						ParameterHelper.setValue(BLANK_NUMBER, mForwardedNumber.getText().toString());
					}else if(mLastPos == 1){
						ParameterHelper.setValue(ACTIVATE_CODE, mMmiCode.getText().toString());
						ParameterHelper.setValue(VOICE_MAIL_NUMBER, mForwardedNumber.getText().toString());
					}else if(mLastPos == 2){
						ParameterHelper.setValue(ACTIVATE_CODE, mMmiCode.getText().toString());
						ParameterHelper.setValue(MY_SPECIFIED_NUMBER, mForwardedNumber.getText().toString());
					}else if(mLastPos == 3){
						ParameterHelper.setValue(CHECK_STATUS_CODE, mMmiCode.getText().toString());
					}else if(mLastPos == 4){
						ParameterHelper.setValue(DEACTIVATE_CODE, mMmiCode.getText().toString());
					}
				}
				switch(position) {
				case 0:
					// Each load passes the carrier field as the fallback argument, so stored user
					// edits are preferred over carrier defaults.
					mMmiCode.setText(ParameterHelper.getValue(ACTIVATE_CODE, carrierString[0]));
					mForwardedNumber.setVisibility(View.VISIBLE);
					mMmiCode.setHint(R.string.activate_code);
					mForwardedNumber.setHint(R.string.phone_number);
					mForwardedNumber.setText(ParameterHelper.getValue(BLANK_NUMBER, carrierString[3]));
					mPlusText.setVisibility(View.VISIBLE);
					mPoundText.setVisibility(View.VISIBLE);
					break;
				case 1:
					mMmiCode.setText(ParameterHelper.getValue(ACTIVATE_CODE, carrierString[0]));
					mMmiCode.setHint(R.string.activate_code);
					mForwardedNumber.setHint(R.string.phone_number);
					mForwardedNumber.setVisibility(View.VISIBLE);
					mPlusText.setVisibility(View.VISIBLE);
					mPoundText.setVisibility(View.VISIBLE);
					// Falls back to the SIM voicemail number from TelephonyManager, not to a
					// carrier field.
					mForwardedNumber.setText(ParameterHelper.getValue(VOICE_MAIL_NUMBER, telephoneManager.getVoiceMailNumber()));
					break;
				case 2:
					mMmiCode.setText(ParameterHelper.getValue(ACTIVATE_CODE, carrierString[0]));
					mForwardedNumber.setText(ParameterHelper.getValue(MY_SPECIFIED_NUMBER, ""));
					mMmiCode.setHint(R.string.activate_code);
					mForwardedNumber.setHint(R.string.phone_number);
					mForwardedNumber.setVisibility(View.VISIBLE);
					mPlusText.setVisibility(View.VISIBLE);
					mPoundText.setVisibility(View.VISIBLE);
					break;
				case 3:
					mMmiCode.setText(ParameterHelper.getValue(CHECK_STATUS_CODE, carrierString[2]));
					mMmiCode.setHint(R.string.check_status_code);
					mForwardedNumber.setVisibility(View.GONE);
					mPlusText.setVisibility(View.GONE);
					mPoundText.setVisibility(View.GONE);
					mPoundText.setVisibility(View.GONE);
					break;
				case 4:
					mMmiCode.setText(ParameterHelper.getValue(DEACTIVATE_CODE, carrierString[1]));
					mMmiCode.setHint(R.string.deactivate_code);
					mForwardedNumber.setVisibility(View.GONE);
					mPlusText.setVisibility(View.GONE);
					mPoundText.setVisibility(View.GONE);
					break;
				}
				mLastPos = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	    mEnableButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// The first switch stores the number for the three activate modes. The second
	        	// stores the code and dials. Example: code "*74" with number "5551234" dials
	        	// "*745551234#" once forwardBusyCallTo appends the '#'.
	        	switch(mForwardNumberTypeSpinner.getSelectedItemPosition()) {
	        	case 0:
	        		ParameterHelper.setValue(BLANK_NUMBER, mForwardedNumber.getText().toString());
	        		break;
	        	case 1:
	        		ParameterHelper.setValue(VOICE_MAIL_NUMBER, mForwardedNumber.getText().toString());
	        		break;
	        	case 2:
	        		ParameterHelper.setValue(MY_SPECIFIED_NUMBER, mForwardedNumber.getText().toString());
	        		break;
	        	}
	        	switch(mForwardNumberTypeSpinner.getSelectedItemPosition()) {
	        	case 0:
	        	case 1:
	        	case 2:
	        		ParameterHelper.setValue(ACTIVATE_CODE, mMmiCode.getText().toString());
	        		forwardBusyCallTo(mMmiCode.getText().toString()+mForwardedNumber.getText().toString());
	        		break;
	        	case 3:
	        		ParameterHelper.setValue(CHECK_STATUS_CODE, mMmiCode.getText().toString());
	        		forwardBusyCallTo(mMmiCode.getText().toString());
	        		break;
	        	case 4:
	        		ParameterHelper.setValue(DEACTIVATE_CODE, mMmiCode.getText().toString());
	        		forwardBusyCallTo(mMmiCode.getText().toString());
	        		break;
	        	}
	            // The activity closes right after handing the dial intent off, whatever the call's
	            // outcome.
	            finish();
	        }
	    });
	    mCancelButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            finish();
	        }
	    });
		
		// Shows the same page as the tips button, differing only in the fourth argument.
		ShowInformation.showWebview(CallForwardingWhenBusy.this, "warning_for_forwarding_blocked_call_to_blank_number.html", "warning_for_forwarding_blocked_call_to_blank_number", true, false);
		mTipsButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	ShowInformation.showWebview(CallForwardingWhenBusy.this, "warning_for_forwarding_blocked_call_to_blank_number.html", "warning_for_forwarding_blocked_call_to_blank_number", false, false);
	        }
		});
		mShareButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Builds a plain-text report of the operator string and the stored codes and opens
	        	// an email with no attachment.
	        	String content = "As call forwarding method is different from different carrier operator, it will be much appreciated if you can share your carrier information " +
	        			"such as carrier website call forwarding link, etc, thank you in advance.";
	        	content += "MccMnc:"+telephoneManager.getNetworkOperator()+"\r\n";
	        	content += "Call forward when busy information Link:\r\n";
	        	content += "Activate code:"+ParameterHelper.getValue(ACTIVATE_CODE, "")+"\r\n";
	        	content += "Deactivate code:"+ParameterHelper.getValue(DEACTIVATE_CODE, "")+"\r\n";
	        	content += "Check status code:"+ParameterHelper.getValue(CHECK_STATUS_CODE, "")+"\r\n";
	        	ShowInformation.email("feedback@mail.example", "Call forward busy info", content, null);
	        }
		});
    	// Starts an activity by an implicit action string. If nothing handles it, startActivity
    	// throws, the exception is swallowed and the toast is skipped.
    	mSystemWayButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				try {
					Intent intentCallForward = new Intent();
		      		intentCallForward.setAction("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL");
		            startActivity(intentCallForward);
		            Toast.makeText(AFirewallApp.mContext, R.string.tips_for_system_way, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {

				}
	        }
		});
	}
	
	/**
	 * Unregisters the phone listener before the superclass teardown. Clearing the field prevents a
	 * second unregister.
	 */
	@Override
	protected void onDestroy() {
		if (mPhoneListener != null) {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			mPhoneListener = null;
		}
		super.onDestroy();
	}

	/**
	 * Inner, non-static class, so each instance keeps a reference to its activity while registered
	 * with TelephonyManager.
	 */
	public class CallForwardingPhoneStateListener extends PhoneStateListener{
		public CallForwardingPhoneStateListener() {
			super();
		}

		public void onCallForwardingIndicatorChanged (boolean cfi) {
		}
	}
	
	/**
	 * Two lookups: operator to carrier key, then key to entry. It is false for an unknown operator
	 * and for a key with no entry, such as "460004".
	 */
	public static boolean isCustomized() {
		TelephonyManager telephoneManager = (TelephonyManager) AFirewallApp.mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return mCallForwardingMap.get(mMccMncToCarrierNameMap.get(telephoneManager.getNetworkOperator()))!=null;
	}
	
	/**
	 * Appends '#' unless the string already ends with one. Uri.fromParts encodes the
	 * scheme-specific part, so '*' and '#' inside the number are kept as dial digits rather than
	 * read as a URI fragment. Example: "*900" becomes "*900#".
	 */
	private void forwardBusyCallTo(String number) {
		if (number != null && !number.endsWith("#")) {
			number += "#";
		}
	    Intent intentCallForward; 
	    intentCallForward = new Intent(Intent.ACTION_CALL);       
	    Uri uri = Uri.fromParts("tel", number, "#");
	    intentCallForward.setData(uri);
	    startActivity(intentCallForward);
	}
	
	/**
	 * An integer value of 3 or less picks the matching entry, so "2" shows entries[2], while "7"
	 * shows the generic description. A non-integer value leaves the summary as it was.
	 */
	public static void setSummary(Context context, ListPreference pref, String value) {
		if (Mathmatics.isInteger(value)) {
			if (Integer.valueOf(value) <= 3) {
				pref.setSummary(pref.getEntries()[Integer.valueOf(value)]);
			} else {
				pref.setSummary(R.string.call_forwarding_desc);
			}
		}
	}
	
	public static String getValueOfForwardWhenBusyForChina() {
		// The default "5" selects the deactivate case of ForwardWhenBusyForChina.
		return PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext).getString("china_forward_when_busy", "5");
	}
	
	public static void ForwardWhenBusyForChina(Context context, String value) {
    	// Only the MNC from the configuration indexes the code tables below. They hold four
    	// entries, so MNC 4 and above return before any index is read.
    	// MNC 00 (China Mobile) is reported as Configuration.MNC_ZERO, since 0 means unknown.
    	int configMnc = AFirewallApp.mContext.getResources().getConfiguration().mnc;
    	int mnc = configMnc == Configuration.MNC_ZERO ? 0 : configMnc;
        if (mnc >= 4) {
        	return;
        }
		// dialNumber stays empty for case 3, for values outside 0-5 and for case 4 on MNC 3, whose
		// status code is empty. The check below then skips dialing. Example: MNC 0 with value 0
		// gives "**67*00000000000#".
		String dialNumber = "";
        if (Mathmatics.isInteger(value)) {
			switch (Integer.valueOf(value)) {
				case 0:
					dialNumber = mChinaActivateCode[mnc] + "00000000000#";
				break;
				case 1:
					dialNumber = mChinaActivateCode[mnc] + "13999999999#";
				break;
				case 2:
					dialNumber = mChinaActivateCode[mnc] + "13900000000#";
				break;
				case 3: {
				    // The dialog dials on its own once OK is pressed with non-empty text; its
				    // local dialNumber shadows the outer one, which stays empty.
				    View textEntryView = LayoutInflater.from(context).inflate(R.layout.edit_layout, null);
				    AlertDialog dialog = new AlertDialog.Builder(context)
				            .setTitle(R.string.china_voicemail).setView(textEntryView)
				            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                	EditText numberView = (EditText) textEntryView.findViewById(R.id.edit_text_id);
				                	if (!TextUtils.isEmpty(numberView.getText().toString())) {
				                		String dialNumber = mChinaActivateCode[mnc]+numberView.getText().toString()+"#";
					    	            Intent intentCallForward = new Intent(Intent.ACTION_CALL);       
					    	            Uri uri = Uri.fromParts("tel", dialNumber, "#");
					    	            intentCallForward.setData(uri);
					    	            context.startActivity(intentCallForward);
				                	}
				                }
				            })
				            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                }
				            })
				            .create();
				    dialog.show();
				}
				break;
				case 4: {
					// Status and deactivate codes are dialed exactly as stored in the tables; no
					// '#' is added here, unlike forwardBusyCallTo.
					dialNumber = mChinaStatusCode[mnc];
				}
				break;
				case 5: {
					dialNumber = mChinaDeactivateCode[mnc];
				}
				break;
			}
			if (!TextUtils.isEmpty(dialNumber)) {
	            Intent intentCallForward = new Intent(Intent.ACTION_CALL);       
	            Uri uri = Uri.fromParts("tel", dialNumber, "#");
	            intentCallForward.setData(uri);
	            context.startActivity(intentCallForward);
			}
        }
	}
	
	// Codes indexed by the China MNC (00-03)
	private static final String[] mChinaActivateCode = {"**67*", "**67*", "**67*", "*90"};
	private static final String[] mChinaDeactivateCode = {"##67#", "##67#", "##67#", "*900"};
	/**
	 * Index 3 is empty, so a status request on MNC 3 dials nothing.
	 */
	private static final String[] mChinaStatusCode = {"*#67#", "*#67#", "*#67#", ""};
}
