/*
 * Keeps the game's shared graphics in static fields (Spine skeletons, bitmaps, sprite-frame
 * arrays, a font) together with scale settings read from a properties file, and provides the
 * methods that load, look up and release them. The usual order is loadScaleConfig, or initialize
 * when no file is read, so that configStrings exists and the scale fields hold values. The loaders
 * then create skeletons at those scales, most of them only while their field is null, so a
 * skeleton keeps the scale it was first built with. Customer skeletons are built per level from
 * LevelInfo's customer list into a path-keyed map and a NumberPool that share the same instances,
 * and folder skeletons go through a path-keyed cache created on first use. unloadAll disposes the
 * resources it covers and nulls their fields, while resetAll only drops references and restores an
 * empty configStrings and zero scales; after either, the null-checked loaders build afresh on
 * their next call once configStrings is present.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;

import java.io.IOException;

/**
 * Collection of all <code>Bitmap</code>s, <code>SkeletonResources</code> etc. to be loaded before gameplay.
 */
public class BitmapCacher {

	/**
	 * Spine skeleton resources shared by screens and game objects. Most are filled by a load
	 * method that builds the object only while the field is null, so the scale passed at that
	 * moment sticks until unloadAll disposes and nulls the field or resetAll nulls it. A few are
	 * rebuilt on every call of their loader: levelSelectSkeleton, paletteSkeleton,
	 * levelClearSkeleton, victoryStarSkeleton, tutorialHandSkeleton, comboTextSkeleton and
	 * containerUpgradePanelSkeleton.
	 */
	public static SkeletonResources directionSkeleton;
	public static SkeletonResources tutorialHandSkeleton;
	public static SkeletonResources paletteSkeleton;
	public static SkeletonResources shakeSkeleton;
	public static SkeletonResources levelSelectSkeleton;
	public static SkeletonResources shopButtonSkeleton;
	public static SkeletonResources shopItemsSkeleton;
	public static SkeletonResources levelSelectPanelSkeleton;
	public static SkeletonResources pauseScreenSkeleton;
	public static SkeletonResources spareSkeleton1;
	public static SkeletonResources spareSkeleton2;
	public static SkeletonResources comboTextSkeleton;
	public static SkeletonResources fireVfxSkeleton;
	public static SkeletonResources additiveVfxSkeleton;
	public static SkeletonResources vfxSkeleton;
	public static SkeletonResources levelClearVfxSkeleton;
	public static SkeletonResources powerUpSkeleton;
	public static SkeletonResources spareSkeleton3;
	public static SkeletonResources spareSkeleton4;
	public static SkeletonResources spareSkeleton5;
	/**
	 * Built from the skin folder returned by PlayerProfile.getSkin() at load time, so after a skin
	 * change the field must be released (unloadAll or resetAll) before loadPlayerSkeleton picks up
	 * the new skin.
	 */
	public static SkeletonResources playerSkeleton;
	public static SkeletonResources assistantSkeleton;
	public static SkeletonResources playerGuiSkeleton;
	public static SkeletonResources spareSkeleton6;
	public static SkeletonResources orderBubbleSkeleton;
	public static SkeletonResources assistantSmallSkeleton;
	public static SkeletonResources levelClearSkeleton;
	public static SkeletonResources victoryStarSkeleton;
	public static SkeletonResources containerUpgradePanelSkeleton;
	public static SkeletonResources truckSkeleton;
	/**
	 * Stays null when the enemy-bullet atlas is not among the assets, so readers must allow for
	 * null.
	 */
	public static SkeletonResources customBulletSkeletonResources;
	/**
	 * Set by ExplosiveObject.loadSkeletonFromType just before initSkeleton reads it.
	 */
	public static SkeletonResources explosiveObjectResources;

	/**
	 * Loaded lazily by DecorationTextUnlockInfo.selectIconBitmap.
	 */
	public static Bitmap pcIcon;
	public static Bitmap rcIcon;
	/**
	 * The time icon shown next to the second text row of DecorationTextUnlockInfo.
	 */
	public static Bitmap secondaryIcon;
	/**
	 * Badge drawn on a cleared level tile (the red tick of the level select).
	 */
	public static Bitmap levelCompleteBadge;
	/**
	 * One translucent black pixel that pause and popup screens stretch over the whole view.
	 */
	public static Bitmap spareBitmapO;

	/**
	 * Created in loadGameplayAssets on every call, with no null check.
	 */
	public static Bitmap bubblesBitmap;
	/**
	 * Filled from GUIData.getIcon by loadCurrencyIcons. clearCurrencyIcons only drops these four
	 * references, while unloadAll disposes them before nulling.
	 */
	public static Bitmap currencyUsdBitmap;
	public static Bitmap rcIconBitmap;
	public static Bitmap pcIconBitmap;
	public static Bitmap timeIconBitmap;

	/**
	 * Rate-us widgets of the level-clear screen, loaded by loadLevelClearAssets. The submit and
	 * pressed-submit pair is guarded by rateUsSubmitBitmap alone, so the two are set or unset
	 * together.
	 */
	public static Bitmap rateUsSubmitBitmap;
	public static Bitmap rateUsSubmitPressedBitmap;
	public static Bitmap rateUsBaseBitmap;
	public static Bitmap rateUsFullStarBitmap;
	public static Bitmap rateUsEmptyStarBitmap;

	/**
	 * Also published as levelCompleteBadge by loadLevelCompleteBadge; both fields then point at
	 * one Bitmap, so disposing it through one affects the other.
	 */
	public static Bitmap redTickBitmap;
	/**
	 * droneBulletBitmap is created in loadGuiAssets, noAdsBitmap by loadNoAdsBitmap and pinBitmap
	 * in loadGameplayAssets; unloadAll disposes each of them.
	 */
	public static Bitmap droneBulletBitmap;
	public static Bitmap noAdsBitmap;
	public static Bitmap pinBitmap;

	/**
	 * Green and red timer layers (background, ring, fill), created together in loadGameplayAssets
	 * while packing is set to NONE; unloadAll disposes each one separately.
	 */
	public static Bitmap timerBgGreenBitmap;
	public static Bitmap timerRingGreenBitmap;
	public static Bitmap timerFillGreenBitmap;
	public static Bitmap timerBgRedBitmap;
	public static Bitmap timerRingRedBitmap;
	public static Bitmap timerFillRedBitmap;

	/**
	 * Created in loadGameplayAssets inside the same NONE packing window as the timer layers.
	 */
	public static Bitmap foodCountBitmap;

	/**
	 * Background and fill of the customer timer, created in loadGameplayAssets after
	 * loadContainerUpgradePanelSkeleton, still before packing is reset.
	 */
	public static Bitmap customerTimerBgBitmap;
	public static Bitmap customerTimerFillBitmap;

	/**
	 * loadSmallHealthBar creates all three only when smallHealthBarBitmap is null, so the bar
	 * field stands for the group.
	 */
	public static Bitmap smallHealthBarBitmap;
	public static Bitmap smallHealthFillBitmap;
	public static Bitmap smallHealthOutlineBitmap;

	/**
	 * disposeShopBitmaps treats the fifteen as one set: it tests only shopBitmap1 and then
	 * disposes all fifteen, so whoever fills them must set every one of them whenever shopBitmap1
	 * is set.
	 */
	public static Bitmap shopBitmap1;
	public static Bitmap shopBitmap2;
	public static Bitmap shopBitmap3;
	public static Bitmap shopBitmap4;
	public static Bitmap shopBitmap5;
	public static Bitmap shopBitmap6;
	public static Bitmap shopBitmap7;
	public static Bitmap shopBitmap8;
	public static Bitmap shopBitmap9;
	public static Bitmap shopBitmap10;
	public static Bitmap shopBitmap11;
	public static Bitmap shopBitmap12;
	public static Bitmap shopBitmap13;
	public static Bitmap shopBitmap14;
	public static Bitmap shopBitmap15;

	/**
	 * disposeTimerBitmaps tests timerBitmap1 and then disposes 2 to 11 without checks, while 12 to
	 * 14 are checked one by one; so when timerBitmap1 is set, 2 to 11 must be set too, and 12 to
	 * 14 may stay null.
	 */
	public static Bitmap timerBitmap1;
	public static Bitmap timerBitmap2;
	public static Bitmap timerBitmap3;
	public static Bitmap timerBitmap4;
	public static Bitmap timerBitmap5;
	public static Bitmap timerBitmap6;
	public static Bitmap timerBitmap7;
	public static Bitmap timerBitmap8;
	public static Bitmap timerBitmap9;
	public static Bitmap timerBitmap10;
	public static Bitmap timerBitmap11;
	public static Bitmap timerBitmap12;
	public static Bitmap timerBitmap13;
	public static Bitmap timerBitmap14;

	/**
	 * unloadAll disposes and nulls all forty of these; resetAll only nulls numbers 1 to 15.
	 */
	public static Bitmap spareBitmap1;
	public static Bitmap spareBitmap2;
	public static Bitmap spareBitmap3;
	public static Bitmap spareBitmap4;
	public static Bitmap spareBitmap5;
	public static Bitmap spareBitmap6;
	public static Bitmap spareBitmap7;
	public static Bitmap spareBitmap8;
	public static Bitmap spareBitmap9;
	public static Bitmap spareBitmap10;
	public static Bitmap spareBitmap11;
	public static Bitmap spareBitmap12;
	public static Bitmap spareBitmap13;
	public static Bitmap spareBitmap14;
	public static Bitmap spareBitmap15;
	public static Bitmap spareBitmap16;
	public static Bitmap spareBitmap17;
	public static Bitmap spareBitmap18;
	public static Bitmap spareBitmap19;
	public static Bitmap spareBitmap20;
	public static Bitmap spareBitmap21;
	public static Bitmap spareBitmap22;
	public static Bitmap spareBitmap23;
	public static Bitmap spareBitmap24;
	public static Bitmap spareBitmap25;
	public static Bitmap spareBitmap26;
	public static Bitmap spareBitmap27;
	public static Bitmap spareBitmap28;
	public static Bitmap spareBitmap29;
	public static Bitmap spareBitmap30;
	public static Bitmap spareBitmap31;
	public static Bitmap spareBitmap32;
	public static Bitmap spareBitmap33;
	public static Bitmap spareBitmap34;
	public static Bitmap spareBitmap35;
	public static Bitmap spareBitmap36;
	public static Bitmap spareBitmap37;
	public static Bitmap spareBitmap38;
	public static Bitmap spareBitmap39;
	public static Bitmap spareBitmap40;

	/**
	 * Loaded by loadWhiteFont from "fonts/white/White" while packing is NONE; kept until unloadAll
	 * disposes it or resetAll drops it.
	 */
	public static GameFont whiteFont;

	/**
	 * trailFrames and armFrames come from loadTrailFrames and are released in unloadAll through
	 * Disposal.disposeArray, while spareFrames goes through SpriteFrame.disposeFrames like the
	 * confetti arrays.
	 */
	public static SpriteFrame [] trailFrames;
	public static SpriteFrame [] armFrames;
	public static SpriteFrame [] spareFrames;

	/**
	 * Filled by loadConfettiFrames after the confetti atlas package is loaded; each array is
	 * loaded only while null, so one that failed to load is tried again on the next call.
	 */
	public static SpriteFrame[] orangeCircleConfettiFrames;
	public static SpriteFrame[] redCircleConfettiFrames;
	public static SpriteFrame[] yellowCircleConfettiFrames;
	public static SpriteFrame[] blueSquareConfettiFrames;
	public static SpriteFrame[] greenSquareConfettiFrames;
	public static SpriteFrame[] pinkSquareConfettiFrames;
	public static SpriteFrame[] orangeSquareConfettiFrames;
	public static SpriteFrame[] redSquareConfettiFrames;
	public static SpriteFrame[] groupConfettiFrames;
	public static SpriteFrame[] sparkleFrames;
	public static SpriteFrame[] ribbonFrames1;
	public static SpriteFrame[] ribbonFrames2;
	public static SpriteFrame[] ribbonFrames3;
	public static SpriteFrame[] ribbonFrames4;
	public static SpriteFrame[] ribbonFrames5;
	public static SpriteFrame[] ribbonFrames6;

	/**
	 * Loaded by loadBurstConfetti as a group of three guarded by burstConfettiFrames1 alone.
	 */
	public static SpriteFrame[] burstConfettiFrames1;
	public static SpriteFrame[] burstConfettiFrames2;
	public static SpriteFrame[] burstConfettiFrames3;

	/**
	 * Hands out customer skeletons for the level; its entries are the same SkeletonResources
	 * objects stored in customerSkeletonsByKey, so unloadAll disposes them through the map and
	 * only nulls the pool. A non-null pool is what loadCustomerSkeletons takes to mean the level's
	 * customers are loaded.
	 */
	public static NumberPool<SkeletonResources> customerSkeletonPool;
	/**
	 * Key is the full skeleton folder: "Images/GameObjects/Customers/" plus the lowercased
	 * customer entry plus "_skeleton", e.g. entry "Street/Girl" gives
	 * ".../Customers/street/girl_skeleton". Filled by loadCustomerSkeletons and, for bare names,
	 * by loadSkeleton.
	 */
	public static DictionaryKeyValue<String, SkeletonResources> customerSkeletonsByKey;
	/**
	 * Folder skeletons created by getCachedSkeleton, one per normalized path and all at scale 2;
	 * created on first use and set back to null by unloadAll after every entry is disposed.
	 */
	public static DictionaryKeyValue<String, SkeletonResources> skeletonCacheByPath;
	/**
	 * One FrameAnimation per animated laser, keyed by the last segment of its PNG path without
	 * extension; filled by loadLaserAssets and deallocated entry by entry in unloadAll.
	 */
	public static DictionaryKeyValue<String, FrameAnimation> laserAnimations;
	/**
	 * Keyed by file name including ".png", e.g. ".../anticipations/red.png" gives "red.png",
	 * because loadLaserAssets collects these paths without stripping the extension.
	 */
	public static DictionaryKeyValue<String, Bitmap> laserAnticipationBitmaps;
	/**
	 * The whole properties map from loadScaleConfig; loaders read per-object scales from it with
	 * getOrDefault, e.g. "Assistant", "OrderBubble", "comboTextScale" and "<customer>_skeleton".
	 * Several loaders dereference it without a null check, so it must exist before they run:
	 * unloadAll sets it to null, while initialize and resetAll put an empty map in place.
	 */
	public static DictionaryKeyValue<String, String> configStrings;

	/**
	 * Set only from the "hudScale" entry. resetAll leaves hudScale, vfxScale and vfxGuiScale at
	 * their last values.
	 */
	public static float hudScale;
	/**
	 * Scale of the VFX, fire VFX and enemy bullet skeletons outside the GUI; 0.5 until a
	 * "vfxScale" entry overrides it.
	 */
	public static float vfxScale = 0.5f;
	/**
	 * These scales are 0 until loadScaleConfig reads their entries, and resetAll sets them back to
	 * 0; a skeleton created while its scale is 0 keeps that scale until it is released.
	 */
	public static float powerUpScale;
	public static float playerScale;
	public static float explosiveObjectScale;
	public static float directionScale;
	public static float directionPointerScale;
	public static float formationAttackScale;
	/**
	 * Read by loadLevelSelectPanel when it first creates levelSelectPanelSkeleton; resetAll
	 * restores 1.
	 */
	public static float levelSelectScale = 1f;
	/**
	 * GUI variant of vfxScale, read when loadVfxSkeleton or loadAdditiveVfxSkeleton is called with
	 * isGuiVfx true; its config entry is named "vfxScaleGUI", not after the field.
	 */
	public static float vfxGuiScale = .15f;

	/**
	 * Built once at the fixed scale 0.75; later calls do nothing until the field is released.
	 */
	public static void loadPauseScreenSkeleton(){
		if(pauseScreenSkeleton == null)
			pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/",0.75f);

	}

	public static void loadLevelClearPlayerGui(){
		if(playerGuiSkeleton == null){
			playerGuiSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/PlayerGUI/", 1.0f);
		}
	}

	/**
	 * Builds the player skeleton from an atlas and a binary .skel file in the folder of the
	 * current skin, then makes sure the assistant skeleton exists.
	 */
	public static void loadPlayerSkeleton(){
		if(playerSkeleton == null){
			Debug.v("Loading loadPlayerSkeleton");
			// Captured from the static field at call time; it is 0 unless loadScaleConfig found a
			// "playerScale" entry.
			float playerScale = BitmapCacher.playerScale;
			TextureAtlas atlas;
			// The atlas is loaded before the .skel file is checked, so it is loaded even when the
			// method returns early below.
			atlas = Bitmap.loadAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getSkin() + "/skeleton.atlas");
			SkeletonBinary skeletonJson = new SkeletonBinary(atlas);
			// SkeletonBinary applies this scale to the bone and attachment data while reading, so
			// the player's size is fixed here rather than at draw time.
			skeletonJson.setScale(playerScale);
			String path = "Images/GameObjects/Player/Skin/" + PlayerProfile.getSkin() +"/";
			// With no .skel file the method returns, leaving playerSkeleton null so the next call
			// tries again; the assistant block below is not reached on that call.
			if(AssetsBundleManager.isAssetMissing(path + "/skeleton.skel")) {
				return;
			}
			// The data is read from the file AssetsBundleManager resolves for the path and
			// combined with the atlas loaded above.
			SkeletonData skeletonData = skeletonJson.readSkeletonData(AssetsBundleManager.getAssetFile(path + "/skeleton.skel"));
			playerSkeleton = new SkeletonResources(atlas, skeletonData);
		}

		if(assistantSkeleton == null){
			// Needs configStrings to be non-null; with no "Assistant" entry the scale is 1.
			assistantSkeleton = new SkeletonResources("Images/GameObjects/Assistant/", Float.parseFloat(configStrings.getOrDefault("Assistant", "1")));
		}
	}

	/**
	 * Uses powerUpScale as it is at the first call, so loadScaleConfig must run first or the
	 * skeleton is built at scale 0.
	 */
	public static void loadPowerUpSkeleton(){
		if(powerUpSkeleton == null){
			powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
		}

	}

	/**
	 * Both shop skeletons at scale 1, each created only while null; unloadAll disposes both.
	 */
	public static void loadShopSkeletons() {
		if(BitmapCacher.shopButtonSkeleton == null) {
			BitmapCacher.shopButtonSkeleton = new SkeletonResources("Images/GUI/GamePlayView/Shop/shopButton", 1f);
		}
		if(BitmapCacher.shopItemsSkeleton == null) {
			BitmapCacher.shopItemsSkeleton = new SkeletonResources("Images/GUI/GamePlayView/Shop/items", 1f);
		}
	}

	/**
	 * Replaces configStrings with the file's entries, then copies the entries that have fields
	 * into them. An absent key leaves its field untouched, so a value from an earlier call
	 * survives. A value that is not a float makes Float.parseFloat throw NumberFormatException,
	 * which ends the method with configStrings already replaced and only the fields checked
	 * earlier updated. Run it before the loaders, since skeletons take their scale when first
	 * built.
	 */
	public static void loadScaleConfig (String path) {
		// Only some of these entries are stored; the rest are parsed and discarded.
		configStrings = LoadResources.loadProperties(path);
		if(configStrings.containsKey("hudScale")) {
			hudScale = Float.parseFloat(configStrings.get("hudScale"));
		}

		if(configStrings.containsKey("tutorialSceneScale")) {
			Float.parseFloat(configStrings.get("tutorialSceneScale"));
		}
		if(configStrings.containsKey("tutorialPanelScale")) {
			Float.parseFloat(configStrings.get("tutorialPanelScale"));
		}
		if(configStrings.containsKey("watchScale")) {
			Float.parseFloat(configStrings.get("watchScale"));
		}
		if(configStrings.containsKey("bigGuyScale")) {
			Float.parseFloat(configStrings.get("bigGuyScale"));
		}
		if(configStrings.containsKey("fatGuyScale")) {
			Float.parseFloat(configStrings.get("fatGuyScale"));
		}
		if(configStrings.containsKey("smallGuyScale")) {
			Float.parseFloat(configStrings.get("smallGuyScale"));
		}
		if(configStrings.containsKey("humanTurretScale")) {
			Float.parseFloat(configStrings.get("humanTurretScale"));
		}
		if(configStrings.containsKey("bombThrowerPlane")) {
			Float.parseFloat(configStrings.get("bombThrowerPlane"));
		}
		if(configStrings.containsKey("smasherPlane")) {
			Float.parseFloat(configStrings.get("smasherPlane"));
		}

		if(configStrings.containsKey("flyingBot1Scale")) {
			Float.parseFloat(configStrings.get("flyingBot1Scale"));
		}
		if(configStrings.containsKey("flyingBot2Scale")) {
			Float.parseFloat(configStrings.get("flyingBot2Scale"));
		}
		if(configStrings.containsKey("wallTurretScale")) {
			Float.parseFloat(configStrings.get("wallTurretScale"));
		}
		if(configStrings.containsKey("tank1Scale")) {
			Float.parseFloat(configStrings.get("tank1Scale"));
		}
		if(configStrings.containsKey("tank2Scale")) {
			Float.parseFloat(configStrings.get("tank2Scale"));
		}
		if(configStrings.containsKey("tank3Scale")) {
			Float.parseFloat(configStrings.get("tank3Scale"));
		}
		if(configStrings.containsKey("tank4Scale")) {
			Float.parseFloat(configStrings.get("tank4Scale"));
		}
		if(configStrings.containsKey("tank5Scale")) {
			Float.parseFloat(configStrings.get("tank5Scale"));
		}


		if(configStrings.containsKey("bulletsScale")) {
			Float.parseFloat(configStrings.get("bulletsScale"));
		}
		if(configStrings.containsKey("powerUpGUIScale")) {
			Float.parseFloat(configStrings.get("powerUpGUIScale"));
		}
		if(configStrings.containsKey("shotGunBulletScale")) {
			Float.parseFloat(configStrings.get("shotGunBulletScale"));
		}
		if(configStrings.containsKey("bulletsGUIScale")) {
			Float.parseFloat(configStrings.get("bulletsGUIScale"));
		}
		// The entry name differs from the field: "vfxScaleGUI" sets vfxGuiScale.
		if(configStrings.containsKey("vfxScaleGUI")) {
			vfxGuiScale = Float.parseFloat(configStrings.get("vfxScaleGUI"));
		}
		if(configStrings.containsKey("formationBlastScale")) {
			Float.parseFloat(configStrings.get("formationBlastScale"));
		}


		if(configStrings.containsKey("policeJeepScale")) {
			Float.parseFloat(configStrings.get("policeJeepScale"));
		}

		if(configStrings.containsKey("truckScale")) {
			Float.parseFloat(configStrings.get("truckScale"));
		}

		if(configStrings.containsKey("waveCompleteScale")) {
			Float.parseFloat(configStrings.get("waveCompleteScale"));
		}

		if(configStrings.containsKey("armyTruckScale")) {
			Float.parseFloat(configStrings.get("armyTruckScale"));
		}

		if(configStrings.containsKey("helicopterScale")) {
			Float.parseFloat(configStrings.get("helicopterScale"));
		}

		if(configStrings.containsKey("smallBugBotScale")) {
			Float.parseFloat(configStrings.get("smallBugBotScale"));
		}

		if(configStrings.containsKey("robotWithShieldScale")) {
			Float.parseFloat(configStrings.get("robotWithShieldScale"));
		}

		if(configStrings.containsKey("jellyFishScale")) {
			Float.parseFloat(configStrings.get("jellyFishScale"));
		}

		if(configStrings.containsKey("submarine1Scale")) {
			Float.parseFloat(configStrings.get("submarine1Scale"));
		}

		if(configStrings.containsKey("submarine2Scale")) {
			Float.parseFloat(configStrings.get("submarine2Scale"));
		}

		if(configStrings.containsKey("submarine3Scale")) {
			Float.parseFloat(configStrings.get("submarine3Scale"));
		}

		if(configStrings.containsKey("vfxScale")) {
			vfxScale = Float.parseFloat(configStrings.get("vfxScale"));
		}

		if(configStrings.containsKey("waterMineScale")) {
			Float.parseFloat(configStrings.get("waterMineScale"));
		}

		if(configStrings.containsKey("sensorBombScale")) {
			Float.parseFloat(configStrings.get("sensorBombScale"));
		}
		if(configStrings.containsKey("bugBossScale")) {
			Float.parseFloat(configStrings.get("bugBossScale"));
		}
		if(configStrings.containsKey("jumBossScale")) {
			Float.parseFloat(configStrings.get("jumBossScale"));
		}

		if(configStrings.containsKey("jumBossWaveScale")) {
			Float.parseFloat(configStrings.get("jumBossWaveScale"));
		}

		if(configStrings.containsKey("ninjaRoboScale")) {
			Float.parseFloat(configStrings.get("ninjaRoboScale"));
		}

		if(configStrings.containsKey("motherSpawnerBossScale")) {
			Float.parseFloat(configStrings.get("motherSpawnerBossScale"));
		}

		if(configStrings.containsKey("parachuteScale")) {
			Float.parseFloat(configStrings.get("parachuteScale"));
		}

		if(configStrings.containsKey("playerScale")) {
			playerScale = Float.parseFloat(configStrings.get("playerScale"));
		}

		if(configStrings.containsKey("powerUpScale")) {
			powerUpScale = Float.parseFloat(configStrings.get("powerUpScale"));
		}

		if(configStrings.containsKey("mothertankBossScale")) {
			Float.parseFloat(configStrings.get("mothertankBossScale"));
		}

		if(configStrings.containsKey("aerialAI")) {
			Float.parseFloat(configStrings.get("aerialAI"));
		}

		if(configStrings.containsKey("motherbotScale")) {
			Float.parseFloat(configStrings.get("motherbotScale"));
		}

		if(configStrings.containsKey("runningBombScale")) {
			Float.parseFloat(configStrings.get("runningBombScale"));
		}

		if(configStrings.containsKey("runningBombScale")) {
			Float.parseFloat(configStrings.get("runningBombScale"));
		}

		if(configStrings.containsKey("antBossScale")) {
			Float.parseFloat(configStrings.get("antBossScale"));
		}

		if(configStrings.containsKey("smasherScale")) {
			Float.parseFloat(configStrings.get("smasherScale"));
		}

		if(configStrings.containsKey("airStrikePlaneScale")) {
			Float.parseFloat(configStrings.get("airStrikePlaneScale"));
		}

		if(configStrings.containsKey("explosiveObjectScale")) {
			explosiveObjectScale = Float.parseFloat(configStrings.get("explosiveObjectScale"));
		}

		if(configStrings.containsKey("formationAttackScale")) {
			formationAttackScale = Float.parseFloat(configStrings.get("formationAttackScale"));
		}

		if(configStrings.containsKey("playerDrone")) {
			Float.parseFloat(configStrings.get("playerDrone"));
		}

		if(configStrings.containsKey("dancingBotScale")) {
			Float.parseFloat(configStrings.get("dancingBotScale"));
		}

		if(configStrings.containsKey("switchScale")) {
			Float.parseFloat(configStrings.get("switchScale"));
		}

		if(configStrings.containsKey("crawlerScale")) {
			Float.parseFloat(configStrings.get("crawlerScale"));
		}

		if(configStrings.containsKey("directionScale")) {
			directionScale = Float.parseFloat(configStrings.get("directionScale"));
		}

		if(configStrings.containsKey("wallCrawlerBossScale")) {
			Float.parseFloat(configStrings.get("wallCrawlerBossScale"));
		}
		if(configStrings.containsKey("ariesBossScale")) {
			Float.parseFloat(configStrings.get("ariesBossScale"));
		}
		if(configStrings.containsKey("scorpioBossScale")) {
			Float.parseFloat(configStrings.get("scorpioBossScale"));
		}
		if(configStrings.containsKey("sagittariusBossScale")) {
			Float.parseFloat(configStrings.get("sagittariusBossScale"));
		}
		if(configStrings.containsKey("geminiBossScale")) {
			Float.parseFloat(configStrings.get("geminiBossScale"));
		}
		if(configStrings.containsKey("zodiacBossScale")) {
			Float.parseFloat(configStrings.get("zodiacBossScale"));
		}
		if(configStrings.containsKey("wallMachineBossScale")) {
			Float.parseFloat(configStrings.get("wallMachineBossScale"));
		}
		if(configStrings.containsKey("wallMachineBossSpawnerScale")) {
			Float.parseFloat(configStrings.get("wallMachineBossSpawnerScale"));
		}
		if(configStrings.containsKey("wallMachineBossWeakSpotScale")) {
			Float.parseFloat(configStrings.get("wallMachineBossWeakSpotScale"));
		}
		if(configStrings.containsKey("komodoBossScale")) {
			Float.parseFloat(configStrings.get("komodoBossScale"));
		}
		if(configStrings.containsKey("komodoBossScale")) {
			Float.parseFloat(configStrings.get("komodoBossScale"));
		}
		if(configStrings.containsKey("giantRoboBossScale")) {
			Float.parseFloat(configStrings.get("giantRoboBossScale"));
		}
		if(configStrings.containsKey("laserNodeScale")) {
			Float.parseFloat(configStrings.get("laserNodeScale"));
		}
		if(configStrings.containsKey("platformScale")) {
			Float.parseFloat(configStrings.get("platformScale"));
		}
		if(configStrings.containsKey("collapsingPlatformScale")) {
			Float.parseFloat(configStrings.get("collapsingPlatformScale"));
		}
		if(configStrings.containsKey("raftPlatformScale")) {
			Float.parseFloat(configStrings.get("raftPlatformScale"));
		}
		if(configStrings.containsKey("machineGunScale")) {
			Float.parseFloat(configStrings.get("machineGunScale"));
		}
		if(configStrings.containsKey("crawlerBotScale")) {
			Float.parseFloat(configStrings.get("crawlerBotScale"));
		}
		if(configStrings.containsKey("directionPointerScale")) {
			directionPointerScale = Float.parseFloat(configStrings.get("directionPointerScale"));
		}
		if(configStrings.containsKey("dropPodScale")) {
			Float.parseFloat(configStrings.get("dropPodScale"));
		}
		if(configStrings.containsKey("bombSiteScale")) {
			Float.parseFloat(configStrings.get("bombSiteScale"));
		}
	}

	/**
	 * Fixed scale 2; created once, and later calls do nothing while it exists.
	 */
	public static void loadShakeSkeleton(){
		if(shakeSkeleton == null)
			shakeSkeleton = new SkeletonResources("Images/GameObjects/ShakeSkeleton/",2.0f);

	}

	/**
	 * Loads arms first; if either load throws IOException the trace is printed and the method
	 * returns normally, so armFrames can be set while trailFrames stays null. There is no null
	 * check, so each call loads both arrays again and replaces the fields.
	 */
	public static void loadTrailFrames() {
		try {
			armFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
			trailFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * The flag picks vfxGuiScale or vfxScale, but it matters only for the call that creates the
	 * skeleton; e.g. if loadGameplayAssets runs first, a later loadGuiAssets call with true gets
	 * the skeleton already built at vfxScale.
	 */
	public static void loadVfxSkeleton(boolean isGuiVfx){
		float vfxSkeletonScale = vfxScale;
		if(isGuiVfx) vfxSkeletonScale = vfxGuiScale;

		if(vfxSkeleton == null){
			vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/",vfxSkeletonScale);
		}

		// These two run on every call, whether or not a skeleton was built, so packing ends as
		// resetPacking leaves it.
		Bitmap.setPacking(Bitmap.Packing.NONE);
		Bitmap.resetPacking();
	}

	/**
	 * Created once at the fixed scale 0.2, independent of vfxScale and vfxGuiScale.
	 */
	public static void loadLevelClearVfxSkeleton(boolean isGuiVfx){
		if(levelClearVfxSkeleton == null){
			levelClearVfxSkeleton = new SkeletonResources("Images/GameObjects/levelClearVFX/",0.2f);
		}
		Bitmap.setPacking(Bitmap.Packing.NONE);
		Bitmap.resetPacking();
	}

	/**
	 * Reassigns the four icons from GUIData.getIcon on every call, with no null check.
	 */
	public static void loadCurrencyIcons(){
		currencyUsdBitmap = GUIData.getIcon("USD");
		rcIconBitmap = GUIData.getIcon("RC");
		pcIconBitmap = GUIData.getIcon("PC");
		timeIconBitmap = GUIData.getIcon("time");
		// secondaryIcon becomes the same object as timeIconBitmap; unloadAll disposes that object
		// through timeIconBitmap.
		secondaryIcon = timeIconBitmap;
	}

	/**
	 * Reads the same "Assistant" entry as assistantSkeleton, from the same folder, so with the
	 * entry present both get one scale; only the fallback differs, "0.5f" here against "1" there.
	 * Float.parseFloat accepts the trailing f, so the fallback parses to 0.5.
	 */
	public static void loadAssistantSmallSkeleton(){
		if(assistantSmallSkeleton == null){
			assistantSmallSkeleton = new SkeletonResources("Images/GameObjects/Assistant",Float.parseFloat(configStrings.getOrDefault("Assistant", "0.5f")));
		}
	}

	/**
	 * Prefers the extracted-bundle copy: if "assets_bundles_extracted/<folder>" exists in local
	 * storage it is walked, otherwise the internal asset folder of the same name. Results arrive
	 * through pathList; the returned value is false on every path.
	 */
	public static boolean collectPngPaths(String folder, ArrayList<String> pathList, boolean stripExtension) {
		if (Gdx.files.local("assets_bundles_extracted/" + folder).exists()) {
			addPngPaths(Gdx.files.local("assets_bundles_extracted/" + folder), pathList, stripExtension);
		} else {
			addPngPaths(Gdx.files.internal(folder), pathList, stripExtension);
		}

		return false;
	}

	/**
	 * The references are nulled in any case, so a second call finds shopBitmap1 null and disposes
	 * nothing.
	 */
	public static void disposeShopBitmaps () {
		if(BitmapCacher.shopBitmap1 != null) {
			BitmapCacher.shopBitmap1.dispose();
			BitmapCacher.shopBitmap2.dispose();
			BitmapCacher.shopBitmap3.dispose();
			BitmapCacher.shopBitmap4.dispose();
			BitmapCacher.shopBitmap5.dispose();
			BitmapCacher.shopBitmap6.dispose();
			BitmapCacher.shopBitmap7.dispose();
			BitmapCacher.shopBitmap8.dispose();
			BitmapCacher.shopBitmap9.dispose();
			BitmapCacher.shopBitmap10.dispose();
			BitmapCacher.shopBitmap11.dispose();
			BitmapCacher.shopBitmap12.dispose();
			BitmapCacher.shopBitmap13.dispose();
			BitmapCacher.shopBitmap14.dispose();
			BitmapCacher.shopBitmap15.dispose();
		}
		BitmapCacher.shopBitmap1 = null;
		BitmapCacher.shopBitmap2 = null;
		BitmapCacher.shopBitmap3 = null;
		BitmapCacher.shopBitmap4 = null;
		BitmapCacher.shopBitmap5 = null;
		BitmapCacher.shopBitmap6 = null;
		BitmapCacher.shopBitmap7 = null;
		BitmapCacher.shopBitmap8 = null;
		BitmapCacher.shopBitmap9 = null;
		BitmapCacher.shopBitmap10 = null;
		BitmapCacher.shopBitmap11 = null;
		BitmapCacher.shopBitmap12 = null;
		BitmapCacher.shopBitmap13 = null;
		BitmapCacher.shopBitmap14 = null;
		BitmapCacher.shopBitmap15 = null;
	}

	/**
	 * As with the shop bitmaps, all fourteen fields are nulled whether or not anything was
	 * disposed, so a repeated call disposes nothing.
	 */
	public static void disposeTimerBitmaps () {
		if(BitmapCacher.timerBitmap1 != null) {
			BitmapCacher.timerBitmap1.dispose();
			BitmapCacher.timerBitmap2.dispose();
			BitmapCacher.timerBitmap3.dispose();
			BitmapCacher.timerBitmap4.dispose();
			BitmapCacher.timerBitmap5.dispose();
			BitmapCacher.timerBitmap6.dispose();
			BitmapCacher.timerBitmap7.dispose();
			BitmapCacher.timerBitmap8.dispose();
			BitmapCacher.timerBitmap9.dispose();
			BitmapCacher.timerBitmap10.dispose();
			BitmapCacher.timerBitmap11.dispose();
			if(BitmapCacher.timerBitmap12 != null) {
				BitmapCacher.timerBitmap12.dispose();
			}
			if(BitmapCacher.timerBitmap13 != null) {
				BitmapCacher.timerBitmap13.dispose();
			}
			if(BitmapCacher.timerBitmap14 != null) {
				BitmapCacher.timerBitmap14.dispose();
			}
		}
		BitmapCacher.timerBitmap1 = null;
		BitmapCacher.timerBitmap2 = null;
		BitmapCacher.timerBitmap3 = null;
		BitmapCacher.timerBitmap4 = null;
		BitmapCacher.timerBitmap5 = null;
		BitmapCacher.timerBitmap6 = null;
		BitmapCacher.timerBitmap7 = null;
		BitmapCacher.timerBitmap8 = null;
		BitmapCacher.timerBitmap9 = null;
		BitmapCacher.timerBitmap10 = null;
		BitmapCacher.timerBitmap11 = null;
		BitmapCacher.timerBitmap12 = null;
		BitmapCacher.timerBitmap13 = null;
		BitmapCacher.timerBitmap14 = null;
	}

	/**
	 * Drops the four references without disposing; the Bitmaps stay with whatever else still holds
	 * them.
	 */
	public static void clearCurrencyIcons () {
		BitmapCacher.currencyUsdBitmap = null;
		BitmapCacher.rcIconBitmap = null;
		BitmapCacher.pcIconBitmap = null;
		BitmapCacher.timeIconBitmap = null;
	}

	/**
	 * Disposes and nulls the cached resources group by group; most disposals sit behind null
	 * checks, so it copes with a partly loaded cache. Afterwards configStrings is null, so
	 * loadScaleConfig or initialize must run before loaders that read it (player, assistant, order
	 * bubble, customers, loadGameplayAssets). The scale fields are left as they are.
	 */
	public static void unloadAll () {

		// Only the reference is dropped here; nothing is disposed for it.
		Parachute.cachedBitmap = null;
		disposeTimerBitmaps();
		disposeShopBitmaps();
		if(BitmapCacher.smallHealthBarBitmap != null){
			BitmapCacher.smallHealthBarBitmap.dispose();
		}
		if(BitmapCacher.smallHealthFillBitmap != null){
			BitmapCacher.smallHealthFillBitmap.dispose();
		}
		if(BitmapCacher.smallHealthOutlineBitmap != null){
			BitmapCacher.smallHealthOutlineBitmap.dispose();
		}

		if(BitmapCacher.pinBitmap != null){
			BitmapCacher.pinBitmap.dispose();
		}

		//dispose Frames
		if (BitmapCacher.orangeCircleConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.orangeCircleConfettiFrames);
		}
		BitmapCacher.orangeCircleConfettiFrames = null;

		if (BitmapCacher.redCircleConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.redCircleConfettiFrames);
		}
		BitmapCacher.redCircleConfettiFrames = null;

		if (BitmapCacher.yellowCircleConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.yellowCircleConfettiFrames);
		}
		BitmapCacher.yellowCircleConfettiFrames = null;

		if (BitmapCacher.blueSquareConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.blueSquareConfettiFrames);
		}
		BitmapCacher.blueSquareConfettiFrames = null;

		if (BitmapCacher.greenSquareConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.greenSquareConfettiFrames);
		}
		BitmapCacher.greenSquareConfettiFrames = null;

		if (BitmapCacher.pinkSquareConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.pinkSquareConfettiFrames);
		}
		BitmapCacher.pinkSquareConfettiFrames = null;

		if (BitmapCacher.orangeSquareConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.orangeSquareConfettiFrames);
		}
		BitmapCacher.orangeSquareConfettiFrames = null;

		if (BitmapCacher.redSquareConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.redSquareConfettiFrames);
		}
		BitmapCacher.redSquareConfettiFrames = null;

		if (BitmapCacher.groupConfettiFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.groupConfettiFrames);
		}
		BitmapCacher.groupConfettiFrames = null;

		if (BitmapCacher.sparkleFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.sparkleFrames);
		}
		BitmapCacher.sparkleFrames = null;

		if (BitmapCacher.ribbonFrames1 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.ribbonFrames1);
		}
		BitmapCacher.ribbonFrames1 = null;

		if (BitmapCacher.ribbonFrames2 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.ribbonFrames2);
		}
		BitmapCacher.ribbonFrames2 = null;

		if (BitmapCacher.ribbonFrames3 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.ribbonFrames3);
		}
		BitmapCacher.ribbonFrames3 = null;

		if (BitmapCacher.ribbonFrames4 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.ribbonFrames4);
		}
		BitmapCacher.ribbonFrames4 = null;

		if (BitmapCacher.ribbonFrames5 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.ribbonFrames5);
		}
		BitmapCacher.ribbonFrames5 = null;

		if (BitmapCacher.ribbonFrames6 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.ribbonFrames6);
		}
		BitmapCacher.ribbonFrames6 = null;

		// Iterator.remove empties the map while walking it, each skeleton disposed first; the map
		// is then nulled, and the pool, whose entries are the same objects, is simply dropped.
		Iterator<String> customSkeletons = null;
		if (BitmapCacher.customerSkeletonsByKey != null) {
			customSkeletons = BitmapCacher.customerSkeletonsByKey.keyIterator();
			while (customSkeletons.hasNext()) {
				String key = customSkeletons.next();
				SkeletonResources skeleton = BitmapCacher.customerSkeletonsByKey.get(key);
				if (skeleton != null) {
					skeleton.dispose();
				}
				customSkeletons.remove();
			}
		}
		BitmapCacher.customerSkeletonsByKey = null;
		BitmapCacher.customerSkeletonPool = null;

		BitmapCacher.smallHealthBarBitmap = null;
		BitmapCacher.smallHealthFillBitmap = null;
		BitmapCacher.smallHealthOutlineBitmap = null;

		BitmapCacher.pinBitmap = null;

		if (BitmapCacher.timerBgGreenBitmap != null) {
			BitmapCacher.timerBgGreenBitmap.dispose();
		}
		BitmapCacher.timerBgGreenBitmap = null;
		if (BitmapCacher.timerRingGreenBitmap != null) {
			BitmapCacher.timerRingGreenBitmap.dispose();
		}
		BitmapCacher.timerRingGreenBitmap = null;
		if (BitmapCacher.timerFillGreenBitmap != null) {
			BitmapCacher.timerFillGreenBitmap.dispose();
		}
		BitmapCacher.timerFillGreenBitmap = null;

		if (BitmapCacher.containerUpgradePanelSkeleton != null) {
			BitmapCacher.containerUpgradePanelSkeleton.dispose();
		}
		BitmapCacher.containerUpgradePanelSkeleton = null;

		if (BitmapCacher.foodCountBitmap != null) {
			BitmapCacher.foodCountBitmap.dispose();
		}
		BitmapCacher.foodCountBitmap = null;

		// Same walk for the folder skeletons; the field is nulled only when the map existed.
		Iterator<String> skeletonCacheByPathIterator = null;
		if (BitmapCacher.skeletonCacheByPath != null) {
			skeletonCacheByPathIterator = BitmapCacher.skeletonCacheByPath.keyIterator();
			while (skeletonCacheByPathIterator.hasNext()) {
				String key = skeletonCacheByPathIterator.next();
				SkeletonResources skeleton = BitmapCacher.skeletonCacheByPath.get(key);
				if (skeleton != null) {
					skeleton.dispose();
				}
				skeletonCacheByPathIterator.remove();
			}
			BitmapCacher.skeletonCacheByPath = null;
		}

		if (BitmapCacher.timerBgRedBitmap != null) {
			BitmapCacher.timerBgRedBitmap.dispose();
		}
		BitmapCacher.timerBgRedBitmap = null;

		if (BitmapCacher.shopItemsSkeleton != null) {
			BitmapCacher.shopItemsSkeleton.dispose();
		}
		BitmapCacher.shopItemsSkeleton = null;

		if (BitmapCacher.shopButtonSkeleton != null) {
			BitmapCacher.shopButtonSkeleton.dispose();
		}
		BitmapCacher.shopButtonSkeleton = null;

		if (BitmapCacher.timerRingRedBitmap != null) {
			BitmapCacher.timerRingRedBitmap.dispose();
		}
		BitmapCacher.timerRingRedBitmap = null;
		if (BitmapCacher.timerFillRedBitmap != null) {
			BitmapCacher.timerFillRedBitmap.dispose();
		}
		BitmapCacher.timerFillRedBitmap = null;
		if (BitmapCacher.customerTimerBgBitmap != null) {
			BitmapCacher.customerTimerBgBitmap.dispose();
		}
		BitmapCacher.customerTimerBgBitmap = null;

		if (BitmapCacher.assistantSmallSkeleton != null) {
			BitmapCacher.assistantSmallSkeleton.dispose();
		}
		BitmapCacher.assistantSmallSkeleton = null;

		if (BitmapCacher.playerSkeleton != null) {
			BitmapCacher.playerSkeleton.dispose();
		}
		BitmapCacher.playerSkeleton = null;

		if (BitmapCacher.assistantSkeleton != null) {
			BitmapCacher.assistantSkeleton.dispose();
		}
		BitmapCacher.assistantSkeleton = null;

		if (BitmapCacher.playerGuiSkeleton != null) {
			BitmapCacher.playerGuiSkeleton.dispose();
		}
		BitmapCacher.playerGuiSkeleton = null;

		if (customerTimerFillBitmap != null) {
			customerTimerFillBitmap.dispose();
		}
		customerTimerFillBitmap = null;

		//dispose Frames
		if (BitmapCacher.spareFrames != null) {
			SpriteFrame.disposeFrames(BitmapCacher.spareFrames);
		}
		BitmapCacher.spareFrames = null;

		if (BitmapCacher.trailFrames != null) {
			Disposal.disposeArray(BitmapCacher.trailFrames);
		}
		BitmapCacher.trailFrames = null;

		if (BitmapCacher.armFrames != null) {
			Disposal.disposeArray(BitmapCacher.armFrames);
		}
		BitmapCacher.armFrames = null;

		if (BitmapCacher.shakeSkeleton != null) {
			BitmapCacher.shakeSkeleton.dispose();
		}
		BitmapCacher.shakeSkeleton = null;

		if (BitmapCacher.spareSkeleton1 != null) {
			BitmapCacher.spareSkeleton1.dispose();
		}
		BitmapCacher.spareSkeleton1 = null;

		if (BitmapCacher.spareSkeleton2 != null) {
			BitmapCacher.spareSkeleton2.dispose();
		}
		BitmapCacher.spareSkeleton2 = null;

		if (BitmapCacher.comboTextSkeleton != null) {
			BitmapCacher.comboTextSkeleton.dispose();
		}
		BitmapCacher.comboTextSkeleton = null;

		if (tutorialHandSkeleton != null) {
			tutorialHandSkeleton.dispose();
		}
		tutorialHandSkeleton = null;

		if (BitmapCacher.levelClearVfxSkeleton != null) {
			BitmapCacher.levelClearVfxSkeleton.dispose();
		}
		BitmapCacher.levelClearVfxSkeleton = null;

		if (BitmapCacher.fireVfxSkeleton != null) {
			BitmapCacher.fireVfxSkeleton.dispose();
		}
		BitmapCacher.fireVfxSkeleton = null;

		if (BitmapCacher.additiveVfxSkeleton != null) {
			BitmapCacher.additiveVfxSkeleton.dispose();
		}
		BitmapCacher.additiveVfxSkeleton = null;

		if (BitmapCacher.vfxSkeleton != null) {
			BitmapCacher.vfxSkeleton.dispose();
		}
		BitmapCacher.vfxSkeleton = null;

		if (BitmapCacher.powerUpSkeleton != null) {
			BitmapCacher.powerUpSkeleton.dispose();
		}
		BitmapCacher.powerUpSkeleton = null;

		if (BitmapCacher.spareSkeleton3 != null) {
			BitmapCacher.spareSkeleton3.dispose();
		}
		BitmapCacher.spareSkeleton3 = null;

		if (BitmapCacher.spareSkeleton4 != null) {
			BitmapCacher.spareSkeleton4.dispose();
		}
		BitmapCacher.spareSkeleton4 = null;

		if (BitmapCacher.burstConfettiFrames1 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames1);
		}
		BitmapCacher.burstConfettiFrames1 = null;

		if (BitmapCacher.burstConfettiFrames2 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames2);
		}
		BitmapCacher.burstConfettiFrames2 = null;

		if (BitmapCacher.burstConfettiFrames3 != null) {
			SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames3);
		}
		BitmapCacher.burstConfettiFrames3 = null;

		BurstingConfettiGenerator.disposeStatics();

		if (BitmapCacher.spareSkeleton5 != null) {
			BitmapCacher.spareSkeleton5.dispose();
		}
		BitmapCacher.spareSkeleton5 = null;

		BitmapCacher.configStrings = null;
		if (BitmapCacher.orderBubbleSkeleton != null) {
			BitmapCacher.orderBubbleSkeleton.dispose();
		}
		BitmapCacher.orderBubbleSkeleton = null;

		if (BitmapCacher.spareSkeleton6 != null) {
			BitmapCacher.spareSkeleton6.dispose();
		}
		BitmapCacher.spareSkeleton6 = null;

		if (BitmapCacher.directionSkeleton != null) {
			BitmapCacher.directionSkeleton.dispose();
		}
		BitmapCacher.directionSkeleton = null;

		if (BitmapCacher.spareBitmap1 != null) {
			BitmapCacher.spareBitmap1.dispose();
		}
		BitmapCacher.spareBitmap1 = null;
		if (BitmapCacher.spareBitmap2 != null) {
			BitmapCacher.spareBitmap2.dispose();
		}
		BitmapCacher.spareBitmap2 = null;
		if (BitmapCacher.spareBitmap3 != null) {
			BitmapCacher.spareBitmap3.dispose();
		}
		BitmapCacher.spareBitmap3 = null;
		if (BitmapCacher.spareBitmap4 != null) {
			BitmapCacher.spareBitmap4.dispose();
		}
		BitmapCacher.spareBitmap4 = null;
		if (BitmapCacher.spareBitmap5 != null) {
			BitmapCacher.spareBitmap5.dispose();
		}
		BitmapCacher.spareBitmap5 = null;
		if (BitmapCacher.spareBitmap6 != null) {
			BitmapCacher.spareBitmap6.dispose();
		}
		BitmapCacher.spareBitmap6 = null;
		if (BitmapCacher.bubblesBitmap != null) {
			BitmapCacher.bubblesBitmap.dispose();
		}
		BitmapCacher.bubblesBitmap = null;
		if (BitmapCacher.spareBitmap7 != null) {
			BitmapCacher.spareBitmap7.dispose();
		}
		BitmapCacher.spareBitmap7 = null;
		if (BitmapCacher.spareBitmap8 != null) {
			BitmapCacher.spareBitmap8.dispose();
		}
		BitmapCacher.spareBitmap8 = null;
		if (BitmapCacher.spareBitmap9 != null) {
			BitmapCacher.spareBitmap9.dispose();
		}
		BitmapCacher.spareBitmap9 = null;

		if (BitmapCacher.levelSelectPanelSkeleton != null) {
			BitmapCacher.levelSelectPanelSkeleton.dispose();
		}
		BitmapCacher.levelSelectPanelSkeleton = null;

		if (BitmapCacher.spareBitmap10 != null) {
			BitmapCacher.spareBitmap10.dispose();
		}
		BitmapCacher.spareBitmap10 = null;

		if (BitmapCacher.whiteFont != null) {
			BitmapCacher.whiteFont.dispose();
		}
		BitmapCacher.whiteFont = null;

		if (BitmapCacher.shakeSkeleton != null) {
			BitmapCacher.shakeSkeleton.dispose();
		}
		BitmapCacher.shakeSkeleton = null;

		if (BitmapCacher.currencyUsdBitmap != null) {
			BitmapCacher.currencyUsdBitmap.dispose();
		}
		BitmapCacher.currencyUsdBitmap = null;

		if (BitmapCacher.rcIconBitmap != null) {
			BitmapCacher.rcIconBitmap.dispose();
		}
		BitmapCacher.rcIconBitmap = null;

		if (BitmapCacher.pcIconBitmap != null) {
			BitmapCacher.pcIconBitmap.dispose();
		}
		BitmapCacher.pcIconBitmap = null;

		if (BitmapCacher.timeIconBitmap != null) {
			BitmapCacher.timeIconBitmap.dispose();
		}
		BitmapCacher.timeIconBitmap = null;

		if (BitmapCacher.spareBitmap11 != null) {
			BitmapCacher.spareBitmap11.dispose();
		}
		BitmapCacher.spareBitmap11 = null;

		if (BitmapCacher.spareBitmap12 != null) {
			BitmapCacher.spareBitmap12.dispose();
		}
		BitmapCacher.spareBitmap12 = null;

		if (BitmapCacher.spareBitmap13 != null) {
			BitmapCacher.spareBitmap13.dispose();
		}
		BitmapCacher.spareBitmap13 = null;

		if (BitmapCacher.spareBitmap14 != null) {
			BitmapCacher.spareBitmap14.dispose();
		}
		BitmapCacher.spareBitmap14 = null;

		if (BitmapCacher.spareBitmap15 != null) {
			BitmapCacher.spareBitmap15.dispose();
		}
		BitmapCacher.spareBitmap15 = null;

		if (BitmapCacher.pauseScreenSkeleton != null) {
			BitmapCacher.pauseScreenSkeleton.dispose();
		}
		BitmapCacher.pauseScreenSkeleton = null;

		if (BitmapCacher.rateUsSubmitBitmap != null) {
			BitmapCacher.rateUsSubmitBitmap.dispose();
		}
		BitmapCacher.rateUsSubmitBitmap = null;

		if (BitmapCacher.rateUsSubmitPressedBitmap != null) {
			BitmapCacher.rateUsSubmitPressedBitmap.dispose();
		}
		BitmapCacher.rateUsSubmitPressedBitmap = null;

		if (BitmapCacher.rateUsBaseBitmap != null) {
			BitmapCacher.rateUsBaseBitmap.dispose();
		}
		BitmapCacher.rateUsBaseBitmap = null;

		if (BitmapCacher.rateUsFullStarBitmap != null) {
			BitmapCacher.rateUsFullStarBitmap.dispose();
		}
		BitmapCacher.rateUsFullStarBitmap = null;

		if (BitmapCacher.rateUsEmptyStarBitmap != null) {
			BitmapCacher.rateUsEmptyStarBitmap.dispose();
		}
		BitmapCacher.rateUsEmptyStarBitmap = null;

		if (BitmapCacher.spareBitmap16 != null) {
			BitmapCacher.spareBitmap16.dispose();
		}
		BitmapCacher.spareBitmap16 = null;

		if (BitmapCacher.spareBitmap17 != null) {
			BitmapCacher.spareBitmap17.dispose();
		}
		BitmapCacher.spareBitmap17 = null;

		if (BitmapCacher.spareBitmap18 != null) {
			BitmapCacher.spareBitmap18.dispose();
		}
		BitmapCacher.spareBitmap18 = null;

		if (BitmapCacher.spareBitmap19 != null) {
			BitmapCacher.spareBitmap19.dispose();
		}
		BitmapCacher.spareBitmap19 = null;

		if (BitmapCacher.spareBitmap20 != null) {
			BitmapCacher.spareBitmap20.dispose();
		}
		BitmapCacher.spareBitmap20 = null;

		if (BitmapCacher.redTickBitmap != null) {
			BitmapCacher.redTickBitmap.dispose();
		}
		BitmapCacher.redTickBitmap = null;

		if (BitmapCacher.spareBitmap21 != null) {
			BitmapCacher.spareBitmap21.dispose();
		}
		BitmapCacher.spareBitmap21 = null;

		if (BitmapCacher.spareBitmap22 != null) {
			BitmapCacher.spareBitmap22.dispose();
		}
		BitmapCacher.spareBitmap22 = null;

		if (BitmapCacher.spareBitmap23 != null) {
			BitmapCacher.spareBitmap23.dispose();
		}
		BitmapCacher.spareBitmap23 = null;

		if (BitmapCacher.spareBitmap24 != null) {
			BitmapCacher.spareBitmap24.dispose();
		}
		BitmapCacher.spareBitmap24 = null;

		if (BitmapCacher.droneBulletBitmap != null) {
			BitmapCacher.droneBulletBitmap.dispose();
		}
		BitmapCacher.droneBulletBitmap = null;

		if (BitmapCacher.noAdsBitmap != null) {
			BitmapCacher.noAdsBitmap.dispose();
		}
		BitmapCacher.noAdsBitmap = null;

		if (BitmapCacher.spareBitmap25 != null) {
			BitmapCacher.spareBitmap25.dispose();
		}
		BitmapCacher.spareBitmap25 = null;

		if (BitmapCacher.spareBitmap26 != null) {
			BitmapCacher.spareBitmap26.dispose();
		}
		BitmapCacher.spareBitmap26 = null;

		if (BitmapCacher.spareBitmap27 != null) {
			BitmapCacher.spareBitmap27.dispose();
		}
		BitmapCacher.spareBitmap27 = null;

		if (BitmapCacher.spareBitmap28 != null) {
			BitmapCacher.spareBitmap28.dispose();
		}
		BitmapCacher.spareBitmap28 = null;

		if (BitmapCacher.spareBitmap29 != null) {
			BitmapCacher.spareBitmap29.dispose();
		}
		BitmapCacher.spareBitmap29 = null;

		if (BitmapCacher.spareBitmap30 != null) {
			BitmapCacher.spareBitmap30.dispose();
		}
		BitmapCacher.spareBitmap30 = null;

		if (BitmapCacher.spareBitmap31 != null) {
			BitmapCacher.spareBitmap31.dispose();
		}
		BitmapCacher.spareBitmap31 = null;

		if (BitmapCacher.spareBitmap32 != null) {
			BitmapCacher.spareBitmap32.dispose();
		}
		BitmapCacher.spareBitmap32 = null;

		if (BitmapCacher.spareBitmap33 != null) {
			BitmapCacher.spareBitmap33.dispose();
		}
		BitmapCacher.spareBitmap33 = null;

		if (BitmapCacher.spareBitmap34 != null) {
			BitmapCacher.spareBitmap34.dispose();
		}
		BitmapCacher.spareBitmap34 = null;

		if (BitmapCacher.spareBitmap35 != null) {
			BitmapCacher.spareBitmap35.dispose();
		}
		BitmapCacher.spareBitmap35 = null;

		if (BitmapCacher.spareBitmap36 != null) {
			BitmapCacher.spareBitmap36.dispose();
		}
		BitmapCacher.spareBitmap36 = null;

		if (BitmapCacher.spareBitmap37 != null) {
			BitmapCacher.spareBitmap37.dispose();
		}
		BitmapCacher.spareBitmap37 = null;

		if (BitmapCacher.spareBitmap40 != null) {
			BitmapCacher.spareBitmap40.dispose();
		}
		BitmapCacher.spareBitmap40 = null;

		if (BitmapCacher.spareBitmap38 != null) {
			BitmapCacher.spareBitmap38.dispose();
		}
		BitmapCacher.spareBitmap38 = null;

		if (BitmapCacher.spareBitmap39 != null) {
			BitmapCacher.spareBitmap39.dispose();
		}
		BitmapCacher.spareBitmap39 = null;

		if (BitmapCacher.levelClearSkeleton != null) {
			BitmapCacher.levelClearSkeleton.dispose();
		}
		BitmapCacher.levelClearSkeleton = null;

		if (BitmapCacher.victoryStarSkeleton != null) {
			BitmapCacher.victoryStarSkeleton.dispose();
		}
		BitmapCacher.victoryStarSkeleton = null;

		int anticipationIndex = 0;
		// Each FrameAnimation is deallocated by key before the map is cleared and dropped; every
		// key returned by getAllKeys is expected to map to a non-null value.
		if (laserAnimations != null) {
			Object keys[] = BitmapCacher.laserAnimations.getAllKeys();
			for (int index = 0; index < keys.length; index++) {
				BitmapCacher.laserAnimations.get((String) keys[index]).deallocate();
			}
			laserAnimations.clear();
			laserAnimations = null;
		}

		// Anticipation bitmaps are disposed the same way, reusing the counter declared above the
		// laser block.
		if (laserAnticipationBitmaps != null) {
			Object keys[] = BitmapCacher.laserAnticipationBitmaps.getAllKeys();
			for (; anticipationIndex < keys.length; anticipationIndex++) {
				BitmapCacher.laserAnticipationBitmaps.get((String) keys[anticipationIndex]).dispose();
			}
			laserAnticipationBitmaps.clear();
			laserAnticipationBitmaps = null;
		}

	}

	/**
	 * Drops references and restores defaults without calling dispose on anything. Net effect: the
	 * listed fields are null, configStrings is a new empty map, levelSelectScale is 1, and the
	 * config-driven scales other than hudScale, vfxScale and vfxGuiScale are 0. It also clears
	 * IAPGUIButtonScrollable.sharedResource and calls BloodSplatter.resetStatics.
	 */
	public static void resetAll () {
		BitmapCacher.trailFrames = null;
		BitmapCacher.armFrames = null;
		IAPGUIButtonScrollable.sharedResource = null;
		BitmapCacher.noAdsBitmap = null;
		BitmapCacher.customerSkeletonPool = null;
		BitmapCacher.customerSkeletonsByKey = null;
		BitmapCacher.containerUpgradePanelSkeleton = null;
		BitmapCacher.burstConfettiFrames1 = null;
		BitmapCacher.burstConfettiFrames2 = null;
		BitmapCacher.burstConfettiFrames3 = null;
		BitmapCacher.customerTimerFillBitmap = null;
		BitmapCacher.customerTimerBgBitmap = null;
		BitmapCacher.timerBgRedBitmap = null;
		BitmapCacher.timerRingRedBitmap = null;
		BitmapCacher.timerFillRedBitmap = null;
		BitmapCacher.timerBgGreenBitmap = null;
		BitmapCacher.timerRingGreenBitmap = null;
		BitmapCacher.timerFillGreenBitmap = null;
		BitmapCacher.spareFrames = null;
		BitmapCacher.redTickBitmap = null;
		BitmapCacher.spareSkeleton1 = null;
		BitmapCacher.tutorialHandSkeleton = null;
		BitmapCacher.comboTextSkeleton = null;
		BitmapCacher.spareSkeleton2 = null;
		BitmapCacher.fireVfxSkeleton = null;
		BitmapCacher.additiveVfxSkeleton = null;
		BitmapCacher.vfxSkeleton = null;
		BitmapCacher.levelClearVfxSkeleton = null;
		BitmapCacher.powerUpSkeleton = null;
		BitmapCacher.configStrings = null;
		BitmapCacher.powerUpScale = 0.0F;
		BitmapCacher.playerScale = 0.0F;
		BitmapCacher.explosiveObjectScale = 0.0F;
		BitmapCacher.directionScale = 0.0F;
		BitmapCacher.directionPointerScale = 0.0F;
		BitmapCacher.formationAttackScale = 0.0F;
		BitmapCacher.orderBubbleSkeleton = null;
		BitmapCacher.spareSkeleton6 = null;
		BitmapCacher.directionSkeleton = null;
		BitmapCacher.spareBitmap1 = null;
		BitmapCacher.spareBitmap2 = null;
		BitmapCacher.spareBitmap3 = null;
		BitmapCacher.spareBitmap4 = null;
		BitmapCacher.spareBitmap5 = null;
		BitmapCacher.spareBitmap6 = null;
		BitmapCacher.playerSkeleton = null;
		BitmapCacher.assistantSkeleton = null;
		BitmapCacher.playerGuiSkeleton = null;
		BitmapCacher.bubblesBitmap = null;
		BitmapCacher.spareBitmap7 = null;
		BitmapCacher.spareBitmap8 = null;
		BitmapCacher.spareBitmap9 = null;
		BitmapCacher.levelSelectPanelSkeleton = null;
		BitmapCacher.spareBitmap10 = null;
		BitmapCacher.whiteFont = null;
		BitmapCacher.currencyUsdBitmap = null;
		BitmapCacher.rcIconBitmap = null;
		BitmapCacher.pcIconBitmap = null;
		BitmapCacher.timeIconBitmap = null;
		BitmapCacher.spareBitmap11 = null;
		BitmapCacher.spareBitmap12 = null;
		BitmapCacher.spareBitmap13 = null;
		BitmapCacher.spareBitmap14 = null;
		BitmapCacher.spareBitmap15 = null;
		BitmapCacher.pauseScreenSkeleton = null;
		BitmapCacher.levelSelectScale = 1.0F;
		BitmapCacher.spareSkeleton1 = null;
		BitmapCacher.fireVfxSkeleton = null;
		BitmapCacher.additiveVfxSkeleton = null;
		BitmapCacher.vfxSkeleton = null;
		BitmapCacher.spareSkeleton3 = null;
		BitmapCacher.powerUpSkeleton = null;
		BitmapCacher.assistantSkeleton = null;
		BitmapCacher.spareSkeleton5 = null;
		BitmapCacher.shopButtonSkeleton = null;
		BitmapCacher.shopItemsSkeleton = null;
		BitmapCacher.configStrings = new DictionaryKeyValue<>();
		BitmapCacher.powerUpScale = 0.0F;
		BitmapCacher.playerScale = 0.0F;
		BitmapCacher.explosiveObjectScale = 0.0F;
		BitmapCacher.directionScale = 0.0F;
		BitmapCacher.directionPointerScale = 0.0F;
		BitmapCacher.formationAttackScale = 0.0F;
		BitmapCacher.orderBubbleSkeleton = null;
		BitmapCacher.spareSkeleton6 = null;
		BitmapCacher.directionSkeleton = null;
		BitmapCacher.spareBitmap1 = null;
		BitmapCacher.spareBitmap2 = null;
		BitmapCacher.spareBitmap3 = null;
		BitmapCacher.spareBitmap4 = null;
		BitmapCacher.spareBitmap5 = null;
		BitmapCacher.spareBitmap6 = null;
		BitmapCacher.bubblesBitmap = null;
		BitmapCacher.spareBitmap7 = null;
		BitmapCacher.spareBitmap8 = null;
		BitmapCacher.spareBitmap9 = null;
		BitmapCacher.levelSelectPanelSkeleton = null;
		BitmapCacher.spareBitmap10 = null;
		BitmapCacher.whiteFont = null;
		BitmapCacher.currencyUsdBitmap = null;
		BitmapCacher.rcIconBitmap = null;
		BitmapCacher.pcIconBitmap = null;
		BitmapCacher.timeIconBitmap = null;
		BitmapCacher.spareBitmap11 = null;
		BitmapCacher.spareBitmap12 = null;
		BitmapCacher.spareBitmap13 = null;
		BitmapCacher.spareBitmap14 = null;
		BitmapCacher.spareBitmap15 = null;
		BitmapCacher.pauseScreenSkeleton = null;
		BitmapCacher.levelSelectScale = 1.0F;
		BitmapCacher.spareSkeleton1 = null;
		BitmapCacher.fireVfxSkeleton = null;
		BitmapCacher.additiveVfxSkeleton = null;
		BitmapCacher.vfxSkeleton = null;
		BitmapCacher.powerUpSkeleton = null;
		BitmapCacher.spareSkeleton5 = null;
		BitmapCacher.configStrings = new DictionaryKeyValue<>();
		BitmapCacher.powerUpScale = 0.0F;
		BitmapCacher.playerScale = 0.0F;
		BitmapCacher.explosiveObjectScale = 0.0F;
		BitmapCacher.directionScale = 0.0F;
		BitmapCacher.directionPointerScale = 0.0F;
		BitmapCacher.formationAttackScale = 0.0F;
		BitmapCacher.orderBubbleSkeleton = null;
		BitmapCacher.spareSkeleton6 = null;
		BitmapCacher.directionSkeleton = null;
		BitmapCacher.spareBitmap1 = null;
		BitmapCacher.spareBitmap2 = null;
		BitmapCacher.spareBitmap3 = null;
		BitmapCacher.spareBitmap4 = null;
		BitmapCacher.spareBitmap5 = null;
		BitmapCacher.spareBitmap6 = null;
		BitmapCacher.bubblesBitmap = null;
		BitmapCacher.spareBitmap7 = null;
		BitmapCacher.spareBitmap8 = null;
		BitmapCacher.spareBitmap9 = null;
		BitmapCacher.levelSelectPanelSkeleton = null;
		BitmapCacher.spareBitmap10 = null;
		BitmapCacher.whiteFont = null;
		BitmapCacher.currencyUsdBitmap = null;
		BitmapCacher.rcIconBitmap = null;
		BitmapCacher.pcIconBitmap = null;
		BitmapCacher.timeIconBitmap = null;
		BitmapCacher.spareBitmap11 = null;
		BitmapCacher.spareBitmap12 = null;
		BitmapCacher.spareBitmap13 = null;
		BloodSplatter.resetStatics();
		BitmapCacher.spareBitmap14 = null;
		BitmapCacher.spareBitmap15 = null;
		BitmapCacher.pauseScreenSkeleton = null;
		BitmapCacher.levelSelectScale = 1.0F;
		BitmapCacher.spareSkeleton1 = null;
		BitmapCacher.fireVfxSkeleton = null;
		BitmapCacher.additiveVfxSkeleton = null;
		BitmapCacher.vfxSkeleton = null;
		BitmapCacher.powerUpSkeleton = null;
		BitmapCacher.spareSkeleton5 = null;
		// With configStrings an empty map, loaders fall back to their defaults, e.g.
		// loadOrderBubbleSkeleton uses scale 1 and loadCustomerSkeletons 0.21.
		BitmapCacher.configStrings = new DictionaryKeyValue<>();
		BitmapCacher.powerUpScale = 0.0F;
		BitmapCacher.playerScale = 0.0F;
		BitmapCacher.explosiveObjectScale = 0.0F;
		BitmapCacher.directionScale = 0.0F;
		BitmapCacher.directionPointerScale = 0.0F;
		BitmapCacher.formationAttackScale = 0.0F;
		BitmapCacher.orderBubbleSkeleton = null;
		BitmapCacher.spareSkeleton6 = null;
		BitmapCacher.directionSkeleton = null;
		BitmapCacher.spareBitmap1 = null;
		BitmapCacher.spareBitmap2 = null;
		BitmapCacher.spareBitmap3 = null;
		BitmapCacher.spareBitmap4 = null;
		BitmapCacher.spareBitmap5 = null;
		BitmapCacher.spareBitmap6 = null;
		BitmapCacher.bubblesBitmap = null;
		BitmapCacher.spareBitmap7 = null;
		BitmapCacher.spareBitmap8 = null;
		BitmapCacher.spareBitmap9 = null;
		BitmapCacher.levelSelectPanelSkeleton = null;
		BitmapCacher.spareBitmap10 = null;
		BitmapCacher.whiteFont = null;
		BitmapCacher.currencyUsdBitmap = null;
		BitmapCacher.rcIconBitmap = null;
		BitmapCacher.pcIconBitmap = null;
		BitmapCacher.timeIconBitmap = null;
		BitmapCacher.spareBitmap11 = null;
		BitmapCacher.spareBitmap12 = null;
		BitmapCacher.spareBitmap13 = null;
		BitmapCacher.spareBitmap14 = null;
		BitmapCacher.spareBitmap15 = null;
		BitmapCacher.pauseScreenSkeleton = null;
	}

	/**
	 * Lists each customer skeleton folder of the current level once, in first-seen order. Names
	 * are lowercased first, so ["Girl", "boy", "girl"] yields ".../girl_skeleton" then
	 * ".../boy_skeleton". Needs LevelInfo to have a current level.
	 */
	public static ArrayList<String> getCustomerSkeletonPaths() {
		ArrayList<String> pathList = new ArrayList<>();
		String[] customers = LevelInfo.getCurrentLevel().getCustomerFolderOrder();
		for (int index = 0; index < customers.length; index++) {
			String customer = customers[index].toLowerCase();
			customer.substring(customer.indexOf(47) + 1);
			String path = "Images/GameObjects/Customers/" + customer + "_skeleton";
			if (!pathList.contains(path)) {
				pathList.add(path);
			}
		}
		return pathList;
	}

	/**
	 * Builds the key the same way as loadCustomerSkeletons, so lookup ignores case: "GIRL" finds
	 * the entry made for "girl". Expects customerSkeletonsByKey to exist, which loadSkeleton
	 * checks before calling; returns null for a customer that was not loaded.
	 */
	public static SkeletonResources getCustomerSkeleton(String customer) {
		String lowerCase = customer.toLowerCase();
		lowerCase.substring(lowerCase.indexOf(47) + 1);
		String path = "Images/GameObjects/Customers/" + lowerCase + "_skeleton";
		return customerSkeletonsByKey.get(path);
	}

	public static void deallocate() {
		Deallocator.deallocateStatics(BitmapCacher.class, null, true);
	}

	/**
	 * Walks the directory depth-first, recursing into subfolders, and appends every file whose
	 * extension contains "png". With stripExtension the path without extension is added, e.g.
	 * ".../laser/beam.png" becomes ".../laser/beam". The order follows directory.list().
	 */
	public static void addPngPaths(FileHandle directory, ArrayList<String> result, boolean stripExtension) {
		for (FileHandle file : directory.list()) {
			if (file.isDirectory()) {
				addPngPaths(file, result, stripExtension);
			} else if (file.extension().contains("png")) {
				if (stripExtension) {
					result.add(file.pathWithoutExtension());
				} else {
					result.add(file.path());
				}
			}
		}
	}

	/**
	 * Surrounding spaces and a leading "/" do not change the key, so " /Food/Pizza" and
	 * "Food/Pizza" share one entry. The normalized string is also the folder handed to
	 * SkeletonResources, and every skeleton here is built at scale 2, whatever configStrings
	 * holds.
	 */
	public static SkeletonResources getCachedSkeleton(String path) {
		String trimmed = path.trim();
		String key = (trimmed.startsWith("/") ? trimmed.substring(1) : trimmed).replace('/', '\\');
		if (!key.endsWith("/")) {
			key = key + "/";
		}
		// Created here as well, so lookups work even before initialize has run.
		if (skeletonCacheByPath == null) {
			skeletonCacheByPath = new DictionaryKeyValue<>();
		}
		SkeletonResources resources = skeletonCacheByPath.get(key);
		if (resources == null) {
			resources = new SkeletonResources(key, 2.0F);
			skeletonCacheByPath.put(key, resources);
		}
		return resources;
	}

	/**
	 * Same rule as loadVfxSkeleton: the flag matters only for the call that creates the skeleton.
	 * Unlike loadVfxSkeleton it leaves packing alone.
	 */
	public static void loadAdditiveVfxSkeleton(boolean isGuiVfx) {
		float vfxSkeletonScale = vfxScale;
		if (isGuiVfx) vfxSkeletonScale = vfxGuiScale;

		if (additiveVfxSkeleton == null) {
			additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", vfxSkeletonScale);
		}
	}

	/**
	 * Guarded by the first array only: if the second or third load throws, the first stays set and
	 * later calls skip the block, leaving the others null.
	 */
	public static void loadBurstConfetti() {
		if (burstConfettiFrames1 == null) {
			try {
				burstConfettiFrames1 = SpriteFrame.loadFrames("Images/GUI/LevelClearScreen/burstConfetti/01");
				burstConfettiFrames2 = SpriteFrame.loadFrames("Images/GUI/LevelClearScreen/burstConfetti/02");
				burstConfettiFrames3 = SpriteFrame.loadFrames("Images/GUI/LevelClearScreen/burstConfetti/03");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * No null check: each call creates a new SkeletonResources and replaces the field.
	 */
	public static void loadContainerUpgradePanelSkeleton() {
		containerUpgradePanelSkeleton = new SkeletonResources("Images/GameObjects/ContainerUpgradePanel/", 1.0F);
	}

	/**
	 * Runs once per pool: while customerSkeletonPool is set, calls do nothing, so a level with
	 * other customers needs unloadAll or resetAll first. It creates a fresh map, one skeleton per
	 * entry of the level's customer list, and a pool over the same array. configStrings must be
	 * non-null.
	 */
	public static void loadCustomerSkeletons() {
		if (customerSkeletonPool == null) {
			customerSkeletonsByKey = new DictionaryKeyValue<>();
			String[] customers = LevelInfo.getCurrentLevel().getCustomerFolderOrder();
			SkeletonResources[] skeletons = new SkeletonResources[customers.length];
			for (int index = 0; index < customers.length; index++) {
				String customer = customers[index].toLowerCase();
				// 47 is '/': the name after the folder part selects the scale entry
				String name = customer.substring(customer.indexOf(47) + 1);
				// Example: entry "Street/Girl" is lowercased to "street/girl"; the scale comes
				// from "girl_skeleton" (0.21 without it), while the folder is
				// "Images/GameObjects/Customers/street/girl_skeleton".
				String path = "Images/GameObjects/Customers/" + customer + "_skeleton";
				skeletons[index] = new SkeletonResources(path, Float.parseFloat(configStrings.getOrDefault(name + "_skeleton", "0.21f")));
				// A duplicate entry creates a second skeleton: the map keeps the later one under
				// the shared key, while the pool array holds both.
				customerSkeletonsByKey.put(path, skeletons[index]);
			}
			// NumberPool gets random true exactly when the current level is not ordered.
			boolean random = !LevelInfo.getCurrentLevel().isOrdered();
			customerSkeletonPool = new NumberPool<>(skeletons, random);
		}
	}

	/**
	 * Built once at directionScale, which is 0 unless loadScaleConfig set it.
	 */
	public static void loadDirectionSkeleton() {
		if (directionSkeleton == null) {
			directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
		}
	}

	/**
	 * The atlas package is loaded on every call, before the null checks. Each array is loaded only
	 * while null; an IOException stops the remaining loads, and those arrays stay null until a
	 * later call.
	 */
	public static void loadConfettiFrames() {
		Bitmap.loadAtlasPackage("Images/Confetti/package");
		try {
			if (orangeCircleConfettiFrames == null) {
				orangeCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange");
			}
			if (redCircleConfettiFrames == null) {
				redCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/red/red");
			}
			if (yellowCircleConfettiFrames == null) {
				yellowCircleConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/circle/yellow/yellow");
			}
			if (blueSquareConfettiFrames == null) {
				blueSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/blue/blue");
			}
			if (greenSquareConfettiFrames == null) {
				greenSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/green/green");
			}
			if (pinkSquareConfettiFrames == null) {
				pinkSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/pink/pink");
			}
			if (orangeSquareConfettiFrames == null) {
				orangeSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/orange/orange");
			}
			if (redSquareConfettiFrames == null) {
				redSquareConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/square/red/red");
			}
			if (groupConfettiFrames == null) {
				groupConfettiFrames = SpriteFrame.loadFrames("Images/Confetti/group/group");
			}
			if (sparkleFrames == null) {
				sparkleFrames = SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle");
			}
			if (ribbonFrames1 == null) {
				ribbonFrames1 = SpriteFrame.loadFrames("Images/Confetti/ribbons/1");
			}
			if (ribbonFrames2 == null) {
				ribbonFrames2 = SpriteFrame.loadFrames("Images/Confetti/ribbons/2");
			}
			if (ribbonFrames3 == null) {
				ribbonFrames3 = SpriteFrame.loadFrames("Images/Confetti/ribbons/3");
			}
			if (ribbonFrames4 == null) {
				ribbonFrames4 = SpriteFrame.loadFrames("Images/Confetti/ribbons/4");
			}
			if (ribbonFrames5 == null) {
				ribbonFrames5 = SpriteFrame.loadFrames("Images/Confetti/ribbons/5");
			}
			if (ribbonFrames6 == null) {
				ribbonFrames6 = SpriteFrame.loadFrames("Images/Confetti/ribbons/6");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always uses vfxScale, never the GUI scale.
	 */
	public static void loadFireVfxSkeleton() {
		if (fireVfxSkeleton == null) {
			fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
		}
		Bitmap.setPacking(Bitmap.Packing.NONE);
		Bitmap.resetPacking();
	}

	public static void fetchGameFont() {
		GameFont font = Game.fontGameplay;
	}

	/**
	 * Loads the gameplay set in a fixed order: VFX skeletons, health bar, bubbles, the overlay
	 * pixel, then the plain bitmaps between setPacking(NONE) and resetPacking. The VFX loaders end
	 * with resetPacking, and NONE is set afresh before the bitmap block. configStrings must exist
	 * for the assistant and combo-text scales. The bitmaps here are reassigned on every call.
	 */
	public static void loadGameplayAssets() {
		loadVfxSkeleton(false);
		loadLevelClearVfxSkeleton(false);
		loadFireVfxSkeleton();
		loadAdditiveVfxSkeleton(false);
		loadSmallHealthBar();
		bubblesBitmap = new Bitmap("Images/bubbles.png");
		// Off the GL thread this only posts the overlay creation, so spareBitmapO can still be
		// null when this method returns.
		loadOverlayBitmap();
		Bitmap.setPacking(Bitmap.Packing.NONE);
		pinBitmap = new Bitmap("Images/GameObjects/Player/pin.png");
		timerBgGreenBitmap = new Bitmap("Images/GameObjects/timer/bgGreen.png");
		timerRingGreenBitmap = new Bitmap("Images/GameObjects/timer/ringGreen.png");
		timerFillGreenBitmap = new Bitmap("Images/GameObjects/timer/fgGreen.png");
		timerBgRedBitmap = new Bitmap("Images/GameObjects/timer/bgRed.png");
		timerRingRedBitmap = new Bitmap("Images/GameObjects/timer/ringRed.png");
		timerFillRedBitmap = new Bitmap("Images/GameObjects/timer/fgRed.png");
		foodCountBitmap = new Bitmap("Images/GUI/GamePlayView/foodCount.png");
		loadContainerUpgradePanelSkeleton();
		customerTimerFillBitmap = new Bitmap("Images/GameObjects/timer/customer/fill.png");
		customerTimerBgBitmap = new Bitmap("Images/GameObjects/timer/customer/bg.png");
		tutorialHandSkeleton = new SkeletonResources("Images/GameObjects/TutorialHand/", 1.0F);
		loadBurstConfetti();
		loadPowerUpSkeleton();
		loadAssistantSmallSkeleton();
		// Defaults to 0.8 without a "comboTextScale" entry.
		comboTextSkeleton = new SkeletonResources("Images/GameObjects/comboText/", Float.parseFloat(configStrings.getOrDefault("comboTextScale", "0.8")));
		Bitmap.resetPacking();
	}

	/**
	 * Loads the GUI set; the VFX loaders get isGuiVfx true, but a skeleton already built by
	 * loadGameplayAssets keeps its gameplay scale.
	 */
	public static void loadGuiAssets() {
		loadTrailFrames();
		loadNoAdsBitmap();
		loadExtraVfx(true);
		loadVfxSkeleton(true);
		loadAdditiveVfxSkeleton(true);
		loadDirectionSkeleton();
		Bitmap.setPacking(Bitmap.Packing.NONE);
		droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
		Bitmap.resetPacking();
	}

	/**
	 * resetPacking runs after the try block, so packing is restored even when the font fails with
	 * IOException.
	 */
	public static void loadWhiteFont() {
		Bitmap.setPacking(Bitmap.Packing.NONE);
		try {
			if (whiteFont == null) {
				whiteFont = new GameFont("fonts/white/White");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap.resetPacking();
	}

	public static void loadSmallHealthBar() {
		if (smallHealthBarBitmap == null) {
			smallHealthBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
			smallHealthFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
			smallHealthOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
		}
	}

	/**
	 * Runs once while laserAnimations is null. For each animated PNG path it loads sprite frames,
	 * takes the speed from laserAnimSpeeds.csv by the last path segment (150 if absent) and stores
	 * a FrameAnimation; then it maps each anticipation PNG to a Bitmap. An IOException on one path
	 * skips only that animation, while a non-integer speed throws NumberFormatException out of the
	 * method.
	 */
	public static void loadLaserAssets() {
		if (laserAnimations == null) {
			laserAnimations = new DictionaryKeyValue<>();
			DictionaryKeyValue<String, String> animSpeeds = LoadResources.loadProperties("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
			ArrayList<String> animatedPaths = new ArrayList<>();
			collectPngPaths("Images/lasers/animated", animatedPaths, true);
			int anticipationIndex = 0;
			for (int pathIndex = 0; pathIndex < animatedPaths.size(); pathIndex++) {
				FrameAnimation animation = new FrameAnimation(null);
				try {
					SpriteFrame[] frames = SpriteFrame.loadFrames(animatedPaths.get(pathIndex));
					for (int frameIndex = 0; frameIndex < frames.length; frameIndex++) {
						frames[frameIndex].bitmap.setWrap(1, 0);
					}
					String[] parts = animatedPaths.get(pathIndex).split("/");
					int speed = 150;
					// Example: path "Images/lasers/animated/beam" has last part "beam"; a csv
					// entry beam=80 gives 80, no entry keeps 150.
					if (animSpeeds.get(parts[parts.length - 1]) != null) {
						speed = Integer.parseInt(animSpeeds.get(parts[parts.length - 1]));
					}
					animation.addFrames(frames, speed);
					laserAnimations.put(parts[parts.length - 1], animation);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			laserAnticipationBitmaps = new DictionaryKeyValue<>();
			ArrayList<String> anticipationPaths = new ArrayList<>();
			// Collected with extensions kept, so bitmaps load from the full file paths and the
			// keys end in ".png".
			collectPngPaths("Images/lasers/anticipations", anticipationPaths, false);
			for (; anticipationIndex < anticipationPaths.size(); anticipationIndex++) {
				String[] parts = anticipationPaths.get(anticipationIndex).split("/");
				// Each anticipation Bitmap is created at once, one per PNG found, with no per-file
				// error handling.
				laserAnticipationBitmaps.put(parts[parts.length - 1], new Bitmap(anticipationPaths.get(anticipationIndex)));
			}
		}
	}

	/**
	 * The two skeletons are rebuilt on every call; the rate-us bitmaps only while null.
	 */
	public static void loadLevelClearAssets() {
		levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 0.65F);
		victoryStarSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/victoryStar/", 0.3F);
		if (rateUsEmptyStarBitmap == null) {
			rateUsEmptyStarBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
		}
		if (rateUsFullStarBitmap == null) {
			rateUsFullStarBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
		}
		if (rateUsBaseBitmap == null) {
			rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
		}
		if (rateUsSubmitBitmap == null) {
			rateUsSubmitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
			rateUsSubmitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
		}
	}

	/**
	 * Both skeletons are rebuilt on every call; the badge reuses redTickBitmap when it is already
	 * loaded.
	 */
	public static void loadLevelSelectSkeletons() {
		levelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 1.0F);
		paletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1.0F);
		loadLevelCompleteBadge();
	}

	/**
	 * The scale comes from levelSelectScale at creation (1 unless changed); redTickBitmap is
	 * shared with loadLevelCompleteBadge, so whichever runs first loads it.
	 */
	public static void loadLevelSelectPanel() {
		if (levelSelectPanelSkeleton == null) {
			levelSelectPanelSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/", levelSelectScale);
		}
		if (redTickBitmap == null) {
			redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
		}
	}

	public static void loadNoAdsBitmap() {
		if (noAdsBitmap == null) {
			noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
		}
	}

	/**
	 * Scale from the "OrderBubble" entry, 1 without it; needs configStrings to be non-null.
	 */
	public static void loadOrderBubbleSkeleton() {
		if (orderBubbleSkeleton == null) {
			orderBubbleSkeleton = new SkeletonResources("Images/GameObjects/OrderBubble/", Float.parseFloat(configStrings.getOrDefault("OrderBubble", "1")));
		}
	}

	public static void preloadAssets() {}

	public static void preloadGuiAssets() {}

	public static void preloadLevelAssets() {}

	public static void loadExtraVfx(boolean isGuiVfx) {}

	/**
	 * Makes sure the caches and the shared VFX skeletons that enemies spawn from exist. Safe to
	 * call repeatedly: every part is loaded once.
	 */
	public static void initialize() {
		if (skeletonCacheByPath == null) {
			skeletonCacheByPath = new DictionaryKeyValue<>();
		}
		if (configStrings == null) {
			configStrings = new DictionaryKeyValue<>();
		}
		// The gameplay (non-GUI) scale is used here, so later GUI calls reuse these skeletons as
		// built.
		loadVfxSkeleton(false);
		loadAdditiveVfxSkeleton(false);
		loadCustomBulletSkeleton();
	}

	/**
	 * Skeleton of the enemy bullets (CustomBullet), loaded once at vfxScale when the game ships
	 * it (cafe levels have no enemy bullets, so its absence is no error).
	 */
	public static void loadCustomBulletSkeleton() {
		if (customBulletSkeletonResources == null
				&& !AssetsBundleManager.isAssetMissing("Images/GameObjects/Bullets/EnemyBullets/skeleton.atlas")) {
			customBulletSkeletonResources = new SkeletonResources("Images/GameObjects/Bullets/EnemyBullets/", vfxScale);
		}
	}

	/**
	 * Skeleton of DecorationTruck, loaded once at scale 1.
	 */
	public static void loadTruckSkeleton() {
		if (truckSkeleton == null) {
			truckSkeleton = new SkeletonResources("Images/GameObjects/Truck/", 1.0F);
		}
	}

	/**
	 * Loads the red tick once and uses it as the level-complete badge.
	 */
	public static void loadLevelCompleteBadge() {
		if (redTickBitmap == null) {
			redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
		}
		levelCompleteBadge = redTickBitmap;
	}

	/**
	 * Builds spareBitmapO once: a 1x1 black pixel at 60% opacity.
	 */
	public static void loadOverlayBitmap() {
		// This check also runs inside the posted runnable, so several posts made before the first
		// one runs still create a single bitmap.
		if (spareBitmapO != null) {
			return;
		}
		// The texture needs the GL thread; from the loading thread the work is posted there.
		if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					loadOverlayBitmap();
				}
			});
			return;
		}
		// The Texture takes its data from the pixmap when created, so the pixmap can be disposed
		// right after; if creating it throws, spareBitmapO stays null and the next call tries
		// again.
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(0f, 0f, 0f, 0.6f);
		pixmap.fill();
		try {
			spareBitmapO = new Bitmap(new Texture(pixmap));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pixmap.dispose();
	}

	/**
	 * A food skeleton by folder path (cached, see getCachedSkeleton), or a customer skeleton when
	 * given a bare customer name without a folder (e.g. "girl", from the level's customer list):
	 * that one comes from customerSkeletonsByKey, loaded there on first use with the same path
	 * and scale entry as loadCustomerSkeletons.
	 */
	public static SkeletonResources loadSkeleton(String path) {
		// Any path is first tried as a customer key, so a folder path is checked against the
		// customer map too before falling through.
		SkeletonResources loadedCustomer = customerSkeletonsByKey != null ? getCustomerSkeleton(path) : null;
		if (loadedCustomer != null) {
			return loadedCustomer;
		}
		// A bare name has neither '/' nor '\\'; only then is a missing customer skeleton created
		// on demand.
		if (path.indexOf('/') < 0 && path.indexOf('\\') < 0) {
			if (customerSkeletonsByKey == null) {
				customerSkeletonsByKey = new DictionaryKeyValue<>();
			}
			SkeletonResources customer = getCustomerSkeleton(path);
			if (customer == null) {
				String name = path.toLowerCase();
				// Falls back to 0.21 when configStrings is null or lacks the entry; e.g. "Girl"
				// looks up "girl_skeleton".
				String scale = configStrings != null ? configStrings.getOrDefault(name + "_skeleton", "0.21f") : "0.21f";
				customer = new SkeletonResources("Images/GameObjects/Customers/" + name + "_skeleton", Float.parseFloat(scale));
				customerSkeletonsByKey.put("Images/GameObjects/Customers/" + name + "_skeleton", customer);
			}
			return customer;
		}
		return getCachedSkeleton(path);
	}

	/**
	 * The skeleton of a food container folder, cached by path (see getCachedSkeleton).
	 */
	public static SkeletonResources getSkeletonByPath(String path) {
		return getCachedSkeleton(path);
	}

	/**
	 * These one-line methods forward to the loaders above under other names, with the same caching
	 * and preconditions.
	 */
	public static void loadLaserAnimations() { loadLaserAssets(); }

	public static void loadHealthBarBitmaps() { loadSmallHealthBar(); }

	public static void loadGameplayBitmaps() { loadGameplayAssets(); }

	public static void loadLevelClearBitmaps() { loadLevelClearAssets(); }

	public static void loadPlayerAssets() { loadPlayerSkeleton(); }

	public static void preloadGameFont() { fetchGameFont(); }

	public static void initCustomerPool() { loadCustomerSkeletons(); }

	public static void noOpSecond() { preloadAssets(); }

	public static void noOpWithFlag(boolean isGuiVfx) { loadExtraVfx(isGuiVfx); }
}
