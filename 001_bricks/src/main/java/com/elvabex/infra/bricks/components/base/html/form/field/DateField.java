/*
 * Edits a date, a time or both, bound to a date-typed value. At configuration check time the field
 * registers itself as a request handler, which lets renderCalendar be reached through a service
 * URL, and it checks the binding and validator types. renderInput writes a text input in the
 * locale's DateOnly input format plus a calendar link, and/or three selects named with _h, _m and
 * _s suffixes. getValueFromRequest reads those same parameters back, records format errors under
 * the field name and converts the result to the binding's type. renderCalendar serves a standalone
 * month grid whose navigation links call itself again and whose day links hand the chosen date, in
 * the same input format, to the client script.
 */
package com.elvabex.infra.bricks.components.base.html.form.field;

import com.elvabex.infra.bricks.components.base.Application;
import com.elvabex.infra.bricks.components.base.enums.DateType;
import com.elvabex.infra.bricks.components.base.html.CssStyleSheet;
import com.elvabex.infra.bricks.components.base.html.IFrame;
import com.elvabex.infra.bricks.components.base.html.form.BaseForm;
import com.elvabex.infra.bricks.components.base.html.form.FormRenderingContext;
import com.elvabex.infra.bricks.components.base.page.IPage;
import com.elvabex.infra.bricks.session.BricksSession;
import com.elvabex.infra.bricks.util.BricksMessages;
import com.elvabex.infra.bricks.util.HtmlUtils;
import com.elvabex.infra.bricks.util.ReflectionHelper;
import com.elvabex.infra.bricks.util.UrlBuilder;
import com.elvabex.infra.bricks.validation.LocalizedMessage;
import com.elvabex.infra.bricks.validation.ValidationErrors;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DateField extends BaseSingleValueField {

	/**
	 * Application root: registers this field as a request handler, builds the renderCalendar
	 * service URL and looks up the frame whose stylesheets the calendar page links.
	 */
	protected Application _xmlroot;
	
	/**
	 * Enclosing page; only its frame name is used, to pick the calendar page's stylesheets.
	 */
	protected IPage _xmlancestor_Page;
	
	/**
	 * Enclosing form; its ID is passed to the client-side calls so the script can find this
	 * field's input.
	 */
	protected BaseForm _xmlancestor_Form;
	
	
	/**
	 * Chooses what is rendered and read back: DateOnly uses the text input, TimeOnly the three
	 * selects, and DateAndTime both.
	 */
	private DateType _xmlattr_opt_Type = DateType.DateOnly;
	
	
	/**
	 * Registering under getPathID is what lets the service URL built in renderInput reach
	 * renderCalendar; a non-null result from registration is logged only as INFO. The type checks
	 * are skipped when the binding reports errors of its own.
	 */
	public void checkThisNode( Object iValidSupport, IValidityLogger iErrors ) {
		
		if (_xmlroot.registerRequestHandler(getPathID(), this ) != null) {
			iErrors.logMessage( this, "ID", IValidityLogger.INFO, 
						"Callback URLs may not be stable on this component. To solve this specify a unique ID in the page." );
		}
		
		if (_xmlnode_req_Bind != null && !_xmlnode_req_Bind.hasErrors()) {
			Class type = _xmlnode_req_Bind.getType();
			if (!ReflectionHelper.isDate(type))
				iErrors.logMessage(this, "Bind", IValidityLogger.ERROR, "Binding has invalid type.");
			
			if (_xmlnode_0_unb_Validators != null) {
				for (int i=0; i<_xmlnode_0_unb_Validators.length; i++) {
					// Each validator must accept the binding's type, and the message names the
					// failing validator by its index.
					if (!_xmlnode_0_unb_Validators[i].isTypeValid(type))
						iErrors.logMessage(this, "Validators", IValidityLogger.ERROR, "Validator "+i+" has invalid type.");
				}
			}
		}
	}
	
	
	@Override
	public Object getValueFromRequest( HttpServletRequest iRequest, ValidationErrors iValidationHolder ) {
		Date date = null;
		if (_xmlattr_opt_Type == DateType.DateAndTime || _xmlattr_opt_Type == DateType.DateOnly) {
			String sDate = iRequest.getParameter(getFieldName());
			if (sDate == null)
				return null;
			
			sDate = sDate.trim();
			if (sDate.length() == 0)
				return null;
			
			// Lecture de la date :
			BricksSession session = BricksSession.getSession(iRequest);
			// The text is parsed with the DateOnly format even for DateAndTime, because the time
			// comes from the separate selects. renderInput and renderCalendar write the value in
			// this same format.
			DateFormat dateFormat = DateType.getInputFormat(session.getLocaleConfig(), DateType.DateOnly);
			try {
				date = dateFormat.parse(sDate);
			}
			catch (ParseException e) {
				iValidationHolder.addItemError(getFieldName(), 
										new LocalizedMessage(
												"validation.date.wrong_format", 
												"bricks", 
												new Object[]{ (dateFormat instanceof SimpleDateFormat) ? ((SimpleDateFormat) dateFormat).toPattern() : dateFormat.toString() }
										)
						);
				return null;
			}
		}
		
		// For TimeOnly no date was parsed, so the time is applied to the current date. For
		// example, selects at 14, 5 and 0 give the current date at 14:05:00.
		if (_xmlattr_opt_Type == DateType.DateAndTime || _xmlattr_opt_Type == DateType.TimeOnly) {
			// Lecture de l'heure :
			int hours   = Integer.parseInt(iRequest.getParameter(getFieldName()+"_h"));
			int minutes = Integer.parseInt(iRequest.getParameter(getFieldName()+"_m"));
			int secondes= Integer.parseInt(iRequest.getParameter(getFieldName()+"_s"));
			if (date == null)
				date = new Date();
			date.setHours(hours);
			date.setMinutes(minutes);
			date.setSeconds(secondes);
		}
		
		// Get date in format as expected by the binding :
		return ReflectionHelper.date2Obj(date, _xmlnode_req_Bind.getType());
	}

	
	
	public void preRender(HttpServletRequest iRequest) throws Exception {
	}
	
	
	
	@Override
	protected void renderInput( HttpServletRequest iRequest, HttpServletResponse iResponse, FormRenderingContext iContext ) throws Exception {
		PrintWriter out = iResponse.getWriter();
		
		boolean editable = iContext.isEditable() && isEditable(iRequest);
		
		BricksSession session = BricksSession.getSession(iRequest);
		
		
		Date date = null;
		String sDate = null;
		int hours   = 0;
		int minutes = 0;
		int secondes= 0;
		// date stays null in this branch. The read-only output below needs editable to be false,
		// and then this branch is never taken.
		if (editable && iContext.getSubmitContext() != null && iContext.getSubmitContext().getValidationErrors() != null) {
			// The page has been submitted and there are validation errors.
			// Let's use user input to prefill the fields .
			
			if (_xmlattr_opt_Type == DateType.DateAndTime || _xmlattr_opt_Type == DateType.DateOnly) {
				sDate = iRequest.getParameter(getFieldName());
			}
			
			if (_xmlattr_opt_Type == DateType.DateAndTime || _xmlattr_opt_Type == DateType.TimeOnly) {
				hours   = Integer.parseInt(iRequest.getParameter(getFieldName() + "_h"));
				minutes = Integer.parseInt(iRequest.getParameter(getFieldName() + "_m"));
				secondes= Integer.parseInt(iRequest.getParameter(getFieldName() + "_s"));
			}
		}
		
		else {
			// The page is rendered for the first time.
			// Use the initial values to initialize fields
			Object value = _xmlnode_req_Bind.invoke(iRequest);
			// A null result leaves the text input empty and the selects at 0.
			date = ReflectionHelper.obj2Date(value);
			if (date != null) {
				DateFormat inputFormat = DateType.getInputFormat(session.getLocaleConfig(), DateType.DateOnly);
				sDate = inputFormat.format(date);
				
				hours   = date.getHours();
				minutes = date.getMinutes();
				secondes= date.getSeconds();
			}
		}
		
		// This gives the value attribute empty text rather than a null.
		if (sDate == null)
			sDate = "";
		
		
		
		// Input :
		if (editable) {
			// Form.js is loaded only in edit mode.
			if (iContext.isEditMode())
				// Load Form.js to activate automatic features on inputs
				HtmlUtils.includeBricksJavaScript(iRequest, iResponse, "Form.js");
			
			// Date :
			if (_xmlattr_opt_Type == DateType.DateAndTime || _xmlattr_opt_Type == DateType.DateOnly) {
				out.print("<");out.print("input type='text'");
				out.print(" id='");out.print(getFieldId());out.print("'");
				out.print(" name='");out.print(getFieldName());out.print("'");
				out.print(" size='10'");
				// Outside edit mode the inputs are still written but disabled, so they show the
				// value and browsers do not submit them.
				if (!iContext.isEditMode())
					out.print(" disabled='disabled'");
				out.print(" value=\"");out.print(HtmlUtils.encode2HTML(sDate));out.print("\"");
				out.print(">");
				
				// Calendar button :
				if (iContext.isEditMode()) {
					String linkTxt = BricksMessages.getMessage(iResponse.getLocale(), "datefield.show_calendar");
					
					// The calendar popup comes from renderCalendar on this component; the script
					// gets the form ID and field name so the chosen day can be written into this
					// input.
					UrlBuilder url = _xmlroot.createServiceUrl(iRequest, this, "renderCalendar");
					out.print("<");out.print("a class='CalendarButton'");
					out.print(" href='javascript:void(0)'");
					out.print(" onclick=\"");
					out.print("DateField_showCalendar(event, '"+_xmlancestor_Form.getID()+"', '"+getFieldName()+"', '"+url.toUrl(session.getLocaleConfig().getCharSet(),true)+"'); return false;");
					out.print("\"");
					out.print(" title=\"");out.print(HtmlUtils.encode2HTML(linkTxt));out.print("\"");
					out.print(">");
					out.print(HtmlUtils.encode2HTML(linkTxt));
					out.print("<");out.print("/a>");
				}
			}
			
			// Time :
			if (_xmlattr_opt_Type == DateType.DateAndTime || _xmlattr_opt_Type == DateType.TimeOnly) {
				out.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "datefield.hours")));
				
				out.print("<");out.print("select name='");
				out.print(getFieldName());
				out.print("_h'");
				if (!iContext.isEditMode())
					out.print(" disabled='disabled'");
				out.println(">");
				// Option values are the plain numbers 0 to 23, which getValueFromRequest reads
				// with Integer.parseInt; the option equal to the prefilled hour is preselected.
				for (int i=0; i<24; i++) {
					out.print("<");out.print("option value='");
					out.print(String.valueOf(i));
					out.print("'");
					if (i == hours)
						out.print(" selected='selected'");
					out.print(">");
					out.print(String.valueOf(i));
					out.println("<"+"/option>");
				}
				out.println("<"+"/select>");
				
				out.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "datefield.minutes")));
				
				out.print("<");out.print("select name='");
				out.print(getFieldName());
				out.print("_m'");
				if (!iContext.isEditMode())
					out.print(" disabled='disabled'");
				out.println(">");
				// Minutes, like seconds below, run from 0 to 59.
				for (int i=0; i<60; i++) {
					out.print("<");out.print("option value='");
					out.print(String.valueOf(i));
					out.print("'");
					if (i == minutes)
						out.print(" selected='selected'");
					out.print(">");
					out.print(String.valueOf(i));
					out.println("<"+"/option>");
				}
				out.println("<"+"/select>");
				
				out.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "datefield.seconds")));
				
				out.print("<");out.print("select name='");
				out.print(getFieldName());
				out.print("_s'");
				if (!iContext.isEditMode())
					out.print(" disabled='disabled'");
				out.println(">");
				for (int i=0; i<60; i++) {
					out.print("<");out.print("option value='");
					out.print(String.valueOf(i));
					out.print("'");
					if (i == secondes)
						out.print(" selected='selected'");
					out.print(">");
					out.print(String.valueOf(i));
					out.println("<"+"/option>");
				}
				out.println("<"+"/select>");
			}
		}
		else if (date != null) {
			// Read-only display uses the input format for the field's own type rather than
			// DateOnly.
			DateFormat format = DateType.getInputFormat(session.getLocaleConfig(), this._xmlattr_opt_Type);
			out.print(HtmlUtils.encode2HTML(format.format(date)));
		}
	}
	
	
	/**
	 * Cache of localized names shared by all instances. Keys are 'm.' or 'd.' plus the language
	 * and the number, e.g. 'm.fr.0', so locales with the same language share entries.
	 */
	private static ConcurrentHashMap<String,String> key2Name = new ConcurrentHashMap<String,String>();
	
	@SuppressWarnings("unused")
	private static String getMonthAndYearName( Locale locale, Calendar cal ) {
		return getMonthName(locale, cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
	}
	
	/**
	 * The month is formatted from a calendar set to day 1, so a current day such as 31 cannot push
	 * a short month into the next one; 'MMMMM' gives the full name. The map is not re-read inside
	 * the lock, so two threads that miss together both compute and store the same text.
	 */
	private static String getMonthName( Locale locale, int monthNb ) {
		String key = "m." + locale.getLanguage() + "." + monthNb;
		String monthName = key2Name.get(key);
		if (monthName == null) {
			synchronized (key2Name) {
				SimpleDateFormat sdf = new SimpleDateFormat("MMMMM", locale);
				Calendar cal = Calendar.getInstance(locale);
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.MONTH, monthNb);
				monthName = sdf.format(cal.getTime());
				key2Name.put(key, monthName);
			}
		}
		return monthName;
	}
	
	/**
	 * dayNb is a Calendar DAY_OF_WEEK value, and 'E' yields the short name. Only the weekday is
	 * formatted, so the week the calendar falls in plays no part.
	 */
	private static String getDayName( Locale locale, int dayNb ) {
		String key = "d." + locale.getLanguage() + "." + dayNb;
		String dayName = key2Name.get(key);
		if (dayName == null) {
			synchronized (key2Name) {
				SimpleDateFormat sdf = new SimpleDateFormat("E", locale);
				Calendar cal = Calendar.getInstance(locale);
				cal.set(Calendar.DAY_OF_WEEK, dayNb);
				dayName = sdf.format(cal.getTime());
				key2Name.put(key, dayName);
			}
		}
		return dayName;
	}
	
	/**
	 * Diagnostic entry point that prints the Calendar constants for three weekdays. For three
	 * locales it then prints the first day of the week and the month and day names; day 0 prints
	 * Saturday's name.
	 */
	public static void main( String[] args ) {
		Locale[] locales = {
				Locale.FRENCH,
				Locale.US,
				Locale.UK
		};
		System.out.println(" "+"saturday"+": "+Calendar.SATURDAY);
		System.out.println(" "+"sunday"+": "+Calendar.SUNDAY);
		System.out.println(" "+"monday"+": "+Calendar.MONDAY);
		for (int i=0; i<locales.length; i++) {
			Calendar cal = Calendar.getInstance(locales[i]);
			System.out.println("Locale "+locales[i]);
			System.out.println(" first day in week: "+cal.getFirstDayOfWeek()+" ("+getDayName(locales[i], cal.getFirstDayOfWeek())+")");
			for (int m=0; m<12; m++) {
				System.out.println(" month "+m+": "+getMonthName(locales[i], m));
			}
			for (int m=0; m<7; m++) {
				System.out.println(" day "+m+": "+getDayName(locales[i], m));
			}
		}
	}
	
	/**
	 * Serves the calendar popup as a whole HTML page. A 'selected' date that parses is
	 * highlighted. The month shown comes from 'month', else from the selected date, else from the
	 * current month.
	 */
	public void renderCalendar( HttpServletRequest iRequest, HttpServletResponse iResponse ) throws Exception {
		BricksSession session = BricksSession.getSession(iRequest);
		DateFormat inputFormat = DateType.getInputFormat(session.getLocaleConfig(), DateType.DateOnly);
		
		
		String selectedStr = iRequest.getParameter("selected");
		Date selected = null;
		if (selectedStr != null) {
			selectedStr = selectedStr.trim();
			try {
				// An unparseable selection is ignored, and the page opens with no highlighted day.
				selected = inputFormat.parse(selectedStr);
			}
			catch (ParseException e) {
			}
		}
		
		
		int month = 0;
		int year  = 0;
		String monthStr = iRequest.getParameter("month");
		if (monthStr != null) {
			// The parameter is written by monthUrlFormat as 'M-yyyy' with a 1-based month, so a 3
			// before the dash gives index 2, March.
			int idx = monthStr.indexOf('-');
			month = Integer.parseInt(monthStr.substring(0, idx)) - 1;
			year  = Integer.parseInt(monthStr.substring(idx+1));
		}
		else if (selected != null) {
			month = selected.getMonth();
			// Date.getYear counts from 1900, hence the offset.
			year  = selected.getYear() + 1900;
		}
		else {
			Calendar displayedMonth = Calendar.getInstance(iResponse.getLocale());
			month = displayedMonth.get(Calendar.MONTH);
			year = displayedMonth.get(Calendar.YEAR);
		}
		Calendar cal = Calendar.getInstance(iResponse.getLocale());
		cal.set(year, month, 1, 0, 0, 0);
		
		
		// Builds the month parameter of the navigation links; its pattern matches the parsing of
		// 'month' above.
		DateFormat monthUrlFormat = new SimpleDateFormat("M-yyyy");
		DateFormat monthDisplayFormat = new SimpleDateFormat("MMMMM yyyy", iResponse.getLocale());
		
		
		
		iResponse.setContentType("text/html;charset="+session.getLocaleConfig().getCharSet());
		PrintWriter out = iResponse.getWriter();
		out.println(HtmlUtils.getHTML401TransitionalDoctype());
		out.print("<html");out.print(" lang=\"");
		out.print(session.getLocaleConfig().getLocale().getLanguage());
		out.println("\">");
		out.println("<head>");
		
		// Titre :
		out.print("<title>");
		out.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "calendar.title", 
								new Object[]{monthDisplayFormat.format(cal.getTime())}
					)));
		out.println("<"+"/title>");
		
		// HTML : <head>
		out.println("<meta http-equiv='content-type' content='text/html;charset="+session.getLocaleConfig().getCharSet()+"'>");
		out.println("<meta http-equiv='cache-control' content='no-cache'>");
		out.println("<meta http-equiv='pragma' content='no-cache'>");
		out.println("<meta http-equiv='expires' content='0'>");
		// The base href is rebuilt from scheme, server, port and context path so the relative
		// stylesheet and script paths resolve from the application root.
		out.print("<base href='");
		out.print(iRequest.getScheme());out.print("://");
		out.print(iRequest.getServerName());out.print(":");out.print(String.valueOf(iRequest.getServerPort()));
		out.print(iRequest.getContextPath());out.print("/");
		out.println("'>");
		
		IFrame frame = _xmlroot.getFrame(_xmlancestor_Page.getFrameName());
		CssStyleSheet[] styleSheets = frame.getStyleSheets();
		if (styleSheets != null) {
			for (int i=0; i<styleSheets.length; i++) {
				out.print("<link rel='stylesheet' type='text/css' href='");
				out.print(styleSheets[i].getFile());
				out.println("'>");
			}
		}
		HtmlUtils.includeBricksJavaScript(iRequest, iResponse, "Form.js");
		
		out.println("<"+"/head>");
		out.println("<body class=Calendar>");
		
		
		out.println("<table class=Calendar>");
		
		// Toolbar
		out.print("<tr class=Toolbar>");
		out.print("<th colspan=8>");
			out.print("<div>");
				// cal is reset to the 1st of the shown month before each link because add changes
				// it in place; moving back a month from January rolls into December of the
				// previous year. Each link also carries 'selected' so the highlight survives
				// navigation.
				cal.set(year, month, 1);
				cal.add( Calendar.YEAR, -1 );
				UrlBuilder url = _xmlroot.createServiceUrl(iRequest, this, "renderCalendar");
				url.setParameter("month", monthUrlFormat.format(cal.getTime()));
				if (selected != null)
					url.setParameter("selected", selectedStr);
				out.print("<"+"a class='PrevYear' href='");
				out.print(url.toUrl(session.getLocaleConfig().getCharSet(), true));
				out.print("' title='");out.print(monthDisplayFormat.format(cal.getTime()));out.print("'");
				out.print(">&nbsp;<"+"/"+"a>");
				
				out.print("&nbsp;");
				
				cal.set(year, month, 1);
				cal.add( Calendar.MONTH, -1 );
				url = _xmlroot.createServiceUrl(iRequest, this, "renderCalendar");
				url.setParameter("month", monthUrlFormat.format(cal.getTime()));
				if (selected != null)
					url.setParameter("selected", selectedStr);
				out.print("<"+"a class='PrevMonth' href='");
				out.print(url.toUrl(session.getLocaleConfig().getCharSet(), true));
				out.print("' title='");out.print(monthDisplayFormat.format(cal.getTime()));out.print("'");
				out.print(">&nbsp;<"+"/a>");
				
				out.print("&nbsp;");
				
				cal.set(year, month, 1);
				out.print("<span class='Title'>");
				out.print(monthDisplayFormat.format(cal.getTime()));
				out.print("<"+"/span>");
				
				out.print("&nbsp;");
				
				cal.set(year, month, 1);
				cal.add(Calendar.MONTH, +1);
				url = _xmlroot.createServiceUrl(iRequest, this, "renderCalendar");
				url.setParameter("month", monthUrlFormat.format(cal.getTime()));
				if (selected != null)
					url.setParameter("selected", selectedStr);
				out.print("<"+"a class='NextMonth' href='");
				out.print(url.toUrl(session.getLocaleConfig().getCharSet(), true));
				out.print("' title='");out.print(monthDisplayFormat.format(cal.getTime()));out.print("'");
				out.print(">&nbsp;<"+"/a>");
				
				out.print("&nbsp;");
				
				cal.set(year, month, 1);
				cal.add(Calendar.YEAR, +1 );
				url = _xmlroot.createServiceUrl(iRequest, this, "renderCalendar");
				url.setParameter("month", monthUrlFormat.format(cal.getTime()));
				if (selected != null)
					url.setParameter("selected", selectedStr);
				out.print("<a class='NextYear' href='");
				out.print(url.toUrl(session.getLocaleConfig().getCharSet(), true));
				out.print("' title='");out.print(monthDisplayFormat.format(cal.getTime()));out.print("'");
				out.print(">&nbsp;<"+"/a>");
			out.print("<"+"/div>");
		out.print("<"+"/th>");
		out.println("<"+"/tr>");
		
		
		// Header :
		cal.set(year, month, 1);
		out.print("<tr class=DayNames>");
		out.print("<th scope=col class=Week>");out.print(HtmlUtils.encode2HTML(BricksMessages.getMessage(iResponse.getLocale(), "calendar.week")));out.print("<"+"/th>");
		
		int firstDayInWeek = cal.getFirstDayOfWeek();
		// With Monday first (2), the loop passes 2, 3, 4, 5, 6, 0 and 1, naming Monday to Friday,
		// then Saturday through 0, then Sunday.
		for (int i=0, day=firstDayInWeek; i<7; i++) {
			out.print("<th scope=col>");out.print(getDayName(iResponse.getLocale(), day));out.print("<"+"/th>");
			// Day 0 is resolved to Saturday by the lenient calendar
			if (++day > 6)
				day = 0;
		}
		out.println("<"+"/tr>");
		
		
		// Lignes :
		cal.set(year, month, 1);
		
		// Calcul du nombre de ligne : les jours de la première ligne avant le 1er, puis ceux du mois.
		int daysBefore = (cal.get(Calendar.DAY_OF_WEEK) - firstDayInWeek + 7) % 7;
		// daysBefore counts the leading cells before the 1st. If the 1st is a Wednesday (4) and
		// Monday comes first (2), daysBefore is 2 and a 31-day month needs (2+31+6)/7 = 5 rows; a
		// 1st on a Sunday gives 6 leading cells and 6 rows.
		int nbWeeks = (daysBefore + cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		
		// Moves to the first day of the first row, the first week day on or before the 1st, which
		// may fall in the previous month and is then marked OutMonth. nbWeeks sets the row count,
		// e.g. 5 or 6.
		cal.add(Calendar.DATE, -daysBefore);
		for (int w=0; w<nbWeeks; w++) {
			out.print("<tr class=Week>");
			out.print("<td class=Week>");
			// Week number of the row's first cell, following the response locale's week rules.
			out.print("<span>");out.print(String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)));out.print("<"+"/span>");
			out.print("<"+"/td>");
			
			for (int d = 0; d<7; d++) {
				int day = cal.get(Calendar.DAY_OF_WEEK);
				Date dayDate = cal.getTime();
				
				out.print("<td class=Day>");
					out.print("<a class='Day");
					if (day==Calendar.SATURDAY || day==Calendar.SUNDAY) {
						out.print(" WeekEnd");
					}
					
					// Cells before the 1st or after the last day of the month get OutMonth.
					if (cal.get(Calendar.MONTH) != month) {
						out.print(" OutMonth");
					}
					
					// Only year, month and day of month are compared, so the time of day is
					// ignored.
					if (selected != null && selected.getYear()==dayDate.getYear() && selected.getMonth()==dayDate.getMonth() && selected.getDate()==dayDate.getDate()) {
						out.print(" Selected");
					}
					
					out.print("'");
					out.print(" href='javascript:void(0)'");
					out.print(" onclick=\"");
					// The day is written in the same input format that getValueFromRequest parses,
					// so a clicked date reads back through that parse.
					out.print("DateField_setDateAndClose('"+_xmlancestor_Form.getID()+"', '"+getFieldName()+"', '"+inputFormat.format(dayDate)+"'); return false;");
					out.print("\"");
					out.print(">");
					out.print(String.valueOf(cal.get(Calendar.DATE)));
					out.print("<"+"/a>");
				out.print("<"+"/td>");
				
				// Adding a day moves across month and year ends, so the trailing cells continue
				// into the next month.
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			out.println("<"+"/tr>");
		}
		
		
		out.println("<"+"/table>");
		
		out.println("<"+"/body>");
		out.println("<"+"/html>");
		
		// Flushing and closing the writer completes the popup response.
		out.flush();
		out.close();
	}
	
	
	
	
	
}
