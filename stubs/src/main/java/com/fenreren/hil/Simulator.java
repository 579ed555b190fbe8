/*
 * Part of the simulator stand-in: the Java agent of the device JVM. It installs the platform, rewrites
 * every native method of application classes into a call to the engine JVM, and starts that engine
 * on the simulator classpath given as the agent's argument.
 */
package com.fenreren.hil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.Instrumentation;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Paths;

import ej.sni.NativeException;

/**
 * The agent's entry point and the device side of every native call.
 */
public final class Simulator {

	private static String simulatorClasspath;
	private static int enginePort;

	/** One engine connection per device thread, so a blocking native blocks only its thread. */
	private static final ThreadLocal<Connection> CONNECTIONS = new ThreadLocal<>();

	private Simulator() {
	}

	/**
	 * Installs the platform and the native call rewriting.
	 *
	 * @param args
	 *            the simulator classpath: the mock modules the engine runs
	 * @param instrumentation
	 *            the JVM's instrumentation
	 */
	public static void premain(String args, Instrumentation instrumentation) {
		simulatorClasspath = args == null ? "" : args;
		instrumentation.addTransformer(new NativeRewriter());
		Platform.install();
	}

	/**
	 * Runs a native method in the engine: called by the body that replaces it.
	 *
	 * @param owner
	 *            the internal name of the class declaring the native
	 * @param name
	 *            the method name
	 * @param descriptor
	 *            the method descriptor
	 * @param arguments
	 *            the arguments; arrays among them receive the engine's content back
	 * @return the result, boxed, or null for void
	 * @throws Throwable
	 *             what the simulator method threw
	 */
	public static Object call(String owner, String name, String descriptor, Object[] arguments) throws Throwable {
		Connection connection = CONNECTIONS.get();
		if (connection == null) {
			connection = new Connection(engine());
			CONNECTIONS.set(connection);
		}
		DataOutputStream out = connection.out;
		out.writeUTF(owner.replace('/', '.'));
		out.writeUTF(name);
		out.writeUTF(descriptor);
		out.writeInt(arguments.length);
		for (Object argument : arguments) {
			Wire.write(out, argument);
		}
		out.flush();
		DataInputStream in = connection.in;
		Object result = null;
		Throwable thrown = null;
		if (in.readBoolean()) {
			result = Wire.read(in);
		} else {
			thrown = rebuild(in.readUTF(), (String) Wire.read(in), in.readInt());
		}
		for (Object argument : arguments) {
			if (argument != null && argument.getClass().isArray()) {
				Object back = Wire.read(in);
				System.arraycopy(back, 0, argument, 0, java.lang.reflect.Array.getLength(back));
			}
		}
		if (thrown != null) {
			throw thrown;
		}
		return result;
	}

	private static Throwable rebuild(String className, String message, int errorCode) {
		if (className.equals(NativeException.class.getName())) {
			return new NativeException(errorCode, message, null);
		}
		try {
			Class<?> type = Class.forName(className, false, ClassLoader.getSystemClassLoader());
			try {
				return (Throwable) type.getConstructor(String.class).newInstance(message);
			} catch (NoSuchMethodException e) {
				return (Throwable) type.getConstructor().newInstance();
			}
		} catch (ReflectiveOperationException | ClassCastException e) {
			return new RuntimeException(className + ": " + message);
		}
	}

	/** Starts the engine JVM once and answers its port. */
	private static synchronized int engine() throws IOException {
		if (enginePort == 0) {
			String self;
			try {
				self = Paths.get(Simulator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
			ProcessBuilder builder = new ProcessBuilder(java, "-cp", self + File.pathSeparator + simulatorClasspath, Engine.class.getName());
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process process = builder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String port = reader.readLine();
			if (port == null) {
				throw new IOException("The simulator engine did not start");
			}
			enginePort = Integer.parseInt(port.trim());
			Thread pump = new Thread(() -> {
				try {
					for (String line; (line = reader.readLine()) != null;) {
						System.out.println(line);
					}
				} catch (IOException e) {
					// The engine is gone.
				}
			}, "engine-output");
			pump.setDaemon(true);
			pump.start();
		}
		return enginePort;
	}

	/** A device thread's connection to the engine. */
	private static final class Connection {
		final DataInputStream in;
		final DataOutputStream out;

		Connection(int port) throws IOException {
			SocketChannel channel = SocketChannel.open(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			this.in = new DataInputStream(new BufferedInputStream(Channels.newInputStream(channel)));
			this.out = new DataOutputStream(new BufferedOutputStream(Channels.newOutputStream(channel)));
		}
	}
}
