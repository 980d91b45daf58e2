package com.taltavik.platform;

import e.b.a.u.s.f_2;
import e.b.a.u.s.h;

public class Bitmap$8 implements Runnable {

	public PixmapAtlas atlas;
	public String path;
	public Bitmap target;

	@Override
	public void run() {
		h.a_2 atlasRegion = atlas.findRegion(path);
		f_2 sprite=  new f_2(atlasRegion);
		
		target.sprite = sprite;
		target.texture = sprite.f();
		// Set last, because a thread polling asyncDone expects sprite and texture already
		// assigned.
		target.asyncDone = true;

	}

}
