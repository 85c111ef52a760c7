package com.ms.engage.Cache;

/**
 * Which apps (modules) the company has turned on and what the user may create. The flags are
 * filled from the configuration preferences (ConfigurationPreferencesManager.restoreSetting) and
 * go back to their defaults on sign-out (Cache.clearAll via reset()).
 */
public class AppManager {

    public static boolean isMangoTasks;
    public static boolean isMangoProjects;
    public static boolean isMangoGroups;
    public static boolean isMangoIdeas;
    public static boolean isMangoCompanyNews;
    public static boolean isMangoCompanyInfo;
    public static boolean isMangoDepartments;
    public static boolean isMangoWikis;
    public static boolean isMangoDocs;
    public static boolean isMangoAwards;
    public static boolean isMangoCompany;
    public static boolean isGamification;
    public static boolean isMangoQuestions;
    public static boolean isMangoPoll;
    public static boolean isMangoMessages;
    public static boolean isMangoDashboard;
    public static boolean isMangoPeople;
    public static boolean isWorkSchedule;
    public static boolean isMangoCalendar;
    public static boolean isMangoChat;
    public static boolean canCreateProject;
    public static boolean canCreateGroup;
    public static boolean canCreateDepartment;

    // on unless the configuration says otherwise (restoreSetting reads these with default true)
    public static boolean isPostEnable = true;
    public static boolean isMangoGreeting = true;
    public static boolean isMangoLearns = true;
    public static boolean isMangoHashTag = true;
    public static boolean isMangoLibrary = true;
    public static boolean isMangoVault = true;

    // no configuration key turns these off; BaseActivity switches the inbox off for app types other than 7
    public static boolean isMangoInbox = true;
    public static boolean isMangoMediaGallery = true;
    public static boolean isMangoTrackers = true;

    public static void reset() {
        isMangoTasks = false;
        isMangoProjects = false;
        isMangoGroups = false;
        isMangoIdeas = false;
        isMangoCompanyNews = false;
        isMangoCompanyInfo = false;
        isMangoDepartments = false;
        isMangoWikis = false;
        isMangoDocs = false;
        isMangoAwards = false;
        isMangoCompany = false;
        isGamification = false;
        isMangoQuestions = false;
        isMangoPoll = false;
        isMangoMessages = false;
        isMangoDashboard = false;
        isMangoPeople = false;
        isWorkSchedule = false;
        isMangoCalendar = false;
        isMangoChat = false;
        canCreateProject = false;
        canCreateGroup = false;
        canCreateDepartment = false;
        isPostEnable = true;
        isMangoGreeting = true;
        isMangoLearns = true;
        isMangoHashTag = true;
        isMangoLibrary = true;
        isMangoVault = true;
        isMangoInbox = true;
        isMangoMediaGallery = true;
        isMangoTrackers = true;
    }
}
