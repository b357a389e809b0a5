/*
 * Parses a JSON response into a JsonResult<T> using a Gson instance built on each call. A custom
 * deserializer reads the optional list, object and error fields. Dates are written and read as
 * epoch-millisecond numbers by the two shared adapters.
 */
package com.lorrevo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorrevo.components.JsonResult;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JsonManager {
    //利用毫秒数构建和解析json日期格式
    private static JsonSerializer dateJsonSerializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return src == null ? null : new JsonPrimitive(src.getTime());
        }
    };
    /**
     * Expects a JSON primitive holding milliseconds. An object or array throws
     * IllegalStateException, and non-numeric text throws NumberFormatException.
     */
    private static JsonDeserializer dateJsonDeserializer = new JsonDeserializer() {
        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json == null ? null : new Date(json.getAsJsonPrimitive().getAsLong());
        }
    };

    /**
     * clazz supplies the element type for list and object, because JsonResult.class on its own
     * carries no T.
     */
    public static <T> JsonResult<T> fromJson(String requestResult, final Class<T> clazz) {
        // GsonBuilder,注册一些解析用到的解析器等
        Gson gson = new GsonBuilder().
                registerTypeAdapter(Date.class, dateJsonSerializer).
                setDateFormat(DateFormat.LONG).
                registerTypeAdapter(Date.class, dateJsonDeserializer).
                setDateFormat(DateFormat.LONG).
                registerTypeAdapter(JsonResult.class, new JsonDeserializer<JsonResult<T>>() {
            @Override
            public JsonResult<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                JsonResult<T> jsonResult = new JsonResult<T>();

                JsonObject root = json.getAsJsonObject();
                // An absent key leaves the list unset. A present key must hold an array; an
                // explicit null is parsed as JsonNull, and getAsJsonArray then throws.
                JsonElement listEl = root.get("list");
                if (listEl != null) {
                    List<T> listData = new ArrayList<T>();
                    JsonArray listObj = listEl.getAsJsonArray();
                    for (int i = 0; i < listObj.size(); i++) {
                        // Each element is read through the context as clazz, so the Date adapter
                        // also applies to nested fields.
                        listData.add((T) context.deserialize(listObj.get(i), clazz));
                    }
                    jsonResult.setList(listData);
                }

                // Absent means no object is set. A present object is decoded as clazz in the same
                // way as the list items.
                JsonElement objEl = root.get("object");
                if (objEl != null) {
                    jsonResult.setObj((T) context.deserialize(objEl, clazz));
                }

                JsonElement errorEl = root.get("error");
                if(errorEl != null) {
                    jsonResult.setError((JsonResult.Error)context.deserialize(errorEl, JsonResult.Error.class));
                }

                return jsonResult;
            }
        }).create();

        // A null or empty string makes Gson return null instead of a JsonResult. Malformed JSON
        // throws JsonParseException or one of its subclasses.
        return gson.fromJson(requestResult, JsonResult.class);
    }
}
