package com.fenreren.support.net.ssl;

import com.fenreren.support.net.ssl.natives.SSLContextSupportNatives;
import com.fenreren.support.net.ssl.x509.X509CertImpl;
import com.fenreren.support.net.ssl.x509.X509KeyImpl;

import ej.error.Message;
import ej.sni.SNI;

import java.security.KeyManagementException;

import javax.net.ssl.SSLException;

/**
 * Native methods for SSLContext implementation.
 * 
 */
public class SSLContextSupport {

	static {
		// Runs SSLSocketSupport initialisation before any native call made from this class.
		SSLSocketSupport.initialize();
	}
	
	
	/* ================================================================================= */
	/*                                      BACKEND SSLCONTEXT MANAGEMENT                                                   */
	/* ================================================================================= */
	
	/**
	 * Creates a context in the native layer : a native SSL_CTX instance.
	 * 
	 * This method can block if no context is available for creation. Once no longer needed, 
	 * contexts must be release using {@link #closeContext(int) closeContext} to avoid deadlock.
	 *  
	 * @param protocol - protocol version of the created socket
	 * @param useClientMode  - is socket being created in client mode ? (if not then it's server mode)
	 * @return the id of the created remote object
	 * @throws SSLException if the call fails
	 */
	public static int createContext(AbstractSSLContext.ProtocolVersion protocol, boolean useClientMode) throws SSLException {
		// The native layer maps the enum ordinal to a protocol, so ProtocolVersion order must
		// match the native side.
		int protocolID = protocol.ordinal();
		
		// wait until a slot is available (-4: native layer busy)
		int ret = SSLContextSupportNatives.createContext(protocolID, useClientMode, false);
		// The first call does not wait. Each -4 (native layer busy) repeats the call with the wait
		// flag set until another code comes back.
		while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
			ret = SSLContextSupportNatives.createContext(protocolID, useClientMode, true);
		}		
		
		// Only -1 is treated as failure here; any other value is returned as the context ID.
		if (ret == SSLErrorConstants.J_CREATE_SSL_CONTEXT_ERROR) {
			throw new SSLException("Could not create the underlying SSLContext");
		}
		
		return ret;
	}
	
	/**
	 * Release the specified context in the native layer
	 * 
	 * This method can block if another task is waiting for a context to be available.
	 * 
	 * @param ctxID - an ID for a context previously created by {@link #createContext(AbstractSSLContext.ProtocolVersion, boolean) createContext}
	 * @throws SSLException if the release operation failed.
	 */
	public static void closeContext(int ctxID) throws SSLException {
		// wait until a slot is available
		int ret = SSLContextSupportNatives.closeContext(ctxID, false);
		while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
			ret = SSLContextSupportNatives.closeContext(ctxID, true);
		}		
		
		// Any negative code other than -4 means the release failed.
		if (ret < 0) {
			throw new SSLException("Could not release the underlying SSLContext");
		}
	}
	
	/* ================================================================================= */
	/*                                      CERT/KEYSTORES MANAGEMENT                                                */
	/* ================================================================================= */
	
	/**
	 * This method sends the trusted certificate to the native layer.<br>
	 * This certificate is then stored in the trust store of the underlying SSL_CTX.
	 * 
	 * @param contextID - the identifier of the underlying SSLContext in the C native layer 
	 * @param cert - the trusted certificate
	 * @throws KeyManagementException if an error occurred while sending the params to the native layer.
	 */
	public static void addTrustedCert(int contextID, X509CertImpl cert) throws KeyManagementException {
		// CERT_BUFFER is one shared static buffer, so the lock is held until the native call
		// returns and its contents cannot change mid-call.
		synchronized (SSLResources.CERT_BUFFER) {
			byte[] certBuffer = SSLResources.CERT_BUFFER;
			// load the certificate data into buffer
			int len = cert.getDataLength();
			try {
				// A certificate larger than the buffer raises IndexOutOfBoundsException, reported
				// with error code -7.
				System.arraycopy(cert.getData(), 0, certBuffer, 0, len);
			} catch (IndexOutOfBoundsException e) {
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), SSLErrorConstants.J_BIG_CERT_OR_KEY_SIZE_ERROR));
			}
			int format = cert.getEncodingFormat().ordinal();
			// perform call
			int ret = SSLContextSupportNatives.addTrustedCert(contextID,certBuffer,0,len,format,false);
			
			// wait until context is available 
			while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
				ret = SSLContextSupportNatives.addTrustedCert(contextID,certBuffer,0,len,format,true);
			}
			if (ret < 0) {
				// Native error codes are negative and index the error message table directly.
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
			}
		}
	}

	/**
	 * This method empties the underlying SSL_CTX trusted store
	 * 
	 * @param contextID - the identifier of the underlying SSLContext in the C native layer 
	 * @throws KeyManagementException if an error occurred in the native layer.
	 */
	public static void clearTrustStore(int contextID) throws KeyManagementException {
		// perform call
		int ret = SSLContextSupportNatives.clearTrustStore(contextID,false);

		// wait until context is available
		while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
			ret = SSLContextSupportNatives.clearTrustStore(contextID,true);
		}
		if (ret < 0) {
			throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}
	
	/**
	 * This method empties the underlying SSL_CTX keystore
	 *  
	 * @param contextID - the identifier of the underlying SSLContext in the C native layer 
	 * @throws KeyManagementException if an error occurred in the native layer.
	 */
	public static void clearKeyStore(int contextID) throws KeyManagementException {
		// perform call
		int ret = SSLContextSupportNatives.clearKeyStore(contextID,false);
		
		// wait until context is available
		while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
			ret = SSLContextSupportNatives.clearKeyStore(contextID,true);
		}
		if (ret < 0) {
			throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
		}
	}
	
	/**
	 * This method defines the private key and certificate chain used by the underlying SSL_CTX.
	 * 
	 * Nothing is done if the private key or the certificates are missing; the password may be null.
	 * 
	 * @param contextID - the identifier for the underlying SSLContext in the C layer.
	 * @param key  - the private key
	 * @param password  - the private key password
	 * @param certs - the certificate chain
	 * @throws KeyManagementException if an error occurred while sending one of the params to the native layer or on 
	 * certificate chain creation error. 
	 */
	public static void useCredentials(int contextID,X509KeyImpl key,String password,X509CertImpl[] certs) throws KeyManagementException{
		// Returns silently without touching the native context when the key is null or the
		// certificate array is null or empty.
		if(key==null || certs==null || certs.length<=0){
			// nothing to do
			return;
		}
		// set certificate
		setCertificate(contextID,certs[0]);
		// set private key
		setPrivateKey(contextID,key,password);

		// compute size of the certificate buffer
			// get the actual size of the certificates in the chain (this size does not contain the user certificate) 
			// that will be necessary. The native layer doesn't know anything about X509 certificates, we provide
			// the argument as the sum of the data length of each certificate 
		int chainCertsTotalSize=0;
			// nb of certs in the chain (the first certificate is the user certificate)
		int nbChainCerts=certs.length-1; 
		
		// For example, certificate sizes 900, 800 and 700 give nbChainCerts = 2 and
		// chainCertsTotalSize = 1500, because the user certificate is not counted. A
		// single-certificate chain gives 0 and 0.
		for(int i=1;i<=nbChainCerts;i++){
			chainCertsTotalSize+=certs[i].getDataLength();
		}
		// set intermediate certificates
		int chainBufferSize=initChainBuffer(contextID,nbChainCerts,chainCertsTotalSize);
		
		// fill chain buffer
		for(int i=1;i<=nbChainCerts;i++){
			// Each intermediate is copied through the shared buffer one at a time, with the size
			// the native layer returned from initChainBuffer.
			addChainCertificate(contextID,certs[i],chainBufferSize);
		}
	}
	
	private static int initChainBuffer(int contextID, int nbChainCerts, int chainCertsTotalSize) throws KeyManagementException {
		// perform call
		int chainBufferSize=SSLContextSupportNatives.initChainBuffer(contextID, nbChainCerts, chainCertsTotalSize,false);
		
		// wait for context
		while(chainBufferSize==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
			chainBufferSize=SSLContextSupportNatives.initChainBuffer(contextID, nbChainCerts, chainCertsTotalSize,true);
		}
		// A negative size other than -4 is an error code and is thrown as a message.
		if(chainBufferSize<0){
			throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), chainBufferSize));
		}
		return chainBufferSize;
	}

	private static void setCertificate(int contextID, X509CertImpl cert) throws KeyManagementException {
		synchronized(SSLResources.CERT_BUFFER){
			byte[] buffer=SSLResources.CERT_BUFFER;
			int len=cert.getDataLength();
			try{
				System.arraycopy(cert.getData(), 0, buffer, 0, len);
			}catch(IndexOutOfBoundsException e){
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), SSLErrorConstants.J_BIG_CERT_OR_KEY_SIZE_ERROR));
			}	
			int format=cert.getEncodingFormat().ordinal();
			
			// perform call
			int ret = SSLContextSupportNatives.setCertificate(contextID,buffer,0,len,format,false);
			
			// wait for context
			while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
				ret = SSLContextSupportNatives.setCertificate(contextID,buffer,0,len,format,true);
			}
			if(ret<0){
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
			}
		}
	}

	private static void setPrivateKey(int contextID,X509KeyImpl key,String password) throws KeyManagementException {
		// The key reuses CERT_BUFFER, so a key larger than that buffer fails with code -7.
		synchronized(SSLResources.CERT_BUFFER){
			byte[] buffer=SSLResources.CERT_BUFFER;
			
			int len=key.getKeyLength();
			try{
				System.arraycopy(key.getKey(), 0, buffer, 0, len);
			}catch(IndexOutOfBoundsException e){
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), SSLErrorConstants.J_BIG_CERT_OR_KEY_SIZE_ERROR));
			}
			
			// Both buffer locks are taken here, CERT_BUFFER first, then KEY_PASSWORD_BUFFER.
			synchronized(SSLResources.KEY_PASSWORD_BUFFER) {
				byte[] passphrase=SSLResources.KEY_PASSWORD_BUFFER;
				
				// The length is the password's char count with no terminator. A null password
				// passes length 0 together with whatever bytes the buffer already holds.
				int passphraseLen=0;
				if(password!=null){
					passphraseLen=password.length();
					try{
						SNI.toCString(password,passphrase);
					}catch(IndexOutOfBoundsException e){
						// A password that does not fit KEY_PASSWORD_BUFFER is reported with code
						// -11.
						throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), SSLErrorConstants.J_BIG_KEY_PASSWORD_SIZE_ERROR));
					}
				}


				// perform call for trying to get a free context
				int ret = SSLContextSupportNatives.setPrivateKey(contextID,buffer,0,len,passphrase,0,passphraseLen,false);
				
				// try locking the context
				while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
					ret = SSLContextSupportNatives.setPrivateKey(contextID,buffer,0,len,passphrase,0,passphraseLen,true);
				}
				if(ret<0){
					throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
				}
			}

		}
	}
	
	private static void addChainCertificate(int contextID, X509CertImpl cert, int chainBufferSize) throws KeyManagementException {
		synchronized(SSLResources.CERT_BUFFER){
			byte[] buffer=SSLResources.CERT_BUFFER;
			// load the certificate data into buffer
			int len=cert.getDataLength();
			try{
				System.arraycopy(cert.getData(), 0, buffer, 0, len);
			}catch(IndexOutOfBoundsException e){
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), SSLErrorConstants.J_BIG_CERT_OR_KEY_SIZE_ERROR));
			}
			
			int format=cert.getEncodingFormat().ordinal();
			
			// perform call for trying to get a free context
			int ret = SSLContextSupportNatives.addChainCertificate(contextID,buffer,0,len,format,chainBufferSize,false);
			
			// try locking the context
			while(ret==SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT){
				ret = SSLContextSupportNatives.addChainCertificate(contextID,buffer,0,len,format,chainBufferSize,true);
			}
			if(ret<0){
				throw new KeyManagementException(Message.at(SSLErrorMessages.getInstance(), ret));
			}
		}
	}
}
