/*
 * One shared object keeps four FixedSizeQueue lists of recent people, teams, media and search
 * hints. Their capacities are 15, 15, 20 and 10.
 */
package com.ms.engage.Cache

import com.ms.engage.model.FixedSizeQueue
import com.ms.engage.model.MediaGalleryItem

object RecentCache {
    val recentlyAccessedPeople = FixedSizeQueue<EngageUser>(15)
    val recentlyAccessedTeam = FixedSizeQueue<Project>(15)
    val recentlyAccessedMedia = FixedSizeQueue<MediaGalleryItem>(20)
    val recentlySearchHints = FixedSizeQueue<String>(10)

    /**
     * Empties all four queues together.
     */
    fun clear() {
        recentlyAccessedPeople.clear()
        recentlyAccessedTeam.clear()
        recentlyAccessedMedia.clear()
        recentlySearchHints.clear()
    }
}
