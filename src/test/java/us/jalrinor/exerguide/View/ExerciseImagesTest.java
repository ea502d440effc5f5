package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;

/** When the exercise list asks for row images (ExerGuideController.fetchJpegImageIfNecessary). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseImagesTest {

    private static TPExercise exercise(String name) {
        for (TPExercise exercise : TrainerPlus.shared().cacheExercises()) {
            if (name.equals(exercise.getName())) {
                return exercise;
            }
        }
        throw new AssertionError(name + " not in the exercise list");
    }

    private static File jpeg(String imageName) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "mobile_jpgs/" + imageName + ".jpg");
    }

    @Test
    public void rowsAskForBatchesInListOrderAndForTheirOwnImageOtherwise() {
        ExerGuideController images = ExerGuideController.shared();
        images.setExerciseList();
        AppRun.idleUntil(() -> TrainerPlus.shared().cacheExercises().size() == 16);

        // In list order, after a first batch of 30: row 14 asks for nothing, row 15 (half of 30)
        // for the next batch.
        images.setJpegImageIndex(30);
        images.fetchJpegImageIfNecessary(14, exercise("Medicine Ball Slam"));
        assertEquals(30, images.getJpegImageIndex());
        images.fetchJpegImageIfNecessary(15, exercise("Medicine Ball Slam"));
        assertEquals(60, images.getJpegImageIndex());

        // Sorted newest first, each row asks for its own image, except one whose download failed.
        images.sortExerciseList();
        assertEquals(0, images.getJpegImageIndex());
        images.addFailedImageDownload(exercise("Standing Side Bend Stretch"));
        images.fetchJpegImageIfNecessary(0, exercise("Standing Side Bend Stretch"));
        images.fetchJpegImageIfNecessary(3, exercise("Medicine Ball Slam"));
        AppRun.idleUntil(() -> jpeg("13").exists());
        AppRun.idle(500);
        assertFalse(jpeg("16").exists());
        assertEquals(0, images.getJpegImageIndex());
    }
}
