/*
 * Holds two URLs for one GIF: the original and a smaller version.
 */
package com.ms.engage.model;

public class GifUrl {
    public String originalUrl;
    public String smallUrl;
}
