/*
 * Holds the app's colour palette as the TPColours enum: each constant carries a fixed int code and
 * a "#RRGGBB" value that getColour turns into an Android ARGB int. Static methods on the enum pick
 * a palette entry for roles such as backgrounds, text, the main theme, favourites and requests,
 * switching on TrainerPlus.shared().company(). Several role methods set the same colour in every
 * branch and so return one constant; only the clear-filters, main, main-light, main-dark, request
 * and request-light roles differ by company.
 */
package us.jalrinor.library.utility;

import android.graphics.Color;

import us.jalrinor.library.core.TrainerPlus;

public class TPViewUtility {

    /**
     * The int codes run from 0 to 34 in declaration order but are separate from ordinal(), so
     * fromInt keeps working if constants are reordered, provided each code stays unique.
     */
    public enum TPColours {
        lightGreen(0),
        green(1),
        darkGreen(2),
        orange(3),
        lightOrange(4),
        darkOrange(5),
        red(6),
        grey(7),
        lightGrey(8),
        darkGrey(9),
        white(10),
        blue(11),
        lightBlue(12),
        darkBlue(13),
        premiumBlue(14),
        totumBlue(15),
        black(16),
        yellow(17),
        lightRed(18),
        totumLightBlue(19),
        totumDarkBlue(20),
        ghostWhite(21),
        babyPowder(22),
        snow(23),
        lightYellow(24),
        navy(25),
        snowPeeYellow(26),
        deepPink(27),
        rockGrey(28),
        violet(29),
        nhfdRed(30),
        nhfdLightRed(31),
        fitStudiosRed(32),
        nhfdLightBlue(33),
        nhfdDarkBlue(34);

        /**
         * Code returned by getValue and matched by fromInt; set once in the constructor.
         */
        private final int value;

        TPColours(int value) {

            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over values() for a matching code: 3 gives orange, and an unknown code
         * such as 35 gives null, which callers must check.
         */
        public static TPColours fromInt(int value) {

            for (TPColours color : values()) {
                if (color.getValue() == value) {
                    return color;
                }
            }

            return null;
        }

        /**
         * Parses the hex string on each call with Color.parseColor, which yields an opaque ARGB
         * int, e.g. "#000000" gives 0xFF000000. Each of the 35 constants has its own case, so the
         * starting 0, fully transparent, is returned only for a constant added without one.
         */
        public int getColour() {

            int colour = 0;

            switch (this) {

                case black:
                    colour = Color.parseColor("#000000");
                    break;
                case white:
                    colour = Color.parseColor("#FFFFFF");
                    break;
                case darkGreen:
                    colour = Color.parseColor("#558E09");
                    break;
                case green:
                    colour = Color.parseColor("#84BD3C");
                    break;
                case lightGreen:
                    colour = Color.parseColor("#D8EDBC");
                    break;
                case darkOrange:
                    colour = Color.parseColor("#9B4200");
                    break;
                case orange:
                    colour = Color.parseColor("#FF6C00");
                    break;
                case lightOrange:
                    colour = Color.parseColor("#FFA664");
                    break;
                case red:
                    colour = Color.parseColor("#EB050C");
                    break;
                case lightRed:
                    colour = Color.parseColor("#FF9F9F");
                    break;
                case grey:
                    colour = Color.parseColor("#808080");
                    break;
                case lightGrey:
                    colour = Color.parseColor("#E1E1E1");
                    break;
                case darkGrey:
                    colour = Color.parseColor("#444444");
                    break;
                case blue:
                    colour = Color.parseColor("#00ADEF");
                    break;
                case lightBlue:
                    colour = Color.parseColor("#2BC2FC");
                    break;
                case darkBlue:
                    colour = Color.parseColor("#12345B");
                    break;
                case snowPeeYellow:
                    colour = Color.parseColor("#C1B620");
                    break;
                case yellow:
                    colour = Color.parseColor("#FFCC33");
                    break;
                case lightYellow:
                    colour = Color.parseColor("#FAD595");
                    break;
                case premiumBlue:
                    colour = Color.parseColor("#F5F9FF");
                    break;
                case totumBlue:
                    colour = Color.parseColor("#6280A2");
                    break;
                case totumLightBlue:
                    colour = Color.parseColor("#95ADC7");
                    break;
                // darkBlue and totumDarkBlue use the same hex digits in different letter case;
                // parseColor ignores case, so both give the same int.
                case totumDarkBlue:
                    colour = Color.parseColor("#12345b");
                    break;
                case ghostWhite:
                    colour = Color.parseColor("#F8F8FF");
                    break;
                case babyPowder:
                    colour = Color.parseColor("#FEFEFA");
                    break;
                case snow:
                    colour = Color.parseColor("#FFFAFA");
                    break;
                case navy:
                    colour = Color.parseColor("#2E3191");
                    break;
                case deepPink:
                    colour = Color.parseColor("#9B306E");
                    break;
                case rockGrey:
                    colour = Color.parseColor("#797765");
                    break;
                case violet:
                    colour = Color.parseColor("#6920C1");
                    break;
                case nhfdRed:
                    colour = Color.parseColor("#D80100");
                    break;
                case nhfdLightRed:
                    colour = Color.parseColor("#FFA0A0");
                    break;
                case fitStudiosRed:
                    colour = Color.parseColor("#DE4019");
                    break;
                case nhfdLightBlue:
                    colour = Color.parseColor("#459EFF");
                    break;
                case nhfdDarkBlue:
                    colour = Color.parseColor("#205587");
                    break;
            }

            return colour;
        }

        /**
         * Starts from darkGrey and no case changes it, so every company gets darkGrey; a
         * per-company value would be assigned inside its case before the break. The switch still
         * calls company(), so TrainerPlus.shared() must be ready, and a null company makes the
         * switch throw NullPointerException.
         */
        public static TPViewUtility.TPColours defaultDarkerBackgroundColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.darkGrey;

            switch (TrainerPlus.shared().company()) {
                case trainerPlus:

                    break;
                case totum:

                    break;
                case fitStudios:

                    break;
                case nationalHealthFitnessDay:
                // The last named case shares the default branch, so any company value not listed
                // behaves the same here.
                default:

                    break;
            }

            return colours;
        }

        /**
         * Always lightGrey, since every case leaves the starting value.
         */
        public static TPViewUtility.TPColours defaultDarkBackgroundColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.lightGrey;

            switch (TrainerPlus.shared().company()) {
                case trainerPlus:

                    break;
                case totum:

                    break;
                case fitStudios:

                    break;
                case nationalHealthFitnessDay:
                default:

                    break;
            }

            return colours;
        }

        /**
         * Always white; no case overrides it.
         */
        public static TPColours textColorOnDarkBackground(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.white;

            switch (TrainerPlus.shared().company()) {
                case trainerPlus:

                    break;
                case totum:

                    break;
                case fitStudios:

                    break;
                case nationalHealthFitnessDay:
                default:

                    break;
            }

            return colours;
        }

        /**
         * Always black, the counterpart of textColorOnDarkBackground, which returns white.
         */
        public static TPColours textColorOnLightBackground(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.black;

            switch (TrainerPlus.shared().company()) {
                case trainerPlus:

                    break;
                case totum:

                    break;
                case fitStudios:

                    break;
                case nationalHealthFitnessDay:
                default:

                    break;
            }

            return colours;
        }

        /**
         * Always white; with defaultDarkBackgroundColour at lightGrey and
         * defaultDarkerBackgroundColour at darkGrey, the three background roles step from white
         * through lightGrey to darkGrey.
         */
        public static TPColours defaultBackgroundColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.white;

            switch (TrainerPlus.shared().company()) {
                case trainerPlus:

                    break;
                case totum:

                    break;
                case fitStudios:

                    break;
                case nationalHealthFitnessDay:
                default:

                    break;
            }

            return colours;
        }

        /**
         * Always grey; no case overrides it.
         */
        public static TPColours defaultUnselectedColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.grey;

            switch (TrainerPlus.shared().company()) {
                case trainerPlus:

                    break;
                case totum:

                    break;
                case fitStudios:

                    break;
                case nationalHealthFitnessDay:
                default:

                    break;
            }

            return colours;
        }

        /**
         * Orange only for the last branch, which covers trainerPlus and any unlisted company
         * value; the three grouped cases fall through to black.
         */
        public static TPColours clearFiltersBackgroundColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.orange;

            switch (TrainerPlus.shared().company()) {
                case totum:
                case fitStudios:
                case nationalHealthFitnessDay:
                    colours = TPViewUtility.TPColours.black;
                    break;
                case trainerPlus:
                default:
                    break;
            }

            return colours;
        }

        /**
         * Green unless a case below replaces it; the trainerPlus and default branches keep green.
         */
        public static TPColours mainColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.green;

            switch (TrainerPlus.shared().company()) {
                case totum:
                    //use blue for Totum
                    colours = TPViewUtility.TPColours.totumBlue;
                    break;
                case trainerPlus:
                    //use green for TrainerPlus
                    break;
                case fitStudios:
                    //use red for fit studios
                    colours = TPViewUtility.TPColours.fitStudiosRed;
                    break;
                case nationalHealthFitnessDay:
                    //use red for nhfd
                    colours = TPViewUtility.TPColours.nhfdRed;
                    break;
                default:
                    break;
            }

            return colours;
        }

        /**
         * Follows mainColour case by case with lighter shades, except that fitStudiosRed is reused
         * as is, so that company's main and light colours are identical.
         */
        public static TPColours mainLightColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.lightGreen;

            switch (TrainerPlus.shared().company()) {
                case totum:
                    //use light blue for Totum
                    colours = TPViewUtility.TPColours.totumLightBlue;
                    break;
                case trainerPlus:
                    //use light green for TrainerPlus
                    break;
                case fitStudios:
                    //use red for fit studios
                    colours = TPViewUtility.TPColours.fitStudiosRed;
                    break;
                case nationalHealthFitnessDay:
                    //use light red for nhfd
                    colours = TPViewUtility.TPColours.nhfdLightRed;
                    break;
                default:
                    break;
            }

            return colours;
        }

        /**
         * Dark counterpart of mainColour; two cases return the same constant mainColour does, so
         * only two companies get a distinct dark shade.
         */
        public static TPColours mainDarkColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.darkGreen;

            switch (TrainerPlus.shared().company()) {
                case totum:
                    //use dark blue for Totum
                    colours = TPViewUtility.TPColours.totumDarkBlue;
                    break;
                case trainerPlus:
                    //use dark green for TrainerPlus
                    break;
                case fitStudios:
                    //use red for fit studios
                    colours = TPViewUtility.TPColours.fitStudiosRed;
                    break;
                case nationalHealthFitnessDay:
                    //use red for nhfd
                    colours = TPViewUtility.TPColours.nhfdRed;
                    break;
                default:
                    break;
            }

            return colours;
        }

        /**
         * Always red; each case only holds a comment.
         */
        public static TPColours favouriteMainColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.red;

            switch (TrainerPlus.shared().company()) {
                case totum:
                    //use red for Totum
                    break;
                case trainerPlus:
                    //use red for TrainerPlus
                    break;
                case fitStudios:
                    //use red for fit studios
                    break;
                case nationalHealthFitnessDay:
                    //use red for nhfd
                    break;
                default:
                    break;
            }

            return colours;
        }

        /**
         * Always lightRed, the lighter partner of favouriteMainColour.
         */
        public static TPColours favouriteLightColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.lightRed;

            switch (TrainerPlus.shared().company()) {
                case totum:
                    //use light red for Totum
                    break;
                case trainerPlus:
                    //use light red for TrainerPlus
                    break;
                case fitStudios:
                    //use light red for fit studios
                    break;
                case nationalHealthFitnessDay:
                    //use light red for nhfd
                    break;
                default:
                    break;
            }

            return colours;
        }

        /**
         * All four listed companies keep green; only a company value outside them reaches default
         * and gets orange.
         */
        public static TPColours requestMainColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.green;

            switch (TrainerPlus.shared().company()) {
                case totum:
                case trainerPlus:
                //use green for TrainerPlus and Totum
                    break;
                case fitStudios:
                case nationalHealthFitnessDay:
                    //use green for fit studios and nhfd
                    break;
                default:
                    //use orange for other app categories
                    colours = TPViewUtility.TPColours.orange;
                    break;
            }

            return colours;
        }

        /**
         * lightGreen for three companies; the trainerPlus label shares the default branch, so it
         * and any unlisted value get lightOrange, while requestMainColour gives that company
         * green.
         */
        public static TPColours requestLightColour(){
            TPViewUtility.TPColours colours = TPViewUtility.TPColours.lightGreen;

            switch (TrainerPlus.shared().company()) {
                case totum:
                //use light green for Totum
                    break;
                case fitStudios:
                case nationalHealthFitnessDay:
                    //use light green for fit studios and nhfd
                    break;
                case trainerPlus:
                default:
                    //use light orange for TrainerPlus and other app categories
                    colours = TPViewUtility.TPColours.lightOrange;
                    break;
            }

            return colours;
        }
    }

}
