/*
 * Builds FlightStages by reading each element of the result array and choosing a class from its
 * type string before handing the element back to Gson. Everything inside a stage, brackets and
 * standings included, is filled by Gson's normal reflection. The stages keep the order of the
 * array.
 */
package com.brareno.android.tournament.gson.deserializers;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.FlightStageBase;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStages;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {"result":[stage, ...]} into FlightStages, each stage as the class its "type" names:
 * FlightStagePool for pools, FlightStageSingleElimination for single and double elimination.
 */
public class FlightStagesDeserializer implements JsonDeserializer<FlightStages>
{
	@Override
	public FlightStages deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		List<FlightStageBase> stages = new ArrayList<FlightStageBase>();
		// A missing result key gives null here, and the loop then throws NullPointerException.
		for (JsonElement element : json.getAsJsonObject().getAsJsonArray("result")) {
			JsonObject stage = element.getAsJsonObject();
			// A stage with no type key gives null and so a NullPointerException.
			String type = stage.get("type").getAsString();
			// Default for unknown types: such a stage is kept with only its name and type, not
			// dropped.
			Class<? extends FlightStageBase> stageClass = FlightStageBase.class;
			if (Consts.FLIGHT_STAGE_POOL.equals(type)) {
				stageClass = FlightStagePool.class;
			} else if (Consts.FLIGHT_STAGE_SINGLE_ELIMINATION.equals(type)
					|| Consts.FLIGHT_STAGE_DOUBLE_ELIMINATION.equals(type)) {
				stageClass = FlightStageSingleElimination.class;
			}
			// e.g. {"type":"double_elim",...} becomes a FlightStageSingleElimination with its
			// brackets; the nested fields need no custom code.
			stages.add(context.deserialize(stage, stageClass));
		}
		return new FlightStages(stages);
	}
}
