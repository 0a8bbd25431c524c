package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.Googleplaydownloader;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService;
import com.pritatix.sdk.util.ResUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * J29 expansion file (Googleplaydownloader, the main file named by obbFirstVer / obbFirstSize). Missing: on
 * mobile data the player is asked first; cancelling calls back 8. Damaged: the CRC check (4) fails, the file is
 * deleted and the download offered again; going on starts the download service (1), which fails here (3: nothing
 * is fetched), as it does when the service reports the storage full. Sound: every entry's CRC is checked (4,
 * progress 5, then 7 with the file's name); once verified, 7 at once.
 */
public class ExpansionTest extends GameHarness {

    @Test
    public void downloadThenVerify() throws Exception {
        byte[] zip = zip("assets/level1.dat", "assets/level2.dat");
        setting("obbFirstVer", "3");
        // The damaged copy keeps this exact size, so it can only be caught by the CRC check.
        setting("obbFirstSize", String.valueOf(zip.length));
        startGameAndInit();
        // Expansion files are named main.<version>.<package>.obb, here with version 3.
        String obbName = "main.3." + game.getPackageName() + ".obb";
        File obb = new File(Helpers.generateSaveFileName(game, obbName));
        List<String> results = new ArrayList<>();
        Callable<Object> callback = result -> results.add((String) result);

        // no expansion file, on mobile data: the player is asked first; cancelling calls back 8
        PritatixSDK.getInstance().start("Googleplaydownloader", callback, null);
        // Null accepts any showing dialog; the one returned lets the next wait demand a new one.
        Dialog asked = newDialog(null);
        assertEquals(ResUtil.getString(game, "lt_obb_download_remind_msg"),
                ((TextView) dialogView("alertdialog_message")).getText().toString());
        click("btn_negative");
        // Cancelling gives only status 8, with no download started.
        assertEquals(Arrays.asList("{\"status\":\"8\"}"), results);

        // a damaged file (one byte changed, same size): its CRC check fails, it is deleted and the download is
        // offered again; going on starts the download service (1), which fails here (3)
        byte[] damaged = zip.clone();
        // Byte 60 lies in the first entry's data: 30-byte local header + 17-byte name = data from
        // byte 47. Flipping one bit keeps the size and breaks the CRC.
        damaged[60] ^= 1;
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), damaged);
        results.clear();
        PritatixSDK.getInstance().start("Googleplaydownloader", callback, null);
        // Passing the earlier dialog makes the wait need a fresh offer, not the cancelled one.
        newDialog(asked);
        // The damaged file is deleted before the player answers.
        assertFalse(obb.exists());
        click("btn_positive");
        waitFor(() -> results.contains("{\"status\":\"3\"}"));
        // Status 4, checking, comes first, before the failure leads to the offer.
        assertEquals("{\"status\":\"4\"}", results.get(0));
        assertEquals(Arrays.asList("{\"status\":\"1\"}", "{\"status\":\"3\"}"),
                results.subList(results.size() - 2, results.size()));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GoogleplayDownloaderService.class.getName(), service.getComponent().getClassName());
        // the download service's other failure, storage full (state 17), is a failed download too (3)
        results.clear();
        ((Googleplaydownloader) PlugManager.getInstance().getToolPlug("Googleplaydownloader", game))
                .onDownloadStateChanged(17);
        assertEquals(Arrays.asList("{\"status\":\"3\"}"), results);

        // the right file in place: verified entry by entry
        Files.write(obb.toPath(), zip);
        results.clear();
        PritatixSDK.getInstance().start("Googleplaydownloader", callback, null);
        String complete = "{\"status\":\"7\",\"obbName\":[\"" + obbName + "\"]}";
        waitFor(() -> results.contains(complete));
        assertEquals("{\"status\":\"4\"}", results.get(0));
        // Progress reaches 100 before the completion status.
        assertTrue(results.contains("{\"status\":\"5\",\"progress\":\"100\"}"));

        // verified once: answered at once
        results.clear();
        PritatixSDK.getInstance().start("Googleplaydownloader", callback, null);
        // Once verified, only 7 comes back, with no new check (4).
        assertEquals(Arrays.asList(complete), results);
    }

    /** Waits for a dialog other than the previous one and returns it. */
    private Dialog newDialog(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** An expansion zip as they are made: entries stored, uncompressed. */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                // Each entry is 23 bytes × 2000 = 46,000 bytes, so the data spans far beyond byte
                // 60.
                byte[] data = (name + " data\n").repeat(2000).getBytes("UTF-8");
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(name);
                // A STORED entry must have its size and CRC set before putNextEntry, or
                // ZipOutputStream throws.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
