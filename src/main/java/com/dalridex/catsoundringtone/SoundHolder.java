/*
 * Caches the name text, the play/pause image and the option image of one RecyclerView row. An
 * adapter can then bind them without looking up the views again.
 */
package com.dalridex.catsoundringtone;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SoundHolder extends RecyclerView.ViewHolder {

    protected TextView txtRingtoneName;
    protected ImageView imaPlayPause;
    protected ImageView rippleOptionItem;

    public SoundHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the row layout lacks an id, so the layout must define all
        // three ids.
        txtRingtoneName = (TextView) itemView.findViewById(R.id.txtRingtoneName);
        imaPlayPause = (ImageView) itemView.findViewById(R.id.imaPlayPause);
        rippleOptionItem = (ImageView) itemView.findViewById(R.id.rippleOptionItem);
    }
}
