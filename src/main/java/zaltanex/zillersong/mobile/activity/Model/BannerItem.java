package zaltanex.zillersong.mobile.activity.Model;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

/**
 * One banner page; imgurl is the row's "imgUrl", which is also what XBanner shows.
 */
public class BannerItem extends SimpleBannerInfo {
    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    @Override
    public Object getXBannerUrl() {
        return imgurl;
    }
}
