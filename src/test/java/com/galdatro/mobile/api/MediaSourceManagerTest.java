/*
 * Checks how MediaSourceManager picks its current source among three, using the persisted
 * per-center index, and how failures, successes and reset move it. current() names a source by its
 * metadata URL, or returns null when none is left.
 */
package com.galdatro.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.mobile.state.PersistedData;
import com.galdatro.mobile.state.PersistedDataImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaSourceManagerTest {
    private static MediaSource source(String name) {
        return new MediaSource(name + "/cameras", name + "/history", name + "/clips", name + "/reports", name + "/metadata");
    }

    private static String current(MediaSourceManager manager) {
        MediaSourceManager.MediaSourceInfo info = manager.getCurrentSource();
        return info == null ? null : info.getMediaResourceURL(MediaSourceManager.MediaResource.Metadata);
    }

    @Test
    public void prefersTheSavedSourceOfTheCenterThenTheFirstUnfailed() {
        PersistedData persisted = new PersistedDataImpl(RuntimeEnvironment.getApplication());
        MediaSourceManager manager = new MediaSourceManager(new MediaSource[] {source("a"), source("b"), source("c")}, persisted, "c1");
        persisted.setSavedMediaSourceIndex("c1", 7); // out of range
        persisted.setSavedMediaSourceIndex("c2", 2); // another center's
        // Neither saved index applies here, since 7 is past the three sources and 2 belongs to c2,
        // so source a is current.
        assertEquals("a/metadata", current(manager));
        manager.sourceFailed(manager.getCurrentSource());
        // Source a failed, so b is current, and its success saves index 1 for c1.
        manager.sourceSucceeded(manager.getCurrentSource());
        assertEquals(Integer.valueOf(1), persisted.getSavedMediaSourceIndex("c1"));

        // The saved source failed: the first unfailed one, not the one after it.
        manager.reset();
        // reset clears the failures, which makes the saved b current again; when b fails the
        // manager goes back to a, the first source that has not failed.
        manager.sourceFailed(manager.getCurrentSource());
        assertEquals("a/metadata", current(manager));
        manager.sourceFailed(manager.getCurrentSource());
        assertEquals("c/metadata", current(manager));
        manager.sourceFailed(manager.getCurrentSource());
        // All three have failed, so there is no current source until reset, which prefers the
        // saved b again.
        assertNull(current(manager));
        manager.reset();
        assertEquals("b/metadata", current(manager));
        // An empty source list has no current source.
        assertNull(current(new MediaSourceManager(new MediaSource[0], persisted, "c1")));
    }
}
