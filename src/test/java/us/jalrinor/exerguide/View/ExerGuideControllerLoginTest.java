/*
 * Signs in through the shared ExerGuideController and checks what the controller and the
 * TrainerPlus database hold afterwards for an independent trainer account. login wraps the
 * asynchronous call by handing the controller an Answer callback and idling until either onSuccess
 * or onFail has fired.
 */
package us.jalrinor.exerguide.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.jalrinor.exerguide.AppRun;
import us.jalrinor.library.core.TrainerPlus;
import us.jalrinor.library.model.TPExercise;

/** Sign-in through ExerGuideController.login against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExerGuideControllerLoginTest {

    /** Records the one answer the controller gives. */
    private static final class Answer implements IExerGuideController {
        /**
         * Set by onSuccess; together with error it forms the stop condition of the wait in login.
         */
        boolean success;
        ExerGuideController.ExerGuideErrors error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFail(ExerGuideController.ExerGuideErrors error) {
            this.error = error;
        }
    }

    private static Answer login(String email, String password) {
        Answer answer = new Answer();
        ExerGuideController.shared().login(email, password, answer);
        // Returns on either answer, so a failed sign-in shows up in the caller's success
        // assertion.
        AppRun.idleUntil(() -> answer.success || answer.error != null);
        return answer;
    }

    @Test
    public void independentTrainerSignsInWithFirstClientAndCustomExercises() throws Exception {
        Answer answer = login("ivy.independent@mail.example", "ivy-pass-301");

        assertTrue(answer.success);
        ExerGuideController controller = ExerGuideController.shared();
        assertTrue(controller.isTrainer());
        assertTrue(controller.isTrainerIndependent());
        assertEquals("Ivy", controller.getTrainer().getFirstName());
        // The first client of her list becomes the selected client.
        assertEquals("Ian", controller.getSelectedClient().getFirstName());
        assertEquals(104, controller.getSelectedClient().getNumericID());
        // Her custom exercise comes through custom_exercises and exercise_detail into the database.
        AppRun.idleUntil(() -> TrainerPlus.shared().getExercise(5001) != null);
        TPExercise custom = TrainerPlus.shared().getExercise(5001);
        assertEquals("Box Step-Up", custom.getName());
        assertTrue(custom.isCustom());
    }
}
