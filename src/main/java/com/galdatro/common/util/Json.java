/*
 * Encodes objects to JSON and decodes JSON back through a single lazily created Gson instance with
 * HTML escaping turned off. All output goes through write, which pretty-prints UTF-8 with
 * two-space indents, and the string and stream helpers buffer that output in memory first.
 */
package com.galdatro.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * Utility class for managing JSON parsing and encoding.
 */
public final class Json {
    private Json() { }

    private static Gson customGson;

    private static Gson getGson() {
        if (customGson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Without this setting, Gson would write characters such as <, >, & and = as unicode
            // escapes.
            gsonBuilder.disableHtmlEscaping();
            customGson = gsonBuilder.create();
        }

        return customGson;
    }

    /**
     * Converts InputStream to Object of type T with the given Type
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromStream(InputStream inputStream, Type type) {
        // Decodes UTF-8, the charset write encodes; the caller keeps ownership of the stream.
        return getGson().fromJson(new InputStreamReader(inputStream, Charset.forName("UTF-8")), type);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromString(String string, Type type) {
        return getGson().fromJson(string, type);
    }

    /**
     * Converts Object to JSON written to OutputStream
     */
    public static void write(OutputStream outputStream, Object object, Type type) {
        try {
            // The writer wraps the caller's stream and is flushed but not closed, so the stream
            // stays open and owned by the caller; without the flush, buffered bytes could stay in
            // the writer.
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            jsonWriter.setIndent("  ");
            getGson().toJson(object, type, jsonWriter);
            jsonWriter.flush();
        } catch (UnsupportedEncodingException e) {
            // Should not happen
            throw new RuntimeException(e);
        } catch (IOException e) {
            // I/O failures on the stream surface as an unchecked RuntimeException that wraps the
            // cause.
            throw new RuntimeException(e);
        }
    }

    public static String jsonString(Object object, Type type) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        write(outputStream, object, type);

        try {
            return outputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should not happen
            throw new RuntimeException(e);
        }
    }

    public static String jsonString(Object object) {
        // The runtime class drops generic type arguments, and a null object throws
        // NullPointerException; the Type overload is needed for generic values.
        return jsonString(object, object.getClass());
    }

    public static InputStream jsonStream(Object object, Type type) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        write(outputStream, object, type);
        // The whole JSON document is built in memory before it is exposed as a stream.
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    public static InputStream jsonStream(Object object) {
        return jsonStream(object, object.getClass());
    }
}
