/*
 * Holds an integration user's id, image URL and name; merge overwrites all three.
 */
package com.ms.engage.Cache;

public class IntegrationUser {
    public String id;
    public String imageUrl;
    public String name;

    public IntegrationUser() {
        super();
    }

    public void merge(IntegrationUser obj) {
        this.id = obj.id;
        this.imageUrl = obj.imageUrl;
        this.name = obj.name;
    }
}
