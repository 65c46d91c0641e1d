/*
 * Shows images in a swipeable pager, one full-screen ImageView per page, starting at the page that
 * matches the "ImageInfo" extra. Each page change rewires the checkbox to the selected flag of
 * that page's image, so toggling edits the ImageInfo objects in images directly. finish, reached
 * by back or by tapping an image, packs those objects into the result unless the box is hidden.
 */
package com.huawei.devcloudmobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderFactory;
import com.huawei.devcloudmobile.Media.album.ImageLoader.ImageLoaderWrapper;
import com.huawei.devcloudmobile.Media.album.entity.ImageInfo;
import com.huawei.devcloudmobile.Media.album.ui.widget.HackyViewPager;
import com.huawei.devcloudmobile.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of images. Extras: "ImageInfo" the image shown first, "ImageInfoList" all
 * images to swipe through (only "ImageInfo" when absent), "CheckBoxHide" hides the select box.
 * With the box shown, leaving returns the list with its selected flags in "NewImageList".
 */
public class ImagePreviewActivity extends BaseActivity {

    /**
     * Both the pager adapter and the checkbox read this list; it is never null after onCreate.
     */
    private List<ImageInfo> images;
    private boolean checkBoxHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        Intent intent = getIntent();
        ImageInfo current = intent.getParcelableExtra("ImageInfo");
        images = (List<ImageInfo>) intent.getSerializableExtra("ImageInfoList");
        checkBoxHide = intent.getBooleanExtra("CheckBoxHide", false);
        // An empty or missing list falls back to a one-item list holding the current image, or to
        // an empty list when that is absent too.
        if (images == null || images.isEmpty()) {
            images = new ArrayList<>();
            if (current != null) {
                images.add(current);
            }
        }
        // When the image is not found, the pager starts at 0; a match at index 3 opens on the
        // fourth page.
        int position = current != null ? Math.max(indexOf(current), 0) : 0;

        final TextView indexView = (TextView) findViewById(R.id.tv_preview_index);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.ckb_preview_select);
        checkBox.setVisibility(checkBoxHide ? View.GONE : View.VISIBLE);
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.vp_image_preview);
        viewPager.setAdapter(new PreviewAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(indexView, checkBox, position);
            }
        });
        // Page 0 is already current, so the page listener may not fire for it; the direct call
        // below sets the index and the checkbox in every case.
        viewPager.setCurrentItem(position, false);
        showPosition(indexView, checkBox, position);
    }

    /**
     * The list may hold copies of the passed image, so it is matched by file or url.
     */
    private int indexOf(ImageInfo image) {
        for (int i = 0; i < images.size(); i++) {
            ImageInfo item = images.get(i);
            // An item with a file is compared by file only; an item without one matches by url,
            // and a null url never matches.
            if (item.getFile() != null ? item.getFile().equals(image.getFile())
                    : item.getUrl() != null && item.getUrl().equals(image.getUrl())) {
                return i;
            }
        }
        return -1;
    }

    private void showPosition(TextView indexView, CheckBox checkBox, int position) {
        // For example, position 2 of 5 images reads "3/5".
        indexView.setText((position + 1) + "/" + images.size());
        if (images.isEmpty()) {
            return;
        }
        final ImageInfo image = images.get(position);
        // The old listener is removed first; otherwise setChecked for the new page would fire it
        // and write the new page's state into the previous image.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(image.isSelected());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                image.setSelected(isChecked);
            }
        });
    }

    @Override
    public void finish() {
        // With the box hidden no result is set here, so the caller receives whatever result was
        // set before, RESULT_CANCELED by default.
        if (!checkBoxHide) {
            Intent data = new Intent();
            // The list holds the same ImageInfo objects the checkbox edited, so each selected flag
            // reflects the last toggle.
            data.putExtra("NewImageList", (Serializable) new ArrayList<>(images));
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their ImageView itself, since instantiateItem returns the view as
            // the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap anywhere closes the preview.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageInfo image = images.get(position);
            ImageLoaderWrapper loader = ImageLoaderFactory.getInstance();
            ImageLoaderWrapper.DisplayOption option = new ImageLoaderWrapper.DisplayOption();
            option.placeholder = getResources().getDrawable(R.mipmap.img_default);
            option.errorDrawable = getResources().getDrawable(R.mipmap.img_error);
            // A file takes precedence over a url; both paths show the default image while loading
            // and the error image on failure.
            if (image.getFile() != null) {
                loader.displayFile(ImagePreviewActivity.this, imageView, image.getFile(), option);
            } else {
                loader.displayUrl(ImagePreviewActivity.this, imageView, image.getUrl(), option);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
