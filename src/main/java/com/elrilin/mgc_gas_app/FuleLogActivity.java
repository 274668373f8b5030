/*
 * Keeps a fuel log of meter readings and quantities filled, showing each entry's result in a list
 * and a summary line for the newest entry. Entries load from the database through
 * FuleLog.getAllFuleLog into LstFuleLog, which AD_FuleLog displays. Every add or delete writes to
 * the database first and then calls LoadList, which rebuilds the list and the adapter from the
 * database. Index 0 is treated as the latest reading: a new entry's result is measured against it,
 * and after a delete each entry is recomputed against the one after it. LtrFactor is a display
 * setting changed by the up and down buttons, restored from preferences in onCreate and saved in
 * onStop, while a long press stores the row in SelectedPos for the context menu's delete choices.
 */
package com.elrilin.mgc_gas_app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class FuleLogActivity extends AppCompatActivity
{
    ListView Lsv_FuleLog;
    TextView txv_LastResult;
    /**
     * Entries as loaded from the database; LoadList replaces it with a new list, so any reference
     * held to the old list goes stale after an add or delete.
     */
    ArrayList<FuleLog> LstFuleLog;
    AD_FuleLog ObjAD_FuleLog;
    ImageView btnUp,btnDown,btnAddTr;
    String Lang="";
    /**
     * Passed to AD_FuleLog and GetResultDesc with every result; defaults to 20, the down button
     * never takes it below 1, and it is persisted under LTRFACTOR.
     */
    int LtrFactor=20;
    /**
     * Row index of the last long press; stays -1 until one happens and is read by the delete-one
     * context action.
     */
    int SelectedPos=-1;
    AppSharedPreferences ObjAppSharedPreferences=null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Language is applied before super.onCreate and again below from the LANG preference,
        // where "0" means follow the system language.
        GeneralFunctions.SetAppLang(getApplicationContext());
        ObjAppSharedPreferences=new  AppSharedPreferences(this);
        Lang = String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
        super.onCreate(savedInstanceState);
        ObjAppSharedPreferences=new  AppSharedPreferences(this);
        String lang= String.valueOf(ObjAppSharedPreferences.GetPref("LANG"));
        if(lang.equals("0"))
            lang= Resources.getSystem().getConfiguration().locale.getLanguage();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the resource configuration before setContentView makes the layout and strings
        // inflate in the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_fule_log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        GeneralFunctions.SetActivityTitle(this,getString(R.string.fuel_efficiency));

        // The stored factor must be numeric text; a stored 0 falls back to the default of 20.
        LtrFactor= Integer.parseInt(String.valueOf(ObjAppSharedPreferences.GetPref("LTRFACTOR")));
        if(LtrFactor==0)
        {
            LtrFactor=20;
        }


        // Locale.getDefault was set just above, so this resolves "0" to the same language as lang;
        // the field feeds the adapter and the result text.
        if(Lang.equals("0"))
            Lang= Locale.getDefault().getLanguage();
        txv_LastResult=(TextView) findViewById(R.id.txv_LastResult);
        btnUp= (ImageView) findViewById(R.id.btnUp);
        btnDown=(ImageView) findViewById(R.id.btnDown);
        btnAddTr=(ImageView) findViewById(R.id.btnAddTr);
        Lsv_FuleLog=(ListView) findViewById(R.id.Lsv_FuleLog);
        // Registering the list lets a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(Lsv_FuleLog);
        LoadList();
        Lsv_FuleLog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v,
                                           int index, long arg3)
            {
                SelectedPos=index;
                // Returning false leaves the long press unhandled, so the list still opens the
                // context menu after SelectedPos is stored.
                return false;
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LtrFactor++;
                RefreshUI();
            }
        });

        btnDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(LtrFactor==1)
                    return;
                LtrFactor--;
                RefreshUI();
            }
        });


        btnAddTr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ShowAddDialog(FuleLogActivity.this);
            }
        });


    }

    @Override
    protected void onResume()
    {
        GeneralFunctions.SetAppLang(getApplicationContext());
        GeneralFunctions.SetScreenDir(this);
        super.onResume();
    }

    /**
     * Pushes the current factor into the existing adapter and redraws rows without reloading from
     * the database. The summary is only rewritten with at least two entries; otherwise it keeps
     * what LoadList set.
     */
    void RefreshUI()
    {
        ObjAD_FuleLog.LtrFactor=LtrFactor;
        ObjAD_FuleLog.notifyDataSetChanged();
        if(LstFuleLog.size()>1)
            txv_LastResult.setText(LstFuleLog.get(0).GetResultDesc(LtrFactor,Lang));
    }

    /**
     * Rebuilds the list and a new adapter from the database, so it must run after every database
     * change for the screen to show it. With fewer than two entries the summary is cleared, since
     * a lone entry has no earlier reading to compare with.
     */
    void LoadList()
    {
        LstFuleLog=new FuleLog().getAllFuleLog(this);
        ObjAD_FuleLog=new AD_FuleLog(this,LstFuleLog,Lang,LtrFactor);
        Lsv_FuleLog.setAdapter(ObjAD_FuleLog);

        if(LstFuleLog.size()>1)
            txv_LastResult.setText(LstFuleLog.get(0).GetResultDesc(LtrFactor,Lang));

        else
        {
            txv_LastResult.setText("");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation closes the screen; action_New opens the same add dialog as btnAddTr.
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                return true;
            }
            case R.id.action_New:
            {
                ShowAddDialog(this);
                return true;

            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the add-entry dialog at full width with no title and a transparent window, so the
     * layout's own background shows. Saving validates both fields, may open the oil-change notice,
     * computes the result against the newest stored entry, writes it and reloads the list.
     */
    public void ShowAddDialog(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_fule_log);
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final EditText edt_Ltr = (EditText) dialog.findViewById(R.id.edt_Ltr);
        final EditText edt_KM = (EditText) dialog.findViewById(R.id.edt_KM);

        Button btn_Save= (Button) dialog.findViewById(R.id.btn_Save);
        Typeface tf = GeneralFunctions.GetFont(FuleLogActivity.this,true);
        btn_Save.setTypeface(tf);
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(Lang.equals("0"))
                    Lang= Locale.getDefault().getLanguage();

                // Both fields must be non-blank; the first empty one gets focus and an alert, and
                // nothing is saved.
                if(edt_Ltr.getText().toString().trim().equals(""))
                {
                    edt_Ltr.requestFocus();
                    GeneralFunctions.ShowAlert(FuleLogActivity.this,getString(R.string.msg_fill_data));
                    return;
                }
                if(edt_KM.getText().toString().trim().equals(""))
                {
                    edt_KM.requestFocus();
                    GeneralFunctions.ShowAlert(FuleLogActivity.this,getString(R.string.msg_fill_data));
                    return;
                }

                // NEXT_ODOMETER is the threshold reading for the notice; a blank value leaves
                // ODOMTER at 0.
                String NEXT_ODOMETER= String.valueOf(ObjAppSharedPreferences.GetPref("NEXT_ODOMETER"));
                String ON_ODOMETER_Active= String.valueOf(ObjAppSharedPreferences.GetPref("ON_ODOMETER_ACTIVE"));

                long ODOMTER=0;
                if (!NEXT_ODOMETER.trim().equals(""))
                    ODOMTER = Long.valueOf(NEXT_ODOMETER);
                // The meter field must hold a whole number for Long.valueOf to succeed.
                long EnteredMeterNo= Long.valueOf(edt_KM.getText().toString().trim());

                // The notice opens only when ON_ODOMETER_ACTIVE is not "0", the threshold is set
                // and non-zero, and the entered reading has reached it; e.g. threshold 15000 and
                // entry 15020 opens it. Saving continues either way.
                if(!ON_ODOMETER_Active.equals("0") && (!NEXT_ODOMETER.trim().equals("0") ))
                {
                    if (!NEXT_ODOMETER.trim().equals("")) {
                        if (EnteredMeterNo >= ODOMTER) {
                            edt_KM.requestFocus();
                            openNotification();

                        }
                    }
                }



                FuleLog ObjFuleLog=new FuleLog();
                ObjFuleLog.MeterNo=edt_KM.getText().toString().trim();
                ObjFuleLog.Qty=edt_Ltr.getText().toString().trim();
                // With no earlier entry there is no distance to measure, so the first entry's
                // result stays "0".
                ObjFuleLog.Result="0";
                if(LstFuleLog.size()!=0)
                {
                    long MeterNo_OLD=Long.parseLong(LstFuleLog.get(0).MeterNo);

                    long MeterNo_NEW=Long.parseLong(ObjFuleLog.MeterNo);
                    float Qty=Float.parseFloat(ObjFuleLog.Qty);
                    // Reading difference divided by quantity in float: old 10000, new 10450, qty
                    // 30 gives 450/30 = 15.0, stored as "15.0". A lower new reading gives a
                    // negative result.
                    ObjFuleLog.Result=String.valueOf(Float.valueOf( (MeterNo_NEW-MeterNo_OLD)/Qty));
                }

                // Written before LoadList so the reload from the database includes the new entry.
                ObjFuleLog.AddToDB(FuleLogActivity.this);
                LoadList();
                dialog.dismiss();

            }
        });



        dialog.show();
    }


    @Override
    public void onStop() {
        // Persists the factor so the next onCreate restores it.
        AppSharedPreferences ObjAppSharedPreferences=new  AppSharedPreferences(this);
        ObjAppSharedPreferences.SetPref("LTRFACTOR", String.valueOf(LtrFactor));
        super.onStop();

    }

    /**
     * Asks for confirmation, then deletes the entry at pos from the database and the list and
     * recomputes the remaining results; pos comes from SelectedPos.
     */
    void DeletLog(final int pos)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Typeface tf = GeneralFunctions.GetFont(this,false);

        SpannableStringBuilder Sp_title= new SpannableStringBuilder(getString(R.string.app_name));
        // Each text is wrapped in a CustomTypefaceSpan so the title, message and both buttons use
        // the app font.
        Sp_title.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder Sp_msg= new SpannableStringBuilder(getString(R.string.delete_confirm));
        Sp_msg.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.delete_confirm).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder SPyes= new SpannableStringBuilder(getString(R.string.yes));
        SPyes.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.yes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder spno= new SpannableStringBuilder(getString(R.string.no));
        spno.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.no).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setTitle(Sp_title);
        builder.setMessage(Sp_msg)
                .setPositiveButton(SPyes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        LstFuleLog.get(pos).DeleteLogFromDB(FuleLogActivity.this);
                        LstFuleLog.remove(LstFuleLog.get(pos));

                        // A single remaining entry has nothing to compare against; an empty list
                        // skips the loop body anyway.
                        if(LstFuleLog.size()!=1)
                        {
                            // Recalculate each remaining entry against the next (older) one
                            int i=0;
                            for(FuleLog SavedLog:LstFuleLog)
                            {
                                long MeterNo_OLD=Long.parseLong(LstFuleLog.get(i+1).MeterNo);
                                long MeterNo_NEW=Long.parseLong(SavedLog.MeterNo);
                                float Qty=Float.parseFloat(SavedLog.Qty);
                                SavedLog.Result=String.valueOf(Float.valueOf( (MeterNo_NEW-MeterNo_OLD)/Qty));
                                // Each recomputed result is written back so the LoadList below
                                // reads the new values.
                                SavedLog.UpdateResult(FuleLogActivity.this);
                                // Stopping at size-2 keeps i+1 in range and leaves the last
                                // entry's stored result untouched; with three entries, entries 0
                                // and 1 are recomputed against 1 and 2.
                                if(i==(LstFuleLog.size()-2))
                                    break;
                                i++;
                            }
                        }

                        LoadList();
                    }
                })
                .setNegativeButton(spno, null);

        AlertDialog Al=builder.show();
        Al.getWindow()
                .setBackgroundDrawableResource(R.drawable.oval_orange);

    }

    /**
     * Same confirmation dialog as DeletLog; confirming calls DeleteAllFromDB and reloads the list
     * from the database.
     */
    void DeletAllLog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Typeface tf = GeneralFunctions.GetFont(this,false);

        SpannableStringBuilder Sp_title= new SpannableStringBuilder(getString(R.string.app_name));
        Sp_title.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.app_name).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder Sp_msg= new SpannableStringBuilder(getString(R.string.delete_confirm_all));
        Sp_msg.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.delete_confirm_all).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder SPyes= new SpannableStringBuilder(getString(R.string.yes));
        SPyes.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.yes).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder spno= new SpannableStringBuilder(getString(R.string.no));
        spno.setSpan(new CustomTypefaceSpan("",tf), 0, getString(R.string.no).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setTitle(Sp_title);
        builder.setMessage(Sp_msg)
                .setPositiveButton(SPyes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        new FuleLog().DeleteAllFromDB(FuleLogActivity.this);
                        LoadList();
                    }
                })
                .setNegativeButton(spno, null);

        AlertDialog Al=builder.show();
        Al.getWindow()
                .setBackgroundDrawableResource(R.drawable.oval_orange);

    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(null);
        // Both items carry the list's view id, so they are told apart by order: 0 deletes all, 1
        // deletes the long-pressed row.
        menu.add(0, v.getId(), 0, getString(R.string.del_all));
        menu.add(0, v.getId(), 1, getString(R.string.del_one));
    }



    @Override
    public boolean onContextItemSelected(MenuItem item)
    {

        // Dispatches on order rather than id; the event is always reported as handled.
        if (item.getOrder() == 1)
        {
            DeletLog(SelectedPos);

        }
        else if (item.getOrder() == 0)
        {
            DeletAllLog();
        }

        return true;
    }

    /**
     * Starts the oil-change notice in a new task of its own, kept out of the recents list.
     */
    public void openNotification()
    {
        Intent NotificationIntent = new Intent(this,OilChangeNotifiActivity.class);
        NotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(NotificationIntent);

    }


}
