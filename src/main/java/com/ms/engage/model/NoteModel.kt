/*
 * Room entity for a note: its id, title, pin state, link, last-update details, the current user's
 * role and sharing flags. canShareNote is worked out once, at construction, from user_role. equals
 * and hashCode compare the eleven constructor properties only, so collaborator, type, canShareNote
 * and the link and public sharing flags never affect equality. merge overwrites this instance in
 * place from another one, as an update.
 */
package com.ms.engage.model

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ms.engage.utils.Constants
import java.util.ArrayList

@Entity
data class NoteModel
constructor(@PrimaryKey @NonNull var id: String, var title: String, var pinned: Boolean = false, var mLink: String,
            var updatedAt: String, var last_updated_by_user_id: String, var last_updated_by_user_name: String,
            var user_role: String, var isShare: Boolean = false, var shareableType: String, var isckeditorcollab: Boolean = false) {

    // Marked transient on the JVM field, and left out of equals, hashCode and merge, so a merge
    // keeps the existing collaborator list.
    @Transient
    var collaborator: ArrayList<ShareUser> = ArrayList()

    var isLinkSharingOn = false
    var publicSharingEnable = false
    var type: String = ""

    // Set only at construction: any casing of Constants.OWNER or Constants.EDITOR gives true, any
    // other role gives false. Later changes to user_role do not recompute it, so merge copies it
    // directly.
    var canShareNote: Boolean = (user_role.equals(Constants.OWNER,true)||(user_role.equals(Constants.EDITOR,true)))

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other is NoteModel) {
            return id == other.id
                    && title == other.title
                    && pinned == other.pinned
                    && mLink == other.mLink
                    && updatedAt == other.updatedAt
                    && last_updated_by_user_id == other.last_updated_by_user_id
                    && last_updated_by_user_name == other.last_updated_by_user_name
                    && user_role == other.user_role
                    && isShare == other.isShare
                    && shareableType == other.shareableType
                    && isckeditorcollab == other.isckeditorcollab
        }

        return false
    }

    // Copies every compared field plus the sharing flags from m, but leaves collaborator and type
    // as they are, and always returns true.
    fun merge(m: NoteModel): Boolean {
        id = m.id
        title = m.title
        pinned = m.pinned
        mLink = m.mLink
        updatedAt = m.updatedAt
        last_updated_by_user_id = m.last_updated_by_user_id
        last_updated_by_user_name = m.last_updated_by_user_name
        user_role = m.user_role
        canShareNote = m.canShareNote
        isckeditorcollab = m.isckeditorcollab
        isLinkSharingOn = m.isLinkSharingOn
        isShare = m.isShare
        shareableType = m.shareableType
        publicSharingEnable = m.publicSharingEnable
        return true
    }

    // Follows the field order of equals, multiplying by 31 at each step, with booleans adding 1 or
    // 0, so equal notes get equal hashes.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (if (pinned) 1 else 0)
        result = 31 * result + mLink.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + last_updated_by_user_id.hashCode()
        result = 31 * result + last_updated_by_user_name.hashCode()
        result = 31 * result + user_role.hashCode()
        result = 31 * result + (if (isShare) 1 else 0)
        result = 31 * result + shareableType.hashCode()
        result = 31 * result + (if (isckeditorcollab) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "NoteModel(id=$id, title=$title, pinned=$pinned, mLink=$mLink, updatedAt=$updatedAt, last_updated_by_user_id=$last_updated_by_user_id, last_updated_by_user_name=$last_updated_by_user_name, user_role=$user_role, isShare=$isShare, shareableType=$shareableType, isckeditorcollab=$isckeditorcollab)"
    }


}
