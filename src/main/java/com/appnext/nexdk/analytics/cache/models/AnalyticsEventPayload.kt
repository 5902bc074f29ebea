/*
 * Holds one analytics event as 22 mutable properties with hand-written text, equality and hashing.
 * toString prints a labelled subset of the properties, while equals and hashCode both use all 22
 * in the same order. Because every property is a var, changing one after the object sits in a
 * hash-based set or map changes its hash, so later lookups can miss it.
 */
package com.appnext.nexdk.analytics.cache.models

import androidx.annotation.Keep

/** Represents an analytics event payload. */
@Keep
data class AnalyticsEventPayload(var pid: String, var events: String, var did: String, var time: String,
                                 var answer: String, var action: String, var tid: String,
                                 var operator_: String, var osid: String, var brand: String,
                                 var model: String, var v_code: String, var is_test: Boolean,
                                 var session_id: String, var failure_reason: String,
                                 var event_counter: Int, var vid: String,
                                 var zid: String, var layoutId: String, var auid: String,
                                 var tidModule: String, var placementId: String) {
    /**
     * Prints one "name = value" line per property, but leaves out operator_, osid, brand, model,
     * session_id and placementId, so two payloads that differ only in those print the same text.
     */
    override fun toString(): String {
        // trimMargin strips each line up to and including its leading "|" and drops the blank last
        // line, so the output starts with "event = …" and has no indentation.
        return """event = $events
            | pid = $pid
            | did = $did
            | time = $time
            | answer = $answer
            | action = $action
            | tid = $tid
            | v_code = $v_code
            | isTest = $is_test
            | failure_reason = $failure_reason
            | event_counter = $event_counter
            | vid = $vid
            | zid = $zid
            | layoutId = $layoutId
            | auid = $auid
            | tidModule = $tidModule
        """.trimMargin()
    }

    /**
     * Two payloads are equal only when all 22 properties match, including the ones toString leaves
     * out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or non-payload argument fails this type check and returns false.
        if (other !is AnalyticsEventPayload) return false

        if (pid != other.pid) return false
        if (events != other.events) return false
        if (did != other.did) return false
        if (time != other.time) return false
        if (answer != other.answer) return false
        if (action != other.action) return false
        if (tid != other.tid) return false
        if (operator_ != other.operator_) return false
        if (osid != other.osid) return false
        if (brand != other.brand) return false
        if (model != other.model) return false
        if (v_code != other.v_code) return false
        if (is_test != other.is_test) return false
        if (session_id != other.session_id) return false
        if (failure_reason != other.failure_reason) return false
        if (event_counter != other.event_counter) return false
        if (vid != other.vid) return false
        if (zid != other.zid) return false
        if (layoutId != other.layoutId) return false
        if (auid != other.auid) return false
        if (tidModule != other.tidModule) return false
        if (placementId != other.placementId) return false

        return true
    }

    /**
     * Folds every property into one Int with multiplier 31, so objects that equals accepts get the
     * same hash; for example, pid hash 1 and events hash 2 give 31 * 1 + 2 = 33 before did is
     * added.
     */
    override fun hashCode(): Int {
        var result = pid.hashCode()
        result = 31 * result + events.hashCode()
        result = 31 * result + did.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + tid.hashCode()
        result = 31 * result + operator_.hashCode()
        result = 31 * result + osid.hashCode()
        result = 31 * result + brand.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + v_code.hashCode()
        // the flag contributes 1 or 0
        result = 31 * result + (if (is_test) 1 else 0)
        result = 31 * result + session_id.hashCode()
        result = 31 * result + failure_reason.hashCode()
        // For an Int, hashCode is the number itself, so a counter of 5 adds 5.
        result = 31 * result + event_counter.hashCode()
        result = 31 * result + vid.hashCode()
        result = 31 * result + zid.hashCode()
        result = 31 * result + layoutId.hashCode()
        result = 31 * result + auid.hashCode()
        result = 31 * result + tidModule.hashCode()
        result = 31 * result + placementId.hashCode()
        // Int arithmetic wraps on overflow, so large intermediate sums turn negative without
        // throwing.
        return result
    }
}
