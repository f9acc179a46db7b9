/*
 * Intercepts every link the WebView follows. It saves an "l" parameter from the site's hosts as
 * the preferred language, copies any "q" parameter into the search box, and then loads the URL in
 * the same view.
 */
package net.alvanix.alvanix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

class webViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView v , String url) {

        Uri uri = Uri.parse(url);
        String strHost = uri.getHost();
        String strLang = uri.getQueryParameter("l");
        String strQuery = uri.getQueryParameter("q");

        // Remember the language chosen on the site's own pages
        if(strHost != null && strHost.toLowerCase().endsWith(".lookupdict.example") && strLang !=null){
            Context viewContext = v.getContext();
            SharedPreferences mySharedPreferences= viewContext.getSharedPreferences("alvanix",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor=mySharedPreferences.edit();
            editor.putString("lang",strLang);
            // commit writes synchronously, so MainActivity's next preference read already sees the
            // new language.
            editor.commit();
        }
        // Mirror the looked-up word into the search box
        if(strQuery != null){
            // The cast relies on the WebView having been inflated by an Activity, as
            // MainActivity's layout is.
            Activity myContext = (Activity) v.getContext();
            if(myContext != null){
                EditText curETinfo = myContext.findViewById(R.id.myEditQuery);
                if(curETinfo != null){
                    curETinfo.setText(strQuery);
                }
            }
        }

        // Loading the URL here and returning true keeps every navigation inside this WebView.
        v.loadUrl(url);
        return true;
    }
}
