/*
 * Struts form bean for a license upgrade request. It holds the requested action, the uploaded
 * license file as a Struts FormFile, and the total and in-use license counts. Struts fills it
 * through the setters, and the page reads the values back through the getters.
 */
package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class LicenseUpgradeForm extends ActionForm {
    
    private String action = null;
    protected FormFile fileData;
    /**
     * The license counts are held as strings exactly as set; this class does no parsing or range
     * checking on them.
     */
    protected String totalLicenses;
    protected String inuseLicenses;

    public String getAction() {
        return action;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
    public FormFile getFileData() {
        return this.fileData;
    }

    public void setFileData(FormFile fileData) {
        this.fileData = fileData;
    }
    
    public String getTotalLicenses() {
        return totalLicenses;
    }

    public void setTotalLicenses(String totalLicenses) {
            this.totalLicenses = totalLicenses;
    }
        
    public String getInuseLicenses() {
        return inuseLicenses;
    }

    public void setInuseLicenses(String inuseLicenses) {
            this.inuseLicenses = inuseLicenses;
    }
}
