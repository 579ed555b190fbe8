package com.fenreren.support.net.ssl.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.support.net.ssl.SSLContextManager;
import com.fenreren.support.net.ssl.SSLErrorConstants;

import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

/**
 * Provides native implementation for context creation/deletion and allow any
 * trusted certificate to be registered.
 */
public class SSLContextSupportNatives {

    /**
     * Reference to low level functions. Usage: refreshContent(byte[] buf, int
     * ofs, int size)
     */
    static NativeInterface S3Interface = HIL.getInstance();
    private static final int SSLv3 = 0;
    private static final int TLSv1 = 1;
    private static final int TLSV1_1 = 2;
    private static final int TLSV1_2 = 3;

    /**
     * Creates a client context for the given protocol.
     *
     * @param protocol
     * @param retry
     * @return the new context or an error code
     */
    public static int createClientContext(int protocol, boolean retry)
    {
        if (retry) {
        	SSLContext ctx = null;
          	try {
           		switch (protocol) 
           		{
           			case SSLv3:
           				ctx = SSLContext.getInstance("SSLv3");
           				break;
           			case TLSv1:
           				ctx = SSLContext.getInstance("TLSv1");
           				break;
           			case TLSV1_1:
           				ctx = SSLContext.getInstance("TLSv1.1");
           				break;
           			case TLSV1_2:
           				ctx = SSLContext.getInstance("TLSv1.2");
           				break;
           			default:
           				return SSLErrorConstants.J_CREATE_SSL_CONTEXT_ERROR;
           		}
           		// register the context and get its identifier
           		final int contextID = SSLContextManager.addContext(ctx);
           		if (contextID>=0) {
           			return contextID;
           		}
           		return SSLErrorConstants.J_CREATE_SSL_CONTEXT_ERROR;

           	} catch (Exception e) {
           		//TODO: log exception ??
               return SSLErrorConstants.J_CREATE_SSL_CONTEXT_ERROR;
           	}
        }

        // retry mechanism
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

	/**
	 * Closes/destroys a context.
	 * 
	 * @param retry
	 * @return 0, or -4 if a retry is needed
	 */
	public static int closeContext(int contextID, boolean retry) {
		if (retry) {			
			try
			{
				SSLContextManager.closeContext(contextID);
			} catch (Exception e) {
				//TODO: log exception ??
			}
			return 0;
		}
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}

    /**
     * Adds a trusted certificate to a given context. This is required to check
     * server authentication
     * 
     * @param cert
     * @param off
     * @param len
     * @param format: not yet used
     * @return 0 if added, < 0 if error
     */
    public static int addTrustedCert(int contextID, byte[] cert, int off,
            int len, int format, boolean retry)
    {
        if (retry) {
            // update bytes to address them
            S3Interface.refreshContent(cert, off, len);

            // add trustcert to the context trust store
            try
            {
            	SSLContextManager.addTrustedCert(contextID, cert, off, len);
    			return 0;
    		}
    		catch (Exception e)
    		{
    			// TODO: log exception
    			return SSLErrorConstants.J_UNKNOWN_ERROR;
    		}
        }
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }

    /**
     * Clears the trust store of one context.
     * 
     * @param contextID
     * @return 0 if cleared, < 0 if error
     */
    public static int clearTrustStore(int contextID, boolean retry)
    {
        if (retry)
        {
        	try
        	{
        		SSLContextManager.clearTrustStore(contextID);
        		return 0;
        	}
        	catch (Exception e)
        	{
        		// TODO: log exception
        		return SSLErrorConstants.J_UNKNOWN_ERROR;
        	}
        }

        // retry mechanism
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }

    /**
     * Creates a context for the given protocol, for either side: a JSSE context
     * serves both, and each socket is put in client or server mode when created.
     *
     * @param protocol
     * @param useClientMode not used
     * @param retry
     * @return the new context or an error code
     */
    public static int createContext(int protocol, boolean useClientMode, boolean retry)
    {
        return createClientContext(protocol, retry);
    }

    /**
     * Removes the private key and certificate chain of one context.
     *
     * @param contextID
     * @return 0 if cleared, < 0 if error
     */
    public static int clearKeyStore(int contextID, boolean retry)
    {
        if (retry)
        {
            try
            {
                SSLContextManager.clearKeyStore(contextID);
                return 0;
            }
            catch (Exception e)
            {
                return SSLErrorConstants.J_UNKNOWN_ERROR;
            }
        }
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }

    /**
     * Sets the certificate of the context's own key.
     *
     * @param cert
     * @param off
     * @param len
     * @param format: not used, PEM and DER are both recognised
     * @return 0 if set, -6 if the certificate cannot be parsed, < 0 if error
     */
    public static int setCertificate(int contextID, byte[] cert, int off,
            int len, int format, boolean retry)
    {
        if (retry)
        {
            S3Interface.refreshContent(cert, off, len);
            try
            {
                SSLContextManager.setCertificate(contextID, cert, off, len);
                return 0;
            }
            catch (CertificateException e)
            {
                return SSLErrorConstants.J_CERT_PARSE_ERROR;
            }
            catch (Exception e)
            {
                return SSLErrorConstants.J_UNKNOWN_ERROR;
            }
        }
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }

    /**
     * Sets the private key of the context, decrypting it with the password
     * when one is given (a password length of 0 means none).
     *
     * @param key
     * @param off
     * @param len
     * @param password the password bytes, as a C string
     * @param passwordOff
     * @param passwordLen
     * @return 0 if set, -66 if the key is encrypted and no password given, < 0 if error
     */
    public static int setPrivateKey(int contextID, byte[] key, int off, int len,
            byte[] password, int passwordOff, int passwordLen, boolean retry)
    {
        if (retry)
        {
            S3Interface.refreshContent(key, off, len);
            S3Interface.refreshContent(password, passwordOff, passwordLen);
            char[] passwordChars = null;
            if (passwordLen > 0)
            {
                passwordChars = new String(password, passwordOff, passwordLen).toCharArray();
            }
            try
            {
                SSLContextManager.setPrivateKey(contextID, key, off, len, passwordChars);
                return 0;
            }
            catch (UnrecoverableKeyException e)
            {
                return SSLErrorConstants.J_NO_PASSWORD;
            }
            catch (Exception e)
            {
                return SSLErrorConstants.J_UNKNOWN_ERROR;
            }
        }
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }

    /**
     * Prepares the context for nbChainCerts chain certificates, whose sizes
     * add up to chainCertsTotalSize.
     *
     * @return the size of the chain buffer, < 0 if error
     */
    public static int initChainBuffer(int contextID, int nbChainCerts,
            int chainCertsTotalSize, boolean retry)
    {
        if (retry)
        {
            try
            {
                SSLContextManager.clearChain(contextID);
                // The chain is kept as parsed certificates, so the buffer is
                // exactly the size asked for.
                return chainCertsTotalSize;
            }
            catch (Exception e)
            {
                return SSLErrorConstants.J_UNKNOWN_ERROR;
            }
        }
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }

    /**
     * Appends a certificate to the chain sent after the context's own
     * certificate.
     *
     * @param format: not used, PEM and DER are both recognised
     * @param chainBufferSize: the size initChainBuffer answered
     * @return 0 if added, -6 if the certificate cannot be parsed, < 0 if error
     */
    public static int addChainCertificate(int contextID, byte[] cert, int off,
            int len, int format, int chainBufferSize, boolean retry)
    {
        if (retry)
        {
            S3Interface.refreshContent(cert, off, len);
            try
            {
                SSLContextManager.addChainCertificate(contextID, cert, off, len);
                return 0;
            }
            catch (CertificateException e)
            {
                return SSLErrorConstants.J_CERT_PARSE_ERROR;
            }
            catch (Exception e)
            {
                return SSLErrorConstants.J_UNKNOWN_ERROR;
            }
        }
        return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
    }
}
