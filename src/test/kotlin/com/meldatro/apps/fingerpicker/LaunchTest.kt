package com.meldatro.apps.fingerpicker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.AutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest : AppTest() {
    @Test
    fun launcherOpensMainScreenAndSavesPicture() {
        val activity = startFromLauncher().get()
        val binding = activity.binding
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        assertNotNull(binding.toolbar.navigationIcon)
        assertEquals(activity.resources.getStringArray(R.array.menu_type)[0], binding.menuType.editText!!.text.toString())
        assertEquals("1", (binding.selectType.editText as AutoCompleteTextView).text.toString())
        assertEquals(View.GONE, binding.teamCount.visibility)
        assertEquals(View.VISIBLE, binding.shootingPointerView.visibility)
        assertEquals(View.VISIBLE, binding.removeAdsBtn.visibility)

        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
