/*
 * A page record in a page tree: display fields, a parent link and a list of subpages, with merge
 * updating an existing record in place from a newer copy of the same page. Both constructors set
 * the base type to 4. merge copies the base fields through the superclass, then this class's
 * fields, treating the subpage list specially so that an unloaded list does not wipe a loaded one.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.PostPageBaseModel;

import java.util.ArrayList;

public class CompanyInfoModel extends PostPageBaseModel {

    /**
     * -1 marks the value as unset; read as an ARGB int it is also opaque white.
     */
    public int coverColor = -1; // Default White
    public String convName;
    public String	position;
    public String	mobileUrl;
    public String   tileImgUrl 			= "";
    public String   tileName   			= "";
    public String   pageType   			= "";
    public String 	lang        		= "";
    public String 	externalPageURL  	= "";
    public boolean		isExternalPage;
    public boolean  	isLocationPage;

    public boolean      nonMemberPageAccess;
    public boolean      isSystem;
    public boolean      isNewsPage;
    public boolean		hasSubpage;

    public CompanyInfoModel parent;

    public String	iconClass;
    public int		iconColor;

    public ArrayList<CompanyInfoModel> subpages = new ArrayList<>();

    /**
     * Counts are kept as strings and start at "0" rather than null.
     */
    public String	totalCount         		= "0";
    public String	subPageCount			= "0";
    /**
     * New records start dirty; merge copies the flag from the source.
     */
    public boolean isDirty = true;

    public CompanyInfoModel( String id ) {
        super( id );
        type = 4;
    }

    public CompanyInfoModel( String id, String name, String position, boolean nonMemberPageAccess, boolean isSystem, boolean hasSubpage, boolean isNewsPage, String mobileUrl, String shortName ) {
        super( id );
        this.name 		            = name;
        this.shortName              = shortName;
        this.position 		        = position;
        this.nonMemberPageAccess	= nonMemberPageAccess;
        this.isSystem				= isSystem;
        this.hasSubpage				= hasSubpage;
        this.isNewsPage				= isNewsPage;
        this.mobileUrl				= mobileUrl;
        type				        = 4;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public void merge( CompanyInfoModel source ){
        super.merge( source );
        // A null or empty source URL both become "", so tileImgUrl is never null after a merge.
        this.tileImgUrl		= ((null == source.tileImgUrl) || (0 == source.tileImgUrl.length()))?"":source.tileImgUrl;
        // The list is copied into the existing list object, so every holder of this list sees the
        // change. An empty source list of a page that has subpages was not loaded, so the list
        // is kept and the flag is taken from the source.
        if( null != source.subpages && (!source.subpages.isEmpty() || !source.hasSubpage) ){
            this.subpages.clear();
            this.subpages.addAll( source.subpages );
            // A non-empty copied list sets the flag to true; an empty copied list leaves the flag
            // as it was before the merge.
            if( !this.subpages.isEmpty() ){
                this.hasSubpage		= true;
            }
        }else{
            // The source flag is used when the source has no loaded list.
            this.hasSubpage		= source.hasSubpage;
        }
        // From here on, fields are overwritten even when the source value is null or empty, unlike
        // tileImgUrl.
        this.nonMemberPageAccess= source.nonMemberPageAccess;
        this.isSystem			= source.isSystem;
        this.mobileUrl			= source.mobileUrl;
        this.iconClass			= source.iconClass;
        this.iconColor			= source.iconColor;
        this.tileName			= source.tileName;
        this.pageType			= source.pageType;
        this.lang				= source.lang;
        this.isExternalPage		= source.isExternalPage;
        this.externalPageURL	= source.externalPageURL;
        this.subPageCount		= source.subPageCount;
        this.isDirty			= source.isDirty;
        this.totalCount			= source.totalCount;
        this.isLocationPage		= source.isLocationPage;
        this.isNewsPage			= source.isNewsPage;
        this.viewsCount			= source.viewsCount;
        this.convName			= source.convName;
    }

}
