/*
 * Declares native entry points for calling Lua functions with a string argument, by integer ID or
 * by global name, and for retaining or releasing those IDs.
 */
package org.cocos2dx.lib99;

public class Cocos2dxLuaJavaBridge {

	public static native int callLuaFunctionWithString(final int functionID, final String string);
	public static native int callLuaGlobalFunctionWithString(final String functionName,
			final String string);
	public static native int releaseLuaFunction(final int functionID);

	public static native int retainLuaFunction(final int functionID);
}
