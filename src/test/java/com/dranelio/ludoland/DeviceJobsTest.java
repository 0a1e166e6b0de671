package com.dranelio.ludoland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.content.FileProvider;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

/** Photos, app update, review, install referrer, vibration and consent, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost(null).start(null);
    }

    // ------------------------------------------------------------------ photos

    @Test
    public void getPhotoFromTheGalleryWithoutCropSavesItUnderTheWritePath() throws Exception {
        File dir = new File(host.main().getFilesDir(), "game");
        dir.mkdirs();
        host.get("SetWritePath", dir.getPath());
        String path = pickFromGallery(false);
        assertEquals(dir.getPath(), new File(path).getParent());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(40, saved.getWidth());
    }

    @Test
    public void getPhotoFromTheGalleryWithCropGivesTheCroppedFile() throws Exception {
        String path = pickFromGallery(true);
        assertEquals(new File(host.main().getCacheDir(), "crop").getPath(), new File(path).getParent());
        // the 40x30 picture cut to 2:1 about its centre (40x20), then scaled down to fit 20x20
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(20, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
    }

    @Test
    public void getPhotoWithoutStorageAccessAsksForIt() {
        host.post("getPhoto", "{\"photoType\":2,\"cropEnabled\":false,\"width\":100,\"height\":100,\"aspectX\":1,\"aspectY\":1}");
        for (Intent started : host.outside) {
            assertTrue(started.toString(), !Intent.ACTION_PICK.equals(started.getAction()));
        }
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(host.main()).getLastRequestedPermission().requestedPermissions);
    }

    /** The game asks for a gallery photo, the user picks one; returns the path the game was given. */
    private String pickFromGallery(boolean crop) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(host.main().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(picture());
        }
        host.post("getPhoto", "{\"photoType\":2,\"cropEnabled\":" + crop + ",\"width\":20,\"height\":20,\"aspectX\":2,\"aspectY\":1}");
        Intent pick = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        int mark = host.game.size();
        Uri uri = FileProvider.getUriForFile(host.main(), "com.dranelio.ludoland.fileprovider", picked);
        shadowOf(host.main()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        host.settle();
        List<String> got = host.since(mark);
        assertEquals(got.toString(), 1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("JavaBack.backSelectPhoto(\"") && got.get(0).endsWith(".jpg\")"));
        String path = got.get(0).substring("JavaBack.backSelectPhoto(\"".length(), got.get(0).length() - 2);
        assertTrue(path, new File(path).isFile());
        return path;
    }

    private static byte[] picture() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ app update

    @Test
    public void downAppThenInsAppHandsTheDownloadToTheInstaller() throws Exception {
        byte[] apk = "PK-new-version".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/ludo-2.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/ludo-2.apk";
        try {
            host.post("insApp", url);
            assertTrue(host.outside.isEmpty());
            host.post("downApp", url);
            File file = new File(host.main().getFilesDir(), "ludo-2.apk");
            for (int i = 0; i < 100 && !file.isFile(); i++) {
                Thread.sleep(50);
            }
            host.post("insApp", url);
        } finally {
            server.stop(0);
        }
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.dranelio.ludoland.fileprovider/files/ludo-2.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, Files.readAllBytes(new File(host.main().getFilesDir(), "ludo-2.apk").toPath()));
    }

    // ------------------------------------------------------------------ review, referrer, vibration, consent

    @Test
    public void showCommentLaunchesTheStoreReview() {
        int launched = ReviewManager.getLaunchCount();
        host.post("ShowComment", "");
        assertEquals(launched + 1, ReviewManager.getLaunchCount());
    }

    @Test
    public void referrerClientSendsTheEscapedReferrer() {
        String organic = InstallReferrerClient.installReferrer;
        InstallReferrerClient.installReferrer = "utm_source=ads&utm_content=say \"hi\"";
        int mark = host.game.size();
        try {
            host.post("referrerClient", "");
        } finally {
            InstallReferrerClient.installReferrer = organic;
        }
        assertEquals(List.of("JavaBack.backInstallReferrer(\"intime\",\"utm_source=ads&utm_content=say \\\"hi\\\"\")"),
                host.since(mark));
    }

    @Test
    public void shakeVibratesForTheGivenTime() {
        assertEquals("", host.get("shake", "150"));
        Vibrator vibrator = (Vibrator) host.main().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void consentFormIsNotShownWhenConsentIsNotRequired() throws Exception {
        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        ConsentInformation.updateFormAvailable = true;
        int shown = ConsentForm.timesShown;
        try {
            new GameHost(null).start(null);
        } finally {
            ConsentInformation.updateFormAvailable = false;
        }
        assertEquals(shown, ConsentForm.timesShown);
    }
}
