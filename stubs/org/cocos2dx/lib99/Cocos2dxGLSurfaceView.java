// Stand-in for the engine's Cocos2dxGLSurfaceView (the engine is not rebuilt here): a GL view with
// no renderer that logs the keys the engine would hand to the game.
package org.cocos2dx.lib99;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;
	public int _playid;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Cocos2dxGLSurfaceView", "onKeyDown " + keyCode + " player " + _playid);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("Cocos2dxGLSurfaceView", "onKeyUp " + keyCode + " player " + _playid);
		return true;
	}
}
