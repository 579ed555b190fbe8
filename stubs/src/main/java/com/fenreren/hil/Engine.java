/*
 * Part of the simulator stand-in: the engine JVM. It runs on the simulator classpath (this jar and
 * the mock modules), listens on loopback only and answers each native call of the device JVM by
 * running the static method of the same name and descriptor in the same-named mock class.
 */
package com.fenreren.hil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ej.sni.NativeException;

/**
 * The engine's main program: one thread per device thread's connection.
 */
public final class Engine {

	private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

	private Engine() {
	}

	/**
	 * Prints the loopback port it listens on, then serves until its standard input closes (the
	 * device JVM is gone).
	 *
	 * @param args
	 *            unused
	 * @throws IOException
	 *             if it cannot listen
	 */
	public static void main(String[] args) throws IOException {
		ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		System.out.println(((InetSocketAddress) server.getLocalAddress()).getPort());
		System.out.flush();
		Thread watch = new Thread(() -> {
			try {
				while (System.in.read() != -1) {
					// Only the end of input matters.
				}
			} catch (IOException e) {
				// Same as the end of input.
			}
			System.exit(0);
		}, "engine-watch");
		watch.setDaemon(true);
		watch.start();
		while (true) {
			SocketChannel connection = server.accept();
			Thread serve = new Thread(() -> serve(connection), "engine-call");
			serve.setDaemon(true);
			serve.start();
		}
	}

	private static void serve(SocketChannel connection) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(Channels.newInputStream(connection)));
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Channels.newOutputStream(connection)))) {
			while (true) {
				String owner = in.readUTF();
				String name = in.readUTF();
				String descriptor = in.readUTF();
				Object[] arguments = new Object[in.readInt()];
				for (int i = 0; i < arguments.length; i++) {
					arguments[i] = Wire.read(in);
				}
				Object result = null;
				Throwable thrown = null;
				try {
					result = find(owner, name, descriptor).invoke(null, arguments);
				} catch (InvocationTargetException e) {
					thrown = e.getCause();
				} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
					thrown = e;
				}
				if (thrown == null) {
					out.writeBoolean(true);
					Wire.write(out, result);
				} else {
					out.writeBoolean(false);
					out.writeUTF(thrown.getClass().getName());
					Wire.write(out, thrown.getMessage());
					out.writeInt(thrown instanceof NativeException ? ((NativeException) thrown).getErrorCode() : 0);
				}
				for (Object argument : arguments) {
					if (argument != null && argument.getClass().isArray()) {
						Wire.write(out, argument);
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// The device thread is gone.
		}
	}

	private static Method find(String owner, String name, String descriptor) throws ReflectiveOperationException {
		String key = owner + '.' + name + descriptor;
		Method method = METHODS.get(key);
		if (method == null) {
			for (Class<?> c = Class.forName(owner); c != null && method == null; c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
							&& MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString().equals(descriptor)) {
						method = m;
						method.setAccessible(true);
						break;
					}
				}
			}
			if (method == null) {
				throw new NoSuchMethodException("No simulator method " + key);
			}
			METHODS.put(key, method);
		}
		return method;
	}
}
