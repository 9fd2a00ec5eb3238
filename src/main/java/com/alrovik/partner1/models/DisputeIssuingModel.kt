/*
 * Holds a set of dispute fields in one data class whose constructor gives every field a default,
 * so it can be built with no arguments; equals, hashCode and copy compare all fields.
 */
package com.alrovik.partner1.models

/**
 * Only txn_id is read-only; all other fields can change after construction. Dates stay unparsed
 * strings, and every field except txn_id and card_id defaults to null.
 */
data class DisputeIssuingModel (
        val txn_id: String = "" ,
        var card_id: String = "",
        var description: String? = null,
        var return_description: String? = null,
        var reason: String? = null,
        var explanation: String? = null,
        var expected_at: String? = null,
        var canceled_at: String? = null,
        var canceled_reason: String? = null,
        var attempted_returned_at:String? = null,
        var returned_at: String? = null,
        var received_at: String? = null,
        var product_description: String? = null,
        var cancellation_reason: String? = null,
        var product_type: String? = null,
        var return_status: String? =null,
        var issuing_transaction_id: String? = null,
        var cancellation_policy_provided: Boolean? = null,
        var proof_of_original_document: String? = null,
        )
