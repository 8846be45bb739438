/*
 * Lets the user choose a search keyword and returns it to the calling activity instead of running
 * the search here. Typing and pressing the search button, tapping a hot-search button, or tapping
 * a history row all end in SearchKeyWord, which sets RESULT_OK with a "keyword" extra and
 * finishes. History rows are built from a JSON object stored in shared preferences under
 * "ProductSearchResult", whose "data" object maps each keyword to a result count. A Handler puts
 * decoded image bytes into an ImageView found by id when a message carrying them arrives.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends Activity {

    /**
     * Expects message data with an int "viewID" and a byte array under "picByte". The bytes are
     * decoded into a bitmap, which is set on the view with that id.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle tmpBundle = msg.getData();
            int tmpViewID = tmpBundle.getInt("viewID");
            byte[] tmpBuf = (byte[]) tmpBundle.getSerializable("picByte");
            ImageView tmpIV = findViewById(tmpViewID);
            Bitmap bitmap = BitmapFactory.decodeByteArray(tmpBuf, 0, tmpBuf.length);
            tmpIV.setImageBitmap(bitmap);
        }
    };

    /**
     * Filled with a history entry's count. For example, a count of 3 gives "3个结果".
     */
    private String COUNTSTRFORMAT = "%d个结果";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productsearch);
        ImageButton BackBtn = findViewById(R.id.Global_Back_Btn);
        BackBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Leaving with the back button reports RESULT_CANCELED, so the caller gets no
                // "keyword" extra.
                ProductSearchActivity.this.setResult(RESULT_CANCELED);
                ProductSearchActivity.this.finish();
            }
        });

        Button tmpBtn = findViewById(R.id.PS_Search_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText tmpET = findViewById(R.id.PS_Search_TB);
                String tmpPSStr = tmpET.getText().toString();
                SearchKeyWord(tmpPSStr);
            }
        });
        LinearLayout tmpTR = findViewById(R.id.PS_HotSearch_TR);
        int tmpCC = tmpTR.getChildCount();
        // Only Button children are wired. Each one keeps its own label in the tag, and a click
        // sends that label as the keyword.
        for(int i=0; i<tmpCC; i++)
        {
            View tmpV = tmpTR.getChildAt(i);
            if(tmpV instanceof Button){
                Button tmpHTBtn = (Button)tmpV;
                tmpHTBtn.setTag(tmpHTBtn.getText());
                tmpHTBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tmpKW = (String)v.getTag();
                        SearchKeyWord(tmpKW);
                    }
                });
            }
        }
        // The second hot-search row gets the same treatment as the first.
        LinearLayout tmpTR1 = findViewById(R.id.PS_HotSearch_TR1);
        tmpCC = tmpTR1.getChildCount();
        for(int i=0; i<tmpCC; i++)
        {
            View tmpV = tmpTR1.getChildAt(i);
            if(tmpV instanceof Button){
                Button tmpHTBtn = (Button)tmpV;
                tmpHTBtn.setTag(tmpHTBtn.getText());
                tmpHTBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tmpKW = (String)v.getTag();
                        SearchKeyWord(tmpKW);
                    }
                });
            }
        }

        TextView tmpTV = findViewById(R.id.PS_ClearResult_TV);
        tmpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores a history object with an empty "data" map, so later calls to
                // BuildItemView build no rows. The rows already on screen are removed at once
                // below.
                String tmpObjStr = "{data:{}}";
                SharedPrefsUtil.putValue(ProductSearchActivity.this, "ProductSearchResult",tmpObjStr);
                LinearLayout tmpSRLL = findViewById(R.id.PS_SearchResult_LL);
                tmpSRLL.removeAllViews();
            }
        });

        BuildItemView();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The keyword is sent back as is, even when empty. The caller reads it from the "keyword"
     * extra of the result.
     */
    private void SearchKeyWord(String tmpKW){
        Intent intent = new Intent();
        intent.putExtra("keyword",tmpKW);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each key of the stored "data" object becomes a row, with the keyword on the left and its
     * count on the right. For example, {data:{"tea":3}} gives one row, "tea", with "3个结果" beside
     * it.
     */
    private void BuildItemView()
    {
        LinearLayout tmpSRLL = findViewById(R.id.PS_SearchResult_LL);
        try {
            // When nothing is stored yet, parsing fails. The catch below then leaves the list
            // without rows.
            String tmpObjStr = SharedPrefsUtil.getValue(this,"ProductSearchResult", "");
            JSONObject tmpObj = new JSONObject(tmpObjStr);
            JSONObject dataObj = tmpObj.getJSONObject("data");
            Iterator it = dataObj.keys();
            while (it.hasNext()){
                RelativeLayout tmpRL = new RelativeLayout(this);
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.px43));
                tmpRL.setLayoutParams(tmpRLP);
                String tmpKey = it.next().toString();
                TextView tmpTV = new TextView(this);
                RelativeLayout.LayoutParams tmpRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tmpRLP1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tmpTV.setLayoutParams(tmpRLP1);
                tmpTV.setText(tmpKey);
                tmpTV.setGravity(Gravity.CENTER_VERTICAL);
                tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.px15));
                tmpRL.addView(tmpTV);
                TextView tmpTV1 = new TextView(this);
                RelativeLayout.LayoutParams tmpRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tmpRLP2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tmpRLP2.addRule(RelativeLayout.ALIGN_BASELINE);
                tmpTV1.setLayoutParams(tmpRLP2);
                // getInt throws if a value is not numeric. That ends the loop, and the rows added
                // before it stay on screen.
                tmpTV1.setText(String.format(COUNTSTRFORMAT, dataObj.getInt(tmpKey)));
                tmpTV1.setGravity(Gravity.CENTER_VERTICAL);
                tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.px15));
                tmpTV1.setTextColor(ContextCompat.getColor(this,R.color.colorSubText));
                tmpRL.addView(tmpTV1);
                // Tapping a row sends its key as the keyword, just like a hot-search button.
                tmpRL.setTag(tmpKey);
                tmpRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tmpKW = (String)v.getTag();
                        SearchKeyWord(tmpKW);
                    }
                });
                tmpSRLL.addView(tmpRL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
