package com.fenreren.support.security;

/**
 * The natives of the device's private keys: the same as those of {@link NativePublicKey}, since
 * {@link KeyHelper#KEYS} holds keys of both kinds and each encodes itself in its own format
 * (PKCS#8 for a private key).
 */
public class NativePrivateKey extends NativePublicKey {
}
