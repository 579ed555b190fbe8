/*
 * Translates negative integer error codes into readable text under the fixed category string
 * "SEC-1.0". The codes cover random-byte sources, certificate parsing and checking, handshake
 * order, ciphers and keys. One instance is built when the class initializes, and getInstance
 * always returns that same object. The object has no instance fields, so every caller can share
 * it. messageAt is a single switch: each listed code maps to a fixed sentence, unlisted negative
 * codes get a generic message that includes the number, and zero or positive codes yield an empty
 * string.
 */
package com.fenreren.support.security;

import ej.error.ErrorMessages;

public class SecurityErrorMessages implements ErrorMessages,
		SecurityErrorConstants {

	/**
	 * Category tag returned by category(); one value covers every code this class describes.
	 */
	private static final String CategorySEC = "SEC-1.0";

	/**
	 * Created eagerly during class initialization, so getInstance needs no null check or lazy
	 * setup.
	 */
	private static SecurityErrorMessages instance = new SecurityErrorMessages();

	/**
	 * Returns the eagerly built shared instance; repeated calls give the identical object.
	 */
	public static SecurityErrorMessages getInstance() {
		return instance;
	}

	@Override
	public String category() {
		// The same constant for every call, independent of any error code.
		return CategorySEC;
	}

	/**
	 * Looks up the text for one code by exact match only. The listed codes have gaps, so
	 * neighbouring numbers are not guaranteed to have entries. For example, messageAt(-44) returns
	 * "ASN input error, not enough data", while messageAt(-184) falls to the default branch.
	 */
	public String messageAt(int err) {
		switch (err) {
		// Codes -201 through -197 report failures while obtaining random bytes, from device reads
		// to platform crypto setup.
		case -201:
			return "random device read would block error";
		case -200:
			return "windows crypt generation error";
		case -199:
			return "windows crypt init error";
		case -198:
			return "reading random device error";
		case -197:
			return "opening random device error";
		case -196:
			return "Unsupported certificate encoded format";
		case -195:
			return "Bad certificate type";
		case -194:
			return "can't match cipher suite";
		case -193:
			return "unsupported cipher suite";
		// Codes -192 through -188 concern handshake message order and renegotiation checks.
		case -192:
			return "Duplicate HandShake message Error";
		case -191:
			return "Sanity Check on message order Error";
		case -190:
			return "Finished received from peer before Change Cipher Error";
		case -189:
			return "Peer sent different cert during SCR";
		case -188:
			return "Invalid Renegotiation Error";
		case -187:
			return "Send Callback Out of Bounds Read Error";
		case -186:
			return "Ext Key Use server/client auth not set Error";
		case -185:
			return "Key Use keyEncipherment not set Error";
		// No case exists for -184, so that code reaches the default branch and gets the generic
		// text.
		case -183:
			return "Key Use digitalSignature not set Error";
		case -182:
			// This entry returns a single space, which is not empty, unlike the result for
			// non-negative codes; -101 does the same.
			return " ";
		case -181:
			return "Unrecognized host name Error";
		case -178:
			return "Need peer certificate verify Error";
		case -176:
			return "Receive callback returned more than requested";
		case -175:
			return "Sanity check on ciphertext failed";
		case -174:
			return "Bad KEA type found";
		case -173:
			return "Out of order message, fatal";
		case -172:
			return "No PEM Header Error";
		case -171:
			return "Suites Pointer Error";
		// Codes -168 through -157 cover chain depth, OCSP and CRL revocation lookups and CA
		// basic-constraint checks.
		case -168:
			return "Maximum Chain Depth Exceeded";
		case -167:
			return "OCSP Responder lookup fail";
		case -166:
			return "OCSP Cert unknown";
		case -165:
			return "OCSP need URL";
		case -162:
			return "CRL missing, not loaded";
		case -161:
			return "CRL Cert revoked";
		case -160:
			return "OCSP Cert revoked";
		case -159:
			return "Bad Cert Manager error";
		case -157:
			return "Not a CA by basic constraint error";
		case -155:
			return "ECC DHE shared failure";
		case -154:
			return "ECC Export Key failure";
		case -153:
			return "ECC Make Key failure";
		case -152:
			return "Bad ECC Peer Key";
		case -151:
			return "Bad ECC Curve or unsupported";
		case -150:
			return "Bad ECC Curve Type or unsupported";
		case -143:
			return "NTRU decrypt error";
		case -142:
			return "NTRU encrypt error";
		case -141:
			return "NTRU drbg error";
		case -140:
			return "NTRU key error";
		case -130:
			return "verify problem based on signature";
		case -129:
			return "verify problem on certificate";
		case -128:
			return "malformed buffer input error";
		case -118:
			return "error during rsa priv op";
		case -114:
			return "error during encryption";
		case -113:
			return "fatal alert";
		case -112:
			return "error during decryption";
		case -111:
			return "unknown type in record header";
		case -110:
			return "don't have enough data to complete task";
		case -106:
			return "parse error on header";
		case -105:
			return "verify mac problem";
		case -104:
			return "verify problem on finished";
		case -103:
			return "not enough memory";
		case -102:
			return "bad index to key rounds";
		case -101:
			return " ";
		// Codes -100 through -93 report failed self tests of individual algorithms or of module
		// integrity.
		case -100:
			return "AESGCM Known Answer Test check FIPS error";
		case -99:
			return "DRBG Continuous Test FIPS error";
		case -98:
			return "DRBG Known Answer Test check FIPS error";
		case -97:
			return "RSA Known Answer Test check FIPS error";
		case -96:
			return "HMAC Known Answer Test check FIPS error";
		case -95:
			return "DES3 Known Answer Test check FIPS error";
		case -94:
			return "AES Known Answer Test check FIPS error";
		case -93:
			return "In Core Integrity check FIPS error";
		case -92:
			return "Output length only set, not for other use error";
		case -91:
			return "Rsa Padding error";
		case -90:
			return "FIPS Mode HMAC Minimum Key Length error";
		case -89:
			return "Random Number Generator failed";
		case -88:
			return "Name Constraint error";
		case -87:
			return "FIPS mode not allowed error";
		case -86:
			return "PKCS#7 error: no matching recipient found";
		case -85:
			return "PKCS#7 error: mismatched OID value";
		case -84:
			return "Setting cert request attributes error";
		case -83:
			return "Bad padding, message wrong length";
		case -82:
			return "Bad ecc encrypt state operation";
		case -81:
			return "Bad alignment error, no alloc help";
		case -80:
			return "Cavium Init type error";
		case -71:
			return "AES-CCM Authentication check fail";
		case -70:
			return "AES-GCM Authentication check fail";
		case -67:
			return "Alt Name problem, too big";
		case -66:
			return "No password provided by user";
		case -65:
			return "Unicode password too big";
		case -64:
			return "Feature not compiled in";
		case -63:
			return "Bad function argument";
		case -62:
			return "ECC curve sum OID unsupported, invalid input";
		case -61:
			return "ECC ASN1 bad key data, invalid input";
		case -60:
			return "ECC input argument wrong type, invalid input";
		// Codes -54 through -31 report ASN parsing and signature-confirmation failures on encoded
		// certificates and keys.
		case -54:
			return "ASN OCSP signature error, confirm failure";
		case -53:
			return "ASN CRL no signer error to confirm failure";
		case -52:
			return "ASN CRL signature error, confirm failure";
		case -51:
			return "ASN no signer error to confirm failure";
		case -50:
			return "X.509 Critical extension ignored";
		case -49:
			return "ASN NTRU key decode error, invalid input";
		case -48:
			return "ASN key init error, invalid input";
		case -47:
			return "ASN signature error, unsupported key type";
		case -46:
			return "ASN signature error, unsupported hash type";
		case -45:
			return "ASN signature error, confirm failure";
		case -44:
			return "ASN input error, not enough data";
		case -43:
			return "ASN time error, unkown time type";
		case -42:
			return "ASN signature error, mismatched oid";
		case -41:
			return "ASN date error, current date after";
		case -40:
			return "ASN date error, current date before";
		case -39:
			return "ASN date error, bad size";
		case -38:
			return "ASN oid error, unknown sum id";
		case -37:
			return "ASN bit string error, wrong id";
		case -36:
			return "ASN expect error, not zero";
		case -35:
			return "ASN tag error, not null";
		case -34:
			return "ASN object id error, invalid id";
		case -33:
			return "ASN key init error, invalid input";
		case -32:
			return "ASN get big int error, invalid data";
		case -31:
			return "ASN version error, invalid number";
		// Codes -30 through -24 arise while building a certificate and setting its fields.
		case -30:
			return "Setting extensions error";
		case -29:
			return "Setting basic constraint CA true error";
		case -28:
			return "Setting Cert Issuer name error";
		case -27:
			return "Setting Certificate Subject name error";
		case -26:
			return "Setting Certificate Date validity error";
		case -25:
			return "Setting Certificate Public Key error";
		case -24:
			return "Setting Certificate AlogID error";
		case -23:
			return "Buffer error: output too small or input too big";
		case -22:
			return "RSA buffer error: output too small or input too big";
		case -21:
			return "RSA wrong block type for RSA function";
		// Codes -10 through -5 cover chain validation, certificate parsing, processing-buffer size
		// and a queue limit.
		case -10:
			return "subject/issuer name chaining error";
		case -9:
			return "basic constraints check failed: intermediate certificate is not a CA certificate";
		case -8:
			return "No trusted certificate found";
		case -7:
			return "Certificate or key size is bigger than the immortal buffer used to process certificates and keys. Increase the maximum certificate and key size";
		case -6:
			return "Unable to parse certificate";
		case -5:
			return "Internal dispatch blocking queue limit reached";
		// Reached for every code without a case, including all non-negative values.
		default: {
			// Error codes are negative; non-negative values carry no message
			if (err >= 0)
			    return "";
			// Concatenation embeds the raw code in the text, so -184 yields "Unknown error
			// (-184)". This keeps unlisted negative codes distinguishable in logs.
			return "Unknown error (" + err + ")";
		}
		}
	}
}
