/*
 * Bottom sheet with two actions, logout and profile, both in the shared font. Logout writes "0" to
 * LOGED_IN, starts NavigationDrawerActivity and finishes the current activity. Profile copies the
 * three serialized customer objects from this sheet's arguments, under the same keys, to a new
 * CustomerProfileFragment. It swaps that fragment into fragment_main on the back stack. Both
 * actions close the sheet, and the caller must set the arguments before profile is tapped.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.NavigationDrawerActivity;
import com.elrilin.mgc_gas_app.R;

import java.util.Locale;

public class CustomerBottomSheetDialog extends BottomSheetDialogFragment {

    private String Lang = "";
    private Typeface tf;
    Fragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.customer_profile_bottom_sheet, container, false);
        LinearLayout ll_logout = (LinearLayout) v.findViewById(R.id.ll_logout);
        TextView cbsd_logout_title = (TextView) v.findViewById(R.id.cbsd_logout_title);
        LinearLayout ll_profile = (LinearLayout) v.findViewById(R.id.ll_profile);
        TextView cbsd_profile_title = (TextView) v.findViewById(R.id.cbsd_profile_title);

        AppSharedPreferences appShared  = new AppSharedPreferences(getContext());
        // A stored "0" means no chosen language, so the device default is used.
        Lang = String.valueOf(appShared.GetPref("LANG"));

        if (Lang.equals("0")) {
            Lang = Locale.getDefault().getLanguage();
        }

        tf = GeneralFunctions.GetFont(getContext(),false);
        cbsd_profile_title.setTypeface(tf);
        cbsd_logout_title.setTypeface(tf);


        ll_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //handling actions of buttons in Bottomsheetslidder
                AppSharedPreferences appShared = new AppSharedPreferences(getContext());
                // The stored value "0" marks the user as logged out before the drawer activity
                // restarts.
                appShared.SetPref("LOGED_IN", "0");
                Intent intent = new Intent(getActivity(), NavigationDrawerActivity.class);
                startActivity(intent);
                // Finishing the host activity means Back cannot return to the logged-in screen.
                getActivity().finish();
                getDialog().dismiss();
            }

        });


        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //handling actions of buttons in Bottomsheetslidder
                fragment = new CustomerProfileFragment();

                Bundle args = new Bundle();
                // Keys are copied unchanged, so the profile fragment reads the same names this
                // sheet received; missing entries pass on as null.
                args.putSerializable("CustContInfoObj",getArguments().getSerializable("CustContInfoObj"));
                args.putSerializable("CustInfoBlcObj",getArguments().getSerializable("CustInfoBlcObj"));
                args.putSerializable("CustCardObj",getArguments().getSerializable("CustCardObj"));
                fragment.setArguments(args);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.fragment_main, fragment);
                // Adding to the back stack lets Back return to the previous fragment.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                getDialog().dismiss();
            }

        });


        return v ;
    }
}
