package com.taltavik.newgameproject.cafe;

import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import e.b.a.i;
import e.b.a.y.n;
import e.b.a.y.o;

/**
 * init() must run before load(), because both loaders add to the collections it creates.
 */
public class CafeJsonInfo {
	public static ArrayList<ContainerInfo> containerInfos;
	public static DictionaryKeyValue<String, CafeFoodInfo> foodInfos;

	public static void init() {
		foodInfos = new DictionaryKeyValue<String, CafeFoodInfo> ();
		containerInfos = new ArrayList<ContainerInfo>();
	}
	/**
	 * Returns the first container with this name, or null when none has it.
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

	/**
	 * Entries are nested two levels deep, and every inner entry becomes one ContainerInfo.
	 */
	public static void loadContainerFile(String path) {
		o root = new n().o(AssetsBundleManager.getFile(path));
		int m = root.j;
		for (int i = 0; i < m; i++) {
			o n = root.o(i);
			int m2 = n.j;
			for (int i2 = 0; i2 < m2; i2++) {
				o group = n.o(i2);

				ContainerInfo info = new ContainerInfo(group);
				if(!containerInfos.contains(info))
					containerInfos.add(info);
			}
		}
	}

	public static void loadFoods() {
		String path = "jsonFiles/cafe/corner/food.json";
		o root = new n().o(i.e.a(path));
		int m = root.j;
		for (int i = 0; i < m; i++) {
			o n = root.o(i);
			int m2 = n.j;
			for (int i2 = 0; i2 < m2; i2++) {
				o group = n.o(i2);
				CafeFoodInfo info = new CafeFoodInfo(group);
				// A later food with the same name replaces the earlier one under that key.
				foodInfos.put(info.foodName, info);
			}
		}
	}

	public static void load() {
		loadFoods();
		loadContainers();
	}
}
