/*
 * Builds a 16-hex-character device ID by joining the Android ID with manufacturer and model and
 * SHA-1 hashing that string; if hashing throws, it returns the current time's low 32 bits instead.
 */
package com.fenmevo.wisdomseal.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/**
 * 设备唯一标识生成器
 *
 * androidId + "_" + 厂商|型号，取 SHA-1 前 8 字节的 hex（16 字符）作为设备ID
 */
object DeviceIdUtils {

    @JvmStatic
    fun getDeviceId(context: Context): String {
        return buildDeviceId(context)
    }

    private fun buildDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ANDROID_ID
        )
        // Model keeps only letters and digits, so "Pixel 7" becomes "Pixel7".
        val vendorModel = "${Build.MANUFACTURER.trim()}|${Build.MODEL.filter { it.isLetterOrDigit() }}"
        return hashCompact("${androidId}_$vendorModel")
    }

    private fun hashCompact(input: String): String {
        return try {
            val md = MessageDigest.getInstance("SHA-1")
            val hash = md.digest(input.toByteArray())
            // Eight bytes at two hex characters each give 16 characters.
            hash.take(8).joinToString("") { "%02x".format(it) }
        } catch (_: Exception) {
            "%016x".format(System.currentTimeMillis() and 0xFFFFFFFF)
        }
    }
}
