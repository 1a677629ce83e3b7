/*
 * Stores engagement records in the "lorvivel_engagements" table and uploads them in chunks.
 * syncEngagements reads up to chunkSize rows with the highest _id and rebuilds each one as the
 * record subclass its stored type selects. It then posts them as {"items": [...]} to the input API
 * and reports through the ChangeListener: onSyncComplete when nothing was read, onSuccess with the
 * sent list, or onFailed(false). deleteEngagements deletes rows by a BETWEEN range built from the
 * last and first records of a list.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.core.engagement.LorvivelEngagementType;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.sdk.object.BaseResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementSync {

  public boolean saveEngagement(Context context, EngagementRecord record) {
    long _id = DataCollectionUtils.insertRecord(context, "lorvivel_engagements",
        record.toContentValues());
    // Any returned id of 0 or below counts as a failed insert.
    boolean isSuccess = _id > 0;
    return isSuccess;
  }

  public void syncEngagements(Context context, int chunkSize, SyncSource syncSource, ChangeListener changeListener) {
    final TableQuery.TableQueryBuilder recordsQueryBuilder =
        new TableQuery.TableQueryBuilder("lorvivel_engagements");
    recordsQueryBuilder.setLimit(chunkSize);
    // Highest _id first, so element 0 of the chunk is the most recently inserted row.
    recordsQueryBuilder.orderBy = "_id DESC";
    final TableQuery recordsQuery = recordsQueryBuilder.build();

    Cursor database = DataCollectionUtils.queryRecords(context, recordsQuery);
    final ArrayList<EngagementRecord> engagements = new ArrayList<>();

    // A null cursor leaves the list empty, which ends in onSyncComplete with no request sent.
    if (database != null) {
      int count = database.getCount();
      engagements.ensureCapacity(count);

      if (count == 0) {
        database.close();
      } else {
        EngagementRecord engagementRecord;
        while (database.moveToNext()) {
          // The stored "type" is an index into LorvivelEngagementType.values(). Reordering the enum
          // constants changes how stored rows are read, and an index outside the range throws.
          LorvivelEngagementType engagementType = LorvivelEngagementType
              .values()[database.getInt(database.getColumnIndex("type"))];
          // Ordinals 0 to 3 each pick a subclass, and any later ordinal falls back to
          // FeatureEngagement.
          switch (engagementType.ordinal()) {
            case 0:
              engagementRecord = new AppSessionEngagement();
              break;
            case 1:
              engagementRecord = new PlaceEngagement();
              break;
            case 2:
              engagementRecord = new FeatureEngagement();
              break;
            case 3:
              engagementRecord = new EngagementEvent();
              break;
            default:
              engagementRecord = new FeatureEngagement();
              break;
          }

          // Each subclass reads its own columns; FeatureEngagement, for example, reads "action"
          // after its parent's columns.
          engagementRecord.fromCursor(database);
          engagements.add(engagementRecord);
        }

        database.close();
      }
    }

    if (engagements.isEmpty()) {
      // With no rows nothing is sent, and the listener gets the empty list.
      changeListener.onSyncComplete(engagements);
    } else {
      JSONArray jsonArray = new JSONArray();

      for (EngagementRecord record : engagements) {
        jsonArray.put(record.toJson());
      }

      final JSONObject requestData = new JSONObject();

      try {
        requestData.put("items", jsonArray);
      } catch (JSONException exception) {
        // The JSONException is rethrown unchecked, so it propagates out of syncEngagements to the
        // caller.
        throw new RuntimeException(exception);
      }

      final String url = EnvironmentConfig.getInputApiUrl(context) + "api/v1.1/logging/user_engagements";

      // The call is asynchronous: syncEngagements returns before either callback runs, and both
      // callbacks use the engagements list captured here.
      NetworkRequestWrapper.executeAsync(
          new NetworkRequestParams(context, url, 1, "ENGAGEMENTS", new ResultCallback2() {

            @Override
            public void onResultSuccess(BaseResponseData response, Object data) {
              if (changeListener != null) {
                // The listener receives the same list that was serialized, in highest-_id-first
                // order.
                changeListener.onSuccess(engagements);
              }
            }

            @Override
            public void onResultError(String error, Object data) {
              Logger.log(context, Logger.Level.ERROR,
                  Logger.Category.NETWORK, Logger.Type.SYNC,
                  "LorvivelEngagementsCore",
                  "syncEngagements:execute:onResultError", error);

              if (changeListener != null) {
                // Every network error reports false here.
                changeListener.onFailed(false);
              }
            }
          }),
          requestData,
          "1", syncSource);
    }
  }

  /**
   * The lower BETWEEN bound is the last element's getType() value and the upper bound is the first
   * element's. If the lower bound is greater, no row matches. An empty list has no element to read
   * and throws. Returns the count given by deleteRecords.
   */
  public int deleteEngagements(Context context, List<EngagementRecord> engagements) {
    return DataCollectionUtils.deleteRecords(
        context,
        "lorvivel_engagements",
        "_id BETWEEN ? AND  ? ",
        new String[] {
            String.valueOf(engagements.get(engagements.size() - 1).getType()),
            String.valueOf(engagements.get(0).getType()) });
  }
}
