/*
 * Pairs a phone number with its type; toString returns only the number, dropping the type.
 */
package com.ms.engage.Cache;

public class Phone  {

    public String phoneNumber;
    public String phoneType;

    public Phone(String phoneNumber, String phoneType) {
        this.phoneNumber = phoneNumber;
        this.phoneType = phoneType;
    }

    @Override
    public String toString() {
        return phoneNumber;
    }
}
