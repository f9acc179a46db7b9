/*
 * Robolectric tests that drive MainActivity through its WebView, buttons, back dialog and update
 * check. They share state through the "alvanix" preferences, where lang picks the page language
 * and update_url points the check at a temporary local file. Each test asserts on the WebView's
 * last loaded URL, the latest toast or dialog, or the started intent.
 */
package net.alvanix.alvanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every expected address is this prefix followed by a page and the language as the l
     * parameter.
     */
    private static final String SITE = "http://www.lookupdict.example/android/";

    private MainActivity open() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("alvanix", Context.MODE_PRIVATE);
    }

    private String lastUrl(MainActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.myWebViewContent)).getLastLoadedUrl();
    }

    private void click(View v) {
        v.performClick();
        // Runs work the click posted to the main thread, so its effects are visible before the
        // next assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensHomeInSavedLanguageWithAd() {
        MainActivity a = open();
        // With no saved lang the page uses en, and a lang saved later takes effect on the next
        // launch.
        assertEquals(SITE + "home.aspx?l=en", lastUrl(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.myAdBottom).getVisibility());
        prefs().edit().putString("lang", "fr").commit();
        assertEquals(SITE + "home.aspx?l=fr", lastUrl(open()));
    }

    @Test
    public void searchLoadsEncodedWordAndRefusesBlank() {
        MainActivity a = open();
        EditText box = a.findViewById(R.id.myEditQuery);
        // Input that is blank after trimming shows a toast and leaves the page unchanged.
        box.setText("  ");
        click(a.findViewById(R.id.btn_search));
        assertEquals("查询内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(SITE + "home.aspx?l=en", lastUrl(a));
        box.setText(" good day ");
        click(a.findViewById(R.id.btn_search));
        // The surrounding spaces are trimmed, and the inner space is percent-encoded as %20.
        assertEquals(SITE + "m.aspx?q=good%20day&l=en", lastUrl(a));
    }

    @Test
    public void homeUsesLanguageSavedNow() {
        MainActivity a = open();
        prefs().edit().putString("lang", "fr").commit();
        click(a.findViewById(R.id.btn_home));
        assertEquals(SITE + "home.aspx?l=fr", lastUrl(a));
    }

    @Test
    public void siteLinkSavesLanguageAndFillsBox() {
        MainActivity a = open();
        WebView web = a.findViewById(R.id.myWebViewContent);
        String link = SITE + "m.aspx?q=chat&l=fr";
        // The client handles the link itself and returns true. A link on the site saves its l
        // value as lang, puts its q value in the box and is loaded. A link to another host leaves
        // lang unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals("fr", prefs().getString("lang", null));
        assertEquals("chat", ((EditText) a.findViewById(R.id.myEditQuery)).getText().toString());
        assertEquals(link, lastUrl(a));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/m.aspx?l=de");
        assertEquals("fr", prefs().getString("lang", null));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity a = open();
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出词典吗？", shadowOf(dialog).getTitle());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        // The negative button only closes the dialog, while the positive one finishes the
        // activity.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());
    }

    // The update check reads a local version file, a missing one when text is null
    private MainActivity openWithVersionFile(String text) throws Exception {
        File file = File.createTempFile("version", ".txt");
        // Deleting the file makes the open fail, which is the path for an unreadable version file.
        if (text == null) file.delete(); else Files.writeString(file.toPath(), text);
        prefs().edit().putString("update_url", file.toURI().toString()).commit();
        MainActivity a = open();
        // SERIAL_EXECUTOR runs tasks one at a time, in order. So once this empty task completes,
        // any check the activity queued before it has finished, and idling the main looper then
        // delivers its result, such as the dialog.
        FutureTask<Object> afterCheck = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterCheck);
        afterCheck.get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void newerVersionOffersItsApk() throws Exception {
        // Code 2 is newer than the installed code, so the positive button starts a view intent for
        // the second line.
        MainActivity a = openWithVersionFile("2\nhttp://localhost/a.apk");
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/a.apk", intent.getDataString());
    }

    @Test
    public void sameOrUnreadableVersionOffersNothing() throws Exception {
        // A one-line file with code 1 is expected not to be newer, and a missing file fails to
        // open. So no dialog appears, and a direct call also returns false.
        openWithVersionFile("1");
        MainActivity a = openWithVersionFile(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new UpdateManager(a).isUpdate());
    }
}
