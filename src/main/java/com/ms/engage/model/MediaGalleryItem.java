/*
 * Stores one media gallery item as a Room entity keyed by id, with its links, counts, download
 * state and version. merge copies a newer copy of the same item into this one. It keeps the local
 * download state and flags a changed version.
 */
package com.ms.engage.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

@Entity
public class MediaGalleryItem {
  public String previewUrl;
  public String aspectRatio;
  public String createdAt;
  public String updatedAt;
  public boolean isPinned;
  public String viewCount;
  public String largePreviewUrl;
  public String size;
  public String downloadUrl;
  public String contentType;
  public boolean isDownloaded;
  public boolean isNewVersion;

  public String type = "";
  public String feedID;

  public String userRole;
  public boolean isPublicable;
  public String publicLink;

  public MediaGalleryItem(@NotNull String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @NonNull
  @PrimaryKey
  public String id;
  public String name;

  public boolean merge(MediaGalleryItem otherItem) {
    this.id = otherItem.id;
    this.name = otherItem.name;
    this.previewUrl = otherItem.previewUrl;
    this.createdAt = otherItem.createdAt;
    this.updatedAt = otherItem.updatedAt;
    this.isPinned = otherItem.isPinned;
    this.viewCount = otherItem.viewCount;
    this.largePreviewUrl = otherItem.largePreviewUrl;
    this.size = otherItem.size;
    this.downloadUrl = otherItem.downloadUrl;
    // Appends the is_mobile_viewer=Y flag once. For example, "a/file" becomes
    // "a/file?is_mobile_viewer=Y", and "a/file?x=1" becomes "a/file?x=1&is_mobile_viewer=Y". A URL
    // that already holds the flag is left as is, so repeated merges never add it twice.
    if (downloadUrl != null && !downloadUrl.contains("is_mobile_viewer=Y")) {
      if (downloadUrl.contains("?")) {
        downloadUrl += "&is_mobile_viewer=Y";
      } else {
        downloadUrl += "?is_mobile_viewer=Y";
      }
    }
    this.contentType = otherItem.contentType;
    // A changed version marks the item as not downloaded and new. While versionID is still null,
    // as before the first merge, nothing is flagged.
    if (versionID != null) {
      if (!versionID.equals(otherItem.versionID)) {
        isDownloaded = false;
        isNewVersion = true;
      }
    }
    this.versionID = otherItem.versionID;

    this.aspectRatio = otherItem.aspectRatio;

    this.mlink = otherItem.mlink;

    // The maps are swapped only when both exist, so a null on either side keeps the current map.
    if (otherItem.cardAttributes != null && cardAttributes != null) {
      cardAttributes.clear();
      cardAttributes = otherItem.cardAttributes;
    }

    this.creatorID = otherItem.creatorID;
    this.feedID = otherItem.feedID;
    this.type = otherItem.type;

    // A null incoming userRole or publicLink keeps the current value.
    if (otherItem.userRole != null) {
      this.userRole = otherItem.userRole;
    }

    if (otherItem.publicLink != null) {
      this.publicLink = otherItem.publicLink;
    }

    this.isPublicable = otherItem.isPublicable;

    return true;
  }

  public String versionID;

  public String mlink;

  transient public HashMap<String, String> cardAttributes = new HashMap<>();

  public String creatorID;
}
