/*
 * Launches the GetDve activity under Robolectric before each test and checks what it sets up. It
 * also checks how it passes key events to the engine's GL view and how it classifies input
 * devices. Key events are built with a chosen device ID and, through the Robolectric shadow, a
 * chosen InputDevice. The view's log lines, read back through ShadowLog, show which player number
 * the view held when each key reached it.
 */
package org.cocos2dx.lib99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GetDveTest {
	private GetDve activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GetDve.class).setup().get();
	}

	private static InputDevice device(int sources) {
		return InputDeviceBuilder.newBuilder().setSources(sources).build();
	}

	/**
	 * Builds a button A event, key code 96, whose device ID is deviceId and whose getDevice gives
	 * device.
	 */
	private static KeyEvent key(int action, int deviceId, InputDevice device) {
		KeyEvent event = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, deviceId, 0);
		Shadows.shadowOf(event).setDevice(device);
		return event;
	}

	@Test
	public void launchRegistersTheGameAndShowsTheEngineView() {
		assertSame(activity, GetDve.g_GetDve);
		assertEquals(35, GetDve.g_and_sdkversion);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
	}

	@Test
	public void keysReachTheViewAsTheirDevicesPlayer() {
		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, 7, null));
		assertEquals(7, view._playid);
		// Clearing the player number first proves that onKeyUp sets it again rather than leaving
		// the earlier value.
		view._playid = 0;
		activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, 7, null));
		assertEquals(7, view._playid);
		List<String> viewKeys = ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").stream()
				.map(item -> item.msg).collect(Collectors.toList());
		// The view logs the player it holds when called, so player 7 in both lines means the
		// activity sets _playid before passing each key on.
		assertEquals(List.of("onKeyDown 96 player 7", "onKeyUp 96 player 7"), viewKeys);

		activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, null);
		// A null event leaves the view at player 1.
		assertEquals(1, view._playid);
		assertFalse(activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));
	}

	@Test
	public void deviceKindsComeFromTheDeviceSources() {
		InputDevice gamepad = device(InputDevice.SOURCE_GAMEPAD);
		InputDevice keyboard = device(InputDevice.SOURCE_KEYBOARD);
		assertEquals(2, GetDve.getDeviceTypeEx(key(KeyEvent.ACTION_DOWN, 3, gamepad)));
		assertEquals(1, GetDve.getDeviceTypeEx(key(KeyEvent.ACTION_DOWN, 4, keyboard)));
		// A null event counts as kind 1, the same as a keyboard.
		assertEquals(1, GetDve.getDeviceTypeEx(null));
		assertTrue(GetDve.isGamePad(device(InputDevice.SOURCE_JOYSTICK)));

		assertEquals("isGamepad: true | isDpad: false | isKeyboard: false", activity.getDeviceType(gamepad));
		assertEquals("isGamepad: false | isDpad: true | isKeyboard: false",
				activity.getDeviceType(device(InputDevice.SOURCE_DPAD)));
		assertEquals("isGamepad: false | isDpad: false | isKeyboard: true", activity.getDeviceType(keyboard));
		assertEquals("isGamepad: false | isDpad: false | isKeyboard: false", activity.getDeviceType(null));
	}
}
