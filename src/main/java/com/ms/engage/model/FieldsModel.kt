/*
 * Pairs a field's id and name with its list of subfields.
 */
package com.ms.engage.model

data class FieldsModel(var id: String, var name: String, var subFields: ArrayList<SubFieldsModel>)
