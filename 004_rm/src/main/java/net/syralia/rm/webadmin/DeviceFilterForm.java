/*
 * Holds the criteria of a device filter as submitted by a Struts form: an identifier range,
 * offering and device type names, a last-use date range, start and end times each split into hour,
 * minute, second and am/pm parts, connection and last-count settings, restriction flags and a
 * status. Struts fills the fields through the setters, and reset() restores the defaults before
 * each population, so every criterion starts from a known value. No conversion or validation
 * happens here; the strings are handed on exactly as submitted.
 */
package net.syralia.rm.webadmin;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DeviceFilterForm extends ActionForm {

	private String action; // Internal use to control layout

	// Device Filters
	private String deviceIdentifierBegin;
	private String deviceIdentifierEnd;
	private String offeringName;
	private String deviceTypeName;
	private String lastUseDateBegin;
	private String lastUseDateEnd;
	/**
	 * Start-time parts stay separate strings and are never combined with lastUseDateBegin in this
	 * class.
	 */
	private String timeStHr;
	private String timeStMin;
	private String timeStSec;
	/**
	 * Meridiem marker for the start time; reset() sets it to "am", so a submission that omits it
	 * keeps that value.
	 */
	private String timeStAm;
	private String timeEHr;
	private String timeEMin;
	private String timeESec;
	private String timeEAm;
	/**
	 * connected, lastcount and lasttype are read and written through accessors at the end of the
	 * class; reset() gives them "y", "" and "d".
	 */
	private String connected;
	private String lastcount;
	private String lasttype;
	/**
	 * Two independent flags rather than one value, so a request can select both, either or
	 * neither; reset() clears both.
	 */
	private boolean restricted;
	private boolean unrestricted;
	private String status;

	/**
	 * Carries any companion object; reset() leaves it, and action, untouched, so both persist
	 * across populations of the same instance.
	 */
	private Object auxiliaryForm;

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDeviceIdentifierBegin() {
		return this.deviceIdentifierBegin;
	}

	public void setDeviceIdentifierBegin(String deviceIdentifierBegin) {
		this.deviceIdentifierBegin = deviceIdentifierBegin;
	}

	public String getDeviceIdentifierEnd() {
		return this.deviceIdentifierEnd;
	}

	public void setDeviceIdentifierEnd(String deviceIdentifierEnd) {
		this.deviceIdentifierEnd = deviceIdentifierEnd;
	}

	public String getOfferingName() {
		return this.offeringName;
	}

	public void setOfferingName(String offeringName) {
		this.offeringName = offeringName;
	}

	public String getDeviceTypeName() {
		return this.deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public String getLastUseDateBegin() {
		return this.lastUseDateBegin;
	}

	public void setLastUseDateBegin(String lastUseDateBegin) {
		this.lastUseDateBegin = lastUseDateBegin;
	}

	public String getLastUseDateEnd() {
		return this.lastUseDateEnd;
	}

	public void setLastUseDateEnd(String lastUseDateEnd) {
		this.lastUseDateEnd = lastUseDateEnd;
	}
        
	public String getTimeStHr() {
            return this.timeStHr;
        }
  
        public void setTimeStHr(String timeStHr) {
            this.timeStHr = timeStHr;
        }

        public String getTimeStMin() {
            return this.timeStMin;
        }
  
        public void setTimeStMin(String timeStMin) {
            this.timeStMin = timeStMin;
        }
        
        public String getTimeStSec() {
            return this.timeStSec;
        }

        public void setTimeStSec(String timeStSec) {
            this.timeStSec = timeStSec;
        }

        public String getTimeStAm() {
            return this.timeStAm;
        }
  
        public void setTimeStAm(String timeStAm) {
            this.timeStAm = timeStAm;
        }
        
	public String getTimeEHr() {
            return this.timeEHr;
        }
  
        public void setTimeEHr(String timeEHr) {
            this.timeEHr = timeEHr;
        }

        public String getTimeEMin() {
            return this.timeEMin;
        }
  
        public void setTimeEMin(String timeEMin) {
            this.timeEMin = timeEMin;
        }
        
        public String getTimeESec() {
            return this.timeESec;
        }
  
        public void setTimeESec(String timeESec) {
            this.timeESec = timeESec;
        }

        public String getTimeEAm() {
            return this.timeEAm;
        }

        public void setTimeEAm(String timeEAm) {
            this.timeEAm = timeEAm;
        }
        
	public boolean isRestricted() {
		return this.restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean isUnrestricted() {
		return this.unrestricted;
	}

	public void setUnrestricted(boolean unrestricted) {
		this.unrestricted = unrestricted;
	}
    
	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
    
	/**
	 * Struts calls this before copying request parameters in, so any field the request omits falls
	 * back to the value set here rather than keeping a previous submission's.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		deviceIdentifierBegin = "";
		deviceIdentifierEnd = "";
		deviceTypeName = "";
		// Unchecked checkboxes send no parameter, so clearing the booleans here is the only way an
		// unchecked box becomes false.
		restricted = false;
		unrestricted = false;
		offeringName = "";
		lastUseDateBegin = "";
		lastUseDateEnd = "";
                timeStHr = "";
                timeStMin = "";
                timeStSec = "";
                timeStAm = "am";
		timeEHr = "";
		timeEMin = "";
		timeESec = "";
		timeEAm = "am";
		// Status defaults to "all" while the date and time strings default to empty.
		status = "all";
		lastcount ="";
		lasttype ="d";
		connected ="y";
	}
	
	
	public void setAuxiliaryForm(Object auxiliaryForm) {
		this.auxiliaryForm = auxiliaryForm;
	}

	public Object getAuxiliaryForm() {
		return this.auxiliaryForm;
	}

	public String getLastcount() {
		return this.lastcount;
	}
	
	public void setLastcount(String lastcount) {
		this.lastcount = lastcount;
	}
	public String getLasttype() {
		return this.lasttype;
	}
	
	public void setLasttype(String lasttype) {
		this.lasttype = lasttype;
	}
	
	public String getConnected() {
		return this.connected;
	}
	
	public void setConnected(String connected) {
		this.connected = connected;
	}

}
