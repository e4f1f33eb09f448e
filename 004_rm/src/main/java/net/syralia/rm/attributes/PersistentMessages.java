/*
 * Holds named sets of user-facing message texts in a single-record attribute store: connected,
 * updating, no-dialing-profiles error and restricted-device messages. Each set is keyed by its
 * name, and the same name is also stored in the m_nme attribute.
 */
package net.syralia.rm.attributes;

import java.util.List;

import net.syralia.dp.attributes.AssignedAttribute;
import net.syralia.dp.attributes.CustomAttributesException;
import net.syralia.dp.attributes.CustomSingle;

public class PersistentMessages extends CustomSingle {
        public static final String ENT_TYPE = "rm_messages";
        public static final String ENT_NAME = "RelMgr";

        public static final String MESSAGES_NAME = "m_nme";
        public static final String CONNECTED = "m_conn";
        public static final String UPDATING  =  "m_updp";
        public static final String NO_DP_ERROR = "m_ndpe";
        public static final String REST_DEV_MSG =  "m_rdm";

        public PersistentMessages() {
                super(ENT_TYPE, ENT_NAME, PersistenceManager.APP_NAME);
                addAttributeName(MESSAGES_NAME);
                addAttributeName(CONNECTED);
                addAttributeName(UPDATING);
                addAttributeName(NO_DP_ERROR);
                addAttributeName(REST_DEV_MSG);
        }

        /*===========================================================*
     *    Methods
     *============================================================*/

        public void setMessagesInfo(MessagesInfo iMsgsInfo) throws CustomAttributesException {
                AssignedAttribute attrObj = initInfo(iMsgsInfo);
                setAttributes(attrObj);

        }



    public void remove(String iMsgsName)
        throws CustomAttributesException {
        removeAttributes(iMsgsName);
    }

    public List getMessagesAttributes(String iMsgsName)
        throws CustomAttributesException {
        // Looks up by the m_nme attribute, whereas remove goes by record ID; both reach the same
        // record only because initInfo writes the same name to each.
        return getAttributes(MESSAGES_NAME, iMsgsName);
    }

	//////////////////////////////////////////////////////////////////////////
	//                      util methods                                       //
	//////////////////////////////////////////////////////////////////////////

    private AssignedAttribute initInfo(MessagesInfo iInfo){
        // Giving the record an ID other than the name would make getMessagesAttributes and remove
        // address different keys.
        AssignedAttribute  attrObj = new AssignedAttribute(iInfo.getName());

        attrObj.addAttribute(MESSAGES_NAME, iInfo.getName());
        attrObj.addAttribute(CONNECTED, iInfo.getConnectedMessage());
        attrObj.addAttribute(UPDATING, iInfo.getUpdatingConfig());
        attrObj.addAttribute(NO_DP_ERROR, iInfo.getNoDialingProfilesError());
        attrObj.addAttribute(REST_DEV_MSG, iInfo.getRestrictedMessage());
        return attrObj;
    }
}
