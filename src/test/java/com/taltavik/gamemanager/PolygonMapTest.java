/*
 * Writes small .map texts to temp files and loads them through PolygonMap.load, with libGDX's
 * HeadlessFiles as Gdx.files. The tests then check what lands in PolygonMap.entityMap,
 * map.collisionPolys and CameraController.polygon. Each test changes global state. The fields
 * capture the previous Gdx.files and camera polygon when JUnit builds the test instance, one
 * instance per test, and restore puts them back after every test.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

import org.junit.After;
import org.junit.Test;

/** PolygonMap's reader of the .map text format (documented on PolygonMap). */
public class PolygonMapTest {

    /**
     * Covers "#" comment lines, including one inside an entity that must not replace its name, a
     * position and scale shorter than three values, "@" lines read into properties, "!" lines read
     * into extraAttributes, and a collision polygon with a layer.
     */
    private static final String MAP = String.join("\n",
            "# test level",
            "[map]",
            "bounds=(0,0,2000,720)",
            "",
            "[Entity]",
            "type=EmptyObject",
            "name=box.1",
            "# name=commented.out",
            "typeId=372",
            "position=(10,20)",
            "scale=(-1,1)",
            "@belongsTo=a,b",
            "!isGUIEntity=true",
            "",
            "[collision]",
            "name=ground.001",
            "position=(0,600)",
            "points=0 0, 2000 0, 2000 120, 0 120",
            "@layer=wall",
            "");

    private final com.badlogic.gdx.Files previousFiles = Gdx.files;
    private final CollisionPoly previousCameraPolygon = CameraController.polygon;

    @After
    public void restore() {
        Gdx.files = previousFiles;
        CameraController.polygon = previousCameraPolygon;
    }

    @Test
    public void entityAndCollisionSectionsAreReadBack() throws Exception {
        File file = File.createTempFile("level", ".map");
        Files.write(file.toPath(), MAP.getBytes(StandardCharsets.UTF_8));
        Gdx.files = new HeadlessFiles();
        PolygonMap map = PolygonMap.createInstance();
        // The entity creator, the last argument, is null in this test.
        map.load(PolygonMap.TYPE_GAMEPLAY, new String[] {file.getAbsolutePath()}, null, ".tex", "gameData", null);

        EntityMapInfo info = PolygonMap.entityMap.get("box.1").mapInfo;
        assertEquals("EmptyObject", info.type);
        assertEquals("box.1", info.id);
        assertEquals(372, info.typeId);
        assertArrayEquals(new float[] {10, 20, 0}, info.position, 0f);   // missing z is 0
        assertArrayEquals(new float[] {-1, 1, 1}, info.scale, 0f);       // missing scale is 1
        assertEquals("a,b", info.properties.get("belongsTo"));
        assertEquals("true", info.extraAttributes.get("isGUIEntity"));

        assertEquals(1, map.collisionPolys.size());
        // The polygon's points span x 0..2000 and y 0..120 and are offset by position (0,600), so
        // it covers y 600..720 and (100,650) falls inside.
        CollisionPoly ground = map.findPolygon(100, 650, CollisionPoly.WALL_TYPE);
        assertSame(map.collisionPolys.get(0), ground);
        assertEquals("ground.001", ground.name);
        // The same point with another type gives null, so findPolygon also matches on the type
        // taken from "@layer=wall".
        assertNull(map.findPolygon(100, 650, CollisionPoly.GROUND_TYPE));
        // y 590 lies above the polygon's top at 600.
        assertNull(map.findPolygon(100, 590, CollisionPoly.WALL_TYPE));
        // The map bounds become the camera polygon; (1999,719) lies just inside its far corner.
        assertTrue(CameraController.polygon.isInside(1999, 719));
    }

    @Test
    public void aSwitchWhoseActorIsMissingStillLoads() throws Exception {
        File file = File.createTempFile("level", ".map");
        Files.write(file.toPath(), String.join("\n",
                "[map]",
                "bounds=(0,0,2000,720)",
                "",
                "[entity]",
                "type=Switch_v2",
                "name=lostSwitch",
                "position=(0,0,0)",
                "@activationType=automatic",
                "@actorAttributes=nobody,showTutorial,1,0",
                "").getBytes(StandardCharsets.UTF_8));
        Gdx.files = new HeadlessFiles();
        PolygonMap map = PolygonMap.createInstance();
        // The actor "nobody" names no entity in the file, and the header is lower case, unlike
        // "[Entity]" above; the test passes only if the load still builds the switch.
        map.load(PolygonMap.TYPE_GAMEPLAY, new String[] {file.getAbsolutePath()}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

        assertTrue(PolygonMap.entityMap.get("lostSwitch") instanceof Switch_v2);
    }
}
