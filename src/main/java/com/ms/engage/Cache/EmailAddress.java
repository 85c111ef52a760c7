/*
 * Pairs an email ID with its type; toString returns only the ID for display.
 */
package com.ms.engage.Cache;

public class EmailAddress {
    public String emailId, emailType;

    public EmailAddress(String pEmailId, String pEmailType)
    {
        emailId = pEmailId;
        emailType = pEmailType;
    }

    @Override
    public String toString() {
        return emailId;
    }
}
