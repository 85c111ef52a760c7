/*
 * An award category with a name and its sub-awards; getName returns the name given, and
 * setSubAwards replaces the list object rather than copying into it.
 */
package com.ms.engage.model;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

public class AwardCategoryModel extends MModel {

    public String		name;
    public MModelVector<AwardSubCategoryModel> subAwards	= new MModelVector<>();

    public AwardCategoryModel( String id, String name ) {
        super( id );
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setSubAwards(MModelVector<AwardSubCategoryModel> subAwards) {
        this.subAwards = subAwards;
    }
}
