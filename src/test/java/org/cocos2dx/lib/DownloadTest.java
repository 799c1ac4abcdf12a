/*
 * Tests the APK update flow and the HTTP helper against a loopback server.
 * GameTool.startDownLoadApkJni is called from a separate game thread, and the test then drives the
 * started DownLoadService by hand and checks the progress dialog, the install Intent and the saved
 * file. A latch lets a response stall partway through its body, and WaitTime is lowered so the
 * service notices a stall quickly. Cleanup cancels the service, releases any stalled handler and
 * quits every background looper, so no thread outlives a test.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.hymj.wxapi.HttpUtil;

import org.cocos2dx.cpp.GameTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class DownloadTest extends GameTest {

    private final byte[] apk = new byte[600000];
    private final CountDownLatch unstall = new CountDownLatch(1);

    @Before
    public void resetDownloads() {
        DownLoadService.cancelUpdate = false;
        DownLoadService.WaitTime = 1;
        // Setting the last byte to 7 means a truncated or zero-filled file fails the byte
        // comparison.
        apk[apk.length - 1] = 7;
    }

    @After
    public void stopWatchdog() throws InterruptedException {
        // Setting cancelUpdate, clearing the listener and restoring WaitTime to 30 returns the
        // service's static state to normal for the next test.
        DownLoadService.cancelUpdate = true;
        DownLoadService.mListener = null;
        DownLoadService.WaitTime = 30;
        // countDown releases any handler still blocked in await, so the server can stop.
        unstall.countDown();
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper()) {
                // quitSafely followed by join waits for each background looper thread to end
                // before the next test starts.
                looper.quitSafely();
                looper.getThread().join();
            }
    }

    /** Serves body; when sendFirst is shorter, stalls after those bytes until the test ends. */
    private String serve(byte[] body, int sendFirst) throws Exception {
        return serve(exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            // The full length is declared but only sendFirst bytes are written, so the client
            // keeps waiting for the rest.
            exchange.getResponseBody().write(body, 0, sendFirst);
            exchange.getResponseBody().flush();
            try {
                if (sendFirst < body.length)
                    unstall.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        }) + "/game.apk";
    }

    /** The game asks for an update from its own thread; the test starts and binds the service as Android would. */
    private Dialog startUpdate(String url) throws Exception {
        ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class).create();
        // Robolectric does not bind services by itself, so binding to DownLoadService is given the
        // binder from this service instance.
        shadowOf(application()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownLoadService.class), service.get().onBind(null));
        int[] answer = new int[1];
        // The JNI call must return from a thread other than the main one without waiting on the
        // main looper; the join gives up after 5 s, and the assertion then catches a hang.
        Thread gameThread = new Thread(() -> answer[0] = GameTool.startDownLoadApkJni("Update", "hymj", url));
        gameThread.start();
        gameThread.join(5000);
        assertEquals("the game goes on", 1, answer[0]);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(application()).getNextStartedService()) != null);
        assertEquals(url, started[0].getStringExtra("url"));
        // startCommand delivers the started Intent to the service, as Android would do.
        service.withIntent(started[0]).startCommand(0, 1);
        return ShadowDialog.getLatestDialog();
    }

    private android.app.Application application() {
        return activity.getApplication();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void updateShowsProgressThenAsksToInstallTheApk() throws Exception {
        Dialog dialog = startUpdate(serve(apk, apk.length));
        assertEquals("Update", text(dialog, R.id.title));
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        waitFor(() -> !dialog.isShowing());
        // The message shows the name passed in and the file's size; 100% and a full progress bar
        // confirm that every byte arrived.
        assertEquals("hymj(0.58MB)", text(dialog, R.id.msg));
        assertEquals("100%", text(dialog, R.id.proshow));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pro)).getProgress());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(install[0].getData().getPath());
        // The APK is saved in the app's private files directory under the URL's last segment.
        assertEquals(new File(activity.getFilesDir(), "game.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aTooSmallFileFailsAndTheButtonCloses() throws Exception {
        // All 524800 bytes are sent, yet the download is still reported as a failure.
        Dialog dialog = startUpdate(serve(new byte[524800], 524800));
        waitFor(() -> text(dialog, R.id.msg).equals("下载失败：抱歉，下载失败了!"));
        // Waiting 1.5 s, longer than the lowered WaitTime, shows that the finished download does
        // not later replace the failure with a stall message.
        Thread.sleep(1500);
        assertEquals("no stall once it ended", "下载失败：抱歉，下载失败了!", text(dialog, R.id.msg));
        View button = dialog.findViewById(R.id.btn_enter);
        waitFor(button::hasOnClickListeners);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void aStalledDownloadReportsTheNetwork() throws Exception {
        // Only 10000 of the 600000 bytes are sent, so the transfer stalls until the service gives
        // up.
        Dialog dialog = startUpdate(serve(apk, 10000));
        waitFor(() -> text(dialog, R.id.msg).startsWith("由于网络原因安装过程被中断"));
    }

    @Test
    public void savesIntoTheGameFolderUnderTheGivenName() throws Exception {
        // isSaveSdCard and fileName make the service save into the game folder under the given
        // name instead of the files directory.
        Intent intent = new Intent().putExtra("url", serve(apk, apk.length))
                .putExtra("isSaveSdCard", true).putExtra("fileName", "res.zip");
        Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
        File file = new File(GameTool.getSDCard() + "res.zip");
        waitFor(() -> file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void httpsGetReturnsTheBodyOrNothing() throws Exception {
        // sendFirst is 9 because "牌局 ok" takes 9 bytes in UTF-8 (two 3-byte characters, a space
        // and "ok"), so the full body is sent and nothing stalls.
        String url = serve("牌局 ok".getBytes("UTF-8"), 9);
        assertEquals("牌局 ok", HttpUtil.httpsGet(url));
        // An unreachable address gives an empty string, not null or an exception.
        assertEquals("", HttpUtil.httpsGet("http://127.0.0.1:1/"));
    }
}
