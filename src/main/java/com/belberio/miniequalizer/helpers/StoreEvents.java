/*
 * Sends store and app-open analytics events through the SDK's EventDispatcher. Each event has a
 * category, an action, a label and a map of extra values.
 */
package com.belberio.miniequalizer.helpers;

import com.belberio.android.sdk.end.events.EventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class StoreEvents {
	/**
	 * source is sent both as the event label and as the "eventId" entry.
	 */
	public static void trackOpenStore(String source) {
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("eventId", source);
		EventDispatcher.getInstance().trackMapEvent("store", "openStore",
				source, null, infos);
	}

	/**
	 * The sku is the label. Null push or splash ids are stored as null values, which HashMap
	 * accepts.
	 */
	public static void trackBoughtInApp(String sku, String pushId,
			String splashId, String source) {
		HashMap<String, String> infos = new HashMap<String, String>();
		infos.put("pushId", pushId);
		infos.put("splashId", splashId);
		infos.put("source", source);
		infos.put("sku", sku);
		EventDispatcher.getInstance().trackMapEvent("store",
				"storeBoughtInApp", sku, null, infos);
	}

	/**
	 * Here eventId is the action and the label stays null.
	 */
	public static void trackOpenApp(String eventId) {
		Map<String, String> infos = new HashMap<String, String>();
		infos.put("openAppEventId", eventId);
		EventDispatcher.getInstance().trackMapEvent("openApp", eventId, null,
				null, infos);
	}
}
