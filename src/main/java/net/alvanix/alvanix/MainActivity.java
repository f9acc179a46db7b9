/*
 * Hosts a dictionary lookup screen: a WebView shows the site's home or result pages, a text box
 * and search button build lookup URLs, and a home button reloads the start page. Each time a URL
 * is built, the language code is re-read from the "alvanix" preferences under "lang", defaulting
 * to "en". That way a language saved by webViewClient while browsing applies to the next search or
 * home press. On creation the activity also loads a bottom ad and starts an UpdateTask. Pressing
 * back asks for confirmation before finishing.
 */
package net.alvanix.alvanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

    private EditText mETinfo;
    private ImageButton mBtnSearch;
    private ImageButton mBtnHome;
    private WebView mWebView;
    /**
     * Only ever written here, each time just before a URL is built, so it mirrors the stored
     * preference at the last load rather than acting as a cache.
     */
    private String curLang;
    private AdView mAdview;

    static final int EXIT = 1;
    static final int ABOUT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBtnSearch = findViewById(R.id.btn_search);
        mBtnHome = findViewById(R.id.btn_home);
        mETinfo = findViewById(R.id.myEditQuery);

        mWebView = findViewById(R.id.myWebViewContent);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Site pages rely on JavaScript; the custom client that follows records the language and
        // query from each followed link and keeps navigation inside this WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new webViewClient());

        SharedPreferences mySharedPreferences = getSharedPreferences("alvanix",
                Activity.MODE_PRIVATE);
        curLang = mySharedPreferences.getString("lang","en");
        // Uri.encode escapes the stored code so characters like '&' or spaces cannot split the
        // query string.
        String strURL = "http://www.lookupdict.example/android/home.aspx?l="+Uri.encode(curLang);
        mWebView.loadUrl(strURL);

        mAdview = findViewById(R.id.myAdBottom);
        mAdview.loadAd(new AdRequest.Builder().build());
        mAdview.setVisibility(View.VISIBLE);

        // The check runs on a background thread; if it reports an update, the task calls
        // showNoticeDialog on this manager, which was built with this activity.
        UpdateManager dmgr = new UpdateManager(MainActivity.this);
        UpdateTask updTask = new UpdateTask(dmgr);
        updTask.execute();

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strQuery = mETinfo.getText().toString();
                // Trimming first makes a query of only spaces count as empty: "  " becomes "" and
                // only the toast appears.
                strQuery = strQuery.trim();

                if(strQuery.length() == 0){
                    Toast.makeText(MainActivity.this, "查询内容不能为空!", Toast.LENGTH_LONG).show();
                }else{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Dismissing the keyboard leaves the result page visible once it loads.
                    imm.hideSoftInputFromWindow(mETinfo.getWindowToken(), 0);

                    SharedPreferences myLangPreferences = getSharedPreferences("alvanix",
                            Activity.MODE_PRIVATE);
                    // Re-read rather than reusing the onCreate value, because a link on the site
                    // may have stored a new language since then.
                    curLang = myLangPreferences.getString("lang","en");
                    // For example, the query "a b" with lang "en" yields q=a%20b&l=en.
                    String strURL = "http://www.lookupdict.example/android/m.aspx?q="+Uri.encode(strQuery)
                            +"&l="+Uri.encode(curLang);
                    mWebView.loadUrl(strURL);
                }
            }
        });

        mBtnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myLangPreferences = getSharedPreferences("alvanix",
                        Activity.MODE_PRIVATE);
                curLang = myLangPreferences.getString("lang","en");
                String strURL = "http://www.lookupdict.example/android/home.aspx?l="+Uri.encode(curLang);
                mWebView.loadUrl(strURL);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; the positive button calls finish, and the
        // negative handler is empty, so that button only dismisses the dialog.
        new AlertDialog.Builder(this)
            .setTitle("确认退出词典吗？")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
            .show();
    }

}
