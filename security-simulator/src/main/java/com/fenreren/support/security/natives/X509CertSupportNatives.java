package com.fenreren.support.security.natives;

import com.fenreren.hil.HIL;
import com.fenreren.support.security.KeyHelper;
import com.bravetor.security.util.DerInputStream;
import com.bravetor.security.util.DerValue;

import ej.sni.NativeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Extracts a public key (see
 * {@link java.security.PublicKey#getEncoded() PublicKey#getEncoded()}.) from
 * DER X509 certificate.
 *
 */
public class X509CertSupportNatives {

	/**
	 * "X.509", the name of JCE certificate factory.
	 */
	private static final String X509 = "X.509";

	/**
	 * Only used to test native binding.
	 */
	public static int parse(byte[] cert, int off, int len) {
		/*
		 * Nothing to do here, just to emulate a success to be sure of the
		 * binding of this native service.
		 */
		return 0;
	}

	/**
	 * Extracts the certificate's public key into keyData and returns the encoded length. The
	 * certificate is parsed from the whole cert array; certLen is not used to bound it. A
	 * CertificateException is rethrown as a NativeException with code 0.
	 */
	public static int getKeyData(byte[] cert, int certLen, byte[] keyData, int keyDataLength) throws NativeException {
		try {
			
			CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);			
			Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
			
			PublicKey key = certificate.getPublicKey();
			
			// keyData is flushed only up to the returned length, so bytes past len are not pushed
			// to the native side.
			int len = KeyHelper.encodeKey(key, keyData, keyDataLength);
			
			
			// flush key data in the right order
			HIL.getInstance().flushContent(keyData, 0, len);
			return len;

		} catch (CertificateException e) {
			e.printStackTrace();
			throw new NativeException(0, null, e);
		}
	}
	
	/**
	 * Returns 0 when the certificate's signature checks out against the given public key. Any
	 * failure, whether parsing, key decoding or a bad signature, surfaces as a NativeException
	 * carrying the cause's message.
	 */
	public static int verify(byte[] cert, int certLength, byte[] keyData, int keyDataLength) throws NativeException {

	    try {
	        CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);
	        Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(cert));
	        
	        PublicKey key = KeyHelper.decodePublicKey(keyData, keyDataLength);
	        certificate.verify(key); //Note: throws an exception that is not declared here 
	        return 0;

	    } catch (Exception e) { // Catches any exception from CertificateFactory and Certificate.
	        throw new NativeException(0, e.getMessage(), e);
	    }
	}
	
	/**
	 * Copies the DER-encoded issuer name when getIssuer is true, and the subject name otherwise.
	 * The result is truncated to principalDataLength, and the number of bytes copied is returned.
	 */
	public static int getX500PrincipalData(byte[] cert, int certLen, byte[] principalData, int principalDataLength, boolean getIssuer) throws NativeException {
		
		try {
		
		    // decode the DER encoded certificate
		    DerInputStream derIn = new DerInputStream(cert, 0, certLen, true);
		
		
			 // A signed certificate is a sequence of three values: tbsCertificate,
			 // signatureAlgorithm and signature. Only the first is read here.
			 DerValue[] signedCerts = derIn.getSequence(3);
			 DerValue tbsCert = signedCerts[0];
		
		        /*
		         * 
		         * SIGNED TBS CERT  ::= SEQUENCE {
		         * SubFields         ::= SEQUENCE {
		         * 		Version  ::= INTEGER
		         * 		Serial   ::= INTEGER
		         * 		AlgID    ::= AlgorithmIdentifier
		         * 		Issuer   ::= X.500 Name DER encode
		         * 		Validity ::= SEQUENCE {
		         * 		    Not Before   ::= TIME
		         * 		    Not After    ::= TIME
		         * 		}
		         * 		Subject	 ::= X.500 Name DER encode
		         * 		Key      ::= PublicKeyInfo
		         * 		Optional Issuer ID
		         * 		Optional Subject ID
		         * 		Optional Extensions
		         * 	}
		         *  }
		         */
		        
		    DerInputStream data = tbsCert.data;
		    DerValue tmp;
		
		    // version
		    tmp = data.getDerValue();
		    // Version is optional, encoded as context-specific tag [0]. When it is present, the
		    // next value is the serial number; when it is absent, tmp already holds the serial.
		    if (tmp.isContextSpecific((byte) 0)) {
		        tmp = data.getDerValue(); // skip version
		    }
		
		    // serial number: already in tmp, so it is not read again
		
		    // signature
		    tmp = data.getDerValue();
		
		    // issuer
		    tmp = data.getDerValue();
		    // Issuer and subject are separated only by validity, so reaching the subject takes two
		    // more reads.
		    if (!getIssuer)	{
		    	// validity
		    	tmp = data.getDerValue();
		    	// subject
		    	tmp = data.getDerValue();		    	
		    }
		    
		    // copy principal data (DER encoded)
		    byte[] principalBytes = tmp.toByteArray();
		    // A name longer than the buffer is silently truncated. The returned length tells the
		    // caller how many bytes are valid.
		    int len = Math.min(principalBytes.length, principalDataLength); // avoids ArrayIndexOutOfBoundsException
		    System.arraycopy(principalBytes, 0, principalData, 0, len);
		    
			// flush principal data in the right order
			HIL.getInstance().flushContent(principalData, 0, len);		    
		    
		    return len;
		
		} catch (IOException e) {
			throw new NativeException(0, e.getMessage(), e);
		}	    
	}
}
