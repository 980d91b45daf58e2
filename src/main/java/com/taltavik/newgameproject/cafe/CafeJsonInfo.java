/*
 * Holds the cafe's static catalogues: food definitions keyed by food name, and container
 * definitions in load order. init must run before load, which reads the foods file and then the
 * containers file. Both files nest entries two levels deep, as groups of named nodes.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class CafeJsonInfo {
	public static ArrayList<ContainerInfo> containerInfos;
	public static DictionaryKeyValue<String, CafeFoodInfo> foodInfos;

	public static void init() {
		foodInfos = new DictionaryKeyValue<String, CafeFoodInfo> ();
		containerInfos = new ArrayList<ContainerInfo>();
	}
	/**
	 * Linear scan by name; returns null when no container matches.
	 */
	public static ContainerInfo getContainerInfo(String name) {
		for (int i = 0; i < containerInfos.size(); i++) {
			if (containerInfos.get(i).name.equals(name)) return containerInfos.get(i);
		}
		return null;
	}

	public static void loadContainers() {
		String path = "jsonFiles/cafe/corner/containers.json";
		loadContainerFile(path);
	}

	public static void loadContainerFile(String path) {
		// Containers come through AssetsBundleManager, while foods are read straight from internal
		// files.
		JsonValue root = new JsonReader().parse(AssetsBundleManager.getFile(path));
		int m = root.size;
		for (int i = 0; i < m; i++) {
			JsonValue n = root.get(i);
			int m2 = n.size;
			for (int i2 = 0; i2 < m2; i2++) {
				JsonValue group = n.get(i2);

				ContainerInfo info = new ContainerInfo(group);
				// An entry is skipped when the list's contains already reports it present, so
				// loading the file again does not double the list.
				if(!containerInfos.contains(info))
					containerInfos.add(info);
			}
		}
	}

	public static void loadFoods() {
		String path = "jsonFiles/cafe/corner/food.json";
		JsonValue root = new JsonReader().parse(Gdx.files.internal(path));
		int m = root.size;
		for (int i = 0; i < m; i++) {
			JsonValue n = root.get(i);
			int m2 = n.size;
			for (int i2 = 0; i2 < m2; i2++) {
				JsonValue group = n.get(i2);
				CafeFoodInfo info = new CafeFoodInfo(group);
				// Keyed by the node's name, the same key CafeFoodOrder uses for lookups.
				foodInfos.put(info.foodName, info);
			}
		}
	}

	public static void load() {
		loadFoods();
		loadContainers();
	}

	public static ContainerInfo getContainer(String name) {
		return getContainerInfo(name);
	}
}
