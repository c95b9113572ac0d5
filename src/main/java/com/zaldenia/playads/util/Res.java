/*
 * Looks up resource ids at run time by name and type with Resources.getIdentifier, searching the
 * running app's own package. Every typed helper funnels through get, and animation, inflate and
 * findViewById build on the ids it returns. getIdentifier returns 0 for an unknown name, and the
 * helpers pass that 0 on unchanged.
 */
package com.zaldenia.playads.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Resources by name, so the SDK finds them in whatever app it is built into. Non-instantiable.
 */
public class Res {

	public static int id(Context ctx, String name) {
		return get(ctx, name, "id");
	}

	public static int layout(Context ctx, String name) {
		return get(ctx, name, "layout");
	}

	public static int drawable(Context ctx, String name) {
		return get(ctx, name, "drawable");
	}

	public static int raw(Context ctx, String name) {
		return get(ctx, name, "raw");
	}

	public static int dimen(Context ctx, String name) {
		return get(ctx, name, "dimen");
	}

	public static int string(Context ctx, String name) {
		return get(ctx, name, "string");
	}

	public static Animation animation(Context ctx, String name) {
		return AnimationUtils.loadAnimation(ctx, get(ctx, name, "anim"));
	}

	public static View inflate(Context ctx, String layoutName) {
		// The layout is inflated with no parent, so the caller must attach the returned view, and
		// layout params on the layout's root are not resolved against any parent.
		return LayoutInflater.from(ctx).inflate(layout(ctx, layoutName), null);
	}

	public static View findViewById(View view, String idName) {
		return view.findViewById(id(view.getContext(), idName));
	}

	private static int get(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	private Res() {
		// instantiation prohibited
	}

}
