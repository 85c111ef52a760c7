/*
 * Keeps a Room snapshot of the app's in-memory caches so they can be refilled on a later start.
 * The store and delete methods return at once and leave the database work to coroutines on the IO
 * dispatcher. The restore methods run on the caller's thread, which allowMainThreadQueries
 * permits. Each one reads a whole table, sorts its rows into Cache, FeedsCache or RecentCache
 * collections by tag substrings or flags, and then deletes those rows, so a snapshot is read only
 * once. Every database call goes through getRoomDb, which builds one shared instance on first use.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.RecentCache
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.model.FixedSizeQueue
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.model.NoteModel
import com.ms.engage.model.TrackerModel
import com.ms.engage.room.entites.RecentModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import java.lang.reflect.Type
import java.util.Vector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ms.imfusion.model.MConversation

/**
 * Lists twelve entity classes, one per abstract DAO accessor below; raising the version number
 * needs a matching migration or a destructive fallback in getRoomDb.
 */
@Database(entities = [RecentModel::class,
    MediaGalleryItem::class, TrackerModel::class, NoteModel::class, Feed::class, DirectMessage::class, Post::class, LibraryModel::class, LearnSectionModel::class, CourseCategoryModel::class, EngageUser::class, MConversation::class
], version = 13, exportSchema = false)
abstract class MARecentDatabase : RoomDatabase() {
    /**
     * Room supplies the bodies of these abstract accessors in the generated subclass that build()
     * returns, so they are called only on the instance from getRoomDb.
     */
    abstract fun recentDao(): RecentModelDao
    abstract fun mediaDao(): MediaModelDao
    abstract fun trackerDao(): TrackerModelDao
    abstract fun noteDao(): NoteModelDao
    abstract fun feedModelDao(): FeedDao
    abstract fun directMessageModelDao(): DirectMessageModelDao
    abstract fun postModelDao(): PostDao
    abstract fun libraryModelDao(): LibraryDao
    abstract fun learnSectionDao(): LearnSectionModelDao
    abstract fun courseCategoryModelDaoDao(): CourseCategoryModelDao
    abstract fun engageUserModelDao(): EngageUserModelDao
    abstract fun mConversationDao(): MConversationDao


    companion object {
        @Volatile
        var database: MARecentDatabase? = null
        /**
         * Lazy singleton; creation is synchronized, so threads calling at the same time on first
         * use share one instance.
         */
        internal fun getDatabase(context: Context): MARecentDatabase = getRoomDb(context)

        /**
         * Takes the companion's lock on every call, even after the first build, and tests for null
         * inside the lock, so two threads arriving together build only once. An installed schema
         * from versions 1 to 9 is dropped and recreated. Version 10 upgrades through the three
         * listed migrations in order, 10→11→12→13. allowMainThreadQueries is what lets the
         * synchronous restore and storeRecentModel calls run on the UI thread.
         */
        internal fun getRoomDb(context: Context): MARecentDatabase {
            synchronized(this) {
            if (database == null) {
                database = Room.databaseBuilder(context, MARecentDatabase::class.java, "MARecentDatabase")
                    .addCallback(MARecentDatabaseCallback())
                    .fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5, 6, 7, 8, 9)
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_10_11)
                    .addMigrations(MIGRATION_11_12)
                    .addMigrations(MIGRATION_12_13)
                    .build()
            }
            }
            // The cast holds because the field was set under the lock just above, unless other
            // code has cleared it since.
            return database as MARecentDatabase
        }

        /**
         * filterNotNull builds a new list, and that is wrapped again, so the background job works
         * on its own snapshot without null entries. Later changes the caller makes to its list do
         * not reach the job.
         */
        fun storeConversationModel(list: ArrayList<MConversation?>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { StoreConversationsJob(context, ArrayList(list.filterNotNull())) })
        }

        /**
         * GlobalScope is not tied to any lifecycle. The call returns before the restore runs, and
         * callers have no handle to wait on it.
         */
        fun reStoreConversationModel(context: Context) {
            GlobalScope.launch(Dispatchers.IO, block = { RestoreConversationsJob(context) })
        }

        /**
         * The argument InsertConversation(context, conv) is evaluated on the caller's thread, and
         * only the suspend block it returns runs on IO. The same holds for every launch below that
         * passes a function call rather than a { } lambda.
         */
        fun addConversationDB(context: Context, conv: MConversation) {
            CoroutineScope(Dispatchers.IO).launch(block = InsertConversation(context, conv))
        }

        /**
         * One overload deletes by id string, the other by the conversation object. Both are
         * fire-and-forget.
         */
        fun deleteConversationDB(context: Context, Id: String) {
            CoroutineScope(Dispatchers.IO).launch(block = DeleteConversationById(context, Id))
        }

        fun updateConversationDB(context: Context, id: String, isPinned: Boolean) {
            CoroutineScope(Dispatchers.IO).launch(block = UpdateConversation(context, id, isPinned))
        }

        fun deleteConversationDB(context: Context, conv: MConversation) {
            CoroutineScope(Dispatchers.IO).launch(block = DeleteConversation(context, conv))
        }

        fun deleteConversationListDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = ClearConversations(context))
        }


        /**
         * Each delete method returns before its rows are gone, so a restore called straight after
         * it may still read the old rows.
         */
        fun deleteCourseCategoryModel(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = ClearLearningSections(context))
        }

        /**
         * The rows tagged "all_categories" replace that cache entry with a new ArrayList.
         * Recommended rows are stored under their own key only when there are some. When they are,
         * they are also appended to the all list. Example: 5 all rows and 2 recommended rows give
         * an all list of 7 and a recommended list of 2. With no recommended rows, any earlier
         * recommended entry in the cache stays. If any step throws, the catch ends the method and
         * the table is not cleared.
         */
        fun restoreCourseCategoryModel(context: Context) {
            try {
                val m1 = getRoomDb(context).courseCategoryModelDaoDao().getAll("all_categories")
                Log.w("restoreCourseCategory", "restoreCourseCategory ALL_CATEGORIES vsize :: " + m1.size)
                Cache.courseCategoriesHashMap["all_categories"] = ArrayList(m1)
                val m2 = getRoomDb(context).courseCategoryModelDaoDao().getAll("recommended_categories")
                Log.w("restoreCourseCategory", "restoreCourseCategory  ALL_CATEGORIES size :: " + m2.size)
                if (m2.isNotEmpty()) {
                    Cache.courseCategoriesHashMap["recommended_categories"] = ArrayList(m2)
                    val sv: ArrayList<CourseCategoryModel> = Cache.courseCategoriesHashMap["all_categories"] as ArrayList<CourseCategoryModel>
                    sv.addAll(ArrayList(m2))
                }
                getRoomDb(context).courseCategoryModelDaoDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        /**
         * The map is captured by reference, not copied, so caller changes made before the IO job
         * reads it can show up in what is stored.
         */
        fun storeCourseCategoryModel(maps: HashMap<String, ArrayList<CourseCategoryModel>>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeCourseCategoryCoroutine(maps, context) })
        }


        fun deleteDirectMessage(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = ClearDirectMessages(context))
        }

        /**
         * Empties all six direct-message lists before loading, so they end up matching the table
         * even when it holds no rows. A row can join several lists, because each tag is a
         * substring test on feedDBType. A value containing both DM_INBOX and DM_PINNED lands in
         * the inbox and pinned lists.
         */
        fun restoreDirectMessage(context: Context) {
            try {
                val m1 = getRoomDb(context).directMessageModelDao().getAll()
                Log.w("restoreDirectMsg", "restoreDirectMsg size :: " + m1.size)
                FeedsCache.unreadDirectMessagesList.clear()
                FeedsCache.directMessagesList.clear()
                FeedsCache.pinnedDirectMessagesList.clear()
                FeedsCache.draftDirectMessagesList.clear()
                FeedsCache.approvalsDirectMessagesList.clear()
                FeedsCache.archivedDirectMessagesList.clear()
                for (model in m1) {
                    if (model.feedDBType.contains("DM_INBOX")) {
                        FeedsCache.directMessagesList.add(model)
                    }
                    if (model.feedDBType.contains("DM_UNREAD")) {
                        FeedsCache.unreadDirectMessagesList.add(model)
                    }
                    if (model.feedDBType.contains("DM_PINNED")) {
                        FeedsCache.pinnedDirectMessagesList.add(model)
                    }
                    if (model.feedDBType.contains("DM_DRAFT")) {
                        FeedsCache.draftDirectMessagesList.add(model)
                    }
                    if (model.feedDBType.contains("DM_ACTION_ITEM")) {
                        FeedsCache.approvalsDirectMessagesList.add(model)
                    }
                    if (model.feedDBType.contains("DM_ARCHIVED")) {
                        FeedsCache.archivedDirectMessagesList.add(model)
                    }
                    // The tag is blanked so the in-memory feed carries no persistence marker.
                    model.feedDBType = ""
                    // An existing master entry wins. The lists then hold the restored object while
                    // the master map keeps the older instance under the same id.
                    if (FeedsCache.getMasterFeedsList()[model.id] == null) FeedsCache.getMasterFeedsList()[model.id] = model
                }
                getRoomDb(context).directMessageModelDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        /**
         * The list is captured by reference, as in storeCourseCategoryModel.
         */
        fun storeDirectMessage(list: ArrayList<Feed>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeDirectMessageCoroutine(context, list, type) })
        }

        fun deleteEngageUserDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = ClearColleagues(context))
        }

        fun reStoreUserModel(context: Context) {
            GlobalScope.launch(Dispatchers.IO, block = { RestoreUsersJob(context) })
        }

        fun storeUserModel(list: Vector<EngageUser>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = StoreUsers(list, context))
        }

        fun deleteLearnSectionDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = ClearLearningSectionsAndList(context))
        }

        /**
         * Appends to myLearningList without clearing it first. learnMasterMap is rebuilt only when
         * empty, and it then walks every section in myLearningList, including ones already there
         * before this call. A null section makes section!! throw, which ends the restore before
         * deleteAll.
         */
        fun restoreLearnSectionModel(context: Context) {
            try {
                val m1 = getRoomDb(context).learnSectionDao().getAll()
                Log.w("restoreLearnSection", "restoreLearnSectionModel size :: " + m1.size)
                Cache.myLearningList.addAll(m1)
                if (Cache.learnMasterMap.isEmpty()) {
                    if (!Cache.myLearningList.isNullOrEmpty()) {
                        for (section in Cache.myLearningList) {
                            if (!section!!.courses.isNullOrEmpty()) {
                                for (model in section.courses) {
                                    // Each course's startCourseUrl is blanked before it is indexed
                                    // by id. A later course with the same id replaces the earlier
                                    // one in the map.
                                    model.startCourseUrl = ""
                                    Cache.learnMasterMap[model.id] = model
                                }
                            }
                        }
                    }
                }
                getRoomDb(context).learnSectionDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        fun storeLearnSectionModel(list: ArrayList<LearnSectionModel>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeLearnSectionCoroutine(list, context) })
        }

        fun deleteLibraryDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearLibraryCacheJob(context) })
        }

        /**
         * Runs only when the library cache is empty. Otherwise nothing is read and the stored rows
         * stay for a later call.
         */
        fun restoreLibraryModel(context: Context) {
            try {
                if (Cache.libraryModelList.isEmpty()) {
                    val m1 = getRoomDb(context).libraryModelDao().getAll()
                    Log.w("restoreLibraryModel", "restoreLibraryModel size :: " + m1.size)
                    Cache.libraryModelList.addAll(m1)
                    Log.w("restoreLibraryModel", "restoreLibraryModel size :: " + Cache.libraryModelList.size)
                    getRoomDb(context).libraryModelDao().deleteAll()
                }
            } catch (e: Exception) {
            }
        }

        fun storeLibraryModel(list: ArrayList<LibraryModel>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeLibraryCoroutine(list, context) })
        }

        fun storePost(list: ArrayList<Post>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = StorePosts(context, list, type))
        }

        fun deletePostFeed(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearFeedCacheJob(context) })
        }

        /**
         * Empties the draft and schedule lists and the posts of the five container Post objects
         * held in masterPostList under the wiki constants. It then refills them from the rows'
         * postDBType tags. A container that is absent from masterPostList gets nothing, and rows
         * tagged for it are not added to it.
         */
        fun restorePost(context: Context) {
            try {
                val m1 = getRoomDb(context).postModelDao().getAll()
                Log.w("storePost", "storePost size :: " + m1.size)
                Cache.draftPost.clear()
                Cache.schedulePost.clear()
                val recent: Post? = Cache.masterPostList[Constants.RECENT_WIKI_ID]
                recent?.posts?.clear()
                val myPost: Post? = Cache.masterPostList[Constants.MY_WIKIS_ID]
                myPost?.posts?.clear()
                val allPost: Post? = Cache.masterPostList[Constants.ALL_WIKIS_ID]
                allPost?.posts?.clear()
                val pinnedPost: Post? = Cache.masterPostList[Constants.PINNED_WIKI_ID]
                pinnedPost?.posts?.clear()
                val draftPost: Post? = Cache.masterPostList[Constants.DRAFT_WIKIS_ID]
                draftPost?.posts?.clear()
                for (model in m1) {
                    // ContextCompat.getColor returns ARGB. Masking with 0xffffff drops the alpha,
                    // and %06x prints six lower-case hex digits. Example: 0xFF2196F3 becomes
                    // "#2196f3", giving "far_fa_file_word:#2196f3". Each row draws the next
                    // colour, so icons differ from post to post.
                    val color = String.format("#%06x", ContextCompat.getColor(context, UiUtility.getNextColor()) and 0xffffff)
                    model.iconProperties = "far_fa_file_word:$color"
                    var isPostAvailable = false
                    if (model.postDBType.contains("DRAFT_POST")) {
                        isPostAvailable = true // Not to add in master data
                        Cache.draftPost.add(model)
                        if (Cache.masterPostDraftList[model.id] == null) Cache.masterPostDraftList[model.id] = model
                    }
                    if (model.postDBType.contains("SCHEDULE_POST")) Cache.schedulePost.add(model)
                    if (model.postDBType.contains(Constants.RECENT_WIKI_ID) && recent != null) recent.posts?.add(model)
                    if (model.postDBType.contains(Constants.MY_WIKIS_ID) && myPost != null) myPost.posts?.add(model)
                    if (model.postDBType.contains(Constants.ALL_WIKIS_ID) && allPost != null) allPost.posts?.add(model)
                    if (model.postDBType.contains(Constants.PINNED_WIKI_ID) && pinnedPost != null) pinnedPost.posts?.add(model)
                    if (model.postDBType.contains(Constants.DRAFT_WIKIS_ID)) {
                        isPostAvailable = true
                        if (draftPost != null) draftPost.posts?.add(model)
                        if (Cache.masterPostDraftList[model.id] == null) Cache.masterPostDraftList[model.id] = model
                    }
                    // As with feeds, an entry already in masterPostList under the same id is kept
                    // and the restored row is not put there.
                    if (!isPostAvailable) if (Cache.masterPostList[model.id] == null) Cache.masterPostList[model.id] = model
                    model.postDBType = ""
                }
                getRoomDb(context).postModelDao().deleteAll()
            } catch (e: Exception) {
            }
        }

        fun deletePost(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearPostModelsJob(context) })
        }

        /**
         * The list is captured by reference, as in storeCourseCategoryModel.
         */
        fun storeFeed(list: ArrayList<Feed>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeFeedCoroutine(context, list, type) })
        }

        /**
         * Reloads only if at least one of the five listed collections is empty. When it does, it
         * clears all eleven feed lists, including ones that still had items, and rebuilds them
         * from the table. The flags set afterwards mark greetings and hashtags for a forced
         * refresh and reset the request-response markers of recognition and the four question
         * lists.
         */
        fun restoreFeed(context: Context) {
            try {
                if (FeedsCache.postAll.isEmpty() || FeedsCache.hashTagsFeeds.isEmpty() ||
                    FeedsCache.allGreetring.isEmpty() || FeedsCache.recognitionFeedList.isEmpty() ||
                    FeedsCache.allQuestions.isEmpty()
                ) {
                    val o1 = getRoomDb(context).feedModelDao().getAll()
                    Log.w("restoreFeed", "restoreFeed size :: " + o1.size)
                    FeedsCache.postAll.clear()
                    FeedsCache.postAnnouncement.clear()
                    FeedsCache.postMustRead.clear()
                    FeedsCache.postPinned.clear()
                    FeedsCache.hashTagsFeeds.clear()
                    FeedsCache.allGreetring.clear()
                    FeedsCache.recognitionFeedList.clear()
                    FeedsCache.allQuestions.clear()
                    FeedsCache.answeredQuestions.clear()
                    FeedsCache.unansweredQuestions.clear()
                    FeedsCache.pinnedQuestions.clear()
                    for (model in o1) {
                        if (model.feedDBType.contains("POST_ALL_FEED")) FeedsCache.postAll.add(model)
                        if (model.feedDBType.contains("ANNOUNCEMENT_POST_FEED")) FeedsCache.postAnnouncement.add(model)
                        if (model.feedDBType.contains("MUST_READ_POST_FEED")) FeedsCache.postMustRead.add(model)
                        if (model.feedDBType.contains("PINNED_POST_FEED")) FeedsCache.postPinned.add(model)
                        if (model.feedDBType.contains("HASHTAG_FEED")) FeedsCache.hashTagsFeeds.add(model)
                        if (model.feedDBType.contains("GREETINGS_FEED")) FeedsCache.allGreetring.add(model)
                        if (model.feedDBType.contains("RECOGNITION_FEED")) FeedsCache.recognitionFeedList.add(model)
                        if (model.feedDBType.contains("QUESTION_ALL_FEED")) FeedsCache.allQuestions.add(model)
                        if (model.feedDBType.contains("QUESTION_ANSWERED_FEED")) FeedsCache.answeredQuestions.add(model)
                        if (model.feedDBType.contains("QUESTION_UNRESPONDED_FEED")) FeedsCache.unansweredQuestions.add(model)
                        if (model.feedDBType.contains("QUESTION_PINNED_FEED")) FeedsCache.pinnedQuestions.add(model)
                        // The master map keeps any feed already there under this id. The tag is
                        // blanked only after this insert, which does not change the result.
                        if (FeedsCache.getMasterFeedsList()[model.id] == null) FeedsCache.getMasterFeedsList()[model.id] = model
                        model.feedDBType = ""
                    }
                    getRoomDb(context).feedModelDao().deleteAll()
                    Cache.greetingsForceRefresh = true
                    Cache.recognitionFeedRequestResponse = false
                    Cache.hashtagsForceRefresh = true
                    Cache.allQuestionsFeedRequestResponse = false
                    Cache.answeredQuestionsFeedRequestResponse = false
                    Cache.unansweredQuestionsFeedRequestResponse = false
                    Cache.pinnedQuestionsFeedRequestResponse = false
                }
            } catch (e: Exception) {
            }
        }

        fun deleteTrackerDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearTrackerCacheJob(context) })
        }

        /**
         * Runs only when allTrackerList is empty. Pinned trackers come from the isPinned flag
         * rather than a tag. In masterTracker, a later row with a repeated id overwrites the
         * earlier one.
         */
        fun restoreTrackerModel(context: Context) {
            try {
                if (Cache.allTrackerList.isEmpty()) {
                    val m1 = getRoomDb(context).trackerDao().getAll()
                    Cache.allTrackerList.addAll(m1)
                    Cache.pinnedTrackerList.clear()
                    Cache.masterTracker.clear()
                    for (model in m1) {
                        Cache.masterTracker[model.id] = model
                        if (model.isPinned) Cache.pinnedTrackerList.add(model)
                    }
                    getRoomDb(context).trackerDao().deleteAll()
                    Cache.trackerForceRefreshAll = true
                    Cache.trackerForceRefreshPinned = true
                }
            } catch (e: Exception) {
            }
        }

        fun storeTrackerModel(list: java.util.ArrayList<TrackerModel>, context: Context) {
            // ReplaceTrackers(context, list) is built on the caller's thread. The list is not
            // copied.
            CoroutineScope(Dispatchers.IO).launch(block = ReplaceTrackers(context, list))
        }

        fun storeMediaModel(list: ArrayList<MediaGalleryItem>, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeMediaCoroutine(context, list) })
        }

        fun deleteMediaDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearMediaCacheJob(context) })
        }

        /**
         * Runs only when mainMediaGalleryItems is empty. A row whose id is already in
         * mediaGalleryMasterList is merged into that entry rather than replacing it. The main list
         * gets the restored objects themselves, so for such ids the list and the master map hold
         * different instances.
         */
        fun restoreMediaModel(context: Context) {
            try {
                if (Cache.mainMediaGalleryItems.isEmpty()) {
                    val m1 = getRoomDb(context).mediaDao().getAll()
                    Log.w("restoreMediaModel", "restoreMediaModel size :: " + m1.size)
                    Cache.mainMediaGalleryItems.clear()
                    Cache.mainMediaGalleryItems.addAll(m1)
                    for (model in m1){
                        if (Cache.mediaGalleryMasterList.containsKey(model.id)) {
                            Cache.mediaGalleryMasterList.get(model.id)!!.merge(model)
                        } else {
                            Cache.mediaGalleryMasterList.put(model.id, model)
                        }
                    }
                    Log.w("restoreMediaModel", "restoreMediaModel size :: " + Cache.mainMediaGalleryItems.size)
                    getRoomDb(context).mediaDao().deleteAll()
                }
            } catch (e: Exception) {
            }
        }

        fun storeNoteModel(list: ArrayList<NoteModel>, type: String, context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { storeNoteCoroutine(context, type, list) })
        }

        fun deleteNoteDB(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearNotesCacheJob(context) })
        }

        /**
         * Runs only when allNotes is empty. A note joins every list whose word appears in its
         * type, so a type containing both "ALL" and "PINNED" goes to both lists. The type is then
         * blanked, and the three force-refresh flags are set.
         */
        fun restoreNoteModel(context: Context) {
            try {
                if (Cache.allNotes.isEmpty()) {
                    val m1 = getRoomDb(context).noteDao().getAll()
                    Log.w("restoreNoteModel", "restoreNoteModel size :: " + m1.size)
                    Cache.allNotes.clear()
                    Cache.pinnedNotes.clear()
                    Cache.masterNotes.clear()
                    Cache.myNotes.clear()
                    for (model in m1) {
                        Cache.masterNotes[model.id] = model
                        if (model.type.contains("ALL")) Cache.allNotes.add(model)
                        if (model.type.contains("MY")) Cache.myNotes.add(model)
                        if (model.type.contains("PINNED")) Cache.pinnedNotes.add(model)
                        model.type = ""
                    }
                    getRoomDb(context).noteDao().deleteAll()
                    Cache.allNotesForceRefresh = true
                    Cache.pinnedNotesForceRefresh = true
                    Cache.myNotesForceRefresh = true
                }
            } catch (e: Exception) {
            }
        }

        fun deleteRecentDb(context: Context) {
            CoroutineScope(Dispatchers.IO).launch(block = { ClearRecentCacheJob(context) })
        }

        fun deleteRecentByTypeDb(context: Context, type: String) {
            CoroutineScope(Dispatchers.IO).launch(block = { DeleteRecentByTypeJob(context, type) })
        }

        /**
         * Unlike the other store methods, this writes synchronously on the caller's thread. The
         * type must equal one of four simple class names: "EngageUser", "Project",
         * "MediaGalleryItem" or "String". Any other value leaves the list empty, and insertAll
         * gets nothing to insert. Rows are only added here; existing rows of the same type are not
         * removed first.
         */
        fun storeRecentModel(fixedSizeQueue: FixedSizeQueue<*>, type: String, context: Context) {
            val list = ArrayList<RecentModel>()
            try {

                if (type == EngageUser::class.java.simpleName) {
                    for (item in fixedSizeQueue) {
                        // There is no inner try in this branch, so a failed cast or serialisation
                        // throws to the outer catch and nothing at all is inserted.
                        val user = item as EngageUser
                        val str = Utility.gson.toJson(user, EngageUser::class.java)
                        list.add(RecentModel(type, str))
                    }
                } else if (type == Project::class.java.simpleName) {
                    for (item in fixedSizeQueue) {
                        // The cast sits outside the inner try. A wrong element type aborts the
                        // whole store, while a toJson failure skips only that item.
                        val project = item as Project
                        try {
                            val str = Utility.gson.toJson(project, Project::class.java)
                            list.add(RecentModel(type, str))
                        } catch (_: Throwable) {
                        }
                    }
                } else if (type == MediaGalleryItem::class.java.simpleName) {
                    for (item in fixedSizeQueue) {
                        val media = item as MediaGalleryItem
                        try {
                            val str = Utility.gson.toJson(media, MediaGalleryItem::class.java)
                            list.add(RecentModel(type, str))
                        } catch (_: Throwable) {
                        }
                    }
                } else if (type == String::class.java.simpleName) {
                    for (item in fixedSizeQueue) {
                        val str = item as String
                        try {
                            // Gson writes the string as a JSON literal with quotes and escapes, so
                            // abc is stored as "abc". restoreRecentModel reverses this with
                            // fromJson.
                            val jsonString = Utility.gson.toJson(str, String::class.java)
                            list.add(RecentModel(type, jsonString))
                        } catch (_: Throwable) {
                        }
                    }
                }

                // Rows are inserted in the queue's iteration order.
                getRoomDb(context).recentDao().insertAll(list)
            } catch (_: Throwable) {
            }
        }

        /**
         * Walks rows in reverse of the order getAll returns, decodes each with the same Gson, and
         * appends it to the matching RecentCache list. A decode failure ends the method through
         * the catch, before the rows are deleted at the end. The media rows are the exception,
         * since those are deleted first.
         */
        fun restoreRecentModel(context: Context, type: String) {
            try {
                val m1 = getRoomDb(context).recentDao().getAll(type)
                if (type == EngageUser::class.java.simpleName) {
                    for (model in m1.asReversed()) {
                        val data = Utility.gson.fromJson(model.json, EngageUser::class.java)
                        RecentCache.recentlyAccessedPeople.add(data)
                    }
                } else if (type == Project::class.java.simpleName) {
                    for (model in m1.asReversed()) {
                        val data = Utility.gson.fromJson(model.json, Project::class.java)
                        RecentCache.recentlyAccessedTeam.add(data)
                    }
                } else if (type == String::class.java.simpleName) {
                    for (model in m1.asReversed()) {
                        val data = Utility.gson.fromJson(model.json, String::class.java)
                        RecentCache.recentlySearchHints.add(data)
                    }
                } else if (type == MediaGalleryItem::class.java.simpleName) {
                    // Media rows are deleted before decoding. A failure partway through therefore
                    // loses the rows that have not yet been restored.
                    getRoomDb(context).recentDao().deleteByType(MediaGalleryItem::class.java.simpleName)
                    for (model in m1.asReversed()) {
                        var data = Utility.gson.fromJson(model.json, MediaGalleryItem::class.java)
                        // Merges into the master entry and then adds that master instance, so the
                        // recent media list and the master map share objects. Example: if id 7 is
                        // already cached, the stored copy is merged into it and the cached object
                        // is what goes into recentlyAccessedMedia.
                        if (Cache.mediaGalleryMasterList.containsKey(data.id)) {
                            Cache.mediaGalleryMasterList.get(data.id)!!.merge(data)
                            data = Cache.mediaGalleryMasterList.get(data.id)!!
                        } else {
                            Cache.mediaGalleryMasterList.put(data.id, data)
                        }
                        RecentCache.recentlyAccessedMedia.add(data)
                    }
                }

                // Clears only the rows of this type, so the other recent types keep their
                // snapshots.
                getRoomDb(context).recentDao().deleteByType(type)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The instance is built per database object. The companion methods above use Utility.gson
     * instead, so this adapter does not affect what they store.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(
            ByteArray::class.java, Base64ByteArrayAdapter()
        )
        .create()

    /**
     * Writes byte arrays as one Base64 string instead of Gson's default array of numbers. NO_WRAP
     * leaves out line breaks, so the bytes 1, 2, 3 become "AQID". Reading expects a JSON string;
     * asString throws on an object or array.
     */
    private class Base64ByteArrayAdapter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ByteArray {
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }

        override fun serialize(src: ByteArray, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }
    }
}
