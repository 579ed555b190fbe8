package com.fenreren.support.net.ssl.natives;

import com.fenreren.hil.HIL;
import com.fenreren.hil.NativeInterface;
import com.fenreren.support.net.ssl.SSLErrorConstants;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

/**
 * Provide native implementation for X509 certificate parsing.
 */
public class X509CertSupportNatives
{
	/**
	 * Reference to low level functions.
	 * Usage: refreshContent(byte[] buf, int ofs, int size)
	 */
	static NativeInterface S3Interface = HIL.getInstance();

	private static String X509 = "X509";

	/**
	 * Checking if the specified cert, ie the bytes at given 
	 * offset and bytes length, is a valid certificate.
	 * 
	 * @param cert
	 * @param off
	 * @param len
	 * @param retry
	 * 
	 * @return 0 if the cert was a valid PEM one, 1 if a valid DER one, else -6.
	 */
	public static int parse(byte[] cert, int off, int len, boolean retry)
	{
		if (retry)
		{
	        // update bytes to address them
	        S3Interface.refreshContent(cert, off, len);

	        // check if cert is valid
	        final ByteArrayInputStream in;
	        try 
			{
				in = new ByteArrayInputStream(cert, off, len);
				CertificateFactory cFactory = CertificateFactory.getInstance(X509);
				cFactory.generateCertificate(in);
			}
	        catch (Exception e)
	        {
	        	return SSLErrorConstants.J_CERT_PARSE_ERROR;
	        }

	        // The device reads 0 as PEM and 1 as DER; DER starts with a SEQUENCE tag.
	        return cert[off] == 0x30 ? 1 : 0;
		}
		// retry mechanism
		return SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT;
	}
}
