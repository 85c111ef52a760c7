/*
 * Holds one leaderboard row: an id, name, image, award count, rank and type, all kept as strings
 * and read back through getters.
 */
package com.ms.engage.model;

public class LeaderboardItem {
    public String id;
    public String name;
    public String user_image;
    public String award_count;
    public String rank;
    public String type;

    /**
     * Stores the values exactly as given with no parsing, so a rank such as "3" stays text.
     */
    public LeaderboardItem(String id, String name, String user_image, String award_count, String rank, String type) {
        this.id         = id;
        this.name       = name;
        this.user_image = user_image;
        this.award_count= award_count;
        this.rank       = rank;
        this.type       = type;
    }

    public String getID()
    {
        return id;
    }

    public String getRank()
    {
        return rank;
    }

    public String getImage()
    {
        return user_image;
    }

    public String getName() {
        return name;
    }

    public String getAwardCount()
    {
        return award_count;
    }

    public String getType()
    {
        return type;
    }
}
