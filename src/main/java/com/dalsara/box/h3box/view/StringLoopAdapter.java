/*
 * Supplies image pages to a looping RollPagerView from a list of strings. Each string is either a
 * path or URL loaded through Glide, or the name of a drawable resource. The loop adapter is given
 * a real count of zero for a null or empty list, and a fresh ImageView is built for each requested
 * position.
 */
package com.dalsara.box.h3box.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsara.box.core.util.ListUtil;
import com.dalsara.box.core.util.ResourceUtil;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringLoopAdapter extends LoopPagerAdapter {

    private List<String> images;

    public StringLoopAdapter(RollPagerView viewPager, List<String> images) {
        super(viewPager);
        this.images = images;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // Returns no view for an empty list or a position beyond the list size.
        if (ListUtil.isEmpty(images) || position > images.size()) {
            return null;
        }
        ImageView view = new ImageView(container.getContext());
        String image = images.get(position);
        // Blank entries give an empty page.
        if (StringUtils.isEmpty(image)) {
            return view;
        }
        // Paths and URLs are loaded remotely, bare names are drawable resources
        if (image.contains("/") || image.contains("\\")) {
            // Caches the decoded image on disk rather than the original download.
            Glide.with(container.getContext())
                    .load(image)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .into(view);
        } else {
            view.setImageResource(ResourceUtil.getImageIdByName(image));
        }
        // Stretches the image to the page bounds without keeping its aspect ratio; blank entries
        // return before this and keep the default scale type.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }


    @Override
    public int getRealCount() {
        return ListUtil.isEmpty(images) ? 0 : images.size();
    }
}
