/*
 * Reads and deletes rows in the event subscriber table through DataCollectionUtils, using a shared
 * instance that is created on first use. A lookup returns the subscription identifiers for one
 * event and app pair. A removal matches on the identifier alone.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lorvivel.android.database.BaseTableHandler;

import java.util.ArrayList;

public class EventSubscriberTable extends BaseTableHandler {

	public static EventSubscriberTable instance = null;

	public static EventSubscriberTable getInstance() {
		if (instance == null) {
			instance = new EventSubscriberTable();
		}
		return instance;
	}

	@Override
	public String getTableName() {
		return "event_subsribers";
	}

	public ArrayList<String> getSubscriptions(Context context, String eventId, String appId) {
		ArrayList<String> subscriptions = new ArrayList<>();

		String selection = "event_id = ? AND app_id = ?";
		String[] selectionArgs = new String[]{eventId, appId};
		TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder(getTableName());
		queryBuilder.selection = selection;
		queryBuilder.selectionArgs = selectionArgs;
		Cursor cursor = DataCollectionUtils.queryRecords(context, queryBuilder.build());

		// A null cursor gives an empty list. If an error occurs while reading, the loop stops and
		// the identifiers collected so far are returned. The cursor is closed in every case.
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int identifierColumnIndex = cursor.getColumnIndex("subscription_identifier");
					String identifier = cursor.getString(identifierColumnIndex);
					subscriptions.add(identifier);
					cursor.moveToNext();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return subscriptions;
	}

	public void removeSubscription(Context context, String identifier) {
		// Every row with this identifier is deleted, whatever its event or app. An SQLException is
		// printed and then ignored.
		String where = "subscription_identifier = ?";
		String[] selectionArgs = {identifier};
		try {
			DataCollectionUtils.deleteRecords(context, getTableName(), where, selectionArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void onUpgrade(Context context, int version) {

	}

	@Override
	public BaseTableHandler.Priority getPriority() {
		return BaseTableHandler.Priority.HIGH;
	}
}
