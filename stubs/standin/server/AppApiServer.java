/*
 * Stand-in for the app's own API server (the base URL of MyndYouApi), which can't be had; written
 * from the callers: MyndYouApi and its request/response classes, the sign-up, main-screen,
 * upload, keep-alive and drive-confirmation code. The patients it knows come from a data file
 * (patients.json beside this class); everything else is kept in memory:
 *   POST patient/login                      {patient_phone, phone_country_code} -> 200 {} and the
 *                                           one-time code "sent" by SMS (printed to the console);
 *                                           a phone it doesn't know -> 404 {"error":"user not found"}
 *   POST patient/login/validate             {code, patient_phone, phone_country_code} -> {patient_id};
 *                                           another code -> 401 {"error":"invalid code"}
 *   GET|POST patient/{id}/settings          {driving, walking, talking} (defaults for a new patient)
 *   POST patient/{id}/keepalive             KeepAliveRequest -> 200 {}, each one kept
 *   POST patient/{id}/{drive,walk,talk}/monitor {is_monitor_on} -> 200 {}
 *   POST patient/{id}/{drive,walk,talk}     multipart (a zip or CSV file part, recording_date_start,
 *                                           device[, is_confirmed][, recording_source][, a voice
 *                                           file part]) -> {files:[csv names], error, analyticsId}
 *   PUT  patient/{id}/drive/{analytic_id}   {is_confirmed} -> 200 {}
 *   GET  patient/{id}/drive/info/{date}     {num_of_drives, total_distance (m, int)}
 *   GET  patient/{id}/walk/info/{date}      {total_distance (m)}
 *   GET  standin/sms                        the SMS outbox (not the app's API: for a run to read)
 * Distances sum the great-circle steps between the Latitude/Longitude columns of the uploaded CSV
 * rows (MyndYouApplication.CSV_HEADER) whose Time (ms) falls on that date in this JVM's zone.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppApiServer extends StandInServer {

    /** One multipart upload, with its files unzipped (name -> text). */
    public static class Upload {
        public final long patientId;
        public final String kind;
        public final int analyticsId;
        public final Map<String, String> files = new LinkedHashMap<>();
        /** Other file parts (a call's voice recording), kept as they came. */
        public final Map<String, byte[]> media = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public volatile Integer isConfirmed;

        Upload(long patientId, String kind, int analyticsId) {
            this.patientId = patientId;
            this.kind = kind;
            this.analyticsId = analyticsId;
        }
    }

    private static final Pattern PATIENT_PATH = Pattern.compile("patient/(-?\\d+)/(.+)");
    private static final ZoneId ZONE = ZoneId.systemDefault();

    private final List<JSONObject> patients = new ArrayList<>();
    private final JSONObject defaultSettings;
    private final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    private final List<JSONObject> sms = new ArrayList<>();
    private final Map<Long, JSONObject> settings = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<JSONObject> keepAlives = new ArrayList<>();
    private final AtomicInteger nextAnalyticsId = new AtomicInteger(1);
    private final SecureRandom random = new SecureRandom();

    /** Reads the known patients and the default settings from the data file. */
    public AppApiServer(Path patientsFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(patientsFile), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("patients");
        for (int i = 0; i < list.length(); i++) {
            patients.add(list.getJSONObject(i));
        }
        defaultSettings = data.getJSONObject("default_settings");
    }

    // ---- what a run or a test reads ----

    /** The last code "sent" to that phone, or null. */
    public synchronized String lastCode(String countryCode, String phone) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            JSONObject message = sms.get(i);
            if (message.optString("to").equals(key(countryCode, phone))) {
                return message.optString("code");
            }
        }
        return null;
    }

    public synchronized List<Upload> uploads(long patientId) {
        List<Upload> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.patientId == patientId) {
                list.add(upload);
            }
        }
        return list;
    }

    public synchronized List<JSONObject> keepAlives() {
        return new ArrayList<>(keepAlives);
    }

    /** The settings kept for a patient (the defaults until the patient posts some). */
    public JSONObject settings(long patientId) throws JSONException {
        return settings.computeIfAbsent(patientId, id -> copy(defaultSettings));
    }

    // ---- routes ----

    @Override
    protected boolean handle(Request r) throws IOException, JSONException {
        if (r.is("POST", "patient/login")) {
            login(r);
            return true;
        }
        if (r.is("POST", "patient/login/validate")) {
            validate(r);
            return true;
        }
        if (r.is("GET", "standin/sms")) {
            synchronized (this) {
                r.send(200, new JSONObject().put("messages", new JSONArray(sms)));
            }
            return true;
        }
        Matcher m = PATIENT_PATH.matcher(r.path);
        if (!m.matches()) {
            return false;
        }
        long id = Long.parseLong(m.group(1));
        String rest = m.group(2);
        if (patient(id) == null) {
            r.error(404, "patient not found");
            return true;
        }
        String[] seg = rest.split("/");
        if (rest.equals("settings") && r.method.equals("GET")) {
            r.send(200, settings(id));
        } else if (rest.equals("settings") && r.method.equals("POST")) {
            JSONObject posted = r.json();
            JSONObject kept = copy(settings(id));
            for (String block : new String[]{"driving", "walking", "talking"}) {
                if (posted.optJSONObject(block) != null) {
                    kept.put(block, posted.getJSONObject(block));
                }
            }
            settings.put(id, kept);
            r.send(200, kept);
        } else if (rest.equals("keepalive") && r.method.equals("POST")) {
            JSONObject entry = new JSONObject().put("patient_id", id)
                    .put("received_at", System.currentTimeMillis()).put("body", r.json());
            synchronized (this) {
                keepAlives.add(entry);
            }
            r.send(200, new JSONObject());
        } else if (seg.length == 2 && seg[1].equals("monitor") && isKind(seg[0]) && r.method.equals("POST")) {
            r.send(200, new JSONObject());
        } else if (seg.length == 1 && isKind(seg[0]) && r.method.equals("POST")) {
            upload(r, id, seg[0]);
        } else if (seg.length == 2 && seg[0].equals("drive") && r.method.equals("PUT")) {
            confirm(r, id, seg[1]);
        } else if (seg.length == 3 && seg[1].equals("info") && r.method.equals("GET")
                && (seg[0].equals("drive") || seg[0].equals("walk"))) {
            info(r, id, seg[0], seg[2]);
        } else {
            return false;
        }
        return true;
    }

    private void login(Request r) throws IOException, JSONException {
        JSONObject body = r.json();
        String phone = body.optString("patient_phone");
        String countryCode = body.optString("phone_country_code");
        if (find(countryCode, phone) == null) {
            r.send(404, new JSONObject().put("error", "user not found").put("message", "user not found"));
            return;
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        pendingCodes.put(key(countryCode, phone), code);
        synchronized (this) {
            sms.add(new JSONObject().put("to", key(countryCode, phone)).put("code", code)
                    .put("sent_at", System.currentTimeMillis()));
        }
        System.out.println("[AppApiServer] SMS to " + key(countryCode, phone) + ": your MyndYou code is " + code);
        r.send(200, new JSONObject());
    }

    private void validate(Request r) throws IOException, JSONException {
        JSONObject body = r.json();
        String phone = body.optString("patient_phone");
        String countryCode = body.optString("phone_country_code");
        JSONObject patient = find(countryCode, phone);
        if (patient == null) {
            r.send(404, new JSONObject().put("error", "user not found").put("message", "user not found"));
            return;
        }
        String expected = pendingCodes.get(key(countryCode, phone));
        if (expected == null || !expected.equals(body.optString("code").trim())) {
            r.send(401, new JSONObject().put("error", "invalid code").put("message", "invalid code"));
            return;
        }
        pendingCodes.remove(key(countryCode, phone));
        r.send(200, new JSONObject().put("patient_id", patient.getLong("patient_id")));
    }

    private void upload(Request r, long id, String kind) throws IOException, JSONException {
        Upload upload = new Upload(id, kind, nextAnalyticsId.getAndIncrement());
        for (String header : new String[]{"Android_Date", "file_name"}) {
            if (r.header(header) != null) {
                upload.headers.put(header, r.header(header));
            }
        }
        for (Part part : r.parts()) {
            if (part.fileName == null) {
                upload.fields.put(part.name, part.text());
            } else if (part.content.length > 1 && part.content[0] == 'P' && part.content[1] == 'K') {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.content))) {
                    ZipEntry entry;
                    while ((entry = zip.getNextEntry()) != null) {
                        if (!entry.isDirectory()) {
                            String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                            upload.files.put(name, new String(readAll(zip), StandardCharsets.UTF_8));
                        }
                    }
                }
            } else if (part.fileName.toLowerCase(Locale.US).endsWith(".csv")) {
                upload.files.put(part.fileName, new String(part.content, StandardCharsets.UTF_8));
            } else {
                upload.media.put(part.fileName, part.content);
            }
        }
        String confirmed = upload.fields.get("is_confirmed");
        if (confirmed != null && confirmed.trim().matches("-?\\d+")) {
            upload.isConfirmed = Integer.parseInt(confirmed.trim());
        }
        JSONObject answer = new JSONObject().put("files", new JSONArray(upload.files.keySet()));
        if (upload.files.isEmpty()) {
            answer.put("analyticsId", 0).put("error", "no file in the upload");
        } else {
            synchronized (this) {
                uploads.add(upload);
            }
            answer.put("analyticsId", upload.analyticsId).put("error", JSONObject.NULL);
        }
        r.send(200, answer);
    }

    private void confirm(Request r, long id, String analyticId) throws IOException, JSONException {
        Upload target = null;
        for (Upload upload : uploads(id)) {
            if (String.valueOf(upload.analyticsId).equals(analyticId)) {
                target = upload;
            }
        }
        if (target == null) {
            r.error(404, "no upload " + analyticId);
            return;
        }
        target.isConfirmed = r.json().optInt("is_confirmed");
        r.send(200, new JSONObject());
    }

    private void info(Request r, long id, String kind, String dateText) throws IOException, JSONException {
        LocalDate date = parseDate(dateText);
        if (date == null) {
            r.error(400, "unreadable date " + dateText);
            return;
        }
        int count = 0;
        double meters = 0;
        for (Upload upload : uploads(id)) {
            if (!upload.kind.equals(kind)) {
                continue;
            }
            boolean onDate = false;
            for (String csv : upload.files.values()) {
                double[] result = distanceOn(csv, date);
                onDate |= result[0] > 0;
                meters += result[1];
            }
            if (onDate) {
                count++;
            }
        }
        if (kind.equals("drive")) {
            r.send(200, new JSONObject().put("num_of_drives", count).put("total_distance", (int) Math.round(meters)));
        } else {
            r.send(200, new JSONObject().put("total_distance", meters));
        }
    }

    // ---- helpers ----

    /** {rows on that date, metres between their consecutive positions}. */
    static double[] distanceOn(String csv, LocalDate date) {
        int rows = 0;
        double meters = 0;
        double[] last = null;
        for (String line : csv.split("\r?\n")) {
            if (line.isBlank() || line.startsWith("Date,")) {
                continue;
            }
            String[] col = line.split(",", -1);
            if (col.length < 4 || !date.equals(rowDate(col))) {
                continue;
            }
            rows++;
            try {
                double[] here = {Double.parseDouble(col[2]), Double.parseDouble(col[3])};
                if (last != null) {
                    meters += haversine(last, here);
                }
                last = here;
            } catch (NumberFormatException e) {
                // a row without a position (sensors only)
            }
        }
        return new double[]{rows, meters};
    }

    private static LocalDate rowDate(String[] col) {
        try {
            return Instant.ofEpochMilli(Long.parseLong(col[1].trim())).atZone(ZONE).toLocalDate();
        } catch (NumberFormatException e) {
            try {
                Date d = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(col[0]);
                return d.toInstant().atZone(ZONE).toLocalDate();
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    static double haversine(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The date of the info path, as the app writes it (NetworkManager.INFO_DATE_FORMAT). */
    static LocalDate parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            Date d = format.parse(text);
            return d.toInstant().atZone(ZONE).toLocalDate();
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean isKind(String s) {
        return s.equals("drive") || s.equals("walk") || s.equals("talk");
    }

    private JSONObject patient(long id) {
        for (JSONObject p : patients) {
            if (p.optLong("patient_id") == id) {
                return p;
            }
        }
        return null;
    }

    private JSONObject find(String countryCode, String phone) {
        for (JSONObject p : patients) {
            if (key(p.optString("phone_country_code"), p.optString("patient_phone")).equals(key(countryCode, phone))) {
                return p;
            }
        }
        return null;
    }

    /** "+<country digits> <phone digits without the trunk 0>" */
    static String key(String countryCode, String phone) {
        String cc = countryCode == null ? "" : countryCode.replaceAll("\\D", "");
        String number = phone == null ? "" : phone.replaceAll("\\D", "").replaceFirst("^0+", "");
        return "+" + cc + " " + number;
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
