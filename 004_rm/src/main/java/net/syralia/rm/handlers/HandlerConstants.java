package net.syralia.rm.handlers;

/**
 * Tag names and XML fragments used by the handlers in requests and results. <p>
 */
public class HandlerConstants {

  public static final String DT = "devicetype";

  public static final String X_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
  public static final String RESULT = "result";
  public static final String X_RESULT = "<result>";
  public static final String ID = "id";
  public static final String ERROR = "error";
  public static final String STATUS = "status";
  public static final String DEV_TYPE = "device_type";

  public static final String SERVICE = "service";

  public static final String OFFERING = "offering";
  public static final String ALLOWED_SERVICE = "allowedser";
  public static final String ACCOUNT = "account";
  public static final String X_ACCOUNT = "<account>";
  public static final String ACCT_NAME = "name";
  public static final String ACCT_INFO = "acct_info";
  public static final String LOGIN = "login";
  public static final String PWD = "password";
  public static final String X_END_ACCT = "</account>";
  public final static String SERVICE_HOST = "service_host";
  public final static String SERV_NAME = "name";
  public final static String SERV_IP = "ip";
  public final static String SERV_HOST = "host";
  public final static String SERV_REP = "reptarget";
  public static final String X_END_RESULT = "</result>";

  public static final String YES = "yes";
  public static final String LKA = "lka";

  // the names the later handlers use for the same tags and fragments
  public static final String XML = X_HEADER;
  public static final String RESULT_BEGIN = X_RESULT;
  public static final String RESULT_END = X_END_RESULT;
  public static final String BLANK = "";
  public static final String NAME = ACCT_NAME;
  public static final String PASSWORD = PWD;
  public static final String IP = SERV_IP;
  public static final String HOST = SERV_HOST;
  public static final String REPTARGET = SERV_REP;
  public static final String DEVICE_TYPE = DT;


}
