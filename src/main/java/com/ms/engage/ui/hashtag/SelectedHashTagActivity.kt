/*
 * Declares SelectedHashTagActivity as a HashTagsActivity subclass adding no members.
 */
package com.ms.engage.ui.hashtag

class SelectedHashTagActivity : HashTagsActivity()
