/*
 * Holds string constants, most of them lower snake_case field names such as exercise_id and
 * client_workout_list, plus a few camelCase names and the Authorization header name, grouped by
 * the comments in the class into areas such as devices, workouts, login, profile, programs and
 * assessments. Every member is a public static final String set from a literal, so each is a
 * compile-time constant that callers read through the class name and that is inlined into the code
 * using it. A changed value therefore reaches a caller only once that caller is compiled again.
 * Several names hold the same string and so refer to one field.
 */
package us.jalrinor.library.utility;

/**
 * Has only static constants and no instance members, so an instance adds nothing; read each value
 * through the class name.
 */
public class ModelJsonConstants {	
	//common keys
	public static final String kEMPTY = "";
	/**
	 * Holds the same string as TPConstants.KEY_IS_INDEPENDENT, so the two constants name one field
	 * and either can be used.
	 */
	public static final String kIS_INDEPENDENT = "is_independent";
	public static final String kEXERCISE_ID 		= "exercise_id";
	public static final String kNAME 				= "name";
	/**
	 * Same value as TPConstants.KEY_EMAIL; the email_miscellaneous, email_promotions and
	 * email_reports keys further down are separate fields, not parts of this one.
	 */
	public static final String kEMAIL 				= "email";
	public static final String kCATEGORY_ID 		= "category_id";
	public static final String kCATEGORY 			= "category";
	public static final String kDESCRIPTION 		= "description";
	public static final String kLINK 				= "link";
	public static final String kIMAGE 				= "image";
	public static final String kCOMMENTS 			= "comments";
	public static final String kINSTRUCTIONS 		= "instructions";
	public static final String kDETAILS 			= "details";
	public static final String kPROFILE 			= "profile";
	public static final String kPROTOCOLS 			= "protocols";
	public static final String kTAGS 				= "tags";
	public static final String kVALUES 				= "values";
	public static final String kMAP_ID 				= "map_id";
	public static final String kMAP_TYPE_ID			= "map_type_id";
	public static final String kEXERCISE_LIST 	= "exercise_list";
	public static final String kEXERCISE_MAPS 	= "exercise_maps";
	public static final String kSUPERSET 			= "superset";
	/**
	 * kREP and kREPS differ by one letter and name two distinct fields, rep and reps, so a lookup
	 * with the wrong one finds a different field or none.
	 */
	public static final String kREP 				= "rep";
	public static final String kREPS 				= "reps";
	public static final String kSETS 				= "sets";
	public static final String kWEIGHT 				= "weight";
	public static final String kTEMPO 				= "tempo";
	public static final String kREST_TIME 			= "rest_time";
	public static final String kTIME 				= "time";
	/**
	 * The step, min, max and default value keys are four separate fields; nothing in this class
	 * ties them together or checks that a default lies between a min and a max.
	 */
	public static final String kSTEP_VALUE 			= "step_value";
	public static final String kMIN_VALUE 			= "min_value";
	public static final String kMAX_VALUE 			= "max_value";
	public static final String kDEFAULT_VALUE 		= "default_value";
	public static final String kNOTES 				= "notes";
	public static final String kSTATUS 				= "status";
	
	//Error Mgmt
	public static final String kERROR_MSG			= "errorMsg";
	//Authorization 
	public static final String kAUTHORIZATION 		= "Authorization";
	
	//register device
	public static final String kDATA 				= "data";
	public static final String kDEVICE_ID 			= "device_id";
	public static final String kDATA_TYPE			= "data_type";
	/**
	 * Holds data, the same string as kDATA above, so both constants read and write one field.
	 */
	public static final String kDATA_FIELD			= "data";
	
	//register device parameters
	public static final String kDEVICE_NAME 	= "device_name";
	public static final String kDEVICE_PLATFORM = "device_platform";
	public static final String kOWNER_ID 		= "owner_id";
	public static final String kACTIVE 			= "active";
	public static final String kCREATE_DATE 	= "create_date";
	public static final String kLAST_UPDATED 	= "last_updated";
	public static final String kDEVICE_REG_ID 	= "device_reg_id";
	
	//workouts
	public static final String kASSIGNED_REP 		= "assigned_rep";
	public static final String kASSINGED_SETS 		= "assinged_sets";
  public static final String kASSIGNED_TIME 		= "assigned_time";
  public static final String kASSIGNED_WEIGHT 	= "assigned_weight";
	/**
	 * The completed_ keys for rep, sets, time and weight sit beside the assigned keys above as
	 * separate fields, so assigned and completed values never share a key.
	 */
	public static final String kCOMPLETED_REP 		= "completed_rep";
	public static final String kCOMPLETED_SETS 		= "completed_sets";
  public static final String kCOMPLETED_TIME 		= "completed_time";
  public static final String kCOMPLETED_WEIGHT 	= "completed_weight";
	/**
	 * set_list and completed_set_list are separate fields, as are client_exercise_list and
	 * completed_client_exercise_list just below.
	 */
	public static final String kSET_LIST 			= "set_list";
	public static final String kCOMPLETED_SET_LIST 	= "completed_set_list";
  public static final String kCOMPLETED_CLIENT_EXERCISE_LIST  = "completed_client_exercise_list";
  public static final String kCLIENT_EXERCISE_LIST 			  = "client_exercise_list";
	public static final String kCLIENT_WORKOUT_ID 	= "client_workout_id";
	public static final String kCLIENT_STATUS 		= "client_status";
	public static final String kCLIENT_NOTES 		= "client_notes";
	public static final String kTOTAL_DURATION 		= "total_duration";
	/**
	 * client_workout_note, trainer_workout_note and client_notes are three different fields, so a
	 * note stored under one is not found under the others.
	 */
	public static final String kCLIENT_WORKOUT_NOTE = "client_workout_note";
  public static final String kTRAINER_WORKOUT_NOTE		= "trainer_workout_note";
  
  public static final String kLAST_COMPLETED_WORKOUT = "last_completed_workout";

	//login
	public static final String kUSERNAME 	= "username";
	/**
	 * kUSERNAME and kPASSWORD hold the same strings as TPConstants.KEY_USERNAME and KEY_PASSWORD;
	 * kNEW_PASSWORD is a field of its own.
	 */
	public static final String kPASSWORD 	= "password";
	public static final String kNEW_PASSWORD 	= "new_password";
	public static final String kIS_TEMP_PASS 	= "is_temp_pass";	
	
	//profile
	public static final String kEMAIL_MISCELLANEOUS 	= "email_miscellaneous";
	public static final String kEMAIL_PROMOTIONS 		= "email_promotions";
	public static final String kEMAIL_REPORTS 			= "email_reports";
	public static final String kUSER_TYPE 				= "user_type";
  
  public static final String kONBOARDING         = "onboarding";
	/**
	 * Holds id, the same string as kORG_ID further down and TPConstants.KEY_ID, so all three read
	 * one field.
	 */
	public static final String kID 				= "id";
  public static final String kORG 				= "org";
  public static final String kIS_ORG 				= "is_org";
  public static final String kUNITS 				= "units";
  public static final String kCONSULT 			= "consult";
  public static final String kSETTINGS 			= "settings";
  public static final String kSETUP 				= "setup";
	
	//register user
	public static final String kFIRST_NAME = "first_name";
	/**
	 * first_name and last_name match TPConstants.FIRST_NAME_KEY and LAST_NAME_KEY, but not
	 * TPConstants.KEY_FIRST_NAME and KEY_LAST_NAME, which hold the camelCase firstName and
	 * lastName.
	 */
	public static final String kLAST_NAME = "last_name";
	public static final String kGENDER 		= "gender";
	public static final String kDOB 			= "dob";
	public static final String kHEIGHT 		= "height";
	/**
	 * Holds token with no trailing space, while TPConstants.KEY_TOKEN holds token followed by a
	 * space, so the two strings are not equal and not interchangeable.
	 */
	public static final String kTOKEN 		= "token";
	/**
	 * Same string as TPConstants.KEY_PLAN.
	 */
	public static final String kPLAN 			= "plan";
  public static final String kDURATION  = "duration";
	//Shared Preferences for the last workout id execute
	public static final String kWORKOUTID 	= "workoutId";
	//share message tags
	public static final String kTAG 		= "tag";
	public static final String kDATE 		= "date";
	
	public static final String kASSIGN_PROGRAM_CLIENT 		= "assign_program_client";
	public static final String kASSESSMENT_TEMPLATE_SAVED 	= "assessment_template_saved";
	public static final String kWORKOUT_SAVED 				= "workout_saved";
	public static final String kPROGRAM_SAVED 				= "program_saved";
	
	//RegistrationModel response keys
	public static final String kORG_ID 			= "id";
	public static final String kORG_LOGO 		= "org_logo";
	
	//Program New Status key
	public static final String kUPDATE_PROGRAM_CLIENT = "update_program_client";
	public static final String kCLIENT_WORKOUT_LIST = "client_workout_list";
	public static final String kCURRENT_ROUTINE 	= "current_routine";
	public static final String kCOMPLETE_WORKOUT_CLIENT 	= "complete_workout_client";
	public static final String kINDICATOR = "indicator";
	/**
	 * The current program start and expiry dates are fields of their own, distinct from
	 * kEXPIRY_DATE further down.
	 */
	public static final String kCURRENT_PROGRAM_START_DATE 	= "current_program_start_date";
	public static final String kCURRENT_PROGRAM_EXPIRY_DATE = "current_program_expiry_date";
	
	//Client Info
	public static final String kCLIENT_ID 		      = "client_id";
	public static final String kASSESSMENT_DATE     = "assessment_date";
	public static final String kNEXT_ASSESSMENT_DATE     = "next_assessment_date";
	public static final String kLAST_ASSESSMENT_DATE   = "last_assessment_date";
	public static final String kLAST_ASSESSMENT_NAME   = "last_assessment_name";
	/**
	 * Holds trainer_followup_note with followup as one word, whereas kFOLLOW_UP_NOTE below holds
	 * follow_up_note; they are different fields.
	 */
	public static final String kTRAINER_FOLLOW_UP_NOTE = "trainer_followup_note";
	
	//Img profile
	public static final String kPHOTO_URL = "photo";
	//Requests keys
	public static final String kFOLLOW_UP_NOTE 	= "follow_up_note";
	/**
	 * camelCase like kERROR_MSG, unlike the snake_case keys on either side.
	 */
	public static final String kREQUESTASSESSMENT = "requestAssessment";
	public static final String kCLIENTS_CAN_DO 	= "clients_can_do";
	public static final String kTOTAL_VOLUME 	= "total_volume";
	public static final String kTOTAL_SETS 		= "total_sets";
    
  public static final String kPROMOTION_UPDATES = "promotion_updates";
  public static final String kWEEKLY_UPDATES = "weekly_updates";
  public static final String kFEATURE_UPDATES = "feature_updates";
  public static final String kTRAINER_NOTES = "trainer_notes";
  public static final String kDEFAULT_SOURCE = "default_source";
  
  public static final String kORDER_NUM   = "order_num";
  /**
   * The phases are three fixed keys, phase_1 to phase_3, rather than one list field, so a further
   * phase would need its own constant.
   */
  public static final String kPHASE_1 = "phase_1";
  public static final String kPHASE_2 = "phase_2";
  public static final String kPHASE_3 = "phase_3";
  
  public static final String kTRAINER_INDEPENDENT = "trainer_independent";
  public static final String kTRAINER_NAME       = "trainer_name";
  public static final String kUNIT_TYPE       = "unit_type";
  public static final String kTRAINER_ID      = "trainer_id";
  
  public static final String kTEMPLATE_DESCRIPTION = "template_description";
  public static final String kDURATION_IN_MONTHS = "duration_in_months";
  public static final String kTEMPLATE_ID      = "template_id";
  public static final String kCLIENT_ASSESSMENT_SAVED      = "client_assessment_saved";
  public static final String kTEMPLATE_NAME      = "template_name";
  
  public static final String kEXPIRY_DATE      = "expiry_date";
  public static final String kPAYMENT_INFO_ENTERED      = "payment_info_entered";
  public static final String kPREMIUM      = "premium";
  public static final String kSHORT_NAME      = "short_name";
  
  public static final String kPERCENT_OFF      = "percent_off";
  
  public static final String kPROTOCOL_ID      = "protocol_id";
  public static final String kASSESSMENT_PROTOCOL_GROUP_ID      = "assessment_protocol_group_id";
  /**
   * invite_first_client and invite_third_client are separate fields; no constant in this class
   * holds a key for a second client.
   */
  public static final String kINVITE_FIRST_CLIENT      = "invite_first_client";
  public static final String kINVITE_THIRD_CLIENT      = "invite_third_client";
  /**
   * group_name and group_description are separate from the plain name and description keys in the
   * common group at the top.
   */
  public static final String kGROUP_NAME      = "group_name";
  public static final String kGROUP_DESCRIPTION      = "group_description";
}
