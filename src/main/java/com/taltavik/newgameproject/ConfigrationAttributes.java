/*
 * Loads a key-value dictionary from a resource path and turns its entries into typed settings for
 * an entity, bullet or wave. The constructor checks each known key and parses it only when
 * present, so an absent key leaves the field at its initial value: zero, false, null, or the
 * explicit defaults of bulletImpact and rangeCenterOffset. A present key with malformed numeric
 * text makes its parse call throw NumberFormatException, which aborts construction. The raw
 * dictionary stays reachable through attributes until dispose clears it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ConfigrationAttributes {
    /**
     * Holds the numeric id that PlatformService.getStringId returns for the bulletImpact entry;
     * stays 0 when the key is absent.
     */
    public int bulletImpact = 0;
    /**
     * Defaults to 100 and is overwritten only when the dictionary has a rangeCenterOffset key.
     */
    public float rangeCenterOffset = 100;
    public DictionaryKeyValue<String, String> attributes;
    public float hp;
    public float damage, damageMultiplier;

    public float explosionScale;
    public float speed, gravity, maxDownwardVelocity;
    public float angularVelocity, playerChaserAngularVelocity;
    public boolean isLoop, isSequence;
    /**
     * Interval entries are kept as raw strings and not parsed, so any text is accepted for them.
     */
    public String intervalBetweenTwoObjects, intervalBetweenTwoWaves;

    public float timeInterval;
    public boolean isRandomSpawn;
    public String randomBlasts, bigBlast;
    public float dieBlastTime;

    /**
     * Re-entry guard for dispose: true only while a dispose call is running.
     */
    public boolean disposing = false;
    public boolean enabled;
    public float homingTurnRate, playerHomingTurnRate;
    public boolean isActivatedFromWaveSwitch;

    public ConfigrationAttributes(String path) {
        // Every later step calls methods on this map, so a null result would fail at the first
        // containsKey.
        attributes = LoadResources.loadDictionary(path);

        if (attributes.containsKey("HP")) {
            // HP accepts any float text such as "120.5"; text such as "abc" throws
            // NumberFormatException.
            hp = Float.parseFloat(attributes.get("HP"));
        }
        if (attributes.containsKey("hp_multipliers")) {
            Utility.splitString(attributes.get("hp_multipliers"));
        }
        if (attributes.containsKey("attackSpeedTimer")) {
            // Float keys accept forms such as "1.5", "2" or "1e3" and tolerate surrounding spaces,
            // since Float.parseFloat trims them.
            float value = Float.parseFloat(attributes.get("attackSpeedTimer"));
        }
        if (attributes.containsKey("timeBetweenEnemySpawn")) {
            float value = Float.parseFloat(attributes.get("timeBetweenEnemySpawn"));
        }
        if (attributes.containsKey("bombPlantLoop")) {
            // Integer keys such as this one reject decimal text: "2.0" throws here, though
            // Float.parseFloat would accept it.
            int value = Integer.parseInt(attributes.get("bombPlantLoop"));
        }
        if (attributes.containsKey("shootSpeed")) {
            float value = Float.parseFloat(attributes.get("shootSpeed"));
        }
        if (attributes.containsKey("changeDirectionTimer")) {
            float value = Float.parseFloat(attributes.get("changeDirectionTimer"));
        }
        if (attributes.containsKey("configInitialMoveStraightTime")) {
            float value = Float.parseFloat(attributes.get("configInitialMoveStraightTime"));
        }
        if (attributes.containsKey("damage")) {
            // damage and damageMultiplier are read from separate keys, so either one can be
            // present without the other.
            this.damage = Float.parseFloat(attributes.get("damage"));
        }
        if (attributes.containsKey("damageMultiplier")) {
            this.damageMultiplier = Float.parseFloat(attributes.get("damageMultiplier"));
        }
        if (attributes.containsKey("scale")) {
            float value = Float.parseFloat(attributes.get("scale"));
        }
        if (attributes.containsKey("maxEnemySpawned")) {
            int value = Integer.parseInt(attributes.get("maxEnemySpawned"));
        }
        if (attributes.containsKey("explosionScale")) {
            this.explosionScale = Float.parseFloat(attributes.get("explosionScale"));
        }
        if (attributes.containsKey("destroyTime")) {
            // destroyTime is read as a long, so it accepts whole numbers beyond int range but no
            // decimal point.
            long value = Long.parseLong(attributes.get("destroyTime"));
        }
        if (attributes.containsKey("speed")) {
            this.speed = Float.parseFloat(attributes.get("speed"));
        }
        if (attributes.containsKey("chargedSpeed")) {
            float value = Float.parseFloat(attributes.get("chargedSpeed"));
        }
        if (attributes.containsKey("gravity")) {
            this.gravity = Float.parseFloat(attributes.get("gravity"));
        }
        if (attributes.containsKey("maxDownwardVelocity")) {
            this.maxDownwardVelocity = Float.parseFloat(attributes.get("maxDownwardVelocity"));
        }
        if (attributes.containsKey("range")) {
            float value = Float.parseFloat(attributes.get("range"));
        }
        if (attributes.containsKey("rangeCenterOffset")) {
            this.rangeCenterOffset = Float.parseFloat(attributes.get("rangeCenterOffset"));
        }
        if (attributes.containsKey("rangeY")) {
            float value = Float.parseFloat(attributes.get("rangeY"));
        }
        if (attributes.containsKey("dieVelocityX")) {
            float value = Float.parseFloat(attributes.get("dieVelocityX"));
        }
        if (attributes.containsKey("dieVelocityY")) {
            float value = Float.parseFloat(attributes.get("dieVelocityY"));
        }
        if (attributes.containsKey("dieBlinkTime")) {
            float value = Float.parseFloat(attributes.get("dieBlinkTime"));
        }
        if (attributes.containsKey("facePlayer")) {
            // Boolean.parseBoolean never throws: only "true" in any letter case yields true, and
            // any other text, such as "yes", yields false.
            boolean value = Boolean.parseBoolean(attributes.get("facePlayer"));
        }
        if (attributes.containsKey("hpShield")) {
            float value = Float.parseFloat(attributes.get("hpShield"));
        }
        if (attributes.containsKey("radius")) {
            float value = Float.parseFloat(attributes.get("radius"));
        }
        if (attributes.containsKey("angularVelocity")) {
            this.angularVelocity = Float.parseFloat(attributes.get("angularVelocity"));
        }
        if (attributes.containsKey("playerChaserAngularVelocity")) {
            this.playerChaserAngularVelocity = Float.parseFloat(attributes.get("playerChaserAngularVelocity"));
        }
        // The homing turn rates are the angular velocities under the names bullets read.
        this.homingTurnRate = this.angularVelocity;
        // Both copies must follow the two angular-velocity parses above; placed earlier, they
        // would copy 0.
        this.playerHomingTurnRate = this.playerChaserAngularVelocity;
        // getOrDefault supplies "false" when the isActivatedFormWaveSwitch key is absent, so this
        // field is assigned on every construction, unlike the conditional fields.
        this.isActivatedFromWaveSwitch = Boolean.parseBoolean(attributes.getOrDefault("isActivatedFormWaveSwitch", "false"));
        if (attributes.containsKey("criticalAngularVelocity")) {
            float value = Float.parseFloat(attributes.get("criticalAngularVelocity"));
        }
        if (attributes.containsKey("isLoop")) {
            // isLoop and isSequence stay false unless their keys are present.
            this.isLoop = Boolean.parseBoolean(attributes.get("isLoop"));
        }
        if (attributes.containsKey("isSequence")) {
            this.isSequence = Boolean.parseBoolean(attributes.get("isSequence"));
        }
        if (attributes.containsKey("intervalBetweenTwoObjects")) {
            this.intervalBetweenTwoObjects = attributes.get("intervalBetweenTwoObjects");
        }
        if (attributes.containsKey("intervalBetweenTwoWaves")) {
            this.intervalBetweenTwoWaves = attributes.get("intervalBetweenTwoWaves");
        }
        if (attributes.containsKey("powerUpAttachnment")) {
            String value = attributes.get("powerUpAttachnment");
        }
        if (attributes.containsKey("rangeDistance")) {
            String value = attributes.get("rangeDistance");
        }
        if (attributes.containsKey("restTimer")) {
            float value = Float.parseFloat(attributes.get("restTimer"));
        }
        if (attributes.containsKey("hurtVelocityX")) {
            float value = Float.parseFloat(attributes.get("hurtVelocityX"));
        }
        if (attributes.containsKey("keepRunning")) {
            boolean value = Boolean.parseBoolean(attributes.get("keepRunning"));
        }
        if (attributes.containsKey("immuneTimer")) {
            float value = Float.parseFloat(attributes.get("immuneTimer"));
        }
        if (attributes.containsKey("clipSize")) {
            int value = Integer.parseInt(attributes.get("clipSize"));
        }
        if (attributes.containsKey("fireRate")) {
            // fireRate is read as an int, so a value like "0.5" fails here even though the nearby
            // timer keys allow fractions.
            int value = Integer.parseInt(attributes.get("fireRate"));
        }
        if (attributes.containsKey("criticalChance")) {
            int value = Integer.parseInt(attributes.get("criticalChance"));
        }
        if (attributes.containsKey("criticalDamage")) {
            float value = Float.parseFloat(attributes.get("criticalDamage"));
        }
        if (attributes.containsKey("removeTimer")) {
            float value = Float.parseFloat(attributes.get("removeTimer"));
        }
        if (attributes.containsKey("breakTimer")) {
            float value = Float.parseFloat(attributes.get("breakTimer"));
        }
        if (attributes.containsKey("standLoop")) {
            int value = Integer.parseInt(attributes.get("standLoop"));
        }
        if (attributes.containsKey("attackLoop")) {
            int value = Integer.parseInt(attributes.get("attackLoop"));
        }
        if(attributes.containsKey("timeInterval")){
            // timeInterval is kept as a float on the object and stays 0 when the key is absent.
            this.timeInterval = Float.parseFloat(attributes.get("timeInterval"));
        }
        if(attributes.containsKey("count")){
            int value = Integer.parseInt(attributes.get("count"));
        }
        if(attributes.containsKey("jumpSpeed")){
            float value = Float.parseFloat(attributes.get("jumpSpeed"));
        }
        if(attributes.containsKey("jumpHeight")){
            float value = Float.parseFloat(attributes.get("jumpHeight"));
        }
        if(attributes.containsKey("botJumpHeight")){
            float value = Float.parseFloat(attributes.get("botJumpHeight"));
        }
        if(attributes.containsKey("isRandomSpawn")){
            // isRandomSpawn is set only from an explicit key; a missing key means false.
            this.isRandomSpawn = Boolean.parseBoolean(attributes.get("isRandomSpawn"));
        }
        if(attributes.containsKey("acidicBodyDamage")){
            int value = Integer.parseInt(attributes.get("acidicBodyDamage"));
        }
        if(attributes.containsKey("bulletDamage")){
            int value = Integer.parseInt(attributes.get("bulletDamage"));
        }
        if(attributes.containsKey("isDestroyable")){
            boolean value = Boolean.parseBoolean(attributes.get("isDestroyable"));
        }
        if(attributes.containsKey("bulletLifeTimer")){
            float value = Float.parseFloat(attributes.get("bulletLifeTimer"));
        }

        if(attributes.containsKey("bulletImpact")){
            // getStringId turns the configured name into the numeric id stored here, replacing the
            // default 0.
            this.bulletImpact = PlatformService.getStringId(attributes.get("bulletImpact"));
        }

        if (attributes.containsKey("randomBlasts")) {
            // randomBlasts and bigBlast keep their text unparsed, and they stay null when absent.
            this.randomBlasts = attributes.get("randomBlasts");
        }

        if (attributes.containsKey("bigBlast")) {
            this.bigBlast = attributes.get("bigBlast");
        }

        if (attributes.containsKey("dieBlastTime")) {
            this.dieBlastTime = Float.parseFloat(attributes.get("dieBlastTime"));
        }

        if(attributes.containsKey("grenadePathType")){
            String value = attributes.get("grenadePathType");
        }
        if(attributes.containsKey("grenadeSpeed")){
            float value = Float.parseFloat(attributes.get("grenadeSpeed"));
        }
        if(attributes.containsKey("grenadeGravity")){
            float value = Float.parseFloat(attributes.get("grenadeGravity"));
        }
        // bulletSpeed falls back to "0" through getOrDefault, so an absent key parses without
        // error; malformed text still throws.
        float value = Float.parseFloat(attributes.getOrDefault("bulletSpeed", "0"));
    }

    public void dispose() {
        // A call made while an earlier dispose is still running returns here. Otherwise the flag
        // is raised, the map released and the flag lowered, so later calls run again.
        if (disposing) {
            return;
        }
        disposing = true;
        // After this, attributes is null while the parsed fields keep their values, so callers
        // must read settings from the fields rather than the map.
        attributes = null;
        disposing = false;
    }
}
