/*
 * Builds one food's definition from a JSON node named after the food, filling in defaults for keys
 * the node leaves out. CafeFoodOrder reads it to check which ingredients may be added, to name
 * animations, to score orders and to scale the skeleton.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;

public class CafeFoodInfo {

	public String foodName;
	/**
	 * Index i holds the comma-separated ingredients allowed as an order's i-th ingredient;
	 * canAddIngredient splits this entry on commas.
	 */
	public String[] stages;
	public JsonValue attachments;
	public String[] parseStringArray(JsonValue obj) {
		if (obj == null) return null;
		return obj.asStringArray();
	}
	public final int[] parseIntArray(JsonValue obj) {
		if (obj == null) return null;
		return obj.asIntArray();
	}
	/**
	 * Indexed like an order's ingredient list, "raw" included; calculateScore sums one entry per
	 * ingredient.
	 */
	public int[] stagesCost;

	public boolean canBeServedRaw;
	public float scale;
	public float orderPanelScale;
	public float handOffsetX;
	public float handOffsetY;
	public String path;
	public CafeFoodInfo(JsonValue data) {
		foodName = data.name;
		stages =  parseStringArray(data.get("stages"));
		stagesCost = parseIntArray(data.get("stagesCost"));

		if(data.get("path") != null)
			path = data.get("path").asString();


		// When a key is absent, the defaults are: served raw true, scale 1, panel scale 0.5, hand
		// offset 0 horizontally and 1 vertically.
		if (data.has("canBeServedRaw")) canBeServedRaw = data.get("canBeServedRaw").asBoolean();
		else canBeServedRaw = true;

		if (data.has("scale")) scale = data.get("scale").asFloat();
		else scale = 1;

		if (data.has("orderPanelScale")) orderPanelScale = data.get("orderPanelScale").asFloat();
		else orderPanelScale = 0.5f;

		if (data.has("producingTime"))
			data.get("producingTime").asFloat();

		if (data.has("producingTime"))
			data.get("producingTime").asFloat();

		if (data.has("handOffsetX"))
			handOffsetX = data.get("handOffsetX").asFloat();
		else
			handOffsetX = 0;

		if (data.has("handOffsetY"))
			handOffsetY = data.get("handOffsetY").asFloat();
		else
			handOffsetY = 1;

		// Keyed by container or ingredient name; each child maps a skeleton slot name to an
		// attachment name.
		attachments = data.get("attachments");
		foodId = foodName;
	}

	/** The food's id as containers name it (their createFood value): the food name. */
	public String foodId;
}
