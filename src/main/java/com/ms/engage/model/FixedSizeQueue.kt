package com.ms.engage.model

import java.util.LinkedList

/**
 * Newest entry sits at index 0. The size cap is checked only in add, addAll and addFirst.
 */
class FixedSizeQueue<E>(private val maxSize: Int) : LinkedList<E>() {

    override val size: Int
        get() = super.size

    // Inserts at the front: drops the last entry when full and any existing duplicate first.
    override fun add(element: E): Boolean {
        // The duplicate check runs before eviction. With maxSize 3 and [c, b, a], add(b) drops b
        // only and leaves [b, c, a].
        if (contains(element)) {
            remove(element)
        }
        if (size >= maxSize) {
            removeAt(size - 1)
        }
        add(0, element)
        return true
    }

    /**
     * Each item goes to the front, so the collection's last element ends up first. This always
     * returns true.
     */
    override fun addAll(elements: Collection<E>): Boolean {
        for (item in elements) {
            add(item)
        }
        return true
    }

    override fun addFirst(e: E) {
        if (size == maxSize)
            removeAt(size - 1)
        super.addFirst(e)
    }

    override fun addLast(e: E) {
        super.add(e)
    }

    // Media items match by id, strings by trimmed case-insensitive text.
    override fun contains(element: E): Boolean {
        return when (element) {
            is MediaGalleryItem -> {
                // The casts assume every entry has the same type as element. A mixed queue throws
                // ClassCastException here.
                for (item in this) {
                    if (element.id == (item as MediaGalleryItem).id)
                        return true
                }
                false
            }
            is String -> {
                for (item in this) {
                    if (element.trim().equals((item as String).trim(), ignoreCase = true))
                        return true
                }
                false
            }
            else -> super.contains(element)
        }
    }

    override fun remove(element: E): Boolean {
        return when (element) {
            is MediaGalleryItem -> {
                var i = 0
                for (item in this) {
                    if ((item as MediaGalleryItem).id == element.id) {
                        removeAt(i)
                        return true
                    }
                    i++
                }
                false
            }
            is String -> {
                var i = 0
                for (item in this) {
                    // Like contains, this match ignores case and surrounding whitespace.
                    if ((item as String).trim().equals(element.trim(), ignoreCase = true)) {
                        removeAt(i)
                        return true
                    }
                    i++
                }
                false
            }
            else -> super.remove(element)
        }
    }

    override fun removeAt(position: Int): E {
        return super.removeAt(position)
    }
}
