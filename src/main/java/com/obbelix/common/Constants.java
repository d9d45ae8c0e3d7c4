/*
 * Holds the app's directory path strings. Each one is built by appending to OBBELIX_DIR or
 * OBBELIX_CACHE_DIR, so all images and cache folders share a single root.
 */
package com.obbelix.common;

public class Constants {
    /**
     * Relative paths nested under OBBELIX_DIR. For example, OBBELIX_CACHE_IMAGES is
     * "/obbelix/cache/images".
     */
    public static final String OBBELIX_DIR = "/obbelix";
    public static final String OBBELIX_IMAGES = OBBELIX_DIR + "/images";

    public static final String OBBELIX_CACHE_DIR = OBBELIX_DIR + "/cache";
    public static final String OBBELIX_CACHE_IMAGES = OBBELIX_CACHE_DIR + "/images";
    public static final String OBBELIX_CACHE_FILES = OBBELIX_CACHE_DIR + "/files";

}
