/*
 * Stand-in for the app's backend (PuWebHttp.aspx), which cannot be had: a plain JDK HTTP server on
 * 127.0.0.1 that answers the app's GET commands ("Cmd=...") with the reply shapes the app parses.
 * Its data lives in memory, seeded from data.json beside this file, and every command does its work
 * on that data: logins check the password's MD5, searches filter and page, and so on. It also
 * serves small pictures under /img/ and simple pages under /page/ for the URLs in its data.
 */
package qyjpserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInServer {
    private final HttpServer mServer;
    private final String mBaseUrl;
    /** The seeded data, changed by the commands. */
    public final JsonObject data;
    /** Codes sent by SendVerifyCode, by phone. */
    private final Map<String, String> mVerifyCodes = new HashMap<String, String>();
    private int mNextId = 5000;

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        data = JsonParser.parseString(days(readSeed().replace("{server}", mBaseUrl))).getAsJsonObject();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server with fresh seeded data on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String url() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String readSeed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Replaces "{day+N}" and "{day-N}" in the seed with the date N days from today (yyyy-MM-dd). */
    static String days(String seed) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{day([+-]\\d+)\\}").matcher(seed);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, day(Integer.parseInt(m.group(1).replace("+", ""))));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The date n days from today, yyyy-MM-dd. */
    public static String day(int n) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(path.hashCode());
            } else if (path.startsWith("/page/")) {
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/PuWebHttp.aspx")) {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String reply;
                synchronized (this) {
                    reply = command(query.get("Cmd"), query);
                }
                System.out.println("stand-in server: " + exchange.getRequestURI() + " -> "
                        + (reply.length() > 200 ? reply.substring(0, 200) + "..." : reply));
                body = reply.getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) {
            return map;
        }
        // The request line's bytes arrive one char each; a device sends unescaped text as UTF-8.
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- commands

    private String command(String cmd, Map<String, String> q) {
        if (cmd == null) {
            return "-3";
        }
        switch (cmd) {
            case "GetAppHome":
                return getAppHome();
            case "GetLatestVersion":
                return data.has("Version") ? data.get("Version").toString() : "0";
            case "GetInfoList":
                return page(filter(rows("infos"), "InfoType", q.get("InfoType")), q).toString();
            case "SendVerifyCode":
                return sendVerifyCode(q);
            case "CheckVerifyCode":
                return q.get("VerifyCode") != null && q.get("VerifyCode").equals(mVerifyCodes.get(q.get("Mobile"))) ? "1" : "0";
            case "GetSchoolList":
                return page(searchSchools(q), q).toString();
            case "GetCoachList":
                return page(searchCoaches(q), q).toString();
            case "GetClassList":
                return page(withSchoolName(filter(rows("classes"), "SchoolId", q.get("SchoolId"))), q).toString();
            case "StudentApply":
                return studentApply(q);
            case "StudentLogin":
                return login(q, "2");
            case "CoachLogin":
                return login(q, "3");
            case "SchoolLogin":
                return login(q, "1");
            case "GetStudentInfo": {
                JsonObject student = find("students", "StuId", q.get("StuId"));
                return user(q.get("UserId")) == null || student == null ? "-1" : studentRow(student).toString();
            }
            case "GetCoachInfo": {
                JsonObject coach = find("coaches", "CoachId", q.get("CoachId"));
                return user(q.get("UserId")) == null || coach == null ? "-1" : coachRow(coach).toString();
            }
            case "GetSchoolInfo": {
                JsonObject school = find("schools", "SchoolId", q.get("SchoolId"));
                return school == null ? "-1" : schoolRow(school).toString();
            }
            case "GetFeedbackUnreadCount":
                return String.valueOf(filter(filter(rows("feedback"), "UserId", q.get("UserId")), "UserRead", "1").size());
            case "GetFeedbackList":
                return page(withSchoolName(filter(rows("feedback"), "UserId", q.get("UserId"))), q).toString();
            case "FeedBackUpReadState":
                return feedbackRead(q);
            case "FeedbackAdd":
                return feedbackAdd(q);
            case "GetEduSiteByUserId":
                return eduSites(q);
            case "GetStudyState":
                return studyState(q);
            case "GetStudyList":
                return studyList(q);
            case "GetTheoryPhoto":
                return theoryPhoto(q);
            case "GetStudyPhotoList":
                return studyPhotoList(q);
            case "SearchStuAppCoach":
                return searchStuAppCoach(q);
            case "GetCoachScheduleXDayGroup":
                return coachDays(q);
            case "GetCoachScheduleKyByDay":
                return freeSlots(q);
            case "TrainOrderAdd":
                return trainOrderAdd(q);
            case "SearchTrainOrder":
                return searchTrainOrder(q);
            case "TrainOrderCancel":
                return trainOrderCancel(q);
            case "TrainOrderStuPj":
                return trainOrderEvaluate(q);
            case "GetTrainOrderStuPJByOrderNo": {
                JsonObject evaluation = find("evaluations", "OrderNo", q.get("OrderNo"));
                return user(q.get("UserId")) == null ? "-1" : evaluation == null ? "0" : evaluation.toString();
            }
            case "StudentSignInByApp":
                return studentSignIn(q);
            case "SearchStudent":
                return searchStudent(q);
            case "StudentAtAdd":
                return followAdd(q);
            case "GetStudentAt":
                return followed(q);
            case "StudentAtDel":
                return followDel(q);
            case "StudentAtClear":
                return followClear(q);
            case "CoachDayStudySum":
                return daySum(q);
            case "GetCoachScheduleMonthGroup":
                return monthGroup(q);
            case "GetCoachScheduleByDay":
                return daySchedule(q);
            case "ScheduleDeleteById":
                return scheduleDelete(q);
            case "ScheduleBuildCoachDays":
                return scheduleBuild(q);
            case "SearchCoach":
                return searchCoach(q);
            case "SearchCar":
                return searchCar(q);
            case "GetFriends":
                return friends(q);
            case "GetSchoolCustomerService":
                return customerService(q);
            case "GetSchoolCustomerServiceUserName": {
                JsonObject account = user(q.get("UserId"));
                return account == null ? "" : str(find("schools", "SchoolId", schoolOf(account)), "ServiceUserName");
            }
            case "SearchSchoolMember":
                return schoolMembers(q);
            case "StudentChangePwd":
                return changePassword(q, "2");
            case "CoachChangePwd":
                return changePassword(q, "3");
            case "SchoolChangePwd":
                return changePassword(q, "1");
            default:
                return "0";
        }
    }

    /** The login account with that user id, or null. */
    JsonObject user(String userId) {
        return userId == null ? null : find("logins", "UserId", userId);
    }

    private String login(Map<String, String> q, String userType) {
        JsonObject reply = new JsonObject();
        JsonObject account = null;
        for (JsonObject l : list("logins")) {
            if (str(l, "UserName").equals(q.get("UserName")) && str(l, "UserType").equals(userType)) {
                account = l;
            }
        }
        String description;
        if (account == null) {
            description = "用户名不存在";
        } else if (!str(account, "Password").equals(q.get("Password"))) {
            description = "密码错误";
            account = null;
        } else {
            description = "登录成功";
        }
        reply.addProperty("Result", account == null ? 0 : 1);
        reply.addProperty("Description", description);
        for (String key : new String[]{"UserId", "TrueName", "SchoolId", "LastTime"}) {
            reply.addProperty(key, account == null ? "" : str(account, key));
        }
        reply.addProperty("UserType", userType);
        if (account != null) {
            account.addProperty("LastTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        }
        return reply.toString();
    }

    JsonObject studentRow(JsonObject s) {
        JsonObject row = s.deepCopy();
        row.remove("CoachId");
        JsonObject school = find("schools", "SchoolId", str(s, "SchoolId"));
        JsonObject coach = find("coaches", "CoachId", str(s, "CoachId"));
        row.addProperty("SchoolName", school == null ? "" : str(school, "SchoolName"));
        row.addProperty("CoachName", coach == null ? "" : str(coach, "CoachName"));
        return row;
    }

    /** Copies of the rows with the name of their SchoolId. */
    JsonArray withSchoolName(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonObject school = find("schools", "SchoolId", str(row, "SchoolId"));
            row.addProperty("SchoolName", school == null ? "" : str(school, "SchoolName"));
            out.add(row);
        }
        return out;
    }

    private String feedbackRead(Map<String, String> q) {
        JsonObject feedback = find("feedback", "FeedbackId", q.get("FeedbackId"));
        if (feedback == null || !str(feedback, "UserId").equals(q.get("UserId"))) {
            return "0";
        }
        feedback.addProperty("UserRead", 2);
        return "1";
    }

    /** 1 stored, -1 not logged in, 0 for an empty title or content or an unknown type. */
    private String feedbackAdd(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        int type = intParam(q, "Type", 0);
        String title = q.get("Title");
        String content = q.get("Content");
        if (type < 1 || type > 4 || title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return "0";
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("FeedbackId", String.valueOf(mNextId++));
        feedback.addProperty("SchoolId", str(account, "SchoolId"));
        feedback.addProperty("UserType", str(account, "UserType"));
        feedback.addProperty("UserId", str(account, "UserId"));
        feedback.addProperty("UserName", str(account, "TrueName"));
        feedback.addProperty("Mobile", "");
        feedback.addProperty("FeedbackTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        feedback.addProperty("FeedbackType", type);
        feedback.addProperty("Title", title);
        feedback.addProperty("Content", content);
        feedback.addProperty("UserRead", 0);
        feedback.addProperty("OpState", 0);
        feedback.addProperty("OpContent", "");
        feedback.addProperty("OpTime", "");
        // Newest first, as the list shows them.
        JsonArray all = new JsonArray();
        all.add(feedback);
        all.addAll(rows("feedback"));
        data.add("feedback", all);
        return "1";
    }

    /** 1 changed, 2 wrong old password, -1 not logged in, -4 another role's command. */
    private String changePassword(Map<String, String> q, String userType) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        if (!str(account, "UserType").equals(userType)) {
            return "-4";
        }
        String newPassword = q.get("NewPassword");
        if (!str(account, "Password").equals(q.get("OldPassword"))) {
            return "2";
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return "0";
        }
        account.addProperty("Password", newPassword);
        return "1";
    }

    /** The school of a login account: its own for a school, the student's or coach's otherwise. */
    String schoolOf(JsonObject account) {
        return str(account, "SchoolId");
    }

    private String eduSites(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        return account == null ? "[]" : filter(rows("eduSites"), "SchoolId", schoolOf(account)).toString();
    }

    // ---------------------------------------------------------------- study

    /** Hours needed per part: 网络 and 面授 of subject 1, and the driving of subjects 2 and 3. */
    private static final int NET_PERIOD = 10, THEORY_PERIOD = 12, TIMES23_PERIOD = 16, TIMES33_PERIOD = 24;

    private String studyState(Map<String, String> q) {
        JsonObject student = find("students", "StuId", q.get("StuId"));
        if (user(q.get("UserId")) == null || student == null) {
            return "-1";
        }
        double net = 0, theory = 0, times23 = 0, times33 = 0;
        for (JsonObject r : list("records")) {
            if (!str(r, "StuId").equals(str(student, "StuId")) || !str(r, "ExeState").equals("1")) {
                continue;
            }
            double hours = Double.parseDouble(str(r, "ActualTime"));
            String subject = str(r, "Subject");
            if (subject.equals("1")) {
                if (str(r, "StudyType").equals("网络")) {
                    net += hours;
                } else {
                    theory += hours;
                }
            } else if (subject.equals("2")) {
                times23 += hours;
            } else if (subject.equals("3")) {
                times33 += hours;
            }
        }
        JsonObject state = new JsonObject();
        state.addProperty("StuName", str(student, "StuName"));
        state.addProperty("TechType", str(student, "TechType"));
        state.addProperty("NetTime", net);
        state.addProperty("NetTime_Period", NET_PERIOD);
        state.addProperty("Theory", theory);
        state.addProperty("Theory_Period", THEORY_PERIOD);
        state.addProperty("Times23", times23);
        state.addProperty("Times23_Period", TIMES23_PERIOD);
        state.addProperty("Times33", times33);
        state.addProperty("Times33_Period", TIMES33_PERIOD);
        state.addProperty("State11", Integer.parseInt(str(student, "State11")));
        state.addProperty("State23", Integer.parseInt(str(student, "State23")));
        state.addProperty("State33", Integer.parseInt(str(student, "State33")));
        return state.toString();
    }

    private JsonArray recordsOf(JsonObject student) {
        JsonArray out = new JsonArray();
        for (JsonObject r : list("records")) {
            if (str(r, "StuId").equals(str(student, "StuId"))) {
                JsonObject row = r.deepCopy();
                row.remove("Photos");
                JsonObject coach = find("coaches", "CoachId", str(r, "CoachId"));
                row.addProperty("StuNo", str(student, "StuNo"));
                row.addProperty("StuName", str(student, "StuName"));
                row.addProperty("SchoolId", str(student, "SchoolId"));
                row.addProperty("CoachName", coach == null ? "" : str(coach, "CoachName"));
                out.add(row);
            }
        }
        return out;
    }

    private String studyList(Map<String, String> q) {
        JsonObject student = find("students", "StuId", q.get("StuId"));
        if (user(q.get("UserId")) == null || student == null) {
            return "-1";
        }
        return page(filter(recordsOf(student), "Subject", q.get("Subject")), q).toString();
    }

    private String theoryPhoto(Map<String, String> q) {
        JsonObject student = find("students", "StuId", q.get("StuId"));
        if (user(q.get("UserId")) == null || student == null) {
            return "-1";
        }
        JsonArray photos = student.has("TheoryPhotos") ? student.getAsJsonArray("TheoryPhotos") : new JsonArray();
        JsonObject reply = new JsonObject();
        String[] keys = {"FirstPhoto", "SecondPhoto", "ThirdPhoto", "FourthPhoto"};
        for (int i = 0; i < keys.length; i++) {
            reply.addProperty(keys[i], i < photos.size() ? photos.get(i).getAsString() : "");
        }
        return reply.toString();
    }

    /** The photos of the record that the student number, terminal, date and begin time name. */
    private String studyPhotoList(Map<String, String> q) {
        if (user(q.get("UserId")) == null) {
            return "-1";
        }
        JsonObject student = find("students", "StuNo", q.get("StuNo"));
        JsonArray photos = new JsonArray();
        for (JsonObject r : list("records")) {
            if (student != null && str(r, "StuId").equals(str(student, "StuId"))
                    && str(r, "TerminalNo").equals(q.get("TerminalNo")) && str(r, "StudyDate").equals(q.get("StudyDate"))
                    && str(r, "BeginTime").equals(q.get("BeginTime"))) {
                for (JsonElement url : r.getAsJsonArray("Photos")) {
                    JsonObject photo = new JsonObject();
                    photo.add("FileUrl", url);
                    photos.add(photo);
                }
            }
        }
        return page(photos, q).toString();
    }

    // ---------------------------------------------------------------- booking

    /** A schedule slot as the app reads it, with its places left (Residue) and names. */
    JsonObject slotRow(JsonObject slot) {
        JsonObject row = slot.deepCopy();
        row.remove("Quota");
        JsonObject coach = find("coaches", "CoachId", str(slot, "CoachId"));
        JsonObject site = find("eduSites", "EduSiteId", str(slot, "EduSiteId"));
        row.addProperty("CoachName", coach == null ? "" : str(coach, "CoachName"));
        row.addProperty("EduSiteName", site == null ? "" : str(site, "EduSiteName"));
        row.addProperty("Residue", String.valueOf(residue(slot)));
        row.addProperty("Invited", String.valueOf(slot.get("Invited").getAsInt()));
        return row;
    }

    static int residue(JsonObject slot) {
        return slot.get("Quota").getAsInt() - slot.get("Invited").getAsInt();
    }

    /** Slots from today on with places left, of that coach, optionally of one site and subject. */
    private List<JsonObject> bookable(String coachId, String eduSiteId, String subject) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject slot : list("schedules")) {
            if (str(slot, "CoachId").equals(coachId) && str(slot, "SchDate").compareTo(day(0)) >= 0 && residue(slot) > 0
                    && (eduSiteId == null || str(slot, "EduSiteId").equals(eduSiteId))
                    && (subject == null || str(slot, "Subject").equals(subject))) {
                out.add(slot);
            }
        }
        return out;
    }

    /** The coaches of the student's school with bookable slots, and the dates of those slots. */
    private String searchStuAppCoach(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonArray coaches = new JsonArray();
        if (account != null && str(account, "UserType").equals("2")) {
            for (JsonObject c : list("coaches")) {
                if (!str(c, "SchoolId").equals(schoolOf(account))) {
                    continue;
                }
                java.util.TreeSet<String> dates = new java.util.TreeSet<String>();
                for (JsonObject slot : bookable(str(c, "CoachId"), q.get("EduSiteId"), q.get("Subject"))) {
                    dates.add(str(slot, "SchDate"));
                }
                if (dates.isEmpty()) {
                    continue;
                }
                JsonObject row = new JsonObject();
                for (String key : new String[]{"CoachId", "SchoolId", "CoachNo", "CoachName", "IdCardNo", "Mobile",
                        "TechType", "CoachImage", "UserState", "CarCardNo"}) {
                    row.addProperty(key, str(c, key));
                }
                row.addProperty("SchoolName", str(find("schools", "SchoolId", str(c, "SchoolId")), "SchoolName"));
                row.addProperty("CanAppDate", String.join(",", dates));
                coaches.add(row);
            }
        }
        return page(coaches, q).toString();
    }

    private String coachDays(Map<String, String> q) {
        if (user(q.get("UserId")) == null) {
            return "-1";
        }
        if (q.get("CoachId") == null) {
            return "-3";
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : dayGroups(q.get("CoachId"), "")) {
            if (e.getAsJsonObject().get("SchDate").getAsString().compareTo(day(0)) >= 0
                    && !e.getAsJsonObject().get("KyMinute").getAsString().equals("0")) {
                out.add(e);
            }
        }
        return out.toString();
    }

    /**
     * The coach's days with slots whose date starts with the prefix, in date order: the free
     * (KyMinute) and booked (YwMinute) minutes of each.
     */
    private JsonArray dayGroups(String coachId, String datePrefix) {
        Map<String, int[]> days = new java.util.TreeMap<String, int[]>();
        for (JsonObject slot : list("schedules")) {
            if (str(slot, "CoachId").equals(coachId) && str(slot, "SchDate").startsWith(datePrefix)) {
                int[] minutes = days.get(str(slot, "SchDate"));
                if (minutes == null) {
                    days.put(str(slot, "SchDate"), minutes = new int[2]);
                }
                int times = Integer.parseInt(str(slot, "Times"));
                minutes[0] += times * residue(slot);
                minutes[1] += times * slot.get("Invited").getAsInt();
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("CoachId", coachId);
            day.addProperty("SchDate", e.getKey());
            day.addProperty("KyMinute", String.valueOf(e.getValue()[0]));
            day.addProperty("YwMinute", String.valueOf(e.getValue()[1]));
            out.add(day);
        }
        return out;
    }

    private String freeSlots(Map<String, String> q) {
        if (user(q.get("UserId")) == null) {
            return "-1";
        }
        JsonArray out = new JsonArray();
        for (JsonObject slot : bookable(q.get("CoachId"), null, null)) {
            if (str(slot, "SchDate").equals(q.get("SchDate"))) {
                out.add(slotRow(slot));
            }
        }
        return out.toString();
    }

    /** Books the slots (comma-separated ids) for the student; 3 when one of them has no place left. */
    private String trainOrderAdd(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        if (!str(account, "UserType").equals("2")) {
            return "-4";
        }
        String ids = q.get("ScheduleIds");
        if (ids == null || ids.isEmpty()) {
            return "0";
        }
        List<JsonObject> slots = new ArrayList<JsonObject>();
        for (String id : ids.split(",")) {
            JsonObject slot = find("schedules", "Id", id.trim());
            if (slot == null || !str(slot, "CoachId").equals(q.get("CoachId"))) {
                return "0";
            }
            if (residue(slot) <= 0) {
                return "3";
            }
            slots.add(slot);
        }
        for (JsonObject slot : slots) {
            slot.addProperty("Invited", slot.get("Invited").getAsInt() + 1);
            JsonObject order = new JsonObject();
            String no = str(slot, "SchDate").replace("-", "") + (mNextId++);
            order.addProperty("ID", String.valueOf(mNextId++));
            order.addProperty("OrderNo", no);
            order.addProperty("StuId", str(account, "UserId"));
            order.addProperty("CoachId", str(slot, "CoachId"));
            order.addProperty("Subject", str(slot, "Subject"));
            order.addProperty("EduSiteId", str(slot, "EduSiteId"));
            order.addProperty("ScheduleId", str(slot, "Id"));
            order.addProperty("OrderState", "1");
            order.addProperty("PayState", "0");
            order.addProperty("BeginTime", str(slot, "SchDate") + " " + str(slot, "SchTimeBegin"));
            order.addProperty("EndTime", str(slot, "SchDate") + " " + str(slot, "SchTimeEnd"));
            order.addProperty("Times", str(slot, "Times"));
            order.addProperty("AmountYF", str(slot, "Price"));
            order.addProperty("OrderDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            for (String key : new String[]{"AmountSF", "PayDate", "CancelDate", "AmountTK", "SignInTime"}) {
                order.addProperty(key, "");
            }
            order.addProperty("SignInTicket", Integer.toHexString(no.hashCode() & 0xffff).toUpperCase());
            order.addProperty("StuPjState", "0");
            rows("orders").add(order);
        }
        return "1";
    }

    JsonObject orderRow(JsonObject o) {
        JsonObject row = o.deepCopy();
        JsonObject student = find("students", "StuId", str(o, "StuId"));
        JsonObject coach = find("coaches", "CoachId", str(o, "CoachId"));
        JsonObject site = find("eduSites", "EduSiteId", str(o, "EduSiteId"));
        row.addProperty("SchoolId", str(coach, "SchoolId"));
        row.addProperty("SchoolName", str(find("schools", "SchoolId", str(coach, "SchoolId")), "SchoolName"));
        row.addProperty("CoachName", str(coach, "CoachName"));
        row.addProperty("CoachIdCardNo", str(coach, "IdCardNo"));
        row.addProperty("CoachMobile", str(coach, "Mobile"));
        row.addProperty("StuName", str(student, "StuName"));
        row.addProperty("StuIdCardNo", str(student, "IdCardNo"));
        row.addProperty("StuMobile", str(student, "Mobile"));
        row.addProperty("EduSiteName", str(site, "EduSiteName"));
        return row;
    }

    /** The orders of one day: a student's own, a coach's, or those of a school's coaches. */
    private String searchTrainOrder(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonArray out = new JsonArray();
        String date = q.get("TrainDate");
        for (JsonObject o : account == null ? new ArrayList<JsonObject>() : list("orders")) {
            String type = str(account, "UserType");
            boolean mine = type.equals("2") ? str(o, "StuId").equals(str(account, "UserId"))
                    : type.equals("3") ? str(o, "CoachId").equals(str(account, "UserId"))
                    : str(find("coaches", "CoachId", str(o, "CoachId")), "SchoolId").equals(schoolOf(account));
            if (mine && date != null && str(o, "BeginTime").startsWith(date)) {
                out.add(orderRow(o));
            }
        }
        return page(out, q).toString();
    }

    /** The student's own order, or null. */
    private JsonObject ownOrder(JsonObject account, String orderNo) {
        JsonObject order = find("orders", "OrderNo", orderNo);
        return order != null && str(order, "StuId").equals(str(account, "UserId")) ? order : null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** 1 cancelled; 2 refunded, 3 already cancelled, 4 paid, 5 already begun; -4 not the student's. */
    private String trainOrderCancel(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        JsonObject order = ownOrder(account, q.get("OrderNo"));
        if (order == null) {
            return "-4";
        }
        if (str(order, "PayState").equals("-1")) {
            return "2";
        }
        if (str(order, "OrderState").equals("0")) {
            return "3";
        }
        if (str(order, "PayState").equals("1")) {
            return "4";
        }
        if (str(order, "BeginTime").compareTo(now()) <= 0) {
            return "5";
        }
        order.addProperty("OrderState", "0");
        order.addProperty("CancelDate", now());
        JsonObject slot = find("schedules", "Id", str(order, "ScheduleId"));
        if (slot != null) {
            slot.addProperty("Invited", slot.get("Invited").getAsInt() - 1);
        }
        return "1";
    }

    /** 1 stored, 2 already evaluated, -4 not the student's order. */
    private String trainOrderEvaluate(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        JsonObject order = ownOrder(account, q.get("OrderNo"));
        if (order == null) {
            return "-4";
        }
        if (str(order, "StuPjState").equals("1")) {
            return "2";
        }
        JsonObject evaluation = new JsonObject();
        evaluation.addProperty("ID", String.valueOf(mNextId++));
        evaluation.addProperty("OrderNo", str(order, "OrderNo"));
        for (String key : new String[]{"Quality", "Attitude", "Standard", "Honest"}) {
            int score = intParam(q, key, -1);
            if (score < 0 || score > 5) {
                return "0";
            }
            evaluation.addProperty(key, String.valueOf(score));
        }
        evaluation.addProperty("Content", q.containsKey("Content") ? q.get("Content") : "");
        rows("evaluations").add(evaluation);
        order.addProperty("StuPjState", "1");
        return "1";
    }

    /** 1 signed in; -1 not logged in, -4 not a student, 2 no such order, 3 not the order's day, 4 not the student's, 5 wrong ticket. */
    private String studentSignIn(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        if (!str(account, "UserType").equals("2")) {
            return "-4";
        }
        JsonObject order = find("orders", "OrderNo", q.get("OrderNo"));
        if (order == null) {
            return "2";
        }
        if (!str(order, "StuId").equals(str(account, "UserId"))) {
            return "4";
        }
        if (!str(order, "SignInTicket").equals(q.get("SignInTicket"))) {
            return "5";
        }
        if (!str(order, "BeginTime").startsWith(day(0))) {
            return "3";
        }
        order.addProperty("SignInTime", now());
        return "1";
    }

    // ---------------------------------------------------------------- coach and school

    /** Whether the account may see the student: the coach's own, or the school's. */
    boolean sees(JsonObject account, JsonObject student) {
        String type = str(account, "UserType");
        return type.equals("3") ? str(student, "CoachId").equals(str(account, "UserId"))
                : type.equals("1") && str(student, "SchoolId").equals(schoolOf(account));
    }

    /** A school finds its students (of one coach when CoachId is given), a coach its own. */
    private String searchStudent(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        JsonArray out = new JsonArray();
        for (JsonObject st : list("students")) {
            if (sees(account, st) && (q.get("CoachId") == null || str(st, "CoachId").equals(q.get("CoachId")))
                    && (q.get("IdCardNo") == null || str(st, "IdCardNo").equals(q.get("IdCardNo")))
                    && (q.get("Mobile") == null || str(st, "Mobile").contains(q.get("Mobile")))
                    && contains(st, "StuName", q.get("StuName"))) {
                out.add(studentRow(st));
            }
        }
        return page(out, q).toString();
    }

    private JsonObject follow(String userId, String stuId) {
        for (JsonObject f : list("follows")) {
            if (str(f, "UserId").equals(userId) && str(f, "StuId").equals(stuId)) {
                return f;
            }
        }
        return null;
    }

    /** 1 followed, 0 already followed, -1 not logged in, 4 not the account's student. */
    private String followAdd(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonObject student = find("students", "StuId", q.get("StuId"));
        if (account == null) {
            return "-1";
        }
        if (student == null || !sees(account, student)) {
            return "4";
        }
        if (follow(q.get("UserId"), q.get("StuId")) != null) {
            return "0";
        }
        JsonObject f = new JsonObject();
        f.addProperty("UserId", q.get("UserId"));
        f.addProperty("StuId", q.get("StuId"));
        rows("follows").add(f);
        return "1";
    }

    private String followed(Map<String, String> q) {
        if (user(q.get("UserId")) == null) {
            return "-1";
        }
        JsonArray out = new JsonArray();
        for (JsonObject f : list("follows")) {
            JsonObject student = find("students", "StuId", str(f, "StuId"));
            if (str(f, "UserId").equals(q.get("UserId")) && student != null) {
                out.add(studentRow(student));
            }
        }
        return page(out, q).toString();
    }

    private String followDel(Map<String, String> q) {
        if (user(q.get("UserId")) == null) {
            return "-1";
        }
        JsonObject f = follow(q.get("UserId"), q.get("StuId"));
        return f != null && rows("follows").remove(f) ? "1" : "0";
    }

    private String followClear(Map<String, String> q) {
        if (user(q.get("UserId")) == null) {
            return "-1";
        }
        JsonArray rest = new JsonArray();
        for (JsonObject f : list("follows")) {
            if (!str(f, "UserId").equals(q.get("UserId"))) {
                rest.add(f);
            }
        }
        data.add("follows", rest);
        return "1";
    }

    /** Whether the account may act for the coach: the coach itself or its school. */
    boolean actsFor(JsonObject account, String coachId) {
        JsonObject coach = find("coaches", "CoachId", coachId);
        return coach != null && (str(account, "UserId").equals(coachId)
                || str(account, "UserType").equals("1") && str(coach, "SchoolId").equals(schoolOf(account)));
    }

    /** The coach's study records of one day, with totals. */
    private String daySum(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null || !actsFor(account, q.get("CoachId"))) {
            return "-1";
        }
        JsonArray rows = new JsonArray();
        double hours = 0, miles = 0;
        java.util.Set<String> students = new java.util.HashSet<String>();
        for (JsonObject st : list("students")) {
            for (JsonElement e : recordsOf(st)) {
                JsonObject r = e.getAsJsonObject();
                if (str(r, "CoachId").equals(q.get("CoachId")) && str(r, "StudyDate").equals(q.get("StudyDate"))) {
                    rows.add(r);
                    hours += Double.parseDouble(str(r, "ActualTime"));
                    miles += Double.parseDouble(str(r, "StudyMile"));
                    students.add(str(r, "StuId"));
                }
            }
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("StudyDate", q.get("StudyDate"));
        sum.addProperty("TotalTimes", String.valueOf(hours));
        sum.addProperty("TotalMiles", String.valueOf(miles));
        sum.addProperty("TotalStuCount", String.valueOf(students.size()));
        sum.addProperty("TotalRecord", String.valueOf(rows.size()));
        sum.add("Rows", rows.size() == 0 ? JsonNull.INSTANCE : rows);
        return sum.toString();
    }

    /** The coach whose schedule a request names: CoachId, else the logged-in coach. */
    private String scheduleCoach(Map<String, String> q) {
        return q.get("CoachId") != null ? q.get("CoachId") : q.get("UserId");
    }

    private String monthGroup(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        String coachId = scheduleCoach(q);
        if (account == null) {
            return "-1";
        }
        if (!actsFor(account, coachId)) {
            return "0";
        }
        return dayGroups(coachId, q.get("Year") + "-" + q.get("Month") + "-").toString();
    }

    private String daySchedule(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        String coachId = scheduleCoach(q);
        if (account == null) {
            return "-1";
        }
        if (!actsFor(account, coachId)) {
            return "0";
        }
        JsonArray out = new JsonArray();
        for (JsonObject slot : list("schedules")) {
            if (str(slot, "CoachId").equals(coachId) && str(slot, "SchDate").equals(q.get("SchDate"))) {
                out.add(slotRow(slot));
            }
        }
        return page(out, q).toString();
    }

    /** 1 deleted, 2 a student booked it, -4 another coach's slot, 0 no such slot. */
    private String scheduleDelete(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonObject slot = find("schedules", "Id", q.get("Id"));
        if (account == null) {
            return "-1";
        }
        if (slot == null) {
            return "0";
        }
        if (!actsFor(account, str(slot, "CoachId"))) {
            return "-4";
        }
        if (slot.get("Invited").getAsInt() > 0) {
            return "2";
        }
        rows("schedules").remove(slot);
        return "1";
    }

    /** "8:00" or "08:00" as minutes of the day. */
    static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Builds the slots of each day from BeginDate to EndDate (at most 15 days): every range
     * BeginTimeN-EndTimeN is cut into slots of Times minutes. With delOld the day's old slots go
     * first; a day that has booked slots is left as it was and reported. 1 when every day was built.
     */
    private String scheduleBuild(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        String coachId = scheduleCoach(q);
        if (account == null) {
            return "-1";
        }
        if (!actsFor(account, coachId)) {
            return "-4";
        }
        List<int[]> ranges = new ArrayList<int[]>();
        int times;
        java.util.Calendar day = java.util.Calendar.getInstance();
        java.util.Calendar end = java.util.Calendar.getInstance();
        try {
            for (int i = 1; i <= 3; i++) {
                if (q.get("BeginTime" + i) != null && q.get("EndTime" + i) != null) {
                    ranges.add(new int[]{minutes(q.get("BeginTime" + i)), minutes(q.get("EndTime" + i))});
                }
            }
            times = Integer.parseInt(q.get("Times"));
            Integer.parseInt(q.get("Quotas"));
            Integer.parseInt(q.get("Price"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            day.setTime(format.parse(q.get("BeginDate")));
            end.setTime(format.parse(q.get("EndDate")));
        } catch (RuntimeException | java.text.ParseException e) {
            return "0";
        }
        if (ranges.isEmpty() || times <= 0 || day.after(end)) {
            return "0";
        }
        JsonObject coach = find("coaches", "CoachId", coachId);
        String site = q.get("EduSiteId");
        if (site == null) {
            JsonArray sites = filter(rows("eduSites"), "SchoolId", str(coach, "SchoolId"));
            site = sites.size() == 0 ? "" : str(sites.get(0).getAsJsonObject(), "EduSiteId");
        }
        StringBuilder failed = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int n = 0; !day.after(end) && n < 15; n++, day.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            String date = format.format(day.getTime());
            List<JsonObject> old = new ArrayList<JsonObject>();
            boolean booked = false;
            for (JsonObject slot : list("schedules")) {
                if (str(slot, "CoachId").equals(coachId) && str(slot, "SchDate").equals(date)) {
                    old.add(slot);
                    booked |= slot.get("Invited").getAsInt() > 0;
                }
            }
            if (booked && "true".equals(q.get("delOld"))) {
                failed.append(failed.length() == 0 ? "" : ",").append(date);
                continue;
            }
            if ("true".equals(q.get("delOld"))) {
                for (JsonObject slot : old) {
                    rows("schedules").remove(slot);
                }
            }
            for (int[] range : ranges) {
                for (int t = range[0]; t + times <= range[1]; t += times) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("Id", String.valueOf(mNextId++));
                    slot.addProperty("SchoolId", str(coach, "SchoolId"));
                    slot.addProperty("CoachId", coachId);
                    slot.addProperty("SchDate", date);
                    slot.addProperty("SchTimeBegin", String.format("%02d:%02d", t / 60, t % 60));
                    slot.addProperty("SchTimeEnd", String.format("%02d:%02d", (t + times) / 60, (t + times) % 60));
                    slot.addProperty("Times", String.valueOf(times));
                    slot.addProperty("Subject", q.containsKey("Subject") ? q.get("Subject") : "2");
                    slot.addProperty("EduSiteId", site);
                    slot.addProperty("Quota", Integer.parseInt(q.get("Quotas")));
                    slot.addProperty("Invited", 0);
                    slot.addProperty("Price", q.get("Price"));
                    slot.addProperty("SchState", "1");
                    rows("schedules").add(slot);
                }
            }
        }
        return failed.length() == 0 ? "1" : failed.toString();
    }

    /** A school's coaches, found by id card, phone or name. */
    private String searchCoach(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : list("coaches")) {
            if (str(c, "SchoolId").equals(schoolOf(account)) && str(account, "UserType").equals("1")
                    && (q.get("IdCardNo") == null || str(c, "IdCardNo").equals(q.get("IdCardNo")))
                    && (q.get("Mobile") == null || str(c, "Mobile").contains(q.get("Mobile")))
                    && contains(c, "CoachName", q.get("CoachName"))) {
                out.add(coachRow(c));
            }
        }
        return page(out, q).toString();
    }

    /** A school's cars, found by a part of the plate. */
    private String searchCar(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        if (account == null) {
            return "-1";
        }
        JsonArray out = new JsonArray();
        for (JsonObject car : list("cars")) {
            if (str(car, "SchoolId").equals(schoolOf(account)) && str(account, "UserType").equals("1")
                    && contains(car, "CarCardNo", q.get("CarCardNo"))) {
                JsonObject row = car.deepCopy();
                row.addProperty("SchoolName", str(find("schools", "SchoolId", str(car, "SchoolId")), "SchoolName"));
                row.addProperty("EduSiteName", str(find("eduSites", "EduSiteId", str(car, "EduSiteId")), "EduSiteName"));
                out.add(row);
            }
        }
        return page(out, q).toString();
    }

    // ---------------------------------------------------------------- chat contacts

    /** A chat contact: the chat name is the id card number (customer service: its user name). */
    static JsonObject member(String idCardNo, String image, String name, String userId) {
        JsonObject m = new JsonObject();
        m.addProperty("IdCardNo", idCardNo);
        m.addProperty("Image", image);
        m.addProperty("Name", name);
        m.addProperty("UserID", userId);
        return m;
    }

    /** A student's coach, or a coach's students. */
    private String friends(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonArray out = new JsonArray();
        if (account != null && str(account, "UserType").equals("2")) {
            JsonObject coach = find("coaches", "CoachId", str(find("students", "StuId", str(account, "UserId")), "CoachId"));
            if (coach != null) {
                out.add(member(str(coach, "IdCardNo"), str(coach, "CoachImage"), str(coach, "CoachName"), str(coach, "CoachId")));
            }
        } else if (account != null && str(account, "UserType").equals("3")) {
            for (JsonObject st : list("students")) {
                if (str(st, "CoachId").equals(str(account, "UserId"))) {
                    out.add(member(str(st, "IdCardNo"), str(st, "StuImage"), str(st, "StuName"), str(st, "StuId")));
                }
            }
        }
        return out.toString();
    }

    private String customerService(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonObject school = account == null ? null : find("schools", "SchoolId", schoolOf(account));
        JsonArray out = new JsonArray();
        if (school != null && !str(school, "ServiceUserName").isEmpty()) {
            out.add(member("", str(school, "SchImage"), str(school, "SchoolName") + "客服", str(school, "ServiceUserName")));
        }
        return out.toString();
    }

    /** A school's coaches and students, found by a part of the name. */
    private String schoolMembers(Map<String, String> q) {
        JsonObject account = user(q.get("UserId"));
        JsonArray out = new JsonArray();
        if (account != null && str(account, "UserType").equals("1")) {
            for (JsonObject c : list("coaches")) {
                if (str(c, "SchoolId").equals(schoolOf(account)) && contains(c, "CoachName", q.get("UserName"))) {
                    out.add(member(str(c, "IdCardNo"), str(c, "CoachImage"), str(c, "CoachName"), str(c, "CoachId")));
                }
            }
            for (JsonObject st : list("students")) {
                if (str(st, "SchoolId").equals(schoolOf(account)) && contains(st, "StuName", q.get("UserName"))) {
                    out.add(member(str(st, "IdCardNo"), str(st, "StuImage"), str(st, "StuName"), str(st, "StuId")));
                }
            }
        }
        return page(out, q).toString();
    }

    static boolean contains(JsonObject o, String key, String part) {
        return part == null || part.isEmpty() || str(o, key).contains(part);
    }

    private JsonArray searchSchools(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonObject s : list("schools")) {
            if (contains(s, "Area", q.get("Area")) && contains(s, "SchoolName", q.get("SchoolName"))) {
                out.add(schoolRow(s));
            }
        }
        return out;
    }

    private JsonArray searchCoaches(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list("coaches")) {
            JsonObject row = coachRow(c);
            if (contains(row, "Area", q.get("Area")) && contains(row, "SchoolName", q.get("SchoolName"))
                    && contains(row, "CoachName", q.get("CoachName"))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Stores an application: the school must exist, a coach or class must belong to it. */
    private String studentApply(Map<String, String> q) {
        String schoolId = q.get("SchoolId");
        String coachId = q.get("CoachId");
        String classId = q.get("ClassId");
        String name = q.get("StuName");
        String mobile = q.get("Mobile");
        int count = intParam(q, "ApplyCount", 0);
        JsonObject coach = coachId == null ? null : find("coaches", "CoachId", coachId);
        JsonObject clazz = classId == null ? null : find("classes", "ClassId", classId);
        if (find("schools", "SchoolId", schoolId) == null
                || (coachId != null && (coach == null || !str(coach, "SchoolId").equals(schoolId)))
                || (classId != null && (clazz == null || !str(clazz, "SchoolId").equals(schoolId)))
                || name == null || name.trim().isEmpty() || mobile == null || !mobile.matches("[0-9]{5,20}")
                || !("0".equals(q.get("Sex")) || "1".equals(q.get("Sex"))) || count < 1) {
            return "0";
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("ApplyId", String.valueOf(mNextId++));
        for (String key : new String[]{"SchoolId", "CoachId", "ClassId", "StuName", "Sex", "Mobile", "ApplyCount", "Remark"}) {
            apply.addProperty(key, q.containsKey(key) ? q.get(key) : "");
        }
        apply.addProperty("ApplyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        if (!data.has("applies")) {
            data.add("applies", new JsonArray());
        }
        rows("applies").add(apply);
        return "1";
    }

    private String getAppHome() {
        JsonObject home = new JsonObject();
        home.add("JktjUrl", data.get("JktjUrl"));
        home.add("JklcUrl", data.get("JklcUrl"));
        home.add("ImgInfoRows", rows("images"));
        JsonArray schools = new JsonArray();
        for (JsonObject s : list("schools")) {
            if (s.has("Recommend") && s.get("Recommend").getAsBoolean()) {
                schools.add(schoolRow(s));
            }
        }
        home.add("SchoolRows", schools);
        JsonArray coaches = new JsonArray();
        for (JsonObject c : list("coaches")) {
            if (c.has("Recommend") && c.get("Recommend").getAsBoolean()) {
                coaches.add(coachRow(c));
            }
        }
        home.add("CoachRows", coaches);
        // The policy news of Home are the newest articles of type 4 (政策资讯).
        JsonArray policy = new JsonArray();
        for (JsonElement e : filter(rows("infos"), "InfoType", "4")) {
            if (policy.size() < 5) {
                policy.add(e);
            }
        }
        home.add("ZczxInfoRows", policy);
        return home.toString();
    }

    /** The token is the upper-case MD5 of today's date (yyyyMMdd); the code goes out by "SMS", here the log. */
    private String sendVerifyCode(Map<String, String> q) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String mobile = q.get("Mobile");
        if (!md5(today).equals(q.get("Password")) || mobile == null || mobile.isEmpty()) {
            return "0";
        }
        String code = String.valueOf(100000 + (Math.abs((mobile + System.nanoTime()).hashCode()) % 900000));
        mVerifyCodes.put(mobile, code);
        System.out.println("stand-in server: SMS to " + mobile + ": 验证码 " + code);
        return "1";
    }

    /** The code last sent to that phone, as the phone's owner reads it from the SMS. */
    public synchronized String smsCodeFor(String mobile) {
        return mVerifyCodes.get(mobile);
    }

    // ---------------------------------------------------------------- rows

    JsonArray rows(String name) {
        return data.getAsJsonArray(name);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : rows(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static JsonArray filter(JsonArray rows, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            if (value == null || e.getAsJsonObject().get(key).getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** {TotalPage, TotalRecord, CurrentPage, Rows}; Rows is null when the page holds none. */
    static JsonObject page(JsonArray all, Map<String, String> q) {
        int size = Math.max(1, intParam(q, "PageSize", 12));
        int current = Math.max(1, intParam(q, "CurrentPage", 1));
        int total = (all.size() + size - 1) / size;
        JsonArray rows = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("TotalPage", total);
        page.addProperty("TotalRecord", all.size());
        page.addProperty("CurrentPage", current);
        page.add("Rows", rows.size() == 0 ? JsonNull.INSTANCE : rows);
        return page;
    }

    JsonObject schoolRow(JsonObject s) {
        JsonObject row = s.deepCopy();
        row.remove("Recommend");
        row.remove("ServiceUserName");
        return row;
    }

    JsonObject coachRow(JsonObject c) {
        JsonObject row = c.deepCopy();
        row.remove("Recommend");
        row.remove("CarCardNo");
        JsonObject school = find("schools", "SchoolId", str(c, "SchoolId"));
        row.addProperty("SchoolName", school == null ? "" : str(school, "SchoolName"));
        row.addProperty("Area", school == null ? "" : str(school, "Area"));
        return row;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 16 x 16 picture of one colour taken from the seed. */
    static byte[] png(int seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(seed >> 16);
                    raw.write(seed >> 8);
                    raw.write(seed);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buffer = new byte[4096];
            int n = deflater.deflate(buffer);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
