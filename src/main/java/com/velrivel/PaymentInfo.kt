package com.velrivel

// A registered payment channel, see PRPaymentManager.PaymentInfo.
class PaymentInfo {
    var id = ""
    var name = ""
    var managed = false
}
