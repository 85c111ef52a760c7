/*
 * Mutable holder for a certificate's id, download and preview URLs, obtained time as a Long,
 * validity, expiring text and integer status.
 */
package com.ms.engage.model

data class CertificateDetails(var id: String,
                              var certificateDownloadUrl : String,
                              var certificatePreviewUrl: String,
                              var obtainedAt:Long,
                              var validity:String,
                              var expiringText:String,
                              var certificatetatus:Int)
