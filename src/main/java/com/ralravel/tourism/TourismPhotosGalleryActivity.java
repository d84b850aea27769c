/*
 * Shows a set of photo URLs as a full-screen swipeable gallery with a position counter and a share
 * action. onCreate reads the separator-joined URL set and the URL to open first from the intent.
 * parsePhotos then splits the set, finds the start index, builds one ImageView per URL inside a
 * ViewFlipper and shows that child. Touches reach a GestureDetector whose horizontal fling moves
 * the flipper one child forward or back and moves pos the same way with wrap-around, so pos, the
 * displayed child and the counter text stay in step. The share icon and the menu key both call the
 * inherited shareProduct; URLImageGetter downloads an image in the background and, on success,
 * hands it to shareTo, which writes it as a PNG file and opens a send chooser.
 */
package com.ralravel.tourism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralravel.R;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

public class TourismPhotosGalleryActivity extends TourismActivityBase
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_tourism_photos_gallery);

        // 获取intent数据
        Intent intent = this.getIntent();

        // With no intent, imageSet stays null and parsePhotos reports that there are no photos.
        if(intent != null)
        {
            this.imageSet = intent.getStringExtra("image_set");
            this.imagePath = intent.getStringExtra("image");
            this.itemId = intent.getStringExtra("pro_id");
            this.sharedProductId = intent.getStringExtra("shared_pro_id");
            this.title = intent.getStringExtra("title");
            this.description = intent.getStringExtra("description");
            this.imageUrl = intent.getStringExtra("pro_photo_thumb");
        }

        // 返回箭头
        this.backBtnBoxView = (RelativeLayout)this.findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(this.activityListener);

        // 分享图标
        this.opPicOptsView = (ImageView)this.findViewById(R.id.opPicOpts);
        this.opPicOptsView.setOnClickListener(this.activityListener);

        // 图片显示
        this.photoGalleryView = (ViewFlipper)this.findViewById(R.id.viewPager);

        this.picCounterView = (TextView)this.findViewById(R.id.picCounter);

        // parsePhotos must run after photoGalleryView and picCounterView are looked up, because it
        // adds children to the flipper and writes the counter.
        this.parsePhotos();

        this.gDetector = new GestureDetector(new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                boolean consumeTouchEvt = false;

                // Flinging is ignored for zero or one photo, and returning false then leaves the
                // event unconsumed.
                if((photoList != null) && (photoList.length > 1))
                {
                    // A start x greater than the end x means a right-to-left swipe, which
                    // advances; equal x values match neither branch and nothing flips.
                    if(e1.getX() > e2.getX())
                    {
                        photoGalleryView.showNext();
                        photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_right_in);
                        photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_right_out);

                        // pos wraps like the flipper itself: with 3 photos, pos 2 goes to 0 on the
                        // next swipe.
                        if((photoList != null) && (pos < photoList.length - 1))
                        {
                            pos++;
                        }
                        else
                        {
                            pos = 0;
                        }

                        printCalculateInfo();
                        consumeTouchEvt = true;
                    }
                    else if(e1.getX() < e2.getX())
                    {
                        photoGalleryView.showPrevious();
                        photoGalleryView.setInAnimation(getApplicationContext(), R.anim.push_left_in);
                        photoGalleryView.setOutAnimation(getApplicationContext(), R.anim.push_left_out);

                        // Going back from pos 0 wraps to the last index, e.g. 2 when there are 3
                        // photos.
                        if(pos > 0)
                        {
                            pos--;
                        }
                        else
                        {
                            pos = photoList.length - 1;
                        }

                        printCalculateInfo();
                        consumeTouchEvt = true;
                    }
                }

                return consumeTouchEvt;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                return false;
            }

            public boolean onDoubleTap(MotionEvent e)
            {
                if(photoGalleryView.isFlipping())
                {
                    photoGalleryView.stopFlipping();
                }
                else
                {
                    photoGalleryView.startFlipping();
                }

                return true;
            }
        });
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    private void parsePhotos()
    {
        // 没有图片
        if(LesDealer.isNullOrEmpty(this.imageSet) == true)
        {
            // An empty set only shows a toast; photoList stays null and the counter is never
            // written.
            Toast.makeText(this, this.getResources().getString(R.string.no_photos), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // String.split takes a regular expression, so LesConst.OBJECT_SP is matched as a
            // pattern, and trailing empty pieces are dropped.
            this.photoList = this.imageSet.split(LesConst.OBJECT_SP);

            if((this.photoList != null) && (this.photoList.length > 0))
            {
                // pos becomes the index of the first URL equal to imagePath; if none matches, pos
                // keeps its initial 0 and the gallery opens at the first photo.
                for(int i = 0; i < this.photoList.length; i++)
                {
                    String photoUrl = this.photoList[i];

                    if(photoUrl.equals(this.imagePath) == true)
                    {
                        this.pos = i;

                        break;
                    }
                }

                // Children must be added before setDisplayedChild, since pos is used as an index
                // into the flipper's children.
                this.parsePhotoInfo(this.photoList);

                this.photoGalleryView.setDisplayedChild(this.pos);

                this.printCalculateInfo();
            }
        }
    }

    private void printCalculateInfo()
    {
        // Shows the one-based position over the total, e.g. pos 1 of 5 photos prints "2 / 5"; with
        // no list the total reads 1.
        this.picCounterView.setText((this.pos + 1) + " / " + (this.photoList == null ? "1" : this.photoList.length));
    }

    /**
     * Adds views in array order, so the flipper's order follows photoList; each view's tag holds
     * its URL, and loading its image is left to loadGalleryImage.
     */
    private void parsePhotoInfo(String[] photos)
    {
        // 获取网络图片
        for(int i = 0; i < photos.length; i++)
        {
            String photoUrl = photos[i];

            // 获取图片，并显示
            ImageView bigPicView = (ImageView)View.inflate(this.context, R.layout.gallery_photo_item, null);

            bigPicView.setTag(photoUrl);

            this.photoGalleryView.addView(bigPicView);

            this.loadGalleryImage(bigPicView, photoUrl);
        }
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    private void shareTo(Drawable drawable)
    {
        // Builds one ACTION_SEND intent with the subject and text under several extra keys; the
        // image stream is attached only after the file is written.
        String subject = "分享图片";
        String content = this.getResources().getString(R.string.app_name) + "图片分享 ";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("sms_body", content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("Kdescription", content);
        intent.setType("image/*");

        try
        {
            Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // 将Bitmap压缩成PNG编码
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);

            byte[] data = bos.toByteArray();

            // The PNG bytes are written whole to a file from createImageFile, and a file Uri for
            // it becomes EXTRA_STREAM.
            File file = this.createImageFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();

            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

            this.startActivity(Intent.createChooser(intent, subject));
        }
        catch(Exception e)
        {
            // Any failure in converting, compressing or writing is printed, and the chooser is not
            // shown.
            e.printStackTrace();
        }
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 菜单键：分享
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Sharing is triggered, but the key still goes to the superclass, so the default
            // menu-key handling also runs.
            this.shareProduct();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The detector's return value becomes this method's result, so only a fling that flips reports
     * the touch as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        /*
         * Let the GestureDetector interpret this event
         */
        return gDetector.onTouchEvent(event);
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    protected class URLImageGetter implements Html.ImageGetter
    {
        TextView textView;
        Context context;

        /**
         * Construct the URLImageGetter with a context source
         * 
         * @param ctx
         */
        public URLImageGetter(Context ctx)
        {
            this.context = ctx;
        }

        /**
         * 获取网络图片的AsyncTask
         */
        @Override
        public Drawable getDrawable(String url)
        {
            // Downloading runs on an AsyncTask, so this returns null at once; the fetched image is
            // delivered later to shareTo rather than through the return value.
            final ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask();

            asyncTask.execute(url);

            return null;
        }

        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>
        {
            @Override
            protected Drawable doInBackground(String... params)
            {
                String source = params[0];

                return fetchDrawable(source);
            }

            @Override
            protected void onPostExecute(Drawable result)
            {
                // A failed download yields null, and then nothing is shared.
                if(result != null)
                {
                    TourismPhotosGalleryActivity.this.shareTo(result);
                }
            }

            public Drawable fetchDrawable(String url)
            {
                Drawable drawable = null;

                try
                {
                    // Opens the URL stream, decodes it to a Drawable and converts it to a Bitmap;
                    // any exception, including a network failure, makes the method return null.
                    URL Url = new URL(url);

                    // 获取Drawable资源
                    final Bitmap bmp = ImageUtil.drawableToBitmap( Drawable.createFromResourceStream(URLImageGetter.this.context.getResources(),
                            null, Url.openStream(), "", null));
                    TourismPhotosGalleryActivity.this.maxZoom(bmp);
                    drawable = new BitmapDrawable(TourismPhotosGalleryActivity.this.getResources(), bmp);
                }
                catch(Exception e)
                {
                    return null;
                }

                // set the correct bound according to the width of the view
                Rect bounds = getDefaultImageBounds(URLImageGetter.this.context);

                // The scale factor is the larger of the width and height ratios, clamped to at
                // least 1 so images are only shrunk: a 2160x1440 image on a 1080-wide screen gets
                // bounds 1080x810, fx 2.0, fy about 1.78, factor 2, giving 1080x720.
                int newwidth = bounds.width();
                int newheight = bounds.height();
                double fx = ((double)drawable.getIntrinsicWidth() / (double)newwidth);
                double fy = ((double)drawable.getIntrinsicHeight() / (double)newheight);
                double factor = fx > fy ? fx : fy;

                if(factor < 1)
                {
                    factor = 1;
                }

                newwidth = (int)((double)drawable.getIntrinsicWidth() / factor);
                newheight = (int)((double)drawable.getIntrinsicHeight() / factor);
                drawable.setBounds(0, 0, newwidth, newheight);

                return drawable;
            }
        }

        /**
         * Creates, from the default screen bounds, a rectangle that will fit an image
         * 
         * @param context
         * @return
         */
        public Rect getDefaultImageBounds(Context context)
        {
            int deviceWidth;
            int deviceHeight;

            // context must be an Activity, since it is cast to one to reach the window manager.
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();

            deviceWidth = display.getWidth();
            // Height is three quarters of the display width, not the display height, so the box
            // always has a 4:3 shape: a 1080-wide display gives 1080x810.
            deviceHeight = display.getWidth() * 3 / 4;

            Rect bounds = new Rect(0, 0, deviceWidth, deviceHeight);
            return bounds;
        }
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    GestureDetector gDetector = null;

    /**
     * Index of the displayed photo within photoList and the flipper's children; only parsePhotos
     * and onFling change it.
     */
    private int pos = 0;
    /**
     * Stays null until a non-empty imageSet is split; onFling and printCalculateInfo both check
     * for null.
     */
    private String[] photoList = null;

    private String imageSet = null;
    private String imagePath = null;

    private RelativeLayout backBtnBoxView;
    private ImageView opPicOptsView;
    private ViewFlipper photoGalleryView;
    private RelativeLayout bannerBoxView;
    private TextView picCounterView;

    /**
     * Refers to this activity and is used as the inflation context for the gallery views.
     */
    private final Context context = this;

    // 点击事件
    private View.OnClickListener activityListener = new View.OnClickListener()
    {
        // Dispatches on view id: back, share, or, when the big picture is tapped, toggling the
        // banner and the counter together.
        @Override
        public void onClick(View v)
        {
            if(R.id.backBtnBox == v.getId())
            {
                TourismPhotosGalleryActivity.this.back();
            }
            else if(R.id.opPicOpts == v.getId())
            {
                TourismPhotosGalleryActivity.this.shareProduct();
            }
            else if(R.id.bigPic == v.getId())
            {
                if(TourismPhotosGalleryActivity.this.bannerBoxView.getVisibility() == View.VISIBLE)
                {
                    TourismPhotosGalleryActivity.this.bannerBoxView.setVisibility(View.INVISIBLE);
                    TourismPhotosGalleryActivity.this.picCounterView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    TourismPhotosGalleryActivity.this.bannerBoxView.setVisibility(View.VISIBLE);
                    TourismPhotosGalleryActivity.this.picCounterView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
