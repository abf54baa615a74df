package com.mivorio.dev304875.app305142;

/**
 * Type of SlidingBanner's view field, which nothing sets or reads.
 */
final class BannerView {
}
