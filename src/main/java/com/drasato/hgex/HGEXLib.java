/*
 * Declares the static native entry points the Android side uses to drive the hgex engine: startup
 * properties and language, suspend and back key, GL surface and frame callbacks, and touches by
 * pointer id.
 */
package com.drasato.hgex;

/**
 * JNI bridge to the native engine. Loading this class loads the engine library.
 */
public class HGEXLib {
	static {
		// If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialize, so every later native call fails as well.
		System.loadLibrary("hgex");
	}

	public static native void setProperties(String packageName, String profilePath, String apkPath, String obbPath);
	public static native void setLanguage(String language);
	public static native void onSuspend(boolean suspend);
	public static native boolean onKeyBack();
	public static native void onSurfaceCreated();
	public static native void onSurfaceChanged(int width, int height);
	public static native void onDrawFrame();
	public static native void onTouchBegan(int pointerId, float x, float y);
	public static native void onTouchEnded(int pointerId, float x, float y);
	public static native void onTouchMoved(int pointerId, float x, float y);
}
