package unnamed;

import com.motorola.funlight.FunLight;
import com.motorola.funlight.Region;
import com.motorola.multimedia.Lighting;
import com.nokia.mid.ui.DeviceControl;
import com.samsung.util.LCDLight;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * handling the backlight of a device. 
 */
public final class DeviceBacklight {
	// save the MIDlet instance
	private static MIDlet midlet;
	
	// save the display instance
	private static Display display;
	
	// save the lights mode
	private static byte lightMode=0;
	
	// constants for the light mode
	private static final byte LIGHTS_MODE_MOTOROLA = 0x01;
	private static final byte LIGHTS_MODE_NOKIA = 0x02;
	private static final byte LIGHTS_MODE_LIGHTING = 0x03;
	private static final byte LIGHTS_MODE_SAMSUNG = 0x04;
	private static final byte LIGHTS_MODE_JAVA_DEFAULT = 0x05;
	
	// indicates if the SonyEricsson model needs flashBacklight
        public static boolean sonyModel = false;
	
	// save the System.getProperty("microedition.platform")
	public static String platform = "";
	
	// save the target platform
	public static byte platformId = 10; // Java Default

	// contants for target platform
	public static final byte TARGET_SONY = 1;
	public static final byte TARGET_NOKIA = 2;
	private static final byte TARGET_MOTOROLA_DIALER = 3;
	private static final byte TARGET_MOTOROLA = 4;
	private static final byte TARGET_SAMSUNG = 5;
	private static final byte TARGET_TIANYU = 6;
	
	// indicates if Devicecontrol available
	private static boolean hasDeviceControl = false;
	
	// indicates if the backlight feature is supported
	public static boolean lightEnabled = false;
	
	// private constuctor, so no instance of this class is allowed
	private DeviceBacklight(){}
	
	/**
	 * initializing the backlight system
	 * @param p_midlet the running MIDlet
	 */
	public static void init(MIDlet p_midlet){
  		// save the midlet & display instances
  		midlet = p_midlet;
  		// init() must run before getDisplay(), openUrl() or flashBacklight(), which rely on these
  		// fields.
  		display = Display.getDisplay(p_midlet);

		// handles Sony Ericsson and Nokia devices	
		try {
			// A missing platform property throws in toLowerCase() and is swallowed, leaving
			// platformId at the default 10.
			platform = System.getProperty("microedition.platform").toLowerCase();
			if(platform.indexOf("sony") > -1){
				platformId = TARGET_SONY;
				sonyModel = isSonyModel(platform);
			} else if(platform.indexOf("nokia") > -1) {
				platformId = TARGET_NOKIA;
			}
		} catch (Exception ex) { }
		
		// handles Tianyu devices	
		try {
			// Runs after the Sony/Nokia check, so a "tianyu" platform string overrides it.
			platform = System.getProperty("microedition.platform").toLowerCase();
			if(platform.indexOf("tianyu") > -1) {
				platformId = TARGET_TIANYU;
			}
		} catch (Exception ex) { }

		// handles Motorola devices
		if( classExists("com.motorola.phonebook.PhoneBookRecord") ||
			classExists("com.motorola.io.ConnectorEvent")         ||
			classExists("com.motorola.extensions.ScalableJPGImage") ||
			classExists("com.motorola.phone.Dialer")) {
			platformId = TARGET_MOTOROLA;
			// A Dialer class with no batterylevel property gets its own target, which disables
			// lights.
			if(classExists("com.motorola.phone.Dialer") && System.getProperty("batterylevel") == null){
				platformId = TARGET_MOTOROLA_DIALER;
			}
		}

		// handles Samsung devices
		if(classExists("com.samsung.util.LCDLight")){
			platformId = TARGET_SAMSUNG;
		}

		// check the DeviceControl support
		try { 
			// DeviceControl presence is probed separately, since Sony devices may have it too.
			Class.forName("com.nokia.mid.ui.DeviceControl");
			hasDeviceControl = true;
		} catch (ClassNotFoundException ex) {
			hasDeviceControl = false;
		}

		// set the backlight enabled true for now	
		lightEnabled = true;
		
		// set the light handler
		switch(platformId) {
			case TARGET_SAMSUNG:
				lightMode = LIGHTS_MODE_SAMSUNG;
				break;
			case TARGET_NOKIA:
				lightMode = LIGHTS_MODE_NOKIA;
				break;
			case TARGET_MOTOROLA:
				if(classExists("com.motorola.funlight.FunLight")){
					lightMode = LIGHTS_MODE_MOTOROLA;

					// Take the second region
					Region region = FunLight.getRegion(2);

					// Request to turn off its lights
					region.setColor(0);

					// Get control over the lights objects
					region.getControl();
				} else {
					lightEnabled = false;
				}
				break;
			case TARGET_TIANYU:
				lightEnabled = false;
				break;
			case TARGET_SONY:
				// Sony uses the Nokia API when DeviceControl exists, else Display.flashBacklight.
				lightMode = hasDeviceControl ? LIGHTS_MODE_NOKIA : LIGHTS_MODE_JAVA_DEFAULT;
				break;
			case TARGET_MOTOROLA_DIALER:
				lightEnabled = false;
				break;
			default:
				lightMode = LIGHTS_MODE_JAVA_DEFAULT;
				break;
		}
	}
	
	/**
	 * returns the running MIDlet instance 
	 * @return midlet
	 */
	public static MIDlet getMidlet(){
		return midlet;
	}
	
	/**
	 * returns the display
	 * @return display
	 */
	public static Display getDisplay(){
		return display;
	}
	
	/**	
	 * opens the specified URL in native browser
	 * @param uri
	 */
	public static void openUrl(String uri){
		if(midlet != null){
			try {
				midlet.platformRequest(uri);
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}	
	}

	/**
	 * returns the application property value
	 * @param key
	 */
	public static String getAppProperty(String key){
		if(midlet != null){
			try {
				return midlet.getAppProperty(key);
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}
		// Returns "" when there is no MIDlet or the lookup throws.
		return "";	
	}
	
	/**
	 * flash backlight function 
	 * @param duration [Duration of light in milliseconds]
	 * @param level [light level passed to DeviceControl]
	 */
	public static void flashBacklight(int duration, int level){
        	switch(lightMode) {
				case LIGHTS_MODE_SAMSUNG:
                       	LCDLight.on(duration);
                       	break;
				case LIGHTS_MODE_NOKIA:
					// Listed Sony models also get flashBacklight before setLights, and only when
					// level is above zero.
					if(level > 0 && sonyModel) {
						getDisplay().flashBacklight(duration);
					}
					DeviceControl.setLights(0, level);
					break;
				case LIGHTS_MODE_LIGHTING:
					Lighting.backlightOn();
					break;
				case LIGHTS_MODE_MOTOROLA:
					// Release the lights
					FunLight.releaseControl();

					// Request to turn off the lights of both regions
					FunLight.getRegion(1).setColor(0);
					FunLight.getRegion(2).setColor(0);
					break;
				case LIGHTS_MODE_JAVA_DEFAULT:
					getDisplay().flashBacklight(duration);
                       	break;
       		}
	}
	
	/**
	 * sets the display backlight to the specified level (brightness)
	 * @param brightness
	 */
	public static void setBacklight(int brightness){
		// Zero always turns the light off; other levels are applied only with DeviceControl and a
		// non-Nokia mode.
		if(brightness==0){
			turnOffBacklight();
		} else if (hasDeviceControl && lightMode != LIGHTS_MODE_NOKIA){
			DeviceControl.setLights(0, brightness);
		}
	}
	
	/**
	 * private function: turn off the backlight
	 */
	private static void turnOffBacklight(){
			switch (lightMode){
				case LIGHTS_MODE_NOKIA:
					DeviceControl.setLights(0, 0);
					break;
				case LIGHTS_MODE_LIGHTING:
					Lighting.backlightOff();
					break;
				case LIGHTS_MODE_SAMSUNG:
					LCDLight.off();
					break;
				case LIGHTS_MODE_MOTOROLA:
					// Release the lights
					FunLight.releaseControl();
					// Request to turn off the lights of the first region
					FunLight.getRegion(1).setColor(0);
					break;
				case LIGHTS_MODE_JAVA_DEFAULT:
					break;
			}
	}
	
	/**
	 * returns true if com.nokia.mid.ui.DeviceControl is available; false if it's not 
	 * @return hasDeviceControl (see private vars)
	 */
	public static boolean isDeviceControlAvailable(){
		return hasDeviceControl;
	}
	
	/**
	 * checking if the device is an SonyEricsson model and needs flashBacklight
	 * @param platform
	 */
	private static boolean isSonyModel(String platform){
		// A null or empty platform string is never a listed model.
		if (platform != null && platform.length() >= 1) {
			String plat = platform.toLowerCase();
			String [] platforms = {"k608", "k750", "w800", "k600", "v600", "z520", "w700",
				"z525"};
			for (int i = 0; i < platforms.length; i++) {
				// Plain substring match, so any platform string containing a listed code counts.
				if (plat.indexOf(platforms[i].toLowerCase()) >= 0) {
					sonyModel = true;
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
 	/**
 	 * checking if a class exists
 	 * @param fullyQualifiedClassName
 	 */
	private static final boolean classExists(String fullyQualifiedClassName) {
		boolean ret = true;
		try {
			Class.forName(fullyQualifiedClassName);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}	

}
