package com.ms.engage.Cache;

import ms.imfusion.model.MModel;

/**
 * Common part of a document-library entry, either a folder (MFolder) or a file (MFile). The tables
 * build a bare AdvancedDocument from a stored row and then wrap it in an MFolder or MFile according
 * to isFolder.
 */
public class AdvancedDocument extends MModel {

    public String name;
    public String message;
    public String updatedAt;
    public String size;
    public String fromUserId;
    public String fromUserName;
    public String description;
    public String docType;
    public String parentDocID;
    public boolean isFolder;
    public String docRole;
    public boolean isPinned;
    public String mLink;
    public int bgColor;
    public String autoDeleteFileDate;
    public String visibility;
    public String conversationName;
    public String type;

    public AdvancedDocument(String id, String name) {
        super(id);
        this.name = name;
    }

    /**
     * isFolder is the stored "Y"/"N" flag; anything other than "Y" makes a file.
     */
    public AdvancedDocument(String id, String name, String message, String updatedAt, String size,
                            String fromUserId, String fromUserName, String isFolder, String description,
                            String docType) {
        super(id);
        this.name = name;
        this.message = message;
        this.updatedAt = updatedAt;
        this.size = size;
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.isFolder = "Y".equalsIgnoreCase(isFolder);
        this.description = description;
        this.docType = docType;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Takes the other entry's base values; a blank name never replaces the current one.
     */
    public boolean merge(AdvancedDocument doc) {
        if (doc.name != null && doc.name.trim().length() > 0)
            name = doc.name;
        message = doc.message;
        updatedAt = doc.updatedAt;
        size = doc.size;
        fromUserId = doc.fromUserId;
        fromUserName = doc.fromUserName;
        description = doc.description;
        docType = doc.docType;
        if (doc.parentDocID != null)
            parentDocID = doc.parentDocID;
        if (doc.docRole != null)
            docRole = doc.docRole;
        mLink = doc.mLink;
        return true;
    }
}
