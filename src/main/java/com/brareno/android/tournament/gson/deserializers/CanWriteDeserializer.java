/*
 * Turns the can_write answer into a CanWrite by reading its one boolean field, with no fallback
 * when the answer has another shape.
 */
package com.brareno.android.tournament.gson.deserializers;

import com.brareno.android.tournament.gson.CanWrite;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the can_write answer, {"result":true}, into a CanWrite.
 */
public class CanWriteDeserializer implements JsonDeserializer<CanWrite>
{
	@Override
	public CanWrite deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		// A missing result key gives null and so a NullPointerException; an answer that is not an
		// object makes getAsJsonObject throw IllegalStateException.
		return new CanWrite(json.getAsJsonObject().get("result").getAsBoolean());
	}
}
