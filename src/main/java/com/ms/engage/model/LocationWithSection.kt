/*
 * Pairs a label with a mutable list of LocationExtraInfoModel entries grouped under it.
 */
package com.ms.engage.model

data class LocationWithSection(var label: String, var subFileds: ArrayList<LocationExtraInfoModel>)
