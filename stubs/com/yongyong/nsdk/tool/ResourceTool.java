/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. Finds the app's resources by name.
 */
package com.yongyong.nsdk.tool;

import android.content.Context;

public class ResourceTool {
	private static final ResourceTool INSTANCE = new ResourceTool();

	public static ResourceTool getInstance() {
		return INSTANCE;
	}

	/** The id of the drawable with that name in the app's package, 0 when there is none. */
	public int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
