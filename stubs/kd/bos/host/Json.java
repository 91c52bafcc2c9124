// Stand-in for the platform: turns run-file JSON into data entities and back.
package kd.bos.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

public class Json {

    public static DynamicObject toObject(String entity, Map<String, Object> json) {
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        json.forEach((key, value) -> object.set(key, toValue(key, value)));
        return object;
    }

    /** Objects become references, arrays entry rows (numbered by seq), whole numbers Long, date strings Date. */
    @SuppressWarnings("unchecked")
    public static Object toValue(String key, Object value) {
        if (value instanceof Map) {
            return toObject(key, (Map<String, Object>) value);
        }
        if (value instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object one : (List<?>) value) {
                DynamicObject row = toObject(key, (Map<String, Object>) one);
                if (row.get("seq") == null) {
                    row.set("seq", (long) rows.size() + 1);
                }
                rows.add(row);
            }
            return rows;
        }
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            String text = (String) value;
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(text, e);
            }
        }
        return value;
    }

    public static Object toJson(Object value) {
        if (value instanceof DynamicObject) {
            JSONObject json = new JSONObject(true);
            ((DynamicObject) value).getValues().forEach((key, one) -> json.put(key, toJson(one)));
            return json;
        }
        if (value instanceof List) {
            JSONArray json = new JSONArray();
            ((List<?>) value).forEach(one -> json.add(toJson(one)));
            return json;
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        return value;
    }
}
