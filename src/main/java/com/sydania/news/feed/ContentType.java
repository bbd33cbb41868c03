/*
 * Distinguishes the two feed item kinds: articles and video clips.
 */
package com.sydania.news.feed;

public enum ContentType {

    ARTICLE, VIDEO_CLIP

}
