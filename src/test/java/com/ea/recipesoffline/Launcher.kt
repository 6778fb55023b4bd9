package com.ea.recipesoffline

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone's launcher does: creates the manifest's content providers, then starts
 * the manifest's MAIN/LAUNCHER activity and runs the main looper.
 */
@Suppress("UNCHECKED_CAST")
fun launch(): Activity {
    val context = RuntimeEnvironment.getApplication()
    val packageManager = context.packageManager
    // A manifest without providers gives null here. Providers are created before the activity, as
    // the system does, so libraries that start from a provider are ready.
    for (provider in packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty())
        Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
    val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
    // first() throws if the manifest declares no launcher activity.
    val name = packageManager.queryIntentActivities(intent, 0).first().activityInfo.name
    // setup() takes the activity through create, start, resume and visible.
    val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    // Runs work the activity posted while starting before handing it back.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/**
 * The app's host here, not a test (surefire's default names leave it out): `mvn test -Dtest=Launcher`
 * starts the app and saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val view = launch().window.decorView
        // Uses the decor view's size after layout. With NATIVE graphics, draw produces real
        // pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality 100 has no effect. The path is relative to the working
        // directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
