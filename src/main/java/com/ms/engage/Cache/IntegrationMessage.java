/*
 * Holds an integration message's URLs, external user name and id.
 */
package com.ms.engage.Cache;

public class IntegrationMessage {
    public String integrationUrl = "";
    public String externalUserName = "";
    public String externalUrl = "";
    public String id = "";

    public IntegrationMessage() {
        super();
    }

    /**
     * Overwrites all four fields with obj's values; a null obj throws NullPointerException.
     */
    public void merge(IntegrationMessage obj) {
        this.integrationUrl = obj.integrationUrl;
        this.externalUserName = obj.externalUserName;
        this.externalUrl = obj.externalUrl;
        this.id = obj.id;
    }
}
