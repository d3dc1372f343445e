/*
 * Holds the values for one check point as a mutable record. Every field has a default, so an
 * instance can be built with no arguments and then filled in field by field. Flags, coordinates,
 * counts and timestamps are all kept as strings. Only pinImage and rallyBenefitsModel can be null.
 */
package jp.co.norratro.furari.recyclerview.model

import android.graphics.Bitmap

/**
 * As a plain class rather than a data class, two instances compare equal only when they are the
 * same object, and no copy method is generated. The val lists cannot be replaced, but their
 * contents can change. Each instance built with the defaults gets its own new empty list, because
 * default expressions are evaluated on every constructor call. notice01 and notice02 are fixed
 * once the object is constructed, since Triple is immutable. imageCount starts at "0", while the
 * other strings start empty.
 */
class CheckPointModel(

        var resourceNumber: String = "",
        var rallyId: String = "",
        var checkPointId: String = "",
        var merchantId: String = "",
        var joinFlag: String = "",
        var requiredFlag: String = "",
        var inprintStampFlag: String = "",
        var prohibitedFlag: String = "",
        var digitalStampFlag: String = "",
        var stampMethodFlag: String = "",
        var imageUrlLeft: String = "",
        var imageUrlLeftTimeStamp: String = "",
        var imageUrlRight: String = "",
        var imageUrlRightTimeStamp: String = "",
        var mapImage: String = "",
        var mapImageTimeStamp: String = "",
        var stampCardImage: String = "",
        var stampCardImageTimeStamp: String = "",
        var inprintStampImage: String = "",
        var inprintStampImageTimeStamp: String = "",
        var groupName: String = "",
        var checkPointName: String = "",
        var description: String = "",
        var erea: String = "",
        var latitude: String = "",
        var longitude: String = "",
        var tel: String = "",
        var url: String = "",
        var time: String = "",
        var holiday: String = "",
        var stampCondition: String = "",
        var benefits: String = "",
        var remarks: String = "",
        var cardType: String = "",
        var pinImage: Bitmap? = null,
        var distane: String = "",
        var imageCount: String = "0",
        var musicUrl: String = "",
        var imagePath: String = "",
        var couponFlag: String = "",
        var couponName: String = "",
        var couponOutline: String = "",
        var couponImage: String = "",
        var couponImageTime: String = "",
        var couponPeriod: String = "",
        var couponButtonType: String = "",
        var couponPeriodFlag: String = "",
        var rallyBenefitsModel: RallyDetailBenefitsModel? = null,
        var rallyEndFlag: Boolean = false,
        var noCountFlag: Boolean = false,
        var point: String = "",
        var pointUnit: String = "",
        var pointSystemFlag: Boolean = false,
        //展開時のセル
        var explanation: ExplanationModel = ExplanationModel(),
        val bannerList: MutableList<Triple<String,String,String>> = mutableListOf(),
        val notice01: Triple<String,String,String> = Triple("","",""),
        val notice02: Triple<String,String,String> = Triple("","",""),
        val addTopItem: MutableList<Pair<String,String>> = mutableListOf(),
        val addBottomItem: MutableList<Pair<String,String>> = mutableListOf(),
        //クーポン抽選用
        val couponList: MutableList<SwipeModel> = mutableListOf()
)
