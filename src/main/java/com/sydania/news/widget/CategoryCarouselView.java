/*
 * A horizontal RecyclerView that shows one tile per Section; tapping a tile opens SectionActivity
 * for that section. setSections computes a single tile width and height from the screen width and
 * the section count, and stores them in fields. It also installs the adapter, a horizontal
 * LinearLayoutManager and a divider decoration. The adapter reads those size fields each time it
 * inflates a tile. Tiles load the section's background image with Picasso or fall back to the
 * primary color, and show the title in upper case. The decoration draws a divider to the right of
 * each visible child.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.R;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.util.ColorUtils;
import com.sydania.news.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class CategoryCarouselView extends RecyclerView
{

  private Context context;
  /**
   * Both sizes are zero until setSections runs, and every tile created afterwards uses the same
   * values.
   */
  private int itemWidth;
  private int itemHeight;

  public CategoryCarouselView(Context context)
  {
    this(context, null);
  }

  public CategoryCarouselView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public CategoryCarouselView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    this.context = context;
  }

  public void setSections(final List<Section> sections) {
    // The list is copied, so later changes to the caller's list do not reach the adapter. sections
    // must not be null, because the ArrayList copy constructor throws on null.
    setAdapter(new SectionAdapter(getContext(), new ArrayList<Section>(sections)));

    int numItems = sections.size();
    // The numItems > 0 test keeps an empty list away from the division. Example on a 1080-pixel
    // screen: two sections give 540 by 324 (three fifths of the width), and one section gives 1080
    // by 648.
    if (numItems > 0 && numItems < 3) {
      // Fewer than three sections share the full screen width
      itemWidth = ViewUtils.getScreenWidth() / numItems;
      itemHeight = 3 * itemWidth / 5;
    }
    else {
      // Zero sections, or three or more, use two fifths of the screen in a 4:3 tile. On 1080
      // pixels that is 432 by 324, so about two and a half tiles are visible and the rest scroll.
      itemWidth = ViewUtils.getScreenWidth() * 2 / 5;
      itemHeight = 3 * itemWidth / 4;
    }
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    addItemDecoration(new CarouselItemDecoration(context));
  }

  /**
   * Shows one carousel item per section
   */
  private class SectionAdapter extends RecyclerView.Adapter
  {
    private final LayoutInflater inflater;
    private final Picasso picasso;
    private final List<Section> sections;
    private final Context context;

    public SectionAdapter(Context context, List<Section> sections)
    {
      this.context = context;
      inflater = LayoutInflater.from(this.context);
      picasso = Picasso.with(this.context);
      this.sections = sections;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      bindHolder((SectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return createHolder(parent, viewType);
    }

    public SectionViewHolder createHolder(ViewGroup parent, int viewType)
    {
      // Passing the parent with attachToRoot false makes inflate create layout params, which the
      // next lines then resize.
      View itemView = inflater.inflate(R.layout.frn_list_item_category_carousel, parent, false);

      // Size each item as computed in setSections
      ViewGroup.LayoutParams params = itemView.getLayoutParams();
      params.width = itemWidth;
      params.height = itemHeight;
      itemView.setLayoutParams(params);

      return new SectionViewHolder(itemView);
    }

    public void bindHolder(SectionViewHolder holder, final int position)
    {
      final Section section = sections.get(position);
      String backgroundUrl = section.backgroundImageUrl;
      if (!StringUtils.isEmpty(backgroundUrl)) {
        picasso.load(backgroundUrl).fit().into(holder.backgroundImage);
      } else {
        // We don't have a background image; use the primary color
        holder.backgroundImage.setImageResource(0);
        ColorUtils.setBackgroundToPrimaryColor(holder.backgroundImage);
      }

      holder.titleView.setText(StringUtils.upperCase(section.title));

      // The holder keeps the section so its click opens the section bound most recently to this
      // recycled view.
      holder.setSection(section);
    }

    @Override
    public int getItemCount() {
      return sections.size();
    }

  }

  private class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView backgroundImage;
    public CustomTextView titleView;
    public Section section;

    public SectionViewHolder(View itemView)
    {
      super(itemView);
      itemView.setOnClickListener(this);

      backgroundImage = (ImageView) itemView.findViewById(R.id.frn_image_background);
      titleView = (CustomTextView) itemView.findViewById(R.id.frn_text_title);
    }

    public void setSection(Section section)
    {
      this.section = section;
    }

    @Override
    public void onClick(View v)
    {
      // Open SectionActivity
      Activity activity = (Activity) v.getContext();
      activity.startActivity(SectionActivity.newIntent(activity, section));
    }
  }

  public static class CarouselItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Because the field is static, each new decoration replaces the drawable that every instance
     * draws.
     */
    private static Drawable divider;

    public CarouselItemDecoration(Context context) {
      divider = ContextCompat.getDrawable(context, R.drawable.frn_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDrawOver(c, parent, state);
      // Each divider spans the carousel's padded height, not the height of the child.
      int top = parent.getPaddingTop();
      int bottom = parent.getHeight() - parent.getPaddingBottom();

      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = parent.getChildAt(i);

        RecyclerView.LayoutParams params =
            (RecyclerView.LayoutParams) child.getLayoutParams();

        // Example: a child ending at x=432 with a 4-pixel right margin and an 8-pixel-wide divider
        // gets a divider from 436 to 444. onDrawOver paints it on top of whatever lies there.
        final int left = child.getRight() + params.rightMargin;
        final int right = left + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }
  }
}
