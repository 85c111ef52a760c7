/*
 * Holds one wiki viewer's name, id, image, view count, update time and platforms; the platform
 * list starts empty.
 */
package com.ms.engage.model;

import java.util.ArrayList;

public class WikiViewer {
    public int userViewCount;
    public String userImageUrl;
    public String updatedAt;
    public String name;
    public String userID;

    public ArrayList<String> platforms;

    public WikiViewer() {
        platforms = new ArrayList<>();
    }
}
