/*
 * Maps the Record model onto a Realm table with seventeen columns: a nullable long primary key
 * "time", a date, two doubles, twelve floats, a required int and a nullable string. A managed
 * instance never holds field values itself; each realmGet$/realmSet$ accessor reads or writes the
 * row held in proxyState, using column positions cached in a RecordColumnInfo. The static methods
 * let the Realm runtime check an existing file against the expected schema, build objects from
 * JSON, copy unmanaged Records in, write them through native table calls, and detach them again. A
 * managed proxy must receive its Realm, row and column info from the thread-local
 * BaseRealm.objectContext before the constructor runs, which is why every code path that creates
 * one sets that context, calls new, then clears it in a finally block.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zalrafen.myndyou.model.models.Record;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclass that stands in for Record whenever a Record is bound to a Realm row. Because it
 * overrides every accessor, code that holds a Record reference transparently reads and writes the
 * database. Its static helpers take plain Record instances and go through
 * RecordRealmProxyInterface, so they work the same on unmanaged objects and on other proxies.
 */
public class RecordRealmProxy extends Record
    implements RealmObjectProxy, RecordRealmProxyInterface {

    /**
     * Holds the column position of each Record field in one particular table. Positions are looked
     * up by name, not assumed from declaration order, so a file whose columns were created in a
     * different order still maps correctly.
     */
    static final class RecordColumnInfo extends ColumnInfo {
        /**
         * Each index field is a column number inside the table, used as the first argument to
         * every Row and Table getter and setter in this class; a wrong value would silently read
         * or write a neighbouring column.
         */
        long timeIndex;
        long startDateIndex;
        long latitudeIndex;
        long longitudeIndex;
        long speedIndex;
        long accuracyIndex;
        long acc1Index;
        long acc2Index;
        long acc3Index;
        long gyro1Index;
        long gyro2Index;
        long gyro3Index;
        long magnet1Index;
        long magnet2Index;
        long magnet3Index;
        long activityTypeIndex;
        long myndYouRecordingIndex;

        /**
         * Resolves all seventeen column positions by name from the given table, recording the
         * expected type next to each. validateTable uses this before it checks the columns' types
         * and nullability.
         */
        RecordColumnInfo(SharedRealm realm, Table table) {
            // Seventeen is the number of columns registered below and must change together with
            // them, with FIELD_NAMES and with the count checks in validateTable.
            super(17);
            this.timeIndex = addColumnDetails(table, "time", RealmFieldType.INTEGER);
            this.startDateIndex = addColumnDetails(table, "startDate", RealmFieldType.DATE);
            this.latitudeIndex = addColumnDetails(table, "latitude", RealmFieldType.DOUBLE);
            this.longitudeIndex = addColumnDetails(table, "longitude", RealmFieldType.DOUBLE);
            this.speedIndex = addColumnDetails(table, "speed", RealmFieldType.FLOAT);
            this.accuracyIndex = addColumnDetails(table, "accuracy", RealmFieldType.FLOAT);
            this.acc1Index = addColumnDetails(table, "acc1", RealmFieldType.FLOAT);
            this.acc2Index = addColumnDetails(table, "acc2", RealmFieldType.FLOAT);
            this.acc3Index = addColumnDetails(table, "acc3", RealmFieldType.FLOAT);
            this.gyro1Index = addColumnDetails(table, "gyro1", RealmFieldType.FLOAT);
            this.gyro2Index = addColumnDetails(table, "gyro2", RealmFieldType.FLOAT);
            this.gyro3Index = addColumnDetails(table, "gyro3", RealmFieldType.FLOAT);
            this.magnet1Index = addColumnDetails(table, "magnet1", RealmFieldType.FLOAT);
            this.magnet2Index = addColumnDetails(table, "magnet2", RealmFieldType.FLOAT);
            this.magnet3Index = addColumnDetails(table, "magnet3", RealmFieldType.FLOAT);
            this.activityTypeIndex = addColumnDetails(table, "activityType", RealmFieldType.INTEGER);
            // The string column is registered last, matching its place in the expected schema and
            // in FIELD_NAMES.
            this.myndYouRecordingIndex = addColumnDetails(table, "myndYouRecording", RealmFieldType.STRING);
        }

        /**
         * Copy constructor: the base class takes the mutability flag, then copy(src, this) fills
         * in the seventeen indices so the new object starts identical to src.
         */
        RecordColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // Without this call every index in the new instance would stay 0, so every accessor
            // would hit the first column.
            copy(src, this);
        }

        /**
         * Creates a duplicate with the requested mutability through the copy constructor, so the
         * runtime can hand out a copy instead of sharing this instance.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new RecordColumnInfo(this, mutable);
        }

        /**
         * Copies each index from rawSrc into rawDst; both arguments must really be
         * RecordColumnInfo or the casts below throw ClassCastException. A new index field has to
         * be added here as well, or copies will keep a stale value for it.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RecordColumnInfo src = (RecordColumnInfo) rawSrc;
            final RecordColumnInfo dst = (RecordColumnInfo) rawDst;
            dst.timeIndex = src.timeIndex;
            dst.startDateIndex = src.startDateIndex;
            dst.latitudeIndex = src.latitudeIndex;
            dst.longitudeIndex = src.longitudeIndex;
            dst.speedIndex = src.speedIndex;
            dst.accuracyIndex = src.accuracyIndex;
            dst.acc1Index = src.acc1Index;
            dst.acc2Index = src.acc2Index;
            dst.acc3Index = src.acc3Index;
            dst.gyro1Index = src.gyro1Index;
            dst.gyro2Index = src.gyro2Index;
            dst.gyro3Index = src.gyro3Index;
            dst.magnet1Index = src.magnet1Index;
            dst.magnet2Index = src.magnet2Index;
            dst.magnet3Index = src.magnet3Index;
            dst.activityTypeIndex = src.activityTypeIndex;
            dst.myndYouRecordingIndex = src.myndYouRecordingIndex;
        }
    }

    /**
     * Built once when the class loads and then shared; getExpectedObjectSchemaInfo returns this
     * same instance on every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Field names in the same order as the schema builder and the column info; wrapped as
     * unmodifiable so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // A plain ArrayList is filled first and only exposed after being wrapped, so the mutable
        // list never escapes the static block.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("time");
        fieldNames.add("startDate");
        fieldNames.add("latitude");
        fieldNames.add("longitude");
        fieldNames.add("speed");
        fieldNames.add("accuracy");
        fieldNames.add("acc1");
        fieldNames.add("acc2");
        fieldNames.add("acc3");
        fieldNames.add("gyro1");
        fieldNames.add("gyro2");
        fieldNames.add("gyro3");
        fieldNames.add("magnet1");
        fieldNames.add("magnet2");
        fieldNames.add("magnet3");
        fieldNames.add("activityType");
        fieldNames.add("myndYouRecording");
        // From here on add or remove on FIELD_NAMES throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column positions for the table this proxy's row belongs to, taken from the object context in
     * realm$injectObjectContext.
     */
    private RecordColumnInfo columnInfo;
    /**
     * Holds the Realm, the row, the acceptDefaultValue flag, the excluded fields and the
     * under-construction state; every accessor goes through it.
     */
    private ProxyState<Record> proxyState;

    /**
     * Package-private, so managed instances are only created by code in this package after it has
     * put a Realm, row and column info into BaseRealm.objectContext, as copyOrUpdate and
     * createOrUpdateUsingJsonObject do.
     */
    RecordRealmProxy() {
        // Ends the construction phase; before this call the setters take their default-value
        // branch, after it they write normally or, for time, throw. proxyState must already exist
        // here, so it has to have been injected before this constructor body runs.
        proxyState.setConstructionFinished();
    }

    /**
     * Pulls the Realm, row, column info and flags for this new object out of the thread-local
     * object context and stores them in fresh proxy state.
     */
    @Override
    public void realm$injectObjectContext() {
        // Makes the call idempotent: a second call keeps the state from the first, so context set
        // up later for another object cannot rebind this proxy to a different row.
        if (proxyState != null) {
            return;
        }
        // The context is per thread, so the caller must have filled it on this same thread just
        // before constructing the proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast requires the context to carry a RecordColumnInfo; context set up for another
        // class would throw ClassCastException here.
        columnInfo = (RecordColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<Record>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag decides whether assignments made while the object is still being constructed
        // reach the row or are dropped; see the setters below.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Returns null when the column holds null, otherwise boxes the stored 64-bit value; the
     * validity check runs first so a closed or otherwise unusable Realm fails before the row is
     * read.
     */
    @SuppressWarnings("cast")
    public Long realmGet$time() {
        proxyState.getRealm$realm().checkIfValid();
        // The null test is needed because getLong alone cannot tell a stored null from a real
        // value.
        if (proxyState.getRow$realm().isNull(columnInfo.timeIndex)) {
            return null;
        }
        return (long) proxyState.getRow$realm().getLong(columnInfo.timeIndex);
    }

    /**
     * time is the primary key and cannot be changed through a managed object; its value is fixed
     * when the row is created by createObjectInternal or createRowWithPrimaryKey.
     */
    public void realmSet$time(Long value) {
        // During construction the call is ignored without error, so assignments to time made while
        // the object is being set up do not fail.
        if (proxyState.isUnderConstruction()) {
            return;
        }

        // Primary key field 'time' cannot be changed after object was created.
        proxyState.getRealm$realm().checkIfValid();
        // Any call after construction throws, even one that would set the same value again; the
        // validity check above means an unusable Realm reports that problem first.
        throw new io.realm.exceptions.RealmException("Primary key field 'time' cannot be changed after object was created.");
    }

    /**
     * Date getter with the same null handling as time; the result is a Date built from the stored
     * timestamp.
     */
    public Date realmGet$startDate() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.startDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.getRow$realm().getDate(columnInfo.startDateIndex);
    }

    /**
     * Shares its structure with every nullable setter below: a construction-time branch that
     * writes straight to the table, and a normal branch that validates the Realm and writes to the
     * row.
     */
    public void realmSet$startDate(Date value) {
        // Runs while the proxy is still being constructed, before setConstructionFinished in the
        // constructor.
        if (proxyState.isUnderConstruction()) {
            // When the context disallowed defaults the value is dropped; copyOrUpdate and
            // createOrUpdateUsingJsonObject pass false when wrapping an existing row, so
            // assignments made during construction cannot overwrite data that row already holds.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The table-level setters below address the cell by column and row index; the trailing
            // true marks the write as a default value, unlike the normal branch which writes
            // through the row.
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // A null argument clears the cell instead of passing null to setDate, which takes
                // a real Date.
                row.getTable().setNull(columnInfo.startDateIndex, row.getIndex(), true);
            } else {
                row.getTable().setDate(columnInfo.startDateIndex, row.getIndex(), value, true);
            }
            return;
        }
        // Normal path, reached only after construction; an unusable Realm fails here before
        // anything is written.
        proxyState.getRealm$realm().checkIfValid();
        // Null is accepted because the schema marks startDate as not required; validateTable
        // rejects a file in which this column is non-nullable.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.startDateIndex);
        } else {
            proxyState.getRow$realm().setDate(columnInfo.startDateIndex, value);
        }
    }

    /**
     * Latitude getter: null when the cell is null, otherwise the stored double. The cast only
     * documents the boxing into Double.
     */
    @SuppressWarnings("cast")
    public Double realmGet$latitude() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.latitudeIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.latitudeIndex);
    }

    /**
     * Same three-way logic as realmSet$startDate: dropped during construction without default
     * acceptance, written to the table during construction with it, written to the row afterwards.
     */
    public void realmSet$latitude(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latitudeIndex, row.getIndex(), true);
            } else {
                // Unboxes value here; it was checked for null just above, so this cannot throw.
                row.getTable().setDouble(columnInfo.latitudeIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latitudeIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.latitudeIndex, value);
        }
    }

    /**
     * Longitude getter, same pattern as latitude with its own column index.
     */
    @SuppressWarnings("cast")
    public Double realmGet$longitude() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.longitudeIndex)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.longitudeIndex);
    }

    /**
     * Longitude setter; like every other setter it must only be called inside a write transaction
     * once construction has finished, which the row write enforces.
     */
    public void realmSet$longitude(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.longitudeIndex, row.getIndex(), true);
            } else {
                row.getTable().setDouble(columnInfo.longitudeIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.longitudeIndex);
        } else {
            proxyState.getRow$realm().setDouble(columnInfo.longitudeIndex, value);
        }
    }

    /**
     * Float getter. A stored float widens exactly, so a value written as 12.5f comes back as
     * 12.5f.
     */
    @SuppressWarnings("cast")
    public Float realmGet$speed() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.speedIndex)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.speedIndex);
    }

    /**
     * Speed setter; a null argument clears the column, a non-null value is stored as a 32-bit
     * float.
     */
    public void realmSet$speed(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.speedIndex, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.speedIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.speedIndex);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.speedIndex, value);
        }
    }

    /**
     * Accuracy getter; same float handling as speed.
     */
    @SuppressWarnings("cast")
    public Float realmGet$accuracy() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.accuracyIndex)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.accuracyIndex);
    }

    /**
     * Accuracy setter, identical in shape to realmSet$speed apart from the column index.
     */
    public void realmSet$accuracy(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.accuracyIndex, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.accuracyIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.accuracyIndex);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.accuracyIndex, value);
        }
    }

    /**
     * First of three accelerometer-style float getters, each reading its own column and returning
     * null for a null cell.
     */
    @SuppressWarnings("cast")
    public Float realmGet$acc1() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.acc1Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.acc1Index);
    }

    /**
     * Setter for acc1; the construction-time branch lets a newly created object take initial
     * values while an existing row keeps what it holds.
     */
    public void realmSet$acc1(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.acc1Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.acc1Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.acc1Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.acc1Index, value);
        }
    }

    /**
     * acc2 getter; same pattern as acc1.
     */
    @SuppressWarnings("cast")
    public Float realmGet$acc2() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.acc2Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.acc2Index);
    }

    /**
     * acc2 setter; same pattern as acc1.
     */
    public void realmSet$acc2(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.acc2Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.acc2Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.acc2Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.acc2Index, value);
        }
    }

    /**
     * acc3 getter; same pattern as acc1.
     */
    @SuppressWarnings("cast")
    public Float realmGet$acc3() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.acc3Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.acc3Index);
    }

    /**
     * acc3 setter; same pattern as acc1.
     */
    public void realmSet$acc3(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.acc3Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.acc3Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.acc3Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.acc3Index, value);
        }
    }

    /**
     * First of three gyro float getters; each pairs with a setter below and a RecordColumnInfo
     * index field.
     */
    @SuppressWarnings("cast")
    public Float realmGet$gyro1() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.gyro1Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.gyro1Index);
    }

    /**
     * gyro1 setter; follows the shared nullable-setter pattern.
     */
    public void realmSet$gyro1(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.gyro1Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.gyro1Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.gyro1Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.gyro1Index, value);
        }
    }

    /**
     * gyro2 getter; follows the shared nullable-getter pattern.
     */
    @SuppressWarnings("cast")
    public Float realmGet$gyro2() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.gyro2Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.gyro2Index);
    }

    /**
     * gyro2 setter; follows the shared nullable-setter pattern.
     */
    public void realmSet$gyro2(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.gyro2Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.gyro2Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.gyro2Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.gyro2Index, value);
        }
    }

    /**
     * gyro3 getter; follows the shared nullable-getter pattern.
     */
    @SuppressWarnings("cast")
    public Float realmGet$gyro3() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.gyro3Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.gyro3Index);
    }

    /**
     * gyro3 setter; follows the shared nullable-setter pattern.
     */
    public void realmSet$gyro3(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.gyro3Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.gyro3Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.gyro3Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.gyro3Index, value);
        }
    }

    /**
     * First of three magnet float getters, each returning null for a null cell.
     */
    @SuppressWarnings("cast")
    public Float realmGet$magnet1() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.magnet1Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.magnet1Index);
    }

    /**
     * magnet1 setter; follows the shared nullable-setter pattern.
     */
    public void realmSet$magnet1(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.magnet1Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.magnet1Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.magnet1Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.magnet1Index, value);
        }
    }

    /**
     * magnet2 getter; follows the shared nullable-getter pattern.
     */
    @SuppressWarnings("cast")
    public Float realmGet$magnet2() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.magnet2Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.magnet2Index);
    }

    /**
     * magnet2 setter; follows the shared nullable-setter pattern.
     */
    public void realmSet$magnet2(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.magnet2Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.magnet2Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.magnet2Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.magnet2Index, value);
        }
    }

    /**
     * magnet3 getter; follows the shared nullable-getter pattern.
     */
    @SuppressWarnings("cast")
    public Float realmGet$magnet3() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.magnet3Index)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.magnet3Index);
    }

    /**
     * magnet3 setter; follows the shared nullable-setter pattern.
     */
    public void realmSet$magnet3(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.magnet3Index, row.getIndex(), true);
            } else {
                row.getTable().setFloat(columnInfo.magnet3Index, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.magnet3Index);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.magnet3Index, value);
        }
    }

    /**
     * activityType is the only primitive field, so there is no null branch: the column is
     * required, and validateTable rejects a file where it is nullable.
     */
    public int realmGet$activityType() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores 64 bits and the cast keeps only the low 32; a stored 4294967298 (2^32
        // + 2) comes back as 2. Values written through the int setter always fit.
        return (int) proxyState.getRow$realm().getLong(columnInfo.activityTypeIndex);
    }

    /**
     * Takes a primitive int, so null cannot reach the column through this setter; JSON input with
     * a null here is rejected before this is called.
     */
    public void realmSet$activityType(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Construction-time write with the default flag, widened from int to long for the
            // integer column.
            row.getTable().setLong(columnInfo.activityTypeIndex, row.getIndex(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.activityTypeIndex, value);
    }

    /**
     * Returns the stored string, with no separate null check before getString.
     */
    public String realmGet$myndYouRecording() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.myndYouRecordingIndex);
    }

    /**
     * Setter for the nullable string column; null clears the cell and any other value, including
     * the empty string, is stored as given.
     */
    public void realmSet$myndYouRecording(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.myndYouRecordingIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.myndYouRecordingIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.myndYouRecordingIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.myndYouRecordingIndex, value);
        }
    }

    // Flags: primary key, indexed, required.
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // "Record" is the class name the runtime matches, and this list of properties must agree
        // with FIELD_NAMES, RecordColumnInfo and validateTable.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Record");
        // The only property flagged as primary key and indexed, and not required, which is why
        // time is looked up with findFirstNull when its value is null.
        builder.addProperty("time", RealmFieldType.INTEGER, true, true, false);
        builder.addProperty("startDate", RealmFieldType.DATE, false, false, false);
        builder.addProperty("latitude", RealmFieldType.DOUBLE, false, false, false);
        builder.addProperty("longitude", RealmFieldType.DOUBLE, false, false, false);
        builder.addProperty("speed", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("accuracy", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("acc1", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("acc2", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("acc3", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("gyro1", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("gyro2", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("gyro3", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("magnet1", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("magnet2", RealmFieldType.FLOAT, false, false, false);
        builder.addProperty("magnet3", RealmFieldType.FLOAT, false, false, false);
        // The only property marked required, matching the primitive int field and the non-null
        // checks in validateTable and the JSON readers.
        builder.addProperty("activityType", RealmFieldType.INTEGER, false, false, true);
        builder.addProperty("myndYouRecording", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Returns the single instance built when the class loaded, not a new schema object per call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Checks an existing file's table against the layout this proxy needs and returns the column
     * positions to use, or throws RealmMigrationNeededException at the first mismatch. Checks run
     * in a fixed order: table present, column count, primary key, then for each field presence,
     * type and nullability.
     */
    public static RecordColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The table name is the class name with a "class_" prefix, the same string getTableName
        // returns.
        if (!sharedRealm.hasTable("class_Record")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Record' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_Record");
        // Read once and used both for the count checks and as the loop bound for collecting column
        // types.
        final long columnCount = table.getColumnCount();
        // Worked cases: 16 columns always throws; 18 columns with allowExtraColumns true only logs
        // at debug level and continues, while with false it throws; exactly 17 skips this block.
        if (columnCount != 17) {
            if (columnCount < 17) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 17 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 17 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 17 but was " + columnCount);
            }
        }
        // Name-to-type map covering every column, extras included; the checks below look fields up
        // by name, so unexpected extra columns are never examined.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column positions are resolved by name here, before the per-field checks, and the same
        // object is returned at the end if every check passes.
        final RecordColumnInfo columnInfo = new RecordColumnInfo(sharedRealm, table);

        // A table without any primary key fails even if a "time" column exists.
        if (!table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary key not defined for field 'time' in existing Realm file. @PrimaryKey was added.");
        } else {
            // The key must sit on the column resolved for "time"; if it is on another column, the
            // exception names that column.
            if (table.getPrimaryKey() != columnInfo.timeIndex) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key annotation definition was changed, from field " + table.getColumnName(table.getPrimaryKey()) + " to field time");
            }
        }

        // Presence, type and nullability are checked per field in this order, so a missing column
        // is reported rather than a wrong type.
        if (!columnTypes.containsKey("time")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'time' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The nullable Long key is stored in an integer column.
        if (columnTypes.get("time") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Long' for field 'time' in existing Realm file.");
        }
        // The key column must be nullable because the field is a boxed Long and null is a legal
        // key value.
        if (!table.isColumnNullable(columnInfo.timeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "@PrimaryKey field 'time' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        // The key needs a search index, as the builder's indexed flag for time declares.
        if (!table.hasSearchIndex(table.getColumnIndex("time"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'time' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        // Each optional field below gets the same three checks: present, right type, nullable; a
        // non-nullable column fails even though every value in it might be set.
        if (!columnTypes.containsKey("startDate")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'startDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("startDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Date' for field 'startDate' in existing Realm file.");
        }
        // startDate must be nullable since the model field is a Date that may be null.
        if (!table.isColumnNullable(columnInfo.startDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'startDate' is required. Either set @Required to field 'startDate' or migrate using RealmObjectSchema.setNullable().");
        }

        // latitude and longitude are expected as double columns, unlike the float columns that
        // follow.
        if (!columnTypes.containsKey("latitude")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'latitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("latitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Double' for field 'latitude' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.latitudeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'latitude' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'latitude' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("longitude")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'longitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("longitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Double' for field 'longitude' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.longitudeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'longitude' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'longitude' or migrate using RealmObjectSchema.setNullable().");
        }

        // The twelve float fields below repeat the same three checks, differing only in name and
        // column index.
        if (!columnTypes.containsKey("speed")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'speed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("speed") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'speed' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.speedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'speed' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'speed' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("accuracy")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'accuracy' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("accuracy") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'accuracy' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.accuracyIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'accuracy' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'accuracy' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("acc1")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'acc1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("acc1") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'acc1' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.acc1Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'acc1' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'acc1' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("acc2")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'acc2' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("acc2") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'acc2' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.acc2Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'acc2' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'acc2' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("acc3")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'acc3' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("acc3") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'acc3' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.acc3Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'acc3' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'acc3' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("gyro1")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'gyro1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("gyro1") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'gyro1' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.gyro1Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'gyro1' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'gyro1' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("gyro2")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'gyro2' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("gyro2") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'gyro2' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.gyro2Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'gyro2' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'gyro2' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("gyro3")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'gyro3' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("gyro3") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'gyro3' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.gyro3Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'gyro3' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'gyro3' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("magnet1")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'magnet1' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("magnet1") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'magnet1' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.magnet1Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'magnet1' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'magnet1' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("magnet2")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'magnet2' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("magnet2") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'magnet2' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.magnet2Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'magnet2' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'magnet2' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("magnet3")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'magnet3' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("magnet3") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'Float' for field 'magnet3' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.magnet3Index)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'magnet3' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'magnet3' or migrate using RealmObjectSchema.setNullable().");
        }

        // The required int field inverts the nullability rule: here a nullable column is the
        // error.
        if (!columnTypes.containsKey("activityType")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'activityType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("activityType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'int' for field 'activityType' in existing Realm file.");
        }
        // Note the condition is not negated, unlike the checks above.
        if (table.isColumnNullable(columnInfo.activityTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'activityType' does support null values in the existing Realm file. Use corresponding boxed type for field 'activityType' or migrate using RealmObjectSchema.setNullable().");
        }

        // Last field: the string column must be present, of string type and nullable.
        if (!columnTypes.containsKey("myndYouRecording")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'myndYouRecording' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("myndYouRecording") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'myndYouRecording' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.myndYouRecordingIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'myndYouRecording' is required. Either set @Required to field 'myndYouRecording' or migrate using RealmObjectSchema.setNullable().");
        }

        // Reached only if every check passed; callers use these indices for every accessor on this
        // Realm.
        return columnInfo;
    }

    /**
     * Matches the name looked up in validateTable.
     */
    public static String getTableName() {
        return "class_Record";
    }

    /**
     * Returns the shared unmodifiable list, so any attempt to change it throws.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or updates a managed Record from a JSONObject inside the caller's write transaction.
     * With update true an existing row with the same time value is reused; otherwise a new row is
     * created, and creation fails if the key is already taken. Fields missing from the JSON are
     * left as they are.
     */
    @SuppressWarnings("cast")
    public static Record createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws org.json.JSONException {
        // No fields are excluded when a new object is created from JSON.
        final List<String> excludeFields = Collections.emptyList();
        Record obj = null;
        // Update path: find an existing row by primary key before deciding to create one.
        if (update) {
            Table table = realm.getTable(Record.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // JSONObject.isNull is true both for an explicit null and for an absent key, so JSON
            // without "time" searches for a row whose key is null on this path.
            if (json.isNull("time")) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("time"));
            }
            // Table.NO_MATCH means no row has that key; obj then stays null and the creation
            // branch below runs.
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The false flag makes the construction-time setter calls drop their values,
                    // so wrapping an existing row cannot reset its contents.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(Record.class), false, Collections.<String> emptyList());
                    // Constructed while the context is set; realm$injectObjectContext reads it
                    // from the same thread.
                    obj = new io.realm.RecordRealmProxy();
                } finally {
                    // Cleared in finally so context meant for this row cannot leak into a later
                    // object created on this thread, even if construction throws.
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched.
        if (obj == null) {
            // A missing key is an error on this path, but an explicit null creates a row keyed by
            // null.
            if (json.has("time")) {
                if (json.isNull("time")) {
                    // The true flag lets construction-time default values reach the new row.
                    obj = (io.realm.RecordRealmProxy) realm.createObjectInternal(Record.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.RecordRealmProxy) realm.createObjectInternal(Record.class, json.getLong("time"), true, excludeFields);
                }
            } else {
                // Example: {"speed": 3} with update false throws here before anything is written.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'time'.");
            }
        }
        // Each field below follows one rule: absent key leaves the field alone, explicit null
        // writes null, anything else is converted and written.
        if (json.has("startDate")) {
            if (json.isNull("startDate")) {
                ((RecordRealmProxyInterface) obj).realmSet$startDate(null);
            } else {
                // startDate accepts two shapes: a string handed to JsonUtils.stringToDate, or a
                // number read as milliseconds since the epoch, so 0 gives the epoch instant.
                Object timestamp = json.get("startDate");
                if (timestamp instanceof String) {
                    ((RecordRealmProxyInterface) obj).realmSet$startDate(JsonUtils.stringToDate((String) timestamp));
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$startDate(new Date(json.getLong("startDate")));
                }
            }
        }
        // Doubles are passed through unchanged; the cast only makes the boxing target clear.
        if (json.has("latitude")) {
            if (json.isNull("latitude")) {
                ((RecordRealmProxyInterface) obj).realmSet$latitude(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$latitude((double) json.getDouble("latitude"));
            }
        }
        if (json.has("longitude")) {
            if (json.isNull("longitude")) {
                ((RecordRealmProxyInterface) obj).realmSet$longitude(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$longitude((double) json.getDouble("longitude"));
            }
        }
        // Float fields are read as doubles and narrowed, so 0.1 in the JSON is stored as the
        // nearest float, about 0.100000001.
        if (json.has("speed")) {
            if (json.isNull("speed")) {
                ((RecordRealmProxyInterface) obj).realmSet$speed(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$speed((float) json.getDouble("speed"));
            }
        }
        if (json.has("accuracy")) {
            if (json.isNull("accuracy")) {
                ((RecordRealmProxyInterface) obj).realmSet$accuracy(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$accuracy((float) json.getDouble("accuracy"));
            }
        }
        // The sensor fields from here to magnet3 all follow the same narrowing rule as speed.
        if (json.has("acc1")) {
            if (json.isNull("acc1")) {
                ((RecordRealmProxyInterface) obj).realmSet$acc1(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$acc1((float) json.getDouble("acc1"));
            }
        }
        if (json.has("acc2")) {
            if (json.isNull("acc2")) {
                ((RecordRealmProxyInterface) obj).realmSet$acc2(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$acc2((float) json.getDouble("acc2"));
            }
        }
        if (json.has("acc3")) {
            if (json.isNull("acc3")) {
                ((RecordRealmProxyInterface) obj).realmSet$acc3(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$acc3((float) json.getDouble("acc3"));
            }
        }
        if (json.has("gyro1")) {
            if (json.isNull("gyro1")) {
                ((RecordRealmProxyInterface) obj).realmSet$gyro1(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$gyro1((float) json.getDouble("gyro1"));
            }
        }
        if (json.has("gyro2")) {
            if (json.isNull("gyro2")) {
                ((RecordRealmProxyInterface) obj).realmSet$gyro2(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$gyro2((float) json.getDouble("gyro2"));
            }
        }
        if (json.has("gyro3")) {
            if (json.isNull("gyro3")) {
                ((RecordRealmProxyInterface) obj).realmSet$gyro3(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$gyro3((float) json.getDouble("gyro3"));
            }
        }
        if (json.has("magnet1")) {
            if (json.isNull("magnet1")) {
                ((RecordRealmProxyInterface) obj).realmSet$magnet1(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$magnet1((float) json.getDouble("magnet1"));
            }
        }
        if (json.has("magnet2")) {
            if (json.isNull("magnet2")) {
                ((RecordRealmProxyInterface) obj).realmSet$magnet2(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$magnet2((float) json.getDouble("magnet2"));
            }
        }
        if (json.has("magnet3")) {
            if (json.isNull("magnet3")) {
                ((RecordRealmProxyInterface) obj).realmSet$magnet3(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$magnet3((float) json.getDouble("magnet3"));
            }
        }
        // A null activityType is an error and not an instruction to clear the field; by then the
        // row may already have been created or partly written.
        if (json.has("activityType")) {
            if (json.isNull("activityType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'activityType' to null.");
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$activityType((int) json.getInt("activityType"));
            }
        }
        // The string field accepts null to clear the column; getString would convert a non-string
        // JSON value to its text.
        if (json.has("myndYouRecording")) {
            if (json.isNull("myndYouRecording")) {
                ((RecordRealmProxyInterface) obj).realmSet$myndYouRecording(null);
            } else {
                ((RecordRealmProxyInterface) obj).realmSet$myndYouRecording((String) json.getString("myndYouRecording"));
            }
        }
        // Returns the managed object, either the existing row's proxy or the new one.
        return obj;
    }

    /**
     * Reads one JSON object from a stream into an unmanaged Record, then copies it into the Realm.
     * Unlike the JSONObject variant there is no update mode, so a time value that already exists
     * makes copyToRealm fail.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static Record createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // A plain unmanaged Record collects the values first; nothing touches the Realm until the
        // whole object has been read.
        Record obj = new Record();
        boolean foundPrimaryKey = false;
        // The reader must be positioned at the start of an object, or beginObject throws.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Keys are matched by exact name; the if-else chain handles each known field once per
            // occurrence, so a repeated key simply overwrites the earlier value.
            if (name.equals("time")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$time(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$time((long) reader.nextLong());
                }
                // Set for an explicit null as well, so {"time": null} counts as having a key.
                foundPrimaryKey = true;
            } else if (name.equals("startDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$startDate(null);
                } else if (reader.peek() == JsonToken.NUMBER) {
                    // Numeric dates are read as epoch milliseconds.
                    long timestamp = reader.nextLong();
                    // Only non-negative timestamps are applied: 0 sets the epoch, while -1 or
                    // -5000 are consumed from the stream but leave startDate unset.
                    if (timestamp > -1) {
                        ((RecordRealmProxyInterface) obj).realmSet$startDate(new Date(timestamp));
                    }
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$startDate(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("latitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$latitude(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$latitude((double) reader.nextDouble());
                }
            } else if (name.equals("longitude")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$longitude(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$longitude((double) reader.nextDouble());
                }
            } else if (name.equals("speed")) {
                // Float fields are read as doubles and narrowed, as in the JSONObject variant.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$speed(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$speed((float) reader.nextDouble());
                }
            } else if (name.equals("accuracy")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$accuracy(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$accuracy((float) reader.nextDouble());
                }
            } else if (name.equals("acc1")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$acc1(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$acc1((float) reader.nextDouble());
                }
            } else if (name.equals("acc2")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$acc2(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$acc2((float) reader.nextDouble());
                }
            } else if (name.equals("acc3")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$acc3(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$acc3((float) reader.nextDouble());
                }
            } else if (name.equals("gyro1")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$gyro1(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$gyro1((float) reader.nextDouble());
                }
            } else if (name.equals("gyro2")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$gyro2(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$gyro2((float) reader.nextDouble());
                }
            } else if (name.equals("gyro3")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$gyro3(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$gyro3((float) reader.nextDouble());
                }
            } else if (name.equals("magnet1")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$magnet1(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$magnet1((float) reader.nextDouble());
                }
            } else if (name.equals("magnet2")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$magnet2(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$magnet2((float) reader.nextDouble());
                }
            } else if (name.equals("magnet3")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$magnet3(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$magnet3((float) reader.nextDouble());
                }
            } else if (name.equals("activityType")) {
                // The null token is skipped before throwing, so the reader is left past this
                // value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'activityType' to null.");
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$activityType((int) reader.nextInt());
                }
            } else if (name.equals("myndYouRecording")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecordRealmProxyInterface) obj).realmSet$myndYouRecording(null);
                } else {
                    ((RecordRealmProxyInterface) obj).realmSet$myndYouRecording((String) reader.nextString());
                }
            } else {
                // Unknown keys are skipped with their whole value, including nested objects or
                // arrays.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller's reader is positioned after this object.
        reader.endObject();
        // Checked only after the whole object is read, so the key may appear anywhere in it.
        if (!foundPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'time'.");
        }
        // The only step that writes to the Realm; it runs after parsing, so malformed input throws
        // before anything is stored.
        return realm.copyToRealm(obj);
    }

    /**
     * Entry point for copyToRealm and copyToRealmOrUpdate: returns object unchanged if it already
     * belongs to this Realm, otherwise a managed copy or an updated existing row. The cache maps
     * source objects to their managed result, so an object seen twice in one operation maps to the
     * same row.
     */
    public static Record copyOrUpdate(Realm realm, Record object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Only proxies can already be managed; a plain Record skips this check.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy)object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
                // Managed objects are bound to their Realm's thread, so mixing threads is refused
                // outright.
                if (objectProxy.realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread and same file means it is already managed here; nothing is copied.
                if (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache is checked before any table lookup, so repeated references cost one map
        // lookup.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Record) cachedRealmObject;
        }

        Record realmObject = null;
        // canUpdate starts as update and drops to false when no row matches, sending that case to
        // copy.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Record.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = Table.NO_MATCH;
            // Read through the interface so this works on unmanaged Records and proxies alike;
            // null sends the search to findFirstNull.
            Number value = ((RecordRealmProxyInterface) object).realmGet$time();
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstLong(pkColumnIndex, ((RecordRealmProxyInterface) object).realmGet$time());
            }
            // No existing row: fall through to copy with update still true.
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // false discards construction-time assignments, so the existing row keeps its
                    // values until update() overwrites them.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.schema.getColumnInfo(Record.class), false, Collections.<String> emptyList());
                    realmObject = new io.realm.RecordRealmProxy();
                    // Cached before update() runs, so a later reference to the same source object
                    // within this operation gets this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // Cleared in finally, for the same reason as in createOrUpdateUsingJsonObject.
                    objectContext.clear();
                }
            }
        }

        // Updating copies every non-key field from object onto the row; otherwise a new row is
        // created.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new managed row keyed by newObject's time and copies every other field onto it.
     * The update argument is not read in this body.
     */
    public static Record copy(Realm realm, Record newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Guards against copying the same source twice in one operation.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Record) cachedRealmObject;
        }

        // The key is passed at creation because realmSet$time would throw once the proxy is
        // constructed; false means construction-time defaults are dropped and the copied values
        // below are the ones that stick.
        Record realmObject = realm.createObjectInternal(Record.class, ((RecordRealmProxyInterface) newObject).realmGet$time(), false, Collections.<String>emptyList());
        // Stored before the field copies, so the mapping exists even if a later setter throws
        // partway.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RecordRealmProxyInterface)realmObject).realmSet$startDate(((RecordRealmProxyInterface) newObject).realmGet$startDate());
        ((RecordRealmProxyInterface)realmObject).realmSet$latitude(((RecordRealmProxyInterface) newObject).realmGet$latitude());
        ((RecordRealmProxyInterface)realmObject).realmSet$longitude(((RecordRealmProxyInterface) newObject).realmGet$longitude());
        ((RecordRealmProxyInterface)realmObject).realmSet$speed(((RecordRealmProxyInterface) newObject).realmGet$speed());
        ((RecordRealmProxyInterface)realmObject).realmSet$accuracy(((RecordRealmProxyInterface) newObject).realmGet$accuracy());
        ((RecordRealmProxyInterface)realmObject).realmSet$acc1(((RecordRealmProxyInterface) newObject).realmGet$acc1());
        ((RecordRealmProxyInterface)realmObject).realmSet$acc2(((RecordRealmProxyInterface) newObject).realmGet$acc2());
        ((RecordRealmProxyInterface)realmObject).realmSet$acc3(((RecordRealmProxyInterface) newObject).realmGet$acc3());
        ((RecordRealmProxyInterface)realmObject).realmSet$gyro1(((RecordRealmProxyInterface) newObject).realmGet$gyro1());
        ((RecordRealmProxyInterface)realmObject).realmSet$gyro2(((RecordRealmProxyInterface) newObject).realmGet$gyro2());
        ((RecordRealmProxyInterface)realmObject).realmSet$gyro3(((RecordRealmProxyInterface) newObject).realmGet$gyro3());
        ((RecordRealmProxyInterface)realmObject).realmSet$magnet1(((RecordRealmProxyInterface) newObject).realmGet$magnet1());
        ((RecordRealmProxyInterface)realmObject).realmSet$magnet2(((RecordRealmProxyInterface) newObject).realmGet$magnet2());
        ((RecordRealmProxyInterface)realmObject).realmSet$magnet3(((RecordRealmProxyInterface) newObject).realmGet$magnet3());
        ((RecordRealmProxyInterface)realmObject).realmSet$activityType(((RecordRealmProxyInterface) newObject).realmGet$activityType());
        ((RecordRealmProxyInterface)realmObject).realmSet$myndYouRecording(((RecordRealmProxyInterface) newObject).realmGet$myndYouRecording());
        // Every field of newObject has been written, nulls included, since the setters clear the
        // column for null.
        return realmObject;
    }

    /**
     * Writes one Record directly through native table calls, without creating a proxy, and returns
     * the row index. A primary key that already exists throws; null field values are skipped, so
     * those columns keep whatever the new row started with.
     */
    public static long insert(Realm realm, Record object, Map<RealmModel, Long> cache) {
        // An object already managed by this file returns its row index without any write.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy)object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // Row index of the existing managed object; no copy is made.
                return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        // Table, native pointer and column info are fetched once per call and reused for every
        // field write.
        Table table = realm.getTable(Record.class);
        long tableNativePtr = table.getNativePtr();
        RecordColumnInfo columnInfo = (RecordColumnInfo) realm.schema.getColumnInfo(Record.class);
        // The primary key column position comes from the table, not from columnInfo.timeIndex.
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Number primaryKeyValue = ((RecordRealmProxyInterface) object).realmGet$time();
        // Null keys are searched with findFirstNull and others with findFirstInt, matching the
        // nullable key column.
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((RecordRealmProxyInterface) object).realmGet$time());
        }
        // Only a free key creates a row; for example inserting time 42 twice in one transaction
        // fails on the second call.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, ((RecordRealmProxyInterface) object).realmGet$time());
        } else {
            // Throws for a duplicate, so the statements after this line are reached only with a
            // freshly created row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the field writes so the bulk insert can skip objects it has already
        // handled.
        cache.put(object, rowIndex);
        Date realmGet$startDate = ((RecordRealmProxyInterface)object).realmGet$startDate();
        // Null values are skipped rather than written as null; in insertOrUpdate the else branch
        // writes the null explicitly.
        if (realmGet$startDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.startDateIndex, rowIndex, realmGet$startDate.getTime(), false);
        }
        Double realmGet$latitude = ((RecordRealmProxyInterface)object).realmGet$latitude();
        if (realmGet$latitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
        }
        Double realmGet$longitude = ((RecordRealmProxyInterface)object).realmGet$longitude();
        if (realmGet$longitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
        }
        Float realmGet$speed = ((RecordRealmProxyInterface)object).realmGet$speed();
        if (realmGet$speed != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.speedIndex, rowIndex, realmGet$speed, false);
        }
        Float realmGet$accuracy = ((RecordRealmProxyInterface)object).realmGet$accuracy();
        if (realmGet$accuracy != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.accuracyIndex, rowIndex, realmGet$accuracy, false);
        }
        Float realmGet$acc1 = ((RecordRealmProxyInterface)object).realmGet$acc1();
        if (realmGet$acc1 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.acc1Index, rowIndex, realmGet$acc1, false);
        }
        Float realmGet$acc2 = ((RecordRealmProxyInterface)object).realmGet$acc2();
        if (realmGet$acc2 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.acc2Index, rowIndex, realmGet$acc2, false);
        }
        Float realmGet$acc3 = ((RecordRealmProxyInterface)object).realmGet$acc3();
        if (realmGet$acc3 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.acc3Index, rowIndex, realmGet$acc3, false);
        }
        Float realmGet$gyro1 = ((RecordRealmProxyInterface)object).realmGet$gyro1();
        if (realmGet$gyro1 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.gyro1Index, rowIndex, realmGet$gyro1, false);
        }
        Float realmGet$gyro2 = ((RecordRealmProxyInterface)object).realmGet$gyro2();
        if (realmGet$gyro2 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.gyro2Index, rowIndex, realmGet$gyro2, false);
        }
        Float realmGet$gyro3 = ((RecordRealmProxyInterface)object).realmGet$gyro3();
        if (realmGet$gyro3 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.gyro3Index, rowIndex, realmGet$gyro3, false);
        }
        Float realmGet$magnet1 = ((RecordRealmProxyInterface)object).realmGet$magnet1();
        if (realmGet$magnet1 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.magnet1Index, rowIndex, realmGet$magnet1, false);
        }
        Float realmGet$magnet2 = ((RecordRealmProxyInterface)object).realmGet$magnet2();
        if (realmGet$magnet2 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.magnet2Index, rowIndex, realmGet$magnet2, false);
        }
        Float realmGet$magnet3 = ((RecordRealmProxyInterface)object).realmGet$magnet3();
        if (realmGet$magnet3 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.magnet3Index, rowIndex, realmGet$magnet3, false);
        }
        // The int field has no null case and is always written.
        Table.nativeSetLong(tableNativePtr, columnInfo.activityTypeIndex, rowIndex, ((RecordRealmProxyInterface)object).realmGet$activityType(), false);
        String realmGet$myndYouRecording = ((RecordRealmProxyInterface)object).realmGet$myndYouRecording();
        if (realmGet$myndYouRecording != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.myndYouRecordingIndex, rowIndex, realmGet$myndYouRecording, false);
        }
        // Index of the newly created row.
        return rowIndex;
    }

    /**
     * Bulk form of insert: the same per-object logic, with the table, pointer, column info and key
     * column fetched once for the whole iteration. Each object is processed at most once, tracked
     * through the cache.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Record.class);
        long tableNativePtr = table.getNativePtr();
        RecordColumnInfo columnInfo = (RecordColumnInfo) realm.schema.getColumnInfo(Record.class);
        long pkColumnIndex = table.getPrimaryKey();
        RealmModel object = null;
        // The iterator must yield Records; the cast to RecordRealmProxyInterface below throws for
        // any other model type.
        while (objects.hasNext()) {
            object = (RealmModel) objects.next();
            // Objects already in the cache, from earlier in this iterator or a caller's earlier
            // work, are skipped.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy)object;
                    if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // Already managed here: record its row index and move on without writing.
                        cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Number primaryKeyValue = ((RecordRealmProxyInterface) object).realmGet$time();
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((RecordRealmProxyInterface) object).realmGet$time());
                }
                // A duplicate key throws and aborts the remaining objects; those inserted before
                // it stay written within the caller's transaction.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, ((RecordRealmProxyInterface) object).realmGet$time());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Date realmGet$startDate = ((RecordRealmProxyInterface)object).realmGet$startDate();
                if (realmGet$startDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.startDateIndex, rowIndex, realmGet$startDate.getTime(), false);
                }
                Double realmGet$latitude = ((RecordRealmProxyInterface)object).realmGet$latitude();
                if (realmGet$latitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
                }
                Double realmGet$longitude = ((RecordRealmProxyInterface)object).realmGet$longitude();
                if (realmGet$longitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
                }
                Float realmGet$speed = ((RecordRealmProxyInterface)object).realmGet$speed();
                if (realmGet$speed != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.speedIndex, rowIndex, realmGet$speed, false);
                }
                Float realmGet$accuracy = ((RecordRealmProxyInterface)object).realmGet$accuracy();
                if (realmGet$accuracy != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.accuracyIndex, rowIndex, realmGet$accuracy, false);
                }
                Float realmGet$acc1 = ((RecordRealmProxyInterface)object).realmGet$acc1();
                if (realmGet$acc1 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.acc1Index, rowIndex, realmGet$acc1, false);
                }
                Float realmGet$acc2 = ((RecordRealmProxyInterface)object).realmGet$acc2();
                if (realmGet$acc2 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.acc2Index, rowIndex, realmGet$acc2, false);
                }
                Float realmGet$acc3 = ((RecordRealmProxyInterface)object).realmGet$acc3();
                if (realmGet$acc3 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.acc3Index, rowIndex, realmGet$acc3, false);
                }
                Float realmGet$gyro1 = ((RecordRealmProxyInterface)object).realmGet$gyro1();
                if (realmGet$gyro1 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.gyro1Index, rowIndex, realmGet$gyro1, false);
                }
                Float realmGet$gyro2 = ((RecordRealmProxyInterface)object).realmGet$gyro2();
                if (realmGet$gyro2 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.gyro2Index, rowIndex, realmGet$gyro2, false);
                }
                Float realmGet$gyro3 = ((RecordRealmProxyInterface)object).realmGet$gyro3();
                if (realmGet$gyro3 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.gyro3Index, rowIndex, realmGet$gyro3, false);
                }
                Float realmGet$magnet1 = ((RecordRealmProxyInterface)object).realmGet$magnet1();
                if (realmGet$magnet1 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.magnet1Index, rowIndex, realmGet$magnet1, false);
                }
                Float realmGet$magnet2 = ((RecordRealmProxyInterface)object).realmGet$magnet2();
                if (realmGet$magnet2 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.magnet2Index, rowIndex, realmGet$magnet2, false);
                }
                Float realmGet$magnet3 = ((RecordRealmProxyInterface)object).realmGet$magnet3();
                if (realmGet$magnet3 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.magnet3Index, rowIndex, realmGet$magnet3, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.activityTypeIndex, rowIndex, ((RecordRealmProxyInterface)object).realmGet$activityType(), false);
                String realmGet$myndYouRecording = ((RecordRealmProxyInterface)object).realmGet$myndYouRecording();
                if (realmGet$myndYouRecording != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.myndYouRecordingIndex, rowIndex, realmGet$myndYouRecording, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same key is overwritten instead of causing an
     * error, and null field values clear their columns, so the row ends up matching object
     * exactly.
     */
    public static long insertOrUpdate(Realm realm, Record object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy)object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(Record.class);
        long tableNativePtr = table.getNativePtr();
        RecordColumnInfo columnInfo = (RecordColumnInfo) realm.schema.getColumnInfo(Record.class);
        long pkColumnIndex = table.getPrimaryKey();
        long rowIndex = Table.NO_MATCH;
        Number primaryKeyValue = ((RecordRealmProxyInterface) object).realmGet$time();
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((RecordRealmProxyInterface) object).realmGet$time());
        }
        // Creates a row only when the key is free; otherwise rowIndex already points at the row to
        // overwrite.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, ((RecordRealmProxyInterface) object).realmGet$time());
        }
        // Cached before field writes, as in insert.
        cache.put(object, rowIndex);
        Date realmGet$startDate = ((RecordRealmProxyInterface)object).realmGet$startDate();
        if (realmGet$startDate != null) {
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.startDateIndex, rowIndex, realmGet$startDate.getTime(), false);
        } else {
            // Clearing matters on update: without it an old startDate would survive when the new
            // object has none.
            Table.nativeSetNull(tableNativePtr, columnInfo.startDateIndex, rowIndex, false);
        }
        Double realmGet$latitude = ((RecordRealmProxyInterface)object).realmGet$latitude();
        if (realmGet$latitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latitudeIndex, rowIndex, false);
        }
        Double realmGet$longitude = ((RecordRealmProxyInterface)object).realmGet$longitude();
        if (realmGet$longitude != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.longitudeIndex, rowIndex, false);
        }
        Float realmGet$speed = ((RecordRealmProxyInterface)object).realmGet$speed();
        if (realmGet$speed != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.speedIndex, rowIndex, realmGet$speed, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.speedIndex, rowIndex, false);
        }
        Float realmGet$accuracy = ((RecordRealmProxyInterface)object).realmGet$accuracy();
        if (realmGet$accuracy != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.accuracyIndex, rowIndex, realmGet$accuracy, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.accuracyIndex, rowIndex, false);
        }
        Float realmGet$acc1 = ((RecordRealmProxyInterface)object).realmGet$acc1();
        if (realmGet$acc1 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.acc1Index, rowIndex, realmGet$acc1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.acc1Index, rowIndex, false);
        }
        Float realmGet$acc2 = ((RecordRealmProxyInterface)object).realmGet$acc2();
        if (realmGet$acc2 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.acc2Index, rowIndex, realmGet$acc2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.acc2Index, rowIndex, false);
        }
        Float realmGet$acc3 = ((RecordRealmProxyInterface)object).realmGet$acc3();
        if (realmGet$acc3 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.acc3Index, rowIndex, realmGet$acc3, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.acc3Index, rowIndex, false);
        }
        Float realmGet$gyro1 = ((RecordRealmProxyInterface)object).realmGet$gyro1();
        if (realmGet$gyro1 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.gyro1Index, rowIndex, realmGet$gyro1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.gyro1Index, rowIndex, false);
        }
        Float realmGet$gyro2 = ((RecordRealmProxyInterface)object).realmGet$gyro2();
        if (realmGet$gyro2 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.gyro2Index, rowIndex, realmGet$gyro2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.gyro2Index, rowIndex, false);
        }
        Float realmGet$gyro3 = ((RecordRealmProxyInterface)object).realmGet$gyro3();
        if (realmGet$gyro3 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.gyro3Index, rowIndex, realmGet$gyro3, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.gyro3Index, rowIndex, false);
        }
        Float realmGet$magnet1 = ((RecordRealmProxyInterface)object).realmGet$magnet1();
        if (realmGet$magnet1 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.magnet1Index, rowIndex, realmGet$magnet1, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.magnet1Index, rowIndex, false);
        }
        Float realmGet$magnet2 = ((RecordRealmProxyInterface)object).realmGet$magnet2();
        if (realmGet$magnet2 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.magnet2Index, rowIndex, realmGet$magnet2, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.magnet2Index, rowIndex, false);
        }
        Float realmGet$magnet3 = ((RecordRealmProxyInterface)object).realmGet$magnet3();
        if (realmGet$magnet3 != null) {
            Table.nativeSetFloat(tableNativePtr, columnInfo.magnet3Index, rowIndex, realmGet$magnet3, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.magnet3Index, rowIndex, false);
        }
        // The required int is written unconditionally, as in insert.
        Table.nativeSetLong(tableNativePtr, columnInfo.activityTypeIndex, rowIndex, ((RecordRealmProxyInterface)object).realmGet$activityType(), false);
        String realmGet$myndYouRecording = ((RecordRealmProxyInterface)object).realmGet$myndYouRecording();
        if (realmGet$myndYouRecording != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.myndYouRecordingIndex, rowIndex, realmGet$myndYouRecording, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.myndYouRecordingIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the same per-object rules; duplicate keys overwrite and
     * never throw.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(Record.class);
        long tableNativePtr = table.getNativePtr();
        RecordColumnInfo columnInfo = (RecordColumnInfo) realm.schema.getColumnInfo(Record.class);
        long pkColumnIndex = table.getPrimaryKey();
        RealmModel object = null;
        while (objects.hasNext()) {
            object = (RealmModel) objects.next();
            // Cache membership means the object was already handled; it is skipped without a
            // second write.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy objectProxy = (RealmObjectProxy)object;
                    if (objectProxy.realmGet$proxyState().getRealm$realm() != null && objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Number primaryKeyValue = ((RecordRealmProxyInterface) object).realmGet$time();
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
                } else {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((RecordRealmProxyInterface) object).realmGet$time());
                }
                // New keys get a new row; matched keys reuse the found row and have every column
                // overwritten below.
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, ((RecordRealmProxyInterface) object).realmGet$time());
                }
                cache.put(object, rowIndex);
                Date realmGet$startDate = ((RecordRealmProxyInterface)object).realmGet$startDate();
                if (realmGet$startDate != null) {
                    Table.nativeSetTimestamp(tableNativePtr, columnInfo.startDateIndex, rowIndex, realmGet$startDate.getTime(), false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.startDateIndex, rowIndex, false);
                }
                Double realmGet$latitude = ((RecordRealmProxyInterface)object).realmGet$latitude();
                if (realmGet$latitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.latitudeIndex, rowIndex, realmGet$latitude, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.latitudeIndex, rowIndex, false);
                }
                Double realmGet$longitude = ((RecordRealmProxyInterface)object).realmGet$longitude();
                if (realmGet$longitude != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.longitudeIndex, rowIndex, realmGet$longitude, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.longitudeIndex, rowIndex, false);
                }
                Float realmGet$speed = ((RecordRealmProxyInterface)object).realmGet$speed();
                if (realmGet$speed != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.speedIndex, rowIndex, realmGet$speed, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.speedIndex, rowIndex, false);
                }
                Float realmGet$accuracy = ((RecordRealmProxyInterface)object).realmGet$accuracy();
                if (realmGet$accuracy != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.accuracyIndex, rowIndex, realmGet$accuracy, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.accuracyIndex, rowIndex, false);
                }
                Float realmGet$acc1 = ((RecordRealmProxyInterface)object).realmGet$acc1();
                if (realmGet$acc1 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.acc1Index, rowIndex, realmGet$acc1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.acc1Index, rowIndex, false);
                }
                Float realmGet$acc2 = ((RecordRealmProxyInterface)object).realmGet$acc2();
                if (realmGet$acc2 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.acc2Index, rowIndex, realmGet$acc2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.acc2Index, rowIndex, false);
                }
                Float realmGet$acc3 = ((RecordRealmProxyInterface)object).realmGet$acc3();
                if (realmGet$acc3 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.acc3Index, rowIndex, realmGet$acc3, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.acc3Index, rowIndex, false);
                }
                Float realmGet$gyro1 = ((RecordRealmProxyInterface)object).realmGet$gyro1();
                if (realmGet$gyro1 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.gyro1Index, rowIndex, realmGet$gyro1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.gyro1Index, rowIndex, false);
                }
                Float realmGet$gyro2 = ((RecordRealmProxyInterface)object).realmGet$gyro2();
                if (realmGet$gyro2 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.gyro2Index, rowIndex, realmGet$gyro2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.gyro2Index, rowIndex, false);
                }
                Float realmGet$gyro3 = ((RecordRealmProxyInterface)object).realmGet$gyro3();
                if (realmGet$gyro3 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.gyro3Index, rowIndex, realmGet$gyro3, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.gyro3Index, rowIndex, false);
                }
                Float realmGet$magnet1 = ((RecordRealmProxyInterface)object).realmGet$magnet1();
                if (realmGet$magnet1 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.magnet1Index, rowIndex, realmGet$magnet1, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.magnet1Index, rowIndex, false);
                }
                Float realmGet$magnet2 = ((RecordRealmProxyInterface)object).realmGet$magnet2();
                if (realmGet$magnet2 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.magnet2Index, rowIndex, realmGet$magnet2, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.magnet2Index, rowIndex, false);
                }
                Float realmGet$magnet3 = ((RecordRealmProxyInterface)object).realmGet$magnet3();
                if (realmGet$magnet3 != null) {
                    Table.nativeSetFloat(tableNativePtr, columnInfo.magnet3Index, rowIndex, realmGet$magnet3, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.magnet3Index, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.activityTypeIndex, rowIndex, ((RecordRealmProxyInterface)object).realmGet$activityType(), false);
                String realmGet$myndYouRecording = ((RecordRealmProxyInterface)object).realmGet$myndYouRecording();
                if (realmGet$myndYouRecording != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.myndYouRecordingIndex, rowIndex, realmGet$myndYouRecording, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.myndYouRecordingIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Produces an unmanaged Record with all field values copied out of a managed one, so it can be
     * used after the Realm closes. Depth limits and the cache control reuse when the same object
     * is reached more than once.
     */
    public static Record createDetachedCopy(Record realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past the depth limit, or given null, returns null. Example: maxDepth 0 and currentDepth
        // 1 gives null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Each cache entry holds the detached object and the shallowest depth at which it was
        // filled.
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        Record unmanagedObject;
        // First visit: create and cache the copy before filling it in.
        if (cachedObject == null) {
            unmanagedObject = new Record();
            cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, unmanagedObject));
        } else {
            // Seen before at the same or a shallower depth: reuse as is. Example: cached at
            // minDepth 2, now at depth 3, returns the cached copy.
            if (currentDepth >= cachedObject.minDepth) {
                return (Record)cachedObject.object;
            }
            // Reached again at a shallower depth, for example 1 after 2: the same instance is
            // refilled and minDepth updated.
            unmanagedObject = (Record) cachedObject.object;
            // Records the new shallowest depth so deeper visits later return early.
            cachedObject.minDepth = currentDepth;
        }
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$time(((RecordRealmProxyInterface) realmObject).realmGet$time());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$startDate(((RecordRealmProxyInterface) realmObject).realmGet$startDate());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$latitude(((RecordRealmProxyInterface) realmObject).realmGet$latitude());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$longitude(((RecordRealmProxyInterface) realmObject).realmGet$longitude());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$speed(((RecordRealmProxyInterface) realmObject).realmGet$speed());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$accuracy(((RecordRealmProxyInterface) realmObject).realmGet$accuracy());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$acc1(((RecordRealmProxyInterface) realmObject).realmGet$acc1());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$acc2(((RecordRealmProxyInterface) realmObject).realmGet$acc2());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$acc3(((RecordRealmProxyInterface) realmObject).realmGet$acc3());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$gyro1(((RecordRealmProxyInterface) realmObject).realmGet$gyro1());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$gyro2(((RecordRealmProxyInterface) realmObject).realmGet$gyro2());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$gyro3(((RecordRealmProxyInterface) realmObject).realmGet$gyro3());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$magnet1(((RecordRealmProxyInterface) realmObject).realmGet$magnet1());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$magnet2(((RecordRealmProxyInterface) realmObject).realmGet$magnet2());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$magnet3(((RecordRealmProxyInterface) realmObject).realmGet$magnet3());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$activityType(((RecordRealmProxyInterface) realmObject).realmGet$activityType());
        ((RecordRealmProxyInterface)unmanagedObject).realmSet$myndYouRecording(((RecordRealmProxyInterface) realmObject).realmGet$myndYouRecording());
        // The copy's time is set directly, which works because the target is a plain Record and
        // not a managed proxy.
        return unmanagedObject;
    }

    /**
     * Copies every field except the primary key from newObject onto an existing managed row;
     * realmSet$time is left out because on a constructed proxy it always throws. Called by
     * copyOrUpdate inside a write transaction.
     */
    static Record update(Realm realm, Record realmObject, Record newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((RecordRealmProxyInterface)realmObject).realmSet$startDate(((RecordRealmProxyInterface) newObject).realmGet$startDate());
        ((RecordRealmProxyInterface)realmObject).realmSet$latitude(((RecordRealmProxyInterface) newObject).realmGet$latitude());
        ((RecordRealmProxyInterface)realmObject).realmSet$longitude(((RecordRealmProxyInterface) newObject).realmGet$longitude());
        ((RecordRealmProxyInterface)realmObject).realmSet$speed(((RecordRealmProxyInterface) newObject).realmGet$speed());
        ((RecordRealmProxyInterface)realmObject).realmSet$accuracy(((RecordRealmProxyInterface) newObject).realmGet$accuracy());
        ((RecordRealmProxyInterface)realmObject).realmSet$acc1(((RecordRealmProxyInterface) newObject).realmGet$acc1());
        ((RecordRealmProxyInterface)realmObject).realmSet$acc2(((RecordRealmProxyInterface) newObject).realmGet$acc2());
        ((RecordRealmProxyInterface)realmObject).realmSet$acc3(((RecordRealmProxyInterface) newObject).realmGet$acc3());
        ((RecordRealmProxyInterface)realmObject).realmSet$gyro1(((RecordRealmProxyInterface) newObject).realmGet$gyro1());
        ((RecordRealmProxyInterface)realmObject).realmSet$gyro2(((RecordRealmProxyInterface) newObject).realmGet$gyro2());
        ((RecordRealmProxyInterface)realmObject).realmSet$gyro3(((RecordRealmProxyInterface) newObject).realmGet$gyro3());
        ((RecordRealmProxyInterface)realmObject).realmSet$magnet1(((RecordRealmProxyInterface) newObject).realmGet$magnet1());
        ((RecordRealmProxyInterface)realmObject).realmSet$magnet2(((RecordRealmProxyInterface) newObject).realmGet$magnet2());
        ((RecordRealmProxyInterface)realmObject).realmSet$magnet3(((RecordRealmProxyInterface) newObject).realmGet$magnet3());
        ((RecordRealmProxyInterface)realmObject).realmSet$activityType(((RecordRealmProxyInterface) newObject).realmGet$activityType());
        ((RecordRealmProxyInterface)realmObject).realmSet$myndYouRecording(((RecordRealmProxyInterface) newObject).realmGet$myndYouRecording());
        // Same instance as passed in, now holding newObject's values; cache is not read in this
        // body.
        return realmObject;
    }

    /**
     * Text form listing every field in schema order.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // A deleted or closed object gives this fixed text instead of failing on row access.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Example output: "Record = proxy[{time:42},{startDate:null},...,{activityType:3},...]",
        // each field in its own braces, separated by commas.
        StringBuilder stringBuilder = new StringBuilder("Record = proxy[");
        stringBuilder.append("{time:");
        stringBuilder.append(realmGet$time() != null ? realmGet$time() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{startDate:");
        stringBuilder.append(realmGet$startDate() != null ? realmGet$startDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(realmGet$latitude() != null ? realmGet$latitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(realmGet$longitude() != null ? realmGet$longitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{speed:");
        stringBuilder.append(realmGet$speed() != null ? realmGet$speed() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accuracy:");
        stringBuilder.append(realmGet$accuracy() != null ? realmGet$accuracy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{acc1:");
        stringBuilder.append(realmGet$acc1() != null ? realmGet$acc1(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{acc2:");
        stringBuilder.append(realmGet$acc2() != null ? realmGet$acc2(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{acc3:");
        stringBuilder.append(realmGet$acc3() != null ? realmGet$acc3(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gyro1:");
        stringBuilder.append(realmGet$gyro1() != null ? realmGet$gyro1(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gyro2:");
        stringBuilder.append(realmGet$gyro2() != null ? realmGet$gyro2(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{gyro3:");
        stringBuilder.append(realmGet$gyro3() != null ? realmGet$gyro3(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{magnet1:");
        stringBuilder.append(realmGet$magnet1() != null ? realmGet$magnet1(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{magnet2:");
        stringBuilder.append(realmGet$magnet2() != null ? realmGet$magnet2(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{magnet3:");
        stringBuilder.append(realmGet$magnet3() != null ? realmGet$magnet3(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activityType:");
        // The int field needs no null check; it is always printed as a number.
        stringBuilder.append(realmGet$activityType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{myndYouRecording:");
        stringBuilder.append(realmGet$myndYouRecording() != null ? realmGet$myndYouRecording() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Lets Realm internals and the static helpers reach this object's Realm and row.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash derived from Realm file path, table name and row index, the same three values equals
     * compares, so equal proxies hash alike. Field values do not take part.
     */
    @Override
    public int hashCode() {
        // Reads through proxyState without a validity check first.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 31-multiplier combining with 17 as seed; null strings contribute 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits. Example: index 4294967301 (2^32 + 5) gives 5 ^ 1 =
        // 4; small indices such as 7 contribute 7.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point to the same row of the same table in the same Realm
     * file, regardless of field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so a plain Record is never equal to a proxy, even with
        // identical values.
        if (o == null || getClass() != o.getClass()) return false;

        RecordRealmProxy aRecord = (RecordRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aRecord.proxyState.getRealm$realm().getPath();
        // Null-safe comparison of the two file paths.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRecord.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file, same table and same row index means the same row.
        if (proxyState.getRow$realm().getIndex() != aRecord.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
