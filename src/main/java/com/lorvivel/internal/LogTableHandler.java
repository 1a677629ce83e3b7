/*
 * Keeps a local "logs" table of timestamped entries behind a lazily created shared handler. addLog
 * inserts a row stamped with the current time. getLogsJson returns up to 500 rows in id order as
 * JSON objects that include each id. deleteLogs removes the id range spanned by the first and last
 * entries of such an array, and deleteOldLogs prunes rows by age. cursorToJson serves the base
 * handler and leaves out the id.
 */
package com.lorvivel.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogTableHandler extends BaseTableHandler {

	public static LogTableHandler instance;

	public static LogTableHandler getInstance() {
		if (instance == null) {
			instance = new LogTableHandler();
		}
		return instance;
	}

	@Override
	public String getTableName() {
		return "logs";
	}

	@Override
	public JSONObject cursorToJson(Cursor cursor, SyncSource syncSource) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Unlike getLogsJson, this carries no "id", so deleteLogs given these objects would
			// read 0 for both bounds.
			jsonObject.put("timestamp",
					cursor.getLong(cursor.getColumnIndex("timestamp")));
			jsonObject.put("category",
					cursor.getString(cursor.getColumnIndex("category")));
			jsonObject.put("source",
					cursor.getString(cursor.getColumnIndex("source")));
			jsonObject.put("content",
					cursor.getString(cursor.getColumnIndex("content")));
		} catch (JSONException e) {
			// A failed put leaves the remaining fields out, but the partial object is still
			// returned.
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

	public JSONArray getLogsJson(Context context) {
		JSONArray jsonArray = new JSONArray();
		final TableQuery.TableQueryBuilder logsQueryBuilder =
				new TableQuery.TableQueryBuilder("logs");
		// Ascending id order makes the array's first and last elements the smallest and largest
		// ids, which deleteLogs uses as its range.
		logsQueryBuilder.orderBy = "id";
		// At most 500 rows per call; for example, 1200 rows, each batch deleted after reading,
		// come back as batches of 500, 500 and 200.
		logsQueryBuilder.setLimit(500);
		logsQueryBuilder.groupBy = "id";
		Cursor m_cur = DataCollectionUtils.queryRecords(context, logsQueryBuilder.build());
		if (m_cur != null) {
			try {
				// isAfterLast is true for an empty cursor, so the loop never runs and an empty
				// array is returned.
				m_cur.moveToFirst();
				while (!m_cur.isAfterLast()) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id",
								m_cur.getLong(m_cur.getColumnIndex("id")));
						jsonObject.put("timestamp",
								m_cur.getLong(m_cur.getColumnIndex("timestamp")));
						jsonObject.put("category",
								m_cur.getString(m_cur.getColumnIndex("category")));
						jsonObject.put("source",
								m_cur.getString(m_cur.getColumnIndex("source")));
						jsonObject.put("content",
								m_cur.getString(m_cur.getColumnIndex("content")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(jsonObject);
					m_cur.moveToNext();
				}
			} catch (Exception e) {
				// A cursor error stops the loop, and the objects gathered so far are still
				// returned; finally closes the cursor either way.
				e.printStackTrace();
			} finally {
				m_cur.close();
			}
		}
		return jsonArray;
	}

	public void addLog(Context context, Logger.Category category, String source,
			String content) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("timestamp", System.currentTimeMillis());
		// Stores the enum constant's name as text.
		contentValues.put("category", category.name());
		contentValues.put("source", source);
		contentValues.put("content", content);

		DataCollectionUtils.insertRecord(context, "logs", contentValues);
	}

	/**
	 * The <= bound also removes a row stamped exactly 604800000 ms (7 × 24 × 3600 × 1000) before
	 * now.
	 */
	public void deleteOldLogs(Context context) {
		// Removes logs older than seven days
		DataCollectionUtils.deleteRecords(context, "logs", "timestamp <= ?",
				new String[] { String.valueOf(System.currentTimeMillis() - 604800000L) });
	}

	public void deleteLogs(Context context, JSONArray logIds) {
		// A null or empty array deletes nothing.
		if (logIds != null && logIds.length() > 0) {
			JSONObject jsonObject;
			try {
				// Every row with an id between the two bounds is deleted, including any row not
				// listed. If the first id exceeds the last, nothing matches. An element without
				// "id" reads as 0. A non-object element throws ClassCastException, which this
				// catch does not handle.
				jsonObject = (JSONObject) logIds.get(0);
				long firstId = jsonObject.optLong("id");
				jsonObject = (JSONObject) logIds.get(logIds.length() - 1);
				long lastId = jsonObject.optLong("id");
				DataCollectionUtils.deleteRecords(context, "logs", "id BETWEEN ? AND ?",
						new String[] { String.valueOf(firstId),
								String.valueOf(lastId) });
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
