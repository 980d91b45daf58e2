/*
 * Builds one remotely configured in-app purchase or offer from a JSON definition and follows it
 * through display, purchase and completion. The constructor registers the product for lifecycle
 * callbacks. It then parses attributes first, so that the type, display type and asset id are set
 * before files are fetched, skeletons are attached and icon spots are mapped. purchase() calls
 * IAP, turns the result code into an analytics event and sends success through onPurchased, which
 * stores a "Dynamic_" flag and then either settles combo items or consumes and closes the product.
 * For rate-app offers, the click handler sets rateCheckPending and rateStartTime, and onResume
 * later decides on a background thread whether the offer was completed.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPProduct implements LifeCycleEventListener
{
    /**
     * SKU passed to the constructor; parseAttributes returns at once when it is null, so every
     * parsed field keeps its default.
     */
    public String productId;
    /**
     * Starts IDLE; onPurchased sets PURCHASED unless keepAfterPurchase is set, and an incomplete
     * rate offer in onResume also sets it.
     */
    public State state;
    public IAPPurchase purchase;
    /**
     * Created only when displayType is COMBO and keyed by each combo's productId; the combo
     * helpers below dereference it, so they need a COMBO product.
     */
    public DictionaryKeyValue comboProducts;
    public DisplayType displayType = DisplayType.POPUP;
    public Type type;
    /**
     * Remaining milliseconds, fixed once at parse time as expire_time minus the clock; for
     * example, expire_time 1,000,000 read at 400,000 gives 600,000, and a past expiry gives a
     * negative value.
     */
    public long expireTime;
    public int maxLaunchCount;
    public DictionaryKeyValue attributes;
    /**
     * Built from "output_ids" entries of the form "key|value"; "gold|100" maps gold to 100.
     */
    public DictionaryKeyValue outputIds;
    public boolean rateCheckPending = false;
    /**
     * Seconds the store must stay open before a rate offer counts as done; onResume compares it in
     * milliseconds.
     */
    public int delaySeconds = 0;
    public long rateStartTime = 0;
    public String url = null;
    public ActionType actionType = ActionType.NONE;
    public boolean offerLocked;
    /**
     * Icon X and Y positions keyed by the integer from getScreenId, filled in parseIcon.
     */
    public DictionaryKeyValue spotPositionsX;
    public DictionaryKeyValue spotPositionsY;
    /**
     * Reference to this instance that is handed to the DynamicConfigManager listener callbacks.
     */
    public DynamicIAPProduct self = null;
    public boolean consumable;
    public boolean keepAfterPurchase;
    /**
     * Static, so it applies to every product; only parseShopPallet checks it before fetching
     * missing files.
     */
    public static boolean skipDownload;
    /**
     * Keyed by placementBone, so a second entry with the same bone replaces the first.
     */
    public LinkedDictionaryKeyValue skeletonsToAttach;
    public boolean lastChance;
    public DictionaryKeyValue forcePopUp;
    /**
     * Names the asset subfolder under storagePath; set to "" when the attribute is missing, which
     * makes downloadFiles write to the storage root.
     */
    public String assetId;
    /**
     * Whole definition; parseAttributes reads top-level keys from this field, so it has to be
     * assigned before that call.
     */
    public JSONObject json;

    /**
     * Each value maps to one analytics event name in trackEvent; only IMPRESSION and CLICK use
     * different names for offers and packs.
     */
    public enum EVENTS
    {
        IMPRESSION,
        CLICK,
        PURCHASE,
        ALREADY_PURCHASED,
        PURCHASE_CANCELLED,
        OFFER_COMPLETE,
        OFFER_INCOMPLETE,
        DISMISS;

        EVENTS() {
        }
    }

    public enum State
    {
        IDLE,
        ENABLED,
        SHOWN,
        PURCHASED,
        SHOWING,
        MINIMIZED;

        State() {
        }
    }

    public enum Type
    {
        IAP,
        OFFER;

        Type() {
        }
    }

    public enum ActionType
    {
        NONE,
        RATE_APP,
        INSTALL_APP,
        SHOP;

        ActionType() {
        }
    }

    /**
     * Chosen from the "displayType" attribute; any unrecognised string, or no attribute, gives
     * POPUP.
     */
    public enum DisplayType
    {
        POPUP,
        SCREEN,
        COMBO,
        SCROLLING;

        DisplayType() {
        }
    }

    public DynamicIAPProduct(JSONObject json, String product)
    {
        self = this;
        // Adds this product to the shared listener list so that onResume is called on it; nothing
        // in this class removes it again.
        ExtensionManager.lifeCycleListeners.add(this);
        forcePopUp = new DictionaryKeyValue();
        attributes = new DictionaryKeyValue();
        outputIds = new DictionaryKeyValue();
        skeletonsToAttach = new LinkedDictionaryKeyValue();
        productId = product;
        DynamicIAPManager.log("Product ID to be displayed" + productId);

        // Must come before parseAttributes, which reads "expire_time", "type" and the launch
        // counts from this.json rather than from its argument.
        this.json = json;
        state = State.IDLE;
        type = Type.IAP;
        // A single JSONException, such as a missing "attributes" object, skips every later step in
        // this block, and the product keeps whatever was set up to that point.
        try {
            // Runs first because downloadFiles and parseSkeletonsToAttach use assetId, and
            // parseIcon reads the "spot" list that this call stores.
            parseAttributes(json.getJSONObject("attributes"));

            //Download necessary files
            if (json.has("files"))
                downloadFiles(json.getJSONArray("files"));

            //parse skeletons to attach
            if (json.has("skeletonsToAttach") )
                parseSkeletonsToAttach(json.getJSONArray("skeletonsToAttach"));


            //parse shop pallet data
            if(json.has("shopPallet"))
                parseShopPallet(json.getJSONObject("shopPallet"));
            if (json.has("dynamicShopPallete"))
                parseDynamicShopPallete(json.getJSONObject("dynamicShopPallete"));

            //Unlock level
            if (json.has("unlockLevel"))
            {
                int unlockLevel = json.getInt("unlockLevel");
            }

            //Icon data
            if (json.has("icon"))
                parseIcon(json.getJSONObject("icon"));

            if (json.has("initialState")) {
                String initialState = json.getString("initialState");
            }

            //parse actions

            if (json.has("action"))
                parseAction(json.getJSONObject("action"));



        } catch (JSONException e) {
            // Only JSONException is caught here; number-format or cast errors from the parsing
            // calls reach the caller of the constructor.
            e.printStackTrace();
        }
    }

    /**
     * Returns the flag it was given, so a caller can use the result in an expression.
     */
    public static boolean setRateFlag(DynamicIAPProduct product, boolean pending)
    {
        product.rateCheckPending = pending;
        return pending;
    }

    /**
     * The productId argument is sent to IAP as it is and may differ from product.productId.
     */
    public static void purchaseProduct(DynamicIAPProduct product, String productId, boolean isOffer)
    {
        product.purchase(productId, isOffer);
    }

    public static IAPPurchase getPurchase(DynamicIAPProduct product)
    {
        return product.purchase;
    }

    public final void parseDynamicShopPallete(JSONObject jsonObject) {
        DynamicShopPallete dynamicShopPallete = new DynamicShopPallete(jsonObject);
    }

    public final void parseAction(JSONObject actionObj)
    {
        try {
            if (actionObj.has("type"))
            {
                String type = actionObj.getString("type");

                // Only "install_app" and "rate_app" are recognised; every other string, including
                // "shop", resets the action to NONE, so SHOP is never set here.
                switch (type)
                {
                    case "install_app":
                        actionType = ActionType.INSTALL_APP;
                        break;
                    case "rate_app":
                        actionType = ActionType.RATE_APP;
                        break;
                    default:
                        actionType = ActionType.NONE;
                        break;
                }
            }

            //use can provide a url

            if (actionObj.has("url"))
                url = actionObj.getString("url");

            // Read with getInt, so a numeric string is also accepted; stored as seconds.
            if (actionObj.has("delay"))
                delaySeconds = actionObj.getInt("delay");

            if (actionObj.has("fulfillMessage"))
            {
                String fullfillMessage = actionObj.getString("fulfillMessage");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter named attributes is the raw JSON object, while this.attributes is the
     * dictionary being filled, so the two names refer to different objects throughout this method.
     */
    public final void parseAttributes(JSONObject attributes) {
        if(productId == null)
            return;

        try {
            // Top-level keys are read from this.json, and the keys after the "type" switch are
            // read from the attributes parameter.
            if (json.has("expire_time"))
                expireTime = json.getLong("expire_time") - System.currentTimeMillis();

            if (json.has("delay"))
            {
                // Values are read as strings and passed to Integer.parseInt; a non-numeric string
                // throws NumberFormatException, which the JSONException handler does not catch.
                Integer.parseInt(json.getString("delay"));
            }
            if (json.has("maximum_launch_count")) {
                maxLaunchCount = Integer.parseInt(json.getString("maximum_launch_count"));
            }
            if (json.has("minimum_launch_count")) {
                Integer.parseInt(json.getString("minimum_launch_count"));
            }

            if (json.has("type")) {
                String type = json.getString("type");
                // Only "offer" gives OFFER; any other value gives IAP, so the Type follows the
                // last value read.
                switch (type) {
                    case "offer":
                        this.type = Type.OFFER;
                        break;
                    default:
                        this.type = Type.IAP;
                        break;
                }
            }

            if (attributes.has("animation")) {
                String animation = attributes.getString("animation");
            }

            if (attributes.has("last_chance")) {
                // Boolean.parseBoolean gives true only for "true", ignoring case; any other text
                // gives false.
                lastChance = Boolean.parseBoolean(attributes.getString("last_chance"));
            }

            if (attributes.has("spot"))
            {
                JSONArray jsonArray = attributes.getJSONArray("spot");
                if (jsonArray != null)
                {
                    // Each element is cast to String, so a non-string element throws
                    // ClassCastException; the resulting array is what isOnSpot and parseIcon read.
                    int countNullValues = jsonArray.length();
                    String[] arrNull = new String[countNullValues];
                    for (int i = 0; i < countNullValues; i++) {
                        arrNull[i] = (String) jsonArray.get(i);
                    }
                    this.attributes.put("spot", arrNull);
                }
                else
                    state = State.ENABLED;
            }

            if(attributes.has("position"))
            {
                // Expects "x,y"; a value without a comma throws ArrayIndexOutOfBoundsException on
                // the second index.
                float posX = Float.parseFloat(attributes.getString("position").split(",")[0]);
                float posY = Float.parseFloat(attributes.getString("position").split(",")[1]);

            }


            if(attributes.has("import_scale"))
            {
                float scale = Float.parseFloat(attributes.getString("import_scale"));
            }

            if(attributes.has("scale"))
            {
                float scale = Float.parseFloat(attributes.getString("scale").split(",")[0]);
            }


            if(attributes.has("priceBone"))
            {
                String priceBone = attributes.getString("priceBone");
            }

            if(attributes.has("price_font_scale"))
            {
                float priceFontScale = Float.parseFloat(attributes.getString("price_font_scale"));
            }

            if(attributes.has("timeBone"))
            {
                String timeBone = attributes.getString("timeBone");
            }

            if(attributes.has("time_font_scale"))
            {
                float timeFontScale = Float.parseFloat(attributes.getString("time_font_scale"));
            }


            // The literal string "null", in any case, is treated the same as a missing condition.
            if(attributes.has("condition_id")&&!attributes.getString("condition_id").equalsIgnoreCase("null"))
            {
                String conditionId = attributes.getString("condition_id");
            }

            if(attributes.has("output_ids"))
            {
                JSONArray arr = attributes.getJSONArray("output_ids");
                for(int i = 0; i < arr.length(); i++)
                {
                    // split takes a regex, so the pipe is escaped; an entry without a pipe throws
                    // ArrayIndexOutOfBoundsException on temp[1].
                    String temp[] = arr.getString(i).split("\\|");
                    outputIds.put(temp[0], temp[1]);
                }
            }

            // asset id
            if (attributes.has("asset_id")) {
                assetId = attributes.getString("asset_id");
            } else {
                assetId = "";
            }

            if (attributes.has("displayType"))
            {
                String display = attributes.getString("displayType");
                switch (display) {
                    case "comboPopUp":
                        displayType = DisplayType.COMBO;
                        break;
                    case "scrollingScreen":
                        displayType = DisplayType.SCROLLING;
                        break;
                    case "screen":
                        displayType = DisplayType.SCREEN;
                        break;
                    default:
                        displayType = DisplayType.POPUP;
                        break;
                }
            }

            // A COMBO product must have "sku_meta"; without it the JSONException jumps to the
            // catch, and the consumable and keepAfterPurchase settings below are never read.
            if (displayType == DisplayType.COMBO)
            {
                JSONArray arr = attributes.getJSONArray("sku_meta");
                for (int i = 0; i < arr.length(); i++) {
                    DynamicComboProduct combo = new DynamicComboProduct(arr.getJSONObject(i), productId);
                    if (comboProducts == null) comboProducts = new DictionaryKeyValue();
                    // A later entry with the same productId replaces an earlier one.
                    comboProducts.put(combo.productId, combo);
                }
            }

            // SCROLLING products default to consumable, but an explicit "consumable" attribute
            // below still overrides that.
            if (displayType == DisplayType.SCROLLING)
                consumable = true;

            if (attributes.has("consumable"))
                consumable = Boolean.parseBoolean(attributes.getString("consumable"));

            if (attributes.has("keepAfterPurchase"))
                keepAfterPurchase = Boolean.parseBoolean(attributes.getString("keepAfterPurchase"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void downloadFiles(org.json.JSONArray filesArray)
    {
        String deltaName = "";
        try {
            for (int i = 0; i < filesArray.length(); i++) {
                String url = filesArray.getString(i);
                // Keeps the text after the last '/'; "cdn/pack/button/skeleton.png" gives
                // "skeleton.png".
                String file = url.substring(url.lastIndexOf('/') + 1);
                if(file.contains("icon"))
                {
                    // When more than one name contains "icon", the last such file wins.
                    deltaName = file;
                }
                String dest;
                if(assetId != null && !assetId.equals("") && !assetId.equals("null")) {
                    if(url.contains("/button/")) {
                        dest = DynamicIAPManager.storagePath + "/" + assetId + "/button/" + file;
                    }
                    else{
                        dest = DynamicIAPManager.storagePath + "/" + assetId + "/" + file;
                    }
                }
                else{
                    dest = DynamicIAPManager.storagePath + "/" + file;
                }

                // The first path outside storage stops the whole loop, so files listed after it
                // are not processed.
                if (!isInsideStorage(dest))
                {
                    DynamicIAPManager.log("Invalid file path " + url);
                    return;
                }

                File destFile = new File(dest);

                // An existing file of the same name is reused as it is and is never fetched again.
                if (!destFile.exists())
                {
                    // Paths that start with "assets/" are copied from the bundled assets instead
                    // of being downloaded.
                    if(url.startsWith("assets/"))
                    {
                        if(!Utility.copyFileFromAssets2(url, dest))
                        {
                            DynamicIAPManager.log("Failed to copy file " + url);
                            // Any copy or download failure returns at once, skipping the rest of
                            // the list and the File handles built below.
                            return;
                        }
                    }
                    else
                    {
                        if (!Utility.downloadFile(url, dest))
                        {
                            DynamicIAPManager.log("Failed to download file " + url);
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The expected skeleton file paths are built from assetId the same way dest is built
        // above.
        File atlas = new File(DynamicIAPManager.storagePath + "/" + assetId + "/" + "skeleton.atlas");
        File png = new File(DynamicIAPManager.storagePath + "/" + assetId + "/" + "skeleton.png");
        File json = new File(DynamicIAPManager.storagePath + "/" + assetId + "/" + "skeleton.json");
        File skel = new File(DynamicIAPManager.storagePath + "/" + assetId + "/" + "skeleton.skel");

        File atlas2 = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/" + "skeleton.atlas");
        File png2 = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/" + "skeleton.png");
        File json2 = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/" + "skeleton.json");
        File skel2 = new File(DynamicIAPManager.storagePath + "/" + assetId + "/button/" + "skeleton.skel");

        if(deltaName.equalsIgnoreCase(""))
        {
            File icon = new File(DynamicIAPManager.storagePath + "/" + assetId + "/" + "icon.png");
        }
        else
        {
            File icon1 = new File(DynamicIAPManager.storagePath + "/" + assetId + "/" + deltaName);
        }
    }

    public final void parseIcon(JSONObject iconJson)
    {
        try {
            // "import_scale" and "scale" are read with getString, so a missing key throws and
            // skips the spot mapping and "icon_spot".
            float import_scale = Float.parseFloat(iconJson.getString("import_scale"));

            if (iconJson.has("iconTimeBone")) {
                String iconTimeBone = iconJson.getString("iconTimeBone");
            }

            if (iconJson.has("iconTimeScale")) {
                float iconTimeScale = Float.parseFloat(iconJson.getString("iconTimeScale"));
            }

            // Both maps are replaced on each call, so earlier positions are discarded.
            spotPositionsX = new DictionaryKeyValue();
            spotPositionsY = new DictionaryKeyValue();
            if (attributes != null) {
                // Reads the String[] stored by parseAttributes, so this has to run after it.
                String[] spot = (String[]) attributes.get("spot");
                if (spot != null) {
                    for (int i = 0; i < spot.length; i++) {
                        // Unknown spot names all map to -1 and therefore share one key.
                        int screenId = getScreenId(spot[i]);
                        // Per spot index i, spot_position[i] wins and skips the rest, then
                        // forcePopUpEveryTime[i], then the shared "position"; with spots
                        // ["menu","shop"] and one spot_position "1,2", menu (0) gets (1,2) and
                        // shop (9) falls through.
                        if (iconJson.has("spot_position")) {
                            JSONArray arr = iconJson.getJSONArray("spot_position");
                            if (i < arr.length()) {
                                spotPositionsX.put(screenId, Float.parseFloat(arr.getString(i).split(",")[0]));
                                spotPositionsY.put(screenId, Float.parseFloat(arr.getString(i).split(",")[1]));
                                continue;
                            }
                        }

                        if (iconJson.has("forcePopUpEveryTime")) {
                            JSONArray arr = iconJson.getJSONArray("forcePopUpEveryTime");
                            if (i < arr.length()) {
                                // Only the part before the first comma is parsed as the boolean.
                                forcePopUp.put(screenId, Boolean.parseBoolean(arr.getString(i).split(",")[0]));
                                continue;
                            }
                        }

                        if (iconJson.has("position")) {
                            spotPositionsX.put(screenId, Float.parseFloat(iconJson.getString("position").split(",")[0]));
                            spotPositionsY.put(screenId, Float.parseFloat(iconJson.getString("position").split(",")[1]));
                        }

                    }
                }
            }

            float iconScale = Float.parseFloat(iconJson.getString("scale"));

            JSONArray arr = iconJson.getJSONArray("spot");
            String[] dispalyPos = new String[arr.length()];
            int count = 0;
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getString(i) != null) {
                    dispalyPos[i] = arr.getString(i);
                    count++;
                }
            }
            // "icon_spot" is stored only when the icon's "spot" array gave at least one value.
            if (count > 0)
                attributes.put("icon_spot", dispalyPos);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void readIapItemFields(DictionaryKeyValue itemFields) {
        String name = itemFields.get("iap_item_name").toString();
        String price = itemFields.get("iap_item_price").toString();
        String currency = itemFields.get("iap_item_currency").toString();
    }

    public final void parseShopPallet(JSONObject shopPalletJson)
    {
        try {
            org.json.JSONArray filesArray = shopPalletJson.getJSONArray("files");
            String shopAssetId = "";
            for(int i = 0; i < filesArray.length(); i++)
            {
                String url = filesArray.getString(i);
                // The last path segment is the file name.
                String file[] = url.split("/");

                String fileName = file[file.length - 1];
                // Read again on every pass; if the key is missing, the id derived from the first
                // URL is kept for all later files.
                if(shopPalletJson.has("shopAssetId"))
                    shopAssetId = shopPalletJson.getString("shopAssetId");

                // A missing, empty or "null" id becomes the URL's parent folder; "shop/red/a.png"
                // gives "red", and a URL without '/' throws ArrayIndexOutOfBoundsException.
                if(shopAssetId == null || shopAssetId.equals("") || shopAssetId.equals("null"))
                {
                    String split[] = url.split("/");
                    shopAssetId = split[split.length - 2];
                }

                String dest = DynamicIAPManager.storagePath + "/" + "shopPallet/" + shopAssetId + "/" + fileName;
                if (!isInsideStorage(dest))
                {
                    // Each failure path sets DynamicIAPManager.downloadFailed before returning,
                    // and the JSONException handler below sets it too.
                    DynamicIAPManager.downloadFailed = true;
                    DynamicIAPManager.log("Invalid file path " + url);
                    return;
                }
                File destFile = new File(dest);

                // When skipDownload is set, missing files are neither copied nor downloaded, but
                // ShopPalletData is still built.
                if (!skipDownload && !destFile.exists())
                {
                    if(url.startsWith("assets/"))
                    {
                        if(!Utility.copyFileFromAssets2(url, dest))
                        {
                            DynamicIAPManager.downloadFailed = true;
                            DynamicIAPManager.log("Failed to copy file " + url);
                            return;
                        }
                    }
                    else
                    {
                        if (!Utility.downloadFile(url, dest))
                        {
                            DynamicIAPManager.downloadFailed = true;
                            DynamicIAPManager.log("Failed to download file " + url);
                            return;
                        }
                    }
                }

                // Constructed once for each file in the list, after that file is in place.
                ShopPalletData shopPallete = new ShopPalletData(DynamicIAPManager.storagePath, shopAssetId, shopPalletJson);
            }

        } catch (JSONException e) {
            DynamicIAPManager.downloadFailed = true;
            e.printStackTrace();
        }
    }

    private static boolean isInsideStorage(String dest)
    {
        try {
            // Canonical paths resolve ".." and links; with storage "/data/s", "/data/s/../x"
            // becomes "/data/x" and is rejected.
            String base = new File(DynamicIAPManager.storagePath + "/").getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/s2/x" from matching the prefix
            // "/data/s".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(dest).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside storage.
            return false;
        }
    }

    public final void parseSkeletonsToAttach(JSONArray skeletonsToAttachJson)
    {
        for(int i=0; i < skeletonsToAttachJson.length(); i++)
        {
            // Each entry has its own try, so one malformed entry is logged and the rest are still
            // added.
            try {
                // Passes the current assetId, so this depends on parseAttributes having run.
                skeletonsToAttach.put(skeletonsToAttachJson.getJSONObject(i).getString("placementBone"), new SkeletonToAttachInfo(assetId, skeletonsToAttachJson.getJSONObject(i).getString("placementBone"), skeletonsToAttachJson.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Track Events.
     *
     * @param eventType the event type
     */
    public void trackEvent(EVENTS eventType)
    {
        // "spot" is the DynamicConfigManager.currentSpot value at the moment of the call, not the
        // spot where the product was configured.
        DictionaryKeyValue eventProps = new DictionaryKeyValue();
        eventProps.put("pack", productId);
        eventProps.put("spot", DynamicConfigManager.currentSpot);

        switch (eventType)
        {
            case IMPRESSION:
                if (type == Type.OFFER)
                    AnalyticsManager.logEvent("offer_impression", eventProps, false);
                else
                    AnalyticsManager.logEvent("pack_impression", eventProps, false);
                break;
            case CLICK:
                if (type == Type.OFFER)
                    AnalyticsManager.logEvent("offer_click", eventProps, false);
                else
                    AnalyticsManager.logEvent("pack_click", eventProps, false);
                break;
            // The events from here on use the same name for offers and packs.
            case PURCHASE:
                AnalyticsManager.logEvent("pack_purchase", eventProps, false);
                break;
            case PURCHASE_CANCELLED:
                AnalyticsManager.logEvent("pack_purchaseCancelled", eventProps, false);
                break;
            case ALREADY_PURCHASED:
                AnalyticsManager.logEvent("pack_alreadyPurchased", eventProps, false);
                break;
            case OFFER_COMPLETE:
                AnalyticsManager.logEvent("offer_complete", eventProps, false);
                break;
            case OFFER_INCOMPLETE:
                AnalyticsManager.logEvent("offer_incomplete", eventProps, false);
                break;
            case DISMISS:
                AnalyticsManager.logEvent("pack_dismiss", eventProps, false);
        }
    }

    public void onPurchased(IAPPurchase purchase)
    {
        // The flag is keyed by the purchased SKU, which for a combo is the item's id rather than
        // the parent productId.
        Utility.putStoredString("Dynamic_" + purchase.productId, "true");

        // The listener is told about every purchase, including single combo items, before any
        // state changes.
        DynamicConfigManager.dynamicIAPListener.onProductPurchased(self, purchase.productId);

        if (displayType == DisplayType.COMBO)
        {
            purchaseComboItem(purchase);
            // The parent product is flagged and marked PURCHASED only once every combo item needed
            // counts as bought.
            if (isComboPurchased())
            {
                Utility.putStoredString("Dynamic_" + productId, "true");
                state = State.PURCHASED;
            }
        }
        else
        {
            if (consumable)
            {
                // A consume failure is printed, and the state update below still runs.
                try {
                    IAP.consumePurchase(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!keepAfterPurchase)
                state = State.PURCHASED;
        }
    }

    /**
     * Only the first combo whose id matches is handled; a consumable item is consumed instead of
     * being recorded, and a purchase that matches no combo does nothing.
     */
    public final void purchaseComboItem(IAPPurchase purchase)
    {
        if (purchase == null) return;

        String purchaseId = purchase.productId;
        Object [] values = comboProducts.getValues();

        for (int i = 0; i < values.length; i++)
        {
            DynamicComboProduct combo = ((DynamicComboProduct) values[i]);
            if (combo.productId.equals(purchaseId))
            {
                if (combo.consumable)
                    IAP.consumePurchase(purchase);
                else
                    combo.purchase = purchase;
                return;
            }
        }
    }

    /**
     * Items with the SHOP action never block completion, so an empty combo map, or one whose only
     * unbought item is SHOP, returns true.
     */
    public boolean isComboPurchased()
    {
        Object [] values = comboProducts.getValues();

        for (int i = 0; i < values.length; i++)
        {
            if (!((DynamicComboProduct) values[i]).isPurchased())
                if (((DynamicComboProduct) values[i]).actionType != ActionType.SHOP)
                    return false;
        }

        return true;
    }

    public void resetComboProducts()
    {
        Object [] values = comboProducts.getValues();

        for (int i = 0; i < values.length; i++)
        {
            ((DynamicComboProduct) values[i]).reset();
        }
    }

    public final void purchase(String productId, boolean isOffer)
    {
        // Blocks until IAP returns; the code read next belongs to this call, so nothing may run
        // between the two.
        purchase = IAP.purchaseProduct(productId, "", isOffer);
        int result = IAP.getLastResultCode();

        //Track purchase
        switch (result) {
            // 105 is tracked as cancelled, 103 as already purchased, and 101 as a purchase; 103
            // and 101 both go through onPurchased.
            case 105:
                trackEvent(EVENTS.PURCHASE_CANCELLED);
                break;
            case 103:
                trackEvent(EVENTS.ALREADY_PURCHASED);
                onPurchased(purchase);
                break;
            case 101:
                trackEvent(EVENTS.PURCHASE);
                onPurchased(purchase);
        }
        // Runs for every result code, including codes the switch ignores.
        DynamicConfigManager.dynamicIAPListener.onPurchaseFinished(self);
    }

    public boolean isOnSpot(String spot)
    {
        // Compares case-insensitively against the stored spot list; a product without a list is on
        // no spot.
        if (attributes.containsKey("spot"))
        {
            String spots[] = (String[]) attributes.get("spot");
            for (String sp : spots) {
                if (sp.equalsIgnoreCase(spot))
                    return true;
            }
        }

        return false;
    }


    /**
     * Fixed table from screen names to ids 0 to 10; any other name, such as "settings", gives -1,
     * and a null name throws NullPointerException in the string switch.
     */
    public static int getScreenId(String value) {
        int screenId = -1;

        switch (value)
        {
            case "menu":
                return 0;

            case "level_select":
                return 1;

            case "character_select":
                return 2;

            case "level_loading":
                return 3;

            case "level_pause":
                return 4;

            case "level_complete":
                return 5;

            case "level_over":
                return 6;

            case "help":
                return 7;

            case "credits":
                return 8;

            case "shop":
                return 9;

            case "dynamic_iap":
                return 10;
        }

        return screenId;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object object) {
        if (rateCheckPending)
        {
            // Cleared before the thread starts, so a second resume does not run the check again.
            rateCheckPending = false;
            try {
                // The check runs on a new thread, so the trackEvent and onPurchased calls it makes
                // happen off the calling thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        switch (type)
                        {

                            case OFFER:
                                if (actionType == ActionType.RATE_APP) {
                                    // With delaySeconds 10 and the store opened at time 0, a
                                    // resume at 12,000 ms completes the offer, while one at 8,000
                                    // ms marks it incomplete and still sets PURCHASED.
                                    long time = System.currentTimeMillis();
                                    // the offer counts as completed only if enough time passed since the store was opened
                                    if (time - rateStartTime > delaySeconds * 1000L)
                                    {
                                        trackEvent(EVENTS.OFFER_COMPLETE);
                                        onPurchased(getPurchase(DynamicIAPProduct.this));
                                    }
                                    else
                                    {
                                        trackEvent(EVENTS.OFFER_INCOMPLETE);
                                        state = State.PURCHASED;
                                    }
                                } else if (actionType == ActionType.INSTALL_APP) {

                                }
                                break;
                        }
                    }
                }).start();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Object object) {

    }

    @Override
    public void onPause(Object object) {

    }

    @Override
    public void onDestroy(Object object) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object object) {

    }
}
