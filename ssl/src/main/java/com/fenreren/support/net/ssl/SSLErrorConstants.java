package com.fenreren.support.net.ssl;

/**
 * Constantes for SSL error codes.
 */
public interface SSLErrorConstants {

	/*
	 * ssl.h error return codes
	 */
	static final int J_SSL_NO_ERROR                      = 0;
	
	/**
	 * Every error code here is negative and 0 means no error. messageAt returns an empty string
	 * for any value of 0 or above, so a new error code must stay below zero to get a message.
	 * J_EOF has no case in messageAt and gets the default text "Unknown error (-1)".
	 */
	static final int J_EOF                               = -1;      /* not really an error, dont't freak out over it */
	/**
	 * J_CREATE_SSL_CONTEXT_ERROR and J_CREATE_SSL_ERROR reuse the value -1 of J_EOF. A caller
	 * comparing a result cannot tell a creation failure from end of stream, and a switch can list
	 * only one of the three names as a case.
	 */
	static final int J_CREATE_SSL_CONTEXT_ERROR          = J_EOF;
	static final int J_CREATE_SSL_ERROR                  = J_EOF;
	/**
	 * Values must stay distinct, because messageAt switches on them and two names with the same
	 * value cannot both be case labels.
	 */
	static final int J_CONNECTION_RESET                  = -2;      /* do we need a specific error for connection reset ? */
	/**
	 * There is no case for this code in messageAt, so it is reported as "Unknown error (-3)".
	 */
	static final int J_SOCKET_TIMEOUT                    = -3;      /* do we need a specific error for socket timeout ? */
	/**
	 * This code also has no case in messageAt and is reported as "Unknown error (-4)".
	 */
	static final int J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT= -4;
	static final int J_BLOCKING_QUEUE_LIMIT_REACHED      = -5;      /* Internal dispatch blocking queue limit reached */

    static final int J_CERT_PARSE_ERROR                  = -6;      /* Unable to parse certificate. */
    /**
     * The buffer meant here is SSLResources.CERT_BUFFER. Its length comes from the system property
     * com.fenreren.ssl.embedded.max.cert.key.size and is 2048 bytes when that property is unset, so
     * that property is the maximum to raise.
     */
    static final int J_BIG_CERT_OR_KEY_SIZE_ERROR        = -7;      /* Certificate or key size is bigger than the immortal buffer used */
                                                                    /* to process certificates and keys. Increase the maximum certificate */
                                                                    /* and key size */
    static final int J_NO_TRUSTED_CERT                   = -8;      /* No trusted certificate found */
    /**
     * This code is separate from J_NOT_CA_ERROR (-157), which also reports a failed
     * basic-constraints CA check. Code that handles this case has to test both values.
     */
    static final int J_NOT_CA_CERT                       = -9;      /* basic constraints check failed: intermediate certificate is not a CA certificate */
    static final int J_NAME_CHAINING_ERROR               = -10;     /* subject/issuer name chaining error */
    /**
     * The buffer meant here is SSLResources.KEY_PASSWORD_BUFFER. Its length comes from
     * com.fenreren.ssl.embedded.max.key.password.size and is 80 bytes when that property is unset.
     */
    static final int J_BIG_KEY_PASSWORD_SIZE_ERROR       = -11;     /* Key password size bigger than the immortal buffer reserved */
                                                                    /* for the key passwords */ 

    /* begin negotiation parameter errors */
    static final int J_RSA_WRONG_TYPE_ERROR      = -21;
    /**
     * Nothing is assigned from -12 to -20. This range starts at -21 with J_RSA_WRONG_TYPE_ERROR
     * above.
     */
    static final int J_RSA_BUFFER_ERROR          = -22;

    /**
     * This has the same condition as J_RSA_BUFFER_ERROR but a different value, and messageAt gives
     * each its own text.
     */
    static final int J_BUFFER_ERROR              = -23;  /*output buffer too small or input too large */
    static final int J_ALGO_ID_ERROR             = -24;
    static final int J_PUBLIC_KEY_ERROR          = -25;
    static final int J_DATE_ERROR                = -26;
    static final int J_SUBJECT_ERROR             = -27;
    static final int J_ISSUER_ERROR              = -28;
    static final int J_CA_TRUE_ERROR             = -29;  /*setting basic constraint CA true error */
    static final int J_EXTENSIONS_ERROR          = -30;

    static final int J_ASN_VERSION_ERROR     = -31;  /*invalid version */
    static final int J_ASN_GETINT_ERROR      = -32;  /*invlaid number */
    static final int J_ASN_RSA_KEY_ERROR     = -33;  /*invalid RSA key */
    static final int J_ASN_OBJECT_ID_ERROR   = -34;  /*invlaid object id */
    static final int J_ASN_TAG_NULL_ERROR    = -35;  /*invlaid NULL tag */
    static final int J_ASN_EXPECT_0_ERROR    = -36;  /*invalid expect 0 */
    static final int J_ASN_BITSTR_ERROR      = -37;  /*invalid bit string */
    static final int J_ASN_UNKNOWN_OID_ERROR = -38;  /*unknown sum id */
    static final int J_ASN_DATE_SZ_ERROR     = -39;  /*invalid date size */
    static final int J_ASN_BEFORE_DATE_ERROR = -40;  /*date before */
    static final int J_ASN_AFTER_DATE_ERROR  = -41;  /*date after */
    static final int J_ASN_SIG_OID_ERROR     = -42;  /*invalid signature oid */
    static final int J_ASN_TIME_ERROR        = -43;  /*invalid time type */
    static final int J_ASN_INPUT_ERROR       = -44 ; /*invalid input */
    static final int J_ASN_SIG_CONFIRM_ERROR = -45 ; /*bad signature confirm */
    static final int J_ASN_SIG_HASH_ERROR    = -46 ; /*unsupported hash for sig.*/
    static final int J_ASN_SIG_KEY_ERROR     = -47 ; /*unsupported signature key*/
    static final int J_ASN_DH_KEY_ERROR      = -48 ; /*invalid DH key */
    static final int J_ASN_NTRU_KEY_ERROR    = -49 ; /*invalid NTRU Key Decode */
    static final int J_ASN_CRIT_EXT_ERROR    = -50 ; /*X509 critical extension */
    static final int J_ASN_NO_SIGNER_ERROR   = -51 ; /*no signer to confirm */
    static final int J_ASN_CRL_CONFIRM_ERROR = -52 ; /*CRL, bad confirm sig */
    static final int J_ASN_CRL_NO_SIGNER_ERROR = -53 ; /*CRL no signer to confirm */
    static final int J_ASN_OCSP_CONFIRM_ERROR = -54 ; /*OCSP no signer to confirm */

    /**
     * The numbering has gaps from here on: -55 to -59, -68, -69 and -72 to -79. A value cannot be
     * inferred from its neighbour, and a new code must be checked against the whole list.
     */
    static final int J_ECC_BAD_ARG_ERROR    = -60; /*ECC input argument of wrong type */
    static final int J_ASN_ECC_KEY_ERROR    = -61; /*ASN ECC bad input */
    static final int J_ECC_CURVE_OID_ERROR  = -62; /*ECC curve OID unsupported */
    static final int J_BAD_FUNC_ARG        = -63; /*Bad function Argument*/
    static final int J_NOT_COMPILED_IN     = -64; /*Feature not compiled in */
    static final int J_UNICODE_SIZE_ERROR  = -65; /*Unicode password too big */
    static final int J_NO_PASSWORD         = -66; /*no password provided by user */
    static final int J_ALT_NAME_ERROR      = -67; /*alt name size problem, too big */
    static final int J_AES_GCM_AUTH_ERROR  = -70; /*AES-GCM Authentication check fail */
    static final int J_AES_CCM_AUTH_ERROR  = -71; /*AES-CCM Authentication check fail */
    static final int J_ASYNC_INIT_ERROR    = -80; /*Async Init failure */
    static final int J_BAD_ALIGN_ERROR     = -81; /*Bad alignmnet for operation, no alloc */
    static final int J_BAD_STATE_ERROR     = -82; /*Bad state operation */
    static final int J_BAD_PADDING_ERROR   = -83; /*Bad padding, msg not correct length */
    static final int J_REQ_ATTRIBUTE_ERROR = -84; /*setting cert request attributes error */
    static final int J_PKCS7_OID_ERROR     = -85; /*PKCS#7 error: mismatched OID */
    static final int J_PKCS7_RECIP_ERROR   = -86; /*PKCS#7 error: bad recipient CMS */
    static final int J_FIPS_NOT_ALLOWED_ERROR = -87; /* FIPS not allowed error */
    static final int J_ASN_NAME_INVALID_ERROR = -88; /* ASN name constraint error */
    static final int J_RNG_FAILURE_ERROR     = -89; /* RNG Failed */
    static final int J_HMAC_MIN_KEYLEN_ERROR = -90; /* FIPS Mode HMAC Minimum Key Length error */
    static final int J_RSA_PAD_ERROR         = -91; /* PKCS#1 pad error */
    static final int J_LENGTH_ONLY_ERROR     = -92; /* Output length only set, return output length */
    static final int J_IN_CORE_FIPS_ERROR    = -93; /* In Core Integrity check FIPS error */
    static final int J_AES_KAT_FIPS_ERROR    = -94; /* AES KAT check FIPS error */
    static final int J_DES3_KAT_FIPS_ERROR   = -95; /* DES3 KAT check FIPS error */
    static final int J_HMAC_KAT_FIPS_ERROR   = -96; /* HMAC KAT check FIPS error */
    static final int J_RSA_KAT_FIPS_ERROR    = -97; /* RSA KAT check FIPS error */
    static final int J_DRBG_KAT_FIPS_ERROR   = -98; /* DRBG KAT check FIPS error */
    static final int J_DRBG_CONT_FIPS_ERROR  = -99; /* DRBG Continuous Test FIPS error */
    static final int J_AESGCM_KAT_FIPS_ERROR = -100;/* AESGCM KAT check FIPS error */

    static final int J_INPUT_CASE_ERROR      = -101; /* process input state error */
    static final int J_PREFIX_ERROR          = -102; /* bad index to key rounds  */
    static final int J_MEMORY_ERROR          = -103; /* out of memory  */
    static final int J_VERIFY_FINISHED_ERROR = -104; /* verify problem on finished */
    static final int J_VERIFY_MAC_ERROR      = -105; /* verify mac problem  */
    static final int J_HEADER_PARSE_ERROR    = -106; /* parse error on header */
    static final int J_UNKNOWN_HANDSHAKE_TYPE = -107; /* weird handshake type */
    static final int J_SOCKET_ERROR          = -108; /* error state on socket */
    static final int J_SOCKET_NODATA         = -109; /* expected data, not there */
    static final int J_INCOMPLETE_DATA        = -110; /* don't have enough data to complete task */
    static final int J_UNKNOWN_RECORD_TYPE   = -111; /* unknown type in record hdr */
    static final int J_DECRYPT_ERROR         = -112; /* error during decryption */
    static final int J_FATAL_ERROR           = -113; /* recvd alert fatal error */
    static final int J_ENCRYPT_ERROR         = -114; /* error during encryption */
    /**
     * -115 is skipped. Later gaps are -139, -144 to -149, -156, -158, -163, -164, -169, -170,
     * -177, -179, -180 and -184.
     */
    static final int J_NO_PEER_KEY           = -116; /* need peer's key */
    static final int J_NO_PRIVATE_KEY        = -117; /* need the private key */
    static final int J_RSA_PRIVATE_ERROR     = -118; /* error during rsa priv op */
    static final int J_NO_DH_PARAMS          = -119; /* server missing DH params */
    static final int J_BUILD_MSG_ERROR       = -120; /* build message failure */
    static final int J_BAD_HELLO             = -121; /* client hello malformed */
    static final int J_DOMAIN_NAME_MISMATCH  = -122; /* peer subject name mismatch */
    /**
     * This code and J_WANT_WRITE ask the caller to repeat the operation on a non-blocking socket
     * rather than report a broken session.
     */
    static final int J_WANT_READ             = -123; /* want read, call again */
    static final int J_NOT_READY_ERROR       = -124; /* handshake layer not ready yet, complete first */
    static final int J_PMS_VERSION_ERROR     = -125; /* pre m secret version single error */
    static final int J_VERSION_ERROR         = -126; /* record layer version error */
    static final int J_WANT_WRITE            = -127; /* want write, call again */
    static final int J_MALFORMED_BUFFER      = -128; /* malformed buffer input */
    static final int J_VERIFY_CERT_ERROR     = -129; /* verify problem on certificate */
    static final int J_VERIFY_SIGN_ERROR     = -130; /* verify problem based on sign */
    static final int J_CLIENT_ID_ERROR       = -131; /* psk client identity error */
    static final int J_SERVER_HINT_ERROR     = -132; /* psk server hint error  */
    static final int J_PSK_KEY_ERROR         = -133; /* psk key error  */
    static final int J_LENGTH_ERROR          = -134; /* record layer length error */
    static final int J_PEER_KEY_ERROR        = -135; /* can't decode peer key */
    static final int J_ZERO_RETURN           = -136; /* peer sent close notify */
    static final int J_SIDE_ERROR            = -137; /* wrong client/server type */
    static final int J_NO_PEER_CERT          = -138; /* peer didn't send cert */
    static final int J_NTRU_KEY_ERROR        = -140; /* NTRU key error */
    static final int J_NTRU_DRBG_ERROR       = -141; /* NTRU drbg error */
    static final int J_NTRU_ENCRYPT_ERROR    = -142; /* NTRU encrypt error */
    static final int J_NTRU_DECRYPT_ERROR    = -143; /* NTRU decrypt error */
    static final int J_ECC_CURVETYPE_ERROR   = -150; /* Bad ECC Curve Type */
    static final int J_ECC_CURVE_ERROR       = -151; /* Bad ECC Curve */
    static final int J_ECC_PEERKEY_ERROR     = -152; /* Bad ECC Peer Key */
    static final int J_ECC_MAKEKEY_ERROR     = -153; /* ECC Make Key failure */
    static final int J_ECC_EXPORT_ERROR      = -154; /* ECC Export Key failure */
    static final int J_ECC_SHARED_ERROR      = -155; /* ECC DHE shared failure */
    /**
     * This is a different value from J_NOT_CA_CERT (-9) for the same basic-constraints failure.
     */
    static final int J_NOT_CA_ERROR          = -157; /* Not a CA by basic constraint error */
    static final int J_BAD_CERT_MANAGER_ERROR = -159; /* Bad Cert Manager error */
    static final int J_OCSP_CERT_REVOKED     = -160; /* OCSP Cert revoked */
    static final int J_CRL_CERT_REVOKED      = -161; /* CRL Cert revoked */
    static final int J_CRL_MISSING           = -162; /* CRL missing, not loaded */
    static final int J_OCSP_NEED_URL         = -165; /* OCSP need an URL for lookup */
    static final int J_OCSP_CERT_UNKNOWN     = -166; /* OCSP responder doesn't know */
    static final int J_OCSP_LOOKUP_FAIL      = -167; /* OCSP lookup not successful */
    static final int J_MAX_CHAIN_ERROR       = -168; /* max chain depth exceeded */
    static final int J_SUITES_ERROR          = -171; /* suites pointer error */
    static final int J_SSL_NO_PEM_HEADER     = -172; /* no PEM header found */
    static final int J_OUT_OF_ORDER_ERROR    = -173; /*out of order message, fatal */
    static final int J_BAD_KEA_TYPE_ERROR    = -174; /*bad KEA type found */
    static final int J_SANITY_CIPHER_ERROR   = -175; /*sanity check on cipher error */
    static final int J_RECV_OVERFLOW_ERROR   = -176; /*recv app data exceeding data limit */
    static final int J_NO_PEER_VERIFY        = -178; /*Peer required to send certificate */
    static final int J_UNKNOWN_HOST_NAME_ERROR = -181; /*Unrecognized host name Error*/
    static final int J_UNKNOWN_MAX_FRAG_LEN_ERROR = -182; /*Unrecognized max frag len Error*/
    static final int J_KEYUSE_SIGNATURE_ERROR = -183; /*KeyUse digSignature error */
    static final int J_KEYUSE_ENCIPHER_ERROR  = -185; /*KeyUse KeyEncipher error */
    static final int J_EXTKEYUSE_AUTH_ERROR   = -186; /*ExtKeyUse server|client_auth */
    static final int J_SEND_OOB_READ_ERROR    = -187; /*Send Callback Out of Bounds Read */
    static final int J_SECURE_RENEGOTIATION_ERROR = -188; /*Invalid Renegotiation Error*/
    static final int J_SCR_DIFFERENT_CERT_ERROR = -189;  /* Peer sent different cert during SCR */
    static final int J_NO_CHANGE_CIPHER_ERROR   = -190; /* Finished received from peer before Change Cipher Error */
    static final int J_SANITY_MSG_ERROR         = -191; /* Sanity Check on message order Error*/
    static final int J_DUPLICATE_MSG_ERROR      = -192; /* Duplicate HandShake message Error */
    static final int J_UNSUPPORTED_SUITE        = -193; /* unsupported cipher suite */
    static final int J_MATCH_SUITE_ERROR        = -194; /*can't match cipher suite */
    static final int J_BAD_CERTTYPE             = -195; /* Bad certificate type */
    static final int J_BAD_ENCODED_CERT_FORMAT  = -196; /* Unsupported encoded format */
    static final int J_OPEN_RAN_ERROR           = -197; /* error opening random device */
    static final int J_READ_RAN_ERROR           = -198; /* error reading random device */
    static final int J_WINCRYPT_ERROR           = -199; /* windows crypt init error */
    static final int J_CRYPTGEN_ERROR           = -200; /* windows crypt generation error */
    /**
     * This is the lowest value in the list above. J_UNKNOWN_ERROR takes -202 right below it, so a
     * code added after this one must not use -202. messageAt has no case for -202, so that code
     * reads "Unknown error (-202)".
     */
    static final int J_RAN_BLOCK_ERROR          = -201; /* random device read would block */


	/*
	 * internal error codes
	 */
	static final int J_UNKNOWN_ERROR                     = -202; /*unknown SSL error returned*/
}
