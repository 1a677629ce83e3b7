/*
 * Reads every row of the "capabilities" table into a list of Capability objects through one shared
 * handler, which gives BaseTableHandler the table name and a HIGH priority. loadCapabilities is
 * the only query, and onUpgrade makes no change.
 */
package com.lorvivel.internal;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.resources.device.Capability;

import java.util.ArrayList;

public class CapabilityTableHandler extends BaseTableHandler
{

    public static CapabilityTableHandler instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CapabilityTableHandler getInstance()
    {
        if (instance == null)
        {
            instance = new CapabilityTableHandler();
        }

        return instance;
    }


    @Override
    public String getTableName()
    {
        return "capabilities";
    }


    public void onUpgrade(Context context, int oldVersion)
    {

    }

    @Override
    public Priority getPriority()
    {
        return Priority.HIGH;
    }

    public ArrayList<Capability> loadCapabilities(Context context)
    {
        ArrayList<Capability> records = new ArrayList<Capability>();
        TableQuery.TableQueryBuilder queryBuilder = new TableQuery.TableQueryBuilder("capabilities");

        // A null cursor skips the loop, so the caller gets an empty list.
        Cursor cursor = DataCollectionUtils.queryRecords(context, queryBuilder.build());

        if (cursor != null)
        {
            try
            {
                // Rows are read in order from the first; on an empty cursor isAfterLast is already
                // true, so no Capability is built.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    String lorvivelID = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String displayName= cursor.getString(cursor.getColumnIndex("column_display_name"));
                    String description = cursor.getString(cursor.getColumnIndex("column_description"));
                    String imageURlL= cursor.getString(cursor.getColumnIndex("image_ur"));

                    Capability model = new Capability(lorvivelID, name, displayName, description, imageURlL);
                    records.add(model);
                    cursor.moveToNext();
                }
            }
            catch (Exception e)
            {
                // Any exception while reading rows ends the loop; the Capability objects built
                // before it stay in the returned list.
                e.printStackTrace();
            }
            finally
            {
                // This runs after both a full read and a failed one, so the cursor is closed on
                // both paths.
                cursor.close();
            }
        }

        return records;
    }

}
