/*
 * Holds the running level's score, counters, level timer and persisted coin wallet in static
 * fields. initialize loads the wallet from Storage and creates a timer with argument 1.
 * resetLevelStats clears the per-level counters, and startLevelTimer replaces the timer with one
 * sized from the current level. endTimedLevel, run on each world update, ends a time-objective
 * level as failed when that timer finishes. Many accessors are aliases over the same fields, and
 * the logCurrency methods send analytics events.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScoreManager {

    public static int levelScore = 0;

    public static Timer timer;

    public static int amountCollected = 0;

    public static int totalCoins;

    public static int killCount = 0;
    public static int customersServed = 0;
    public static int secondaryCount = 0;
    public static int amountTotal = 0;
    public static float coinMultiplier = 12;
    public static void setTotalCoins(int totalCoins) {
        ScoreManager.totalCoins = totalCoins;
        // The wallet is persisted as a decimal string under TotalCoinsCollected on every set;
        // removeCoins does the same.
        Storage.save("TotalCoinsCollected", "" + ScoreManager.getTotalCoins());
    }

    public static void setCustomersServed(int customersServed) {
        ScoreManager.customersServed = customersServed;
    }

    public static void stopTimer() {
        // Returns early only when a timer exists with duration 0. Otherwise the timer is started
        // and set not to repeat, so startLevelTimer leaves it running.
        if(timer!=null && timer.getDuration() == 0){
            return;
        }

        timer.start();
        timer.setRepeat(false);
    }



    public static void pauseLevelTimer() {
        timer.stop();
    }

    public static void endTimedLevel() {
        ComboManager.updateTimer();
        // The level ends as failed only for a time objective, with no overlay screen, when the
        // timer (one frame per world update, every objective) runs out.
        if (ScoreManager.timer.hasFinished() && LevelInfo.getCurrentLevel().getObjective() == Level.Objective.time && ViewGameplay.currentScreen == null) {
            ScoreManager.timer.stop();
             ViewGameplay.getInstance().endLevel(false);
        }
    }

    public static void initialize() {
        levelScore = 0;
        timer = new Timer(1);
        // Missing storage gives 50; a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        totalCoins = Integer.parseInt(Storage.load("TotalCoinsCollected", "50"));

        killCount = 0;
        customersServed = 0;
    }

    public static void onEntityEvent(GameObject entity, Entity hurtBy) {


    }

    public static void onComboEvent(PolygonSpriteBatch g) {
        ComboManager.drawCombo(g);
    }

    public static class AccuracyTracker {
    }


    public static void addLevelScore(int extra) {
        levelScore += extra;
    }

    public static void addAmountTotal(int extra) {
        amountTotal += extra;
    }



    public static void addAmountCollected(int extra) {
        amountCollected += extra;
    }

    public static void updateTimer(float dt) {
        timer.advance(dt);
    }

    public static void logCurrencySink(String place, int count, String levelnumber) {
        try {
            // Every value is added as a string. Any exception while building or logging the event
            // is printed here and does not reach the caller.
            DictionaryKeyValue test = new DictionaryKeyValue();
            test.put("place", place);
            test.put("level", levelnumber);
            test.put("count", "" + count);
            test.put("currency", "Regular");


            AnalyticsManager.logEvent("currencySink", test, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCurrencySource(String place, int count, String levelnumber) {
        try {

            DictionaryKeyValue test = new DictionaryKeyValue();
            test.put("place", place);
            test.put("count", "" + count);
            test.put("level", levelnumber);
            test.put("currency", "Regular");

            AnalyticsManager.logEvent("currencySource", test, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getAmountCollected() {
        return amountCollected;
    }


    public static float getProgressPercent() {
        Level level = LevelInfo.getCurrentLevel();
        double accuracy = 0;
        // For the amount objective, collected 30, amountTotal 100 and price goal 60 give ceil(3000
        // / 60) = 50. The customer and time objectives use killCount over customersServed in the
        // same way, and any other objective gives 0. A zero divisor makes the float division give
        // infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
        if(level.getObjective() == Level.Objective.amount){
            accuracy = Math.ceil((
                    getAmountCollected() * 100.0f) / (
                    (getAmountTotal()) * (level.getPriceGoal() / 100.0f)
            ));
        }else{
            if(level.getObjective() == Level.Objective.customer || level.getObjective() == Level.Objective.time){
                accuracy = Math.ceil((
                        getKillCount() * 100.0f) / (
                        (getCustomersServed()) * (level.getPriceGoal() / 100.0f)
                ));
            }else{
                accuracy = 0;
            }
        }

        // Truncated to int before being returned as a float, so the percent is always a whole
        // number.
        return (int)accuracy;
    }

    public static int getTimerElapsed() {
        return timer.getElapsed();
    }

    public static float getTimerDuration() {
        return timer.getDuration();
    }

    public static int getScaledScore() {
        // With coinMultiplier 12, 25 collected becomes 300; the product is truncated toward zero.
        return (int) (getAmountCollected()*coinMultiplier);
    }

    public static int getKillCount() {
        return killCount;
    }

    public static int getSecondaryCount() {
        return secondaryCount;
    }

    public static int getAmountTotal() {
        return amountTotal;
    }

    public static int getTimeLeft() {

        // Duration 60 with elapsed 45 gives 15; a fractional duration is truncated by the cast.
        return (int) (timer.getDuration() - timer.getElapsed());

    }

    public static int getTotalCoins() {
        return totalCoins;
    }

    public static int getCustomersServed() {
        return customersServed;
    }

    public static void incrementKills() {
        killCount++;
    }

    /**
     * Leaves amountTotal, totalCustomers, totalCoins and the timer as they are; amountTotal is
     * reset by startLevelTimer instead.
     */
    public static void resetLevelStats() {
        levelScore = 0;
        secondaryCount = 0;
        ComboManager.resetCombo();
        coinsEarnedOverride = -1;
        amountCollected = 0;
        killCount = 0;
        customersServed = 0;
    }

    public static boolean isTimerRunning() {
        // A timer not yet created counts as not running.
        if(timer!=null)
        return timer.isEnabled();

        return false;
    }

    public static void startLevelTimer() {
        // Replaces any earlier timer with one built from the level's time, then starts it through
        // stopTimer before clearing amountTotal.
        timer = new Timer(LevelInfo.getCurrentLevel().getLevelTime());
        stopTimer();
        amountTotal = 0;
    }

    public static void removeCoins(int i) {
        totalCoins -= i;
        Storage.save("TotalCoinsCollected", "" + ScoreManager.getTotalCoins());
    }

    public static void setAmountCollected(int amt) {
        amountCollected = amt;
    }

    /** Customers the level spawns in total (set by the customer spawner). */
    public static int totalCustomers;
    /** Coins shown as earned on the result screens; -1 = the scaled score. */
    public static int coinsEarnedOverride = -1;

    public static void addScore(int score) {
        addAmountCollected(score);
    }

    public static int getScore() {
        return getAmountCollected();
    }

    public static void setScore(int score) {
        setAmountCollected(score);
    }

    public static float getScorePercent() {
        return getProgressPercent();
    }

    public static int getCoinsEarned() {
        // A non-negative override wins, and -1, set by resetLevelStats, falls back to the scaled
        // score. For example, an override of 0 reports 0 coins even when coins were collected.
        return coinsEarnedOverride >= 0 ? coinsEarnedOverride : getScaledScore();
    }

    public static void setCoinsEarned(int coins) {
        coinsEarnedOverride = coins;
    }

    public static int getCurrency() {
        return getTotalCoins();
    }

    public static void setCurrency(int coins) {
        setTotalCoins(coins);
    }

    /** The level's collected coins, which the level-clear screen shows, become coins (its caller pays the wallet). */
    public static void rewardCoins(int coins) {
        // Overwrites the collected amount rather than adding to it.
        setAmountCollected(coins);
    }

    public static void logCoinsEarned(String place, int count, String levelnumber) {
        logCurrencySource(place, count, levelnumber);
    }

    public static int getDishesServed() {
        return getCustomersServed();
    }

    public static void onCustomerServed() {
        setCustomersServed(getCustomersServed() + 1);
    }

    public static int getTotalCustomers() {
        return totalCustomers;
    }

    public static void setTotalCustomers(int count) {
        totalCustomers = count;
    }

    /** logCurrencySink with a numeric level. */
    public static void logCurrencySink(String place, int count, int levelnumber) {
        logCurrencySink(place, count, "" + levelnumber);
    }

    /** logCurrencySource with a numeric level. */
    public static void logCurrencySource(String place, int count, int levelnumber) {
        logCurrencySource(place, count, "" + levelnumber);
    }
}
