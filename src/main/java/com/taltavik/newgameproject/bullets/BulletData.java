package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * The parameters of one shot. A spawner keeps a single instance and fills it before every
 * CustomBullet.createFromPool; Bullet.loadFromData and CustomBullet.initialize copy what they need.
 */
public class BulletData {
    // Common bullet state (Bullet.loadFromData).
    public Player player;
    /** Explodes on impact. */
    public boolean flag;
    public VFXData impactFx, reflectFx, extraFx, extraTrailFx, trailConfig;
    public boolean canBeDeflected, isReflected;
    /** Who fired: a BulletSpawner for enemy bullets. */
    public Entity owner;
    public float depth;
    public float posX, posY;
    /** Rotation of the bullet in degrees. */
    public float z;
    public float scaleX = 1f, scaleY = 1f;
    public float damage;
    /** Direction of travel; CustomBullet multiplies it by baseSpeed. */
    public float offsetX, offsetY;
    public int[] impactShakeIds;
    public int cameraShakeId = -1, cameraShakeAmount, cameraShakeRange;
    public ArrayList<Integer> soundIds;

    // Custom (spine) bullet behaviour (CustomBullet).
    /** The animation id the bullet plays. */
    public int bulletId;
    public boolean flipsFacing, homing, useAlternateAnim, hasExtraAction, armed, reverseAtEdge, mirrorWithBone;
    /** Seconds until the bullet expires; negative = never. */
    public float expiryTime = -1f;
    public float baseSpeed = 1f;
    public float health = 1f;
    /** Seconds between re-targeting; -1 = never. */
    public float retargetInterval = -1f;
    public float moveSpeed, range, homingDelay;
    public int impactEffectId;
    /** 0 keeps the bullet's hidden flag, 1 hides it, any other value shows it. */
    public int hiddenType;
    public int trailCount, trailOffset;
    public String trailEffectName;
    public Bone[] trailBones;
    /** The bone the bullet starts from and follows. */
    public Bone bone;

    // Spawner bookkeeping (BulletSpawner.spawnBullet).
    public int altBulletType;
    public VFXData spawnVfx;
    public ArrayList<Integer> spawnTypes;
    public boolean rotateWithParent, isAlternate, isSpecial, fromLaserSpawner;
    public String bulletName;
    public Bone[] bulletFrames;
    public int frameCount, startFrame;

    public BulletData() {
    }

    /** A data bag for shots fired by owner. */
    public BulletData(Entity owner) {
        this.owner = owner;
    }
}
