// Stand-in for the XBanner library: the base of a banner's data item (the app's BannerItem extends it).
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    /** The image this item shows. */
    public abstract Object getXBannerUrl();
}
