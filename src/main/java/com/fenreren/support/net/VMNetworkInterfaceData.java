package com.fenreren.support.net;

/**
 * This data structure contains the configuration of a VM network interface
 */
public class VMNetworkInterfaceData {

    /** The interface index **/
	private final int index;
	
	/** The name of the interface **/
	private final String name;
	
	/** The addresses assigned to the interface **/
	private final byte[][] addresses;
	
	/** The prefixes associated to the addresses in array addresses **/
	private final short[] prefixes;
	
	/** The broadcasts addresses associated to the addresses in array addresses **/
	private final byte[][] broadcasts;
	
	/**
	 * Create an instance of VMNetworkInterfaceData
	 * @param index The interface index
	 * @param name The name of the interface
	 * @param addresses The addresses assigned to the interface
	 * @param prefixes The prefixes associated to the addresses in array addresses
	 * @param broadcasts The broadcasts addresses associated to the addresses in array addresses
	 */
	public VMNetworkInterfaceData(int index, String name, byte[][] addresses, short[] prefixes, byte[][] broadcasts) {
	    this.index = index;
	    this.name = name;
	    // The arrays are stored as given, with no copy. The caller must not change them after
	    // construction.
	    this.addresses = addresses;
	    // prefixes[i] and broadcasts[i] describe addresses[i], so all three arrays must be indexed
	    // alike.
	    this.prefixes = prefixes;
	    this.broadcasts = broadcasts;
    }
    
	/**
	 * Gets the interface index
	 * @return the interface index
	 */
	public int getIndex() {
    	return index;
    }
	
	/**
	 * Gets the name of the interface
	 * @return the name of the interface
	 */
	public String getName() {
    	return name;
    }
	
	/**
	 * Gets the addresses assigned to the interface
	 * @return the addresses assigned to the interface
	 */
	public byte[][] getAddresses() {
    	// This returns the stored array itself, so changes made through it are seen by every
    	// holder of this object.
    	return addresses;
    }
	
	/**
	 * Gets the prefixes associated to the addresses in array addresses
	 * @return the prefixes associated to the addresses in array addresses
	 */
	public short[] getPrefixes() {
    	return prefixes;
    }
	
	/**
	 * Gets the broadcasts addresses associated to the addresses in array addresses
	 * @return the broadcasts addresses associated to the addresses in array addresses
	 */
	public byte[][] getBroadcasts() {
    	return broadcasts;
    }
}
