/*
 * Stand-in for the remote logs API the app posts to (LogsApi, LogsApiConstants.LOGS_BASE_URL),
 * which can't be had; written from the callers (LogsApi.createLogMessage/createLogBattery with
 * MessageLogRequest). It keeps, in memory, every log entry it receives:
 *   POST <base>   {privateKey, applicationName, subsystemName, computerName, logEntries:[{text,
 *                 timestamp, severity, category}]} -> 200 {}; each entry kept with the sender's
 *                 computerName, applicationName, subsystemName and Authorization header
 *   GET  standin/entries  the kept entries (not part of the logs API: for a run to read)
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogsServer extends StandInServer {

    private final List<JSONObject> entries = new ArrayList<>();

    public synchronized List<JSONObject> entries() {
        return new ArrayList<>(entries);
    }

    @Override
    protected boolean handle(Request r) throws IOException, JSONException {
        if (r.is("GET", "standin/entries")) {
            synchronized (this) {
                r.send(200, new JSONObject().put("entries", new JSONArray(entries)));
            }
            return true;
        }
        if (!r.method.equals("POST")) {
            return false;
        }
        JSONObject body = r.json();
        JSONArray logEntries = body.optJSONArray("logEntries");
        if (logEntries == null) {
            // createLogBattery's body is a single entry of its own shape
            logEntries = new JSONArray().put(body);
        }
        synchronized (this) {
            for (int i = 0; i < logEntries.length(); i++) {
                JSONObject entry = new JSONObject(logEntries.getJSONObject(i).toString());
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("logEntries") && !key.equals("privateKey") && !entry.has(key)) {
                        entry.put(key, body.get(key));
                    }
                }
                entry.put("authorization", r.header("Authorization"));
                entries.add(entry);
            }
        }
        r.send(200, new JSONObject());
        return true;
    }
}
