package com.fenreren.support.net.ssl;

/**
 * This interface contains all the constant values returned by the SSL API.
 *
 *
 */
public interface SSLErrorConstants {

	/**
	 * Zero means success and every error code is negative; SSLErrorMessages returns an empty
	 * message for any value that is not negative.
	 */
	int J_SSL_NO_ERROR = 0;
	/**
	 * Shares -1 with the two creation error codes below, so a caller must know which call returned
	 * -1 to tell them apart.
	 */
	int J_EOF = -1;

	//
	// 2-SSL (security layer) errors
	//

	// SSL error codes
	int J_CREATE_SSL_CONTEXT_ERROR = -1;
	/**
	 * Same value as J_CREATE_SSL_CONTEXT_ERROR and J_EOF, so none of the three can appear as a
	 * separate case in one switch.
	 */
	int J_CREATE_SSL_ERROR = -1;
	/**
	 * Codes -2 to -10 belong to this SSL layer; the codes from -21 on follow the numbering of the
	 * CyaSSL library.
	 */
	int J_CONNECTION_RESET = -2;
	int J_SOCKET_TIMEOUT = -3;
	/**
	 * Has no case in SSLErrorMessages, so its message is the default "Unknown error (-4)".
	 */
	int J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT = -4;
	int J_BLOCKING_QUEUE_LIMIT_REACHED = -5;
	/**
	 * Codes -6 to -10 come from certificate handling and each one has its own message in
	 * SSLErrorMessages.
	 */
	int J_CERT_PARSE_ERROR = -6;
	int J_BIG_CERT_SIZE_ERROR = -7;
	int J_NO_TRUSTED_CERT = -8;
	int J_NOT_CA_CERT = -9;
	/**
	 * Codes -11 to -20 are not used, which leaves a gap before the CyaSSL range.
	 */
	int J_NAME_CHAINING_ERROR = -10;

	// cyassl errors
	int J_RSA_WRONG_TYPE_ERROR = -21; /* RSA wrong block type for RSA function */
	int J_RSA_BUFFER_ERROR = -22; /* RSA buffer error, output too small or
												input too big */
	int J_BUFFER_ERROR = -23; /* Buffer error, output too small or input too big */
	int J_ALGO_ID_ERROR = -24; /* Setting Cert AlgoID error */
	int J_PUBLIC_KEY_ERROR = -25; /* Setting Cert Public Key error */
	int J_DATE_ERROR = -26; /* Setting Cert Date validity error */
	int J_SUBJECT_ERROR = -27; /* Setting Cert Subject name error */
	int J_ISSUER_ERROR = -28; /* Setting Cert issuer name error */
	int J_CA_TRUE_ERROR = -29; /* Setting basic constraint CA true error */
	int J_EXTENSIONS_ERROR = -30; /* Setting extensions error */

	int J_ASN_VERSION_ERROR = -31; /* ASN version error, invalid number */
	int J_ASN_GETINT_ERROR = -32; /* ASN get big int error, invalid data */
	int J_ASN_RSA_KEY_ERROR = -33; /* ASN key init error, invalid input */
	int J_ASN_OBJECT_ID_ERROR = -34; /* ASN object id error, invalid id */
	int J_ASN_TAG_NULL_ERROR = -35; /* ASN tag error, not null */
	int J_ASN_EXPECT_0_ERROR = -36; /* ASN expect error, not zero */
	int J_ASN_BITSTR_ERROR = -37; /* ASN bit string error, wrong id */
	int J_ASN_UNKNOWN_OID_ERROR = -38; /* ASN oid error, unknown sum id */
	int J_ASN_DATE_SZ_ERROR = -39; /* ASN date error, bad size */
	int J_ASN_BEFORE_DATE_ERROR = -40; /* ASN date error, current date before */
	int J_ASN_AFTER_DATE_ERROR = -41; /* ASN date error, current date after */
	int J_ASN_SIG_OID_ERROR = -42; /* ASN signature error, mismatched oid */
	int J_ASN_TIME_ERROR = -43; /* ASN time error, unkown time type */
	int J_ASN_INPUT_ERROR = -44; /* ASN input error, not enough data */
	int J_ASN_SIG_CONFIRM_ERROR = -45; /* ASN sig error, confirm failure */
	int J_ASN_SIG_HASH_ERROR = -46; /* ASN sig error, unsupported hash type */
	int J_ASN_SIG_KEY_ERROR = -47; /* ASN sig error, unsupported key type */
	int J_ASN_DH_KEY_ERROR = -48; /* ASN key init error, invalid input */

	int J_ASN_NTRU_KEY_ERROR = -49; /* ASN NTRU key decode error, invalid input */
	int J_ASN_CRIT_EXT_ERROR = -50; /* X.509 Cert Critcal Extension ignored */
	int J_ASN_NO_SIGNER_ERROR = -51; /* No signer variation of confirm error */
	int J_ASN_CRL_CONFIRM_ERROR = -52; /* CRL signature confirm error */
	int J_ASN_CRL_NO_SIGNER_ERROR = -53; /* CRL no signer error */
	int J_ASN_OCSP_CONFIRM_ERROR = -54; /* OCSP signature confirm error */

	/**
	 * The ECC codes start at -60, leaving -55 to -59 unused.
	 */
	int J_ECC_BAD_ARG_ERROR = -60; /* ECC input argument wrong type, invalid input */
	int J_ASN_ECC_KEY_ERROR = -61; /* ASN ECC bad key data, invalid input */
	int J_ECC_CURVE_OID_ERROR = -62; /* ECC curve sum OID unsupported, invalid input */

	/**
	 * Codes -63 to -67 are general argument and password errors, not specific to one algorithm.
	 */
	int J_BAD_FUNC_ARG = -63; /* Bad function argument provided */
	int J_NOT_COMPILED_IN = -64; /* Feature not compiled in */
	int J_UNICODE_SIZE_ERROR = -65; /* Unicode password too big */
	int J_NO_PASSWORD = -66; /* No password provided by user */
	int J_ALT_NAME_ERROR = -67; /* alt name size problem, too big */

	/**
	 * The authentication codes start at -70, leaving -68 and -69 unused.
	 */
	int J_AES_GCM_AUTH_ERROR = -70; /* AES GCM Authentication check failure */
	int J_AES_CCM_AUTH_ERROR = -71; /* AES CCM Authentication check failure */

	/**
	 * The codes from -80 on cover hardware setup, alignment, padding and encryption state.
	 */
	int J_CAVIUM_INIT_ERROR = -80; /* Cavium Init type error */
	int J_BAD_ALIGN_ERROR = -81; /* Bad alignment for operation, no alloc */
	int J_BAD_ENC_STATE_ERROR = -82; /* Bad ecc enc state operation */
	int J_BAD_PADDING_ERROR = -83; /* Bad padding, msg not correct length */

	int J_REQ_ATTRIBUTE_ERROR = -84; /* Setting cert request attributes error */

	int J_PKCS7_OID_ERROR = -85; /* PKCS#7, mismatched OID error */
	int J_PKCS7_RECIP_ERROR = -86; /* PKCS#7, recipient error */

	int J_FIPS_NOT_ALLOWED_ERROR = -87; /* FIPS not allowed error */

	int J_ASN_NAME_INVALID_ERROR = -88; /* ASN name constraint error */

	int J_RNG_FAILURE_ERROR = -89; /* RNG Failed, Reinitialize */

	int J_HMAC_MIN_KEYLEN_ERROR = -90; /* FIPS Mode HMAC Minimum Key Length error */

	int J_RSA_PAD_ERROR = -91; /* Rsa Padding error */

	/**
	 * A marker that only the output length was filled in; it is not a real failure.
	 */
	int J_LENGTH_ONLY_ERROR = -92; /* Output length only set, not for other use */

	/**
	 * Codes -93 to -100 report failed FIPS self-tests, each for a different algorithm or check.
	 */
	int J_IN_CORE_FIPS_ERROR = -93; /* In Core Integrity check FIPS error */
	int J_AES_KAT_FIPS_ERROR = -94; /* AES KAT Known Answer Test check FIPS error */
	int J_DES3_KAT_FIPS_ERROR = -95; /* DES3 KAT Known Answer Test check FIPS error */
	int J_HMAC_KAT_FIPS_ERROR = -96; /* HMAC KAT Known Answer Test check FIPS error */
	int J_RSA_KAT_FIPS_ERROR = -97; /* RSA KAT Known Answer Test check FIPS error */
	int J_DRBG_KAT_FIPS_ERROR = -98; /* DRBG KAT Known Answer Test check FIPS error */
	int J_DRBG_CONT_FIPS_ERROR = -99; /* DRBG Continuous Test FIPS error */
	int J_AESGCM_KAT_FIPS_ERROR = -100; /* AESGCM KAT Known Answer Test check FIPS error */

	/**
	 * The TLS protocol codes begin at -101.
	 */
	int J_INPUT_CASE_ERROR = -101; /* process input state error */
	int J_PREFIX_ERROR = -102; /* bad index to key rounds  */
	int J_MEMORY_ERROR = -103; /* out of memory */
	int J_VERIFY_FINISHED_ERROR = -104; /* verify problem on finished */
	int J_VERIFY_MAC_ERROR = -105; /* verify mac problem */
	int J_HEADER_PARSE_ERROR = -106; /* record layer header parse error */
	int J_UNKNOWN_HANDSHAKE_TYPE = -107; /* weird handshake type */
	int J_SOCKET_ERROR = -108; /* error state on socket */
	int J_SOCKET_NODATA = -109; /* expected data, not there */
	int J_INCOMPLETE_DATA = -110; /* don't have enough data to complete task */
	int J_UNKNOWN_RECORD_TYPE = -111; /* unknown type in record hdr */
	int J_DECRYPT_ERROR = -112; /* error during decryption */
	int J_FATAL_ERROR = -113; /* recvd alert fatal error */
	int J_ENCRYPT_ERROR = -114; /* error during encryption */
	/**
	 * -115 is not used, so this code comes right after J_ENCRYPT_ERROR at -114.
	 */
	int J_NO_PEER_KEY = -116; /* need peer's key */
	int J_NO_PRIVATE_KEY = -117; /* need the private key */
	int J_RSA_PRIVATE_ERROR = -118; /* error during rsa priv op */
	int J_NO_DH_PARAMS = -119; /* server missing DH params */
	int J_BUILD_MSG_ERROR = -120; /* build message failure */
	int J_BAD_HELLO = -121; /* client hello malformed */
	int J_DOMAIN_NAME_MISMATCH = -122; /* peer subject name mismatch */
	/**
	 * Not a real failure: the caller must retry once more data can be read. J_WANT_WRITE does the
	 * same for writing.
	 */
	int J_WANT_READ = -123; /* want read, call again */
	int J_NOT_READY_ERROR = -124; /* handshake layer not ready */
	int J_PMS_VERSION_ERROR = -125; /* pre m.s. version error */
	int J_VERSION_ERROR = -126; /* record layer version error */
	int J_WANT_WRITE = -127; /* want write, call again */
	int J_MALFORMED_BUFFER = -128; /* malformed buffer input error */
	int J_VERIFY_CERT_ERROR = -129; /* verify problem on certificate */
	int J_VERIFY_SIGN_ERROR = -130; /* verify problem based on signature */
	int J_CLIENT_ID_ERROR = -131; /* psk client identity error */
	int J_SERVER_HINT_ERROR = -132; /* psk server hint error */
	int J_PSK_KEY_ERROR = -133; /* psk key error */
	int J_LENGTH_ERROR = -134; /* record layer length error */
	int J_PEER_KEY_ERROR = -135; /* cant decode peer key */
	/**
	 * The peer closed the session normally with a close notify alert.
	 */
	int J_ZERO_RETURN = -136; /* peer sent close notify */
	int J_SIDE_ERROR = -137; /* wrong client/server type */
	int J_NO_PEER_CERT = -138; /* peer didn't send cert */
	/**
	 * -139 is not used.
	 */
	int J_NTRU_KEY_ERROR = -140; /* NTRU key error */
	int J_NTRU_DRBG_ERROR = -141; /* NTRU drbg error */
	int J_NTRU_ENCRYPT_ERROR = -142; /* NTRU encrypt error */
	int J_NTRU_DECRYPT_ERROR = -143; /* NTRU decrypt error */

	/**
	 * -144 to -149 are not used.
	 */
	int J_ECC_CURVETYPE_ERROR = -150; /* Bad ECC Curve Type */
	int J_ECC_CURVE_ERROR = -151; /* Bad ECC Curve */
	int J_ECC_PEERKEY_ERROR = -152; /* Bad Peer ECC Key */
	int J_ECC_MAKEKEY_ERROR = -153; /* Bad Make ECC Key */
	int J_ECC_EXPORT_ERROR = -154; /* Bad ECC Export Key */
	int J_ECC_SHARED_ERROR = -155; /* Bad ECC Shared Secret */
	/**
	 * -156 and -158 are not used.
	 */
	int J_NOT_CA_ERROR = -157; /* Not a CA cert error */
	int J_BAD_CERT_MANAGER_ERROR = -159; /* Bad Cert Manager */
	int J_OCSP_CERT_REVOKED = -160; /* OCSP Cert revoked */
	int J_CRL_CERT_REVOKED = -161; /* CRL Cert revoked */
	int J_CRL_MISSING = -162; /* CRL Not loaded */
	/**
	 * -163 and -164 are not used.
	 */
	int J_OCSP_NEED_URL = -165; /* OCSP need a URL */
	int J_OCSP_CERT_UNKNOWN = -166; /* OCSP Cert unknown */
	int J_OCSP_LOOKUP_FAIL = -167; /* OCSP Responder lookup fail */
	int J_MAX_CHAIN_ERROR = -168; /* Maximum Chain Depth Exceeded */
	/**
	 * -169 and -170 are not used.
	 */
	int J_SUITES_ERROR = -171;   /* Suites Pointer Error */
	int J_SSL_NO_PEM_HEADER = -172;   /* No PEM Header Error */
	int J_OUT_OF_ORDER_ERROR = -173; /* Out of order message, fatal */
	int J_BAD_KEA_TYPE_ERROR = -174; /* Bad KEA type found */
	int J_SANITY_CIPHER_ERROR = -175; /* Sanity check on ciphertext failed */
	int J_RECV_OVERFLOW_ERROR = -176; /* Receive callback returned more than requested */
	/**
	 * -177 is not used.
	 */
	int J_NO_PEER_VERIFY = -178; /* Need peer cert verify  Error */
	/**
	 * -179 and -180 are not used.
	 */
	int J_UNKNOWN_HOST_NAME_ERROR = -181; /* Unrecognized host name Error */
	int J_UNKNOWN_MAX_FRAG_LEN_ERROR = -182; /* Max Frgrmnt Len invalid value Error */
	int J_KEYUSE_SIGNATURE_ERROR = -183; /* Key Use digSignature not set Error */
	/**
	 * -184 is not used.
	 */
	int J_KEYUSE_ENCIPHER_ERROR = -185; /* Key Use keyEncipher not set Error */
	int J_EXTKEYUSE_AUTH_ERROR = -186; /* Ext Key Use server/client auth */
	int J_SEND_OOB_READ_ERROR = -187; /* Send Callback Out of Bounds Read */
	int J_SECURE_RENEGOTIATION_ERROR = -188; /* Invalid Renegotiation Error */
	int J_SCR_DIFFERENT_CERT_ERROR = -189; /* Peer sent different cert during SCR */
	int J_NO_CHANGE_CIPHER_ERROR = -190; /* SCR change cipher nofitication error */
	int J_SANITY_MSG_ERROR = -191; /* Sanity Check on msg order Error */
	int J_DUPLICATE_MSG_ERROR = -192; /* Duplicate HandShake m Error */
	int J_UNSUPPORTED_SUITE = -193; /* Unsupported Cipher Suite Error */
	int J_MATCH_SUITE_ERROR = -194; /* Can't match Cipher Suite Error */

	int J_BAD_CERTTYPE = -195; /* Bad cert type Error */
	int J_BAD_ENCODED_CERT_FORMAT = -196; /* Unsupported cert format Error*/

	/**
	 * Codes -197 to -201 report failures of the random source.
	 */
	int J_OPEN_RAN_ERROR = -197; /* Opening random device error */
	int J_READ_RAN_ERROR = -198; /* Reading random device error */
	int J_WINCRYPT_ERROR = -199; /* windows crypt init error    */
	int J_CRYPTGEN_ERROR = -200; /* windows crypt generation error */
	int J_RAN_BLOCK_ERROR = -201; /* random device read would block */

	/**
	 * The lowest code defined; SSLErrorMessages has no case for it, so its text is built by the
	 * default branch.
	 */
	int J_UNKNOWN_ERROR = -202; /* Some unknown error */
}
