/*
 * Shows a full-screen dialog with a swipeable image banner and a checkbox-style option to hide
 * banners for the day. The Builder passes a list of string maps, one per banner, both as a direct
 * field and as a serialized argument. onViewCreated turns that list into XBanner pages, each
 * loaded over the network by DownloadFilesTask. Tapping a page either opens its "moveUrl" in an
 * external viewer or opens an in-app web page built from "enType" and "eventSeq". Closing while
 * the option is checked stores the current date in UserPreference; every close path ends in
 * dismissAllowingStateLoss.
 */
package zaltanex.zillersong.mobile.activity.Dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Activity.WebViewActivity;
import zaltanex.zillersong.mobile.activity.Model.BannerItem;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

/**
 * Also registered as an XBanner item listener, but initBanner installs its own anonymous listener
 * on the banner, which handles the clicks.
 */
public class ImageBannerDialogFragment extends DialogFragment implements XBanner.OnItemClickListener {

    private XBanner xbBanner;
    /**
     * Each map is one banner; the code reads the keys "imgUrl", "moveUrl", "eventSeq", "seq" and
     * "enType". Page positions index straight into this list.
     */
    private ArrayList<HashMap<String, String>> listBanner;
    private LinearLayout llCheckBoxContainer;
    private ImageView ivNoSee;
    private TextView tvNoSee;
    private LinearLayout llClose;
    private ImageView ivClose;
    /**
     * True while the hide-for-today option is checked; read only when the close button is tapped.
     */
    private boolean bCheck = false;
    private UserPreference userPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userPreference = new UserPreference(getContext());
        // The title feature has to be requested before the dialog's content view is set, which is
        // why this runs in onCreateView rather than later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent window background lets only the inflated layout's own shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_rolling_banner_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        xbBanner = view.findViewById(R.id.xbBanner);
        llCheckBoxContainer = view.findViewById(R.id.llCheckBoxContainer);
        ivNoSee = view.findViewById(R.id.ivNoSee);
        tvNoSee = view.findViewById(R.id.tvNoSee);
        llClose = view.findViewById(R.id.llClose);
        ivClose = view.findViewById(R.id.ivClose);

        // The Builder sets the field directly, so a new instance skips this. After the fragment is
        // recreated the field starts as null again, and the list comes back from the serialized
        // arguments.
        if (listBanner == null && getArguments() != null) {
            listBanner = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("listBanner");
        }
        // listBanner가 null인 경우에 대한 처리
        if (listBanner == null) {
            // If there are no arguments, an empty list keeps initBanner and the click handlers
            // from failing, and the banner then has no pages.
            listBanner = new ArrayList<>(); // 안전한 값으로 초기화
            Log.e("ImageBannerDialogFragment", "listBanner was null. Initialized with an empty list.");
        }
        // The container and the label forward taps to the checkbox image, so the toggle and icon
        // logic is kept in one handler.
        llCheckBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivNoSee.performClick();
            }
        });
        tvNoSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivNoSee.performClick();
            }
        });
        ivNoSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and switches the background drawable, so the icon always matches
                // the flag.
                bCheck = !bCheck;
                if (bCheck)
                    ivNoSee.setBackgroundResource(R.drawable.checkbox_selected);
                else
                    ivNoSee.setBackgroundResource(R.drawable.checkbox_dfline);
            }
        });
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a checked option writes the date; the pattern gives a two-digit year, month
                // and day joined by dots in the device's default time zone.
                if (bCheck) {
                    long now = System.currentTimeMillis();
                    Date date = new Date(now);

                    SimpleDateFormat format = new SimpleDateFormat("yy.MM.dd");
                    String strDate = format.format(date);

                    userPreference.setBannerNoshowDate(strDate);
                }
                // dismissAllowingStateLoss does not throw if the activity has already saved its
                // state, which can happen on a late tap.
                dismissAllowingStateLoss();
            }
        });

        initBanner(xbBanner);

        // Starts the pager on the first banner, which matches index 0 of listBanner.
        xbBanner.setBannerCurrentItem(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs the display size; the window itself is not resized here.
        Window window = getDialog().getWindow();
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        Logger.d("IBDF", "width: " + size.x + ", height: " + size.y);
    }

    private Callback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Hosts that do not implement Callback make the cast throw; the exception is logged
            // and callback stays null.
            callback = (Callback)context;
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here prevents the detached activity from being kept alive.
        callback = null;
    }

    // 배너 관련 세팅들
    private void initBanner(XBanner xBanner) {

        // onViewCreated always supplies a non-null list, so this guard only matters if initBanner
        // is called from somewhere else.
        if (listBanner == null) {
            Log.e("ImageBannerDialogFragment", "listBanner is null in initBanner()");
            return;
        }

        List<BannerItem> bannerItems = new ArrayList<>();

        xBanner.setPageTransformer(Transformer.Default); //设置XBanner的页面切换特效
        //XBanner的item点击事件
        xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // The position maps directly to listBanner because the loop below adds exactly one
                // BannerItem per map, in the same order.
                String moveUrl = listBanner.get(position).get("moveUrl");

                // Any URL containing "http" goes to an external viewer through ACTION_VIEW. A
                // missing or non-http value falls through to the in-app event page.
                if (!TextUtils.isEmpty(moveUrl) && moveUrl.contains("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moveUrl));
                    startActivity(intent);
                } else {
                    String spec_url = null;
                    String eventSeq = listBanner.get(position).get("eventSeq");
                    // Falls back to the "seq" key when "eventSeq" is empty or absent.
                    if( TextUtils.isEmpty(eventSeq) ){
                        eventSeq = listBanner.get(position).get("seq");
                    }

                    // "enType" must be present here, because toString is called on it directly.
                    spec_url = "https://www.service.example/enList.jsp?specId=11&gubun=ANDROID&enType="
                            + listBanner.get(position).get("enType").toString() + "&eventSeq=" + eventSeq;

                    // An enType of "E" gives the event title; every other value, for example "N",
                    // gives the notice title.
                    String title =  listBanner.get(position).get("enType").toString().equals("E") ? "이벤트" : "공지/소식";
                    WebViewActivity.startActivity(getActivity(), spec_url, null,
                              title, false);
                }
                // The dialog closes after either branch, so each tap leads away from the banner.
                ImageBannerDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        xBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected===>", "" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        //加载广告图片
        xBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView _iv;
                BannerItem _item;
                _iv = (ImageView) view;
                _item = (BannerItem) model;
                // Each page view starts its own background download, and the image is set when the
                // task finishes.
                new DownloadFilesTask(_iv).execute(_item.getImgurl());
            }
        });
        // Only "imgUrl" is copied into BannerItem; the other keys are read from listBanner again
        // at click time.
        for (int i = 0; i < listBanner.size(); i++) {
            BannerItem bannerItem = new BannerItem();
            bannerItem.setImgurl(listBanner.get(i).get("imgUrl"));
            bannerItems.add(bannerItem);
        }
        xBanner.setIsClipChildrenMode(false);
        xBanner.setBannerData(R.layout.xbanner_item_image, bannerItems);
        // Autoplay is off, so pages change only when the user swipes.
        xBanner.setAutoPlayAble(false);
    }



    /**
     * Declares the host hooks for banner taps and close actions, with or without an explicit
     * hide-until date string.
     */
    public interface Callback {
        void onImageBannerClick(HashMap<String, String> banner);
        void onCloseClick(boolean hideTodayOption);
        void onCloseClick(boolean hideTodayOption, String hideUntilDate);
    }

    @Override
    public void onItemClick(XBanner banner, Object model, View view, int position) {
    }

    /**
     * A static class holds no reference to the fragment; it keeps only the target ImageView.
     */
    private static class DownloadFilesTask extends AsyncTask<String, Void, Bitmap> {
        ImageView iv;
        //constructor
        public DownloadFilesTask(ImageView iv){
            this.iv = iv;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // Only the first argument is used; execute is called with a single URL per task.
                String url = strings[0];
                URL url1 = new URL(url);
                InputStream is;
                Bitmap bitmap;

                is = url1.openConnection().getInputStream();
                try {
                    // decode bitmap (비트맵 만들기)
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    // The stream is closed in finally, so it is released even if decoding throws.
                    is.close();
                }
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Malformed URLs and network errors are printed and produce a null result for
            // onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // imageView에 대입
            iv.setBackground(new BitmapDrawable(b));
        }
    }

    /**
     * Builder.create(list).show(activity) is the entry point; the list reference is kept until
     * show runs.
     */
    public static class Builder {
        private ArrayList<HashMap<String, String>> listBanner;

        private Builder(ArrayList<HashMap<String, String>> listBanner) {
            this.listBanner = listBanner;
        }

        public static Builder create(ArrayList<HashMap<String, String>> listBanner) {
            return new Builder(listBanner);
        }

        public void show(FragmentActivity activity) {
            ImageBannerDialogFragment dialogFrag = new ImageBannerDialogFragment();
            // The field is set for immediate use, and the same list goes into the arguments so it
            // survives recreation. Because of this, the list must be serializable.
            dialogFrag.listBanner = this.listBanner;
            Bundle args = new Bundle();
            args.putSerializable("listBanner", this.listBanner);
            dialogFrag.setArguments(args);
            // Exceptions from show, such as showing after the activity saved its state, are logged
            // rather than thrown to the caller.
            try {
                dialogFrag.show(activity.getSupportFragmentManager(), "ImageBannerDialogFragment");
            } catch (Exception e) {
                Logger.e(e, false);
            }
        }
    }
}
