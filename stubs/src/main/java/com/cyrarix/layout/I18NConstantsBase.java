// Stand-in for the host framework: fills resource keys.
package com.cyrarix.layout;

import com.cyrarix.basic.util.ResKey1;
import com.cyrarix.basic.util.ResKey2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class I18NConstantsBase {

	/** Sets each static ResKey1/2 field to the key "class name.field name". */
	protected static void initConstants(Class<?> constants) {
		for (Field field : constants.getDeclaredFields()) {
			String key = constants.getName() + "." + field.getName();
			Class<?> type = field.getType();
			Object value = type == ResKey1.class ? new ResKey1(key) : type == ResKey2.class ? new ResKey2(key) : null;
			if (value != null && Modifier.isStatic(field.getModifiers())) {
				try {
					field.setAccessible(true);
					field.set(null, value);
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException("Cannot set " + key, ex);
				}
			}
		}
	}
}
