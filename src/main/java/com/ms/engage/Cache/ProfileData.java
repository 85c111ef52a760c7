/*
 * One expandable profile section whose children come from one of four lists chosen by its flags.
 */
package com.ms.engage.Cache;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileData implements ParentListItem {

    public int position;
    public String label;
    public boolean isEducation;
    public boolean isExperience;
    public boolean isAddress;
    public ArrayList<KeyValue> other;
    public ArrayList<Education> education;
    public ArrayList<Experience> experience;
    public ArrayList<NewAddress> newAddresses;

    public String key;
    public ProfileData(){
        other =new ArrayList<>();
        education =new ArrayList<>();
        experience =new ArrayList<>();
        newAddresses =new ArrayList<>();
    }

    /**
     * Flags are checked in the order education, experience, address, so if several are set the
     * first wins; with none set, the key-value list is returned. Each list starts empty from the
     * constructor.
     */
    @Override
    public List<?> getChildItemList() {
        if(isEducation){
            return education;
        }else if(isExperience){
            return experience;
        }else if(isAddress){
            return newAddresses;
        }else
            return other;
    }

    /**
     * Every section opens expanded.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
