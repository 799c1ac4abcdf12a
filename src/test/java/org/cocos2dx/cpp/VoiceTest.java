/*
 * Tests voice chat on the Java side: recording through MediaRecordUtil's single MediaRecorder,
 * playback through MediaPlayer, and fetching a voice file with UpdateAmrFileJni. Robolectric
 * shadows replace the recorder and the player, a nested shadow makes stop() fail, and a loopback
 * server from GameTest serves the download. Each test begins from a freshly started activity, so
 * the game folder exists before any file is written.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import org.cocos2dx.lib.GameTool;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class VoiceTest extends GameTest {

    private static MediaRecorder recorder() throws ReflectiveOperationException {
        // The recorder is reached by reflection on MediaRecordUtil's private field; a null value
        // means no recording is in progress.
        Field field = MediaRecordUtil.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(MediaRecordUtil.getInstance());
    }

    @Test
    public void recordsAmrIntoTheGameFolderUntilStopped() throws Exception {
        String path = PayTool.StartRecordJni("voice1");
        // The path is the game folder plus the given name plus ".amr".
        assertEquals(GameTool.getSDCard() + "voice1.amr", path);
        MediaRecorder recorder = recorder();
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(path, shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

        // A start made while already recording is ignored: the same recorder is kept and it still
        // writes to the voice1 path.
        PayTool.StartRecordJni("voice2");
        assertSame(recorder, recorder());
        assertEquals(path, shadow.getOutputPath());

        PayTool.stopRecordJni();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // Stopping releases the recorder and clears the field, which is what allows the next start
        // to create a new one.
        assertNull(recorder());
    }

    /** As on a device, stop() fails when the button is released before any audio was captured. */
    @Implements(MediaRecorder.class)
    public static class ShadowEmptyRecording extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Because this test passes, stopRecordJni must absorb this exception rather than pass
            // it on to the game.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = ShadowEmptyRecording.class)
    public void aRecordingStoppedAtOnceIsReleasedForTheNext() throws Exception {
        PayTool.StartRecordJni("voice1");
        MediaRecorder recorder = recorder();
        PayTool.stopRecordJni();
        // Even when stop fails, the recorder must still be released and cleared; otherwise the
        // following start would be ignored, as in the test above.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        PayTool.StartRecordJni("voice2");
        assertEquals(GameTool.getSDCard() + "voice2.amr", shadowOf(recorder()).getOutputPath());
        PayTool.stopRecordJni();
    }

    @Test
    public void playsAFileAndReleasesThePlayerWhenDone() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String path = GameTool.getSDCard() + "voice.amr";
        // MediaInfo(1000, 0) declares a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // This makes setDataSource throw for the broken path, so the first play fails before
        // anything starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/broken.amr"), new IOException("unplayable"));

        PayTool.PlayRecordJni("/broken.amr");
        PayTool.PlayRecordJni(path);
        // Index 1 is used because the broken file's attempt created the first player.
        ShadowMediaPlayer playing = players.get(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // Two seconds is past the 1000 ms clip, so playback completes and the player is released,
        // ending in State.END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
    }

    @Test
    public void fetchesAVoiceFileIntoTheGameFolderAndTellsTheGame() throws Exception {
        byte[] voice = "#!AMR\n voice bytes".getBytes("UTF-8");
        String base = serve(exchange -> {
            exchange.sendResponseHeaders(200, voice.length);
            exchange.getResponseBody().write(voice);
            exchange.close();
        });

        // Port 1 on loopback refuses the connection, so this download fails and only logs an
        // error.
        PayTool.UpdateAmrFileJni("http://127.0.0.1:1/nothing/there.amr");
        shadowOf(Looper.getMainLooper()).idle();
        PayTool.UpdateAmrFileJni(base + "/voice/abc.amr");
        String path = GameTool.getSDCard() + "abc.amr";
        waitFor(() -> nativeCalls().contains("nativeRecordUpdataOver(" + path + ")"));
        // Exactly one report arrives, which shows that the refused download told the game nothing.
        assertEquals(1, nativeCalls().stream().filter(c -> c.startsWith("nativeRecordUpdataOver")).count());
        // The saved file must match the served bytes exactly.
        assertArrayEquals(voice, Files.readAllBytes(Paths.get(path)));
    }
}
