/*
 * Turns a Date into a JSON number holding its milliseconds since the Unix epoch, for registration
 * as a Gson serializer.
 */
package com.bm.yz.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializerUtils implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(date.getTime());
    }
}
