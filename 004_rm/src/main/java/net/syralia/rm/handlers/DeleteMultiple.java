package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

import org.w3c.dom.Document;

public class DeleteMultiple extends AbstractHandler {

  public static final String NAME = "delete_multiple";
  private RelationshipManager rm;

  public DeleteMultiple() {

    super(NAME);
    rm = new RelationshipManager();

    addChecker(new ValueChecker("count"));
  }

  /**
   * Deletes a range of devices starting at the given device and returns its status.<p>
   *
   * @param ps ParameterSource
   * @return Result
   * @throws BadParameterException
   */
  public Result execute(ParameterSource ps) throws BadParameterException {

    Document doc = ps.getDocument();
    validate(doc);
    String devID = getID(doc);
    int count = getCount(doc);

    StringBuffer buff = new StringBuffer();

    try {
      DeviceIdentifier did = getDID(devID);
      rm.deleteDevicesByRange(did, count);

      String status = rm.getDeviceStatus( did );

      buff.append(hc.X_HEADER);
      buff.append(hc.X_RESULT);

      append(buff, hc.ID, devID);
      append(buff, hc.ERROR, "");
      append(buff, hc.STATUS, status);

      buff.append(hc.X_END_RESULT);
    } catch (Exception ex) {
      appendExceptionInfo( devID, buff, ex );
    }

    return new RequestResult(parseResult(buff.toString()));
  }

  private int getCount(Document doc) {
    String countStr = getText(doc, "count");

    try {
      return Integer.parseInt(countStr);
    }
    catch (NumberFormatException x) {
      return 0;
    }
  }

}
