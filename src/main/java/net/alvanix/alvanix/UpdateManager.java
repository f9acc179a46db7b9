/*
 * Checks a version file for a newer build and, when there is one, offers to open that build's APK
 * address. isUpdate reads the file and keeps the address in mApkUrl. showNoticeDialog later hands
 * mApkUrl to a view intent, so it should only be called after isUpdate has returned true on the
 * same instance.
 */
package net.alvanix.alvanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class UpdateManager {

    private Context mContext;
    private String mApkUrl;

    public UpdateManager(Context context){
        mContext = context;
    }

    // The version file: the newest versionCode on its first line, that version's APK address on its second
    public boolean isUpdate(){
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences("alvanix",
                Activity.MODE_PRIVATE);
        // A saved update_url replaces the default address, and a file URI works as well because
        // URL.openStream reads local files.
        String strURL = mySharedPreferences.getString("update_url",
                "http://www.lookupdict.example/android/version.aspx");
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(strURL).openStream(), "UTF-8"))){
            int newCode = Integer.parseInt(reader.readLine().trim());
            mApkUrl = reader.readLine();
            int curCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            return newCode > curCode;
        }catch(Exception e){
            // Any failure reports no update instead of throwing: no connection, a missing file, an
            // empty first line (trim on null) or a non-numeric code.
            return false;
        }
    }

    public void showNoticeDialog(){
        new AlertDialog.Builder(mContext)
            .setTitle("软件更新")
            .setMessage("发现新版本，现在更新吗？")
            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens whatever the second line of the version file held, handing it to any
                    // app that can view it.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mApkUrl)));
                }
            })
            .setNegativeButton("以后再说", null)
            .show();
    }
}
