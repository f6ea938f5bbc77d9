package com.miroro.oasis.constants;

/**
 * The welcome screen's ad.
 */
public class WelcomeAdInfo {
    public String mImageUrl;
}
