package us.jalrinor.exerguide.View.Utility;

/**
 * Shared texts and Bundle keys. The kPREMIUM_* texts are HTML (shown through Html.fromHtml), and
 * kCANCEL_SUBSCRIPTION_MESSAGE is a format string with one %s for the plan name.
 */
public class ExerGuideConstants {

    // Bundle keys for opening a filter detail screen
    public static final String kPOSITION = "position";
    /**
     * The filter detail screen reads this key together with kPOSITION, so the key strings must
     * match on the sending and the reading side.
     */
    public static final String kFILTER_TYPE = "filterType";

    // Filter section notes shown at the top of the filter detail screen
    public static final String kFILTERS_TYPE = "Pick the types of exercise you want to see.";
    public static final String kFILTERS_MUSCLE = "Pick the muscles you want to work.";
    public static final String kFILTERS_EQUIPMENT = "Pick the equipment you have available.";
    public static final String kFILTERS_ENVIRONMENT = "Pick where you are going to train.";
    public static final String kFILTERS_MOVEMENT = "Pick the movements you want to train.";

    /**
     * Plain text, unlike the kPREMIUM_* texts below.
     */
    public static final String kBASIC_TRAINER_TITLE = "Basic Plan";
    public static final String kBASIC_TRAINER_MESSAGE = "Your trainer account is on the basic plan, which includes the free exercises only. Upgrade your trainer plan to use every exercise and workout.";

    /**
     * The bold tags render only when passed through Html.fromHtml; set as plain text they show as
     * written.
     */
    public static final String kPREMIUM_TITLE = "<b>Go Premium</b>";
    public static final String kPREMIUM_MESSAGE = "Get every exercise and workout in the library.<br/><br/>Sign in, or create an account to subscribe.";
    public static final String kPREMIUM_MESSAGE_SIGNED_IN = "Get every exercise and workout in the library with a monthly or annual subscription.";

    public static final String kCANCEL_SUBSCRIPTION_TITLE = "Cancel Subscription";
    /**
     * Fill with String.format and exactly one argument, the plan name. A literal percent sign
     * added to this text would have to be written as %%.
     */
    public static final String kCANCEL_SUBSCRIPTION_MESSAGE = "Are you sure you want to cancel your %s subscription?";
    public static final String kCANCEL_SUBSCRIPTION_ERROR_MESSAGE = "Sorry, your subscription could not be cancelled at the moment. Please try again later.";
}
