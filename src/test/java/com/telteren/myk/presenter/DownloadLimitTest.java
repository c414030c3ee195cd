/*
 * Builds MediaListPresenter on a proxy view that answers getContext with the application and
 * returns null for every other call. It then checks canDownload against the default free count
 * plus any bonus downloads, minus the downloads already used in the stored FreeUserLimitation.
 */
package com.telteren.myk.presenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telteren.myk.model.FreeUserLimitation;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.CameraMediaListView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free-tier download limit, with the app's Remote Config defaults (5 free downloads, limited). */
@RunWith(RobolectricTestRunner.class)
public class DownloadLimitTest {

    @Test
    public void freeDownloadsAndBonusCount() {
        Context app = RuntimeEnvironment.getApplication();
        CameraMediaListView view = (CameraMediaListView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CameraMediaListView.class}, (p, m, a) -> m.getName().equals("getContext") ? app : null);
        MediaListPresenter presenter = new MediaListPresenter(view);
        VideoPreferencesStore prefs = new VideoPreferencesStore(app);

        // A new user has used none of the downloads, so 5 fits and 6 exceeds the 5 free.
        assertTrue("a new user may download the 5 free", presenter.canDownload(5));
        assertFalse(presenter.canDownload(6));
        assertFalse("several at once is restricted", presenter.isMultiDownloadAllowed());

        // With four used and two bonus, 5 + 2 − 4 = 3 remain, so 3 passes and 4 fails. The
        // limitation must be saved back for the presenter to see it.
        FreeUserLimitation limitation = prefs.getFreeUserLimitation();
        limitation.increaseDownloadCount();
        limitation.increaseDownloadCount();
        limitation.increaseDownloadCount();
        limitation.increaseDownloadCount();
        limitation.setBonusDownloadCount(2);
        prefs.saveFreeUserLimitation(limitation);
        assertTrue("5 free + 2 bonus, 4 used: 3 more", presenter.canDownload(3));
        assertFalse(presenter.canDownload(4));
    }
}
