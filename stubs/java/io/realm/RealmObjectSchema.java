// Stand-in for Realm Java (io.realm.RealmObjectSchema): one class of the in-memory Realm's schema description.
package io.realm;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only records names, types, indexes and the key: edits here never touch stored objects, while
 * Realm's schema edits change the tables and their data during a migration.
 */
public class RealmObjectSchema {
    private static final List<Class<?>> FIELD_TYPES = Arrays.asList(String.class, short.class, Short.class, int.class,
            Integer.class, long.class, Long.class, byte.class, Byte.class, boolean.class, Boolean.class, float.class,
            Float.class, double.class, Double.class, byte[].class, Date.class);

    private final String className;
    /** Field name to its type: a Class for a value field, "object:X" or "list:X" for a link to class X. */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Set<String> indexed = new HashSet<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Boxed and primitive types are kept apart, but nullability is not tracked, while Realm makes
     * boxed fields nullable and primitive ones required.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!FIELD_TYPES.contains(fieldType)) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        addNewField(fieldName, fieldType);
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            try {
                addPrimaryKey(fieldName);
            } catch (IllegalStateException e) {
                fields.remove(fieldName);
                throw e;
            }
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        addNewField(fieldName, "object:" + objectSchema.className);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        addNewField(fieldName, "list:" + objectSchema.className);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!hasField(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        indexed.remove(fieldName);
        fields.remove(fieldName);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkFieldExists(currentFieldName);
        checkNewFieldName(newFieldName);
        Map<String, Object> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            renamed.put(field.getKey().equals(currentFieldName) ? newFieldName : field.getKey(), field.getValue());
        }
        fields.clear();
        fields.putAll(renamed);
        if (indexed.remove(currentFieldName)) {
            indexed.add(newFieldName);
        }
        if (currentFieldName.equals(primaryKey)) {
            primaryKey = newFieldName;
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addIndex(String fieldName) {
        checkFieldExists(fieldName);
        if (!indexed.add(fieldName)) {
            throw new IllegalStateException(fieldName + " already has an index.");
        }
        return this;
    }

    public boolean hasIndex(String fieldName) {
        checkFieldExists(fieldName);
        return indexed.contains(fieldName);
    }

    /**
     * Any listed type is accepted here, while Realm rejects a primary key on a field of a type
     * such as boolean or float.
     */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkFieldExists(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException("Field '" + primaryKey + "' has been already defined as primary key.");
        }
        indexed.add(fieldName);
        primaryKey = fieldName;
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        indexed.remove(primaryKey);
        primaryKey = null;
        return this;
    }

    public String getPrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        return primaryKey;
    }

    private void addNewField(String fieldName, Object type) {
        checkNewFieldName(fieldName);
        fields.put(fieldName, type);
    }

    private void checkNewFieldName(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private void checkFieldExists(String fieldName) {
        if (!hasField(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
    }
}
