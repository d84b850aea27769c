/*
 * Shows the photos of one local album folder in a grid for selection and passes the chosen paths
 * on to EditTourismPhotoActivity. onCreate takes the folder name, the product, group and city ids
 * and the "data" path list from the intent. It keeps only paths whose file exists and hands that
 * list to TourismAlbumPhotoChildAdapter for the grid. When Finish is pressed, the adapter's
 * selected positions are turned back into paths and added to the static
 * EditTourismPhotoActivity.proPhotosBasket. The edit screen is then started with the same ids and
 * an uploading flag, and this screen stays open beneath it.
 */
package com.ralravel.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravel.R;
import com.ralravel.activity.base.ActivityBase;
import com.ralravel.app.constant.LesConst;
import com.ralravel.assistant.LesDealer;
import com.ralravel.util.TourismAlbumPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TourismPhotoUploadDirPhotosActivity extends ActivityBase
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 载入界面
        this.setContentView(R.layout.activity_photo_upload_dir_photos);

        // 获取intent数据
        Intent intent = this.getIntent();

        if(intent != null)
        {
            this.folderName = intent.getStringExtra("folder_name");
            this.groupId = intent.getStringExtra("group_id");
            this.productId = intent.getStringExtra("product_id");
            this.cityId = intent.getStringExtra("city_id");
        }

        // 返回箭头
        this.backBtnBoxView = (RelativeLayout)this.findViewById(R.id.backBtnBox);
        this.backBtnBoxView.setOnClickListener(this.activityListener);

        // 标题
        this.pageTitleView = (TextView)this.findViewById(R.id.pageTitle);

        // A missing or empty folder name leaves the title as the layout sets it.
        if(LesDealer.isNullOrEmpty(this.folderName) == false)
        {
            this.pageTitleView.setText(this.folderName);
        }

        // 完成
        this.finishBtnView = (TextView)this.findViewById(R.id.finishBtn);
        this.finishBtnView.setOnClickListener(this.activityListener);

        // 所有照片展现
        this.mGridView = (GridView)this.findViewById(R.id.child_grid);

        List<String> listTemp = this.getIntent().getStringArrayListExtra("data");

        // Filtering keeps the original order but drops paths whose file is gone, so adapter
        // positions index the filtered list: for data [a, b, c] with b deleted, list is [a, c] and
        // position 1 means c.
        if((listTemp != null) && (listTemp.size() > 0))
        {
            for(String path : listTemp)
            {
                File file = new File(path);

                if(file.exists() == true)
                {
                    this.list.add(path);
                }
            }
        }

        this.adapter = new TourismAlbumPhotoChildAdapter(this, this.list, this.mGridView);

        this.mGridView.setAdapter(this.adapter);
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // ---------------------------------------- 分界线 ----------------------------------------

    private View.OnClickListener activityListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(R.id.backBtnBox == v.getId())
            {
                TourismPhotoUploadDirPhotosActivity.this.back();
            }
            else if(R.id.finishBtn == v.getId())
            {
                List<Integer> selectedIds = TourismPhotoUploadDirPhotosActivity.this.adapter.getSelectItems();

                // With nothing selected the basket is left unchanged, but the edit screen is still
                // opened.
                if(selectedIds.size() > 0)
                {
                    for(Integer selected : selectedIds)
                    {
                        String proPhoto = TourismPhotoUploadDirPhotosActivity.this.adapter.getItem(selected).toString();

                        // The path is both key and value, so a photo already in the basket, from
                        // this or an earlier visit, is stored once rather than twice.
                        EditTourismPhotoActivity.proPhotosBasket.put(proPhoto, proPhoto);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("product_id", TourismPhotoUploadDirPhotosActivity.this.productId);
                bundle.putString("group_id", TourismPhotoUploadDirPhotosActivity.this.groupId);
                bundle.putString("city_id", TourismPhotoUploadDirPhotosActivity.this.cityId);
                // uploading is sent as a String built from LesConst.YES, matching how the ids are
                // passed as String extras.
                bundle.putString("uploading", "" + LesConst.YES);

                Intent activityIntent = new Intent(TourismPhotoUploadDirPhotosActivity.this, EditTourismPhotoActivity.class);
                activityIntent.putExtras(bundle);
                TourismPhotoUploadDirPhotosActivity.this.startActivity(activityIntent);
            }
        }
    };

    // ---------------------------------------- 分界线 ----------------------------------------

    private RelativeLayout backBtnBoxView;
    private TextView pageTitleView;
    private TextView finishBtnView;

    private GridView mGridView;
    /**
     * Starts empty rather than null, so the adapter receives a list even when the intent carried
     * no paths.
     */
    private List<String> list = new ArrayList<String>();
    private TourismAlbumPhotoChildAdapter adapter;

    private String folderName;
    private String productId;
    private String groupId;
    private String cityId;
}
