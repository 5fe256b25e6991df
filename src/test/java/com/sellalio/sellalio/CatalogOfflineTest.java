/*
 * Checks that the anchor and mindfulness catalogs are saved to per-user private files and read
 * back from those files when the server fails. catalogs flattens both catalogs, with each child's
 * parent ids, into one string, so a whole catalog compares with a single equality. The first test
 * loads online, clears the loaded state, reopens MainActivity offline and expects the identical
 * string. The second test runs both loaders offline with nothing cached and expects each
 * completion callback once and empty catalogs.
 */
package com.sellalio.sellalio;

import android.content.Context;
import android.content.Intent;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExercise;
import com.sellalio.sellalio.data.MindExerciseManager;
import com.sellalio.sellalio.data.MindMainTheme;
import com.sellalio.sellalio.data.MindSubTheme;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatalogOfflineTest extends AppRun {

    @Test
    public void catalogsComeFromTheUsersCacheWhenTheServerFails() throws Exception {
        login("pat@example.org", true);
        String online = catalogs();
        // One anchor as catalogs writes it: index 2, id anchor_confidence, then the anchor values
        // and the timecodes.
        assertTrue(online, online.contains("2anchor_confidence[0, 300, 150, 300][1.0, 2.0]"));
        assertTrue(online, online.contains("sub_carreetheme_respiration:ex_carree_1sub_carreetheme_respiration,ex_carree_2"));
        for (String file : new String[] {"anchors", "exercices", "themes", "subThemes"}) {
            // The user's directory name is the email with "@" written as "(at)"; all four catalog
            // files must exist after the online load.
            assertTrue(file, new File(app().getDir("pat(at)example.org", Context.MODE_PRIVATE), file).isFile());
        }

        // Clearing the loaded flag and the manager singleton forces the next start to load the
        // catalogs again instead of reusing what is in memory.
        Loader.setStaticDataInitialized(false);
        setStatic(MindExerciseManager.class, "instance", null);
        // The predicate accepts the activity at once; the comparison below is what proves the
        // offline load worked.
        offline(() -> openMain(new Intent(app(), MainActivity.class)), main -> true);
        assertEquals(online, catalogs());
    }

    @Test
    public void withNoCacheAndNoServerTheLoadersStillReport() throws Exception {
        // Counts completion callbacks; the wait ends when both loaders have reported, even though
        // neither had data.
        int[] reports = new int[1];
        offline(() -> {
            MindExerciseManager.getInstance().loadAll(app(), () -> reports[0]++);
            AnchorExercice.loadAll(app(), () -> reports[0]++);
            return reports;
        }, r -> r[0] == 2);
        // An empty string means there were no anchors and no themes at all.
        assertEquals("", catalogs());
        assertTrue(MindExerciseManager.getInstance().getExercises().isEmpty());
    }

    private static String catalogs() {
        StringBuilder s = new StringBuilder();
        for (AnchorExercice a : AnchorExercice.getExercices()) {
            s.append(a.getIndex()).append(a.getId()).append(Arrays.toString(a.getAnchor())).append(Arrays.toString(a.getTimecodes()));
        }
        for (MindMainTheme theme : MindExerciseManager.getInstance().getThemes()) {
            s.append('/').append(theme.getId());
            for (MindSubTheme sub : theme.getSubThemes()) {
                // The sub-theme id is followed directly by its theme id, e.g.
                // "sub_carreetheme_respiration", so a broken parent link changes the string.
                s.append(' ').append(sub.getId()).append(sub.getTheme().getId()).append(':');
                for (MindExercise exercise : sub.getExercises()) {
                    s.append(exercise.getId()).append(exercise.getSubTheme().getId()).append(exercise.getTheme().getId()).append(',');
                }
            }
        }
        return s.toString();
    }
}
