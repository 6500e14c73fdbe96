/*
 * Logs Android device build details at startup and sorts input devices by their source bit flags.
 * Key presses and releases store the sending device's ID in the shared GL surface view's _playid
 * field. They then pass the key code to that view and to the superclass, and a null event maps to
 * ID 1. The static g_GetDve and g_and_sdkversion fields are filled in onCreate. Each handler
 * catches its own exceptions, logs a short message through showMessage and returns a default
 * result.
 */
package org.cocos2dx.lib99;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GetDve extends Cocos2dxActivity{
	/**
	 * Static reference to the running activity, set at the start of onCreate.
	 */
	static GetDve g_GetDve;
	private Handler handler = new Handler();
	int count = 0;
	/**
	 * Numeric API level parsed in onCreate; stays 0 if parsing fails.
	 */
	static int g_and_sdkversion;
	
	public static void showMessage(String msg) {
		
		Log.d("showMessage", msg);
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so the static reference already exists while the superclass
		// setup runs.
		g_GetDve = this;
		super.onCreate(savedInstanceState);
		
		try {
			String phoneInfo = "Product: " + android.os.Build.PRODUCT;

			phoneInfo = phoneInfo + ", CPU_ABI: " + android.os.Build.CPU_ABI;

			phoneInfo = phoneInfo + ", TAGS: " + android.os.Build.TAGS;

			phoneInfo = phoneInfo + ", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;

			phoneInfo = phoneInfo + ", MODEL: " + android.os.Build.MODEL;

			phoneInfo = phoneInfo + ", SDK: " + android.os.Build.VERSION.SDK;

			phoneInfo = phoneInfo + ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;

			phoneInfo = phoneInfo + ", DEVICE: " + android.os.Build.DEVICE;

			phoneInfo = phoneInfo + ", DISPLAY: " + android.os.Build.DISPLAY;

			phoneInfo = phoneInfo + ", BRAND: " + android.os.Build.BRAND;

			phoneInfo = phoneInfo + ", BOARD: " + android.os.Build.BOARD;

			phoneInfo = phoneInfo + ", FINGERPRINT: " + android.os.Build.FINGERPRINT;

			phoneInfo = phoneInfo + ", ID: " + android.os.Build.ID;

			phoneInfo = phoneInfo + ", MANUFACTURER: " + android.os.Build.MANUFACTURER;

			phoneInfo = phoneInfo + ", USER: " + android.os.Build.USER;
			
			Log.d("phoneInfo", phoneInfo );
			
			// VERSION.SDK is a string, so a non-numeric value makes parseInt throw. That skips
			// this assignment, but the info line has already been logged.
			g_and_sdkversion = Integer.parseInt(android.os.Build.VERSION.SDK);
		} catch (Exception e) {
			showMessage("error onCreate");
		}
		
	}
	
	public String getDeviceType(InputDevice device) {
		// Returned only when building the full status string throws.
		String deviceStatus = "isDpad:1";
		try {
			deviceStatus = "isGamepad: " + isGamePad(device) + " | isDpad: " + isDpadDevice(device) + " | isKeyboard: "
					+ isKeyboard(device);
		} catch (Exception e) {
			showMessage("error getDeviceType");
		}
		return deviceStatus;
	}
	
	
	public static boolean isGamePad(InputDevice device) {
		try {
			int source = device.getSources();
			// Each test needs every bit of the mask, not just one of them. A source that reports
			// both gamepad and keyboard flags passes this check and isKeyboard. A null device
			// throws on getSources, which yields false.
			if (((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
					|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
				return true;
			}
		} catch (Exception e) {
			showMessage("error isGamePad");
		}
		return false;
	}
	
	
	
	public static boolean isDpadDevice(InputDevice device) {
		try {
			int source = device.getSources();
			if ((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
				return true;
			}
		} catch (Exception e) {
			showMessage("error isDpadDevice");
		}
		return false;
	}
	
	/**
	 * Returns 2 when the event's device reports gamepad or joystick source bits. It returns 1
	 * otherwise, including for a null event or a null device.
	 */
	public static int getDeviceTypeEx(KeyEvent event){
		
		int deviceType = 1;
		try {
			
			Log.d("getdve", "getDeviceTypeEx");
			if (event == null) {
				Log.d("getdve", " getDeviceTypeEx in_device == null ");
				deviceType = 1;
			} else {
				
				InputDevice device = event.getDevice();
				boolean	bisGamePad = isGamePad(device);
				boolean bisDpadDevice = isDpadDevice(device);
				
				if (bisGamePad) {
					deviceType = 2;
				}
				else {
					deviceType = 1;
				}
			}
		} catch (Exception e) {
			showMessage("error getDeviceTypeEx");
		}
		return deviceType;
	}
	
	public boolean isKeyboard(InputDevice device) {
		try {
			int source = device.getSources();
			if ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
				return true;
			}
		} catch (Exception e) {
			showMessage("error isKeyboard");
		}
		return false;
	}
	
	
	public void printData(String data) {
		Log.d("printData", "printData:" + data);
	} 
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean retb = true;
		try {
			
			// With no event there is no device ID, so player ID 1 is used and only the superclass
			// gets the event.
			if (event == null) {
				Cocos2dxGLSurfaceView.getInstance()._playid = 1;
				Log.d("onKeyDown", "kongle");
				retb = super.onKeyDown(keyCode, event);
			} else {
				Cocos2dxGLSurfaceView.getInstance()._playid = event.getDeviceId();
				// The surface view receives only the key code with a null event; the device ID is
				// handed over through _playid, set on the line before.
				Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, null);
				retb = super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			// On any exception the method returns true, reporting the key as handled.
			showMessage("error onKeyDown");
		}
		
		return retb;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean retb = true;
		try {
			if (event == null) {
				Cocos2dxGLSurfaceView.getInstance()._playid = 1;
				Log.d("onKeyDown", "kongle");
				retb = super.onKeyUp(keyCode, event);
			} else {
				Log.d("onKeyDown", "dev -- onKeyDown");
				Cocos2dxGLSurfaceView.getInstance()._playid = event.getDeviceId();
				// Same order as onKeyDown: _playid is set first so it matches the key code passed
				// on here.
				Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, null);
				retb = super.onKeyUp(keyCode, event);
			}
		} catch (Exception e) {
			showMessage("error onKeyUp");
		}
		return retb;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		
		// Motion events go unchanged to the superclass; true is returned if that call throws.
		boolean retb = true;
		try {
			if (event == null) {
				
				retb = super.onGenericMotionEvent(event);
			} else {
				
				retb = super.onGenericMotionEvent(event);
			
			}
		} catch (Exception e) {
			showMessage("error onGenericMotionEvent");
		}
		return retb;
		
	}
	
	
	
	
}
