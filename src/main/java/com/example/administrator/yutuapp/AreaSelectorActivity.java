/*
 * Lets a subclass turn an EditText into a three-step area picker. initAreaSelector makes the field
 * unfocusable and sends clicks on it, and on a selector view, to ShowProvinces. Each level opens
 * an AlertDialog list. The chosen name is carried into the next level's listener, so "province
 * city district" text builds up and only the final click writes it into the field. The JSON is
 * parsed once from the raw resource and kept in mAreaObj for later pickers on the same activity.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for screens with an area field. Picking the selector row asks for a province, then a city,
 * then a district from res/raw/area.json ({省:{市:[区,…]}}) and writes "省 市 区" into the field.
 */
public class AreaSelectorActivity extends Activity {
    /**
     * Parsed area tree. GetAreaObj loads it on first use and it is reused for the rest of the
     * activity's life.
     */
    private JSONObject mAreaObj = null;
    private EditText mAreaET = null;

    public void initAreaSelector(View sel, EditText et) {
        mAreaET = et;
        // Not focusable, so tapping the field opens the dialogs instead of the keyboard, and its
        // text only changes through a district pick.
        mAreaET.setFocusable(false);
        View.OnClickListener tmpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowProvinces();
            }
        };
        sel.setOnClickListener(tmpListener);
        // The same listener goes on both views, so either one starts the chain at the province
        // list.
        mAreaET.setOnClickListener(tmpListener);
    }

    private JSONObject GetAreaObj() throws Exception {
        if (mAreaObj == null) {
            InputStream tmpIS = getResources().openRawResource(R.raw.area);
            // available() is taken as the whole length of the raw resource; readFully then fills
            // exactly that many bytes or throws.
            byte[] tmpBytes = new byte[tmpIS.available()];
            new DataInputStream(tmpIS).readFully(tmpBytes);
            tmpIS.close();
            mAreaObj = new JSONObject(new String(tmpBytes, "UTF-8"));
        }
        return mAreaObj;
    }

    private void ShowProvinces() {
        try {
            // A read or parse failure is only printed and no dialog appears. mAreaObj stays null,
            // so a later click tries the load again.
            final JSONObject tmpProvinces = GetAreaObj();
            final String[] tmpNames = Keys(tmpProvinces);
            ShowChoice(R.string.str_area_province, tmpNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ShowCities(tmpNames[which], tmpProvinces.optJSONObject(tmpNames[which]));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void ShowCities(final String province, final JSONObject cities) {
        final String[] tmpNames = Keys(cities);
        ShowChoice(R.string.str_area_city, tmpNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen city is appended to the province with a space before the district
                // list opens; e.g. "A" and "B" give "A B".
                ShowDistricts(province + " " + tmpNames[which], cities.optJSONArray(tmpNames[which]));
            }
        });
    }

    private void ShowDistricts(final String provinceCity, JSONArray districts) {
        final String[] tmpNames = new String[districts.length()];
        for (int i = 0; i < tmpNames.length; i++) {
            tmpNames[i] = districts.optString(i);
        }
        ShowChoice(R.string.str_area_district, tmpNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only this last click touches the field, so cancelling any earlier dialog leaves
                // the old text in place.
                mAreaET.setText(provinceCity + " " + tmpNames[which]);
            }
        });
    }

    private void ShowChoice(int titleID, String[] names, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(titleID).setItems(names, listener).show();
    }

    /**
     * Collects the keys in the iterator's order, which becomes the order of the list items; the
     * dialog's 'which' indexes back into this same array.
     */
    private static String[] Keys(JSONObject obj) {
        List<String> result = new ArrayList<>();
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            result.add(it.next());
        }
        return result.toArray(new String[0]);
    }
}
