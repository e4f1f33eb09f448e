package net.syralia.dp.webadmin;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Form holding an uploaded file.
 * 
 */
public class UploadForm extends ActionForm {

    /* The actions which we're going to perform. */
    private String action = null;

    /**
     * Filled by Struts from the multipart request. It may be null when no file was sent.
     */
    protected FormFile fileData;
	
	/**
	   The action to perform.
     */
    public String getAction() {
        return (this.action);
    }

    public void setAction(String action) {
        this.action = action;
    }


    public FormFile getFileData() {
        return fileData;
    }
    public void setFileData(FormFile formFile) {
        this.fileData = formFile;
    }

}
