package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpriteFrame;

import java.util.Arrays;
import java.util.Random;

/**
 * Engine maths and text helpers. Angles are in degrees. The world is y-down; an angle "between" two
 * points is measured the mathematical way (counter-clockwise on screen), so a point straight above
 * lies at 90. Rotating a point about a centre uses x' = cx + dx*cos - dy*sin, y' = cy + dx*sin + dy*cos;
 * the six-argument rotate helpers take that cos and sin ready-made, the five-argument ones an angle.
 * Screen coordinates are the game's virtual screen (GameManager.viewWidth x viewHeight); world
 * coordinates follow the camera (CameraController edges and visible size).
 */
public class Utility {

    private static final Random random = new Random();

    // ------------------------------------------------------------------ trigonometry

    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    public static float sinDeg(float degrees) {
        return sin(degrees);
    }

    public static float cosDeg(float degrees) {
        return cos(degrees);
    }

    /** Arc tangent in degrees. */
    public static float atan(float value) {
        return (float) Math.toDegrees(Math.atan(value));
    }

    public static float arcTan(float value) {
        return atan(value);
    }

    public static float arcTanDegrees(float value) {
        return atan(value);
    }

    /** Direction of the vector (x, y) in degrees, -180..180. */
    public static float angleOf(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    public static float getAngle(float x, float y) {
        return angleOf(x, y);
    }

    /** Angle of the line from (x1, y1) to (x2, y2), counter-clockwise on the y-down screen. */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return angleOf(x2 - x1, y1 - y2);
    }

    public static float angleBetween(Point from, Point to) {
        return angleBetween(from.x, from.y, to.x, to.y);
    }

    public static float angleBetweenPoints(Point from, Point to) {
        return angleBetween(from, to);
    }

    public static float angle(Point from, Point to) {
        return angleBetween(from, to);
    }

    public static float angleBetweenCoordinates(float x1, float y1, float x2, float y2) {
        return angleBetween(x1, y1, x2, y2);
    }

    /** The angle in 0..360. */
    public static float normalizeAngle(float degrees) {
        float a = degrees % 360f;
        return a < 0 ? a + 360f : a;
    }

    /** Signed shortest turn from one angle to another, -180..180. */
    public static float shortestTurn(float from, float to) {
        float d = normalizeAngle(to - from);
        return d > 180f ? d - 360f : d;
    }

    /** Size of the shortest turn between two angles, 0..180. */
    public static float angleDifference(float a, float b) {
        return Math.abs(shortestTurn(a, b));
    }

    /** Moves an angle the fraction t of the shortest turn towards the target. */
    public static float lerpAngle(float from, float to, float t) {
        return from + shortestTurn(from, to) * t;
    }

    public static float interpolateAngle(float from, float to, float t) {
        return lerpAngle(from, to, t);
    }

    // ------------------------------------------------------------------ rotation about a centre

    public static float rotatePointX(float cx, float cy, float px, float py, float cos, float sin) {
        return cx + (px - cx) * cos - (py - cy) * sin;
    }

    public static float rotatePointY(float cx, float cy, float px, float py, float cos, float sin) {
        return cy + (px - cx) * sin + (py - cy) * cos;
    }

    public static float rotatePointX(float cx, float cy, float px, float py, float degrees) {
        return rotatePointX(cx, cy, px, py, cos(degrees), sin(degrees));
    }

    public static float rotatePointY(float cx, float cy, float px, float py, float degrees) {
        return rotatePointY(cx, cy, px, py, cos(degrees), sin(degrees));
    }

    /** Rotates by degrees, then scales the offset from the centre by (scaleX, scaleY). */
    public static float rotateX(float cx, float cy, float px, float py, float degrees, float scaleX, float scaleY) {
        float c = cos(degrees), s = sin(degrees);
        return cx + ((px - cx) * c - (py - cy) * s) * scaleX;
    }

    public static float rotateY(float cx, float cy, float px, float py, float degrees, float scaleX, float scaleY) {
        float c = cos(degrees), s = sin(degrees);
        return cy + ((px - cx) * s + (py - cy) * c) * scaleY;
    }

    public static float rotateX(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointX(cx, cy, px, py, cos, sin);
    }

    public static float rotateY(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointY(cx, cy, px, py, cos, sin);
    }

    public static float rotatedX(float cx, float cy, float px, float py, float degrees) {
        return rotatePointX(cx, cy, px, py, degrees);
    }

    public static float rotatedY(float cx, float cy, float px, float py, float degrees) {
        return rotatePointY(cx, cy, px, py, degrees);
    }

    public static float getRotatedX(float cx, float cy, float px, float py, float degrees) {
        return rotatePointX(cx, cy, px, py, degrees);
    }

    public static float getRotatedY(float cx, float cy, float px, float py, float degrees) {
        return rotatePointY(cx, cy, px, py, degrees);
    }

    public static float getRotatedX(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointX(cx, cy, px, py, cos, sin);
    }

    public static float getRotatedY(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointY(cx, cy, px, py, cos, sin);
    }

    public static float getRotatedPointX(float cx, float cy, float px, float py, float degrees) {
        return rotatePointX(cx, cy, px, py, degrees);
    }

    public static float getRotatedPointY(float cx, float cy, float px, float py, float degrees) {
        return rotatePointY(cx, cy, px, py, degrees);
    }

    public static float rotatePointGetX(float cx, float cy, float px, float py, float degrees) {
        return rotatePointX(cx, cy, px, py, degrees);
    }

    public static float rotatePointGetY(float cx, float cy, float px, float py, float degrees) {
        return rotatePointY(cx, cy, px, py, degrees);
    }

    public static float rotatePointXWithTrig(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointX(cx, cy, px, py, cos, sin);
    }

    public static float rotatePointYWithTrig(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointY(cx, cy, px, py, cos, sin);
    }

    public static float transformPointX(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointX(cx, cy, px, py, cos, sin);
    }

    public static float transformPointY(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointY(cx, cy, px, py, cos, sin);
    }

    public static float clampToBoundsX(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointX(cx, cy, px, py, cos, sin);
    }

    public static float clampToBoundsY(float cx, float cy, float px, float py, float cos, float sin) {
        return rotatePointY(cx, cy, px, py, cos, sin);
    }

    public static float scaleX(float cx, float cy, float px, float py, float degrees) {
        return rotatePointX(cx, cy, px, py, degrees);
    }

    public static float scaleY(float cx, float cy, float px, float py, float degrees) {
        return rotatePointY(cx, cy, px, py, degrees);
    }

    // ------------------------------------------------------------------ scalar maths

    /** from + (to - from) * t. */
    public static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    public static float clamp(float min, float max, float value) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Moves current towards target by at most step, never past it. */
    public static float approach(float current, float target, float step) {
        step = Math.abs(step);
        if (current < target) {
            return Math.min(current + step, target);
        }
        return Math.max(current - step, target);
    }

    public static float moveTowards(float current, float target, float step) {
        return approach(current, target, step);
    }

    public static float max(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    public static float min(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    /** -1 for a negative value, else 1 (a facing or mirror direction from a scale). */
    public static int sign(float value) {
        return value < 0 ? -1 : 1;
    }

    public static int getSign(float value) {
        return sign(value);
    }

    public static int signum(float value) {
        return sign(value);
    }

    public static int getDirection(float value) {
        return sign(value);
    }

    /** Index of the value nearest to target (-1 for an empty array). */
    public static int closestIndex(float[] values, float target) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; values != null && i < values.length; i++) {
            float d = Math.abs(values[i] - target);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** The value nearest to target (target itself for an empty array). */
    public static float getClosestValue(float[] values, float target) {
        int i = closestIndex(values, target);
        return i < 0 ? target : values[i];
    }

    // ------------------------------------------------------------------ points and distances

    public static float distance(Point a, Point b) {
        return getDistance(a.x, a.y, b.x, b.y);
    }

    /** Distance between two values on one axis. */
    public static float distance(float a, float b) {
        return Math.abs(a - b);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return getDistance(x1, y1, x2, y2);
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Unit vector from (x1, y1) towards (x2, y2); zero when the points coincide. */
    public static Point unitVector(float x1, float y1, float x2, float y2) {
        float d = getDistance(x1, y1, x2, y2);
        if (d == 0) {
            return new Point();
        }
        return new Point((x2 - x1) / d, (y2 - y1) / d);
    }

    public static Point unitVectorBetween(Point from, Point to) {
        return unitVector(from.x, from.y, to.x, to.y);
    }

    public static Point getDirection(Point from, Point to) {
        return unitVectorBetween(from, to);
    }

    /** Average of the points. */
    public static Point getCenter(Point[] points) {
        Point c = new Point();
        if (points == null || points.length == 0) {
            return c;
        }
        for (Point p : points) {
            c.x += p.x;
            c.y += p.y;
        }
        c.x /= points.length;
        c.y /= points.length;
        return c;
    }

    /** A random point inside the camera's current view. */
    public static Point getRandomPoint() {
        return new Point(CameraController.getLeft() + random.nextFloat() * CameraController.getWidth(),
                CameraController.getTop() + random.nextFloat() * CameraController.getHeight());
    }

    /** Whether (px, py) lies inside the polygon whose points are offset by (offsetX, offsetY). */
    public static boolean isPointInsidePolygon(float px, float py, Point[] polygon, float offsetX, float offsetY) {
        boolean inside = false;
        if (polygon == null) {
            return false;
        }
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            float xi = polygon[i].x + offsetX, yi = polygon[i].y + offsetY;
            float xj = polygon[j].x + offsetX, yj = polygon[j].y + offsetY;
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Logs bounds that are not numbers or whose edges are crossed (left > right, top > bottom). */
    public static void checkBounds(float left, float top, float right, float bottom) {
        if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom)
                || left > right || top > bottom) {
            if (Gdx.app != null) {
                Gdx.app.error("Utility", "bad bounds: " + left + "," + top + " - " + right + "," + bottom);
            }
        }
    }

    // ------------------------------------------------------------------ entities and rects

    /** Whether the entity's bounds overlap the rect. */
    public static boolean isInsideRect(Entity entity, Rect rect) {
        if (entity == null || rect == null) {
            return false;
        }
        return entity.left <= rect.right && entity.right >= rect.left
                && entity.top <= rect.bottom && entity.bottom >= rect.top;
    }

    public static boolean isObjectInRect(Entity entity, Rect rect) {
        return isInsideRect(entity, rect);
    }

    public static boolean isEntityInsideRect(Entity entity, Rect rect) {
        return isInsideRect(entity, rect);
    }

    public static boolean isWithinBounds(Entity entity, Rect rect) {
        return isInsideRect(entity, rect);
    }

    // ------------------------------------------------------------------ screen <-> world

    private static float worldPerScreenX() {
        // GameGDX keeps the virtual width in GameManager.viewWidth.
        return GameManager.viewWidth > 0 ? CameraController.getWidth() / GameManager.viewWidth : 1f;
    }

    private static float worldPerScreenY() {
        return GameManager.viewHeight > 0 ? CameraController.getHeight() / GameManager.viewHeight : 1f;
    }

    public static float screenToWorldX(float screenX) {
        return CameraController.getLeft() + screenX * worldPerScreenX();
    }

    public static float screenToWorldY(float screenY) {
        return CameraController.getTop() + screenY * worldPerScreenY();
    }

    public static float worldToScreenX(float worldX) {
        return (worldX - CameraController.getLeft()) / worldPerScreenX();
    }

    public static float worldToScreenY(float worldY) {
        return (worldY - CameraController.getTop()) / worldPerScreenY();
    }

    public static float screenToGameX(float x) {
        return screenToWorldX(x);
    }

    public static float screenToGameY(float y) {
        return screenToWorldY(y);
    }

    public static float toWorldX(float x) {
        return screenToWorldX(x);
    }

    public static float toWorldY(float y) {
        return screenToWorldY(y);
    }

    public static float toGameX(float x) {
        return screenToWorldX(x);
    }

    public static float toGameY(float y) {
        return screenToWorldY(y);
    }

    public static float toMapX(float x) {
        return screenToWorldX(x);
    }

    public static float toMapY(float y) {
        return screenToWorldY(y);
    }

    public static float toScreenX(float x) {
        return worldToScreenX(x);
    }

    public static float toScreenY(float y) {
        return worldToScreenY(y);
    }

    // ------------------------------------------------------------------ strings

    /**
     * Splits text at every occurrence of separator, taken literally; a regex-style escaped
     * separator ("\\|") means the character itself. Empty fields are kept except at the end.
     * Null text gives an empty array.
     */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        String sep = unescape(separator);
        if (sep.isEmpty()) {
            return new String[]{text};
        }
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        int start = 0;
        int at;
        while ((at = text.indexOf(sep, start)) >= 0) {
            parts.add(text.substring(start, at));
            start = at + sep.length();
        }
        parts.add(text.substring(start));
        int n = parts.size();
        while (n > 1 && parts.get(n - 1).isEmpty()) {
            n--;
        }
        return parts.subList(0, n).toArray(new String[0]);
    }

    private static String unescape(String separator) {
        if (separator == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < separator.length(); i++) {
            char c = separator.charAt(i);
            if (c == '\\' && i + 1 < separator.length()) {
                char next = separator.charAt(++i);
                sb.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Java regex split (String.split semantics); null text gives an empty array. */
    public static String[] splitRegex(String text, String regex) {
        return text == null ? new String[0] : text.split(regex);
    }

    /**
     * Literal split like split(), collecting the fields in parts (cleared first) as well; answers
     * them as an array.
     */
    public static String[] splitLiteral(String text, String separator, ArrayList<String> parts) {
        String[] fields = split(text, separator);
        if (parts != null) {
            parts.clear();
            for (String f : fields) {
                parts.add(f);
            }
        }
        return fields;
    }

    public static String[] splitString(String text, String separator) {
        return split(text, separator);
    }

    /** Splits a comma-separated list. */
    public static String[] splitString(String text) {
        return split(text, ",");
    }

    public static String[] splitTokens(String text, String separator) {
        return split(text, separator);
    }

    /** Splits a list of alternative asset names written "a|b|c" (spaces trimmed). */
    public static String[] splitNames(String names) {
        String[] parts = split(names, "|");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /** The file name of a path, without folders and extension: "a/b/c.png" gives "c". */
    public static String extractName(String path) {
        if (path == null) {
            return null;
        }
        String name = path.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * Asset path in the form the loaders use: '\' becomes '/', doubled slashes are merged and a
     * leading '/' is dropped.
     */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        while (p.contains("//")) {
            p = p.replace("//", "/");
        }
        return p.startsWith("/") ? p.substring(1) : p;
    }

    public static String getImagePath(String path) {
        return resolvePath(path);
    }

    /**
     * Name of a data entry without its variant suffix: JSON keys must be unique, so a repeated entry
     * is written "name#2"; everything from the first '#' is dropped and the rest trimmed.
     */
    public static String cleanName(String name) {
        if (name == null) {
            return null;
        }
        int cut = name.indexOf('#');
        return (cut >= 0 ? name.substring(0, cut) : name).trim();
    }

    public static String normalizeName(String name) {
        return cleanName(name);
    }

    /** The number with thousands separators: 12500 gives "12,500". */
    public static String formatNumber(int number) {
        return String.format(java.util.Locale.US, "%,d", number);
    }

    /** Floats of a list written "(a,b,c)" or "a,b,c". */
    public static float[] parseFloatArray(String text) {
        if (text == null) {
            return new float[0];
        }
        String t = text.trim();
        if (t.startsWith("(") || t.startsWith("[")) {
            t = t.substring(1);
        }
        if (t.endsWith(")") || t.endsWith("]")) {
            t = t.substring(0, t.length() - 1);
        }
        String[] parts = split(t, ",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /**
     * RGBA (0..1) of a colour written "(r,g,b[,a])" with 0..1 channels or "#RRGGBB[AA]"; alpha
     * defaults to 1.
     */
    public static float[] parseColor(String text) {
        float[] rgba = {1, 1, 1, 1};
        if (text == null) {
            return rgba;
        }
        String t = text.trim();
        if (t.startsWith("#")) {
            long v = Long.parseLong(t.substring(1), 16);
            boolean hasAlpha = t.length() > 7;
            int shift = hasAlpha ? 24 : 16;
            for (int i = 0; i < (hasAlpha ? 4 : 3); i++, shift -= 8) {
                rgba[i] = ((v >> shift) & 0xFF) / 255f;
            }
            return rgba;
        }
        float[] values = parseFloatArray(t);
        System.arraycopy(values, 0, rgba, 0, Math.min(4, values.length));
        return rgba;
    }

    public static ButtonAction[] parseButtonActions(String actions, GUIButtonAbstract owner) {
        return ButtonAction.parseAll(actions, owner);
    }

    // ------------------------------------------------------------------ arrays

    /** A copy of the array lengthened by extra null slots. */
    public static <T> T[] extendArray(T[] array, int extra) {
        return Arrays.copyOf(array, array.length + extra);
    }

    public static <T> T[] expandArray(T[] array, int extra) {
        return extendArray(array, extra);
    }

    public static <T> T[] extendSpriteFrameArray(T[] array, int extra) {
        return extendArray(array, extra);
    }

    public static <T> T[] extendIntArray(T[] array, int extra) {
        return extendArray(array, extra);
    }

    /** All arrays joined in order. */
    public static String[] concat(String[][] arrays) {
        int n = 0;
        for (String[] a : arrays) {
            n += a == null ? 0 : a.length;
        }
        String[] out = new String[n];
        int at = 0;
        for (String[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, out, at, a.length);
                at += a.length;
            }
        }
        return out;
    }

    public static boolean arrayContains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> toArrayList(String[] array) {
        ArrayList<String> list = new ArrayList<>(array == null ? 0 : array.length);
        for (int i = 0; array != null && i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    // ------------------------------------------------------------------ assets and threads

    public static SpriteFrame[] loadFrames(String path) throws java.io.IOException {
        return SpriteFrame.loadFrames(resolvePath(path));
    }

    /** Shows the bitmap in the slot's region attachment instead of its own image. */
    public static void setSlotBitmap(Slot slot, Bitmap bitmap) {
        if (slot == null || bitmap == null) {
            return;
        }
        Attachment attachment = slot.getAttachment();
        if (attachment instanceof RegionAttachment) {
            RegionAttachment region = (RegionAttachment) attachment;
            TextureRegion image = bitmap.sprite != null ? bitmap.sprite : new TextureRegion(bitmap.texture);
            region.setRegion(image);
            region.updateOffset();
        }
    }

    /** Runs r on the render (GL) thread: at once when called there, else queued for the next frame. */
    public static void runOnRenderThread(Runnable r) {
        if (Gdx.app == null || Thread.currentThread().getId() == GameGDX.mainThreadId) {
            r.run();
        } else {
            Gdx.app.postRunnable(r);
        }
    }

    /**
     * Makes GL objects (textures, atlases) on the render thread: at once when called there, else
     * queued for the next frame while the calling (loading) thread waits for the result.
     */
    public static <T> T createOnRenderThread(final java.util.concurrent.Callable<T> maker) {
        final java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(maker);
        runOnRenderThread(task);
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
