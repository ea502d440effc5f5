package us.jalrinor.library.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import us.jalrinor.library.utility.TPUtility;

/**
 * Class to hold data surrounding the Protocols that are used to gather data from a trainer
 */
public class TPAssessmentProtocol implements Comparable<TPAssessmentProtocol> {
    /**
     * Enum to hold all the different types of data that the assessment protocol can hold
     */
    public enum AssessmentDataType {
        textField ,
        intField ,
        doubleField ,
        dateField ,
        radioField ,
        rangeField ,
        timeField,
        heightField;

        /**
         * Maps this data type back to the label the backend expects in data_type; a few protocol
         * ids override the label for their type.
         */
        public String getBackendProtocolType(TPAssessmentProtocol protocol) {
            switch (this) {
                case textField:
                    return "Text Field";
                case intField:
                    // intField is labelled "Seconds Field", but convertDataType turns "seconds"
                    // into rangeField, so an intField does not come back as intField after a round
                    // trip.
                    return "Seconds Field";
                case timeField:
                    return "Time Field";
                case doubleField:
                    // Only this protocol id is labelled "Percentage"; every other doubleField goes
                    // back as "Number Field", so the round trip through convertDataType still
                    // yields doubleField.
                    if (protocol.getProtocolId() == 89) {//protocol 89 is sent back as a percentage
                        return "Percentage";
                    } else {
                        return "Number Field";
                    }
                case heightField:
                    return "Height Field";
                case dateField:
                    return "Date Field";
                case radioField:
                    return "Radio";
                case rangeField:
                    switch (protocol.getProtocolId()) {
                        // These range protocol ids are labelled "Seconds Field"; convertDataType
                        // maps "seconds" back to rangeField, so they keep their type when parsed
                        // again.
                        case 135://these range protocols are sent back as seconds
                        case 136:
                        case 137:
                            return "Seconds Field";
                        default:
                            return "Range Field";
                    }
                default:
                    return "";
            }
        }
    }

    private int objectId;
    private int protocolId;
    private int orderNumber;
    private String name;
    private String description;
    private int ownerId;
    private String unitType;
    private String values;
    private String minValue;
    private String maxValue;

    private double stepValue;
    private String defaultValue;
    private TPAssessmentProtocol.AssessmentDataType dataType;

    /**
     * Constructor to create a TPAssessmentProtocol object with all the appropriate values for a
     * given assessment protocol and set the values to their appropriate data members
     */
    public TPAssessmentProtocol(int objectId , int protocolId , int orderNumber , int ownerId ,
                                String name , String description , String unitType , String values ,
                                String minValue , String maxValue , double stepValue ,
                                String defaultValue , TPAssessmentProtocol.AssessmentDataType dataType) {
        this.objectId = objectId;
        this.protocolId = protocolId;
        this.orderNumber = orderNumber;
        this.name = name;
        this.description = description;
        this.ownerId = ownerId;
        this.unitType = unitType;
        this.values = values;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
        this.defaultValue = defaultValue;
        this.dataType = dataType;
    }

    /**
     * Constructor to create a TPAssessmentProtocol object with all the appropriate vales for an
     * Assessment Protocol with less than the full amount of data and assign their values
     */
    public TPAssessmentProtocol(int protocolId , int objectId , String name ,
                                String unitType , TPAssessmentProtocol.AssessmentDataType dataType) {

        this.protocolId = protocolId;
        this.objectId = objectId;
        this.name = name;
        this.unitType = unitType;
        this.dataType = dataType;
    }


    /**
     * Constructor to create a TPAssessmentProtocol object by parsing through a JSONObject and setting
     * all the appropriate values for the Assessment Protocol's data members
     */
    public TPAssessmentProtocol(JSONObject dictionary) throws JSONException {


        // a missing id falls back to -1
        this.objectId = TPUtility.checkJSONObjectForNull(dictionary , "id")
                ? -1 : dictionary.getInt("id");

        // the protocol id is sent either as protocol_id or as assessment_protocol_group_id
        if (dictionary.has("protocol_id")) {
            // When neither protocol key is present, protocolId stays 0, not -1.
            this.protocolId = TPUtility.checkJSONObjectForNull(dictionary ,
                    "protocol_id") ? -1 : dictionary.getInt("protocol_id");
        } else if (dictionary.has("assessment_protocol_group_id")) {
            this.protocolId = TPUtility.checkJSONObjectForNull(dictionary ,
                    "assessment_protocol_group_id") ? -1 :
                    dictionary.getInt("assessment_protocol_group_id");
        }

        // default this value if it comes back null so un-ordered protocols end up at the end of the items
        this.orderNumber = TPUtility.checkJSONObjectForNull(dictionary , "order_num") ? 999999
                : dictionary.getInt("order_num");

        // A null owner gets 0, not -1 as for the ids.
        this.ownerId = TPUtility.checkJSONObjectForNull(dictionary , "owner_id") ? 0
                : dictionary.getInt("owner_id");

        this.unitType = dictionary.getString("unit_type");

        this.name = dictionary.getString("name").trim();

        this.description = dictionary.getString("description").trim();

        this.minValue = TPUtility.checkJSONObjectForNull(dictionary , "min_value") ? ""
                : dictionary.getString("min_value").trim();

        this.maxValue = TPUtility.checkJSONObjectForNull(dictionary , "max_value") ? ""
                : dictionary.getString("max_value").trim();

        // Defaults to 1 so the value-list loops in valuesToDisplay always advance when step_value
        // is absent or unparsable.
        this.stepValue = 1;

        if (!TPUtility.checkJSONObjectForNull(dictionary , "step_value")) {
            try {
                // A bad step_value is logged and the default of 1 is kept; a parsed value of 0 or
                // below is kept as it is.
                this.stepValue = Double.parseDouble(dictionary.getString("step_value"));
            } catch (Exception e) {
                TPUtility.logErrorInCrashlytics("Bad app" ,
                        "Unable to parse value (" + dictionary.getString("step_value") +
                        ") for object `step_value` from protocol id: " + this.protocolId);
            }
        }

        this.defaultValue = TPUtility.checkJSONObjectForNull(dictionary , "default_value") ? ""
                : dictionary.getString("default_value").trim();

        // dataType must be set before checkValues, because checkValues switches on it.
        this.dataType = convertDataType(dictionary.getString("data_type"));

        // checkValues also reads protocolId, so this must stay the last assignment.
        this.values = checkValues(
                !TPUtility.checkJSONObjectForNull(dictionary , "values") ? dictionary.getString("values").trim()
                        : "");
    }

    /**
     * Simple return function to return the object id or the TPAssessmentProtocol object
     */
    public int getObjectId() {
        return this.objectId;
    }

    public int getProtocolId() {
        return this.protocolId;
    }

    /**
     * Simple return function to get the Minimum value of the Assessment Protocol
     */
    public String getMinValue() {
        return this.minValue;
    }

    /**
     * Simple return function to get the Maximum Value of the Assessment Protocol
     */
    public String getMaxValue() {
        return this.maxValue;
    }

    public void setMinValue(String value) {
        this.minValue = value;
    }

    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    public double getStepValue() {
        return this.stepValue;
    }


    public void setStepValue(double value) {
        this.stepValue = value;
    }

    /**
     * Simple return function to get the Unit Type of the Assessment Protocol
     */
    public String getUnitType() {
        return this.unitType;
    }

    /**
     * Simple return function to get the order number of the Assessment Protocol
     */
    public int getOrderNumber() {
        return this.orderNumber;
    }

    /**
     * Simple return function to get the Owner Id of the Assessment Protocol
     */
    public int getOwnerId() {
        return this.ownerId;
    }

    /**
     * Simple getter if there is a Default Value for the Assessment Protocol
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(final String value) {
        this.defaultValue = value;
    }

    /**
     * Returns a different shape for each data type: a String, an Integer, a Double, a Date, a list
     * of options, or two lists (minutes and seconds, or feet and inches). Callers have to check
     * the type of what they get back.
     */
    public Object valuesToDisplay() {

        Object valuesToDisplay;

        switch (dataType) {
            case textField:
                valuesToDisplay = values;
                break;
            case intField:
                try {
                    // An unparsable or empty intField value shows as 0.
                    valuesToDisplay = Integer.valueOf(values);
                } catch (Exception e) {
                    valuesToDisplay = 0;
                }
                break;
            case timeField:
                ArrayList<ArrayList<String>> timeValuesList = new ArrayList<>(2);

                ArrayList<String> minuteValues = new ArrayList<String>();

                ArrayList<String> secondValues = new ArrayList<String>();

                // get single values for the minutes
                for (double i = TPUtility.convertToDoubleStringTimeMinValue(minValue)[0] ;
                     stepValue > 0 && i <= TPUtility.convertToDoubleStringTimeMaxValue(maxValue)[0]; i += 1.0) {
                    // A step below or equal to 0 leaves these lists empty.
                    minuteValues.add(String.valueOf((int)Math.round(i)));
                }
                // get single value for the seconds
                for (double i = TPUtility.convertToDoubleStringTimeMinValue(minValue)[1] ;
                     stepValue > 0 && i <= TPUtility.convertToDoubleStringTimeMaxValue(maxValue)[1]; i += stepValue) {
                    secondValues.add(String.valueOf((int)Math.round(i)));
                }

                timeValuesList.add(minuteValues);
                timeValuesList.add(secondValues);

                valuesToDisplay = timeValuesList;
                break;
            case doubleField:
                try {
                    valuesToDisplay = Double.valueOf(values);
                } catch (Exception e) {
                    valuesToDisplay = 0.0;
                }
                break;
            case heightField:
                //the UI output is the same as Time Field of having 2 parts
                ArrayList<ArrayList<String>> heightValuesList = new ArrayList<>(2);

                ArrayList<String> feetValues = new ArrayList<>();
                ArrayList<String> inchValues = new ArrayList<>();

                // get single values for the feet
                for (double i = TPUtility.convertToDoubleStringHeightValue(minValue, 2.0, 0.0)[0] ;
                     i <= TPUtility.convertToDoubleStringHeightValue(maxValue, 11.0, 11.0)[0] ; i += 1.0) {
                    feetValues.add(String.valueOf((int) Math.round(i)));
                }
                // get single value for the inches
                for (double i = TPUtility.convertToDoubleStringHeightValue(minValue, 2.0, 0.0)[1] ;
                     stepValue > 0 && i <= TPUtility.convertToDoubleStringHeightValue(maxValue, 11.0, 11.0)[1] ; i += stepValue) {
                    inchValues.add(TPUtility.roundUpDecimalPointAndHideZeros(i, 2));
                }

                heightValuesList.add(feetValues);
                heightValuesList.add(inchValues);

                valuesToDisplay = heightValuesList;
                break;
            case dateField:
                valuesToDisplay = TPUtility.readDate(values);
                break;
            case radioField:
                String radioFieldValue = values.trim();

                // A value with no comma stays a single String, not a one-item list.
                if (radioFieldValue.contains(",")) {
                    ArrayList<String> radioOptions = new ArrayList<String>();
                    for (String s : radioFieldValue.split(",")) {
                        radioOptions.add(s.trim());
                    }
                    valuesToDisplay = radioOptions;
                } else {
                    valuesToDisplay = values;
                }
                break;
            case rangeField:
                ArrayList<Object> ranges = new ArrayList<Object>();

                // Fallbacks 0 and 1 apply to whichever bound fails to parse.
                double rangeMinValue = 0;
                double rangeMaxValue = 1;

                try {
                    rangeMinValue = Double.parseDouble(minValue);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics("Bad app" , e.toString());
                }
                try {
                    rangeMaxValue = Double.parseDouble(maxValue);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics("Bad app" , e.toString());
                }

                if (rangeMinValue <= rangeMaxValue) {
                    // Each value is rounded to 2 decimal places after adding the step, so
                    // floating-point drift does not skip the max. For example, 0, 0.1, 0.2 ... 1.0
                    // includes 1.0.
                    for (double i = rangeMinValue ; i <= rangeMaxValue ; ) {
                        ranges.add(TPUtility.roundUpDecimalPointAndHideZeros(i, 2));

                        // round the next value to 2 decimal points
                        double previous = i;
                        i += stepValue;
                        i = Math.round(i * 100.0);
                        i = i / 100.0;
                        if (i <= previous) {
                            break;
                        }
                    }
                } else {
                    TPUtility.logErrorInCrashlytics("Bad app" ,
                            "Error with getting valuesToDisplay for rangeField, min value " +
                            rangeMinValue + " is greater than max value " + rangeMaxValue);

                    // When min is greater than max, the list falls back to the single value "1".
                    ranges.add(TPUtility.roundUpDecimalPointAndHideZeros(1.0, 2));
                }
                valuesToDisplay = ranges;
                break;
            default:
                valuesToDisplay = values;
                break;
        }

        return valuesToDisplay;
    }

    /**
     * Simple return function to get the values of the Assessment Protocol
     */
    public String getValues() {
        return this.values;
    }

    public void setValues(final String value) {
        this.values = value;
    }

    /**
     * Simple return function to get the name of the Assessment Protocol
     */
    public String getName() {
        return this.name;
    }

    /**
     * Simple return function to get the Data type of the Assessment Protocol (what type of input it
     * needs from the user
     */
    public TPAssessmentProtocol.AssessmentDataType getDataType() {
        return this.dataType;
    }

    /**
     * Overriding the equals function so it only needs the object id and protocol id to check
     * if 2 TPAssessmentPotocol objects match
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TPAssessmentProtocol &&
               this.objectId == ((TPAssessmentProtocol) o).objectId &&
               this.protocolId == ((TPAssessmentProtocol) o).protocolId;
    }

    @Override
    public int hashCode() {
        return 31 * objectId + protocolId;
    }

    @Override
    public int compareTo(TPAssessmentProtocol protocol) {
        // Orders by orderNumber, then protocolId and objectId, so 0 is returned only when equal.
        int result = Integer.compare(this.orderNumber, protocol.orderNumber);
        if (result == 0) {
            result = Integer.compare(this.protocolId, protocol.protocolId);
        }
        if (result == 0) {
            result = Integer.compare(this.objectId, protocol.objectId);
        }
        return result;
    }

    /**
     * Function to convert the backend's data type into one of the AssessmentDataType's
     */
    private TPAssessmentProtocol.AssessmentDataType convertDataType(final String dataTypeFromAPI) {
        // Only the first word counts, so "Number Field" becomes "number". An unknown type falls
        // back to textField. There is no branch here that produces intField.
        String dataType = dataTypeFromAPI.trim().toLowerCase();
        if (dataTypeFromAPI.contains(" ")) {
            dataType = dataType.split(" ")[0];
        }
        TPAssessmentProtocol.AssessmentDataType typeOfData;
        // convert raw value from API to one of the AssessmentDataType
        switch (dataType) {
            case "radio":
                typeOfData = TPAssessmentProtocol.AssessmentDataType.radioField;
                break;
            case "percentage":
            case "number":
                typeOfData = TPAssessmentProtocol.AssessmentDataType.doubleField;
                break;
            case "date":
                typeOfData = TPAssessmentProtocol.AssessmentDataType.dateField;
                break;
            case "range":
            case "seconds":
                typeOfData = TPAssessmentProtocol.AssessmentDataType.rangeField;
                break;
            case "time":
                typeOfData = TPAssessmentProtocol.AssessmentDataType.timeField;
                break;
            case "height":
                typeOfData = TPAssessmentProtocol.AssessmentDataType.heightField;
                break;
            case "text":
            default:
                typeOfData = TPAssessmentProtocol.AssessmentDataType.textField;
        }
        return typeOfData;
    }

    /**
     * Function accepts a TPAssessmentProtocol and subtracts the difference between the 2 TPAssessmentProtocols
     */
    public String diff(final TPAssessmentProtocol nextAssessment) {
        if (this.getProtocolId() != nextAssessment.getProtocolId()) {
            return null;
        }

        String diffValue = "--";

        if (this.getValues() == null || nextAssessment.getValues() == null) {
            return diffValue;
        }

        int diffAmount;
        double minutes, seconds;
        double doubleDiffAmount;
        switch (this.getDataType()) {
            case intField://for int values, just return the diff number
                try {
                    int oldValue = Integer.parseInt(this.getValues());
                    int newValue = Integer.parseInt(nextAssessment.getValues());
                    if (!this.getValues().isEmpty()) {
                        diffAmount = oldValue - newValue;
                        diffValue = String.valueOf(diffAmount);
                    }
                } catch (Exception e) {
                    //do nothing
                }
                break;
            case timeField://time diff, return mm:ss
                double[] oldTimeValue = TPUtility.convertToDoubleStringTimeMinValue(this.getValues());
                double[] newTimeValue = TPUtility.convertToDoubleStringTimeMinValue(nextAssessment.getValues());
                if (!this.getValues().isEmpty()) {
                    try {
                        double totalSeconds = (oldTimeValue[0] - newTimeValue[0]) * 60
                                + (oldTimeValue[1] - newTimeValue[1]);
                        minutes = Math.floor(Math.abs(totalSeconds) / 60);
                        seconds = Math.abs(totalSeconds) - minutes * 60;
                        // The difference is taken in seconds and split back into minutes and
                        // seconds. For example, 3:10 minus 2:50 gives "0:20".
                        diffValue = (totalSeconds < 0 ? "-" : "") + ((int) minutes) + ":" + String.format(Locale.getDefault(), "%02.0f", seconds);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                break;
            case doubleField://double value diff, return the difference
            case rangeField://for range field, diff just 2 numbers
                try {
                    double oldNumberValue = Double.parseDouble(this.getValues());
                    double newNumberValue = Double.parseDouble(nextAssessment.getValues());
                    if (!this.getValues().isEmpty()) {
                        doubleDiffAmount = oldNumberValue - newNumberValue;
                        diffValue = TPUtility.roundUpDecimalPointAndHideZeros(doubleDiffAmount, 2);
                    }
                } catch (Exception e) {
                    //do nothing
                }
                break;
            case heightField://height diff return feet and inches
                double[] oldHeightValue = TPUtility.convertToDoubleStringHeightValue(this.getValues(), 0, 0);
                double[] newHeightValue = TPUtility.convertToDoubleStringHeightValue(nextAssessment.getValues(), 0, 0);
                if (!this.getValues().isEmpty()) {
                    try {
                        double totalInches = (oldHeightValue[0] - newHeightValue[0]) * 12
                                + (oldHeightValue[1] - newHeightValue[1]);
                        minutes = Math.floor(Math.abs(totalInches) / 12);
                        seconds = Math.abs(totalInches) - minutes * 12;
                        // Inches keep their raw double text, for example 5'6" minus 5'2" gives
                        // 0'4.0". The sign is shown once in front of the feet.
                        diffValue = (totalInches < 0 ? "-" : "") + ((int) minutes) + "'" + seconds + "\"";
                    } catch (Exception e) {
                        //do nothing
                    }
                }
                break;
            case dateField://date diff convert to number of days
                Date oldDateValue = TPUtility.readDate(this.getValues());
                Date newDateValue = TPUtility.readDate(nextAssessment.getValues());
                if (oldDateValue != null && newDateValue != null) {
                    long diff = oldDateValue.getTime() - newDateValue.getTime();
                    // toDays truncates toward zero, so part days are dropped before the round.
                    diffValue = String.valueOf(Math.round(TimeUnit.MILLISECONDS.toDays(diff)));
                }

                break;
            case radioField:
            case textField://do nothing for these data types
                break;
            default:
                diffValue = "";
                break;
        }

        return diffValue;
    }

    /**
     * Function to convert the TPAssessmentProtocol object into a JSONObject
     */
    public JSONObject convertToJSON() throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id" , this.objectId);

        jsonObject.put("protocol_id" , this.protocolId);

        jsonObject.put("unit_type" , this.unitType);

        jsonObject.put("values" , this.values);

        jsonObject.put("name" , this.name);

        jsonObject.put("data_type" , this.dataType.getBackendProtocolType(this));

        jsonObject.put("description" , this.description);

        return jsonObject;
    }

    /**
     * Function should be called when parsing the input from the JSONObject through the constructor
     * to make sure the default format for certain string values is correct
     */
    private String checkValues(final String valuesToCheck) {
        String values = "";

        // strip the optional marker from the values
        switch (dataType) {
            case rangeField:
            case radioField:
            case timeField:
            case dateField:
            case textField:
                values = TPUtility.removeOptionalFromString(valuesToCheck);
                break;
            case heightField:
                values = TPUtility.removeOptionalFromHeightString(valuesToCheck);
                break;
            case doubleField:
            case intField:
                String newValuesToCheck = TPUtility.removeOptionalFromString(valuesToCheck);


                //protocol 139 keeps its value as it is
                if (protocolId == 139) {
                    values = newValuesToCheck;
                    break;
                }

                try {
                    double value = Double.parseDouble(newValuesToCheck);

                    values = String.valueOf(value);
                } catch (Exception e) {
                    TPUtility.logErrorInCrashlytics("Bad app" ,
                            "Not able to convert protocol value: " + valuesToCheck + " to double " +
                            e.getMessage());
                }
                break;
            default:
        }

        return values;
    }
}
