package com.fenreren.support.net.ssl;

import com.fenreren.support.net.ssl.x509.X509TrustManagerImpl;
import com.fenreren.support.pool.RecycleWeakRefPool;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Implementation of the SSLContext not tied up to a specific protocol version.
 * These protocol versions are supported: SSLv3, TLS1, TLS11, TLS12.
 */
public abstract class AbstractSSLContext extends SSLContextSpi {
	/** The SSL protocol version.
	 * The ordinal of each value is passed to the native side.
	 */
	public enum ProtocolVersion {
		/** SSLv3 protocol */
		SSLv3,
		/** TLS protocol version 1 */
		TLSv1,
		/** TLS protocol version 1.1 */
		TLSV1_1,
		/** TLS protocol version 1.2 */
		TLSV1_2
	};

	/**
	 * Contexts pool
	 */
	public static RecycleWeakRefPool<AbstractSSLContext> CONTEXTS_POOL = null;

	static {
		// The pool is built here with the close function, so every context the constructor creates
		// can register its weak reference.
		if (CONTEXTS_POOL == null) {
			CONTEXTS_POOL = new RecycleWeakRefPool<AbstractSSLContext>(new SSLContextClose());
		}
	}

	/**
	 * The SSL client context ID
	 */
	private int clientContextID = 0;
	/**
	 * is the context initialized
	 */
	private boolean isInitialized = false;

	/****
	 * Constructor - creates the native context thru SSLContextSupport.
	 * @throws SSLException in case of error
	 */
	public AbstractSSLContext() throws SSLException {
		// Creates the native context. Could throw SSLException in case of error
		this.clientContextID  = SSLContextSupport.createClientContext(getProtocol());
		
		// Adds a weak reference to this
		CONTEXTS_POOL.addReference(new SSLContextWeakReference(this));
	}

	@Override
	protected void engineInit(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random) throws KeyManagementException {
		// Cleared first, so a context whose init throws cannot hand out socket factories until a
		// later init succeeds.
		isInitialized = false;
		
		// default trust manager
		TrustManager tm = null;
		// With no trust managers given, the platform default factory supplies them. Any failure
		// there is swallowed and leaves the array null.
		if(trustManagers == null){
			try {
				TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustFactory.init((KeyStore)null);
				trustManagers = trustFactory.getTrustManagers();
			} catch (Exception e) {
			}
		}
		// Keeps the first X509TrustManagerImpl and skips every other kind of trust manager. i
		// starts at -1 because it is incremented before each bound test.
		Applicable: for(int i = -1 ; trustManagers!=null && (++i)<trustManagers.length; ){
			tm = trustManagers[i];
			if(tm instanceof X509TrustManagerImpl)
				break Applicable;
			else
				tm = null;
		}
		X509TrustManagerImpl x509tm = (X509TrustManagerImpl)tm;
		
		// Loads the trusted certificates into this context's native trust store.
		x509tm.initContextTrustStore(this);
		
		isInitialized = true;
	}

	/**
	 * Each call returns a new factory bound to this context. Until engineInit has completed, this
	 * throws IllegalStateException.
	 */
	@Override
	protected SSLSocketFactory engineGetSocketFactory() {
		checkInit();
		return new SSLSocketFactoryImpl(this);
	}

	/**
	 * @return the SSL protocol handled by this object
	 */
	protected abstract ProtocolVersion getProtocol();

	/**
	 * @return the client context identifier
	 */
	int getClientContextID(){
		return clientContextID;
	}

	/***
	 * Checks if the SSL Context is initialized, if not, throws an IllegalStateException
	 */
	private void checkInit(){
		if(!isInitialized)
			throw new IllegalStateException("SSL Context is not initialized");
	}

}
