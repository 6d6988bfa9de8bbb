package com.minonor.waza.ad.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.PopupActivity;
import com.minonor.waza.ad.R;
import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.manager.APIManager;
import com.minonor.waza.ad.manager.CacheManager;
import com.minonor.waza.ad.util.AppGlobalUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for ad rows. Each row map must carry cont_sq and cont_amt as Long, and ad_mthd_cd,
 * cont_title, icon_list_url and landing_url as non-null strings, since getView uses them
 * unchecked.
 */
public class SideAdAdapter extends BaseAdapter {

    // TODO Object & Variable
    private Context context;

    private List<HashMap<String, Object>> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The typeface is created on the first getView call and reused for every later row.
     */
    private Typeface typeface = null;

    ContentsDBHandler contentsDBHandler;

    String deviceUuid;
    String deviceNo;
    String devicePin;
    String publicMod;
    String publicExp;

    CacheManager cacheManager;




    /**
     * @Name        : SideAdAdapter
     * @Description : 생성자 (Constructor)
     */
    public SideAdAdapter(Context context, List<HashMap<String, Object>> items) {
        initialize(context, items);
    }



    // TODO Private Method

    /**
     * @Name        : formatAdMethod
     * @Description : 광고 방법을 포맷한다.
     */
    private String formatAdMethod(String adMethodCode) {
        return "[" + AppGlobalUtil.describeMethod(adMethodCode) + "]";
    }



    /**
     * @Name        : loadIcon
     * @Description : 아이콘 이미지를 불러온다.
     */
    private void loadIcon(long contId, String iconUrl, ImageView iconImgView, ProgressBar progressBar) {
        // 파일명을 생성한다.
        String fileName = "icon_list_" + String.valueOf(contId) + ".png";

        // 파일경로를 설정한다.
        File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The cache file is keyed by content id only. For example, id 42 maps to
        // Pictures/waza/icon_list_42.png, so a changed icon URL for the same id keeps showing the
        // stored file.
        File iconFile = new File(pictureDir, "/waza/" + fileName);
        iconFile.getParentFile().mkdirs();

        // execute() runs on AsyncTask's default serial executor, so this download and the
        // ContentViewTask and AdTryTask calls share one queue and run one at a time.
        // The view keeps the file it waits for, so a download that ends after the row was reused
        // for another item leaves it alone.
        iconImgView.setTag(iconFile);
        if(iconFile.exists()) {
            iconImgView.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            // 비동기작업으로 이미지를 다운받음 (로딩바도 같이...)

            iconImgView.setImageDrawable(null);
            new IconDownloadTask(progressBar, iconImgView, iconFile).execute(iconUrl);
        }
    }


    /**
     * @Name        : initialize
     * @Description : 변수/객체를 초기화 한다.
     */
    private void initialize(Context context, List<HashMap<String, Object>> items) {
        this.context = context;

        this.cacheManager = new CacheManager(this.context);
        this.contentsDBHandler = new ContentsDBHandler(this.context);
        inflater = LayoutInflater.from(this.context);

        // A null list leaves the empty list in place. A non-null list is held by reference, so
        // later changes to it appear after notifyDataSetChanged.
        if(items != null) {
            this.items = items;
        }

        // These values are read once at construction; later cache updates are not seen by this
        // adapter.
        this.deviceUuid = this.cacheManager.getValue("device_uuid","");
        this.deviceNo = this.cacheManager.getValue("device_no","");
        this.devicePin = this.cacheManager.getValue("device_pin","");
        this.publicMod = this.cacheManager.getValue("public_mod","");
        this.publicExp = this.cacheManager.getValue("public_exp","");
    }


    /**
     * Nothing is opened or logged when the URL is empty, and a null URL throws. Both log calls run
     * on background tasks, so startActivity does not wait for them.
     */
    private void openAdLanding(String landingUrl, long contId, String msdnUseYn) {
        // 광고주 랜딩 URL 이 입력된 경우에만 실행시킨다.
        if (!landingUrl.isEmpty()) {
            // 콘텐츠 클릭 로그를 생성한다.
            new ContentViewTask(contId).execute();

            // WebBrowser 실행
            context.startActivity(AppGlobalUtil.createBrowserIntent(context, landingUrl));

            // 이동광고를 시도하였다.
            new AdTryTask(contId, "STU099", "KND002").execute();
        }

    }


    // TODO BaseAdapter Override Method

    /**
     * @Name        : getCount
     * @Description : 리스트 개수를 리턴
     */
    @Override
    public int getCount() {
        return items.size();    // 리스트 개수를 리턴
    }



    /**
     * @Name        : getItem
     * @Description : 아이템을 리턴한다.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }



    /**
     * @Name        : getItemId
     * @Description : 아이템 아이디를 리턴한다.
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }



    /**
     * @Name        : getView
     * @Description : 리스트 아이템을 각각 표시하는 메소드
     * @param position : (현재 항목의 순번을 나타내는 인수)
     * @param convertView : (이전에 사용되었던 데이터)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 폰트를 생성한다.
        if(typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");



        // 리스트 아이템 뷰를 생성한다.
        ViewHolder viewHolder;

        // 생성된 리스트 아이템 뷰가 없으면,
        if (convertView == null) {
            // 메모리에 뷰홀더 클래스에 대한 인스턴스를 생성한다. (뷰를 저장할 홀더)
            viewHolder = new ViewHolder();

            // 리스트 아이템 xml 파일을 inflate해서 뷰 객체를 생성한다.
            convertView = inflater.inflate(R.layout.item_menu_ad, parent, false);

            // 뷰 객체의 각 ui컴포넌트를 viewHolder에 1회 저장해 놓는다.
            viewHolder.iconFrame = (FrameLayout) convertView.findViewById(R.id.flADIconList);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pBarMnuAd);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imgMnuAd);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvMnuAdTitle);
            viewHolder.pointView = (TextView) convertView.findViewById(R.id.tvMnuAdPoint);
            viewHolder.actionButton = (ImageButton) convertView.findViewById(R.id.btnMnuAd);
            viewHolder.actionButton.setTag(position);

            // 뷰홀더에 tag를 달아, 뷰홀더의 객체를 convertView에 저장해놓는다.
            convertView.setTag(viewHolder);
        } else {
            // convertView가 이미 존재하면, 뷰홀더에 저장한 내용을 다시사용한다.
            viewHolder = (ViewHolder) convertView.getTag();
        }



        // *******************************
        // ********* 데이터 체우기 *********
        // *******************************

        // list에 저장된 각 아이템을 받아오고,
        HashMap<String, Object> op = items.get(position);

        // Unboxing throws if cont_sq is missing or not a Long; the same holds for cont_amt below.
        final long contId = (Long) op.get("cont_sq");
        final String title = (String) op.get("cont_title");
        String subTitle = (String) op.get("cont_sub_title");
        String kindCode = (String) op.get("cont_kind_cd");
        String typeCode = (String) op.get("cont_type_cd");
        final String adMethod = (String) op.get("ad_mthd_cd");
        String iconListUrl = (String) op.get("icon_list_url");

        // 광고 방법을 설정한다.
        String methodName = formatAdMethod(adMethod);
        // setText replaces whatever a recycled row held, so the bold title appended below follows
        // this row's method prefix and never old text.
        viewHolder.titleView.setText(methodName + " ");



        SpannableStringBuilder spBuilder = new SpannableStringBuilder(title);
        ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.BLACK);
        spBuilder.setSpan(fgSpan, 0, spBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        StyleSpan sSpan = new StyleSpan(Typeface.BOLD);
        spBuilder.setSpan(sSpan, 0, spBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.titleView.append(spBuilder);


        // ******************
        // ****** 콘텐츠 금액 표시 ******
        // ******************
        NumberFormat nf = NumberFormat.getInstance();
        long comma_cont_amt = (Long) op.get("cont_amt") ;
        // Grouping follows the device's default locale. For example, 1234567 becomes "1,234,567"
        // in English and "1.234.567" in German.
        String result_cont_amt = nf.format(comma_cont_amt); //콤마표시한 cont_amt

        viewHolder.pointView.setText("P " + result_cont_amt); // 콘텐츠금액 세팅

        // 폰트설정
        viewHolder.titleView.setTypeface(typeface);
        viewHolder.pointView.setTypeface(typeface);





        final String landingUrl= (String) op.get("landing_url");
        final String packageName = (String)op.get("app_package");
        final String appId = (String) op.get("app_id");
        final String msdnUseYn = (String) op.get("device_use_yn");

        // 버튼 이미지 & 클릭 이벤트 설정
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            // ad_mthd_cd must be non-null or this click throws. MTH001 to MTH003 open the landing
            // URL directly; every other code goes through PopupActivity.
            @Override
            public void onClick(View view) {
                // *****************************************
                // ********** 광고 클릭시 PopupWindow **********
                // *****************************************
                if(adMethod.equals("MTH001") || adMethod.equals("MTH002") || adMethod.equals("MTH003")) {
                    // openAdLanding sends the view count (조회수 +1) itself.
                    openAdLanding(landingUrl, contId, msdnUseYn);
                } else {

                    // The order is content id, method code, package, landing URL, title. Readers
                    // of this extra index by position, so the order must stay as is.
                    String [] popupExtras = {String.valueOf(contId), adMethod, packageName, landingUrl, title};
                    Intent adPopIntent = new Intent(context.getApplicationContext(), PopupActivity.class);
                    adPopIntent.putExtra("com.minonor.waza.ad.CPICPA", popupExtras);
                    // This flag is required because the activity is started from the application
                    // context, which is not an Activity.
                    adPopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(adPopIntent);

                    // View Count logging Task
                    new ContentViewTask(contId).execute();
                }
            }
        });


        // ****************************
        // ****************************
        // ******** 아이콘 이미지 ********
        // ****************************
        // ****************************
        if(iconListUrl.isEmpty()) {
            // Visibility is set in both branches because a recycled row keeps the previous row's
            // state; the same applies to the action button below.
            viewHolder.iconFrame.setVisibility(View.GONE);
        } else {
            viewHolder.iconFrame.setVisibility(View.VISIBLE);
            loadIcon(contId, iconListUrl, viewHolder.iconView, viewHolder.progressBar);
        }


        // ********************************
        // ******** MSDN Device 일 경우 ********
        // ********************************
        if("Y".equals(msdnUseYn)) {
            // Only the exact string "Y" shows the button. Null or any other value hides it, and
            // calling equals on the constant keeps null from throwing.
            viewHolder.actionButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actionButton.setVisibility(View.GONE);
        }





        return convertView;
    }





    /**
     * @Name        : ViewHolder
     * @Description : 각 리스트 아이템 뷰를 캐싱하기위한 홀더 클래스
     */
    class ViewHolder {
        FrameLayout iconFrame;
        ProgressBar progressBar;
        ImageView iconView;
        TextView titleView;
        TextView pointView;

        ImageButton actionButton;

        private ViewHolder() {}
    }



    class ContentViewTask extends AsyncTask<String, Void, Boolean> {
        long contId;

        private ContentViewTask(long contId) {
            this.contId = contId;
        }

        protected Boolean doInBackground(String... params) {
            return APIManager.updateContentStatus(context, Long.toString(contId), "STU001","KND002");
        }
        protected void onPostExecute(Boolean result) {
            if (result) {
            }
        }
    }

    class AdTryTask extends AsyncTask<String, Void, Boolean> {
        long contId;
        String statusCode, kindCd;

        private AdTryTask(long contId, String statusCode, String kindCode) {
            this.contId = contId;
            this.statusCode = statusCode;
            this.kindCd = kindCode;
        }

        protected Boolean doInBackground(String... params) {
            return APIManager.redeemContentPoint(context, String.valueOf(contId), statusCode, "KND002");
        }
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Log Update Success
                GoogleAnalyticsController.getInstance().trackEvent("PopupActivity", "API", "tryAD_Done");
            }
        }

    }


    class IconDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ProgressBar progressBar;
        ImageView imageView;
        File iconFile;

        public IconDownloadTask(ProgressBar progressBar, ImageView imageView, File iconFile) {
            this.progressBar = progressBar;
            this.imageView = imageView;
            this.iconFile = iconFile;
        }
        /**
         * 백그라운드 작업 중 가장 먼저 동작
         * 설정된 progressbar를 보이게 한다. (이미지 다운시작)
         */
        @Override
        protected void onPreExecute() {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * 백그라운드 작업 중 두번째로 동작
         * 이미지를 다운받는다.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap imgBitmap = null;
            int serverResponseCode = 0;

            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                serverResponseCode = urlConnection.getResponseCode();

                // Any status other than 200, including redirects, leaves the result null.
                if(serverResponseCode == HttpURLConnection.HTTP_OK) {   // 서버 응답이 200(OK)일경우
                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                    imgBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                GoogleAnalyticsController.getInstance().trackException(e);
            }

            return imgBitmap;
        }

        /**
         * 백그라운드 작업 중 마지막으로 동작
         * 불러온 아이콘이미지가 없으면 이미지 파일로 저장한다.
         * 이미지 다운이 완료되면 progressBar는 안보이게 처리한다.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap comes from a failed request, a non-200 status or undecodable data. In
            // that case nothing here runs, so the progress bar stays visible.
            if(bitmap != null) {
                if(iconFile.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }

                // 이미지 파일로 저장한다.
                if(!iconFile.exists()) {
                    // Another task for the same id may have written the file after this one was
                    // queued; the file written first is kept.
                    FileOutputStream fos = null;
                    ByteArrayOutputStream bytearrayoutputstream = null;
                    try {
                        fos = new FileOutputStream(iconFile);
                        bytearrayoutputstream = new ByteArrayOutputStream();
                        // The quality value is ignored for lossless PNG.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);

                        fos.write(bytearrayoutputstream.toByteArray());
                        fos.close();

                    } catch (IOException e) {
                        // Write failures are only reported; the downloaded icon still shows in
                        // this row.
                        e.printStackTrace();
                        GoogleAnalyticsController.getInstance().trackException(e);
                    }
                }

                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


}
