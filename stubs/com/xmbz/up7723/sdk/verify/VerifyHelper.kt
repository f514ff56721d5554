// Stand-in for the game store's start verification SDK, which this project can't reach: it always
// refuses. The dialog's one button finishes the activity.
package com.xmbz.up7723.sdk.verify

import android.app.Activity
import android.app.AlertDialog

object VerifyHelper {
    @JvmStatic
    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage("无法验证此应用")
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ -> activity.finish() }
            .show()
    }
}
