/*
 * Shows the about-location screen with an image picked by device language, falling back to the
 * English image.
 */
package com.torbevio.wefam.ui.activity;

import android.widget.ImageView;

import com.torbevio.wefam.R;

import java.util.Locale;

public class AboutLocationActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_location;
    }

    @Override
    protected void initViews() {
        setTitleResource(R.string.title_about_location);
        ((ImageView) findViewById(R.id.iv_content_pic)).setImageResource(getAboutImageId());
    }

    /**
     * Builds "bg_about_location_" plus the language code, so "fr" gives bg_about_location_fr.
     * getIdentifier returns 0 when no mipmap has that name, and the English image is used instead.
     */
    private int getAboutImageId() {
        String language = Locale.getDefault().getLanguage();
        String resName = String.format(Locale.getDefault(), "bg_about_location_%s", language);
        int mResId = getResources().getIdentifier(resName, "mipmap", getPackageName());
        return  mResId == 0 ? R.mipmap.bg_about_location_en : mResId;
    }
}
