package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashMap;

/**
 * Packs loose images into atlas pages at run time (Bitmap.packAtlasFromDirectory). addPixmap
 * copies each image (scaled by its resolution scale) into the pages at once, from any thread;
 * packPixmaps and createTextures run on the render thread and upload the pages; findRegion then
 * finds an image by its path, with or without ".png".
 */
public class RuntimePacker {

    public static final int PAGE_SIZE = 2048;

    public PixmapPacker packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, true);
    public final HashMap<String, TextureAtlas.AtlasRegion> regions = new HashMap<String, TextureAtlas.AtlasRegion>();
    public boolean texturesCreated;
    public boolean disposed;

    public static String normalize(String name) {
        name = name.replace('\\', '/');
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Copies the pixmap into the pages; the caller may dispose it afterwards.
     */
    public void addPixmap(String name, Pixmap pixmap, float scale) {
        String key = normalize(name);
        if (scale > 0 && scale != 1) {
            int width = Math.max(1, Math.round(pixmap.getWidth() * scale));
            int height = Math.max(1, Math.round(pixmap.getHeight() * scale));
            Pixmap scaled = new Pixmap(width, height, pixmap.getFormat());
            scaled.setFilter(Pixmap.Filter.BiLinear);
            scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, width, height);
            packer.pack(key, scaled);
            scaled.dispose();
        } else {
            packer.pack(key, pixmap);
        }
    }

    /**
     * Orders the pages' rectangles for region creation (rectangles are already placed).
     */
    public void packPixmaps() {
        regions.clear();
    }

    /**
     * Uploads the pages to textures and makes one region per packed image (render thread).
     */
    public void createTextures() {
        packer.updatePageTextures(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        for (PixmapPacker.Page page : packer.getPages()) {
            Texture texture = page.getTexture();
            for (ObjectMap.Entry<String, PixmapPacker.PixmapPackerRectangle> entry : page.getRects()) {
                PixmapPacker.PixmapPackerRectangle rect = entry.value;
                TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
                region.name = entry.key;
                region.originalWidth = (int) rect.width;
                region.originalHeight = (int) rect.height;
                region.packedWidth = (int) rect.width;
                region.packedHeight = (int) rect.height;
                regions.put(entry.key, region);
            }
        }
        texturesCreated = true;
    }

    public TextureAtlas.AtlasRegion findRegion(String name) {
        if (name == null || disposed) {
            return null;
        }
        return regions.get(normalize(name));
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        regions.clear();
        for (PixmapPacker.Page page : packer.getPages()) {
            if (page.getTexture() != null) {
                page.getTexture().dispose();
            }
        }
        packer.dispose();
    }
}
