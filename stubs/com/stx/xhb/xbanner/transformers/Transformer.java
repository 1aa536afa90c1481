// Stand-in for the XBanner library: the page-change effects a banner can be given (the callers use Default).
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    /** The pager's own slide, with no extra effect. */
    Default
}
