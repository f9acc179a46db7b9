/*
 * Runs UpdateManager.isUpdate off the UI thread and, back on the UI thread, shows the manager's
 * notice dialog when the check succeeded.
 */
package net.alvanix.alvanix;

import android.os.AsyncTask;

public class UpdateTask extends AsyncTask<String,Integer,String> {

    private UpdateManager mUpdmgr;

    public UpdateTask(UpdateManager updm){
        super();
        mUpdmgr = updm;
    }

    @Override
    protected String doInBackground(String... params){
        boolean ret = mUpdmgr.isUpdate();
        // The boolean result crosses threads encoded as the string "yes" or "no".
        String strRet = "no";
        if(ret)
            strRet = "yes";
        return strRet;
    }

    @Override
    protected void onPostExecute(String result){
        if(result == "yes"){
            mUpdmgr.showNoticeDialog();
        }
    }
}
