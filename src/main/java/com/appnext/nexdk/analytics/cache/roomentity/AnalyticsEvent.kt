/*
 * Defines the row stored in the analytics_events table: one record per analytics event, holding
 * text fields for event, session, customer, module and placement identifiers plus an integer
 * counter.
 */
package com.appnext.nexdk.analytics.cache.roomentity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName  = "analytics_events")
@Keep
data class AnalyticsEvent (

    @PrimaryKey(autoGenerate = true) val id: Int,

    @ColumnInfo(name = "event_id") val eventId: String,

    @ColumnInfo(name = "time") val time: String,

    @ColumnInfo(name = "answer") val answer: String,

    @ColumnInfo(name = "action") val action: String,

    @ColumnInfo(name = "customer_id") val customerId: String,

    @ColumnInfo(name = "module") val module: String,

    @ColumnInfo(name = "session_id") val sessionId: String,

    @ColumnInfo(name = "failure_reason") val failureReason: String,

    @ColumnInfo(name = "event_counter") val eventCounter: Int,

    @ColumnInfo(name = "apppackagenameinstall") val apppackagenameinstall: String,

    @ColumnInfo(name = "vid") val vid: String,

    @ColumnInfo(name = "zid") val zid: String,

    @ColumnInfo(name = "layoutId") val layoutId: String,

    @ColumnInfo(name = "placementId") val placementId: String,

    @ColumnInfo(name = "auid") val auid: String,

)
