// Stands in for Chaoxing's SDK resource lookup (com.chaoxing.core.Res): finds a resource id by type and name.
package com.chaoxing.core;

import android.content.Context;

public class Res {

	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
