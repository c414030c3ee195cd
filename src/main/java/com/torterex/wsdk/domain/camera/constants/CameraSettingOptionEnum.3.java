package com.torterex.wsdk.domain.camera.constants;

/**
 * Possible option values of camera settings, written as "settingId_optionValue".
 *
 */
public class CameraSettingOptionEnum {


	/************************************************************/
	/**
	 * All video setting options
	 *
	 */

	public static final String VIDEO_DEFAULT_SUB_MODE_VIDEO							= "1_0";
	/**
	 * Each constant is a String made of a setting id, an underscore and an option value. Compare
	 * them with equals(), since == tests identity, not content.
	 */
	public static final String VIDEO_DEFAULT_SUB_MODE_TIME_LAPSE_VIDEO			    = "1_1";
	public static final String VIDEO_DEFAULT_SUB_MODE_VIDEO_PLUS_PHOTO				= "1_2";
	public static final String VIDEO_DEFAULT_SUB_MODE_LOOPING						= "1_3";

	/**
	 * Options 14 to 18 come after the earlier resolutions and do not follow size order.
	 */
	public final static String VIDEO_RESOLUTION_4K_17BY9				= "2_0";
	public final static String VIDEO_RESOLUTION_4K       				= "2_1";
	public final static String VIDEO_RESOLUTION_4K_SUPERVIEW			= "2_2";
	public final static String VIDEO_RESOLUTION_2_7K_17BY9      		= "2_3";
	public final static String VIDEO_RESOLUTION_2_7K					= "2_4";
	public final static String VIDEO_RESOLUTION_2_7K_SUPERVIEW			= "2_5";
	public final static String VIDEO_RESOLUTION_2_7K_4BY3				= "2_6";
	public final static String VIDEO_RESOLUTION_1440     				= "2_7";
	public final static String VIDEO_RESOLUTION_1080_SUPERVIEW			= "2_8";
	public final static String VIDEO_RESOLUTION_1080	 				= "2_9";
	public final static String VIDEO_RESOLUTION_960			    		= "2_10";
	public final static String VIDEO_RESOLUTION_720_SUPERVIEW			= "2_11";
	public final static String VIDEO_RESOLUTION_720	    				= "2_12";
	public final static String VIDEO_RESOLUTION_WVGA					= "2_13";
	public final static String VIDEO_RESOLUTION_5_2K_SPH				= "2_14";
	public final static String VIDEO_RESOLUTION_3K_SPH					= "2_15";
	public final static String VIDEO_RESOLUTION_PANO_1BY1				= "2_16"; // Pano 360 version
	public final static String VIDEO_RESOLUTION_480						= "2_17"; // 480 VGA (non - 4:3)
	public final static String VIDEO_RESOLUTION_4K_4BY3    				= "2_18"; // 4K 4:3

	//fps
	public static final String VIDEO_FPS_240                = "3_0";
	/**
	 * 200 fps is option 13 although it is listed second, so option numbers are not sorted by frame
	 * rate. Do not renumber to restore order, since the number after the underscore is the option
	 * value itself.
	 */
	public static final String VIDEO_FPS_200		        = "3_13";
	public static final String VIDEO_FPS_120				= "3_1";
	public static final String VIDEO_FPS_100				= "3_2";
	public static final String VIDEO_FPS_90					= "3_3";
	public static final String VIDEO_FPS_80					= "3_4";
	public static final String VIDEO_FPS_60					= "3_5";
	public static final String VIDEO_FPS_50					= "3_6";
	public static final String VIDEO_FPS_48					= "3_7";
	public static final String VIDEO_FPS_30					= "3_8";
	public static final String VIDEO_FPS_25					= "3_9";
	public static final String VIDEO_FPS_24					= "3_10";
	public static final String VIDEO_FPS_15                 = "3_11";
	public static final String VIDEO_FPS_12_5               = "3_12";

	public static final String VIDEO_FOV_WIDE						= "4_0";
	public static final String VIDEO_FOV_MEDIUM						= "4_1";
	public static final String VIDEO_FOV_NARROW						= "4_2";
	public static final String VIDEO_FOV_SUPERVIEW					= "4_3";
	public static final String VIDEO_FOV_LINEAR                     = "4_4";

	/**
	 * Option 0 is the half-second rate, and each later option is a longer interval, up to 60
	 * seconds at option 6.
	 */
	public static final String VIDEO_TIMELAPSE_RATE_0_5_SECONDS			= "5_0";
	public static final String VIDEO_TIMELAPSE_RATE_1_SECOND 			= "5_1";
	public static final String VIDEO_TIMELAPSE_RATE_2_SECONDS 			= "5_2";
	public static final String VIDEO_TIMELAPSE_RATE_5_SECONDS 			= "5_3";
	public static final String VIDEO_TIMELAPSE_RATE_10_SECONDS 			= "5_4";
	public static final String VIDEO_TIMELAPSE_RATE_30_SECONDS 			= "5_5";
	public static final String VIDEO_TIMELAPSE_RATE_60_SECONDS 			= "5_6";

	/**
	 * Option 0 is the maximum loop length, and 1 to 4 are fixed lengths in minutes.
	 */
	public static final String VIDEO_LOOPING_MAX	    				= "6_0";
	public static final String VIDEO_LOOPING_5_MINUTES					= "6_1";
	public static final String VIDEO_LOOPING_20_MINUTES					= "6_2";
	public static final String VIDEO_LOOPING_60_MINUTES					= "6_3";
	public static final String VIDEO_LOOPING_120_MINUTES				= "6_4";

	public static final String VIDEO_LOW_LIGHT_OFF							= "8_0";
	public static final String VIDEO_LOW_LIGHT_ON							= "8_1";

	public static final String VIDEO_SPOT_METER_OFF							= "9_0";
	public static final String VIDEO_SPOT_METER_ON							= "9_1";

	public static final String VIDEO_PROTUNE_OFF 	 = "10_0";
	public static final String VIDEO_PROTUNE_ON = "10_1";

	/**
	 * Option numbers are not in Kelvin order: 0 is auto, 4 is native, and the fixed temperatures
	 * are spread across the rest.
	 */
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_AUTO  			= "11_0";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_3000K 			= "11_1";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_5500K 			= "11_2";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_6500K 			= "11_3";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_NATIVE 			= "11_4";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_4000K 			= "11_5";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_4800K 			= "11_6";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_6000K 			= "11_7";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_2300K 			= "11_8";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_2800K 			= "11_9";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_3200K 			= "11_10";
	public static final String VIDEO_PROTUNE_WHITE_BALANCE_4500K 			= "11_11";

	public static final String VIDEO_PROTUNE_COLOR_GOPRO_COLOR 	= "12_0";
	public static final String VIDEO_PROTUNE_COLOR_FLAT 		= "12_1";

	public static final String VIDEO_PROTUNE_ISO_6400	= "13_0";
	/**
	 * Setting 102 reuses the option numbers of setting 13, so "13_n" and "102_n" name the same ISO
	 * value; keep each pair in step when adding options. Option numbers do not follow ISO order: 0
	 * is 6400 and 2 is 400.
	 */
	public static final String VIDEO_PROTUNE_ISO_MIN_6400	= "102_0";
	public static final String VIDEO_PROTUNE_ISO_1600			= "13_1";
	public static final String VIDEO_PROTUNE_ISO_MIN_1600		= "102_1";
	public static final String VIDEO_PROTUNE_ISO_400			= "13_2";
	public static final String VIDEO_PROTUNE_ISO_MIN_400		= "102_2";
	public static final String VIDEO_PROTUNE_ISO_3200			= "13_3";
	public static final String VIDEO_PROTUNE_ISO_MIN_3200		= "102_3";
	public static final String VIDEO_PROTUNE_ISO_800			= "13_4";
	public static final String VIDEO_PROTUNE_ISO_MIN_800		= "102_4";
	public static final String VIDEO_PROTUNE_ISO_1200			= "13_5";
	public static final String VIDEO_PROTUNE_ISO_MIN_1200		= "102_5";
	public static final String VIDEO_PROTUNE_ISO_1000			= "13_6";
	public static final String VIDEO_PROTUNE_ISO_MIN_1000		= "102_6";
	public static final String VIDEO_PROTUNE_ISO_200			= "13_7";
	public static final String VIDEO_PROTUNE_ISO_MIN_200		= "102_7";
	public static final String VIDEO_PROTUNE_ISO_100			= "13_8";
	public static final String VIDEO_PROTUNE_ISO_MIN_100		= "102_8";
	public static final String VIDEO_PROTUNE_ISO_AUTO			= "13_9";
	public static final String VIDEO_PROTUNE_ISO_MIN_AUTO		= "102_9";

	public static final String VIDEO_EIS_ON  			   = "78_1";
	public static final String VIDEO_EIS_OFF  			   = "78_0";

	/**
	 * Options 3 and 4 are plain off and on, alongside the high, medium and low levels at 0 to 2.
	 */
	public static final String VIDEO_PROTUNE_SHARPNESS_HIGH		 = "14_0";
	public static final String VIDEO_PROTUNE_SHARPNESS_MEDIUM		 = "14_1";
	public static final String VIDEO_PROTUNE_SHARPNESS_LOW			 = "14_2";
	public static final String VIDEO_PROTUNE_SHARPNESS_OFF			 = "14_3";
	public static final String VIDEO_PROTUNE_SHARPNESS_ON			 = "14_4";

	/**
	 * EV falls by 0.5 per option, from +2.0 at option 0 to -2.0 at option 8, with 0.0 at option 4;
	 * e.g. "15_6" is 2.0 - 6 × 0.5 = -1.0.
	 */
	public static final String VIDEO_PROTUNE_EV_2_0	= "15_0";
	public static final String VIDEO_PROTUNE_EV_1_5	= "15_1";
	public static final String VIDEO_PROTUNE_EV_1_0	= "15_2";
	public static final String VIDEO_PROTUNE_EV_0_5	= "15_3";
	public static final String VIDEO_PROTUNE_EV_0_0	= "15_4";
	public static final String VIDEO_PROTUNE_EV_MINUS0_5	= "15_5";
	public static final String VIDEO_PROTUNE_EV_MINUS1_0	= "15_6";
	public static final String VIDEO_PROTUNE_EV_MINUS1_5	= "15_7";
	public static final String VIDEO_PROTUNE_EV_MINUS2_0	= "15_8";

	public static final String VIDEO_PIV_1_PHOTO_5_SECONDS 				 = "7_1";
	public static final String VIDEO_PIV_1_PHOTO_10_SECONDS 			 = "7_2";
	public static final String VIDEO_PIV_1_PHOTO_30_SECONDS 			 = "7_3";
	public static final String VIDEO_PIV_1_PHOTO_60_SECONDS 			 = "7_4";

	public static final String VIDEO_EXPOSURE_TIME_AUTO 	 	  = "73_0";
	public static final String VIDEO_EXPOSURE_TIME_1_12_5 	 	  = "73_1";
	public static final String VIDEO_EXPOSURE_TIME_1_15 	 	  = "73_2";
	public static final String VIDEO_EXPOSURE_TIME_1_24 	 	  = "73_3";
	public static final String VIDEO_EXPOSURE_TIME_1_25 	 	  = "73_4";
	public static final String VIDEO_EXPOSURE_TIME_1_30 	 	  = "73_5";
	public static final String VIDEO_EXPOSURE_TIME_1_48 	 	  = "73_6";
	public static final String VIDEO_EXPOSURE_TIME_1_50 	 	  = "73_7";
	public static final String VIDEO_EXPOSURE_TIME_1_60 	 	  = "73_8";
	public static final String VIDEO_EXPOSURE_TIME_1_80 	 	  = "73_9";
	public static final String VIDEO_EXPOSURE_TIME_1_90 	 	  = "73_10";
	public static final String VIDEO_EXPOSURE_TIME_1_96 	 	  = "73_11";
	public static final String VIDEO_EXPOSURE_TIME_1_100 	 	  = "73_12";
	public static final String VIDEO_EXPOSURE_TIME_1_120 	 	  = "73_13";
	public static final String VIDEO_EXPOSURE_TIME_1_160 	 	  = "73_14";
	public static final String VIDEO_EXPOSURE_TIME_1_180 	 	  = "73_15";
	public static final String VIDEO_EXPOSURE_TIME_1_192 	 	  = "73_16";
	public static final String VIDEO_EXPOSURE_TIME_1_200 	 	  = "73_17";
	public static final String VIDEO_EXPOSURE_TIME_1_240 	 	  = "73_18";
	public static final String VIDEO_EXPOSURE_TIME_1_320 	 	  = "73_19";
	public static final String VIDEO_EXPOSURE_TIME_1_360 	 	  = "73_20";
	public static final String VIDEO_EXPOSURE_TIME_1_400 	 	  = "73_21";
	public static final String VIDEO_EXPOSURE_TIME_1_480 	 	  = "73_22";
	public static final String VIDEO_EXPOSURE_TIME_1_960 	 	  = "73_23";
	public static final String VIDEO_EXPOSURE_TIME_1_1920 	 	  = "73_24";
	/**
	 * 1/384 and the shutter times after it are numbered after 1/1920, so option numbers do not
	 * track exposure length; compare against the constants rather than ordering by the number
	 * after the underscore.
	 */
	public static final String VIDEO_EXPOSURE_TIME_1_384 	 	  = "73_25";
	public static final String VIDEO_EXPOSURE_TIME_1_640 	 	  = "73_26";
	public static final String VIDEO_EXPOSURE_TIME_1_720 	 	  = "73_27";
	public static final String VIDEO_EXPOSURE_TIME_1_800 	 	  = "73_28";
	public static final String VIDEO_EXPOSURE_TIME_1_1600 	 	  = "73_29";
	public static final String VIDEO_EXPOSURE_TIME_1_3200 	 	  = "73_30";
	public static final String VIDEO_EXPOSURE_TIME_1_3840 	 	  = "73_31";

	public static final String VIDEO_PROTUNE_ISO_MODE_MAX   	= "74_0";
	public static final String VIDEO_PROTUNE_ISO_MODE_LOCK	 	= "74_1";

	public static final String VIDEO_NO_AUDIO_OFF   	   = "96_0";
	public static final String VIDEO_NO_AUDIO_ON  	   	   = "96_1";

	/**
	 * Setting 68 uses the same option numbers as setting 1 above, so "1_n" and "68_n" name the
	 * same sub mode.
	 */
	public static final String VIDEO_CURRENT_SUB_MODE_VIDEO = "68_0";
	public static final String VIDEO_CURRENT_SUB_MODE_TIME_LAPSE_VIDEO = "68_1";
	public static final String VIDEO_CURRENT_SUB_MODE_VIDEO_PLUS_PHOTO = "68_2";
	public static final String VIDEO_CURRENT_SUB_MODE_LOOPING = "68_3";

	/************************************************************/
	/**
	 * All setup options
	 *
	 */

	 public static final String SETUP_VIDEO_FORMAT_NTSC = "57_0";
	 public static final String SETUP_VIDEO_FORMAT_PAL = "57_1";

	 public static final String SETUP_LED_OFF = "55_0";
	 public static final String SETUP_LED_2 = "55_1";
	 public static final String SETUP_LED_4 = "55_2";
	 public static final String SETUP_LED_BOTH = "55_3";

	 public static final String SETUP_OSD_OFF = "58_0";
	 public static final String SETUP_OSD_ON = "58_1";

	 public static final String SETUP_QUICK_CAPTURE_OFF = "54_0";
	 public static final String SETUP_QUICK_CAPTURE_ON = "54_1";

	 public static final String SETUP_ORIENTATION_AUTO = "52_0";
	 public static final String SETUP_ORIENTATION_UP = "52_1";
	 public static final String SETUP_ORIENTATION_DOWN = "52_2";

	 /**
	  * Option 0 means the screen never sleeps, and 1 to 3 are the timeout in minutes.
	  */
	 public static final String SETUP_LCD_SLEEP_NEVER = "51_0";
	 public static final String SETUP_LCD_SLEEP_1_MIN = "51_1";
	 public static final String SETUP_LCD_SLEEP_2_MIN = "51_2";
	 public static final String SETUP_LCD_SLEEP_3_MIN = "51_3";

	 public static final String SETUP_LCD_ON = "72_1";

	 public static final String SETUP_WIRELESS_MODE_OFF = "63_0";
	 public static final String SETUP_WIRELESS_MODE_APP = "63_1";
	 public static final String SETUP_WIRELESS_MODE_RC = "63_2";
	 public static final String SETUP_WIRELESS_MODE_SMART = "63_4";


	 /**
	  * For GOP size the option value is the GOP length itself ("60_15" is 15), and 0 selects the
	  * default; 3 is a valid value even though it is listed last.
	  */
	 public static final String SETUP_STREAM_GOP_SIZE_4 =  "60_4";
	 public static final String SETUP_STREAM_GOP_SIZE_8 =  "60_8";
	 public static final String SETUP_STREAM_GOP_SIZE_15 =  "60_15";
	 public static final String SETUP_STREAM_GOP_SIZE_30 =  "60_30";
	 public static final String SETUP_STREAM_GOP_SIZE_DEFAULT =  "60_0";
	 public static final String SETUP_STREAM_GOP_SIZE_3 =  "60_3";

	 /**
	  * As with GOP size, the option value is the interval itself ("61_4" is 4) and 0 selects the
	  * default.
	  */
	 public static final String SETUP_STREAM_IDR_INTERVAL_1 =  "61_1";
	 public static final String SETUP_STREAM_IDR_INTERVAL_2 =  "61_2";
	 public static final String SETUP_STREAM_IDR_INTERVAL_4 =  "61_4";
	 public static final String SETUP_STREAM_IDR_INTERVAL_DEFAULT =  "61_0";

	 /**
	  * The option value here is the bit rate itself in bits per second, not an index: "62_250000"
	  * is 250,000 bps, or 250 kbps, and "62_4000000" is 4 Mbps.
	  */
	 public static final String SETUP_STREAM_BIT_RATE_250_KBPS =  "62_250000";
	 public static final String SETUP_STREAM_BIT_RATE_400_KBPS =  "62_400000";
	 public static final String SETUP_STREAM_BIT_RATE_600_KBPS =  "62_600000";
	 public static final String SETUP_STREAM_BIT_RATE_700_KBPS =  "62_700000";
	 public static final String SETUP_STREAM_BIT_RATE_800_KBPS =  "62_800000";
	 public static final String SETUP_STREAM_BIT_RATE_1_MBPS =  "62_1000000";
	 public static final String SETUP_STREAM_BIT_RATE_1_2_MBPS =  "62_1200000";
	 public static final String SETUP_STREAM_BIT_RATE_1_6_MBPS =  "62_1600000";
	 public static final String SETUP_STREAM_BIT_RATE_2_MBPS =  "62_2000000";
	 public static final String SETUP_STREAM_BIT_RATE_2_4_MBPS =  "62_2400000";
	 public static final String SETUP_STREAM_BIT_RATE_2_5_MBPS =  "62_2500000";
	 public static final String SETUP_STREAM_BIT_RATE_4_MBPS =  "62_4000000";

	 /**
	  * Options 1 to 9 come in groups of three per height, full, 3/4 subsample and 1/2 subsample,
	  * for 240, 480 and 720 in that order; 0 is the default.
	  */
	 public static final String SETUP_STREAM_WINDOW_SIZE_240 =  "64_1";
	 public static final String SETUP_STREAM_WINDOW_SIZE_240_3BY4_SUBSAMPLE =  "64_2";
	 public static final String SETUP_STREAM_WINDOW_SIZE_240_1BY2_SUBSAMPLE =  "64_3";
	 public static final String SETUP_STREAM_WINDOW_SIZE_480 =  "64_4";
	 public static final String SETUP_STREAM_WINDOW_SIZE_480_3BY4_SUBSAMPLE =  "64_5";
	 public static final String SETUP_STREAM_WINDOW_SIZE_480_1BY2_SUBSAMPLE =  "64_6";
	 public static final String SETUP_STREAM_WINDOW_SIZE_720 =  "64_7";
	 public static final String SETUP_STREAM_WINDOW_SIZE_720_3BY4_SUBSAMPLE =  "64_8";
	 public static final String SETUP_STREAM_WINDOW_SIZE_720_1BY2_SUBSAMPLE =  "64_9";
	 public static final String SETUP_STREAM_WINDOW_SIZE_DEFAULT =  "64_0";

	 public static final String SETUP_WAKE_ON_VOICE_OFF = "104_0";
	 public static final String SETUP_WAKE_ON_VOICE_ON =  "104_1";

	 /**
	  * Setting 91 is a separate LED setting from 55, with its own option numbers, so a value from
	  * one does not mean the same thing in the other.
	  */
	 public static final String SETUP_LED_V2_OFF = "91_0";
	 public static final String SETUP_LED_V2_FRONT_OFF = "91_1";
	 public static final String SETUP_LED_V2_ON = "91_2";

	 public static final String SETUP_LOCAL_VOICE_CONTROL_OFF = "86_0";
	 public static final String SETUP_LOCAL_VOICE_CONTROL_ON =  "86_1";

	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_US = "85_0";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_UK = "85_1";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ENGLISH_MINUS_AUS = "85_2";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_GERMAN = "85_3";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_FRENCH = "85_4";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_ITALIAN = "85_5";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_SPANISH = "85_6";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_SPANISH_MINUS_NA = "85_7";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_CHINESE = "85_8";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_JAPANESE = "85_9";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_KOREAN = "85_10";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_PORTUGUESE = "85_11";
	 public static final String SETUP_VOICE_CONTROL_LANGUAGE_RUSSIAN = "85_12";

}
