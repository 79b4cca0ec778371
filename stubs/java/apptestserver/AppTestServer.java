/*
 * Stand-in for the back end of the test & survey SDK (io.lorralor.apptest), a server that cannot be
 * had. The SDK reaches it at the URL that NexonGSMTKManager.toyInitialize receives and
 * KmmIdentityManager.serverUrlStr keeps. A plain com.sun.net.httpserver server on 127.0.0.1 and a
 * free port, started by whatever needs it (a test, an example, or main by hand). It keeps in memory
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
    private final JsonArray mRecordings = new JsonArray();
    private final JsonArray mImageUploads = new JsonArray();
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

    public static void main(String[] args) throws Exception {
        System.out.println(start().url());
        Thread.currentThread().join();
    }

    private JsonElement call(String name, JsonObject p) throws Failure {
        switch (name) {
            case "ToyLogin": return toyLogin(p);
            case "GetCommands": return getCommands(p);
            case "GetInterviewRequests": return getInterviewRequests(p);
            case "MobileUxCompletion": return mobileUxCompletion(p);
            case "MobileUxTaskCompletion": return mobileUxTaskCompletion(p);
            case "CreateRecording": return createRecording(p);
            case "CreateUserImageUpload": return createUserImageUpload(p);
            // survey
            case "GetSurveySection": return getSurveySection(p);
            case "GetPrevSection": return getPrevSection(p);
            case "SurveySectionCompletion": return surveySectionCompletion(p);
            case "GetSingleInterviewQuestion": return getSingleInterviewQuestion(p);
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

    /** {participantId}: the participant's interview requests, their minute offsets turned into dates from now. */
    private JsonArray getInterviewRequests(JsonObject p) throws Failure {
        JsonPrimitive participantId = new JsonPrimitive(id(participant(p)));
        long now = System.currentTimeMillis();
        JsonArray requests = new JsonArray();
        for (JsonElement each : mData.getAsJsonArray("interviewRequests")) {
            JsonObject request = each.getAsJsonObject().deepCopy();
            if (request.getAsJsonArray("participants").contains(participantId)) {
                long start = request.remove("startInMinutes").getAsLong();
                request.add("startTime", date(now + start * 60000));
                request.add("endTime", date(now + (start + request.remove("lengthMinutes").getAsLong()) * 60000));
                JsonElement deadline = request.remove("acceptDeadlineInMinutes");
                if (deadline != null) {
                    request.add("acceptDeadline", date(now + deadline.getAsLong() * 60000));
                }
                JsonObject session = request.getAsJsonObject("interviewSession");
                if (session != null && session.has("startInMinutes")) {
                    session.add("startTime", date(now + session.remove("startInMinutes").getAsLong() * 60000));
                }
                requests.add(request);
            }
        }
        return requests;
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
        mRecordings.add(recording);
        return recording;
    }

    /** {questionId, type, file {name, url}, imageIndex, size?, exif?, participantId?}. */
    private JsonObject createUserImageUpload(JsonObject p) throws Failure {
        JsonObject image = upload(p);
        image.addProperty("imageIndex", number(p, "imageIndex"));
        copy(p, image, "size", "exif");
        mImageUploads.add(image);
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

    private static JsonObject date(long millis) {
        JsonObject date = new JsonObject();
        date.addProperty("__type", "Date");
        date.addProperty("iso", ISO.format(Instant.ofEpochMilli(millis)));
        return date;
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
}
