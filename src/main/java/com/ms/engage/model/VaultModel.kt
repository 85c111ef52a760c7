/*
 * Describes one vault file, its URLs and upload details.
 */
package com.ms.engage.model

data class VaultModel(val id: String, var name: String, var downloadUrl: String, var uploadedBy: String, var uploadedAt: Long, var extName: String, var previewURL: String, var originalUrl: String, var localPath: String = "")
{
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    @JvmField
    var isDownloaded: Boolean = false
}
