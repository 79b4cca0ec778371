/*
 * Stand-in for the back end of the test & survey SDK (io.lorralor.apptest), a server that cannot be
 * had. The SDK reaches it at the URL that NexonGSMTKManager.toyInitialize receives and
 * KmmIdentityManager.serverUrlStr keeps. A plain com.sun.net.httpserver server on 127.0.0.1 and a
 * free port, started by whatever needs it (a test or an example). It keeps in memory
 * everything clients send, seeded at start from the class-path resource /apptest-seed.json
 * (stubs/resources), and computes each answer from that state. The protocol (<base> = url()):
 *   POST <base>/functions/<Name> with the parameters as a JSON object. The answer is
 *     200 {"result": ...}, or an HTTP error, 400 for a bad call or parameters and 404 for an unknown
 *     function, with {"code": n, "error": "..."}: code 141 for "function not found" and bad
 *     parameters, 101 for "object not found".
 *   Objects carry "objectId" (10 random alphanumerics), "createdAt" and "updatedAt" (ISO-8601 UTC
 *     with millis, "2026-12-17T19:54:25.123Z"); a date field is {"__type": "Date", "iso": "..."} in
 *     the same form.
 *   POST <base>/files/<name> with the raw bytes as body answers 201 {"name": "<stored name>",
 *     "url": "<base>/files/<stored name>"}, the stored name being a random prefix, "_" and the name.
 *     GET on that url serves the bytes back (404 if unknown).
 * The functions are the cases of call(); each method says its parameters (? = optional).
 * It answers at most MAX_REQUESTS requests; later ones get 503, so no client loops on it for ever.
 */
package apptestserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class AppTestServer {
    public static final int MAX_REQUESTS = 500;
    private static final String ALPHANUMERICS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** A call that fails with this HTTP status and error code. */
    private static class Failure extends Exception {
        final int status, code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer mServer;
    /** The seed, which also keeps the participants that logins add. */
    private final JsonObject mData;
    /** Mobile-UX completion records by mobileUxId + "/" + participantId. */
    private final Map<String, JsonObject> mCompletions = new HashMap<String, JsonObject>();
    /** Survey completion records by packId + "/" + participantId. */
    private final Map<String, JsonObject> mSurveyCompletions = new HashMap<String, JsonObject>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final List<String> mReceived = new ArrayList<String>();
    private final Random mRandom = new SecureRandom();

    private AppTestServer(JsonObject seed) throws IOException {
        mData = seed;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server seeded from the class-path resource /apptest-seed.json. */
    public static AppTestServer start() throws IOException {
        try (InputStream in = AppTestServer.class.getResourceAsStream("/apptest-seed.json")) {
            if (in == null) {
                throw new IOException("/apptest-seed.json is not on the class path");
            }
            return new AppTestServer(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    /** @return The base address, without a trailing '/' */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** @return One line per request received so far ("POST /functions/Name {params}"), oldest first */
    public List<String> received() {
        synchronized (mReceived) {
            return new ArrayList<String>(mReceived);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private JsonElement call(String name, JsonObject p) throws Failure {
        switch (name) {
            // forum
            case "GetForumSections": return getForumSections(p);
            case "GetForumPosts": return getForumPosts(p);
            case "GetForumComments": return getForumComments(p);
            case "CreateForumPost": return createForumPost(p);
            case "UpdateForumPost": return updateForumPost(p);
            case "DeleteForumPost": return deleteForumObject(forumPost(p), p);
            case "DeleteForumPostAttachment": return deleteForumAttachment(forumPost(p), p, "postId");
            case "LikeForumPost": return likeForumObject(forumPost(p), p, "postId");
            case "CreateForumComment": return createForumComment(p);
            case "UpdateForumComment": return updateForumComment(p);
            case "DeleteForumComment": return deleteForumObject(forumComment(p), p);
            case "DeleteForumCommentAttachment": return deleteForumAttachment(forumComment(p), p, "commentId");
            case "LikeForumComment": return likeForumObject(forumComment(p), p, "commentId");
            case "UpdateForumProfile": return updateForumProfile(p);

            case "ToyLogin": return toyLogin(p);
            case "GetCommands": return getCommands(p);
            case "MobileUxCompletion": return mobileUxCompletion(p);
            case "MobileUxTaskCompletion": return mobileUxTaskCompletion(p);
            case "CreateRecording": return createRecording(p);
            case "CreateUserImageUpload": return createUserImageUpload(p);
            // survey
            case "GetSurveySection": return getSurveySection(p);
            case "GetPrevSection": return getPrevSection(p);
            case "SurveySectionCompletion": return surveySectionCompletion(p);
            case "GetSingleInterviewQuestion": return getSingleInterviewQuestion(p);
            // The game's entry (apptest)
            case "GetSurveyPackByCommand": return getSurveyPackByCommand(p);
            default: throw new Failure(404, 141, "function not found: " + name);
        }
    }

    /** {serviceId, guid, npToken, os?}: finds or adds the guid's participant in the service's campaign. */
    private JsonObject toyLogin(JsonObject p) throws Failure {
        String serviceId = string(p, "serviceId");
        String guid = string(p, "guid");
        string(p, "npToken");
        JsonObject service = find("services", "serviceId", serviceId);
        if (service == null) {
            throw new Failure(400, 101, "unknown service: " + serviceId);
        }
        String campaignId = service.get("campaignId").getAsString();
        JsonObject campaign = find("campaigns", "objectId", campaignId);
        JsonObject settings = campaign.getAsJsonObject("appTestSettings");
        JsonObject participant = null;
        for (JsonElement each : mData.getAsJsonArray("participants")) {
            if (each.getAsJsonObject().get("guid").getAsString().equals(guid) && id(each.getAsJsonObject().get("campaign")).equals(campaignId)) {
                participant = each.getAsJsonObject();
            }
        }
        if (participant == null) {
            participant = newObject();
            participant.addProperty("guid", guid);
            participant.add("user", pointer(randomId()));
            participant.add("campaign", pointer(campaignId));
            participant.addProperty("testUserCode", randomId().substring(0, 8).toUpperCase());
            participant.addProperty("screenName", "Tester " + participant.get("testUserCode").getAsString());
            participant.add("forumNickName", participant.get("screenName"));
            participant.addProperty("forumEmoji", "");
            participant.addProperty("status", "active");
            participant.addProperty("pin", String.format("%04d", mRandom.nextInt(10000)));
            participant.add("isInternalTester", settings.get("isInternalTester"));
            participant.add("features", new JsonArray());
            participant.addProperty("sessionCount", 0);
            participant.addProperty("totalSessionTime", 0);
            mData.getAsJsonArray("participants").add(participant);
        }
        participant.addProperty("sessionCount", participant.get("sessionCount").getAsInt() + 1);
        copy(p, participant, "os");
        touch(participant);

        JsonObject r = new JsonObject();
        r.addProperty("participantId", id(participant));
        r.addProperty("userId", id(participant.get("user")));
        r.addProperty("campaignId", campaignId);
        r.add("campaignName", campaign.get("campaignName"));
        copy(participant, r, "screenName", "sessionCount", "totalSessionTime");
        copy(settings, r, settings.keySet().toArray(new String[0]));
        copy(campaign, r, "permissions", "gateType");
        JsonObject mobileUx = find("mobileUXs", "campaign", campaignId);
        if (mobileUx != null) {
            r.add("mobileUX", mobileUx);
            JsonObject completion = mCompletions.get(id(mobileUx) + "/" + id(participant));
            if (completion != null) {
                r.add("mobileUXCompletion", completion);
            }
        }
        JsonObject updated = participant.deepCopy();
        for (String key : new String[] {"guid", "sessionCount", "totalSessionTime"}) {
            updated.remove(key);
        }
        updated.add("campaign", campaign);
        r.add("updatedParticipant", updated);
        JsonArray sessionPacks = new JsonArray();
        JsonArray timePacks = new JsonArray();
        JsonElement packs = mData.getAsJsonObject("surveyPacks").get(campaignId);
        for (JsonElement each : packs == null ? new JsonArray() : packs.getAsJsonArray()) {
            JsonObject pack = each.getAsJsonObject().deepCopy();
            // Only the in-app packs have a trigger; the others are opened by their caller
            JsonElement trigger = pack.remove("trigger");
            if (trigger != null) {
                (trigger.getAsString().equals("session") ? sessionPacks : timePacks).add(pack);
            }
        }
        r.add("sessionBasedSurveyPacks", sessionPacks);
        r.add("timeBasedSurveyPacks", timePacks);
        r.add("quickFeedbacks", new JsonArray());
        r.add("statusResult", new JsonObject());
        r.add("taskDeepLink", campaign.get("taskDeepLink"));
        return r;
    }

    /** {participantId}: the commands of the participant's campaign. */
    private JsonArray getCommands(JsonObject p) throws Failure {
        JsonElement commands = mData.getAsJsonObject("commands").get(id(participant(p).get("campaign")));
        return commands == null ? new JsonArray() : commands.getAsJsonArray();
    }

    /** {mobileUxId, participantId, sIdArr?}: ends the participant's mobile UX. */
    private JsonObject mobileUxCompletion(JsonObject p) throws Failure {
        JsonObject record = completion(must("mobileUXs", string(p, "mobileUxId"), "mobile UX"), participant(p));
        if (p.has("sIdArr")) {
            record.add("screenIds", p.get("sIdArr"));
        }
        record.addProperty("isMobileUxEnd", true);
        return touch(record);
    }

    /** {mobileUxId, mobileUxTaskId, participantId, sId?, startTime?, endTime?, isTaskCompletion? (true)}. */
    private JsonObject mobileUxTaskCompletion(JsonObject p) throws Failure {
        JsonObject mobileUx = must("mobileUXs", string(p, "mobileUxId"), "mobile UX");
        JsonObject participant = participant(p);
        String taskId = string(p, "mobileUxTaskId");
        JsonArray tasks = mobileUx.getAsJsonArray("tasks");
        if (!tasks.contains(new JsonPrimitive(taskId))) {
            throw new Failure(400, 101, "task not found: " + taskId);
        }
        boolean done = !p.has("isTaskCompletion") || p.get("isTaskCompletion").getAsBoolean();
        JsonObject record = completion(mobileUx, participant);
        record.getAsJsonObject("taskStatus").addProperty(taskId, done);
        JsonArray completed = record.getAsJsonArray("completedTaskIds");
        if (done && !completed.contains(new JsonPrimitive(taskId))) {
            completed.add(taskId);
        }
        JsonObject details = new JsonObject();
        copy(p, details, "sId", "startTime", "endTime");
        if (details.size() > 0) {
            record.getAsJsonObject("taskDetails").add(taskId, details);
        }
        if (completed.size() == tasks.size()) {
            record.addProperty("isMobileUxEnd", true);
        }
        return touch(record);
    }

    /** {questionId, type ("video"/"voice"), file {name, url}, duration, platform, correlationId?, userCode?, participantId?}. */
    private JsonObject createRecording(JsonObject p) throws Failure {
        JsonObject recording = upload(p);
        if (!recording.get("type").getAsString().matches("video|voice")) {
            throw new Failure(400, 141, "bad type: " + recording.get("type").getAsString());
        }
        recording.addProperty("duration", number(p, "duration"));
        recording.addProperty("platform", string(p, "platform"));
        copy(p, recording, "correlationId", "userCode");
        return recording;
    }

    /** {questionId, type, file {name, url}, imageIndex, size?, exif?, participantId?}. */
    private JsonObject createUserImageUpload(JsonObject p) throws Failure {
        JsonObject image = upload(p);
        image.addProperty("imageIndex", number(p, "imageIndex"));
        copy(p, image, "size", "exif");
        return image;
    }

    // ---- survey ------------------------------------------------------------------------------
    // The seed's survey packs (surveyPacks, by campaign), their sections (surveySections: a
    // surveyPack pointer, sectionSequence from 1, and the assets shown between the questions) and
    // questions (surveyQuestions: a section pointer, and a grid's rows in gridQuestions). Assets
    // and questions are shown in the order of their sequence. A participant's answers to a pack
    // are kept in one completion record, by section, with the section in progress: the one after
    // the last completed, until the pack is finished.

    /**
     * {packId, sectionId?, participantId?, id?}: the section asked for, else the participant's
     * section in progress, else the first; see surveySectionAnswer.
     */
    private JsonObject getSurveySection(JsonObject p) throws Failure {
        JsonObject pack = surveyPack(string(p, "packId"));
        List<JsonObject> sections = surveySections(id(pack));
        JsonObject record = p.has("participantId") ? mSurveyCompletions.get(id(pack) + "/" + id(participant(p))) : null;
        String sectionId = p.has("sectionId") ? string(p, "sectionId")
                : record != null && record.has("sectionInProgress") ? record.get("sectionInProgress").getAsString() : id(sections.get(0));
        return surveySectionAnswer(pack, sections, sectionIndex(sections, sectionId), record);
    }

    /** {packId, currentSectionId, participantId?}: the section before, whose kept answers are dropped; it is in progress again. */
    private JsonObject getPrevSection(JsonObject p) throws Failure {
        JsonObject pack = surveyPack(string(p, "packId"));
        List<JsonObject> sections = surveySections(id(pack));
        String current = string(p, "currentSectionId");
        int index = sectionIndex(sections, current) - 1;
        if (index < 0) {
            throw new Failure(400, 141, "no section before " + current);
        }
        JsonObject record = p.has("participantId") ? mSurveyCompletions.get(id(pack) + "/" + id(participant(p))) : null;
        if (record != null) {
            record.getAsJsonObject("answers").remove(id(sections.get(index)));
            record.addProperty("sectionInProgress", id(sections.get(index)));
            record.addProperty("isFinished", false);
            touch(record);
        }
        return surveySectionAnswer(pack, sections, index, record);
    }

    /**
     * {packId, sectionId, answers {questionId: [...]}, participantId, device, campaignId?,
     * nextSectionId?}: keeps the answers, which must be to the section's questions, and moves the
     * participant on to nextSectionId, by default the section that follows. Answers the completion
     * record: objectId, isFinished (no section follows), nextSectionId, answers by section.
     */
    private JsonObject surveySectionCompletion(JsonObject p) throws Failure {
        JsonObject pack = surveyPack(string(p, "packId"));
        List<JsonObject> sections = surveySections(id(pack));
        String sectionId = string(p, "sectionId");
        int index = sectionIndex(sections, sectionId);
        JsonObject participant = participant(p);
        string(p, "device");
        JsonElement answers = p.get("answers");
        if (answers == null || !answers.isJsonObject()) {
            throw new Failure(400, 141, "missing parameter: answers");
        }
        for (String questionId : answers.getAsJsonObject().keySet()) {
            JsonObject question = find("surveyQuestions", "objectId", questionId);
            if (question == null || !id(question.get("section")).equals(sectionId)) {
                throw new Failure(400, 101, "question not in section " + sectionId + ": " + questionId);
            }
        }
        String next = p.has("nextSectionId") ? id(sections.get(sectionIndex(sections, string(p, "nextSectionId"))))
                : index + 1 < sections.size() ? id(sections.get(index + 1)) : null;
        JsonObject record = mSurveyCompletions.computeIfAbsent(id(pack) + "/" + id(participant), key -> {
            JsonObject created = newObject();
            created.add("surveyPack", pointer(id(pack)));
            created.add("participant", pointer(id(participant)));
            created.add("answers", new JsonObject());
            return created;
        });
        record.getAsJsonObject("answers").add(sectionId, answers.deepCopy());
        copy(p, record, "device", "campaignId");
        record.addProperty("isFinished", next == null);
        record.remove("nextSectionId");
        record.remove("sectionInProgress");
        if (next != null) {
            record.addProperty("nextSectionId", next);
            record.addProperty("sectionInProgress", next);
        }
        return touch(record);
    }

    /** {objectId, id?}: the question, shaped as in a section. */
    private JsonObject getSingleInterviewQuestion(JsonObject p) throws Failure {
        return must("surveyQuestions", string(p, "objectId"), "survey question").deepCopy();
    }

    /**
     * The section at index of the pack's sections: {surveyPack (questionCount and sectionCount
     * counted), section, dataObjects (its assets, with className "SectionAsset", and questions by
     * sequence), nextSectionId?, prevSectionId?, sectionInProgress?, questionsBefore (the
     * questions of the sections before, info questions left out, as in questionCount)}.
     */
    private JsonObject surveySectionAnswer(JsonObject pack, List<JsonObject> sections, int index, JsonObject record) {
        JsonObject section = sections.get(index).deepCopy();
        JsonElement assets = section.remove("assets");
        List<JsonObject> objects = new ArrayList<JsonObject>();
        for (JsonElement each : assets == null ? new JsonArray() : assets.getAsJsonArray()) {
            JsonObject asset = each.getAsJsonObject().deepCopy();
            asset.addProperty("className", "SectionAsset");
            objects.add(asset);
        }
        objects.addAll(surveyQuestions(id(section)));
        objects.sort(Comparator.comparingInt(object -> object.get("sequence").getAsInt()));
        JsonArray dataObjects = new JsonArray();
        objects.forEach(dataObjects::add);
        int before = 0, all = 0;
        for (int i = 0; i < sections.size(); i++) {
            int numbered = (int) surveyQuestions(id(sections.get(i))).stream().filter(q -> !q.get("questionType").getAsString().equals("info")).count();
            before += i < index ? numbered : 0;
            all += numbered;
        }
        JsonObject r = new JsonObject();
        JsonObject surveyPack = pack.deepCopy();
        surveyPack.remove("trigger");
        surveyPack.addProperty("questionCount", all);
        surveyPack.addProperty("sectionCount", sections.size());
        r.add("surveyPack", surveyPack);
        r.add("section", section);
        r.add("dataObjects", dataObjects);
        if (index + 1 < sections.size()) {
            r.addProperty("nextSectionId", id(sections.get(index + 1)));
        }
        if (index > 0) {
            r.addProperty("prevSectionId", id(sections.get(index - 1)));
        }
        if (record != null) {
            copy(record, r, "sectionInProgress");
        }
        r.addProperty("questionsBefore", before);
        return r;
    }

    private JsonObject surveyPack(String packId) throws Failure {
        for (Map.Entry<String, JsonElement> campaign : mData.getAsJsonObject("surveyPacks").entrySet()) {
            for (JsonElement each : campaign.getValue().getAsJsonArray()) {
                if (id(each).equals(packId)) {
                    return each.getAsJsonObject();
                }
            }
        }
        throw new Failure(400, 101, "survey pack not found: " + packId);
    }

    /** The pack's sections by sectionSequence; a pack without sections is refused. */
    private List<JsonObject> surveySections(String packId) throws Failure {
        List<JsonObject> sections = new ArrayList<JsonObject>();
        for (JsonElement each : mData.getAsJsonArray("surveySections")) {
            if (id(each.getAsJsonObject().get("surveyPack")).equals(packId)) {
                sections.add(each.getAsJsonObject());
            }
        }
        if (sections.isEmpty()) {
            throw new Failure(400, 101, "survey pack has no sections: " + packId);
        }
        sections.sort(Comparator.comparingInt(section -> section.get("sectionSequence").getAsInt()));
        return sections;
    }

    private static int sectionIndex(List<JsonObject> sections, String sectionId) throws Failure {
        for (int i = 0; i < sections.size(); i++) {
            if (id(sections.get(i)).equals(sectionId)) {
                return i;
            }
        }
        throw new Failure(400, 101, "section not found in the pack: " + sectionId);
    }

    /** Copies of the section's questions. */
    private List<JsonObject> surveyQuestions(String sectionId) {
        List<JsonObject> questions = new ArrayList<JsonObject>();
        for (JsonElement each : mData.getAsJsonArray("surveyQuestions")) {
            JsonElement section = each.getAsJsonObject().get("section");
            if (section != null && id(section).equals(sectionId)) {
                questions.add(each.getAsJsonObject().deepCopy());
            }
        }
        return questions;
    }

    /** A new object with what recordings and image uploads share: questionId, type, file, participant. */
    private JsonObject upload(JsonObject p) throws Failure {
        JsonObject upload = newObject();
        upload.addProperty("questionId", string(p, "questionId"));
        upload.addProperty("type", string(p, "type"));
        JsonElement file = p.get("file");
        if (file == null || !file.isJsonObject()) {
            throw new Failure(400, 141, "missing parameter: file");
        }
        string(file.getAsJsonObject(), "name");
        String url = string(file.getAsJsonObject(), "url");
        String files = url() + "/files/";
        if (!url.startsWith(files) || !mFiles.containsKey(url.substring(files.length()))) {
            throw new Failure(400, 101, "file not found: " + url);
        }
        upload.add("file", file.deepCopy());
        if (p.has("participantId")) {
            upload.add("participant", pointer(id(participant(p))));
        }
        return upload;
    }

    /** The participant's completion record for the mobile UX, added when missing. */
    private JsonObject completion(JsonObject mobileUx, JsonObject participant) {
        return mCompletions.computeIfAbsent(id(mobileUx) + "/" + id(participant), key -> {
            JsonObject record = newObject();
            record.add("mobileUx", mobileUx.deepCopy());
            record.add("participant", pointer(id(participant)));
            record.add("completedTaskIds", new JsonArray());
            record.add("taskStatus", new JsonObject());
            record.add("taskDetails", new JsonObject());
            record.add("transcriptions", new JsonArray());
            record.addProperty("isMobileUxEnd", false);
            return record;
        });
    }

    /** {commandID, participantId}: the in-app survey pack that the campaign's survey command names. */
    private JsonObject getSurveyPackByCommand(JsonObject p) throws Failure {
        String campaignId = id(participant(p).get("campaign"));
        String commandID = string(p, "commandID");
        for (JsonElement each : getCommands(p)) {
            JsonObject action = each.getAsJsonObject().getAsJsonObject("action");
            if (commandID.equals(each.getAsJsonObject().get("commandID").getAsString()) && action.has("surveyPackId")) {
                for (JsonElement pack : mData.getAsJsonObject("surveyPacks").getAsJsonArray(campaignId)) {
                    if (pack.getAsJsonObject().get("objectId").getAsString().equals(action.get("surveyPackId").getAsString())) {
                        JsonObject answer = pack.getAsJsonObject().deepCopy();
                        answer.remove("trigger");
                        return answer;
                    }
                }
            }
        }
        throw new Failure(400, 101, "no survey for command: " + commandID);
    }

    private JsonObject participant(JsonObject p) throws Failure {
        return must("participants", string(p, "participantId"), "participant");
    }

    private JsonObject must(String list, String objectId, String what) throws Failure {
        JsonObject object = find(list, "objectId", objectId);
        if (object == null) {
            throw new Failure(400, 101, what + " not found: " + objectId);
        }
        return object;
    }

    /** The first object of the list whose key (a string, or a pointer's objectId) is the value, or null. */
    private JsonObject find(String list, String key, String value) {
        for (JsonElement each : mData.getAsJsonArray(list)) {
            JsonElement field = each.getAsJsonObject().get(key);
            if (field != null && value.equals(field.isJsonObject() ? id(field) : field.getAsString())) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject p, String key) throws Failure {
        JsonElement value = p.get(key);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isEmpty()) {
            throw new Failure(400, 141, "missing parameter: " + key);
        }
        return value.getAsString();
    }

    private static Number number(JsonObject p, String key) throws Failure {
        JsonElement value = p.get(key);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new Failure(400, 141, "missing or bad number: " + key);
        }
        return value.getAsNumber();
    }

    /** Copies those of the keys that from has (from may be null). */
    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from != null && from.has(key)) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    private static String id(JsonElement object) {
        return object.getAsJsonObject().get("objectId").getAsString();
    }

    private static JsonObject pointer(String objectId) {
        JsonObject pointer = new JsonObject();
        pointer.addProperty("objectId", objectId);
        return pointer;
    }

    private JsonObject newObject() {
        JsonObject object = pointer(randomId());
        object.addProperty("createdAt", ISO.format(Instant.now()));
        return touch(object);
    }

    private static JsonObject touch(JsonObject object) {
        object.addProperty("updatedAt", ISO.format(Instant.now()));
        return object;
    }

    private String randomId() {
        return mRandom.ints(10, 0, ALPHANUMERICS.length()).mapToObj(i -> ALPHANUMERICS.substring(i, i + 1)).collect(Collectors.joining());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean file = path.startsWith("/files/") && path.length() > 7;
            int count;
            synchronized (mReceived) {
                mReceived.add(method + " " + path + (file && method.equals("POST") ? " (" + body.length + " bytes)"
                        : body.length == 0 ? "" : " " + new String(body, StandardCharsets.UTF_8).replaceAll("\\s*\n\\s*", " ")));
                count = mReceived.size();
            }
            synchronized (this) {
                if (count > MAX_REQUESTS) {
                    send(exchange, 503, new byte[0], "text/plain");
                } else if (file && method.equals("GET")) {
                    byte[] bytes = mFiles.get(path.substring(7));
                    send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
                } else if (file && method.equals("POST")) {
                    String name = randomId() + "_" + path.substring(7);
                    mFiles.put(name, body);
                    JsonObject stored = new JsonObject();
                    stored.addProperty("name", name);
                    stored.addProperty("url", url() + "/files/" + name);
                    sendJson(exchange, 201, stored);
                } else if (path.startsWith("/functions/") && method.equals("POST")) {
                    JsonObject answer = new JsonObject();
                    int status = 200;
                    try {
                        JsonElement params = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                        if (!params.isJsonObject()) {
                            throw new Failure(400, 141, "the parameters are not a JSON object");
                        }
                        answer.add("result", call(path.substring(11), params.getAsJsonObject()));
                    } catch (Failure failure) {
                        status = failure.status;
                        answer = error(failure.code, failure.getMessage());
                    } catch (JsonParseException e) {
                        status = 400;
                        answer = error(141, "the parameters are not JSON");
                    }
                    sendJson(exchange, status, answer);
                } else {
                    sendJson(exchange, 400, error(141, "bad call: " + method + " " + path));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", message);
        return error;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- forum -------------------------------------------------------------------------------
    // The seed's forumSections, forumPosts and forumComments, which the calls below add to and
    // change. Every call names the participantId who makes it; a participant who is suspended or
    // removed from the campaign is refused (403, code 119), and so is one who edits or deletes what
    // another wrote. Posts and comments are answered with their writer's forum profile, the
    // computed counts, and a reply's comment; deleted posts are left out, deleted comments are
    // answered as deleted. Likes are kept as the user ids in likedUsers.

    /** {campaignId, participantId, userCode?}: the campaign's sections, each with its postCount. */
    private JsonArray getForumSections(JsonObject p) throws Failure {
        JsonObject participant = forumParticipant(p);
        String campaignId = string(p, "campaignId");
        if (!id(participant.get("campaign")).equals(campaignId)) {
            throw new Failure(403, 119, "not a participant of campaign " + campaignId);
        }
        JsonArray sections = new JsonArray();
        for (JsonElement each : mData.getAsJsonArray("forumSections")) {
            if (id(each.getAsJsonObject().get("campaign")).equals(campaignId)) {
                JsonObject section = each.getAsJsonObject().deepCopy();
                section.addProperty("postCount", forumPosts(id(section)).size());
                sections.add(section);
            }
        }
        return sections;
    }

    /** {sectionId, participantId, campaignId?, userCode?}: the section's posts. */
    private JsonArray getForumPosts(JsonObject p) throws Failure {
        JsonArray posts = new JsonArray();
        for (JsonObject post : forumPosts(id(forumSection(string(p, "sectionId"), forumParticipant(p))))) {
            posts.add(forumAnswer(post));
        }
        return posts;
    }

    /** {postId, participantId, userCode?}: the post's comments in the order written. */
    private JsonArray getForumComments(JsonObject p) throws Failure {
        String postId = id(forumPost(p));
        JsonArray comments = new JsonArray();
        for (JsonElement each : mData.getAsJsonArray("forumComments")) {
            if (id(each.getAsJsonObject().get("post")).equals(postId)) {
                comments.add(forumAnswer(each.getAsJsonObject()));
            }
        }
        return comments;
    }

    /** {sectionId, participantId, postTitle, postText, medias?, campaignId?, userCode?}. */
    private JsonObject createForumPost(JsonObject p) throws Failure {
        JsonObject participant = forumParticipant(p);
        JsonObject section = forumSection(string(p, "sectionId"), participant);
        JsonObject post = newObject();
        post.add("section", pointer(id(section)));
        post.add("campaign", pointer(id(section.get("campaign"))));
        post.add("participant", pointer(id(participant)));
        post.addProperty("postTitle", string(p, "postTitle"));
        post.addProperty("postText", string(p, "postText"));
        post.addProperty("priority", 0);
        post.add("likedUsers", new JsonArray());
        post.add("medias", forumMedias(p, new JsonArray()));
        post.addProperty("isDeleted", false);
        mData.getAsJsonArray("forumPosts").add(post);
        return forumAnswer(post);
    }

    /** {postId, participantId, postTitle, postText, medias? (added to the post's), userCode?}. */
    private JsonObject updateForumPost(JsonObject p) throws Failure {
        JsonObject post = forumPost(p);
        own(post, p);
        post.addProperty("postTitle", string(p, "postTitle"));
        post.addProperty("postText", string(p, "postText"));
        forumMedias(p, post.getAsJsonArray("medias"));
        return forumAnswer(touch(post));
    }

    /** {postId, participantId, commentText, toCommentId? (a comment of the same post), medias?, userCode?}. */
    private JsonObject createForumComment(JsonObject p) throws Failure {
        JsonObject post = forumPost(p);
        JsonObject comment = newObject();
        comment.add("post", pointer(id(post)));
        comment.add("section", post.get("section").deepCopy());
        comment.add("participant", pointer(id(forumParticipant(p))));
        comment.addProperty("commentText", string(p, "commentText"));
        comment.addProperty("depth", 0);
        if (p.has("toCommentId")) {
            JsonObject toComment = must("forumComments", string(p, "toCommentId"), "comment");
            if (!id(toComment.get("post")).equals(id(post))) {
                throw new Failure(400, 141, "the comment is not on this post: " + id(toComment));
            }
            comment.add("toComment", pointer(id(toComment)));
            comment.addProperty("depth", toComment.get("depth").getAsInt() + 1);
        }
        comment.add("likedUsers", new JsonArray());
        comment.add("medias", forumMedias(p, new JsonArray()));
        comment.addProperty("isDeleted", false);
        mData.getAsJsonArray("forumComments").add(comment);
        return forumAnswer(comment);
    }

    /** {commentId, participantId, commentText, medias? (added to the comment's), userCode?}. */
    private JsonObject updateForumComment(JsonObject p) throws Failure {
        JsonObject comment = forumComment(p);
        own(comment, p);
        comment.addProperty("commentText", string(p, "commentText"));
        forumMedias(p, comment.getAsJsonArray("medias"));
        return forumAnswer(touch(comment));
    }

    /** {postId or commentId, participantId, userCode?}: marks the writer's post or comment deleted. */
    private JsonObject deleteForumObject(JsonObject object, JsonObject p) throws Failure {
        own(object, p);
        object.addProperty("isDeleted", true);
        return forumAnswer(touch(object));
    }

    /** {attachmentId, postId or commentId, participantId, userCode?}: removes one of the writer's attachments. */
    private JsonObject deleteForumAttachment(JsonObject object, JsonObject p, String idKey) throws Failure {
        own(object, p);
        String attachmentId = string(p, "attachmentId");
        JsonArray medias = object.getAsJsonArray("medias");
        for (int i = 0; i < medias.size(); i++) {
            if (id(medias.get(i)).equals(attachmentId)) {
                medias.remove(i);
                return forumAnswer(touch(object));
            }
        }
        throw new Failure(400, 101, "attachment not found: " + attachmentId + " on " + string(p, idKey));
    }

    /** {postId or commentId, participantId, like, userCode?}: adds the participant's user to likedUsers, or takes it away. */
    private JsonObject likeForumObject(JsonObject object, JsonObject p, String idKey) throws Failure {
        JsonPrimitive user = new JsonPrimitive(id(forumParticipant(p).get("user")));
        JsonElement like = p.get("like");
        if (like == null || !like.isJsonPrimitive() || !like.getAsJsonPrimitive().isBoolean()) {
            throw new Failure(400, 141, "missing or bad boolean: like for " + string(p, idKey));
        }
        JsonArray likedUsers = object.getAsJsonArray("likedUsers");
        likedUsers.remove(user);
        if (like.getAsBoolean()) {
            likedUsers.add(user);
        }
        return forumAnswer(object);
    }

    /** {participantId, forumNickName, forumEmoji, userCode?}: the participant, with the campaign, as a login answers it. */
    private JsonObject updateForumProfile(JsonObject p) throws Failure {
        JsonObject participant = forumParticipant(p);
        participant.addProperty("forumNickName", string(p, "forumNickName"));
        participant.addProperty("forumEmoji", string(p, "forumEmoji"));
        JsonObject answer = touch(participant).deepCopy();
        for (String key : new String[] {"guid", "sessionCount", "totalSessionTime"}) {
            answer.remove(key);
        }
        answer.add("campaign", must("campaigns", id(participant.get("campaign")), "campaign"));
        return answer;
    }

    /** The calling participant, unless excluded from the forum. */
    private JsonObject forumParticipant(JsonObject p) throws Failure {
        JsonObject participant = participant(p);
        if ("suspended".equals(participant.has("status") ? participant.get("status").getAsString() : null)
                || participant.has("removedFromCampaign") && participant.get("removedFromCampaign").getAsBoolean()) {
            throw new Failure(403, 119, "excluded from the forum: " + id(participant));
        }
        return participant;
    }

    /** The section, if it is of the participant's campaign. */
    private JsonObject forumSection(String sectionId, JsonObject participant) throws Failure {
        JsonObject section = must("forumSections", sectionId, "section");
        if (!id(section.get("campaign")).equals(id(participant.get("campaign")))) {
            throw new Failure(403, 119, "not a section of the participant's campaign: " + sectionId);
        }
        return section;
    }

    /** The post of p's postId, not deleted, in a section the participant may see. */
    private JsonObject forumPost(JsonObject p) throws Failure {
        JsonObject post = must("forumPosts", string(p, "postId"), "post");
        if (post.get("isDeleted").getAsBoolean()) {
            throw new Failure(400, 101, "post not found: " + id(post));
        }
        forumSection(id(post.get("section")), forumParticipant(p));
        return post;
    }

    /** The comment of p's commentId, not deleted, on a post the participant may see; only its writer may change it. */
    private JsonObject forumComment(JsonObject p) throws Failure {
        JsonObject comment = must("forumComments", string(p, "commentId"), "comment");
        JsonObject params = new JsonObject();
        params.add("postId", comment.getAsJsonObject("post").get("objectId"));
        params.add("participantId", p.get("participantId"));
        forumPost(params);
        if (comment.get("isDeleted").getAsBoolean()) {
            throw new Failure(400, 101, "comment not found: " + id(comment));
        }
        return comment;
    }

    private void own(JsonObject object, JsonObject p) throws Failure {
        if (!object.has("participant") || !id(object.get("participant")).equals(string(p, "participantId"))) {
            throw new Failure(403, 119, "written by another: " + id(object));
        }
    }

    /** The section's posts that are not deleted. */
    private List<JsonObject> forumPosts(String sectionId) {
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonElement each : mData.getAsJsonArray("forumPosts")) {
            if (id(each.getAsJsonObject().get("section")).equals(sectionId) && !each.getAsJsonObject().get("isDeleted").getAsBoolean()) {
                posts.add(each.getAsJsonObject());
            }
        }
        return posts;
    }

    /** Adds to medias an attachment for each of p's medias [{file {name, url}, type, dimens?}], whose files must have been uploaded. */
    private JsonArray forumMedias(JsonObject p, JsonArray medias) throws Failure {
        for (JsonElement each : p.has("medias") ? p.getAsJsonArray("medias") : new JsonArray()) {
            JsonObject file = each.getAsJsonObject().getAsJsonObject("file");
            String url = string(file == null ? new JsonObject() : file, "url");
            String files = url() + "/files/";
            if (!url.startsWith(files) || !mFiles.containsKey(url.substring(files.length()))) {
                throw new Failure(400, 101, "file not found: " + url);
            }
            JsonObject media = pointer(randomId());
            media.addProperty("filename", string(file, "name"));
            media.addProperty("url", url);
            media.addProperty("type", string(each.getAsJsonObject(), "type"));
            copy(each.getAsJsonObject(), media, "dimens");
            medias.add(media);
        }
        return medias;
    }

    /** A post or comment as answered: the writer's forum profile, likeCount, a post's commentCount, a reply's comment. */
    private JsonObject forumAnswer(JsonObject object) {
        JsonObject answer = object.deepCopy();
        if (object.get("isDeleted").getAsBoolean()) {
            answer.remove("commentText");
            answer.remove("medias");
        }
        if (object.has("participant")) {
            JsonObject writer = find("participants", "objectId", id(object.get("participant")));
            JsonObject profile = pointer(id(writer));
            copy(writer, profile, "screenName", "forumNickName", "forumEmoji");
            answer.add("participant", profile);
        }
        answer.addProperty("likeCount", object.getAsJsonArray("likedUsers").size());
        if (object.has("postTitle")) {
            int count = 0;
            for (JsonElement each : mData.getAsJsonArray("forumComments")) {
                if (id(each.getAsJsonObject().get("post")).equals(id(object)) && !each.getAsJsonObject().get("isDeleted").getAsBoolean()) {
                    count++;
                }
            }
            answer.addProperty("commentCount", count);
        }
        if (object.has("toComment")) {
            JsonObject toComment = forumAnswer(find("forumComments", "objectId", id(object.get("toComment"))));
            toComment.remove("toComment");
            answer.add("toComment", toComment);
        }
        return answer;
    }
}
