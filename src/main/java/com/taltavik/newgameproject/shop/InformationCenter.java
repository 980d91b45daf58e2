/*
 * Builds and serves the store's item catalogue, and turns purchase requests into payment and build
 * steps. load() parses the shop JSON into Information subclasses chosen by category, keeps them in
 * informationById, and initializes items by player rank before starting a background store-price
 * refresh. The static helpers all read that shared map, so load() must run before any of them and
 * after any clear(). purchaseItem sends payments to PaymentManager with the singleton instance as
 * listener. onPaymentEvent then routes results through handlePaymentSuccess to grantItem, which
 * queues an "id|level" entry and starts ItemBuilder; applyUpgrade later removes that entry.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class InformationCenter implements PaymentManagerListener {
    /**
     * Created at the start of load() and passed as the PaymentManagerListener on every
     * PaymentInformation built here, so payment results arrive at onPaymentEvent on this object;
     * it is null after clear() until the next load().
     */
    public static InformationCenter instance;
    /**
     * Every item id seen across all shop files, with no duplicates; a regional id already present
     * in the main shop is not added again.
     */
    public static ArrayList<String> itemIds;
    public static ArrayList<String> shopIds;


    public static ArrayList<String> creditIds;
    public static ArrayList<String> dailyPackIds;
    public static ArrayList<String> comboIds;
    public static ArrayList<String> consumableIds;

    /**
     * Central lookup from item id to its Information. Every accessor below dereferences it, so
     * calling them after clear() and before load() fails with a NullPointerException.
     */
    public static DictionaryKeyValue<String, Information> informationById;


    /**
     * Resets only itemIds, shopIds, the map and the singleton; the category lists and
     * StoreConstants.categoryItems keep their old contents until load() rebuilds them.
     */
    public static void clear() {
        itemIds = new ArrayList<String>();
        shopIds = new ArrayList<String>();
        informationById = null;
        instance = null;
    }


    /**
     * Checked by refreshIapCache before it starts a worker thread; the worker sets it back to
     * false whether it finishes or fails.
     */
    public static boolean isRefreshingIap = false;


    /**
     * Returns null for an unknown id, so callers that chain a field access on the result throw for
     * ids not in the catalogue.
     */
    public static Information getInformation(String id) {
        return informationById.get(id);
    }

    public static boolean containsInformation(String id) {
        return informationById.containsKey(id);
    }


    /**
     * The singleton is created first so purchases made during or after loading have a listener to
     * pass to PaymentManager.
     */
    public static void load() {
        instance = new InformationCenter();


        //Load shop
        JsonValue shopData = new JsonReader().parse(Gdx.files.internal("jsonFiles/shop.json"));
        // The map and the category table are recreated here, so calling load() again rebuilds the
        // catalogue from the files rather than merging into it.
        informationById = new DictionaryKeyValue<String, Information>();
        itemIds = new ArrayList<String>();
        InformationCenter.shopIds = new ArrayList<String>();
        StoreConstants.categoryItems = new DictionaryKeyValue<String, String[]>();
        // This category is filled by hand rather than from the JSON, so adding a gadget to the
        // shop file does not add it to this list.
        StoreConstants.categoryItems.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "doubleDamage", "doubleCash", "doubleJump", "life"});
        // The main shop is loaded with isMainShop true so its categories fill
        // StoreConstants.categoryItems under their numeric category id.
        loadItemsFromJson(shopData, true); //Load the items from the shop

        // The regional file loads only when prices are not forced to US dollars; its items
        // overwrite main-shop entries with the same id and are flagged regional, while the
        // category lists from the main shop stay in place.
        if(!Game.usDollarMode&& Game.isIndianRegion)
        {
            JsonValue indiaShopData = new JsonReader().parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
            loadItemsFromJson(indiaShopData, false);
        }
        // Must follow the main-shop load, since it reuses the id array stored under category "10",
        // which getCategoryId assigns to "nonConsumables".
        StoreConstants.categoryItems.put("specialItemScreen", StoreConstants.categoryItems.get("10"));

        // Rank data must be ready before getItemsForRank is called; ranks run 1-based, so a player
        // at rank 3 initializes the item lists for ranks 1, 2 and 3.
        PlayerRankInfo.initialize();
        for (int i = 0; i < PlayerProfile.rank; i++)
            initializeItems(PlayerRankInfo.getItemsForRank(i+1));//initialize the items of every rank up to the player's rank

        // Runs after the rank pass, so items still at status 0 are initialized even when no rank
        // list names them.
        initializeAllItems();//initialize all items with status 0

        // Store prices are fetched on a background thread, so load() returns before costs and
        // currency are replaced with store values.
        if (!Game.iapDisabled) {
            refreshIapCache();
        }

    }


    /**
     * The JSON root is an array of category objects whose children are items keyed by name; each
     * category's ids go into one array in file order.
     */
    public static void loadItemsFromJson(JsonValue data, boolean isMainShop) {
        for (int i = 0; i < data.size; i++) {
            String[] ids = new String[data.get(i).size];
            for (int j = 0; j < data.get(i).size; j++) {
                ids[j] = data.get(i).get(j).name;
                if (!itemIds.contains(ids[j]))
                    itemIds.add(ids[j]);

                // The same item node is reached by looking its category up again by name;
                // createInformation reads the category from that node's parent.
                informationById.put(data.get(i).get(j).name, createInformation(ids[j], data.get(data.get(i).name).get(j)));
                // Regional entries are flagged after they replace any main-shop entry of the same
                // id.
                if(!isMainShop)
                    informationById.get(data.get(i).get(j).name).regional = true;
            }

            // Only the main shop fills category lists, so an item that exists only in the regional
            // file is in the map but not in any category list.
            if(isMainShop)
                StoreConstants.categoryItems.put(getCategoryId(data.get(i)) + "", ids);
        }
    }

    /**
     * The Information subclass is chosen from the numeric id of the item's parent category. For
     * example, an item under "goldPacks" gets 2 and becomes a CreditPacks, while an unknown
     * category name gets -999 and falls through to a plain Information.
     */
    public static Information createInformation(String id, JsonValue data) {
        int categoryId = getCategoryId(data.parent);
        Information i;
        // Categories 2 and 3 come from "goldPacks" and "cashPacks" in getCategoryId, so both pack
        // kinds share one class.
        if ((categoryId == 2) || (categoryId == 3)) {
            i = new CreditPacks(id, categoryId);

        } else if (categoryId == 4) {
            i = new ConsumableItems(id, categoryId);

        } else if (categoryId == 5) {
            i = new UtilitiesItems(id, categoryId);

        } else if ((categoryId == 6) || (categoryId == 13) || (categoryId == 14)) { // combo packs, daily or weekly deals
            i = new ComboPack(id, categoryId, data);


        } else if ((categoryId == 7) || (categoryId == 1) || (categoryId == 8)) {  //gun || melee

            i = new GunAndMeleeItems(id, categoryId);

        } else if (categoryId == 0) { // character

            i = new CharacterItems(id, categoryId);
        } else if (categoryId == 4) { //consumables
            i = new ConsumableItems(id, categoryId);


        } else if (categoryId == 9) {
            i = new Gadgets(id, categoryId);

        } else if (categoryId == 10) {  //nonconsumables
            i = new NonConsumables(id, categoryId);

        } else if ((categoryId == 11) || (categoryId == 12)) //daily packs
            i = new DailyPackInformation(id, categoryId, data);

        else {

            i = new Information(id, categoryId);
        }

        // Every branch ends here, so each subclass loads its fields from the same item node plus
        // its optional "ItemInfo" child.
        i.load(data, i.category, data.get("ItemInfo"));
        return i;
    }


    /**
     * Walks the scroll list's child buttons and drops each one whose item is a
     * DailyPackInformation already collected today, also marking the button removed.
     */
    public static void removeHiddenDailyPacks(ScrollingButtonManager scrollingButtonManager) {
        ArrayList<Entity> children = scrollingButtonManager.parent.children;
        for (int i = 0; i < children.size(); i++) {
            GUIButtonScrollable gb = ((GUIButtonScrollable) children.get(i));
            if ((InformationCenter.getInformation(gb.itemName) instanceof DailyPackInformation) && ((DailyPackInformation) InformationCenter.getInformation(gb.itemId)).isCollectedToday()) {
                children.remove(gb);
                // Stepping the index back keeps the loop on the element that shifted into the
                // removed button's slot, so no button is skipped.
                i--;
                gb.removed = true;
            }
        }
    }

    /**
     * Most names are matched exactly, ignoring case, but the daily and weekly categories match by
     * substring, so a name such as "DailyPacksCash2" still maps to 11. The first test that passes
     * wins.
     */
    public static int getCategoryId(JsonValue category) {
        if (category.name.equalsIgnoreCase("pistols"))        //Hand Guns
            return 7;

        if (category.name.equalsIgnoreCase("rifles"))        //Arms
            return 1;

        if (category.name.equalsIgnoreCase("Character"))        //Characters
            return 0;

        if (category.name.equalsIgnoreCase("melee"))        //Melee
            return 8;

        if (category.name.equalsIgnoreCase("Gadgets"))            //Gadgets
            return 9;

        if (category.name.equalsIgnoreCase("cashPacks"))
            return 3;

        if (category.name.equalsIgnoreCase("goldPacks"))
            return 2;

        if (category.name.equalsIgnoreCase("consumable"))
            return 4;

        if (category.name.equalsIgnoreCase("Utilities"))
            return 5;

        if (category.name.equalsIgnoreCase("comboPacks"))
            return 6;

        if (category.name.equalsIgnoreCase("nonConsumables"))
            return 10;

        if (category.name.contains("DailyPacksCash"))        //DailyPacks
            return 11;

        if (category.name.contains("DailyPacksGold"))        //DailyPacks
            return 12;

        if (category.name.contains("DailyDeals"))        //DailyDeals
            return 13;

        if (category.name.contains("WeeklyDeals"))        //WeeklyDeals
            return 14;

        // Unknown categories return -999, the same value getUnlockState and isAvailable treat as
        // "no level".
        return -999;
    }


    //....................................ITEM WEIGHT............................
    public static int getWeight(String id) {
        // The weight is simply the item's numeric category, for example 7 for a pistol.
        return getInformation(id).category;
    }

    public static int getMaxLevel(String id) {
        return getInformation(id).maxLevel;
    }

    /**
     * True only when the scaled cost is zero at all three purchase levels 0, 1 and 2.
     */
    public static boolean hasNoBonus(String name, int level) {
        return getScaledValue(name, level, 2) == 0.0f
                && getScaledValue(name, level, 1) == 0.0f
                && getScaledValue(name, level, 0) == 0.0f;
    }

    /**
     * No bonus steps apply at purchase level 2, so getScaledValue leaves that level's cost
     * unscaled.
     */
    public static int getBonusCount(String name, int level) {
        if (level != 2)
            return getInformation(name).bonusCount;
        return 0;
    }


    //....................................LABEL and DESCRIPTION............................
    public static String getIconName(String name) {
        return getInformation(name).iconName;
    }

    public static String getDescription(String id) {
        return informationById.get(id).description;
    }

    public static String getLabelAtLevel(int level, String name) {
        return informationById.get(name).getLabel(level);
    }

    public static String getTextAtLevel(int level, String name) {
        return informationById.get(name).getText(level);
    }

    public static String getRankedName(int level, String id, int rank) {
        return informationById.get(id).getRankedName(level, rank);
    }

    public static String getComboContents(String name) {
        return ((ComboPack) getInformation(name)).contents;
    }

    public static String getTitle(String name) {
        return informationById.get(name).getTitle();
    }

    /**
     * Any id containing "life" takes the fixed plural "lives"; every other id appends "s" to its
     * unit name.
     */
    public static String getPluralName(String name) {
        if (name.contains("life"))
            return "lives";

        return informationById.get(name).unitName + "s";
    }

    //..............................


    public static int getStatus(String id) {
        return getInformation(id).status;
    }

    /**
     * A null or empty id yields 0 instead of a lookup.
     */
    public static int getAmount(String id, int level) {
        if (id != null && !id.equals(""))
            return getInformation(id).getAmount(level);
        else
            return 0;
    }


    public static int getCount(String id) {
        return getInformation(id).getCount();
    }

    public static void setAmount(String id, int amount) {
        getInformation(id).setAmount(amount);
    }

    public static void setGrowthRate(String id, float amount) {
        getInformation(id).growthRate = amount;
    }

    /**
     * Uses the store's price string when it parses as a float; otherwise it falls back to
     * micro-units, for example 990000 micros gives 0.99.
     */
    public static float parseValue(String price, long priceAmountMicros) {


        try {
            return Float.parseFloat(price);
        } catch (NumberFormatException e) {
            return (float) priceAmountMicros / 1000000;
        }

    }


    //string has to end with a number like ...5.5 or 0.3 not 0
    public static String extractPriceNumber(String string) {
        // Takes the span from the first digit to the last digit and strips trailing decimal zeros
        // and commas. For example "$1,299.50" keeps "1,299.50", trims it to "1,299.5" and returns
        // "1299.5". If the string has no digit at all, both ends keep their starting values and
        // the whole string is returned.
        int start = 0, end = string.length() - 1;

        for (int i = 0; i < string.length(); i++) {
            if (Character.isDigit(string.charAt(i))) {
                start = i;
                break;
            }
        }


        // The backward scan stops before index 0, so a digit found only at the first position
        // leaves end at the string's last index.
        for (int i = string.length() - 1; i > 0; i--) {
            if (Character.isDigit(string.charAt(i))) {
                end = i;
                break;

            }
        }

        String s = string.substring(start, end + 1);
        // Zeros are trimmed before commas are removed; since commas sit left of the decimal point,
        // the result is the same either way.
        s = trimTrailingZeros(s);

        // Only commas are removed, so the result parses as a float only when the comma was a
        // thousands separator.
        s = s.replace(",", "");

        return "" + s;
    }

    /**
     * Removes trailing zeros after the decimal point and drops the point too when nothing is left
     * after it: "4.50" becomes "4.5" and "4.00" becomes "4". A string with no point is returned
     * unchanged.
     */
    public static String trimTrailingZeros(String s) {

        int decimalPoint = s.indexOf(".");
        if (decimalPoint < 0)
            return s;
        for (int i = s.length() - 1; i > decimalPoint; i--) {
            if (s.charAt(i) != '0')
                return s.substring(0, i + 1);
        }
        return s.substring(0, decimalPoint);
    }

    /**
     * Keeps only the text before the first "(", so "Gold (x100)" becomes "Gold " with its trailing
     * space kept.
     */
    public static String stripParentheses(String s) {
        if (s.contains("(")) {
            int removeIndex = s.indexOf("(");
            return s.substring(0, removeIndex);
            //no need to remove the last one since substring is exclusive
            // for the last element. For example "abc".substring(0,2)=ab
        }
        return s;
    }

    /**
     * Each id has its own try block, so one failing id does not stop the rest; unknown ids are
     * skipped.
     */
    public static void setStatusForAll(String[] ids, int status) {
        for (int i1 = 0; i1 < ids.length; i1++)
            try {
                if (getInformation(ids[i1]) != null) {
                    getInformation(ids[i1]).status = status;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Repeats the rank pass from load(), for use after the player's rank changes.
     */
    public static void reloadRankedItems() {
        for (int i = 0; i < PlayerProfile.rank; i++)//initialize all items of ranks upto and including players current rank
            initializeItems(PlayerRankInfo.getItemsForRank(i+1));
    }
    public static void initializeItems(String[] values) {
        // A single try covers the whole loop, so an exception on one id stops initialization of
        // the ids after it in the list.
        try {
            for (int i = 0; i < values.length; i++) {
                if (getInformation(values[i]) != null)
                    getInformation(values[i]).initialize();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void initializeAllItems() {

        // The full key scan is repeated once per entry, so each item at status 0 has initialize()
        // called as many times as there are catalogue entries while it stays at 0.
        for(int i=0;i<informationById.size();i++){
            Iterator iterator = informationById.keyIterator();
            while (iterator.moveNext()) {    //initialize every item whose status is 0

                if (informationById.get((String) iterator.current()).status==0) {
                    InformationCenter.getInformation((String) iterator.current()).initialize();
                }
            }

        }
    }

    //****************************** UNLOCK STATE***************************
    public static int getUnlockState(String id, int level, int purchaseLevel, int gameMode) {
        // A null id or the -999 "unknown" level gives state 14 without touching the catalogue.
        if (id != null && level != -999)
            return getInformation(id).getUnlockState(level, purchaseLevel, gameMode);

        return 14;
    }

    public static int purchaseItem(String id, int level, int purchaseLevel, int gameMode) {

        // With in-app purchases disabled, a request at purchase level 2 is priced and checked at
        // level 1 instead.
        if (Game.iapDisabled && purchaseLevel == 2)
            purchaseLevel = 1;

        // The unlock state chooses the action: states 1, 2 and 3 open a payment, state 4 spends
        // through ShopManagerV2, and 5 and 11 show messages. The state is returned to the caller
        // unchanged in every case.
        int state = getUnlockState(id, level, purchaseLevel, gameMode);
        PaymentInformation information = new PaymentInformation(gameMode);

        switch (state) {
            case 2:
                float goldCost = getScaledValue(id, level, purchaseLevel);
                // Each payment carries the scaled cost at the requested purchase level, and
                // instance as listener so the outcome comes back through onPaymentEvent.
                information.set(id, 100, 0, purchaseLevel, instance, goldCost);
                PaymentManager.processPayment(information);
                break;

            case 1:
                float cashCost = getScaledValue(id, level, purchaseLevel);
                information.set(id, level, 1, purchaseLevel, instance, cashCost);
                PaymentManager.processPayment(information);
                break;

            case 3:
                float creditCost = getScaledValue(id, level, purchaseLevel);
                information.set(id, 101, 2,purchaseLevel, instance, creditCost);
                PaymentManager.processPayment(information);
                break;

            // This path spends immediately with a sound and does not go through PaymentManager, so
            // onPaymentEvent and grantItem are not involved.
            case 4:
                SoundManager.playSound(152, false);
                ShopManagerV2.spend(purchaseLevel, getScaledValue(id, level, purchaseLevel));
                break;

            case 5: // upgrade full
                PlatformService.showMessage("UPGRADE FULL", "Upgrade is FULL");
                break;
            case 11: // Player Ranked Items
                PlatformService.showMessage("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
                break;
        }

        return state;
    }


    public static boolean isOwned(String id) {
        return informationById.get(id).isPurchased();
    }

    /**
     * Only an item that is currently building is finished; map event 8001 is sent only while a
     * PolygonMap instance exists.
     */
    public static void finishUpgrade(String name) {
        if (name == null)
            return;

        if (getInformation(name).isBuilding()) {
            getInformation(name).finishUpgrade();

            if (PolygonMap.getInstance() != null)
                PolygonMap.getInstance().sendEvent(8001);
        }
    }

    /**
     * Same guard and event as finishUpgrade, but completes the item through complete() rather than
     * finishUpgrade().
     */
    public static void refreshItem(String id) {
        if (getInformation(id).isBuilding()) {
            getInformation(id).complete();

            if (PolygonMap.getInstance() != null)
                PolygonMap.getInstance().sendEvent(8001);
        }

    }

    /**
     * Hidden items report no levels, so level loops over them do nothing.
     */
    public static int getLevelCount(String name) {
        return (getInformation(name).hidden ? 0 : getInformation(name).levels.length);
    }


    /**
     * An id missing from the catalogue counts as locked.
     */
    public static boolean isLocked(String id) {
        if (getInformation(id) == null || getInformation(id).locked)
            return true;
        return false;
    }


    /**
     * Refreshes only when the current view is a GUIGameView whose scrolling list exists.
     */
    public static void refreshShopButtons() {
        GameView gameView = GameManager.currentView;
        if (gameView instanceof GUIGameView) {
            ScrollingButtonManager s = ((GUIGameView) gameView).scrollingButtonManager;
            if (s != null) {
                s.refreshSelected();
            }
        }
    }


    /**
     * Entries are stored as "id|level"; removeOwnedEntry parses this same format, so the two must
     * change together.
     */
    public static void recordPurchase(String productId, int level) {
        ArrayList<String> purchases = getInformation(productId).getPurchaseQueue();
        if (purchases == null)
            return;
        purchases.add(productId + "|" + level);
    }


    public static boolean isFree(String id) {
        return getInformation(id).free;
    }


    /**
     * Equips and re-initializes the item; "smg4" is also equipped into gun slot 0 and completed at
     * once.
     */
    public static void equipItem(String id) {
        Information itemUpgradeInfo = getInformation(id);
        if (id != null) {
            itemUpgradeInfo.equip();
            itemUpgradeInfo.initialize();
            if(itemUpgradeInfo.id.equals("smg4"))
            {
                GunSlotAndEquip.equip(id, 0, true);
                itemUpgradeInfo.complete();
            }
        }
    }

    public static String getDailyPackReward(String id) {
        return ((DailyPackInformation) getInformation(id)).getReward();
    }

    public static void collectDailyPack(String id) {
        ((DailyPackInformation) getInformation(id)).collect();
    }


    /**
     * Converts the item's build duration to minutes, scales it by the purchase level's power boost
     * and rounds up. For example 600 seconds with a boost of 0.55 gives 10 × 0.55 = 5.5, which
     * becomes 6.
     */
    public static int getBuildTime(String id, int level, int purchaseLevel) {

        float powerBoost = StoreConstants.getPowerBoost(purchaseLevel);
        int base = (int) Math.ceil((Time.toSeconds(ItemBuilder.getBuildDuration(id, level)) / 60f) * (powerBoost));

        return base;

    }

    public static boolean isBlocked(String id) {
        return false;
    }

    /**
     * Sources 1, 2 and 3 count as packs; grantItem builds them with zero time and no sound.
     */
    public static boolean isPackType(int itemType) {
        if ((itemType == 3) || (itemType == 1) || (itemType == 2))
            return true;
        return false;


    }

    public static float getValueAtLevel(int level, String id) {
        return informationById.get(id).getValue(level);
    }

    /**
     * Converts the item's percent into a fraction, so 25 becomes 0.25, and gives 0 when the item
     * does not apply from fromLevel.
     */
    public static float getPercentValue(String id, int fromLevel, float coefficent, float constant) {

        return getInformation(id).appliesAt(fromLevel) ? (getInformation(id).getPercent(constant, coefficent) / 100) : 0;
    }

    /**
     * Purchase level 2 reads as growth 0, matching getBonusCount.
     */
    public static float getGrowthRate(String name, int level) {
        float growthRate = 0;
        if (level != 2) {
            growthRate = getInformation(name).growthRate;
        }

        return growthRate;

    }

    /**
     * The base cost compounds by growthRate once per bonus step. For example cost "100", growth
     * 0.1 and 2 steps give 100, then 110, then 121. The cost string must parse as a float or
     * NumberFormatException propagates.
     */
    public static float getScaledValue(String itemName, int level, int purchaseLevel) {
        float value = Float.parseFloat(getInformation(itemName).getCost(level, purchaseLevel));
        int bonusCount = getBonusCount(itemName,purchaseLevel);
        float growthRate = getGrowthRate(itemName, purchaseLevel);
        for (int i = 0; i < bonusCount; i++) {
            value += (growthRate * value);
        }
        return value;
    }

    /**
     * Levels the item does not have are never upgradable.
     */
    public static boolean isUpgradable(String id, int level) {
        if (getInformation(id).hasLevel(level))
            return getInformation(id).canUpgrade(level);

        return false;
    }

    public static boolean isHidden(String id) {
        return getInformation(id).hidden;
    }

    /**
     * Opens a build payment, carrying the build time in minutes, only when the unlock state is 9;
     * any other state just shows a message.
     */
    public static void startBuilding(String id, int level, int purchaseLevel, int gameMode) {

        if (getUnlockState(id, level, purchaseLevel, gameMode) == 9) {
            float time = getBuildTime(id, level, purchaseLevel);
            PaymentInformation information = new PaymentInformation(gameMode);
            information.set(id, level, 4, purchaseLevel, instance,time);
            PaymentManager.processPayment(information);

        } else
            PlatformService.showMessage("Not in building state", "not in building queue");

    }

    //*************PURCHASE ID ..............

    public static boolean isPurchased(String id) {
        return getInformation(id).isPurchased();
    }

    /**
     * Upgrades the item, then drops the matching "id|level" queue entry; buttons are refreshed
     * only while a PolygonMap instance exists.
     */
    public static void applyUpgrade(String id, int level, int purchaseLevel, int gameMode) {
        getInformation(id).upgrade(purchaseLevel, level, gameMode);
        removeOwnedEntry(id, level);
        if (PolygonMap.getInstance() != null) {
            refreshShopButtons();
        }
    }

    public static void removeOwnedEntry(String id, int level) {
        ArrayList<String> purchases = getInformation(id).getPurchaseQueue();
        if (purchases == null)
            return;

        for (int i = 0; i < purchases.size(); i++) {
            // The pipe is escaped because the separator is given as a regular-expression pattern.
            String[] purchaseTokens = Utility.split(purchases.get(i), "\\|");
            // Matching ignores case for the id and compares the level as text, so level 3 matches
            // only an entry ending in "|3".
            if (purchaseTokens[0].equalsIgnoreCase(id) && purchaseTokens[1].equalsIgnoreCase(level + "")) {
                purchases.removeAt(i);
            }
        }
    }

    /**
     * The product id is not used; the result is just the current timestamp from Time.
     */
    public static String getTimestamp(String productId) {
        return (Time.getTimestamp());
    }

    /**
     * Records the purchase before building, so the queue entry exists when applyUpgrade later
     * looks it up to remove it.
     */
    public static void grantItem(String id, int level, int purchasedLevel, int gameMode, int source) {
        recordPurchase(id, level);

        // Pack sources build with zero time; other sources use the item's build time, with
        // gameMode passed as the third argument.
        ItemBuilder.startBuilding(id, level, purchasedLevel,
                (isPackType(source)) ? 0 /*For pack , time = 0*/ : getInformation(id).getBuildTime(level, true,
                        gameMode), source);

        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().sendEvent(8000);


        if (!isPackType(source))
            SoundManager.playSound(153,false);

    }


    //****************************** PAYMENTS ***********************************

    public static void resetRuntimeState() {
        // Zeroing growth and bonus count for every item makes getScaledValue return the raw cost
        // again.
        Iterator iterator = informationById.keyIterator();
        while (iterator.moveNext()) {
            InformationCenter.getInformation((String) iterator.current()).growthRate = 0; //Reset the growth rate
            InformationCenter.getInformation((String) iterator.current()).bonusCount = 0; //Reset the bonus counter
        }
    }

    public static String getCurrency(String id) {
        return getInformation(id).currency;
    }

    public static String getFormattedTime(String id, int level, int purchaseLevel) {
        return Time.format(getInformation(id).getBuildTime(level, true, purchaseLevel));
    }

    /**
     * Unknown ids are reported inactive instead of failing.
     */
    public static boolean isActive(String id) {
        if(informationById.get(id)==null){
            return false;
        }
        return informationById.get(id).active;
    }

    // Returns the index-th (1-based) active item of the category whose unlock rank is at least minRank
    public static String findItem(float minRank, int category, int index) {
        // Positions count only items that match category, active flag and minimum rank, in map
        // iteration order. For example index 2 skips the first match and returns the second, and
        // null means fewer matches than index.
        Iterator iterator = informationById.keyIterator();
        int position = 1;
        while (iterator.moveNext()) {
            Information information = informationById.get((String) iterator.current());
            if (information.category == category && information.active && information.unlockRank >= minRank) {
                if (position == index)
                    return information.id;
                position++;
            }
        }
        return null;
    }

    /**
     * Categories 8, 7 and 1 are the ids getCategoryId assigns to "melee", "pistols" and "rifles".
     */
    public static String findMelee(float minRank) {
        return findItem(minRank, 8, 1);
    }

    public static String findPistol(float minRank) {
        return findItem(minRank, 7, 1);
    }

    public static String findRifle(float minRank) {
        return findItem(minRank, 1, 1);
    }

    public static String findSecondRifle(float minRank) {
        return findItem(minRank, 1, 2);
    }

    public static boolean isFlagged(String id) {
        return informationById.get(id).flagged;
    }

    public static boolean exists(String id) {
        return (getInformation(id) != null);
    }

    /**
     * Unknown ids report false instead of failing.
     */
    public static boolean canUse(String id) {
        if (containsInformation(id))
            return getInformation(id).canUse();

        return false;
    }

    @Override
    public void onPaymentEvent(PaymentInformation paymentInformation, int status) {
        com.taltavik.debug.Debug.verbose("On Payment event: " + status);

        // On iOS, a gameMode 2 event with no purchase token is ignored entirely: no time is saved
        // and nothing is granted.
        if (Game.isIOS && paymentInformation.getPurchaseToken() == null && paymentInformation.gameMode == 2) {
            return;
        }

        // The time of the last gameMode 2 event is stored before the status is examined, so it is
        // saved for every status, failures included.
        if (paymentInformation.gameMode == 2)
            Storage.save("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTime());

        switch (status) {
            case 101:

                // For status 101 the token is consumed only for gameMode 2 items already marked
                // purchased; the grant then runs either way.
                if (isPurchased(paymentInformation.itemId) && paymentInformation.gameMode == 2 && (paymentInformation.getPurchaseToken() != null))
                    IAP.consume(paymentInformation.getPurchaseToken());


                handlePaymentSuccess(paymentInformation);//New upgrade
                break;

            case 103:

                // Unlike 101, status 103 consumes a present token whatever the game mode.
                if (isPurchased(paymentInformation.itemId) && (paymentInformation.getPurchaseToken() != null))
                    IAP.consume(paymentInformation.getPurchaseToken());


                handlePaymentSuccess(paymentInformation);//New upgrade
                break;

            // Status 105 only logs; nothing is granted, and any other status is ignored.
            case 105: {

                com.taltavik.debug.Debug.verbose("IAP response failed for " + paymentInformation.itemId);

                break;
            }

        }

    }

    public void handlePaymentSuccess(PaymentInformation paymentInformation)
    {
        // An achievement unlock is attempted for every successful gameMode 2 payment before the
        // grant.
        if (paymentInformation.gameMode == 2) {
            Game.unlockAchievement("YOUR_ACHIEVEMENT_ID");
        }

        // Payment types 0, 1 and 2 are passed to grantItem as the purchased level; type 4 instead
        // stores the payment's level as the item's amount.
        switch (paymentInformation.paymentType) {
            case 2:
                grantItem(paymentInformation.itemId, paymentInformation.level, 2, paymentInformation.gameMode, paymentInformation.source);
                break;

            case 1:
                grantItem(paymentInformation.itemId, paymentInformation.level, 1, paymentInformation.gameMode, paymentInformation.source);
                break;

            case 0:
                grantItem(paymentInformation.itemId, paymentInformation.level, 0, paymentInformation.gameMode, paymentInformation.source);
                break;


            case 4:
                setAmount(paymentInformation.itemId, paymentInformation.level);
                break;

        }

    }


    /**
     * Queries store products on a new thread and, for each product, caches its data string,
     * updates its store-active state and, outside guns and melee, overwrites its real-money price
     * and currency.
     */
    public static void refreshIapCache() {
        if (!isRefreshingIap) {


            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The product list comes from IAPManager; a null result skips the loop and
                        // still clears the refreshing flag.
                        IAPProduct[] products = IAP.getProducts(IAPManager.getProductIds());

                        float totalAmountInApps = 0;
                        boolean isAssuredIAPAvaibale = false;


                        // Each product has its own try block, so a malformed product is logged and
                        // the loop moves on to the next one.
                        for (int i = 0; products != null && i < products.length; i++) {
                            try {
                                System.out.println("[INFORMATION_CENTER] READING PRODUCT:  " + products[i]);

                                String productId = products[i].productId;
                                String product = products[i].toDataString();

                                System.out.println("[INFORMATION_CENTER] READING PRODUCT: " + product);
                                // The data string is split on "@": field 1 is the store product
                                // key, field 3 the price text and field 4 the currency.
                                String strings[] = product.split("@");


                                String price = strings[3];

                                // A price of "free" is kept as text; parseValue then fails on it
                                // and falls back to the micro-unit price.
                                if (!price.equalsIgnoreCase("free")) {
                                    price = extractPriceNumber(strings[3]);
                                }

                                String currency = strings[4];
                                String item = strings[1];

                                // The store key is mapped to the catalogue item id; later lookups
                                // with a key missing from this map throw and are caught per
                                // product.
                                item = IAPManager.itemIdsByProduct.get(item);

                                // Only the first five fields are kept for the entry saved under
                                // the product id, while the full string is saved under the item
                                // key below.
                                String iapString = strings[0]+"@"+strings[1]+"@"+strings[2]+"@"+strings[3]+"@"+strings[4];

                                System.out.println("[INFORMATION_CENTER] **IAP**  ID "+ productId+ "  string "+iapString);
                                Storage.save(productId,iapString);


                                try
                                {
                                    // The running total adds each product's price; a parse failure
                                    // sets it to 100, which prevents the zero-total check from
                                    // passing.
                                    float amount = parseValue(price.trim(), products[i].priceMicros);
                                    totalAmountInApps+= amount;
                                    if(amount==0)
                                        isAssuredIAPAvaibale = true;

                                } catch (Exception parseException) {
                                    totalAmountInApps = 100;
                                    parseException.printStackTrace();
                                }


                                // A zero-priced product, or a running total of 0, turns on every
                                // free-store flag, including iapDisabled, which purchaseItem then
                                // reads.
                                if(totalAmountInApps==0 || isAssuredIAPAvaibale)
                                {
                                    // This chained assignment sets all five flags to true at once.
                                    Game.freeUnlocksEnabled = Game.freeStoreDetected = Game.storeUnverified = Game.iapDisabled = Game.iapButtonsHidden = true;

                                }

                                try {
                                    // Owned items are left unchanged; only unowned items switch
                                    // active or inactive according to whether the store returned
                                    // details.
                                    if (products[i].storeDetails != null) {                                 // Product is active on store
                                        if (!InformationCenter.isOwned(item))
                                            getInformation(item).markActiveOnStore();
                                    } else if (products[i].storeDetails == null) {                        // Product is not active on store
                                        if (!InformationCenter.isOwned(item))
                                            getInformation(item).markInactiveOnStore();
                                    }
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }

                                Storage.save("cachedInfo_" + item, product);


                                // Guns and melee keep their JSON prices; every other item gets the
                                // store price in slot 2, the purchase level that purchaseItem
                                // turns into 1 when IAP is disabled.
                                if (!(getInformation(item).category == 8  || getInformation(item).category == 7 || getInformation(item).category == 1)) // real-cash price for items other than guns and melee
                                {
                                    float amount = parseValue(price.trim(), products[i].priceMicros);
                                    getInformation(item).purchaseCosts.values[2] = amount;
                                    getInformation(item).upgradeCosts.values[2] =amount;
                                    getInformation(item).currency = currency;
                                    if (Game.usDollarMode)
                                        getInformation(item).currency = "$";
                                }

                                // On Android the total restarts from zero after each product, so
                                // the free-store check sees only the current product's price.
                                if(!Game.isIOS && Game.isAndroid)
                                {
                                    totalAmountInApps = 0;
                                }

                                Debug.log("Product description added : " + item);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }


                        }

                        // Cleared only after the loop, so a refresh requested while this thread
                        // runs sees the flag state left by the previous run.
                        isRefreshingIap = false;

                        if(products!=null)
                            System.out.println("[INFORMATION_CENTER] IAP=> **IAP** Iap Caching successful  " +products.length +"   " );

                    }
                    catch (Exception e)

                    {
                        isRefreshingIap = false;
                        System.out.println("[INFORMATION_CENTER] IAP=> *-*- Error While refreshing IAP cache");
                        e.printStackTrace();

                    }

                }



            }).start();
        }

    }


    public static String[] getUnlockedDailyPacks() {
        String[] unlockedDailyPacks = null;
        // Daily packs are the ids under categories "11" and "12", the cash and gold daily-pack
        // lists from the main shop.
        String[] allDailyPacks = Utility.concat(new String[][]{StoreConstants.categoryItems.get("11"), StoreConstants.categoryItems.get("12")});

        ArrayList<String> unlockedDailyPackArray = new ArrayList<>();
        // Keeps only packs marked collected, preserving the cash-then-gold order.
        for (int i = 0; i < allDailyPacks.length; i++) {
            if (((DailyPackInformation) getInformation(allDailyPacks[i])).collected)
                unlockedDailyPackArray.add(allDailyPacks[i]);
        }
        unlockedDailyPacks = (String[]) unlockedDailyPackArray.toArray();
        return unlockedDailyPacks;
    }

    /**
     * Values 100 and 101 pass without the hidden or level checks; they are the level values
     * purchaseItem sends for states 2 and 3. Any other value must be a valid index into the item's
     * levels and not -999.
     */
    public static boolean isAvailable(String name, int category) {
        return name != null && !name.equals("")
                && (category == 100 || category == 101 || !InformationCenter.isHidden(name))
                && (getInformation(name).levels.length > category && category != -999 || category == 100 || category == 101);
    }


    /** Sets the count held of an item; unknown ids are ignored. */
    public static void setItemQuantity(String id, int amount) {
        // Guards against use between clear() and load(), when the map is null, as well as against
        // ids not in the catalogue.
        if (informationById != null && exists(id))
            setAmount(id, amount);
    }

    /** A purchase confirmed in the store's selection dialog. */
    public static int onItemSelected(String id, int level, int purchaseLevel, int gameMode) {
        // Delegates unchanged, so the store dialog gets the same rank, IAP-disabled and
        // unlock-state handling as a direct purchase.
        return purchaseItem(id, level, purchaseLevel, gameMode);
    }

    /**
     * Same delegation as onItemSelected, under a shorter name.
     */
    public static int purchase(String id, int level, int purchaseLevel, int gameMode) {
        return purchaseItem(id, level, purchaseLevel, gameMode);
    }

    /**
     * Each findFirst method returns the first matching item of its kind, index 1 in findItem.
     */
    public static String findFirstPistol(float minRank) {
        return findPistol(minRank);
    }

    public static String findFirstRifle(float minRank) {
        return findRifle(minRank);
    }

    public static String findFirstMelee(float minRank) {
        return findMelee(minRank);
    }

}
