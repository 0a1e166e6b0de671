/* Stand-in for Play In-App Review's ReviewInfo: the token of one review flow, made by ReviewManager. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
