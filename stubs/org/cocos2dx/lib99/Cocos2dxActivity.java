// Stand-in for the engine's Cocos2dxActivity (the engine is not rebuilt here): it only creates
// the engine's GL view and shows it.
package org.cocos2dx.lib99;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
