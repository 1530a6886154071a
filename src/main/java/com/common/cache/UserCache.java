// Sign-in stand-in: no sign-in screen is part of this code, so the signed-in user and its token are this setting.
package com.common.cache;

import com.android.base.entity.User;

public class UserCache {

	/**
	 * Replacing this changes the user of every later read of this field.
	 */
	public static User userEntity = new User("1", "demo-token");
}
