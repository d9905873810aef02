// Stand-in for Realm Java (io.realm.Realm): one in-memory, process-wide, thread-safe store of the models.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects are kept by reference: storing one keeps the given instance (or, on a primary key clash,
 * copies its fields into the stored instance), and walks its RealmObject and RealmList fields so
 * that children are stored too. Transactions only mark the code; a cancel cannot roll back.
 */
public class Realm {
    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private static final Set<Object> stored = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<RealmList<?>> lists = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    static RealmSchema schema = new RealmSchema();
    /** The stored schema version, -1 until the store is first opened. */
    static long schemaVersion = -1;
    private static volatile RealmConfiguration defaultConfiguration;
    private static boolean initialized;

    private volatile boolean closed;

    private Realm() {
    }

    /**
     * The context is ignored here, while Realm throws IllegalArgumentException for a null context
     * and uses it to locate its files.
     */
    public static synchronized void init(Context context) {
        if (!initialized) {
            initialized = true;
            setDefaultConfiguration(new RealmConfiguration.Builder().build());
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** Runs the configuration's migration first when the store is at an older schema version. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        open(configuration, true);
        // Each call gives a new instance over the one shared store, while Realm reuses one
        // instance per thread and configuration and counts references to it.
        return new Realm();
    }

    public static boolean compactRealm(RealmConfiguration configuration) {
        // Does nothing and returns true, while Realm rewrites the file to reclaim space.
        return true;
    }

    /** Empties the store: no objects, an empty schema and no schema version. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Open instances are not checked here, while Realm throws IllegalStateException while any
        // instance is still open.
        synchronized (LOCK) {
            tables.clear();
            stored.clear();
            lists.clear();
            schema = new RealmSchema();
            schemaVersion = -1;
        }
        return true;
    }

    static void open(RealmConfiguration configuration, boolean migrate) {
        synchronized (LOCK) {
            long version = configuration.getSchemaVersion();
            if (schemaVersion < 0) {
                schemaVersion = version;
            }
            if (!migrate || schemaVersion == version) {
                return;
            }
            if (schemaVersion > version) {
                throw new IllegalArgumentException("Provided schema version " + version + " is less than last set version " + schemaVersion + ".");
            }
            // Only the version numbers are compared here; Realm also requires a migration when the
            // models' schema changes at the same version, and throws RealmMigrationNeededException
            // when none is set.
            if (configuration.getMigration() == null) {
                throw new IllegalStateException("Migration is required due to schema version " + schemaVersion + " -> " + version + ", but none was provided.");
            }
            configuration.getMigration().migrate(new DynamicRealm(), schemaVersion, version);
            schemaVersion = version;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Only sets the flag, and no method reads it, while Realm throws IllegalStateException
        // when a closed instance is used.
        closed = true;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void cancelTransaction() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, () -> table(clazz));
    }

    /** Stores the object with its children and returns the stored instance. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Neither this nor delete needs an open write transaction here, while Realm throws
        // IllegalStateException outside one.
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        synchronized (LOCK) {
            return store(object, new IdentityHashMap<>());
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (LOCK) {
            remove(new ArrayList<>(table(clazz)));
        }
    }

    private static List<Object> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static <E> E store(E object, Map<Object, Object> seen) {
        Object done = seen.get(object);
        if (done != null) {
            return (E) done;
        }
        E target = object;
        if (!stored.contains(object)) {
            Field key = primaryKey(object.getClass());
            Object existing = null;
            if (key != null) {
                Object value = read(key, object);
                for (Object candidate : table(object.getClass())) {
                    if (Objects.equals(value, read(key, candidate))) {
                        existing = candidate;
                        break;
                    }
                }
            }
            if (existing != null) {
                copyFields(object, existing);
                target = (E) existing;
            } else {
                table(object.getClass()).add(object);
                stored.add(object);
            }
        }
        seen.put(object, target);
        seen.put(target, target);
        for (Field field : fields(target.getClass())) {
            Object value = read(field, target);
            if (value instanceof RealmModel) {
                Object child = store(value, seen);
                if (child != value) {
                    write(field, target, child);
                }
            } else if (field.getType() == RealmList.class) {
                RealmList<Object> list = (RealmList<Object>) value;
                if (list == null) {
                    list = new RealmList<>();
                    write(field, target, list);
                }
                list.managed = true;
                lists.add(list);
                for (int i = 0; i < list.size(); i++) {
                    Object child = store(list.get(i), seen);
                    if (child != list.get(i)) {
                        list.set(i, child);
                    }
                }
            }
        }
        return target;
    }

    @SuppressWarnings("unchecked")
    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            Object value = read(field, from);
            Object old = read(field, to);
            if (field.getType() == RealmList.class && old != null) {
                if (old != value) {
                    ((RealmList<Object>) old).clear();
                    if (value != null) {
                        ((RealmList<Object>) old).addAll((RealmList<Object>) value);
                    }
                }
            } else {
                write(field, to, value);
            }
        }
    }

    /** Deletes the objects from the store and from every stored list that holds them. */
    static void remove(Collection<?> objects) {
        synchronized (LOCK) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(objects);
            stored.removeAll(gone);
            for (List<Object> table : tables.values()) {
                table.removeIf(gone::contains);
            }
            for (RealmList<?> list : lists) {
                list.removeIf(gone::contains);
            }
        }
    }

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        result.add(field);
                    }
                }
            }
            return result;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
