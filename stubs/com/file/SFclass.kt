// Stand-in for an outside SDK: unpacks the zip of the given name from the app's assets into the
// app's files folder (the engine's root path) when the asset is there. The number and the flag
// are taken and not acted on.
package com.file

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipInputStream

object SFclass {
    @JvmStatic
    fun init(context: Context, name: String, mode: Int, flag: Boolean) {
        val zip = try {
            ZipInputStream(context.assets.open(name))
        } catch (ex: FileNotFoundException) {
            return
        }
        zip.use {
            var entry = it.nextEntry
            while (entry != null) {
                val file = File(context.filesDir, entry.name)
                if (entry.isDirectory) {
                    file.mkdirs()
                } else {
                    file.parentFile?.mkdirs()
                    file.outputStream().use { out -> it.copyTo(out) }
                }
                entry = it.nextEntry
            }
        }
    }
}
