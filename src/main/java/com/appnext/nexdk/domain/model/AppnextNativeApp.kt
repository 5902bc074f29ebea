/*
 * Holds one native ad entry as a flat set of string fields plus a list of CreativeItem values,
 * each defaulting to an empty string or empty list so an instance can be built from any subset of
 * values.
 */
package com.appnext.nexdk.domain.model

import androidx.annotation.Keep

/**
 * Keep stops R8 or ProGuard from removing or renaming this class and its properties, so anything
 * that reaches them by their declared names, such as reflection, still finds them after shrinking.
 */
@Keep
data class AppnextNativeApp(
    // Идентификация и ссылки
    val androidPackage: String = "",
    val campaignGoal: String = "",
    val bannerId: String = "",
    val ecpm: String = "",
    val market_url: String = "",      // Ссылка на маркет
    val campaignId: String = "",
    val categories: String = "",
    val revenueType: String = "",

    // Тексты и медиа
    val title: String = "",
    val desc: String = "",            // Описание
    val urlImg: String = "",          // Картинка
    val urlImgWide: String = "",      // Картинка wide
    val buttonText: String = "",      // Текст кнопки

    // Видео
    val urlVideo: String = "",        // Ссылка на видео
    val urlVideoHigh: String = "",
    val urlVideo30Sec: String = "",   // Ссылка на 30-секундное видео
    val urlVideo30SecHigh: String = "",

    // Метрики и данные
    val storeRating: String = "",
    val storeDownloads: String = "",
    val developer_info: String = "",
    val advertiser_name: String = "",
    val advertiser_entity: String = "",
    val advertiser_website: String = "",
    val inn: String = "",             // ИНН
    val token: String = "",           // Токен
    val storeTotalReviews: String = "",

    // Список креативов
    val creatives: List<CreativeItem> = emptyList()
)
