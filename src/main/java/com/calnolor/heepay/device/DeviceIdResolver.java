/*
 * Returns a device id from a volatile static cache, filling it under a lock on the class with the
 * double-checked pattern. The first source from DeviceIdSource.getSources() that yields a non-null
 * id wins. enforcePermission lets code in this package fail with SecurityException when the app
 * lacks a permission.
 */
package com.calnolor.heepay.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calnolor.heepay.exception.DeviceIdException;

/**
 * 设备id获取器
 * 
 */

public class DeviceIdResolver {

	// 已经获取的device id
	private static volatile String cachedId;

	/**
	 * 获得设备ID
	 * 
	 * @return 设备ID
	 * @throws DeviceIdException
	 */
	public static String getDeviceId(Context c, boolean forceReGet) throws DeviceIdException {
		// Clearing the cache first makes the lookup below run again, even when an id is already
		// known.
		if (forceReGet) {
			cachedId = null;
		}
		String id = cachedId;
		if (id == null) {
			/* 资源竞争,同步处理 */
			synchronized (DeviceIdResolver.class) {
				id = cachedId; // 再做一次判断
				if (id == null) {
					// 依次尝试各个来源,取第一个成功的结果
					DeviceIdSource[] sources = DeviceIdSource.getSources();
					for (DeviceIdSource source : sources) {
						try {
							id = source.readId(c);
							cachedId = id;
						} catch (DeviceIdException e) {
							id = cachedId;
						}
						if (id != null) {
							break;
						}
					}
				}

				// Reached when every source threw or returned null, so nothing is left cached.
				if (null == id) {
					throw new DeviceIdException();
				}
			}
		}

		return id;
	}

	/**
	 * 检查应用是否拥有指定权限,没有则抛出SecurityException
	 */
	static void enforcePermission(Context context, String permission) {
		if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Permission " + permission + " is required");
		}
	}

}
