/*
 * Adapter for the navigation drawer list. Position 0 always renders a header layout, and every
 * other position renders the icon and label of the UserOptions entry at that position. Each row is
 * inflated fresh on every call, because header and option rows use different layouts. The entry at
 * index 0 is never read, but the list still needs an element there to hold the header's slot.
 */
package com.elrilin.mgc_gas_app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerItemAD extends ArrayAdapter<UserOptions> {

    Context mContext;
    int layoutResourceId;
    ArrayList<UserOptions> data = null;

    public DrawerItemAD(Context mContext, int layoutResourceId, ArrayList<UserOptions> data) {

        super(mContext, layoutResourceId, data);
        this.mContext=mContext;
        this.data=data;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // Inflating needs an Activity context; any other Context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

        if (position == 0)
        {
            view = inflater.inflate(R.layout.list_view_header_layout, parent, false);
        }
        else
           {
               view = inflater.inflate(R.layout.rw_app_option, parent, false);

               ImageView img_Option = (ImageView) view.findViewById(R.id.img_Option);
               TextView txv_OptionDesc = (TextView) view.findViewById(R.id.txv_OptionDesc);

               // Option 11 is highlighted with an animation
               if (data.get(position).OptionNo == 11)
               {
                   // The icon and the label share one animation instance, so the two run in step.
                   Animation animTranslateLeftRight = AnimationUtils.loadAnimation(mContext,
                           R.anim.fade_navigation);
                   img_Option.startAnimation(animTranslateLeftRight);
                   txv_OptionDesc.startAnimation(animTranslateLeftRight);
               }

               UserOptions objUserOptions = data.get(position);
               img_Option.setImageResource(objUserOptions.IconId);
               txv_OptionDesc.setText(objUserOptions.OptionName);
           }

        return view;
    }


}
