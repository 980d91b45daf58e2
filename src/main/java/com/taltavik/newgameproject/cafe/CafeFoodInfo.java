package com.taltavik.newgameproject.cafe;

import e.b.a.y.o;

/**
 * Definition of one food, read from one entry of the food data at load time.
 */
public class CafeFoodInfo {

	public String foodName;
	public String[] stages;
	public o attachments;
	/**
	 * Returns null when the key is absent, so stages and stagesCost can be null for a food that
	 * lacks them.
	 */
	public String[] parseStringArray(o obj) {
		if (obj == null) return null;
		return obj.m();
	}
	public final int[] parseIntArray(o obj) {
		if (obj == null) return null;
		return obj.i();
	}
	public int[] stagesCost;

	public boolean canBeServedRaw;
	public float scale;
	public float orderPanelScale;
	public float handOffsetX;
	public float handOffsetY;
	public String path;
	/**
	 * Optional keys fall back to defaults: canBeServedRaw true, scale 1, orderPanelScale 0.5,
	 * handOffsetX 0, handOffsetY 1.
	 */
	public CafeFoodInfo(o data) {
		foodName = data.e_4;
		stages =  parseStringArray(data.p("stages"));
		stagesCost = parseIntArray(data.p("stagesCost"));

		if(data.p("path") != null)
			path = data.p("path").l();


		if (data.C("canBeServedRaw")) canBeServedRaw = data.p("canBeServedRaw").a();
		else canBeServedRaw = true;

		if (data.C("scale")) scale = data.p("scale").c();
		else scale = 1;

		if (data.C("orderPanelScale")) orderPanelScale = data.p("orderPanelScale").c();
		else orderPanelScale = 0.5f;

		if (data.C("producingTime"))
			data.p("producingTime").c();

		if (data.C("producingTime"))
			data.p("producingTime").c();

		if (data.C("handOffsetX"))
			handOffsetX = data.p("handOffsetX").c();
		else
			handOffsetX = 0;

		if (data.C("handOffsetY"))
			handOffsetY = data.p("handOffsetY").c();
		else
			handOffsetY = 1;

		// Left null when absent; hasAttachment and removeAttachments check for that.
		attachments = data.p("attachments");
	}
}
