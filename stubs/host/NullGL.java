// Stands in for the device's OpenGL ES 1.0 context (GL10): draws nothing; glGenTextures hands out ids.
package host;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class NullGL implements InvocationHandler {
    private int lastTexture;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new NullGL());
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "glGenTextures":
                for (int i = 0; i < (int) a[0]; i++) {
                    if (a[1] instanceof int[]) {
                        ((int[]) a[1])[(int) a[2] + i] = ++lastTexture;
                    } else {
                        ((IntBuffer) a[1]).put(++lastTexture);
                    }
                }
                return null;
            case "glGetString":
                // A real context returns its vendor, renderer or version string here.
                return "";
            case "equals":
                return proxy == a[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "NullGL";
            default:
                // Queries return zero or false and fill no output arrays, unlike a real context.
                Class<?> r = m.getReturnType();
                return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        }
    }
}
