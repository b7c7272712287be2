/*
 * Turns each JSON array of an answer into greenDAO entities by reflection. For every DAO property
 * that has a non-null value in an object, it reads the value with the getter that fits the
 * property's type and passes it to the entity's matching setter. All entities of one key are then
 * written in a single insertOrReplace transaction.
 */
package com.txd.api.callback;

import com.xibis.model.Accessor;
import com.xibis.util.Util;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the entities of an API answer, whose JSON keys are the entities' property names.
 */
class JsonEntities {

    /** Stores (or replaces, by id) one entity per object of the answer's array under the key. */
    static <E> void store(Class<E> type, JSONObject answer, String key) {
        @SuppressWarnings("unchecked")
        AbstractDao<E, ?> dao = (AbstractDao<E, ?>) Accessor.getCurrent().getDaoSession().getDao(type);
        List<E> entities = new ArrayList<>();
        try {
            JSONArray array = answer.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // Needs a public no-argument constructor on the entity class; properties absent or
                // null in the JSON keep the value that constructor leaves.
                E entity = type.newInstance();
                for (Property property : dao.getProperties()) {
                    if (!json.isNull(property.name)) {
                        // The setter name is set plus the property name with its first letter
                        // upper-cased, e.g. salesAreaId calls setSalesAreaId taking the property's
                        // declared type.
                        type.getMethod("set" + Character.toUpperCase(property.name.charAt(0)) + property.name.substring(1), property.type)
                                .invoke(entity, value(json, property));
                    }
                }
                entities.add(entity);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            // A missing key, a malformed value or a failed reflective call ends here, before
            // insertOrReplaceInTx, so nothing of this key is stored and the exception reaches the
            // caller.
            throw new IllegalStateException(e);
        }
        dao.insertOrReplaceInTx(entities);
    }

    /**
     * Picks the JSON getter from the property's type, boxed or primitive alike; any other type,
     * String included, is read with getString.
     */
    private static Object value(JSONObject json, Property property) throws JSONException {
        Class<?> type = property.type;
        if (type == Long.class || type == long.class) {
            return json.getLong(property.name);
        } else if (type == Integer.class || type == int.class) {
            return json.getInt(property.name);
        } else if (type == Boolean.class || type == boolean.class) {
            return Util.getBool(json, property.name);
        } else if (type == Double.class || type == double.class) {
            return json.getDouble(property.name);
        }
        return json.getString(property.name);
    }
}
