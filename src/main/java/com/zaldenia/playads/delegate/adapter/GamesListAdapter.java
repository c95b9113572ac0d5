/*
 * Binds a list of Promo items to rows inflated from the "al_row_game" layout. Each row's icon and
 * name come from the promo, and its price label and download button come from the shared Settings
 * colors and strings. Views are found by resource name through Res and cached in a ViewHolder
 * stored as the row's tag, so recycled rows skip the lookups.
 */
package com.zaldenia.playads.delegate.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenia.playads.http.image.ImageFetcher;
import com.zaldenia.playads.model.Promo;
import com.zaldenia.playads.model.settings.Settings;
import com.zaldenia.playads.util.Res;

import org.droidparts.adapter.widget.ArrayAdapter;

public class GamesListAdapter extends ArrayAdapter<Promo> {

    private final ImageFetcher imageFetcher;
    private final Settings settings;

    public GamesListAdapter(Context ctx, ImageFetcher imageFetcher, Settings settings) {
        super(ctx);
        this.imageFetcher = imageFetcher;
        this.settings = settings;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only fresh rows are inflated and given a holder; a recycled view already carries its
        // holder in the tag, which the cast below relies on.
        if (view == null) {
            view = Res.inflate(getContext(), "al_row_game");
            ViewHolder holder = new ViewHolder();
            holder.iconIv = (ImageView) Res.findViewById(view, "row_game_image");
            holder.titleTv = (TextView) Res.findViewById(view, "row_game_name");
            holder.freeTv = (TextView) Res.findViewById(view, "row_game_price");
            holder.downloadTv = (TextView) Res.findViewById(view, "row_game_download");
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        Promo game = getItem(position);
        imageFetcher.attachRounded(game.getIconUrl(), holder.iconIv, null);
        holder.titleTv.setText(game.getName());

        holder.freeTv.setTextColor(settings.colors.gamesListPriceLabelText);
        // Every row shows the same free-price text whatever the promo.
        holder.freeTv.setText(settings.strings.priceFree);
        // The label's background must be a GradientDrawable, such as a shape drawable in the
        // layout, or this cast throws ClassCastException; setColor changes only its fill.
        GradientDrawable bgShape = (GradientDrawable)holder.freeTv.getBackground();
        bgShape.setColor(settings.colors.gamesListPriceLabelBackground);
        holder.downloadTv.setBackgroundColor(settings.colors.downloadButtonList);
        holder.downloadTv.setText(settings.strings.downloadButtonList);

        return view;
    }

    private static class ViewHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView freeTv;
        TextView downloadTv;
    }
}
