/*
 * Watches call state on two subscriptions and, for a ringing call, looks up the caller's city with
 * findHomeLocation and shows it both as a repeating toast and as a floating system-alert window.
 * The listeners do the lookup and the window setup inside the callback, then post message codes to
 * CallHandler. Code 1 shows the toast and re-posts itself after 3400 ms, code 2 stops that loop
 * when a ring was active, and code 102 removes the window and resets the static flags. The static
 * wm is non-null only while the popup is attached, which keeps a second ring from adding another
 * window.
 */
package com.android.HomeLocation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.CallManager;
import com.android.internal.telephony.Phone;

public class HomeLocationService extends Service {
	/**
	 * Static call flags: isRing is set when a qualifying ring starts and cleared on offhook or
	 * disconnect, and isfirstOutgoing is reset to true on every disconnect.
	 */
	static boolean isRing = false;
	static boolean isOutgoing = false;
	static boolean isfirstOutgoing = true;
	public static String phoneNumber = "";
	public static String tempCity = "";
	private static View popup;
	MSimTelephonyManager tm;
	Handler mCallHandler;
	private findHomeLocation fhl;
	LayoutInflater inflater;
	private static WindowManager wm = null; // 定义全局WindowManager为空
	WindowManager.LayoutParams lp = null;
	private CallManager mCM;
	Phone phone;
	private Context mContext;
	private Toast toast = null;
	String UNKNOWN = "unknown";
	/**
	 * Two listeners feed the same handler: the one built with no argument watches the default
	 * subscription, and the other watches subscription index 1.
	 */
	MyPhoneCallListener myPhoneCallListener = new MyPhoneCallListener();
	MyPhoneCallListener myPhoneCallListenerSub2 = new MyPhoneCallListener(1);

	@Override
	public void onCreate() {
		mContext = this.getBaseContext();
		tm = MSimTelephonyManager.getDefault();
		mCallHandler = new CallHandler();
		mCM = CallManager.getInstance();
		// Registration here is undone in onDestroy, which sets both listeners to LISTEN_NONE.
		tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		tm.listen(myPhoneCallListenerSub2, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		unregisterForPhoneStates();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void unregisterForPhoneStates() {
		tm.listen(myPhoneCallListener, PhoneStateListener.LISTEN_NONE);
		tm.listen(myPhoneCallListenerSub2, PhoneStateListener.LISTEN_NONE);
	}

	private void handlePhoneDisconnect() {
		tempCity = "";
		isOutgoing = false;
		isRing = false;

		isfirstOutgoing = true;
		if (wm != null) { // 当wm不为空时，执行if里面的语句
			// popup is the view added under wm in the ringing branch; nulling wm afterwards lets
			// the next ring add a fresh window.
			wm.removeViewImmediate(popup);
			wm = null; // 再将wm置为空
			Log.d("HomeLocationService", "window destroy  !");
		}

		Log.d("HomeLocationService", "handlePhoneDisconnect !");
	}

	private void handlePhoneStateChanged() {
		if (phone != null && isOutgoing && !phone.getForegroundCall().getState().isDialing()) {
			Log.d("HomeLocationService", " cacel MESSAGE_CALL_OUTGOING!");

		}
	}

	private void handleOutgoingCall(Message msg) {
		isfirstOutgoing = false;
		Log.d("HomeLocationService", "MESSAGE_CALL_OUTGOING!");
	}

	private void handleCallOffhook() {
		Log.d("HomeLocationService", "MESSAGE_CALL_OFFHOOK!");
		// Acts only after a qualifying ring: cancelling the pending message 1 ends the toast loop
		// that startTimer began.
		if (isRing) {
			if (toast != null) {
				toast.cancel();
			}
			cancelTimer(1);
			isRing = false;
			Log.d("HomeLocationService", "cacel MESSAGE_CALL_RINGING!");

		}
	}

	private void handleRingingCall(Message msg) {
		Log.d("HomeLocationService", "incoming CALL");
		showToast();
		// Schedules another message 1, so while the phone rings the toast is shown again every
		// 3400 ms until handleCallOffhook cancels it.
		startTimer(msg.what);
		Log.d("HomeLocationService", "handle MESSAGE_CALL_RINGING!");
	}

	private void showToast() {
		toast.show();
	}

	class CallHandler extends Handler {
		/**
		 * Handle Call State Changes
		 */
		public void handleMessage(Message msg) {
			phone = mCM.getPhoneInCall();
			switch (msg.what) {

				case 102:
					handlePhoneDisconnect();
					break;
				case 1:
					handleRingingCall(msg);
					break;
				case 2:
					handleCallOffhook();
					break;
				case 3:
					handleOutgoingCall(msg);
					break;
				case 101:
					handlePhoneStateChanged();
					break;

				default:
					break;
			}
		}
	}

	private void cancelTimer(int msg) {
		if (mCallHandler.hasMessages(msg)) {
			mCallHandler.removeMessages(msg);
			Log.d("HomeLocationService", "remove  " + msg);
		}
	}

	/**
	 * Cancelling first keeps at most one pending message per code, so a second ring does not
	 * double the 3400 ms loop.
	 */
	private void startTimer(int msg) {
		cancelTimer(msg);
		Log.d("HomeLocationService", "start timer");
		mCallHandler.sendMessageDelayed(mCallHandler.obtainMessage(msg),
				3400L);

	}

	private class MyPhoneCallListener extends PhoneStateListener {

		public MyPhoneCallListener(int sub) {
			mSubId = sub;
		}

		public MyPhoneCallListener() {
			mSubId = MSimTelephonyManager.getDefault().getDefaultSubscription();
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			Log.d("HomeLocationService", "state changed state = " + state);
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					Log.d("HomeLocationService", "incoming CALL");
					// The lookup runs only when the device language is zh and airplane mode is
					// off; the early returns in this branch also skip the super call at the end.
					if (getResources().getConfiguration().locale.getLanguage()
							.equals("zh")
							&& Settings.System.getInt(
									mContext.getContentResolver(),
									Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
						isRing = true;
						if (isDisplay()) {
							fhl = new findHomeLocation(mContext);
							// Blank numbers stop here, before any lookup, while isRing stays set.
							if (incomingNumber == null
									|| "".equals(incomingNumber.trim())) {
								return;
							}
							String city = fhl.getCityName(incomingNumber);
							// getCityName reports a failed lookup as the text "unknown".
							if (!city.equals(UNKNOWN)) {
								// A SIM must be present in slot 0 or slot 1 for anything to be
								// shown.
								if (tm.hasIccCard(0)
										|| tm.hasIccCard(1)) {
									tempCity = city;
									// The toast is created before message 1 is posted because
									// handleRingingCall shows whatever toast currently holds.
									toast = Toast.makeText(mContext, city, Toast.LENGTH_LONG);
									mCallHandler.sendEmptyMessage(1);
									inflater = (LayoutInflater) mContext
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									if (wm == null) { // 在这里判断，如果悬浮窗已经添加，就不再添加，
										// 否则会出现重复加载悬浮窗的情况
										wm = (WindowManager) mContext
												.getSystemService(Context.WINDOW_SERVICE);
										Log.d("HomeLocationService",
												"drawPopWindow");
										// 以下都是最一般的使用LayoutInflater的View的方法
										popup = inflater.inflate(
												R.layout.popup, null);// 悬浮窗口，也就是电话拨入时候显示号码归属地的悬浮窗

										TextView tmpview = (TextView) popup
												.findViewById(android.R.attr.theme);
										tmpview.setText(city);

										lp = new WindowManager.LayoutParams();
										Log.d("HomeLocationService",
												"set PopWindow params");

										lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 定义窗口类型，这里为系统模式窗口，该模式窗口拨打电话时也可以显示
										lp.format = PixelFormat.RGBA_8888;
										lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 窗口参数设置，不可获取焦点
										lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 窗口参数设置，窗口以外的触摸事件交给后面的窗口
										lp.width = WindowManager.LayoutParams.WRAP_CONTENT;// 窗口参数设置，对其大小和位置进行设置
										lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 窗口参数设置，对其大小和位置进行设置
										// With TOP|LEFT gravity these are offsets from the
										// top-left corner, so the popup sits 350 px to the right
										// and 45 px down.
										lp.x = 350;
										lp.y = 45;// 窗口参数设置
										lp.gravity = Gravity.TOP | Gravity.LEFT;
										wm.addView(popup, lp); // 添加进WindowManager中，根据lp的配置显示,wm是全局的WindowManager
										Log.d("HomeLocationService",
												"end drawPopWindow");

									}
								}
							} else {
								return;
							}
						}

					} else {
						return;
					}
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.d("HomeLocationService", "state offhook");
					mCallHandler.sendEmptyMessage(2);
					break;

				case TelephonyManager.CALL_STATE_IDLE:
				default:
					// Code 2 is queued before 102 so the toast loop is cancelled while isRing is
					// still true; handlePhoneDisconnect then clears isRing, after which code 2
					// would do nothing.
					mCallHandler.sendEmptyMessage(2);
					mCallHandler.sendEmptyMessage(102);
					break;

			}
			super.onCallStateChanged(state, incomingNumber);

		}

	}

	/**
	 * Reads the same key that the HomeLocation screen writes, and a missing setting counts as
	 * enabled.
	 */
	public boolean isDisplay() {
		return Settings.System.getInt(getContentResolver(),
				"display_home_location", 1) == 1;
	}
}
