/*
 * Pairs a fax number with its type string; toString returns only the number.
 */
package com.ms.engage.Cache;

public class Fax {

    public String faxNumber;
    public String faxType;

    public Fax(String fNumber, String fType) {
        faxNumber = fNumber;
        faxType = fType;
    }

    @Override
    public String toString() {
        return faxNumber;
    }

}
