// Form scripts, served through the 'res' selector.

// Opens the calendar popup of a date field, showing the date typed in the field.
function DateField_showCalendar(event, formID, fieldName, url) {
	var text = document.forms[formID].elements[fieldName].value;
	url += (url.indexOf('?') < 0 ? '?' : '&') + 'selected=' + encodeURIComponent(text);
	window.open(url, 'DateField_calendar', 'width=300,height=260,resizable=yes');
}

// Called in the calendar popup: writes the chosen day into the field and closes the popup.
function DateField_setDateAndClose(formID, fieldName, text) {
	window.opener.document.forms[formID].elements[fieldName].value = text;
	window.close();
}
