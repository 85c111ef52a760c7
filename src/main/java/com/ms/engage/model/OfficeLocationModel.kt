/*
 * Holds an office location's id, link and two LocationExtraInfoModel lists, with refresh, holiday,
 * group and sectioned-details state set after construction.
 */
package com.ms.engage.model

import java.util.ArrayList

data class OfficeLocationModel(
    var id: String,
    var mLink: String,
    var dataList:ArrayList<LocationExtraInfoModel>,
    var detailsList:ArrayList<LocationExtraInfoModel>
    ) {
    var isForceRefresh = false
    var holidaysAvailable = false
    var locationGroup = ""
    var detailsListWithSection: ArrayList<LocationWithSection> = ArrayList()
}
