/*
 * Pairs a time id with its title; data-class equality compares both fields.
 */
package com.ms.engage.model

data class SessionTimeFilterModel(
    var timeId: String,
    var timeTitle: String
)
