/*
 * Stand-in for the company server (test/dev only, stubs/server): the API. Registers every
 * (verb, path) the app's jobs send (shared/inventory/endpoints_RequestUtility.tsv) on the Router
 * and answers it from the Store, in the JSON the app's decoding reads (communication/
 * HttpResponseHandler and the models): feeds in the short-code maps of Feed(HashMap), colleagues
 * and teams with numeric ids, conversations, chat history, folders, to-dos. The smaller modules
 * (wikis, notes, courses, trackers, posts, ideas, ...) share one generic resource handler.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

    private final Store db;
    private final StubServer server;
    private final Router router = new Router();
    /** Paths answered without a session. */
    private static final Set<String> OPEN = Set.of("login.json", "v2/find_your_domain.json", "find_your_domain.json",
            "forgot_password.json");

    Api(Store db, StubServer server) {
        new java.security.SecureRandom().nextBytes(mediaKey);
        this.db = db;
        this.server = server;
        signIn();
        feeds();
        chats();
        people();
        teams();
        docs();
        for (Map<String, Object> team : db.list("teams", t -> true))
            teamFolder(team);
        tasks();
        todos();
        notifications();
        modules();
        quizzesAndStories();
    }

    /** The key the gallery's media links are signed with (a new one at each start). */
    private final byte[] mediaKey = new byte[32];

    /** A file's media link token for the user it is handed to, as a real server's signed media links carry (they load
     * without the session): the user's id, a dot, and the signature of the file and the user. */
    private String mediaToken(String fileId, String userId) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(mediaKey, "HmacSHA256"));
            return userId + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal((fileId + "/" + userId).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A GET of files/{id}/{name} carrying that file's media token. */
    private boolean signedMedia(Call call) {
        return signedMediaUser(call) != null;
    }

    /** The user whose media token for the file a GET of files/{id}/{name} carries, or null. */
    private String signedMediaUser(Call call) {
        String[] parts = call.path.split("/");
        String token = call.query.getOrDefault("token", ""), user = token.substring(0, Math.max(0, token.indexOf('.')));
        return call.verb.equals("GET") && parts.length == 3 && parts[0].equals("files")
                && java.security.MessageDigest.isEqual(mediaToken(parts[1], user).getBytes(StandardCharsets.UTF_8),
                        token.getBytes(StandardCharsets.UTF_8)) ? user : null;
    }

    /** Down for maintenance: every call is answered 503 with {"data": {"Service_Down": "15"}}. */
    volatile boolean maintenance;

    /** Every request's "VERB path?query" in the order received, for counting repeats. */
    final List<String> received = java.util.Collections.synchronizedList(new ArrayList<>());

    Reply answer(Call call) throws Exception {
        received.add(call.verb + " " + call.path + "?" + call.query);
        if (maintenance)
            return new Reply(503, Json.map("data", Json.map("Service_Down", "15")));
        boolean open = OPEN.contains(call.path) || signedMedia(call);
        if (!call.path.endsWith("find_your_domain.json") && !call.domain.equalsIgnoreCase(db.domain)) {
            Reply reply = Reply.error(404, "Domain not found: " + call.domain);
            ((Map<String, Object>) reply.body).put("CO", "DOMAIN_NOT_FOUND");
            return reply;
        }
        call.user = db.sessionUser(call.sessionId);
        if (!open && call.user == null)
            return Reply.error(401, "Your session has expired. Please sign in again.");
        if (!open && "false".equals(Json.text(call.user.get("active"))))
            return deactivated();
        Reply reply = router.route(call);
        if (reply == null)
            return Reply.error(404, "No such path: " + call.verb + " /api/" + call.path);
        return reply;
    }

    // ==========================================================================================
    // sign-in, configuration, account
    // ==========================================================================================

    private void signIn() {
        router.add("POST", "login.json", this::login);
        router.add("POST", "v2/find_your_domain.json", call -> {
            String email = call.param("email", "email_id", "username");
            // a user it holds, or an address at the company's mail domain (<domain>.*)
            String mailDomain = email.contains("@") ? email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT) : "";
            if (db.find("users", "email", email) == null && !mailDomain.startsWith(db.domain.toLowerCase(Locale.ROOT) + "."))
                return domainNotFound();
            return Reply.data(Json.map("domain_url", server.domainUrl(),
                    "domains", List.of(Json.map("domain_url", server.domainUrl(), "name", db.company))));
        });
        router.add("POST", "forgot_password.json", call -> {
            Map<String, Object> user = db.find("users", "email", call.param("email", "username"));
            if (user == null)
                return Reply.error(404, "No user with this email address.");
            // The reply says reset instructions were sent, but nothing is mailed here: the user
            // record only gets a password_reset_requested flag. The real server sends those
            // instructions to the address.
            user.put("password_reset_requested", true);
            return Reply.data("success", Json.map("message", "Instructions to reset your password were sent to " + user.get("email") + "."));
        });
        router.add("POST", "logout.json", call -> {
            db.endSession(call.sessionId);
            return Reply.ok();
        });
        router.add("GET,POST", "configuration.json", call -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("mangoapps_version", "20.1.0");
            config.put("server_version", "20.1.0");
            config.put("landing_page", "D");
            config.put("photo_shape", "2");
            config.put("storage_location", "local");
            config.put("can_view_images", "true");
            config.put("can_download_files", "true");
            config.put("show_disclaimer", "false");
            config.put("pin_required", "false");
            config.put("enable_status_update", "true");
            config.put("allow_colleague_awards", "true");
            config.put("can_create_project", "true"); // members may create projects
            config.put("moderation_setting", "POST_MODERATION"); // others' cards may be reported (flagged)
            config.put("can_hide_feed", "true"); // and hidden from one's own feed
            // the seed company's switches: members may create (and delete their own) groups and departments (secret ones too), hashtags and
            // personal tasks, comment on and subscribe to company posts; the app keeps each under its own name
            for (String key : List.of("can_create_group", "can_create_department", "can_create_secret_group", "can_create_secret_project",
                    "can_create_hashtags", "can_show_popularhashtag_in_composer", "enable_personal_tasks", "site_post_comments_flag",
                    "allow_posts_subscription", "enable_office_location", "can_delete_project", "can_delete_group", "can_delete_department"))
                config.put(key, "true");
            config.put("invitation_privacy", "A"); // anyone may invite others
            config.put("time_format", "h:mm a");
            config.put("default_message_prompt", "What are you working on right now?");
            config.put("domain_cust_support_email", "support@" + db.domain + ".test");
            config.put("label_for_milestone_plural", "Milestones");
            config.put("lms_course_label_singular", "Course");
            config.put("lms_course_label_plural", "Courses");
            config.put("lms_chapter_label_singular", "Chapter");
            config.put("lms_chapter_label_plural", "Chapters");
            config.put("company_name", db.company);
            config.put("label_for_task", "Task"); // the names the domain gives a task (compose entry "Create a Task", tabs)
            config.put("label_for_task_plural", "Tasks");
            config.put("enable_category_view_in_catalog", "false"); // the course catalog lists the courses, not categories
            config.put("is_gif_enabled", "true"); // chats offer GIFs (searched at the GIF service, see Tenor)
            config.put("enable_special_effects", "true"); // and messages sent with an effect (balloons, confetti)
            config.put("is_topic_based", "true"); // each new direct message a topic of its own, kept as a draft when left unsent
            config.put("dm_have_subject", "true"); // and given a subject
            // the user's own feed choices (save_comment_order/save_settings keep them): comments newest first unless changed, the
            // feed's team filter off unless turned on; new to-dos go on top of the list
            Map<String, Object> feedChoices = call.user == null ? Map.of() : userSettings(call.user);
            config.put("comments_order", Json.text(feedChoices.getOrDefault("comments_order", "NTO")));
            config.put("enable_news_feed_filter", Json.text(feedChoices.getOrDefault("enable_news_feed_filter", "false")));
            config.put("todo_settings", "0");
            // the domain's task types and priorities (seed task_types, task_priorities) as {id: [name, icon or colour]}
            Map<String, Object> taskTypes = new LinkedHashMap<>(), taskPriorities = new LinkedHashMap<>();
            for (Map<String, Object> type : db.list("task_types", null))
                taskTypes.put(Json.text(type.get("id")), List.of(type.get("name"), type.get("icon")));
            for (Map<String, Object> priority : db.list("task_priorities", null))
                taskPriorities.put(Json.text(priority.get("id")), List.of(priority.get("name"), priority.get("color")));
            config.put("taskTypeList", taskTypes);
            config.put("taskPriorityList", taskPriorities);
            // the second factor the vault asks of this user (EMAIL, AUTHAPP), NO once verified in this session
            Object vault2Fa = call.user == null ? null : call.user.get("vault_2fa_type");
            config.put("vault_2fa_type", vault2Fa == null || String.valueOf(call.sessionId).equals(call.user.get("vault_2fa_session")) ? "NO" : vault2Fa);
            // the vault's folders (its tabs); their files are listed by v2/vaults.json?fid=
            List<Object> vaultFolders = new ArrayList<>();
            for (Map<String, Object> folder : db.list("vault_folders", f -> true))
                vaultFolders.add(Json.map("id", Json.text(folder.get("id")), "name", folder.get("name")));
            config.put("vault_folders", vaultFolders);
            // the newest app release offered to devices (seed app_releases)
            List<Map<String, Object>> releases = db.list("app_releases", null);
            for (String key : List.of("app_version", "app_pkg_name", "mobileAppDescription", "is_mandatory_upgrade",
                    "last_mandatory_version", "download_url", "release_notes"))
                if (!releases.isEmpty())
                    config.put(key, releases.get(0).get(key));
            config.put("apps", List.of("chat", "messages", "docs", "tasks", "projects", "groups", "departments", "ideas", "posts",
                    "wikis", "trackers", "learn", "people", "hashtags", "questions", "polls", "recognition", "companynews", "companyinfo",
                    "dashboard", "mediagallery", "greetings", "library", "vault", "calendar"));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("configuration", config);
            body.put("data", Json.map("status", "success"));
            return new Reply(200, body);
        });
        router.add("PUT", "users/change_password.json", this::changePassword);
        router.add("PUT", "change_password.json", this::changePassword);
        for (String path : List.of("users/tos.json", "users/accept_privacy_policy.json", "users/update_mobile_device.json",
                "users/language_settings.json", "access.json", "v2/users/{id}/mpin_attempt.json",
                "v2/users/notifications/save_settings.json", "users/update_notification_settings.json",
                "v2/set_user_settings.json", "v2/feeds/save_settings.json", "v2/feeds/save_primary_secondary_config.json",
                "v2/feeds/rename_tab.json", "v2/feeds/save_comment_order.json", "v2/feeds/save_unread_feed_appearence.json")) {
            router.add("PUT,POST", path, call -> {
                // account settings: kept on the user as sent (a notification save's "settings" map as its members)
                Map<String, Object> settings = userSettings(call.user);
                Object sent = call.params.get("settings");
                for (Map.Entry<String, Object> entry : (sent instanceof Map ? (Map<String, Object>) sent : call.params).entrySet())
                    if (!entry.getKey().startsWith("_") && !(entry.getValue() instanceof Map))
                        settings.put(entry.getKey(), entry.getValue());
                return Reply.data(Json.map("status", "success", "settings", settings));
            });
        }
        for (String path : List.of("v2/users/notifications/get_settings.json", "users/get_notification_settings.json",
                "v2/feeds/get_settings.json", "v2/feeds/get_primary_secondary_list.json"))
            router.add("GET,POST", path, call -> Reply.data(Json.map("settings", userSettings(call.user))));
        // the domain's calendar event types (seed event_settings)
        router.add("GET,POST", "events/get_event_setting_details.json", call -> Reply.data(Json.map("event_settings", db.list("event_settings", null))));
        // an answer to an event (rsvp Y or N, with a note) is kept by the event's feed, per user: the feed lists it as ER
        router.add("POST", "events/{id}/rsvp.json", call -> {
            for (Map<String, Object> feed : db.list("feeds", f -> call.var("id").equals(Json.text(f.get("event_id"))))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> answers = (Map<String, Object>) feed.computeIfAbsent("rsvp", k -> new LinkedHashMap<String, Object>());
                answers.put(call.userId(), call.param("rsvp"));
                return Reply.data(Json.map("status", "success", "rsvp", call.param("rsvp")));
            }
            return Reply.notFound("event");
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> userSettings(Map<String, Object> user) {
        return (Map<String, Object>) user.computeIfAbsent("settings", k -> new LinkedHashMap<String, Object>());
    }

    /** A deactivated account's devices are disabled: {"error", "access": {"status": "DP", "message"}}. */
    private static Reply deactivated() {
        Reply reply = Reply.error(403, "Your account is deactivated.");
        ((Map<String, Object>) reply.body).put("access", Json.map("status", "DP", "message", "Your account is deactivated."));
        return reply;
    }

    private static Reply domainNotFound() {
        Reply reply = Reply.error(404, "We could not find your company. Please check the email address.");
        ((Map<String, Object>) reply.body).put("CO", "DOMAIN_NOT_FOUND");
        return reply;
    }

    private Reply login(Call call) {
        String username = call.param("username", "email", "email_id");
        Map<String, Object> user;
        if (username.isEmpty() && call.sessionId != null && db.sessionUser(call.sessionId) != null) {
            // a session taken over from the web sign-on is confirmed without credentials
            user = db.sessionUser(call.sessionId);
        } else {
            user = db.find("users", "email", username);
            if (user == null)
                user = db.find("users", "username", username);
            if (user == null || !passwordMatches(user, call.param("password")))
                return Reply.error(401, "Invalid email or password.");
            if ("false".equals(Json.text(user.get("active"))))
                return deactivated();
            call.sessionId = db.newSession(Json.text(user.get("id")));
        }
        user.put("active_at", System.currentTimeMillis());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("session_id", call.sessionId);
        data.put("_felix_session_id", call.sessionId);
        data.put("user_id", Json.text(user.get("id")));
        data.put("name", Json.text(user.get("name")));
        data.put("email", Json.text(user.get("email")));
        data.put("photo", Json.text(user.get("photo")));
        data.put("domain_url", server.domainUrl());
        data.put("is_admin", Json.text(user.getOrDefault("is_admin", false)));
        data.put("user_type", Json.text(user.getOrDefault("user_type", "")));
        data.put("first_login", Json.text(user.getOrDefault("first_login", false)));
        data.put("company_name", db.company);
        // where the app's push socket connects (PushListener; a port other than 5223 is plain TCP)
        data.put("push_url", server.host());
        data.put("push_port", server.pushPort());
        return Reply.data(data);
    }

    /** The app sends the password Base64-encoded; plain text is taken as well (curl). */
    private static boolean passwordMatches(Map<String, Object> user, String sent) {
        String password = Json.text(user.get("password"));
        if (password.isEmpty() || sent.isEmpty())
            return false;
        if (password.equals(sent))
            return true;
        try {
            return password.equals(new String(Base64.getDecoder().decode(sent.trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private Reply changePassword(Call call) {
        String oldPassword = call.param("old_password", "current_password");
        String newPassword = call.param("new_password", "password");
        if (!oldPassword.isEmpty() && !passwordMatches(call.user, oldPassword))
            return Reply.error(422, "The current password is not correct.");
        if (newPassword.isEmpty())
            return Reply.error(422, "The new password is empty.");
        String plain = newPassword;
        try {
            String decoded = new String(Base64.getDecoder().decode(newPassword), StandardCharsets.UTF_8);
            if (!oldPassword.isEmpty() && passwordMatches(call.user, oldPassword)
                    && !oldPassword.equals(Json.text(call.user.get("password"))))
                plain = decoded; // the old one came encoded, so the new one is too
        } catch (IllegalArgumentException e) {
            // plain text
        }
        call.user.put("password", plain);
        call.user.put("first_login", false);
        return Reply.data("success", Json.map("message", "Password changed."));
    }

    // ==========================================================================================
    // feeds, comments, likes
    // ==========================================================================================

    private void feeds() {
        router.add("GET", "feeds.json", call -> feedList(call, f -> !isDirect(f)));
        router.add("POST", "feeds.json", call -> newFeed(call, "U"));
        router.add("POST", "feeds/ask_question.json", call -> newFeed(call, "Q"));
        router.add("POST", "feeds/create_poll.json", call -> newFeed(call, "O"));
        router.add("GET", "feeds/whats_new.json", call -> feedList(call, f -> !isDirect(f) && !readBy(f, call)));
        router.add("GET", "feeds/mentions.json", call -> feedList(call, f -> Store.ids(f, "mentions").contains(call.userId())));
        router.add("GET", "feeds/watched.json", call -> feedList(call, f -> !isDirect(f) && Store.ids(f, "watched_by").contains(call.userId())));
        router.add("GET", "feeds/get_questions.json", call -> {
            String filter = call.param("filter"); // ANSWERED_QUES, UNANSWERED_QUES, PINNED_QUES or all
            return feedList(call, f -> "Q".equals(f.get("category"))
                    && (!filter.equals("ANSWERED_QUES") || !comments("feed_id", Json.text(f.get("id"))).isEmpty())
                    && (!filter.equals("UNANSWERED_QUES") || comments("feed_id", Json.text(f.get("id"))).isEmpty())
                    && (!filter.equals("PINNED_QUES") || !Store.ids(f, "pinned_by").isEmpty()));
        });
        router.add("GET", "v2/greetings/get_greeting_feeds.json", call -> feedList(call, f -> "GR".equals(f.get("category"))));
        router.add("GET", "feeds/wall.json", call -> {
            // a colleague's wall, all of it or (filter_by) its pinned feeds, those mentioning them or those posted from start_date to end_date
            String filter = call.param("filter_by");
            long from = dayStart(call.param("start_date")), to = dayStart(call.param("end_date")) + 86_400_000L;
            return feedList(call, f -> onWall(f, call.param("wall_user_id"))
                    && (!filter.equals("pinned") || !Store.ids(f, "pinned_by").isEmpty())
                    && (!filter.equals("mentions") || Store.ids(f, "mentions").contains(call.param("wall_user_id")))
                    && (!filter.equals("date_range") || Store.num(f.get("created_at")) >= from && Store.num(f.get("created_at")) < to));
        });
        router.add("GET", "users/{id}/wall.json", call -> feedList(call, f -> onWall(f, call.var("id"))));
        router.add("POST", "users/{id}/wall.json", call -> {
            call.params.put("to_user_id", call.var("id"));
            return newFeed(call, "U");
        });
        router.add("GET", "hash_tags/feeds.json", call -> {
            String tag = call.param("tag_id", "hash_tag", "tag", "name", "query").replace("#", "").toLowerCase(Locale.ROOT);
            return feedList(call, f -> tag.isEmpty() ? !Store.ids(f, "hashtags").isEmpty() : Store.ids(f, "hashtags").contains(tag));
        });
        router.add("GET", "files/get_document_feeds.json", call -> feedList(call, f -> !Store.ids(f, "attachments").isEmpty()));
        router.add("GET", "posts/get_post_feeds.json", call -> {
            // the published posts (of the asked team, if one)
            String team = call.param("conversation_id");
            return postFeeds(call, p -> "published".equalsIgnoreCase(Json.text(p.get("status"))) && (team.isEmpty() || team.equals(Json.text(p.get("project_id")))));
        });
        // who viewed a post (resource Feed: the post of resource_id, which the app writes as "<id>.json?limit=20"), offset counted from 1
        router.add("GET", "v2/analytics/get_object_views", call -> {
            Map<String, Object> post = db.get("posts", call.param("resource_id").replaceAll("\\D.*", ""));
            if (post == null || !"Feed".equals(call.param("resource")))
                return Reply.notFound("Post");
            List<String> viewers = Store.ids(post, "viewed_by");
            List<Object> views = new ArrayList<>();
            for (int i = Math.max(0, call.intParam("offset", 1) - 1); i < viewers.size() && views.size() < 20; i++) {
                Map<String, Object> user = db.get("users", viewers.get(i));
                views.add(Json.map("user_id", viewers.get(i), "name", user == null ? "" : Json.text(user.get("name")), "photo", user == null ? "" : Json.text(user.get("photo")),
                        "view_count", 1, "viewed_at", Json.text(post.get("updated_at")), "platforms", List.of()));
            }
            return Reply.data(Json.map("views", views, "total_count", viewers.size()));
        });
        router.add("GET", "posts/get_all_posts.json", call -> {
            // the Posts screen's tabs: all published posts, the announcements, those whose feed the reader pinned, the archived
            String filter = call.param("filter_by");
            return postFeeds(call, p -> filter.equals("archived") ? "archived".equalsIgnoreCase(Json.text(p.get("status"))) : "published".equalsIgnoreCase(Json.text(p.get("status")))
                    && (!filter.equals("announcements") || "true".equals(Json.text(p.get("is_announcement"))))
                    && (!filter.equals("pinned") || db.get("feeds", Json.text(p.get("associated_feed_id"))) != null
                        && Store.ids(db.get("feeds", Json.text(p.get("associated_feed_id"))), "pinned_by").contains(call.userId())));
        });
        for (String kind : List.of("projects", "groups", "departments", "teams")) {
            router.add("GET", kind + "/{id}/wall.json", call -> feedList(call, f -> call.var("id").equals(Json.text(f.get("team_id")))));
            router.add("GET", kind + "/{id}/wall/unread.json", call -> feedList(call,
                    f -> call.var("id").equals(Json.text(f.get("team_id"))) && !readBy(f, call)));
            router.add("GET", kind + "/{id}/wall/mentions.json", call -> feedList(call,
                    f -> call.var("id").equals(Json.text(f.get("team_id"))) && Store.ids(f, "mentions").contains(call.userId())));
            router.add("GET", kind + "/{id}/wall/my_feeds.json", call -> feedList(call,
                    f -> call.var("id").equals(Json.text(f.get("team_id"))) && call.userId().equals(Json.text(f.get("user_id")))));
            router.add("GET", kind + "/{id}/wall/pinned.json", call -> feedList(call,
                    f -> call.var("id").equals(Json.text(f.get("team_id"))) && Store.ids(f, "pinned_by").size() > 0));
        }
        router.add("GET", "feeds/{id}.json", call -> {
            // an idea reads as a feed too, by its id, with its comments (PostCommentListView)
            Map<String, Object> feed = visibleFeed(call, call.var("id")) != null ? visibleFeed(call, call.var("id")) : db.get("ideas", call.var("id"));
            if (feed == null)
                return Reply.notFound("Feed");
            Store.ids(feed, "read_by").add(call.userId());
            boolean allComments = !"N".equals(call.param("all_comments")); // all_comments=N: the latest comments only, as in the lists
            return Reply.data(Json.map("FEED", feedView(feed, call.userId(), allComments), "FEED_LIST", List.of(feedView(feed, call.userId(), allComments))));
        });
        router.add("PUT", "feeds/{id}.json", call -> {
            Map<String, Object> feed = ownFeed(call, call.var("id"));
            if (feed == null)
                return Reply.notFound("Feed");
            String body = call.param("body", "message");
            if (!body.isEmpty()) {
                feed.put("body", body);
                feed.put("is_edited", true);
                tagFeed(feed);
            }
            db.touch(feed);
            return Reply.data(Json.map("FEED", feedView(feed, call.userId(), true)));
        });
        router.add("DELETE", "feeds/{id}.json", call -> {
            Map<String, Object> feed = ownFeed(call, call.var("id"));
            if (feed == null)
                return Reply.notFound("Feed");
            db.remove("feeds", call.var("id"));
            for (Map<String, Object> comment : db.list("comments", c -> call.var("id").equals(Json.text(c.get("feed_id")))))
                db.remove("comments", Json.text(comment.get("id")));
            return Reply.data(Json.map("status", "success", "id", call.var("id")));
        });
        router.add("GET", "feeds/mark_as_read.json", call -> markRead(call, true));
        router.add("PUT", "feeds/mark_as_unread.json", call -> markRead(call, false));
        router.add("PUT", "feeds/mark_all_unread_as_read.json", call -> {
            for (Map<String, Object> feed : db.list("feeds", f -> feedVisible(f, call.userId())))
                if (!Store.ids(feed, "read_by").contains(call.userId()))
                    Store.ids(feed, "read_by").add(call.userId());
            return Reply.ok();
        });
        router.add("POST", "feeds/hide_entity", call -> hide(call, true));
        router.add("POST", "feeds/unhide_entity", call -> hide(call, false));
        router.add("POST,DELETE", "feeds/{id}/bookmark.json", call -> flagList(call, "feeds", call.var("id"), "watched_by", call.verb.equals("POST")));
        router.add("POST,DELETE", "feeds/{id}/bookmark_feed.json", call -> flagList(call, "feeds", call.var("id"), "watched_by", call.verb.equals("POST")));
        router.add("POST,DELETE", "feeds/{id}/watch.json", call -> flagList(call, "feeds", call.var("id"), "watched_by", call.verb.equals("POST")));
        router.add("POST", "feeds/flag.json", call -> {
            Map<String, Object> feed = db.get("feeds", call.param("id", "feed_id"));
            Map<String, Object> comment = feed == null ? db.get("comments", call.param("id")) : null;
            Map<String, Object> target = feed != null ? feed : comment;
            if (target == null)
                return Reply.notFound("Item");
            Store.ids(target, "flagged_by").add(call.userId());
            return Reply.data("success", Json.map("message", "Flagged"));
        });
        router.add("POST", "flag.json", call -> {
            Map<String, Object> target = db.get("feeds", call.param("id", "feed_id"));
            if (target == null)
                target = db.get("comments", call.param("id"));
            if (target == null)
                return Reply.notFound("Item");
            Store.ids(target, "flagged_by").add(call.userId());
            return Reply.ok();
        });

        // likes
        router.add("POST", "feeds/{id}/like.json", call -> like(call, "feeds", true));
        router.add("POST", "feeds/{id}/unlike.json", call -> like(call, "feeds", false));
        router.add("POST", "comments/{id}/like.json", call -> like(call, "comments", true));
        router.add("POST", "comments/{id}/unlike.json", call -> like(call, "comments", false));
        router.add("GET", "comments/{id}/dislike.json", call -> flagList(call, "comments", call.var("id"), "disliked_by", true));
        router.add("GET", "feeds/{id}/likes.json", call -> likers(call, "feeds"));
        router.add("GET", "comments/{id}/likes.json", call -> likers(call, "comments"));
        router.add("GET", "comments/{id}/dislikes.json", call -> {
            Map<String, Object> comment = db.get("comments", call.var("id"));
            return comment == null ? Reply.notFound("Comment") : Reply.data("users", users(Store.ids(comment, "disliked_by"), call));
        });
        router.add("POST", "likes.json", call -> {
            String kind = call.param("likeable_type").equalsIgnoreCase("Attachment") ? "files" : "feeds";
            Map<String, Object> item = db.get(kind, call.param("likeable_id"));
            if (item == null)
                return Reply.notFound("Item");
            List<String> likes = Store.ids(item, "likes");
            if (!likes.remove(call.userId()))
                likes.add(call.userId());
            return Reply.data(Json.map("likes_count", likes.size(), "is_liked", likes.contains(call.userId())));
        });
        router.add("GET", "likes.json", call -> {
            Map<String, Object> item = db.get("files", call.param("likeable_id"));
            return item == null ? Reply.notFound("Item") : Reply.data("users", users(Store.ids(item, "likes"), call));
        });

        // comments
        // an idea's comments go by the idea's id as its feed id (IdeaDetailView)
        router.add("GET", "feeds/{id}/comments.json", call -> {
            Map<String, Object> feed = visibleFeed(call, call.var("id")) != null ? visibleFeed(call, call.var("id")) : db.get("ideas", call.var("id"));
            if (feed == null)
                return Reply.notFound("Feed");
            List<Object> list = new ArrayList<>();
            List<Map<String, Object>> all = comments("feed_id", call.var("id"));
            // a page (limit, page) counts back from the newest: page 1 the latest limit comments, page 2 those before; oldest first in each
            int limit = call.param("limit").isEmpty() ? all.size() : Integer.parseInt(call.param("limit"));
            int page = call.param("page").isEmpty() ? 1 : Integer.parseInt(call.param("page"));
            for (Map<String, Object> comment : all.subList(Math.max(0, all.size() - page * limit), Math.max(0, all.size() - (page - 1) * limit)))
                list.add(commentView(comment, call.userId()));
            return Reply.data(Json.map("COMMENT_LIST", list, "HI", call.var("id")));
        });
        router.add("POST", "feeds/{id}/comments.json", call -> {
            Map<String, Object> feed = visibleFeed(call, call.var("id")) != null ? visibleFeed(call, call.var("id")) : db.get("ideas", call.var("id"));
            if (feed == null)
                return Reply.notFound("Feed");
            Map<String, Object> comment = newComment(call, "feed_id", call.var("id"));
            db.touch(feed);
            Store.ids(feed, "read_by").retainAll(List.of(call.userId()));
            if (!call.userId().equals(Json.text(feed.get("user_id"))))
                notify(Json.text(feed.get("user_id")), call.user, "comment",
                        call.user.get("name") + " commented on your post", "feeds", call.var("id"));
            Map<String, Object> view = commentView(comment, call.userId());
            if (db.get("feeds", call.var("id")) == null)
                feed.put("comments_count", comments("feed_id", call.var("id")).size());
            if (db.get("feeds", call.var("id")) == null)
                return Reply.data(Json.map("id", Json.text(comment.get("id")), "comment", view, "COMMENT", view));
            return Reply.data(Json.map("id", Json.text(comment.get("id")), "comment", view, "COMMENT", view,
                    "FEED", feedView(feed, call.userId(), true)));
        });
        // a poll's vote: a comment holding the chosen options ("response", read back as OZ)
        router.add("POST", "feeds/{id}/comment.json", call -> {
            Map<String, Object> feed = visibleFeed(call, call.var("id"));
            if (feed == null)
                return Reply.notFound("Feed");
            if (!"O".equals(feed.get("category")) || call.param("response").isEmpty())
                return Reply.error(422, "Choose an option of the poll.");
            Map<String, Object> comment = newComment(call, "feed_id", call.var("id"));
            comment.put("response", call.param("response"));
            db.touch(feed);
            Map<String, Object> view = commentView(comment, call.userId());
            return Reply.data(Json.map("id", Json.text(comment.get("id")), "comment", view, "COMMENT", view,
                    "FEED", feedView(feed, call.userId(), true)));
        });
        router.add("PUT", "comments/{id}.json", call -> {
            Map<String, Object> comment = db.get("comments", call.var("id"));
            if (comment == null || !call.userId().equals(Json.text(comment.get("user_id"))))
                return Reply.notFound("Comment");
            // the edit's text: body or message, or comment (the app's {"comment":{"comment":...}}: the inner one)
            Object sent = call.params.get("comment");
            comment.put("body", sent instanceof Map ? Json.text(((Map<?, ?>) sent).get("comment")) : call.param("body", "message", "comment"));
            db.touch(comment);
            return Reply.data(Json.map("id", call.var("id"), "comment", commentView(comment, call.userId())));
        });
        router.add("DELETE", "comments/{id}.json", call -> {
            Map<String, Object> comment = db.get("comments", call.var("id"));
            if (comment == null)
                return Reply.notFound("Comment");
            db.remove("comments", call.var("id"));
            return Reply.data(Json.map("status", "success", "id", call.var("id")));
        });
        router.add("GET", "comments/{id}/accept_ans.json", call -> flagList(call, "comments", call.var("id"), "accepted_by", true));
        router.add("GET", "comments/{id}/undo_accepted_ans.json", call -> flagList(call, "comments", call.var("id"), "accepted_by", false));

        // direct messages: feeds among a list of members; the Messages tabs filter them: U unread, P pinned, D the
        // user's drafts, AR those asking the user's acknowledgement (approvals), R archived
        router.add("GET", "feeds/direct_messages.json", call -> {
            String filter = call.param("filter");
            return feedList(call, f -> isDirect(f) && Store.ids(f, "members").contains(call.userId())
                    && (!filter.equals("U") || !readBy(f, call))
                    && (!filter.equals("P") || Store.ids(f, "watched_by").contains(call.userId()))
                    && filter.equals("D") == "Draft".equals(f.get("dm_status"))
                    && (!filter.equals("AR") || ("T".equals(f.get("ack_type")) && !call.userId().equals(Json.text(f.get("user_id")))
                            && !Store.ids(f, "acknowledged_by").contains(call.userId())))
                    && filter.equals("R") == Store.ids(f, "archived_by").contains(call.userId()));
        });
        router.add("POST,PUT", "feeds/direct_messages.json", call -> newFeed(call, "U"));
        router.add("POST,PUT", "feeds/direct_messages/{id}/send_or_draft_msg.json", call -> {
            Map<String, Object> feed = visibleFeed(call, call.var("id"));
            if (feed == null)
                return Reply.notFound("Message");
            // the user's draft, saved again or sent: its text, subject, members and status as the app sends them
            if ("Draft".equals(feed.get("dm_status")) && call.userId().equals(Json.text(feed.get("user_id")))) {
                feed.put("body", call.param("body", "message"));
                feed.put("title", call.param("dm_subject"));
                List<String> members = call.list("users", "user_ids");
                members.add(0, call.userId());
                feed.put("members", new ArrayList<>(new LinkedHashSet<>(members)));
                feed.put("dm_status", call.param("dm_status"));
                db.touch(feed);
                for (String member : Store.ids(feed, "members"))
                    if (!member.equals(call.userId()) && !"Draft".equals(feed.get("dm_status")))
                        notify(member, call.user, "direct_message", call.user.get("name") + " sent you a message", "feeds", Json.text(feed.get("id")));
                return Reply.data(Json.map("FEED", feedView(feed, call.userId(), true), "id", Json.text(feed.get("id"))));
            }
            Map<String, Object> comment = newComment(call, "feed_id", call.var("id"));
            db.touch(feed);
            Store.ids(feed, "read_by").retainAll(List.of(call.userId()));
            return Reply.data(Json.map("id", Json.text(comment.get("id")), "comment", commentView(comment, call.userId()),
                    "FEED", feedView(feed, call.userId(), true)));
        });
        router.add("POST", "feeds/direct_messages/check_append_msg.json", call -> feedList(call,
                f -> isDirect(f) && Store.ids(f, "members").contains(call.userId())));
        router.add("GET", "feeds/direct_messages/{id}/members.json", call -> {
            Map<String, Object> feed = visibleFeed(call, call.var("id"));
            return feed == null ? Reply.notFound("Message") : Reply.data("users", users(Store.ids(feed, "members"), call));
        });
        router.add("POST", "feeds/direct_messages/{id}/invite.json", call -> {
            Map<String, Object> feed = visibleFeed(call, call.var("id"));
            if (feed == null)
                return Reply.notFound("Message");
            for (String id : call.list("user_ids", "users", "add_member_ids"))
                if (!Store.ids(feed, "members").contains(id) && db.get("users", id) != null)
                    Store.ids(feed, "members").add(id);
            return Reply.data("users", users(Store.ids(feed, "members"), call));
        });
        router.add("PUT", "feeds/direct_messages/archived_msg.json", call -> flagList(call, "feeds", call.param("feed_id"), "archived_by",
                call.param("archive_me").equals("Archived")));
        router.add("PUT", "feeds/direct_messages/mark_as_unread.json", call -> markRead(call, false));
        router.add("PUT", "feeds/direct_messages/mute_my_msg.json", call -> {
            Map<String, Object> feed = db.get("feeds", call.param("feed_id"));
            if (feed == null)
                return Reply.notFound("Message");
            List<String> muted = Store.ids(feed, "muted_by");
            if (!muted.remove(call.userId()))
                muted.add(call.userId());
            return Reply.data(Json.map("is_muted", muted.contains(call.userId())));
        });

        // hashtags
        router.add("GET", "hash_tags.json", call -> Reply.data("hash_tags", hashTags(call, null)));
        router.add("GET", "hash_tags/search.json", call -> Reply.data("hash_tags", hashTags(call, call.param("query"))));
        router.add("GET", "hash_tags/filter.json", call -> {
            // one category's tags: super (type=S; no tag here is one), popular (type=P, most posts first) or the
            // ones the user follows; a page of them (limit/offset)
            String type = call.param("type");
            List<Object> tags = hashTags(call, null);
            if ("S".equals(type))
                tags.clear();
            else if ("P".equals(type))
                tags.sort((a, b) -> Integer.compare((Integer) ((Map<?, ?>) b).get("feeds_count"), (Integer) ((Map<?, ?>) a).get("feeds_count")));
            else
                tags.removeIf(tag -> !Boolean.TRUE.equals(((Map<?, ?>) tag).get("is_following")));
            int offset = Math.min(tags.size(), Math.max(0, call.intParam("offset", 0)));
            int limit = call.intParam("limit", 50);
            return Reply.data("hash_tags", new ArrayList<>(tags.subList(offset, Math.min(tags.size(), offset + Math.max(0, limit)))));
        });
        router.add("PUT", "hash_tags/{id}/follow.json", call -> followTag(call, true));
        router.add("DELETE", "hash_tags/{id}/unfollow.json", call -> followTag(call, false));
    }

    private static boolean isDirect(Map<String, Object> feed) {
        return "DM".equals(feed.get("type"));
    }

    private static boolean readBy(Map<String, Object> feed, Call call) {
        return Store.ids(feed, "read_by").contains(call.userId()) || call.userId().equals(Json.text(feed.get("user_id")));
    }

    /** The start (this machine's zone, epoch ms) of a day as the app writes it, "Dec 15, 2026"; 0 when unreadable. */
    private static long dayStart(String day) {
        try {
            return java.time.LocalDate.parse(day.trim(), java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US))
                    .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (java.time.DateTimeException e) {
            return 0;
        }
    }

    private static boolean onWall(Map<String, Object> feed, String userId) {
        return !isDirect(feed) && (userId.equals(Json.text(feed.get("to_user_id")))
                || (userId.equals(Json.text(feed.get("user_id"))) && Json.text(feed.get("team_id")).isEmpty()));
    }

    private boolean feedVisible(Map<String, Object> feed, String userId) {
        if (Store.ids(feed, "hidden_by").contains(userId))
            return false;
        if (isDirect(feed)) // a draft is its writer's only
            return Store.ids(feed, "members").contains(userId) && (!"Draft".equals(feed.get("dm_status")) || userId.equals(Json.text(feed.get("user_id"))));
        String teamId = Json.text(feed.get("team_id"));
        if (!teamId.isEmpty()) {
            Map<String, Object> team = db.get("teams", teamId);
            return team != null && (isMember(team, userId) || "public".equals(Json.text(team.getOrDefault("privacy_type", "public"))));
        }
        return true;
    }

    private Map<String, Object> visibleFeed(Call call, String id) {
        Map<String, Object> feed = db.get("feeds", id);
        return feed != null && feedVisible(feed, call.userId()) ? feed : null;
    }

    private Map<String, Object> ownFeed(Call call, String id) {
        Map<String, Object> feed = db.get("feeds", id);
        if (feed == null)
            return null;
        boolean own = call.userId().equals(Json.text(feed.get("user_id")));
        return own || "true".equals(Json.text(call.user.get("is_admin"))) ? feed : null;
    }

    /**
     * Posts as feeds of category P, each with its title, its reader's address and, where the post has a voice file,
     * that file's address (with the session: the player sends no cookie); one page, the first.
     */
    private Reply postFeeds(Call call, Predicate<Map<String, Object>> filter) {
        List<Object> page = new ArrayList<>();
        if (call.intParam("offset", 0) == 0)
            for (Map<String, Object> post : db.list("posts", filter)) {
                Map<String, Object> feed = new LinkedHashMap<>(post);
                feed.put("category", "P");
                feed.put("body", post.get("description"));
                // a post with its own feed (where its comments and likes are kept) is listed as that feed
                if (db.get("feeds", Json.text(post.get("associated_feed_id"))) != null)
                    feed = db.get("feeds", Json.text(post.get("associated_feed_id")));
                Map<String, Object> view = feedView(feed, call.userId(), false);
                view.put("company_news_header", Json.text(post.get("title")));
                view.put("post_view_count", Store.ids(post, "viewed_by").size());
                view.put("MOBILE_URL", "https://" + call.host + "/posts/" + Json.text(post.get("id")));
                Map<String, Object> voice = db.get("files", Json.text(post.get("voice_file_id")));
                view.put("post_voice_url", voice == null ? "" : "https://" + call.host + "/files/" + Json.text(voice.get("id")) + "/"
                        + Json.text(voice.get("name")).replace(" ", "%20") + "?_felix_session_id=" + call.sessionId);
                page.add(view);
            }
        return Reply.data(Json.map("FEED_LIST", page, "total_count", page.size(), "offset", 0));
    }

    private Reply feedList(Call call, Predicate<Map<String, Object>> filter) {
        Set<String> teams = new LinkedHashSet<>(call.list("conversation_ids"));
        String teamParam = call.param("conversation_id", "project_id", "group_id");
        if (!teamParam.isEmpty())
            teams.add(teamParam);
        String type = call.param("feed_status_type");
        long updatedFrom = Store.num(call.param("updated_from"));
        List<Map<String, Object>> feeds = db.list("feeds", f -> feedVisible(f, call.userId()) && filter.test(f)
                && (teams.isEmpty() || teams.contains(Json.text(f.get("team_id"))))
                && (!type.equals("P") || !"S".equals(f.get("status_type")))
                && (!type.equals("S") || "S".equals(f.get("status_type")))
                && (updatedFrom == 0 || Store.num(f.get("updated_at")) < updatedFrom || call.has("offset")));
        int offset = Math.max(0, call.intParam("offset", 0));
        int limit = call.intParam("limit", 20);
        if (limit <= 0)
            limit = 20;
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < feeds.size() && page.size() < limit; i++)
            page.add(feedView(feeds.get(i), call.userId(), !"N".equals(call.param("all_comments"))));
        return Reply.data(Json.map("FEED_LIST", page, "total_count", feeds.size(), "offset", offset));
    }

    private Reply newFeed(Call call, String category) {
        String body = call.param("body", "message", "description");
        List<String> members = call.list("users", "user_ids");
        boolean direct = call.path.startsWith("feeds/direct_messages") || (!members.isEmpty() && call.param("feed_type").equals("direct_message"));
        if (body.isEmpty() && !category.equals("O"))
            return Reply.error(422, "The message is empty.");
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("user_id", call.userId());
        feed.put("body", body);
        feed.put("category", category);
        feed.put("platform", "Android");
        // a poll names its teams comma-joined, a team opened from its screen twice ("103,103"): one team
        String teamId = String.join(",", new LinkedHashSet<>(List.of(call.param("group_id", "project_id", "conversation_id").split(","))));
        String toUser = call.param("to_user_id", "wall_user_id");
        if (direct) {
            feed.put("type", "DM");
            members.add(0, call.userId());
            feed.put("members", new ArrayList<>(new LinkedHashSet<>(members)));
            feed.put("title", call.param("dm_subject"));
            feed.put("dm_status", call.param("dm_status"));
        } else if (!teamId.isEmpty()) {
            Map<String, Object> team = db.get("teams", teamId);
            if (team == null)
                return Reply.notFound("Team");
            if (!isMember(team, call.userId()))
                return Reply.error(403, "You are not a member of " + team.get("name") + ".");
            feed.put("type", "GRP");
            feed.put("team_id", teamId);
        } else if (!toUser.isEmpty()) {
            feed.put("type", "WAL");
            feed.put("to_user_id", toUser);
        } else {
            feed.put("type", "ALL");
        }
        if (category.equals("O")) {
            boolean custom = call.param("is_custom_label").equalsIgnoreCase("YES");
            feed.put("is_custom_label", custom ? "YES" : "NO");
            feed.put("poll_options", custom ? call.list("custom_labels") : new ArrayList<>(List.of("Yes", "No", "Maybe")));
        }
        if (category.equals("Q"))
            feed.put("title", call.param("title"));
        feed.put("attachments", call.list("attachments"));
        tagFeed(feed);
        db.add("feeds", feed);
        feed.put("read_by", new ArrayList<>(List.of(call.userId())));
        for (String mentioned : Store.ids(feed, "mentions"))
            notify(mentioned, call.user, "mention", call.user.get("name") + " mentioned you in a post", "feeds", Json.text(feed.get("id")));
        for (String member : Store.ids(feed, "members"))
            if (!member.equals(call.userId()) && !"Draft".equals(feed.get("dm_status")))
                notify(member, call.user, "direct_message", call.user.get("name") + " sent you a message", "feeds", Json.text(feed.get("id")));
        if (!direct)
            pushNewFeed(feed, call);
        Map<String, Object> view = feedView(feed, call.userId(), true);
        return Reply.data(Json.map("FEED", view, "id", Json.text(feed.get("id"))));
    }

    /**
     * A new post pushed to the apps of those whose feeds it belongs to (all who may see it but its author), as the
     * app's PushParser reads a new feed (a message with isreply N and isDelete N: pushType 1) and PushHandler builds it.
     */
    private void pushNewFeed(Map<String, Object> feed, Call call) {
        for (Map<String, Object> user : db.table("users").values()) {
            String to = Json.text(user.get("id"));
            if (to.equals(call.userId()) || !feedVisible(feed, to))
                continue;
            pushFeedTo(feed, call, to, feedCounts(to));
        }
    }

    /** The user's unread counts, which PushHandler.setFeedCounter reads with every new feed (and the unread notifications: the bell). */
    private String feedCounts(String to) {
        int unread = 0, direct = 0, mentions = 0;
        for (Map<String, Object> f : db.list("feeds", g -> feedVisible(g, to) && !Store.ids(g, "read_by").contains(to)
                && !to.equals(Json.text(g.get("user_id"))))) {
            if (isDirect(f))
                direct++;
            else
                unread++;
            if (Store.ids(f, "mentions").contains(to))
                mentions++;
        }
        int notifications = db.list("notifications", n -> to.equals(Json.text(n.get("user_id"))) && !"true".equals(Json.text(n.get("is_read")))).size();
        return "\" unread_feeds_count=\"" + unread + "\" privateMessageCount=\"" + direct + "\" mentionCount=\"" + mentions
                + "\" primaryCount=\"" + unread + "\" secondaryCount=\"0\" notifyOnMobileCount=\"" + notifications;
    }

    /** The user's counts pushed as the app's feed-read push carries them (feedMessage: pushType 13, no feed): the bell shows the unread notifications. */
    private void pushCounts(String to) {
        server.push(List.of(to), "<feedMessage isMarkAsRead=\"Y\" isMarkAllAsRead=\"N" + feedCounts(to) + "\"/>");
    }

    private void pushFeedTo(Map<String, Object> feed, Call call, String to, String counts) {
        String stanza = "<message isreply=\"N\" isDelete=\"N\" feedId=\"" + Json.text(feed.get("id")) + "\" type=\"" + Json.text(feed.get("type"))
                + "\" category=\"" + Json.text(feed.get("category")) + "\" fromUser=\"" + call.userId() + "\" from=\"" + call.userId()
                + "\" from_user_name=\"" + xml(Json.text(call.user.get("name"))) + "\" conversationId=\"" + Json.text(feed.get("team_id"))
                + "\" to=\"" + Json.text(feed.get("to_user_id")) + "\" title=\"" + xml(Json.text(feed.get("title")))
                + "\" platform=\"Android\" isPrimary=\"Y\" isSecondary=\"N\" isFeedUnreadCreated=\"Y" + counts
                + "\" message=\"" + xml(Json.text(feed.get("body"))) + "\">" // the banner's text: the notification, then the message
                + xml(Json.text(feed.get("body"))) + "<notification>New post</notification></message>";
        server.push(List.of(to), stanza);
    }

    /** Typed text as HTML, as the app's readers show it (Html.fromHtml): "&", "<" and ">" as entities, a line break as <br>. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Hashtags (#word) and mentions (@first name, @mention name) of a feed's text. */
    private void tagFeed(Map<String, Object> feed) {
        String body = Json.text(feed.get("body"));
        List<String> tags = new ArrayList<>();
        Matcher matcher = Pattern.compile("#(\\w+)").matcher(body);
        while (matcher.find())
            tags.add(matcher.group(1).toLowerCase(Locale.ROOT));
        feed.put("hashtags", tags);
        List<String> mentions = new ArrayList<>();
        String lower = body.toLowerCase(Locale.ROOT);
        for (Map<String, Object> user : db.table("users").values()) {
            String name = Json.text(user.get("name")).toLowerCase(Locale.ROOT);
            String first = name.split(" ")[0];
            if ((!first.isEmpty() && lower.matches("(?s).*@" + Pattern.quote(first) + "\\b.*")) || lower.contains("@" + name.replace(" ", "")))
                mentions.add(Json.text(user.get("id")));
        }
        feed.put("mentions", mentions);
    }

    private List<Map<String, Object>> comments(String field, String id) {
        List<Map<String, Object>> list = db.list("comments", c -> id.equals(Json.text(c.get(field))));
        list.sort((a, b) -> Long.compare(Store.num(a.get("created_at")), Store.num(b.get("created_at"))));
        return list;
    }

    private Map<String, Object> newComment(Call call, String field, String id) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put(field, id);
        comment.put("user_id", call.userId());
        // the text: body or message, or comment itself unless it is the map {"comment":{"body":...}} (its body read)
        comment.put("body", call.params.get("comment") instanceof Map ? call.param("body", "message") : call.param("body", "message", "comment"));
        comment.put("parent_id", call.param("parent_id"));
        comment.put("platform", "Android");
        comment.put("msg_content_type", call.param("msg_content_type").isEmpty() ? "PLAIN" : call.param("msg_content_type"));
        return db.add("comments", comment);
    }

    /** A feed as Feed(HashMap) reads it: short codes, every value text, LC a number in text. */
    private Map<String, Object> feedView(Map<String, Object> feed, String viewer, boolean allComments) {
        Map<String, Object> author = db.get("users", Json.text(feed.get("user_id")));
        Map<String, Object> team = db.get("teams", Json.text(feed.get("team_id")));
        List<Map<String, Object>> comments = comments("feed_id", Json.text(feed.get("id")));
        List<String> likes = Store.ids(feed, "likes");
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("HI", Json.text(feed.get("id")));
        view.put("HT", Json.text(feed.getOrDefault("type", "ALL")));
        view.put("ME", author == null ? "" : Json.text(author.get("name")));
        // the text as HTML, its entities escaped once more: Feed(HashMap) decodes them (Utility.decodeTags) and shows the HTML
        view.put("MX", html(html(Json.text(feed.get("body")))));
        view.put("OI", Json.text(feed.get("team_id")));
        view.put("ON", team == null ? "" : Json.text(team.get("name")));
        view.put("FD", Json.text(feed.get("user_id")));
        view.put("HO", Json.text(feed.get("to_user_id")));
        view.put("PF", Json.text(feed.getOrDefault("platform", "Web")));
        view.put("SB", Json.text(feed.get("created_at")));
        view.put("IZ", team != null && !"public".equals(Json.text(team.getOrDefault("privacy_type", "public"))) ? "Y" : "N");
        view.put("TE", Json.text(feed.getOrDefault("category", "U")));
        // the title the card shows (the app reads it as HTML): a post's is its poster's name, a team post's followed by
        // "in" and the team's name, each a link the app opens (mangoapps://profile, project, group or department with the
        // id); a direct message keeps its subject
        String byline = author == null ? "" : "<a href=\"mangoapps://profile?id=" + Json.text(author.get("id")) + "\">" + Json.text(author.get("name")) + "</a>"
                + (team == null ? "" : " in <a href=\"mangoapps://" + Json.text(team.get("type")).replaceAll("s$", "") + "?id=" + Json.text(team.get("id"))
                + "\">" + Json.text(team.get("name")) + "</a>");
        view.put("FTG", Json.text(feed.get("title")).isEmpty() && author != null && !isDirect(feed) ? byline : Json.text(feed.get("title")));
        view.put("UU", author == null ? "" : Json.text(author.get("photo")));
        view.put("PJ", "O".equals(feed.get("category")) ? "Y" : "N"); // a poll is open
        // the feed's web address: a post's, wiki's or page's ends with that item's id
        String item = feed.get("post_id") != null ? "/posts/" + Json.text(feed.get("post_id")) : feed.get("wiki_id") != null
                ? "/wikis/" + Json.text(feed.get("wiki_id")) : feed.get("page_id") != null ? "/pages/" + Json.text(feed.get("page_id")) : "";
        view.put("URL", item.isEmpty() ? "" : "https://" + server.domainUrl() + item);
        view.put("WC", "");
        view.put("LC", String.valueOf(likes.size()));
        view.put("ILC", likes.contains(viewer) ? "Y" : "N");
        // the reactions other than Like ("<user>:<kind>"): how many of each kind (<kind>_count) and whether the viewer gave it (is_<kind>)
        List<?> reactions = feed.get("reactions") instanceof List ? (List<?>) feed.get("reactions") : List.of();
        for (String kind : new String[]{"SuperLike", "Haha", "Yay", "Wow", "Sad"}) {
            view.put(kind.toLowerCase() + "_count", String.valueOf(reactions.stream().filter(r -> Json.text(r).endsWith(":" + kind)).count()));
            view.put("is_" + kind.toLowerCase(), reactions.contains(viewer + ":" + kind) ? "Y" : "N");
        }
        view.put("CNT", String.valueOf(comments.size()));
        view.put("IS", "N");
        view.put("VIS", "");
        view.put("BUK", Store.ids(feed, "watched_by").contains(viewer) ? "F" : "");
        view.put("is_read", Store.ids(feed, "read_by").contains(viewer) || viewer.equals(Json.text(feed.get("user_id"))) ? "true" : "false");
        view.put("is_edited", Json.text(feed.getOrDefault("is_edited", false)));
        view.put("updated_at", Json.text(feed.get("updated_at")));
        // the feed's tags, as the app reads them: Base64 text of a JSON array
        List<Object> tags = new ArrayList<>();
        for (String tag : Store.ids(feed, "hashtags"))
            tags.add(Json.map("id", tag, "tag_name", tag, "color", "", "is_super_tag", false));
        if (!tags.isEmpty())
            view.put("hash_tags", Base64.getEncoder().encodeToString(Json.write(tags).getBytes(StandardCharsets.UTF_8)));
        // the users a feed is for (an award's colleagues): the app reads a feed with them as an AppMessage
        List<String> toUsers = new ArrayList<>(Store.ids(feed, "to_users"));
        toUsers.addAll(Store.ids(feed, "colleagues"));
        if (!toUsers.isEmpty())
            view.put("TU", toUsers);
        // a quiz's feed, with its fields under the keys of a pushed quiz feed
        Map<String, Object> quiz = db.get("quizzes", Json.text(feed.get("quiz_id")));
        // a survey's feed (category SU) carries its survey under the same keys
        if (quiz == null)
            quiz = db.get("surveys", Json.text(feed.get("survey_id")));
        if (quiz != null) {
            view.put("quiz_survey_id", Json.text(quiz.get("id")));
            view.put("quiz_survey_enabled", "true");
            view.put("quiz_survey_questions", String.valueOf(((List<?>) quiz.getOrDefault("questions", List.of())).size()));
            view.put("quiz_survey_mandatory", "false");
            view.put("quiz_survey_anonymous", "false");
            view.put("quiz_survey_remaining_audience", "0");
        }
        // an event's feed (category V), with its fields under the keys Feed(HashMap) reads: its event's id, title, start
        // and end (epoch seconds), place, and the viewer's answer (Y, N or empty)
        if ("V".equals(feed.get("category"))) {
            view.put("EI", Json.text(feed.get("event_id")));
            view.put("ET", Json.text(feed.get("title")));
            view.put("ES", Json.text(feed.get("event_start")));
            view.put("ED", Json.text(feed.get("event_end")));
            view.put("EL", Json.text(feed.get("location")));
            view.put("ER", feed.get("rsvp") instanceof Map ? Json.text(((Map<?, ?>) feed.get("rsvp")).get(viewer)) : "");
        }
        // an automated feed, and the users (id, name) who posted stories to it
        Map<String, Object> storyUsers = new LinkedHashMap<>();
        for (Map<String, Object> story : db.list("stories", st -> Json.text(feed.get("id")).equals(Json.text(st.get("feed_id"))))) {
            Map<String, Object> poster = db.get("users", Json.text(story.get("user_id")));
            if (poster != null)
                storyUsers.putIfAbsent(Json.text(poster.get("id")), Json.map("id", Json.text(poster.get("id")), "name", poster.get("name")));
        }
        view.put("is_automation_feed", Json.text(feed.getOrDefault("is_automation_feed", false)));
        view.put("has_stories", storyUsers.isEmpty() ? "false" : "true");
        view.put("story_users", new ArrayList<>(storyUsers.values()));
        List<String> options = Store.ids(feed, "poll_options");
        for (int i = 0; i < options.size() && i < 3; i++)
            view.put("label" + (i + 1), options.get(i));
        if (feed.get("is_custom_label") != null)
            view.put("is_custom_label", Json.text(feed.get("is_custom_label")));
        // the uploaded files it carries, as Attachment(HashMap) reads them
        List<Object> attached = new ArrayList<>();
        for (String fileId : Store.ids(feed, "attachments"))
            if (db.get("files", fileId) != null)
                attached.add(Json.map("IN", fileId, "FQ", Json.text(db.get("files", fileId).get("name")),
                        "SZ", Json.text(db.get("files", fileId).getOrDefault("size", 0)), "AU", "https://" + server.domainUrl() + "/files/"
                        + fileId + "/" + Json.text(db.get("files", fileId).get("name")).replace(" ", "%20")));
        if (!attached.isEmpty())
            view.put("ATTACHMENT_LIST", attached);
        List<Object> list = new ArrayList<>();
        int from = allComments ? 0 : Math.max(0, comments.size() - 3);
        for (int i = from; i < comments.size(); i++)
            list.add(commentView(comments.get(i), viewer));
        view.put("COMMENT_LIST", list);
        if (isDirect(feed)) {
            List<Object> members = new ArrayList<>();
            List<String> toNames = new ArrayList<>();
            for (String id : Store.ids(feed, "members")) {
                members.add(id);
                if (!id.equals(Json.text(feed.get("user_id"))) && db.get("users", id) != null)
                    toNames.add(Json.text(db.get("users", id).get("name")));
            }
            view.put("members", members);
            view.put("to_users_list", String.join(",", toNames));
        }
        return view;
    }

    private Map<String, Object> commentView(Map<String, Object> comment, String viewer) {
        Map<String, Object> author = db.get("users", Json.text(comment.get("user_id")));
        List<String> likes = Store.ids(comment, "likes");
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("NI", Json.text(comment.get("id")));
        view.put("id", Json.text(comment.get("id")));
        // the text as the comment shows it, as HTML (a rich comment's is sent as HTML)
        view.put("MX", "RICH".equals(comment.get("msg_content_type")) ? Json.text(comment.get("body")) : html(Json.text(comment.get("body"))));
        view.put("ME", author == null ? "" : Json.text(author.get("name")));
        view.put("PF", Json.text(comment.getOrDefault("platform", "Web")));
        view.put("SB", Json.text(comment.get("created_at")));
        view.put("FD", Json.text(comment.get("user_id")));
        view.put("UU", author == null ? "" : Json.text(author.get("photo")));
        view.put("LC", String.valueOf(likes.size()));
        view.put("ILC", likes.contains(viewer) ? "Y" : "N");
        view.put("parent_id", Json.text(comment.get("parent_id")));
        view.put("msg_content_type", Json.text(comment.getOrDefault("msg_content_type", "PLAIN")));
        // a comment on a question is an answer
        Map<String, Object> feed = db.get("feeds", Json.text(comment.get("feed_id")));
        if (feed != null && "Q".equals(Json.text(feed.get("category"))))
            view.put("comment_type", "A");
        if (comment.get("response") != null)
            view.put("OZ", Json.text(comment.get("response")));
        return view;
    }

    private Reply like(Call call, String kind, boolean like) {
        Map<String, Object> item = db.get(kind, call.var("id"));
        if (item == null)
            return Reply.notFound(kind.equals("feeds") ? "Feed" : "Comment");
        // a reaction other than Like (?type=SuperLike|Haha|Yay|Wow|Sad) is kept by its kind, as "<user>:<kind>" in reactions
        String type = call.param("type");
        boolean plain = type.isEmpty() || type.equalsIgnoreCase("Like");
        List<String> likes = Store.ids(item, plain ? "likes" : "reactions");
        String entry = plain ? call.userId() : call.userId() + ":" + type;
        likes.remove(entry);
        if (like) {
            likes.add(entry);
            String owner = Json.text(item.get("user_id"));
            if (!owner.equals(call.userId()))
                notify(owner, call.user, "like", call.user.get("name") + " liked your " + (kind.equals("feeds") ? "post" : "comment"),
                        kind, call.var("id"));
        }
        return Reply.data(Json.map("id", call.var("id"), "LC", String.valueOf(Store.ids(item, "likes").size()), "likes_count", Store.ids(item, "likes").size(),
                "ILC", Store.ids(item, "likes").contains(call.userId()) ? "Y" : "N", "type", call.param("type")));
    }

    private Reply likers(Call call, String kind) {
        Map<String, Object> item = db.get(kind, call.var("id"));
        if (item == null)
            return Reply.notFound("Item");
        // ?type=<kind>: those who gave that reaction; Like the likes; no type: all who reacted
        String type = call.param("type");
        List<String> users = type.isEmpty() || type.equalsIgnoreCase("Like") ? new ArrayList<>(Store.ids(item, "likes")) : new ArrayList<>();
        if (!type.equalsIgnoreCase("Like"))
            for (String reaction : Store.ids(item, "reactions"))
                if ((type.isEmpty() || reaction.endsWith(":" + type)) && !users.contains(reaction.substring(0, reaction.indexOf(':'))))
                    users.add(reaction.substring(0, reaction.indexOf(':')));
        return Reply.data("users", users(users, call));
    }

    private Reply markRead(Call call, boolean read) {
        List<String> ids = call.list("id", "feed_id", "ids");
        for (String id : ids) {
            Map<String, Object> feed = db.get("feeds", id);
            if (feed == null)
                continue;
            List<String> readBy = Store.ids(feed, "read_by");
            readBy.remove(call.userId());
            if (read)
                readBy.add(call.userId());
        }
        return Reply.data(Json.map("status", "success", "ids", ids));
    }

    private Reply hide(Call call, boolean hide) {
        Map<String, Object> feed = db.get("feeds", call.param("entityVal", "id"));
        if (feed == null)
            return Reply.notFound("Feed");
        List<String> hidden = Store.ids(feed, "hidden_by");
        hidden.remove(call.userId());
        if (hide)
            hidden.add(call.userId());
        // the feed screens read success and the message they show from the answer itself
        return new Reply(200, Json.map("data", Json.map("status", "success"), "success", true, "message", hide ? "Hidden" : "Shown"));
    }

    /** Adds the caller to (or takes them from) a list field of an item: pinned_by, watched_by, ... */
    private Reply flagList(Call call, String kind, String id, String field, boolean on) {
        Map<String, Object> item = db.get(kind, id);
        if (item == null)
            return Reply.notFound("Item");
        List<String> list = Store.ids(item, field);
        list.remove(call.userId());
        if (on)
            list.add(call.userId());
        return Reply.data(Json.map("status", "success", "id", id, field, on));
    }

    private List<Object> hashTags(Call call, String query) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> feed : db.list("feeds", f -> feedVisible(f, call.userId())))
            for (String tag : Store.ids(feed, "hashtags"))
                counts.merge(tag, 1, Integer::sum);
        List<String> followed = Store.ids(call.user, "followed_tags");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (query != null && !entry.getKey().contains(query.replace("#", "").toLowerCase(Locale.ROOT)))
                continue;
            list.add(Json.map("id", entry.getKey(), "tag_name", entry.getKey(), "color", "", "is_super_tag", false,
                    "feeds_count", entry.getValue(), "is_following", followed.contains(entry.getKey())));
        }
        return list;
    }

    private Reply followTag(Call call, boolean follow) {
        String tag = call.var("id").replace("#", "").toLowerCase(Locale.ROOT);
        List<String> followed = Store.ids(call.user, "followed_tags");
        followed.remove(tag);
        if (follow)
            followed.add(tag);
        return Reply.data(Json.map("id", tag, "is_following", follow));
    }

    // ==========================================================================================
    // chats: conversations (1:1 and group) and team chats, messages
    // ==========================================================================================

    private void chats() {
        router.add("GET", "conversations.json", call -> conversations(call, false));
        router.add("GET", "conversations/unread.json", call -> conversations(call, true));
        router.add("GET", "chats/whats_new.json", call -> conversations(call, false));
        router.add("GET", "chats/consolidate_list.json", call -> conversations(call, false));
        router.add("GET", "chats/list.json", call -> chatNotifications(call));
        router.add("POST", "conversations.json", call -> {
            List<String> members = new ArrayList<>(call.list("add_member_ids", "user_ids"));
            for (String email : call.list("member_email_ids")) {
                Map<String, Object> user = db.find("users", "email", email);
                if (user != null)
                    members.add(Json.text(user.get("id")));
            }
            members.removeIf(id -> db.get("users", id) == null);
            if (members.isEmpty())
                return Reply.error(422, "Choose at least one colleague.");
            members.add(0, call.userId());
            members = new ArrayList<>(new LinkedHashSet<>(members));
            Map<String, Object> conversation = members.size() == 2 && call.param("name").isEmpty()
                    ? directConversation(call.userId(), members.get(1)) : null;
            if (conversation == null) {
                conversation = new LinkedHashMap<>();
                conversation.put("name", call.param("name"));
                conversation.put("is_group", members.size() > 2 || !call.param("name").isEmpty());
                conversation.put("creator_id", call.userId());
                conversation.put("members", members);
                conversation.put("admins", new ArrayList<>(List.of(call.userId())));
                db.add("conversations", conversation);
                for (String member : members)
                    if (!member.equals(call.userId()))
                        notify(member, call.user, "conversation", call.user.get("name") + " added you to a conversation",
                                "conversations", Json.text(conversation.get("id")));
            }
            String first = call.param("invite_msg", "message");
            if (!first.isEmpty())
                addMessage(conversation, call.userId(), first, "");
            Map<String, Object> view = conversationView(conversation, call.userId());
            return Reply.data(Json.map("conversation", view, "conversations", List.of(view), "id", view.get("id")));
        });
        router.add("POST", "chats.json", call -> {
            String other = call.param("user_id");
            if (db.get("users", other) == null)
                return Reply.notFound("User");
            Map<String, Object> conversation = directConversation(call.userId(), other);
            if (conversation == null) {
                conversation = new LinkedHashMap<>();
                conversation.put("is_group", false);
                conversation.put("creator_id", call.userId());
                conversation.put("members", new ArrayList<>(List.of(call.userId(), other)));
                db.add("conversations", conversation);
            }
            Map<String, Object> view = conversationView(conversation, call.userId());
            return Reply.data(Json.map("conversation", view, "conversations", List.of(view), "id", view.get("id"), "group_id", view.get("id")));
        });
        router.add("GET", "conversations/{id}.json", call -> {
            Map<String, Object> conversation = chat(call, call.var("id"));
            return conversation == null ? Reply.notFound("Conversation")
                    : Reply.data(Json.map("conversation", conversationView(conversation, call.userId())));
        });
        router.add("PUT", "conversations/{id}.json", call -> {
            Map<String, Object> conversation = chat(call, call.var("id"));
            if (conversation == null)
                return Reply.notFound("Conversation");
            for (String key : List.of("name", "description", "other_member_invite", "im_permission", "can_view_member",
                    "important_msg_sender", "privacy_type"))
                if (call.has(key))
                    conversation.put(key, call.param(key));
            inviteMembers(call, conversation);
            db.touch(conversation);
            return Reply.data(Json.map("conversation", conversationView(conversation, call.userId())));
        });
        router.add("GET", "conversations/{id}/settings.json", call -> {
            Map<String, Object> conversation = chat(call, call.var("id"));
            return conversation == null ? Reply.notFound("Conversation")
                    : Reply.data(Json.map("settings", conversationView(conversation, call.userId())));
        });
        router.add("GET", "conversations/{id}/members.json", call -> {
            Map<String, Object> conversation = chat(call, call.var("id"));
            if (conversation == null)
                return Reply.notFound("Conversation");
            List<Object> members = users(Store.ids(conversation, "members"), call); // "members" as a team's list gives them
            return Reply.data(Json.map("users", members, "members", members, "admins", Store.ids(conversation, "admins")));
        });
        router.add("POST,PUT", "conversations/{id}/manage.json", call -> manage(call, "conversations"));
        router.add("DELETE", "conversations/{id}/leave.json", call -> {
            Map<String, Object> conversation = chat(call, call.var("id"));
            if (conversation == null)
                return Reply.notFound("Conversation");
            Store.ids(conversation, "members").remove(call.userId());
            Store.ids(conversation, "admins").remove(call.userId());
            return Reply.ok();
        });
        router.add("POST", "conversations/{id}/mute.json", call -> flagList(call, kindOf(call.var("id")), call.var("id"), "muted_by", true));
        router.add("POST", "conversations/{id}/unmute.json", call -> flagList(call, kindOf(call.var("id")), call.var("id"), "muted_by", false));
        router.add("POST", "groups/rename.json", call -> {
            Map<String, Object> conversation = chat(call, call.param("convId", "id"));
            if (conversation == null)
                return Reply.notFound("Conversation");
            conversation.put("name", call.param("name"));
            db.touch(conversation);
            // the members' apps are told with a rename message (msgSubType CRN, the new name in convName)
            String at = String.valueOf(System.currentTimeMillis()), by = xml(Json.text(call.user.get("name")));
            server.push(Store.ids(conversation, "members"), "<message to=\"" + Json.text(conversation.get("id")) + "\" from=\"" + call.userId()
                    + "\" type=\"groupchat\" platform=\"1\" id=\"" + at + "\" msgID=\"" + at + "\" userName=\"" + by + "\"><mstag userName=\"" + by
                    + "\" userId=\"" + call.userId() + "\" msgSubType=\"CRN\" convName=\"" + xml(call.param("name")) + "\" /><body>" + by + " renamed the conversation to "
                    + xml(call.param("name")) + "</body></message>");
            return Reply.data(Json.map("conversation", conversationView(conversation, call.userId())));
        });
        router.add("POST", "conversations/{id}/delete_conv_msg.json", call -> deleteMessages(call));
        router.add("POST", "conversations/{id}/delete_conv_msgs.json", call -> deleteMessages(call));
        router.add("GET", "conversations/{id}/message/get_important_messages.json", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> message : messages(call.var("id")))
                if ("T".equals(Json.text(message.get("ack_type"))) && owesAck(message, call.userId())) { // the important messages the viewer has not read yet
                    Map<String, Object> view = messageView(message);
                    view.put("ack_type", "T");
                    view.put("is_ack_required", "true");
                    list.add(view);
                }
            return Reply.data("CHAT_MESSAGE_LIST", list);
        });
        router.add("GET", "chats/get_history.json", call -> {
            Map<String, Object> conversation = chat(call, call.param("conversation_id"));
            if (conversation == null)
                return Reply.notFound("Conversation");
            // created_at is the cursor, a message id ("0": none) or, as ids are times, a time (a chat
            // notification's); a negative limit asks for the messages before it (the latest when
            // there is none), a positive one for those after it
            Map<String, Object> at = db.get("messages", call.param("created_at"));
            long cursor = Store.num(at != null ? at.get("created_at") : call.param("created_at"));
            int limit = call.intParam("limit", -50);
            List<Map<String, Object>> all = messages(call.param("conversation_id"));
            List<Map<String, Object>> chosen = new ArrayList<>();
            for (Map<String, Object> message : all) {
                long id = Store.num(message.get("created_at"));
                if (limit < 0 ? cursor <= 0 || id < cursor : id > cursor)
                    chosen.add(message);
            }
            int count = Math.abs(limit);
            int from = limit < 0 ? Math.max(0, chosen.size() - count) : 0;
            int to = limit < 0 ? chosen.size() : Math.min(chosen.size(), count);
            List<Object> page = new ArrayList<>();
            for (int i = from; i < to; i++)
                page.add(messageView(chosen.get(i)));
            for (int i = from; i < to; i++) // a message asking for an acknowledgement: whether the viewer still owes it
                if (chosen.get(i).get("ack_type") != null) {
                    ((Map<String, Object>) page.get(i - from)).put("ack_type", Json.text(chosen.get(i).get("ack_type")));
                    ((Map<String, Object>) page.get(i - from)).put("is_ack_required", String.valueOf(owesAck(chosen.get(i), call.userId())));
                }
            Store.ids(conversation, "read_by").add(call.userId());
            return Reply.data(Json.map("CHAT_MESSAGE_LIST", page, "conversation_id", call.param("conversation_id")));
        });
        router.add("POST", "v2/chats/pin_unpin_chat.json", call -> {
            String id = call.param("source_id", "conversation_id", "id");
            Map<String, Object> chat = db.get(kindOf(id), id);
            if (chat == null)
                return Reply.notFound("Conversation");
            // the app sends the chat alone: the pin is switched, and the answer tells which way (is_pinned)
            String pin = call.param("is_pin", "pin");
            boolean on = pin.isEmpty() ? !Store.ids(chat, "pinned_by").contains(call.userId()) : !pin.equals("false");
            flagList(call, kindOf(id), id, "pinned_by", on);
            return new Reply(200, Json.map("status", "success", "id", id, "is_pinned", on));
        });
        router.add("POST", "workflows/acknowledge_message.json", call -> {
            Map<String, Object> message = db.get("messages", call.param("conversation_msg_id", "msg_id"));
            // the chat notifications tab acknowledges a message by its time (ids are times on the server)
            if (message == null)
                for (Map<String, Object> candidate : messages(call.param("conversation_id")))
                    if (Json.text(candidate.get("created_at")).equals(call.param("conversation_msg_id")))
                        message = candidate;
            if (message == null)
                return Reply.notFound("Message");
            Store.ids(message, "acknowledged_by").add(call.userId());
            Store.ids(message, "acknowledged_at").add(call.userId() + ":" + System.currentTimeMillis());
            // the members' apps are told (the reader's own marks it read, the sender's counts the reads): who read it, how many have
            String to = Json.text(message.get("conversation_id"));
            Map<String, Object> conversation = db.get(kindOf(to), to);
            if (conversation != null)
                server.push(Store.ids(conversation, "members"), "<mark-msg-as-acked to=\"" + to + "\" from=\"" + call.userId() + "\" msgID=\""
                        + Json.text(message.get("id")) + "\" count=\"" + new java.util.HashSet<>(Store.ids(message, "acknowledged_by")).size()
                        + "\" body=\"" + xml(Json.text(message.get("body"))) + "\"/>");
            return Reply.ok();
        });
        // an ack message's report: its acknowledgers with the time (acknowledged_at, "user:millis"), and the
        // conversation's other members not yet; the sender's app knows its message by the id it sent it under
        router.add("GET", "workflows/get_acknowledge_report.json", call -> {
            Map<String, Object> message = db.get("messages", call.param("conversation_msg_id"));
            for (Map<String, Object> sent : db.table("messages").values())
                if (message == null && call.param("conversation_msg_id").equals(Json.text(sent.get("client_id"))))
                    message = sent;
            Map<String, Object> conversation = message == null ? null : chat(call, Json.text(message.get("conversation_id")));
            if (conversation == null)
                return Reply.notFound("Message");
            List<String> acked = Store.ids(message, "acknowledged_by"), others = new ArrayList<>(Store.ids(conversation, "members"));
            others.removeAll(acked);
            others.remove(Json.text(message.get("from")));
            List<Object> read = users(acked, call);
            for (Object user : read)
                for (String at : Store.ids(message, "acknowledged_at"))
                    if (at.startsWith(Json.text(((Map<?, ?>) user).get("FD")) + ":"))
                        ((Map<String, Object>) user).put("acknowledged_at", Long.parseLong(at.substring(at.indexOf(':') + 1)));
            return Reply.data(Json.map("acknowledge_users", read, "not_acknowledge_users", users(others, call)));
        });
        // messages sent over HTTPS when the push socket is away: <message to="conv" id="..."><body>..</body></message>
        router.add("POST", "httpsMessaging", call -> {
            String xml = call.param("xml");
            if (!MESSAGE.matcher(xml).find())
                return Reply.data(Json.map("status", "success"));
            Map<String, Object> stored = receiveMessage(call.userId(), xml);
            if (stored == null)
                return Reply.notFound("Conversation");
            server.handOn(call.userId(), xml, stored);
            return Reply.data(Json.map("status", "success", "msgID", Json.text(stored.get("id")), "message", messageView(stored)));
        });
        router.add("POST", "v2/chats/{id}/reactions.json", call -> {
            Map<String, Object> message = db.get("messages", call.var("id"));
            if (message == null)
                return Reply.notFound("Message");
            Store.ids(message, "reactions").add(call.userId() + ":" + call.param("reaction", "emoji"));
            return Reply.ok();
        });
    }

    private static final Pattern MESSAGE = Pattern.compile("<message\\s([^>]*)>.*?<body>(.*?)</body>", Pattern.DOTALL);

    /**
     * A chat stanza from a member (over httpsMessaging or the push socket): stored in the
     * conversation named by its "to"; null when it holds no message or "to" is no chat of theirs.
     */
    Map<String, Object> receiveMessage(String userId, String xml) {
        Matcher message = MESSAGE.matcher(xml);
        if (!message.find())
            return null;
        String attributes = message.group(1);
        Call sender = new Call();
        sender.user = db.get("users", userId);
        Map<String, Object> conversation = chat(sender, attribute(attributes, "to"));
        if (conversation == null)
            return null;
        Map<String, Object> stored = addMessage(conversation, userId, unescape(message.group(2)), attribute(attributes, "id"));
        if ("true".equals(attribute(attributes, "is_ack_required")))
            stored.put("ack_type", attribute(attributes, "ack_type"));
        if (!attribute(attributes, "anim").isEmpty())
            stored.put("anim", attribute(attributes, "anim")); // the effect it is shown with (effectBalloons, effectConfetti)
        if (!attribute(xml, "msgSubType").isEmpty())
            stored.put("msgSubType", attribute(xml, "msgSubType")); // GIF: the body is the image's address
        return stored;
    }

    private static String attribute(String attributes, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** "teams" when the id is a team (team chat), "conversations" otherwise. */
    private String kindOf(String id) {
        return db.get("teams", id) != null ? "teams" : "conversations";
    }

    /** A conversation or team the caller takes part in. */
    private Map<String, Object> chat(Call call, String id) {
        Map<String, Object> conversation = db.get("conversations", id);
        if (conversation == null)
            conversation = db.get("teams", id);
        if (conversation == null || !Store.ids(conversation, "members").contains(call.userId()))
            return null;
        return conversation;
    }

    private Map<String, Object> directConversation(String a, String b) {
        if (a.equals(b))
            return null;
        for (Map<String, Object> conversation : db.table("conversations").values()) {
            List<String> members = Store.ids(conversation, "members");
            if (!"true".equals(Json.text(conversation.get("is_group"))) && members.size() == 2 && members.contains(a) && members.contains(b))
                return conversation;
        }
        return null;
    }

    private List<Map<String, Object>> messages(String conversationId) {
        List<Map<String, Object>> list = db.list("messages", m -> conversationId.equals(Json.text(m.get("conversation_id"))));
        list.sort((a, b) -> Long.compare(Store.num(a.get("created_at")), Store.num(b.get("created_at"))));
        return list;
    }

    private Map<String, Object> addMessage(Map<String, Object> conversation, String from, String body, String clientId) {
        Map<String, Object> message = new LinkedHashMap<>();
        // a message's id is its time in milliseconds, as the app dates a message by its id; the one its app sent it
        // under where it sent one (over HTTPS the app knows its message by that id alone)
        long id = clientId.matches("\\d+") ? Long.parseLong(clientId) : System.currentTimeMillis();
        while (db.get("messages", "" + id) != null)
            id++;
        message.put("id", "" + id);
        message.put("conversation_id", Json.text(conversation.get("id")));
        message.put("from", from);
        message.put("body", body);
        message.put("client_id", clientId);
        db.add("messages", message);
        db.touch(conversation);
        conversation.put("read_by", new ArrayList<>(List.of(from)));
        return message;
    }

    private Reply deleteMessages(Call call) {
        Map<String, Object> conversation = chat(call, call.var("id"));
        if (conversation == null)
            return Reply.notFound("Conversation");
        List<String> ids = call.list("msg_id", "msg_ids", "ids");
        if (ids.isEmpty()) // Delete all sends no ids: every message of the conversation
            for (Map<String, Object> message : messages(call.var("id")))
                db.remove("messages", Json.text(message.get("id")));
        for (String id : ids) {
            Map<String, Object> message = db.get("messages", id);
            if (message != null && call.userId().equals(Json.text(message.get("from"))))
                db.remove("messages", id);
        }
        return Reply.data(Json.map("status", "success", "ids", ids));
    }

    /** The user's chats: their conversations and the team chats with messages. */
    private List<Map<String, Object>> chatsOf(String userId) {
        List<Map<String, Object>> all = new ArrayList<>();
        all.addAll(db.list("conversations", c -> Store.ids(c, "members").contains(userId)));
        // team chats with messages
        all.addAll(db.list("teams", t -> isMember(t, userId) && !messages(Json.text(t.get("id"))).isEmpty()));
        return all;
    }

    /** How many of the user's chats they have not read (those the chat lists mark "unread"). */
    int unreadChats(String userId) {
        return (int) chatsOf(userId).stream().filter(c -> !Store.ids(c, "read_by").contains(userId)).count();
    }

    private Reply conversations(Call call, boolean unreadOnly) {
        long updatedFrom = Store.num(call.param("updated_from", "time"));
        List<Map<String, Object>> all = chatsOf(call.userId());
        all.sort((a, b) -> Long.compare(Store.num(b.get("updated_at")), Store.num(a.get("updated_at"))));
        int limit = call.intParam("limit", 50);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> conversation : all) {
            if (list.size() >= limit)
                break;
            boolean unread = !Store.ids(conversation, "read_by").contains(call.userId());
            // what is new in chats (chats/whats_new.json) also holds the chats the caller has not read
            if (updatedFrom > 0 && Store.num(conversation.get("updated_at")) <= updatedFrom
                    && !(unread && "chats/whats_new.json".equals(call.path)))
                continue;
            if (unreadOnly && !unread)
                continue;
            list.add(conversationView(conversation, call.userId()));
        }
        return Reply.data(Json.map("conversations", list, "total_count", all.size()));
    }

    /**
     * The chat notifications (chats/list.json): the messages of the caller's chats that ask them
     * for an acknowledgement (ack_type "T", from others), and the caller's messages others reacted
     * to, newest first; each with its reaction counts, acknowledged or not.
     */
    private Reply chatNotifications(Call call) {
        String viewer = call.userId();
        List<Map<String, Object>> chats = new ArrayList<>();
        chats.addAll(db.list("conversations", c -> Store.ids(c, "members").contains(viewer)));
        chats.addAll(db.list("teams", t -> isMember(t, viewer)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> chat : chats) {
            Map<String, Object> view = conversationView(chat, viewer);
            for (Map<String, Object> message : messages(Json.text(chat.get("id")))) {
                boolean own = viewer.equals(Json.text(message.get("from")));
                List<String> reactions = Store.ids(message, "reactions");
                boolean askAck = !own && "T".equals(Json.text(message.get("ack_type")));
                if (!askAck && !(own && !reactions.isEmpty()))
                    continue;
                Map<String, Object> item = messageView(message);
                item.put("conversation_name", view.get("name"));
                item.put("is_team_chat", db.get("teams", Json.text(chat.get("id"))) == chat ? "Y" : "N");
                item.put("ack_type", askAck ? "T" : "");
                item.put("is_acked", Store.ids(message, "acknowledged_by").contains(viewer) ? "true" : "false");
                for (String kind : List.of("like", "superlike", "haha", "yay", "wow", "sad"))
                    item.put(kind + "_count", reactions.stream().filter(r -> r.endsWith(":" + kind)).count());
                if (own) {
                    String[] last = reactions.get(reactions.size() - 1).split(":");
                    Map<String, Object> user = db.get("users", last[0]);
                    item.put("reaction", Json.map("user_id", last[0], "name", user == null ? "" : Json.text(user.get("name")),
                            "photo", user == null ? "" : Json.text(user.get("photo")), "reaction", last.length > 1 ? last[1] : ""));
                }
                list.add(item);
            }
        }
        list.sort((a, b) -> Long.compare(Store.num(b.get("created_at")), Store.num(a.get("created_at"))));
        int limit = call.intParam("limit", 50);
        int from = Math.max(0, (call.intParam("page", 1) - 1) * limit);
        return Reply.data(Json.map("notifications", list.subList(Math.min(from, list.size()), Math.min(from + limit, list.size())),
                "total_count", list.size()));
    }

    private Map<String, Object> conversationView(Map<String, Object> conversation, String viewer) {
        boolean team = db.get("teams", Json.text(conversation.get("id"))) == conversation;
        boolean group = team || "true".equals(Json.text(conversation.get("is_group")));
        List<String> members = Store.ids(conversation, "members");
        String other = "";
        String name = Json.text(conversation.get("name"));
        if (!group) {
            for (String member : members)
                if (!member.equals(viewer))
                    other = member;
            Map<String, Object> user = db.get("users", other);
            if (user != null)
                name = Json.text(user.get("name"));
        } else if (name.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (String member : members) {
                Map<String, Object> user = db.get("users", member);
                if (user != null && !member.equals(viewer))
                    names.add(Json.text(user.get("name")).split(" ")[0]);
            }
            name = String.join(", ", names);
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", Json.text(conversation.get("id")));
        view.put("name", name);
        view.put("is_group", group ? "true" : "false");
        if (!group)
            view.put("other_user_id", other);
        view.put("photo", Json.text(conversation.getOrDefault("photo", "")));
        view.put("has_default_photo", conversation.get("photo") == null ? "true" : "false");
        view.put("unread", Store.ids(conversation, "read_by").contains(viewer) ? "false" : "true");
        view.put("updated_at", Json.text(conversation.get("updated_at")));
        view.put("creator_id", Json.text(conversation.get("creator_id")));
        view.put("conv_sub_type", team ? Json.text(conversation.get("conv_sub_type")) : (group ? "C" : "U"));
        view.put("is_muted", Store.ids(conversation, "muted_by").contains(viewer) ? "true" : "false");
        view.put("is_pinned", Store.ids(conversation, "pinned_by").contains(viewer) ? "true" : "false");
        long important = messages(Json.text(conversation.get("id"))).stream().filter(m -> "T".equals(Json.text(m.get("ack_type"))) && owesAck(m, viewer)).count();
        view.put("has_important_message", important > 0 ? "1" : "0");
        view.put("important_message_count", important);
        view.put("members_count", members.size());
        view.put("is_admin", Store.ids(conversation, "admins").contains(viewer) ? "true" : "false");
        view.put("allow_members_to_invite", Store.ids(conversation, "admins").contains(viewer)
                || List.of("Y", "true").contains(Json.text(conversation.get("other_member_invite"))) ? "true" : "false");
        view.put("can_view_member", Json.text(conversation.get("can_view_member")));
        List<Map<String, Object>> messages = messages(Json.text(conversation.get("id")));
        if (!messages.isEmpty())
            view.put("last_message", messageView(messages.get(messages.size() - 1)));
        return view;
    }

    /** A message asking for an acknowledgement (ack_type; T: important) that the user did not send and has not acknowledged. */
    private static boolean owesAck(Map<String, Object> message, String userId) {
        return message.get("ack_type") != null && !userId.equals(Json.text(message.get("from")))
                && !Store.ids(message, "acknowledged_by").contains(userId);
    }

    private Map<String, Object> messageView(Map<String, Object> message) {
        Map<String, Object> from = db.get("users", Json.text(message.get("from")));
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("msgID", Json.text(message.get("id")));
        view.put("id", Json.text(message.get("id")));
        view.put("from", Json.text(message.get("from")));
        view.put("userName", from == null ? "" : Json.text(from.get("name")));
        view.put("body", Json.text(message.get("body")));
        view.put("message", Json.text(message.get("body")));
        view.put("photo", from == null ? "" : Json.text(from.get("photo")));
        view.put("ack_status", "D");
        view.put("created_at", Json.text(message.get("created_at")));
        view.put("conversation_id", Json.text(message.get("conversation_id")));
        if (message.get("attachments") != null) { // each file as a file push lists it (id, fileName, size, contentType, shortUrl: its address)
            List<Map<String, Object>> files = new ArrayList<>();
            for (String fileId : Store.ids(message, "attachments"))
                if (db.get("files", fileId) != null)
                    files.add(Json.map("id", fileId, "fileName", Json.text(db.get("files", fileId).get("name")),
                            "size", Json.text(db.get("files", fileId).get("size")), "contentType", contentType(db.get("files", fileId)),
                            "shortUrl", fileAddress(db.get("files", fileId))));
            view.put("attachments", files);
        }
        for (String key : List.of("anim", "msgSubType"))
            if (message.get(key) != null)
                view.put(key, Json.text(message.get(key)));
        return view;
    }

    /** add_member_ids / remove_member_ids / team_admin_action on a conversation or team. */
    private Reply manage(Call call, String kind) {
        Map<String, Object> item = kind.equals("teams") ? db.get("teams", call.var("id")) : chat(call, call.var("id"));
        if (item == null)
            return Reply.notFound("Conversation");
        inviteMembers(call, item);
        List<String> members = Store.ids(item, "members");
        List<String> admins = Store.ids(item, "admins");
        for (String id : call.list("remove_member_ids")) {
            members.remove(id);
            admins.remove(id);
        }
        String action = call.param("team_admin_action");
        String user = call.param("user_id");
        if (!user.isEmpty() && members.contains(user)) {
            if (action.equalsIgnoreCase("make_admin") || action.equalsIgnoreCase("add") || action.equalsIgnoreCase("A")) {
                if (!admins.contains(user))
                    admins.add(user);
            } else if (!action.isEmpty()) {
                admins.remove(user);
            }
        }
        db.touch(item);
        return Reply.data(Json.map("users", users(members, call), "admins", admins));
    }

    private void inviteMembers(Call call, Map<String, Object> item) {
        List<String> members = Store.ids(item, "members");
        List<String> added = new ArrayList<>(call.list("add_member_ids"));
        for (String email : call.list("member_email_ids", "add_member_emails")) {
            Map<String, Object> user = db.find("users", "email", email);
            if (user != null)
                added.add(Json.text(user.get("id")));
        }
        for (String id : added) {
            if (db.get("users", id) != null && !members.contains(id)) {
                members.add(id);
                notify(id, call.user, "added", call.user.get("name") + " added you to " + Json.text(item.get("name")),
                        db.get("teams", Json.text(item.get("id"))) == item ? "teams" : "conversations", Json.text(item.get("id")));
            }
        }
    }

    // ==========================================================================================
    // people
    // ==========================================================================================

    private void people() {
        router.add("GET", "users.json", call -> Reply.data("users", users(null, call)));
        router.add("GET", "users/colleagues.json", call -> Reply.data("users", users(null, call)));
        router.add("GET", "users/following.json", call -> {
            if (call.param("filter").equals("online"))
                return Reply.data("users", online(call));
            return Reply.data("users", users(Store.ids(call.user, "following"), call));
        });
        router.add("GET", "users/followers.json", call -> {
            List<String> followers = new ArrayList<>();
            for (Map<String, Object> user : db.table("users").values())
                if (Store.ids(user, "following").contains(call.userId()))
                    followers.add(Json.text(user.get("id")));
            return Reply.data("users", users(followers, call));
        });
        router.add("GET", "users/colleagues/online_colleagues.json", call -> Reply.data("users", online(call)));
        router.add("GET", "conversations/get_teams_colleagues.json", call -> {
            String type = call.param("search_type");
            Map<String, Object> data = new LinkedHashMap<>();
            if (!type.equals("teams"))
                data.put("users", users(null, call));
            if (!type.equals("colleagues")) {
                String query = call.param("search_query").toLowerCase(Locale.ROOT);
                data.put("teams", teamList(call, t -> isMember(t, call.userId()) // each with its modules (teamView)
                        && Json.text(t.get("name")).toLowerCase(Locale.ROOT).contains(query)));
            }
            return Reply.data(data);
        });
        router.add("GET", "users/{id}.json", call -> profile(call));
        router.add("GET", "v2/users/{id}.json", call -> profile(call));
        // Each new address becomes a user record at once, with first_login set, and no invitation
        // mail is sent. The real server emails the invitation that the person signs up from.
        router.add("POST", "users.json", call -> {
            // invites colleagues by email: each becomes a user who signs in after setting a password
            List<Object> invited = new ArrayList<>();
            if (call.params.get("email") instanceof Map) // the invite screen's {"user": {"email": {"ids": [...]}}}
                call.params.put("email_ids", ((Map<?, ?>) call.params.get("email")).get("ids"));
            for (String email : call.list("email_ids", "email", "emails")) {
                if (db.find("users", "email", email) != null)
                    continue;
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("name", email.contains("@") ? email.substring(0, email.indexOf('@')) : email);
                user.put("email", email);
                user.put("invited_by", call.userId());
                user.put("first_login", true);
                db.add("users", user);
                invited.add(userView(user, call.userId()));
            }
            return Reply.data(Json.map("users", invited, "message", invited.size() + " invited"));
        });
        // Nothing is resent here: the call always answers that the invitation was sent again,
        // whoever it names. The real server sends the invitation email once more.
        router.add("POST", "users/resend_invite.json", call -> Reply.data("message", "Invitation sent again."));
        router.add("PUT", "users.json", call -> updateProfile(call, call.user));
        router.add("PUT", "v2/users/{id}/update_profile.json", call -> updateProfile(call, db.get("users", call.var("id"))));
        router.add("PUT", "v2/users/{id}.json", call -> updateProfile(call, db.get("users", call.var("id"))));
        router.add("PUT", "users/change_user_state.json", call -> {
            if (!"true".equals(Json.text(call.user.get("is_admin"))))
                return Reply.error(403, "Only an administrator can do this.");
            for (String id : call.list("user_ids")) {
                Map<String, Object> user = db.get("users", id);
                if (user != null)
                    user.put("active", call.param("state", "status").isEmpty() ? !"false".equals(Json.text(user.get("active"))) ? false : true
                            : !call.param("state", "status").toLowerCase(Locale.ROOT).startsWith("d"));
            }
            return Reply.ok();
        });
        router.add("GET", "follow", call -> follow(call, true));
        router.add("GET", "unfollow", call -> follow(call, false));
        router.add("GET", "v2/users/top_org_chart.json", call -> {
            List<Object> top = new ArrayList<>();
            for (Map<String, Object> user : db.table("users").values())
                if (Json.text(user.get("manager_id")).isEmpty())
                    top.add(orgView(user, call.userId()));
            return Reply.data("users", top);
        });
        router.add("GET", "v2/users/{id}/get_reportees.json", call -> {
            // the person, a page of their reportees, the others under their manager and the manager
            Map<String, Object> person = db.get("users", call.var("id"));
            if (person == null)
                return Reply.notFound("User");
            String managerId = Json.text(person.get("manager_id"));
            List<Object> reportees = new ArrayList<>();
            List<Object> siblings = new ArrayList<>();
            for (Map<String, Object> user : db.table("users").values()) {
                if (call.var("id").equals(Json.text(user.get("manager_id"))))
                    reportees.add(orgView(user, call.userId()));
                else if (user != person && managerId.equals(Json.text(user.get("manager_id"))))
                    siblings.add(orgView(user, call.userId()));
            }
            int offset = call.intParam("offset", 0);
            int limit = call.intParam("limit", 50);
            reportees = reportees.subList(Math.min(offset, reportees.size()), Math.min(offset + limit, reportees.size()));
            int siblingsOffset = call.intParam("siblings_offset", 0);
            siblings = siblings.subList(Math.min(siblingsOffset, siblings.size()), siblings.size());
            Map<String, Object> manager = db.get("users", managerId);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("user", orgView(person, call.userId()));
            data.put("reportees", reportees);
            data.put("users", reportees);
            if (call.param("send_siblings").equals("true") || call.has("siblings_offset"))
                data.put("siblings", siblings);
            data.put("manager", manager == null ? List.of() : List.of(orgView(manager, call.userId())));
            return Reply.data(data);
        });
        router.add("GET,POST", "v2/custom_status.json", call -> {
            List<Object> recent = (List<Object>) call.user.computeIfAbsent("recent_statuses", k -> new ArrayList<>());
            if (call.verb.equals("POST")) {
                call.user.put("custom_status", call.param("status_message", "message"));
                // the user's recent statuses, newest first, one per message
                recent.removeIf(r -> call.param("status_message", "message").equals(((Map<?, ?>) r).get("status_message")));
                recent.add(0, Json.map("id", String.valueOf(1000 + recent.size()), "status_message", call.param("status_message", "message"),
                        "emoji", call.param("emoji"), "do_not_disturb", call.param("do_not_disturb"), "clear_after", call.param("clear_after")));
                return Reply.data(Json.map("custom_status", call.user.get("custom_status")));
            }
            return Reply.data(Json.map("custom_status", recent, "suggestions", List.of(Json.map("id", "1", "status_message", "In a meeting"),
                    Json.map("id", "2", "status_message", "Working remotely"))));
        });
        router.add("DELETE", "v2/custom_status", call -> {
            call.user.remove("custom_status");
            return Reply.ok();
        });
    }

    /** A person on the org chart: the colleague keys and how many report to them. */
    private Map<String, Object> orgView(Map<String, Object> user, String viewer) {
        Map<String, Object> view = userView(user, viewer);
        String id = Json.text(user.get("id"));
        view.put("reportees_count", String.valueOf(db.list("users", u -> id.equals(Json.text(u.get("manager_id")))).size()));
        return view;
    }

    private Reply profile(Call call) {
        Map<String, Object> user = db.get("users", call.var("id"));
        if (user == null)
            return Reply.notFound("User");
        Map<String, Object> view = userView(user, call.userId());
        // the colleague at the top of data (as the profile card reads it), its sections in full_profile
        Map<String, Object> data = new LinkedHashMap<>(view);
        data.put("full_profile", fullProfile(user));
        data.put("user", view);
        data.put("users", List.of(view));
        return Reply.data(data);
    }

    /** The profile's sections: {key, label, fields: [{key, label, value, type, editable}]}. */
    private List<Object> fullProfile(Map<String, Object> user) {
        Map<String, Object> manager = db.get("users", Json.text(user.get("manager_id")));
        List<Object> overview = new ArrayList<>(List.of(field("title", "Title", user.get("title")),
                field("department", "Department", user.get("department")), field("work_email", "Email", user.get("email")),
                field("location", "Location", user.get("location"))));
        if (manager != null) {
            Map<String, Object> m = field("manager", "Manager", manager.get("name"));
            m.put("man_id", Json.text(manager.get("id")));
            m.put("editable", "false");
            overview.add(m);
        }
        return List.of(Json.map("key", "overview", "label", "Overview", "fields", overview),
                Json.map("key", "contact_details", "label", "Contact details", "fields",
                        List.of(field("work_mobile", "Mobile", user.get("mobile")), field("work_landline", "Work phone", user.get("work")))),
                Json.map("key", "about_me", "label", "About me", "fields", List.of(field("about_me", "About me", user.get("about_me")))));
    }

    private static Map<String, Object> field(String key, String label, Object value) {
        return Json.map("key", key, "label", label, "value", Json.text(value), "type", "text", "editable", "true");
    }

    private Reply updateProfile(Call call, Map<String, Object> user) {
        if (user == null)
            return Reply.notFound("User");
        if (user != call.user && !"true".equals(Json.text(call.user.get("is_admin"))))
            return Reply.error(403, "You can only change your own profile.");
        List<String> editable = List.of("name", "work", "mobile", "phone", "about_me", "title", "department", "location");
        for (String key : editable)
            if (call.has(key) && !(call.params.get(key) instanceof Map))
                user.put(key, call.param(key));
        // the profile editor sends {"full_profile": {"<section>": {"<field>": {"value": ..., "private": ...}}}}
        if (call.params.get("full_profile") instanceof Map)
            for (Object section : ((Map<?, ?>) call.params.get("full_profile")).values())
                if (section instanceof Map)
                    for (Map.Entry<?, ?> field : ((Map<?, ?>) section).entrySet()) {
                        // the phone fields go by the names the app links (work_mobile, work_landline); the user keeps mobile and work
                        String key = Map.of("work_mobile", "mobile", "work_landline", "work").getOrDefault(String.valueOf(field.getKey()), String.valueOf(field.getKey()));
                        if (editable.contains(key) && field.getValue() instanceof Map)
                            user.put(key, Json.text(((Map<?, ?>) field.getValue()).get("value")));
                    }
        db.touch(user);
        return Reply.data(Json.map("user", userView(user, call.userId())));
    }

    private Reply follow(Call call, boolean follow) {
        String id = call.param("follower_id", "id");
        if (db.get("users", id) == null)
            return Reply.notFound("User");
        List<String> following = Store.ids(call.user, "following");
        following.remove(id);
        if (follow)
            following.add(id);
        return Reply.data(Json.map("status", "success", "following", follow));
    }

    private List<Object> online(Call call) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> user : db.table("users").values())
            if (db.hasSession(Json.text(user.get("id"))))
                ids.add(Json.text(user.get("id")));
        return users(ids, call);
    }

    /** Users in the app's colleague keys; null ids for everyone, "query" narrows by name or email. */
    private List<Object> users(List<String> ids, Call call) {
        String query = call.param("query", "search_query", "search").toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> users = new ArrayList<>();
        if (ids == null) {
            users.addAll(db.table("users").values());
            users.sort((a, b) -> Json.text(a.get("name")).compareToIgnoreCase(Json.text(b.get("name"))));
        } else {
            for (String id : ids)
                if (db.get("users", id) != null)
                    users.add(db.get("users", id));
        }
        for (Map<String, Object> user : users) {
            if ("false".equals(Json.text(user.get("active"))))
                continue;
            if (!query.isEmpty() && !Json.text(user.get("name")).toLowerCase(Locale.ROOT).contains(query)
                    && !Json.text(user.get("email")).toLowerCase(Locale.ROOT).contains(query)
                    && !Json.text(user.get("title")).toLowerCase(Locale.ROOT).contains(query))
                continue;
            list.add(userView(user, call.userId()));
        }
        return list;
    }

    /**
     * A colleague as MAColleaguesCache reads it (id a number, name, photo, email, ...) and, in the
     * same map, in the short codes of formColleagueModel (FD, ME, UU, ZT, ZV).
     */
    private Map<String, Object> userView(Map<String, Object> user, String viewer) {
        String id = Json.text(user.get("id"));
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", Store.num(user.get("id")));
        view.put("name", Json.text(user.get("name")));
        view.put("email", Json.text(user.get("email")));
        view.put("photo", Json.text(user.get("photo")));
        view.put("has_default_photo", Json.text(user.get("photo")).isEmpty() ? "true" : "false");
        view.put("user_type", Json.text(user.getOrDefault("user_type", "")));
        view.put("user_mention", Json.text(user.get("name")).replace(" ", ""));
        view.put("human_mention", Json.text(user.get("name")));
        view.put("active_at", Store.num(user.getOrDefault("active_at", -1)));
        view.put("title", Json.text(user.get("title")));
        view.put("department", Json.text(user.get("department")));
        view.put("work", Json.text(user.get("work")));
        view.put("mobile", Json.text(user.get("mobile")));
        view.put("about_me", Json.text(user.get("about_me")));
        view.put("is_admin", Json.text(user.getOrDefault("is_admin", false)));
        view.put("manager_id", Json.text(user.get("manager_id")));
        if (user.get("custom_status") != null)
            view.put("custom_status", Json.text(user.get("custom_status")));
        if (user.get("feeds_tab_orders") != null) // the feed's tabs in the company's order (the app keeps the own user's)
            view.put("feeds_tab_orders", user.get("feeds_tab_orders"));
        Map<String, Object> conversation = directConversation(viewer, id);
        view.put("conversation_id", conversation == null ? "" : Json.text(conversation.get("id")));
        view.put("is_following", Store.ids(db.get("users", viewer) == null ? new LinkedHashMap<>() : db.get("users", viewer), "following").contains(id) ? "true" : "false");
        // presence as the app's colleague readers map it: option id 3 online, 2 offline (presence_option_id / ZV)
        String presence = db.hasSession(id) ? "Online" : "Offline";
        view.put("presence_option_id", db.hasSession(id) ? "3" : "2");
        view.put("presence_string", presence);
        view.put("FD", id);
        view.put("ME", Json.text(user.get("name")));
        view.put("UU", Json.text(user.get("photo")));
        view.put("ZT", presence);
        view.put("ZV", db.hasSession(id) ? "3" : "2");
        return view;
    }

    // ==========================================================================================
    // teams (projects, groups, departments)
    // ==========================================================================================

    private static final Map<String, String> TEAM_TYPES = Map.of("projects", "P", "groups", "G", "departments", "D", "depts", "D");

    private void teams() {
        router.add("GET", "teams.json", call -> Reply.data("teams", teamList(call, teamFilter(call))));
        router.add("GET", "teams/get_all_teams.json", call -> Reply.data("teams", teamList(call, teamFilter(call))));
        router.add("GET", "teams/search.json", call -> Reply.data("teams", teamList(call, teamFilter(call))));
        router.add("GET", "v2/news_feed_conversations.json", call -> Reply.data("teams", teamList(call, t -> isMember(t, call.userId()))));
        for (String kind : List.of("projects", "groups", "departments")) {
            router.add("GET", kind + ".json", call -> Reply.data("teams", teamList(call,
                    t -> kind.equals(t.get("type")) && teamVisible(t, call.userId()))));
            router.add("POST", kind + ".json", call -> createTeam(call, kind));
            router.add("PUT", kind + "/{id}.json", call -> updateTeam(call));
            router.add("GET", kind + "/{id}.json", call -> teamDetails(call));
            router.add("GET", kind + "/{id}/members.json", call -> teamMembers(call));
            router.add("POST", kind + "/{id}/members.json", call -> {
                Map<String, Object> team = db.get("teams", call.var("id"));
                if (team == null || !teamVisible(team, call.userId()))
                    return Reply.notFound("Team");
                // a private team keeps the request and tells its admins (join_request.json answers it)
                if (!isMember(team, call.userId()) && "private".equals(Json.text(team.get("privacy_type")))) {
                    if (!Store.ids(team, "join_requests").contains(call.userId()))
                        Store.ids(team, "join_requests").add(call.userId());
                    for (String admin : Store.ids(team, "admins"))
                        notify(admin, call.user, "join_request", call.user.get("name") + " asked to join " + team.get("name"), "teams", Json.text(team.get("id")));
                    return Reply.data(Json.map("message", "Your request to join " + team.get("name") + " has been sent."));
                }
                if (!isMember(team, call.userId()))
                    Store.ids(team, "members").add(call.userId());
                return teamMembers(call);
            });
            router.add("GET", kind + "/{id}/modules.json", call -> {
                Map<String, Object> team = db.get("teams", call.var("id"));
                return team == null ? Reply.notFound("Team") : Reply.data("modules", moduleList(team));
            });
            // the app sends every module as {"module_key", "enabled_at_team_level"}, in its order; the team keeps those on
            router.add("PUT", kind + "/{id}/manage_modules.json", call -> {
                Map<String, Object> team = db.get("teams", call.var("id"));
                if (team == null)
                    return Reply.notFound("Team");
                List<String> on = new ArrayList<>();
                for (Object module : call.params.get("module") instanceof List ? (List<?>) call.params.get("module") : List.of())
                    if (module instanceof Map && "true".equals(Json.text(((Map<?, ?>) module).get("enabled_at_team_level"))))
                        on.add(Json.text(((Map<?, ?>) module).get("module_key")));
                team.put("modules", on);
                return Reply.data("modules", moduleList(team));
            });
            router.add("PUT,POST", kind + "/{id}/manage.json", call -> manage(call, "teams"));
            router.add("PUT,POST", kind + "/{id}/members/manage.json", call -> manage(call, "teams"));
            router.add("GET", kind + "/get_" + (kind.equals("departments") ? "departments" : kind.equals("groups") ? "groups" : "project")
                    + "_categories.json", call -> Reply.data("categories", List.of(Json.map("id", "0", "name", "All"))));
        }
        router.add("GET", "teams/{id}.json", call -> teamDetails(call));
        router.add("POST", "teams/{id}/create_notification_setting_for_user.json", call -> {
            Map<String, Object> team = db.get("teams", call.var("id"));
            if (team == null)
                return Reply.notFound("Team");
            team.put("notify_" + call.userId(), call.param("notify_on_mobile"));
            return Reply.ok();
        });
        router.add("DELETE", "teams/{id}.json", call -> {
            String kind = kindOf(call.var("id")); // a group chat's Delete conversation sends its id here too
            Map<String, Object> team = db.get(kind, call.var("id"));
            if (team == null)
                return Reply.notFound("Team");
            if (!Store.ids(team, "admins").contains(call.userId()))
                return Reply.error(403, "Only a team admin can delete the team.");
            db.remove(kind, call.var("id"));
            return Reply.ok();
        });
        router.add("PUT", "teams/{id}/pin.json", call -> flagList(call, "teams", call.var("id"), "pinned_by", true));
        router.add("DELETE,PUT", "teams/{id}/unpin.json", call -> flagList(call, "teams", call.var("id"), "pinned_by", false));
        router.add("PUT", "v2/conversations/{id}/join_request.json", call -> {
            Map<String, Object> team = db.get("teams", call.var("id"));
            if (team == null)
                return Reply.notFound("Team");
            String user = call.param("user_id");
            if ("true".equals(call.param("is_accept")) && db.get("users", user) != null && !isMember(team, user))
                Store.ids(team, "members").add(user);
            Store.ids(team, "join_requests").remove(user);
            return Reply.ok();
        });
    }

    private Predicate<Map<String, Object>> teamFilter(Call call) {
        String type = call.param("conv_sub_type", "team_type");
        String query = call.param("query").toLowerCase(Locale.ROOT);
        boolean pinned = call.param("all_pinned").equals("true");
        return t -> teamVisible(t, call.userId())
                && (type.isEmpty() || type.equals("all") || type.equalsIgnoreCase(Json.text(t.get("type")))
                || (type.equals("depts") && "departments".equals(t.get("type"))))
                && (query.isEmpty() || Json.text(t.get("name")).toLowerCase(Locale.ROOT).contains(query))
                && (!pinned || Store.ids(t, "pinned_by").contains(call.userId()));
    }

    private static boolean isMember(Map<String, Object> team, String userId) {
        return Store.ids(team, "members").contains(userId);
    }

    private static boolean teamVisible(Map<String, Object> team, String userId) {
        return isMember(team, userId) || !"secret".equals(Json.text(team.get("privacy_type")));
    }

    private List<Object> teamList(Call call, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> teams = db.list("teams", filter);
        teams.sort((a, b) -> Json.text(a.get("name")).compareToIgnoreCase(Json.text(b.get("name"))));
        int limit = call.intParam("limit", 1000);
        int page = Math.max(1, call.intParam("page", 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * limit; i < teams.size() && list.size() < limit; i++)
            list.add(teamView(teams.get(i), call.userId()));
        return list;
    }

    /** A team as MATeamsCache.addTeamsToCache reads it: id a number. */
    private Map<String, Object> teamView(Map<String, Object> team, String viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", Store.num(team.get("id")));
        view.put("name", Json.text(team.get("name")));
        view.put("description", Json.text(team.get("description")));
        view.put("photo", "");
        view.put("has_default_photo", "true");
        view.put("creator_id", Json.text(team.get("creator_id")));
        view.put("conv_sub_type", Json.text(team.get("conv_sub_type")));
        view.put("type", Json.text(team.get("type")));
        view.put("privacy_type", Json.text(team.getOrDefault("privacy_type", "public")));
        view.put("default_member_role", Json.text(team.get("default_member_role")));
        view.put("is_muted", Store.ids(team, "muted_by").contains(viewer) ? "true" : "false");
        view.put("is_pinned", Store.ids(team, "pinned_by").contains(viewer) ? "true" : "false");
        view.put("notify_on_mobile", Json.text(team.get("notify_" + viewer))); // the viewer's notification choice
        view.put("is_member", isMember(team, viewer) ? "true" : "false");
        view.put("is_admin", Store.ids(team, "admins").contains(viewer) ? "true" : "false");
        view.put("is_default", "false");
        view.put("allow_members_to_invite", "true");
        view.put("im_permission", Json.text(team.getOrDefault("im_permission", "any_user"))); // who may write in its chat (set by PUT conversations/{id}.json)
        view.put("other_users_can_join", "secret".equals(Json.text(team.get("privacy_type"))) ? "false" : "true");
        view.put("members_count", Store.ids(team, "members").size());
        view.put("updated_at", Json.text(team.get("updated_at")));
        view.put("folder_id", Json.text(team.get("folder_id")));
        view.put("modules", team.getOrDefault("modules", List.of("wall", "chat", "files", "tasks", "wikis", "members")));
        return view;
    }

    /** The modules a team may have: key, title and description (all on at the company's level). */
    private static final Map<String, String[]> TEAM_MODULES = Json.map(
            "wall", new String[]{"Feeds", "Posts and updates of the team"}, "chat", new String[]{"Messenger", "The team's chat"},
            "files", new String[]{"Files", "The team's documents"}, "tasks", new String[]{"Tasks", "The team's tasks"},
            "wikis", new String[]{"Wikis", "The team's wikis"}, "members", new String[]{"Members", "Who is in the team"},
            "posts", new String[]{"Posts", "The team's posts"}, "ideas", new String[]{"Ideas", "The team's ideas"},
            "calendar", new String[]{"Calendar", "The team's events"}, "pages", new String[]{"Pages", "The team's pages"});

    /** A team's modules as TeamModule reads them: those on in the team's order, then those off. */
    private static List<Object> moduleList(Map<String, Object> team) {
        List<String> on = team.get("modules") == null ? List.of("wall", "chat", "files", "tasks", "wikis", "members") : Store.ids(team, "modules");
        List<String> keys = new ArrayList<>(on);
        for (String key : TEAM_MODULES.keySet())
            if (!keys.contains(key))
                keys.add(key);
        List<Object> list = new ArrayList<>();
        for (String key : keys) {
            String[] about = TEAM_MODULES.getOrDefault(key, new String[]{key, ""});
            list.add(Json.map("module_key", key, "module_name", key, "title", about[0], "description", about[1],
                    "enabled_at_team_level", on.contains(key) ? "true" : "false", "enabled_at_domain_level", "true"));
        }
        return list;
    }

    private Reply teamDetails(Call call) {
        Map<String, Object> team = db.get("teams", call.var("id"));
        if (team == null || !teamVisible(team, call.userId()))
            return Reply.notFound("Team");
        Map<String, Object> view = teamView(team, call.userId());
        view.put("members", users(Store.ids(team, "members"), call));
        return Reply.data(Json.map("team", view, "teams", List.of(view)));
    }

    private Reply teamMembers(Call call) {
        Map<String, Object> team = db.get("teams", call.var("id"));
        if (team == null || !teamVisible(team, call.userId()))
            return Reply.notFound("Team");
        List<Object> members = users(Store.ids(team, "members"), call);
        return Reply.data(Json.map("users", members, "members", members, "admins", Store.ids(team, "admins"),
                "team_id", call.var("id")));
    }

    private Reply createTeam(Call call, String kind) {
        String name = call.param("name");
        if (name.isEmpty())
            return Reply.error(422, "The team needs a name.");
        if (db.find("teams", "name", name) != null)
            return Reply.error(422, "A team named " + name + " already exists.");
        Map<String, Object> team = new LinkedHashMap<>();
        team.put("name", name);
        team.put("description", call.param("description"));
        team.put("type", kind);
        team.put("conv_sub_type", TEAM_TYPES.get(kind));
        team.put("privacy_type", privacyName(call.param("privacy_type")));
        team.put("default_member_role", call.param("default_member_role"));
        team.put("creator_id", call.userId());
        team.put("members", new ArrayList<>(List.of(call.userId())));
        team.put("admins", new ArrayList<>(List.of(call.userId())));
        db.add("teams", team);
        teamFolder(team);
        inviteMembers(call, team);
        return Reply.data(Json.map("team", teamView(team, call.userId()), "teams", List.of(teamView(team, call.userId())),
                "id", Store.num(team.get("id"))));
    }

    /** The app sends P (public), R (private) or S (secret); the team keeps the name. */
    private static String privacyName(String privacy) {
        return privacy.equals("R") ? "private" : privacy.equals("S") ? "secret" : privacy.isEmpty() || privacy.equals("P") ? "public" : privacy;
    }

    /** A team's files live in its own folder, made with the team (at the root, its creator the owner). */
    private void teamFolder(Map<String, Object> team) {
        if (!Json.text(team.get("folder_id")).isEmpty())
            return;
        Map<String, Object> folder = new LinkedHashMap<>();
        folder.put("name", Json.text(team.get("name")));
        folder.put("parent_id", "0");
        folder.put("user_id", Json.text(team.get("creator_id")));
        db.add("folders", folder);
        team.put("folder_id", Json.text(folder.get("id")));
    }

    private Reply updateTeam(Call call) {
        Map<String, Object> team = db.get("teams", call.var("id"));
        if (team == null)
            return Reply.notFound("Team");
        if (!Store.ids(team, "admins").contains(call.userId()))
            return Reply.error(403, "Only a team admin can change the team.");
        for (String key : List.of("name", "description", "privacy_type", "default_member_role", "start_date", "completion_date"))
            if (call.has(key))
                team.put(key, key.equals("privacy_type") ? privacyName(call.param(key)) : call.param(key));
        db.touch(team);
        return Reply.data(Json.map("team", teamView(team, call.userId())));
    }

    // ==========================================================================================
    // documents: folders and files, uploads
    // ==========================================================================================

    private void docs() {
        router.add("GET", "folders.json", call -> folderContents(call, "0"));
        router.add("GET", "folders/{id}/files.json", call -> folderContents(call, call.var("id")));
        router.add("GET", "v2/folders/{id}.json", call -> folderContents(call, call.var("id")));
        router.add("GET", "files.json", call -> {
            String search = call.param("search").toLowerCase(Locale.ROOT);
            List<Object> files = new ArrayList<>();
            for (Map<String, Object> file : db.list("files", f -> Json.text(f.get("name")).toLowerCase(Locale.ROOT).contains(search)))
                files.add(fileView(file, call.userId()));
            List<Object> folders = new ArrayList<>();
            for (Map<String, Object> folder : db.list("folders", f -> Json.text(f.get("name")).toLowerCase(Locale.ROOT).contains(search)))
                folders.add(folderView(folder));
            return Reply.data(Json.map("files", files, "folders", folders));
        });
        router.add("POST", "folders.json", call -> {
            String name = call.param("name");
            String parent = call.param("parent", "parent_id");
            if (parent.isEmpty())
                parent = "0";
            if (name.isEmpty())
                return Reply.error(422, "The folder needs a name.");
            if (!parent.equals("0") && db.get("folders", parent) == null)
                return Reply.notFound("Folder");
            Map<String, Object> folder = new LinkedHashMap<>();
            folder.put("name", name);
            folder.put("parent_id", parent);
            folder.put("user_id", call.userId());
            db.add("folders", folder);
            Map<String, Object> view = folderView(folder);
            view.put("role_name", role(folder, call.userId()));
            return Reply.data(Json.map("folder", view, "id", Json.text(folder.get("id"))));
        });
        router.add("PUT", "folders/{id}.json", call -> rename(call, "folders"));
        router.add("PUT", "files/{id}.json", call -> rename(call, "files"));
        router.add("DELETE", "folders/{id}.json", call -> {
            if (db.get("folders", call.var("id")) == null)
                return Reply.notFound("Folder");
            deleteFolder(call.var("id"));
            return Reply.ok();
        });
        router.add("DELETE", "files/{id}.json", call -> db.remove("files", call.var("id")) == null ? Reply.notFound("File") : Reply.ok());
        router.add("GET", "files/{id}.json", call -> {
            Map<String, Object> file = db.get("files", call.var("id"));
            if (file == null)
                return Reply.notFound("File");
            Store.ids(file, "accessed_by").add(call.userId() + "@" + System.currentTimeMillis());
            return Reply.data(Json.map("file", fileView(file, call.userId())));
        });
        router.add("PUT", "files/move.json", call -> move(call, "files", "folder_id"));
        router.add("PUT", "folders/move.json", call -> move(call, "folders", "parent_id"));
        router.add("GET", "files/{id}/comments.json", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> comment : comments("file_id", call.var("id")))
                list.add(commentView(comment, call.userId()));
            return Reply.data("COMMENT_LIST", list);
        });
        router.add("POST", "files/{id}/comments.json", call -> {
            if (db.get("files", call.var("id")) == null)
                return Reply.notFound("File");
            Map<String, Object> comment = newComment(call, "file_id", call.var("id"));
            return Reply.data(Json.map("id", Json.text(comment.get("id")), "comment", commentView(comment, call.userId())));
        });
        router.add("GET", "v2/files/{id}/access_history.json", call -> {
            // who opened the file ("user@time" in accessed_by), newest first, limit rows from the 1-based offset
            Map<String, Object> file = db.get("files", call.var("id"));
            if (file == null)
                return Reply.notFound("File");
            List<Object> rows = new ArrayList<>();
            for (String access : Store.ids(file, "accessed_by")) {
                String user = access.substring(0, access.indexOf('@'));
                Map<String, Object> who = db.get("users", user);
                rows.add(0, Json.map("user_id", user, "user_name", who == null ? "" : Json.text(who.get("name")),
                        "access_type", "Viewed", "access_time", access.substring(access.indexOf('@') + 1)));
            }
            int from = Math.min(rows.size(), Math.max(0, call.intParam("offset", 1) - 1));
            return Reply.data("access_history", rows.subList(from, Math.min(rows.size(), from + call.intParam("limit", 20))));
        });
        for (String kind : List.of("files", "folders")) {
            // the user's role on the item ({"role_name"}), which decides the actions the app offers for it
            router.add("GET", "v2/" + kind + "/{id}/user_actions.json", call -> db.get(kind, call.var("id")) == null ? Reply.notFound("Item")
                    : new Reply(200, Json.map("role_name", role(db.get(kind, call.var("id")), call.userId()))));
            router.add("POST", "v2/" + kind + "/{id}/pin_it.json", call -> flagList(call, kind, call.var("id"), "pinned_by", true));
            router.add("DELETE,POST", "v2/" + kind + "/{id}/unpin_it.json", call -> flagList(call, kind, call.var("id"), "pinned_by", false));
            router.add("POST", "v2/" + kind + "/{id}/make_public.json", call -> {
                Map<String, Object> item = db.get(kind, call.var("id"));
                if (item == null)
                    return Reply.notFound("Item");
                item.put("public_link", "https://" + call.host + "/public/" + kind + "/" + call.var("id"));
                return Reply.data(Json.map("link", item.get("public_link")));
            });
            router.add("PUT", "v2/" + kind + "/{id}/share.json", call -> {
                Map<String, Object> item = db.get(kind, call.var("id"));
                if (item == null)
                    return Reply.notFound("Item");
                Store.ids(item, "shared_with").addAll(call.list("ids", "user_share"));
                return Reply.ok();
            });
            router.add("GET", "v2/" + kind + "/{id}/get_links.json", call -> {
                Map<String, Object> item = db.get(kind, call.var("id"));
                return item == null ? Reply.notFound("Item") : Reply.data("links", item.get("public_link") == null ? List.of() : List.of(item.get("public_link")));
            });
        }
        router.add("PUT", "v2/files/{id}/save_metedata.json", call -> {
            Map<String, Object> file = db.get("files", call.var("id"));
            if (file == null)
                return Reply.notFound("File");
            file.put("title", call.param("title"));
            file.put("description", call.param("description"));
            return Reply.data(Json.map("file", fileView(file, call.userId())));
        });
        router.add("POST", "v2/files/{id}/replace.json", call -> {
            Map<String, Object> file = db.get("files", call.var("id"));
            if (file == null)
                return Reply.notFound("File");
            // the new version's notice (its upload counted the version): its message to the people the file is shared
            // with (its own sharing, and the members of the team whose folder holds it)
            List<String> to = new ArrayList<>(Store.ids(file, "shared_with"));
            for (Map<String, Object> team : db.list("teams", t -> inFolder(file, Json.text(t.get("folder_id")))))
                to.addAll(Store.ids(team, "members"));
            for (String user : new java.util.LinkedHashSet<>(to))
                if (!user.equals(call.userId()))
                    notify(user, call.user, "file", call.user.get("name") + " uploaded a new version of " + Json.text(file.get("name"))
                            + (call.param("message").isEmpty() ? "" : ": " + call.param("message")), "files", Json.text(file.get("id")));
            return Reply.data(Json.map("file", fileView(file, call.userId())));
        });
        router.add("POST", "files/assign_file_metadata.json", call -> {
            // files uploaded before are placed in a folder (folder_id) or, from the media gallery's upload (folder_type
            // N, or C with the team's conversation_id), shown in the gallery, and described: dimentions
            // [{"<id>":{"tag","description"}}] or {"description","tag"}, or comment [{"<id>":"<tags>"}]
            String folder = call.param("folder_id");
            Map<String, Object> described = new LinkedHashMap<>(), tagged = new LinkedHashMap<>();
            for (String name : List.of("dimentions", "comment"))
                if (call.params.get(name) instanceof List)
                    for (Object entry : (List<?>) call.params.get(name))
                        if (entry instanceof Map)
                            (name.equals("comment") ? tagged : described).putAll((Map<String, Object>) entry);
            List<Object> list = new ArrayList<>();
            for (String id : call.list("file_ids")) {
                Map<String, Object> file = db.get("files", id);
                if (file == null)
                    continue;
                if (!folder.isEmpty())
                    file.put("folder_id", folder);
                if (call.param("folder_type").equals("C"))
                    file.put("team_id", call.param("conversation_id"));
                if (!call.param("folder_type").isEmpty())
                    file.remove("is_visible");
                if (described.get(id) instanceof Map) {
                    file.put("description", Json.text(((Map<?, ?>) described.get(id)).get("description")));
                    file.put("tags", Json.text(((Map<?, ?>) described.get(id)).get("tag")));
                } else if (tagged.containsKey(id))
                    file.put("tags", Json.text(tagged.get(id)));
                else if (call.has("description"))
                    file.put("description", call.param("description"));
                list.add(fileView(file, call.userId()));
            }
            return Reply.data("files", list);
        });
        router.add("GET", "v2/media_gallery/media.json", call -> {
            // the pictures, videos and sounds among the files, of the asked media types (4 image,
            // 6 video, 5 audio) and team, if any (a file of the team, or shared in a post of the team); not those the
            // gallery's upload sent hidden (is_visible N) until their metadata is assigned
            List<String> types = call.has("media_types") ? List.of(call.param("media_types").split(",")) : List.of("4", "5", "6");
            String team = call.param("conversation_id");
            // and of the asked categories, if any (a category lists its files)
            List<String> inCategories = new ArrayList<>();
            for (Map<String, Object> category : db.list("media_categories", c -> List.of(call.param("categories").split(",")).contains(Json.text(c.get("id")))))
                inCategories.addAll(Store.ids(category, "files"));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> file : db.list("files", f -> types.contains(mediaType(f)) && !"N".equals(f.get("is_visible"))
                    && (call.param("categories").isEmpty() || inCategories.contains(Json.text(f.get("id"))))
                    && (team.isEmpty() || team.equals(Json.text(f.get("team_id")))
                    || db.get("feeds", Json.text(f.get("feed_id"))) != null && team.equals(Json.text(db.get("feeds", Json.text(f.get("feed_id"))).get("team_id")))))) {
                Map<String, Object> item = fileView(file, call.userId());
                String type = mediaType(file);
                item.put("type", type.equals("4") ? "Image" : type.equals("6") ? "Video" : "Audio");
                // a signed link, which loads without the session (the app adds no cookie to it)
                // (a video's ends in its id in hex, which its player asks ce/pulse/files/video_status.json about)
                item.put("download_url", "https://" + call.host + "/files/" + Json.text(file.get("id")) + "/"
                        + (type.equals("6") ? Long.toHexString(Long.parseLong(Json.text(file.get("id"))))
                        : Json.text(file.get("name")).replace(" ", "%20")) + "?token=" + mediaToken(Json.text(file.get("id")), call.userId()));
                item.put("preview_url", item.get("download_url"));
                item.put("large_preview_url", item.get("download_url"));
                item.put("view_count", Store.ids(file, "viewed_by").size());
                item.put("feed_id", Json.text(file.get("feed_id"))); // the post the media was shared in
                list.add(item);
            }
            return Reply.data("media", list);
        });
        router.add("GET", "ce/pulse/files/video_status.json", call -> {
            // a video's streaming address (the player's, by the file's id): its own signed address, converted ("C")
            Map<String, Object> file = db.get("files", call.param("id"));
            if (file == null || !mediaType(file).equals("6"))
                return Reply.notFound("File");
            return Reply.data(Json.map("streaming_url", "https://" + call.host + "/files/" + Json.text(file.get("id")) + "/"
                    + Json.text(file.get("name")).replace(" ", "%20") + "?token=" + mediaToken(Json.text(file.get("id")), call.userId()), "convertion_status", "C"));
        });
        router.add("GET", "files/{id}/{name}", call -> {
            // a file's own address (the gallery's download_url, signed): its bytes, where the seed or the upload holds them
            Map<String, Object> file = db.get("files", call.var("id"));
            if (file == null)
                return Reply.notFound("File");
            if (call.user != null) // opened by the signed-in user (a signed link carries no session)
                Store.ids(file, "accessed_by").add(call.userId() + "@" + System.currentTimeMillis());
            else if (call.param("is_mobile_viewer").equals("Y")) // opened in the gallery's viewer (not a tile's preview): by its link's user
                Store.ids(file, "accessed_by").add(signedMediaUser(call) + "@" + System.currentTimeMillis());
            Reply bytes = new Reply(200, Json.text(file.get("bytes")).isEmpty() ? content(file)
                    : Base64.getDecoder().decode(Json.text(file.get("bytes"))));
            bytes.contentType = contentType(file);
            return bytes;
        });
        // the filter groups the gallery offers: its media types and its categories (seed media_categories)
        Router.Handler mediaFilters = call -> {
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> category : db.list("media_categories", c -> true))
                categories.add(Json.map("id", Json.text(category.get("id")), "name", Json.text(category.get("name"))));
            return Reply.data("filters", List.of(Json.map("id", "media_types", "name", "Media type",
                    "options", List.of(Json.map("id", "4", "name", "Images"), Json.map("id", "6", "name", "Videos"), Json.map("id", "5", "name", "Audios"))),
                    Json.map("id", "categories", "name", "Categories", "options", categories)));
        };
        router.add("GET", "v2/media_gallery/filters.json", mediaFilters);
        router.add("GET", "v2/media_gallery/{id}/filters.json", mediaFilters);
        // uploads (multipart, field "userfile"), outside /api/: the file goes to the folder named in the query
        router.add("POST", "dfu", this::upload);
        router.add("POST", "fu", this::upload);
        router.add("POST", "fileupload", this::profilePhoto);
        router.add("GET", "photos/{id}/{name}", call -> {
            Map<String, Object> photo = db.get("photos", call.var("id"));
            if (photo == null)
                return Reply.notFound("Photo");
            Reply bytes = new Reply(200, Base64.getDecoder().decode(Json.text(photo.get("bytes"))));
            bytes.contentType = Json.text(photo.get("content_type"));
            return bytes;
        });
        // Always refused here with a 404, so the app has to upload through dfu. The reply's own
        // wording marks this as the upload path this server does not offer.
        router.add("POST", "aws_creds.json", call -> Reply.error(404, "Direct cloud upload is not offered here; use /dfu."));
    }

    private Reply folderContents(Call call, String folderId) {
        // RECENT: the files the user opened, last opened first; PINNED: the folders and files the user pinned
        boolean recent = folderId.equals("RECENT"), pinned = folderId.equals("PINNED");
        if (!folderId.equals("0") && !recent && !pinned && db.get("folders", folderId) == null)
            return Reply.notFound("Folder");
        List<Object> folders = new ArrayList<>();
        for (Map<String, Object> folder : db.list("folders", f -> pinned ? Store.ids(f, "pinned_by").contains(call.userId())
                : folderId.equals(Json.text(f.getOrDefault("parent_id", "0"))))) {
            Map<String, Object> view = folderView(folder);
            view.put("role_name", role(folder, call.userId()));
            folders.add(view);
        }
        List<Map<String, Object>> files = db.list("files", f -> recent ? lastOpened(f, call.userId()) > 0
                : pinned ? Store.ids(f, "pinned_by").contains(call.userId()) : folderId.equals(Json.text(f.getOrDefault("folder_id", "0"))));
        if (recent)
            files.sort((a, b) -> Long.compare(lastOpened(b, call.userId()), lastOpened(a, call.userId())));
        if ("filename".equals(call.param("order_by")))
            files.sort((a, b) -> Json.text(a.get("name")).compareToIgnoreCase(Json.text(b.get("name"))));
        if ("filename".equals(call.param("order_by")) && "desc".equals(call.param("order")))
            java.util.Collections.reverse(files);
        int limit = call.intParam("limit", 50);
        int page = Math.max(1, call.intParam("page", 1));
        List<Object> fileViews = new ArrayList<>();
        for (int i = (page - 1) * limit; i < files.size() && fileViews.size() < limit; i++) {
            Map<String, Object> view = fileView(files.get(i), call.userId());
            // the short codes the app's MFile(HashMap) reads (AU: the file's download address)
            view.putAll(Json.map("IN", view.get("id"), "FQ", view.get("name"), "AU", "https://" + call.host + "/files/"
                    + view.get("id") + "/" + Json.text(view.get("name")).replace(" ", "%20"), "SZ", String.valueOf(view.get("size")),
                    "FD", view.get("user_id"), "SB", view.get("updated_at"), "VN", String.valueOf(view.get("version")),
                    "CT", contentType(files.get(i)), "IF", "N", "IC", "N", "CE", "Y", "DK", view.get("description")));
            fileViews.add(view);
        }
        return Reply.data(Json.map("folders", page == 1 ? folders : List.of(), "files", fileViews, "folder_id", folderId,
                "total_count", files.size()));
    }

    /** When the user last opened the file (its access history holds "user@time"), 0 if never. */
    private static long lastOpened(Map<String, Object> file, String user) {
        long last = 0;
        for (String access : Store.ids(file, "accessed_by"))
            if (access.startsWith(user + "@"))
                last = Math.max(last, Store.num(access.substring(user.length() + 1)));
        return last;
    }

    private Map<String, Object> folderView(Map<String, Object> folder) {
        return Json.map("id", Json.text(folder.get("id")), "name", Json.text(folder.get("name")),
                "parent_id", Json.text(folder.getOrDefault("parent_id", "0")), "folder_rel", "owner",
                "show_in_upload", "true", "updated_at", Json.text(folder.get("updated_at")),
                "mlink", "https://" + server.domainUrl() + "/docs/folders/" + Json.text(folder.get("id"))); // its web address (Get link)
    }

    /** A file's content type: the seed's, else from its name's extension. */
    private static String contentType(Map<String, Object> file) {
        String name = Json.text(file.get("name")).toLowerCase(Locale.ROOT), ext = name.substring(name.lastIndexOf('.') + 1);
        return !Json.text(file.get("content_type")).isEmpty() ? Json.text(file.get("content_type"))
                : ext.equals("svg") ? "image/svg+xml" : ext.equals("pdf") ? "application/pdf" : ext.equals("jpg") ? "image/jpeg"
                : mediaType(file).equals("4") ? "image/" + ext : mediaType(file).equals("6") ? "video/" + ext
                : mediaType(file).equals("5") ? "audio/" + ext : "text/plain";
    }

    /** Content of its kind for a file the seed holds no bytes of: a small drawn image, an SVG, a one-page PDF, else text. */
    private static byte[] content(Map<String, Object> file) {
        String type = contentType(file), name = Json.text(file.get("name"));
        try {
            if (type.equals("image/png") || type.equals("image/jpeg") || type.equals("image/gif")) {
                java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 48; y++)
                    for (int x = 0; x < 64; x++)
                        image.setRGB(x, y, y < 12 ? 0x3366cc : (x / 8 + y / 8) % 2 == 0 ? 0xeeeeee : 0xcccccc);
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(image, type.substring(6), out);
                return out.toByteArray();
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (type.equals("image/svg+xml"))
            return ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"48\"><rect width=\"64\" height=\"48\" fill=\"#3366cc\"/></svg>")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (type.equals("application/pdf"))
            return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj "
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                    .getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        return (name + "\n" + Json.text(file.get("description")) + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A file's media type as the gallery counts it: 4 image, 6 video, 5 audio, "" none. */
    private static String mediaType(Map<String, Object> file) {
        String name = Json.text(file.get("name")).toLowerCase();
        return name.matches(".*\\.(png|jpe?g|gif)$") ? "4" : name.matches(".*\\.(mp4|mov)$") ? "6" : name.matches(".*\\.(mp3|m4a|wav)$") ? "5" : "";
    }

    private Map<String, Object> fileView(Map<String, Object> file, String viewer) {
        Map<String, Object> owner = db.get("users", Json.text(file.get("user_id")));
        return Json.map("id", Json.text(file.get("id")), "name", Json.text(file.get("name")),
                "size", Store.num(file.getOrDefault("size", 0)), "folder_id", Json.text(file.getOrDefault("folder_id", "0")),
                "user_id", Json.text(file.get("user_id")), "owner_name", owner == null ? "" : Json.text(owner.get("name")),
                "description", Json.text(file.get("description")), "version", Store.num(file.getOrDefault("version", 1)),
                "is_pinned", Store.ids(file, "pinned_by").contains(viewer) ? "true" : "false",
                "likes_count", Store.ids(file, "likes").size(), "updated_at", Json.text(file.get("updated_at")),
                "role_name", role(file, viewer), "mlink", "https://" + server.domainUrl() + "/docs/files/" + Json.text(file.get("id")));
    }

    /** A user's role on a file or folder: its owner's for the one who added it, else a viewer's. */
    private static String role(Map<String, Object> item, String user) {
        return user.equals(Json.text(item.get("user_id"))) ? "owner" : "viewer";
    }

    private Reply rename(Call call, String kind) {
        Map<String, Object> item = db.get(kind, call.var("id"));
        if (item == null)
            return Reply.notFound(kind.equals("files") ? "File" : "Folder");
        String name = call.param("name");
        if (name.isEmpty())
            return Reply.error(422, "The name is empty.");
        item.put("name", name);
        db.touch(item);
        return Reply.data(Json.map(kind.equals("files") ? "file" : "folder",
                kind.equals("files") ? fileView(item, call.userId()) : folderView(item)));
    }

    private void deleteFolder(String id) {
        db.remove("folders", id);
        for (Map<String, Object> file : db.list("files", f -> id.equals(Json.text(f.get("folder_id")))))
            db.remove("files", Json.text(file.get("id")));
        for (Map<String, Object> child : db.list("folders", f -> id.equals(Json.text(f.get("parent_id")))))
            deleteFolder(Json.text(child.get("id")));
    }

    private Reply move(Call call, String kind, String field) {
        String destination = call.param("destination");
        if (destination.isEmpty() || (!destination.equals("0") && db.get("folders", destination) == null))
            return Reply.notFound("Folder");
        List<String> moved = new ArrayList<>();
        for (String id : call.list("source")) {
            Map<String, Object> item = db.get(kind, id);
            if (item != null && !id.equals(destination)) {
                item.put(field, destination);
                moved.add(id);
            }
        }
        return Reply.data(Json.map("status", "success", "moved", moved));
    }

    /** Whether a file lies in the folder (or a folder under it). */
    private boolean inFolder(Map<String, Object> file, String folder) {
        for (String id = Json.text(file.get("folder_id")); !folder.isEmpty() && !id.isEmpty() && !id.equals("0"); id = Json.text(db.get("folders", id) == null ? "" : db.get("folders", id).get("parent_id")))
            if (id.equals(folder))
                return true;
        return false;
    }

    /** One multipart upload: the part's file name, size and bytes are kept. */
    private Reply upload(Call call) {
        String body = new String(call.rawBody, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        String fileName = name.find() ? name.group(1) : call.param("file_name", "name");
        if (fileName.isEmpty())
            return Reply.error(422, "No file in the upload.");
        int start = body.indexOf("\r\n\r\n", Math.max(0, body.indexOf("filename=")));
        int end = body.lastIndexOf("\r\n--");
        byte[] bytes = start >= 0 && end > start ? java.util.Arrays.copyOfRange(call.rawBody, start + 4, end) : call.rawBody;
        long size = bytes.length;
        if ("upload_new_version".equals(call.param("fileAction")))
            return newVersion(call, fileName, bytes);
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("name", fileName);
        file.put("size", size);
        file.put("bytes", Base64.getEncoder().encodeToString(bytes));
        file.put("folder_id", call.param("folder_id", "fid").isEmpty() ? "0" : call.param("folder_id", "fid"));
        file.put("user_id", call.userId());
        file.put("attachment_type", call.param("attachment_type"));
        if (call.param("is_visible").equals("N")) // the media gallery's upload: shown once its metadata is assigned
            file.put("is_visible", "N");
        db.add("files", file);
        // a file sent in a chat (attachment_type=IM with its conversation_id): a message holding it, with no text (the app
        // sends a caption as a message of its own)
        Map<String, Object> chat = "IM".equals(call.param("attachment_type")) ? chat(call, call.param("conversation_id")) : null;
        if (chat != null)
            addMessage(chat, call.userId(), "", "").put("attachments", new ArrayList<>(List.of(Json.text(file.get("id")))));
        // the uploader reads {"status": "200", "info": [{"id", "fileName", "size", "versionNo", "shortURL", ...}]}
        return new Reply(200, Json.map("status", "200", "info", List.of(Json.map("id", Store.num(file.get("id")),
                "fileName", fileName, "size", size, "versionNo", 1, "previewURL1", "",
                "shortURL", fileAddress(file)))));
    }

    /** A file's own address (files/{id}/{name}), which the signed-in user's session opens. */
    private String fileAddress(Map<String, Object> file) {
        return "https://" + server.domainUrl() + "/files/" + Json.text(file.get("id")) + "/" + Json.text(file.get("name")).replace(" ", "%20");
    }

    /** A new version of a file (replace_attachment_id): the file keeps its id and place, and takes the upload's name, size and bytes and the next version number. */
    private Reply newVersion(Call call, String fileName, byte[] bytes) {
        long size = bytes.length;
        Map<String, Object> file = db.get("files", call.param("replace_attachment_id"));
        if (file == null)
            return Reply.notFound("File");
        file.put("name", fileName);
        file.put("size", size);
        file.put("version", Store.num(file.getOrDefault("version", 1)) + 1);
        file.put("bytes", Base64.getEncoder().encodeToString(bytes)); // in place of the former version's
        db.touch(file);
        return new Reply(200, Json.map("status", "200", "info", List.of(Json.map("id", Store.num(file.get("id")), "fileName", fileName,
                "size", size, "versionNo", file.get("version"), "previewURL1", "", "shortURL", "https://" + call.host + "/files/" + Json.text(file.get("id")) + "/" + fileName.replace(" ", "%20")))));
    }

    /**
     * A profile photo (upload_type=UUP, multipart "userfile"; UTP: a group chat's): its bytes are kept for the
     * photos/{id}/{name} route, and the user's photo becomes that address, answered as the
     * uploader reads it: {"profile_image_url": url}.
     */
    private Reply profilePhoto(Call call) {
        // upload_type=UTP: a group chat's photo (conversation_id), kept as the chat's photo
        Map<String, Object> chat = "UTP".equals(call.param("upload_type")) ? chat(call, call.param("conversation_id")) : null;
        if (!"UUP".equals(call.param("upload_type")) && chat == null)
            return Reply.error(422, "Unknown upload type.");
        String body = new String(call.rawBody, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        int start = body.indexOf("\r\n\r\n", Math.max(0, body.indexOf("filename=")));
        int end = body.lastIndexOf("\r\n--");
        if (!name.find() || start < 0 || end <= start)
            return Reply.error(422, "No file in the upload.");
        byte[] bytes = java.util.Arrays.copyOfRange(call.rawBody, start + 4, end);
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("name", name.group(1));
        file.put("user_id", call.userId());
        file.put("content_type", name.group(1).toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg");
        file.put("bytes", Base64.getEncoder().encodeToString(bytes));
        db.add("photos", file);
        String url = "https://" + call.host + "/photos/" + Json.text(file.get("id")) + "/" + name.group(1).replace(" ", "%20");
        (chat != null ? chat : call.user).put("photo", url);
        return new Reply(200, Json.map("profile_image_url", url));
    }

    // ==========================================================================================
    // tasks
    // ==========================================================================================

    private void tasks() {
        router.add("GET", "tasks/new_index.json", call -> taskList(call, null));
        router.add("GET", "projects/{id}/tasks/new_index.json", call -> taskList(call, call.var("id")));
        router.add("POST", "tasks.json", call -> {
            String name = call.param("name", "title");
            if (name.isEmpty())
                return Reply.error(422, "The task needs a name.");
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("name", name);
            task.put("notes", call.param("notes", "description"));
            task.put("assigned_to", call.param("assigned_to").isEmpty() ? call.userId() : call.param("assigned_to"));
            task.put("due_on", dueDay(call.param("due_on", "due")));
            task.put("project_id", call.param("project_id"));
            task.put("task_property_priority_id", call.param("task_property_priority_id"));
            task.put("task_property_type_id", call.param("task_property_type_id"));
            task.put("status", "open");
            task.put("user_id", call.userId());
            db.add("tasks", task);
            String assignee = Json.text(task.get("assigned_to"));
            if (!assignee.equals(call.userId()))
                notify(assignee, call.user, "task", call.user.get("name") + " assigned you a task: " + name, "tasks", Json.text(task.get("id")));
            return Reply.data(Json.map("task", taskView(task, call.userId()), "id", Json.text(task.get("id"))));
        });
        router.add("GET", "tasks/{id}.json", call -> {
            Map<String, Object> task = db.get("tasks", call.var("id"));
            return task == null ? Reply.notFound("Task") : Reply.data(Json.map("task", taskView(task, call.userId())));
        });
        router.add("PUT", "tasks/{id}.json", call -> {
            Map<String, Object> task = db.get("tasks", call.var("id"));
            if (task == null)
                return Reply.notFound("Task");
            for (String key : List.of("name", "notes", "assigned_to", "due_on", "task_property_priority_id", "task_property_type_id"))
                if (call.has(key))
                    task.put(key, call.param(key));
            db.touch(task);
            return Reply.data(Json.map("task", taskView(task, call.userId())));
        });
        router.add("DELETE", "tasks/{id}.json", call -> db.remove("tasks", call.var("id")) == null ? Reply.notFound("Task") : Reply.ok());
        router.add("PUT", "tasks/{id}/lifecycle.json", call -> {
            Map<String, Object> task = db.get("tasks", call.var("id"));
            if (task == null)
                return Reply.notFound("Task");
            String action = call.param("action").toLowerCase(Locale.ROOT);
            task.put("status", action.startsWith("complete") || action.equals("close") || action.equals("done") ? "completed"
                    : action.startsWith("reopen") || action.equals("open") ? "open" : action.isEmpty() ? task.get("status") : action);
            if (!call.param("comment").isEmpty()) {
                Map<String, Object> comment = newComment(call, "task_id", call.var("id"));
                comment.put("body", call.param("comment"));
            }
            db.touch(task);
            return Reply.data(Json.map("task", taskView(task, call.userId())));
        });
        router.add("GET", "tasks/{id}/feed.json", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> comment : comments("task_id", call.var("id")))
                list.add(commentView(comment, call.userId()));
            return Reply.data("COMMENT_LIST", list);
        });
        router.add("GET", "tasks/{id}/milestones.json", call -> Reply.data("milestones", List.of()));
        router.add("GET", "projects/{id}/milestones.json", call -> Reply.data("milestones", List.of()));
    }

    /** The day a due word means (today, tomorrow, the week's last day) as yyyy-MM-dd; a date is kept as sent. */
    private static String dueDay(String due) {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        return due.equals("today") ? today.toString() : due.equals("tomorrow") ? today.plusDays(1).toString()
                : due.equals("week") ? today.with(java.time.DayOfWeek.SUNDAY).toString() : due;
    }

    private Reply taskList(Call call, String projectId) {
        String filter = call.param("filter").toLowerCase(Locale.ROOT);
        String query = call.param("query").toLowerCase(Locale.ROOT);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> task : db.list("tasks", t -> (projectId == null
                ? call.userId().equals(Json.text(t.get("assigned_to"))) || call.userId().equals(Json.text(t.get("user_id")))
                : projectId.equals(Json.text(t.get("project_id"))))
                && (query.isEmpty() || Json.text(t.get("name")).toLowerCase(Locale.ROOT).contains(query))
                && (!filter.contains("complete") || "completed".equals(t.get("status")))
                && (!filter.contains("pending") || !"completed".equals(t.get("status")))))
            list.add(taskView(task, call.userId()));
        return Reply.data(Json.map("task", list, "total_count", list.size()));
    }

    private Map<String, Object> taskView(Map<String, Object> task, String userId) {
        Map<String, Object> assignee = db.get("users", Json.text(task.get("assigned_to")));
        Map<String, Object> project = db.get("teams", Json.text(task.get("project_id")));
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : task.entrySet())
            view.put(entry.getKey(), entry.getValue() instanceof Number || entry.getValue() instanceof Boolean
                    ? Json.text(entry.getValue()) : entry.getValue());
        view.put("title", Json.text(task.get("name")));
        view.put("assigned_to_name", assignee == null ? "" : Json.text(assignee.get("name")));
        view.put("project_name", project == null ? "" : Json.text(project.get("name")));
        boolean completed = "completed".equals(task.get("status"));
        view.put("is_completed", completed ? "true" : "false");
        Map<String, Object> creator = db.get("users", Json.text(task.get("user_id")));
        view.put("creator_id", Json.text(task.get("user_id")));
        view.put("creator_name", creator == null ? "" : Json.text(creator.get("name")));
        view.put("conversation_name", view.get("project_name"));
        view.put("visibility", Json.text(task.get("project_id")).isEmpty() ? "private" : "public");
        view.put("bucket", completed ? "Completed_Tasks" : "Pending_Tasks");
        // the due day in epoch seconds, as TaskCache reads it
        String dueOn = Json.text(task.get("due_on"));
        view.put("due_on", dueOn.matches("\\d{4}-\\d{2}-\\d{2}")
                ? String.valueOf(java.time.LocalDate.parse(dueOn).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond()) : dueOn);
        view.put("due", dueOn.isEmpty() ? "" : "ondate");
        // its creator may also delete it (AdvancedTaskDetails sends the "Delete" action as a DELETE)
        view.put("next_actions", Json.map("action", userId.equals(Json.text(task.get("user_id")))
                ? List.of(completed ? "Reopen" : "Complete", "Delete") : List.of(completed ? "Reopen" : "Complete")));
        return view;
    }

    // ==========================================================================================
    // to-dos
    // ==========================================================================================

    private void todos() {
        router.add("GET", "todos.json", call -> todoList(call, null));
        router.add("GET", "todos/pending.json", call -> todoList(call, false));
        router.add("GET", "todos/completed.json", call -> todoList(call, true));
        router.add("POST", "todos.json", call -> {
            String title = call.param("description", "title");
            if (title.isEmpty())
                return Reply.error(422, "The to-do is empty.");
            Map<String, Object> todo = new LinkedHashMap<>();
            todo.put("title", title);
            todo.put("priority", Store.num(call.param("priority")));
            todo.put("position", (long) db.list("todos", t -> call.userId().equals(Json.text(t.get("user_id")))).size() + 1);
            todo.put("is_completed", false);
            todo.put("user_id", call.userId());
            todo.put("due_date", call.param("duedate"));
            db.add("todos", todo);
            Map<String, Object> view = todoView(todo);
            return Reply.data(Json.map("todo", view, "TODO_LIST", List.of(view), "id", Json.text(todo.get("id"))));
        });
        router.add("PUT", "todos/{id}.json", call -> {
            Map<String, Object> todo = ownTodo(call);
            if (todo == null)
                return Reply.notFound("To-do");
            if (call.has("description"))
                todo.put("title", call.param("description"));
            if (call.has("priority"))
                todo.put("priority", Store.num(call.param("priority")));
            if (call.has("position"))
                todo.put("position", Store.num(call.param("position")));
            if (call.has("is_pending"))
                todo.put("is_completed", "false".equals(call.param("is_pending")));
            if (call.has("duedate"))
                todo.put("due_date", call.param("duedate"));
            db.touch(todo);
            return Reply.data(Json.map("todo", todoView(todo), "TODO_LIST", List.of(todoView(todo))));
        });
        router.add("DELETE", "todos/{id}.json", call -> {
            if (ownTodo(call) == null)
                return Reply.notFound("To-do");
            db.remove("todos", call.var("id"));
            return Reply.ok();
        });
        router.add("GET,PUT", "todos/{id}/mark_completed.json", call -> completeTodo(call, true));
        router.add("GET,PUT", "todos/{id}/undo_complete.json", call -> completeTodo(call, false));
        router.add("POST", "todos/create_section.json", call -> {
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("priority_name", call.param("priority_name", "name"));
            section.put("description", call.param("description"));
            section.put("color", call.param("color"));
            section.put("share_with", call.param("share_with"));
            section.put("is_enable", call.param("is_enable"));
            section.put("user_id", call.userId());
            section.put("share_users", call.list("share_users"));
            section.put("position", (long) db.list("todo_sections", s -> call.userId().equals(Json.text(s.get("user_id")))).size() + 1);
            db.add("todo_sections", section);
            section.put("priority", Store.num(section.get("id")));
            return Reply.data(Json.map("section", section, "sections", sections(call)));
        });
        router.add("PUT", "todos/update_section.json", call -> {
            Map<String, Object> section = db.get("todo_sections", call.param("id"));
            if (section == null)
                return Reply.notFound("Section");
            for (String key : List.of("priority_name", "description", "color", "share_with", "is_enable"))
                if (call.has(key))
                    section.put(key, call.param(key));
            if (call.has("share_users"))
                section.put("share_users", call.list("share_users"));
            return Reply.data(Json.map("section", section, "sections", sections(call)));
        });
        router.add("DELETE", "todos/{id}/delete_section.json", call -> {
            if (db.remove("todo_sections", call.var("id")) == null)
                return Reply.notFound("Section");
            // its to-dos move to no section (None, priority 0), as the app's confirm tells
            for (Map<String, Object> todo : db.list("todos", t -> Store.num(t.get("priority")) == Store.num(call.var("id")))) {
                todo.put("priority", 0L);
                db.touch(todo);
            }
            return Reply.data("sections", sections(call));
        });
        router.add("POST", "todos/save_reordered_priorities.json", call -> {
            long position = 1;
            for (String id : call.list("indexes")) {
                Map<String, Object> section = db.get("todo_sections", id);
                if (section != null)
                    section.put("position", position++);
            }
            return Reply.data("sections", sections(call));
        });
        router.add("GET", "todos/get_shared_to.json", call -> {
            List<String> owners = new ArrayList<>();
            for (Map<String, Object> section : db.table("todo_sections").values())
                if (Store.ids(section, "share_users").contains(call.userId()) && !owners.contains(Json.text(section.get("user_id"))))
                    owners.add(Json.text(section.get("user_id")));
            return Reply.data(Json.map("users", users(owners, call), "sections", sections(call)));
        });
    }

    /** The built-in sections (priorities 0-3, read-only), then the user's own (priority = the section's id). */
    private List<Object> sections(Call call) {
        List<Object> out = new ArrayList<>();
        String[] builtIn = {"None", "Low", "Medium", "High"};
        String[] colors = {"#9E9E9E", "#4CAF50", "#FF9800", "#F44336"};
        for (int i = 0; i < builtIn.length; i++)
            out.add(Json.map("id", String.valueOf(i), "priority", i, "priority_name", builtIn[i], "color", colors[i], "is_readonly", "true"));
        List<Map<String, Object>> list = db.list("todo_sections", s -> call.userId().equals(Json.text(s.get("user_id"))));
        list.sort((a, b) -> Long.compare(Store.num(a.get("position")), Store.num(b.get("position"))));
        out.addAll(list);
        return out;
    }

    private Map<String, Object> ownTodo(Call call) {
        Map<String, Object> todo = db.get("todos", call.var("id"));
        return todo != null && call.userId().equals(Json.text(todo.get("user_id"))) ? todo : null;
    }

    private Reply completeTodo(Call call, boolean done) {
        Map<String, Object> todo = ownTodo(call);
        if (todo == null)
            return Reply.notFound("To-do");
        todo.put("is_completed", done);
        db.touch(todo);
        return Reply.data(Json.map("todo", todoView(todo), "TODO_LIST", List.of(todoView(todo))));
    }

    /**
     * To-dos of the caller under their sections, or those of the user named by share_user_id in the sections that user
     * shares with the caller, under those sections.
     */
    private Reply todoList(Call call, Boolean completed) {
        String owner = call.param("share_user_id");
        List<Object> sections = owner.isEmpty() ? sections(call) : new ArrayList<>(db.list("todo_sections",
                s -> owner.equals(Json.text(s.get("user_id"))) && Store.ids(s, "share_users").contains(call.userId())));
        List<Long> shared = new ArrayList<>();
        for (Object section : sections)
            shared.add(Store.num(((Map<?, ?>) section).get("priority")));
        String who = owner.isEmpty() ? call.userId() : owner;
        List<Map<String, Object>> todos = db.list("todos", t -> who.equals(Json.text(t.get("user_id")))
                && (owner.isEmpty() || shared.contains(Store.num(t.get("priority"))))
                && (completed == null || completed == "true".equals(Json.text(t.get("is_completed")))));
        todos.sort((a, b) -> Long.compare(Store.num(a.get("position")), Store.num(b.get("position"))));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> todo : todos)
            list.add(todoView(todo));
        return Reply.data(Json.map("TODO_LIST", list, "sections", sections));
    }

    /** A to-do as HttpResponseHandler reads it: id, title, priority, position, updated_at, is_completed. */
    private Map<String, Object> todoView(Map<String, Object> todo) {
        return Json.map("id", Json.text(todo.get("id")), "title", html(html(Json.text(todo.get("title")))), // decoded (Utility.decodeTags), then read as HTML
                "priority", Store.num(todo.get("priority")), "position", Store.num(todo.get("position")),
                "updated_at", Json.text(todo.get("updated_at")),
                "is_completed", "true".equals(Json.text(todo.get("is_completed"))) ? "true" : "false",
                "due_date", Json.text(todo.get("due_date")));
    }

    // ==========================================================================================
    // notifications
    // ==========================================================================================

    private void notifications() {
        router.add("GET", "users/notifications.json", this::notificationList);
        router.add("GET", "v2/users/notifications.json", this::notificationList);
        router.add("GET", "v2/users/notifications/check_bell_notification.json", call -> {
            long unread = db.list("notifications", n -> mine(n, call) && !"true".equals(Json.text(n.get("is_read")))).size();
            return Reply.data(Json.map("has_unread", unread > 0 ? "true" : "false", "unread_count", unread));
        });
        router.add("PUT", "users/notifications/mark_as_read.json", call -> {
            for (String id : call.list("ids")) {
                Map<String, Object> notification = db.get("notifications", id);
                if (notification != null && mine(notification, call))
                    notification.put("is_read", true);
            }
            pushCounts(call.userId());
            return Reply.ok();
        });
        router.add("PUT", "users/notifications/mark_all_as_read.json", call -> {
            for (Map<String, Object> notification : db.list("notifications", n -> mine(n, call)))
                notification.put("is_read", true);
            pushCounts(call.userId());
            return Reply.ok();
        });
        router.add("DELETE", "users/notifications/delete_all.json", call -> {
            for (Map<String, Object> notification : db.list("notifications", n -> mine(n, call)))
                db.remove("notifications", Json.text(notification.get("id")));
            return Reply.ok();
        });
        router.add("DELETE", "users/notifications/{id}.json", call -> {
            Map<String, Object> notification = db.get("notifications", call.var("id"));
            if (notification == null || !mine(notification, call))
                return Reply.notFound("Notification");
            db.remove("notifications", call.var("id"));
            return Reply.ok();
        });
        router.add("GET", "users/notifications/get_important_dates.json", call -> Reply.data("dates", List.of()));
    }

    private static boolean mine(Map<String, Object> notification, Call call) {
        return call.userId().equals(Json.text(notification.get("user_id")));
    }

    private Reply notificationList(Call call) {
        int limit = call.intParam("limit", 10);
        int offset = call.intParam("offset", (Math.max(1, call.intParam("page", 1)) - 1) * limit); // the app asks by page (page=2: from the 11th)
        List<Map<String, Object>> all = db.list("notifications", n -> mine(n, call));
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < all.size() && list.size() < limit; i++) {
            Map<String, Object> n = all.get(i);
            Map<String, Object> actor = db.get("users", Json.text(n.get("actor_id")));
            list.add(Json.map("id", Json.text(n.get("id")), "message", Json.text(n.get("message")), "text", Json.text(n.get("message")),
                    "type", Json.text(n.get("type")), "is_read", "true".equals(Json.text(n.get("is_read"))) ? "true" : "false",
                    "created_at", Json.text(n.get("created_at")), "actor_id", Json.text(n.get("actor_id")),
                    "actor_name", actor == null ? "" : Json.text(actor.get("name")),
                    "entity_type", Json.text(n.get("entity_type")), "entity_id", Json.text(n.get("entity_id")),
                    "conversation_id", "teams".equals(n.get("entity_type")) ? Json.text(n.get("entity_id")) : "", // a team's join request is answered at its conversation
                    "mlink", "files".equals(n.get("entity_type")) ? "mangoapps://doc?id=" + Json.text(n.get("entity_id")) : "")); // a file's: the app's link to it
        }
        return Reply.data(Json.map("notifications", list, "total_count", all.size()));
    }

    private void notify(String userId, Map<String, Object> actor, String type, String message, String entityType, String entityId) {
        if (userId == null || userId.isEmpty() || db.get("users", userId) == null)
            return;
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("user_id", userId);
        notification.put("actor_id", actor == null ? "" : Json.text(actor.get("id")));
        notification.put("type", type);
        notification.put("message", message);
        notification.put("entity_type", entityType);
        notification.put("entity_id", entityId);
        notification.put("is_read", false);
        db.add("notifications", notification);
        pushCounts(userId);
    }

    // ==========================================================================================
    // the smaller modules: one generic resource each
    // ==========================================================================================

    private void modules() {
        // a course as its reader sees it (with the reader's stage), before the generic course routes
        router.add("GET", "v2/learn/courses/{id}.json", call -> {
            Map<String, Object> course = db.get("courses", call.var("id"));
            if (course == null)
                return Reply.notFound("Course");
            Map<String, Object> view = courseView(course, call.userId());
            view.put("start_course_url", "https://" + call.host + "/learn/courses/" + Json.text(course.get("id")) + "/play"); // the course player's page
            return Reply.data("course", view);
        });
        resource("wikis", "wiki", "wikis", "v2/wikis");
        resource("notes", "note", "v2/notes");
        resource("posts", "post", "posts");
        resource("ideas", "idea", "ideas");
        // the pages the app's web views load: a note's (its screen's /notes/{id}) and an idea's (its mobile_url)
        router.add("GET", "notes/{id}", call -> page(call, "notes", "message"));
        router.add("GET", "mobile/ideas/{id}", call -> page(call, "ideas", "description"));
        resource("campaigns", "campaign", "campaigns");
        // the active trackers, each with the address its form opens at, before the generic tracker routes
        router.add("GET", "v2/trackers.json", call -> {
            String team = call.param("conversation_id");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> tracker : db.list("trackers", t -> visibleTo("trackers", t, call.userId())
                    && !"inactive".equals(t.get("status")) && (team.isEmpty() || team.equals(Json.text(t.get("conversation_id"))))
                    && (!"pinned".equals(call.param("filter")) || Store.ids(t, "pin_by").contains(call.userId())))) {
                Map<String, Object> item = view(tracker, call.userId());
                item.put("mlink", "https://" + call.host + "/user/v2/tracker/data/" + Json.text(tracker.get("id")));
                item.put("is_pinned", Store.ids(tracker, "pin_by").contains(call.userId()) ? "true" : "false");
                list.add(item);
            }
            return Reply.data(Json.map("trackers", list, "total_count", list.size()));
        });
        resource("trackers", "tracker", "v2/trackers");
        resource("courses", "course", "v2/learn/courses");
        resource("site_pages", "site_page", "site_pages");
        // awards: the categories and their awards (seed award_categories); a given award is a feed of category E
        router.add("GET", "v2/recognitions/get_award_categories.json", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> category : db.list("award_categories", c -> true))
                list.add(Json.map("id", Json.text(category.get("id")), "name", category.get("name")));
            return Reply.data("categories", list);
        });
        router.add("GET", "v2/recognitions/get_awards_list", call -> {
            // the client puts ".json" after the query: get_awards_list?category_id=<id>.json
            Map<String, Object> category = db.get("award_categories", call.param("category_id").replace(".json", ""));
            return category == null ? Reply.notFound("Award category") : Reply.data("awards", category.getOrDefault("awards", List.of()));
        });
        router.add("POST", "v2/recognitions.json", call -> {
            Map<String, Object> award = awardOf(call.param("recognition_id"));
            List<String> colleagues = call.list("colleagues");
            String teamId = call.param("conversation_id");
            if (award == null)
                return Reply.notFound("Award");
            if (colleagues.isEmpty() && teamId.isEmpty())
                return Reply.error(422, "Choose whom the award is for.");
            Map<String, Object> feed = new LinkedHashMap<>();
            feed.put("user_id", call.userId());
            feed.put("body", call.param("message"));
            feed.put("category", "E");
            feed.put("title", award.get("name"));
            feed.put("award_id", Json.text(award.get("id")));
            feed.put("type", teamId.isEmpty() ? "ALL" : "GRP");
            feed.put("team_id", teamId);
            feed.put("colleagues", colleagues);
            db.add("feeds", feed);
            for (String colleague : colleagues)
                notify(colleague, call.user, "award", call.user.get("name") + " gave you the award " + award.get("name"), "feeds", Json.text(feed.get("id")));
            return Reply.data(Json.map("FEED", feedView(feed, call.userId(), true), "id", Json.text(feed.get("id"))));
        });
        router.add("GET", "v2/recognitions/get_award_feeds.json", call -> feedList(call, f -> "E".equals(f.get("category"))));
        router.add("GET", "v2/recognitions/get_profile_awards.json", call -> {
            // the awards given to a colleague (user_id), ten a page (page from 1), each feed with its award's name (label1) and image (SL)
            String user = call.param("user_id");
            List<Map<String, Object>> feeds = db.list("feeds", f -> "E".equals(f.get("category")) && feedVisible(f, call.userId())
                    && (Store.ids(f, "colleagues").contains(user) || Store.ids(f, "to_users").contains(user)));
            List<Object> page = new ArrayList<>();
            for (int i = Math.max(0, call.intParam("page", 1) - 1) * 10; i < feeds.size() && page.size() < 10; i++) {
                Map<String, Object> view = feedView(feeds.get(i), call.userId(), false);
                Map<String, Object> award = awardOf(Json.text(feeds.get(i).get("award_id")));
                view.put("label1", Json.text(feeds.get(i).get("title")));
                view.put("SL", award == null ? "" : Json.text(award.get("image")));
                page.add(view);
            }
            return Reply.data(Json.map("FEED_LIST", page, "total_count", feeds.size()));
        });
        resource("recognitions", "recognition", "v2/recognitions");
        // greetings: the card categories and their cards (seed greeting_categories, cards read as the awards are);
        // a sent greeting is a feed of category GR
        router.add("GET", "v2/greetings/get_greeting_categories.json", call -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> category : db.list("greeting_categories", c -> true))
                list.add(Json.map("id", Json.text(category.get("id")), "name", category.get("name")));
            return Reply.data("categories", list);
        });
        router.add("GET", "v2/greetings/get_greetings_list.json", call -> {
            Map<String, Object> category = db.get("greeting_categories", call.param("category_id").replace(".json", ""));
            return category == null ? Reply.notFound("Greeting category") : Reply.data("awards", category.getOrDefault("greetings", List.of()));
        });
        router.add("POST", "v2/greetings.json", call -> {
            Map<String, Object> card = null;
            for (Map<String, Object> category : db.list("greeting_categories", c -> true))
                for (Object item : category.get("greetings") instanceof List ? (List<?>) category.get("greetings") : List.of())
                    if (item instanceof Map && call.param("greeting_id").equals(Json.text(((Map<?, ?>) item).get("id"))))
                        card = (Map<String, Object>) item;
            List<String> colleagues = call.list("colleagues");
            String teamId = call.param("conversation_id");
            if (card == null)
                return Reply.notFound("Greeting card");
            if (colleagues.isEmpty() && teamId.isEmpty())
                return Reply.error(422, "Choose whom the greeting is for.");
            Map<String, Object> feed = new LinkedHashMap<>();
            feed.put("user_id", call.userId());
            feed.put("body", call.param("message"));
            feed.put("category", "GR");
            feed.put("title", card.get("name"));
            feed.put("greeting_id", Json.text(card.get("id")));
            feed.put("type", teamId.isEmpty() ? "ALL" : "GRP");
            feed.put("team_id", teamId);
            feed.put("colleagues", colleagues);
            db.add("feeds", feed);
            for (String colleague : colleagues)
                notify(colleague, call.user, "greeting", call.user.get("name") + " sent you a greeting", "feeds", Json.text(feed.get("id")));
            return Reply.data(Json.map("FEED", feedView(feed, call.userId(), true), "id", Json.text(feed.get("id"))));
        });
        resource("greetings", "greeting", "v2/greetings");
        router.add("GET", "v2/learn/transcripts.json", call -> {
            // a learner's (user_id) transcripts, per_page a page (page from 1), each with its learner and creator (user_id)
            List<Map<String, Object>> mine = db.list("transcripts", t -> call.param("user_id").equals(Json.text(t.get("learner_id"))));
            int perPage = call.intParam("per_page", 50), page = Math.max(1, call.intParam("page", 1));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> transcript : mine.subList(Math.min(mine.size(), (page - 1) * perPage), Math.min(mine.size(), page * perPage))) {
                Map<String, Object> view = view(transcript, call.userId());
                for (String[] role : new String[][]{{"learner", "learner_id"}, {"creator", "user_id"}}) {
                    Map<String, Object> user = db.get("users", Json.text(transcript.get(role[1])));
                    view.put(role[0], user == null ? Json.map() : Json.map("id", Json.text(user.get("id")), "name", Json.text(user.get("name")),
                            "photo", Json.text(user.get("photo")), "designation", Json.text(user.get("title"))));
                }
                list.add(view);
            }
            return Reply.data(Json.map("transcripts", list, "total_count", mine.size()));
        });
        resource("transcripts", "transcript", "v2/learn/transcripts");
        resource("libraries", "library", "users/libraries");
        resource("office_locations", "office_location", "office_locations", "v2/office_locations");

        // lists under other names
        router.add("GET", "v2/wikis/get_children_wikis.json", call -> listOf(call, "wikis", w -> call.param("parent_id").equals(Json.text(w.get("parent_id")))));
        router.add("GET", "v2/wikis/conversation_for_tree.json", call -> {
            // the tree's top: the teams holding wikis the reader may see, each a row (id, title) that opens its wikis
            List<Object> teams = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (Map<String, Object> wiki : db.list("wikis", w -> visibleTo("wikis", w, call.userId()))) {
                Map<String, Object> team = db.get("teams", Json.text(wiki.get("project_id")));
                if (team != null && seen.add(Json.text(team.get("id"))))
                    teams.add(Json.map("id", Json.text(team.get("id")), "title", team.get("name")));
            }
            List<Object> page = teams.subList(Math.min(call.intParam("offset", 0), teams.size()), teams.size());
            return Reply.data(Json.map("wikis", page, "data", page, "total_count", teams.size()));
        });
        router.add("GET", "v2/wikis/get_info.json", call -> itemOf(call, "wikis", call.param("wiki_id")));
        router.add("GET", "v2/wikis/get_permissions.json", call -> {
            Map<String, Object> wiki = db.get("wikis", call.param("wiki_id"));
            if (wiki == null)
                return Reply.notFound("wiki");
            // its owner (or an admin, as for a delete) may change it; others may not
            String may = "" + (call.userId().equals(Json.text(wiki.get("user_id"))) || "true".equals(Json.text(call.user.get("is_admin"))));
            return Reply.data(Json.map("can_edit", may, "can_delete", may, "wiki_id", call.param("wiki_id")));
        });
        router.add("PUT", "v2/wikis/rename.json", call -> updateOf(call, "wikis", call.param("wiki_id", "id")));
        router.add("PUT", "v2/wikis/move_wiki_page.json", call -> {
            Map<String, Object> wiki = db.get("wikis", call.param("wiki_id"));
            if (wiki == null)
                return Reply.notFound("Wiki");
            wiki.put("parent_id", call.param("parent_id"));
            wiki.put("project_id", call.param("project_id"));
            wiki.put("conversation_id", call.param("project_id")); // a team's wikis are matched by either
            return Reply.data(Json.map("wiki", wiki, "message", "Wiki moved successfully."));
        });
        router.add("POST", "v2/wikis/create_duplicate_wiki.json", call -> {
            Map<String, Object> wiki = db.get("wikis", call.param("wiki_id", "id"));
            if (wiki == null)
                return Reply.notFound("Wiki");
            Map<String, Object> copy = new LinkedHashMap<>(wiki);
            copy.remove("id");
            copy.remove("created_at");
            copy.put("title", "Copy of " + Json.text(wiki.get("title")));
            copy.put("user_id", call.userId());
            copy.remove("associated_feed_id"); // the copy has a feed of its own
            return Reply.data("wiki", wikiFeed(db.add("wikis", copy)));
        });
        router.add("GET", "wikis/{id}/check_or_assign_lock.json", call -> {
            Map<String, Object> wiki = db.get("wikis", call.var("id"));
            if (wiki == null)
                return Reply.notFound("Wiki");
            String holder = Json.text(wiki.get("locked_by"));
            if (!holder.isEmpty() && !holder.equals(call.userId()))
                return Reply.error(423, "The page is being edited by someone else.");
            wiki.put("locked_by", call.userId());
            return Reply.data(Json.map("locked", "true", "locked_by", call.userId()));
        });
        router.add("PUT,GET", "wikis/{id}/release_lock.json", call -> {
            Map<String, Object> wiki = db.get("wikis", call.var("id"));
            if (wiki == null)
                return Reply.notFound("Wiki");
            wiki.remove("locked_by");
            return Reply.ok();
        });
        router.add("GET", "posts/get_drafts.json", call -> listOf(call, "posts", p -> "draft".equalsIgnoreCase(Json.text(p.get("status"))) && call.userId().equals(Json.text(p.get("user_id")))));
        router.add("GET", "posts/scheduled_posts.json", call -> listOf(call, "posts", p -> "scheduled".equalsIgnoreCase(Json.text(p.get("status"))) && call.userId().equals(Json.text(p.get("user_id")))));
        router.add("GET", "posts/{id}/get_description.json", call -> { // a post's text, for its writer to edit
            Map<String, Object> post = db.get("posts", call.var("id"));
            if (post == null || !visibleTo("posts", post, call.userId()))
                return Reply.notFound("Post");
            return Reply.data(Json.map("success", true, "title", Json.text(post.get("title")), "description", Json.text(post.get("description"))));
        });
        router.add("GET", "posts/get_post_categories.json", call -> Reply.data("categories", List.of(Json.map("id", "1", "name", "News"), Json.map("id", "2", "name", "Announcements"))));
        router.add("PUT", "posts/post_acknowledgement.json", call -> {
            Map<String, Object> post = db.get("posts", call.param("post_id"));
            if (post == null)
                return Reply.notFound("Post");
            Store.ids(post, "acknowledged_by").add(call.userId());
            return Reply.ok();
        });
        router.add("GET", "ideas/get_ideas.json", call -> listOf(call, "ideas", !call.has("conversation_id") ? null
                : i -> call.param("conversation_id").equals(Json.text(i.get("conversation_id"))))); // a team's ideas, if asked
        router.add("GET", "ideas/get_idea_votes.json", call -> {
            Map<String, Object> idea = db.get("ideas", call.param("id"));
            return idea == null ? Reply.notFound("Idea") : Reply.data("users", users(Store.ids(idea, "upvote_idea_by"), call));
        });
        router.add("GET", "campaigns/{id}/ideas.json", call -> listOf(call, "ideas", i -> call.var("id").equals(Json.text(i.get("idea_campaign_id")))));
        router.add("GET", "v2/learn/my_learning.json", call -> {
            // the reader's courses in sections: those assigned to them, those they enrolled in themselves
            List<Object> assigned = new ArrayList<>();
            List<Object> enrolled = new ArrayList<>();
            for (Map<String, Object> course : db.list("courses", c -> true)) {
                if (Store.ids(course, "assigned_to").contains(call.userId()))
                    assigned.add(courseView(course, call.userId()));
                else if (Store.ids(course, "enrolled").contains(call.userId()))
                    enrolled.add(courseView(course, call.userId()));
            }
            return Reply.data("sections", List.of(
                    Json.map("key", "my_assigned_courses", "name", "Assigned", "count", assigned.size(), "courses", assigned),
                    Json.map("key", "my_enrolled_courses", "name", "Enrolled", "count", enrolled.size(), "courses", enrolled)));
        });
        router.add("GET", "v2/learn/my_learning/profile_courses.json", call -> {
            // a colleague's courses (profile_id): those assigned to them or they enrolled in, in one section
            String user = call.param("profile_id");
            List<Object> courses = new ArrayList<>();
            for (Map<String, Object> course : db.list("courses", c -> Store.ids(c, "assigned_to").contains(user) || Store.ids(c, "enrolled").contains(user)))
                courses.add(courseView(course, user));
            return Reply.data("sections", List.of(Json.map("key", "profile_courses", "name", "Courses", "count", courses.size(), "courses", courses)));
        });
        router.add("GET", "v2/learn/teams/{id}/courses.json", call -> {
            // a team's courses, in one section as the reader's learning is
            List<Object> courses = new ArrayList<>();
            for (Map<String, Object> course : db.list("courses", c -> call.var("id").equals(Json.text(c.get("team_id")))))
                courses.add(courseView(course, call.userId()));
            return Reply.data("sections", List.of(Json.map("key", "team_courses", "name", "Courses", "count", courses.size(), "courses", courses)));
        });
        router.add("GET", "v2/learn/course_catalog.json", call -> {
            // the catalog as its reader sees it: each course with the reader's stage in it
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> course : db.list("courses", c -> visibleTo("courses", c, call.userId())))
                list.add(courseView(course, call.userId()));
            return Reply.data(Json.map("courses", list, "total_count", list.size()));
        });
        router.add("GET", "v2/learn/my_learning/search_courses.json", call -> listOf(call, "courses",
                c -> Json.text(c.get("name")).toLowerCase(Locale.ROOT).contains(call.param("query").toLowerCase(Locale.ROOT))));
        router.add("GET", "v2/learn/course_categories.json", call -> Reply.data("categories", List.of(Json.map("id", "1", "name", "General"))));
        router.add("GET", "v2/learn/staff_learning.json", call -> {
            // the caller's staff (users whose manager_id is the caller), each with counts of their courses
            int limit = call.intParam("limit", 50), page = Math.max(1, call.intParam("page", 1));
            List<Map<String, Object>> staff = db.list("users", u -> call.userId().equals(Json.text(u.get("manager_id"))));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> user : staff.subList(Math.min(staff.size(), (page - 1) * limit), Math.min(staff.size(), page * limit))) {
                String id = Json.text(user.get("id"));
                int assigned = db.list("courses", c -> Store.ids(c, "assigned_to").contains(id)).size();
                int completed = db.list("courses", c -> Store.ids(c, "completed_by").contains(id)).size();
                int inProgress = db.list("courses", c -> Store.ids(c, "enrolled").contains(id) && !Store.ids(c, "completed_by").contains(id)).size();
                list.add(Json.map("id", id, "name", Json.text(user.get("name")), "photo", Json.text(user.get("photo")),
                        "training_time_hours", 0, "training_time_minutes", "0", "assigned_courses", assigned,
                        "in_progress_courses", inProgress, "completed_courses", completed, "overdue_courses", 0,
                        "certificates_earned", completed, "no_learner_activity", assigned + inProgress + completed == 0));
            }
            return Reply.data(Json.map("users", list, "total_count", staff.size()));
        });
        router.add("GET", "v2/learn/certificates.json", call -> {
            // a learner's (profile_id) certificates, each with its course's name and its status by expires_at (0 none):
            // 2 expired, 1 expiring within 30 days, else 0; status=expired / expiring_soon lists only those
            String learner = call.param("profile_id").isEmpty() ? call.userId() : call.param("profile_id");
            long now = System.currentTimeMillis(), soon = now + 30L * 24 * 3600 * 1000;
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> certificate : db.list("certificates", c -> learner.equals(Json.text(c.get("learner_id"))))) {
                long expires = Json.text(certificate.get("expires_at")).isEmpty() ? 0 : Long.parseLong(Json.text(certificate.get("expires_at")));
                int status = expires == 0 ? 0 : expires < now ? 2 : expires < soon ? 1 : 0;
                if (call.param("status").equals("expired") && status != 2 || call.param("status").equals("expiring_soon") && status != 1)
                    continue;
                Map<String, Object> view = view(certificate, call.userId());
                Map<String, Object> course = db.get("courses", Json.text(certificate.get("course_id")));
                view.put("course_name", course == null ? "" : Json.text(course.get("name")));
                view.put("status", status);
                view.put("expiring_text", status == 1 ? "Expires in " + ((expires - now) / (24 * 3600 * 1000) + 1) + " days" : "");
                list.add(view);
            }
            return Reply.data(Json.map("certificates", list, "total_count", list.size()));
        });
        router.add("GET", "teams/{id}/courses.json", call -> listOf(call, "courses", c -> call.var("id").equals(Json.text(c.get("team_id")))));
        router.add("POST", "v2/learn/my_learning/pin_unpin_course.json", call -> {
            Map<String, Object> course = db.get("courses", call.param("course_id"));
            if (course == null)
                return Reply.notFound("Course");
            List<String> pinned = Store.ids(course, "pinned_by");
            if (!pinned.remove(call.userId()))
                pinned.add(call.userId());
            return Reply.data(Json.map("is_pinned", pinned.contains(call.userId())));
        });
        router.add("POST,DELETE", "v2/learn/courses/{id}/course_sessions/{session}/enroll_session.json",
                call -> flagList(call, "courses", call.var("id"), "enrolled", true));
        router.add("POST,DELETE", "v2/learn/courses/{id}/course_sessions/{session}/unenroll_from_session.json",
                call -> flagList(call, "courses", call.var("id"), "enrolled", false));
        router.add("POST", "v2/learn/curriculum/{id}/course_users/start.json", call -> flagList(call, "courses", call.var("id"), "enrolled", true));
        router.add("GET,POST", "v2/learn/courses/{id}/learn_ratings.json", call -> childOf(call, "courses", "ratings"));
        router.add("GET,POST", "v2/learn/courses/{id}/course_questions.json", call -> childOf(call, "courses", "questions"));
        router.add("GET", "v2/learn/courses/{id}/curriculum_details.json", call -> {
            // a curriculum's steps, each with its courses as the reader sees them (stage, action, the lesson's page)
            Map<String, Object> curriculum = db.get("courses", call.var("id"));
            if (curriculum == null)
                return Reply.notFound("Course");
            List<Object> steps = new ArrayList<>();
            for (Object item : curriculum.get("steps") instanceof List ? (List<?>) curriculum.get("steps") : List.of()) {
                Map<?, ?> step = (Map<?, ?>) item;
                List<Object> courses = new ArrayList<>();
                for (Object id : step.get("courses") instanceof List ? (List<?>) step.get("courses") : List.of()) {
                    Map<String, Object> course = db.get("courses", Json.text(id));
                    if (course == null)
                        continue;
                    Map<String, Object> view = courseView(course, call.userId());
                    String stage = Json.text(view.get("stage"));
                    view.put("course_action_id", stage.equals("1") ? "go_to_course" : stage.equals("0") ? "resume_course" : "start_course");
                    view.put("course_action_name", stage.equals("1") ? "Go to course" : stage.equals("0") ? "Resume" : "Start");
                    view.put("start_course_url", "https://" + call.host + "/learn/courses/" + Json.text(course.get("id")) + "/play");
                    courses.add(view);
                }
                steps.add(Json.map("id", Json.text(step.get("id")), "name", step.get("name"), "description", step.get("description"),
                        "take_course_count", "0", "is_sequential", "false", "is_step_disable", "false", "is_step_complete", "false", "courses", courses));
            }
            return Reply.data(Json.map("is_sequential", "false", "steps", steps));
        });
        router.add("GET", "learn/courses/{id}/play", call -> {
            // a lesson's page (the course player's start_course_url): the course's title and text
            Map<String, Object> course = db.get("courses", call.var("id"));
            if (course == null)
                return Reply.notFound("Course");
            // the player opened: the reader takes the course (enrolled, unless done)
            if (call.user != null && !Store.ids(course, "enrolled").contains(call.userId()) && !Store.ids(course, "completed_by").contains(call.userId()))
                Store.ids(course, "enrolled").add(call.userId());
            String lesson = ""; // a lesson of its contents (chapter_id): its title and text
            for (Object chapter : course.get("chapters") instanceof List ? (List<?>) course.get("chapters") : List.of())
                if (call.param("chapter_id").equals(Json.text(((Map<?, ?>) chapter).get("id"))))
                    lesson = "<h2>" + Json.text(((Map<?, ?>) chapter).get("title")) + "</h2><p>" + Json.text(((Map<?, ?>) chapter).get("text")) + "</p>";
            Reply page = new Reply(200, ("<html><body><h1>" + Json.text(course.get("name")) + "</h1>" + (lesson.isEmpty() ? "<p>" + Json.text(course.get("description"))
                    + "</p>" : lesson) + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            page.contentType = "text/html; charset=utf-8";
            return page;
        });
        router.add("GET", "v2/tracker_views/{id}/get_submissions.json", call -> {
            // the caller's own entries of the tracker, newest first, each with the link of its page
            Map<String, Object> tracker = db.get("trackers", call.var("id"));
            if (tracker == null)
                return Reply.notFound("Tracker");
            List<Object> mine = new ArrayList<>();
            for (Object entry : tracker.get("submissions") instanceof List ? (List<?>) tracker.get("submissions") : List.of())
                if (entry instanceof Map && call.userId().equals(Json.text(((Map<?, ?>) entry).get("user_id"))))
                    mine.add(0, Json.map("id", Json.text(((Map<?, ?>) entry).get("id")), "created_at", ((Map<?, ?>) entry).get("created_at"),
                            "mlink", "https://" + call.host + "/user/v2/tracker/data/" + call.var("id") + "?entry_id=" + Json.text(((Map<?, ?>) entry).get("id"))));
            int offset = Math.max(0, call.intParam("offset", 0));
            return Reply.data(Json.map("submissions", new ArrayList<>(mine.subList(Math.min(offset, mine.size()), mine.size())), "total_count", mine.size()));
        });
        router.add("GET", "v2/tracker_data/{id}/activities.json", call -> childOf(call, "trackers", "activities"));
        router.add("GET", "users/libraries/get_libraries.json", call -> listOf(call, "libraries", null));
        router.add("GET", "users/libraries/{id}/categories/{category}/library_items/get_library_items.json", call -> {
            // one category's items of a library, a page (limit/offset) at a time
            Map<String, Object> library = db.get("libraries", call.var("id"));
            if (library == null)
                return Reply.notFound("Library");
            for (Object category : library.get("categories") instanceof List ? (List<?>) library.get("categories") : List.of()) {
                if (!(category instanceof Map) || !call.var("category").equals(Json.text(((Map<?, ?>) category).get("id"))))
                    continue;
                List<?> items = ((Map<?, ?>) category).get("items") instanceof List ? (List<?>) ((Map<?, ?>) category).get("items") : List.of();
                int offset = Math.max(0, call.intParam("offset", 0));
                int limit = call.intParam("limit", 200);
                List<Object> page = new ArrayList<>();
                for (Object item : items.subList(Math.min(offset, items.size()), Math.min(items.size(), offset + limit))) {
                    // a link to one of this server's pages carries the server's own address
                    Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) item);
                    row.put("mlink", Json.text(row.get("mlink")).replace("url=/", "url=https://" + call.host + "/"));
                    page.add(row);
                }
                return Reply.data(Json.map("library_items", page,
                        "total_count", items.size()));
            }
            return Reply.notFound("Category");
        });
        router.add("GET", "v2/office_locations/get_office_location_list.json", call -> {
            // a page (limit/page) of the company's office locations, each with its list row's fields
            int limit = Math.max(1, call.intParam("limit", 20));
            int page = Math.max(1, call.intParam("page", 1));
            List<Map<String, Object>> all = db.list("office_locations", null);
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * limit; i < all.size() && list.size() < limit; i++)
                list.add(officeLocation(all.get(i), false));
            return Reply.data(Json.map("office_locations", list, "total_count", all.size()));
        });
        router.add("GET", "v2/office_locations/get_office_location_details", call -> {
            Map<String, Object> location = db.get("office_locations", call.param("id"));
            return location == null ? Reply.notFound("Office location") : Reply.data(Json.map("office_location", officeLocation(location, true)));
        });
        // the company's own pages; a team's pages are site_pages.json?conversation_id=
        router.add("GET", "intranet.json", call -> listOf(call, "site_pages", p -> p.get("conversation_id") == null));
        router.add("GET", "v2/search.json", call -> {
            String keyword = call.param("keyword").toLowerCase(Locale.ROOT);
            return listOf(call, "site_pages", p -> Json.write(p).toLowerCase(Locale.ROOT).contains(keyword));
        });
        // the files of one vault folder (fid), or those whose name holds the search query
        router.add("GET", "v2/vaults.json", call -> {
            Reply reply = listOf(call, "vaults", v -> call.has("fid")
                    ? call.param("fid").equals(Json.text(v.get("folder_id")))
                    : Json.text(v.get("name")).toLowerCase(Locale.ROOT).contains(call.param("search_query").toLowerCase(Locale.ROOT)));
            // each file's own address, where its bytes are served
            for (Object item : (List<?>) ((Map<?, ?>) ((Map<?, ?>) reply.body).get("data")).get("vaults")) {
                @SuppressWarnings("unchecked") Map<String, Object> file = (Map<String, Object>) item;
                file.put("download_url", "https://" + call.host + "/vaults/" + Json.text(file.get("id")) + "/" + Json.text(file.get("name")).replace(" ", "%20"));
                file.remove("bytes");
            }
            return reply;
        });
        router.add("GET", "vaults/{id}/{name}", call -> {
            // a vault file's bytes: the seed's, else generated content of its kind (as files/{id}/{name})
            Map<String, Object> file = db.get("vaults", call.var("id"));
            if (file == null)
                return Reply.notFound("File");
            Reply bytes = new Reply(200, Json.text(file.get("bytes")).isEmpty() ? content(file)
                    : Base64.getDecoder().decode(Json.text(file.get("bytes"))));
            bytes.contentType = contentType(file);
            return bytes;
        });
        router.add("POST", "v2/vaults/ask_for_two_fa.json", call -> {
            // a new one-time code for the vault, sent to the user's email (kept on the user)
            String code = String.format(Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1_000_000));
            call.user.put("vault_2fa_code", code);
            db.add("mails", Json.map("to", Json.text(call.user.get("email")), "body", "Your vault verification code is " + code));
            return Reply.data(Json.map("success", true, "email_id", Json.text(call.user.get("email")), "valid_time_for_email", 10));
        });
        router.add("PUT", "v2/vaults/accept_two_fa.json", call -> {
            String code = Json.text(call.user.get("vault_2fa_code"));
            if (code.isEmpty() || !code.equals(call.param("validationCode")))
                return Reply.data(Json.map("success", false, "message", "The verification code is not valid."));
            call.user.remove("vault_2fa_code");
            call.user.put("vault_2fa_session", call.sessionId);
            return Reply.data(Json.map("success", true, "message", "Verified."));
        });
        router.add("GET", "v2/skills/get_skills.json", call -> Reply.data("skills", List.of()));
        router.add("GET", "v2/recognitions/get_leaderboard_info.json", call -> {
            // the awards given (feeds of category E) since the period's start, counted per receiver (type=user: colleagues
            // and to_users) or per team (type=team: team_id), most first, with the rank of each count
            boolean teams = "team".equals(call.param("type"));
            java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
            java.time.LocalDate today = now.toLocalDate();
            java.time.ZonedDateTime from = java.time.ZonedDateTime.ofInstant(java.time.Instant.EPOCH, now.getZone());
            switch (call.param("period")) {
                case "last_one_year": from = now.minusYears(1); break;
                case "last_six_months": from = now.minusMonths(6); break;
                case "last_three_months": from = now.minusMonths(3); break;
                case "this_month": from = today.withDayOfMonth(1).atStartOfDay(now.getZone()); break;
                case "this_week": from = today.with(java.time.DayOfWeek.MONDAY).atStartOfDay(now.getZone()); break;
                default: break;
            }
            long since = from.toInstant().toEpochMilli();
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Map<String, Object> feed : db.list("feeds", f -> "E".equals(f.get("category")) && Store.num(f.get("created_at")) >= since)) {
                Set<String> receivers = new LinkedHashSet<>();
                if (teams && !Json.text(feed.get("team_id")).isEmpty())
                    receivers.add(Json.text(feed.get("team_id")));
                if (!teams) {
                    receivers.addAll(Store.ids(feed, "colleagues"));
                    receivers.addAll(Store.ids(feed, "to_users"));
                }
                for (String id : receivers)
                    if (db.get(teams ? "teams" : "users", id) != null)
                        counts.merge(id, 1, Integer::sum);
            }
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : ranked) {
                Map<String, Object> receiver = db.get(teams ? "teams" : "users", entry.getKey());
                long rank = 1 + ranked.stream().filter(e -> e.getValue() > entry.getValue()).count();
                list.add(Json.map("id", Store.num(entry.getKey()), "name", Json.text(receiver.get("name")),
                        "user_image", Json.text(receiver.get("photo")), "award_count", String.valueOf(entry.getValue()),
                        "rank", String.valueOf(rank), "type", teams ? "team" : "user"));
            }
            return Reply.data("leaderboard", list);
        });
        router.add("GET", "v2/reminders.json", call -> {
            // the user's reminders in the keys the reminder widget reads, and whether they ring on the phone
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> reminder : db.list("reminders", r -> call.userId().equals(Json.text(r.get("user_id"))))) {
                String date = Json.text(reminder.get("date"));
                list.add(Json.map("reminder_id", Json.text(reminder.get("id")), "color", Json.text(reminder.get("color")),
                        "source", Json.text(reminder.get("source")), "actual_source", Json.text(reminder.get("actual_source")),
                        "link", Json.text(reminder.get("link")), "source_text", Json.text(reminder.get("source_text")),
                        "short_note", Json.text(reminder.get("short_note")), "source_id", Json.text(reminder.get("source_id")),
                        "icon", "", "date", date, "start_time", date.substring(date.indexOf('T') + 1), "end_time", date.substring(date.indexOf('T') + 1),
                        "dayOfMonth", date.substring(8, 10), "source_feed_id", Json.text(reminder.get("source_feed_id"))));
            }
            Object onMobile = userSettings(call.user).get("is_notification_on_mobile");
            return Reply.data(Json.map("reminders", list, "is_notification_on_mobile", onMobile == null || Boolean.parseBoolean(Json.text(onMobile))));
        });
    }

    /**
     * A module kept as plain records: GET base.json (list; ?project_id / conversation_id / mode=my
     * narrow it), POST base.json (create from the body's <singular> map), GET/PUT/DELETE
     * base/{id}.json, and any base/{id}/<action>.json: pin/unpin, publish, archive/unarchive,
     * upvote_idea/downvote_idea, ... set or clear a per-user flag list (<action>_by) on the record.
     */
    private void resource(String kind, String singular, String... bases) {
        for (String base : bases) {
            router.add("GET", base + ".json", call -> {
                // a list named in words (notes: "Created By Me", "Pinned By Me", "Shared With Me") or by kind ("my_wikis", "pinned_wikis")
                String mode = call.param("mode", "filter", "note_filter").replace("Created By Me", "my").split("[ _]")[0];
                String team = call.param("project_id", "conversation_id", "team_id");
                return listOf(call, kind, r -> (team.isEmpty() || team.equals(Json.text(r.get("project_id"))) || team.equals(Json.text(r.get("conversation_id"))))
                        && (!mode.equalsIgnoreCase("my") || call.userId().equals(Json.text(r.get("user_id"))))
                        && (!mode.equalsIgnoreCase("pinned") || Store.ids(r, "pin_by").contains(call.userId()) // or its feed bookmarked (a wiki's Pin)
                            || db.get("feeds", Json.text(r.get("associated_feed_id"))) != null
                            && Store.ids(db.get("feeds", Json.text(r.get("associated_feed_id"))), "watched_by").contains(call.userId()))
                        && (!mode.equalsIgnoreCase("shared") || Store.ids(r, "shared_with").contains(call.userId()))
                        && (!mode.equalsIgnoreCase("draft") || "draft".equalsIgnoreCase(Json.text(r.get("status"))))
                        && Json.text(r.get("title")).toLowerCase().contains(call.param("search_string").toLowerCase())); // a search: its title holds the text
            });
            router.add("POST", base + ".json", call -> {
                Map<String, Object> record = new LinkedHashMap<>();
                Object nested = call.params.get(singular);
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = nested instanceof Map ? (Map<String, Object>) nested : call.params;
                for (Map.Entry<String, Object> entry : fields.entrySet())
                    if (!entry.getKey().startsWith("_") && !entry.getKey().equals("ms_request") && !entry.getKey().equals("id"))
                        record.put(entry.getKey(), entry.getValue());
                if (record.get("title") == null && record.get("name") == null && record.get("message") == null)
                    return Reply.error(422, "The " + singular.replace('_', ' ') + " needs a title.");
                record.putIfAbsent("title", record.containsKey("name") ? record.get("name") : record.get("message"));
                record.putIfAbsent("name", record.get("title"));
                record.put("user_id", call.userId());
                if (kind.equals("posts") && "".equals(record.get("conversation_id")))
                    record.remove("conversation_id"); // a post to everyone belongs to no team
                db.add(kind, record);
                if (kind.equals("wikis"))
                    wikiFeed(record);
                // a published post gets its feed (category P), which its answer carries as FEED
                if (kind.equals("posts") && "published".equalsIgnoreCase(Json.text(record.get("status")))) {
                    Map<String, Object> feed = postFeed(record);
                    Map<String, Object> feedView = feedView(feed, call.userId(), false);
                    feedView.put("company_news_header", Json.text(record.get("title")));
                    return Reply.data(Json.map(singular, view(record, call.userId()), kind, List.of(view(record, call.userId())),
                            "id", Json.text(record.get("id")), "FEED", feedView));
                }
                return Reply.data(Json.map(singular, view(record, call.userId()), kind, List.of(view(record, call.userId())),
                        "id", Json.text(record.get("id"))));
            });
            router.add("GET", base + "/{id}.json", call -> itemOf(call, kind, call.var("id")));
            router.add("PUT", base + "/{id}.json", call -> updateOf(call, kind, call.var("id")));
            router.add("DELETE", base + "/{id}.json", call -> {
                Map<String, Object> record = db.get(kind, call.var("id"));
                if (record == null)
                    return Reply.notFound(singular);
                if (!call.userId().equals(Json.text(record.get("user_id"))) && !"true".equals(Json.text(call.user.get("is_admin"))))
                    return Reply.error(403, "Only the owner can delete it.");
                db.remove(kind, call.var("id"));
                return Reply.ok();
            });
            router.add("*", base + "/{id}/{action}.json", call -> action(call, kind, singular));
        }
    }

    /**
     * An office location as the app reads it: {id, location_group, fields (the list row's: name and
     * address), details (with details: every field the record has)}, each field {key, label, value,
     * type, visibility_info}.
     */
    private static Map<String, Object> officeLocation(Map<String, Object> record, boolean details) {
        List<Object> fields = new ArrayList<>();
        List<Object> all = new ArrayList<>();
        String[][] known = {{"name", "Name"}, {"address", "Address"}, {"phone", "Phone"}, {"hours", "Opening hours"}, {"timezone", "Time zone"}};
        for (String[] f : known) {
            if (record.get(f[0]) == null)
                continue;
            Map<String, Object> field = Json.map("key", f[0], "label", f[1], "value", Json.text(record.get(f[0])), "type", "text", "visibility_info", "all");
            if (f[0].equals("name") || f[0].equals("address"))
                fields.add(field);
            all.add(field);
        }
        Map<String, Object> view = Json.map("id", Json.text(record.get("id")), "location_group", Json.text(record.get("group")), "fields", fields);
        if (details)
            view.put("details", all);
        return view;
    }

    private Reply listOf(Call call, String kind, Predicate<Map<String, Object>> filter) {
        int limit = call.intParam("limit", 200);
        int page = Math.max(1, call.intParam("page", 1));
        int offset = call.has("offset") ? call.intParam("offset", 0) : (page - 1) * limit;
        List<Map<String, Object>> all = db.list(kind, r -> visibleTo(kind, r, call.userId()) && (filter == null || filter.test(r)));
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < all.size() && list.size() < limit; i++)
            list.add(view(all.get(i), call.userId()));
        return Reply.data(Json.map(kind, list, "data", list, "total_count", all.size()));
    }

    /** A record's page: its text in plain HTML, for those who may see it. */
    private Reply page(Call call, String kind, String field) {
        Map<String, Object> record = db.get(kind, call.var("id"));
        if (record == null || !visibleTo(kind, record, call.userId()))
            return Reply.notFound(kind);
        Reply html = new Reply(200, "<html><body><p>" + xml(Json.text(record.get(field))) + "</p></body></html>");
        html.contentType = "text/html; charset=utf-8";
        return html;
    }

    private Reply itemOf(Call call, String kind, String id) {
        Map<String, Object> record = db.get(kind, id);
        if (record == null)
            return Reply.notFound(kind);
        if (!visibleTo(kind, record, call.userId()))
            return Reply.notFound(kind);
        List<String> viewers = Store.ids(record, "viewed_by");
        if (!viewers.contains(call.userId()))
            viewers.add(call.userId());
        String singular = kind.endsWith("ies") ? kind.substring(0, kind.length() - 3) + "y" : kind.substring(0, kind.length() - 1);
        return Reply.data(Json.map(singular, view(record, call.userId()), kind, List.of(view(record, call.userId()))));
    }

    @SuppressWarnings("unchecked")
    private Reply updateOf(Call call, String kind, String id) {
        Map<String, Object> record = db.get(kind, id);
        if (record == null || !visibleTo(kind, record, call.userId()))
            return Reply.notFound(kind);
        for (Map.Entry<String, Object> entry : call.params.entrySet()) {
            if (entry.getKey().startsWith("_") || entry.getKey().equals("ms_request") || entry.getKey().equals("id"))
                continue;
            if (entry.getValue() instanceof Map) {
                for (Map.Entry<String, Object> nested : ((Map<String, Object>) entry.getValue()).entrySet())
                    if (!nested.getKey().equals("id"))
                        record.put(nested.getKey(), nested.getValue());
            } else {
                record.put(entry.getKey(), entry.getValue());
            }
        }
        if (call.has("name") && !call.has("title"))
            record.put("title", call.param("name"));
        if (kind.equals("posts") && "".equals(record.get("conversation_id")))
            record.remove("conversation_id"); // a post to everyone belongs to no team
        if (kind.equals("posts") && "published".equalsIgnoreCase(Json.text(record.get("status"))) && record.get("associated_feed_id") == null)
            postFeed(record); // a draft published gets its feed, as a post published when written
        db.touch(record);
        return itemOf(call, kind, id);
    }

    /** base/{id}/<action>.json on a record: see resource(). */
    private Reply action(Call call, String kind, String singular) {
        Map<String, Object> record = db.get(kind, call.var("id"));
        if (record == null || !visibleTo(kind, record, call.userId()))
            return Reply.notFound(singular);
        String action = call.var("action");
        switch (action) {
            case "duplicate": {
                Map<String, Object> copy = new LinkedHashMap<>(record);
                copy.remove("id");
                copy.remove("created_at");
                copy.put("title", call.param("title").isEmpty() ? "Copy of " + Json.text(record.get("title")) : call.param("title")); // the typed name, if any
                copy.put("user_id", call.userId());
                copy.put("pin_by", new ArrayList<>()); // the copy starts unpinned
                db.add(kind, copy);
                return Reply.data(Json.map(singular, view(copy, call.userId()), "id", Json.text(copy.get("id"))));
            }
            case "rename":
                return updateOf(call, kind, call.var("id"));
            case "publish":
                record.put("status", "published");
                db.touch(record);
                return itemOf(call, kind, call.var("id"));
            case "discard_draft":
                if ("draft".equalsIgnoreCase(Json.text(record.get("status"))))
                    db.remove(kind, call.var("id"));
                return Reply.ok();
            case "archive":
            case "unarchive":
                record.put("archived", action.equals("archive"));
                return itemOf(call, kind, call.var("id"));
            case "share_note":
            case "share":
                Store.ids(record, "shared_with").addAll(call.list("user_ids", "ids"));
                return itemOf(call, kind, call.var("id"));
            case "collaborators":
                return Reply.data("users", users(Store.ids(record, "shared_with"), call));
            case "comments":
                if (call.verb.equals("POST")) {
                    Map<String, Object> comment = newComment(call, kind + "_id", call.var("id"));
                    return Reply.data(Json.map("id", Json.text(comment.get("id")), "comment", commentView(comment, call.userId())));
                }
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> comment : comments(kind + "_id", call.var("id")))
                    list.add(commentView(comment, call.userId()));
                return Reply.data("COMMENT_LIST", list);
            default:
                break;
        }
        if (call.verb.equals("GET")) {
            // a read of a part of the record: get_description, audience, review_history, ...
            Map<String, Object> view = view(record, call.userId());
            return Reply.data(Json.map(action, view.getOrDefault(action.replace("get_", ""), ""), singular, view));
        }
        // a per-user flag: pin / unpin, upvote_idea / downvote_idea, on_off_link_sharing, ...
        boolean off = action.startsWith("un") || call.verb.equals("DELETE");
        String flag = action.startsWith("un") ? action.substring(2) : action;
        List<String> by = Store.ids(record, flag + "_by");
        by.remove(call.userId());
        if (!off)
            by.add(call.userId());
        for (Map.Entry<String, Object> entry : call.params.entrySet())
            if (!entry.getKey().startsWith("_") && !(entry.getValue() instanceof Map) && !entry.getKey().equals("id"))
                record.put(entry.getKey(), entry.getValue());
        db.touch(record);
        return itemOf(call, kind, call.var("id"));
    }

    /** An award of the seed's award categories, by its id; null if none. */
    private Map<String, Object> awardOf(String id) {
        for (Map<String, Object> category : db.list("award_categories", c -> true))
            for (Object award : category.get("awards") instanceof List ? (List<?>) category.get("awards") : List.of())
                if (award instanceof Map && id.equals(Json.text(((Map<?, ?>) award).get("id"))))
                    return (Map<String, Object>) award;
        return null;
    }

    /** Notes are seen by their owner and those they are shared with; drafts by their writer only. */
    private static boolean visibleTo(String kind, Map<String, Object> record, String userId) {
        boolean own = userId.equals(Json.text(record.get("user_id")));
        if (kind.equals("notes"))
            return own || Store.ids(record, "shared_with").contains(userId);
        if ("draft".equalsIgnoreCase(Json.text(record.get("status"))))
            return own;
        return true;
    }

    /** A course for its reader: their stage in it is 2 (not started), 0 (under way) or 1 (completed). */
    private Map<String, Object> courseView(Map<String, Object> course, String viewer) {
        Map<String, Object> view = view(course, viewer);
        view.put("stage", Store.ids(course, "completed_by").contains(viewer) ? "1" : Store.ids(course, "enrolled").contains(viewer) ? "0" : "2");
        // the course player's page, in lists too: the app merges a listed course into the one it keeps
        view.put("start_course_url", "https://" + server.domainUrl() + "/learn/courses/" + Json.text(course.get("id")) + "/play");
        return view;
    }

    /** GET or POST of a list kept inside a record (course ratings, questions, tracker submissions). */
    @SuppressWarnings("unchecked")
    private Reply childOf(Call call, String kind, String field) {
        Map<String, Object> record = db.get(kind, call.var("id"));
        if (record == null)
            return Reply.notFound(kind);
        List<Object> children = (List<Object>) record.computeIfAbsent(field, k -> new ArrayList<>());
        if (call.verb.equals("POST")) {
            Map<String, Object> child = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : call.params.entrySet())
                if (!entry.getKey().startsWith("_") && !(entry.getValue() instanceof Map))
                    child.put(entry.getKey(), entry.getValue());
            child.put("id", String.valueOf(children.size() + 1));
            child.put("user_id", call.userId());
            child.put("created_at", System.currentTimeMillis());
            children.add(child);
            return Reply.data(Json.map(field, children, "id", child.get("id")));
        }
        return Reply.data(field, children);
    }

    /** A generic record for the client: numbers and flags as text, per-user lists as is_<flag> for the caller. */
    private Map<String, Object> view(Map<String, Object> record, String viewer) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey().endsWith("_by") && value instanceof List) {
                String flag = entry.getKey().substring(0, entry.getKey().length() - 3);
                boolean mine = ((List<?>) value).stream().anyMatch(id -> viewer.equals(Json.text(id))); // seed ids are numbers
                view.put("is_" + flag, mine ? "true" : "false");
                view.put(flag + "_count", ((List<?>) value).size());
                if (flag.equals("pin"))
                    view.put("pinned", mine ? "true" : "false");
                continue;
            }
            view.put(entry.getKey(), value instanceof Number || value instanceof Boolean ? Json.text(value) : value);
        }
        Map<String, Object> owner = db.get("users", Json.text(record.get("user_id")));
        view.put("user_name", owner == null ? "" : Json.text(owner.get("name")));
        view.put("last_updated_by_user_id", Json.text(record.get("user_id")));
        view.put("last_updated_by_user_name", owner == null ? "" : Json.text(owner.get("name")));
        view.put("updatedAt", Json.text(record.get("updated_at")));
        view.put("user_role", viewer.equals(Json.text(record.get("user_id"))) ? "owner" : "viewer");
        if (db.get("ideas", Json.text(record.get("id"))) == record) // the page its detail screen loads
            view.put("mobile_url", "https://" + server.domainUrl() + "/mobile/ideas/" + Json.text(record.get("id")));
        Map<String, Object> feed = db.get("feeds", Json.text(record.get("associated_feed_id")));
        if (db.get("wikis", Json.text(record.get("id"))) == record && feed != null) // a wiki's Pin bookmarks its feed
            view.put("pinned", Store.ids(feed, "watched_by").contains(viewer) ? "true" : "false");
        if (db.get("wikis", Json.text(record.get("id"))) == record) // the link its sheet's Get link copies
            view.put("mlink", "https://" + server.domainUrl() + "/wikis/" + Json.text(record.get("id")));
        if (db.get("wikis", Json.text(record.get("id"))) == record) { // its author, and whether the viewer may delete it (as get_permissions tells)
            view.put("created_by", Json.text(record.get("user_id")));
            view.put("created_name", owner == null ? "" : Json.text(owner.get("name")));
            Map<String, Object> reader = db.get("users", viewer);
            view.put("can_delete", "" + (viewer.equals(Json.text(record.get("user_id"))) || reader != null && "true".equals(Json.text(reader.get("is_admin")))));
            view.put("children_count", "" + db.list("wikis", w -> Json.text(record.get("id")).equals(Json.text(w.get("parent_id")))).size()); // its sub-pages
        }
        if (db.get("posts", Json.text(record.get("id"))) == record) { // its author, and whether it takes comments (as written: comments_enabled Y/N)
            view.put("created_by", Json.text(record.get("user_id")));
            view.put("created_name", owner == null ? "" : Json.text(owner.get("name")));
            if (record.get("comments_enabled") != null)
                view.put("can_comment", "" + "Y".equals(Json.text(record.get("comments_enabled"))));
        }
        return view;
    }

    /** Gives a wiki its feed (category W, in its team's if it has one), where its pin (the feed's bookmark) is kept. */
    private Map<String, Object> wikiFeed(Map<String, Object> wiki) {
        Map<String, Object> feed = Json.map("user_id", wiki.get("user_id"), "type", "ALL", "category", "W",
                "body", Json.text(wiki.get("description")), "title", wiki.get("title"), "wiki_id", wiki.get("id"), "platform", "Android");
        if (!Json.text(wiki.get("project_id")).isEmpty()) {
            feed.put("type", "GRP");
            feed.put("team_id", Json.text(wiki.get("project_id")));
        }
        db.add("feeds", feed);
        wiki.put("associated_feed_id", Json.text(feed.get("id")));
        wiki.putIfAbsent("can_comment", "true"); // its page takes comments, as the seed's pages do
        return wiki;
    }
    /** Gives a published post its feed (category P, in its team's if it has one), as the seed's posts have theirs. */
    private Map<String, Object> postFeed(Map<String, Object> post) {
        Map<String, Object> feed = Json.map("user_id", post.get("user_id"), "type", "ALL", "category", "P",
                "body", Json.text(post.get("description")), "title", post.get("title"), "post_id", post.get("id"), "platform", "Android");
        if (!Json.text(post.get("conversation_id")).isEmpty()) {
            feed.put("type", "GRP");
            feed.put("team_id", Json.text(post.get("conversation_id")));
        }
        db.add("feeds", feed);
        post.put("associated_feed_id", Json.text(feed.get("id")));
        return feed;
    }
    // ==========================================================================================
    // quizzes and stories
    // ==========================================================================================

    private void quizzesAndStories() {
        // a quiz as its player sees it: the questions with the player's answers so far
        router.add("GET", "v2/quiz/{id}/play.json", call -> {
            Map<String, Object> quiz = db.get("quizzes", call.var("id"));
            return quiz == null ? Reply.notFound("Quiz") : Reply.data("quiz", quizView(quiz, call.userId(), false));
        });
        router.add("GET", "v2/quiz/{id}/results.json", call -> {
            Map<String, Object> quiz = db.get("quizzes", call.var("id"));
            return quiz == null ? Reply.notFound("Quiz") : Reply.data("quiz", quizView(quiz, call.userId(), true));
        });
        // {"data": {"<question id>": answer}, "isEnd": true|false}; the last answer completes the quiz
        router.add("POST", "v2/quiz/{id}/question/{question}/answer.json", call -> {
            Map<String, Object> quiz = db.get("quizzes", call.var("id"));
            if (quiz == null || quizQuestion(quiz, call.var("question")) == null)
                return Reply.notFound("Quiz question");
            List<String> answer = call.list(call.var("question"));
            if (answer.isEmpty())
                return Reply.error(422, "Please select an answer.");
            quizAnswers(quiz, call.userId()).put(call.var("question"), answer);
            if ("true".equals(call.param("isEnd")) && !Store.ids(quiz, "completed_by").contains(call.userId()))
                Store.ids(quiz, "completed_by").add(call.userId());
            return Reply.data(Json.map("question_id", call.var("question"), "answered_count", quizAnswers(quiz, call.userId()).size()));
        });
        // a survey as its player sees it, under the names of a quiz (the app reads both alike)
        router.add("GET", "v2/survey/{id}/play.json", call -> {
            Map<String, Object> survey = db.get("surveys", call.var("id"));
            return survey == null ? Reply.notFound("Survey") : Reply.data("quiz", quizView(survey, call.userId(), false));
        });
        // {"data": {"<question id>": answer (text, or a list of options)}, "isEnd": true|false}; the last completes it
        router.add("POST", "v2/survey/{id}/question/{question}/answer.json", call -> {
            Map<String, Object> survey = db.get("surveys", call.var("id"));
            if (survey == null || quizQuestion(survey, call.var("question")) == null)
                return Reply.notFound("Survey question");
            Object answer = call.params.get(call.var("question"));
            if (answer == null || Json.text(answer).isEmpty() || answer instanceof List && ((List<?>) answer).isEmpty())
                return Reply.error(422, "Please answer the question.");
            quizAnswers(survey, call.userId()).put(call.var("question"), answer);
            if ("true".equals(call.param("isEnd")) && !Store.ids(survey, "completed_by").contains(call.userId()))
                Store.ids(survey, "completed_by").add(call.userId());
            return Reply.data(Json.map("question_id", call.var("question"), "answered_count", quizAnswers(survey, call.userId()).size()));
        });
        // the stories posted to a feed, as comment maps; reading them counts as the reader's view of each
        router.add("GET", "v2/story_collection_requests/view_all_stories.json", call -> {
            if (visibleFeed(call, call.param("feed_id")) == null)
                return Reply.notFound("Feed");
            List<Map<String, Object>> all = db.list("stories", s -> call.param("feed_id").equals(Json.text(s.get("feed_id"))));
            List<Object> page = new ArrayList<>();
            for (int i = Math.max(0, call.intParam("offset", 0)); i < all.size() && page.size() < call.intParam("limit", 10); i++) {
                if (!Store.ids(all.get(i), "viewed_by").contains(call.userId()))
                    Store.ids(all.get(i), "viewed_by").add(call.userId());
                page.add(commentView(all.get(i), call.userId()));
            }
            return Reply.data(Json.map("stories", page, "total_count", all.size()));
        });
        resource("stories", "story", "v2/story_collection_requests");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> quizQuestion(Map<String, Object> quiz, String id) {
        for (Object question : (List<Object>) quiz.getOrDefault("questions", List.of()))
            if (Json.text(((Map<String, Object>) question).get("id")).equals(id))
                return (Map<String, Object>) question;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> quizAnswers(Map<String, Object> quiz, String userId) {
        Map<String, Object> answers = (Map<String, Object>) quiz.computeIfAbsent("answers", k -> new LinkedHashMap<>());
        return (Map<String, Object>) answers.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    /** A quiz for a player; with the results, each question's correct answer and the score. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> quizView(Map<String, Object> quiz, String userId, boolean results) {
        Map<String, Object> mine = quizAnswers(quiz, userId);
        List<Object> questions = new ArrayList<>();
        int correct = 0;
        for (Object item : (List<Object>) quiz.getOrDefault("questions", List.of())) {
            Map<String, Object> question = (Map<String, Object>) item;
            String id = Json.text(question.get("id"));
            Map<String, Object> view = Json.map("id", id, "question", question.get("question"), "type", Json.text(question.get("type")),
                    "options", question.get("options"));
            if (question.containsKey("is_mandatory"))
                view.put("is_mandatory", Json.text(question.get("is_mandatory")));
            if (mine.containsKey(id))
                view.put("your_answer", mine.get(id));
            if (results) {
                boolean right = new LinkedHashSet<>(Store.ids(question, "correct")).equals(new LinkedHashSet<>((List<String>) mine.getOrDefault(id, List.of())));
                correct += right ? 1 : 0;
                view.put("correct_answer", question.get("correct"));
                view.put("is_correct", right ? "true" : "false");
            }
            questions.add(view);
        }
        Map<String, Object> view = Json.map("id", Json.text(quiz.get("id")), "title", quiz.get("title"), "description", quiz.get("description"),
                "success_message", quiz.get("success_message"), "failure_message", quiz.get("failure_message"),
                "passing_percentage", Json.text(quiz.get("passing_percentage")), "total_questions", questions.size(),
                "answered_count", mine.size(), "is_completed", Store.ids(quiz, "completed_by").contains(userId) ? "true" : "false",
                "questions", questions);
        if (results) {
            view.put("correct_count", correct);
            view.put("my_percentage", questions.isEmpty() ? 0 : correct * 100 / questions.size());
        }
        return view;
    }
}
