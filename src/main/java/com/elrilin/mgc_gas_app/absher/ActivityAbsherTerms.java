/*
 * Shows the terms text in the user's chosen language. The LANG preference picks between an Arabic
 * and an English asset file, which is read whole into a string and set on a TextView.
 */
package com.elrilin.mgc_gas_app.absher;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elrilin.mgc_gas_app.AppSharedPreferences;
import com.elrilin.mgc_gas_app.GeneralFunctions;
import com.elrilin.mgc_gas_app.R;

import java.io.IOException;
import java.io.InputStream;

public class ActivityAbsherTerms extends AppCompatActivity
{
    private String Lang                 = "";
    /**
     * This field is set in onCreate before loadText is first called, and loadText depends on it.
     */
    private AssetManager assetManager   = null;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_absher_terms);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        GeneralFunctions.SetActivityTitle(this, getString(R.string.app_name));

        AppSharedPreferences appSharedPreferences   = new AppSharedPreferences(this);
        Lang                                        = String.valueOf(appSharedPreferences.GetPref("LANG"));

        assetManager                                = this.getAssets();
        TextView tvTerms                            = (TextView)findViewById(R.id.tv_terms);

        // Only the exact value "ar" selects Arabic; any other stored value, including a missing
        // one, gives the English text.
        if(true == Lang.equals("ar"))
            tvTerms.setText(loadText("absher_files/AbsherTerms_AR.txt"));
        else
            tvTerms.setText(loadText("absher_files/AbsherTerms_EN.txt"));
    }

    public String loadText(String assetsFileName)
    {
        try {
            InputStream inputStream                 = assetManager.open(assetsFileName);
            // The buffer is sized from available() and filled by a single read call, then decoded
            // with the platform's default charset.
            int availableBytes                      = inputStream.available();
            byte[] localByte                        = new byte[availableBytes];
            inputStream.read(localByte);
            inputStream.close();
            String TermsOfUse_Feedback              = new String(localByte);
            return TermsOfUse_Feedback;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so the TextView is given null in that case.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home: onBackPressed(); return super.onOptionsItemSelected(item);
            default: return super.onOptionsItemSelected(item);
        }
    }
}
