// Test class path only: stand-in for the EGL entry point, whose real EGL runs native code that the
// JVM host lacks. Its EGL reports one matching config and does nothing else.
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// Reports one config but fills no config array; other boolean calls succeed
					// and object results are null, where a real EGL returns live handles.
					if (method.getName().equals("eglChooseConfig")) {
						((int[]) args[4])[0] = 1;
					}
					Class<?> type = method.getReturnType();
					return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
