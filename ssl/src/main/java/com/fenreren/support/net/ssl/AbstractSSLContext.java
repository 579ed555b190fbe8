package com.fenreren.support.net.ssl;

import com.fenreren.support.net.ssl.x509.X509KeyManagerImpl;
import com.fenreren.support.net.ssl.x509.X509TrustManagerImpl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * <p>An SSLContext instance is created and initialized with key and trust material. It is then passed to classes which 
 * need to build an SSL socket. 
 * <p>This class is abstract because it allows the protocol to be abstracted; a child class provides the actual protocol.
 * 
 * This class provides the protocol independent methods of the standard {@link SSLContext SSLContext} class.
 *
 */
public abstract class AbstractSSLContext extends SSLContextSpi {	
	
	
	/* ================================================================================= */
	/*                                     INNER DECLARATIONS                                                           */
	/* ================================================================================= */
	
	/**
	 * Enumeration on the different protocol version values.<br>
	 */
	public enum ProtocolVersion {
		/**
		 * Each constant's ordinal is sent to the native layer as the protocol ID, so reordering or
		 * inserting constants changes which protocol is requested.
		 */
		SSLv3,
		
		TLSv1,
		
		TLSV1_1,
		
		TLSV1_2;
	}
	
	/* ================================================================================= */
	/*                                     FIELDS                                                                            */
	/* ================================================================================= */
	
	private KeyManager keyManager;
	private TrustManager trustManager;	
	
	/**
	 * Each side has one native context, shared by all its sockets; it is created before that
	 * side's first socket and released when its last socket closes.
	 */
	private int clientContextID;
	private int serverContextID;
	/**
	 * Live socket counts per side. Zero means the side has no open native context.
	 */
	private int clientSocketCount;
	private int serverSocketCount;
	
	private boolean isInitialized=false;

	/**
	 *  Initializes this context. Either of the first two parameters may be null:
     *  without key managers a default key manager is used, without trust managers
     *  the default trust managers are looked up. The secure random parameter is
     *  not used.<p>
     *  
     *  <strong> A context can only be initialized once.</strong><p>
     *  
	 */
	@Override
	protected void engineInit(KeyManager[] kms, TrustManager[] tms, SecureRandom sr) throws KeyManagementException {
		
		// Without this check, a second init would replace the managers while the native contexts
		// still hold the old key and trust material.
		if (this.isInitialized)
			throw new KeyManagementException("context already initialized");
		
		this.keyManager = chooseKeyManager(kms);

		this.trustManager = null;
		// no trust managers: try with default trust anchors
		if (tms == null) {
			try {
				TrustManagerFactory tmf=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore)null);
				tms=tmf.getTrustManagers();
			} catch (Exception e) {
				// pass
			}
		}			
		this.trustManager=chooseTrustManager(tms);
		this.isInitialized=true;
	}
	
	/**
	 * The ID is stored in its field before the stores are loaded. On failure it is still released
	 * here, so a failed init does not hold a native slot that createContext may be blocked waiting
	 * for. The casts hold because the choose methods only ever return these implementation types.
	 */
	private void initUnderlyingContext(boolean isServer) throws SSLException {
		int contextID;
		// create the underlying SSLContext
		if(isServer) {
			contextID=this.serverContextID=SSLContextSupport.createContext(this.getProtocol(), false);
		}else {
			contextID=this.clientContextID=SSLContextSupport.createContext(this.getProtocol(), true);			
		}
		
		
		try {
			((X509KeyManagerImpl)this.keyManager).initContextKeyStore(contextID);
			((X509TrustManagerImpl)this.trustManager).initContextTrustStore(contextID);
		} catch (KeyManagementException e) {
			SSLContextSupport.closeContext(contextID);
			throw new SSLException(e);
		}
		
		
	}
	
	/**
	 * Only the first socket of a side creates the context; later sockets reuse it.
	 */
	void beforeCreateSocketCallback(boolean socketIsServer) throws SSLException{
		if(socketIsServer) {
			if (this.serverSocketCount==0)
				initUnderlyingContext(true);
		}else {
			if (this.clientSocketCount==0)
				initUnderlyingContext(false);
		}
	}
	
	/**
	 * A failed creation with a zero count undoes the context opened by beforeCreateSocketCallback.
	 * With live sockets the shared context is kept. Release errors are ignored.
	 */
	void afterCreateSocketCallback(boolean isServer,boolean socketCreationFailed) {
		if(isServer) {
			if(!socketCreationFailed)
				this.serverSocketCount++;
			else if(this.serverSocketCount==0) {
				try {SSLContextSupport.closeContext(this.serverContextID);} catch (Exception e) {}
			}
		}else {
			if(!socketCreationFailed)
				this.clientSocketCount++;
			else if(this.clientSocketCount==0) {
				try {SSLContextSupport.closeContext(this.clientContextID);} catch (Exception e) {}
			}
		}	
	}
	
	/**
	 * The decrement stops at zero, so the count never goes negative. Release errors are ignored.
	 */
	void closeSocketCallback(boolean isServer) {
		try {
			if(isServer) {
				if (this.serverSocketCount>0)
					this.serverSocketCount--;
				if(this.serverSocketCount==0)
					SSLContextSupport.closeContext(this.serverContextID);
			}else {
				if (this.clientSocketCount>0)
					this.clientSocketCount--;	
				if(this.clientSocketCount==0)
					SSLContextSupport.closeContext(this.clientContextID);
			}
		}catch(SSLException e) {
			// pass
		}
	}
	
	

	@Override
	protected SSLSocketFactory engineGetSocketFactory() {
		// Throws IllegalStateException if engineInit has not completed.
		checkInit();
		return new SSLSocketFactoryImpl(this);
	}

	@Override
	protected SSLServerSocketFactory engineGetServerSocketFactory() {
		checkInit();
		return new SSLServerSocketFactoryImpl(this);
	}

	/**
	 * Not supported: the native layer runs SSL over sockets only.
	 */
	@Override
	protected SSLEngine engineCreateSSLEngine() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer runs SSL over sockets only.
	 */
	@Override
	protected SSLEngine engineCreateSSLEngine(String host, int port) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer keeps the sessions.
	 */
	@Override
	protected SSLSessionContext engineGetServerSessionContext() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the native layer keeps the sessions.
	 */
	@Override
	protected SSLSessionContext engineGetClientSessionContext() {
		throw new UnsupportedOperationException();
	}


	
	/**
	 * The subclass has to implement this method in order to provide the actual protocol.<br>
	 * 
	 * @return the protocol used by this {@link AbstractSSLContext}.
	 */
	protected abstract ProtocolVersion getProtocol(); 
	
	/**
	 * Returns the last ID created for that side. Once that side's count is back to zero, it names
	 * a released context.
	 */
	int getContextID(boolean isServer) {
		return isServer?this.serverContextID:this.clientContextID;
	}
	
	private void checkInit() {
		if (!this.isInitialized)
			throw new IllegalStateException("SSL Context is not initialized");
	}
	
	
	/**
	 * The first X509KeyManagerImpl in the array wins and other key manager types are ignored. A
	 * null array or no match gives a new X509KeyManagerImpl(null, null).
	 */
	private KeyManager chooseKeyManager(KeyManager[] kms) throws KeyManagementException {
		KeyManager current;
		for (int i = 0; kms!=null && i < kms.length; i++) {
			current=kms[i];
			if(current instanceof X509KeyManagerImpl) {
				return current;
			}
		}
		try {
			return new X509KeyManagerImpl(null,null);
		} catch (UnrecoverableKeyException | KeyStoreException
				| NoSuchAlgorithmException e) {
			throw new KeyManagementException(e);
		}
	}
	
	
	/**
	 * The first X509TrustManagerImpl wins and other types are ignored. A null array or no match
	 * gives a new X509TrustManagerImpl(null).
	 */
	private TrustManager chooseTrustManager(TrustManager[] tms) {
		TrustManager current;
		for (int i = 0; tms!=null && i < tms.length; i++) {
			current=tms[i];			
			if (current instanceof X509TrustManagerImpl) {
				return current;
			}
		}
		return new X509TrustManagerImpl(null);
	}
	
}
