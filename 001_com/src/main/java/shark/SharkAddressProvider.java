package shark;

/** Where the TCP channel connects: the server addresses to try, first and second choice. */
public interface SharkAddressProvider {
    boolean fillAddresses(AddressList firstHostList, AddressList secondHostList);

    int getCachedIPStackRule();
}
