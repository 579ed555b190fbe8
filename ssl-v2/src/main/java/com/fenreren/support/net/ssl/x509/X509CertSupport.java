/*
 * Finds out whether a certificate is PEM or DER encoded by copying it into the shared certificate
 * buffer from SSLResources and passing that byte range to the native parser. The static block
 * initializes SSL socket support before any parse runs. The buffer's monitor is held for the whole
 * call, from copying the bytes through parsing them, because the buffer is shared.
 */
package com.fenreren.support.net.ssl.x509;

import com.fenreren.support.net.ssl.SSLErrorConstants;
import com.fenreren.support.net.ssl.SSLErrorMessages;
import com.fenreren.support.net.ssl.SSLResources;
import com.fenreren.support.net.ssl.SSLSocketSupport;
import com.fenreren.support.net.ssl.natives.X509CertSupportNatives;

import ej.error.Message;

import java.io.IOException;
import java.security.cert.CertificateException;

public class X509CertSupport {
	static {
		SSLSocketSupport.initialize();
	}
	
	public static X509CertImpl.EncodedFormat parse(X509CertImpl x509) throws CertificateException, IOException {
		synchronized (SSLResources.CERT_BUFFER) {
			byte[] buffer = SSLResources.CERT_BUFFER;

			int ret;
			int len;

			// A length of zero or less is reported as a certificate or key too big for the buffer.
			if ((len = x509.readData(buffer, 0)) <= 0) {
				throw new CertificateException(
						Message.at(SSLErrorMessages.getInstance(), SSLErrorConstants.J_BIG_CERT_OR_KEY_SIZE_ERROR));
			}

			// the native call is repeated as long as it returns -4
			ret = X509CertSupportNatives.parse(buffer, 0, len, false);
			while (ret == SSLErrorConstants.J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT) {
				ret = X509CertSupportNatives.parse(buffer, 0, len, true);
			}
			// Any negative code left after the blocked-retry loop means the native parse failed.
			if (ret < 0) {
				throw new IOException("Unable to parse certificate");
			}

			// Non-negative results other than 0 and 1 are rejected as an unsupported format.
			switch (ret) {
			case 0:
				return X509CertImpl.EncodedFormat.PEM;
			case 1:
				return X509CertImpl.EncodedFormat.DER;
			default:
				throw new IOException(
						"Unsupported certificate format. Only DER and PEM enconded format are supported.");
			}
		}
	}

}
