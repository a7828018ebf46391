/*
 * Turns a game's score object into a list of Score, one for each key, with no check of the values
 * beyond reading them as text.
 */
package com.brareno.android.tournament.gson.deserializers;

import com.brareno.android.tournament.gson.Score;
import com.brareno.android.tournament.gson.Scores;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads a game's scores, an object keyed by team id ({"77":"3","78":"1"}), into Scores, one
 * Score per team in the order given.
 */
public class ScoresDeserializer implements JsonDeserializer<Scores>
{
	@Override
	public Scores deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		List<Score> scores = new ArrayList<Score>();
		// entrySet follows the key order of the parsed object, so {"77":"3","78":"1"} gives
		// Score("77","3") then Score("78","1"); an empty object gives an empty list.
		for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
			// getAsString also turns a JSON number 3 into "3"; a null value throws.
			scores.add(new Score(entry.getKey(), entry.getValue().getAsString()));
		}
		return new Scores(scores);
	}
}
