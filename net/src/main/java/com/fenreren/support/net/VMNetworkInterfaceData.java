package com.fenreren.support.net;

/**
 * One network interface as the VM reports it: its name and, per address, the raw address, the
 * network prefix length and the broadcast address (null when there is none).
 */
public class VMNetworkInterfaceData implements INetworkInterfaceData {

	private final String name;
	private final byte[][] addresses;
	private final short[] prefixes;
	private final byte[][] broadcasts;

	/**
	 * The arrays are stored as given, not copied, and must be parallel: index k of each describes
	 * one address.
	 */
	public VMNetworkInterfaceData(String name, byte[][] addresses, short[] prefixes, byte[][] broadcasts) {
		this.name = name;
		this.addresses = addresses;
		this.prefixes = prefixes;
		this.broadcasts = broadcasts;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public byte[][] getAddresses() {
		// Returns the stored array itself, so a caller's changes are seen here.
		return this.addresses;
	}
}
