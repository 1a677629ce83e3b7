// Stand-in for io.realm.Realm (Realm 3.x), written from its callers: an object store in the process. Stored objects are the live ones, so changes made to them inside a transaction stay.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        synchronized (configuration.tables) {
            configuration.openInstances++;
        }
        return new Realm(configuration);
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (configuration.tables) {
            return configuration.openInstances;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public void close() {
        synchronized (configuration.tables) {
            if (!closed) {
                closed = true;
                configuration.openInstances--;
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (configuration.tables) {
            transaction.execute(this);
        }
        for (Runnable listener : configuration.changeListeners) {
            listener.run();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores the object, or copies its fields into the stored one with the same primary key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        synchronized (configuration.tables) {
            LinkedHashMap<Object, RealmModel> table = table(object.getClass());
            Object key = primaryKey(object);
            E stored = (E) table.get(key);
            if (stored == null) {
                table.put(key, object);
                if (object instanceof RealmObject) {
                    ((RealmObject) object).managed = true;
                }
                return object;
            }
            if (stored != object) {
                copyFields(object, stored);
            }
            return stored;
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** A detached copy: changing it changes nothing in the store. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        try {
            E copy = (E) realmObject.getClass().getDeclaredConstructor().newInstance();
            synchronized (configuration.tables) {
                copyFields(realmObject, copy);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (configuration.tables) {
            LinkedHashMap<Object, RealmModel> table = table(clazz);
            for (RealmModel object : table.values()) {
                markDeleted(object);
            }
            table.clear();
        }
    }

    LinkedHashMap<Object, RealmModel> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmModel> table = configuration.tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            configuration.tables.put(clazz, table);
        }
        return table;
    }

    static void markDeleted(RealmModel object) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).deleted = true;
        }
    }

    static Object primaryKey(RealmModel object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return value(object, field);
            }
        }
        return object;
    }

    static Object value(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    /** The model's own fields, from the class up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
