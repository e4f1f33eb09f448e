package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.DuplicateDeviceException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.RestrictedException;
import net.syralia.rm.facade.UnknownOfferingException;

import org.w3c.dom.Document;

/**
 * Provision a device with a device type and offering.<p>
 */
public class ProvisionDevice extends AbstractHandler {

  public static final String NAME = "provision_device";

  public ProvisionDevice() {

    super(NAME);

    addChecker(new ValueChecker(hc.OFFERING));
    addChecker(new ValueChecker(hc.DT));
  }

  /**
   * Adds the device with the requested type and offering and returns its status.<p>
   *
   * @param ps ParameterSource
   * @return Result
   * @throws BadParameterException
   */
  public Result execute(ParameterSource ps) throws BadParameterException {

    Document doc = ps.getDocument();

    // validate basic structure
    validate(doc);
    StringBuffer buff = new StringBuffer();

    String id = getID(doc);

    try {
      RelationshipManager rm = new RelationshipManager();
      DeviceTypeInfo dt_info = new DeviceTypeInfo(getDT(doc));
      DeviceIdentifier did = getDID(id);
      String offering = getOffering(doc);

      rm.addNewDevice(dt_info, did, offering);

      String status = rm.getDeviceStatus(did);

      buff.append(hc.X_HEADER);
      buff.append(hc.X_RESULT);

      append(buff, hc.ID, id);
      append(buff, hc.ERROR, "");
      append(buff, hc.STATUS, status);

      buff.append(hc.X_END_RESULT);
    }
    catch (RestrictedException x) {
      appendExceptionInfo(id, buff,
                          x + "[offering has no available services]");
    }
    catch (PersistenceException x) {
      appendExceptionInfo(id, buff, x + "[error updating the database]");
    }
    catch (UnknownOfferingException x) {
      appendExceptionInfo(id, buff, x + "[offering is unknown]");
    }
    catch (DuplicateDeviceException x) {
      appendExceptionInfo(id, buff, x + "[device is already provisioned]");
    }
    catch (Exception x) {
      appendExceptionInfo(id, buff, x + "[reason is unknown]");
    }

    return new RequestResult(parseResult(buff.toString()));
  }


  /**
   * Returns the device type from the given document.<p>
   *
   * @param doc Document
   */
  private String getDT(Document doc) {
    return getText(doc, hc.DT);
  }

  /**
   * Returns the offering name from the given document.<p>
   *
   * @param doc Document
   */
  private String getOffering(Document doc) {
    return getText(doc, hc.OFFERING);
  }

}
