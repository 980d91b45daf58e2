/*
 * Runs a chain-lightning effect as a list of pooled bolts. startChain fires a first bolt from the
 * player to a target. Each time chainTimer fires, updateChain asks PolygonMap for the next target
 * not yet hit and adds a bolt from the previous target, up to maxChainLength hits. Bolts that
 * report themselves removed go back to the pool. When the last bolt is removed, removeBolt resets
 * the timer, the targets and the count so that a new chain can start.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ChainLightiningManager {
    public int maxChainLength;
    public Timer chainTimer;
    public ArrayList<LightningBolt> bolts;
    public GameObject lastTarget;
    public ArrayList<GameObject> hitTargets;
    public int chainCount;
    public String boltType;
    public VFXData vfxData;
    public float boltThickness;

    public void addBolt(LightningBolt lightningBolt) {
        bolts.add(lightningBolt);
    }

    public void clearBolts() {
        // Always takes index 0 because removeBolt shrinks the list; the final removal also resets
        // the chain state.
        while (bolts.size() > 0) {
            bolts.get(0).onIdle();
            lightningBoltPool.release(bolts.get(0));
            removeBolt(bolts.get(0));
        }
    }

    public void drawBolts(PolygonSpriteBatch g, Point cameraPosition) {
        for (int i = 0; i < bolts.size(); i++) {
            bolts.get(i).drawEntity(g, cameraPosition);
        }
    }

    public void removeBolt(LightningBolt lightningBolt) {
        bolts.remove(lightningBolt);
        if (bolts.size() == 0) {
            chainTimer.deactivate();
            lastTarget = null;
            hitTargets.clear();
            chainCount = 0;

        }
    }

    public void startChain(GameObject e) {
        // only one chain from player at a time
        if (bolts.size() > 0) {
            return;
        }

        LightningBolt ce = lightningBoltPool.obtain(ViewGameplay.playerQuery.getPlayer(), e, boltType, vfxData, boltThickness, chainCount);

        if (ce != null) {
            addBolt(ce);
            chainTimer.activate();
            lastTarget = e;
            hitTargets.add(e);
            chainCount++;
        }
    }

    public void updateChain() {
        if (chainTimer.update()) {
            // Each new bolt starts from the previous target, and hitTargets keeps the search from
            // returning a target that was already struck.
            if (chainCount < maxChainLength) {
                if (lastTarget != null) {
                    GameObject e = PolygonMap.getInstance().findNextTarget(lastTarget, hitTargets);
                    if (e != null) {
                        LightningBolt ce = lightningBoltPool.obtain(lastTarget, e, boltType, vfxData, boltThickness, chainCount);
                        if (ce != null) {
                            chainCount++;
                            hitTargets.add(e);
                            lastTarget = e;
                            addBolt(ce);
                            // Five live bolts also stop the timer, so a chain can end before
                            // maxChainLength.
                            if (bolts.size() == 5) {
                                chainTimer.deactivate();
                            }
                        }
                    }
                }
            }

        }

        for (int i = 0; i < bolts.size(); i++) {
            bolts.get(i).updateAnimation();
            if (bolts.get(i).isRemoved()) {
                bolts.get(i).onIdle();
                lightningBoltPool.release(bolts.get(i));
                removeBolt(bolts.get(i));
                // Steps the index back because removeBolt shifted the next bolt into slot i.
                i--;
            }
        }
    }

    /** Same as clearBolts: releases every bolt and resets the chain. */
    public void clearChain() {
        clearBolts();
    }
}
