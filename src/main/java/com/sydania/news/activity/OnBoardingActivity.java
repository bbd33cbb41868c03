/*
 * Shows the onboarding layout and, when the config has brand customization, paints its root with
 * the primary background color. On Lollipop and later it also tints the status bar with a darker
 * shade of that color.
 */
package com.sydania.news.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.DeviceInfo;
import com.sydania.news.R;

public final class OnBoardingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frn_activity_on_boarding);

        // Precondition: the config is already loaded here; a null config fails on the next line.
        AppConfig config = AppConfigManager.getInstance().getConfig();
        BrandCustomization brandCustomization = config.brandCustomization;

        if (brandCustomization != null) {
            Integer primaryBackgroundColor = brandCustomization.primaryBackgroundColorValue;
            FrameLayout root = (FrameLayout) findViewById(R.id.frn_layout_root);
            // Precondition: primaryBackgroundColorValue is set whenever brandCustomization exists,
            // since it is unboxed to an int here.
            root.setBackgroundColor(primaryBackgroundColor);

            // setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // must be set for the color to be drawn.
            if (DeviceInfo.isLollipopOrLater()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar takes the background color after ColorUtils.darkenColor with a
                // factor of 0.8.
                int barColor = ColorUtils.darkenColor(primaryBackgroundColor, 0.8f);
                window.setStatusBarColor(barColor);
            }
        }
    }
}
