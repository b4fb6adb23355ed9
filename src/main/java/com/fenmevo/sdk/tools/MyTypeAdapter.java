/*
 * Gson string adapter that never yields or writes a null: a JSON null is read as an empty string,
 * and a null value is written as an empty string.
 */
package com.fenmevo.sdk.tools;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MyTypeAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        String valueStr = (String) value;
        writeNonNull(out, valueStr);
    }

    @Override
    public String read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            // The null token has to be consumed before returning, otherwise the reader stays on
            // it.
            return "";
        }
        return reader.nextString();
    }

    public void writeNonNull(JsonWriter out, String value) throws IOException {
        if(value==null){
            out.value("");
        }else {
            out.value(value);
        }
    }
}
