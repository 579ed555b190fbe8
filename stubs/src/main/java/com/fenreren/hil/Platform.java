/*
 * Part of the simulator stand-in: installs the platform in the device JVM as the VM would, so
 * applications reach the device code through the public Java APIs.
 */
package com.fenreren.hil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.AbstractPlainSocketImpl;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Loads the platform properties, sets the socket implementation factories and inserts the JCA
 * provider.
 */
final class Platform {

	private static final String NET = "com.fenreren.support.net.";
	private static final String SSL = NET + "ssl.";
	private static final String SECURITY = "com.fenreren.support.security.SecurityProvider";

	private Platform() {
	}

	static void install() {
		try {
			Enumeration<URL> resources = ClassLoader.getSystemClassLoader().getResources("platform.properties");
			while (resources.hasMoreElements()) {
				Properties properties = new Properties();
				try (InputStream in = resources.nextElement().openStream()) {
					properties.load(in);
				}
				properties.forEach((key, value) -> System.setProperty((String) key, (String) value));
			}
			Socket.setSocketImplFactory(() -> (SocketImpl) create(NET + "PlainSocketImpl"));
			ServerSocket.setSocketFactory(() -> AbstractPlainSocketImpl.serverSide((SocketImpl) create(NET + "PlainSocketImpl")));
			DatagramSocket.setDatagramSocketImplFactory(Platform::datagramSocketImpl);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Security.insertProviderAt(new PlatformProvider(), 1);
	}

	/** The platform's datagram factory decides; a MulticastSocket under construction asks for multicast. */
	private static DatagramSocketImpl datagramSocketImpl() {
		boolean multicast = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.anyMatch(f -> f.getDeclaringClass() == MulticastSocket.class && f.getMethodName().equals("<init>")));
		try {
			Object factory = Class.forName(System.getProperty(NET + "IDatagramSocketImplFactory")).getConstructor().newInstance();
			Method create = factory.getClass().getMethod("createDatagramSocketImpl", boolean.class);
			return (DatagramSocketImpl) create.invoke(factory, multicast);
		} catch (ReflectiveOperationException | NullPointerException e) {
			throw new IllegalStateException("No datagram socket implementation", e);
		}
	}

	private static Object create(String className) {
		try {
			return Class.forName(className).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}

	/** The platform's JCA provider: SSL contexts, X.509, the key store and the security services. */
	static final class PlatformProvider extends Provider {

		private static final long serialVersionUID = 1L;

		PlatformProvider() {
			super("Platform", "1.0", "Embedded platform security");
			String[][] contexts = { { "SSLv3", "SSLv3Context" }, { "TLSv1", "TLSv10Context" }, { "TLSv1.1", "TLSv11Context" },
					{ "TLSv1.2", "TLSv12Context" }, { "TLS", "TLSContext" } };
			for (String[] context : contexts) {
				putService(new Service(this, "SSLContext", context[0], SSL + context[1], null, null));
			}
			putService(new Service(this, "CertificateFactory", "X.509", SSL + "x509.X509Factory", null, null));
			putService(new Service(this, "KeyStore", KeyStore.getDefaultType(), SSL + "DefaultKeyStore", null, null));
			if (System.getProperty(SECURITY) != null) {
				putService(new SecurityService(this, "SecureRandom", "Native"));
			}
		}

		@Override
		public synchronized Service getService(String type, String algorithm) {
			Service service = super.getService(type, algorithm);
			if (service == null && System.getProperty(SECURITY) != null) {
				switch (type) {
				case "MessageDigest":
				case "Mac":
				case "Cipher":
				case "Signature":
				case "KeyFactory":
				case "KeyPairGenerator":
				case "SecretKeyFactory":
					service = new SecurityService(this, type, algorithm);
					break;
				default:
					break;
				}
			}
			return service;
		}
	}

	/** A security service served by the platform's SecurityProvider. */
	private static final class SecurityService extends Provider.Service {

		private static Object securityProvider;

		SecurityService(Provider provider, String type, String algorithm) {
			super(provider, type, algorithm, System.getProperty(SECURITY), null, null);
		}

		/**
		 * This override ignores constructorParameter, whereas the JDK's Provider.Service refuses a
		 * non-null parameter for types such as MessageDigest.
		 */
		@Override
		public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
			String type = getType();
			Object spi;
			try {
				Object provider = securityProvider();
				if (type.equals("SecureRandom")) {
					spi = provider.getClass().getMethod("getSecureRandomSpi").invoke(provider);
				} else {
					spi = provider.getClass().getMethod("get" + type + "Spi", String.class).invoke(provider, getAlgorithm());
				}
			} catch (java.lang.reflect.InvocationTargetException e) {
				throw new NoSuchAlgorithmException(getAlgorithm(), e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new NoSuchAlgorithmException(getAlgorithm(), e);
			}
			if (spi == null) {
				throw new NoSuchAlgorithmException(type + " " + getAlgorithm() + " not available");
			}
			return spi;
		}

		private static synchronized Object securityProvider() throws ReflectiveOperationException {
			if (securityProvider == null) {
				securityProvider = Class.forName(System.getProperty(SECURITY)).getConstructor().newInstance();
			}
			return securityProvider;
		}
	}
}
