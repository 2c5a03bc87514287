/*
 * Resolves resource ids at run time from their type and name; Android's getIdentifier gives 0 when
 * nothing matches.
 */
package com.unicom.wowagarpass.util;

import android.content.Context;

public class MResource {

	// 按类型和名称取本应用包内资源的id，如 "id"、"layout"
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
