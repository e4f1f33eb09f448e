package net.syralia.dp.webadmin.security;


import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

/**
* Valve which, for request URIs matching the configured patterns, turns the
* "magic" _username and _password request parameters into an HTTP BASIC
* Authorization header, unless the request already carries one.
*/
public class ConnectwareBasicAuthInjectorValve extends ValveBase {

  /**
   * Both parameters are read only when the request carries no Authorization header.
   */
  private static final String USER_PARAM = "_username";
  
  private static final String PASSWORD_PARAM = "_password";
  
  
  /**
   * Descriptive information about this Valve implementation.
   */
  private final static String info =
    "net.syralia.dp.webadmin.security.ConnectwareBasicAuthInjectorValve/1.0";

  /**
   * Comma-delimited regular expressions (java.util.regex), one of which the
   * request URI needs to match before the injection is done. A null or
   * empty value matches nothing.
   */
  protected String match = null;

  /**
   * Compiled patterns used in <code>match</code> match.
   */
  protected java.util.regex.Pattern [] matchPatterns 
      = new java.util.regex.Pattern[0];
  
// Properties
  /**
   * Return the value for the required match pattern(s).
   */
  public String getMatch() {
      return match;
  }
  
  /**
   * Set the value for the required match pattern(s), for injection
   */
  public void setMatch(String match) {
      this.match = match;
      // If parsePatterns throws, match has already been assigned but matchPatterns keeps its
      // previous patterns.
      this.matchPatterns = parsePatterns(match);
  }  
  
  /**
   * Return descriptive information about this Valve implementation.
   */
  public String getInfo() {

    return (info);

  }
  
  // --------------------------------------------------------- Public Methods
  @Override
  public void invoke(Request request, Response response) throws IOException,
          ServletException {
    String requestURI = request.getRequestURI();
    boolean applyValve = false;

    // Loop through the URI patterns, see if the request URI matches
    for (int i = 0; i < matchPatterns.length; i++) {
        // matches() requires the whole URI to match, not just part of it.
        java.util.regex.Matcher m = matchPatterns[i].matcher(requestURI);
        if (m.matches()) {
            applyValve = true;
            break;
        }
    }
    
    if (applyValve) {
      injectCredentials(request);
    }
    // The request always continues down the pipeline, whether or not credentials were injected.
    getNext().invoke(request, response);
  }
    
  protected void injectCredentials(Request request) {
    String username = null;
    String password = null;
    
    // An existing Authorization header is never replaced or supplemented.
    if (null == request.getHeader("Authorization")) {
      username = request.getParameter(USER_PARAM);
      password = request.getParameter(PASSWORD_PARAM);
      
      if (null != username) {
        // A missing password is sent as empty, so _username=admin alone gives the credentials
        // "admin:".
        if (null == password) {
          password = "";
        }
        StringBuilder credentials = new StringBuilder();
        credentials.append(username);
        credentials.append(':');
        credentials.append(password);
        StringBuilder authorizationHeader = new StringBuilder("Basic ");
        authorizationHeader.append(com.Ostermiller.util.Base64.encode(credentials.toString()));
        
        // Added to the underlying coyote request headers so later authentication sees the header
        // as if the client had sent it.
        org.apache.tomcat.util.http.MimeHeaders mimeHeaders =
          request.getCoyoteRequest().getMimeHeaders();
        mimeHeaders.addValue("Authorization").setString(authorizationHeader.toString());
      }
    }
  }
  
  
  // ------------------------------------------------------ Protected Methods

  /**
   * Parses comma-delimited list of patterns into an array of compiled patterns
   * 
   * @param input
   *          The comma-delimited list
   * @return The patterns
   */
  protected java.util.regex.Pattern[] parsePatterns(String input) {
    if (input == null)
      return new java.util.regex.Pattern[0];
    input = input.trim();
    if (input.length() < 1)
      return new java.util.regex.Pattern[0];

    // The trailing comma lets the last entry end at a comma like the others: "a, b" becomes "a,
    // b," and yields the patterns "a" and "b". An empty entry such as in "a,,b" compiles to an
    // empty pattern, which matches only an empty URI.
    input = input + ",";
    java.util.ArrayList<java.util.regex.Pattern> list
        = new java.util.ArrayList<java.util.regex.Pattern>();
    while (input.length() > 0) {
      int comma = input.indexOf(',');
      if (comma < 0)
        break;
      String pattern = input.substring(0, comma).trim();
      try {
        list.add(java.util.regex.Pattern.compile(pattern));
      } catch(java.util.regex.PatternSyntaxException pse) {
        // Keeps the original syntax error as the cause and names the offending entry.
        IllegalArgumentException iae
            = new IllegalArgumentException("Invalid match pattern: " + pattern);
        iae.initCause(pse);
        throw iae;
      }
      input = input.substring(comma + 1);
    }
    return list.toArray(new java.util.regex.Pattern[list.size()]);
  }

}
