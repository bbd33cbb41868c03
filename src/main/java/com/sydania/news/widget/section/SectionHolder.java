/*
 * A RecyclerView holder for a section header row. bind stores the section, upper-cases its title,
 * and chooses a coloured header for breaking sections or a white header otherwise. A click starts
 * SectionActivity for the bound section.
 */
package com.sydania.news.widget.section;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydania.news.activity.SectionActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.R;

import org.apache.commons.lang3.StringUtils;

public final class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final RelativeLayout rootLayout;
    public final CustomTextView categoryName;
    public ImageView arrowImage;

    /**
     * Null until bind runs, so a click before the first bind passes null to
     * SectionActivity.newIntent.
     */
    private Section section;

    public SectionHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        // Find views
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.frn_layout_root);
        categoryName = (CustomTextView) itemView.findViewById(R.id.frn_text_category_name);
        arrowImage = (ImageView) itemView.findViewById(R.id.frn_image_arrow);
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) v.getContext();
        // The view's context is cast to Activity, so the row must be inflated with an Activity
        // context.
        activity.startActivity(SectionActivity.newIntent(activity, section));
    }

    /**
     * The colour is unboxed for setBackgroundColor, so callers must pass a non-null value. The
     * arrow is hidden on coloured headers.
     */
    public void showColoredHeader(Integer backgroundColor) {
        rootLayout.setBackgroundColor(backgroundColor);
        categoryName.setTextColor(Color.WHITE);
        arrowImage.setVisibility(View.GONE);
    }

    public void showWhiteHeader(Integer highlightColor) {
        // A white header uses highlightColor for the title, or colorPrimary when it is null, and
        // shows the arrow.
        rootLayout.setBackgroundColor(Color.WHITE);
        categoryName.setTextColor(highlightColor != null
                ? highlightColor : ArticleHelper.colorPrimary);
        arrowImage.setVisibility(View.VISIBLE);
    }

    public void bind(Section section) {
        this.section = section;

        // Category name
        String title = StringUtils.upperCase(section.title);
        categoryName.setText(title);

        if (section.isBreaking()) {
            Integer color = section.highlightColor != null
                    ? section.highlightColor : ArticleHelper.colorTamarillo;
            // The section's highlight colour, or colorTamarillo when it is null, is darkened by
            // ColorUtils with a factor of 0.8 before it fills the header.
            showColoredHeader(ColorUtils.darkenColor(color, 0.8f));
        } else {
            // The section's backgroundColor, which resolveColors fills from the config's
            // categoryHighlightColor, is passed here as the title text color.
            showWhiteHeader(section.backgroundColor);
        }
    }
}
