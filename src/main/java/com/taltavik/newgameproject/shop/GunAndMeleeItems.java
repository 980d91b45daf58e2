package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A gun or melee weapon (categories 7 pistols, 1 rifles, 8 melee). ItemInfo "ammo" and
 * "maxAmmo" make a special gun with limited ammo.
 */
public class GunAndMeleeItems extends Information {

    public static DictionaryKeyValue<String, Gun> gunCache = new DictionaryKeyValue<String, Gun>();

    public int ammo = -1;
    public int maxAmmo = -1;

    public GunAndMeleeItems(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue data, int category, JsonValue itemInfo) {
        super.load(data, category, itemInfo);
        if (itemInfo != null) {
            ammo = itemInfo.getInt("ammo", -1);
            maxAmmo = itemInfo.getInt("maxAmmo", ammo);
        }
    }

    /** The gun type of the category: pistols are secondary, rifles primary, melee melee. */
    public int getGunType() {
        if (ammo >= 0) {
            return Gun.TYPE_SPECIAL;
        }
        if (category == 8) {
            return Gun.TYPE_MELEE;
        }
        return category == 7 ? Gun.TYPE_SECONDARY : Gun.TYPE_PRIMARY;
    }

    /** The gun of a shop item, made once and cached; an unknown id gives a primary gun. */
    public static Gun getGun(String id) {
        Gun gun = gunCache.get(id);
        if (gun != null) {
            return gun;
        }
        Information info = InformationCenter.informationById == null ? null : InformationCenter.getInformation(id);
        if (info instanceof GunAndMeleeItems) {
            GunAndMeleeItems item = (GunAndMeleeItems) info;
            gun = item.ammo >= 0 ? new Gun(id, Gun.TYPE_SPECIAL, item.ammo, item.maxAmmo) : new Gun(id, item.getGunType());
        } else {
            gun = new Gun(id, Gun.TYPE_PRIMARY);
        }
        gunCache.put(id, gun);
        return gun;
    }

    public static void clearCache() {
        gunCache.clear();
    }
}
