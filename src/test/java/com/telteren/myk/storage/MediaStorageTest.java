/*
 * Takes MediaStorage through its lifecycle on mounted external storage: saving downloaded videos
 * and photos under DCIM/Myk with a myk_ prefix, creating audio and mix files in .tmp and moving
 * them out, listing audios, deleting files and clearing the temp folder. All steps share one
 * storage instance and the files on disk, so their order matters. The duplicate save relies on the
 * first save, the single listed audio relies on exactly one moved file, and the failed second
 * delete relies on the first.
 */
package com.telteren.myk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.telteren.myk.model.LocalMediaFile;
import com.telteren.myk.model.LocalMediaFileType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Where downloads, audios and mixes are written and under which names. */
@RunWith(RobolectricTestRunner.class)
public class MediaStorageTest {

    @Test
    public void namingAndMoves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is marked mounted before MediaStorage is built, so its DCIM paths are usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStorage storage = new MediaStorage(app);
        File myk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Myk");

        File video = storage.saveVideoFile(new ByteArrayInputStream(new byte[] {1, 2, 3}), "GOPR0001.MP4");
        assertEquals(new File(myk, "download/videos/myk_GOPR0001.MP4"), video);
        assertEquals(3, Files.size(video.toPath()));
        // Downloads pass through .tmp under their camera name and must not remain there after the
        // save.
        assertFalse("no temp copy left", new File(myk, ".tmp/GOPR0001.MP4").exists());
        try {
            // The same camera name again must fail with an IOException and leave the first file's
            // 3 bytes intact.
            storage.saveVideoFile(new ByteArrayInputStream(new byte[] {4}), "GOPR0001.MP4");
            fail("a second download of one name must not overwrite the first");
        } catch (IOException expected) {
            assertEquals(3, Files.size(video.toPath()));
        }
        File photo = storage.savePhotoFile(new ByteArrayInputStream(new byte[] {9}), "GOPR0003.JPG");
        assertEquals(new File(myk, "download/photos/myk_GOPR0003.JPG"), photo);

        File recorded = storage.createAudioFile();
        // Recorded audio starts in DCIM/Myk/.tmp as an already created file named myk_ plus
        // digits.
        assertEquals(new File(myk, ".tmp"), recorded.getParentFile());
        assertTrue(recorded.getName().matches("myk_\\d+\\.wav") && recorded.isFile());
        Files.write(recorded.toPath(), new byte[] {5, 6});
        // Moving puts the audio in the app's own external files under Myk/audios and removes the
        // .tmp file.
        File audio = storage.moveToAudios(recorded.getAbsolutePath());
        assertEquals(new File(app.getExternalFilesDir("Myk"), "audios"), audio.getParentFile());
        assertTrue(audio.getName().matches("myk_\\d+\\.wav"));
        assertFalse(recorded.exists());
        List<LocalMediaFile> audios = storage.listAudios();
        // Only the one audio moved above is listed.
        assertEquals(1, audios.size());
        assertEquals(audio.getAbsolutePath(), audios.get(0).getFilePath());
        assertEquals(LocalMediaFileType.AUDIO, audios.get(0).getLocalMediaFileType());

        File mixTemp = storage.createMixTempFile();
        Files.write(mixTemp.toPath(), new byte[] {7});
        File mix = storage.moveToMixes(mixTemp);
        assertEquals(new File(myk, "mix"), mix.getParentFile());
        // Mixes land in DCIM/Myk/mix, named by digits only.
        assertTrue(mix.getName().matches("\\d+\\.mp4") && mix.isFile());
        assertFalse(mixTemp.exists());

        // deleteFile returns false for a directory and leaves it in place.
        assertFalse("a directory is not deleted", storage.deleteFile(myk.getAbsolutePath(), 0));
        assertTrue(storage.deleteFile(video.getAbsolutePath(), 0));
        assertFalse(video.exists());
        // A second delete of the same path returns false because the file is gone.
        assertFalse(storage.deleteFile(video.getAbsolutePath(), 0));

        File stray = new File(myk, ".tmp/frames1/img-0001.png");
        assertTrue(stray.getParentFile().mkdirs());
        assertTrue(stray.createNewFile());
        // Clearing removes files in nested folders under .tmp but keeps the folder itself.
        storage.cleanUpTempFolder();
        assertFalse(stray.exists());
        assertTrue("the temp folder itself stays", new File(myk, ".tmp").isDirectory());
    }
}
