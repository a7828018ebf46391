/*
 * Builds the stream array by reading each element's type, choosing the matching subclass in
 * getItemClass, letting Gson fill that subclass and then stamping the type onto the item. The
 * result has the same length and order as the JSON array.
 */
package com.brareno.android.tournament.gson.deserializers;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.EventStreamItem;
import com.brareno.android.tournament.gson.GameStreamItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.gson.PostStreamItem;
import com.brareno.android.tournament.gson.VideoStreamItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the stream, an array of items, each as the subclass its "type" (Consts.STREAM_TYPE_*)
 * names, with that type as its class name. An unknown type gives a plain BaseStreamItem.
 */
public class StreamDeserializer implements JsonDeserializer<BaseStreamItem[]>
{
	@Override
	public BaseStreamItem[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException
	{
		JsonArray array = json.getAsJsonArray();
		// Sized to the JSON array and filled by index, so the result has no null slots.
		BaseStreamItem[] items = new BaseStreamItem[array.size()];
		for (int i = 0; i < array.size(); i++) {
			JsonObject object = array.get(i).getAsJsonObject();
			// Read before deserializing so one string both picks the class and becomes the class
			// name; a missing type throws NullPointerException.
			String type = object.get("type").getAsString();
			// Called with a single item class, not BaseStreamItem[], so Gson fills the fields by
			// reflection instead of coming back to this adapter.
			BaseStreamItem item = context.deserialize(object, getItemClass(type));
			// Set after Gson fills the object, so className always equals the JSON type, even if
			// the object held a className key of its own.
			item.setClassName(type);
			items[i] = item;
		}
		return items;
	}

	/**
	 * Plain equals chain, so a null type also falls through; a BaseStreamItem keeps only the user
	 * name, time and class name, and the subclass fields are lost.
	 */
	private Class<? extends BaseStreamItem> getItemClass(String type)
	{
		if (Consts.STREAM_TYPE_POST.equals(type)) {
			return PostStreamItem.class;
		} else if (Consts.STREAM_TYPE_GALLERY_PHOTO.equals(type)) {
			return PhotoStreamItem.class;
		} else if (Consts.STREAM_TYPE_EVENT.equals(type)) {
			return EventStreamItem.class;
		} else if (Consts.STREAM_TYPE_GAME.equals(type)) {
			return GameStreamItem.class;
		} else if (Consts.STREAM_TYPE_VIDEO.equals(type)) {
			return VideoStreamItem.class;
		}
		return BaseStreamItem.class;
	}
}
