/*
 * Two modem service kinds, plus a decoder from int codes.
 */
package com.braritro.powerpro.cablemodem.client;

public enum ModemServiceType {
	MAIN_SERVICE, SECONDARY_SERVICE;
	 /**
	  * Maps 0 and 1 to the constants in declaration order; any other value, such as 5 or -1, falls
	  * back to MAIN_SERVICE.
	  */
	 public static ModemServiceType valueOf(int intValue) {
		 switch (intValue){
		 case 0: return MAIN_SERVICE;
		 case 1: return SECONDARY_SERVICE;
		 default: return MAIN_SERVICE; 
		 }
	 }
}
