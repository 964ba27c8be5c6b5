/*
 * Robolectric test of the RNColorThief native module. A 10x10 PNG with known colour bands is
 * written to the cache directory, getColor and getPalette are checked against it, and then both
 * are called on a missing file. The answer helper requires the promise to have settled by the time
 * the call returns, so these calls must answer synchronously.
 */
package com.calletro.RNColorThief

import android.graphics.Bitmap
import android.graphics.Color
import com.calletro.reactnative.APReactNativeBridgePackage
import com.calletro.reactnative.RecordingPromise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RNColorThiefModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val module = APReactNativeBridgePackage().createNativeModules(ReactApplicationContext(app))
        .first { it.name == "RNColorThief" } as RNColorThiefModule

    /**
     * Reads a colour map of r, g and b ints into a Triple, so colours compare as plain values.
     */
    private fun rgb(map: Any?) = (map as ReadableMap).let { Triple(it.getInt("r"), it.getInt("g"), it.getInt("b")) }

    private fun answer(call: (RecordingPromise) -> Unit) = RecordingPromise().also(call).also { assertTrue(it.settled) }.resolved

    @Test
    fun dominantColourAndPaletteOfAnImage() {
        // 60% white, 30% red, 10% blue
        val bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Rows 0 to 5 are white, rows 6 to 8 red and row 9 blue: 60, 30 and 10 of the 100 pixels.
        for (y in 0 until 10) for (x in 0 until 10) {
            bitmap.setPixel(x, y, when {
                y < 6 -> Color.WHITE
                y < 9 -> Color.rgb(200, 30, 30)
                else -> Color.rgb(20, 40, 200)
            })
        }
        val file = File(app.cacheDir, "poster.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // With the last flag true the answer is red, not white, even though white covers the most
        // pixels. With false it is white.
        assertEquals(Triple(200, 30, 30), rgb(answer { module.getColor(file.path, 1, true, it) }))
        assertEquals(Triple(255, 255, 255), rgb(answer { module.getColor(file.path, 1, false, it) }))
        // Asking for 2 colours with the flag true gives red (30 pixels) and then blue (10 pixels).
        val palette = answer { module.getPalette(file.path, 2, 1, true, it) } as ReadableArray
        assertEquals(listOf(Triple(200, 30, 30), Triple(20, 40, 200)), (0 until palette.size()).map { rgb(palette.getMap(it)) })

        // A missing file still settles the promise, with nothing resolved, for both calls.
        assertNull(answer { module.getColor(File(app.cacheDir, "missing.png").path, 1, true, it) })
        assertNull(answer { module.getPalette(File(app.cacheDir, "missing.png").path, 2, 1, true, it) })
    }
}
