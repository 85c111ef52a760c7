package com.ms.engage.Cache;

import android.util.Log;

import com.ms.engage.utils.FileUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * Document-library cache. masterDocsList holds every known folder and file by id, with the root
 * folder under "0" (the tables and screens add children to it); searchDocsList holds the current
 * search result, downloadDocuments the files saved on the device and viewedDocuments the files
 * opened before. The other fields keep the docs screens' selection and sort state.
 */
public class DocsCache {

    private static final String TAG = "DocsCache";

    public static Hashtable<String, AdvancedDocument> masterDocsList = new Hashtable<>();
    public static MModelVector<AdvancedDocument> searchDocsList = new MModelVector<>();
    public static MModelVector<MFile> downloadDocuments = new MModelVector<>();
    public static MModelVector<AdvancedDocument> viewedDocuments = new MModelVector<>();
    public static MModelVector<AdvancedDocument> tempSavedDocuments = new MModelVector<>();

    // documents picked in the list (move / delete), in the order they were picked
    public static LinkedHashMap<String, AdvancedDocument> tempSelection = new LinkedHashMap<>();
    // the single document an action (rename, details, ...) was opened for
    public static MModel tempSelectionObj;

    // 0: by date, 1: by name
    public static int currentSortPos = 0;
    // 0: ascending, 1: descending
    public static int currentSortOrder = 0;

    private static DocsCache _instance;

    public static synchronized DocsCache getInstance() {
        if (_instance == null) {
            _instance = new DocsCache();
        }
        return _instance;
    }

    /**
     * Starts an empty tree: only the root folder "0".
     */
    public void init() {
        Log.d(TAG, "init() BEGIN");
        clear();
        searchDocsList.clear();
    }

    /**
     * Empties the master list and puts back the root folder, which the table loaders fill.
     */
    public void clear() {
        masterDocsList.clear();
        masterDocsList.put("0", new MFolder("0", "", "Y"));
    }

    /**
     * Forgets everything (sign-out, device wipe).
     */
    public void clearAll() {
        Log.d(TAG, "clearAll() BEGIN");
        masterDocsList.clear();
        searchDocsList.clear();
        downloadDocuments.clear();
        viewedDocuments.clear();
        tempSavedDocuments.clear();
        tempSelection.clear();
        tempSelectionObj = null;
        currentSortPos = 0;
        currentSortOrder = 0;
    }

    /**
     * The root folder of a team's files: the cached folder with the team's folder id, else the
     * cached folder that belongs to the team's conversation; null when none is cached.
     */
    public MFolder getDocFromTeamId(String teamId, String folderId) {
        if (folderId != null) {
            AdvancedDocument doc = masterDocsList.get(folderId);
            if (doc instanceof MFolder)
                return (MFolder) doc;
        }
        if (teamId != null) {
            for (AdvancedDocument doc : masterDocsList.values()) {
                if (doc instanceof MFolder && teamId.equals(((MFolder) doc).convId))
                    return (MFolder) doc;
            }
        }
        return null;
    }

    /**
     * Adds the folders and files of a search response ("data" -> "folders" / "files") found under
     * the searched folder to searchDocsList; the share flow picks a target folder, so it lists
     * folders only. Entries already cached are reused so every list holds one object per id.
     */
    public void handleAddFilesAndFolderstoSearchList(MFolder folder, HashMap table, boolean isShareFlow) {
        Object data = table != null ? table.get("data") : null;
        if (!(data instanceof HashMap))
            return;
        Object folders = ((HashMap) data).get("folders");
        if (folders instanceof ArrayList) {
            for (Object item : (ArrayList) folders) {
                if (!(item instanceof HashMap))
                    continue;
                MFolder found = FileUtility.createFolder((HashMap) item);
                AdvancedDocument cached = masterDocsList.get(found.id);
                if (cached instanceof MFolder) {
                    found = (MFolder) cached;
                } else {
                    found.parentDocID = folder.id;
                    masterDocsList.put(found.id, found);
                }
                if (!searchDocsList.contains(found))
                    searchDocsList.add(found);
            }
        }
        if (isShareFlow)
            return;
        Object files = ((HashMap) data).get("files");
        if (files instanceof ArrayList) {
            for (Object item : (ArrayList) files) {
                if (!(item instanceof HashMap))
                    continue;
                HashMap map = (HashMap) item;
                String id = stringValue(map, "id");
                AdvancedDocument cached = masterDocsList.get(id);
                MFile file;
                if (cached instanceof MFile) {
                    file = (MFile) cached;
                } else {
                    file = new MFile(id, stringValue(map, "name"));
                    file.parentDocID = folder.id;
                    masterDocsList.put(file.id, file);
                }
                if (!searchDocsList.contains(file))
                    searchDocsList.add(file);
            }
        }
    }

    /**
     * Remembers a file saved on the device, newest first. An entry with the same id is replaced
     * by this one when replaceExisting is set, otherwise the entry already listed stays.
     */
    public void addDownloadedDocument(MFile document, boolean replaceExisting) {
        if (document == null)
            return;
        document.isDownloaded = true;
        for (int i = 0; i < downloadDocuments.size(); i++) {
            if (downloadDocuments.get(i).id.equals(document.id)) {
                if (replaceExisting)
                    downloadDocuments.set(i, document);
                return;
            }
        }
        downloadDocuments.add(0, document);
    }

    /**
     * Remembers a file that was opened (its view copy exists on the device).
     */
    public void addViewedDocument(MFile document) {
        if (document == null)
            return;
        document.isViewed = true;
        for (int i = 0; i < viewedDocuments.size(); i++) {
            if (viewedDocuments.get(i).id.equals(document.id)) {
                viewedDocuments.set(i, document);
                return;
            }
        }
        viewedDocuments.add(document);
    }

    /**
     * Adds the comments of a document record (its "COMMENT_LIST" maps) to comments, replies under their comment, and returns it.
     */
    public Vector<Comment> addComments(Vector<Comment> comments, HashMap map) {
        Object list = map.get("COMMENT_LIST");
        if (list instanceof ArrayList) {
            for (Object item : (ArrayList) list) {
                if (!(item instanceof HashMap))
                    continue;
                Comment comment = new Comment((HashMap) item);
                // a reply goes under its comment, newest first
                Comment parent = null;
                for (Comment c : comments)
                    if (c.id.equals(comment.parentID))
                        parent = c;
                if (parent != null)
                    parent.childCommentList.add(0, comment);
                else
                    comments.add(comment);
            }
        }
        return comments;
    }

    /**
     * Adds the known colleagues among a document record's followers ("FOLLOWERS_LIST" ids).
     */
    public Vector<EngageUser> addFollowers(Vector<EngageUser> followers, HashMap map) {
        Object list = map.get("FOLLOWERS_LIST");
        if (list instanceof ArrayList) {
            for (Object id : (ArrayList) list) {
                EngageUser user = MAColleaguesCache.getInstance().getColleague((String) id);
                if (user != null && !followers.contains(user))
                    followers.add(user);
            }
        }
        return followers;
    }

    private static String stringValue(HashMap map, String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : "";
    }
}
