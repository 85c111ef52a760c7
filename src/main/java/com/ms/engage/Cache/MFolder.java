/*
 * Models a cached folder that holds child files, child folders, their counts and permission flags.
 * Instances come from a base document, explicit strings, a server map, or short forms that fill
 * the rest with empty strings. merge(MFolder) later refreshes a cached folder from a newer copy,
 * and toString prints the name followed by nested folders and files.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import java.text.Collator;
import java.util.HashMap;
import java.util.Vector;

public class MFolder extends AdvancedDocument {

    public String folderType;
    public String folderRel;
    public String convId;

    public int fileCount;
    public int folderCount;

    public boolean isExplored;

    public Vector<MFile> files = new Vector<>();
    public Vector<MFolder> folders = new Vector<>();
    public Vector<MFolder> uploadFolders = new Vector<>();

    public int requestStatus = -1;

    public boolean canUpload;
    public boolean canShowPermission;
    public boolean canShowApplyParent;

    public boolean isFileNameSorting = false;
    public boolean isAscSorting = false;

    public MFolder(AdvancedDocument doc) {
        super(doc.id, doc.name, doc.message, doc.updatedAt,
                doc.size, doc.fromUserId,
                doc.fromUserId, (doc.isFolder ? "Y" : "N"), doc.description, doc.docType);
    }

    public MFolder(String id, String title, String message, String createdAt, String size,
                   String createdById, String createdByName,
                   String createdByImg, String shortName, String tags, String updatedAt,
                   String fileCount, String folderCount, String convId, String folderType, String createdBy, String parentDocId, String description, String docType
    ) {
        super(id, title, message, createdById, createdByName, shortName, createdBy, parentDocId, description, docType);
        // A null or blank count stays 0; a numeric string such as "3" becomes 3.
        if(fileCount!=null && fileCount.trim().length()>0)
            this.fileCount = Integer.parseInt(fileCount);
        if(folderCount!=null && folderCount.trim().length()>0)
            this.folderCount = Integer.parseInt(folderCount);
        this.convId = convId;
        this.folderType = folderType;
    }

    public MFolder(HashMap tempFolder) {
        // Values fill the 19-argument constructor by position, e.g. "FC" goes to fileCount, "FOC"
        // to folderCount and "OI" to convId.
        this((String) tempFolder.get("IN"), (String) tempFolder.get("FQ")
                , (String) tempFolder.get("MX"), (String) tempFolder.get("AU"), (String) tempFolder.get("SL")
                , (String) tempFolder.get("SB"), (String) tempFolder.get("SZ"), (String) tempFolder.get("OU")
                , (String) tempFolder.get("FD"), (String) tempFolder.get("AID"), (String) tempFolder.get("URL")
                , (String) tempFolder.get("FC"), (String) tempFolder.get("FOC"), (String) tempFolder.get("OI")
                , (String) tempFolder.get("FOT"), (String) tempFolder.get("LUB")
                , (String) tempFolder.get("IF"), (String) tempFolder.get("DK")
                , (String) tempFolder.get("FOT")
        );
    }

    /**
     * Empty strings fill the rest, so both counts stay 0; the message argument is passed in the
     * parentDocId parameter position.
     */
    public MFolder(String id, String title, String message){
        this(id, title, "", "", "", "", "", "", "", "", "", "", "", "", "", "", message, "", "");
    }

    /**
     * Fills the same positions as the three-argument form but passes convId through, then sets
     * folderRel and the permission flags.
     */
    public MFolder(String id, String title, String message, boolean canUpload, boolean canShowPermission, boolean canShowApplyParent, String folderRel, String convId){
        this(id, title, "", "", "", "", "", "", "", "", "", "", "", convId, "", "", message, "", "");
        this.canUpload = canUpload;
        this.canShowPermission = canShowPermission;
        this.canShowApplyParent = canShowApplyParent;
        this.folderRel = folderRel;
    }

    @Override
    public boolean equals(Object o) {
        // Same collation-based id comparison as MFile; the argument must be an AdvancedDocument.
        boolean result = Collator.getInstance().equals(this.id, ((AdvancedDocument) o).id);
        if(result)
            return true;
        else
            return false;
    }

    /**
     * Base fields are merged by AdvancedDocument first, then the folder settings are overwritten.
     * files, folders, uploadFolders and both counts are left untouched, so loaded children survive
     * a refresh. Always returns true.
     */
    public boolean merge(MFolder folder) {
        super.merge(folder);
        convId = folder.convId;
        folderType = folder.folderType;
        isExplored = folder.isExplored;

        canUpload = folder.canUpload;
        canShowPermission = folder.canShowPermission;
        canShowApplyParent = folder.canShowApplyParent;
        folderRel = folder.folderRel;

        isPinned =folder.isPinned;

        return true;
    }

    @Override
    public String toString() {
        // Vector.toString renders each child through its own toString, so nested folders print
        // recursively.
        return CommonHelpers.newBuilder("").append(name).append(" ").append(folders).append(files).toString();
    }

}
