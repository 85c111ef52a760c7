package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A profile or form field. Nested fields live in subFields, and repeatable groups live in
 * subFieldsList with backupFieldList beside them. The whole object is Gson-serialised by
 * FeedTypeConverter, so renaming a field loses stored data.
 */
public class KeyValue {
    public String key;
    public String label = "";
    public String value;
    public boolean mandatory;
    public String type = "";
    public String options = "";
    public boolean editable = true;
    public boolean visibilityEnabled;
    public boolean isExperiance;
    public boolean isEducation;
    public boolean isAddress;
    public boolean isOptionArray;
    public boolean isValueList;
    public boolean isAllowFreeFlowing;
    public String infoText;
    public String man_id;
    public int charLimit;
    public boolean isPrivate;
    public boolean isShowYear = true;
    public boolean showField;
    public ArrayList<KeyValue> subFields = new ArrayList<>();
    public ArrayList<ArrayList<KeyValue>> subFieldsList = new ArrayList<>();
    public ArrayList<ArrayList<KeyValue>> backupFieldList = new ArrayList<>();
    public int sequence;
    public HashMap<String, String> optionsModel = new HashMap<>();
    public ArrayList<KeyValue> valueList = new ArrayList<>();
    public LinkedHashMap<String, String> optionsList = new LinkedHashMap<>();
    public ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * All-Argument Constructor
     *
     * @param key        key of the field
     * @param name       label of the field
     * @param value      value of the field
     * @param mandatory  mark the value to be mandatory
     * @param type       type of the field
     * @param editable   is value editable or not
     * @param options    options of the field
     * @param tempSubObj list of sub fields
     */
    public KeyValue(String key, String name, String value, boolean mandatory, String type,
                    boolean editable, String options, ArrayList<KeyValue> tempSubObj) {
        super();
        this.key = key;
        this.label = name;
        this.value = value;
        this.mandatory = mandatory;
        this.type = type;
        this.editable = editable;
        this.options = options;
        // Stores the caller's list itself, not a copy, so changes on either side are shared;
        // passing null replaces the default empty list with null.
        this.subFields = tempSubObj;
    }

    /**
     * Creates a key/value pair with empty type and options
     *
     * @param key   key of the field
     * @param value value of the field
     */
    public KeyValue(String key, String value) {
        // label keeps its default "", and editable stays true.
        super();
        this.key = key;
        this.value = value;
        this.type = "";
        this.options = "";

    }

    public KeyValue(String key, String name, String value) {
        super();
        this.key = key;
        this.label = name;
        this.value = value;
        this.type = "";
        this.options = "";
    }

    /**
     * Returning the key associated with this object
     */
    public String getKey() {
        return key;
    }

    /**
     * return the value associated with this key
     */
    @Override
    public String toString() {
        // Returns value rather than key, so list displays show the value and can print "null" when
        // it is unset.
        return value;
    }
}
