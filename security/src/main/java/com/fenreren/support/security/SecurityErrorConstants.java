package com.fenreren.support.security;

/**
 * Error constants returned by native code.
 *
 * Values must be kept synchronized with file " cyassl_error.h "
 */
public interface SecurityErrorConstants {

    // ////////////////////////
    // The Following are System Interaction errors
    // not from cyassl_error.h
    // ////////////////////////

    // Security error type "No error"
    public static final int J_SEC_NO_ERROR = 0;

    // Security error type "End of file (EOF)"
    public static final int J_EOF = -1;

    /** Native code is blocked without information to re-call it */
    public static final int J_NATIVE_CODE_BLOCKED_WITHOUT_RESULT = -4;

    /** Limit associated with a blocking call is reached */
    public static final int J_BLOCKING_QUEUE_LIMIT_REACHED = -5;

    // /////////////////////////
    // // From cyassl_error.h
    // /////////////////////////

    /** Certificate parse error */
    public static final int J_CERT_PARSE_ERROR = -6;

    /** Size of parsed cert or key too big. */
    public static final int J_BIG_CERT_OR_KEY_SIZE_ERROR = -7;

    /**
     * These are compile-time constants, so classes using them hold copies; changing a value needs
     * every user recompiled. Values follow the native error list, gaps included, and must not be
     * renumbered. -8 to -12 cover certificate chain and validity failures.
     */
    public static final int J_NO_TRUSTED_CERT = -8;

    public static final int J_NOT_CA_CERT = -9;

    public static final int J_NAME_CHAINING_ERROR = -10;

    public static final int J_X509_CERT_EXPIRED_ERROR = -11;

    public static final int J_X509_CERT_NOT_YET_VALID_ERROR = -12;

    /**
     * RSA, buffer and ASN errors start at -21; no constant uses -13 to -20.
     */
    public static final int J_RSA_WRONG_TYPE_ERROR = -21;

    public static final int J_RSA_BUFFER_ERROR = -22;

    public static final int J_BUFFER_ERROR = -23;

    public static final int J_ALGO_ID_ERROR = -24;

    public static final int J_PUBLIC_KEY_ERROR = -25;

    public static final int J_DATE_ERROR = -26;

    public static final int J_SUBJECT_ERROR = -27;

    public static final int J_ISSUER_ERROR = -28;

    public static final int J_CA_TRUE_ERROR = -29;

    public static final int J_EXTENSIONS_ERROR = -30;

    /**
     * -31 to -54 name failures in ASN parsing of certificate fields, dates, signatures and
     * revocation data.
     */
    public static final int J_ASN_VERSION_ERROR = -31;

    public static final int J_ASN_GETINT_ERROR = -32;

    public static final int J_ASN_RSA_KEY_ERROR = -33;

    public static final int J_ASN_OBJECT_ID_ERROR = -34;

    public static final int J_ASN_TAG_NULL_ERROR = -35;

    public static final int J_ASN_EXPECT_0_ERROR = -36;

    public static final int J_ASN_BITSTR_ERROR = -37;

    public static final int J_ASN_UNKNOWN_OID_ERROR = -38;

    public static final int J_ASN_DATE_SZ_ERROR = -39;

    public static final int J_ASN_BEFORE_DATE_ERROR = -40;

    public static final int J_ASN_AFTER_DATE_ERROR = -41;

    public static final int J_ASN_SIG_OID_ERROR = -42;

    public static final int J_ASN_TIME_ERROR = -43;

    public static final int J_ASN_INPUT_ERROR = -44;

    public static final int J_ASN_SIG_CONFIRM_ERROR = -45;

    public static final int J_ASN_SIG_HASH_ERROR = -46;

    public static final int J_ASN_SIG_KEY_ERROR = -47;

    public static final int J_ASN_DH_KEY_ERROR = -48;

    public static final int J_ASN_NTRU_KEY_ERROR = -49;

    public static final int J_ASN_CRIT_EXT_ERROR = -50;

    public static final int J_ASN_NO_SIGNER_ERROR = -51;

    public static final int J_ASN_CRL_CONFIRM_ERROR = -52;

    public static final int J_ASN_CRL_NO_SIGNER_ERROR = -53;

    public static final int J_ASN_OCSP_CONFIRM_ERROR = -54;

    /**
     * ECC errors begin at -60; -55 to -59 have no constant.
     */
    public static final int J_ECC_BAD_ARG_ERROR = -60;

    public static final int J_ASN_ECC_KEY_ERROR = -61;

    public static final int J_ECC_CURVE_OID_ERROR = -62;

    public static final int J_BAD_FUNC_ARG = -63;

    public static final int J_NOT_COMPILED_IN = -64;

    public static final int J_UNICODE_SIZE_ERROR = -65;

    public static final int J_NO_PASSWORD = -66;

    public static final int J_ALT_NAME_ERROR = -67;

    /**
     * Authentication failures of AES GCM and CCM; -68, -69 and -72 to -79 are unassigned.
     */
    public static final int J_AES_GCM_AUTH_ERROR = -70;

    public static final int J_AES_CCM_AUTH_ERROR = -71;

    public static final int J_CAVIUM_INIT_ERROR = -80;

    /**
     * -81 to -92 cover alignment, padding, PKCS7, random generator and key length checks.
     */
    public static final int J_BAD_ALIGN_ERROR = -81;

    public static final int J_BAD_ENC_STATE_ERROR = -82;

    public static final int J_BAD_PADDING_ERROR = -83;

    public static final int J_REQ_ATTRIBUTE_ERROR = -84;

    public static final int J_PKCS7_OID_ERROR = -85;

    public static final int J_PKCS7_RECIP_ERROR = -86;

    public static final int J_FIPS_NOT_ALLOWED_ERROR = -87;

    public static final int J_ASN_NAME_INVALID_ERROR = -88;

    public static final int J_RNG_FAILURE_ERROR = -89;

    public static final int J_HMAC_MIN_KEYLEN_ERROR = -90;

    public static final int J_RSA_PAD_ERROR = -91;

    public static final int J_LENGTH_ONLY_ERROR = -92;

    // fips errors
    public static final int J_IN_CORE_FIPS_ERROR = -93;

    /**
     * FIPS self-test errors continue down to -100, just above the SSL-level errors.
     */
    public static final int J_AES_KAT_FIPS_ERROR = -94;

    public static final int J_DES3_KAT_FIPS_ERROR = -95;

    public static final int J_HMAC_KAT_FIPS_ERROR = -96;

    public static final int J_RSA_KAT_FIPS_ERROR = -97;

    public static final int J_DRBG_KAT_FIPS_ERROR = -98;

    public static final int J_DRBG_CONT_FIPS_ERROR = -99;

    public static final int J_AESGCM_KAT_FIPS_ERROR = -100;

    // end fips errors

    /** SSL input case error */
    public static final int J_INPUT_CASE_ERROR = -101;

    /**
     * Has no doc comment, but its value must still match the native list.
     */
    public static final int J_PREFIX_ERROR = -102;

    public static final int J_MEMORY_ERROR = -103;

    /** SSL verify finished error */
    public static final int J_VERIFY_FINISHED_ERROR = -104;

    /** SSL verify mac error */
    public static final int J_VERIFY_MAC_ERROR = -105;

    /** SSL parse header error */
    public static final int J_HEADER_PARSE_ERROR = -106;

    /**
     * Process input state error. Tried to use an I/O function while handshaking is still in progress or while error is
     * active
     */
    public static final int J_INCOMPLETE_DATA = -110;

    /** Unknown record type */
    public static final int J_UNKNOWN_RECORD_TYPE = -111;

    /** Decryption error ,happens during handshakes or while using non-blocking I/O */
    public static final int J_DECRYPT_ERROR = -112;

    /** Fatal error occured */
    public static final int J_FATAL_ERROR = -113;

    /** Encryption error */
    public static final int J_ENCRYPT_ERROR = -114;

    /**
     * -115 to -117 and -119 to -127 are unassigned.
     */
    public static final int J_RSA_PRIVATE_ERROR = -118;

    /** Passed in buffer was bad */
    public static final int J_MALFORMED_BUFFER = -128;

    /** Verifying peer's cert error */
    public static final int J_VERIFY_CERT_ERROR = -129;

    /** Verifying peer's signature error */
    public static final int J_VERIFY_SIGN_ERROR = -130;

    /**
     * NTRU errors run from -140 to -143 and ECC errors from -150 to -155.
     */
    public static final int J_NTRU_KEY_ERROR = -140;

    public static final int J_NTRU_DRBG_ERROR = -141;

    public static final int J_NTRU_ENCRYPT_ERROR = -142;

    public static final int J_NTRU_DECRYPT_ERROR = -143;

    public static final int J_ECC_CURVETYPE_ERROR = -150;

    public static final int J_ECC_CURVE_ERROR = -151;

    public static final int J_ECC_PEERKEY_ERROR = -152;

    public static final int J_ECC_MAKEKEY_ERROR = -153;

    public static final int J_ECC_EXPORT_ERROR = -154;

    public static final int J_ECC_SHARED_ERROR = -155;

    /**
     * -156 and -158 are skipped.
     */
    public static final int J_NOT_CA_ERROR = -157;

    public static final int J_BAD_CERT_MANAGER_ERROR = -159;

    /**
     * OCSP and CRL errors run from -160 to -167; -163 and -164 are unassigned.
     */
    public static final int J_OCSP_CERT_REVOKED = -160;

    public static final int J_CRL_CERT_REVOKED = -161;

    public static final int J_CRL_MISSING = -162;

    public static final int J_OCSP_NEED_URL = -165;

    public static final int J_OCSP_CERT_UNKNOWN = -166;

    public static final int J_OCSP_LOOKUP_FAIL = -167;

    /**
     * Exceeded maximum certificate chain error. Can change the maximum chain depth through CYASSL_MAX_CHAIN_DEPTH define
     */
    public static final int J_MAX_CHAIN_ERROR = -168;

    /** Unable to match session suites error */
    public static final int J_SUITES_ERROR = -171;

    /**
     * -169 and -170 are unassigned.
     */
    public static final int J_NO_PEM_HEADER = -172;

    /**
     * Out of order message. For DTLS try again error
     */
    public static final int J_OUT_OF_ORDER_ERROR = -173;

    public static final int J_BAD_KEA_TYPE_ERROR = -174;

    /** Unrecoverable sanity check error */
    public static final int J_SANITY_CIPHER_ERROR = -175;

    /** Receive callback error */
    public static final int J_RECV_OVERFLOW_ERROR = -176;

    /** Client did not send a peer cert error */
    public static final int J_NO_PEER_VERIFY = -178;

    /**
     * Host name, fragment length and key usage errors; -184 is skipped.
     */
    public static final int J_UNKNOWN_HOST_NAME_ERROR = -181;

    public static final int J_UNKNOWN_MAX_FRAG_LEN_ERROR = -182;

    public static final int J_KEYUSE_SIGNATURE_ERROR = -183;

    public static final int J_KEYUSE_ENCIPHER_ERROR = -185;

    public static final int J_EXTKEYUSE_AUTH_ERROR = -186;

    public static final int J_SEND_OOB_READ_ERROR = -187;

    public static final int J_SECURE_RENEGOTIATION_ERROR = -188;

    /** Extension and Cert SCR doen't match error */
    public static final int J_SCR_DIFFERENT_CERT_ERROR = -189;

    /** Received a change cipher message error */
    public static final int J_NO_CHANGE_CIPHER_ERROR = -190;

    /** Unrecoverable sanity check message error */
    public static final int J_SANITY_MSG_ERROR = -191;

    /** Received duplicate message w/o */
    public static final int J_DUPLICATE_MSG_ERROR = -192;

    /** Set up as a server, which machine doesn't support */
    public static final int J_UNSUPPORTED_SUITE = -193;

    /** Unable to match message suites */
    public static final int J_MATCH_SUITE_ERROR = -194;

    /** Do not understand cert type */
    public static final int J_BAD_CERTTYPE = -195;

    /** Bad certificate version */
    public static final int J_BAD_ENCODED_CERT_FORMAT = -196;

    /** Unable to open OS random source */
    public static final int J_OPEN_RAN_ERROR = -197;

    /** Unable to read OS random source */
    public static final int J_READ_RAN_ERROR = -198;

    /** Windows crypto API error */
    public static final int J_WINCRYPT_ERROR = -199;

    /** Windows CryptGenRandom error. */
    public static final int J_CRYPTGEN_ERROR = -200;

    /**
     * Last specific code before J_UNKNOWN_ERROR at -202, the lowest value here.
     */
    public static final int J_RAN_BLOCK_ERROR = -201;

    /** error for unknown */
    public static final int J_UNKNOWN_ERROR = -202;

}
