/*
 * Holds every detail of one benefit in a single constructor-built object, with a default for each
 * field so callers pass only what they have. Most text fields default to an empty string.
 */
package jp.co.norratro.furari.handle

import android.graphics.Bitmap
import jp.co.norratro.furari.recyclerview.model.RaffleModel

class BenefitsDetailHandle(
        val rallyId: String = "",
        val image: String = "",
        val rallyName: String = "",
        val benefitsName: String = "",
        val raffleName: String = "",
        val descripition: String = "",
        var exchangePlace: String = "",
        var benefitsUserId: String = "",
        val period: String = "",
        val conditions: String = "",
        val usedFlag: String = "",
        val benefitsType: String = "",
        val enqueteId: String = "",
        val answeredFlag: String = "",
        val checkPointFlag: String = "",
        val qrFlag: String = "",
        val urlDigitalIncentive: String = "",
        val urlForm: String = "",
        val urlFormApplication: String = "",
        var benefitsRallyId: String = "",
        val imageTimeStamp: String = "",
        val usedTime: String = "",
        var usedCheckPointName: String = "",
        val lotteryNumber: String = "",
        val buttonType: String = "",
        val buttonText: String = "",
        val raffleFormat: String = "",
        val photoframeImage: Bitmap? = null,
        val myNumberTerms: String = "",
        val myNumberUrl: String = "",
        val showRaffleListFlag: String = "0",
        val raffleFlag: String = "0",
        val banner: Triple<String, String, String> = Triple("","",""),
        val selectList: List<RaffleModel> = ArrayList(),
        val raffleList: List<RaffleModel> = ArrayList(),
        val transitionId: String = ""
)
