/*
 * Shows one notification's title, body and date in Arabic or English, with an image cached on
 * external storage. newInstance sets the notification and language on fields and also stores the
 * ID and language in the arguments. When the fragment is recreated without those fields, onCreate
 * looks the notification up again by ID. onCreateView fills the texts and calls LoadImage, which
 * shows the cached PNG or, if it is missing, starts DownloadImage. That task saves the fetched
 * image and then calls LoadImage(false), so each view creation starts at most one download.
 */
package com.elrilin.mgc_gas_app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class Frg_ShowNotifi extends Fragment {

    String Lang = "";
    /**
     * onCreate treats an empty N_ID on this object as a fragment rebuilt without newInstance's
     * fields.
     */
    Notifications objNotifications = new Notifications();
    View rootView; //Global Declaration
    ImageView imageView;
    /**
     * State is set on fields; the ID and language also go into the arguments, so that a fragment
     * recreated by the system finds its notification again in onCreate.
     */
    public static Frg_ShowNotifi newInstance(Notifications objNotifications, String Lang) {
        Frg_ShowNotifi fragment = new Frg_ShowNotifi();
        fragment.objNotifications = objNotifications;
        fragment.Lang = Lang;
        Bundle args = new Bundle();
        args.putString("N_ID", objNotifications.N_ID);
        args.putString("LANG", Lang);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no stored notification matches the saved ID, objNotifications stays the default and
        // the views show its values.
        if (objNotifications.N_ID.isEmpty()) {
            Lang = getArguments().getString("LANG");
            for (Notifications n : new Notifications().getAllNotifications(getContext()))
                if (n.N_ID.equals(getArguments().getString("N_ID")))
                    objNotifications = n;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_show_notifi, container, false);

        TextView txv_Title = (TextView) rootView.findViewById(R.id.txv_Title);
        ((TextView) rootView.findViewById(R.id.txv_Date)).setText(objNotifications.N_Date);
        TextView txv_Body = (TextView) rootView.findViewById(R.id.txv_Body);

        if (Lang.equals("ar")) {
            txv_Title.setText(objNotifications.N_TitleAr);
            txv_Body.setText(objNotifications.N_BodyAr);
        }
        else
        {
            txv_Title.setText(objNotifications.N_TitleEn);
            txv_Body.setText(objNotifications.N_BodyEn);
        }

        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        LoadImage(true);

        return rootView;
    }

    void LoadImage(boolean DownloadIfNotExist)
    {
        try {
            // The image path uses the N_ID: ID "15" maps to notificationsimages/15.png under the
            // app's external files directory. The image is saved under the same name after a
            // download.
            File folder = new File(getActivity().getExternalFilesDir(null), "notificationsimages");
            File path = new File(folder.getAbsoluteFile(), objNotifications.N_ID+".png");
            if (path.exists()) {

                Bitmap bmp;
                BitmapFactory.Options options = new BitmapFactory.Options();

                // Decoded at full size with default options; a file that cannot be decoded yields
                // null and leaves the view empty.
                bmp = BitmapFactory.decodeFile(path.getAbsolutePath(), options);
                imageView.setImageBitmap(bmp);
            }
            else if (DownloadIfNotExist)
            {
                DownloadImage objDownloadImage = new DownloadImage();
                objDownloadImage.execute();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    class DownloadImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The remote address is the image_url_notifi resource followed by N_ID and ".png".
                URL url = new URL(getString(R.string.image_url_notifi) + objNotifications.N_ID + ".png");
                InputStream in = (InputStream) url.getContent();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();

                // decodeStream returns null for data it cannot decode; then nothing is saved and
                // the later LoadImage finds no file.
                if (bmp != null)
                {
                    GeneralFunctions.SaveNotificationImageToSdCard(getActivity(),bmp, objNotifications.N_ID+".png");
                    // The bitmap is recycled right after saving, because the view loads its own
                    // copy from the file.
                    bmp.recycle();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // false stops a second download when the file is still missing, which prevents a
            // download loop.
            LoadImage(false);
        }

    }
}
