/*
 * Launches the activity and checks that the render view is its content, the singleton is set and
 * Google billing is the payment object, then runs three frames and expects exactly one line
 * starting with the setup prefix.
 */
package com.velrivel

import com.payment.google.PRPaymentGoogleBilling
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : GameTest() {
    @Test
    fun launchShowsRenderViewAndFirstFrameSetsUpEngine() {
        assertSame(activity.getRenderView(), shadowOf(activity).contentView)
        assertSame(VelriVel.getInstance(), VelriVel.sInstance)
        assertTrue(PRPaymentManager.getInstance().mPaymentObj is PRPaymentGoogleBilling)
        frames(3)
        val lines = engine()
        println(lines.joinToString("\n"))
        assertEquals(1, lines.count { it.startsWith("CSetupTypeSocketIconAccum") })
    }
}
