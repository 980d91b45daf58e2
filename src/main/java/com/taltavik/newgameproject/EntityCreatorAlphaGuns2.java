package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.cafe.Assistant;
import com.taltavik.newgameproject.cafe.CafeCornerCustomerQueue;
import com.taltavik.newgameproject.cafe.CafeDustBin;
import com.taltavik.newgameproject.cafe.CafeFoodContainer;
import com.taltavik.newgameproject.cafe.CustomerSpawner;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarNonUpgradable;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Locale;

/**
 * Builds the game's entities from the records of a map. PolygonMap.load hands every EntityMapInfo
 * to {@link #getGameObject}; the record's {@code type} names the class to build (its simple class
 * name, compared ignoring case, e.g. "decorationAnimation" or "CafeFoodContainer") and, for
 * skeleton-based classes, {@code texture} names the skeleton (a key of PolygonMap.skeletonResources,
 * else a skeleton folder). The entity is built but not registered: the loader, and the game when it
 * spawns entities later, register them through the static add methods.
 */
public class EntityCreatorAlphaGuns2 {

    /** typeIds of the map classes whose constructors do not set a useful one. */
    public static final int BULLET_SPAWNER_TYPE = 353;
    public static final int LASER_NODE_TYPE = 352;
    public static final int EXPLOSIVE_OBJECT_TYPE = 356;
    public static final int REWARD_BASKET_TYPE = 113;

    public EntityCreatorAlphaGuns2() {
    }

    /**
     * The entity the record describes, with typeId and mapInfo set, or null when the record has no
     * known type (the loader then skips it).
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo info) {
        if (info == null || info.type == null) {
            return null;
        }
        Entity entity = create(map, info.type.trim().toLowerCase(Locale.ROOT), info);
        if (entity != null) {
            entity.mapInfo = info;
            if (entity.initialMapInfo == null) {
                entity.initialMapInfo = info;
            }
        }
        return entity;
    }

    private Entity create(PolygonMap map, String type, EntityMapInfo info) {
        switch (type) {
            // game objects
            case "player": {
                // The waitress stands where the map places her (Player.applySpawnInfo).
                Player player = new Player(info);
                player.applySpawnInfo(info, true);
                return player;
            }
            case "enemycustomanim":
            case "enemy":
                return new EnemyCustomAnim(getSkeleton(map, info), info);
            case "customvfx":
                return new CustomVFX(info);
            case "enemydamagingobject":
                return new EnemyDamagingObject(info);
            case "lasernode": {
                LaserNode node = new LaserNode() {
                };
                node.typeId = LASER_NODE_TYPE;
                return node;
            }
            case "bulletspawner": {
                BulletSpawner spawner = new BulletSpawner();
                spawner.typeId = BULLET_SPAWNER_TYPE;
                if (spawner.bulletData == null) {
                    spawner.bulletData = new BulletData();
                }
                return spawner;
            }
            case "explosiveobject":
                return new ExplosiveObject(EXPLOSIVE_OBJECT_TYPE, info);
            case "rewardbasket":
                return new RewardBasket(REWARD_BASKET_TYPE, info);
            case "parachute":
                return new Parachute(info);
            case "wave":
                return new Wave(info);
            case "wavemanager":
                return new WaveManager(info);
            case "wavemanagerspawnpoint":
                return new WaveManagerSpawnPoint(info);
            case "objectspawner":
                return new ObjectSpawner(info);
            case "objectbottom":
                return new ObjectBottom(info);
            case "simpleobject":
                return new SimpleObject(info);
            case "emptyobject":
                return new EmptyObject(info);
            case "tutorialmessage":
                return new TutorialMessage(info);
            case "cameraobject":
                return new CameraObject(info);
            case "decorationtruck":
                BitmapCacher.loadTruckSkeleton();
                return new DecorationTruck(info);
            case "gridblocker":
                return new GridBlocker(info);
            case "waitresstargetposition":
                return new WaitressTargetPosition(info);
            case "checkpoint":
                return new Checkpoint(info);
            case "smallhealthbar":
                return new SmallHealthBar(info);
            case "directionpointer":
                return new DirectionPointer(info);
            case "formationattack":
                return new FormationAttack(info);
            // cafe
            case "assistant":
                return new Assistant(info);
            case "customerspawner":
                return new CustomerSpawner(info);
            case "cafecornercustomerqueue":
                return new CafeCornerCustomerQueue(info);
            case "cafedustbin":
                return new CafeDustBin(info);
            case "cafefoodcontainer":
                // The container loads its own skeleton from its container info.
                return new CafeFoodContainer(null, info);
            // engine entities
            case "switch_v2":
            case "switch":
                return new Switch_v2(info);
            case "decorationimage":
                return new DecorationImage(info);
            case "decorationpolygon":
                return new DecorationPolygon(info);
            case "decorationpolygonmoving":
                return new DecorationPolygonMoving(info);
            case "decorationanimation":
                return new DecorationAnimation(getSkeleton(map, info), info);
            case "decorationanimationmoving":
                return new DecorationAnimationMoving(getSkeleton(map, info), info);
            case "decorationtext":
                return new DecorationText(info);
            case "musicnode":
                return new MusicNode(info);
            case "soundnode":
                return new SoundNode(info);
            // GUI maps
            case "decorationtextunlockinfo":
                return new DecorationTextUnlockInfo(info);
            case "decorationtextweaponparts":
                return new DecorationTextWeaponParts(info);
            case "guibuttonanimated":
                return new GUIButtonAnimated(getSkeleton(map, info), info, getInt(info, "drawMode", 0), getInt(info, "groupId", 0));
            case "guibuttonscrollable":
                return new GUIButtonScrollable(getSkeleton(map, info), info, getInt(info, "drawMode", 0), getInt(info, "groupId", 0));
            case "iapguibuttonscrollable":
                return new IAPGUIButtonScrollable(getSkeleton(map, info), info, getInt(info, "drawMode", 0), getInt(info, "groupId", 0));
            case "guidatabarnonupgradable":
                return new GUIDataBarNonUpgradable(info);
            case "lowgadgetindicator":
                return new LowGadgetIndicator(info);
            case "verylowindicator":
                return new VeryLowIndicator(info);
            case "levelselectareaimage":
                return new LevelSelectAreaImage(info);
            default:
                return null;
        }
    }

    /** The skeleton the record's texture names: a map resource, else the folder loaded once. */
    public static SkeletonResources getSkeleton(PolygonMap map, EntityMapInfo info) {
        String key = info.texture;
        if (key == null) {
            return null;
        }
        SkeletonResources resources = map == null ? null : map.skeletonResources.get(key);
        if (resources == null) {
            resources = new SkeletonResources(key, 1f);
            if (map != null) {
                map.skeletonResources.put(key, resources);
            }
        }
        return resources;
    }

    private static int getInt(EntityMapInfo info, String key, int defaultValue) {
        if (info.properties == null || !info.properties.containsKey(key)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(info.properties.get(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Registers the entity with the map (entity list, update and draw, its collision) and under its
     * name. Safe to call for an entity the map already holds. properties may be null.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> properties) {
        if (map == null || entity == null) {
            return;
        }
        addElementEntityList(map, entity, name);
        if (entity instanceof GameObject) {
            map.registerCollision((GameObject) entity);
        }
    }

    /** Run-time decals and particles: entity list and name only, no collision. */
    public static void addElementEntityList(PolygonMap map, Entity entity, String name) {
        if (map == null || entity == null) {
            return;
        }
        map.addEntity(entity);
        if (name != null) {
            PolygonMap.entityMap.put(name, entity);
        }
    }

    /** Children spawned by formations: entity list plus collision list. */
    public static void addtoEntityAndCollisionList(PolygonMap map, Entity entity, String name) {
        addToList(map, entity, name, null);
    }

    /** Unarmed enemy bullets are updated and drawn by the bullet manager. */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        if (manager == null || bullet == null) {
            return;
        }
        if (!manager.activeBullets.contains(bullet)) {
            manager.activeBullets.add(bullet);
        }
    }

    /** Armed (player-side) bullets are updated and drawn from the map's player-bullet list. */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        if (map == null || bullet == null) {
            return;
        }
        if (!map.playerCustomBullets.contains(bullet)) {
            map.playerCustomBullets.add(bullet);
        }
    }
}
