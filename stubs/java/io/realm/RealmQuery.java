// Stand-in for Realm Java (io.realm.RealmQuery): conditions over the in-memory Realm, read from the models' fields.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions are joined by AND; or() starts a new alternative of the current group, so AND binds
 * tighter than OR. not() negates the next condition or group.
 */
public class RealmQuery<E> {
    private final Class<?> clazz;
    private final Supplier<List<?>> source;
    /** Open groups, innermost first; each is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final Deque<Boolean> groupNots = new ArrayDeque<>();
    private boolean not;
    private Comparator<Object> order;

    RealmQuery(Class<?> clazz, Supplier<List<?>> source) {
        this.clazz = clazz;
        this.source = source;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    /**
     * INSENSITIVE folds every letter Java can fold, while Realm folds case only for Latin-1
     * characters.
     */
    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> value == null ? v == null
                : v != null && (casing == Case.SENSITIVE ? value.equals(v) : value.equalsIgnoreCase((String) v)));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> v != null && ((String) v).regionMatches(casing == Case.INSENSITIVE, 0, value, 0, value.length()));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> v != null && (casing == Case.SENSITIVE ? ((String) v).contains(value)
                : ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> beginGroup() {
        groupNots.push(not);
        not = false;
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groupNots.isEmpty()) {
            throw new UnsupportedOperationException("Subgroups are not properly closed.");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        not = groupNots.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] { fieldName }, new Sort[] { sortOrder });
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] { fieldName1, fieldName2 }, new Sort[] { sortOrder1, sortOrder2 });
    }

    /** Nulls come first in ascending order; strings compare ignoring case first. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            if (clazz != null) {
                Realm.field(clazz, fieldName);
            }
            Comparator<Object> next = (a, b) -> compare(value(a, fieldName), value(b, fieldName));
            if (sortOrders[i] == Sort.DESCENDING) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        return this;
    }

    public long count() {
        return findAll().size();
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (!groupNots.isEmpty()) {
            throw new UnsupportedOperationException("Subgroups are not properly closed.");
        }
        List<List<Predicate<Object>>> root = groups.peekLast();
        List<E> matches = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (Object object : source.get()) {
                if (matches(root, object)) {
                    matches.add((E) object);
                }
            }
            if (order != null) {
                matches.sort(order);
            }
        }
        // The matches are gathered once, at this call, while Realm's results are live and follow
        // later changes to the store.
        return new RealmResults<>(matches);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        // A query from RealmList.where() has no class, so an unknown field only fails when findAll
        // reads it; Realm rejects the field here. The field's type is also not checked against the
        // value's, which Realm reports with IllegalArgumentException.
        if (clazz != null) {
            Realm.field(clazz, fieldName);
        }
        return add(o -> test.test(value(o, fieldName)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (not) {
            condition = condition.negate();
            not = false;
        }
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(condition -> condition.test(object))) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Object object, String fieldName) {
        return Realm.read(Realm.field(object.getClass(), fieldName), object);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return a instanceof Float || a instanceof Double
                    ? ((Number) a).doubleValue() == ((Number) b).doubleValue()
                    : ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            int result = ((String) a).compareToIgnoreCase((String) b);
            return result != 0 ? result : ((String) a).compareTo((String) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
