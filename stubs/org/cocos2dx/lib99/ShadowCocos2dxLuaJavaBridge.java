// Stand-in for the engine's Lua side (not rebuilt here), which answers Cocos2dxLuaJavaBridge's
// natives: a Robolectric shadow that keeps a retain count for each Lua function ID.
package org.cocos2dx.lib99;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Cocos2dxLuaJavaBridge.class)
public class ShadowCocos2dxLuaJavaBridge {
	private static final Map<Integer, Integer> retainCounts = new HashMap<>();

	@Implementation
	protected static int callLuaFunctionWithString(int functionID, String string) {
		Log.d("LuaBridge", "call function " + functionID + " with " + string);
		return retainCounts.containsKey(functionID) ? 0 : -1;
	}

	@Implementation
	protected static int callLuaGlobalFunctionWithString(String functionName, String string) {
		Log.d("LuaBridge", "call global " + functionName + " with " + string);
		return 0;
	}

	@Implementation
	protected static int retainLuaFunction(int functionID) {
		return retainCounts.merge(functionID, 1, Integer::sum);
	}

	@Implementation
	protected static int releaseLuaFunction(int functionID) {
		Integer count = retainCounts.computeIfPresent(functionID, (id, n) -> n > 1 ? n - 1 : null);
		return count == null ? 0 : count;
	}
}
