/*
 * Narrows MResource's lookup to layouts, so callers pass only the layout's name.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;

public class ResourceUtil {

	// 按名称取布局的id
	public static int getLayoutId(Context context, String name) {
		return MResource.getIdByName(context, "layout", name);
	}
}
