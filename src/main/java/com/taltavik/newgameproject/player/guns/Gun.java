package com.taltavik.newgameproject.player.guns;

/**
 * The data of one gun: its InformationCenter item id, display names, type and ammunition.
 */
public class Gun {
    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_SECONDARY = 1;
    public static final int TYPE_MELEE = 2;
    /** Guns with limited ammunition that live in the player's inventory (e.g. tried-out guns). */
    public static final int TYPE_SPECIAL = 3;

    /** InformationCenter item id, e.g. "smg4". */
    public String id;
    /** The gun's own id, the same as id unless a variant shares an item. */
    public String gunId;
    /** Image / display name of the gun. */
    public String gunName;
    public String name;
    public int type;
    public int ammo;
    public int maxAmmo;

    public Gun() {
    }

    public Gun(String id, int type) {
        this(id, type, -1, -1);
    }

    public Gun(String id, int type, int ammo, int maxAmmo) {
        this.id = id;
        this.gunId = id;
        this.gunName = id;
        this.name = id;
        this.type = type;
        this.ammo = ammo;
        this.maxAmmo = maxAmmo;
    }

    /** True for guns with unlimited ammunition (ammo < 0). */
    public boolean hasInfiniteAmmo() {
        return maxAmmo < 0;
    }

    public Gun copy() {
        Gun g = new Gun(id, type, ammo, maxAmmo);
        g.gunId = gunId;
        g.gunName = gunName;
        g.name = name;
        return g;
    }
}
