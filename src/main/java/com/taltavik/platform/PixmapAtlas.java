package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashMap;

/**
 * A texture atlas filled at run time from pixmaps (libGDX PixmapPacker pages). Entries are found
 * by name. Updating an entry with a pixmap of the same size redraws it in place; another size
 * packs it anew. Removing an entry forgets the name (its page space is not reused). Every change
 * uploads the pages, so it must run on the render thread (Bitmap posts it there).
 */
public class PixmapAtlas {

    public String name;
    public PixmapPacker packer;
    /** Packed rectangle name -> its region on the uploaded page. */
    public HashMap<String, TextureAtlas.AtlasRegion> regions = new HashMap<String, TextureAtlas.AtlasRegion>();
    public boolean useMipMaps;
    public Texture.TextureFilter minFilter;
    public Texture.TextureFilter magFilter = Texture.TextureFilter.Linear;
    /** Entry name -> name of its packed rectangle. */
    public HashMap<String, String> entries = new HashMap<String, String>();
    public int packCount;
    public boolean disposed;
    /** Packed rectangles not yet uploaded (see update). */
    public boolean pending;

    public PixmapAtlas(String name, int pageWidth, int pageHeight, int padding, boolean duplicateBorder, boolean useMipMaps) {
        this.name = name;
        this.useMipMaps = useMipMaps;
        this.minFilter = useMipMaps ? Texture.TextureFilter.MipMapLinearLinear : Texture.TextureFilter.Linear;
        packer = new PixmapPacker(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Packs unnamed pixmaps (found only through the atlas's regions).
     */
    public void addPixmaps(Array<Pixmap> pixmaps) {
        for (int i = 0; i < pixmaps.size; i++) {
            packer.pack("#" + (packCount++), pixmaps.get(i));
        }
        update();
    }

    public void updateEntry(String entryName, Pixmap pixmap) {
        String key = entries.get(entryName);
        if (key != null) {
            Rectangle rect = packer.getRect(key);
            PixmapPacker.Page page = packer.getPage(key);
            if (rect != null && page != null && (int) rect.width == pixmap.getWidth() && (int) rect.height == pixmap.getHeight()) {
                page.getPixmap().drawPixmap(pixmap, (int) rect.x, (int) rect.y);
                if (page.getTexture() != null) {
                    page.getTexture().draw(pixmap, (int) rect.x, (int) rect.y);
                }
                return;
            }
        }
        key = key == null && packer.getRect(entryName) == null ? entryName : entryName + "#" + (packCount++);
        packer.pack(key, pixmap);
        entries.put(entryName, key);
        update();
    }

    public void removeEntry(String entryName) {
        entries.remove(entryName);
    }

    public TextureAtlas.AtlasRegion findRegion(String entryName) {
        String key = entries.get(entryName);
        return key == null ? null : regions.get(key);
    }

    /**
     * Uploads new and changed pages and adds regions for new rectangles.
     */
    public void update() {
        pending = false;
        packer.updatePageTextures(minFilter, magFilter, useMipMaps);
        for (PixmapPacker.Page page : packer.getPages()) {
            Texture texture = page.getTexture();
            for (ObjectMap.Entry<String, PixmapPacker.PixmapPackerRectangle> entry : page.getRects()) {
                if (regions.containsKey(entry.key)) {
                    continue;
                }
                Rectangle rect = entry.value;
                TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
                region.name = entry.key;
                region.originalWidth = region.packedWidth = (int) rect.width;
                region.originalHeight = region.packedHeight = (int) rect.height;
                regions.put(entry.key, region);
            }
        }
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        entries.clear();
        regions.clear();
        for (PixmapPacker.Page page : packer.getPages()) {
            if (page.getTexture() != null) {
                page.getTexture().dispose();
            }
        }
        packer.dispose();
    }
}
