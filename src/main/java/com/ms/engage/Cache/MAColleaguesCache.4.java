package com.ms.engage.Cache;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds and refreshes cached EngageUser profiles from parsed server maps. Its only method fills a
 * user object in place and also writes selected values into shared preferences.
 */
public class MAColleaguesCache {

    /**
     * Merges a parsed profile map into the given user and returns that same object. A null user is
     * returned unchanged and nothing else happens. Otherwise the method overwrites most fields and
     * clears the address, email and profile-section lists before refilling them, so the map is
     * treated as the full current profile and not as a partial patch. It also has global side
     * effects: it can set Engage.isAdmin, sets Engage.myFullName, commits several preference keys
     * and can add a mention-table entry. communityId is not read here.
     */
    public static EngageUser mergeSelfColleague(HashMap map, String communityId, EngageUser user, Context ctxt) {
        String displayName;
        if (user != null)
        {
            Log.d("Cache", "mergeSelfColleague() :: " + map);

            displayName = (String) map.get("name");
            displayName = Utility.decodeTags(displayName);
            // The id arrives as an Integer and becomes a String by appending it to an empty
            // builder. If the map has no id, the resulting string is not empty.
            String id = CommonHelpers.newBuilderFromString("").append((Integer) map.get("id")).toString();
            String img_url = CommonHelpers.newBuilderFromString("").append((String) map.get("photo")).toString();
            String emailId = (String) map.get("email");
            emailId = Utility.decodeUnicode(emailId);
            String userType = (String) map.get("user_type");
            String employeeId = "";
            if (map.containsKey("employee_id") && map.get("employee_id") != null) {
                employeeId = (String) map.get("employee_id");
            }
            if (userType != null) {
                // Admin status is taken only when the user being merged is the signed-in user. The
                // check uses user.id before it is overwritten further down, so this step must stay
                // above the assignment of user.id. The flag is only ever set to true here and
                // never cleared.
                if (Engage.felixId.equalsIgnoreCase(user.id)) {
                    if (userType.equalsIgnoreCase("S")) {
                        Engage.isAdmin = true;
                    }
                }
            }

            String user_mention=(String) map.get("user_mention");
            user_mention = Utility.decodeUnicode(user_mention);
            String human_mention=(String)map.get("human_mention");
            human_mention = Utility.decodeUnicode(human_mention);
            // The server may send the literal text "null" as well as leaving the key out. In both
            // cases the human-readable mention falls back to the raw user mention, so
            // user.userHumanMentionName is non-null whenever user_mention is non-null.
            if(human_mention==null)
                human_mention=user_mention;
            else if(human_mention.equals("null"))
                human_mention=user_mention;

            String aka = (String)map.get("aka");
            aka = Utility.decodeUnicode(aka);
            // When the key is missing, followingMe defaults to "true" and isFollowing defaults to
            // "false". These strings are later reduced to "Y" or "N" by comparing them exactly
            // with "true".
            String followingMe = "true";
            if(map.containsKey("following_me"))
                followingMe =(String) map.get("following_me");
            String isFollowing = "false";
            if(map.containsKey("is_following"))
                isFollowing =(String) map.get("is_following");
            String platform = "";
            if(map.containsKey("platform"))
                platform =(String) map.get("platform");
            String followers = "";
            // Counts are Integers in the map. A present count of 12 becomes "12", and further down
            // the follower label becomes "12 Followers, ". When the key is absent the string stays
            // empty and the label starts with the fixed text alone.
            if(map.containsKey("followers"))
                followers = CommonHelpers.newBuilderFromString("").append((Integer) map.get("followers")).toString();
            String following = "";
            if(map.containsKey("following"))
                following = CommonHelpers.newBuilderFromString("").append((Integer) map.get("following")).toString();
            String expertise = "";
            if(map.containsKey("expertise"))
                expertise = Utility.decodeUnicode((String)map.get("expertise"));
            String dob = "";
            if(map.containsKey("dob"))
                dob = (String)map.get("dob");

            HashMap phoneTemp;
            ArrayList phoneInfo = null;
            if(map.containsKey("phone_numbers")){
                phoneTemp = (HashMap)map.get("phone_numbers");
                phoneInfo = (ArrayList)phoneTemp.get("phone_number");
            }
            HashMap emailTemp;
            ArrayList emailInfo = null;
            if(map.containsKey("email_addresses")){
                emailTemp = (HashMap)map.get("email_addresses");
                emailInfo = (ArrayList)emailTemp.get("email_address");
            }

            String homeAddress = "";
            if(map.containsKey("home_address"))
                homeAddress = CommonHelpers.appendMapValue(map, "home_address", CommonHelpers.newBuilderFromString(""));
            String workAddress = "";
            if(map.containsKey("work_address"))
                workAddress = CommonHelpers.appendMapValue(map, "work_address", CommonHelpers.newBuilderFromString(""));

            // The address list is reset on every merge, so addresses that are no longer in the map
            // do not linger. Home is always added before work. The fallback personal-details
            // section further down reads only index 0 and shows it only when that entry is WORK,
            // so a work address is displayed only when no home address was added.
            if(user.address == null) {
                user.address = new Vector<Address>();
            }
            else {
                user.address.clear();
            }
            // Both an empty value and the literal "null" count as absent. The comparison ignores
            // case, so "NULL" is also skipped.
            if((homeAddress.length() != 0) && !homeAddress.equalsIgnoreCase("null")) {
                Address add = new Address(Utility.decodeUnicode(homeAddress), "HOME");
                user.address.add(add);
            }
            if((workAddress.length() != 0) && !workAddress.equalsIgnoreCase("null")) {
                Address add = new Address(Utility.decodeUnicode(workAddress), "WORK");
                user.address.add(add);
            }

            String ND = (String) map.get("ND");

            String about_me = "";
            if(map.containsKey("about_me"))
                about_me = Utility.decodeUnicode((String)map.get("about_me"));
            String title = "";
            if(map.containsKey("title"))
                title = Utility.decodeUnicode((String)map.get("title"));
            if(platform !=null)
                platform = Utility.getActivePlatform(platform);

            final String UHVal = "HOME";
            final String UWVal = "WORK";

            String deskPhone="";
            // Phone and fax lists are rebuilt only when phone_numbers is present. When the key is
            // missing, the phone and fax entries from an earlier merge are kept as they were.
            if(phoneInfo != null){

                if(user.phone == null) {
                    user.phone = new Vector<Phone>();
                }
                else {
                    user.phone.clear();
                }

                if(user.fax == null) {
                    user.fax = new Vector<Fax>();
                }
                else {
                    user.fax.clear();
                }
                // Every entry adds two Phone objects: the landline typed by its location, then the
                // mobile typed "MOBILE_" plus HOME or WORK. Any location other than WORK, ignoring
                // case, counts as HOME for the mobile. For example, location "WORK" gives the
                // types "WORK" and "MOBILE_WORK". The fallback overview section searches for
                // exactly these type strings.
                for(int i = 0; i< phoneInfo.size(); i++){
                    String landlineNo = (String)((HashMap)phoneInfo.get(i)).get("landline_number");
                    String mobileNo = (String)((HashMap)phoneInfo.get(i)).get("mobile_number");
                    String type = (String)((HashMap)phoneInfo.get(i)).get("location");
                    String fax = (String)((HashMap)phoneInfo.get(i)).get("fax");
                    Phone p1 = new Phone(landlineNo, type);
                    user.phone.add(p1);
                    if(type.equalsIgnoreCase("WORK")){
                        // deskPhone takes the mobile number of a WORK entry and is stored below
                        // under "my_mobile_no". When several WORK entries exist, the last one
                        // wins.
                        deskPhone=mobileNo;
                        Phone p2 = new Phone(mobileNo, "MOBILE" + "_" + UWVal);
                        user.phone.add(p2);
                    }
                    else{
                        Phone p2 = new Phone(mobileNo, "MOBILE" + "_" + UHVal);
                        user.phone.add(p2);
                    }
                    // A fax is stored only when it has non-blank text. It is typed with the same
                    // location as the phone entry it came from.
                    if(fax!=null){
                        if(fax.trim().length()>0){
                            Fax f1 = new Fax(fax, type);
                            user.fax.add(f1);
                        }
                    }

                }
            }


            // Unlike the phone list, the email list is cleared on every merge even when
            // email_addresses is absent. A merge without that key therefore leaves the user with
            // no secondary emails.
            if(user.email == null) {

                user.email = new Vector<EmailAddress>();
            }
            else {
                user.email.clear();
            }

            if(emailInfo != null){

                for(int i = 0; i< emailInfo.size(); i++){
                    // Values go through appendMapValue into an empty builder, so address and type
                    // are built from the map entry as text and are not passed on as raw objects.
                    String address = CommonHelpers.appendMapValue((HashMap)emailInfo.get(i), "address", CommonHelpers.newBuilderFromString(""));
                    String type = CommonHelpers.appendMapValue((HashMap)emailInfo.get(i), "location", CommonHelpers.newBuilderFromString(""));
                    if((address.length() != 0 && address.equalsIgnoreCase("null"))) {
                        address = "";
                    }
                    EmailAddress em1 = new EmailAddress(Utility.decodeUnicode(address), type);
                    user.email.add(em1);
                }
            }
            user.emailId = emailId;
            user.employeeId = employeeId;

            // For the signed-in user the photo comes from image_url and not from photo. This
            // compares the new id from the map with the signed-in id, not the old user.id.
            if(img_url != null && id.equals(Engage.felixId))
                img_url = CommonHelpers.newBuilderFromString("").append((String)map.get("image_url")).toString();
            if(img_url != null){
                img_url = Utility.convertToHDImage(img_url);
                // The cached bitmap is dropped only when the HD URL has actually changed. This
                // keeps a loaded image when the same profile is merged again.
                if(!img_url.equals(user.imageUrl)) {
                    user.imageUrl = img_url;
                    user.profileImage = null;
                }
            }

            user.platform = platform;
            user.followerCount = CommonHelpers.concatTwo(followers, " Followers, ");
            user.followingCount =CommonHelpers.concatTwo(following, " Following ");
            user.aka = aka;
            if(map.get("OI") != null){
                user.conversationId = (String) map.get("OI");
            }
            // Following flags are stored as "Y" or "N". Only the exact lowercase string "true"
            // maps to "Y".
            user.IAmFollowing = isFollowing.equals("true")?"Y":"N";
            user.contactId = ND;
            user.aboutMe = about_me;
            user.followingMe = followingMe.equals("true")?"Y":"N";
            user.title = title;
            user.expertise = expertise;
            user.isDetailsAvailable = true;
            user.name = displayName;
            // From here on user.id holds the id from the map. The signed-in comparison above
            // relied on the previous value.
            user.id = id;
            user.userType = (String) map.get("user_type");



            // The stored mention always carries a leading "@". For example, user_mention "jdoe"
            // becomes "@jdoe". The mention-table check at the end looks up this prefixed form.
            user.userMentionName = CommonHelpers.concatTwo("@", user_mention);
            user.userHumanMentionName = human_mention;
            // A blank or missing dob leaves the previous birthdate in place and does not clear it.
            if (dob != null && dob.trim().length() != 0) {
                user.birthdate = dob;
            }
            if (map.containsKey("has_default_photo")) {
                user.hasDefaultPhoto = CommonHelpers.newBuilderFromString("").append(map.get("has_default_photo")).toString().equalsIgnoreCase("true");
            }
            // active_at has three outcomes. A numeric value is parsed to a long. The literal
            // "null" gives -1. A missing key gives 0. The value is parsed through its text form,
            // so a non-numeric string other than "null" makes Long.parseLong throw.
            if (map.containsKey("active_at") && !CommonHelpers.appendMapValueEquals(map, "active_at", CommonHelpers.newBuilderFromString(""), "null")) {
                user.activeAt = Long.parseLong(CommonHelpers.newBuilderFromString("").append(map.get("active_at")).toString());
            } else {
                user.activeAt = map.containsKey("active_at") ? -1 : 0;
            }
            // When an image URL exists, the default-photo flag is worked out from the URL and
            // overrides has_default_photo. The map flag only counts when there is no URL.
            if (user.imageUrl != null && user.imageUrl.length() > 0) {
                user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);

            }
            // custom_status is decoded for tags. A missing or null status becomes an empty string
            // and never stays null.
            if (map.get("custom_status") != null) {
                user.customStatus = CommonHelpers.appendMapAndDecodeTags(map, "custom_status", CommonHelpers.newBuilderFromString(""));
            } else {
                user.customStatus = "";
            }


            /****************************
             *
             * Parsing level/badges data
             *
             ***************************/

            HashMap levelData = (HashMap) map.get ("level_badges");
            HashMap badgesData;
            String currentPoints;
            String currentLevel;
            String TotalPoints;
            String pointsToClearNextLevel;
            boolean lastLevel;
            String badgeImageUrl;
            String badgeName;
            String badgeHint;
            String createdAt;
            ArrayList badgesList;
            // Level fields that are missing or empty are stored as "0", so later numeric display
            // always has a value. For example, current_points "" becomes "0", while "150" is kept.
            // last_level counts as true only for the text "true", ignoring case.
            if(levelData != null){


                currentLevel 	= (String)levelData.get("current_level");
                currentPoints 	= (String)levelData.get("current_points");
                TotalPoints		= (String)levelData.get("total_points");
                pointsToClearNextLevel	= (String)levelData.get("points_to_clear_next_level");
                lastLevel		= CommonHelpers.newBuilderFromString("").append(levelData.get("last_level")).toString().equalsIgnoreCase("true");


                user.currentLevel = (currentLevel == null || currentLevel.isEmpty())? "0":currentLevel;
                user.currentPoints = (currentPoints == null || currentPoints.isEmpty())? "0":currentPoints;
                user.TotalPoints = (TotalPoints == null || TotalPoints.isEmpty())? "0":TotalPoints;
                user.pointsToClearNextLevel = (pointsToClearNextLevel == null || pointsToClearNextLevel.isEmpty())? "0":pointsToClearNextLevel;
                user.isLastLevel = lastLevel;

                badgesData = (HashMap) levelData.get("badges");
                if(badgesData != null){

                    // The badge element is a single map when there is one badge and a list when
                    // there are several, so both shapes are handled. Anything that is not a map
                    // goes to the list branch and is cast to ArrayList.
                    if(badgesData.get("badge") != null && (badgesData.get("badge") instanceof HashMap)){ // will be HashMap in case of one badge

                        HashMap singleBadge = (HashMap) badgesData.get("badge");

                        // Badges are replaced and not appended to. When the badges key is missing,
                        // the earlier badges are kept.
                        if(user.badges != null) {
                            user.badges.clear();
                        }
                        else {
                            user.badges = new Vector<Badge>();
                        }

                        badgeName 		= (String)singleBadge.get("name");
                        badgeHint		= (String)singleBadge.get("hint");
                        createdAt 		= (String)singleBadge.get("created_at");
                        badgeImageUrl	= (String)singleBadge.get("image_url");


                        // A badge is kept only when name, hint, creation time and image URL are
                        // all non-empty. Each of these four fields must be present, because
                        // length() is called on them directly.
                        if(badgeName.length()!= 0  && badgeHint.length() != 0 && createdAt.length() != 0 && badgeImageUrl.length() != 0){
                            Badge singleBadgeObj = new Badge(badgeName, badgeHint, createdAt, badgeImageUrl);

                            user.badges.add(singleBadgeObj);
                        }
                    }
                    else{ // handling for multiple badges ... will be ArrayList in this case
                        badgesList = (ArrayList) badgesData.get("badge");

                        if(user.badges != null) {
                            user.badges.clear();
                        }
                        else {
                            user.badges = new Vector<Badge>();
                        }
                        for(int k =0 ; k< badgesList.size(); k++){


                            badgeName 		= (String)((HashMap)badgesList.get(k)).get("name");
                            badgeHint		= (String)((HashMap)badgesList.get(k)).get("hint");
                            createdAt 		= (String)((HashMap)badgesList.get(k)).get("created_at");
                            badgeImageUrl	= (String)((HashMap)badgesList.get(k)).get("image_url");


                            if(badgeName.length()!= 0  && badgeHint.length() != 0 && createdAt.length() != 0 && badgeImageUrl.length() != 0){
                                Badge singleBadgeObj = new Badge(badgeName, badgeHint, createdAt, badgeImageUrl);

                                user.badges.add(singleBadgeObj);
                            }

                        }

                    }

                }
            }

            String label;
            ArrayList fullProfile = (ArrayList) map.get("full_profile");
            // When full_profile is present, every section list is built from it in the order the
            // server sends it. Otherwise the else branch builds a smaller profile from the fields
            // merged above and from the experience and education maps.
            if (fullProfile != null) {

                // All section and title lists are cleared together. Each value list is paired
                // index by index with its title list, and colleagueInfoGroupsVector lists the
                // sections that get shown. The contact-details lists are not cleared here, so they
                // keep growing on every merge that contains that section.
                user.overviewVector.clear();
                user.additionalInfoVector.clear();
                user.aboutMeVector.clear();
                user.profBioVector.clear();
                user.experienceVector.clear();
                user.educationVector.clear();
                user.personalDetailsVector.clear();
                user.titleOverviewVector.clear();
                user.titleAdditionalInfoVector.clear();
                user.titleAboutMeVector.clear();
                user.titleProfBioVector.clear();
                user.titleExperienceVector.clear();
                user.titleEducationVector.clear();
                user.titlePersonalDetailsVector.clear();
                user.colleagueInfoGroupsVector.clear();

                // Each entry is one section chosen by its "key" string. Entries with unknown keys
                // are skipped. Every entry needs a non-null key, because equals is called on it.
                for(int  i = 0;  i < fullProfile.size() ; i++){
                    KeyValue kv;
                    // section flags are tracked separately for every profile entry
                    boolean overview = false ;
                    boolean aboutMe = false ;
                    boolean contactDetails = false;
                    boolean experience = false;
                    boolean education = false;
                    boolean personalDetails = false;
                    boolean additionalInfo = false;
                    boolean professionalBio = false;
                    if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_OVERVIEW)){

                        // Constructing Manager Value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MANAGER) != null){
                            overview = true;
                            kv =  new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER, (String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MANAGER));

                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MANAGER, "Manager");
                            user.titleOverviewVector.add(kv);
                        }

                        // constructing alternate email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null){
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL)));
                            // The contains check runs on kv.toString(). An address in the no-email
                            // marker domain is shown as "No Email Address" instead of the address
                            // itself.
                            if(kv.toString().contains("@no-email.teamhub.example")) {
                                kv.value = "No Email Address";
                            }
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
                            user.titleOverviewVector.add(kv);

                        }

                        // constructing work email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null){
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL)));
                            user.overviewVector.add(kv);
                            // The work email key is given the title "Alternate Email" here, while
                            // the alternate email key above is titled "Email". The contact-details
                            // section uses the same pairing.
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Alternate Email");
                            user.titleOverviewVector.add(kv);

                        }

                        // constructing phone/phone ext value
                        HashMap workPhoneMap = (HashMap)((HashMap)fullProfile.get(i)).get("work_phone");
                        if(workPhoneMap != null){
                            if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                overview = true;
                                // The work phone value is two fields joined by the separator:
                                // number, then extension, each followed by the separator and with
                                // "NULL" for a missing part. With separator "|", number "555" and
                                // no extension, the value is "555|NULL|". The display code must
                                // split on the same separator and treat "NULL" as empty.
                                StringBuffer phoneValue = new StringBuffer();
                                boolean workPhoneAdded = false;

                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                // The outer check already requires one of the two parts, so this
                                // flag is always true when it is reached.
                                if(workPhoneAdded){
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER ,Utility.decodeTags(phoneValue.toString()));
                                    user.overviewVector.add(kv);
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
                                    user.titleOverviewVector.add(kv);
                                }
                            }

                        }



                        //constructing Mobile value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)!= null){
                            overview = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
                            user.titleOverviewVector.add(kv);
                        }

                        //constructing Fax value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX) != null){
                            overview = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
                            user.titleOverviewVector.add(kv);
                        }

                        //constructing Skype id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null){
                            overview = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, "Skype id");
                            user.titleOverviewVector.add(kv);
                        }

                        //constructing Linkedin id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null){
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID)));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, "LinkedIn id");
                            user.titleOverviewVector.add(kv);
                        }
                        // The section header uses the server's label so headers appear in the
                        // server's wording. The header is added only after at least one field in
                        // the section was found.
                        if(overview){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_CONTACT_DETAILS)){

                        // constructing alternate email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL) != null){
                            contactDetails = true;

                            // Contact details use the same field rules as the overview, but add to
                            // the separate contact-details lists.
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL)));
                            if(kv.toString().contains("@no-email.teamhub.example")) {
                                kv.value = "No Email Address";
                            }
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
                            user.titleContactDetailsVector.add(kv);

                        }

                        // constructing work email value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL ,Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_WORK_EMAIL)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Alternate Email");
                            user.titleContactDetailsVector.add(kv);

                        }

                        // constructing work phone/phone ext value
                        HashMap workPhoneMap = (HashMap)((HashMap)fullProfile.get(i)).get("work_phone");
                        if(workPhoneMap != null){
                            if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null || (String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                contactDetails = true;
                                StringBuffer phoneValue = new StringBuffer();
                                boolean workPhoneAdded = false;

                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_PHONE_NUMBER));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }
                                if((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT) != null){
                                    phoneValue.append((String)workPhoneMap.get(Constants.PROFILE_OVERVIEW_DESK_EXT));
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    workPhoneAdded = true;
                                }else{
                                    phoneValue.append("NULL");
                                    phoneValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                }

                                if(workPhoneAdded){
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER ,Utility.decodeTags(phoneValue.toString()));
                                    user.contactDetailsVector.add(kv);
                                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
                                    user.titleContactDetailsVector.add(kv);
                                }
                            }

                        }



                        //constructing Mobile value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)!= null){
                            contactDetails = true;

                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_MOBILE)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
                            user.titleContactDetailsVector.add(kv);
                        }

                        //constructing Fax value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_FAX)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
                            user.titleContactDetailsVector.add(kv);
                        }

                        //constructing Skype id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_SKYPE_ID)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_SKYPE_ID, "Skype id");
                            user.titleContactDetailsVector.add(kv);
                        }

                        //constructing Linkedin id value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID) != null){
                            contactDetails = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_OVERVIEW_LINKEDIN_ID)));
                            user.contactDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_LINKEDIN_ID, "LinkedIn id");
                            user.titleContactDetailsVector.add(kv);
                        }
                        if(contactDetails){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_CONTACT_DETAILS, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }


                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_ADDITIONAL_INFO)){

                        // filling data in additional info vector
                        ArrayList additionalInfoList = (ArrayList)((HashMap)fullProfile.get(i)).get("additional_info");
                        // Each additional-info item needs both a title and a value. The value list
                        // is keyed by the value text and the title list by the title text, so the
                        // key is the raw text and not a constant.
                        for(int j = 0; j < additionalInfoList.size(); j++){
                            if((String)((HashMap)additionalInfoList.get(j)).get("title") != null && (String)((HashMap)additionalInfoList.get(j)).get("value") != null){
                                additionalInfo = true;
                                kv = new KeyValue((String)((HashMap)additionalInfoList.get(j)).get("value"), Utility.decodeTags((String)((HashMap)additionalInfoList.get(j)).get("value")));
                                user.additionalInfoVector.add(kv);
                                kv = new KeyValue((String)((HashMap)additionalInfoList.get(j)).get("title"), (String)((HashMap)additionalInfoList.get(j)).get("title"));
                                user.titleAdditionalInfoVector.add(kv);

                            }
                        }

                        if(additionalInfo){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_ADDITIONAL_INFO, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_PROFESSIONAL_BIO)){

                        // constructing professional bio value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_SUMMARY_BIO)!= null){
                            professionalBio = true;
                            kv = new KeyValue(Constants.PROFILE_SUMMARY_BIO, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_SUMMARY_BIO)));
                            user.profBioVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_SUMMARY_BIO, "Bio");
                            user.titleProfBioVector.add(kv);
                        }

                        if(professionalBio){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_PROFESSIONAL_BIO, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_ABOUT_ME)){


                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS)!= null){
                            aboutMe = true;
                            // label is assigned here but is overwritten by the section label
                            // before it is read.
                            label = (String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, "Also Known As");
                            user.titleAboutMeVector.add(kv);

                        }

                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_EXPERTISE)!= null){
                            aboutMe = true;
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_EXPERTISE)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, "Expertise");
                            user.titleAboutMeVector.add(kv);

                        }
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_SKILLS)!= null){
                            aboutMe = true;
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_SKILLS)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_SKILLS, "Skills");
                            user.titleAboutMeVector.add(kv);

                        }

                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS)!= null){
                            aboutMe = true;
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_ABOUT_ME_DEPARTMENTS)));
                            user.aboutMeVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_ABOUT_ME_DEPARTMENTS, "Departments");
                            user.titleAboutMeVector.add(kv);
                        }

                        if(aboutMe){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_EXPERIENCE)){


                        // company can be a list of maps or a single map. Each shape is handled
                        // separately, and any other type adds no experience entry.
                        if(((HashMap)fullProfile.get(i)).get("company") != null && (((HashMap)fullProfile.get(i)).get("company") instanceof ArrayList)){
                            ArrayList companyList = (ArrayList)((HashMap)fullProfile.get(i)).get("company");
                            if(companyList != null){

                                for(int j = 0; j<companyList.size(); j++){
                                    experience = true;

                                    // Every company becomes one value string with four
                                    // separator-terminated fields: employer, title, dates and
                                    // description. Missing fields become "NULL", so field
                                    // positions stay fixed. For example, with separator "|", name
                                    // "Acme", no title, start 2010 and end 2015, the first fields
                                    // are "Acme|NULL|2010 - 2015|". The title buffer lists the
                                    // four labels in the same order.
                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer experienceValue = new StringBuffer();

                                    if((String)((HashMap)companyList.get(j)).get("name") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Employer ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    // The separator is appended after the field whether it was
                                    // present or not, so every field ends in exactly one
                                    // separator.
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)companyList.get(j)).get("title") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Title").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("title"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)companyList.get(j)).get("start_year") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());

                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("start_year"));
                                        experienceValue.append(" - ");
                                        if((String)((HashMap)companyList.get(j)).get("end_year") != null)
                                            experienceValue.append((String)((HashMap)companyList.get(j)).get("end_year"));
                                        // When start_year is present this branch already appends
                                        // the separator, and it is appended again at the
                                        // description step. The dates field therefore does not end
                                        // the same way in every case.
                                        experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                        experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);
                                    }

                                    if((String)((HashMap)companyList.get(j)).get("description") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Roles and Responsibilities").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        experienceValue.append((String)((HashMap)companyList.get(j)).get("description"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    // Keys carry the index, for example experienceValue0 and
                                    // experienceValue1. The matching title key uses the
                                    // educationTitle prefix with the same index.
                                    kv = new KeyValue(CommonHelpers.concatStringInt("experienceValue", j), Utility.decodeTags(experienceValue.toString()));
                                    user.experienceVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", j), titleValue.toString());
                                    user.titleExperienceVector.add(kv);
                                }

                            }
                        }else if(((HashMap)fullProfile.get(i)).get("company") != null && (((HashMap)fullProfile.get(i)).get("company") instanceof HashMap)){

                            HashMap singleCompanyMap = (HashMap)((HashMap)fullProfile.get(i)).get("company");
                            if(singleCompanyMap != null){

                                experience = true;

                                StringBuffer titleValue = new StringBuffer();
                                StringBuffer experienceValue = new StringBuffer();

                                if((String)singleCompanyMap.get("name") != null){
                                    // appendAndGetMapValue puts the label and separator into
                                    // titleValue and returns the map value, which is then appended
                                    // to the value buffer. The result matches the list branch
                                    // above.
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "name"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleCompanyMap.get("title") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "title"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleCompanyMap.get("start_year") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "start_year"));
                                    experienceValue.append(" - ");
                                    if((String)singleCompanyMap.get("end_year") != null)
                                        experienceValue.append((String)singleCompanyMap.get("end_year"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleCompanyMap.get("description") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleCompanyMap, "description"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                // A single company is always stored at index 0, matching the first
                                // key of the list form.
                                kv = new KeyValue("experienceValue0", Utility.decodeTags(experienceValue.toString()));
                                user.experienceVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleExperienceVector.add(kv);
                            }
                        }

                        if(experience){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }

                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_EDUCATION)){


                        // School entries follow the experience layout with three fields: school,
                        // degree and dates. In this branch a missing end_year becomes "NULL" after
                        // the dash, so "2010 - NULL" stays parseable.
                        if(((HashMap)fullProfile.get(i)).get("school") != null && (((HashMap)fullProfile.get(i)).get("school") instanceof ArrayList)){
                            ArrayList schoolList = (ArrayList)((HashMap)fullProfile.get(i)).get("school");
                            if(schoolList != null){

                                for(int j = 0; j<schoolList.size(); j++){
                                    education = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer educationValue = new StringBuffer();

                                    if((String)((HashMap)schoolList.get(j)).get("name") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("School/College ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        educationValue.append((String)((HashMap)schoolList.get(j)).get("name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("School/College "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)schoolList.get(j)).get("degree") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Degree/Diploma").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());

                                        educationValue.append((String)((HashMap)schoolList.get(j)).get("degree"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if((String)((HashMap)schoolList.get(j)).get("start_year") != null){
                                        titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());


                                        educationValue.append((String)((HashMap)schoolList.get(j)).get("start_year"));
                                        educationValue.append(" - ");
                                        if((String)((HashMap)schoolList.get(j)).get("end_year") != null)
                                            educationValue.append((String)((HashMap)schoolList.get(j)).get("end_year"));
                                        else
                                            educationValue.append("NULL");
                                    }else{
                                        // The title label is added even when start_year is
                                        // missing, so titles and values keep the same number of
                                        // fields.
                                        titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                        educationValue.append("NULL");
                                    }

                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationValue", j), Utility.decodeTags(educationValue.toString()));
                                    user.educationVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", j), titleValue.toString());
                                    user.titleEducationVector.add(kv);
                                }

                            }
                        }else if(((HashMap)fullProfile.get(i)).get("school") != null && (((HashMap)fullProfile.get(i)).get("school") instanceof HashMap)){

                            HashMap singleSchoolMap = (HashMap)((HashMap)fullProfile.get(i)).get("school");
                            if(singleSchoolMap != null){

                                education = true;

                                StringBuffer titleValue = new StringBuffer();
                                StringBuffer educationValue = new StringBuffer();

                                if((String)singleSchoolMap.get("name") != null){
                                    titleValue.append(CommonHelpers.newBuilderFromString("School/College ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append(((String)singleSchoolMap.get("name")));
                                }else{

                                    titleValue.append(CommonHelpers.newBuilderFromString("School/College ").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append("NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleSchoolMap.get("degree") != null){
                                    titleValue.append(CommonHelpers.newBuilderFromString("Degree/Diploma").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append(((String)singleSchoolMap.get("degree")));
                                }else{
                                    titleValue.append(CommonHelpers.newBuilderFromString("Degree/Diploma").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append("NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if((String)singleSchoolMap.get("start_year") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleSchoolMap, "start_year"));
                                    // The single-school form joins the years with "-" and no
                                    // spaces, for example "2010-2014". The list form above uses "
                                    // - ".
                                    educationValue.append("-");
                                    if((String)singleSchoolMap.get("end_year") != null)
                                        educationValue.append(((String)singleSchoolMap.get("end_year")));
                                    else
                                        educationValue.append("NULL");
                                }else{
                                    titleValue.append(CommonHelpers.newBuilderFromString("Dates").append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER).toString());
                                    educationValue.append("NULL");
                                }

                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                // A single school is always stored at index 0.
                                kv = new KeyValue("educationValue0", Utility.decodeTags(educationValue.toString()));
                                user.educationVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleEducationVector.add(kv);


                            }
                        }


                        if(education){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }


                    }else if(((String)((HashMap)fullProfile.get(i)).get("key")).equals(Constants.PROFILE_SECTION_PERSONAL_DETAILS)){


                        //constructing DOB value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_DOB)!= null){
                            // The personal-details flag is set after each item is added. Any
                            // single field is enough to show the section.
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_DOB)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, "Date of Birth ");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }

                        //constructing Gender value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER) != null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_GENDER)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_GENDER, "Gender");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }


                        // constructing relationship status
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_REL_STATUS, "Relationship Status");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }
                        // constructing significant other
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SIGNIFICANT_OTHER, "Significant Other");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }
                        // constructing significant other dob
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB)!= null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, "Significant Other DOB");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }
                        // constructing kids
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS) != null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_KIDS)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_KIDS, "Kids");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }

                        //constructing address value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS) != null){

                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_ADRESS)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, "Address Known");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }


                        //Constructing languages value
                        if((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES) != null){
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES, Utility.decodeTags((String)((HashMap)fullProfile.get(i)).get(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES)));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_LANGUAGES, "Languages Known");
                            user.titlePersonalDetailsVector.add(kv);
                            personalDetails = true;
                        }


                        if(personalDetails){
                            label = (String)((HashMap)fullProfile.get(i)).get("label");
                            kv = new KeyValue( Constants.PROFILE_SECTION_PERSONAL_DETAILS, label);
                            user.colleagueInfoGroupsVector.add(kv);

                        }




                    }


                }



            } else {

                // The fallback profile uses fixed English section headers because there is no
                // server label. The contact-details and additional-info sections are not built in
                // this path.
                boolean overview = false ;
                boolean aboutMe = false ;
                boolean experience = false;
                boolean education = false;
                boolean personalDetails = false;

                user.colleagueInfoGroupsVector.clear();

                // Constructing/Adding overview data

                user.overviewVector.clear();
                user.titleOverviewVector.clear();
                KeyValue kv;

                // Only the first WORK email is used because of the break. A first WORK entry with
                // an empty address still ends the search, so later WORK entries are not shown.
                if(user.email != null && user.email.size() > 0){
                    for(int k = 0; k< user.email.size(); k++){
                        final String workEmail = user.email.get(k).emailId;
                        if(user.email.get(k).emailType.equalsIgnoreCase("WORK")){
                            if (workEmail!= null && (workEmail.length() != 0)) {
                                overview = true;
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, Utility.decodeTags(workEmail));
                                user.overviewVector.add(kv);
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_WORK_EMAIL, "Email");
                                user.titleOverviewVector.add(kv);
                            }
                            break;
                        }
                    }
                }

                // The primary email is added to the overview list before the no-email marker is
                // replaced. The KeyValue object is changed after it was added, so the list holds
                // the replaced text.
                if(user.emailId != null && (user.emailId.length() != 0)) {
                    overview = true;
                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, Utility.decodeTags(user.emailId));
                    user.overviewVector.add(kv);
                    if(kv.toString().contains("@no-email.teamhub.example")) {
                        kv.value = "No Email Address";
                    }
                    kv = new KeyValue(Constants.PROFILE_OVERVIEW_ALTERNATE_EMAIL, "Email");
                    user.titleOverviewVector.add(kv);
                }


                // Every WORK landline and MOBILE_WORK mobile is added, one pair per phone entry.
                // Several WORK entries give several Work Phone rows.
                if(user.phone != null && user.phone.size() > 0){
                    for(int k = 0; k< user.phone.size(); k++){
                        final String workPhone = user.phone.get(k).phoneNumber;
                        if(user.phone.get(k).phoneType.equalsIgnoreCase("WORK")){
                            if (workPhone!=null && (workPhone.length() != 0)) {
                                overview = true;
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, Utility.decodeTags(workPhone));
                                user.overviewVector.add(kv);
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_PHONE_NUMBER, "Work Phone");
                                user.titleOverviewVector.add(kv);
                            }

                        }
                        if(user.phone.get(k).phoneType.equalsIgnoreCase("MOBILE_WORK")){
                            final String mobText = user.phone.get(k).phoneNumber;
                            if (mobText != null && (mobText.length() != 0)) {
                                overview = true;
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, Utility.decodeTags(mobText));
                                user.overviewVector.add(kv);
                                kv = new KeyValue(Constants.PROFILE_OVERVIEW_MOBILE, "Mobile");
                                user.titleOverviewVector.add(kv);
                            }

                        }
                    }
                }


                // Only the first fax entry is checked. A WORK fax at a later index is not shown.
                if(user.fax != null && user.fax.size() > 0 && user.fax.size() > 0){
                    final String workFax = user.fax.get(0).faxNumber;
                    if(user.fax.get(0).faxType.equalsIgnoreCase("WORK")){
                        if (workFax!= null && (workFax.length() != 0)) {
                            overview = true;
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, Utility.decodeTags(workFax));
                            user.overviewVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_OVERVIEW_FAX, "Fax");
                            user.titleOverviewVector.add(kv);
                        }

                    }
                }
                if(overview){
                    kv = new KeyValue(Constants.PROFILE_SECTION_OVERVIEW, "Overview");
                    user.colleagueInfoGroupsVector.add(kv);
                }




                // Constructing/Adding about me data

                user.aboutMeVector.clear();
                user.titleAboutMeVector.clear();

                if(user.aka != null && (user.aka.length() != 0)) {
                    aboutMe = true;
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, Utility.decodeTags(user.aka));
                    user.aboutMeVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_ALSO_KNOWN_AS, "Also Known As");
                    user.titleAboutMeVector.add(kv);
                }

                if(user.expertise != null && (user.expertise.length() != 0)) {
                    aboutMe = true;
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, Utility.decodeTags(user.expertise));
                    user.aboutMeVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_ABOUT_ME_EXPERTISE, "Expertise");
                    user.titleAboutMeVector.add(kv);
                }


                if(aboutMe){
                    kv = new KeyValue(Constants.PROFILE_SECTION_ABOUT_ME, "About Me");
                    user.colleagueInfoGroupsVector.add(kv);
                }

                // Constructing / Adding experience

                user.experienceVector.clear();
                user.titleExperienceVector.clear();

                // experience and education come from the top-level map in this path, with the same
                // "NULL" placeholder and separator layout as the full_profile form.
                if(map.containsKey("experience") && map.get("experience") != null){
                    HashMap experianceMap = (HashMap)map.get("experience");
                    if(experianceMap.containsKey("company")){

                        // A company value that is not a list is cast to HashMap. The list case
                        // uses four fields in the order employer, title, description, dates, which
                        // differs from the full_profile order.
                        if(experianceMap.get("company") != null && (experianceMap.get("company") instanceof ArrayList)){

                            ArrayList companyArray = (ArrayList)experianceMap.get("company");
                            if(companyArray != null){

                                for(int j = 0 ; j < companyArray.size(); j++){
                                    experience = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer experienceValue = new StringBuffer();

                                    HashMap singleMap = (HashMap)companyArray.get(j);

                                    if(singleMap.get("name") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("title") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "title"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("description") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "description"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("start_year") != null){
                                        experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                        experienceValue.append(" - ");
                                        if(singleMap.get("end_year") != null)
                                            experienceValue.append((String)singleMap.get("end_year"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                    }
                                    experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    kv = new KeyValue(CommonHelpers.concatStringInt("experienceValue", j), Utility.decodeTags(experienceValue.toString()));
                                    user.experienceVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", j), titleValue.toString());
                                    user.titleExperienceVector.add(kv);

                                }

                            }
                        }else{

                            StringBuffer titleValue = new StringBuffer();
                            StringBuffer experienceValue = new StringBuffer();

                            HashMap singleMap = (HashMap)experianceMap.get("company");
                            if(singleMap != null){
                                experience = true;

                                if(singleMap.get("name") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Employer "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("title") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "title"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Title"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("description") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "description"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Roles and Responsibilities"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("start_year") != null){
                                    experienceValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                    experienceValue.append(" - ");
                                    if(singleMap.get("end_year") != null)
                                        experienceValue.append((String)singleMap.get("end_year"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, experienceValue, "NULL");
                                }
                                experienceValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                kv = new KeyValue("experienceValue0", Utility.decodeTags(experienceValue.toString()));
                                user.experienceVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleExperienceVector.add(kv);
                            }
                        }


                    }
                }
                if(experience){
                    kv = new KeyValue(Constants.PROFILE_SECTION_EXPERIENCE, "Experience");
                    user.colleagueInfoGroupsVector.add(kv);
                }


                // Constructing / Adding Education data

                user.educationVector.clear();
                user.titleEducationVector.clear();

                if(map.containsKey("education") && map.get("education") != null){
                    HashMap educationMap = (HashMap)map.get("education");
                    if(educationMap.containsKey("school")){

                        if(educationMap.get("school") != null && (educationMap.get("school") instanceof ArrayList)){
                            ArrayList schoolArray = (ArrayList)educationMap.get("school");
                            if(schoolArray != null){

                                for(int i = 0 ; i < schoolArray.size(); i++){
                                    education = true;

                                    StringBuffer titleValue = new StringBuffer();
                                    StringBuffer educationValue = new StringBuffer();

                                    HashMap singleMap = (HashMap)schoolArray.get(i);

                                    if(singleMap.get("name") != null){
                                        // The label spacing differs between the list form
                                        // ("School/College   ") and the single form
                                        // ("School/College  ") and the full_profile form
                                        // ("School/College "). Title strings are compared or shown
                                        // as they are, so a change here alters what is displayed.
                                        educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("School/College   "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("degree") != null){
                                        educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "degree"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    if(singleMap.get("start_year") != null){
                                        educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                        educationValue.append(" - ");
                                        if(singleMap.get("end_year") != null)
                                            educationValue.append((String)singleMap.get("end_year"));
                                    }else{
                                        CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                    }
                                    educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationValue", i), Utility.decodeTags(educationValue.toString()));
                                    user.educationVector.add(kv);
                                    kv = new KeyValue(CommonHelpers.concatStringInt("educationTitle", i), titleValue.toString());
                                    user.titleEducationVector.add(kv);

                                }

                            }
                        }else{

                            StringBuffer titleValue = new StringBuffer();
                            StringBuffer educationValue = new StringBuffer();

                            HashMap singleMap = (HashMap)educationMap.get("school");
                            if(singleMap != null){

                                education = true;

                                if(singleMap.get("name") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "name"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("School/College  "), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("degree") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "degree"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Degree/Diploma"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                if(singleMap.get("start_year") != null){
                                    educationValue.append((String)CommonHelpers.appendAndGetMapValue(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, singleMap, "start_year"));
                                    educationValue.append(" - ");
                                    if(singleMap.get("end_year") != null)
                                        educationValue.append((String)singleMap.get("end_year"));
                                }else{
                                    CommonHelpers.appendToBuffers(CommonHelpers.newBuilderFromString("Dates"), Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER, titleValue, educationValue, "NULL");
                                }
                                educationValue.append(Constants.COLLEAGUE_PROFILE_SEPARATOR_CHARACTER);

                                kv = new KeyValue("educationValue0", Utility.decodeTags(educationValue.toString()));
                                user.educationVector.add(kv);
                                kv = new KeyValue("educationTitle0", titleValue.toString());
                                user.titleEducationVector.add(kv);
                            }
                        }


                    }
                }
                if(education){
                    kv = new KeyValue(Constants.PROFILE_SECTION_EDUCATION, "Education");
                    user.colleagueInfoGroupsVector.add(kv);
                }



                // Constructing / Adding personal details

                user.personalDetailsVector.clear();
                user.titlePersonalDetailsVector.clear();


                if(user.birthdate != null && (user.birthdate.length() != 0)) {
                    personalDetails = true;
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, Utility.decodeTags(user.birthdate));
                    user.personalDetailsVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_DOB, "Date of Birth ");
                    user.titlePersonalDetailsVector.add(kv);
                }


                // significant_other is stored under the spouse-dob constant with the "Significant
                // Other DOB" title, which is the same pairing as the full_profile field of that
                // name.
                if(map.containsKey("significant_other") && map.get("significant_other") != null){
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, Utility.decodeTags((String)map.get("significant_other")));
                    user.personalDetailsVector.add(kv);
                    kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_SPOUSE_DOB, "Significant Other DOB");
                    user.titlePersonalDetailsVector.add(kv);
                    personalDetails = true;
                }


                // Only the first address is checked. With home first, a work address is shown only
                // when no home address was added.
                if(user.address != null && user.address.size() > 0 && user.address.size() > 0){
                    final String add = user.address.get(0).address;
                    if(user.address.get(0).addressType.equalsIgnoreCase("WORK")){
                        if (add != null && (add.length() > 0)) {
                            personalDetails = true;
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, Utility.decodeTags(add));
                            user.personalDetailsVector.add(kv);
                            kv = new KeyValue(Constants.PROFILE_PERSONAL_DETAILS_ADRESS, "Address Known");
                            user.titlePersonalDetailsVector.add(kv);
                        }

                    }
                }
                if(personalDetails){
                    kv = new KeyValue(Constants.PROFILE_SECTION_PERSONAL_DETAILS, "Personal Details");
                    user.colleagueInfoGroupsVector.add(kv);
                }

            }

            boolean showImage = true;

            // Permissions default to true when absent. Only the exact text "true" keeps them true
            // when the key is present.
            if(map.containsKey("can_upload_photo") && map.get("can_upload_photo") != null)
                showImage = ((String)map.get("can_upload_photo")).equals("true")?true:false;

            String location = "";
            if(map.containsKey("locations") && map.get("locations") != null)
                location = (String) map.get("locations");

            // An empty or missing locations value leaves the previous location in place.
            if(!location.isEmpty())
                user.location = location;

            boolean allowNameChange = true;
            if(map.containsKey("allow_name_change") && map.get("allow_name_change") != null){
                allowNameChange = ((String)map.get("allow_name_change")).equals("true")?true:false;
            }
            SharedPreferences preferences = ctxt.getSharedPreferences(Constants.PULSE_PREF, 0);

            // The landing page comes from the map as text when present. Otherwise it falls back to
            // the stored domain value, with "D" when none has been stored.
            user.landingPage = map.get("landing_page") != null ? CommonHelpers.appendMapValue(map, "landing_page", CommonHelpers.newBuilderFromString("")) : preferences.getString("domain_landing_page", "D");

            Engage.myFullName = user.name;

            // These preference writes describe the signed-in user but run for whichever user is
            // merged. The "my email" key contains a space, so readers must use exactly that key.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("about_me", user.aboutMe);
            editor.putString("my_name", user.name);
            editor.putString("my email", user.emailId);
            editor.putString("my_profile_url", user.imageUrl);
            editor.putString("my_mobile_no", deskPhone);
            editor.putBoolean("can_upload_photo", showImage);
            editor.putBoolean("allow_name_change", allowNameChange);


            // A landing page is saved only when it is supported, so an unsupported value from the
            // server never replaces the stored one.
            if (Utility.checkIfLandingPageIsSupported(user.landingPage))
                editor.putString("domain_landing_page", user.landingPage);
            // commit writes synchronously, so the values are on disk before the merge returns.
            editor.commit();

            if (user.userMentionName != null && user.userHumanMentionName != null
                    && user.userMentionName.length() > 0 && user.userHumanMentionName.length() > 0) {
                // The mention is added only once. The check uses the "@"-prefixed name, and the
                // table cannot be updated while userMentionTags is null.
                if (Cache.userMentionTags != null && !Cache.userMentionTags.contains(user.userMentionName)) {
                    UiUtility.addMentionToTable(user.userMentionName, user.userHumanMentionName, user.id, true);
                }

            }
            // Sets the office-card request state to the value 2 on every successful merge.
            user.officeCardRequestSent = 2;
        }
        return user;
    }
}
