// Test class path only: stand-in for EGL10, whose real constants are made by native code that the
// JVM host lacks. It keeps the methods libGDX calls when it checks for OpenGL ES 2.0.
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
	Object EGL_DEFAULT_DISPLAY = null;
	/**
	 * Null here; in Android's EGL10 these three are objects, and only EGL_DEFAULT_DISPLAY is null.
	 */
	EGLDisplay EGL_NO_DISPLAY = null;
	EGLContext EGL_NO_CONTEXT = null;
	EGLSurface EGL_NO_SURFACE = null;

	boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);

	EGLDisplay eglGetDisplay(Object nativeDisplay);

	boolean eglInitialize(EGLDisplay display, int[] majorMinor);

	boolean eglTerminate(EGLDisplay display);
}
