package net.syralia.rm.handlers;

import java.util.Iterator;
import java.util.List;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

import org.w3c.dom.Document;

/**
 * Returns the device registration info. <p>
 */
public class GetDeviceInfo extends AbstractHandler {

  public static final String NAME = "get_device_info";

  public GetDeviceInfo() {

    super(NAME);
  }

  public Result execute(ParameterSource ps) throws BadParameterException {

    Document doc = ps.getDocument();
    validate(doc);
    String devID = getID(doc);

    StringBuffer buff = new StringBuffer();
    try {

      RelationshipManager rm = new RelationshipManager();

      DeviceIdentifier did = getDID( devID );
      if ( rm.isProvisioned(did) ) {
        appendInfo( buff, did );
      } else {
        // build a result with unknown info --
        String status = rm.getDeviceStatus(did);
        buff.append(hc.X_HEADER);
        buff.append(hc.X_RESULT);

        append(buff, hc.ID, devID);
        append(buff, hc.ERROR, "");
        append( buff, hc.STATUS, status );
        append( buff, hc.DEV_TYPE, "unknown" );
        append( buff, hc.LKA, "unknown" );
        append( buff, hc.OFFERING, "unknown" );

      }

      buff.append( hc.X_END_RESULT );

    } catch (Exception e) {
      // discard any partial output and return the error
      buff = new StringBuffer();
      appendExceptionInfo( devID, buff, e );
    }

    return new RequestResult( parseResult(buff.toString()) );

  }


  private void appendInfo( StringBuffer buff, DeviceIdentifier did) throws Exception {

    RelationshipManager rm = new RelationshipManager();

    String status = rm.getDeviceStatus(did);
    String offering = rm.getDeviceOfferingName( did );
    String deviceType = rm.getDeviceType(did);
    String lka = rm.getLastKnownAddress( did );

    buff.append(hc.X_HEADER);
    buff.append(hc.X_RESULT);

    append(buff, hc.ID, did.toString());
    append(buff, hc.ERROR, "");
    append(buff, hc.STATUS, status);
    append(buff, hc.DEV_TYPE, deviceType);
    append(buff, hc.LKA, lka);
    append(buff, hc.OFFERING, offering);

    Iterator it = rm.getUnrestrictedServiceNames(offering).iterator();
    while( it.hasNext() ) {
      append(buff, hc.ALLOWED_SERVICE, (String) it.next() );
    }

    List accounts = rm.getAccounts( did );
    for( Iterator i = accounts.iterator(); i.hasNext(); ) {
      DeviceAccount account = (DeviceAccount) i.next();
      buff.append( hc.X_ACCOUNT );
      append( buff, hc.ACCT_NAME, account.getName() );
      append( buff, hc.SERVICE, account.getService() );
      append( buff, hc.LOGIN, account.getUserName() );
      append( buff, hc.PWD, account.getPassword() );
      append( buff, hc.ACCT_INFO, account.getInfo() );
      buff.append( hc.X_END_ACCT );
    }
  }
}
