/*
 * Applies device-list filter settings from a Struts form to the filter object of a display list
 * manager kept in the HTTP session under "device". perform builds that manager and its filter on
 * first use. For "setup_filter" it copies the form's device id, offering, device type, last-use
 * dates, last-count and status values into the filter; for "clear_filter" it empties them and
 * resets the list. buildTime turns a date string plus optional hour, minute, second and am/pm
 * fields into a Date, and buildEndInternal moves such a Date forward by the smallest unit that was
 * filled in. Any exception during this work is logged and sends the user back to the input page;
 * otherwise the "success" forward is used.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.webadmin.User;
import net.syralia.rm.db.ManagedDeviceOfferingDB;
import net.syralia.rm.db.ManagedDeviceOfferingSQLObj;
import net.syralia.util.db.DisplayListManager;
import net.syralia.util.db.Table2;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveDeviceFilterAction extends Action {
    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        getLocale(request);
        HttpSession session = request.getSession();
        DeviceFilterForm aForm = (DeviceFilterForm) form;
        String action = aForm.getAction();
        getResources();

        ActionErrors errors = new ActionErrors();
        String message = "";
        boolean success = true;
        DisplayListManager dlm = null;

        // A missing action defaults to "create", which matches neither branch below, so the filter
        // is left as it was but is still stored back in the session.
        if (action == null) {
            action = "create";
        }
        /*
        * Get the logged on user from the session
        */
        User user = (User) session.getAttribute("user");
        // Without a "user" session attribute the request goes to the global "logon" forward before
        // the filter is touched.
        if (user == null) {
            return (servlet.findForward("logon"));
        }

        try {
            /* 
        * Check if device display list has already been created
        */
            dlm = (DisplayListManager) session.getAttribute("device");

        // The manager and its filter are built only on the first request of a session. Later
        // requests reuse the one saved at the end of this method, so filter values carry over from
        // one request to the next.
        if (dlm==null) {
          ConfigDB cdb = new ConfigDB();
          ManagedDeviceOfferingDB com = new ManagedDeviceOfferingDB();
          Table2 tab = new Table2(cdb, com);
          ManagedDeviceOfferingSQLObj filter = new ManagedDeviceOfferingSQLObj();
          dlm = new DisplayListManager(tab, filter);
        }

            String devStart = aForm.getDeviceIdentifierBegin();
            String devEnd = aForm.getDeviceIdentifierEnd();

            String offering = aForm.getOfferingName();
            String deviceType = aForm.getDeviceTypeName();
            String status = aForm.getStatus();

            boolean isRestricted = aForm.isRestricted();
            boolean isUnrestricted = aForm.isUnrestricted();

            String dateBegin = aForm.getLastUseDateBegin();

            String dateEnd = aForm.getLastUseDateEnd();

            String timeStHr = aForm.getTimeStHr();
            String timeStMin = aForm.getTimeStMin();
            String timeStSec = aForm.getTimeStSec();
            String timeStAm = aForm.getTimeStAm();

            String timeEHr = aForm.getTimeEHr();
            String timeEMin = aForm.getTimeEMin();
            String timeESec = aForm.getTimeESec();
            String timeEAm = aForm.getTimeEAm();

            String lastcount = aForm.getLastcount();
            String lasttype = aForm.getLasttype();
            String connected = aForm.getConnected();

            ManagedDeviceOfferingSQLObj filterObj = (ManagedDeviceOfferingSQLObj) dlm.getFilter();

            if ("setup_filter".equalsIgnoreCase(action)) {

        // If both ends are filled, the search uses a range and the single id is cleared. If only
        // the start is filled, it is an exact id match and the range is cleared. Otherwise neither
        // criterion applies.
        if (devStart.length() > 0 && devEnd.length() > 0) {
          filterObj.setDeviceId(null);
          filterObj.setDeviceIdRange(devStart, devEnd);
        }
        else if (devStart.length() > 0) {
          filterObj.setDeviceId(devStart);
          filterObj.setDeviceIdRange(null, null);
        }
        else {
          filterObj.setDeviceId(null);
          filterObj.setDeviceIdRange(null, null);
        }

        // Empty text fields become null, so the filter drops that criterion.
        if (offering.length() == 0) {
          filterObj.setOffering(null);
        }
        else {
          filterObj.setOffering(offering);
        }

        if (deviceType.length() == 0) {
          filterObj.setDeviceType(null);
        }
        else {
          filterObj.setDeviceType(deviceType);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        Date dateSt;
        Date dateE;

        // Two dates give a bounded interval, and a begin date alone gives an interval with no
        // upper end. With no begin date the interval is removed, even if an end date was entered.
        if (dateBegin.length() > 0 && dateEnd.length() > 0)
        {
          dateSt = buildTime (dateBegin, timeStHr, timeStMin, timeStSec, timeStAm);
          dateE = buildTime (dateEnd, timeEHr, timeEMin, timeESec, timeEAm);

          // Order the interval so that it always runs from the earlier to the later date
          if ( !dateSt.before(dateE) && !dateSt.equals(dateE) ) {
            filterObj.setLastUsedInterval(
              dateE,
              dateSt
            );
            filterObj.setEndLastUsedInternal(
              buildEndInternal(dateBegin, timeStHr, timeStMin, timeStSec, timeStAm)
            );
          } else {
            filterObj.setLastUsedInterval(
              dateSt,
              dateE
            );
            filterObj.setEndLastUsedInternal(
              buildEndInternal(dateEnd, timeEHr, timeEMin, timeESec, timeEAm)
            );
          }
        }
        else if (dateBegin.length() > 0)
        {
          // With only a begin date, the extra end bound still comes from the begin fields and
          // covers the unit the user chose, for example the whole day when no time was entered.
          filterObj.setLastUsedInterval(
            buildTime(dateBegin, timeStHr, timeStMin, timeStSec, timeStAm),
            null
          );
          filterObj.setEndLastUsedInternal(
            buildEndInternal(dateBegin, timeStHr, timeStMin, timeStSec, timeStAm)
          );
        }
        else {
          filterObj.setLastUsedInterval(null, null);
        }

        // If the count is not a number, a RuntimeException is raised and caught below, so the
        // request fails at that point. When the field is empty, a count of 0 is stored.
        if (lastcount.length() > 0)
        {
          try {
            int count = Integer.parseInt(lastcount);
            // 3 for "d", 2 for "h", otherwise 1
            int type = 1;

            if(lasttype.equals("h"))
              type = 2;
            if(lasttype.equals("d"))
              type = 3;

            // Only the exact value "y" counts as connected.
            boolean bconnected = connected.equals("y");

            filterObj.setLastCount(count);
            filterObj.setLastType(type);
            filterObj.setLastConnected(bconnected);
          }
          catch (NumberFormatException e)
          {
            throw new RuntimeException(e.toString());
          }
        }
        else 
          filterObj.setLastCount(0);

            // The status text, compared ignoring case, sets at most one of the two flags; any
            // other value clears both.
            if (status.equalsIgnoreCase("restricted")) {
                filterObj.setRestricted(true);
                filterObj.setUnrestricted(false);
            } else if (status.equalsIgnoreCase("unrestricted")) {
                filterObj.setRestricted(false);
                filterObj.setUnrestricted(true);
            } else {
                filterObj.setRestricted(false);
                filterObj.setUnrestricted(false);
            }

        } else if ("clear_filter".equalsIgnoreCase(action)) {

        // The id, range, offering, type, interval and status flags go back to their empty state
        // and the count to 0. The list manager is then reset.
        filterObj.setDeviceId(null);
        filterObj.setDeviceIdRange(null, null);

        filterObj.setOffering(null);
        filterObj.setDeviceType(null);
        filterObj.setLastUsedInterval(null, null);

        filterObj.setRestricted(false);
        filterObj.setUnrestricted(false);    

        filterObj.setLastCount(0);

        dlm.reset();
                
        }

        } catch (Exception e) {
            // Any failure, including parse errors in the form's numbers, is logged with the action
            // name and sends the user back to the input page.
            success = false;
            logMessage("SaveDeviceAction: Unhandled error in <" + action + ">"
                        + "\n" + e.toString());
        }
        request.setAttribute("message", message);
        // The manager is saved even after a failure, so filter values set before the exception
        // stay in effect.
        session.setAttribute("device", dlm);


        if (errors != null && !errors.empty()) {
            return (new ActionForward(mapping.getInput()));
        } else if (success == false) {
            return (new ActionForward(mapping.getInput()));
        } else {
            return (mapping.findForward("success"));
        }
    }

    /**
     * logMessage and logError differ only in the last argument passed to Log.log.
     */
    private void logMessage(String message) {
        Log.log(this, message, 2, 4096);
    }

    private void logError(String message) {
        Log.log(this, message, 2, 6144);
    }

    /**
     * Returns null when the date and all three time fields are null or empty. The calendar starts
     * at the parsed date in M/d/yyyy form, or at the current date and time if the date is empty or
     * cannot be parsed. Hour, minute and second are then overwritten, with any missing field set
     * to 0.
     */
    private Date buildTime (String datestr, String hrstr, String minstr, String secstr, String ampmstr) {
      Date d = null;
      if ((hrstr!=null && !hrstr.equals("")) || (minstr!=null && !minstr.equals("")) || (secstr!=null && !secstr.equals("")) || (datestr!=null && !datestr.equals(""))) {
        try {
          int hours = 0;
          int minutes = 0;
          int seconds = 0;
          int ampm = -1;

          GregorianCalendar gc = new GregorianCalendar();

          if(datestr!=null && !datestr.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
            try {
              Date tmpDate = sdf.parse(datestr);
              gc.setTime(tmpDate);
            }
            catch (ParseException e) {
              gc.setTime(new Date());
            }
          }
          else {
            gc.setTime(new Date());
          }

          if (hrstr!=null && !hrstr.equals("")) {
            hours = Integer.parseInt(hrstr);
            // The am/pm field is read only when an hour is given, and any value other than "am"
            // means PM.
            ampm = ampmstr.equals("am") ? Calendar.AM : Calendar.PM;
          }

          if (minstr!=null && !minstr.equals("")) {
            minutes = Integer.parseInt(minstr);
          }

          if (secstr!=null && !secstr.equals("")) {
            seconds = Integer.parseInt(secstr);
          }

          // Converts the 12-hour value to 24-hour time: 3 pm gives 15, 12 pm stays 12, 12 am gives
          // 0 and 3 am stays 3. With no hour, ampm stays -1 and the hour is 0.
          int hrs24 = hours;

          if (ampm == Calendar.PM && hrs24!= 12)
            hrs24+=12;

          if (ampm == Calendar.AM && hrs24==12)
            hrs24 = 0;

          gc.set(Calendar.HOUR_OF_DAY, hrs24);
          gc.set(Calendar.MINUTE, minutes);
          gc.set(Calendar.SECOND, seconds);

          d = gc.getTime();
        }
        catch (NumberFormatException e)
        {
          // Time fields that are not numbers reach the caller as IllegalArgumentException.
          throw new IllegalArgumentException(e.toString());
        }
      }
      return (d);
    }

    /**
     * The end bound is the built moment plus the smallest unit filled in. That unit is 1 second if
     * seconds are given, else 60 seconds for minutes, else one hour for an hour, else one day. For
     * example, a date with only hour 5 pm gives 17:00:00 plus 3600 seconds, which is 18:00:00 the
     * same day.
     */
    private Date buildEndInternal (String datestr, String hrstr, String minstr, String secstr, String ampmstr) {
      Date d = buildTime(datestr, hrstr, minstr, secstr, ampmstr);

      int interval;

      if (secstr!=null && !secstr.equals("")) 
        interval = 1;
      else if (minstr!=null && !minstr.equals("")) 
        interval = 60;
      else if (hrstr!=null && !hrstr.equals("")) 
        interval = 60 * 60;
      else 
        interval = 60 * 60 * 24;

      // Multiplying by 1000 turns seconds into milliseconds, so a day adds 86,400,000 ms.
      d = new Date(d.getTime() + (1000 * interval)); 

      return(d);
    }
}
