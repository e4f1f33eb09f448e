package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.TagChecker;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

import org.w3c.dom.Document;

/**
 * Add or modify an account for a device.<p>
 */
public class AddAccount extends AbstractHandler {

  public static final String NAME = "add_account";

  private RelationshipManager rm;

  public AddAccount() {

    super(NAME);
    rm = new RelationshipManager();

    addChecker(new TagChecker(hc.ACCOUNT));

    addChecker(new ValueChecker(hc.ACCT_NAME));
    addChecker(new ValueChecker(hc.SERVICE));
    addChecker(new ValueChecker(hc.LOGIN));
    addChecker(new ValueChecker(hc.PWD));

    // acct_info is not enforced
  }

  /**
   * Adds the account described by the request and returns the device status.<p>
   *
   * @param ps ParameterSource
   * @return Result
   * @throws BadParameterException
   */
  public Result execute(ParameterSource ps) throws BadParameterException {

    Document inDoc = ps.getDocument();
    validate(inDoc);

    String devID = getID(inDoc);

    StringBuffer buff = new StringBuffer();

    try {

      DeviceIdentifier did = getDID(devID);

      String serviceName = getText(inDoc, hc.SERVICE);
      String acctName = getText(inDoc, hc.ACCT_NAME);
      String login = getText(inDoc, hc.LOGIN);
      String pwd = getText(inDoc, hc.PWD);
      String acctInfo = getText(inDoc, hc.ACCT_INFO);

      DeviceAccount account = new DeviceAccount(did, acctName, serviceName,
          login, pwd, acctInfo);

      rm.verifyService(did, serviceName); // throws ServiceNotAllowedException
      rm.addAccount(account);

      String status = rm.getDeviceStatus(did);

      buff.append(hc.X_HEADER);
      buff.append(hc.X_RESULT);

      append(buff, hc.ID, devID);
      append(buff, hc.ERROR, "");
      append(buff, hc.STATUS, status);

      buff.append(hc.X_END_RESULT);
    }
    catch (Exception x) {
      appendExceptionInfo(devID, buff, x);
    }

    return new RequestResult(parseResult(buff.toString()));
  }

}
