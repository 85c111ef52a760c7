package com.ms.engage.Cache;

/**
 * Holds one postal address of a user with its type (e.g. "HOME", "WORK"); toString shows only the
 * address.
 */
public class Address {

    public String address;
    public String addressType;

    public Address(String pAddress, String pAddressType) {
        address = pAddress;
        addressType = pAddressType;
    }

    @Override
    public String toString() {
        return address;
    }
}
