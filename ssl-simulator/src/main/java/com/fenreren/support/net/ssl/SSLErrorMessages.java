package com.fenreren.support.net.ssl;

import ej.error.ErrorMessages;

/**
 * This class implements {@link ErrorMessages} for the SSL implementations.
 * <p>
 * See {@link SSLErrorConstants} to see the different available error codes, the corresponding number (negative
 * constants) and message.
 *
 * @see SSLErrorConstants
 */
@SuppressWarnings("all")
public class SSLErrorMessages implements ErrorMessages, SSLErrorConstants {

	/** ERROR CATEGORY **/
	private static final String CategorySSL = "SSL-2.0";

	/**
	 * The instance of the ssl error messages
	 */
	private static SSLErrorMessages instance;

	static {
		// Created eagerly when the class loads, so getInstance never returns null and every caller
		// shares one instance.
		instance = new SSLErrorMessages();
	}

	public static SSLErrorMessages getInstance() {
		return instance;
	}

	@Override
	public String category() {
		return CategorySSL;
	}

	@Override
	public String messageAt(int modOffset) {
		// Stays empty for zero and for positive values, which are not errors.
		String msg = "";

		if (modOffset < 0) {
			// Values must be unique within one switch, so codes sharing -1 (J_EOF and the two
			// creation errors) get no case here and fall to the default.
			switch (modOffset) {
			/* Errors from SSL layer ... */
			case J_CONNECTION_RESET:
				msg = "Connection reset";
				break;
			case J_CERT_PARSE_ERROR:
				msg = "Unable to parse certificate";
				break;
			case J_BIG_CERT_SIZE_ERROR:
				// "Immortal buffer" names a fixed buffer for certificate data; this error means
				// the certificate does not fit in it.
				msg = "Certificate data size is bigger than the immortal buffer used to process certificate. Increase the maximum certificate data size";
				break;
			case J_BLOCKING_QUEUE_LIMIT_REACHED:
				msg = "Internal dispatch blocking queue limit reached";
				break;
			case J_NO_TRUSTED_CERT:
				msg = "No trusted certificate found";
				break;
			case J_NOT_CA_CERT:
				msg = "basic constraints check failed: intermediate certificate is not a CA certificate";
				break;
			case J_NAME_CHAINING_ERROR:
				msg = "subject/issuer name chaining error";
				break;
			case J_ALT_NAME_ERROR:
				msg = "Alt Name problem, too big";
				break;

			// From here on the cases go from the most negative code upward, ending at -21.
			case J_BAD_CERTTYPE: /*            Bad cert type Error                                  */
				msg = "Bad certificate type";
				break;
			case J_BAD_ENCODED_CERT_FORMAT: /* Unsupported cert format Error                                */
				msg = "Unsupported certificate encoded format";
				break;
			case J_OPEN_RAN_ERROR: /*             Opening random device error                          */
				msg = "opening random device error";
				break;
			case J_READ_RAN_ERROR: /*             Reading random device error                          */
				msg = "reading random device error";
				break;
			case J_WINCRYPT_ERROR: /*             windows crypt init error                             */
				msg = "windows crypt init error";
				break;
			case J_CRYPTGEN_ERROR: /*             windows crypt generation error                       */
				msg = "windows crypt generation error";
				break;
			case J_RAN_BLOCK_ERROR: /*             random device read would block                       */
				msg = "random device read would block error";
				break;
			case J_MATCH_SUITE_ERROR: /*          Can't match Cipher Suite Error                       */
				msg = "can't match cipher suite";
				break;
			case J_UNSUPPORTED_SUITE: /*          Unsupported Cipher Suite Error                       */
				msg = "unsupported cipher suite";
				break;
			case J_DUPLICATE_MSG_ERROR: /*        Duplicate HandShake m Error                          */
				msg = "Duplicate HandShake message Error";
				break;
			case J_SANITY_MSG_ERROR: /*           Sanity Check on msg order Error                      */
				msg = "Sanity Check on message order Error";
				break;
			case J_NO_CHANGE_CIPHER_ERROR: /*     SCR change cipher nofitication error                 */
				// The text differs from the constant's comment: it says Finished came from the
				// peer before Change Cipher.
				msg = "Finished received from peer before Change Cipher Error";
				break;
			case J_SCR_DIFFERENT_CERT_ERROR: /*   Peer sent different cert during SCR                  */
				msg = "Peer sent different cert during SCR";
				break;
			case J_SECURE_RENEGOTIATION_ERROR: /* Invalid Renegotiation Error                         */
				msg = "Invalid Renegotiation Error";
				break;
			case J_SEND_OOB_READ_ERROR: /*        Send Callback Out of Bounds Read                     */
				msg = "Send Callback Out of Bounds Read Error";
				break;
			case J_EXTKEYUSE_AUTH_ERROR: /*       Ext Key Use server/client auth not set               */
				msg = "Ext Key Use server/client auth not set Error";
				break;
			case J_KEYUSE_ENCIPHER_ERROR: /*           Key Use keyEncipherment not set                 */
				msg = "Key Use keyEncipherment not set Error";
				break;
			case J_KEYUSE_SIGNATURE_ERROR: /*     key Use digitalSignature not set                     */
				msg = "Key Use digitalSignature not set Error";
				break;
			case J_UNKNOWN_MAX_FRAG_LEN_ERROR: /* Max Frgrmnt Len element invalid value               */
				// This code and J_INPUT_CASE_ERROR both return a single space, not a description.
				msg = " ";
				break;
			case J_UNKNOWN_HOST_NAME_ERROR: /*    Unrecognized host name Error                         */
				msg = "Unrecognized host name Error";
				break;
			case J_NO_PEER_VERIFY: /*             Need peer cert verify  Error                         */
				msg = "Need peer certificate verify Error";
				break;
			case J_RECV_OVERFLOW_ERROR: /*        Receive callback returned more than requested        */
				msg = "Receive callback returned more than requested";
				break;
			case J_SANITY_CIPHER_ERROR: /*        Sanity check on ciphertext failed                    */
				msg = "Sanity check on ciphertext failed";
				break;
			case J_BAD_KEA_TYPE_ERROR: /*         Bad KEA type found                                   */
				msg = "Bad KEA type found";
				break;
			case J_OUT_OF_ORDER_ERROR: /*         Out of order message, fatal                          */
				msg = "Out of order message, fatal";
				break;
			case J_SSL_NO_PEM_HEADER: /*          No PEM Header Error                                  */
				msg = "No PEM Header Error";
				break;
			case J_SUITES_ERROR: /*               Suites Pointer Error                                 */
				msg = "Suites Pointer Error";
				break;
			case J_MAX_CHAIN_ERROR: /*            Maximum Chain Depth Exceeded                         */
				msg = "Maximum Chain Depth Exceeded";
				break;
			case J_OCSP_LOOKUP_FAIL: /*           OCSP Responder lookup fail                           */
				msg = "OCSP Responder lookup fail";
				break;
			case J_OCSP_CERT_UNKNOWN: /*          OCSP Cert unknown                                    */
				msg = "OCSP Cert unknown";
				break;
			case J_OCSP_NEED_URL: /*              OCSP need URL                                        */
				msg = "OCSP need URL";
				break;
			case J_CRL_MISSING: /*                CRL missing, not loaded                              */
				msg = "CRL missing, not loaded";
				break;
			case J_CRL_CERT_REVOKED: /*           CRL Cert revoked                                     */
				msg = "CRL Cert revoked";
				break;
			case J_OCSP_CERT_REVOKED: /*          OCSP Cert revoked                                    */
				msg = "OCSP Cert revoked";
				break;
			case J_BAD_CERT_MANAGER_ERROR: /*     Bad Cert Manager error                               */
				msg = "Bad Cert Manager error";
				break;
			case J_NOT_CA_ERROR: /*               Not a CA by basic constraint error                   */
				msg = "Not a CA by basic constraint error";
				break;
			case J_ECC_SHARED_ERROR: /*           ECC DHE shared failure                               */
				msg = "ECC DHE shared failure";
				break;
			case J_ECC_EXPORT_ERROR: /*           ECC Export Key failure                               */
				msg = "ECC Export Key failure";
				break;
			case J_ECC_MAKEKEY_ERROR: /*          ECC Make Key failure                                 */
				msg = "ECC Make Key failure";
				break;
			case J_ECC_PEERKEY_ERROR: /*          Bad ECC Peer Key                                     */
				msg = "Bad ECC Peer Key";
				break;
			case J_ECC_CURVE_ERROR: /*            Bad ECC Curve or unsupported                         */
				msg = "Bad ECC Curve or unsupported";
				break;
			case J_ECC_CURVETYPE_ERROR: /*        Bad ECC Curve Type or unsupported                    */
				msg = "Bad ECC Curve Type or unsupported";
				break;
			case J_NTRU_DECRYPT_ERROR: /*         NTRU decrypt error                                   */
				msg = "NTRU decrypt error";
				break;
			case J_NTRU_ENCRYPT_ERROR: /*         NTRU encrypt error                                   */
				msg = "NTRU encrypt error";
				break;
			case J_NTRU_DRBG_ERROR: /*            NTRU drbg error                                      */
				msg = "NTRU drbg error";
				break;
			case J_NTRU_KEY_ERROR: /*             NTRU key error                                       */
				msg = "NTRU key error";
				break;
			case J_NO_PEER_CERT: /*               peer didn't send cert                                */
				msg = "peer didn't send cert";
				break;
			case J_SIDE_ERROR: /*                 wrong client/server type                             */
				msg = "wrong client/server type";
				break;
			case J_ZERO_RETURN: /*                peer sent close notify                               */
				// Describes a normal shutdown by the peer rather than a failure.
				msg = "receive close notify alert";
				break;
			case J_PEER_KEY_ERROR: /*             cant decode peer key                                 */
				msg = "cant decode peer key";
				break;
			case J_LENGTH_ERROR: /*               record layer length error                            */
				msg = "record layer length error";
				break;
			case J_PSK_KEY_ERROR: /*              psk key callback error                               */
				msg = "psk key callback error";
				break;
			case J_SERVER_HINT_ERROR: /*          psk server hint error                                */
				msg = "psk server hint error";
				break;
			case J_CLIENT_ID_ERROR: /*            psk client identity error                            */
				msg = "psk client identity error";
				break;
			case J_VERIFY_SIGN_ERROR: /*          verify problem based on signature                    */
				msg = "verify problem based on signature";
				break;
			case J_VERIFY_CERT_ERROR: /*          verify problem on certificate                        */
				msg = "verify problem on certificate";
				break;
			case J_MALFORMED_BUFFER: /*           malformed buffer input error                         */
				msg = "malformed buffer input error";
				break;
			case J_WANT_WRITE: /*                 non-blocking socket write buffer full                */
				// Like J_WANT_READ, this means "retry later", not a broken connection.
				msg = "non-blocking socket write buffer full";
				break;
			case J_VERSION_ERROR: /*              record layer version error                           */
				msg = "record layer version error";
				break;
			case J_PMS_VERSION_ERROR: /*          premaster secret version mismatch error              */
				msg = "premaster secret version mismatch error";
				break;
			case J_NOT_READY_ERROR: /*            handshake layer not ready yet, complete first        */
				msg = "handshake layer not ready yet, complete first";
				break;
			case J_WANT_READ: /*                  non-blocking socket wants data to be read            */
				msg = "non-blocking socket wants data to be read";
				break;
			case J_DOMAIN_NAME_MISMATCH: /*       peer subject name mismatch                           */
				msg = "peer subject name mismatch";
				break;
			case J_BAD_HELLO: /*                  client hello malformed                               */
				msg = "client hello malformed";
				break;
			case J_BUILD_MSG_ERROR: /*            build message failure                                */
				msg = "build message failure";
				break;
			case J_NO_DH_PARAMS: /*               server missing DH params                             */
				msg = "server missing DH params";
				break;
			case J_RSA_PRIVATE_ERROR: /*          error during rsa priv op                             */
				msg = "error during rsa priv op";
				break;
			case J_NO_PRIVATE_KEY: /*             need the private key                                 */
				msg = "need the private key";
				break;
			case J_NO_PEER_KEY: /*                need peer's key                                      */
				msg = "need peer's key";
				break;
			case J_ENCRYPT_ERROR: /*              error during encryption                              */
				msg = "error during encryption";
				break;
			case J_FATAL_ERROR: /*                recvd alert fatal error                              */
				msg = "fatal alert";
				break;
			case J_DECRYPT_ERROR: /*              error during decryption                              */
				msg = "error during decryption";
				break;
			case J_UNKNOWN_RECORD_TYPE: /*        unknown type in record hdr                           */
				msg = "unknown type in record header";
				break;
			case J_INCOMPLETE_DATA: /*            don't have enough data to complete task              */
				msg = "don't have enough data to complete task";
				break;
			case J_SOCKET_NODATA: /*              expected data, not there                             */
				msg = "expected data, not there";
				break;
			case J_SOCKET_ERROR: /*               error state on socket                                */
				msg = "error state on socket";
				break;
			case J_UNKNOWN_HANDSHAKE_TYPE: /*     weird handshake type                                 */
				msg = "weird handshake type";
				break;
			case J_HEADER_PARSE_ERROR: /*         parse error on header                                */
				msg = "parse error on header";
				break;
			case J_VERIFY_MAC_ERROR: /*           verify mac problem                                   */
				msg = "verify mac problem";
				break;
			case J_VERIFY_FINISHED_ERROR: /*      verify problem on finished                           */
				msg = "verify problem on finished";
				break;
			case J_MEMORY_ERROR: /*               out of memory                                        */
				// The text differs from the constant's comment, which says "out of memory".
				msg = "not enough memory";
				break;
			case J_PREFIX_ERROR: /*               bad index to key rounds                              */
				msg = "bad index to key rounds";
				break;
			case J_INPUT_CASE_ERROR: /*           process input state error                            */
				// Returns a single space, so callers that test for an empty message still get a
				// non-empty string.
				msg = " ";
				break;
			case J_AESGCM_KAT_FIPS_ERROR: /*      AESGCM KAT Known Answer Test check FIPS error        */
				msg = "AESGCM Known Answer Test check FIPS error";
				break;
			case J_DRBG_CONT_FIPS_ERROR: /*       DRBG Continuous Test FIPS error                      */
				msg = "DRBG Continuous Test FIPS error";
				break;
			case J_DRBG_KAT_FIPS_ERROR: /*        DRBG KAT Known Answer Test check FIPS error          */
				msg = "DRBG Known Answer Test check FIPS error";
				break;
			case J_RSA_KAT_FIPS_ERROR: /*         RSA KAT Known Answer Test check FIPS error           */
				msg = "RSA Known Answer Test check FIPS error";
				break;
			case J_HMAC_KAT_FIPS_ERROR: /*        HMAC KAT Known Answer Test check FIPS error          */
				msg = "HMAC Known Answer Test check FIPS error";
				break;
			case J_DES3_KAT_FIPS_ERROR: /*        DES3 KAT Known Answer Test check FIPS error          */
				msg = "DES3 Known Answer Test check FIPS error";
				break;
			case J_AES_KAT_FIPS_ERROR: /*         AES KAT Known Answer Test check FIPS error           */
				msg = "AES Known Answer Test check FIPS error";
				break;
			case J_IN_CORE_FIPS_ERROR: /*         In Core Integrity check FIPS error                   */
				msg = "In Core Integrity check FIPS error";
				break;
			case J_LENGTH_ONLY_ERROR: /*          Output length only set, not for other use            */
				msg = "Output length only set, not for other use error";
				break;
			case J_RSA_PAD_ERROR: /*              Rsa Padding error                                    */
				msg = "Rsa Padding error";
				break;
			case J_HMAC_MIN_KEYLEN_ERROR: /*      FIPS Mode HMAC Minimum Key Length error              */
				msg = "FIPS Mode HMAC Minimum Key Length error";
				break;
			case J_RNG_FAILURE_ERROR: /*          RNG Failed, Reinitialize                             */
				msg = "Random Number Generator failed";
				break;
			case J_ASN_NAME_INVALID_ERROR: /*     ASN name constraint error                            */
				msg = "Name Constraint error";
				break;
			case J_FIPS_NOT_ALLOWED_ERROR: /*     FIPS not allowed error                               */
				msg = "FIPS mode not allowed error";
				break;
			case J_PKCS7_RECIP_ERROR: /*          PKCS#7, recipient error                              */
				msg = "PKCS#7 error: no matching recipient found";
				break;
			case J_PKCS7_OID_ERROR: /*            PKCS#7, mismatched OID error                         */
				msg = "PKCS#7 error: mismatched OID value";
				break;
			case J_REQ_ATTRIBUTE_ERROR: /*        Setting cert request attributes error                */
				msg = "Setting cert request attributes error";
				break;
			case J_BAD_PADDING_ERROR: /*          Bad padding, msg not correct length                  */
				msg = "Bad padding, message wrong length";
				break;
			case J_BAD_ENC_STATE_ERROR: /*        Bad ecc enc state operation                          */
				msg = "Bad ecc encrypt state operation";
				break;
			case J_BAD_ALIGN_ERROR: /*            Bad alignment for operation, no alloc                */
				msg = "Bad alignment error, no alloc help";
				break;
			case J_CAVIUM_INIT_ERROR: /*          Cavium Init type error                               */
				msg = "Cavium Init type error";
				break;
			case J_AES_CCM_AUTH_ERROR: /*         AES CCM Authentication check failure                 */
				msg = "AES-CCM Authentication check fail";
				break;
			case J_AES_GCM_AUTH_ERROR: /*         AES GCM Authentication check failure                 */
				msg = "AES-GCM Authentication check fail";
				break;
			case J_NO_PASSWORD: /*                No password provided by user                         */
				msg = "No password provided by user";
				break;
			case J_UNICODE_SIZE_ERROR: /*         Unicode password too big                             */
				msg = "Unicode password too big";
				break;
			case J_NOT_COMPILED_IN: /*            Feature not compiled in                              */
				msg = "Feature not compiled in";
				break;
			case J_BAD_FUNC_ARG: /*               Bad function argument provided                       */
				msg = "Bad function argument";
				break;
			case J_ECC_CURVE_OID_ERROR: /*        ECC curve sum OID unsupported, invalid input         */
				msg = "ECC curve sum OID unsupported, invalid input";
				break;
			case J_ASN_ECC_KEY_ERROR: /*          ASN ECC bad key data, invalid input                  */
				msg = "ECC ASN1 bad key data, invalid input";
				break;
			case J_ECC_BAD_ARG_ERROR: /*          ECC input argument wrong type, invalid input         */
				msg = "ECC input argument wrong type, invalid input";
				break;
			case J_ASN_OCSP_CONFIRM_ERROR: /*     ASN OCSP signature error, confirm failure            */
				msg = "ASN OCSP signature error, confirm failure";
				break;
			case J_ASN_CRL_NO_SIGNER_ERROR: /*    ASN CRL no signer error to confirm failure           */
				msg = "ASN CRL no signer error to confirm failure";
				break;
			case J_ASN_CRL_CONFIRM_ERROR: /*      ASN CRL signature error, confirm failure             */
				msg = "ASN CRL signature error, confirm failure";
				break;
			case J_ASN_NO_SIGNER_ERROR: /*        ASN no signer error to confirm failure               */
				msg = "ASN no signer error to confirm failure";
				break;
			case J_ASN_CRIT_EXT_ERROR: /*         X.509 Critical extension ignored                     */
				msg = "X.509 Critical extension ignored";
				break;
			case J_ASN_NTRU_KEY_ERROR: /*         ASN NTRU key decode error, invalid input             */
				msg = "ASN NTRU key decode error, invalid input";
				break;
			case J_ASN_DH_KEY_ERROR: /*           ASN key init error, invalid input                    */
				// Same text as J_ASN_RSA_KEY_ERROR, so this message alone cannot tell the two
				// codes apart.
				msg = "ASN key init error, invalid input";
				break;
			case J_ASN_SIG_KEY_ERROR: /*          ASN signature error, unsupported key type            */
				msg = "ASN signature error, unsupported key type";
				break;
			case J_ASN_SIG_HASH_ERROR: /*         ASN signature error, unsupported hash type           */
				msg = "ASN signature error, unsupported hash type";
				break;
			case J_ASN_SIG_CONFIRM_ERROR: /*      ASN signature error, confirm failure                 */
				msg = "ASN signature error, confirm failure";
				break;
			case J_ASN_INPUT_ERROR: /*            ASN input error, not enough data                     */
				msg = "ASN input error, not enough data";
				break;
			case J_ASN_TIME_ERROR: /*             ASN time error, unkown time type                     */
				msg = "ASN time error, unkown time type";
				break;
			case J_ASN_SIG_OID_ERROR: /*          ASN signature error, mismatched oid                  */
				msg = "ASN signature error, mismatched oid";
				break;
			case J_ASN_AFTER_DATE_ERROR: /*       ASN date error, current date after                   */
				msg = "ASN date error, current date after";
				break;
			case J_ASN_BEFORE_DATE_ERROR: /*      ASN date error, current date before                  */
				msg = "ASN date error, current date before";
				break;
			case J_ASN_DATE_SZ_ERROR: /*          ASN date error, bad size                             */
				msg = "ASN date error, bad size";
				break;
			case J_ASN_UNKNOWN_OID_ERROR: /*      ASN oid error, unknown sum id                        */
				msg = "ASN oid error, unknown sum id";
				break;
			case J_ASN_BITSTR_ERROR: /*           ASN bit string error, wrong id                       */
				msg = "ASN bit string error, wrong id";
				break;
			case J_ASN_EXPECT_0_ERROR: /*         ASN expect error, not zero                           */
				msg = "ASN expect error, not zero";
				break;
			case J_ASN_TAG_NULL_ERROR: /*         ASN tag error, not null                              */
				msg = "ASN tag error, not null";
				break;
			case J_ASN_OBJECT_ID_ERROR: /*        ASN object id error, invalid id                      */
				msg = "ASN object id error, invalid id";
				break;
			case J_ASN_RSA_KEY_ERROR: /*          ASN key init error, invalid input                    */
				msg = "ASN key init error, invalid input";
				break;
			case J_ASN_GETINT_ERROR: /*           ASN get big int error, invalid data                  */
				msg = "ASN get big int error, invalid data";
				break;
			case J_ASN_VERSION_ERROR: /*          ASN version error, invalid number                    */
				msg = "ASN version error, invalid number";
				break;
			case J_EXTENSIONS_ERROR: /*           Setting extensions error                             */
				msg = "Setting extensions error";
				break;
			case J_CA_TRUE_ERROR: /*              Setting basic constraint CA true error               */
				msg = "Setting basic constraint CA true error";
				break;
			case J_ISSUER_ERROR: /*               Setting Cert Issuer name error                       */
				msg = "Setting Cert Issuer name error";
				break;
			case J_SUBJECT_ERROR: /*              Setting Certificate Subject name error               */
				msg = "Setting Certificate Subject name error";
				break;
			case J_DATE_ERROR: /*                 Setting Certificate Date validity error              */
				msg = "Setting Certificate Date validity error";
				break;
			case J_PUBLIC_KEY_ERROR: /*           Setting Certificate Public Key error                 */
				msg = "Setting Certificate Public Key error";
				break;
			case J_ALGO_ID_ERROR: /*              Setting Certificate AlogID error                     */
				// "AlogID" is the spelling used both in the message and in the constant's comment.
				msg = "Setting Certificate AlogID error";
				break;
			case J_BUFFER_ERROR: /*               Buffer error                                         */
				msg = "Buffer error: output too small or input too big";
				break;
			case J_RSA_BUFFER_ERROR: /*           RSA buffer error                                     */
				msg = "RSA buffer error: output too small or input too big";
				break;
			case J_RSA_WRONG_TYPE_ERROR: /*       RSA wrong block type for RSA function                */
				msg = "RSA wrong block type for RSA function";
				break;
			/* Unknown code error */
			default:
				// Any negative code with no case gets this text, for example "Unknown error (-4)";
				// codes with no case include J_SOCKET_TIMEOUT and J_UNKNOWN_ERROR.
				msg = "Unknown error (" + modOffset + ")";
				break;
			}
		}

		return msg;
	}
}
