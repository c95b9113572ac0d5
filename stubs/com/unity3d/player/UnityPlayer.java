package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's host class (com.unity3d.player.UnityPlayer), which cannot be
 * had here: the activity Unity runs in, and the messages sent to Unity's game objects, kept in
 * a list as "object.method(argument)".
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		synchronized (messages) {
			messages.add(gameObject + "." + method + "(" + arg + ")");
		}
	}

}
