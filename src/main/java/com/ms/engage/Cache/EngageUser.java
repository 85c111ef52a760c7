/*
 * Models a user as a Room entity that can also be a mention target, adding profile, contact,
 * points and presence data to MUser. Only non-transient fields without @Ignore become table
 * columns; the drawables, vectors and fullProfile list are kept in memory only. merge folds
 * another instance of the user into this one, and its null and sentinel checks decide which
 * incoming values win. The getProfile methods read fullProfile sections by key to pick out names,
 * emails, phone numbers and addresses, while equality rests on the case-insensitive inherited id.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.LibTypeConverter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import ms.imfusion.model.MUser;

import org.jetbrains.annotations.NotNull;

/**
 * The mention methods below all build their text from userHumanMentionName.
 */
@Entity
public class EngageUser extends MUser implements Mentionable {
    /**
     * Must be non-null before getTextForDisplayMode runs with ordinal 1, which splits it on
     * spaces.
     */
    public String userHumanMentionName;

    public boolean hasDefaultPhoto = false;
    public String emailId;
    public String serverEmailId;
    public String IAmFollowing;
    public String followerCount;
    public String followingCount;
    public String platform;
    public String userRole;
    public String userType;
    /**
     * Drawn from UiUtility.getNextColor once per construction; merge never copies it.
     */
    public int bgColor;
    public String followingMe;
    public String conversationId;
    public String imageUrl;
    /**
     * In-memory only; merge replaces profileImage only when the source has one, and never copies
     * badgeImage.
     */
    public transient Drawable profileImage = null;
    public transient Drawable badgeImage = null;
    /**
     * Defaults to "-1" rather than null, so merge's null check passes for any constructed source
     * and overwrites this value unless the source set it to null.
     */
    public String contactId = "-1";
    /**
     * Scanned by getWorkMobile, getHomeMobile and getWorkPhone.
     */
    public transient Vector<Phone> phone = new Vector<>();
    public transient Vector<Fax> fax = new Vector<>();
    public transient Vector<Address> address = new Vector<>();
    public transient Vector<Badge> badges = new Vector<>();
    public transient Vector<EmailAddress> email = new Vector<>();
    /**
     * None of these KeyValue vectors is read or merged in this class.
     */
    public transient Vector<KeyValue> overviewVector = new Vector<>();
    public transient Vector<KeyValue> contactDetailsVector = new Vector<>();
    public transient Vector<KeyValue> additionalInfoVector = new Vector<>();
    public transient Vector<KeyValue> aboutMeVector = new Vector<>();
    public transient Vector<KeyValue> profBioVector = new Vector<>();
    public transient Vector<KeyValue> experienceVector = new Vector<>();
    public transient Vector<KeyValue> educationVector = new Vector<>();
    public transient Vector<KeyValue> personalDetailsVector = new Vector<>();
    public transient Vector<KeyValue> titleOverviewVector = new Vector<>();
    public transient Vector<KeyValue> titleContactDetailsVector = new Vector<>();
    public transient Vector<KeyValue> titleAdditionalInfoVector = new Vector<>();
    public transient Vector<KeyValue> titleAboutMeVector = new Vector<>();
    public transient Vector<KeyValue> titleProfBioVector = new Vector<>();
    public transient Vector<KeyValue> titleExperienceVector = new Vector<>();
    public transient Vector<KeyValue> titleEducationVector = new Vector<>();
    public transient Vector<KeyValue> titlePersonalDetailsVector = new Vector<>();
    public transient Vector<KeyValue> colleagueInfoGroupsVector = new Vector<>();

    /**
     * Each getProfile method uses the first section whose key equals the wanted Constants value
     * and ignores later sections with the same key.
     */
    public transient ArrayList<ProfileData> fullProfile = new ArrayList<>();
    public transient KeyValue socialMediaHandle;
    /**
     * Not copied by merge.
     */
    public boolean isDeactivated = false;

    /**
     * These point strings start as "" (pointsToClearNextLevel as "0"), so merging a constructed
     * source overwrites the target's values with these defaults unless the source changed them.
     */
    @Ignore
    public String currentLevel = "";

    @Ignore
    public String currentPoints = "";

    @Ignore
    public String TotalPoints = "";

    @Ignore
    public String pointsToClearNextLevel = "0";

    @Ignore
    public String currentLevelImgUrl = "";

    @Ignore
    public String aboutMe;
    @Ignore
    public String expertise;
    @Ignore
    public String birthdate;
    @Ignore
    public String location;
    @Ignore
    public String title;
    @Ignore
    public String employeeId;
    @Ignore
    public String customStatus;
    @Ignore
    public boolean isLastLevel;
    @Ignore
    public int inviteRequestSent = -1;
    @Ignore
    public String landingPage = "D";
    /**
     * Copied by merge without any check.
     */
    @Ignore
    public int officeCardRequestSent = -1;
    @Ignore
    public boolean isDetailsAvailable;
    public String additionalInfo = null;
    public String aka;
    @Ignore
    public boolean isOutOfNetwork;

    @Ignore
    public boolean isSameLocation = false;
    @Ignore
    public String locationName = "";
    public String userMentionName;
    public String bannerColor;
    public String bannerUrl;
    /**
     * Stored through LibTypeConverter, since Room cannot store this model type directly.
     */
    @TypeConverters(LibTypeConverter.class)
    public com.ms.engage.model.CustomStatusModel customStatusModel;
    /**
     * Replaced by reference in merge, even with null.
     */
    public transient ArrayList<CoreValue> coreValues = new ArrayList<>();
    @Ignore
    public int rewardPointReceived = 0;
    @Ignore
    public int rewardPointAllocated = 0;
    // Stored in the EngageUser table and read back through the accessors below.
    private boolean isBlock;
    private boolean isInnerCircle;

    /**
     * isBlock and isInnerCircle are not copied by merge, so they keep their own values.
     */
    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public boolean isInnerCircle() {
        return isInnerCircle;
    }

    public void setInnerCircle(boolean innerCircle) {
        isInnerCircle = innerCircle;
    }


    /**
     * Room primary key; set from uid here and from the source's inherited id in merge, while
     * equals and hashCode use the inherited id.
     */
    @NotNull
    @PrimaryKey
    public String userID;

    /**
     * Every new user pairs presence code 2 with the string "Offline". The name is passed through
     * Utility.decodeTags after super runs, replacing what super stored.
     */
    public EngageUser(String uid, String name) {
        super(uid, name);
        this.userID = uid;
        this.name = Utility.decodeTags(name);
        presence = 2;
        presenceStr = "Offline";

        bgColor = UiUtility.getNextColor();
    }

    /**
     * Returns the inherited id that equals and hashCode use, not the userID column.
     */
    public String getId() {
        return id;
    }

    /**
     * Dispatches on the mode's ordinal: 0 gives the mention name padded with one space on each
     * side, 1 the first space-separated word when there are at least two, anything else "".
     * Example: "First Last" gives " First Last " for 0 and "First" for 1, while a single word
     * falls through to "". Reordering the enum constants would change these results.
     */
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        switch (mode.ordinal()) {
            case 0:
                return " " + userHumanMentionName + " ";
            case 1:
                String[] names = userHumanMentionName.split(" ");
                if (names.length > 1) {
                    return names[0];
                }
                // falls through
            default:
                return "";
        }
    }

    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.FULL_DELETE;
    }

    /**
     * Same padded form as display ordinal 0.
     */
    public String getPrimaryText() {
        return " " + userHumanMentionName + " ";
    }

    /**
     * Users are equal by case-insensitive id. A non-EngageUser argument is never equal, and
     * hashCode is based on the lower-cased id to match.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof EngageUser && id.equalsIgnoreCase(((EngageUser) obj).id);
    }

    @Override
    public int hashCode() {
        // Locale.ROOT keeps lower-casing independent of the device locale; a null id hashes to 0.
        return id == null ? 0 : id.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Copies the other user's values onto this one. Most reference fields are taken only when
     * non-null, so a missing value keeps what is here. Sentinels guard two numbers: presence -1
     * and activeAt -2 mean not given, and the presence string is applied only together with a
     * presence. Fields with non-null defaults, such as the "" point strings, contactId "-1",
     * landingPage "D" and empty vectors, are copied from any constructed source.
     */
    public void merge(EngageUser u2) {
        // Takes the source's inherited id, not this object's.
        userID = u2.id;
        if (u2.imageUrl != null) {
            this.imageUrl = u2.imageUrl;
        }
        if (u2.platform != null) {
            this.platform = u2.platform;
        }
        if (u2.followerCount != null) {
            this.followerCount = u2.followerCount;
        }
        if (u2.followingCount != null) {
            this.followingCount = u2.followingCount;
        }
        if (u2.aka != null) {
            // aka and name go through Utility.decodeUnicode on the way in; the other strings are
            // copied as they are.
            this.aka = Utility.decodeUnicode(u2.aka);
        }
        if (u2.TotalPoints != null) {
            this.TotalPoints = u2.TotalPoints;
        }
        if (u2.currentPoints != null) {
            this.currentPoints = u2.currentPoints;
        }
        if (u2.currentLevel != null) {
            this.currentLevel = u2.currentLevel;
        }
        if (u2.currentLevelImgUrl != null) {
            this.currentLevelImgUrl = u2.currentLevelImgUrl;
        }
        if (u2.pointsToClearNextLevel != null) {
            this.pointsToClearNextLevel = u2.pointsToClearNextLevel;
        }
        if (u2.location != null) {
            this.location = u2.location;
        }
        // Booleans have no unset state, so isLastLevel, hasDefaultPhoto and isDetailsAvailable
        // always take the source's value.
        this.isLastLevel = u2.isLastLevel;
        if (u2.presence != -1) {
            setPresence(u2.presence);
            if (u2.presenceStr != null) {
                setPresenceString(u2.presenceStr);
            }
        }
        if (u2.conversationId != null) {
            this.conversationId = u2.conversationId;
        }
        if (u2.IAmFollowing != null) {
            this.IAmFollowing = u2.IAmFollowing;
        }
        if (u2.contactId != null) {
            this.contactId = u2.contactId;
        }

        if (u2.emailId != null) {
            this.emailId = u2.emailId;
        }
        if (u2.serverEmailId != null) {
            this.serverEmailId = u2.serverEmailId;
        }
        if (u2.aboutMe != null) {
            this.aboutMe = u2.aboutMe;
        }
        if (u2.profileImage != null) {
            this.profileImage = u2.profileImage;
        }
        if (u2.followingMe != null) {
            this.followingMe = u2.followingMe;
        }
        if (u2.title != null) {
            this.title = u2.title;
        }
        // Vectors are assigned by reference, so after merging both users share one instance and
        // later edits through either show in both.
        if (u2.phone != null) {
            this.phone = u2.phone;
        }
        if (u2.fax != null) {
            this.fax = u2.fax;
        }
        if (u2.address != null) {
            this.address = u2.address;
        }
        if (u2.badges != null) {
            this.badges = u2.badges;
        }
        if (u2.userType != null) {
            this.userType = u2.userType;
        }
        if (u2.userRole != null) {
            this.userRole = u2.userRole;
        }
        if (u2.userMentionName != null) {
            this.userMentionName = u2.userMentionName;
        }
        if (u2.birthdate != null) {
            this.birthdate = u2.birthdate;
        }
        if (u2.name != null) {
            this.name = com.ms.engage.utils.Utility.decodeUnicode(u2.name);
        }
        if (u2.email != null) {
            this.email = u2.email;
        }
        if (u2.customStatus != null) {
            this.customStatus = u2.customStatus;
        }
        this.hasDefaultPhoto = u2.hasDefaultPhoto;
        this.isDetailsAvailable = u2.isDetailsAvailable;
        if (u2.activeAt != -2) {
            this.activeAt = u2.activeAt;
        }
        if (u2.landingPage != null) {
            this.landingPage = u2.landingPage;
        }
        // Reset unconditionally, discarding both this value and the source's.
        this.inviteRequestSent = -1;
        this.officeCardRequestSent = u2.officeCardRequestSent;
        // An empty employeeId leaves an existing one in place, unlike the null-checked fields,
        // which accept "".
        if (u2.employeeId != null && !u2.employeeId.isEmpty()) {
            this.employeeId = u2.employeeId;
        }
        // From here on, values are copied even when null, clearing any earlier value.
        this.additionalInfo = u2.additionalInfo;
        this.bannerColor = u2.bannerColor;
        this.bannerUrl = u2.bannerUrl;
        this.isSameLocation = u2.isSameLocation;
        this.locationName = u2.locationName;
        this.coreValues = u2.coreValues;
        this.rewardPointReceived = u2.rewardPointReceived;
        this.rewardPointAllocated = u2.rewardPointAllocated;
        this.customStatusModel = u2.customStatusModel;
    }

    /**
     * Returns the trimmed number of the first entry whose type equals MOBILE_WORK, ignoring case,
     * and whose number is not blank, or null when none matches. Example: ("  ", MOBILE_WORK)
     * followed by (" 12345 ", mobile_work) gives "12345".
     */
    public String getWorkMobile() {
        if (phone != null && phone.size() > 0) {
            for (int i = 0; i < phone.size(); i++) {
                // A blank number is skipped; a null phoneType throws. Only the first non-blank
                // entry of the requested type is returned.
                if (phone.get(i).phoneNumber != null
                        && phone.get(i).phoneType.equalsIgnoreCase("MOBILE_WORK")
                        && phone.get(i).phoneNumber.trim().length() > 0)
                    return phone.get(i).phoneNumber.trim();
            }
        }
        return null;
    }

    /**
     * Same scan as getWorkMobile, for type MOBILE_HOME.
     */
    public String getHomeMobile() {
        if (phone != null && phone.size() > 0) {
            for (int i = 0; i < phone.size(); i++) {
                if (phone.get(i).phoneNumber != null
                        && phone.get(i).phoneType.equalsIgnoreCase("MOBILE_HOME")
                        && phone.get(i).phoneNumber.trim().length() > 0)
                    return phone.get(i).phoneNumber.trim();
            }
        }
        return null;
    }

    /**
     * Same scan for type WORK; the whole type must match, so MOBILE_WORK entries are not returned
     * here.
     */
    public String getWorkPhone() {
        if (phone != null && phone.size() > 0) {
            for (int i = 0; i < phone.size(); i++) {
                if (phone.get(i).phoneNumber != null
                        && phone.get(i).phoneType.equalsIgnoreCase("WORK") &&
                        phone.get(i).phoneNumber.trim().length() > 0)
                    return phone.get(i).phoneNumber.trim();
            }
        }
        return null;
    }


    /**
     * Returns the first address section's newAddresses list itself, not a copy, or null when there
     * is no such section, so changes to the result change the profile.
     */
    public ArrayList<NewAddress> getProfileAllPostalAddress() {
        ArrayList<NewAddress> newAddresses = null;
        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_SECTION_ADDRESS)) {
                newAddresses = profileData.newAddresses;
                break;
            }
        }
        return newAddresses;
    }

    /**
     * Collects, in list order and with trimmed values, the work mobile, work landline and work fax
     * entries of type text or multi_line from the first contact-details section; with no such
     * section the list is empty.
     */
    public ArrayList<KeyValue> getProfileAllPhoneNumberList() {
        ArrayList<KeyValue> list = new ArrayList<>();
        ArrayList<KeyValue> stringsToParse = null;

        Log.d("EngageUser", "getProfileWorkMobile : BEGIN");

        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_CONTACT_DETAILS)) {
                stringsToParse = new ArrayList<>(profileData.other);
                break;
            }
        }

        if (stringsToParse != null)
            for (int i = 0; i < stringsToParse.size(); i++) {
                KeyValue keyValue = stringsToParse.get(i);

                if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                    // The first constructor argument appends the entry's index to its key, so key
                    // K at index 3 yields K3 and repeated keys stay distinct.
                    if (keyValue.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_MOBILE))
                        list.add(new KeyValue(keyValue.key + i, keyValue.key, keyValue.value.trim()));
                    else if (keyValue.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_LANDLINE))
                        list.add(new KeyValue(keyValue.key + i, keyValue.key, keyValue.value.trim()));
                    else if (keyValue.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_FAX))
                        list.add(new KeyValue(keyValue.key + i, keyValue.key, keyValue.value.trim()));
                }
            }

        return list;
    }

    public ArrayList<KeyValue> getProfileAllEmailList() {
        ArrayList<KeyValue> list = new ArrayList<>();
        ArrayList<KeyValue> stringsToParse = null;
        // Stays "" when no work email is found, so a blank overview email still fails the
        // comparison below while any non-blank one is added.
        String primaryEmail = "";

        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_CONTACT_DETAILS)) {
                stringsToParse = new ArrayList<>(profileData.other);
                break;
            }
        }

        if (stringsToParse != null)
            for (int i = 0; i < stringsToParse.size(); i++) {
                KeyValue keyValue = stringsToParse.get(i);

                if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                    if (keyValue.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_EMAIL)) {
                        primaryEmail = keyValue.value.trim();
                        list.add(new KeyValue(keyValue.key + i, keyValue.key, keyValue.value.trim()));
                        break;
                    }

                }
            }

        // Without an overview section the contact details list is searched again
        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_OVERVIEW)) {
                stringsToParse = new ArrayList<>(profileData.other);
                break;
            }
        }

        if (stringsToParse != null)
            for (int i = 0; i < stringsToParse.size(); i++) {
                KeyValue keyValue = stringsToParse.get(i);

                if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                    if (keyValue.key.equals(Constants.PROFILE_OVERVIEW_EMAIL_ID) && !primaryEmail.equalsIgnoreCase(keyValue.value.trim())) {
                        list.add(new KeyValue(keyValue.key + i, keyValue.key, keyValue.value.trim()));
                        break;
                    }
                }
            }

        return list;
    }

    /**
     * Builds one display line for each entry of the first address section, joining the parts with
     * spaces in list order. It tags each line with the address_type value, which is matched
     * ignoring case, unlike the other keys. Example: address_line_1 "1 Main St", city
     * "Springfield" and zip "100" give "1 Main St Springfield 100".
     */
    public ArrayList<KeyValue> getProfileAllAddress() {

        ArrayList<KeyValue> workAddresses = new ArrayList<>();

        ArrayList<NewAddress> addressList = null;
        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_SECTION_ADDRESS)) {
                addressList = profileData.newAddresses;
                break;
            }
        }

        if (addressList != null)
            for (int j = 0; j < addressList.size(); j++) {
                ArrayList<KeyValue> stringsToParse = addressList.get(j).addresslist;
                // Entries without a list are skipped, but j still advances, so later ids keep
                // their original index.
                if (stringsToParse == null)
                    continue;
                // Without an address_line_1 the line starts with a space, so city alone gives "
                // Springfield"; a missing address_type leaves the tag "".
                String addressType = "";
                String address = "";

                for (int i = 0; i < stringsToParse.size(); i++) {
                    KeyValue keyValue = stringsToParse.get(i);

                    if (keyValue.key.equalsIgnoreCase("address_type"))
                        addressType = keyValue.value;

                    // Assigns rather than appends, so any parts listed before it are discarded.
                    if (keyValue.key.equals("address_line_1")) {
                        address = keyValue.value;
                    } else if (keyValue.key.equals("address_line_2")) {
                        address += " " + keyValue.value;
                    } else if (keyValue.key.equals("city")) {
                        address += " " + keyValue.value;
                    } else if (keyValue.key.equals("state")) {
                        // the state name is resolved against the entry at index 6
                        address += " " + Utility.getStateName(keyValue.value, stringsToParse.size() >= 7 ? stringsToParse.get(6).value : "");
                    } else if (keyValue.key.equals("zip")) {
                        address += " " + keyValue.value;
                    } else if (keyValue.key.equals("country")) {
                        address += " " + Utility.getCountryName(keyValue.value);
                    }
                }
                // Tag plus index keeps ids distinct when two addresses share a type: type T at j 0
                // and 1 gives T0 and T1.
                workAddresses.add(new KeyValue(addressType + j, addressType, address));
            }

        return workAddresses;
    }

    /**
     * Returns the trimmed first-name entry (text or multi_line) of the first overview section, or
     * null when the section or entry is missing.
     */
    public String getProfileFirstName() {
        ArrayList<KeyValue> stringsToParse = null;

        Log.d("EngageUser", "getProfileFirstName : BEGIN");

        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_OVERVIEW)) {
                stringsToParse = new ArrayList<>(profileData.other);
                break;
            }
        }

        if (stringsToParse != null) {
            for (int i = 0; i < stringsToParse.size(); i++) {
                KeyValue keyValue = stringsToParse.get(i);

                if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                    if (keyValue.key.equals(Constants.PROFILE_OVERVIEW_FIRST_NAME)) {
                        return keyValue.value.trim();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Mirrors getProfileFirstName for the last-name key.
     */
    public String getProfileLastName() {
        ArrayList<KeyValue> stringsToParse = null;

        Log.d("EngageUser", "getProfileLastName : BEGIN");

        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_OVERVIEW)) {
                stringsToParse = new ArrayList<>(profileData.other);
                break;
            }
        }

        if (stringsToParse != null)
            for (int i = 0; i < stringsToParse.size(); i++) {
                KeyValue keyValue = stringsToParse.get(i);


                if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                    if (keyValue.key.equals(Constants.PROFILE_OVERVIEW_LAST_NAME)) {
                        return keyValue.value.trim();
                    }
                }
            }

        return null;
    }

    /**
     * Prefers the work email from contact details. When that is absent or blank after trimming, it
     * falls back to the first overview email entry and returns null only when neither exists. The
     * fallback value is returned trimmed, even if that leaves it empty.
     */
    public String getProfileWorkEmail() {
        ArrayList<KeyValue> stringsToParse = null;

        Log.d("EngageUser", "getProfileWorkEmail : BEGIN");

        for (ProfileData profileData : fullProfile) {
            if (profileData.key.equals(Constants.PROFILE_CONTACT_DETAILS)) {
                stringsToParse = new ArrayList<>(profileData.other);
                break;
            }
        }

        String fetchedWorkEmail = "";

        // the last matching work email wins
        if (stringsToParse != null)
            for (int i = 0; i < stringsToParse.size(); i++) {
                KeyValue keyValue = stringsToParse.get(i);

                if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                    if (keyValue.key.equals(Constants.PROFILE_CONTACT_DETAILS_WORK_EMAIL)) {
                        fetchedWorkEmail = keyValue.value.trim();
                    }
                }
            }

        // A blank work email such as "  " trims to "" and also triggers the fallback.
        if (fetchedWorkEmail == null || fetchedWorkEmail.length() == 0) {
            for (ProfileData profileData : fullProfile) {
                if (profileData.key.equals(Constants.PROFILE_OVERVIEW)) {
                    stringsToParse = new ArrayList<>(profileData.other);
                    break;
                }
            }

            if (stringsToParse != null)
                for (int i = 0; i < stringsToParse.size(); i++) {
                    KeyValue keyValue = stringsToParse.get(i);

                    if ((keyValue.type.equals("text") || keyValue.type.equals("multi_line"))) {
                        if (keyValue.key.equals(Constants.PROFILE_OVERVIEW_EMAIL_ID)) {
                            return keyValue.value.trim();
                        }
                    }
                }

            return null;
        }
        return fetchedWorkEmail;
    }


    @Override
    public String toString() {
        return name;
    }
}
