package app.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * bean工具类
 */
public abstract class BeanUtils {

	/**
	 * 把源对象的属性拷贝到目标对象中
	 * @param target 目标对象
	 * @param source 源对象
	 * @param isCheckNull 为true时，仅在目标对象原值为空且源对象值非空时拷贝
	 * @return 目标对象
	 */
	@SuppressWarnings("unchecked")
	public static Object copyFields(Object target, Object source, boolean isCheckNull) {
		// Only fields declared directly on the source class are visited; inherited fields are
		// never copied, and each value is read through its getter.
		Field[] fields = source.getClass().getDeclaredFields();
		for ( Field field : fields ) {
			String fieldName = field.getName();
			Object value = invokeGetter(source, fieldName);
			if ( isCheckNull ) {
				// With isCheckNull, a non-null target value is kept, and a null source value never
				// overwrites anything.
				if ( invokeGetter(target, fieldName) == null && value != null ) {
					invokeSetter(target, fieldName, value);
				}
			} else {
				// Without the check, a null source value is also written, clearing the target
				// field.
				invokeSetter(target, fieldName, value);
			}
		}
		return target;
	}

	/**
	 * 动态组装get方法名
	 * @param fieldName 属性名称
	 * @return 方法名
	 */
	private static String getterName(String fieldName) {
		// "name" gives "getName"; boolean getters named isX are not matched, so such fields read
		// as null.
		return "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}
	
	/**
	 * 执行get方法
	 * @param target bean对象
	 * @param fieldName 属性名
	 * @return 方法返回值
	 */
	@SuppressWarnings("unchecked")
	private static Object invokeGetter(Object target, String fieldName) {
		Class clz = target.getClass();
		try {
			// Field and getter must both be declared on the object's own class; any failure,
			// including one thrown by the getter, yields null.
			Field filed = clz.getDeclaredField(fieldName);
			Method method = clz.getDeclaredMethod(getterName(filed.getName()));
			return method.invoke(target);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 动态组装set方法名
	 * @param fildeName 属性名称
	 * @return 方法名
	 */
	private static String setterName(String fildeName) {
		return "set" + fildeName.substring(0, 1).toUpperCase() + fildeName.substring(1);
	}

	/**
	 * 执行set方法
	 * @param target 方法所在对象
	 * @param fieldName 属性名
	 * @param fieldValue 参数值
	 */
	@SuppressWarnings("unchecked")
	private static Object invokeSetter(Object target, String fieldName, Object fieldValue) {
		Class clz = target.getClass();
		try {
			// 先用属性名获取属性对象
			Field filed = clz.getDeclaredField(fieldName);
			// 再用属性对象的名称 获取set方法并执行set
			Method method = clz.getDeclaredMethod(setterName(filed.getName()), filed.getType());
			return method.invoke(target, fieldValue);
		} catch (Exception e) {
		}
		return null;
	}
}
