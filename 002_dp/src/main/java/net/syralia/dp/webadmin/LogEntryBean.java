/*
 * Wraps a log entry in a bean whose getters turn its fields into display strings for the web admin
 * pages: severity names and image file names, HTML-escaped message text, a quote-escaped tooltip
 * form of that text, shortened columns, keyword names and formatted times. The tooltip getter
 * builds on getMsgHtml, which escapes angle brackets through appendToken. The shortening getters
 * share truncate and rtruncate. The odd flag is fixed at construction and only read back through
 * getOdd.
 */
package net.syralia.dp.webadmin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import net.syralia.util.log.Log;
import net.syralia.util.log.LogEntry;

/**
* A web bean for the log entries to display.
* 
*/
public class LogEntryBean extends LogEntry {
    protected boolean odd = true;
   
        public LogEntryBean(LogEntry e, boolean odd) {
            // Copies every field of the given entry into the superclass, so the bean holds the
            // same values as a separate LogEntry.
            super(e.getId(), e.getThread(), e.getCallerName(), e.getCallerInstance(), e.getCallerString(),
                  e.getMsg(), e.getSeverity(), e.getKeywords(), 
                  e.getTime(), e.getTag(), e.getClusterId(), e.getServerId());
            this.odd = odd;
        }

        public LogEntryBean(LogEntry e) {
            // Without a flag, the bean reports odd as "y".
            this(e, true);
        }

        public String getOdd() {
           return (odd ? "y" : "n");
        }

        public String getSeverityDisp() {
            // Only the codes 2, 4 and 8 get their own name; any other value, including 0 or 1, is
            // shown as "Debug".
            int s = getSeverity();
            String sev = "Debug";
            if (s == 2) sev = "Info";
            if (s == 4) sev = "Minor";
            if (s == 8) sev = "Major";
            return sev;
        }
        
        public String getSeverityImg() {
            // Uses the same code mapping as getSeverityDisp, so the label and the image always
            // agree.
            int s = getSeverity();
            String img = "Debug.gif";
            if (s == 2) img = "Info.gif";
            if (s == 4) img = "Minor.gif";
            if (s == 8) img = "Major.gif";
            return img;
        }
        
        public String getMsgTips() {
            // Starts from the HTML form, then turns double quotes into &quot; and single quotes
            // into \', so it's becomes it\'s; text without quotes is returned unchanged.
            String msg = getMsgHtml();
            if (msg.indexOf('"') != -1 || msg.indexOf('\'') != -1) {
                // need slow process
                StringBuffer buf = new StringBuffer();
                // With the returnDelims flag set to true, each quote comes back as its own token
                // and can be replaced on its own.
                StringTokenizer tok = new StringTokenizer(msg, "\"'", true);
                while(tok.hasMoreTokens()) {
                    String tk = tok.nextToken();
                    if (tk.equals("\"")) {
                        buf.append("&quot;");
                    } else if (tk.equals("'")) {
                        buf.append("\\'");
                    } else {
                        buf.append(tk);
                    }
                }
                return buf.toString();
            } else {
                // fast path
                return msg;
            }
        }

        public String getMsgHtml() {
            String msg = getMsg().toString();
            // The tokenizing path runs only when one of these five characters occurs; otherwise
            // the message is returned as is.
            if ((msg.indexOf('\n') != -1) || (msg.indexOf('\r') != -1) || (msg.indexOf('&') != -1)
                    || (msg.indexOf('<') != -1) || (msg.indexOf('>') != -1)) {
                // need slow process
                // init with buf size to be able to contain the line break separator
                StringBuffer buf = new StringBuffer(msg.length() + 4);
                StringTokenizer tok = new StringTokenizer(msg, "\n\r&<>", true);
                while(tok.hasMoreTokens()) {
                    String tk = tok.nextToken();
                    if (tk.equals("\n")) {
                        buf.append(" <br>");
                    } else if (tk.equals("\r")) {
                        // carriage returns are dropped
                    } else if (tk.equals("&")) {
                        // Possibly quoted string or html
                        String sep = null;
                        if (tok.hasMoreTokens()) {
                            // The token after an ampersand decides its meaning: "a&#A;b" becomes
                            // "a <br>b", while "&#D;" is dropped and the text after it is kept.
                            sep = tok.nextToken();
                        }
                        if (sep != null && sep.length() >= 3 &&
                              (sep.startsWith("#A;") || sep.startsWith("#D;"))) {
                           // encoded line feed or carriage return sequence
                           if (sep.startsWith("#A;"))
                              // mask newlines only
                              buf.append(" <br>");

                           // we are ignoring any DOS sequence here
                           buf.append(sep.substring(3));
                        } else {
                           // Any other ampersand is written unescaped, and the token after it
                           // still has its angle brackets escaped.
                           buf.append("&");
                           if (sep != null) appendToken(buf, sep);
                        }
                    } else {
                        appendToken(buf, tk);
                    }
                }
                return buf.toString();
            } else {
                // fast path
                return msg;
            }
        }
        
        /**
         * Escapes only '<' and '>', because the caller handles ampersands and line breaks itself.
         */
        private static void appendToken(StringBuffer buf, String tk) {
            if (tk.equals("<")) {
                buf.append("&lt;");
            } else if (tk.equals(">")) {
                buf.append("&gt;");
            } else {
                buf.append(tk);
            }
        }

        public String getMsgTrunc() {
            return truncate(getMsg().toString(), 40);
        }

        public String getTagTrunc() {
            // Tags are cut from the left, so the end of a long tag stays visible.
            return rtruncate(getTag(), 30);
        }

        public String getCallerNameTrunc() {
            return truncate(getCallerName(), 20);
        }

        public String getThreadTrunc() {
            return truncate(getThread(), 10);
        }

        public String getKeywordsTrunc() {
            return truncate(getKeywordsDisp(), 15);
        }

        public String getKeywordsDisp() {
            // Adds the name at index i for each set bit i of the mask, separated by commas; mask 5
            // gives KEYWORDS[0] + ", " + KEYWORDS[2]. Bits at or above KEYWORDS.length are
            // ignored.
            String res = "";
            int f = getKeywords();
            for (int i=0; i<Log.KEYWORDS.length; i++) {
                if ((f & (1 << i)) != 0) {
                    if (!res.equals("")) res += ", ";
                    res = res + Log.KEYWORDS[i];
                }
            }
            return res;
        }

        public String getClusterIdTrunc() {
            return truncate(getClusterId(), 15);
        }

        public String getServerIdTrunc() {
            return truncate(getServerId(), 15);
        }
        
        public String getTimeDispShort() {
            Date date = getTime();
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between calls.
            SimpleDateFormat dateformat = new SimpleDateFormat("M/d/yy HH:mm:ss");
            return dateformat.format(date);
        }

        public String getTimeDisp() {
            Date date = getTime();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (date instanceof java.sql.Timestamp) {
                // The nanoseconds of a Timestamp are divided down to milliseconds and padded to
                // three digits, so 45,000,000 nanoseconds gives ".045"; a plain Date always ends
                // in ".000".
                return dateformat.format(date) + "." + String.format("%03d", ((java.sql.Timestamp)date).getNanos()/1000000);
            } else {
                return dateformat.format(date) + ".000";
            }
        }

        
        String truncate(String str, int len) {
            // An empty string becomes a single space. For a limit above 17, the text is cut to len
            // - 3 characters plus "...", so a limit of 40 gives 37 characters and an ellipsis. A
            // limit of 17 or less, such as 15, cuts hard with no ellipsis.
            if (str.equals("")) return " ";
            if (str.length() <= len) {
                // no need to truncate
                return str;
            } else {
                // truncate
                int tlen = len;
                if (len > 17) tlen = len - 3;
                String resp = str.substring(0, tlen);
                if (tlen < len) resp = resp + "...";
                return resp;
            }
        }
        
        String rtruncate(String str, int len) {
            // Works like truncate but keeps the tail: with a limit of 30, a longer tag becomes
            // "..." plus its last 27 characters.
            if (str.equals("")) return " ";
            if (str.length() <= len) {
                // no need to truncate
                return str;
            } else {
                // truncate
                int tlen = len;
                if (len > 17) tlen = len - 3;
                String resp = str.substring(str.length() - tlen);
                if (tlen < len) resp = "..." + resp;
                return resp;
            }
        }
        
        
    }
