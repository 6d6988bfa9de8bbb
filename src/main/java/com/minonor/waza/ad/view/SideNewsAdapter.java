package com.minonor.waza.ad.view;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for news rows. cont_sq must be a Long, and reg_ts, cont_by_nm and icon_list_url
 * must be non-null strings, since getView uses them unchecked.
 */
public class SideNewsAdapter extends BaseAdapter {

    // TODO Object & Variable
    private Context context;
    private List<HashMap<String, Object>> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The typeface is created on the first getView call and reused for every later row.
     */
    private Typeface typeface = null;



    /**
     * @Name        : SideNewsAdapter
     * @Description : 생성자 (Constructor)
     */
    public SideNewsAdapter(Context context, List<HashMap<String, Object>> items) {
        initialize(context, items);
    }



    // TODO Private Method

    /**
     * @Name        : loadIcon
     * @Description : 아이콘 이미지를 불러온다.
     */
    private void loadIcon(long contId, String iconUrl, ImageView iconImgView, ProgressBar progressBar) {
        // 파일명을 생성한다.
        String fileName = "icon_list_" + String.valueOf(contId) + ".png";

        // 파일경로를 설정한다.
        File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File iconFile = new File(pictureDir, "/waza/" + fileName);
        iconFile.getParentFile().mkdirs();


        // The file name and folder match SideAdAdapter, so an ad and a news item with the same
        // cont_sq share one cached icon. Downloads run on AsyncTask's serial executor and queue
        // one after another.
        // The view keeps the file it waits for, so a download that ends after the row was reused
        // for another item leaves it alone.
        iconImgView.setTag(iconFile);
        if(iconFile.exists()) {
            // 아이콘 파일이 존재하는 경우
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

        inflater = LayoutInflater.from(this.context);

        // A null list keeps the empty list. Otherwise the list is held by reference, not copied.
        if(items != null) {
            this.items = items;
        }
    }



    // TODO BaseAdapter Override Method

    /**
     * @Name        : getCount
     * @Description : 전달받은 리스트 개수를 리턴
     */
    @Override
    public int getCount() {
        return items.size();    // 전달받은 리스트 개수를 리턴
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }



    /**
     * @Name        : getView
     * @Description : 리스트 아이템을 각각 표시하는 메소드
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 폰트를 생성한다.
        if(typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "RobotoCondensed-Light.ttf");


        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            // 리스트 아이템 xml 파일을 inflate해서 뷰 객체를 생성한다.
            convertView = inflater.inflate(R.layout.item_menu_news, parent, false);

            // 뷰 객체의 각 ui컴포넌트를 viewHolder에 1회 저장해 놓는다.
            viewHolder.iconFrame = (FrameLayout) convertView.findViewById(R.id.flNewsIconList);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pBarMnuNews);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imgMnuNews);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvMenuNewsTitle);
            viewHolder.subTitleView = (TextView) convertView.findViewById(R.id.tvMenuNewsSubTitle);
            viewHolder.byNameView = (TextView) convertView.findViewById(R.id.tvMenuNewsByName);

            // 뷰홀더에 tag를 달아, 뷰홀더의 객체를 convertView에 저장해놓는다.
            convertView.setTag(viewHolder);
        } else {
            // convertView가 이미 존재하면, 뷰홀더에 저장한 내용을 다시사용한다.
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // *********************
        // ***** 데이터 체우기 *****
        // *********************
        // list에 저장된 각 아이템을 받아오고,
        HashMap<String, Object> op = items.get(position);

        long contId = (Long) op.get("cont_sq");
        String catName = (String) op.get("ctgr_nm");
        String newsTitle = (String) op.get("cont_title");
        String newsSubTitle = (String) op.get("cont_sub_title");
        String writerName= (String) op.get("cont_by_nm");
        // reg_ts must hold epoch milliseconds as digits; anything else makes parseLong throw
        // NumberFormatException. Formatting uses the default locale and time zone. For example,
        // "86400000" gives "02 Jan 1970" with an English locale in UTC.
        String createDate = (String) op.get("reg_ts");
        String iconListUrl = (String) op.get("icon_list_url");

        // 밀리초 문자열을 Timestamp로 전환
        Timestamp mysqlTs = new Timestamp(Long.parseLong(createDate));

        // Timestamp를 원하는 format으로 변경하여 저장한다.
        String formatedDate = new SimpleDateFormat("dd MMM yyyy").format(mysqlTs);

        // 작성자가 있는 경우에만 작성자 이름을 덧붙인다.
        if(!writerName.isEmpty()) {
            // With a writer set, the result reads like "02 Jan 1970 | By Name". An empty name
            // leaves only the date.
            formatedDate += " | By " + writerName;
        }

        // category title 설정 (([]있는 괄호)
        viewHolder.titleView.setText("[" + catName + "] ");
        // The setText above clears text left by a recycled row, so the bold title is appended only
        // after this row's bracketed category.
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(newsTitle);
        ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.BLACK);
        spBuilder.setSpan(fgSpan, 0, spBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan sSpan = new StyleSpan(Typeface.BOLD);
        spBuilder.setSpan(sSpan, 0, spBuilder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.titleView.append(spBuilder); // 기존에 있던 텍스트 title bold처리

        viewHolder.subTitleView.setText(newsSubTitle);
        viewHolder.byNameView.setText(formatedDate);


        // 폰트설정
        viewHolder.titleView.setTypeface(typeface);
        viewHolder.subTitleView.setTypeface(typeface);
        viewHolder.byNameView.setTypeface(typeface);


        // 아이콘 이미지
        if(iconListUrl.isEmpty()) {
            // Visibility is set in both branches because a recycled row keeps the previous row's
            // state.
            viewHolder.iconFrame.setVisibility(View.GONE);
        } else {
            viewHolder.iconFrame.setVisibility(View.VISIBLE);
            loadIcon(contId, iconListUrl, viewHolder.iconView, viewHolder.progressBar);
        }


        // 리스트뷰의 위치(position)에 해당하는 뷰를 리턴함 (생성된 view를 반환)
        return convertView;
    }





    class ViewHolder {
        FrameLayout iconFrame;
        ProgressBar progressBar;
        ImageView iconView;
        TextView titleView;
        TextView subTitleView;
        TextView byNameView;

        private ViewHolder() {}
    }



    /**
     * @Name        : IconDownloadTask
     */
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

                // Any status other than 200 returns null.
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
            // On a null bitmap this method does nothing. The progress bar stays visible and the
            // image view stays empty.
            if(bitmap != null) {
                if(iconFile.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }


                // 이미지 파일로 저장한다.
                if(!iconFile.exists()) {
                    // Another task for the same id may have created the file first; the file
                    // written first is kept.
                    FileOutputStream fos = null;
                    ByteArrayOutputStream bytearrayoutputstream = null;
                    try {
                        fos = new FileOutputStream(iconFile);
                        bytearrayoutputstream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);

                        fos.write(bytearrayoutputstream.toByteArray());
                        fos.close();

                    } catch (IOException e) {
                        e.printStackTrace();

                        GoogleAnalyticsController.getInstance().trackException(e);

                    }
                }

                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


}
