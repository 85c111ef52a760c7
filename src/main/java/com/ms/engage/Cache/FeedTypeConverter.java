/*
 * Room type converters that turn feed-related objects, lists and maps into JSON text with Gson so
 * they can be stored in one column, and parse that text back. Each writer, which takes a value and
 * returns a String, has a matching reader, which takes a String and returns the same declared
 * type. Room pairs them by those parameter and return types. Every call builds its own Gson, so no
 * state is shared between calls. When a reader gets a null column, it returns an empty collection,
 * null or a placeholder object, depending on the target type.
 */
package com.ms.engage.Cache;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.model.CoreValue;
import com.ms.engage.model.FeedActions;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.MangoReferences;
import com.ms.engage.model.QuizSurveyModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ms.imfusion.collection.MModelVector;

public class FeedTypeConverter {
    /**
     * Writes the hashtags as a JSON array, and storedListHashTag reads it back; a null list is
     * written by Gson as the text null.
     */
    @TypeConverter
    public static String myObjectsToListHashTag(ArrayList<HashtagModel> myObjects) {
        Gson gson = new Gson();
        return gson.toJson(myObjects);
    }

    /**
     * Gson writes Integer keys as JSON member names, so {3=7} becomes {"3":7};
     * storedStringToHashMap turns the names back into Integer through its TypeToken.
     */
    @TypeConverter
    public static String myObjectsToStoredHashMap(HashMap<Integer, Integer> hm) {
        Gson gson = new Gson();
        return gson.toJson(hm);
    }

    @TypeConverter
    public static String myObjectsToStoredHashMapString(HashMap<String, String> hm) {
        Gson gson = new Gson();
        return gson.toJson(hm);
    }

    /**
     * Gson writes the entries in iteration order, and storedStringToLinkedHashMap asks for a
     * LinkedHashMap, so insertion order survives the round trip.
     */
    @TypeConverter
    public static String myObjectsToStoredLinkedHashMap(LinkedHashMap<String, String> hm) {
        Gson gson = new Gson();
        return gson.toJson(hm);
    }

    @TypeConverter
    public static String myObjectsToStoredString(ArrayList<String> myObjects) {
        return new Gson().toJson(myObjects);
    }

    @TypeConverter
    public static String restoreAttachment(ArrayList<Attachment> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String restoreComment(MModelVector<Comment> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String restoreCoreValue(ArrayList<CoreValue> list) {
        return new Gson().toJson(list);
    }

    /**
     * There are two overloads, one for a single user and one for a list, and Room chooses between
     * them by parameter type. The single user is read back by storedQuizEngageUser and the list by
     * storedEngageUser.
     */
    @TypeConverter
    public static String restoreEngageUser(EngageUser obj) {
        return new Gson().toJson(obj);
    }
    @TypeConverter
    public static String restoreEngageUser(ArrayList<EngageUser> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String restoreFeedActions(FeedActions obj) {
        return new Gson().toJson(obj);
    }

    @TypeConverter
    public static String restoreKeyValue(ArrayList<KeyValue> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String restoreMangoReferences(ArrayList<MangoReferences> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String restorePosts(ArrayList<Post> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static String restoreQuizSurveyModel(QuizSurveyModel obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Paired with storedViewProperties, which returns null rather than an empty object for a null
     * column.
     */
    @TypeConverter
    public static String restoreViewProperties(Feed.ViewProperties obj) {
        return new Gson().toJson(obj);
    }


    /**
     * A null column gives a new empty list, so callers can iterate without a null check; any other
     * text is parsed as a list of Attachment.
     */
    @TypeConverter
    public static ArrayList<Attachment> storedAttachment(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            // The anonymous TypeToken subclass keeps the generic element type at runtime. Without
            // it Gson would fill the list with generic maps instead of Attachment objects.
            Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Follows the same null-to-empty pattern as storedAttachment, but builds an MModelVector so
     * the type matches what restoreComment writes.
     */
    @TypeConverter
    public static MModelVector<Comment> storedComment(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new MModelVector<>();
        else {
            Type type = new TypeToken<MModelVector<Comment>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    @TypeConverter
    public static ArrayList<CoreValue> storedCoreValue(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<CoreValue>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }



    @TypeConverter
    public static ArrayList<EngageUser> storedEngageUser(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<EngageUser>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Unlike the list readers, this one returns null for a null column, so callers must check for
     * null before use.
     */
    @TypeConverter
    public static FeedActions storedFeedActions(String json) {
        Gson gson = new Gson();
        if (json == null)
            return null;
        else {
            Type type = new TypeToken<FeedActions>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    public static ArrayList<KeyValue> storedKeyValue(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<KeyValue>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    @TypeConverter
    public static ArrayList<HashtagModel> storedListHashTag(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<HashtagModel>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    @TypeConverter
    public static ArrayList<MangoReferences> storedMangoReferences(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            // The token asks for List, and Gson builds an ArrayList for List, so the value
            // returned still fits the ArrayList return type.
            Type type = new TypeToken<List<MangoReferences>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    public static ArrayList<Post> storedPosts(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<Post>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * A null column gives a placeholder user built from "-1" and "Unknown" instead of null, so
     * callers always receive an object.
     */
    @TypeConverter
    public static EngageUser storedQuizEngageUser(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new EngageUser("-1", "Unknown");
        else {
            Type type = new TypeToken<EngageUser>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * A null column gives a placeholder model built from "-1" instead of null.
     */
    @TypeConverter
    public static QuizSurveyModel storedQuizSurveyModel(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new QuizSurveyModel("-1");
        else {
            Type type = new TypeToken<QuizSurveyModel>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Member names are parsed back into Integer keys, so {"3":7} becomes {3=7}; a null column
     * gives an empty map.
     */
    @TypeConverter
    public static HashMap<Integer, Integer> storedStringToHashMap(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new HashMap<>();
        else {
            Type type = new TypeToken<HashMap<Integer, Integer>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    @TypeConverter
    public static HashMap<String, String> storedStringToHashMapString(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new HashMap<>();
        else {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    @TypeConverter
    public static LinkedHashMap<String, String> storedStringToLinkedHashMap(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new LinkedHashMap<>();
        else {
            Type type = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    /**
     * Reverse of myObjectsToStoredString; a null column gives an empty list.
     */
    @TypeConverter
    public static ArrayList<String> storedStringToMyObjects(String json) {
        Gson gson = new Gson();
        if (json == null)
            return new ArrayList<>();
        else {
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }
    @TypeConverter
    public static Feed.ViewProperties storedViewProperties(String json) {
        Gson gson = new Gson();
        if (json == null)
            return null;
        else {
            Type type = new TypeToken<Feed.ViewProperties>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

}
