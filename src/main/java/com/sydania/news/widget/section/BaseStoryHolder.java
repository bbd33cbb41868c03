/*
 * An abstract RecyclerView holder shared by the story card types. The constructor looks up the
 * common card views once. bind records the section, item and source name, which subclasses use
 * when a card is clicked. The two theme methods set text and background colours, using fixed
 * defaults where the section's colour is null. The subclasses shown override bind and both theme
 * methods, and call these versions first.
 */
package com.sydania.news.widget.section;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.App;
import com.sydania.news.feed.NewsItem;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ArticleHelper;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.R;
import com.squareup.picasso.Picasso;

public abstract class BaseStoryHolder extends RecyclerView.ViewHolder {

    public final ViewGroup rootLayout;
    public final ViewGroup container;
    public final ImageView storyImage;
    public final ImageView playIndicator;
    public final CustomTextView imageCount;
    public final CustomTextView headline;
    public final CustomTextView updatedAt;
    public final CustomTextView agoLabel;

    /**
     * A static instance shared by every holder through this class; CompactStoryHolder loads its
     * images through it.
     */
    protected static Picasso picasso = Picasso.with(App.getAppContext());

    /**
     * Null until bind runs; subclasses pass them to ArticleHelper.openItem on click.
     */
    protected Section section;
    protected NewsItem story;
    protected String sourceName;

    public BaseStoryHolder(View itemView) {
        // Every layout used with a subclass needs all these ids, because bind and the theme
        // methods dereference these fields without null checks.
        super(itemView);

        // Find views
        rootLayout = (ViewGroup) itemView.findViewById(R.id.frn_layout_root);
        container = (ViewGroup) itemView.findViewById(R.id.frn_container);
        storyImage = (ImageView) itemView.findViewById(R.id.frn_image_story);
        playIndicator = (ImageView) itemView.findViewById(R.id.frn_play_indicator_image);
        imageCount = (CustomTextView) itemView.findViewById(R.id.frn_text_image_number);
        headline = (CustomTextView) itemView.findViewById(R.id.frn_text_story_headline);
        updatedAt = (CustomTextView) itemView.findViewById(R.id.frn_text_updated_at);
        agoLabel = (CustomTextView) itemView.findViewById(R.id.frn_ago);
    }

    public void bind(final Section section, final NewsItem story, final String sourceName) {
        // Save data
        this.section = section;
        this.story = story;
        this.sourceName = sourceName;
    }

    public void applyDarkTheme(Integer timestampColor, Integer highlightColor) {
        // The dark theme always makes the headline white. Date colours use timestampColor if
        // given, else white. The background uses highlightColor if given, else colorTamarillo.
        headline.setTextColor(Color.WHITE);
        updatedAt.setTextColor(timestampColor != null
                ? timestampColor : Color.WHITE);
        agoLabel.setTextColor(timestampColor != null
                ? timestampColor : Color.WHITE);
        rootLayout.setBackgroundColor(highlightColor != null
                ? highlightColor : ArticleHelper.colorTamarillo);
    }

    public void applyLightTheme(Integer timestampColor, Integer highlightColor) {
        // The light theme always uses colorCharcoal for the headline. Date colours use
        // timestampColor if given, else colorGray53. The background uses highlightColor if given,
        // else white.
        headline.setTextColor(ArticleHelper.colorCharcoal);
        updatedAt.setTextColor(timestampColor != null
                ? timestampColor : ArticleHelper.colorGray53);
        agoLabel.setTextColor(timestampColor != null
                ? timestampColor : ArticleHelper.colorGray53);
        rootLayout.setBackgroundColor(highlightColor != null
                ? highlightColor : Color.WHITE);
    }
}
