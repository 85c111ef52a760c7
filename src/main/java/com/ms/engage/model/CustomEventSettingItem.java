/*
 * Settings for one custom event type: name, category, privacy, extra info, a details hash and
 * whether the event is day based, with a getter for each. The id given is both passed to the
 * superclass and kept in this class's own id field, which getID returns.
 */
package com.ms.engage.model;

import ms.imfusion.model.MModel;

public class CustomEventSettingItem extends MModel {
    public String  id;
    public String  name;
    public String  event_category;
    public String  privacy;
    public String  additional_info;
    public String  event_detail_hash;
    public boolean day_based_flag;

    /**
     * Parameter order differs from field order: the day-based flag comes before the additional
     * info and the details hash.
     */
    public CustomEventSettingItem( String _id, String event_name,
                                   String _category, String _privacy,
                                   boolean _dayBased, String _addInfo,
                                   String _details_hash) {
        super( _id );
        id                   = _id;
        name                 = event_name;
        event_category       = _category;
        privacy              = _privacy;
        day_based_flag       = _dayBased;
        additional_info      = _addInfo;
        event_detail_hash    = _details_hash;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public boolean getDayBasedFlag() {
        return day_based_flag;
    }

    public String getEventCategory() {
        return event_category;
    }

    public String getAdditionalInfo() {
        return additional_info;
    }

    public String getEventDetailsHash() {
        return event_detail_hash;
    }

    public String getPrivacy() {
        return privacy;
    }
}
