/*
 * Describes a team module with its texts and team- and domain-level enabled flags.
 */
package com.ms.engage.model;

public class TeamModule {
    public String moduleName;
    public String moduleKey;
    public String description;
    public String title;
    public boolean enabledAtTeamLevel;
    public boolean enabledAtDomainLevel;
}
