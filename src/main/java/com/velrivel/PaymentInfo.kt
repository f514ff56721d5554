package com.velrivel

// A registered payment channel, see PRPaymentManager.registerPayment.
class PaymentInfo {
    var id = ""
    var name = ""
    var managed = false
}
