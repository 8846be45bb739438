/*
 * Lets the user pick a search keyword, either typed in or taken from stored search history, and
 * returns it to the caller as the activity result. The history is a JSON string in shared
 * preferences under "ArticleSearchResult", shaped {data:{keyword:count}}. onCreate wires the
 * buttons, and BuildItemView turns each stored entry into a tappable row. Pressing search and
 * tapping a row both end in SearchKeyWord, which returns RESULT_OK with a "keyword" extra; back
 * returns RESULT_CANCELED with no data.
 */
package com.example.administrator.yutuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleSearchActivity extends Activity {

    /**
     * Filled with an entry's stored result count, so a count of 14 shows as "14个结果".
     */
    private String COUNTSTRFORMAT = "%d个结果";

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlesearch);

        // 初始化返回按钮事件
        ImageButton backBtn = findViewById(R.id.Global_Back_Btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 初始化按钮事件
        Button tmpBtn = findViewById(R.id.AS_Search_Btn);
        tmpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the button is clicked, so the text is returned exactly as
                // typed, an empty string included.
                EditText tmpET = findViewById(R.id.AS_Search_TB);
                String tmpPSStr = tmpET.getText().toString();

                SearchKeyWord( tmpPSStr );
            }
        });

        // 初始化按钮事件
        TextView tmpTV = findViewById(R.id.AS_ClearResult_TV);
        tmpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores an empty data object instead of deleting the key, so later reads
                // still parse and the result screen can go on adding entries to it.
                String tmpObjStr = "{data:{}}";
                SharedPrefsUtil.putValue(ArticleSearchActivity.this, "ArticleSearchResult", tmpObjStr);

                LinearLayout tmpSRLL = findViewById(R.id.AS_SearchResult_LL);
                // Rows are removed by hand because BuildItemView runs only from onCreate and would
                // not rebuild the list.
                tmpSRLL.removeAllViews();
            }
        });

        // 构建所有的项目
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

    private void SearchKeyWord( String tmpKW ){
        Intent intent = new Intent();
        intent.putExtra("keyword", tmpKW);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Adds one row per stored key, in the order the JSON object yields its keys. With nothing
     * stored, the default empty string fails to parse; the JSONException is caught and the list
     * stays empty. A count that is not an int also throws, ending the loop there, while rows added
     * before it stay.
     */
    private void BuildItemView(){
        LinearLayout tmpSRLL = findViewById(R.id.AS_SearchResult_LL);

        try {
            String tmpObjStr = SharedPrefsUtil.getValue(this, "ArticleSearchResult", "");
            JSONObject tmpJSONObj = new JSONObject(tmpObjStr);
            JSONObject dataObj = tmpJSONObj.getJSONObject( "data" );

            for(Iterator<?> it = dataObj.keys(); it.hasNext();){
                RelativeLayout tmpRL = new RelativeLayout(this);
                // Each row spans the full width and has the fixed height of dimen px43.
                RelativeLayout.LayoutParams tmpRLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset( R.dimen.px43) );
                tmpRL.setLayoutParams( tmpRLP );

                // 关键字
                String tmpKey = it.next().toString();
                TextView tmpTV = new TextView(this);
                RelativeLayout.LayoutParams tmpRLP1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tmpRLP1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
                tmpTV.setLayoutParams( tmpRLP1 );
                tmpTV.setText( tmpKey );
                tmpTV.setGravity( Gravity.CENTER_VERTICAL );
                tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset( R.dimen.px15));
                tmpRL.addView(tmpTV);

                // 文字结果
                TextView tmpTV1 = new TextView(this);
                RelativeLayout.LayoutParams tmpRLP2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                tmpRLP2.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
                tmpRLP2.addRule( RelativeLayout.ALIGN_BASELINE );
                tmpTV1.setLayoutParams( tmpRLP2 );
                tmpTV1.setText( String.format( COUNTSTRFORMAT, dataObj.getInt( tmpKey ) ) );
                tmpTV1.setGravity( Gravity.CENTER_VERTICAL );
                tmpTV1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset( R.dimen.px15));
                tmpTV1.setTextColor(ContextCompat.getColor( this, R.color.colorSubText) );
                tmpRL.addView(tmpTV1);

                // The keyword is kept on the row's tag and read back from the tapped view, which
                // is the value SearchKeyWord returns.
                tmpRL.setTag( tmpKey );
                tmpRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tmpKW = (String) v.getTag();
                        SearchKeyWord( tmpKW );
                    }
                });

                tmpSRLL.addView( tmpRL );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
