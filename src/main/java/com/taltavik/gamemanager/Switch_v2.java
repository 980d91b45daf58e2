/*
 * A map-placed switch that, when triggered, pushes attribute values to named actor entities and
 * pushes a second set of values when it turns off. The constructor only stores map data. onLoad
 * runs initializeState, which parses the actorAttributes rules, the activation and deactivation
 * types and the collision, and then linkActors, which resolves actor names and runs a startup
 * deactivation. Triggers arrive through onEvent, onTap, applyDamage, cinematic events and the
 * onSwitch callbacks. Each updateLogic call tracks contact enter and exit through inCollision and
 * collisionPending, advances both timers, applies gravity and tests the AND/OR state of linked
 * switches. isActive is the state that all of these paths read and set.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Switch_v2 extends GameObject {

    /**
     * Set true by activate and false by deactivateRules; toggle, updateActivationState, the button
     * and player-action handlers, and linked switches' AND/OR tests all read it.
     */
    public boolean isActive;

    /**
     * Set by every reported contact and cleared in updateLogic when there is no check entity, so
     * it stays true only while contact keeps being reported between updates.
     */
    public boolean inCollision;
    /**
     * Marks that an enter was handled and an exit is still owed; while set, further contacts do
     * not re-run the enter logic.
     */
    public boolean collisionPending;
    /**
     * Map position and rotation captured at construction; initializeState restores position from
     * startX and startY and passes startZ to parseActivationTypes.
     */
    public float startX;
    public float startY;
    public float startZ;
    /**
     * Re-entry guard for dispose.
     */
    public boolean isDisposing = false;
    /**
     * Counts the activate calls that passed the lock and limit checks; maxActivation is compared
     * against it.
     */
    public int activationCount;
    /**
     * 1 - lights
     * 2 - no animation
     * 3 - lever
     */
    public int animationType;
    /**
     * -1 = infinite
     */
    public int maxActivation;

    public DictionaryKeyValue<String, String> properties;
    /**
     * 1 - collision enter or touch
     * 2 - player action
     * 3 - reward basket
     * 6 - other switch
     * 7 - automatic
     * 8 - button
     * 9 - collision stay
     * 10 - timer
     */
    public int activationType;
    /**
     * 1 - collision enter
     * 2 - player action
     * 3 - timer
     * 4 - collision exit
     * 5 - never
     * 6 - other switch
     * 7 - automatic
     * 8 - button
     */
    public int deactivationType;
    /**
     * Created only for the "timer" deactivation type; activate restarts it and
     * updateDeactivationTimer deactivates the switch when it expires.
     */
    public Timer deactivationTimer;
    /**
     * One rule per "|" segment of actorAttributes; the array indices are also the keys of
     * randomPool.
     */
    public SwitchRule_v2[] rules;
    /**
     * Polled only while activationType is 10 and the switch is visible.
     */
    public Timer activationTimer;
    public boolean ignoreCollisions;
    public boolean isRandom;
    public boolean isLocked = false;
    /**
     * Holds the rule indices 0..n-1 built by initRandomPool; activate draws from it in random
     * mode.
     */
    public NumberPool<Integer> randomPool;
    /**
     * Rule picked by the last random activation; deactivateRules reverses only this rule.
     */
    public int selectedRuleIndex;
    /**
     * When set, contact is decided by testing this entity against the switch on each update, and
     * plain contact events (603) are ignored.
     */
    public Entity checkCollisionEntity;
    public String checkCollisionWith;
    /**
     * Receives mapInfo.polygonPoints; CollisionBlender uses it for switches without animation.
     */
    public float[] colorValues;
    public boolean skipNextSound, enemySwitch, applyGravity;
    /**
     * Switches named in belongsTo; updateLogic combines their isActive values under
     * logicCondition.
     */
    public ArrayList<Switch_v2> logicSwitches;
    public logicConditions logicCondition = logicConditions.NA;

    /**
     * Only stores map data; rules, types and collision are built later in onLoad, so rules stays
     * null until then.
     */
    public Switch_v2(EntityMapInfo mapInfo) {
        super(9992, mapInfo);
        initFromInfo(mapInfo.position[0], mapInfo.position[1], mapInfo.rotation[2], mapInfo.entityData, mapInfo.polygonPoints);
    }

    @Override
    public void onAnimationComplete(int animID) {
        // Once a one-shot on or off animation finishes, the matching idle animation is set; the
        // lights animations have no idle follow-up here.
        if (animID == Constants.SWITCH_ON) {
            animation.setAnimation(Constants.SWITCH_ON_IDLE, false, -1);
        } else if (animID == Constants.SWITCH_OFF) {
            animation.setAnimation(Constants.SWITCH_OFF_IDLE, false, -1);
        }

    }

    @Override
    public void onTap(float colX, float colY) {
        super.onTap(colX, colY);
        // A tap counts as contact only for collision-enter switches, and it activates even when
        // the switch is already active.
        if (activationType == 1 && !ignoreCollisions) {
            activate();
        }
    }

    @Override
    public void onLoad() {
        initializeState();
        linkActors();
    }

    @Override
    public void onAfterCreated() {
        // Automatic switches fire once creation completes; onActivated handles automatic
        // deactivation.
        if (activationType == 7 && !isActive) {
            activate();
        }
    }

    @Override
    public void applyDamage(Entity gameObject, float damage) {
        if (ignoreCollisions == true) return;
        // Damage counts only from entities whose spawnedCount is 1. Example: with health 10, hits
        // of 4 leave 6, then 2; the third hit gives -2, which is clamped to 0 and activates the
        // switch. Later hits are ignored until deactivateRules refills health from maxHealth.
        if (gameObject.spawnedCount == 1) {
            if (this.health > 0.0f) {
                this.health -= damage;
                if (this.health <= 0.0f) {
                    this.health = 0;
                    activate();
                }
            }
        }
    }

    @Override
    public void handleCinematicEvent(String action, String[] values, Cinematic cinematic) {
        // Actions are matched case-insensitively; for ignoreCollisions the flag is read from
        // values[1], so that array needs at least two entries.
        if (action.equalsIgnoreCase("activate")) {
            activate();
        } else if (action.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (action.equalsIgnoreCase("ignoreCollisions")) {
            ignoreCollisions = values[1].equals("1");
        }
    }

    public void activate() {
        // isActive is not checked, so a second call replays the animation, restarts the
        // deactivation timer, re-applies the rules and counts again.
        if (isLocked) return;
        // With maxActivation 2, the third call returns here before counting; -1 disables the
        // limit.
        if (maxActivation != -1 && activationCount >= maxActivation) return;
        activationCount += 1;
        //this method will be called to activate a particular switch
        if (animation != null) {
            playActivateAnim();
        }


        if (deactivationTimer != null) {
            // Restarting on each activation gives timer deactivation a fresh countdown every time.
            deactivationTimer.start();
        }


        if (isRandom == false) {
            for (int i = 0; i < rules.length; i++) {
                applyActivationRule(rules[i]);
            }
        } else {
            // Random mode needs randomPool from initRandomPool; the picked index is kept so that
            // deactivation reverses the same rule.
            selectedRuleIndex = randomPool.getNext();
            applyActivationRule(rules[selectedRuleIndex]);
        }

        isActive = true;

    }


    public final void checkCollisionStay() {
        // Collision-stay switches activate again on every update while contact holds, so
        // maxActivation is used up per update, not per contact.
        if (activationType != 9) {
            return;
        }

        if (inCollision && !ignoreCollisions) {
            activate();
        }
    }

    public final void applyGravity() {
        // Falling stops once snapToGround has set initialized. The speed grows by 0.5 per update
        // up to 8 and is then scaled by healthMultiplier; after 3 updates offset.y is 1.5.
        if (initialized) {
            return;
        }
        offset.y += 0.5f;

        if (offset.y > 8) {
            offset.y = 8;
        }

        position.y += offset.y * healthMultiplier;
    }

    public final void updateCheckEntity() {
        // The check entity is refreshed and tested against this switch's collision. A hit goes
        // through the same enter path as a contact event; a miss clears inCollision so that
        // handleCollisionExit fires on the next update.
        checkCollisionEntity.refresh();
        if (checkCollisionEntity.canCollide(collision)) {
            onEntityEntered();
        } else {
            inCollision = false;
        }


    }

    public final void handleCollisionExit() {
        // Enter sets both flags and updateLogic clears inCollision. If no new contact arrives
        // before the next update, this branch runs. Pending is cleared even when collisions are
        // ignored, so a later contact counts as a new enter.
        if (collisionPending && !inCollision) {
            if (!ignoreCollisions) {
                deactivateOnCollisionExit();
            }
            collisionPending = false;
        }
    }

    public final void parseBelongsTo(String name) {
        Entity entity;
        // With a logicCondition property, belongsTo is a comma list of switches that drive
        // activation. Names are not trimmed, so a space after a comma becomes part of the lookup
        // key, and each entity found is cast to Switch_v2.
        if (properties.containsKey("logicCondition")) {
            String[] belongsTo = name.split(",");
            logicSwitches = new ArrayList<Switch_v2>();
            for (int i = 0; i < belongsTo.length; i++) {
                PolygonMap.getInstance();
                logicSwitches.add((Switch_v2) PolygonMap.entityMap.get(belongsTo[i]));
            }
            // The value is lower-cased before matching, so "AND" also works; any other word gives
            // NA, which disables the logic test.
            logicCondition = parseLogicCondition(properties.get("logicCondition").toLowerCase());
        } else {
            // Without logicCondition, belongsTo names a single entity. An entity with typeId 113
            // is linked as a RewardBasket and overrides the parsed activation type with 3.
            entity = PolygonMap.entityMap.get(name);
            if (entity != null && entity.typeId == 113) {
                RewardBasket basket = (RewardBasket) entity;
                linkRewardBasket(basket);
                activationType = 3;
            }
        }
    }

    public final void linkRewardBasket(RewardBasket basket) {
        basket.triggerSwitch = this;
        for (int i = 0; i < rules.length; i++) {
            // The basket anchor comes from the activation values of positionX and positionY rules;
            // Y is negated, so an activation value of 50 gives anchorPoint.y -50.
            if (rules[i].getAttribute().equalsIgnoreCase("positionX")) {
                basket.anchorPoint.x = rules[i].getActivationValue();
            }
            if (rules[i].getAttribute().equalsIgnoreCase("positionY")) {
                basket.anchorPoint.y = -rules[i].getActivationValue();
            }
        }

    }


    @Override
    public void onReset() {
        // Re-parses the properties, rebuilds the rules and collision, and returns an unparented
        // switch to its map position.
        initializeState();
    }

    public void deactivate() {
        // Runtime deactivation passes startup false, so wave managers also receive deactivation
        // values.
        deactivateRules(false);
    }

    public void initRandomPool() {
        // linkActors runs first, which also performs the startup deactivation.
        linkActors();

        // The keys are the rule indices; three rules give 0, 1 and 2.
        Integer[] keys = new Integer[rules.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        randomPool = new NumberPool(keys);
    }

    public void deactivateRules(boolean startup) {
        if (isLocked) return;
        Debug.print("Switch Dectivate: " + this);

        if (animation != null) {
            playDeactivateAnim();
        }
        if (isRandom == false) {
            for (int i = 0; i < rules.length; i++) {
                applyDeactivationRule(rules[i], startup);
            }
        } else {
            // In random mode only the rule last chosen by activate is reversed.
            applyDeactivationRule(rules[selectedRuleIndex], startup);
        }

        // Refills health so a damage switch can be shot again after deactivation; switches without
        // hp keep maxHealth 0 and are skipped.
        if (maxHealth != 0) {
            health = maxHealth;
        }

        isActive = false;
    }

    public void drawDebugLines(PolygonSpriteBatch polyPoint, Point pointPos) {
        if (rules == null) return;
        // For each rule's actor, one line runs from the switch to the midpoint and a second line,
        // in another shade, from the midpoint to the actor, all offset by pointPos.
        for (int i = 0; i < rules.length; i++) {
            Entity waveManager = (Entity) rules[i].getActor();

            // Because this returns instead of skipping, a GlobalObject actor ends the drawing for
            // every later rule as well.
            if (waveManager instanceof GlobalObject) return;
            if (waveManager != null) {
                float midX = (waveManager.position.x + position.x) / 2.0f;
                float midY = (waveManager.position.y + position.y) / 2.0f;

                Bitmap.drawLineSimple(polyPoint, position.x - pointPos.x, position.y - pointPos.y, midX - pointPos.x, midY - pointPos.y, 3, 0x00, 0xFF, 0xFF, 0xFF);
                Bitmap.drawLineSimple(polyPoint, midX - pointPos.x, midY - pointPos.y, waveManager.position.x - pointPos.x, waveManager.position.y - pointPos.y, 3, 0x00, 0x99, 0xFF, 0xFF);
            }
        }
    }

    public final void applyDeactivationToEntity(SwitchRule_v2 rule, Entity entity) {
        // A null deactivation string marks a numeric rule; the string "---" marks a string rule
        // that has nothing to send.
        if (rule.getDeactivationString() == null) {
            entity.handleSwitchFloat(this, rule.getAttribute(), rule.getDeactivationValue());
        } else if (!rule.getDeactivationString().equalsIgnoreCase("---")) {
            entity.handleSwitchString(this, rule.getAttribute(), rule.getDeactivationString());
        }
    }

    public final void applyDeactivationRule(SwitchRule_v2 rule, boolean startup) {
        // -999 is the marker parseActorRules stores for a DONT_CARE or "---" value.
        if (rule.getDeactivationValue() == -999) {
            return;
        }

        Entity receiver = (Entity) rule.getActor();
        if (receiver == null) {
            return;
        }

        // During the startup deactivation from linkActors, wave managers are not touched.
        if (startup) {
            if (receiver instanceof WaveManager) {
                return;
            }
        }

        // A receiver of type 100 sends the value to every player from the player query instead of
        // to the linked entity.
        if (receiver.typeId == 100) {
            //we need to get all players.
            DictionaryKeyValue players = ViewGameplay.playerQuery.getPlayers();
            Iterator<Player> i = players.valueIterator();
            while (i.hasNext()) {
                applyDeactivationToEntity(rule, i.next());
            }
        } else {
            applyDeactivationToEntity(rule, receiver);
        }

    }


    @Override
    public void onEvent(int id, Entity other) {
        // 605 is a player action, 603 a contact, 10 a contact from a given entity, 604 a direct
        // activation and 608 a button press; other ids are ignored.
        switch (id) {
            case 605:
                handlePlayerAction();
                break;
            case 603:
                onEventCollision();
                break;
            case 10:
                handleEvent(other);
                break;
            case 604:
                activate();
                break;

            case 608:
                handleButtonActivation();
                break;
        }
    }


    public final void applyActivationRule(SwitchRule_v2 rule) {
        if (rule.getActivationValue() == -999) {
            return;
        }

        Entity receiver = (Entity) rule.getActor();
        if (receiver == null) {
            return;
        }

        if (receiver.typeId == 100) {
            //we need to get all players.
            DictionaryKeyValue players = ViewGameplay.playerQuery.getPlayers();
            Iterator<Player> i = players.valueIterator();
            while (i.hasNext()) {
                applyActivationToEntity(rule, i.next());
            }
        } else {
            applyActivationToEntity(rule, receiver);
        }

    }

    public final void applyActivationToEntity(SwitchRule_v2 rule, Entity entity) {
        // If either token failed to parse as a number, both values are carried as strings, and the
        // string takes precedence here over any parsed number.
        if (rule.getActivationString() == null) {
            entity.handleSwitchFloat(this, rule.getAttribute(), rule.getActivationValue());
        } else if (!rule.getActivationString().equalsIgnoreCase("---")) {
            entity.handleSwitchString(this, rule.getAttribute(), rule.getActivationString());
        }
    }

    public final void toggle() {
        if (isActive == true) {
            deactivate();
        } else {
            activate();
        }
    }


    public final Entity findActor(String name) {
        // If the name lookup fails and the name contains "currentCam", the global camera object is
        // returned instead.
        Entity entity = (Entity) PolygonMap.entityMap.get(name);

        //might be the camera, then find it
        if ((entity == null) && (name.contains("currentCam"))) {
            entity = GlobalObject.getCameraObject(null);
        }

        return entity;
    }

    public final logicConditions parseLogicCondition(String name) {
        // The string switch matches exactly and case-sensitively; parseBelongsTo lower-cases the
        // value first.
        switch (name) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
        }
        return logicConditions.NA;//default value
    }


    @Override
    public void onSwitchFloat(Switch_v2 s, String n, float v) {
        // Names are matched by substring, so "deactivate" also lands here. A value of 0
        // deactivates and any other value activates.
        if (n.contains("activate")) {
            if (v != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (n.contains("ignoreCollisions")) {
            ignoreCollisions = v == 1;
        } else if (n.contains("activationTimer")) {
            // A new timer replaces any running one and starts at once; it is polled only while
            // activationType is 10.
            activationTimer = new Timer(v);
            activationTimer.start();
        }

    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    public final void initializeState() {
        typeId = 9992;
        // Only switches whose parent has typeId -1 return to their start position; others keep
        // their current position.
        if (parent.typeId == -1) {
            position = new Point(this.startX, this.startY);
        }
        // Resets the fall speed; clearing initialized re-enables gravity until snapToGround lands
        // again.
        offset = new Point();



        collisionPending = false;
        inCollision = false;
        initialized = false;
        // Order matters: parseActivationTypes sets animationType, hp and enemySwitch, which
        // initCollision reads.
        parseActorRules(properties);
        parseActivationTypes(properties, startZ);
        initCollision(properties, colorValues);
        gameObject = this;
    }


    public final boolean isVisible() {
        // Gates timer activation so that it runs only while the switch lies inside the camera
        // rectangle.
        return Utility.isObjectInRect(this, PolygonMap.cameraRect);
    }

    @Override
    public void onActivated() {
        super.onActivated();
        // With automatic deactivation, the switch turns off again inside onActivated.
        if (deactivationType == 7) {
            deactivate();
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // While the deactivation timer runs, the switch reports itself as inside any rect.
        if (deactivationTimer != null && deactivationTimer.isEnabled()) return true;
        return super.isInsideRect(rect);
    }

    public final void updateActivationState() {
        // When a collision-enter switch also deactivates on enter, each new contact flips its
        // state.
        if (activationType == 1 && deactivationType == 1) {
            toggle();


        } else {
            if (activationType == 1 && !isActive) {
                activate();
            }
            if (deactivationType == 1 && isActive) {
                deactivate();
            }
        }
    }

    public final void deactivateOnCollisionExit() {
        // Only the collisionExit type, which is also the default, reacts to the end of contact.
        if (deactivationType == 4) {
            deactivate();
        }
    }

    @Override
    public void onSwitchString(Switch_v2 s, String n, String v) {
        if (n.contains("ignoreCollisions")) {
            // parseBoolean gives true only for "true" in any case; any other text clears the flag.
            ignoreCollisions = Boolean.parseBoolean(v);
        } else if (n.contains("activationTimer")) {
            float time = Float.parseFloat(v);
            // Unlike the float path, the timer is not started here; updateActivationTimer starts
            // it while the switch is inactive.
            activationTimer = new Timer(time);
        }
    }

    public final void handleButtonActivation() {
        // A press activates an inactive button switch or deactivates an active one if its
        // deactivation type is also button; otherwise nothing happens.
        if (isActive == false && activationType == 8) {
            activate();
        } else if (isActive && deactivationType == 8) {
            deactivate();
        }
    }

    public final void handlePlayerAction() {
        // Player actions are ignored entirely while collisions are ignored.
        if (ignoreCollisions) return;
        if (isActive == false && activationType == 2) {
            activate();
        } else if (isActive && deactivationType == 2) {
            deactivate();
        }
    }

    @Override
    public void onMessage(int id, float value, String message) {
    }

    public final void onEntityEntered() {
        // Only the first contact of a pending sequence changes state; repeated contacts just keep
        // both flags set.
        if (!collisionPending && !ignoreCollisions) {
            updateActivationState();
        }
        inCollision = true;
        collisionPending = true;
    }

    public void onEventCollision() {
        // Plain contact events count only when no check entity is configured.
        if (checkCollisionEntity == null) {
            onEntityEntered();
        }
    }

    @Override
    public void drawEntity(PolygonSpriteBatch polyPoint, Point pointPos) {

        if (animation != null) {
            SpineSkeleton.render(polyPoint, animation.spineSkeleton.skeleton, pointPos);
        }

        if (Debug.enabled && maxHealth > 0) {
            drawDebugString(polyPoint, "Switch HP: " + health, 0, pointPos);
        }
    }


    public final void playSwitchSound() {
        //skip the first sound
        if (skipNextSound) {
            skipNextSound = false;
            return;
        }

        if (animation != null) {
            int animID = animation.currentAnimation;
            // Only the lights animations make a sound; lever and plain switches are silent.
            if (animID == Constants.SWITCH_LIGHTS_ON || animID == Constants.SWITCH_LIGHTS_OFF) {
                SoundManager.playSoundSimple(379, false);
            }
        }
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch polyPoint, Point pointPos) {
        super.drawOverlay(polyPoint, pointPos);
        drawDebugRectangle(polyPoint, pointPos);
        collision.paint(polyPoint, pointPos);
        //activation debug
        drawDebugString(polyPoint, (isActive) ? "on " : "off ", -50, pointPos);
        if (activationTimer != null) {
            float percent = activationTimer.getTime();
            // Truncates to two decimals for display: 1.2345 becomes 123 and then 1.23.
            percent = (int) (percent * 100);
            percent /= 100;
            drawDebugString(polyPoint, percent + "", -100, pointPos);
        }
    }


    public final void parseActorRules(DictionaryKeyValue<String, String> properties) {
        // "|" separates rules, and "," separates actor name, attribute, activation value and
        // deactivation value within a rule.
        String ruleString = properties.get("actorAttributes").trim();

        String[] rulesSplit = Utility.splitString(ruleString, "|");
        SwitchRule_v2[] rules = new SwitchRule_v2[rulesSplit.length];
        String[] rules1;


        for (int i = 0; i < rulesSplit.length; i++) {
            rules1 = Utility.splitTokens(rulesSplit[i], ",");

            // Segment "door,positionX,100,0" gives actor door, attribute positionX, activation 100
            // and deactivation 0. Each segment needs at least four tokens, or indexing rules1
            // throws.
            for (int j = 0; j < rules1.length; j++) {
                rules[i] = new SwitchRule_v2();
                rules[i].setActorName(rules1[0].trim());
                rules[i].setAttribute(rules1[1].trim());

                String v1 = rules1[2].trim();
                String v2 = rules1[3].trim();

                // For "lamp,color,5,red", the activation value 5 is stored, then parsing "red"
                // throws, so both become the strings "5" and "red"; DONT_CARE and "---" become
                // "---".
                try {
                    if (v1.equalsIgnoreCase("DONT_CARE") || v1.equalsIgnoreCase("---")) {
                        rules[i].setActivationValue(-999);
                    } else {
                        rules[i].setActivationValue(Float.parseFloat(v1));
                    }

                    if (v2.equalsIgnoreCase("DONT_CARE") || v2.equalsIgnoreCase("---")) {
                        rules[i].setDeactivationValue(-999);
                    } else {
                        rules[i].setDeactivationValue(Float.parseFloat(v2));
                    }
                } catch (NumberFormatException e) {
                    rules[i].setActivationString((v1.equalsIgnoreCase("DONT_CARE") || v1.equalsIgnoreCase("---")) ? "---" : v1);
                    rules[i].setDeactivationString((v2.equalsIgnoreCase("DONT_CARE") || v2.equalsIgnoreCase("---")) ? "---" : v2);
                }
            }
        }
        this.rules = rules;
    }

    @Override
    public void updateLogic() {
        // Exit and stay checks read inCollision as left by the previous update, before it is
        // refreshed further down.
        saveLastPosition();
        handleCollisionExit();
        checkCollisionStay();


        // Timer switches count down only while visible.
        if (activationType == 10) {
            if (isVisible()) {
                updateActivationTimer();
            }
        }

        // Each update falls first and then snaps onto a solid polygon below, if there is one.
        if (applyGravity) {
            applyGravity();
            snapToGround();
        }

        if (checkCollisionEntity != null) {
            updateCheckEntity();
        } else {
            // Without a check entity, contact is cleared on every update; only events arriving
            // before the next update keep it alive.
            inCollision = false;
        }

        if (deactivationType == 3) {
            updateDeactivationTimer();
        }

        if (animation != null) {
            animation.update(3);
        }


        updateCollision();
        updateChildrenPositions();


        boolean canActivate = false;
        // AND starts true and needs every linked switch active; OR starts false and needs any one.
        // With one of two linked switches active, AND gives false and OR gives true; an empty list
        // under AND gives true.
        switch (logicCondition) {
            case AND:
                canActivate = true;
                for (int i = 0; i < logicSwitches.size(); i++) {
                    canActivate = canActivate && logicSwitches.get(i).isActive;
                }
                break;
            case OR:
                for (int i = 0; i < logicSwitches.size(); i++) {
                    canActivate = canActivate || logicSwitches.get(i).isActive;
                }
                break;
        }
        // The logic test only activates; when the linked switches turn off, this switch stays on
        // unless another trigger deactivates it.
        if (canActivate && !isActive) {
            activate();
        }
    }

    /**
     * This method pushes the {@link #position} down until it collides with a polygon
     */
    public final void snapToGround() {
        // Cleared first so that a switch which loses its ground starts falling again.
        initialized = false;
        // Probes one unit below the collision's bottom edge, passing the current polygon along.
        CollisionPoly polygonBelow = PolygonMap.getInstance().findPolygonBelow(position.x, position.y + collision.getHeight() / 2.0f + 1.0f, collisionPoly);
        if (polygonBelow != null) {
            collisionPoly = polygonBelow;
        }

        // Passable polygons are remembered but do not stop the fall.
        if (polygonBelow != null && !polygonBelow.isPassable) {
            float[] collisionY = polygonBelow.getYAtX(position.x);
            // A polygon may give several y values at x; the one closest to the current y is taken,
            // and the switch is placed with its bottom resting on it.
            float ypos = collisionY[Utility.closestIndex(collisionY, position.y)];
            position.y = (ypos - collision.getHeight() / 2.0f);
            initialized = true;
        }
    }

    public final void initFromInfo(float x, float y, float z, DictionaryKeyValue<String, String> properties, float[] colorValues) {
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.properties = properties;
        this.colorValues = colorValues;
    }

    public final void initCollision(DictionaryKeyValue<String, String> properties, float[] colorValues) {
        // animationType 2 builds CollisionBlender from the stored points. The other types need a
        // spine animation, take its AABB, start in the off pose and are tinted.
        if (animationType == 2) {
            collision = new CollisionBlender(this, colorValues);
        } else {
            BitmapCacher.noOpSecond();
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
            playDeactivateAnim();
            initTintColor(properties);
        }


        // The tag records what may trigger the switch: enemies, bullets when it has hp, or plain
        // contact otherwise.
        if (enemySwitch) {
            collision.setTag("switch_with_enemy");
        } else {
            if (maxHealth == 0) {
                collision.setTag("switch");
            } else {
                collision.setTag("switch_with_bullet");
            }

        }

        // Updated once so the bounds are valid before the first logic step.
        collision.update();
    }

    public final void parseActivationTypes(DictionaryKeyValue<String, String> properties, float z) {
        //parsing the activation types.
        String activationTypeString;
        String deactivationTypeString;
        // A missing or unknown string leaves type 1. "touch" is type 1 plus flipX; "lastWave" is
        // type 1 with collisions ignored; "enemies" stays 1 and sets enemySwitch below.
        activationTypeString = properties.getOrDefault("activationType", "collisionEnter");

        activationType = 1;//collision
        if (activationTypeString.equals("collisionStay")) {
            activationType = 9;
        } else if (activationTypeString.equals("playerAction")) {
            activationType = 2;
        } else if (activationTypeString.equals("rewardBasket")) {
            activationType = 3;
        } else if (activationTypeString.equals("otherSwitch")) {
            activationType = 6;
        } else if (activationTypeString.equals("automatic")) {
            activationType = 7;
        } else if (activationTypeString.equals("button")) {
            activationType = 8;
        } else if (activationTypeString.equals("touch")) {
            activationType = 1;
            flipX = true;
        } else if (activationTypeString.equals("timer")) {
            activationType = 10;
            // timerSec defaults to 1 and is shared with the deactivation timer, so a switch with
            // both timers uses the same duration.
            float timerSec = Float.parseFloat(properties.getOrDefault("timerSec", "1"));
            activationTimer = new Timer(timerSec);
        } else if (activationTypeString.equals("lastWave")) {
            ignoreCollisions = true;
        }


        deactivationTypeString = properties.getOrDefault("deactivationType", "collisionExit");

        // A missing or unknown string means collision exit (4).
        deactivationType = 4;//not specified at all.
        if (deactivationTypeString.equals("collisionEnter")) {
            deactivationType = 1;
        } else if (deactivationTypeString.equals("never")) {
            deactivationType = 5;
        } else if (deactivationTypeString.equals("playerAction")) {
            deactivationType = 2;
        } else if (deactivationTypeString.equals("timer")) {
            deactivationType = 3;
            float timerSec = Float.parseFloat(properties.getOrDefault("timerSec", "1"));
            deactivationTimer = new Timer(timerSec);
        } else if (deactivationTypeString.equals("otherSwitch")) {
            deactivationType = 6;
        } else if (deactivationTypeString.equals("automatic")) {
            deactivationType = 7;
        } else if (deactivationTypeString.equals("button")) {
            deactivationType = 8;
        }


        // hp and isRandom come from mapInfo.entityData; the mere presence of isRandom turns random
        // mode on, whatever its value.
        if (mapInfo.entityData.containsKey("hp")) {
            maxHealth = Float.parseFloat(mapInfo.entityData.get("hp"));
            health = maxHealth;
        }

        if (mapInfo.entityData.containsKey("isRandom")) {
            isRandom = true;
        }


        if (properties.getOrDefault("activationType", "collisionEnter").equals("enemies")) {
            enemySwitch = true;
        }

        // This is animation type, not activation type...
        String animationTypeString;
        animationTypeString = properties.getOrDefault("animationType", "false");
        animationType = 2;// (false)
        if (animationTypeString.equals("lights")) {
            animationType = 1;
        } else if (animationTypeString.equals("lever")) {
            animationType = 3;
        }

        // Gravity is on unless the property holds text other than "true"; switches without
        // animation never fall.
        if (properties.getOrDefault("applyGravity", "true").equals("true")) {
            applyGravity = true;
        }

        if (animationType == 2) {
            applyGravity = false;
        }

        // parseInt throws if maxActivation is not an integer.
        maxActivation = Integer.parseInt(properties.getOrDefault("maxActivation", "-1"));

        readParentName(properties);
    }

    public final void playDeactivateAnim() {
        if (animationType == 1) {
            animation.setAnimation(Constants.SWITCH_LIGHTS_OFF, false, -1);
            playSwitchSound();

        } else {
            animation.setAnimation(Constants.SWITCH_OFF, false, 1);

        }
    }

    public final void playActivateAnim() {
        if (animationType == 1) {
            animation.setAnimation(Constants.SWITCH_LIGHTS_ON, false, -1);
            playSwitchSound();

        } else {
            animation.setAnimation(Constants.SWITCH_ON, false, 1);

        }
    }

    public final void linkActors() {
        // A missing actor is reported but still stored as null, and rules with a null actor are
        // skipped when applied.
        for (int i = 0; i < rules.length; i++) {
            String actorName = rules[i].getActorName();
            Entity actor = findActor(actorName);
            if (actor == null) {
                GameError.report(entityName + " could not find actor: " + actorName);
            }
            rules[i].setActor(actor);
        }

        String belongsToName = properties.get("belongsTo");
        if (belongsToName != null) {
            parseBelongsTo(belongsToName);
        }


        if (properties.containsKey("checkCollisionWith")) {
            checkCollisionWith = properties.get("checkCollisionWith");
            checkCollisionEntity = PolygonMap.entityMap.get(checkCollisionWith);
        }

        // Startup deactivation pushes every rule's deactivation value, wave managers excepted, so
        // the actors begin in the off state.
        deactivateRules(true);
        skipNextSound = true;
    }

    public final void initTintColor(DictionaryKeyValue<String, String> properties) {

        float[] tintColorFloat;

        // Defaults to opaque white when no tintColor is given.
        if (properties == null) {
            tintColorFloat = new float[]{1, 1, 1, 1};
        } else {
            if (properties.get("tintColor") == null) {
                tintColorFloat = new float[]{1, 1, 1, 1};
            } else {
                String tintColor = properties.get("tintColor");
                // parseColor must return at least four components, as all four are indexed below.
                tintColorFloat = Utility.parseColor(tintColor);
            }
        }

        bounds = new Color(tintColorFloat[0], tintColorFloat[1], tintColorFloat[2], tintColorFloat[3]);

        animation.spineSkeleton.skeleton.setColor(bounds);
    }

    @Override
    public void onAfterLogic() {
        // Copies the collision extents into the entity's edges after each logic step.
        if (collision != null) {
            left = collision.getLeft();
            right = collision.getRight();
            top = collision.getTop();
            bottom = collision.getBottom();
        }
    }

    @Override
    public boolean isDestroyable() {
        return false;
    }

    public final void updateActivationTimer() {
        if (activationTimer == null) {
            return;
        }

        // The timer starts only while the switch is inactive, so after it fires it does not count
        // again until the switch is deactivated.
        if (!activationTimer.isEnabled() && !isActive) {
            activationTimer.start();
        }

        if (activationTimer.update()) {
            activationTimer.stop();
            activate();
        }
    }

    public void updateCollision() {
        collision.update();
    }

    @Override
    public void dispose() {
        if (isDisposing) return;
        // Set before cleanup and cleared after super.dispose, so nested dispose calls return at
        // once.
        isDisposing = true;
        rules = null;

        applyGravity = false;

        if (deactivationTimer != null) {
            deactivationTimer.deallocate();
        }
        deactivationTimer = null;

        // The check entity is disposed together with this switch.
        if (checkCollisionEntity != null)
            checkCollisionEntity.dispose();
        checkCollisionEntity = null;

        properties = null;
        colorValues = null;
        super.dispose();
        isDisposing = false;
    }

    public final void updateDeactivationTimer() {
        if (deactivationTimer != null && deactivationTimer.isEnabled()) {
            // Advanced by healthMultiplier each update; on expiry it is stopped so that it only
            // runs again after the next activate.
            if (deactivationTimer.updateByDelta(healthMultiplier)) {
                deactivationTimer.stop();
                deactivate();
            }
        }
    }

    public void onPostLoad() {

    }

    /** A spine event ("switchEvent,<key>") or another entity triggers the switch: it activates. */
    public void trigger() {
        activate();
    }

    /** Event 10 from another entity: counts as a contact when it is the entity this switch checks. */
    public void handleEvent(Entity other) {
        if (checkCollisionEntity == null || other == checkCollisionEntity) {
            updateActivationState();
        }
    }

    /** Debug text drawn at the switch, yOffset above its position. */
    public void drawDebugString(PolygonSpriteBatch batch, String text, int yOffset, Point cameraPos) {
        Bitmap.drawString(batch, text, position.x - cameraPos.x, position.y + yOffset - cameraPos.y);
    }

    public enum logicConditions {AND, OR, NA}

}
