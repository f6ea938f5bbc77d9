/*
 * Converts between JSON and Java objects with Gson. fromJson and toJson share one configured
 * instance. That instance keeps nulls in its output, leaves HTML characters unescaped, parses
 * leniently, and reads every String-typed target through StringTypeAdapter; fromJsonSafe and
 * toJson2 use a default Gson instead. jsonToList parses text into a JsonArray, and parseJsonArray
 * turns that array into lists, decoding objects through fromJsonSafe. StringTypeAdapter rebuilds
 * any non-string JSON value as text, so a field declared as String can receive an object, array,
 * number or boolean.
 */
package com.miroro.zues.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Json工具类
 */
public class JsonUtils {


    /**
     * Gson instances are thread-safe, so this one static instance serves every caller.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(String.class, new StringTypeAdapter())
            .serializeNulls()
            .disableHtmlEscaping()
            .setLenient()
            .create();

    /**
     * Any parse or mapping exception is swallowed and null is returned, which looks the same as a
     * JSON null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
        }
        return null;
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
        }
        return null;
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A null or empty string returns null after a debug log, and a parse failure is printed and
     * also returns null. The plain Gson used here does not register StringTypeAdapter, so String
     * fields follow Gson's default handling.
     */
    public static <T> T fromJsonSafe(String json, Class<T> type) {
        T resp = null;
        try {
            if (json != null && !"".equals(json)) {
                Gson gson = new Gson();
                resp = gson.fromJson(json, type);
            } else {
                Log.d("Data_source", "json2Resp is null！");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Unlike toJson, this uses a default Gson: null fields are left out, HTML characters are
     * escaped, and exceptions are not caught.
     */
    public static String toJson2(Object req) {
        Gson gson = new Gson();
        return gson.toJson(req);

    }

    /**
     * content must hold a JSON array. Null content throws NullPointerException, and a non-array
     * root throws IllegalStateException from getAsJsonArray.
     */
    public static <T> List<T> jsonToList(String content, Class<?> type) {

        JsonParser parse = new JsonParser();
        JsonElement parseJson = parse.parse(content.toString());
        JsonArray jsonArray = parseJson.getAsJsonArray();

        List<T> arrayList = parseJsonArray(jsonArray, type);

        return arrayList;
    }

    /**
     * Nested arrays become nested Lists, JsonObject elements go through fromJsonSafe, and
     * anything else is added as the JsonElement itself. The casts to T are unchecked, so a wrong
     * element type fails only where the list is read.
     */
    public static <T> List<T> parseJsonArray(JsonArray jsonArray , Class<?> type){
        List<T> arrayList = new ArrayList<T>();

        for (int i = 0; i < jsonArray.size(); i++){
            JsonElement json = jsonArray.get(i);

            if( json instanceof JsonArray ){
                arrayList.add((T) parseJsonArray((JsonArray) json, type));
            }else if( json instanceof com.google.gson.JsonObject ){
                // Each object is turned back into text and parsed again by fromJsonSafe, so an
                // object that fails to map becomes a null entry.
                arrayList.add((T) fromJsonSafe(json.toString() , type));
            }else {
                arrayList.add((T)json);
            }

        }
        return arrayList;
    }

    /**
     * 将任意 JSON 值按原始文本读取为 String
     */
    public static class StringTypeAdapter extends TypeAdapter<Object> {

        /**
         * value is cast to String; a null value reaches JsonWriter.value(String), which writes
         * JSON null.
         */
        @Override
        public void write(JsonWriter jsonWriter, Object value) throws IOException {
            writeString(jsonWriter, (String) value);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return readString(in);
        }

        public void writeString(JsonWriter jsonWriter, String value) throws IOException {
            jsonWriter.value(value);
        }

        /**
         * 该方法返回的字符串会截取最后一位逗号
         */
        public String readString(JsonReader in) throws IOException {
            // A JSON string is returned without quotes. Any other value is rebuilt by readValue,
            // whose text ends with one separator comma that is removed here. Example:
            // {"a":1,"b":[true,null]} comes back as that same text, and a JSON null becomes the
            // four-letter string null rather than a Java null.
            if (in.peek() == JsonToken.STRING) {
                return in.nextString();
            } else {
                String value = readValue(in);
                if (value.endsWith(",")) {
                    value = value.substring(0, value.length() - 1);
                }
                return value;
            }

        }


        /**
         * Each value is returned with a trailing comma and each member name with a trailing colon,
         * so joining the children yields the right separators; the closing branches strip the last
         * comma before adding the bracket. Numbers keep their original text through nextString, so
         * 1.0 stays 1.0.
         */
        private String readValue(JsonReader in) throws IOException {

            JsonToken token = in.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    in.beginArray();
                    while (in.hasNext()) {
                        sb.append(readValue(in));
                    }
                    in.endArray();
                    //去除尾巴的","
                    if (sb.charAt(sb.length() - 1) == ',') {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    sb.append("]");
                    sb.append(",");
                    return sb.toString();
                // The loops stop on hasNext, so end tokens and END_DOCUMENT are not expected here;
                // reaching one throws.
                case END_ARRAY:
                    break;
                case BEGIN_OBJECT:
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append("{");
                    in.beginObject();
                    while (in.hasNext()) {
                        sb1.append(readValue(in));
                    }
                    in.endObject();
                    //去除尾巴的","
                    if (sb1.charAt(sb1.length() - 1) == ',') {
                        sb1.deleteCharAt(sb1.length() - 1);
                    }
                    sb1.append("}");
                    sb1.append(",");
                    return sb1.toString();
                case END_OBJECT:
                    break;
                case NAME:
                    return "\"" + in.nextName() + "\":";
                case STRING:
                    return "\"" + in.nextString() + "\",";
                case NUMBER:
                    return in.nextString() + ",";
                case BOOLEAN:
                    return in.nextBoolean() + ",";
                case NULL:
                    in.nextNull();
                    return "null,";
                case END_DOCUMENT:
                    break;
            }
            throw new IllegalStateException("JsonToken = " + token);
        }
    }

}
