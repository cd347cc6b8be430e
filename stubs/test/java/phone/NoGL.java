package phone;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GL driver: draws nothing, hands out increasing ids, and reports every
 * shader compiled and every program linked.
 */
class NoGL implements InvocationHandler {

	private int nextId = 1;

	static Object create() {
		return Proxy.newProxyInstance(NoGL.class.getClassLoader(), new Class<?>[] { GL20.class, GL10.class }, new NoGL());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		boolean makesIds = name.startsWith("glGen") || name.startsWith("glCreate");
		if (args != null && (makesIds || name.startsWith("glGet"))) {
			for (Object arg : args) {
				if (arg instanceof IntBuffer) {
					IntBuffer buffer = (IntBuffer) arg;
					// Only a shader compile or program link status query gets 1 (success); every
					// other glGet query answers 0, where a real driver reports its actual values.
					boolean done = args[1].equals(GL20.GL_COMPILE_STATUS) || args[1].equals(GL20.GL_LINK_STATUS);
					for (int i = buffer.position(); i < buffer.limit(); i++) {
						buffer.put(i, makesIds ? nextId++ : done ? 1 : 0);
					}
				}
			}
		}
		if (type == int.class) {
			return makesIds ? nextId++ : 0;
		}
		if (type == String.class) {
			return "";
		}
		if (type == boolean.class) {
			return false;
		}
		if (type == float.class) {
			return 0f;
		}
		return null;
	}
}
