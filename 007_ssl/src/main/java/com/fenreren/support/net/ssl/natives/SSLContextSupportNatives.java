package com.fenreren.support.net.ssl.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.support.net.ssl.SSLContextManager;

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
           				return -1;
           		}
           		// register the context and get its identifier
           		final int contextID = SSLContextManager.addContext(ctx);
           		if (contextID>=0) {
           			return contextID;
           		}
           		return -1;

           	} catch (Exception e) {
           		//TODO: log exception ??
               return -1;
           	}
        }

        // retry mechanism
        return -4;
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
        return -4;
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
    			return -202;
    		}
        }
        return -4;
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
        		return -202;
        	}
        }

        // retry mechanism
        return -4;
    }
}
