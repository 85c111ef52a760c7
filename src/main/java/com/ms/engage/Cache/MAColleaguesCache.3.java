package com.ms.engage.Cache;

import static app.text.CommonHelpers.appendAndGetMapValue;
import static app.text.CommonHelpers.appendMapAndDecodeTags;
import static app.text.CommonHelpers.appendMapValue;
import static app.text.CommonHelpers.appendMapValueEquals;
import static app.text.CommonHelpers.appendToBuffers;
import static app.text.CommonHelpers.concatIndex;
import static app.text.CommonHelpers.concatTwo;
import static app.text.CommonHelpers.newBuilderFromString;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.UserMentionModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class MAColleaguesCache {

    /**
     * Merges one colleague record, parsed into nested HashMaps and ArrayLists, into the given
     * EngageUser and returns that same instance. Fields the record lacks mostly get fixed
     * defaults, but birthdate, location, badges, the level fields and the phone and fax lists keep
     * their earlier values. presenceString is the caller's presence: "Offline" forces the stored
     * presence to offline whatever the record says. For the signed-in user (id equal to
     * Engage.felixId) it also writes preferences under Constants.PULSE_PREF.
     */
    public static EngageUser mergeColleagueModel(HashMap hashMap, String presenceString, EngageUser colleague, Context context) {
        Log.d("Cache", "mergeColleagueModel() :: " + hashMap);
        String userName = Utility.decodeTags((String) hashMap.get("name"));
        // The id comes in as an Integer and is turned into a String, because every later
        // comparison with Engage.felixId and the mention table use strings. A missing id appends
        // "null" rather than throwing.
        String id = newBuilderFromString("").append((Integer) hashMap.get("id")).toString();
        // Appending a null photo gives the literal "null", so imageUrl is never null here and the
        // null checks further down always pass.
        String imageUrl = newBuilderFromString("").append((String) hashMap.get("photo")).toString();
        String email = Utility.decodeUnicode((String) hashMap.get("email"));
        String userType = (String) hashMap.get("user_type");
        String employeeId = "";
        if (hashMap.containsKey("employee_id")) {
            employeeId = (String) hashMap.get("employee_id");
        }
        // A user type of "N" returns at once with only userType changed, so none of the fields
        // below are touched for such records. This check has to stay ahead of every assignment, or
        // an "N" record would partly overwrite the cached user.
        if (userType != null && userType.equalsIgnoreCase("N")) {
            colleague.userType = userType;
            return colleague;
        } else {
            // The admin flag is set from colleague.id, the id already cached, not the incoming id.
            // It is only ever set to true here, never cleared, so a later non-"S" record for the
            // signed-in user leaves Engage.isAdmin as it was.
            if (userType != null && Engage.felixId.equalsIgnoreCase(colleague.id)) {
                if (userType.equalsIgnoreCase("S")) {
                    Engage.isAdmin = true;
                }
            }
        }
        String userAtMentionName = Utility.decodeUnicode((String) hashMap.get("user_mention"));
        String userHumanMentionName = Utility.decodeUnicode((String) hashMap.get("human_mention"));
        // The human-readable mention name falls back to the @-mention name when it is null or the
        // literal "null", so both mention fields stay in step for the mention table at the end.
        userHumanMentionName = userHumanMentionName == null || userHumanMentionName.equals("null") ? userAtMentionName : userHumanMentionName;
        String aka = Utility.decodeUnicode((String) hashMap.get("aka"));
        // A missing following_me counts as "true" while a missing is_following counts as "false".
        // The flags are turned into "Y"/"N" further down.
        String followingMe = "";
        if (hashMap.containsKey("following_me")) {
            followingMe = (String) hashMap.get("following_me");
        } else {
            followingMe = "true";
        }
        String IAmFollowing = "";
        if (hashMap.containsKey("is_following")) {
            IAmFollowing = (String) hashMap.get("is_following");
        } else {
            IAmFollowing = "false";
        }
        String platform = "";
        if (hashMap.containsKey("platform")) {
            platform = (String) hashMap.get("platform");
        }
        // The counts are stored with their labels attached, for example 12 followers becomes "12
        // Followers, ". A missing count gives " Followers, " with no number.
        String followerCount = "";
        if (hashMap.containsKey("followers")) {
            followerCount = newBuilderFromString("").append((Integer) hashMap.get("followers")).toString();
        }
        String followingCount = "";
        if (hashMap.containsKey("following")) {
            followingCount = newBuilderFromString("").append((Integer) hashMap.get("following")).toString();
        }
        String expertise = "";
        if (hashMap.containsKey("expertise"))
            expertise = Utility.decodeUnicode((String) hashMap.get("expertise"));

        String birthdate = "";
        if (hashMap.containsKey("dob")) {
            birthdate = (String) hashMap.get("dob");
        }

        // The phone and email lists are wrapped one level deep: phone_numbers.phone_number and
        // email_addresses.email_address. A missing wrapper leaves the array null, and the matching
        // block below is then skipped.
        ArrayList<HashMap> arrayPhone = null;
        if (hashMap.containsKey("phone_numbers")) {
            HashMap phoneList = (HashMap) hashMap.get("phone_numbers");
            arrayPhone = (ArrayList<HashMap>) phoneList.get("phone_number");
        }
        ArrayList<HashMap> arrayEmail = null;
        if (hashMap.containsKey("email_addresses")) {
            HashMap emailList = (HashMap) hashMap.get("email_addresses");
            arrayEmail = (ArrayList<HashMap>) emailList.get("email_address");
        }
        String homeAddress = "";
        if (hashMap.containsKey("home_address")) {
            homeAddress = appendMapValue(hashMap, "home_address", newBuilderFromString(""));
        }
        String workAddress = "";
        if (hashMap.containsKey("work_address")) {
            workAddress = appendMapValue(hashMap, "work_address", newBuilderFromString(""));
        }
        // The address list is rebuilt on every merge, so addresses from an earlier merge never
        // stay behind. An empty value or the literal "null" adds no entry.
        if (colleague.address == null) {
            colleague.address = new Vector<Address>();
        } else {
            colleague.address.clear();
        }
        if (homeAddress.length() != 0) {
            if (!homeAddress.equalsIgnoreCase("null")) {
                Address addressModelHomeProb = new Address(Utility.decodeUnicode(homeAddress), "HOME");
                colleague.address.add(addressModelHomeProb);
            }
        }
        if (workAddress.length() != 0) {
            if (!workAddress.equalsIgnoreCase("null")) {
                Address addressModelWorkProb = new Address(Utility.decodeUnicode(workAddress), "WORK");
                colleague.address.add(addressModelWorkProb);
            }
        }
        // ND may be null, and it is stored as contactId even when null.
        String ND = (String) hashMap.get("ND");
        String aboutMe = "";
        if (hashMap.containsKey("about_me")) {
            aboutMe = Utility.decodeUnicode((String) hashMap.get("about_me"));
        }
        String title = "";
        if (hashMap.containsKey("title")) {
            title = Utility.decodeUnicode((String) hashMap.get("title"));
        }
        if (platform != null) {
            platform = Utility.getActivePlatform(platform);
        }

        // Presence starts at 2, the value this method treats as offline. A presence_option_id that
        // does not parse falls back to 1, not to 2.
        int presence = 2;
        if (hashMap.get("presence_option_id") != null) {
            try {
                presence = Integer.parseInt(appendMapValue(hashMap, "presence_option_id", newBuilderFromString("")));
            } catch (NumberFormatException ex) {
                presence = 1;
            }
        }
        // A presence_string sent by the server wins over the string derived from the number,
        // except when the number is 2, which always shows "Offline".
        String presenceString1 = hashMap.get("presence_string") != null ? (String) hashMap.get("presence_string") : Utility.getPresenceStringFromValue(presence);

        if (presence == 2) {
            presenceString1 = "Offline";
        }
        // Phone and fax lists are only reset when the record carries phone data. Without it, the
        // previous phone and fax entries stay in place.
        if (arrayPhone != null) {
            if (colleague.phone == null) {
                colleague.phone = new Vector<Phone>();
            } else
                colleague.phone.clear();
            if (colleague.fax == null) {
                colleague.fax = new Vector<Fax>();
            } else {
                colleague.fax.clear();
            }
            // Each phone entry adds two Phone objects: the landline under its own location, and
            // the mobile under MOBILE_WORK or MOBILE_HOME. A null location throws here. The
            // overview fallback below looks for the "WORK" and "MOBILE_WORK" types this produces.
            for (int i = 0; i < arrayPhone.size(); i++) {
                String phoneType = (String) arrayPhone.get(i).get("landline_number");
                String mobileType = (String) arrayPhone.get(i).get("mobile_number");
                String location = (String) arrayPhone.get(i).get("location");
                String faxNumber = (String) arrayPhone.get(i).get("fax");

                Phone phoneModelOffice = new Phone(phoneType, location);
                colleague.phone.add(phoneModelOffice);

                Phone phoneModelMobile;
                if (location.equalsIgnoreCase("WORK")) {
                    phoneModelMobile = new Phone(mobileType, "MOBILE_WORK");
                } else {
                    phoneModelMobile = new Phone(mobileType, "MOBILE_HOME");
                }
                colleague.phone.add(phoneModelMobile);

                // Only non-blank fax numbers are kept, so the fax list can be shorter than the
                // phone list.
                if (faxNumber != null) {
                    if (faxNumber.trim().length() > 0) {
                        Fax faxModel = new Fax(faxNumber, location);
                        colleague.fax.add(faxModel);
                    }
                }
            }
        }

        // Email entries are always rebuilt, even when the record has none, so an absent list
        // empties colleague.email.
        if (colleague.email == null) {
            colleague.email = new Vector<EmailAddress>();
        } else
            colleague.email.clear();
        if (arrayEmail != null) {
            for (int i = 0; i < arrayEmail.size(); i++) {
                StringBuilder sb = newBuilderFromString("");
                String address = appendMapValue(arrayEmail.get(i), "address", sb);
                sb = newBuilderFromString("");
                String location = appendMapValue(arrayEmail.get(i), "location", sb);
                // A literal "null" address becomes empty but is still added, with its location.
                if ((address.length() != 0) && (address.equalsIgnoreCase("null"))) {
                    address = "";
                }
                EmailAddress emailModelOffice = new EmailAddress(Utility.decodeUnicode(address), location);
                colleague.email.add(emailModelOffice);
            }
        }

        colleague.emailId = email;
        colleague.employeeId = employeeId;

        // For the signed-in user the picture comes from image_url instead of photo. The null check
        // always passes, since imageUrl was built by appending.
        if (imageUrl != null && id.equals(Engage.felixId))
            imageUrl = newBuilderFromString("").append((String) hashMap.get("image_url")).toString();

        if (imageUrl != null) {
            imageUrl = Utility.convertToHDImage(imageUrl);

            // The cached profileImage is dropped only when the HD URL changes, so an unchanged URL
            // keeps the image already loaded.
            if (!imageUrl.equals(colleague.imageUrl)) {
                colleague.imageUrl = imageUrl;
                colleague.profileImage = null;
            }
        }
        colleague.platform = platform;
        colleague.followerCount = concatTwo(followerCount, " Followers, ");
        colleague.followingCount = concatTwo(followingCount, " Following ");
        colleague.aka = aka;
        // The caller's "Offline" overrides the record, but updateSelfPresenceStatus below still
        // receives the record's own presence values.
        if (presenceString.equals("Offline")) {
            colleague.setPresenceString("Offline");
            colleague.setPresence((byte) 2);
        } else {
            colleague.setPresenceString(presenceString1);
            colleague.setPresence((byte) presence);
        }
        Cache.updateSelfPresenceStatus(id, presence, presenceString1, context);
        if (hashMap.get("OI") != null) {
            colleague.conversationId = (String) hashMap.get("OI");
        }
        String followingFlag = "N";
        if (IAmFollowing.equals("true")) {
            followingFlag = "Y";
        }
        colleague.IAmFollowing = followingFlag;
        colleague.contactId = ND;
        colleague.aboutMe = aboutMe;
        followingFlag = "N";
        if (followingMe.equals("true")) {
            followingFlag = "Y";
        }
        colleague.followingMe = followingFlag;
        colleague.title = title;
        colleague.expertise = expertise;

        colleague.isDetailsAvailable = true;
        colleague.name = userName;
        colleague.id = id;
        colleague.userType = userType;
        // The "@" is always added, so a missing mention gives "@null" and never an empty string.
        // This matters for the length checks at the end.
        colleague.userMentionName = concatTwo("@", userAtMentionName);
        colleague.userHumanMentionName = userHumanMentionName;

        // A blank or missing dob leaves the earlier birthdate in place instead of clearing it.
        if (birthdate != null && birthdate.trim().length() != 0)
            colleague.birthdate = birthdate;

        if (hashMap.containsKey("has_default_photo")) {
            String hasDefaultPhoto = newBuilderFromString("").append(hashMap.get("has_default_photo")).toString();
            colleague.hasDefaultPhoto = hasDefaultPhoto.equalsIgnoreCase("true");
        }

        // Whenever an image URL is known, the URL check overrides the has_default_photo flag from
        // the record.
        if (colleague.imageUrl != null && colleague.imageUrl.length() > 0)
            colleague.hasDefaultPhoto = Utility.isDefaultPhoto(colleague.imageUrl);

        // A missing custom_status becomes an empty string, never null.
        if (hashMap.get("custom_status") != null) {
            colleague.customStatus = appendMapAndDecodeTags(hashMap, "custom_status", newBuilderFromString(""));
        } else {
            colleague.customStatus = "";
        }

        // Parse the custom status

        HashMap userStatus = (HashMap) hashMap.get("user_status");
        // Any failure while reading user_status drops the custom status to null instead of
        // aborting the merge. This includes an auto_respond or do_not_disturb that is missing
        // (unboxing null throws), or a clear_after or expire time that is not numeric. A status
        // without an emoji also counts as none.
        try {
            if (userStatus != null) {
                if (userStatus.get("emoji") != null) {
                    String statusMessage = "";
                    if (userStatus.get("status_message") != null) {
                        statusMessage = (String) userStatus.get("status_message");
                    }
                    String autoRespondText = "";
                    if (userStatus.get("auto_respond_text") != null) {
                        autoRespondText = (String) userStatus.get("auto_respond_text");
                    }
                    String statusExpireTime = "";
                    if (userStatus.get("status_expire_time") != null) {
                        statusExpireTime = (String) userStatus.get("status_expire_time");
                    }
                    String emojiUnicode = (String) userStatus.get("emoji");
                    boolean autoRespond = (Boolean) userStatus.get("auto_respond");
                    boolean DND = (Boolean) userStatus.get("do_not_disturb");
                    // clear_after may arrive as a number or a string, so it goes through string
                    // concatenation before Integer.parseInt. A missing value becomes "null" and
                    // fails the parse.
                    String clearAfter = "" + userStatus.get("clear_after");
                    CustomStatusModel customStatusModel = new CustomStatusModel("", statusMessage, emojiUnicode, DND, Integer.parseInt(clearAfter), autoRespondText, false);
                    colleague.customStatusModel = customStatusModel;
                    if (!statusExpireTime.isEmpty()) {
                        customStatusModel.setStatusExpireTime(Long.parseLong(statusExpireTime));
                    }
                } else {
                    colleague.customStatusModel = null;
                }
            } else {
                colleague.customStatusModel = null;
            }
        } catch (Exception e) {
            Log.w("login_error", "login custom status exception");
            colleague.customStatusModel = null;
        }

        // activeAt is 0 when the key is absent and -1 when its value reads as "null". Otherwise it
        // is parsed as a long, and a non-numeric value throws out of the method.
        long activeAt;
        if (!hashMap.containsKey("active_at")) {
            activeAt = 0;
        } else if (appendMapValueEquals(hashMap, "active_at", newBuilderFromString(""), "null")) {
            activeAt = -1;
        } else {
            activeAt = Long.parseLong(newBuilderFromString("").append(hashMap.get("active_at")).toString());
        }
        colleague.activeAt = activeAt;

        // The level fields are only updated when level_badges is present. Empty or missing values
        // inside it become "0".
        HashMap levelBadges = (HashMap) hashMap.get("level_badges");

        if (levelBadges != null) {
            String currentLevel = (String) levelBadges.get("current_level");
            String currentPoints = (String) levelBadges.get("current_points");
            String totalPoints = (String) levelBadges.get("total_points");
            String pointsToClearNextLevel = (String) levelBadges.get("points_to_clear_next_level");
            String lastLevelString = newBuilderFromString("").append(levelBadges.get("last_level")).toString();

            boolean lastLevel = lastLevelString.equalsIgnoreCase("true");


            if (currentLevel == null || currentLevel.isEmpty()) {
                currentLevel = "0";
            }
            if (currentPoints == null || currentPoints.isEmpty()) {
                currentPoints = "0";
            }
            if (totalPoints == null || totalPoints.isEmpty()) {
                totalPoints = "0";
            }
            if (pointsToClearNextLevel == null || pointsToClearNextLevel.isEmpty()) {
                pointsToClearNextLevel = "0";
            }

            colleague.currentLevel = currentLevel;
            colleague.currentPoints = currentPoints;
            colleague.TotalPoints = totalPoints;
            colleague.pointsToClearNextLevel = pointsToClearNextLevel;
            colleague.isLastLevel = lastLevel;


            HashMap badges = (HashMap) levelBadges.get("badges");
            if (badges != null) {
                //checking whether collection represents only one instance
                if (badges.get("badge") != null && badges.get("badge") instanceof HashMap) {

                    HashMap badgesCollection = (HashMap) badges.get("badge");
                    if (colleague.badges != null) {
                        colleague.badges.clear();
                    } else {
                        colleague.badges = new Vector<>();
                    }

                    String name = (String) badgesCollection.get("name");
                    String Hint = (String) badgesCollection.get("hint");
                    String created_at = (String) badgesCollection.get("created_at");
                    String imageUrl2 = (String) badgesCollection.get("image_url");
                    if (name.length() != 0 && Hint.length() != 0 && created_at.length() != 0 && imageUrl2.length() != 0) {
                        Badge collegueBadge = new Badge(name, Hint, created_at, imageUrl2);
                        colleague.badges.add(collegueBadge);
                    }
                } else {

                    // When the badge value is missing, the existing badges are left untouched,
                    // because the list is only cleared once a list of badges is present.
                    ArrayList<HashMap> arrayBadges = (ArrayList<HashMap>) badges.get("badge");
                    if (arrayBadges != null) {
                        if (colleague.badges != null) {
                            colleague.badges.clear();
                        } else {
                            colleague.badges = new Vector<>();
                        }
                        for (int i = 0; i < arrayBadges.size(); i++) {
                            String name = (String) arrayBadges.get(i).get("name");
                            String Hint = (String) arrayBadges.get(i).get("hint");
                            String created_at = (String) arrayBadges.get(i).get("created_at");
                            String imageUrl2 = (String) arrayBadges.get(i).get("image_url");
                            if (name.length() != 0 && Hint.length() != 0 && created_at.length() != 0 && imageUrl2.length() != 0) {
                                Badge collegueBadge = new Badge(name, Hint, created_at, imageUrl2);
                                colleague.badges.add(collegueBadge);
                            }
                        }
                    }
                }
            }
        }

        // Both permission flags default to true when absent, and only the exact string "true"
        // turns them on. They are persisted only for the signed-in user below.
        boolean can_upload_photo = true;
        if (hashMap.containsKey("can_upload_photo") && hashMap.get("can_upload_photo") != null) {
            String canUploadPhotoString = (String) hashMap.get("can_upload_photo");
            can_upload_photo = canUploadPhotoString.equals("true") ? true : false;
        }

        String locations = "";
        if (hashMap.containsKey("locations") && hashMap.get("locations") != null) {
            locations = (String) hashMap.get("locations");
        }
        // An empty or missing locations value keeps the previous location.
        if (!locations.isEmpty()) {
            colleague.location = locations;
        }
        boolean allow_name_change = true;
        if (hashMap.containsKey("allow_name_change") && hashMap.get("allow_name_change") != null) {
            String allowNameChangeString = (String) hashMap.get("allow_name_change");
            allow_name_change = allowNameChangeString.equals("true") ? true : false;
        }

        // Update the preference only if the profile is Felix
        if (id.equals(Engage.felixId)) {
            SharedPreferences defaultTabsPreference = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

            // Without landing_page in the record, the landing page falls back to the stored domain
            // page, and to "D" when none is stored.
            if (hashMap.get("landing_page") != null) {
                colleague.landingPage = appendMapValue(hashMap, "landing_page", newBuilderFromString(""));
            } else {
                colleague.landingPage = defaultTabsPreference.getString("domain_landing_page", "D");
            }
            SharedPreferences.Editor editor = defaultTabsPreference.edit();
            editor.putBoolean("can_upload_photo", can_upload_photo);
            editor.putBoolean("allow_name_change", allow_name_change);
            // This first commit stores the permission flags on their own. The same editor is
            // committed again after the tab order and landing page are added.
            editor.commit();

            //Adding the feed tabs order in the preference file
            editor.putString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS");
            if (hashMap.containsKey("feeds_tab_orders")) {
                ArrayList<String> feedTabsOrder = (ArrayList<String>) hashMap.get("feeds_tab_orders");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < feedTabsOrder.size(); i++) {
                    stringBuilder.append(feedTabsOrder.get(i)).append(",");
                }
                String finalString = stringBuilder.toString();
                // The trailing comma is removed, so ["A","B"] is stored as "A,B". An empty list
                // stores an empty string.
                finalString = finalString.endsWith(",") ? finalString.substring(0, finalString.lastIndexOf(",")) : finalString;
                editor.putString("feed_tab_order", finalString);
            }
            // Only a supported landing page is saved as the domain default, so an unsupported one
            // stays in memory but never becomes the stored fallback.
            if (Utility.checkIfLandingPageIsSupported(colleague.landingPage)) {
                editor.putString("domain_landing_page", colleague.landingPage);
            }
            editor.commit();
        }
        // With full_profile present, the display sections are built from it. Otherwise they are
        // rebuilt from the flat fields in the else branch. Each section fills a value vector and a
        // title vector in the same order, keyed alike, and so the two are expected to pair up by
        // key.
        ArrayList<HashMap> arrayFullProfile = (ArrayList<HashMap>) hashMap.get("full_profile");
        if (arrayFullProfile != null) {

            // Every section vector is emptied before parsing, so sections the record leaves out
            // show nothing instead of stale data.
            colleague.overviewVector.clear();
            colleague.additionalInfoVector.clear();
            colleague.aboutMeVector.clear();
            colleague.profBioVector.clear();
            colleague.experienceVector.clear();
            colleague.educationVector.clear();
            colleague.personalDetailsVector.clear();
            colleague.titleOverviewVector.clear();
            colleague.titleAdditionalInfoVector.clear();
            colleague.titleAboutMeVector.clear();
            colleague.titleProfBioVector.clear();
            colleague.titleExperienceVector.clear();
            colleague.titleEducationVector.clear();
            colleague.titlePersonalDetailsVector.clear();
            colleague.colleagueInfoGroupsVector.clear();

            for (int s = 0; s < arrayFullProfile.size(); s++) {
                // profileContainsData starts false for each section. A section is listed in
                // colleagueInfoGroupsVector, with the server's label, only when at least one of
                // its fields was added.
                String key = (String) arrayFullProfile.get(s).get("key");

                boolean profileContainsData = false;

                //Profile parsing for Overview section 'Starts here'
                if (key.equals(Constants.PROFILE_SECTION_OVERVIEW)) {
                    String profileSectionOverviewKey;
                    String profileSectionOverviewValue;
                    //Custom field- Manager
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MANAGER) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MANAGER;
                        profileSectionOverviewValue = (String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MANAGER);
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for custom field- Manager
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MANAGER;
                        profileSectionOverviewValue = "Manager";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Alternate Email
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        // A placeholder no-email address is shown as "No Email Address". The check
                        // runs on the KeyValue's toString, not on the raw value.
                        if (keyAndValueOverview.toString().contains("@no-email.company.example"))
                            keyAndValueOverview.value = "No Email Address";

                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for custom field- Alternate Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = "Email";

                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Email
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Work Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = "Alternate Email";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Phone, Desk Extension
                    HashMap workPhoneHashMap = (HashMap) arrayFullProfile.get(s).get("work_phone");
                    // Phone number and desk extension share one entry, each part followed by the
                    // separator, with "NULL" for a missing part. For example, a number 555 with no
                    // extension gives "555" + sep + "NULL" + sep.
                    if (workPhoneHashMap != null && ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null)) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        StringBuffer profileSectionOverviewValueBuffer = new StringBuffer();
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if (profileContainsData) {
                            KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, Utility.decodeTags(profileSectionOverviewValueBuffer.toString()));
                            colleague.overviewVector.add(keyAndValueOverview);
                        }
                        //Label for Custom field- Work Phone, Desk Extension
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        profileSectionOverviewValue = "Work Phone";
                        if (profileContainsData) {
                            KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                            colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        }
                        // The flag is set true even when neither part had data, but the outer
                        // condition already requires at least one part.
                        profileContainsData = true;
                    }

                    //Custom field- Mobile
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Mobile
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = "Mobile";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Fax
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Fax
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = "Fax";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- SkypeId
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for Custom field- Skype id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = "Skype id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field-linnked in id
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.overviewVector.add(keyAndValueOverview);
                        //Label for CustomField- Linnked In id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = "LinkedIn id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }

                //Profile parsing for Contact details 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)) {
                    String profileSectionOverviewKey;
                    String profileSectionOverviewValue;

                    //Custom field- Alternate Email
                    if (arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        if (keyAndValueOverview.toString().contains("@no-email.company.example"))
                            keyAndValueOverview.value = "No Email Address";

                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for custom field- Alternate Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                        profileSectionOverviewValue = "Email";

                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Email
                    if (arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Work Email
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                        profileSectionOverviewValue = "Alternate Email";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Work Phone, Desk Extension
                    HashMap workPhoneHashMap = (HashMap) arrayFullProfile.get(s).get("work_phone");
                    if (workPhoneHashMap != null && ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null)) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        StringBuffer profileSectionOverviewValueBuffer = new StringBuffer();
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if ((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null) {
                            profileSectionOverviewValueBuffer.append((String) workPhoneHashMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            profileContainsData = true;
                        } else {
                            profileSectionOverviewValueBuffer.append("NULL");
                            profileSectionOverviewValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                        }
                        if (profileContainsData) {
                            KeyValue keyAndValueContactDetails = new KeyValue(profileSectionOverviewKey, Utility.decodeTags(profileSectionOverviewValueBuffer.toString()));
                            colleague.contactDetailsVector.add(keyAndValueContactDetails);
                        }
                        //Label for Custom field- Work Phone, Desk Extension
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                        profileSectionOverviewValue = "Work Phone";
                        if (profileContainsData) {
                            KeyValue keyAndValueTitleContactDetails = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                            colleague.titleContactDetailsVector.add(keyAndValueTitleContactDetails);
                        }
                        profileContainsData = true;
                    }

                    //Custom field- Mobile
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_MOBILE));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Mobile
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                        profileSectionOverviewValue = "Mobile";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- Fax
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_FAX));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Fax
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                        profileSectionOverviewValue = "Fax";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field- SkypeId
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_SKYPE_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for Custom field- Skype id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_SKYPE_ID;
                        profileSectionOverviewValue = "Skype id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }

                    //Custom field-linnked in id
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null) {
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID));
                        KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.contactDetailsVector.add(keyAndValueOverview);
                        //Label for CustomField- Linnked In id
                        profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_LINKEDIN_ID;
                        profileSectionOverviewValue = "LinkedIn id";
                        KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                        colleague.titleContactDetailsVector.add(keyAndValueTitleOverview);
                        profileContainsData = true;
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_CONTACT_DETAILS, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for Additional Info Section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)) {
                    String profileSectionAdditionalInfoKey;
                    String profileSectionAdditionalInfoValue;
                    ArrayList<HashMap> additionalInfo = (ArrayList<HashMap>) arrayFullProfile.get(s).get("additional_info");

                    // An additional_info entry is kept only when both title and value are present.
                    // The value string is also used as its key, and the title as its label key.
                    for (int i = 0; i < additionalInfo.size(); i++) {
                        if ((String) additionalInfo.get(i).get("title") != null && (String) additionalInfo.get(i).get("value") != null) {
                            //key for additional info
                            profileSectionAdditionalInfoKey = (String) additionalInfo.get(i).get("value");
                            profileSectionAdditionalInfoValue = Utility.decodeTags((String) additionalInfo.get(i).get("value"));
                            KeyValue keyAndValue = new KeyValue(profileSectionAdditionalInfoKey, profileSectionAdditionalInfoValue);
                            colleague.additionalInfoVector.add(keyAndValue);
                            //Labels for additional info
                            profileSectionAdditionalInfoKey = (String) additionalInfo.get(i).get("title");
                            profileSectionAdditionalInfoValue = (String) additionalInfo.get(i).get("title");
                            KeyValue keyAndValueTitle = new KeyValue(profileSectionAdditionalInfoKey, profileSectionAdditionalInfoValue);
                            colleague.titleAdditionalInfoVector.add(keyAndValueTitle);
                            profileContainsData = true;
                        }
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_ADDITIONAL_INFO, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for bio section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)) {
                    String profileSectionProfessionalBioKey;
                    String profileSectionProfessionalBioValue;
                    //Custom field- Summary bio
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_SUMMARY_BIO) != null) {
                        profileSectionProfessionalBioKey = Constants.PROFILE_SUMMARY_BIO;
                        profileSectionProfessionalBioValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_SUMMARY_BIO));
                        profileContainsData = true;
                        KeyValue keyAndValueProfessionalBio = new KeyValue(profileSectionProfessionalBioKey, profileSectionProfessionalBioValue);
                        colleague.profBioVector.add(keyAndValueProfessionalBio);
                        //Label for custom field- Summary Bio
                        profileSectionProfessionalBioKey = Constants.PROFILE_SUMMARY_BIO;
                        profileSectionProfessionalBioValue = "Bio";
                        KeyValue keyAndValueTitleProfessionalBio = new KeyValue(profileSectionProfessionalBioKey, profileSectionProfessionalBioValue);
                        colleague.titleProfBioVector.add(keyAndValueTitleProfessionalBio);
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_PROFESSIONAL_BIO, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for about me section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_ABOUT_ME)) {
                    String profileSectionAboutMeKey;
                    String profileSectionAboutMeValue;
                    //Custom field- also know as
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Also Known As
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                        profileSectionAboutMeValue = "Also Known As";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    //Custom field- Expertise
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_EXPERTISE) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_EXPERTISE));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Expertise
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                        profileSectionAboutMeValue = "Expertise";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    //Custom field- Skills
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_SKILLS) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_SKILLS;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_SKILLS));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Skills
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_SKILLS;
                        profileSectionAboutMeValue = "Skills";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    //Custom field- Departments
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS) != null) {
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
                        profileSectionAboutMeValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS));
                        profileContainsData = true;
                        KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.aboutMeVector.add(keyAndValueAboutMe);
                        //Label for Custom field- Departments
                        profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_DEPARTMENTS;
                        profileSectionAboutMeValue = "Departments";
                        KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                        colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for experience section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_EXPERIENCE)) {

                    String experienceValue;
                    String experienceTitle;

                    // Companies come as a list, or as a single map when there is only one, and
                    // both shapes give the same layout. The title buffer holds "label sep" for
                    // each field; the value buffer holds the fields in the order employer, title,
                    // dates, roles, each ending with the separator.
                    if (((HashMap) arrayFullProfile.get(s)).get("company") != null && ((HashMap) arrayFullProfile.get(s)).get("company") instanceof ArrayList) {
                        ArrayList<HashMap> arrayCompany = (ArrayList<HashMap>) ((HashMap) arrayFullProfile.get(s)).get("company");
                        if (arrayCompany != null) {
                            for (int p = 0; p < arrayCompany.size(); p++) {
                                StringBuffer experienceValueBuffer = new StringBuffer();
                                StringBuffer experienceTitleBuffer = new StringBuffer();
                                //Custom field- Employer
                                if ((String) arrayCompany.get(p).get("name") != null) {
                                    experienceTitleBuffer.append("Employer ");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("name"));
                                } else {
                                    // appendToBuffers writes the label and separator to the title
                                    // buffer and "NULL" to the value buffer, so a missing field
                                    // keeps the slots aligned.
                                    appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Title
                                if ((String) arrayCompany.get(p).get("title") != null) {
                                    experienceTitleBuffer.append("Title");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("title"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Dates
                                if ((String) arrayCompany.get(p).get("start_year") != null) {
                                    experienceTitleBuffer.append("Dates");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    // Dates are "start - end". A missing end year leaves "start -
                                    // " with nothing after it.
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("start_year"));
                                    experienceValueBuffer.append(" - ");
                                    if ((String) arrayCompany.get(p).get("end_year") != null) {
                                        experienceValueBuffer.append((String) arrayCompany.get(p).get("end_year"));
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                } else {
                                    appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                //Custom field- Roles
                                if ((String) arrayCompany.get(p).get("description") != null) {
                                    experienceTitleBuffer.append("Roles and Responsibilities");
                                    experienceTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    experienceValueBuffer.append((String) arrayCompany.get(p).get("description"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }

                                // Value keys are indexed from 0, as experienceValue0,
                                // experienceValue1 and so on. The title entries use the
                                // educationTitle prefix with the same index.
                                experienceValue = concatIndex("experienceValue", p);
                                experienceValueBuffer = experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                String profileSectionExperienceKey = experienceValue;
                                String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                                KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                                colleague.experienceVector.add(keyAndValueExperience);

                                experienceTitle = concatIndex("educationTitle", p);
                                String experienceTitleValue = experienceTitle;
                                String titleExperienceKey = experienceTitleValue;
                                String titleExperienceValue = experienceTitleBuffer.toString();
                                KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                                colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                                profileContainsData = true;
                            }
                        }
                    } else if (((HashMap) arrayFullProfile.get(s)).get("company") != null && ((HashMap) arrayFullProfile.get(s)).get("company") instanceof HashMap) {
                        HashMap arrayCompany = (HashMap) ((HashMap) arrayFullProfile.get(s)).get("company");
                        if (arrayCompany != null) {
                            StringBuffer experienceValueBuffer = new StringBuffer();
                            StringBuffer experienceTitleBuffer = new StringBuffer();
                            //Custom field- Employer
                            if ((String) arrayCompany.get("name") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "name"));
                            } else {
                                appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            //Custom field- experience Title
                            if ((String) arrayCompany.get("title") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "title"));
                            } else {
                                appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            //Custom field- experience Dates
                            if ((String) arrayCompany.get("start_year") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "start_year"));
                                experienceValueBuffer.append(" - ");
                                if ((String) arrayCompany.get("end_year") != null) {
                                    experienceValueBuffer.append((String) arrayCompany.get("end_year"));
                                }
                            } else {
                                appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                            //Custom field- Roles
                            if ((String) arrayCompany.get("description") != null) {
                                experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, arrayCompany, "description"));
                            } else {
                                appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                            }
                            experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                            experienceValue = "experienceValue0";
                            String profileSectionExperienceKey = experienceValue;
                            String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                            KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                            colleague.experienceVector.add(keyAndValueExperience);

                            experienceTitle = "educationTitle0";
                            String experienceTitleValue = experienceTitle;
                            String titleExperienceKey = experienceTitleValue;
                            String titleExperienceValue = experienceTitleBuffer.toString();
                            KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                            colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                            profileContainsData = true;
                        }
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for Education section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_EDUCATION)) {

                    String educationValue;
                    String educationTitle;

                    // Schools follow the same two shapes as companies. The fields are name, degree
                    // and dates, and a missing year shows as "NULL".
                    if (((HashMap) arrayFullProfile.get(s)).get("school") != null && ((HashMap) arrayFullProfile.get(s)).get("school") instanceof ArrayList) {
                        ArrayList<HashMap> arraySchool = (ArrayList<HashMap>) ((HashMap) arrayFullProfile.get(s)).get("school");
                        if (arraySchool != null) {
                            for (int q = 0; q < arraySchool.size(); q++) {
                                StringBuffer educationValueBuffer = new StringBuffer();
                                StringBuffer educationTitleBuffer = new StringBuffer();
                                //Custom field- School/Colleage
                                if ((String) arraySchool.get(q).get("name") != null) {
                                    educationTitleBuffer.append("School/College ");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append((String) arraySchool.get(q).get("name"));
                                } else {
                                    appendToBuffers(newBuilderFromString("School/College "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDegree
                                if ((String) arraySchool.get(q).get("degree") != null) {
                                    educationTitleBuffer.append("Degree/Diploma");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append((String) arraySchool.get(q).get("degree"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDates
                                if ((String) arraySchool.get(q).get("start_year") != null) {
                                    educationTitleBuffer.append("Dates");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append((String) arraySchool.get(q).get("start_year"));
                                    educationValueBuffer.append(" - ");
                                    if ((String) arraySchool.get(q).get("end_year") != null) {
                                        educationValueBuffer.append((String) arraySchool.get(q).get("end_year"));
                                    } else {
                                        educationValueBuffer.append("NULL");
                                    }
                                } else {
                                    educationTitleBuffer.append("Dates");
                                    educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    educationValueBuffer.append("NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                //Putting all the data into educationValueBuffer and treating it as a string
                                educationValue = concatIndex("educationValue", q);
                                String profileSectionEducationKey = educationValue;
                                String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());
                                KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                                colleague.educationVector.add(keyAndValueEducation);

                                //Putting all values into educationTitleBuffer and treating it as a string
                                educationTitle = concatIndex("educationTitle", q);
                                String educationTitleValue = educationTitle;
                                String titleEducationKey = educationTitleValue;
                                String titleEducationValue = educationTitleBuffer.toString();
                                KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                                colleague.titleEducationVector.add(keyAndValueTitleEducation);
                                profileContainsData = true;
                            }
                        }
                    } else if (((HashMap) arrayFullProfile.get(s)).get("school") != null && ((HashMap) arrayFullProfile.get(s)).get("school") instanceof HashMap) {
                        HashMap arraySchool = (HashMap) ((HashMap) arrayFullProfile.get(s)).get("school");
                        if (arraySchool != null) {
                            StringBuffer educationValueBuffer = new StringBuffer();
                            StringBuffer educationTitleBuffer = new StringBuffer();
                            //Custom field- School/Colleage
                            if ((String) arraySchool.get("name") != null) {
                                educationTitleBuffer.append("School/College ");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append(((String) arraySchool.get("name")).toString());
                            } else {
                                educationTitleBuffer.append("School/College ");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append("NULL");
                            }
                            educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER.toString());
                            //Custom field- educationDegree
                            if ((String) arraySchool.get("degree") != null) {
                                educationTitleBuffer.append("Degree/Diploma");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append(((String) arraySchool.get("degree")).toString());
                            } else {
                                educationTitleBuffer.append("Degree/Diploma");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append("NULL");
                            }
                            educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER.toString());
                            //Custom field- educationDates
                            if ((String) arraySchool.get("start_year") != null) {
                                educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, arraySchool, "start_year"));
                                // In the single-school shape, the years are joined with "-" and no
                                // spaces, and a missing end year shows as "NULL".
                                educationValueBuffer.append("-");
                                if ((String) arraySchool.get("end_year") != null) {
                                    educationValueBuffer.append((String) arraySchool.get("end_year"));
                                } else {
                                    educationValueBuffer.append("NULL");
                                }
                            } else {
                                educationTitleBuffer.append("Dates");
                                educationTitleBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                educationValueBuffer.append("NULL");
                            }
                            educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                            //Putting all the data into educationValueBuffer and treating it as a string
                            educationValue = "educationValue0";
                            String profileSectionEducationKey = educationValue;
                            String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());
                            KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                            colleague.educationVector.add(keyAndValueEducation);

                            //Putting all values into educationTitleBuffer and treating it as a string
                            educationTitle = "educationTitle0";
                            String educationTitleValue = educationTitle;
                            String titleEducationKey = educationTitleValue;
                            String titleEducationValue = educationTitleBuffer.toString();
                            KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                            colleague.titleEducationVector.add(keyAndValueTitleEducation);
                            profileContainsData = true;
                        }
                    }
                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
                //Profile parsing for Personal Details section 'Starts here'
                else if (key.equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)) {
                    String profileSectionPersonalDetailsKey;
                    String profileSectionPersonalDetailsValue;
                    //Custom field- Date of Birth
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_DOB) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_DOB));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Date of Birth
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                        profileSectionPersonalDetailsValue = "Date of Birth ";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Gender
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_GENDER;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Gender
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_GENDER;
                        profileSectionPersonalDetailsValue = "Gender";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Relationship status
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Relationship Status
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS;
                        profileSectionPersonalDetailsValue = "Relationship Status";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Siginificant Other
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Significant Other
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER;
                        profileSectionPersonalDetailsValue = "Significant Other";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Spouse DOB
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Significant Other DOB
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                        profileSectionPersonalDetailsValue = "Significant Other DOB";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Kids
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_KIDS;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Kids
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_KIDS;
                        profileSectionPersonalDetailsValue = "Kids";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Address
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Address Known
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                        profileSectionPersonalDetailsValue = "Address Known";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    //Custom field- Language
                    if ((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES) != null) {
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES;
                        profileSectionPersonalDetailsValue = Utility.decodeTags((String) arrayFullProfile.get(s).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES));
                        KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                        //Label for Custom field- Language known
                        profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES;
                        profileSectionPersonalDetailsValue = "Languages Known";
                        KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                        colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                        profileContainsData = true;
                    }

                    if (profileContainsData) {
                        String label = (String) arrayFullProfile.get(s).get("label");
                        KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, label);
                        colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
                    }
                }
            }

        } else {
            //profile data is not available

            //Adding the Overview Section Vector
            colleague.colleagueInfoGroupsVector.clear();

            //Overview section 'Starts here'
            String profileSectionOverviewKey;
            String profileSectionOverviewValue;
            boolean profileContainsData = false;
            colleague.overviewVector.clear();
            colleague.titleOverviewVector.clear();

            if (colleague.email != null) {
                if (colleague.email.size() > 0) {
                    //Email Section
                    //Custom field- Work Email
                    for (int a = 0; a < colleague.email.size(); a++) {
                        String overviewWorkEmail = colleague.email.get(a).emailId;
                        if (colleague.email.get(a).emailType.equalsIgnoreCase("WORK")) {
                            if (overviewWorkEmail != null && overviewWorkEmail.length() > 0) {
                                profileContainsData = true;
                                profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                                profileSectionOverviewValue = Utility.decodeTags(overviewWorkEmail);
                                KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                colleague.overviewVector.add(keyAndValueOverview);
                                //Label for Custom field- Work Email
                                profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_WORK_EMAIL;
                                profileSectionOverviewValue = "Email";
                                KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                            }
                            break;
                        }
                    }
                }
            }
            //Custom field- Alternate Email
            if (colleague.emailId != null) {
                String overviewAlternateEmail = colleague.emailId;
                if (overviewAlternateEmail.length() > 0) {
                    profileContainsData = true;
                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                    profileSectionOverviewValue = Utility.decodeTags(overviewAlternateEmail);
                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                    if (keyAndValueOverview.toString().contains("@no-email.company.example"))
                        keyAndValueOverview.value = "No Email Address";
                    colleague.overviewVector.add(keyAndValueOverview);
                    //Label for Custom field- Alternate Email
                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL;
                    profileSectionOverviewValue = "Email";
                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                }
            }

            //Phone section
            if (colleague.phone != null) {
                if (colleague.phone.size() > 0) {
                    //Custom  field- Work Phone ,Desk
                    String overviewWorkPhone;
                    String locationType;
                    // Every WORK landline and MOBILE_WORK mobile entry with a number is added, so
                    // several phone entries can give several overview rows.
                    for (int a = 0; a < colleague.phone.size(); a++) {
                        overviewWorkPhone = colleague.phone.get(a).phoneNumber;
                        locationType = colleague.phone.get(a).phoneType;
                        if (locationType.equalsIgnoreCase("WORK")) {
                            if (overviewWorkPhone != null) {
                                if (overviewWorkPhone.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                                    profileSectionOverviewValue = Utility.decodeTags(overviewWorkPhone);
                                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.overviewVector.add(keyAndValueOverview);
                                    //Label for Custom field- Work Phone ,Desk
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_PHONE_NUMBER;
                                    profileSectionOverviewValue = "Work Phone";
                                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                                }
                            }
                        }
                        if (locationType.equalsIgnoreCase("MOBILE_WORK")) {
                            overviewWorkPhone = colleague.phone.get(a).phoneNumber;
                            if (overviewWorkPhone != null) {
                                if (overviewWorkPhone.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                                    profileSectionOverviewValue = Utility.decodeTags(overviewWorkPhone);
                                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.overviewVector.add(keyAndValueOverview);
                                    //Label for Custom field- Mobile
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_MOBILE;
                                    profileSectionOverviewValue = "Mobile";
                                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                                }
                            }
                        }
                    }
                }
            }

            //Fax Section
            if (colleague.fax != null) {
                if (colleague.fax.size() > 0) {
                    //Custom  field- Fax
                    String overviewFax;
                    String locationType;
                    if (colleague.fax.size() > 0) {
                        // Only the first fax is looked at, and it is used only when its type is
                        // WORK.
                        overviewFax = colleague.fax.get(0).faxNumber;
                        locationType = colleague.fax.get(0).faxType;
                        if (locationType.equalsIgnoreCase("WORK")) {
                            if (overviewFax != null) {
                                if (overviewFax.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                                    profileSectionOverviewValue = Utility.decodeTags(overviewFax);
                                    KeyValue keyAndValueOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.overviewVector.add(keyAndValueOverview);
                                    //Label for Custom field- Fax
                                    profileSectionOverviewKey = Constants.PROFILE_OVERVIEW_FAX;
                                    profileSectionOverviewValue = "Fax";
                                    KeyValue keyAndValueTitleOverview = new KeyValue(profileSectionOverviewKey, profileSectionOverviewValue);
                                    colleague.titleOverviewVector.add(keyAndValueTitleOverview);
                                }
                            }
                        }
                        //Skype/Linnkin will not be available
                        //Manager will not be available
                    }
                }
            }

            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, "Overview");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }

            //Profile parsing for about me section 'Starts here'
            String profileSectionAboutMeKey;
            String profileSectionAboutMeValue;
            colleague.aboutMeVector.clear();
            colleague.titleAboutMeVector.clear();
            profileContainsData = false;
            //Custom field- also know as
            if (colleague.aka != null) {
                if (colleague.aka.length() > 0) {
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                    profileSectionAboutMeValue = Utility.decodeTags(colleague.aka);
                    profileContainsData = true;
                    KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.aboutMeVector.add(keyAndValueAboutMe);
                    //Label for Custom field- Also Known As
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS;
                    profileSectionAboutMeValue = "Also Known As";
                    KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                }
            }
            //Custom field- Expertise
            if (colleague.expertise != null) {
                if (colleague.expertise.length() > 0) {
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                    profileSectionAboutMeValue = Utility.decodeTags(colleague.expertise);
                    profileContainsData = true;
                    KeyValue keyAndValueAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.aboutMeVector.add(keyAndValueAboutMe);
                    //Label for Custom field- Expertise
                    profileSectionAboutMeKey = Constants.PROFILE_ABOUT_ME_EXPERTISE;
                    profileSectionAboutMeValue = "Expertise";
                    KeyValue keyAndValueTitleAboutMe = new KeyValue(profileSectionAboutMeKey, profileSectionAboutMeValue);
                    colleague.titleAboutMeVector.add(keyAndValueTitleAboutMe);
                }

            }
            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, "About Me");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }

            //Profile parsing for experience section 'Starts here'

            String experienceValue;
            String experienceTitle;
            profileContainsData = false;
            colleague.experienceVector.clear();
            colleague.titleExperienceVector.clear();

            // The flat experience map holds company as a list or a single map. In this fallback,
            // the roles field comes before the dates, the reverse of the full_profile order.
            if (hashMap.containsKey("experience")) {
                if (hashMap.get("experience") != null) {
                    HashMap arrayExperience = (HashMap) hashMap.get("experience");
                    if (arrayExperience.containsKey("company")) {
                        if (arrayExperience.get("company") != null && arrayExperience.get("company") instanceof ArrayList) {
                            ArrayList<HashMap> arrayCompany = (ArrayList<HashMap>) arrayExperience.get("company");
                            if (arrayCompany != null) {
                                for (int p = 0; p < arrayCompany.size(); p++) {
                                    StringBuffer experienceTitleBuffer = new StringBuffer();
                                    StringBuffer experienceValueBuffer = new StringBuffer();
                                    HashMap companyMap = arrayCompany.get(p);
                                    //Custom field- Employer
                                    if (companyMap.get("name") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "name"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- experience Title
                                    if (companyMap.get("title") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "title"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- Roles
                                    if (companyMap.get("description") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "description"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- experience Dates
                                    if (companyMap.get("start_year") != null) {
                                        experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "start_year"));
                                        experienceValueBuffer.append(" - ");
                                        if (companyMap.get("end_year") != null) {
                                            experienceValueBuffer.append((String) companyMap.get("end_year"));
                                        }
                                    } else {
                                        appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                    }
                                    experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                    experienceValue = concatIndex("experienceValue", p);
                                    String profileSectionExperienceKey = experienceValue;
                                    String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                                    KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                                    colleague.experienceVector.add(keyAndValueExperience);

                                    experienceTitle = concatIndex("educationTitle", p);
                                    String experienceTitleValue = experienceTitle;
                                    String titleExperienceKey = experienceTitleValue;
                                    String titleExperienceValue = experienceTitleBuffer.toString();
                                    KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                                    colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                                    profileContainsData = true;
                                }
                            }
                        } else { // if data is HashMap(Indicate only one get detail)
                            StringBuffer experienceTitleBuffer = new StringBuffer();
                            StringBuffer experienceValueBuffer = new StringBuffer();

                            // The single-entry branch reads the key "experience" inside the
                            // experience map, so its layout depends on that key being present
                            // there.
                            HashMap companyMap = (HashMap) arrayExperience.get("experience");
                            if (companyMap != null) {
                                //Custom field- Employer
                                if (companyMap.get("name") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "name"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Title
                                if (companyMap.get("title") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "title"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- Roles
                                if (companyMap.get("description") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "description"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- experience Dates
                                if (companyMap.get("start_year") != null) {
                                    experienceValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, companyMap, "start_year"));
                                    experienceValueBuffer.append(" - ");
                                    if (companyMap.get("end_year") != null) {
                                        experienceValueBuffer.append((String) companyMap.get("end_year"));
                                    }
                                } else {
                                    appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, experienceTitleBuffer, experienceValueBuffer, "NULL");
                                }
                                experienceValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                experienceValue = "experienceValue0";
                                String profileSectionExperienceKey = experienceValue;
                                String profileSectionExperienceValue = Utility.decodeTags(experienceValueBuffer.toString());
                                KeyValue keyAndValueExperience = new KeyValue(profileSectionExperienceKey, profileSectionExperienceValue);
                                colleague.experienceVector.add(keyAndValueExperience);

                                experienceTitle = "educationTitle0";
                                String experienceTitleValue = experienceTitle;
                                String titleExperienceKey = experienceTitleValue;
                                String titleExperienceValue = experienceTitleBuffer.toString();
                                KeyValue keyAndValueTitleExperience = new KeyValue(titleExperienceKey, titleExperienceValue);
                                colleague.titleExperienceVector.add(keyAndValueTitleExperience);
                                profileContainsData = true;
                            }
                        }
                    } else {
                        profileContainsData = false;
                    }
                }
            }

            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, "Experience");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }


            //Profile parsing for Education section 'Starts Here'
            String educationValue;
            String educationTitle;
            profileContainsData = false;
            colleague.educationVector.clear();
            colleague.titleEducationVector.clear();

            if (hashMap.containsKey("education")) {
                if (hashMap.get("education") != null) {
                    HashMap arrayEducation = (HashMap) hashMap.get("education");

                    if (arrayEducation.containsKey("school")) {
                        if (arrayEducation.get("school") != null && arrayEducation.get("school") instanceof ArrayList) {
                            ArrayList<HashMap> arraySchool = (ArrayList<HashMap>) arrayEducation.get("school");
                            if (arraySchool != null) {
                                for (int q = 0; q < arraySchool.size(); q++) {
                                    StringBuffer educationTitleBuffer = new StringBuffer();
                                    StringBuffer educationValueBuffer = new StringBuffer();
                                    HashMap schoolMap = arraySchool.get(q);
                                    //Custom field- School/Colleage
                                    if (schoolMap.get("name") != null) {
                                        // The School/College label here carries extra trailing
                                        // spaces, unlike the full_profile branch, so the title
                                        // strings differ between the two paths.
                                        educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "name"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                    }
                                    educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- educationDegree
                                    if (schoolMap.get("degree") != null) {
                                        educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "degree"));
                                    } else {
                                        appendToBuffers(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                    }
                                    educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    //Custom field- educationDates
                                    if (schoolMap.get("start_year") != null) {
                                        educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "start_year"));
                                        educationValueBuffer.append(" - ");
                                        if (schoolMap.get("end_year") != null) {
                                            educationValueBuffer.append((String) schoolMap.get("end_year"));
                                        }
                                    } else {
                                        appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                    }
                                    educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    //Putting all the data into educationValueBuffer and treating it as a string
                                    educationValue = concatIndex("educationValue", q);
                                    String profileSectionEducationKey = educationValue;
                                    String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());
                                    KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                                    colleague.educationVector.add(keyAndValueEducation);

                                    //Putting all values into educationTitleBuffer and treating it as a string
                                    educationTitle = concatIndex("educationTitle", q);
                                    String educationTitleValue = educationTitle;
                                    String titleEducationKey = educationTitleValue;
                                    String titleEducationValue = educationTitleBuffer.toString();
                                    KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                                    colleague.titleEducationVector.add(keyAndValueTitleEducation);
                                    profileContainsData = true;
                                }
                            }
                        } else { // if data is HashMap(Indicate only one get detail)
                            //Custom field- School/Colleage
                            StringBuffer educationTitleBuffer = new StringBuffer();
                            StringBuffer educationValueBuffer = new StringBuffer();
                            HashMap schoolMap = (HashMap) arrayEducation.get("school");
                            if (schoolMap != null) {
                                if (schoolMap.get("name") != null) {
                                    educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "name"));
                                } else {
                                    appendToBuffers(newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDegree
                                if (schoolMap.get("degree") != null) {
                                    educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "degree"));
                                } else {
                                    appendToBuffers(newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                //Custom field- educationDates
                                if (schoolMap.get("start_year") != null) {
                                    educationValueBuffer.append((String) appendAndGetMapValue(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, schoolMap, "start_year"));
                                    educationValueBuffer.append(" - ");
                                    if (schoolMap.get("end_year") != null) {
                                        educationValueBuffer.append((String) schoolMap.get("end_year"));
                                    }
                                } else {
                                    appendToBuffers(newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, educationTitleBuffer, educationValueBuffer, "NULL");
                                }
                                educationValueBuffer.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);


                                //Putting all the data into educationValueBuffer and treating it as a string
                                educationValue = "educationValue0";
                                String profileSectionEducationKey = educationValue;

                                String profileSectionEducationValue = Utility.decodeTags(educationValueBuffer.toString());

                                KeyValue keyAndValueEducation = new KeyValue(profileSectionEducationKey, profileSectionEducationValue);
                                colleague.educationVector.add(keyAndValueEducation);

                                //Putting all the values into educationTitleBuffer and treating it as a string
                                educationTitle = "educationTitle0";
                                String educationTitleValue = educationTitle;
                                String titleEducationKey = educationTitleValue;
                                String titleEducationValue = educationTitleBuffer.toString();
                                KeyValue keyAndValueTitleEducation = new KeyValue(titleEducationKey, titleEducationValue);
                                colleague.titleEducationVector.add(keyAndValueTitleEducation);
                                profileContainsData = true;
                            }
                        }
                    } else {
                        profileContainsData = false;
                    }
                }
            }

            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, "Education");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }

            //Profile parsing for Personal Details section 'Starts here'
            String profileSectionPersonalDetailsKey;
            String profileSectionPersonalDetailsValue;
            profileContainsData = false;
            colleague.personalDetailsVector.clear();
            colleague.titlePersonalDetailsVector.clear();

            //Custom field- Date of Birth
            if (colleague.birthdate != null) {
                if (colleague.birthdate.length() > 0) {
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                    profileSectionPersonalDetailsValue = Utility.decodeTags(colleague.birthdate);
                    KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                    //Label for Custom field- Date of Birth
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_DOB;
                    profileSectionPersonalDetailsValue = "Date of Birth ";
                    KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                    profileContainsData = true;
                }
            }

            //Custom field- Spouse DOB
            if (hashMap.containsKey("significant_other")) {
                if (hashMap.get("significant_other") != null) {
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                    profileSectionPersonalDetailsValue = Utility.decodeTags((String) hashMap.get("significant_other"));
                    KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                    //Label for Custom field- Significant Other DOB
                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB;
                    profileSectionPersonalDetailsValue = "Significant Other DOB";
                    KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                    colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                    profileContainsData = true;
                }
            }

            //skipping -Relationship Status       /Significant Other /Kids

            //Custom field- Adress Known
            if (colleague.address != null) {
                if (colleague.address.size() > 0) {
                    String overviewAddress;
                    String addressType;
                    if (colleague.address.size() > 0) {
                        // Only the first address is looked at, and only when it is WORK. Home is
                        // added first whenever both exist, so in that case no address is shown.
                        overviewAddress = colleague.address.get(0).address;
                        addressType = colleague.address.get(0).addressType;
                        if (addressType.equalsIgnoreCase("WORK")) {
                            if (overviewAddress != null) {
                                if (overviewAddress.length() > 0) {
                                    profileContainsData = true;
                                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                                    profileSectionPersonalDetailsValue = Utility.decodeTags(overviewAddress);
                                    KeyValue keyAndValuePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                                    colleague.personalDetailsVector.add(keyAndValuePersonalDetails);
                                    //Label for Custom field- Address Known
                                    profileSectionPersonalDetailsKey = Constants.PROFILE_PERSONAL_DETAILS_ADRESS;
                                    profileSectionPersonalDetailsValue = "Address Known";
                                    KeyValue keyAndValueTitlePersonalDetails = new KeyValue(profileSectionPersonalDetailsKey, profileSectionPersonalDetailsValue);
                                    colleague.titlePersonalDetailsVector.add(keyAndValueTitlePersonalDetails);
                                }
                            }
                        }
                    }
                }
            }
            if (profileContainsData) {
                KeyValue keyAndValueGroups = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, "Personal Details");
                colleague.colleagueInfoGroupsVector.add(keyAndValueGroups);
            }
        }


        // Register the user's mention tag if the mention table doesn't hold it yet
        if (colleague.userMentionName != null && colleague.userHumanMentionName != null) {
            if (colleague.userMentionName.length() > 0 && colleague.userHumanMentionName.length() > 0) {
                Hashtable<String, UserMentionModel> userMentionTags = Cache.userMentionTags;
                if (userMentionTags != null) {
                    if (!userMentionTags.contains(colleague.userMentionName)) {
                        UiUtility.addMentionToTable(colleague.userMentionName, colleague.userHumanMentionName, colleague.id, true);
                    }
                }
            }
        }
        // Marks the office-card request state as 2 after every full merge. The early return for
        // "N" users skips this.
        colleague.officeCardRequestSent = 2;
        return colleague;
    }

}
