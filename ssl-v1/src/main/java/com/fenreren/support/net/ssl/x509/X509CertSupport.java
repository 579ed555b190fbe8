package com.fenreren.support.net.ssl.x509;

import com.fenreren.support.net.ssl.SSLErrorMessages;
import com.fenreren.support.net.ssl.SSLResources;
import com.fenreren.support.net.ssl.SSLSocketSupport;
import com.fenreren.support.net.ssl.natives.X509CertSupportNatives;

import ej.error.Message;

import java.io.IOException;
import java.security.cert.CertificateException;

/**
 * "java.security.cert.X509Certificate" support class
 * 
 */
public class X509CertSupport {
	static {
		// Makes sure the native SSL library is initialized before any certificate is parsed.
		SSLSocketSupport.initialize();
	}

	/**
	 * Parses the certificate.
	 * 
	 * @param cert
	 *            the certificate to parse
	 * 
	 * @return the certificate encoding format
	 * 
	 * @throws CertificateException
	 *             thrown if the certificate could not be parsed
	 */
	public static X509CertImpl.EncodedFormat parse(X509CertImpl cert) throws CertificateException, IOException {
		// The shared certificate buffer stays locked through both the read and the parse, so
		// concurrent parses cannot overwrite each other's bytes.
		synchronized (SSLResources.CERT_BUFFER) {
			final byte[] certBuffer = SSLResources.CERT_BUFFER;
			int len;
			// we use buffer here as there's no way to read a part of a certificate native.
			if ((len = cert.readData(certBuffer, 0)) > 0) {
				final int ret = X509CertSupportNatives.parse(certBuffer, 0, len);
				if (ret < 0) {
					throw new IOException("Unable to parse certificate");
				} else {
					final X509CertImpl.EncodedFormat format;
					switch (ret) {
					// PEM encoded
					case 0:
						format = X509CertImpl.EncodedFormat.PEM;
						break;
					// DER encoded
					case 1:
						format = X509CertImpl.EncodedFormat.DER;
						break;
					default:
						// A nonnegative result other than 0 or 1 is rejected.
						throw new IOException("Unsupported certificate format. Only DER and PEM enconded format are supported.");
					}
					return format;
				}
			} else {
				// When readData yields no bytes, native parsing is skipped and error code -7 is
				// reported.
				throw new CertificateException(Message.at(SSLErrorMessages.getInstance(), -7));
			}
		}
	}
}
