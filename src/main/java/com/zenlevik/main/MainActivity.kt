/*
 * Starts the game activity: three helper setup calls run before the base onCreate, then the engine
 * starts with a Google Play billing part and an empty ad list.
 */
package com.zenlevik.main

import android.os.Bundle
import com.example.testida.delaytoload
import com.file.SFclass
import com.payment.google.PRPaymentGoogleBilling
import com.velrivel.PRActivity
import com.velrivel.PRAdInterface
import com.velrivel.PRPaymentPart
import com.velrivel.VelriVel
import com.xmbz.up7723.sdk.verify.VerifyHelper

class MainActivity : PRActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        VerifyHelper.show(this)
        SFclass.init(this, "data.zip", 0, false)
        delaytoload.startup(true)
        super.onCreate(savedInstanceState)
        setFullScreenMode(true)
        val rmbMode = false
        // Building the part also sets PRPaymentGoogleBilling.mInstance.
        val part: PRPaymentPart = PRPaymentGoogleBilling()
        val adList = ArrayList<PRAdInterface>()
        VelriVel.initEngine(this, 1, part, adList, true, rmbMode, null, null, null, null)
    }
}
