/*
 * Picks Robolectric's graphics mode for LaunchApp before the runner starts. nativeGraphics looks
 * on the classpath for the native runtime library that matches this OS and CPU. properties() hands
 * Robolectric the system properties, adding NATIVE graphics when that library exists. A
 * robolectric.graphicsMode that is already set is always left as it is.
 */
package com.brariro.hoo.launch

import org.robolectric.RobolectricTestRunner
import java.util.Properties

/**
 * Robolectric, with native graphics (real drawing, so a screenshot) where Robolectric's native
 * runtime carries a library for this machine (linux x86_64, mac, windows), legacy graphics
 * elsewhere (linux on Arm). Only the classes run with this runner are affected.
 */
class LaunchRunner(testClass: Class<*>) :
    RobolectricTestRunner(testClass, defaultInjector().bind(Properties::class.java, properties()).build()) {

    companion object {
        val nativeGraphics: Boolean = run {
            val os = System.getProperty("os.name").lowercase()
            val dir = when {
                os.contains("linux") -> "linux"
                os.contains("mac") -> "mac"
                os.contains("win") -> "windows"
                else -> "none"
            }
            // Maps JVM architecture names to the folder names; for example, amd64 on Linux gives
            // native/linux/x86_64/librobolectric-nativeruntime.so.
            val arch = when (val a = System.getProperty("os.arch")) {
                "amd64", "x86_64" -> "x86_64"
                "arm64" -> "aarch64"
                else -> a
            }
            val lib = if (dir == "windows") "robolectric-nativeruntime.dll" else "librobolectric-nativeruntime." +
                    (if (dir == "mac") "dylib" else "so")
            // The library is looked up as a resource and never loaded, so an unmatched OS, whose
            // folder is none, simply gives false.
            LaunchRunner::class.java.classLoader.getResource("native/$dir/$arch/$lib") != null
        }

        private fun properties() = Properties().apply {
            putAll(System.getProperties())
            if (nativeGraphics && getProperty("robolectric.graphicsMode") == null) {
                setProperty("robolectric.graphicsMode", "NATIVE")
            }
        }
    }
}
