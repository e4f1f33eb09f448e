package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean for file management form.
 */
public class FileMgmtForm extends ActionForm {

    /**
     * Digit count for displayed device IDs, matching the DeviceFormat lengths.
     */
    private int deviceFormat;
    
    /**
     * Set device format preference.
     *
     * @param format device ID format
     */
    public void setDeviceFormat(int format) {
        deviceFormat = format;
    }

    /**
     * Get device format preference.
     *
     * @return device format
     */
    public int getDeviceFormat() {
        return(deviceFormat);
    }
}
