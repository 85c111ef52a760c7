/*
 * Defines the Room schema migrations that take the database from version 10 to 13, one version per
 * step. Room chains them on an older database, so a version-10 file runs 10→11, then 11→12, then
 * 12→13. Each step wraps its SQL in try/catch and only prints a failure. For example, adding a
 * column that already exists throws, but the upgrade still continues.
 */
@file:JvmName("MigrationKt")

package com.ms.engage.room

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds a nullable remainingUserCount TEXT column to both DirectMessage and Feed.
 */
val MIGRATION_10_11: Migration = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration11", "migrate: BEGIN")
        try {
            database.execSQL("ALTER TABLE DirectMessage  ADD COLUMN remainingUserCount TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is a separate try block, so if the DirectMessage ALTER fails, the Feed column is
        // still added.
        try {
            database.execSQL("ALTER TABLE Feed  ADD COLUMN remainingUserCount TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("Migration11", "migrate: END")
    }
}

/**
 * Adds feedAction and isApprovalDM to Feed. SQLite needs a DEFAULT when an added column is NOT
 * NULL, so existing rows get 0.
 */
val MIGRATION_11_12: Migration = object : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration12", "migrate: BEGIN")
        // Both statements share one try block: if the first throws, the second never runs.
        try {
            database.execSQL("ALTER TABLE Feed  ADD COLUMN feedAction TEXT")
            database.execSQL("ALTER TABLE Feed  ADD COLUMN isApprovalDM INTEGER DEFAULT 0 NOT NULL")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("Migration12", "migrate: END")
    }
}

val MIGRATION_12_13: Migration = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration13", "migrate: BEGIN")
        try {
            // The columns and the convId primary key must match Room's MConversation entity, or
            // Room's schema check fails after migrating. IF NOT EXISTS leaves an existing table
            // untouched.
            database.execSQL("CREATE TABLE IF NOT EXISTS `MConversation` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `name` TEXT, `noOfNewMsgs` INTEGER NOT NULL, `state` INTEGER NOT NULL, `convSubType` TEXT, `updatedTime` TEXT, `isGroup` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, `creatorID` TEXT, `isDataStale` INTEGER NOT NULL, `lastMessage` TEXT, `profileImageUrl` TEXT, `isUnread` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `typingString` TEXT, `isHyperRealComing` INTEGER NOT NULL, `folderID` TEXT, `hasDefaultPhoto` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isDetailsAvailable` INTEGER NOT NULL, `creatorName` TEXT, `memberTotalCount` INTEGER NOT NULL, `isMute` INTEGER NOT NULL, `muteEndTime` TEXT, `isDefaultTeam` INTEGER NOT NULL, `canInviteMembers` INTEGER NOT NULL, `invitationSettings` INTEGER NOT NULL, `teamType` INTEGER NOT NULL, `otherUserID` TEXT, `isMsgReceivedInBG` INTEGER NOT NULL, `imPermission` TEXT, `isTeamAdmin` INTEGER NOT NULL, `canViewMember` TEXT, `importantMsgPermission` TEXT, `hasImportantMessage` INTEGER NOT NULL, `importantMessageCount` INTEGER NOT NULL, `convSpecialType` INTEGER NOT NULL, `otherUsersCanJoin` INTEGER NOT NULL, `lastAnimatedMsgId` TEXT, `iconProperties` TEXT, `isChatPinned` INTEGER NOT NULL, `convId` TEXT NOT NULL, PRIMARY KEY(`convId`))")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("Migration13", "migrate: END")
    }
}
